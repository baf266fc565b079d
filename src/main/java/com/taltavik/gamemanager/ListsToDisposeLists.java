/*
 * Static queues of TextureAtlas, Bitmap and Pixmap objects whose dispose calls are postponed until
 * disposeQueued. The queue methods add only while deferDisposal is true; otherwise they return
 * without queuing or disposing. disposeQueued disposes Pixmaps, then atlases, then bitmaps, and
 * clears each list.
 */
package com.taltavik.gamemanager;

import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Queues of resources whose disposal is deferred until disposeQueued is called.
 */
public class ListsToDisposeLists {

    public static ArrayList<TextureAtlas> drawablesToDispose;
    public static ArrayList<Bitmap> bitmapsToDispose;
    public static ArrayList<Pixmap> resourcesToDispose;
    public static boolean deferDisposal = false;

    /**
     * Add a drawable to lazy disposing queue.
     */
    public static void queueDrawableForDispose(TextureAtlas drawable) {
        // Each list is created on first use, and null means nothing was ever queued. An object
        // queued twice is disposed twice.
        if (!deferDisposal) return;
        if (drawablesToDispose == null) {
            drawablesToDispose = new ArrayList<TextureAtlas>();
        }
        drawablesToDispose.add(drawable);
    }

    /**
     * Add a bitmap to lazy disposing queue.
     */
    public static void queueBitmapForDispose(Bitmap bitmap) {
        if (!deferDisposal) return;
        if (bitmapsToDispose == null) {
            bitmapsToDispose = new ArrayList<Bitmap>();
        }
        bitmapsToDispose.add(bitmap);
    }

    /**
     * Dispose all the resources queued here.
     */
    public static void disposeQueued() {

        if (resourcesToDispose != null) {
            for (int i = 0; i < resourcesToDispose.size(); i++) {
                // Each dispose has its own try, so one failure does not stop the rest; the error
                // is printed only in dev mode.
                try {
                    resourcesToDispose.get(i).dispose();
                } catch (Exception e) {
                    if (Game.isDevMode)
                        e.printStackTrace();
                }
            }
            // The list is cleared rather than dropped, so the next round reuses it.
            resourcesToDispose.clear();
        }
        if (drawablesToDispose != null) {
            for (int i = 0; i < drawablesToDispose.size(); i++) {
                try {
                    drawablesToDispose.get(i).dispose();
                } catch (Exception e) {
                    if (Game.isDevMode)
                        e.printStackTrace();
                }
            }
            drawablesToDispose.clear();
        }
        if (bitmapsToDispose != null) {
            for (int i = 0; i < bitmapsToDispose.size(); i++) {
                try {
                    bitmapsToDispose.get(i).dispose();
                } catch (Exception e) {
                    if (Game.isDevMode)
                        e.printStackTrace();
                }
            }
            bitmapsToDispose.clear();
        }
    }

}
