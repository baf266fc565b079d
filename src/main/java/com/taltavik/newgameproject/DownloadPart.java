/*
 * Downloads one inclusive byte range of a URL over HTTP using libGDX's Net API and writes it into
 * a cache file, continuing from bytes already cached. download() sets state to 1 and sends a GET
 * request with a Range header. The response listener copies the body into the file in 1 KB chunks
 * and updates progress as a percentage. When it ends, state is 2 on success, or 3 for a failed
 * request, a cancellation, an exception or any status other than 200 or 206. Gdx.net sends the
 * request asynchronously, so state and progress change after download() has returned.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadPart {
    public String url;
    public FileHandle cacheFile;
    /**
     * Inclusive byte bounds. rangeStart moves forward when cached bytes already exist.
     */
    public long rangeStart;
    public long rangeEnd;
    // 1 = downloading, 2 = finished, 3 = failed
    public int state;
    public boolean resuming = false;
    public int progress;
    /**
     * The unmodified start, so each download() call recomputes rangeStart from it.
     */
    private final long baseStart;

    public DownloadPart(String url, FileHandle file, long byteRangeStart, long byteRangeEnd) {
        this.url = url;
        cacheFile = file;
        this.rangeStart = byteRangeStart;
        this.baseStart = byteRangeStart;
        this.rangeEnd = byteRangeEnd;
    }

    public void download() {
        System.out.println("DownloadPart->download:" + url + ", byte_range=" + rangeStart + "-" + rangeEnd);
        state = 1;
        resuming=false;
        rangeStart = baseStart;
        try {
            // When cacheFile.g() holds, rangeStart moves forward by cacheFile.k() and resuming is
            // passed to cacheFile.A for output. rangeStart is recomputed from the original start,
            // so calling download() again does not shift it twice.
            if (cacheFile.exists()) {
                System.out.println("DownloadPart file detected: resuming..." + cacheFile.length());
                rangeStart += cacheFile.length();
                resuming=true;
                // Nothing remains to fetch, so the part finishes without a request. For example,
                // range 0-999 with 1000 bytes cached gives a start of 1000, which is past
                // 999.
                if (rangeStart > rangeEnd) {
                    progress = 100;
                    state = 2;
                    return;
                }
            }

            Net.HttpRequest parameters = new Net.HttpRequest("GET");
            // Both bounds are inclusive, as the HTTP Range syntax requires.
            parameters.setHeader("Range", "Bytes=" + rangeStart + "-" + rangeEnd);
            parameters.setUrl(url);

            Gdx.net.sendHttpRequest(parameters, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    InputStream bin = null;
                    OutputStream bout = null;
                    try {
                        int status = httpResponse.getStatus().getStatusCode();
                        if (status == 200 || status == 206) {
                            // Bytes still to fetch. Because the bounds are inclusive, 1000-1999
                            // gives 1000 bytes.
                            long length = rangeEnd - rangeStart + 1;
                            bin = httpResponse.getResultAsStream();
                            // A full (200) response starts the file again instead of appending.
                            bout = cacheFile.write(resuming && status == 206);

                            long totalBytes = 0;
                            byte[] data = new byte[1024];
                            int delta;

                            while ((delta = bin.read(data, 0, 1024)) != -1) {
                                bout.write(data, 0, delta);
                                totalBytes += delta;
                                // The percentage is measured against the remaining range only. For
                                // example, range 0-999 with 400 bytes cached gives a length of
                                // 600, so after 300 new bytes progress is 50.
                                progress = (int) ((double) totalBytes / length * 100.0);
                            }
                            bin.close();
                            bout.close();
                            // Reached only after the whole stream has been copied and both streams
                            // closed.
                            state = 2;
                        } else {
                            System.out.print("Response Failed exception " + url);
                            state = 3;
                        }
                    } catch (Throwable e) {
                        System.out.print("Response Failed exception " + url);
                        if (Game.isDevMode) {
                            e.printStackTrace();
                        }
                        state = 3;
                    } finally {
                        try {
                            if (bin != null) {
                                bin.close();
                            }
                            if (bout != null) {
                                bout.close();
                            }
                        } catch (IOException e) {
                            if (Game.isDevMode) {
                                e.printStackTrace();
                            }
                        }
                        // Whatever path is taken, the part ends as 2 or 3 and never stays at 1.
                        if (state != 2) {
                            state = 3;
                        }
                    }
                }

                @Override
                public void failed(Throwable t) {
                    System.out.print("Response Failed Failed " + url);
                    t.printStackTrace();
                    state = 3;
                }

                @Override
                public void cancelled() {
                    // A cancelled request counts as a failure.
                    state = 3;
                }
            });
        } catch (Exception e) {
            if (Game.isDevMode) {
                e.printStackTrace();
            }
        }
    }
}
