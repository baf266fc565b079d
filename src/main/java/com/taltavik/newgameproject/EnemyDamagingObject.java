/*
 * Map-placed hazard that damages whatever touches it and can spawn a hit effect where the damage
 * landed. The constructor reads bounds, then loads a CSV configuration shared by every instance.
 * It takes HP, damage and the animation name from map attributes, falling back to that shared
 * config, and builds a placeholder animation and a collision on the "environmentalDamage" layer.
 * Each AI update refreshes the collision bounds, and touch handling chooses between plain damage
 * and damage with an effect by target kind. A "remove" switch float toggles removal.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class EnemyDamagingObject extends Enemy {
    /**
     * Loaded on first construction and kept for all later instances until init disposes it.
     */
    public static ConfigrationAttributes sharedConfig;
    public boolean isDisposing = false;

    public int animationId;

    public EnemyDamagingObject(EntityMapInfo mapInfo) {
        super(351, mapInfo);
        rotation = mapInfo.rotation[0];
        // Holds the sign of scale x as -1, 0 or 1; the test sizeIndex == -1 becomes a boolean
        // argument to VFX.spawn.
        sizeIndex = Utility.signWithZero(mapInfo.scale[0]);
        isActive = true;
        setBoundsFromInfo(mapInfo);

        // Load attributes & config
        loadConfig();
        // loadConfig must run before this and before initAnimation, since it creates sharedConfig,
        // which getConfigString reads. initAnimation also builds the collision from
        // mapInfo.bounds.
        applyAttributes(mapInfo.attributes);
        initAnimation();
        onReady();

        isLocked = false;
        isDestroyed = false;
    }

    public static void init() {
        // Disposes and drops the shared config so the next constructed instance reads the CSV
        // again.
        if (sharedConfig != null) sharedConfig.dispose();
        sharedConfig = null;
    }

    @Override
    public void release2() {
        if (isDisposing) return;
        isDisposing = true;

        super.release2();
        isDisposing = false;
    }

    @Override
    public void drawSkeleton3(PolygonSpriteBatch g, Point cPos) {
        collision.debugDraw(g, cPos);
    }

    @Override
    public void onAnimEvent(int eventID) {
    }

    @Override
    public void onPlayerTouch(GameObject other) {
        // Targets with no health left are skipped. A target whose enemy is human always takes
        // damage with an effect. Type id 100 is cast to Player and is only hurt while attacking.
        // Anything else takes damage without an effect.
        if (other.health > 0) {
            if (other.enemy != null && other.enemy.isHuman) {
                damageAndSpawnVfx(other);
            } else if (other.typeId == 100) {
                if (((Player) other).isAttacking()) {
                    damageAndSpawnVfx(other);
                }
            } else damageTarget(other);
        }
    }

    @Override
    public void applyDamage(Entity other, float dmg) {
        // The dmg value is not used; only entities on layer 2 get onChildAdded with code 12 and
        // this object.
        if (other.layerIndex == 2)
            other.onChildAdded(12, this);
    }

    @Override
    public void updateAI() {
        // Keeps the collision shape in step with any movement of the object.
        collision.updateBounds();
    }

    public final void setBoundsFromInfo(EntityMapInfo mapInfo) {
        left = position.x + mapInfo.bounds[0];
        right = position.x + mapInfo.bounds[2];
        top = position.y + mapInfo.bounds[1];
        bottom = position.y + mapInfo.bounds[3];
    }

    public final void damageAndSpawnVfx(GameObject target) {
        float oldHP = target.health;
        damageTarget(target);
        // The effect spawns only if health actually fell, so 50 dropping to 40 spawns one while 50
        // staying at 50 does not. It is placed one z step above the target.
        if (oldHP > target.health) {
            Entity vfx = VFX.spawn(animationId, target.position, false, 1, rotation, getScaleX(), sizeIndex == -1, this);
            if (vfx != null) vfx.zOrder = target.zOrder + 1;
        }
    }

    public final void damageTarget(GameObject other) {
        // Damage is delivered by passing code 10 and this object to the target's onChildAdded; the
        // target decides what that does.
        other.onChildAdded(10, this);
    }

    public void initAnimation() {
        animation = new Animation() {
            @Override
            public void play(int index, boolean loop, int priority) {

            }

            @Override
            public void setFrame(int frame) {

            }

            @Override
            public void update() {

            }

            @Override
            public int getCurrentFrame() {
                // As in EmptyObject, the height stands in for the current frame and the width for
                // the frame count.
                return (int) (bottom - top);
            }

            @Override
            public int getFrameCount() {
                return (int) (right - left);
            }


            @Override
            public void deallocate() {

            }
        };

        // The collision is created here, after the animation, using the raw map bounds.
        initCollision();
    }

    public void loadConfig() {
        // The CSV is loaded only once. Concatenating with "" turns the config number into the
        // default text for the HP attribute.
        if (sharedConfig == null) sharedConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/DamagingObject.csv");
        maxHealth = Float.parseFloat(mapInfo.attributes.getOrDefault("HP", "" + sharedConfig.hp));
        health = maxHealth;
        // The damage value is stored in the angle field.
        angle = Float.parseFloat(mapInfo.attributes.getOrDefault("damage", "" + sharedConfig.damage));

        String str = getConfigString("animationName");
        // The animation name, from the map or the config, is hashed into the id later passed to
        // VFX.spawn.
        animationId = PlatformService.hashString(str);
    }

    public String getConfigString(String key) {
        // A map attribute wins over the config entry with the same key.
        return (mapInfo.attributes.getOrDefault(key, sharedConfig.attributes.get(key)));
    }

    public final void initCollision() {
        collision = new CollisionBlender(this, mapInfo.bounds);
        collision.setLayer("environmentalDamage");
    }

    @Override
    public void onSwitchFloat(Switch_v2 sw, String property, float value) {
        if (property.equalsIgnoreCase("remove"))
            setRemoved(value == 1 ? true : false);
    }

    @Override
    public void drawBehind(PolygonSpriteBatch g, Point cPos) {
        // Debug outline of the box, shifted by the camera position.
        Bitmap.drawLine(g, left - cPos.x, top - cPos.y, left - cPos.x, bottom - cPos.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(g, left - cPos.x, top - cPos.y, right - cPos.x, top - cPos.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(g, left - cPos.x, bottom - cPos.y, right - cPos.x, bottom - cPos.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(g, right - cPos.x, bottom - cPos.y, right - cPos.x, top - cPos.y, 3, 255, 0, 255, 255);
    }

    @Override
    public void handleCinematicEvent(String evtName, String[] data, Cinematic caller) {
    }

    @Override
    public void onTimelineEnd() {
    }

    @Override
    public void initSpawn() {
    }

    @Override
    public void onReady() {
        // Recomputes the box from the current position.
        setBoundsFromInfo(mapInfo);
    }

    public final void applyAttributes(DictionaryKeyValue<String, String> attr) {
    }


}
