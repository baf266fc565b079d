/*
 * Drives a map-placed mine enemy that detonates when the player comes within range. The
 * constructor loads the configuration first, so detonateInterval is set before initVisuals builds
 * the timer from it. initAnimationIds comes after initVisuals because it plays on the animation
 * created there. In updateAI, the player coming within attackRange switches to the active
 * animation and starts the countdown; when the timer ticks, explode adds explosionFrame to the map
 * and removes the mine. Damage and player touch are both ignored, so the mine is only removed
 * through its own detonation.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class LandMine extends Enemy {
    public int idleAnim;
    public int activeAnim;
    public float detonateInterval;
    public Timer detonateTimer;
    /**
     * Static and loaded from the CSV on the first construction only, then shared by every mine.
     * Map attributes override it field by field.
     */
    public static ConfigrationAttributes attributes;
    public boolean exploded = false;
    public float attackRange;

    public LandMine(EntityMapInfo mapInfo) {
        super(91, mapInfo);
        this.isCollidable = true;
        this.isDestroyed = false;
        this.layerIndex = layerIndex;
        loadConfigValues();
        initVisuals();
        initAnimationIds();
        explosionFrame = new ExplosionFrame();
    }

    @Override
    public boolean isInRange() {
        // The comparison is strict: with a range of 300, a player at 299.9 triggers the mine and
        // one at exactly 300 does not.
        return Utility.distanceBetween(ViewGameplay.playerQuery.getPlayer().position, position) < attackRange;
    }

    @Override
    public void applyDamage(Entity attacker, float damage) {

    }

    @Override
    public void onPlayerTouch(GameObject obj) {

    }

    @Override
    public void release2() {
        // The exploded flag guards against re-entry while super.release2 runs. It is reset
        // afterwards so a later release goes through again.
        if (exploded) return;
        exploded = true;
        if (detonateTimer != null) {
            detonateTimer.clearBusy();
        }
        detonateTimer = null;
        super.release2();
        exploded = false;
    }

    @Override
    public void drawSkeleton3(PolygonSpriteBatch g, Point cameraPosition) {
        // Skips drawing once explode has flagged the mine as removed.
        if (isRemovedFlag()) return;
        EnemyUtils.renderSkeleton(this, g, cameraPosition);
    }

    @Override
    public void updateAI() {
        // Path movement runs only when a path is assigned.
        if (path != null)
            moveWithTrajectory();

        // The isRunning check stops the countdown from being restarted on every frame while the
        // player stays in range.
        if (isInRange() && !detonateTimer.isRunning()) {
            animation.play(activeAnim, false, -1);
            detonateTimer.restart();
        }
        if (detonateTimer.tick()) {
            explode();
        }

        collision.updateBounds();
        animation.update();

    }

    public void explode() {

        // The explosion is added to the map's entity and collision lists before the mine removes
        // itself.
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), explosionFrame, null);
        this.setRemoved(true);
    }

    public void initVisuals() {
        BitmapCacher.loadLandMines();
        this.animation = new SkeletonAnimation(this, BitmapCacher.landMinesSkeleton, true);
        this.collision = new CollisionAABB(this, 6 * 10, 0);
        this.collision.setLayer("enemyLayer");
        // Uses detonateInterval, which loadConfigValues has already set; calling this earlier
        // would build the timer from 0.
        this.detonateTimer = new Timer(detonateInterval);
        String pathType = null;
        // Defaults to "loop". Matching is case-insensitive: "pingPong" sets pathMode 1, "once"
        // sets 2, and any other value leaves pathMode as it was.
        if (mapInfo.attributes.containsKey("pathType")) {
            pathType = mapInfo.attributes.get("pathType");
        } else {
            pathType = "loop";
        }
        if (pathType.equalsIgnoreCase("pingPong")) {
            pathMode = 1;
        } else if (pathType.equalsIgnoreCase("once")) {
            pathMode = 2;
        }
        setOnGround = true;
    }

    public void loadConfigValues() {
        if (attributes == null) {
            attributes = new ConfigrationAttributes("Configs/GameObjects/enemies/WaterEnemy/EnemyWaterMines.csv");
        }
        // Both maxHealth and health take the same value: the map's "HP" if present, otherwise the
        // CSV value.
        this.maxHealth = this.health = Float.parseFloat(mapInfo.attributes.getOrDefault("HP", attributes.hp + ""));
        // The damage value is stored in the angle field.
        angle = Float.parseFloat(mapInfo.attributes.getOrDefault("damage", attributes.damage + ""));
        attackRange = Float.parseFloat(mapInfo.attributes.getOrDefault("range", attributes.range + ""));
        this.detonateInterval = Float.parseFloat(mapInfo.attributes.getOrDefault("timeInterval", attributes.timeInterval + ""));
        this.speedScale = Float.parseFloat(mapInfo.attributes.getOrDefault("speed", attributes.speed + ""));
        //gravity Config.
        this.offsetX = Float.parseFloat(mapInfo.attributes.getOrDefault("gravity", attributes.gravity + ""));
        // offsetX receives the gravity value and offsetY the maximum downward velocity, each with
        // the same map-then-CSV fallback.
        this.offsetY = Float.parseFloat(mapInfo.attributes.getOrDefault("maxDownwardVelocity", attributes.maxDownwardVelocity + ""));
        boolean applyGravity = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("applyGravity", "false"));

    }

    public final void initAnimationIds() {
        // Layer 1 uses the a-prefixed animation pair and every other layer uses the b-prefixed
        // pair. The idle animation then plays before the root bone is loaded.
        if (layerIndex == 1) {
            idleAnim = Constants.WATER_MINE.aFly;
            activeAnim = Constants.WATER_MINE.aFly2;
        } else {
            idleAnim = Constants.WATER_MINE.bFly;
            activeAnim = Constants.WATER_MINE.bFly2;
        }
        this.animation.play(idleAnim, false, -1);
        loadRootBone();
    }
}
