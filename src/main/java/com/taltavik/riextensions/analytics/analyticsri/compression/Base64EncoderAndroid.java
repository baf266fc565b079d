package com.taltavik.riextensions.analytics.analyticsri.compression;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 (no line breaks) over the UTF-8 bytes of the text.
 */
public class Base64EncoderAndroid implements Encoder {

    @Override
    public String encode(String data) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Override
    public String decode(String data) {
        return new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
