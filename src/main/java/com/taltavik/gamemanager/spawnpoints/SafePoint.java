/*
 * A map-placed marker that Respawner uses either as its last known safe point or as the source of
 * a respawn area. Attributes read in the constructor set how it activates: on contact with an
 * object of typeId 100 ("touch"), once on entering PolygonMap.paintRect ("enterScreen"), or by
 * handing its collision bounds to Respawner.setRespawnArea ("respawnArea"). With followCamera it
 * holds its captured offset from the camera, scaled by camera size, through updateBody and
 * onCameraUpdate. Its collision is only debug-drawn, and hasCollision reports false.
 */
package com.taltavik.gamemanager.spawnpoints;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SafePoint extends GameObject implements CameraEventListerner {

    /**
     * Matched by substring in isActivatedBy, so a value such as "touch,enterScreen" enables both
     * modes.
     */
    public String activationType;
    /**
     * Guards release2 against re-entry while the superclass release runs.
     */
    public boolean inDeallocate = false;
    public boolean bossSceneVfx;
    public boolean followCamera;
    public float baseCameraHeight;
    public float baseCameraWidth;

    public boolean canActivate = true;
    /**
     * The camera position minus this point's position, captured once by captureCameraBase.
     */
    public float offsetX2;
    public float offsetY2;

    public SafePoint(EntityMapInfo mapInfo) {
        super(-1, mapInfo);
        // Attributes are read before the collision exists; gameObject pointing at this object lets
        // moveWithParent update the grid cell.
        readMapInfo(mapInfo);
        collision = new CollisionBlender(this, mapInfo.bounds);
        collision.setLayer("layerPowerUp");
        gameObject = this;
    }

    @Override
    public boolean isVisibleIn(Rect cameraView) {
        return super.isVisibleIn(cameraView);
    }

    @Override
    public void onActivated() {

    }

    @Override
    public void onReady() {
        super.onReady();
    }

    @Override
    public void onTick() {

    }

    @Override
    public void release2() {
        // A nested call during super.release2 returns at once instead of releasing twice.
        if (inDeallocate) return;
        inDeallocate = true;
        super.release2();
        inDeallocate = false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public boolean canInteractWith(GameObject other) {
        // A true answer also makes this the active safe point as a side effect of the query.
        boolean shouldActivate =  other.typeId == 100 && isActivatedBy("touch");
        if(shouldActivate){
            Respawner.activeSafePoint = this;
        }
        return shouldActivate;
    }

    public final void readMapInfo(EntityMapInfo mapInfo) {
        // A "respawnArea" attribute overrides any activation value, whatever its own value is.
        this.activationType = mapInfo.attributes.containsKey("activation") ? mapInfo.attributes.get("activation") : "touch";
        if (mapInfo.attributes.containsKey("respawnArea")) {
            this.activationType = "respawnArea";
        }
        this.bossSceneVfx = mapInfo.attributes.containsKey("isBossSceneWithVFX") && Boolean.parseBoolean(mapInfo.attributes.get("isBossSceneWithVFX"));
        this.followCamera = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("followCamera", "false"));
        // The listener is registered only at construction, so enabling followCamera later by
        // switch does not add it.
        if (followCamera) {
            CameraController.addListener(this);
        }

    }

    public final boolean isActivatedBy(String event) {
        return activationType.contains(event);
    }

    @Override
    public void updateLogic() {

    }

    /**
     * Zero marks a baseline not yet captured. Camera x 500 with position x 450 gives offsetX2 50.
     */
    public final void captureCameraBase() {
        if (baseCameraHeight == 0) {
            baseCameraHeight = CameraController.getHeight();
            this.offsetY2 = CameraController.getY() - position.y;
        }
        if (baseCameraWidth == 0) {
            baseCameraWidth = CameraController.getWidth();
            this.offsetX2 = CameraController.getX() - position.x;
        }
    }

    /**
     * Only the "followCamera" event is handled; any value other than "true" turns following off.
     */
    @Override
    public void onSwitchString(Switch_v2 aSwitch, String triggerEvent, String changedValue) {
        switch (triggerEvent) {
            case "followCamera":
                this.followCamera = changedValue.equals("true");
                break;
        }
    }

    @Override
    public void handleAnimationEvent(int event, float frameIndex, String entityName) {

    }

    @Override
    public void handleEvent(int event) {

    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraOffset) {
        collision.debugDraw(g, cameraOffset);
    }

    @Override
    public void drawBehind(PolygonSpriteBatch g, Point cameraOffset) {

        // Labels only the instance Respawner holds as active, comparing by id.
        if (Respawner.activeSafePoint != null && this.getId() == Respawner.activeSafePoint.getId()) {
            Bitmap.drawString(g, "LastKnownSafePoint", position, cameraOffset);
        }

    }

    @Override
    public void updateBody() {
        // Skipped while the camera is locked. Base width 800 with offsetX2 50: a camera widened to
        // 1600 gives widthOffset 100, so x becomes camera x minus 100.
        if (this.followCamera && !CameraController.isLocked()) {
            captureCameraBase();
            float widthOffset = (CameraController.getWidth() / baseCameraWidth) * offsetX2;
            this.position.x = CameraController.getX() - widthOffset;
            float heightOffset = (CameraController.getHeight() / baseCameraHeight) * offsetY2;
            this.position.y = CameraController.getY() - heightOffset;
        }
        collision.updateBounds();

        // canActivate makes screen-based activation fire once per instance.
        if (Utility.isEntityInRect(this, PolygonMap.paintRect) && (isActivatedBy("enterScreen") || isActivatedBy("respawnArea"))) {
            if (canActivate) {
                canActivate = false;
                if (activationType.equals("respawnArea")) {
                    collision.updateBounds();
                    // The rect is built from this point's position minus half the collision size,
                    // using the collision's full width and height.
                    Respawner.setRespawnArea(new Rect(this.position.x - (collision.getWidth() / 2), this.position.y - collision.getHeight() / 2, collision.getWidth(), collision.getHeight()));
                } else {
                    Respawner.activeSafePoint = this;
                }
            }
        }


    }

    /**
     * Translates by the parent's delta, then rotates about the parent's position with the given
     * cosine and sine, and finally refreshes the grid cell and children.
     */
    @Override
    public void moveWithParent(float dx, float dy, float angle, float parentCosAngle, float parentSineAngle){
        saveLastPosition();

        position.x += dx;
        position.y += dy;

        //rotate Actor about parent
        float tx = Utility.affineX(parent.position.x, parent.position.y, position.x, position.y, parentCosAngle, parentSineAngle);
        float ty = Utility.affineY(parent.position.x, parent.position.y, position.x, position.y, parentCosAngle, parentSineAngle);

        //set Actor to its new position;
        position.x += (tx - position.x);
        position.y += (ty - position.y);

        if(PolygonMap.getInstance() != null && gameObject != null){
            PolygonMap.getInstance().grid.updateCell(this);
        }
        updateChildrenTransform();
    }

    /**
     * Runs only after updateBody has captured both baselines, which keeps the scale division away
     * from zero. Bounds are then set to a box 50 units on each side of the new position.
     */
    @Override
    public void onCameraUpdate() {
        if (this.followCamera && baseCameraWidth != 0 && baseCameraHeight != 0) {
            float widthOffset = (CameraController.getWidth() / baseCameraWidth) * offsetX2;
            if (this.position == null) {
                this.position = new Point();
            }
            this.position.x = CameraController.getX() - widthOffset;
            float heightOffset = (CameraController.getHeight() / baseCameraHeight) * offsetY2;
            this.position.y = CameraController.getY() - heightOffset;

            top = position.y - 50;
            bottom = position.y + 50;
            right = position.x + 50;
            left = position.x - 50;
        }
    }


}
