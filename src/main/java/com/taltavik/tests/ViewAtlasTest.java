/*
 * Test view that measures atlas packing. The constructor clears the Bitmap cache and turns on
 * default packing. It then reads every PNG under one mission's gameData folder into Pixmaps, packs
 * them, and registers each under its file path. Finally it logs the elapsed milliseconds, turns
 * packing off, sleeps one second and stops the game loop. Its other lifecycle callbacks are empty
 * or defer to GameView.
 */
package com.taltavik.tests;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class ViewAtlasTest extends GameView {
	public boolean isDisposed = false;
	
	/**
	 * Maps each loaded Pixmap back to its file path so assignTexturePaths can register textures
	 * after packing.
	 */
	public DictionaryKeyValue<Pixmap, String> texturePaths = new DictionaryKeyValue<Pixmap, String>();
	public Array<Pixmap> textures = new Array<Pixmap>();
	
	public ViewAtlasTest() {
		Bitmap.clearCache();
		Bitmap.initPacker();
		// Packing stays at DEFAULT only while loading, packing and registering run, then returns
		// to NONE.
		Bitmap.setPacking(Bitmap.Packing.DEFAULT);
		
		long t = PlatformService.getCurrentTimeMillis();
		// The order matters: packTextures and assignTexturePaths both read the list that
		// loadDirectory fills.
		loadDirectory("maps/episode1/area05/mission01/gameData");
		packTextures();
		assignTexturePaths();
		
		Debug.log("time: " + (PlatformService.getCurrentTimeMillis() - t));
		Bitmap.setPacking(Bitmap.Packing.NONE);
		
		PlatformService.sleepThread(1000);
		PlatformService.stopGameLoop();
	}

	@Override
	public void renderOverlay(PolygonSpriteBatch g) {
		
	}

	
	@Override
	public void handleInput(ShapeRenderer inputManager) {
		
	}

	@Override
	public void onHide() {
		super.onHide();
	}

	@Override
	public void setPendingScreenId(int dpadDirection) {
		super.setPendingScreenId(dpadDirection);
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onPointerDown(int pointerId, int x, int y) {
		
	}

	@Override
	public void onPointerMove(int pointerId, int x, int y) {
		
	}

	@Override
	public void onPointerUp(int pointerId, int x, int y) {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void unload() {
		
	}

	@Override
	public void onEvent(int type, String params) {
		
	}

	@Override
	public void onCommand(int key, int value, String params[]) {
		
	}

	@Override
	public void onAnalyticsEvent(String eventName) {
		super.onAnalyticsEvent(eventName);
	}

	@Override
	public void onMessage(String message) {
		super.onMessage(message);
	}

	@Override
	public int getFallbackId() {
		return super.getFallbackId();
	}

	@Override
	public void loadContent() {
	}



	@Override
	public void render(PolygonSpriteBatch g, float dt) {
	}

	public final void loadDirectory(String path) {
		Debug.log("atlastest load: " + path); 
		// Entries are names relative to path and are joined with a slash. PNG files are loaded,
		// directories are walked depth-first by recursion, and other files are skipped.
		String paths[] = LoadResources.listFiles(path);
	
		for (int index = 0; index < paths.length; index++) {
			String filePath = path + "/" + paths[index];
			if (filePath.endsWith(".png")) {
				Pixmap texture = new Pixmap(Gdx.files.internal(filePath));
				
				textures.add(texture);
				texturePaths.put(texture, filePath);
			} else if (Gdx.files.internal(filePath).isDirectory()) {
				loadDirectory(filePath);
			}
		}
	}
	
	public final void assignTexturePaths() {
		Iterator iterator = textures.iterator();
		while (iterator.hasNext()) {
			Pixmap texture = (Pixmap) iterator.next();
			// Lookup uses the same Pixmap object that loadDirectory stored as key.
			Bitmap.addTexture(texturePaths.get(texture), texture);
		}
	}
	
	public final void packTextures() {
		Bitmap.packTextures(textures);
	}
	
	@Override
	public void clearSubViews() {
		// Re-entry guard: a nested call during clearing returns at once, and the flag is reset so
		// a later call clears again.
		if (isDisposed) return;
		isDisposed = true;
		textures = null;
		
		isDisposed = false;
	}

	@Override
	public void deallocate() {
		clearSubViews();
		// Releases engine-wide static state through DeallocateStatic once the view's own state is
		// cleared.
		DeallocateStatic.deallocateAll();
	}

	@Override
	public void onKeyDown(int keyCode, int pressedTime) {
		
	}

	@Override
	public void onKeyUp(int keyCode, int pressedTime) {
		
	}

	@Override
	public void onKeyPress(int keyCode, int pressedTime) {
		
	}

}
