/*
 * A pickup that gives the player bullet-spawner power-ups. Each instance loads the shared CSV
 * config once, reads its stats from map attributes with config fallbacks, and plays a skeleton
 * animation chosen by name. `updateBody` either bounces it inside the camera view under life and
 * blink timers, or drops it under gravity onto platforms. Touching the player marks it collected,
 * after which it is pulled toward the player and applied once close. Ad power-ups go through a
 * rewarded ad instead, and the reward spawns a new launched power-up of the selected variant in
 * the same spot.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class PowerUps extends GameObject implements AdEventListener {
    static {
        PlatformService.hashString("powerup");
    }

    /**
     * Shared by all instances: loaded by the first `loadConfig` and dropped by `init` or
     * `clearConfig`.
     */
    public static ConfigrationAttributes config;

    //power-up variant names
    public static final String[] variantNames = new String[]{
            "PowerUpVariant1"
            , "PowerUpVariant2"
            , "PowerUpVariant3"
            , "PowerUpVariant4"
            , "PowerUpVariant5"};

    public static final String[] chaserGunNames = new String[]{
            "PowerUpChaserGun",
    };

    public static int variantLevel = 1;//grows with each pickup of a variant
    /**
     * Runs for `config.lifeTime`. When it fires, the blink timer starts, and when that fires the
     * object is removed.
     */
    public Timer lifeTimer;
    public Timer blinkTimer;
    public boolean randomVariant;
    public boolean removeOnTimer;
    public boolean moveInScreen;
    public float flySpeed;
    /**
     * Set on each draw; `onDisable` removes the object only when this is true.
     */
    public boolean wasRendered;
    public boolean isAdPowerUp;
    public String selectedVariant;
    public String bulletSpawnerVariant = "";
    public boolean destroying = false;
    /**
     * Fraction used to lerp toward the player, raised by 0.01 each collected frame so the pull
     * speeds up: 0.30, 0.31, 0.32.
     */
    public float followSpeed = .30f;
    public boolean isLaunched;
    public boolean collected;

    /**
     * Disposes the loaded config, so the next `loadConfig` rereads the CSV.
     */
    public static void init() {
        if (config != null) {
            config.dispose();
        }
        config = null;
    }

    public static void clearConfig() {
        config = null;
    }

    public static void spawnPowerUp(String powerupState, Point point) {
        // The random suffix after the dot is cut off again in `createAnimation`, so the part
        // before it still picks the animation.
        String name = powerupState + "." + PlatformService.randomIntBelow(100); //create a random name

        float[] position = new float[]{point.x, point.y, point.z};
        float[] rotation = new float[]{0, 0, 0};
        float[] scale = new float[]{1, 1, 1};
        float[] colors = new float[]{1, 1, 1, 1};
        DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();

        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.setAll(name, position, rotation, scale, colors, attributes);
        // These attributes override the CSV. `isRandom` false keeps the name as the animation, and
        // `removeOnTimer` true makes `playAnimation` start the life timer.
        mapInfo.attributes.put("hasBox", "false");
        mapInfo.attributes.put("isRandom", "false");
        mapInfo.attributes.put("isFlying", "true");
        mapInfo.attributes.put("removeOnTimer", "true");

        // `true` marks it as launched, which gives it an upward start velocity of `-speedY`.
        PowerUps powerUp = new PowerUps(mapInfo, true);

        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), powerUp, mapInfo.name, attributes);
    }

    public static boolean isPowerUpVariant(String name) {
        for (String variant : variantNames) {
            // Matches substrings without regard to case, so "powerupvariant3.42" counts as a
            // variant.
            if (Utility.containsIgnoreCase(name, variant)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void postUpdate() {
        // While attached to a wave, it reports flag 607 on every update, and `onChildAdded` passes
        // that on to the wave.
        if (wave != null) {
            onChildAdded(607, this);
        }
    }

    public PowerUps(EntityMapInfo mapInfo) {
        this(mapInfo,false);
    }

    public PowerUps(EntityMapInfo mapInfo,  boolean isLaunched) {
        super(112, mapInfo);
        initialize();
        // Negative y moves up, since `bounceOffCamera` treats the top edge as the smaller y.
        if (isLaunched)
            velocity.y = -speedY;
        this.isLaunched = isLaunched;
        zOrder = 80;
    }

    /**
     * Order matters. `loadStats` reads through `getAttribute`, which needs `config`.
     * `createAnimation` needs `randomVariant`, `moveInScreen` and `flySpeed`, and its
     * `playAnimation` call needs `removeOnTimer` and `lifeTimer`.
     */
    public void initialize() {
        BitmapCacher.loadPowerUpSkeleton();
        SoundManager.loadPowerUpSounds();
        loadConfig();
        loadStats();
        createAnimation();
        isDestroyed = false;
    }

    @Override
    public void spawnParachute() {
        super.spawnParachute();
    }

    @Override
    public void onChildAdded(int flag, Entity child) {
        super.onChildAdded(flag, child);
        // Flags 606 and 607 are forwarded to the wave, with the wave itself passed as the child.
        if (flag == 606) {
            wave.onChildAdded(606, wave);
        } else if (flag == 607) {
            wave.onChildAdded(607, wave);
        }
    }

    public final void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/powerUps.csv");
        }
        lifeTimer = new Timer(config.lifeTime);
        blinkTimer = new Timer(config.blinkTime);
    }

    /**
     * On reaching a margin of 5% of the camera size from an edge, it flips that velocity component
     * and clamps the position. For example, with width 1000 and right edge 2000, x is clamped to
     * 1950 and `velocity.x` is negated.
     */
    public final void bounceOffCamera() {
        //apply velocity
        position.x += velocity.x * skeletonSpeed;
        position.y += velocity.y * skeletonSpeed;

        //bounce off camera edges, 5% inside the screen

        //right boundary
        if (position.x > CameraController.getRightEdge() - CameraController.getWidth() * 0.05) {
            velocity.x = -velocity.x;
            position.x = CameraController.getRightEdge() - CameraController.getWidth() * 0.05F;
        }
        //left
        else if (position.x < CameraController.getLeftEdge() + CameraController.getWidth() * 0.05) {
            velocity.x = -velocity.x;
            position.x = CameraController.getLeftEdge() + CameraController.getWidth() * 0.05F;
        }


        //bottom
        if (position.y > CameraController.getBottomEdge() - CameraController.getHeight() * 0.05) {
            velocity.y = -velocity.y;
            position.y = CameraController.getBottomEdge() - CameraController.getHeight() * 0.05F;
        }
        //top
        else if (position.y < CameraController.getTopEdge() + CameraController.getHeight() * 0.05) {
            velocity.y = -velocity.y;
            position.y = CameraController.getTopEdge() + CameraController.getHeight() * 0.05F;
        }
    }

    public final void renderSkeleton(PolygonSpriteBatch g, Point cameraOffset) {
        SpineSkeleton.drawAtPoint(g, animation.spineSkeleton.skeleton, cameraOffset);
    }

    public final void loadStats() {

        // A float stat missing from both the map and the CSV makes `parseFloat` throw, while a
        // missing boolean flag reads as false.
        health = maxHealth = Float.parseFloat(getAttribute("HP"));
        // `offsetX` and `offsetY` hold the gravity and maximum downward velocity values.
        offsetX = Float.parseFloat(getAttribute("gravity"));
        offsetY = Float.parseFloat(getAttribute("maxDownwardVelocity"));
        flySpeed = Float.parseFloat(getAttribute("flySpeed"));
        randomVariant = Boolean.parseBoolean(getAttribute("isRandom"));
        removeOnTimer = Boolean.parseBoolean(getAttribute("removeOnTimer"));
        speedY = Float.parseFloat(getAttribute("jumpHeight"));
        speedX = Float.parseFloat(getAttribute("jumpSpeed"));
        moveInScreen = Boolean.parseBoolean(getAttribute("moveInScreen"));

        //ad power up settings //**Reward Code
        if (Utility.containsIgnoreCase(name, "Ad")) {
            // Any name containing "ad" in any case counts as an ad power-up. It takes its gravity
            // and fall cap from the CSV only and picks its reward variant here.
            offsetX = Float.parseFloat(config.values.get("adGravity"));
            offsetY = Float.parseFloat(config.values.get("adMaxDownwardVelocity"));

            health = maxHealth = Float.parseFloat(getAttribute("HPAdPowerUp"));
            isAdPowerUp = true;
            if (mapInfo.attributes.containsKey("powerUpList")) {
                String list = mapInfo.attributes.get("powerUpList");
                String[] powerUpList = Utility.splitString(list, ",");
                // For example, "A,B,C" picks one of three entries using `randomIntBelow(3)`.
                selectedVariant = powerUpList[PlatformService.randomIntBelow(powerUpList.length)];
            } else {
                selectedVariant = randomChaserGun();
            }
        }
    }

    public String getAttribute(String key) {
        // A map attribute wins, and the CSV value is the fallback.
        return mapInfo.attributes.getOrDefault(key, config.values.get(key));
    }

    //** Reward Skip Code
    @Override
    public void onNoInternet() {
        // With no ad to show, the pause screen exit is completed and the power-up is removed
        // without a reward.
        ScreenPause.onExitAnimComplete();
        deactivate();
    }

    //** Reward Skip Code
    @Override
    public void onVideoUnavailable() {
        ScreenPause.onExitAnimComplete();
        deactivate();
    }

    @Override
    public void onReward() {
        Debug.print("//** Giving In Game reward");
        grantReward();
    }

    @Override
    public void handleAnimationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void handleEvent(int eventId) {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onActivated() {

    }

    @Override
    public void onTick() {

    }

    @Override
    public void deallocate() {

    }

    public void createAnimation() {
        animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);
        // A random variant plays a chaser gun animation; otherwise the name is cut at its first
        // dot, so "PowerUpVariant2.57" plays "PowerUpVariant2".
        String variant = randomVariant ? randomChaserGun() : name;
        String variantName = variant;

        if (variantName.contains(".")) {
            variantName = variantName.substring(0, variantName.indexOf("."));
        }

        if (moveInScreen) {
            velocity.set(flySpeed, flySpeed);
        }

        // Chooses the spawner set that `applyPowerUp` will later give to the player.
        bulletSpawnerVariant = BulletSpawnerPowerUpVariants.nextRandomName();
        playAnimation(PlatformService.hashString(variantName));

        animation.update();

        collision = new CollisionAABB(this);
        collision.aabb.offsetX = -2000;
        collision.aabb.offsetY = -2000;
        collision.setLayer("layerPowerUp");
    }

    public final void playAnimation(int index) {
        animation.play(index, false, -1);
        // With `removeOnTimer`, the lifetime countdown starts when the animation starts.
        if (removeOnTimer) {
            lifeTimer.restart();
        }
    }

    public final void updateTimers() {
        // When the life timer fires, it stops and hands over to the blink timer, whose firing
        // removes the object.
        if (lifeTimer.advance(skeletonSpeed)) {
            lifeTimer.stop();
            blinkTimer.restart();
        }

        if (blinkTimer.advance(skeletonSpeed)) {
            setRemoved(true);
        }
    }

    @Override
    public void updateBody() {
        // During cinematics only the animation advances; movement, timers and pickup wait.
        if (CameraController.isInCinematic()) {
            animation.update();
            return;
        }
        // Ad power-ups are flagged for removal when ads are blocked, though the rest of this frame
        // still runs.
        if (Game.isAdsBlocked && isAdPowerUp) {
            setRemoved(true);
        }
        if (moveInScreen) {
            updateTimers();
            bounceOffCamera();
        } else {
            GameObjectUtils.applyGravity(gameObject);
            // While falling or resting (`velocity.y >= 0`) it collides with platforms; while
            // rising it is marked not collidable.
            if (velocity.y >= 0) {
                GameObjectUtils.collideWithPlatforms(gameObject, CollisionPoly.FLAG_DEATH | CollisionPoly.FLAG_IGNORE_POWER_UPS);
                // Once collidable after landing, it leaves a parent of type 111, runs its timers
                // and shifts against the `SimpleObject` velocity.
                if (isCollidable) {
                    if (parent.typeId == 111) {
                        detachFromParent();
                    }
                    updateTimers();
                    applyCameraOffset();
                }
            } else {
                isCollidable = false;
            }
        }
        if (isLaunched)
            updateLaunch();
        // The squared distance is measured before the lerp, so 400 means the object was within 20
        // units at the start of the frame.
        if (collected && !ViewGameplay.playerQuery.getPlayer().isDead()) {
            float dist = Utility.distanceSquared(ViewGameplay.playerQuery.getPlayer().position, this.position);
            position.x = Utility.lerp(position.x, ViewGameplay.playerQuery.getPlayer().position.x, followSpeed);
            position.y = Utility.lerp(position.y, ViewGameplay.playerQuery.getPlayer().position.y, followSpeed);
            followSpeed += .01f;
            if (dist < 400f) {
                SoundManager.playSound(222, 1f, false);
                applyPowerUp(ViewGameplay.playerQuery.getPlayer());
                AdditiveVFX.createEffect(PlatformService.hashString("powerupTaken"), 0, 0, true, 1, 0, 1, false, 1f, 1f, 1f, 1f, 1, ViewGameplay.playerQuery.getPlayer(), false, null, (int)(ViewGameplay.playerQuery.getPlayer().zOrder-5f));
                setRemoved(true);
            }
        }
        animation.update();
        collision.updateBounds();
    }

    public final void updateLaunch() {
        // Horizontal drift at `jumpSpeed` stops once the object becomes collidable. Collisions are
        // ignored while it rises and return to the power-up layer once it falls.
        if (!isCollidable)
            position.x += speedX * skeletonSpeed;
        if (velocity.y < 0) {
            collision.setLayer("ignoreCollisions");
        } else {
            collision.setLayer("layerPowerUp");
        }
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        // A removed object reports being inside any rect.
        if (isRemovedFlag())
            return true;

        if (super.isInsideRect(rect))
            return true;

        return false;
    }

    public final void applyCameraOffset() {
        if (SimpleObject.getInstance() != null) {
            position.x -= SimpleObject.getInstance().velocity.x * skeletonSpeed;
            position.y -= SimpleObject.getInstance().velocity.y * skeletonSpeed;
        }
    }

    @Override
    public void onDisable() {
        super.onDisable();
        // Only an object drawn at least once is removed when disabled.
        setRemoved(wasRendered);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraOffset) {
        if (CameraController.isInCinematic()) {
            // Cinematics skip drawing and switch interaction off; the next normal draw switches it
            // back on.
            setInteractive(false);
            return;
        } else
            setInteractive(true);

        if (blinkTimer.isRunning()) {
            // While blinking, it draws on elapsed frames 5 to 9 of every 10; for example, 12 gives
            // 2 and hides, while 17 gives 7 and draws.
            if ((blinkTimer.getElapsedFrames() % 10) >= 5) {
                renderSkeleton(g, cameraOffset);
            }
        } else {
            renderSkeleton(g, cameraOffset);
        }
        wasRendered = true;
    }

    @Override
    public void drawBehind(PolygonSpriteBatch g, Point cameraOffset) {
        collision.debugDraw(g, cameraOffset);
        drawDebugBounds(g, cameraOffset);
    }

    @Override
    public boolean canInteractWith(GameObject other) {
        // Type 100 plus the player query gate pickup. The method always returns false, so
        // collecting happens as a side effect of this check.
        if (!isRemovedFlag() && other.typeId == 100) {
            if (ViewGameplay.playerQuery.isPlayer(other)) {
                if (isAdPowerUp) {
                    collect();
                } else {
                    collected = true;
                }
            }
        }
        return false;
    }

    public final void collect() {
        // Players who bought removeAds, are in the special promo, or have ads blocked get the
        // reward at once with no ad.
        if (InformationCenter.isItemPurchased("removeAds") == true || Game.isSpecialPromo || Game.isAdsBlocked) {
            spawnReward();
            setRemoved(true);
            return;
        }
        // Otherwise the resume screen shows and a rewarded ad is requested with this object as
        // listener; `onReward`, `onNoInternet` or `onVideoUnavailable` ends the flow.
        ViewGameplay.showResumeScreen();
        Game.showRewardedAd(null, this, "PowerUp");
    }

    public void grantReward() {
        SoundManager.playSound(153, false);
        spawnReward();
        setRemoved(true);
    }

    public final String randomChaserGun() {
        return chaserGunNames[PlatformService.randomIntBelow(chaserGunNames.length)];
    }

    @Override
    public void onReady() {
        if (animation != null) {
            // Width is frame count times scale times 5, and height uses the current frame times
            // scale; for example, 20 frames at scale 1 give a width of 100.
            left = position.x - (animation.getFrameCount() * getScaleX() * 5) / 2f;
            right = position.x + (animation.getFrameCount() * getScaleX() * 5) / 2f;
            top = position.y - (animation.getCurrentFrame() * getScaleY() * 1) / 2f;
            bottom = position.y + (animation.getCurrentFrame() * getScaleY() * 1) / 2f;
        }
    }

    public final void spawnReward() {
        // The reward is a new launched power-up named after `selectedVariant` at the current
        // position.
        spawnPowerUp(selectedVariant, position);
    }

    public void applyPowerUp(Player player) {
        Entity playerFigure = ViewGameplay.playerQuery.getPlayer();
        // Before the new spawners are added, every type-353 child whose duration is still running,
        // or all of them while the laser power-up is active, is disabled and removed. Walking
        // backwards keeps the indices valid during removal.
        ArrayList<BulletSpawner> spawners = BulletSpawnerPowerUpVariants.getSpawners(bulletSpawnerVariant);
        if (spawners != null) {
            if (playerFigure.children != null) {
                for (int i = playerFigure.children.size() - 1; i >= 0; i--) {
                    Entity entity = playerFigure.children.get(i);
                    if (entity != null && entity.typeId == 353) {
                        BulletSpawner spawners1 = (BulletSpawner) entity;
                        if (spawners1.durationTimer.isRunning() || (LaserSecondayPowerUp.isActive6 && LaserSecondayPowerUp.instance != null)) {
                            spawners1.setEnabled(false);
                            spawners1.setRemoved(true);
                            playerFigure.children.remove(i);
                        }
                    }
                }
            }

            // Each spawner is taken out of the map's list, made a child of the player, and
            // attached to its bone unless the laser power-up is active.
            for (int i = 0; i < spawners.size(); i++) {
                BulletSpawner spawner = spawners.get(i);

                if (spawner != null) {
                    PolygonMap.getInstance().removeEntity(spawner);
                    ViewGameplay.playerQuery.getPlayer().addChild(spawner);
                    spawner.onCreatedAllObjects();
                    if (!LaserSecondayPowerUp.isActive6 && spawner.parentBone != null) {
                        spawner.attachToParentBone();
                    }
                }
            }
        }
        // Stops rising once it passes 5, so the level tops out at 6.
        if (variantLevel <= 5) {
            variantLevel++;
        }
    }

    public void deactivate() {
        setRemoved(true);
    }

    @Override
    public void release2() {
        // Timers are released and nulled once, and the guard stops a nested release from repeating
        // this.
        if (destroying) return;
        destroying = true;
        if (lifeTimer != null) lifeTimer.clearBusy();
        lifeTimer = null;
        if (blinkTimer != null) blinkTimer.clearBusy();
        blinkTimer = null;

        super.release2();
        destroying = false;
    }
}
