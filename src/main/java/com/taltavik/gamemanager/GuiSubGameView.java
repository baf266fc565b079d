package com.taltavik.gamemanager;

/**
 * A view shown as a subset of a game view.
 */
public abstract class GuiSubGameView extends GameView {
	/**
	 * Pointer down/up and key handlers return a boolean; pointer move returns nothing.
	 */
	public abstract boolean handlePointerDown(int id, int x, int y);

	public abstract boolean handlePointerUp(int id, int x, int y);
	
	public abstract  void handlePointerMove(int x, int y);
	
	public abstract boolean handleKeyDown(int keyCode);
	
	public abstract boolean handleKeyUp(int keyCode);
}
