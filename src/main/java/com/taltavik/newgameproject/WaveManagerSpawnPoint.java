/*
 * A spawn-position marker owned by wave managers or waves: a 100-unit square centred on its
 * position, drawn as an outline that turns grey while the point is deactivated. Its position can
 * follow the camera, scaled through static camera fields that updateCameraScale refreshes. It can
 * also be driven by a parent bone, which overrides camera following in updateBody. Switch string
 * states and cinematic events toggle activation, camera following and axis locks.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class WaveManagerSpawnPoint extends GameObject implements CameraEventListerner {
	public boolean isInView;
	public boolean lockY;
	public boolean lockX;
	public boolean followCamera;
	public boolean rotateWithParent;



	public WaveManagerSpawnPoint(EntityMapInfo mapInfo) {
		super(-1, mapInfo);
		// The bounds stay 50 units around the position; drawBehind and onCameraUpdate recompute
		// them after the point moves.
		this.top = this.position.y - 50;
		this.bottom = this.position.y + 50;
		this.right = this.position.x + 50;
		this.left = this.position.x - 50;
		lockY = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("lockY","false"));
		lockX = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("lockX","false"));
		followCamera = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("followCamera","false"));
		// Rotation with the parent bone is on unless the map sets "dontRotateWithParentBone" to
		// true.
		rotateWithParent = !Boolean.parseBoolean(mapInfo.attributes.getOrDefault("dontRotateWithParentBone","false"));

		activated = true;
		// Only points that follow the camera when created are registered for onCameraUpdate.
		// Turning followCamera on later does not register the point.
		if(followCamera)CameraController.addListener(this);
	}

	@Override
	public boolean isVisibleIn(Rect r) {
		isInView = true;
		return true;
	}

	@Override
	public void handleCinematicEvent(String eventName, String[] args, Cinematic c) {
		switch (eventName) {
			case "activate":
				// "activate" and "followCamera" read args[0], while "lockX" and "lockY" read
				// args[1].
				this.activated = args[0].equals("true");
				break;
			case "followCamera":
				followCamera = args[0].equals("true");
				break;
			case "lockX":
				lockX = Boolean.parseBoolean(args[1]);
				break;
			case "lockY":
				lockY = Boolean.parseBoolean(args[1]);
				break;
			default:
				break;
		}
	}

	@Override
	public void onSwitchString(Switch_v2 switchEntity, String stateIdentifier, String state) {
		switch (stateIdentifier) {
			case "activate":
				this.activated = state.equals("true");
				break;
			case "followCamera":
				followCamera = state.equals("true");
				break;
			case "lockX":
				lockX = Boolean.parseBoolean(state);
				break;
			case "lockY":
				lockY = Boolean.parseBoolean(state);
				break;
			default:
				break;
		}

	}

	@Override
	public void handleAnimationEvent(int boneIndex, float dist, String eventName) {

	}

	@Override
	public void drawBehind(PolygonSpriteBatch g, Point cPos) {
		this.top = this.position.y  - 50;
		this.bottom = this.position.y + 50;
		this.right = this.position.x + 50;
		this.left = this.position.x - 50;
		super.drawBehind(g, cPos);
		int color1 = 255;
		int color2 = 255;
		int color3 = 255;

		if(!activated)	{
			// A deactivated point is drawn in grey (96) instead of white (255).
			color1 = color2 = color3 = 96;
		}
		Bitmap.drawPolygon(g, new float[] { left ,  top, right, top,right, bottom,left, bottom  }, (int)CameraController.lineWidth, 4, color1, color2, color3, 0xFF, -cPos.x, -cPos.y);

	}


	public boolean activated;

	/** Camera width at which the offsets were computed. Used to scale the offsets for different resolutions */
	public static float baseScreenWidth =0f;
	/** Camera height at which the offsets were computed. Used to scale the offsets for different resolutions */
	public static  float baseScreenHeight =0f;
	/**Ratio of current camera width to base screen width */
	public static float widthRatio=0;
	/**Ratio of current camera height to base screen height */
	public static  float heightRatio=0;
	/**
	 * The camera position cached by updateCameraScale; every point reads it in updateBody.
	 */
	public static  float cameraX=0;
	public static  float cameraY =0;
	
	public boolean hasOffsetX;
	public boolean hasOffsetY;
	public float offsetX3;
	public float offsetY3;
	/**
	 * Computes the offsets from the camera once.
	 */
	public final void computeOffsets() {
		if(!hasOffsetX) {
			// Stored as the camera minus the point. For example, camera x 500 and point x 400 give
			// offset 100. The has-flags mean the offset is measured only on the first follow
			// update.
			offsetX3 = WaveManagerSpawnPoint.cameraX - this.position.x;
			hasOffsetX = true;
		}
		
		if(!hasOffsetY) {
			offsetY3 = WaveManagerSpawnPoint.cameraY - this.position.y;
			hasOffsetY = true;
		}
	}
	
	
	
	
	@Override
	public void updateBody() {
		if(followCamera &&  !CameraController.isLocked()) {
			computeOffsets();
			// Continuing the example: camera x 800 with widthRatio 1.5 places the point at 800 -
			// 100 × 1.5 = 650, so the gap grows with the screen size.
			this.position.x = WaveManagerSpawnPoint.cameraX - offsetX3*WaveManagerSpawnPoint.widthRatio;
			this.position.y = WaveManagerSpawnPoint.cameraY - offsetY3*WaveManagerSpawnPoint.heightRatio;
		}

		// Comes after camera following, so a parent bone always wins over it.
		if (parentBone != null) {
			this.position.x = parentBone.getWorldX();
			this.position.y = parentBone.getWorldY();
			if(rotateWithParent){
				this.rotation = parentBone.getRotation();
			}
			this.setScale(parentBone.getScaleX(), parentBone.getScaleY());
		}
	}

	@Override
	public void onTimelineEnd() {
		if (parentBone != null) {
			position.x = parentBone.getWorldX();
			position.y = parentBone.getWorldY();
			if(rotateWithParent){
				rotation = parentBone.getRotation();
			}
			this.setScale(parentBone.getScaleX(), parentBone.getScaleY());
		}
	}
	
	@Override
	public void moveWithParent(float tx, float ty, float vtx, float vty, float distanceScaleFactor) {
        // Locked axes ignore the parent's translation. With a bone, translation is dropped
        // entirely because updateBody takes the bone's world position instead.
        if(lockY) ty = 0f;
        if(lockX) tx = 0f;
        if(parentBone!=null) {
            tx=0f;
            ty=0f;
            if(rotateWithParent){
            	vtx = 0;
            }
        }
        
		super.moveWithParent(tx, ty, vtx, vty, distanceScaleFactor);
	}
	
	@Override
	public void onCameraUpdate() {
		// Keeps the point at its scaled offset from the camera
		if (followCamera) {
			// Same scaling as updateBody, but it reads the live camera values directly instead of
			// the static cache.
			float cameraFactor = CameraController.getWidth() / WaveManagerSpawnPoint.baseScreenWidth;
			float actualOffsetX = offsetX3 * cameraFactor;
			if (this.position == null) {
				this.position = new Point();
			}
			this.position.x = CameraController.getX() - actualOffsetX;
			actualOffsetX = offsetY3 * (CameraController.getHeight()  / WaveManagerSpawnPoint.baseScreenHeight);
			this.position.y = CameraController.getY() - actualOffsetX;
			this.top = this.position.y - 50f;
			this.bottom = this.position.y + 50f;
			this.right = this.position.x + 50f;
			this.left = this.position.x - 50f;

		}
	}

	@Override
	public void updateLogic() {
	
	}

	@Override
	public void handleEvent(int eventType) {

	}
	
	public static void updateCameraScale() {
		if(WaveManagerSpawnPoint.baseScreenHeight==0) WaveManagerSpawnPoint.baseScreenHeight = CameraController.getHeight();
		if(WaveManagerSpawnPoint.baseScreenWidth==0) WaveManagerSpawnPoint.baseScreenWidth = CameraController.getWidth();
		// For example, a base width of 1280 and a current width of 1920 give widthRatio 1.5.
		WaveManagerSpawnPoint.widthRatio = CameraController.getWidth() / WaveManagerSpawnPoint.baseScreenWidth;
		WaveManagerSpawnPoint.heightRatio = CameraController.getHeight() / WaveManagerSpawnPoint.baseScreenHeight;
		WaveManagerSpawnPoint.cameraX = CameraController.getX();
		WaveManagerSpawnPoint.cameraY = CameraController.getY();
	}
	

	
	@Override
	public void onTick() {

	}

	@Override
	public void deallocate() {
		
	}

	@Override
	public boolean canInteractWith(GameObject entity) {
		return false;
	}

	@Override
	public boolean canRegisterInGrid() {
		return false;
	}

	@Override
	public void release2() {
		// Only the static base size is reset; this point's own offsets and fields stay as they
		// are.
		WaveManagerSpawnPoint.baseScreenWidth = 0f;
		WaveManagerSpawnPoint.baseScreenHeight = 0f;
		
	}

	@Override
	public void drawBody(PolygonSpriteBatch g, Point position) {


	}
	

	
}
