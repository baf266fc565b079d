package com.taltavik.debug;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.SpineSkeleton;

/**
 * One object of a recorded frame: where it was, its scale and the skeleton that draws it.
 */
public class ObjectFrameData {
    public Point position;
    public Point scale;
    public RecordedSkeleton skeletonResource;

    /**
     * The skeleton of a recorded object and the path of its skeleton.skel.
     */
    public static class RecordedSkeleton {
        public String path;
        public SpineSkeleton spineSkeleton;
    }
}
