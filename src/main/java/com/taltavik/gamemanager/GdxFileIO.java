package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.analytics.analyticsri.AnalyticsClient;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gdx-backed implementation of {@link AnalyticsClient}: the RI analytics cache files are local files.
 */
public class GdxFileIO implements AnalyticsClient {

    @Override
    public String readFile(String filename) throws IOException {
        // Strip a leading '/' from the path.
        String clean = filename.startsWith("/") ? filename.substring(1) : filename;

        FileHandle fh = Gdx.files.local(clean);
        Debug.log("Loading..." + clean);
        InputStream is = fh.read();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk;
        // Chunks are appended until readChunk returns null at the end of the stream.
        try {
            while ((chunk = readChunk(is)) != null) {
                buffer.write(chunk, 0, chunk.length);
            }
        } finally {
            is.close();
        }
        return new String(buffer.toByteArray());
    }

    @Override
    public void appendToFile(String path, String content, boolean append) {
        // Unlike readFile and fileExists, the path is used as given, with any leading '/' kept.
        FileHandle handle = Gdx.files.local(path);
        handle.writeString(content, append);
    }

    @Override
    public void writeFile(String filename, String content) {
        Gdx.files.local(filename).writeString(content, false);
    }

    @Override
    public boolean fileExists(String filename) {
        String clean = filename.startsWith("/") ? filename.substring(1) : filename;
        return Gdx.files.local(clean).exists();
    }

    @Override
    public String getPlatform() {
        // Backend type name in lower case.
        return Gdx.app.getType().name().toLowerCase();
    }

    /**
     * Read up to the next 1000 bytes from the stream.
     *
     * @param is the stream to read from
     * @return a byte array containing the data read or null if the stream has completed.
     */
    public static byte[] readChunk(InputStream is) throws IOException {
        byte[] buffer = new byte[1000];
        int bytesRead = is.read(buffer, 0, 1000);
        // With a 1000-byte request, read returns -1 at the end of the stream; a count of 0 is
        // treated the same way.
        if (bytesRead == 0 || bytesRead == -1)
            return null;

        // Copies only the bytes read, e.g. 340 bytes left at the end of a file give a 340-byte
        // array.
        byte[] trimmedBuffer = new byte[bytesRead];
        System.arraycopy(buffer, 0, trimmedBuffer, 0, bytesRead);
        return trimmedBuffer;
    }
}
