/*
 * Callback contract for press and release on a GUIObject, each returning a boolean.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.GUIObject;

public interface GUIObjectEventListener {

    boolean onPress(GUIObject object);

    boolean onRelease(GUIObject object);
}
