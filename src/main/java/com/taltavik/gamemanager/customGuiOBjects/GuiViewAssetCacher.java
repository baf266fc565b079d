package com.taltavik.gamemanager.customGuiOBjects;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

import e.b.a.u.m;
import e.b.a.u.s.b;
import e.b.a.x.a.a.c_2;

/**
 * Static assets shared by every dialog. load() must run before any DialogBoxView is built, because
 * the constructor copies the drawables and reads font and closeImage.
 */
public class GuiViewAssetCacher {
	
	public static m greenButtonPatch;
	public static b greenButtonRegion;
	
	public static m buttonPatch;
	public static b buttonRegion;
	
	public static m boxPatch;
	public static b boxRegion;
	
	public static c_2 greenButtonDrawable;
	public static c_2 buttonDrawable;
	public static c_2 boxDrawable;
	
	public static Bitmap spareImage;
	public static Bitmap extraImage;
	public static Bitmap closeImage;
	
	public static GameFont font;
	
	/**
	 * Views already built keep their own copies of these drawables.
	 */
	public static void clearDrawables() {
		boxRegion = null;
		buttonDrawable = null;
	}

	public static void load() {
		SoundManager.loadSound(157, "audio/gui/buttonForward.ogg");
		
		boxPatch = new m("Images/boxpatch_9v3.png");
		boxRegion = new b(boxPatch, 182, 203, 90, 105);
		
		buttonPatch = new m("Images/buttonpatch.9.png");
		buttonRegion = new b(buttonPatch, 23, 24, 20, 19);
		
		greenButtonPatch = new m("Images/buttonpatchGreen.9.png");
		// Uses the same region rectangle as the plain button, so both patch images need the same
		// layout.
		greenButtonRegion = new b(greenButtonPatch, 23, 24, 20, 19);
		closeImage = new Bitmap("Images/close.png");
		
		boxDrawable = new c_2(boxRegion);
		buttonDrawable = new c_2(buttonRegion);
		greenButtonDrawable = new c_2(greenButtonRegion);
		// The font is shared with Game.tertiaryFont, and dispose() leaves it alone.
		font = Game.tertiaryFont;
	}
	
	/**
	 * closeImage, font and the green region and drawable are not released here.
	 */
	public static void dispose() {
		spareImage.dispose();
		extraImage.dispose();
		spareImage = null;
		extraImage = null;
		
		boxPatch.dispose();
		boxPatch = null;
		
		buttonPatch.dispose();
		buttonPatch = null;
		
		greenButtonPatch.dispose();
		greenButtonPatch = null;
		
		buttonRegion = null;
		boxRegion = null;
		
		boxDrawable = null;
		buttonDrawable = null;
	}

}
