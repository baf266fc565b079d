/*
 * Groups empty nested classes that serve as namespaces for analytics experiments, events,
 * parameters and event values.
 */
package com.taltavik.newgameproject;

public class AnalyticsConstants {
    public static class Experiements{
    }
    public class Events{
    }

    public class Parameters{
    }

    public class EventsValues{
    }

}
