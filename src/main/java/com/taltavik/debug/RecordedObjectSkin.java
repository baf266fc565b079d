package com.taltavik.debug;

import com.taltavik.gamemanager.Color2;

/**
 * How the replay marks a recorded object: a box of size units in color, and its name at the
 * label offset when showName is set.
 */
public class RecordedObjectSkin {
    public static RecordedObjectSkin defaultSkin = new RecordedObjectSkin();

    public boolean showName = true;
    public float labelOffsetX;
    public float labelOffsetY;
    public float size = 10;
    public Color2 color = Color2.WHITE;
}
