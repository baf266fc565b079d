package com.taltavik.platform;

import java.io.IOException;

/**
 * Reads a map file line by line; readLine() gives null at the end.
 */
public interface FileReader {

    String readLine() throws IOException;

    void close() throws IOException;
}
