package com.taltavik.gamemanager;

import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * The screen's viewport, whose world size GameManager reads to centre the game area.
 */
public class ScreenManager {

    public Viewport viewport = GameManager.camera.worldViewport;
}
