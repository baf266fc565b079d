package com.taltavik.platform;

import com.badlogic.gdx.graphics.g3d.Model;

/**
 * The 3D model of an Animation; dispose() frees it.
 */
public class Model3D {

    private Model model;

    public void dispose() {
        if (model != null) {
            model.dispose();
            model = null;
        }
    }
}
