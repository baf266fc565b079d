/*
 * Plays the scene animation chosen by the sceneName attribute for a tutorial panel, and advances
 * and draws it only while playing is true. Instances get sequential names from the static
 * sceneCount. When a child of type 12 is added, the scene stops playing, which lets the owning
 * panel's updateBody start its end animation, and the scene removes itself if the panel in
 * ScreenTutorial has reached its limit.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class TutorialScene extends GameObject {
	public int sceneId;
	public boolean disposing;
	public boolean playing;
	/**
	 * Appended to each instance's name, so names run TutorialScene0, TutorialScene1 and so on
	 * until resetSceneCount sets it back to 0.
	 */
	public static int sceneCount = 0;
	
	public static void resetSceneCount() {
		sceneCount = 0;
	}
	
	public TutorialScene(EntityMapInfo map) {
		super(430, map);
		this.disposing = false;
		this.name = "TutorialScene" + sceneCount++;
		BitmapCacher.loadTutorialScene();
		initSkeleton();
		onReady();
	}
	
	public static void loadStatics() {
		
	}
	
	@Override
	public void deallocate() {
		
	}
	
	@Override
	public void handleAnimationEvent(int trackID, float position, String eventName) {
	}
	
	@Override
	public boolean canInteractWith(GameObject o) {
		
		return false;
	}
	
	/**
	 * Returns false in all cases, so the checks on it in this class and in TutorialPanel never
	 * stop anything.
	 */
	public boolean isFinished() {
		return false;
	}

	@Override
	public void onTick() {
		
	}
	
	/**
	 * Any event restarts the scene animation with a loop count of -1.
	 */
	@Override
	public void handleEvent(int eventID) {
		animation.setAnimation(sceneId, true, -1);
	}
	
	@Override
	public void updateLogic() {
		
	}
	
	public void initSkeleton() {
		this.animation = new SkeletonAnimation(this, BitmapCacher.tutorialSceneSkeleton);
		// Uses the first entry of the map scale for the root bone.
		this.animation.spineSkeleton.skeleton.getRootBone().setScale(this.mapInfo.scale[0]);
		// minLoopCount defaults to 3 and is passed to the initial animation.
		int minLoopCount = Integer.parseInt(this.mapInfo.attributes.getOrDefault("minLoopCount", "3"));
		sceneId = PlatformService.hashString(this.mapInfo.attributes.getOrDefault("sceneName", "airStrike"));
		// If the named scene animation cannot be set, the scene falls back to the animation hashed
		// from "airStrike".
		try {
			this.animation.setAnimation(sceneId, false, minLoopCount);
		}
		catch (Exception e) {
			this.animation.setAnimation(PlatformService.hashString("airStrike"), false, minLoopCount);
		}
		this.collision = new CollisionAABB(this);
	}
	
	@Override
	public void onChildAdded(int childType, Entity entity) {
		// Depends on ScreenTutorial.panel, which TutorialPanel.activate sets before the scene
		// starts playing.
		if (childType == 12){
			setRemoved(ScreenTutorial.panel.isLimitReached());
			this.playing = false;
		}
	}

	@Override
	public void updateBody() {
		if (playing) {
			this.animation.update();
			collision.updateBounds();
		}
	}

	@Override
	public void drawBody(PolygonSpriteBatch graphics, Point drawPoint) {
		if (isFinished()) return;
		if (playing)
		SpineSkeleton.drawAtPoint(graphics, this.animation.spineSkeleton.skeleton, drawPoint);
	}

	@Override
	public void drawBehind(PolygonSpriteBatch graphics, Point drawPoint) {
		if (Debug.debugMode) collision.debugDraw(graphics, drawPoint);
	}
	
	@Override
	public void release2() {
		// The flag makes a nested release return at once and is cleared afterwards so later
		// releases still run.
		if (disposing)return;
		disposing = true;
		super.release2();
		disposing = false;
	}
}
