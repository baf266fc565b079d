package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * A shader program for the batch: what is drawn between begin and end goes through it.
 */
public class RIShader {

    private final ShaderProgram program;

    public RIShader(String vertexShader, String fragmentShader) {
        program = new ShaderProgram(vertexShader, fragmentShader);
    }

    public void begin(PolygonSpriteBatch g) {
        g.setShader(program);
    }

    public void end(PolygonSpriteBatch g) {
        g.setShader(null);
    }

    public void dispose() {
        program.dispose();
    }
}
