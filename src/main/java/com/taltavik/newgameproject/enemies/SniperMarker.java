/*
 * A map object of type 315 that loops a target-lock animation and fires a SniperMarkerMissile when
 * it receives the target-lock event id. The constructor needs loadAttributes to run before
 * placeMarker, because placement for layerIndex 1 reads the four range fields. SniperMarkerCreator
 * makes layerIndex 1 markers, which are placed at a random offset around an entity found near the
 * position and activated at once. Other markers stand at their map position and wait for an
 * activate cinematic or switch event. isActive9 gates both drawing and animation updates, and the
 * configuration is a static shared by every instance.
 */
package com.taltavik.newgameproject.enemies;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SniperMarker extends GameObject {

    /**
     * Loaded lazily by the first instance and shared by all later ones.
     */
    public static ConfigrationAttributes attributes;

    /**
     * Drawing and animation updates run only while this is true.
     */
    public boolean isActive9;
    public float topRange, bottomRange;
    public float leftRange, rightRange;
    public float explosionScale;
    public boolean isUpdating = false;
    public SniperMarker(int layerId, EntityMapInfo mapInfo) {
        super(315, mapInfo);
        layerIndex = layerId;
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        loadAttributes();
        placeMarker();
        Bullet.createSniperMissilePool();
    }

    public static void init() {
        // init disposes the shared config before dropping it, while clearConfig only drops the
        // reference.
        if (attributes != null)
            attributes.dispose();
        attributes = null;
    }
    public static void clearConfig(){
        attributes  = null;
    }

    @Override
    public void release2() {
        // Keeps a nested call from re-entering release2 while the super call runs.
        if (isUpdating)
            return;
        isUpdating = true;
        super.release2();

        isUpdating = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean canInteractWith(GameObject other) {
        return false;
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void handleAnimationEvent(int eventType, float trackTime, String eventLabel) {

    }

    @Override
    public void handleEvent(int eventID) {
        if (eventID == Constants.BulletState.targetLockId)
            fireMissile();
    }

    @Override
    public void handleCinematicEvent(String eventName, String[] argumentsList, Cinematic cinematic) {
        super.handleCinematicEvent(eventName, argumentsList, cinematic);
        // The super call runs first; event names other than these leave isActive9 unchanged.
        if (eventName.equals("activate"))
            isActive9 = true;
        else if (eventName.equals("deactivate"))
            isActive9 = false;
    }

    @Override
    public void onTick() {

    }

    public void placeMarker() {
        if (layerIndex == 1) {
            //place the marker at a random offset around the entity found for this position
            Entity player = ViewGameplay.playerQuery.findEntityNear(position);
            // The ranges are cast to int, truncating toward zero, so -150.7 becomes -150.
            position.x = player.position.x + PlatformService.randomIntInRange((int) leftRange, (int) rightRange);
            position.y = player.position.y + PlatformService.randomIntInRange((int) topRange, (int) bottomRange);
            isActive9 = true;
        } else {
            position.x = mapInfo.position[0];
            position.y = mapInfo.position[1];
        }

        startAnimation();
    }

    public void loadAttributes() {
        if (attributes == null) {
            attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SniperMarkerMissile.csv");
        }
        // HP must be an integer string because it goes through Integer.parseInt; other stats
        // accept decimals.
        float hp = mapInfo.attributes.containsKey("HP") ? Integer.parseInt(mapInfo.attributes.get("HP")) : attributes.hp;

        health = hp;
        maxHealth = hp;

        // The damage value is stored in angle, which fireMissile passes on to
        // BulletData.setParams.
        angle = mapInfo.attributes.containsKey("damage") ? Float.parseFloat(mapInfo.attributes.get("damage")) : attributes.damage;
        speedScale = mapInfo.attributes.containsKey("speed") ? Float.parseFloat(mapInfo.attributes.get("speed")) : attributes.speed;
        scaleX2 = mapInfo.attributes.containsKey("range") ? Float.parseFloat(mapInfo.attributes.get("range")) : attributes.range;//Targeting Area On X-Axis
        scaleY2 = mapInfo.attributes.containsKey("rangeY") ? Float.parseFloat(mapInfo.attributes.get("rangeY")) : attributes.rangeY;//Targeting Area On Y-Axis

        explosionScale = mapInfo.attributes.containsKey("explosionScale") ? Float.parseFloat(mapInfo.attributes.get("explosionScale")) : attributes.explosionScale;
        // With no per-map override, a range of 200 gives leftRange -200 and rightRange 200.
        leftRange = Float.parseFloat(mapInfo.attributes.getOrDefault("leftRange", "" + -scaleX2));
        rightRange = Float.parseFloat(mapInfo.attributes.getOrDefault("rightRange", "" + scaleX2));
        topRange = Float.parseFloat(mapInfo.attributes.getOrDefault("topRange", "" + -scaleY2));
        bottomRange = Float.parseFloat(mapInfo.attributes.getOrDefault("bottomRange", "" + scaleY2));

        // Equal bounds are widened by one, so 0 and 0 become -1 and 0.
        if (leftRange == rightRange)
            leftRange--;
        if (topRange == bottomRange)
            topRange--;
    }

    public final void startAnimation() {
        // The root bone is scaled to a third of getScaleX.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX() / 3.0f);
        animation.setAnimation(Constants.BulletState.targetLockId, true, 1);
    }

    public final void fireMissile() {
        BulletData bd = new BulletData();
        // The missile starts at the right edge and y of PolygonMap.paintRect.
        float x = PolygonMap.paintRect.getRight();
        float y = PolygonMap.paintRect.getY();

        bd.setParams(x, y, velocity.x, velocity.y, 2.0f, 2f, 0.0f, angle, false, zOrder + 1.0f);
        // Overwrites the values set by setParams: angle becomes a random int across the
        // paintRect's width, and startX becomes its y.
        bd.angle = PlatformService.randomIntInRange((int) PolygonMap.paintRect.left, (int) PolygonMap.paintRect.right);
        bd.startX = PolygonMap.paintRect.getY();
        // speedScale and maxHealth are handed to the missile.
        SniperMarkerMissile.spawnMissile(bd, this, speedScale, maxHealth);
    }

    @Override
    public void onSwitchFloat(Switch_v2 caller, String eventName, float value) {
        if (eventName.equals("activate")) {
            // Only a value of exactly 1.0 activates the marker; any other value deactivates it.
            isActive9 = value == 1.0f;
        }
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraOffset) {
        if (!isActive9) return;
        SpineSkeleton.drawAtPoint(g, animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public void updateBody() {
        if (!isActive9) return;
        animation.update();
    }


}
