/*
 * Creates a GUI object, id 1000, from the bitmap for the current level's id, without keeping a
 * reference to it.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIData;

public class PurchaseOrEquipGun
{
	public PurchaseOrEquipGun()
	{
		GUIObject.createFromBitmap(1000, GameManager.frameRate * 0.1f, GameManager.screenHeight * 0.5f, GUIData.getBitmap(LevelInfo.getCurrentLevel().id));
	}
}
