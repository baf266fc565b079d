package com.taltavik.gamemanager.camera;

/**
 * Something that keeps its place on screen: told after each camera update.
 */
public interface CameraEventListerner {

    void onCameraUpdate();
}
