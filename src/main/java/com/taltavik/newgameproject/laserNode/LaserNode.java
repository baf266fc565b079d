/*
 * Implements a destructible laser emitter that pairs with another node to project a
 * LaserBeamLegacy between them. A node whose map attributes list names under "belongsTo" links
 * each named node during readEntitiesToDraw. The named node gets this one as anchorNode and owns
 * the beam, and this node records it as linkedNode. Each tick, the anchored node rebuilds the
 * beam's collider and endpoints from both positions and switches the beam on and off with
 * triggerTimer and durationTimer, until a switch "activate" event takes control. Settings come
 * from the node's own map attributes, falling back to the CSV attributes shared by all nodes.
 */
package com.taltavik.newgameproject.laserNode;

import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LaserBeamLegacy;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class LaserNode extends Enemy {
    /**
     * Shared config loaded once by loadStatic; init releases it and clearStatic drops it, so the
     * next node reloads the CSV.
     */
    public static ConfigrationAttributes attributes;
    /**
     * Set by the node that links this one. While it is non-null, this node owns beam and runs the
     * timers in updateAI.
     */
    public LaserNode anchorNode;
    public LaserNode linkedNode;
    public LaserBeamLegacy beam;
    public AdditiveVFX endVfx;
    public boolean disposed3 = false;
    public boolean visible = true;
    public float triggerTime;
    public float laserDuration;
    public Timer triggerTimer;
    public Timer durationTimer;
    public VFXData explosionData;
    public String laserAnimName;
    public boolean animated = true;
    public boolean destroyed = false;
    public boolean activatedBySwitch;

    public LaserNode(EntityMapInfo entityMapInfo) {
        super(337, entityMapInfo);
        isDestroyed = false;
        BitmapCacher.loadLaserNodeSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.laserNodeSkeleton);
        // loadStatic must come before loadConfigValues, whose fallbacks read attributes. The
        // timers are built after both so they use triggerTime and laserDuration.
        loadStatic();
        loadConfigValues();
        animation.play(Constants.LASER.IDLE, false, -1);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        collision.setLayer("enemyLayer");
        health = maxHealth;
        triggerTimer = new Timer(triggerTime);
        durationTimer = new Timer(laserDuration);
        rotation = Utility.normalizeAngle(rotation);
        animation.spineSkeleton.skeleton.findBone("B");
        activatedBySwitch = false;
        isDestroyed = true;
    }

    public static void init() {
        if (LaserNode.attributes != null) LaserNode.attributes.deallocate();
        LaserNode.attributes = null;
    }

    public static void clearStatic() {
        LaserNode.attributes = null;
    }

    public static void loadStatic() {
        if (attributes != null) return;
        attributes = new ConfigrationAttributes("Configs/GameObjects/laserNode.csv");
    }

    @Override
    public void release2() {
        // Anchor and linked nodes point at each other, so releasing a partner calls back into this
        // node. disposed3 makes that inner call return at once, and resetting it afterwards allows
        // a later release.
        if (disposed3) return;
        disposed3 = true;

        if (anchorNode != null)
            anchorNode.release2();
        anchorNode = null;
        if (linkedNode != null)
            linkedNode.release2();
        linkedNode = null;
        if (beam != null)
            beam.release2();
        beam = null;
        if (triggerTimer != null)
            triggerTimer.clearBusy();
        triggerTimer = null;
        if (durationTimer != null)
            durationTimer.clearBusy();
        durationTimer = null;
        if (endVfx != null)
            endVfx.release2();
        endVfx = null;

        super.release2();
        disposed3 = false;
    }

    @Override
    public void readEntitiesToDraw() {
        super.readEntitiesToDraw();
        // Linking looks nodes up by name in PolygonMap.entities, so those nodes must already be
        // in the map.
        if (mapInfo.attributes.get("belongsTo") != null)
            linkSlaves();
    }

    @Override
    public void updateAI() {
        animation.spineSkeleton.skeleton.getRootBone().setScale(this.getScaleX(), getScaleY());

        // While inactive and attached to a bone, the node copies the bone's world position and
        // scale.
        if (parentBone != null && !isActive) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

        if (!destroyed && path != null) {
            moveWithTrajectory();
        }

        // The node that owns the link faces 180 degrees from its partner. The anchored node faces
        // its anchor, offset by -90 degrees.
        if (linkedNode != null)
            rotation = linkedNode.rotation + 180;
        else
            rotation = ((float) Utility.negativeAngleBetweenPoints(position, anchorNode.position)) - 90;


        // When activated by a switch, the trigger timers are ignored.
        if (anchorNode != null) {
            updateBeamPoints();

            // The two timers alternate: when the trigger expires the beam turns on and the
            // duration starts, and when the duration expires the beam turns off and the trigger
            // restarts. After a switch "activate" event, both expiry branches are skipped, so the
            // switch alone decides the beam state.
            if (triggerTimer.advance(skeletonSpeed) && !activatedBySwitch) {
                if (animated)
                    animation.play(Constants.LASER.LASER_ON, true, -1);
                else
                    animation.play(Constants.LASER.IDLE, true, -1);
                beam.setActive(true);
                durationTimer.restart();
                triggerTimer.stop();
            }

            if (durationTimer.advance(skeletonSpeed) && !activatedBySwitch) {
                // Frame 1 of the end VFX is shown when the beam shuts off.
                if (endVfx != null)
                    endVfx.animation.setFrame(1);
                if (animated)
                    animation.play(Constants.LASER.LASER_OFF, true, -1);
                else
                    animation.play(Constants.LASER.IDLE, true, -1);
                beam.setActive(false);
                durationTimer.stop();
                triggerTimer.restart();
            }

        }
        animation.update();
        collision.updateBounds();
    }

    @Override
    public void onTimelineEnd() {
        // At the end of a timeline, the node snaps to its parent bone and re-aims at its anchor
        // before updating.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

        if (anchorNode != null) {
            updateBeamPoints();
            rotation = ((float) Utility.negativeAngleBetweenPoints(position, anchorNode.position)) - 90;
        }
        updateHitFlash();
        animation.update();
        collision.updateBounds();
        super.onTimelineEnd();
    }

    @Override
    public void drawSkeleton3(PolygonSpriteBatch gr, Point offset2) {
        if (visible)
            EnemyUtils.renderSkeleton(this, gr, offset2);
        collision.debugDraw(gr, offset2);
    }

    @Override
    public void applyDamage(Entity gameObjectB, float damage) {
        // Damage is ignored while the node has a beam that is inactive; nodes without a beam
        // always take damage. For example, health 10 hit for 12 ends at -2, and the node is
        // removed.
        if(beam != null && (!beam.isActive5())) return;

        super.applyDamage(gameObjectB, damage);

        health -= damage;

        if (health <= 0) {
            setRemoved(true);
        }

    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return super.isVisibleIn(rect);
    }

    @Override
    public void onActivated() {
        super.onActivated();
    }

    @Override
    public void onReady() {
        super.onReady();
    }

    @Override
    public void postUpdate() {
        super.postUpdate();
        destroyLinked();
    }

    @Override
    public void onSwitchFloat(Switch_v2 sw, String name, float value) {
        // An "activate" value of 1 turns the beam on and any other value turns it off. Either way
        // activatedBySwitch stays true from then on. "movespeed" sets speedScale, and "destroy"
        // explodes this node and removes both partners.
        if (name.equals("activate")) {
            activatedBySwitch = true;
            if (value == 1) {
                if (beam != null)
                    beam.setActive(true);
            } else {
                if (beam != null)
                    beam.setActive(false);
            }
        } else if (name.equals("movespeed")) {
            speedScale = value;
        } else if (name.equals("destroy")) {
            destroyLinked();
        }
    }

    @Override
    public void handleCinematicEvent(String name, String[] value, Cinematic cm) {
        // Unlike the switch path, this does not set activatedBySwitch, so the timers keep toggling
        // the beam afterwards.
        if (name.equals("activate")) {
            if (beam != null)
                beam.setActive(true);
        } else if (name.equals("deactivate")) {
            if (beam != null)
                beam.setActive(false);
        }
    }

    public final void destroyLinked() {
        explode();
        // Partners are only marked removed here; their resources are freed through release2.
        if (anchorNode != null)
            anchorNode.setRemoved(true);
        if (linkedNode != null)
            linkedNode.setRemoved(true);
    }

    public final void linkSlaves() {
        // The value is split on commas, and each name must map to a LaserNode in
        // PolygonMap.entities. A node that already has an anchor is reported instead of relinked.
        // With several names, linkedNode ends as the last one linked.
        String[] keys = Utility.splitString(mapInfo.attributes.get("belongsTo"), ",");
        for (String name : keys) {
            LaserNode node = (LaserNode) PolygonMap.entities.get(name);
            if (node.anchorNode == null) {
                node.anchorNode = this;
                linkedNode = node;
                animation.play(Constants.LASER.IDLE, false, -1);
                // The beam takes this node's typeId and mapInfo but the slave's angle (loaded from
                // "damage"), maxVolume and animation name. It sits one z step below the lower of
                // the two nodes and is enabled only if both nodes are visible.
                node.beam = new LaserBeamLegacy(typeId, mapInfo, node.angle, node.maxVolume, node.laserAnimName);
                node.beam.setZOrder(Math.min(node.zOrder, node.anchorNode.zOrder) - 1);
                node.beam.setSetActiveOrDamaging(node.visible && node.anchorNode.visible);

                // The beam is removed from the map's entities, then placed and its trigger cycle
                // started through the owning node.
                PolygonMap.getInstance().removeEntity(node.beam);
                node.updateBeamPoints();
                node.triggerTimer.restart();

            } else
                GameError.report("Only One slave Allowed for node = " + this.name);
        }
    }

    public final void loadConfigValues() {
        // Each value takes the node's own map attribute when present, otherwise the CSV value.
        // angle stores "damage". The two timer values go through Integer.parseInt, so a value such
        // as "1.5" throws NumberFormatException.
        maxHealth = mapInfo.attributes.containsKey("HP") ? Float.parseFloat(mapInfo.attributes.get("HP")) : attributes.hp;
        angle = mapInfo.attributes.containsKey("damage") ? Float.parseFloat(mapInfo.attributes.get("damage")) : attributes.damage;
        speedScale = mapInfo.attributes.containsKey("movespeed") ? Float.parseFloat(mapInfo.attributes.get("movespeed")) : attributes.speed;
        visible = Boolean.parseBoolean((mapInfo.attributes.containsKey("isVisible") ? mapInfo.attributes : attributes.values).get("isVisible"));
        triggerTime = Integer.parseInt((mapInfo.attributes.containsKey("triggerTimer") ? mapInfo.attributes : attributes.values).get("triggerTimer"));
        laserDuration = Integer.parseInt((mapInfo.attributes.containsKey("laserDurationTimer") ? mapInfo.attributes : attributes.values).get("laserDurationTimer"));
        animated = Boolean.parseBoolean((mapInfo.attributes.containsKey("isAnimated") ? mapInfo.attributes : attributes.values).get("isAnimated"));

        // When neither source has an entry, the explosion defaults to "inAirExplosionBIG" and the
        // laser animation to "default".
        explosionData = VFXData.parseDefault((String) (mapInfo.attributes.containsKey("explosionVFX") ? mapInfo.attributes.get("explosionVFX") : attributes.values.getOrDefault("explosionVFX", "inAirExplosionBIG")));
        laserAnimName = (String) (mapInfo.attributes.containsKey("laserAnim") ? mapInfo.attributes.get("laserAnim") : attributes.values.getOrDefault("laserAnim", "default"));
    }

    public final void explode() {
        if (beam != null)
            beam.setRemoved(true);
        // Setting destroyed stops trajectory movement in updateAI. The explosion is spawned at the
        // node's position with its x scale.
        destroyed = true;
        detachFromParent();
        VFXData.createVFX(explosionData, this.position.x, this.position.y, false, 1, 0, getScaleX(), false, this, false, null);
        if (endVfx != null) endVfx.stopEffect();
    }

    @Override
    public void handleAnimationComplete(int animId) {
    }

    @Override
    public void handleAnimationEvent(int eventId, float value, String eventName) {
    }

    @Override
    public void onCollide(GameObject collidedWith) {
    }

    @Override
    public void onPlayerTouch(GameObject obj) {
    }

    @Override
    public void moveWithParent(float dX, float dY, float dScale, float rotX, float rotY) {
        // The node first moves by the parent's delta, then is rotated about the parent's position
        // through the rotX and rotY affine terms. The grid is updated only when a map and
        // gameObject exist, and children follow last.
        saveLastPosition();
        position.x += dX;
        position.y += dY;
        float cx = Utility.affineX(parent.position.x, parent.position.y, position.x, position.y, rotX, rotY);
        float cy = Utility.affineY(parent.position.x, parent.position.y, position.x, position.y, rotX, rotY);
        position.x += (cx - position.x);
        position.y += (cy - position.y);


        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().grid.updatePosition(this);
        }

        updateChildrenTransform();
    }

    public final void updateBeamPoints() {

        // The slope between the nodes gives the beam angle in degrees, and its sine and cosine
        // times 8 give a half-width offset perpendicular to the beam. For example, an anchor 100
        // units to the right gives angle 0 and offset (0, 8), so the corners are (0, 8), (0, -8),
        // (100, -8) and (100, 8), a strip 16 units tall.
        float angle = (position.y - anchorNode.position.y) / (position.x - anchorNode.position.x);
        angle = Utility.atanDegrees(angle);
        float beamWidth = 8;
        float beamAngleX = Utility.sinDegrees(angle) * beamWidth;
        float beamAngleY = beamWidth * Utility.cosDegrees(angle);
        float p2X = anchorNode.position.x - position.x;
        float p2Y = anchorNode.position.y - position.y;
        // Collider points are relative to this node's position
        float p1X = position.x - position.x;
        float p1Y = position.y - position.y;

        beam.setColliderPoints(new float[]{position.x, position.y},
                new float[][]{
                        new float[]{p1X - beamAngleX, p1Y + beamAngleY},
                        new float[]{p1X + beamAngleX, p1Y - beamAngleY},
                        new float[]{p2X + beamAngleX, p2Y - beamAngleY},
                        new float[]{p2X - beamAngleX, p2Y + beamAngleY}
                });
        beam.setEndpoints(position, anchorNode.position);
    }
}
