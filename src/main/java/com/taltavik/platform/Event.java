package com.taltavik.platform;

/**
 * A timed event of a Music track; play() clears triggered so the event can fire again.
 */
public class Event {

    public boolean triggered;
}
