package com.taltavik.platform;

import com.taltavik.newgameproject.AssetsBundleManager;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Reads a text file, from the asset bundles or the assets, line by line.
 */
public class StringFileReader implements FileReader {

    private final BufferedReader reader;

    public StringFileReader(String path) {
        reader = AssetsBundleManager.getBundleFile(path).reader(8192, "UTF-8");
    }

    @Override
    public String readLine() throws IOException {
        return reader.readLine();
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
