package com.taltavik.gamemanager;

/**
 * Shows or hides itself according to ad video availability, keyed on the text of its "data"
 * property.
 */
public class AdDownloadStatusWidget extends gui.GuiElement {

	public String statusText;
	// Guards against re-entrant deallocation
	public boolean disposing=false;

	public AdDownloadStatusWidget(com.taltavik.newgameproject.EntityInfo gameItem) {
		super(gameItem);
		// The "data" property must be a String and present, because update calls contains on it
		// whenever ads are active.
		statusText = (String) gameItem.properties.get("data");
	}

	@Override
	public void _deallocateClass() {
		if(disposing) return;
		disposing = true;
		super._deallocateClass();
		// Cleared afterwards so a later call can deallocate again.
		disposing = false;
	}

	@Override
	public void update() {
		super.update();
		if (!(com.taltavik.newgameproject.GameBootstrap.isTestMode) && !com.taltavik.newgameproject.GameBootstrap.adsRemoved) {
			// "adDownloaded" is tested first; it shows only when a video is available, while
			// "adDownloading" shows only when none is.
			if (this.statusText.contains("adDownloaded")) {
				hide = !com.taltavik.newgameproject.GameBootstrap.isAnyVideoAvailable();
				setVisible(!hide);
			} else if (this.statusText.contains("adDownloading")) {
				hide = com.taltavik.newgameproject.GameBootstrap.isAnyVideoAvailable();
				setVisible(!hide);

			}
		} else {
			// Always hidden in test mode or once ads are removed.
			hide = true;
			setVisible(!hide);
		}
	}

}
