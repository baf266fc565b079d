/*
 * Test game object that plays a Spine skeleton loaded from tests/new at scale 0.3, flipped
 * horizontally, and chains its animations through handleEvent. On each update while isPaused2 is
 * false, the weakSpot slot randomly switches between olive and white before the animation
 * advances. The HUD is updated and drawn alongside it. drawBody draws the skeleton, the current
 * animation name, two bars and the target point.
 */
package com.taltavik.tests;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;

public class TestObj extends GameObject {
	public final Slot weakSpotSlot;
	public float bar1Value;
	public float bar2Value;
	
	public TestObj(float x, float y) {
		super(-1);
		
		position = new Point(x, y);
		velocity = new Point();
		SkeletonResources skeletonResources = new SkeletonResources("tests/new", 0.3f);
		animation = new SkeletonAnimation(this, skeletonResources);
		
		animation.spineSkeleton.skeleton.findBone("fireBone");
		animation.spineSkeleton.skeleton.findBone("shoot");
		weakSpotSlot = animation.spineSkeleton.skeleton.findSlot("weakSpot");

		// Starts the loop animation once; handleEvent replays it whenever it receives that
		// animation's hash.
		animation.play(PlatformService.hashString("hpRegerationPart2Loop"), false, 1);

		bar1Value = 0.0f;
		animation.spineSkeleton.skeleton.setFlipX(true);
		
		HUDManager.initialize();
		
	}
	
	public boolean isCleaningUp = false;
	@Override
	public void release2() {
		// Re-entry guard: if super.release2 calls back into this method, the nested call returns
		// at once. The flag is cleared afterwards so a later release runs again.
		if (isCleaningUp)return;
		isCleaningUp = true;
		
		if (anchorPoint != null) anchorPoint.dispose(); 
		anchorPoint = null;
		
		super.release2();
		
		isCleaningUp = false;
	}
	
	@Override
	public void handleEvent(int eventId) {
		// Events arrive as hashed animation names. The loop replays itself, and each
		// parachute_shoot_multi stage advances to the next, so the sequence runs 1, 2, 3 and then
		// back to the loop.
		if (eventId == PlatformService.hashString("hpRegerationPart2Loop")) {
			animation.play(PlatformService.hashString("hpRegerationPart2Loop"), true, 1);
		}
		else if (eventId == PlatformService.hashString("parachute_shoot_multi_1")) {
			animation.play(PlatformService.hashString("parachute_shoot_multi_2"), false, 4);
		} else if (eventId == PlatformService.hashString("parachute_shoot_multi_2")) {
			animation.play(PlatformService.hashString("parachute_shoot_multi_3"), false, 1); 
		} else if (eventId == PlatformService.hashString("parachute_shoot_multi_3")) {
			animation.play(PlatformService.hashString("hpRegerationPart2Loop"), false, 1);
		} 
	}
	
	public final void drawHealthBars(PolygonSpriteBatch g, Point pos, Point offset) {
		float x = offset.x;
		float y = offset.y;
		// Both bars use the same offset, position and GameManager.frameRate arguments, so the
		// magenta one is drawn over the yellow one.
		Bitmap.drawBar(g, x, y, bar1Value, GameManager.frameRate, pos, 255, 255, 0);
		
		Bitmap.drawBar(g, x, y, bar2Value, GameManager.frameRate, pos, 255, 0, 255);
	}
	
	public float targetX, targetY;
	/**
	 * Clears isPaused2 so updateBody resumes animating; the target is drawn as a point in
	 * drawBody.
	 */
	public void setTarget(int x, int y) {
		targetX = x;
		targetY = y;

		isPaused2 = false;
	}
	
	public Point anchorPoint = new Point();
	public boolean isPaused2 = false;
	
	@Override
	public void drawBody(PolygonSpriteBatch g, Point cameraPosition) {
		// The skeleton is drawn at Point.ZERO, while the label and bars are placed from
		// cameraPosition and anchorPoint.
		SpineSkeleton.drawAtPoint(g, animation.spineSkeleton.skeleton, Point.ZERO);
		
		drawAtOffset(g, "anim " +  PlatformService.getStoredString(animation.animationId), -100, cameraPosition);
		drawHealthBars(g, cameraPosition, anchorPoint);
		
		Bitmap.drawPoint(g, targetX, targetY);
		
		HUDManager.render(g);
	}
	
	@Override
	public void updateBody() {
		HUDManager.update();
	
		if (!isPaused2) {
			
			// Even random values pick olive and all others white, so the slot flickers from frame
			// to frame.
			if ((PlatformService.randomInt() % 2) == 0) weakSpotSlot.getColor().set(Color.OLIVE);
			else weakSpotSlot.getColor().set(1, 1, 1, 1);
			
			animation.update();
		}
		
	}
	
	@Override
	public void onTick() {
		
	}

	@Override
	public void handleAnimationEvent(int eventType, float time, String param) {
		
	}

	@Override
	public boolean canInteractWith(GameObject obj) {
		return false;
	};
	
	@Override
	public void updateLogic() {
		
	}

	@Override
	public void deallocate() {
		
	}
}
