package com.taltavik.riextensions.analytics.analyticsri;

import java.io.IOException;

/**
 * The platform side of RI analytics: its name and the files the event cache is kept in (on libGDX,
 * gamemanager.GdxFileIO, set by the launcher).
 */
public interface AnalyticsClient {
    String getPlatform();

    boolean fileExists(String key);

    String readFile(String key) throws IOException;

    void writeFile(String key, String value);

    void appendToFile(String key, String content, boolean addNewLines);
}
