/*
 * Map trigger that records a respawn point. Its collision layer is set to onlyWithPlayer, and on
 * the first call to canInteractWith it stores a CheckpointInfo with its switch names and position
 * into ViewGameplay.checkpointInfo, together with the current music path. readEntitiesToDraw must
 * build checkpointInfo before any contact, and onReady takes the object's edges from the collision
 * shape. canInteractWith returns false on every call.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class Checkpoint extends GameObject {

    public boolean disposing = false;
    /**
     * Set on the first contact and not cleared in this class, so later touches do nothing.
     */
    public boolean activated;

    public CheckpointInfo checkpointInfo;

    public Checkpoint(EntityMapInfo entityMapInfo) {
        super(358, entityMapInfo);
        collision = new CollisionBlender(this, entityMapInfo.bounds);
        collision.setLayer("onlyWithPlayer");
    }

    @Override
    public void release2() {
        if (disposing)
            return;
        disposing = true;

        super.release2();
        disposing = false;
    }

    @Override
    public void deallocate() {

    }


    @Override
    public void handleAnimationEvent(int frameIndex, float time, String eventName) {

    }

    @Override
    public void handleEvent(int id) {

    }

    @Override
    public void readEntitiesToDraw() {
        super.readEntitiesToDraw();
        // The info captures the current position, so position must already be placed when this
        // runs.
        loadCheckpointInfo(mapInfo.attributes);
    }

    public final void loadCheckpointInfo(DictionaryKeyValue<String, String> attributes) {
        String switchList = attributes.get("checkpointSwitchToActivate");
        if(switchList != null){
            // For example, "a,b" gives two names; there is no trimming, so any spaces after commas
            // stay in the names.
            String[] switchArray = switchList.split(",");
            checkpointInfo = new CheckpointInfo(switchArray, position.x, position.y);
        }
        else {
            // A missing attribute gives an empty switch list, so checkpointInfo is never left null
            // here.
            checkpointInfo = new CheckpointInfo(new String[0], position.x, position.y);
        }
    }

    @Override
    public void onTick() {

    }

    @Override
    public void onReady() {
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void updateBody() {

    }

    @Override
    public boolean canInteractWith(GameObject otherObject) {
        if (!activated) {
            // A new CheckpointInfo is built from this one, so setMusicPath is applied to that new
            // object rather than to this object's checkpointInfo reference.
            ViewGameplay.checkpointInfo = new CheckpointInfo(checkpointInfo);
            ViewGameplay.checkpointInfo.setMusicPath(MusicNode.getCurrentPath());
            activated = true;
        }
        return false;
    }
    @Override
    public void postUpdate() {
        super.postUpdate();
    }

    @Override
    public void onSwitchFloat(Switch_v2 s, String category, float value) {

    }

    @Override
    public boolean isInsideRect(Rect rect) {
        return super.isInsideRect(rect);
    }

    @Override
    public void drawBody(PolygonSpriteBatch _g, Point cameraPoint) {
        collision.debugDraw(_g, cameraPoint);
    }

    @Override
    public void drawBehind(PolygonSpriteBatch _g, Point cameraPoint) {
        // Debug label showing whether this checkpoint has fired.
        drawAtOffset(_g, "checkpoint: " + activated, 0, cameraPoint);
    }
}
