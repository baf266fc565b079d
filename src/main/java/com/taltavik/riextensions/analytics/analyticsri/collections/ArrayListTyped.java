package com.taltavik.riextensions.analytics.analyticsri.collections;

/**
 * The analytics agent's list: the game's ArrayList.
 */
public class ArrayListTyped<T> extends com.taltavik.platform.ArrayList<T> {
}
