package com.taltavik.gamemanager;

/**
 * A view shown as a subset of a game view.
 */
public abstract class GuiSubGameView extends GameView {
	/**
	 * Pointer down/up and key handlers return a boolean; pointer move returns nothing.
	 */
	public abstract boolean onPointerPressed(int id, int x, int y);

	public abstract boolean onPointerReleased(int id, int x, int y);
	
	public void onPointerMoved(int x, int y) {}
	
	public abstract boolean onKeyPressed(int keyCode);
	
	public abstract boolean onKeyReleased(int keyCode);

	/**
	 * A drag over the popup; popups that track drags override it.
	 */
	public void onPointerDragged(int id, int x, int y) {
	}

	public void onPointerUp(int id, int x, int y) {
	}
}
