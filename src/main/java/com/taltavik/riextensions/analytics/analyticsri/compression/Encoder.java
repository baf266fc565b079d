package com.taltavik.riextensions.analytics.analyticsri.compression;

/**
 * Turns cached event text into the form it is uploaded in, and back.
 */
public interface Encoder {
    String encode(String data);

    String decode(String data);
}
