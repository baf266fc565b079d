/*
 * Hands the given vertex and fragment shader sources straight to RIShader and adds no behaviour.
 */
package com.taltavik.tests.shader;

import com.taltavik.platform.RIShader;

/**
 * The black-and-white test shader (tests/shader/bwShader/*.glsl).
 */
public class BWShader extends RIShader {
    public BWShader(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
