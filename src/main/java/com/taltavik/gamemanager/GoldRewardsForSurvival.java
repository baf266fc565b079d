/*
 * A decoration image whose child entities are hidden or shown according to the current game mode.
 * On each updateBody it works out isHidden from LevelInfo.currentGameMode and copies that value to
 * every child. Its visibility tests always pass.
 */
package com.taltavik.gamemanager;

import com.taltavik.GameMode;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GoldRewardsForSurvival extends DecorationImage {

	public GoldRewardsForSurvival(EntityMapInfo info) {
		super(info);
	}

	/**
	 * Despite its name, the argument is written straight into each child's isHidden. Without
	 * children it does nothing.
	 */
	public final void setGoldVisible(boolean hidden) {
		if (children == null)
			return;

		for (int i = 0; i < children.size(); i++) {
			children.get(i).isHidden = hidden;

		}

	}

	@Override
	public void readEntitiesToDraw() {

		super.readEntitiesToDraw();

	}

	@Override
	public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
		super.updateBody();
	}

	@Override
	public void updateBody() {
		GameMode gameMode = LevelInfo.currentGameMode;
		// It is hidden with no mode, with a timed mode, or with mode id 1001 or 1008, and shown
		// otherwise.
		if (gameMode == null) {
			isHidden = true;
		} else if (gameMode.timedMode) {
			isHidden = true;
		} else if (gameMode.modeId == 1001) {
			isHidden = true;
		} else if (gameMode.modeId == 1008) {
			isHidden = true;
		} else {
			isHidden = false;
		}

		setGoldVisible(isHidden);
	}

	@Override
	public void drawGUI(PolygonSpriteBatch g) {
	}

	@Override
	public boolean isInsideRect(Rect rect) {
		// Always true, so rectangle and camera tests never exclude this object.
		return true;
	}

	@Override
	public boolean isVisibleIn(Rect camera) {
		return true;
	}

	@Override
	public void drawDebugInfo(PolygonSpriteBatch g, Point camPos) {

	}

}
