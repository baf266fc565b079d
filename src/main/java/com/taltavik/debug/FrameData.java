package com.taltavik.debug;

import com.taltavik.platform.ArrayList;

/**
 * One recorded frame of a gameplay recording: the objects seen in it.
 */
public class FrameData {
    public ArrayList<ObjectFrameData> objects = new ArrayList<>();
}
