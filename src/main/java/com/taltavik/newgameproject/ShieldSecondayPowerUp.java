/*
 * Runs a timed shield that sits on the player's body. Construction loads the looping "shield"
 * skeleton and an AABB collision on the player layer, starts the static shieldTimer and registers
 * the shield on the player and as the static instance. Each updateBody advances the animation,
 * moves the shield to the player's "body" bone and, once the timer completes, stops it, marks the
 * shield removed, resets the booster overlay and clears the instance. activate restarts a removed
 * shield's timer, and clearInstance stops the timer and drops the reference.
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

public class ShieldSecondayPowerUp extends SecondayPowerUpParent {
    /**
     * Static and shared by every shield; each setupShield replaces it, so the most recently built
     * shield owns the countdown.
     */
    public static Timer shieldTimer;
    public static ShieldSecondayPowerUp instance;
    public ConfigrationAttributes config;

    public ShieldSecondayPowerUp(int pid, EntityMapInfo mapInfo) {
        super(pid, mapInfo);
        setupShield();
    }

    public static ShieldSecondayPowerUp getInstance() {
        return instance;
    }

    public static void clearInstance() {
        // The null check lets clearInstance run before any shield has been built.
        if (shieldTimer != null) shieldTimer.stop();
        instance = null;
    }

    @Override
    public boolean canInteractWith(GameObject with) {
        return false;
    }

    @Override
    public void deactivate() {
        shieldTimer.stop();
        setRemoved(true);
        ViewGameplay.getInstance().resetBoosterOverlay();
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void handleAnimationEvent(int eventId, float animationTime, String eventName) {

    }

    @Override
    public void handleEvent(int eventID) {

    }

    @Override
    public void onTick() {

    }

    @Override
    public void onReady() {
        // Square bounds around the position from the collision size: a 100-wide box at x 500 gives
        // left 450 and right 550.
        left = position.x - collision.getWidth() / 2.0f;
        right = position.x + collision.getWidth() / 2.0f;
        top = position.y - collision.getHeight() / 2.0f;
        bottom = position.y + collision.getHeight() / 2.0f;
    }

    public void setupShield() {

        config = BitmapCacher.boosterConfig;
        BitmapCacher.loadPowerUpSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);
        animation.spineSkeleton.setAnimationByNameLooping("shield", true);
        collision = new CollisionAABB(this);
        collision.aabb.offsetX = 0;
        collision.aabb.offsetY = 0;
        collision.setLayer("playerLayer");
        // Passes remote as true, so with remote config enabled the duration comes from
        // BoosterManager with 25.0f as the fallback argument.
        shieldTimer = new Timer(readDuration("ShieldTimer", true));
        shieldTimer.restart();
        Player player = ViewGameplay.playerQuery.getPlayer();
        player.shieldEntity = this;
        // Starting spot is offset from the player by one collision width and height; updateBody
        // overwrites it with the body bone position on the first update.
        position.x = player.position.x + player.collision.getWidth();
        position.y = player.position.y + player.collision.getHeight();
        instance = this;
    }

    /**
     * With remote config enabled and remote true, the booster duration is used. Otherwise the map
     * attribute wins over the shared config value, which getOrDefault looks up eagerly.
     * Float.parseFloat throws NullPointerException when both are absent and NumberFormatException
     * on non-numeric text.
     */
    public final float readDuration(String attributeName, boolean remote) {
        if (RemoteConfigReader.enabled) {
            return remote ? BoosterManager.getDuration("shield", 25.0f) : Float.parseFloat(mapInfo.attributes.getOrDefault(attributeName, config.attributes.get(attributeName)));
        }
        return Float.parseFloat(mapInfo.attributes.getOrDefault(attributeName, config.attributes.get(attributeName)));
    }

    public void activate() {
        setRemoved(false);
        shieldTimer.restart();
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
        // The root bone's scale and rotation are set again on every draw, before the skeleton is
        // drawn.
        animation.spineSkeleton.skeleton.getRootBone().setScale(8.0f);
        animation.spineSkeleton.skeleton.getRootBone().setRotation(-90.0f);
        SpineSkeleton.drawAtPoint(g, animation.spineSkeleton.skeleton, cameraPoint);
        collision.debugDraw(g, cameraPoint);
    }

    @Override
    public void updateBody() {
        animation.update();
        collision.updateBounds();
        Entity player = ViewGameplay.playerQuery.getPlayer();
        position.x = player.animation.spineSkeleton.skeleton.findBone("body").getWorldX();
        position.y = player.animation.spineSkeleton.skeleton.findBone("body").getWorldY();
        // The isRunning check keeps a stopped timer from ending the shield a second time.
        if (shieldTimer.isRunning() && shieldTimer.tick()) {
            shieldTimer.stop();
            setRemoved(true);
            ViewGameplay.getInstance().resetBoosterOverlay();
            instance = null;
        }
    }
}
