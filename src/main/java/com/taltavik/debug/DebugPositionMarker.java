/*
 * Lets a debug user drop markers at markedObject's position and draws each one as a 10x10 red
 * rectangle relative to the map camera. A key-up of code 153 adds a marker and stamps the time. A
 * key-press of 153 arriving more than 2000 ms after the last mark clears them all. clearSubViews
 * deallocates every point and drops the list, and deallocate also runs the shared static cleanup.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class DebugPositionMarker extends GameView {
    public ArrayList<Point> markers = new ArrayList<>();
    /**
     * The object whose position is copied when a mark is added. It must be set before key 153 is
     * released.
     */
    public static GameObject markedObject;
    public long lastMarkTime;

    @Override
    public void render(PolygonSpriteBatch g, float deltaTime) {
        for (int i = 0; i < markers.size(); i++) {
            // Subtracting the map camera position turns each world point into screen space, so a
            // marker stays on its spot as the camera moves.
            Bitmap.drawRect(g, (markers.get(i).x - PolygonMap.getInstance().cameraPosition.x),
                    (markers.get(i).y - PolygonMap.getInstance().cameraPosition.y), 10, 10, 255, 0, 0, 255);

        }
    }


    @Override
    public void unload() {

    }


    @Override
    public void renderOverlay(PolygonSpriteBatch g) {

    }

    @Override
    public void onPointerDown(int id, int x, int y) {

    }

    @Override
    public void onPointerUp(int id, int x, int y) {

    }

    @Override
    public void onPointerMove(int id, int x, int y) {

    }

    public boolean updating = false;

    @Override
    public void clearSubViews() {
        if (updating) {
            return;
        }
        updating = true;
        if (markers != null) {
            for (int i = 0; i < markers.size(); i++) {
                // Each non-null point is deallocated before the list is cleared.
                if (markers.get(i) != null) markers.get(i).deallocate();
            }
            markers.clear();
        }
        markers = null;
        updating = false;

    }

    @Override
    public void deallocate() {
        // Local markers are released first, then DeallocateStatic runs.
        clearSubViews();
        DeallocateStatic.deallocate();
    }

    @Override
    public void handleInput(ShapeRenderer inputState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void loadContent() {

    }


    @Override
    public void onCommand(int eventId, int param, String[] messages) {

    }

    @Override
    public void onEvent(int param1, String version) {

    }

    @Override
    public void onKeyDown(int keyCode, int count) {

    }

    @Override
    public void onKeyUp(int keyCode, int count) {
        if (keyCode == 153) {
            lastMarkTime = PlatformService.getCurrentTimeMillis();
            // The position is copied into a new Point, so later movement of markedObject does not
            // move the marker.
            markers.add(new Point(markedObject.position.x, markedObject.position.y));
        }
    }

    @Override
    public void onKeyPress(int keyCode, int count) {
        // holding the mark key for over two seconds clears all markers
        if (PlatformService.getCurrentTimeMillis() - lastMarkTime > 2000) {
            // Example: after a mark at 0 ms, a press of 153 at 2500 ms clears the list, while one
            // at 1500 ms does not.
            if (keyCode == 153) {
                markers.clear();
            }
        }
    }

}
