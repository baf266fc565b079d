/*
 * Test screen holding two index-aligned lists, so entry i of each list is handled together:
 * effects created through ParticleEffectManager, and smoke ParticleEffects. Touches record a
 * position, and loadContent moves each pair there, 100 pixels apart, and updates them. Releasing a
 * touch starts one kind and stops the other depending on x. Key codes 153 and 155 remove or add a
 * pair.
 */
package com.taltavik.tests;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class ParticleTestView extends GameView implements ParticleEffectEventListener {

	public ArrayList<ParticleEffect> effects;
	public ArrayList<ParticleEffect> smokeEffects;

	/**
	 * Number of effect pairs the constructor builds.
	 */
	public int effectCount = 1;
	
	// for test
	public int touchX, touchY;
	
	
	public ParticleTestView() {
		effects = new ArrayList<ParticleEffect>();
		smokeEffects = new ArrayList<ParticleEffect>();
		for (int i = 0; i < effectCount; i++) {
			ParticleEffectManager.getInstance().preloadEffect("vfx/arms/inAir_big/");
			effects.add(ParticleEffectManager.getInstance().createEffect("vfx/arms/inAir_big/", "inAir_big/inAir_big", 200, 200, 0, -1, 1, 1, null, false, this));
			smokeEffects.add(new ParticleEffect("vfx/smokeNfire/tank5_denseSmoke", 5000));
		}
		
		// Both lists always grow and shrink together, so effects.size() also bounds indexing into
		// smokeEffects.
		for (int i = 0; i < effects.size(); i++) {
			this.effects.get(i).setListener(this);
			this.smokeEffects.get(i).setListener(this);
			smokeEffects.get(i).angle = 45;
			
			smokeEffects.get(i).collision = new CollisionAABB(null);
		}
	}

	@Override
	public void handleInput(ShapeRenderer inputManager) {
		
	}

	@Override
	public void render(PolygonSpriteBatch g, float dt) {
		Bitmap.resetFont();
		Bitmap.drawString(g, "Particle effect test", 100, 110);

		for (int i = 0; i < effects.size(); i++) {
			effects.get(i).draw(g, Point.ZERO);
			smokeEffects.get(i).draw(g, new Point(0.0f, 0.0f));
		}
	}

	@Override
	public void renderOverlay(PolygonSpriteBatch g) {

	}

	@Override
	public void deallocate() {

	}

	@Override
	public void loadContent() {
		for (int i = 0; i < effects.size(); i++) {
			// Pair i sits 100 pixels right of pair i-1, e.g. index 2 at touchX + 200.
			effects.get(i).setPosition(touchX + (i * 100), touchY);
			effects.get(i).update();
			
			smokeEffects.get(i).setPosition(touchX + (i * 100), touchY);
			smokeEffects.get(i).setRotation(0); 
			smokeEffects.get(i).update();
		}
	}
	
	@Override
	public void onStart() {
		
	}

	@Override
	public void onPointerDown(int pointerId, int x, int y) {
		touchX = x;
		touchY = y;
	}

	@Override
	public void onPointerMove(int pointerId, int x, int y) {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void unload() {
		
	}

	@Override
	public void onPointerUp(int pointerId, int x, int y) {
		
		// x is compared with half of GameManager.frameRate. Below it, the first list starts and
		// smoke stops; otherwise smoke plays with a sound key set and the first list stops.
		if (x < GameManager.frameRate / 2) {
			for (int i = 0; i < effects.size(); i++) {
				effects.get(i).start();
				smokeEffects.get(i).stop();
			}	
		} else {
			for (int i = 0; i < effects.size(); i++) {
				smokeEffects.get(i).soundKey = "tank5_denseSmoke/tank5_denseSmoke";
				smokeEffects.get(i).play();
				effects.get(i).stop();
			}
		}

		// The release point becomes the position used by the next loadContent.
		touchX = x;
		touchY = y;
	}
	
	@Override
	public void onCommand(int key, int value, String params[]) {
 		
 	}
	
	@Override
	public void onEvent(int type, String params) {
		
		
	}
	@Override
	public void onKeyDown(int keyCode, int pressedTime) {
		
		
	}

	@Override
	public void onKeyUp(int keyCode, int pressedTime) {
		
		// 153 removes the first pair, deallocating both effects, only while pairs remain; 155
		// appends a new pair. Afterwards, listeners are reassigned so every remaining pair reports
		// to this view.
		if (keyCode == 153 && effects.size() > 0) {
			smokeEffects.get(0).deallocate();
			smokeEffects.remove(0);
			
			effects.get(0).deallocate();
			effects.remove(0);
		} else if (keyCode == 155) {
			effects.add(ParticleEffectManager.getInstance().createEffect("vfx/arms/inAir_big/", "inAir_big/inAir_big", 200, 200, 0, -1, 1, 1, null, false, this));
			smokeEffects.add(new ParticleEffect("smoke/data.xml", 5000));
		}
		
		for (int i = 0; i < this.effects.size(); i++) {
			this.effects.get(i).setListener(this);
			this.smokeEffects.get(i).setListener(this);
		}
	}

	@Override
	public void onKeyPress(int keyCode, int pressedTime) {

	}

}
