/*
 * Represents one level's tappable region on the level-select map. The constructor looks up the
 * level, chooses a mission state, spawns a MissionSpot entity that draws the marker, and loads
 * mission data from the level's numeric area. Taps reach handleTap through onSetValue when the
 * point falls inside the rectangle areaLeft..areaRight by areaTop..areaBottom, or through release
 * when the button selector activates it. handleTap only gives sound and selection feedback;
 * playMissionAction is what selects the level and reveals the play GUI. levelFont is static and
 * shared by every instance: the first constructor creates it and init disposes it.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.Area;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonNormal;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.io.IOException;

public class LevelSelectArea extends Entity implements SelectableButton {

    /**
     * stateCurrent is the mission key the constructor passes to loadMission, so every instance
     * loads area.missions.get(3).
     */
    public static int stateAvailable = 1;
    public static int stateCompleted = 2;
    public static int stateCurrent = 3;
    public static int unusedCounter = 0;

    /**
     * Set once by the constructor and passed to MissionSpot. handleTap and playMissionAction treat
     * 0 and 2 as playable and anything else as refused.
     */
    public int missionState = 0;
    /**
     * Re-entrancy guard for release2, so a nested call made while teardown is running returns at
     * once.
     */
    public boolean disposing = false;

    /**
     * Hit rectangle in screen coordinates, tested with strict bounds by containsPoint. areaTop
     * must be below areaBottom in value for any point to match.
     */
    public float areaLeft;
    public float areaRight;
    public float areaTop;
    public float areaBottom;

    public static GameFont levelFont;
    public Level level;
    public int missionId;
    public float missionWidth;
    public float missionHeight;
    public float missionAlpha;
    public float missionRotation;
    /**
     * The entry last passed through loadMission. The width, height, alpha and rotation fields
     * above are copied from it.
     */
    public Area.MissionInfo missionInfo;

    public Area area;

    public MissionSpot missionSpot;

    /**
     * Sets no fields of its own, so missionSpot, level and area remain null.
     */
    public LevelSelectArea(int id, EntityMapInfo mapInfo) {
    }

    public LevelSelectArea(EntityMapInfo mapInfo, int levelID, float areaLeft, float areaRight, float areaTop, float areaBottom) {
        super();

        this.areaLeft = areaLeft;
        this.areaRight = areaRight;
        this.areaTop = areaTop;
        this.areaBottom = areaBottom;

        try {
            // A failed lookup is swallowed and printed only in dev mode.
            this.level = LevelInfo.levels.get(levelID);
        } catch (Exception e) {
            if (Game.isDevMode)
                e.printStackTrace();
        }

        this.mapInfo = mapInfo;

        // Created by whichever instance is built first and reused by the rest. If loading fails it
        // stays null, so the next constructor tries again.
        if (LevelSelectArea.levelFont == null) {
            try {
                LevelSelectArea.levelFont = new GameFont("fonts/levelSelectAreaFont/levelSelectAreaFont");
            } catch (IOException e) {
                if (Game.isDevMode)
                    e.printStackTrace();
            }
        }

        // The shared mapInfo has its rotation zeroed before MissionSpot receives it.
        mapInfo.rotation = new float[]{0, 0, 0};

        // 0: last unlocked level, 2: completed, 1: any other level
        if (levelID == LevelInfo.getLastUnlockedLevel()) {
            missionState = 0;
        } else if (level.isCompleted()) {
            missionState = 2;
        } else {
            missionState = 1;
        }

        // The spot is linked back to this area before it is added to the map's activeEntities
        // list.
        missionSpot = new MissionSpot(10, mapInfo, missionState, level);
        missionSpot.setLevelSelectArea(this);
        PolygonMap.getInstance().activeEntities.add(missionSpot);

        position = new Point(mapInfo.position[0], mapInfo.position[1]);

        String areaName = level.getAreaName();
        // The level's area name must be a numeric string, or parseInt throws
        // NumberFormatException; for example "3" selects area 3.
        area = AreaInfo.getArea(Integer.parseInt(areaName));
        loadMission(stateCurrent);
    }

    /**
     * Disposes and drops the shared font, so the next constructor loads a fresh one. clearFont
     * drops it without disposing.
     */
    public static void init() {
        if (LevelSelectArea.levelFont != null)
            LevelSelectArea.levelFont.dispose();
        LevelSelectArea.levelFont = null;
    }

    public static void clearFont() {
        LevelSelectArea.levelFont = null;
    }

    @Override
    public void onSetValue(int id, int x, int y) {
        // Incoming coordinates are mapped to screen space before the rectangle test. A hit marks
        // the active popup's input as consumed, so GUIGameView.activePopup must be set whenever a
        // hit occurs.
        if (containsPoint(Utility.mapToScreenX(x), Utility.mapToScreenY(y))) {
            handleTap(id, x, y);
            GUIGameView.activePopup.inputConsumed = true;
        }
    }

    public void loadMission(int state) {

        Area.MissionInfo mission = area.missions.get(state);
        // -999 means a random entry is picked
        int randIndex = mission.selectedIndex == -999 ? PlatformService.randomIntBelow(mission.waveValues.length) : mission.selectedIndex;
        // One index selects both the wave value and the timer value, keeping them paired; index 2
        // yields waveValues[2] as missionId and timerValues[2] as missionAlpha. timerValues needs
        // an entry at every index waveValues can produce.
        missionId = (int) mission.waveValues[randIndex];
        missionWidth = mission.xpMultiplier;
        missionHeight = mission.hpMultiplier;
        missionRotation = mission.cashMultiplier;
        missionAlpha = mission.timerValues[randIndex];
        missionInfo = mission;
    }

    public void playMissionAction() {
        // State 1 only plays sound 152. A playable level also needs PlayerProfile.isLevelAtLeast
        // to pass with the level's energy cost; otherwise dialog 2021 offers a recharge.
        if (missionState == 0 || missionState == 2) {

            if (PlayerProfile.isLevelAtLeast(level.getEnergyCost())) {
                LevelInfo.selectLevelById(level.getId());

                ButtonAction[] cinematicAction1 = {ButtonAction.create("playCinematic", "s_Cinematic_Node.050", null)};
                ButtonAction[] cinematicAction2 = {ButtonAction.create("playCinematic", "s_Cinematic_Node.008", null)};
                ButtonAction[] accessorizingAction = Utility.parseButtonActions("unhide>s_GUNS.048,unhide>s_GUNS.043", null);
                // The two cinematics run first, then the unhide actions in list order, each
                // against the PolygonMap singleton.
                cinematicAction1[0].execute(PolygonMap.getInstance(), null);
                cinematicAction2[0].execute(PolygonMap.getInstance(), null);
                for (int i = 0; i < accessorizingAction.length; i++) {
                    accessorizingAction[i].execute(PolygonMap.getInstance(), null);

                }

                // Each entity is fetched by name and cast directly, so every name must exist in
                // PolygonMap.entities with the cast type.
                DecorationPolygon Iamge1 = (DecorationPolygon) PolygonMap.entities.get("levelSelectGUI_Deco_Polygon.005");
                Iamge1.setVisible(true);

                GUIButtonToggle gunSlotActionButton1_P1 = (GUIButtonToggle) PolygonMap.entities.get("s_GUI_Button.002");
                GUIButtonToggle gunSlotActionButton2_P1 = (GUIButtonToggle) PolygonMap.entities.get("s_GUI_Button.016");
                GUIButtonToggle gunSlotActionButton1_P2 = (GUIButtonToggle) PolygonMap.entities.get("s_GUI_Button.003");
                GUIButtonToggle gunSlotActionButton2_P2 = (GUIButtonToggle) PolygonMap.entities.get("s_GUI_Button.004");

                // The four gun-slot toggles reload their state and the play button is unlocked, so
                // it can start the selected level.
                gunSlotActionButton1_P1.reloadState();
                gunSlotActionButton2_P1.reloadState();
                gunSlotActionButton1_P2.reloadState();

                GUIButtonNormal playButton = (GUIButtonNormal) PolygonMap.entities.get("s_GUI_Button.001");
                playButton.locked = false;

                gunSlotActionButton2_P2.reloadState();


            } else {
                String reason1 = "When your stamina gets depleted you need to either buy an energy drink or wait until it recharges.";
                // The dialog's close button is made interactive after the dialog is created.
                PlatformService.showDialog(2021, "Out of Energy!", reason1, "Recharge").closeButton.interactive = true;
            }
        } else {
            SoundManager.playSound(152, false);
        }
    }

    public void handleTap(int id, int x, int y) {
        // The spot's selection feedback always runs. For playable states only a sound follows: 152
        // when the level is locked or energy is short, 157 otherwise.
        missionSpot.onSelected();

        if (missionState == 0 || missionState == 2) {
            if (level.locked || !PlayerProfile.isLevelAtLeast(level.getEnergyCost())) {
                SoundManager.playSound(152, false);
            } else {
                SoundManager.playSound(157, false);
            }
        }
    }

    @Override
    public void onSetValue3(int x, int y, int z) {

    }

    @Override
    public float getDefaultHealth() {
        // Half the rectangle's vertical extent; top 100 and bottom 300 give 100. getDefaultHeight
        // uses the horizontal extent the same way.
        return (Math.abs(areaTop - areaBottom)) / 2;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void release() {
        // Selector activation reuses the tap path with the entity's world position; handleTap does
        // not read the coordinates.
        handleTap(0, (int) position.x, (int) position.y);
    }

    @Override
    public String toString() {
        if (level != null) {
            return level.toString().trim();
        }

        return super.toString();
    }

    @Override
    public float getDefaultHeight() {
        return (Math.abs(areaLeft - areaRight)) / 2;
    }

    @Override
    public float getPriority() {
        return position.z;
    }

    @Override
    public boolean isHidden() {
        return isHidden;
    }

    @Override
    public boolean isAutoButton() {
        return false;
    }

    @Override
    public float getScreenX() {
        return Utility.worldToScreenX(position.x);
    }

    @Override
    public float getHeight() {
        // Size comes from MissionSpot's animation, not from the hit rectangle.
        return missionSpot.animation.getHeight();
    }

    @Override
    public float getWidth() {
        return missionSpot.animation.getWidth();
    }

    @Override
    public float getScreenY() {
        return Utility.worldToScreenY(position.y);
    }

    @Override
    public void press() {

    }

    public boolean containsPoint(float pointX, float pointY) {
        // The bounds are strict, so edges miss: with left 10 and right 50, x 10 misses and x 11
        // hits.
        return pointX > areaLeft && pointX < areaRight && pointY > areaTop && pointY < areaBottom;
    }

    @Override
    public void release2() {
        if (disposing) {
            return;
        }
        disposing = true;
        // The owned MissionSpot is released and dropped before the base entity is released.
        if (missionSpot != null) {
            missionSpot.release2();
        }
        missionSpot = null;

        super.release2();

        disposing = false;
    }

    @Override
    public void updateBody() {
    }

    @Override
    public void drawDebugInfo(PolygonSpriteBatch g, Point pointCam) {
        super.drawDebugInfo(g, pointCam);
    }

    @Override
    public void drawSubEntitiesLayer(PolygonSpriteBatch g, Point drawPoint) {
        // The spot is drawn together with its sub-entities at the same draw point as this area.
        missionSpot.drawBody(g, drawPoint);
        missionSpot.drawSubEntitiesLayer(g, drawPoint);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point drawPoint) {
        String missionDebugTxt = getScreenX() + ", " + getScreenY();
        // Draws this entity's screen coordinates as text at its position relative to the camera.
        Bitmap.drawText(g, missionDebugTxt, position.x - drawPoint.x - 0, position.y - drawPoint.y - 0);
    }

    @Override
    public void animationEvent(int arg0, float arg1, String arg2) {
    }

    @Override
    public void handleEvent(int arg0) {
    }

    @Override
    public void onDeallocate() {
    }

    @Override
    public void handleAnimationEvent(int event, float time, String value) {
    }

    @Override
    public void handleAnimationComplete(int animationId) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void setSelected(boolean isSelected) {
        // Selecting saves the spot's scale, and deselecting restores it. setScale scales
        // relative to the saved value: saved 1.2 with zoom 1.1 gives 1.32.
        if (isSelected) {
            savedZoom = missionSpot.getScale();
        } else
            missionSpot.setScale(savedZoom);

    }

    /**
     * Scale captured by setSelected(true). Deselecting restores it, and setScale uses it as the
     * base.
     */
    public float savedZoom;

    @Override
    public void setScale(float zoom) {
        missionSpot.applyScale(zoom * savedZoom);
    }

    @Override
    public void onTick() {
    }
}
