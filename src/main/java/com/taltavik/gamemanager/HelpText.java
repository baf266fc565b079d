/*
 * A map object that shows a line of text, driven by switch messages, and removes itself when its
 * timer runs out. setText stores the string, textTime sets and restarts the timer, and activate
 * with 1 turns the object on and switches the gameplay view to the pause screen. While active,
 * updateBody ticks the timer, and drawBody draws the text 20 units below its position at scale 3.
 */
package com.taltavik.gamemanager;

import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class HelpText extends GameObject {
	public String text;
	public Timer textTimer;
	public boolean isActive3;

	public HelpText(EntityMapInfo entityMapInfo) {
		super(343, entityMapInfo);
		// Entries 0 to 3 of bounds are the left, top, right and bottom offsets from position.
		applyMapBounds(entityMapInfo);
		// The duration is zero until a textTime message sets one.
		textTimer = new Timer(0.0F);
	}

	public boolean isReleasing = false;
	@Override
	public void release2() {
		// Guards against re-entry while super.release2 runs.
		if (isReleasing)
			return;
		isReleasing = true;
		if (textTimer != null) {
			textTimer.deallocate();
		}
		textTimer = null;

		super.release2();

		isReleasing = false;
	}

	public final void applyMapBounds(EntityMapInfo entityMapInfo) {

		left = this.position.x + entityMapInfo.bounds[0];
		right = this.position.x + entityMapInfo.bounds[2];
		top = this.position.y + entityMapInfo.bounds[1];
		bottom = this.position.y + entityMapInfo.bounds[3];
	}

	@Override
	public void onSwitchFloat(Switch_v2 sourceSwitch, String attribute, float value) {
		if (attribute.equalsIgnoreCase("activate")) {
			// Only exactly 1 activates; any other value turns it off.
			isActive3 = value == 1;
			if (isActive3) {
				ViewGameplay.setScreen(ViewGameplay.pauseScreen);
			}
		}
		if (attribute.equalsIgnoreCase("textTime")) {
			// The timer is null after release2, so this must come before release.
			textTimer.setDuration(value);
			textTimer.restart();
		}

	}

	@Override
	public void onSwitchString(Switch_v2 sourceSwitch, String attribute, String value) {
		if (attribute.equalsIgnoreCase("setText")) {
			text = value;
		}
	}

	@Override
	public void onTick() {

	}

	@Override
	public void updateLogic() {

	}

	@Override
	public void updateBody() {
		if (!isActive3)
			return;
		// The timer ticks only while active, so time before activation is not counted.
		if (textTimer.tick()) {
			this.setRemoved(true);
		}

	}

	@Override
	public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
		if (!isActive3)
			return;
		Bitmap.drawString(g, text, this.position.x - cameraPoint.x, this.position.y + 20 - cameraPoint.y, 3.0F);
	}

	@Override
	public void handleEvent(int event) {

	}

	@Override
	public void handleAnimationEvent(int event, float value, String data) {

	}

	@Override
	public void deallocate() {

	}

	@Override
	public boolean canInteractWith(GameObject object) {
		return false;
	}

}
