/*
 * Shows a goal text box and two linked mission texts on the player side while a timed mode with a
 * selected mission is active. readEntitiesToDraw finds the two texts by fixed keys. drawBody then
 * decides visibility each frame from LevelInfo and AreaInfo state, rewrites the goal for the
 * current mode, copies mission values into the texts and renders the box. When the box is hidden,
 * all child decorations are hidden too.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.shop.Time;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.io.IOException;

//DecorationImage for showing text on player side
public class TextShowingPlayerSideMission extends DecorationImage {
    public GameFont font;
    public TextBox goalBox;
    public boolean disposed = false;

    public DecorationText waveCountText;
    public DecorationText timeText;

    public TextShowingPlayerSideMission(EntityMapInfo mapInfo) {
        super(mapInfo);

        try {
            font = new GameFont("fonts/dialogueBoxFont/font");
        } catch (IOException e) {
            if (Game.isDebugLogging) e.printStackTrace();
        }
        // Width is 1.3 times the bitmap width; the placeholder text is replaced whenever drawBody
        // passes its visibility checks.
        goalBox = new TextBox(font, (int) (bitmap.getWidth()*1.3f), "Goal: Compelete 30 waves \n in 5 mins".toUpperCase(), 1, 4, 0.8f, (int) (font.lineHeight * 0.2f), null, null);
    }

    @Override
    public void release2() {
        // Blocks re-entry only while the release is running; the flag is cleared at the end, so a
        // later call runs again on whatever remains.
        if (disposed) return;
        disposed = true;

        if (font != null) font.dispose();
        font = null;

        if (goalBox != null) goalBox.dispose();
        goalBox = null;

        if (waveCountText != null) waveCountText.release2();
        waveCountText = null;

        if (timeText != null) timeText.release2();
        timeText = null;

        super.release2();

        disposed = false;

    }

    @Override
    public void updateBody() {
    }

    public final void hideDecorations() {
        if (children == null) return;
        for (int i = 0; i < children.size(); i++) {
            children.get(i).isHidden = true;
        }
    }

    public final void updateMissionText() {
        // Needs readEntitiesToDraw to have found both texts; the values are truncated to int, so
        // 12.9 shows as 12.
        waveCountText.setText((int) AreaInfo.levelSelectArea.missionInfo.cash + "");
        timeText.setText((int) AreaInfo.levelSelectArea.missionInfo.gold + "");
    }


    public final void updateDecorationVisibility() {
        if (children == null) return;
        for (int i = 0; i < children.size(); i++) {
            // Without the special promo flag nothing changes; with it, children lacking a
            // hideCondition attribute are shown and the rest keep their current state.
            if (!Game.isSpecialPromo) continue;

            if (!children.get(i).mapInfo.attributes.containsKey("hideCondition")) {
                children.get(i).isHidden = false;
            }
        }
    }


    @Override
    public void readEntitiesToDraw() {
        super.readEntitiesToDraw();

        waveCountText = (DecorationText) PolygonMap.entities.get("s_DecorationText.60489");
        timeText = (DecorationText) PolygonMap.entities.get("s_DecorationText.60492");

    }

    @Override
    public void drawBody(PolygonSpriteBatch myGraphics, Point cameraPosition) {
        // Runs the parent's per-frame update here, because this class's own updateBody is empty.
        super.updateBody();
        // Any of these checks hides the box: no game mode, a mode that is not timed, no level
        // select area, a mission not among the area's selected missions, or a selectedIndex of
        // -999.
        if ((LevelInfo.currentGameMode == null)) {
            isHidden = true;
        } else if (!LevelInfo.currentGameMode.timedMode) {
            isHidden = true;
        } else if (AreaInfo.levelSelectArea == null) {
            isHidden = true;
        } else if (!AreaInfo.levelSelectArea.area.selectedMissions.contains(AreaInfo.levelSelectArea.missionInfo)) {
            isHidden = true;
        } else if (AreaInfo.levelSelectArea.missionInfo.selectedIndex == -999) {
            isHidden = true;
        } else {
            // selectedIndex reads from parallel arrays: index 2 reads waveValues[2] and, for mode
            // 1007, timerValues[2]; mode ids other than 1007 and 1006 get the boss goal.
            if (LevelInfo.currentGameMode.modeId == 1007) {
                goalBox.setText(("Goal: Complete " + (int) AreaInfo.levelSelectArea.missionInfo.waveValues[AreaInfo.levelSelectArea.missionInfo.selectedIndex]
                        + " waves \n within " + Time.format((int) AreaInfo.levelSelectArea.missionInfo.timerValues[AreaInfo.levelSelectArea.missionInfo.selectedIndex])).toUpperCase());
                updateMissionText();
                isHidden = false;
            } else if (LevelInfo.currentGameMode.modeId == 1006) {
                goalBox.setText(("Goal: Complete  " + (int) AreaInfo.levelSelectArea.missionInfo.waveValues[AreaInfo.levelSelectArea.missionInfo.selectedIndex] + " waves").toUpperCase());
                updateMissionText();

                isHidden = false;
            } else {
                goalBox.setText(("Goal: Defeat Boss").toUpperCase());
                updateMissionText();

                isHidden = false;
            }

        }


        // Hiding the children makes the linked texts disappear along with the box.
        if (isHidden) {
            hideDecorations();
            return;
        }
        updateDecorationVisibility();

        // World position minus camera position gives the screen position, shifted by 10 on y.
        goalBox.render(myGraphics, position.x - cameraPosition.x, position.y - cameraPosition.y + 10, 1, 255, 165, 0, 255);


    }

    @Override
    public boolean isVisibleIn(Rect cameraRect) {
        return (true);
    }

    @Override
    public boolean isInsideRect(Rect cameraRect) {
        return (true);
    }

    @Override
    public void drawGUI(PolygonSpriteBatch myGraphics) {

    }

    @Override
    public void drawDebugInfo(PolygonSpriteBatch myGraphics, Point cameraPosition) {

    }
}
