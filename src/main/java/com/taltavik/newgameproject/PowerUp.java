/*
 * A collectible power-up object that either bounces around inside the camera view or falls under
 * gravity and rides the moving ground until it is picked up or times out. When the player collides
 * with it, a normal power-up is pulled toward the level object and grants boosters. An ad power-up
 * instead asks for a reward video, or skips the video when ads are off. Construction runs
 * initialize, which loads the shared CSV config once, reads per-entity overrides through
 * getConfig, then builds the animation and collision box. phaseTimer hands over to lifeTimer,
 * which blinks the sprite and finally removes it. Rewards call spawn to create a new flying
 * power-up at the same position.
 */
package com.taltavik.newgameproject;

import camera.CameraController;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEngine;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.SpineAnimator;
import debug.Debug;
import app.gameover.PauseScreen;
import gameplay.GameLevel;
import hitbox.BoxCollision;
import hitbox.CollisionFlags;
import app.mapentity.ButtonListener;
import scroll.ScrollSpeed;
import store.StoreManager;
import util.BoosterList;
import util.BoosterMap;
import util.StringIds;
import app.view.GameplayView;

@SuppressWarnings("SuspiciousNameCombination")
public class PowerUp extends AnimatedGameObject implements ButtonListener {
    /**
     * Loaded lazily by the first loadConfigs call and shared by every instance; _deallocateStatic
     * disposes it and _initStatic clears it.
     */
    public static ConfigrationAttributes sharedConfig;
    public static final int powerupId = StringIds.getId("powerup");
    public static final String[] powerUpVariants = new String[]{"PowerUpVariant1", "PowerUpVariant2", "PowerUpVariant3", "PowerUpVariant4", "PowerUpVariant5"};
    public static final String[] chaserGunNames = {"PowerUpChaserGun"};
    /**
     * Raised by grantPickupBonus only while it is 5 or less, so it stops at 6 (for example 5
     * becomes 6, then no further change).
     */
    public static int collectedCount = 1;
    /**
     * Started by playAnimation when removeOnTimer is set; when it expires, updateTimers starts
     * lifeTimer.
     */
    public Timer phaseTimer;
    public Timer lifeTimer;
    public boolean isRandom;
    public boolean removeOnTimer;
    public boolean attracted;
    public boolean moveInScreen;
    public float flySpeed;
    /**
     * Assigned from BoosterRegistry.nextKey in setupAnimation and used by grantPickupBonus to look
     * up the boosters to apply.
     */
    public String key = "";
    /**
     * Stops _deallocateClass from running twice if it is re-entered during disposal.
     */
    public boolean disposing = false;
    /**
     * Lerp factor toward the level object; update adds 0.01 per attracted frame (0.3, 0.31, 0.32,
     * ...), so the pull speeds up.
     */
    public float attractSpeed = 0.3f;
    /**
     * Set by paint; onSleep removes the object only if it has been drawn at least once.
     */
    public boolean wasPainted;
    public boolean isAdPowerUp;
    public String variant;
    /**
     * True for objects made by spawn. It gives an initial velocity.y of -jumpSpeedY and makes
     * update call updateCollisionLayer.
     */
    public boolean flying;

    public PowerUp(EntityMapInfo mapInfo) {
        this(mapInfo, false);
    }

    /**
     * The id is the variant plus a dot and a random number, which keeps ids distinct;
     * setupAnimation drops everything from the first dot when it derives an animation name. The
     * forced properties make the new object fly in and expire on its timers.
     */
    public static void spawn(String variant, Vector22 position) {
        String id = variant + "." + StringIds.randomInt(100);
        EntityMapInfo mapInfo = new EntityMapInfo();
        BoosterMap propertyMap = new BoosterMap();
        mapInfo.setup(id, new float[]{position.x, position.y, position.z}, new float[]{0, 0, 0}, new float[]{1, 1, 1}, new float[]{1, 1, 1, 1}, propertyMap);
        mapInfo.properties.put("hasBox", "false");
        mapInfo.properties.put("isRandom", "false");
        mapInfo.properties.put("isFlying", "true");
        mapInfo.properties.put("removeOnTimer", "true");
        PowerUp pw = new PowerUp(mapInfo, true);
        ObjectSpawner.spawn(GameEngine.getEngine(),pw,mapInfo.id,propertyMap);
    }

    /**
     * True if MathUtil.contains finds any listed variant name in the given name, so a suffixed
     * name still matches.
     */
    public static boolean isPowerUpVariant(String name) {
        for (String s : powerUpVariants) if (MathUtil.contains(name, s)) return true;
        return false;
    }

    public static void _deallocateStatic() {
        if (sharedConfig != null) sharedConfig.dispose();
        sharedConfig = null;
    }

    public static void _initStatic() {
        sharedConfig = null;
    }

    /**
     * Must run before readConfig, because getConfig falls back to sharedConfig. Each instance gets
     * its own timers, built from the shared durations.
     */
    private void loadConfigs() {
        if (sharedConfig == null) sharedConfig = new ConfigrationAttributes("Configs/GameObjects/powerUps.csv");
        phaseTimer = new Timer(sharedConfig.phaseDuration);
        lifeTimer = new Timer(sharedConfig.lifeDuration);
    }

    /**
     * Subtracts the ground's velocity times deltaTime, so a grounded item keeps its place on
     * moving ground. For example, velocity.x 100 at deltaTime 0.016 moves x back by 1.6.
     */
    private void followPlayerMotion() {
        if (GroundMotion.getCurrent() != null) {
            position.x = position.x - GroundMotion.getCurrent().velocity.x * deltaTime;
            position.y = position.y - GroundMotion.getCurrent().velocity.y * deltaTime;
        }
    }

    /**
     * Without ads (purchase, test mode or the ads-removed flag), the reward spawns at once.
     * Otherwise a reward video is shown with this object as listener, and onRewarded, onAdClosed
     * or onAdFailed finishes the flow.
     */
    public final void collect() {
        if ((StoreManager.isPurchased("removeAds") || GameBootstrap.isTestMode || GameBootstrap.adsRemoved)) {
            spawnPowerUp();
            setRemove(true);
        } else {
            GameplayView.showDefaultView();
            GameBootstrap.showRewardVideoWithListener(null,this,"PowerUp");
        }
    }

    /**
     * Applies the booster list stored under key to the current level; a null list applies nothing,
     * but the counter still advances.
     */
    public void grantPickupBonus(GameLevel player) {
        GameLevel level = GameplayView.gameWorld.getLevel();
        BoosterList list = BoosterRegistry.getBoosters(key);
        if (list != null) level.applyBoosters(list);
        if (collectedCount <= 5) collectedCount += 1;
    }

    public void remove(){
        setRemove(true);
    }

    public void giveReward() {
        SoundManager.playSound(153, false);
        spawnPowerUp();
        setRemove(true);
    }

    /**
     * Only update calls this, either in bounce mode or while the item is grounded, so the timers
     * advance only then. A phase expiry resets phaseTimer and starts lifeTimer; a life expiry
     * marks the object for removal.
     */
    public final void updateTimers() {
        if (phaseTimer.update(deltaTime)) {
            phaseTimer.reset();
            lifeTimer.start();
        }
        if (lifeTimer.update(deltaTime)) setRemove(true);
    }

    /**
     * With the single entry in chaserGunNames, this always returns that name.
     */
    public final String randomChaserGun() {
        return chaserGunNames[StringIds.randomInt(chaserGunNames.length)];
    }

    /**
     * Spawns at the current position using variant, which readConfig assigns only in its branch
     * for names containing "Ad".
     */
    public final void spawnPowerUp() {
        spawn(variant, position);
    }

    @Override
    public void _deallocateClass() {
        if(disposing) return;
        disposing = true;
        if (phaseTimer != null) phaseTimer.dispose();
        phaseTimer = null;
        if (lifeTimer != null) lifeTimer.dispose();
        lifeTimer = null;
        super._deallocateClass();
        disposing = false;
    }

    /**
     * Moves y by ScrollSpeed.speedY on every call, without scaling by deltaTime.
     */
    @Override
    public void applyAutoMoveYVelocity() {
        position.y -= ScrollSpeed
                .speedY;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onAwake() {

    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Moves by velocity, then reflects and clamps each axis at a margin of 5% of the view size.
     * Example: right 1000 and width 800 give a limit of 960, so x 970 flips velocity.x and snaps
     * to 960. getBottom serves as the upper y limit and getTop as the lower, because y grows
     * downward here.
     */
    public final void bounceInBounds() {
        // x holds the already updated position.x.
        float x = position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        if (x > CameraController.getRight() - CameraController.getWidth() * .05) {
            velocity.x = -velocity.x;
            position.x = CameraController.getRight() - CameraController.getWidth() * .05f;
        } else if (position.x < CameraController.getLeft() + CameraController.getWidth() * .05) {
            velocity.x = -velocity.x;
            position.x = CameraController.getLeft() + CameraController.getWidth() * .05f;
        }
        if (position.y > CameraController.getBottom() - CameraController.getHeight() * .05) {
            velocity.y = -velocity.y;
            position.y = CameraController.getBottom() - CameraController.getHeight() * .05f;
        } else if (position.y < CameraController.getTop() + CameraController.getHeight() * .05) {
            velocity.y = -velocity.y;
            position.y = CameraController.getTop() + CameraController.getHeight() * .05f;
        }
    }

    public final void paintAnimation(PolygonSpriteBatch w, Vector22 origin) {
        SpineAnimator.drawSkeletonAt(w,animation.skeleton.skeleton,origin);
    }

    @Override
    public void createParachuteObject() {
        super.createParachuteObject();
    }

    /**
     * Each value comes from the entity properties first, then from the CSV. A key missing from
     * both gives null: parseFloat then throws, while parseBoolean returns false.
     */
    public final void readConfig() {
        currentHP = Float.parseFloat(getConfig("HP"));
        maxHP = currentHP;
        gravity = Float.parseFloat(getConfig("gravity"));
        maxVelocityY = Float.parseFloat(getConfig("maxDownwardVelocity"));
        flySpeed = Float.parseFloat(getConfig("flySpeed"));
        isRandom = Boolean.parseBoolean(getConfig("isRandom"));
        removeOnTimer = Boolean.parseBoolean(getConfig("removeOnTimer"));
        jumpSpeedY = Float.parseFloat((getConfig("jumpHeight")));
        jumpSpeedX = Float.parseFloat((getConfig("jumpSpeed")));
        moveInScreen = Boolean.parseBoolean(getConfig("moveInScreen"));
        // Names containing "Ad" take gravity and maximum fall speed straight from the CSV,
        // ignoring entity overrides. Their variant comes from a random entry of the
        // comma-separated powerUpList (for "A,B", either A or B), or else from randomChaserGun.
        if (MathUtil.contains(this.name, "Ad")) {
            gravity = Float.parseFloat((String) sharedConfig.properties.get("adGravity"));
            maxVelocityY = Float.parseFloat((String) sharedConfig.properties.get("adMaxDownwardVelocity"));
            currentHP = Float.parseFloat((getConfig("HPAdPowerUp")));
            maxHP=currentHP;
            isAdPowerUp = true;
            if (entityMapInfo.properties.containsKey("powerUpList")) {
                String powerUps = (String) entityMapInfo.properties.get("powerUpList");
                String[] powerUpList = MathUtil.splitString(powerUps, ",");
                variant = powerUpList[StringIds.randomInt(powerUpList.length)];
            } else variant = randomChaserGun();
        }
    }

    /**
     * Because getOrDefault evaluates its default eagerly, the CSV value is read even when the
     * entity has an override.
     */
    public String getConfig(String key) {
        return (String) entityMapInfo.properties.getOrDefault(key, (String) sharedConfig.properties.get(key));
    }

    /**
     * Needs readConfig to have run first (for isRandom, moveInScreen and flySpeed) and phaseTimer
     * to exist (for playAnimation). A name such as "PowerUpVariant2.17" is cut to
     * "PowerUpVariant2" before the animation lookup. moveInScreen sets an equal diagonal velocity
     * for bouncing.
     */
    public void setupAnimation() {
        animation = new SkeletonAnimation(this,GameAssets.powerUpAnim);
        String data = isRandom ? randomChaserGun() : name;
        if (data.contains(".")) data = data.substring(0, data.indexOf("."));
        if (moveInScreen) velocity.set(flySpeed, flySpeed);
        key = BoosterRegistry.nextKey();
        playAnimation(StringIds.getId(data));
        animation.updateBone();
        collision = new BoxCollision(this);
        // Shift the box far off the object so it never triggers on its own
        BoxCollision bounds = collision.boxShape;
        bounds.offsetX = -2000;
        bounds.offsetY = -2000;
        collision.setLayer("layerPowerUp");
    }

    /**
     * When removeOnTimer is set, starting the animation also starts the expiry sequence.
     */
    public final void playAnimation(int id) {
        animation.playAnimation(id, false, -1);
        if (removeOnTimer) phaseTimer.start();
    }

    /**
     * While airborne, x drifts by jumpSpeedX. While velocity.y is negative (the sign the flying
     * constructor sets), collisions are switched off, so a freshly spawned item can only be picked
     * up after it turns around.
     */
    public final void updateCollisionLayer() {
        if (!isOnGround) position.x += jumpSpeedX * deltaTime;
        if (velocity.y < 0) collision.setLayer("ignoreCollisions");
        else collision.setLayer("layerPowerUp");
    }

    /**
     * initialize must come before the velocity assignment, because jumpSpeedY is read from config
     * inside it.
     */
    public PowerUp(EntityMapInfo mapInfo, boolean flying) {
        super(112, mapInfo);
        initialize();
        if (flying) velocity.y = -jumpSpeedY;
        this.flying = flying;
        drawOrder = 80f;
    }

    /**
     * The order matters: the config must exist before readConfig, and readConfig's values are
     * needed by setupAnimation.
     */
    public void initialize() {
        GameAssets.loadPowerUpAnim();
        SoundManager.loadSounds();
        loadConfigs();
        readConfig();
        setupAnimation();
        targetable = false;
    }

    /**
     * Leaves the pause screen and removes the item without spawning a reward; onAdFailed does the
     * same.
     */
    @Override
    public void onAdClosed() {
        PauseScreen.exitPauseScreen();
        remove();
    }

    /**
     * Ignores objects already flagged for removal. Only an object with ID 100 that the world
     * reports as the player collider counts. The method always returns false.
     */
    @Override
    public boolean onCollision(AnimatedGameObject other) {
        if (shouldRemove()) return false;
        if (other.ID == 100 && GameplayView.gameWorld.isPlayerCollider(other)) {
            if (isAdPowerUp) collect();
            else attracted = true;
        }
        return false;
    }

    /**
     * Only when the item belongs to a wave does it send event 607 through onExternalEvent, which
     * relays it to that wave.
     */
    @Override
    public void onDestroy() {
        if(parentWave != null)
            onExternalEvent(607, this);

    }

    /**
     * Events 606 and 607 are forwarded to parentWave, so these two need parentWave to be non-null.
     */
    @Override
    public void onExternalEvent(int eventType, GameObject sender) {
        super.onExternalEvent(eventType, sender);
        switch (eventType) {
            case 606:
                parentWave.onExternalEvent(606, parentWave);
                break;
            case 607:
                parentWave.onExternalEvent(607, parentWave);
                break;
        }
    }

    @Override
    public void onSleep() {
        super.onSleep();
        setRemove(wasPainted);
    }

    @Override
    public void onAdFailed() {
        PauseScreen.exitPauseScreen();
        remove();
    }

    /**
     * While paused, the timeline VFX is hidden and nothing is drawn, so wasPainted stays
     * unchanged. While lifeTimer runs, the sprite is drawn only when ticks % 10 is 5 to 9, which
     * makes it blink in a ten-tick cycle.
     */
    @Override
    public void paint(PolygonSpriteBatch w, Vector22 origin) {
        if (CameraController
                .isPaused()) {
            showTimelineVFX(false);
            return;
        } else showTimelineVFX(true);
        if (lifeTimer.isRunning()) {
            if (lifeTimer.getTicks() % 10 >= 5) {
                paintAnimation(w, origin);
            }
        } else paintAnimation(w, origin);
        wasPainted = true;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch w, Vector22 origin) {
        collision.paint(w, origin);
        drawBounds(w, origin);
    }

    @Override
    public void onRewarded() {

        Debug.log("//** Giving In Game reward");
        giveReward();
    }

    /**
     * The assignment inside the condition stores keepAlive; it defaults to true when the property
     * is absent, and a true value registers the object with the engine.
     */
    @Override
    public void setKeepAlive() {
        if (keepAlive = Boolean.parseBoolean((String) this.entityMapInfo.properties.getOrDefault("keepAlive", String.valueOf(true)))) {
            GameEngine.getEngine().addKeepAlive(this);
        }
    }

    /**
     * An object flagged for removal is updated even when the camera-bounds check in super would
     * skip it.
     */
    @Override
    public boolean shouldUpdateObject(Rect cameraBounds) {
        return shouldRemove() || super.shouldUpdateObject(cameraBounds);
    }

    /**
     * While paused, only the bones are refreshed. Otherwise the object bounces in bounce mode; in
     * other cases it falls and checks ground and side collisions while falling or at rest. Once
     * grounded, it detaches from a parent with ID 111, runs its timers and follows the ground.
     */
    @Override
    public void update() {
        if (CameraController.isPaused()) {
            animation.updateBone();
            return;
        }
        if(isAdPowerUp)setRemove(true);
        if ((GameBootstrap.adsRemoved) && isAdPowerUp) setRemove(true);
        if (moveInScreen) {
            updateTimers();
            bounceInBounds();
        } else {
            Physics.applyGravity(gameObject);
            if (velocity.y >= 0) {
                Physics.checkCollisions(gameObject,
                        CollisionFlags.FLAG_GROUND | CollisionFlags.FLAG_SIDE);
                if (isOnGround) {
                    if (parent.ID == 111) breakFromParent();
                    updateTimers();
                    followPlayerMotion();
                }
            } else isOnGround = false;
        }
        if(flying) updateCollisionLayer();
        // The distance is measured before this frame's lerp. Example: at attractSpeed 0.3, x 0
        // moves toward a level x of 1000 and lands on 300. Within 400 units, the item grants its
        // boosters, plays the pickup VFX on the level object and removes itself.
        if (attracted && !GameplayView.gameWorld.getLevel().isDead()) {
            float dist = MathUtil.distance(GameplayView.gameWorld.getLevel().position, this.position);
            position.x = MathUtil.lerp(position.x, GameplayView.gameWorld.getLevel().position.x, attractSpeed);
            position.y = MathUtil.lerp(position.y, GameplayView.gameWorld.getLevel().position.y, attractSpeed);
            attractSpeed += 0.01f;
            if (dist < 400f) {
                SoundManager.playSoundWithVolume(222, 1f, false);
                grantPickupBonus(GameplayView.gameWorld.getLevel());
                AdditiveVFX.createAdditiveVFX(StringIds.getId("powerupTaken"), 0f, 0f, true, 1, 0f, 1f, false, 1f, 1f, 1f, 1f, 1, GameplayView.gameWorld.getLevel(), false, null, (int) (GameplayView.gameWorld.getLevel().drawOrder - 5f));
                setRemove(true);
            }
        }

        // The collision box is updated after the bones so it follows this frame's pose.
        animation.updateBone();
        collision.update();
    }

    /**
     * Width is scaled by 5 and height by 1. For example, a width of 20 at scale 1 gives left = x -
     * 50 and right = x + 50.
     */
    @Override
    public void updateObjectBounds() {
        if (animation != null) {
            left = position.x - animation.
                    getWidth() * getScaleX() * 5f / 2f;
            right = position.x + animation.
                    getWidth() * getScaleX() * 5f / 2f;
            top = position.y - animation.
                    getHeight() * getScaleY() * 1f / 2f;
            bottom = position.y + animation.
                    getHeight() * getScaleY() * 1f / 2f;
        }
    }
}
