/*
 * Hosts the level-select map. It keeps static lists of LevelSelectArea and SideMissionSpots
 * entries, points the camera at the last unlocked level on activation, and hands both lists to the
 * parent view's button selector. A pointer release not consumed by the base screen, with no
 * focused button and less than three pixels of horizontal travel, is hit-tested against the areas
 * first, then the side spots. The first match receives the tap. The constructor and resetLists
 * replace the static lists, while disposeLists releases every entry and leaves both null.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.SideMissionSpots;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Iterator;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class LevelSelectScreen extends GuiScreens {

    public static ArrayList<LevelSelectArea> levelAreas;
    public static ArrayList<SideMissionSpots> sideMissionSpots;
    /**
     * Camera index of the focused level. Keys keep it within 0..9, and the camera moves only for
     * 1..9.
     */
    public static int selectedLevel;
    /**
     * X of the last press, compared on release to tell a tap from a drag.
     */
    public int lastTouchX;
    public boolean isUpdating = false;

    public LevelSelectScreen(int screenID, String[] mapFiles, GUIGameView v) {
        super(screenID, mapFiles, v);
        levelAreas = new ArrayList<>();
        sideMissionSpots = new ArrayList<>();
    }

    public static void disposeLists() {
        if (levelAreas != null) {

            // Each non-null entry is released before the list is cleared and dropped.
            for (int i = 0; i < levelAreas.size(); i++) {
                if (levelAreas.get(i) != null) {

                    levelAreas.get(i).release2();
                }
            }

            levelAreas.clear();
        }
        levelAreas = null;

        if (sideMissionSpots != null) {

            for (int i = 0; i < sideMissionSpots.size(); i++) {
                if (sideMissionSpots.get(i) != null) {
                    sideMissionSpots.get(i).release2();
                }
            }

            sideMissionSpots.clear();
        }
        sideMissionSpots = null;
    }

    public static void resetLists() {
        levelAreas = new ArrayList<LevelSelectArea>();
        sideMissionSpots = new ArrayList<SideMissionSpots>();
    }

    public void centerCameraOnLevel() {
        // The last unlocked level's name is parsed as a camera index; name "4" moves to camera 4,
        // and a non-numeric name throws.
        int camera = Integer.parseInt(LevelInfo.getLevelNameById(LevelInfo.getLastUnlockedLevel()));
        CameraController.moveTo(camera, false);
        selectedLevel = Integer.parseInt(LevelInfo.getLevelNameById(LevelInfo.getLastUnlockedLevel()));
    }

    @Override
    public void destroy() {
        // Guards against a nested destroy while the base teardown runs.
        if (isUpdating) return;
        isUpdating = true;
        super.destroy();
        isUpdating = false;
    }

    @Override
    public void onKeyPressed(int keyCode, int charCode) {
        if (GUIGameView.activePopup != null) return;
        // Key 118 steps forward and any other key steps back. At 9, forward stays at 9; at 0, back
        // stays at 0 and the camera stays put, because 0 is outside 1..9.
        if (118 == keyCode) {
            if (selectedLevel < 9) {
                selectedLevel++;
            }
        } else {
            if (selectedLevel > 0) {
                selectedLevel--;
            }
        }
        if (selectedLevel <= 9 && selectedLevel > 0) {
            CameraController.moveTo(selectedLevel, false);
        }
    }

    @Override
    public void onActivate() {
        super.onActivate();
        selectedLevel = Integer.parseInt(LevelInfo.getLevelNameById(LevelInfo.getLastUnlockedLevel()));
        CameraController.moveTo(selectedLevel, true);

        if (parentView.buttonSelector != null) parentView.buttonSelector.addLevelSelectAreas(levelAreas);

        // Side spots are copied into a new untyped list before going to the same selector method
        // as the areas.
        ArrayList temp = new ArrayList<>();
        Iterator itr = sideMissionSpots.iterator();
        while (itr.hasNext()) {
            temp.add(itr.next());
        }

        if (parentView.buttonSelector != null) parentView.buttonSelector.addLevelSelectAreas(temp);
    }

    @Override
    public void render(PolygonSpriteBatch graphic) {
        super.render(graphic);
    }

    @Override
    public void onPointerDragged(int id, int x, int y) {

    }

    @Override
    public void onPointerPressed(int id, int x, int y) {
        super.onPointerPressed(id, x, y);
        lastTouchX = x;
    }

    @Override
    public boolean onPointerReleased(int id, int x, int y) {
        // an area is only tapped when the screen was not dragged
        if (!super.onPointerReleased(id, x, y) && PolygonMap.focusedButton == null && Math.abs(lastTouchX - x) < 3) {
            // Screen-space conversion matches LevelSelectArea.onSetValue. A press at x 200
            // released at x 202 still counts as a tap, but 203 does not.
            for (int i = 0; i < levelAreas.size(); i++) {
                LevelSelectArea la = levelAreas.get(i);
                if (la.containsPoint(Utility.mapToScreenX(x), Utility.mapToScreenY(y))) {
                    la.handleTap(id, x, y);
                    return true;
                }
            }

            for (int i = 0; i < sideMissionSpots.size(); i++) {
                SideMissionSpots sms = sideMissionSpots.get(i);
                if (sms.isInside(Utility.mapToScreenX(x), Utility.mapToScreenY(y))) {
                    sms.onTap(id, x, y);
                    return true;
                }
            }
        }
        return false;
    }
}
