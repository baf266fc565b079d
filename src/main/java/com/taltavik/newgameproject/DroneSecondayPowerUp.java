/*
 * A drone power-up that appears next to the player and follows them, easing each axis separately
 * toward a side offset chosen by typeId: 505050 uses the left offsets and 606060 the right ones.
 * It owns a BulletSpawner that fires player bullets from near the drone. setup reads the offsets,
 * easing factors and lifetime from the map attributes, falling back to the shared booster config,
 * then starts the life timer and builds the spawner. When the timer finishes or deactivate() is
 * called, the spawner is removed and an exit animation plays, and that animation's event removes
 * the drone. From then on, each update removes the spawner again and resets the gameplay booster
 * overlay.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;

public class DroneSecondayPowerUp extends SecondayPowerUpParent
{

    /**
     * Points at BitmapCacher.boosterConfig, a config shared with other code rather than owned
     * here.
     */
    public ConfigrationAttributes attributes;
    public Timer lifeTimer;
    public float leftOffsetX;
    public float leftOffsetY;

    public float rightOffsetX;
    public float rightOffsetY;

    public float lerpX;
    public float lerpY;

    /**
     * Once true, the drone stops following the player.
     */
    public boolean exiting;

    public BulletSpawner bulletSpawner;

    public DroneSecondayPowerUp(int listIndex, EntityMapInfo mapInfo) {
        super(listIndex,mapInfo);
        // Set before setup because readConfigFloat reads mapInfo.attributes.
        this.mapInfo=mapInfo;
        setup();
    }

    @Override
    public void handleAnimationEvent(int frameIndex, float currentTime, String event) {

    }

    @Override
    public void handleEvent(int hashCode) {
        // Either exit event removes the drone; any other event hash is ignored.
        if(   PlatformService.getStoredString(hashCode).equals("exit_right")){
            setRemoved(true);
        }else if(  PlatformService.getStoredString(hashCode).equals("exit_left")){
            setRemoved(true);
        }
    }

    /**
     * Does the same as the expiry branch in updateBody.
     */
    @Override
    public void deactivate() {
        lifeTimer.stop();
        bulletSpawner.setRemoved(true);
        if(typeId==505050){
            animation.spineSkeleton.setAnimationByNameLooping("exit_right",false);
        }else if(typeId==606060){
            animation.spineSkeleton.setAnimationByNameLooping("exit_left",false);
        }
        exiting=true;
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public boolean canInteractWith(GameObject gameObject) {
        return false;
    }

    @Override
    public void onTick() {

    }

    @Override
    public void onReady() {
        // Bounds are centred on position. For example, x 100 with width 40 gives left 80 and right
        // 120.
        left = position.x - collision.getWidth() / 2;
        right = position.x + collision.getWidth() / 2;
        top = position.y - collision.getHeight() / 2;
        bottom = position.y + collision.getHeight() / 2;
    }

    public final float readConfigFloat(String k)
    {
        // A map attribute overrides the config value. If both are missing, Float.parseFloat
        // receives null and throws.
        return Float.parseFloat(mapInfo.attributes.getOrDefault(k,attributes.values.get(k)));
    }

    public final void spawnBulletSpawner() {

        EntityMapInfo eMapInfo = new EntityMapInfo();
        float x = position.x;
        float y = position.y;

        // The spawner starts at the drone's position plus the offset for its side.
        if (typeId == 505050) {
            x += leftOffsetX;
            y += leftOffsetY;
        } else if (typeId == 606060) {

            x += rightOffsetX;
            y += rightOffsetY;
        }

        DictionaryKeyValue<String, String> values = new DictionaryKeyValue<>();
        values.put("name", "BulletSpawnerDynamicVariant_Drone" + PlatformService.randomInt());
        values.put("position", "(" + x + ", " + (y) + " , 9.0)");
        values.put("type", "gameObject");
        values.put("mapPath", EntityMapInfo.lastMapPath);
        values.put("attributes", "");
        values.put("scale", "(" + 0.3f + ", " + 0.3f + ", " + 0.3f + ")");
        values.put("rotation", "(0, 0" + ", 270)");
        values.put("bounds", "(-12.5, -12.5, 12.5, 12.5)");

        eMapInfo.parseSimpleEntry(PolygonMap.getInstance(), values);

        DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();
        // Ties the spawner to this drone by name and to its "shoot" bone.
        attributes.put("parent", name);
        attributes.put("activate", "true");
        attributes.put("angleRange", "90");
        attributes.put("animation", "playerBullet11");
        attributes.put("bulletDamage", "2");
        attributes.put("bulletSpeedRange", "35");
        attributes.put("isAdditiveAnim", "false");
        attributes.put("parentBone", "shoot");
        attributes.put("playerBullets", "true");
        attributes.put("spawnInterval", "0.1");
        attributes.put("simultaneousBullets", "2");
        attributes.put("offsetXGap", "50");
        attributes.put("offsetXNoOfBullets", "2");

        eMapInfo.attributes = attributes;

        bulletSpawner = new BulletSpawner(eMapInfo);
        // Passed to the map's removeEntity right after construction. Its setup calls,
        // onCreatedAllObjects and start, are made here directly, and the drone later removes it.
        PolygonMap.getInstance().removeEntity(bulletSpawner);
        bulletSpawner.onCreatedAllObjects();
        bulletSpawner.start();
    }
    public void setup()
    {
        // Must be set before any readConfigFloat call below.
        attributes=BitmapCacher.boosterConfig;
        animation=new SkeletonAnimation(this, BitmapCacher.droneSkeleton);
        animation.spineSkeleton.setAnimationByNameLooping("idle",true);
        collision=new CollisionAABB(this);
        collision.aabb.offsetX=0;
        collision.aabb.offsetY=0;
        collision.setLayer("playerLayer");

        leftOffsetX = readConfigFloat("LeftOffsetX");
        rightOffsetX= readConfigFloat("RightOffsetX");
        leftOffsetY = readConfigFloat("LeftOffsetY");
        rightOffsetY= readConfigFloat("RightOffsetY");
        lerpX=readConfigFloat("MovementLerpX");
        lerpY=readConfigFloat("MovementLerpY");

        lifeTimer=new Timer(readConfigFloat("DroneTimer"));
        lifeTimer.restart();

        // Initial spot is offset from the player by its collision size. For example, a player at
        // (100, 200) with size 40x60 puts the drone at (140, 260), and later updates ease it
        // toward the configured offset.
        Player player=ViewGameplay.playerQuery.getPlayer();
        position.x=player.position.x+player.collision.getWidth();
        position.y=player.position.y+player.collision.getHeight();
        // Runs last because it needs the final position and offsets.
        spawnBulletSpawner();
    }


    @Override
    public void drawBody(PolygonSpriteBatch gameView2D, Point cameraPos) {
        animation.spineSkeleton.skeleton.getRootBone().setRotation(-90);
        SpineSkeleton.drawAtPoint(gameView2D,animation.spineSkeleton.skeleton,cameraPos);
        collision.debugDraw(gameView2D, cameraPos);
    }

    @Override
    public void updateBody() {
        animation.update();
        collision.updateBounds();
        //follow entity
        if(!exiting) {
            Entity entity = ViewGameplay.playerQuery.getPlayer();

            if (typeId == 505050) {
                // Each frame covers a fraction lerpX of the remaining gap. For example, at x 0
                // with a target of 100 and lerpX 0.1, x becomes 10, then 19. The spawner's line
                // eases again from the updated drone position, so it sits one step further toward
                // the target.
                position.x = MathUtils.lerp(position.x, entity.position.x + leftOffsetX, lerpX);
                position.y = MathUtils.lerp(position.y, entity.position.y + leftOffsetY, lerpY);

                bulletSpawner.position.x = MathUtils.lerp(position.x, entity.position.x + leftOffsetX, lerpX);
                bulletSpawner.position.y = MathUtils.lerp(position.y, entity.position.y + leftOffsetY, lerpY);
            } else if (typeId == 606060) {
                position.x = MathUtils.lerp(position.x, entity.position.x + rightOffsetX, lerpX);
                position.y = MathUtils.lerp(position.y, entity.position.y + rightOffsetY, lerpY);

                bulletSpawner.position.x = MathUtils.lerp(position.x, entity.position.x + rightOffsetX, lerpX);
                bulletSpawner.position.y = MathUtils.lerp(position.y, entity.position.y + rightOffsetY, lerpY);
            }
        }

        //check if expired
        if(lifeTimer.isRunning() && lifeTimer.tick()){
            lifeTimer.stop();
            bulletSpawner.setRemoved(true);
            if(typeId==505050){
                animation.spineSkeleton.setAnimationByNameLooping("exit_right",false);
            }else if(typeId==606060){
                animation.spineSkeleton.setAnimationByNameLooping("exit_left",false);
            }
            exiting=true;
        }else if(!lifeTimer.isRunning()){
            bulletSpawner.setRemoved(true);
            ViewGameplay.getInstance().resetBoosterOverlay();
        }
    }
}
