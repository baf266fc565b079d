/*
 * Shows a magnet power-up that follows the player's body bone and expires after a configured time.
 * initialize loads the shared power-up skeleton, reads the coin lerp values and the duration
 * through readConfigFloat, starts the timer and registers this object as the static instance. Each
 * updateBody snaps the magnet to the player; when the timer fires, it removes the magnet, resets
 * the booster overlay and clears instance. The timer, lerp values and instance are static, so a
 * new magnet replaces the previous one's timer, and clearInstance or deactivate stop it from
 * outside.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.skinSelectSprint.BoosterManager;
import com.taltavik.newgameproject.skinSelectSprint.RemoteConfigReader;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class MagnetSecondayPowerUp extends SecondayPowerUpParent {
    /**
     * Shared by every magnet: initialize replaces it, and updateBody, deactivate, resume and
     * clearInstance all act on whichever timer was created last.
     */
    public static Timer magnetTimer;
    public static float coinLerpX;
    public static float coinLerpY;
    public ConfigrationAttributes attributes;
    public static MagnetSecondayPowerUp instance;

    public static MagnetSecondayPowerUp getInstance() {
        return instance;
    }

    public static void clearInstance() {
        if (magnetTimer != null) magnetTimer.stop();
        instance = null;
    }

    public MagnetSecondayPowerUp(int typeId, EntityMapInfo entityMapInfo) {
        super(typeId, entityMapInfo);
        initialize();
    }

    @Override
    public void deactivate() {
        magnetTimer.stop();
        this.setRemoved(true);
        ViewGameplay.getInstance().resetBoosterOverlay();
    }


    public void initialize() {
        attributes = BitmapCacher.boosterConfig;
        BitmapCacher.loadPowerUpSkeleton();
        this.animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);
        animation.spineSkeleton.setAnimation("magnet", true);
        this.collision = new CollisionAABB(this);
        collision.aabb.offsetX = 0;
        collision.aabb.offsetY = 0;
        this.collision.setLayer("playerLayer");
        coinLerpX = readConfigFloat("CoinLerpX", false);
        coinLerpY = readConfigFloat("CoinLerpY", false);
        // Only the duration passes true, so it is the only value routed through BoosterManager
        // when remote config is enabled.
        magnetTimer = new Timer(readConfigFloat("MagnetTimer", true));
        magnetTimer.restart();
        Player player = ViewGameplay.playerQuery.getPlayer();
        // This starting spot is offset by the player's collision size, and updateBody moves it
        // onto the body bone at the next update.
        this.position.x = player.position.x + player.collision.getWidth();
        this.position.y = player.position.y + player.collision.getHeight();
        instance = this;
    }

    /**
     * A value in this entity's map attributes wins over the booster config default for the same
     * key. For example, a map attribute of 12 for MagnetTimer gives 12 even if the config holds 8.
     * The text must parse as a float, or Float.parseFloat throws.
     */
    public final float readConfigFloat(String key, boolean shouldGetAmountForLocalConfig) {
        if (RemoteConfigReader.enabled && shouldGetAmountForLocalConfig) {
            return BoosterManager.getDuration("magnet", Float.parseFloat(this.mapInfo.attributes.getOrDefault(key, attributes.values.get(key))));
        }
        return Float.parseFloat(this.mapInfo.attributes.getOrDefault(key, attributes.values.get(key)));
    }

    public void resume() {
        this.setRemoved(false);
        magnetTimer.restart();
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraOffset) {
        // The root bone's scale and rotation are reapplied every frame, right before rendering.
        this.animation.spineSkeleton.skeleton.getRootBone().setScale(8);
        this.animation.spineSkeleton.skeleton.getRootBone().setRotation(-90);

        SpineSkeleton.render(g, animation.spineSkeleton.skeleton, cameraOffset);
        this.collision.draw(g, cameraOffset);
    }

    @Override
    public void updateBody() {
        this.animation.update();
        this.collision.updateBounds();
        Entity player = ViewGameplay.playerQuery.getPlayer();
        this.position.x = player.animation.spineSkeleton.skeleton.findBone("body").getWorldX();
        this.position.y = player.animation.spineSkeleton.skeleton.findBone("body").getWorldY();
        // The isEnabled check skips a timer that deactivate or clearInstance has already stopped.
        if (magnetTimer.isEnabled() && magnetTimer.update()) {
            magnetTimer.stop();
            this.setRemoved(true);
            ViewGameplay.getInstance().resetBoosterOverlay();
            instance = null;
        }
    }

    @Override
    public void handleAnimationEvent(int trackId, float value, String eventName) {

    }

    @Override
    public void handleEvent(int eventCode) {

    }

    @Override
    public void onReady() {
        this.left = this.position.x - this.collision.getWidth() / 2;
        this.right = this.position.x + this.collision.getWidth() / 2;
        this.top = this.position.y - this.collision.getHeight() / 2;
        this.bottom = this.position.y + this.collision.getHeight() / 2;
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onTick() {

    }

    @Override
    public boolean canInteractWith(GameObject gameObject) {
        return false;
    }
}
