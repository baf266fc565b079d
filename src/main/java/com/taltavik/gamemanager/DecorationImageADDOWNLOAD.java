/*
 * A map image whose visibility follows ad state each frame: its "data" text picks whether it shows
 * once a video is ready or while none is, and dev mode or removed ads always hide it.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.IAPManager;

public class DecorationImageADDOWNLOAD extends DecorationImage {

	public String statusText;
	public boolean hide;
	// Guards against re-entrant deallocation
	public boolean disposing=false;

	public DecorationImageADDOWNLOAD(EntityMapInfo gameItem) {
		super(gameItem);
		statusText = (String) gameItem.attributes.get("data");
	}

	@Override
	public void release2() {
		// A nested call made while super.release2() runs returns here instead of releasing twice.
		if(disposing) return;
		disposing = true;
		super.release2();
		disposing = false;
	}

	@Override
	public void updateBody() {
		super.updateBody();
		if (!(Game.isDevMode) && !IAPManager.isAdsRemoved()) {
			// Checked first, so text containing both markers follows the video-ready rule.
			if (this.statusText.contains("adDownloaded")) {
				hide = !Game.isVideoReady;
				setVisible(!hide);
			} else if (this.statusText.contains("adDownloading")) {
				hide = Game.isVideoReady;
				setVisible(!hide);

			}
		} else {
			hide = true;
			setVisible(!hide);
		}
	}

}
