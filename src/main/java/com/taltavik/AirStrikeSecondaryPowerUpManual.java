/*
 * Keeps an air-strike effect on the player's airStrikeTarget and animates it there each frame.
 * When airStrikeTimer reports done, the effect removes itself and calls the player's
 * onAirStrikeComplete. airStrikeTimer is never created in this class, so the code that builds the
 * object has to assign it before the first updateBody.
 */
package com.taltavik;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.SecondayPowerUpParent;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class AirStrikeSecondaryPowerUpManual extends SecondayPowerUpParent {
	protected AirStrikeSecondaryPowerUpManual() {
		super(0, null);
	}

	public Timer airStrikeTimer;

	@Override
	public boolean canInteractWith(GameObject gameObjectB) {
		// Registers this effect as a child of whatever object it is checked against. Returning
		// false means no interaction is handled here.
		gameObjectB.onChildAttach(this);
		return false;
	}

	@Override
	public void drawBody(PolygonSpriteBatch gra, Point cameraOffset) {
		SpineSkeleton.drawAtPoint(gra, animation.spineSkeleton.skeleton, cameraOffset);
		collision.debugDraw(gra, cameraOffset);
	}

	@Override
	public void updateBody() {
		super.updateBody();

		position.x = ViewGameplay.playerQuery.getInstance().airStrikeTarget.x;
		position.y = ViewGameplay.playerQuery.getInstance().airStrikeTarget.y;
		animation.update();
		collision.updateBounds();

		if (airStrikeTimer.tick()) {
			airStrikeTimer.stop();
			setRemoved(true);
			ViewGameplay.playerQuery.getInstance().onAirStrikeComplete();
		}
	}

}
