/*
 * Runs an in-level tutorial panel that, once triggered, moves to the camera position, plays its
 * skeleton animation with a centred heading, and hands itself and a companion TutorialScene to
 * ScreenTutorial while the gameplay view switches to its shop screen. Each trigger path
 * (collision, cinematic event, switch value, player call or a direct call) sets activated from the
 * activation type, the delay timer and the activation limit, then calls activate(), which does
 * nothing unless activated is true. Activations are counted per level, per session in the static
 * sessionCounts, or in Storage, and the panel removes itself once the configured maximum is
 * reached.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

import com.esotericsoftware.spine.Bone;

public class TutorialPanel extends GameObject {
	/**
	 * Shared by every panel and keyed by sceneName, so session-counted panels for the same scene
	 * share one count until resetSessionCounts replaces the map.
	 */
	public static DictionaryKeyValue<String,Integer> sessionCounts = new DictionaryKeyValue<>();
	public float headingWidth;
	public boolean activated;
	public int activationType;
	/**
	 * Built in readConfig; until the panel is activated it counts down the configured delay, and
	 * while it runs isReadyToActivate returns false.
	 */
	public Timer delayTimer;
	public Bone headingBone;
	public int activationCountType;
	public String headingText;
	public String sceneName;
	public int headingScale;
	public DecorationImage belongsTo;
	public int activationMaxCount;
	public int activationCount;
	public TutorialScene scene;
	public boolean disposing = false;
	/**
	 * The panel skeleton and fonts are loaded first because initialize builds the animation from
	 * BitmapCacher.tutorialPanelSkeleton and readConfig measures text with BitmapCacher.gameFont.
	 */
	public TutorialPanel(EntityMapInfo map) {
		super(429, map);
		BitmapCacher.loadTutorialPanel();
		BitmapCacher.loadFonts();
		initialize();
	}
	
	public static void resetSessionCounts() {
		sessionCounts = new DictionaryKeyValue<>();
	}
	
	/**
	 * Releases the owned decoration, timer and scene before the base release; the disposing flag
	 * makes a nested call during this release return at once.
	 */
	@Override
	public void release2() {
		if (disposing) return;
		disposing = true;
		if (belongsTo != null) belongsTo.release2();
		belongsTo = null;
		if (delayTimer != null) delayTimer.dispose();
		delayTimer = null;
		if (scene != null) scene.release2();
		scene = null;
		headingBone = null;
		super.release2();
		// Cleared at the end so a later release call is not ignored.
		disposing = false;
	}
	
	@Override
	public void deallocate() {
		release2();
	}
	
	/**
	 * Returns false on every path; contact is only used as a trigger, and only a collision-type
	 * panel that is ready can become activated here.
	 */
	@Override
	public boolean canInteractWith(GameObject o) {
		if (isSceneFinished()) return false;
		if (!activated){
			if (isSceneFinished()) return false;
			// Evaluated left to right with short-circuiting, so the player query runs only when
			// the type, timer and limit checks have all passed.
			activated = activationType == 3 && isReadyToActivate() && o.typeId == 100 && ViewGameplay.playerQuery.matches(o);
			activate();
			return false;
		}
		return false;
	}
	
	/**
	 * Hidden from camera rects on layer 1001; other layers use the base visibility test.
	 */
	@Override
	public boolean isVisibleIn(Rect cameraRect) {
		if (cameraRect.layer == 1001) 
			return false;
		return super.isVisibleIn(cameraRect);
	}
	
	@Override
	public void onActivated() {
		ViewGameplay.getInstance().tutorialPanel = this;
	}
	
	@Override
	public void handleAnimationEvent(int trackID, float position, String eventName) {
	}
	
	/**
	 * For cinematic-type panels, an "activate" event turns the panel on only when args[1] is "1";
	 * args[1] is read only after the type and readiness checks pass.
	 */
	@Override
	public void handleCinematicEvent(String eventName, String[] args, Cinematic cinematic) {
		if (eventName.equalsIgnoreCase("activate")) {
			activated = activationType == 2 && isReadyToActivate() && args[1].equals("1");
			activate();
		}
	}
	
	public boolean isLimitReached() {
		return activationCount >= activationMaxCount;
	}
	
	/**
	 * Needs delayTimer, so it can only be called after readConfig has run.
	 */
	public final boolean isReadyToActivate() {
		return !delayTimer.isRunning() && !isLimitReached();
	}
	
	/**
	 * The scene gets the same map info, so it reads the same sceneName attribute as the panel.
	 */
	public final void createScene() {
		scene = new TutorialScene(mapInfo);
		scene.zOrder = zOrder + 1;
	}
	
	/**
	 * Needs scene to exist; createScene runs at the end of initialize.
	 */
	public boolean isSceneFinished() {
		return scene.isFinished();
	}
	
	public final void drawHeading(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point p) {
		// Centres the text on the heading bone: with the bone at x 300, draw point x 100 and
		// headingWidth 80, the text starts at 300 - 100 - 40 = 160.
		float headingTextX = headingBone.getWorldX() - p.x - headingWidth / 2f;
		float headingTextY = headingBone.getWorldY() - p.y - BitmapCacher.gameFont.getLineHeight() / 2;
		BitmapCacher.gameFont.drawTinted(headingText, g, headingTextX, headingTextY, 0, 255, 255, 255, headingScale);
	}
	
	/**
	 * The order matters: readConfig looks up headingBone in the animation's skeleton, so the
	 * animation must exist first, and the collision bounds are updated only after the animation
	 * has been posed.
	 */
	public void initialize() {
		this.animation = new SkeletonAnimation(this, BitmapCacher.tutorialPanelSkeleton);
		collision = new CollisionAABB(this);
		this.collision.setLayer("switch");
		this.collision.aabb.setUniformScale(getScaleX());
		readConfig();
		this.animation.update();
		this.collision.updateBounds();

        onReady();
		
		// Created last so that the panel's zOrder and map info are final when the scene copies
		// them.
		createScene();
	}
	
	/**
	 * Looks up the decoration named by the belongsTo attribute and casts it to DecorationImage; an
	 * entity of another type throws ClassCastException.
	 */
	@Override
	public void readEntitiesToDraw() {
		String objectID = this.mapInfo.attributes.getOrDefault("belongsTo", "");
		belongsTo = (DecorationImage) PolygonMap.entities.get(objectID);
	}
	
	@Override
	public void onTick() {
		
	}
	
	public final void readConfig() {
		setActivationType(this.mapInfo.attributes.getOrDefault("activationType", "collision").toLowerCase());
		activationMaxCount = Integer.parseInt(mapInfo.attributes.getOrDefault("activationMaxCount", "1"));
		// sceneName must be set before setCountType, because that method reads the session or
		// stored count keyed by sceneName.
		sceneName = mapInfo.attributes.getOrDefault("sceneName", "airStrike");
		setCountType(mapInfo.attributes.getOrDefault("activationCountType", "level").toLowerCase());
		headingText = ViewHelp.getTitle(sceneName);
		headingScale = 2;
		// The font width is multiplied by the draw scale: text 40 wide at scale 2 gives a
		// headingWidth of 80.
		headingWidth = BitmapCacher.gameFont.measureWidth(headingText) * headingScale;
		headingBone = animation.spineSkeleton.skeleton.findBone("headingBone");
		// The delay attribute is parsed as a float, and a non-numeric value throws
		// NumberFormatException.
		float delay = Float.parseFloat(mapInfo.attributes.getOrDefault("delayTime", "0"));
		delayTimer = new Timer(delay);
	}
	
	/**
	 * Bumps activationCount and writes it back to the store for its count type; e.g. a lifetime
	 * count loaded as 2 becomes 3 and is saved as "3", and with activationMaxCount 3
	 * isLimitReached then returns true.
	 */
	public final void incrementCount() {
		switch(activationCountType) {
		case 20:
			sessionCounts.put(sceneName, ++activationCount);
			break;
		case 10:
			activationCount++;
			break;
		default:
			// Reached for count type 30 and for any other value except 10 and 20.
			Storage.putString("AG2_TutorialActivationCount_" + sceneName, "" + ++activationCount);
			break;
		}
	}
	
	// Count types: 10 = level, 20 = session, 30 = lifetime (stored)
	public final void setCountType(String type) {
		switch (type) {
			case "session":
				activationCountType = 20;
				// Resumes from the count that earlier panels with the same scene stored this
				// session, or 0 if there is none.
				activationCount = sessionCounts.getOrDefault(sceneName, 0);
				break;
			case "lifetime":
				activationCountType = 30;
				// A stored value that is not an integer makes parseInt throw.
				activationCount = Integer.parseInt(Storage.getString("AG2_TutorialActivationCount_" + sceneName, "0"));
				break;
			default:
				activationCountType = 10;
		}
	}
	
	// Activation types: 1 = switch, 2 = cinematic, 3 = collision, 4 = player
	public final void setActivationType(String typeName) {
		switch(typeName) {
		case "player":
			activationType = 4;
			break;
		case "switch":
			activationType = 1;
			break;
		case "cinematic":
			activationType = 2;
			break;
		// Any unknown name, as well as "collision", falls back to collision activation.
		default:
			activationType = 3;
			break;
		}
	}
	
	/**
	 * The start event chains into the looping animation; any other event ends the showing,
	 * removing the panel if its limit is reached and clearing the gameplay screen.
	 */
	@Override
	public void handleEvent(int eventID) {
		if (eventID == Constants.TUTORIAL.tutorialStart) {
			animation.setAnimation(Constants.TUTORIAL.tutorialLoop, false, -1);
		}
		else {
			setRemoved(isLimitReached());
			activated = false;
			ViewGameplay.setScreen(null);
		}
	}
	
	@Override
	public void updateLogic() {
		
	}
	
	/**
	 * Snaps the panel and its scene to the camera centre, starts the scene, publishes both to
	 * ScreenTutorial and opens the shop screen; the count goes up by exactly one for each
	 * activation that gets past the guard.
	 */
	public final void activate() {
		if (!activated) return;
		position.set(CameraController.getPositionX(), CameraController.getPositionY());
		scene.position.set(position.x, position.y);
		scene.playing = true;
		animation.setAnimation(Constants.TUTORIAL.tutorialStart, false, 1);
		ScreenTutorial.panel = this;
		ScreenTutorial.scene = scene;
		ViewGameplay.setScreen(ViewGameplay.shopScreen);
		incrementCount();
	}
	
	public void activateOnPlayer(){
		activated = activationType == 4 && isReadyToActivate();
		activate();
	}
	
	/**
	 * Unlike the other triggers, this path ignores activationType and needs only readiness and an
	 * unfinished scene.
	 */
	public void activateIfReady() {
		if (isSceneFinished()) return;
		if (!activated && (isReadyToActivate())) {
			activated = true;
			activate();
		}
	}
	
	/**
	 * While activated the panel reports itself inside any rect; otherwise the base test decides.
	 */
	@Override
	public boolean isInsideRect(Rect other) {
		if (activated) return true;
		return super.isInsideRect(other);
	} 
	
	/**
	 * Undoes the registration made in onActivated.
	 */
	@Override
	public void onDisable() {
		super.onDisable();
		ViewGameplay.getInstance().tutorialPanel = null;
	}
	
	/**
	 * For switch-type panels, only a float value of exactly 1 on an "activate" event activates the
	 * panel.
	 */
	@Override
	public void onSwitchFloat(Switch_v2 sourceSwitch, String eventName, float value) {
		if (eventName.equalsIgnoreCase("activate")) {
			if (isSceneFinished()) return;
			activated = activationType == 1 && isReadyToActivate() && value == 1;
			activate();
		}
	}

	@Override
	public void updateBody() {
		if (!activated) {
			// The delay advances only while the panel is inactive, by skeletonSpeed each tick, and
			// the timer stops once advance reports that it is done.
			if (delayTimer.advance(this.skeletonSpeed)) delayTimer.stop();
			return;
		};
		if (scene != null) {
			// Once the scene stops playing, the end animation starts and the timer restarts;
			// because the timer is then running, this branch is not taken again on the following
			// ticks.
			if (!scene.playing && !delayTimer.isRunning()) {
				animation.setAnimation(Constants.TUTORIAL.tutorialEnd, false, 1);
				delayTimer.restart();
			}
		}
		// The root bone is given the panel's current scale on every tick before the animation is
		// posed and the bounds refreshed.
		this.animation.spineSkeleton.skeleton.getRootBone().setScale(this.getScaleX(), this.getScaleY());
		animation.update();
		collision.updateBounds();
	}

	/**
	 * Draws nothing until the panel is activated; the heading is drawn after the skeleton.
	 */
	@Override
	public void drawBody(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point drawPoint) {
		if (isSceneFinished()) return;
		if (!activated) return;
		SpineSkeleton.drawAtPoint(g, this.animation.spineSkeleton.skeleton, drawPoint);
		drawHeading(g, drawPoint);
	}

	@Override
	public void drawBehind(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point drawPoint) {
		collision.debugDraw(g, drawPoint);
	}
}
