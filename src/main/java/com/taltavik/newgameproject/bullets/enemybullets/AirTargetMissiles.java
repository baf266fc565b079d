/*
 * Pooled enemy missile that flies upward without hitting anything and, once it passes the top edge
 * of the camera, removes itself and drops one sniper marker at its stored target point. Each
 * update advances the missile one step. When it crosses the edge, its collision and drawing are
 * switched off, it is flagged removed, and spawnSniperMarker builds the marker's map info from
 * targetPoint and the player's zOrder. postUpdate hands the instance back to the shared static
 * pool, and init tears that pool down between sessions.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class AirTargetMissiles extends Bullet {
    //Object Pooling

public static ObjectPool airTargetPool;
public boolean isDestroying = false;
/**
 * Map position where the marker appears. release2 disposes it and leaves it null, so it must be
 * non-null again before spawnSniperMarker runs.
 */
public Point targetPoint;

public AirTargetMissiles() {
    super(612, 2);

    animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
    if (animation.spineSkeleton != null)
        sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");

    this.targetPoint = new Point();
}

public static void init() {
    // Releases every non-null pooled missile in each list, empties the lists and the pool, then
    // drops the reference. When the pool is already null, only the final assignment runs.
    if (airTargetPool != null) {
        Object[] items = airTargetPool.lists.valuesToArray();
        for (int i = 0; i < airTargetPool.lists.size(); i++) {
            ArrayList list =(ArrayList) items[i];
            for (int l = 0; l < list.size(); l++) {
                if (list.get(l) != null)
                    ((AirTargetMissiles) list.get(l)).release2();
            }
            list.clear();
        }
        airTargetPool.clear();
    }
    airTargetPool = null;
}

public static void resetPoolSizes() {
    // Drops the pool without releasing its members, unlike init.
    airTargetPool = null;
}

@Override
public void release2() {
    // The flag makes a nested call during super.release2 return at once, so targetPoint is
    // disposed once and the base release is not entered twice.
    if (isDestroying)
        return;
    isDestroying = true;

    if (targetPoint != null) targetPoint.dispose();
    targetPoint = null;

    super.release2();
    isDestroying = false;
}

@Override
public void renderBullet(PolygonSpriteBatch graphic, Point pos){
    SpineSkeleton.drawAtPoint(graphic,animation.spineSkeleton.skeleton,pos);
}

@Override
public void onHitTarget(GameObject target) {
}

@Override
public void onPostHit(GameObject target) {
}

@Override
public void postUpdate() {

    airTargetPool.release(this);
}

@Override
public void updateBullet() {
    BulletUtils.advance(this, 1);
    // Once above the camera, the missile is removed and leaves a sniper marker at the target
    if (position.y < CameraController.getTopEdge()) {
        // The missile is removed with no collision shape left on it, and the marker is spawned
        // last, after the removal flags are set.
        collision=null;
        isDrawDisabled = true;
        setRemoved(true);
        spawnSniperMarker();
    }
}

public final void spawnSniperMarker() {
    EntityMapInfo mapInfo = new EntityMapInfo();
    mapInfo.name = "SniperMarkerSingle";
    mapInfo.position = new float[3];
    mapInfo.position[0] = targetPoint.x;
    mapInfo.position[1] = targetPoint.y;
    // The marker sits one z step above the current player; a player zOrder of 5 gives 6.
    mapInfo.position[2] = ViewGameplay.playerQuery.getPlayer().zOrder + 1;

    mapInfo.rotation = new float[3];
    mapInfo.rotation[0] = 0.0f;
    mapInfo.rotation[1] = 0.0f;
    mapInfo.rotation[2] = 0.0f;

    mapInfo.scale = new float[3];
    mapInfo.scale[0] = 1.0f;
    mapInfo.scale[1] = 1.0f;
    mapInfo.scale[2] = 0.0f;

    mapInfo.tintColor = new float[4];
    mapInfo.tintColor[0] = 1.0f;
    mapInfo.tintColor[1] = 1.0f;
    mapInfo.tintColor[2] = 1.0f;
    mapInfo.tintColor[3] = 1.0f;

    mapInfo.attributes = new DictionaryKeyValue();

    SniperMarker marker = new SniperMarker(2, mapInfo);
    // The marker is built here and not loaded from a map, so it is flagged isActive9 and
    // registered under its own name with the empty attribute dictionary.
    marker.isActive9 = true;

    EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(),marker,marker.mapInfo.name,marker.mapInfo.attributes);
}


@Override
public void handleEvent(int eventFlag){

}


@Override
public void handleAnimationEvent(int trackIndex, float normalizedTime, String eventName) {

}

@Override
public void onDestroy() {
}
}
