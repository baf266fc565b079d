/*
 * Collectible coin with a simulated bounce: height is a lift drawn above position, pulled down by
 * offsetX each update and reflected with damping when it drops below zero. A coin starts homing
 * when the player touches it, when input is locked, or when a timed coin's life runs out.
 * updateBody then pulls it toward the player with a growing lerp factor and collects it within 20
 * units, adding score and playing a sound before removal. Static helpers spawn single, timed and
 * clustered coins and health drops into the active entity list, and remember the latest health
 * drop. Coins start frozen; while frozen they report no collision and no updates.
 */
package com.taltavik.newgameproject;

import com.taltavik.Health;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;

public class Coin extends GameObject {

    public boolean collected;
    public Timer lifeTimer;
    public boolean playerTouched;
    public float magnetStrength;
    /**
     * The AABB origin is shifted by minus this value on both axes.
     */
    public static int collisionSize = 300;
    /**
     * Most recent Health from spawnHealth, kept until clearHealthRef is called.
     */
    public static Health lastHealthDrop = null;
    /**
     * Visual lift; drawBody subtracts it from the y position.
     */
    public float height = 0;
    public float verticalSpeed = 0;
    public static final int healthKey = PlatformService.hashString("health");

    static {
        PlatformService.hashString("coin");
        PlatformService.hashString("coin");
    }

    public boolean hovering = false;


    public Coin(EntityMapInfo entityMapInfo) {
        super(359, entityMapInfo);
        BitmapCacher.loadCoinFrames();
        animation = new FrameAnimation(this);
        animation.setSpriteFrames(BitmapCacher.coinFrames, 1200);
        collision = new CollisionAABB(this);
        collision.aabb.offsetX = -collisionSize;
        collision.aabb.offsetY = -collisionSize;
        collision.setLayer("onlyWithPlayer");
        magnetStrength = 0.08f;

        SoundManager.loadSound(111, "audio/player/coinCollected.ogg");

        // offsetX is the downward pull on verticalSpeed in updateBody.
        offsetX = 1;
        setOnGround = true;

        //Every 5th level has hovering coins
        if ((LevelInfo.getCurrentLevel().getLevelNumber() + 1) % 5 == 0 || LevelInfo.getCurrentLevel().isSpecialLevel) { //Current level number.
            hovering = true;
        } else
            hovering = false;

        // Frozen coins report no collision and are not updated until isFrozen is cleared.
        isFrozen = true;
    }

    public Coin(float x, float y) {
        super(359);
        position.set(x, y);
        // Initial y velocity of 1.5, scaled by skeletonSpeed each update and cut to 60% on each
        // bounce.
        velocity.set(0, 1.5f);
        BitmapCacher.loadCoinFrames();
        animation = new FrameAnimation(this);
        animation.setSpriteFrames(BitmapCacher.coinFrames, 1200);
        collision = new CollisionAABB(this);
        collision.aabb.offsetX = -collisionSize;
        collision.aabb.offsetY = -collisionSize;
        collision.setLayer("onlyWithPlayer");
        magnetStrength = 0.08f;

        SoundManager.loadSound(111, "audio/player/coinCollected.ogg");

        offsetX = 1;
        setOnGround = true;

        //Every 5th level has hovering coins
        if ((LevelInfo.getCurrentLevel().getLevelNumber() + 1) % 5 == 0 || LevelInfo.getCurrentLevel().isSpecialLevel) {
            hovering = true;
        } else
            hovering = false;

        isFrozen = true;
    }

    //Add simple Physics to coins
    public static void spawnCluster(Point pos) { //lotsofcoins
        // About 60 to 70 coins, each placed up to 250 units from pos on each axis and drawn 5
        // above the player's zOrder.
        int count = PlatformService.randomIntInRange(60,70);
        Coin[] coins = new Coin[count];


        for (int i = 0; i < count; i++) {

            coins[i] = new Coin(pos.x+ PlatformService.randomIntInRange(-250,250),pos.y+PlatformService.randomIntInRange(-250,250));
            PolygonMap.getInstance().activeEntities.addEntity(coins[i]);
            coins[i].zOrder = ViewGameplay.playerQuery.getPlayer().zOrder+5;
            coins[i].height = 0;
            coins[i].verticalSpeed = PlatformService.randomIntInRange(5,12);

        }


    }


    public static Coin spawnCoin(float x, float y)
    {
        Coin c;
        c = new Coin(x, y);
        PolygonMap.getInstance().activeEntities.addEntity(c);
        c.height = 0;
        // A launch speed of 10 to 20 gives a higher first bounce than cluster coins, which get 5
        // to 12.
        c.verticalSpeed = PlatformService.randomIntInRange(10,20);
        return c;
    }

    public static Coin spawnTimedCoin(float x, float y, float lifeTime) {
        Coin c;
        c = new Coin(x, y);
        PolygonMap.getInstance().activeEntities.addEntity(c);
        c.height = 0;
        c.verticalSpeed = PlatformService.randomIntInRange(10,20);

        // When lifeTimer ticks, the coin is pulled toward the player. Its ignoreCollisions layer
        // and non-null lifeTimer keep it out of the player-touch and CollisionManager paths.
        c.lifeTimer = new Timer(lifeTime);
        c.lifeTimer.restart();
        c.collision.setLayer("ignoreCollisions");
        return c;
    }

    public static Health spawnHealth(float x, float y)
    {
        Health c;
        c = new Health(x, y);
        PolygonMap.getInstance().activeEntities.addEntity(c);
        c.height = 0;
        c.verticalSpeed = PlatformService.randomIntInRange(10,20);
        lastHealthDrop = c;
        return c;
    }


    public static void clearHealthRef(){
        lastHealthDrop = null;
    }





    //---------------------------------------------------------------------------Functions-----------------------------------------------------------------------

    public static Health getLastHealth(){
        return lastHealthDrop;
    }

    @Override
    public boolean canInteractWith(GameObject otherObject) {
        // A collected coin ignores further contact.
        if (this.collected)
            return false;

        // Only an object with typeId 100 that playerQuery confirms as the player starts the
        // homing.
        if (otherObject.typeId == 100 && ViewGameplay.playerQuery.isPlayer(otherObject)) {
            this.playerTouched = true;
        }

        return false;
    }

    public void collect() {
        collected = true;
        collision.setLayer("ignoreCollisions");

        ScoreManager.addCoin();
        SoundManager.playSound(111, 1, false);
        this.setRemoved(true);
    }
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void handleAnimationEvent(int frameIndex, float time, String eventName) {

    }

    @Override
    public void handleEvent(int id) {

    }

    @Override
    public void onTick() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void updateBody() {
        rotation = 0;
        Entity target = ViewGameplay.playerQuery.getPlayer();
        if (playerTouched || ViewGameplay.inputLocked) {
            // dist is a squared distance taken before the move, so below 400 means within 20
            // units.
            float dist = Utility.distanceSquared(target.position, position);
            position.x = Utility.lerp(position.x, target.position.x, magnetStrength);
            position.y = Utility.lerp(position.y, target.position.y, magnetStrength);
            // The pull factor rises by 0.01 per update from 0.08, so homing speeds up; after 10
            // updates it is 0.18.
            magnetStrength += 0.01f;
            if (dist < 400) {
                collect();
            }
        } else if (lifeTimer == null) {
            // Untouched, untimed coins register with CollisionManager on every update.
            CollisionManager.addCoin(this);

        }

        // Expiry reuses the touched path, so the coin homes to the player from the next update on.
        if (lifeTimer != null && lifeTimer.tick()) {
            playerTouched = true;
        }

        animation.setFrameRate(0);
        collision.updateBounds();
        position.x += velocity.x * skeletonSpeed;
        position.y += velocity.y * skeletonSpeed;

        //bounce physics
        if(height > 0)
            verticalSpeed -= offsetX;
        // The pull applies only while height is above zero; from a launch at 10, height goes 10,
        // then 19 as speed drops to 9.
        height += verticalSpeed;

        // Below zero, height is mirrored and falling speed reversed at 60% minus 0.7; for example,
        // -10 becomes 5.3. A result under 1 stops all motion.
        if(height < 0) {
            height = -height;

            velocity.x = velocity.x*0.6f;

            velocity.y = velocity.y*0.6f;


            if(verticalSpeed < 0) {
                verticalSpeed = (float) (-verticalSpeed*0.6f - 0.7);
            }

            if (verticalSpeed < 1f) {
                velocity.x = 0;
                velocity.y = 0;
                height = 0;
                verticalSpeed = 0;
            }

        }


        //Secondary power up
        if (MagnetSecondayPowerUp.magnetTimer != null && MagnetSecondayPowerUp.magnetTimer.isRunning()) {
            // While the magnet power-up timer runs, coins also lerp toward the player by its fixed
            // X and Y factors, on top of any other motion.
            Entity playerTemp = ViewGameplay.playerQuery.getPlayer();
            position.x = MathUtils.lerp(position.x, playerTemp.position.x, MagnetSecondayPowerUp.coinLerpX);
            position.y = MathUtils.lerp(position.y, playerTemp.position.y, MagnetSecondayPowerUp.coinLerpY);
        }


        // Hovering coins drift by +3 in y on every update.
        if(hovering){
            position.y += 3;

        }

    }

    @Override
    public void drawBody(PolygonSpriteBatch _g, Point cameraPoint) {
        Bitmap.drawBitmap(_g, animation.frames[animation.animationId][animation.frameIndex].image, position.x - animation.getFrameCount() / 2.0f, position.y - height - animation.getCurrentFrame() / 2.0f, cameraPoint);
        collision.debugDraw(_g, cameraPoint);
    }

    @Override
    public boolean hasCollision() {
        return !isFrozen;
    }

    @Override
    public boolean isUpdatable() {
        return !isFrozen;
    }



}
