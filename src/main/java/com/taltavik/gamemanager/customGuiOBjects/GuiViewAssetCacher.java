/*
 * Static holder for the shared dialog assets: it registers the button sound, loads the box and
 * button textures, builds nine-patches and drawables from them, loads the close image and points
 * font at Game.tertiaryFont. DialogBoxView copies these references in its constructor, so load
 * must precede any dialog and dispose must follow the last one.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class GuiViewAssetCacher {
	
	public static Texture greenButtonPatch;
	public static NinePatch greenButtonRegion;
	
	public static Texture buttonPatch;
	public static NinePatch buttonRegion;
	
	public static Texture boxPatch;
	public static NinePatch boxRegion;
	
	public static NinePatchDrawable greenButtonDrawable;
	public static NinePatchDrawable buttonDrawable;
	public static NinePatchDrawable boxDrawable;
	
	public static Bitmap spareImage;
	public static Bitmap extraImage;
	public static Bitmap closeImage;
	
	public static GameFont font;
	
	/**
	 * Only the box and plain-button drawables are dropped; the green one stays, and views already
	 * built keep their own copies.
	 */
	public static void clearDrawables() {
		boxDrawable = null;
		buttonDrawable = null;
	}

	public static void load() {
		SoundManager.loadSound(157, "audio/gui/buttonForward.ogg");
		
		boxPatch = new Texture("Images/boxpatch_9v3.png");
		// The four numbers are the left, right, top and bottom split widths in pixels of the
		// libGDX NinePatch.
		boxRegion = new NinePatch(boxPatch, 182, 203, 90, 105);
		
		buttonPatch = new Texture("Images/buttonpatch.9.png");
		buttonRegion = new NinePatch(buttonPatch, 23, 24, 20, 19);
		
		greenButtonPatch = new Texture("Images/buttonpatchGreen.9.png");
		greenButtonRegion = new NinePatch(greenButtonPatch, 23, 24, 20, 19);
		closeImage = new Bitmap("Images/close.png");
		
		boxDrawable = new NinePatchDrawable(boxRegion);
		buttonDrawable = new NinePatchDrawable(buttonRegion);
		greenButtonDrawable = new NinePatchDrawable(greenButtonRegion);
		// The font is not loaded here; Game.tertiaryFont must already be set or font will be null.
		font = Game.tertiaryFont;
	}
	
	/**
	 * font and the green region and drawable are not released here.
	 */
	public static void dispose() {
		// spareImage and extraImage are dereferenced without a null check, yet load never assigns
		// them, so they must be set before dispose is called.
		spareImage.dispose();
		extraImage.dispose();
		spareImage = null;
		extraImage = null;
		closeImage.dispose();
		closeImage = null;
		
		boxPatch.dispose();
		boxPatch = null;
		
		buttonPatch.dispose();
		buttonPatch = null;
		
		greenButtonPatch.dispose();
		greenButtonPatch = null;
		
		// The regions and drawables built on the disposed textures are dropped as well.
		buttonRegion = null;
		boxRegion = null;
		
		boxDrawable = null;
		buttonDrawable = null;
	}

}
