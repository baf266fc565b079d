/*
 * Each readLine decodes the next length-prefixed string from the bundled file, and the end of the
 * data shows as null, so callers read until null and then close.
 */
package com.taltavik.platform;

import com.taltavik.newgameproject.AssetsBundleManager;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reads a file of lines written one after another as UTF strings (DataOutputStream.writeUTF).
 */
public class BinaryFileReader implements FileReader {

    private final DataInputStream input;

    public BinaryFileReader(String path) {
        input = new DataInputStream(AssetsBundleManager.getBundleFile(path).read(8192));
    }

    @Override
    public String readLine() throws IOException {
        try {
            // An end reached inside a string also reads as null; other read errors still throw.
            return input.readUTF();
        } catch (EOFException e) {
            return null;
        }
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
