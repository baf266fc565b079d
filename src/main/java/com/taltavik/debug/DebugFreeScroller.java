/*
 * Provides a free-scrolling camera for debugging. Key code 159 toggles the mode. When it turns on,
 * a FreeScrollObject is created at the player's position, added to the map's active entities and
 * made the camera target. Key-up and key-press codes are then forwarded to FreeScrollObject to
 * enable or disable scroll keys. Pointer releases in screen regions stand in for four direction
 * codes. Teleporting moves the player to the scroller, refreshes each player, and returns the
 * camera to the player. The mode flag active3 is static and shared.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Iterator;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class DebugFreeScroller extends DebugView {


    public static DebugFreeScroller instance;

    /**
     * The current scroller entity. It is replaced on each switch-on and is not cleared on detach.
     */
    public static FreeScrollObject scrollObject;
    public static boolean active3;

    public static DebugFreeScroller getInstance() {
        if (instance == null)
            instance = new DebugFreeScroller();
        return instance;
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {

    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        // Teleport Player to Scroller Position
        if (active3 && x > 350 && x < 450 && y > 200 && y < 280) {
            teleportPlayerToScroller();
        }
        // Screen edges act as direction keys
        if (x < 100 && y > 200 && y < 280) {
            onKeyUp(116, 1);
        } else if (x > 700 && y > 200 && y < 280) {
            onKeyUp(117, 1);
        } else if (x > 350 && x < 450 && y < 100) {
            onKeyUp(114, 1);
        } else if (x > 350 && x < 450 && y > 100)
            onKeyUp(115, 1);
    }

    @Override
    public void onPointerDown(int id, int x, int y) {

    }

    @Override
    public void onPointerMove(int id, int x, int y) {
        // Any pointer move sends a key press for all four direction codes, and each press disables
        // that scroll key while active.
        onKeyPress(116, 1);
        onKeyPress(117, 1);
        onKeyPress(114, 1);
        onKeyPress(115, 1);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onKeyDown(int keyCode, int x) {
    }

    @Override
    public void onKeyUp(int keyCode, int x) {
        // Switching on reads the player's current position, so ViewGameplay.playerQuery must
        // already return a player.
        if (keyCode == 159) {
            active3 = !active3;
            if (active3) {
                scrollObject = new FreeScrollObject(ViewGameplay.playerQuery.getPlayer().position.x, ViewGameplay.playerQuery.getPlayer().position.y);
                PolygonMap.getInstance().activeEntities.add(scrollObject);
                CameraController.setTarget(scrollObject);
            } else {
                detachScrollObject();
            }
        } else if (active3 && keyCode == 160) {
            teleportPlayerToScroller();
            return;
        }
        // While active, every other code is passed on, including 159 right after switching on.
        if(active3) FreeScrollObject.enableScrollKey(keyCode);
    }

    /**
     * Removes the scroller from the active entities and targets the player again. scrollObject and
     * active3 are left as they are.
     */
    public final void detachScrollObject() {
        PolygonMap.getInstance().activeEntities.remove(scrollObject);
        CameraController.setTarget(ViewGameplay.playerQuery.getPlayer());
    }

    /**
     * The player is moved first and active3 is cleared. Each player's animation and collision are
     * then updated at the new spot, and only after that is the scroller detached.
     */
    public final void teleportPlayerToScroller() {
        ViewGameplay.playerQuery.setPlayerPosition(scrollObject.position);
        active3 = false;
        Iterator<Player> it = ViewGameplay.playerQuery.getPlayers().iterator();
        while (it.hasNext()) {
            Player p = it.next();
            p.animation.update();
            p.collision.update();
        }
        detachScrollObject();
    }


    @Override
    public void onKeyPress(int keyCode, int x) {
        if(active3) FreeScrollObject.disableScrollKey(keyCode);
    }

    @Override
    public void handleInput(ShapeRenderer inputState) {

    }

    @Override
    public void render(PolygonSpriteBatch g, float deltaTime) {
    }

    @Override
    public void unload() {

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
    public void onStart() {

    }

    @Override
    public void onStart(String name) {

    }

    @Override
    public void onStop(String name) {
    }

    @Override
    public void onResume() {

    }

    public boolean updating = false;
    /**
     * updating is true only while super.clearSubViews runs, so a nested call returns at once.
     */
    @Override
    public void clearSubViews() {
        if (updating) {
            return;
        }
        updating = true;
        super.clearSubViews();
        updating = false;
    }

}
