/*
 * Per-frame movement helpers for Enemy objects. They read and write the enemy's public fields:
 * position, velocity, levelTier (the horizontal sign), skeletonSpeed (the per-step multiplier),
 * the isCollidable and flippedY flags, and the cached floor and wall polygons. updateMovement runs
 * applyGravity before snapToFloorAuto, so the fall for this frame is applied first and the floor
 * snap then pulls the enemy back onto the surface and sets isCollidable for the next frame.
 * turnAtEdge calls resolveWallCollision and then reads the flippedY flag it left behind. Collider
 * lookups go through the PolygonMap singleton, and hazard flags on the polygons found send damage
 * through onAttachedTo or takeDamageFromCollider.
 */
package com.taltavik.newgameproject.enemies;

import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.Bone;

public class EnemyUtils {
    // Accelerates the vertical velocity (capped) and moves the enemy by it while it is not grounded
    public static void applyGravity(Enemy enemy) {
        // Parents with typeId 111 or a mid-range id skip gravity entirely, and their position is
        // left untouched.
        if (enemy.parent.typeId == 111 || Constants.isMidRangeId(enemy.parent.typeId)) {
            return;
        }
        // Special-range and 9991 parents detach the enemy, then gravity continues in the same
        // call.
        if (Constants.isSpecialRange(enemy.parent.typeId) || enemy.parent.typeId == 9991) {
            enemy.detachFromParent();
        }
        // isCollidable is set by snapToFloor when the enemy stands on a floor, so grounded enemies
        // get no vertical step.
        if (enemy.isCollidable) {
            return;
        }
        Point point = enemy.velocity;
        // offsetX acts as the per-step acceleration, for example y 3 + 0.5 * 2 gives 4.
        point.y = enemy.offsetX * enemy.skeletonSpeed + point.y;
        // Only an upper bound is applied: offsetY caps the velocity, and values below it are left
        // as they are.
        if (point.y > enemy.offsetY) {
            enemy.velocity.y = enemy.offsetY;
        }
        Point point2 = enemy.position;
        // The position moves by the capped velocity, scaled by skeletonSpeed again.
        point2.y = (enemy.velocity.y * enemy.skeletonSpeed) + point2.y;
    }

    /**
     * isFlyEnemy only decides whether rotation follows the floor slope, since it is passed on as
     * alignRotation.
     */
    public static void updateMovement(Enemy enemy, boolean isFlyEnemy) {
        applyGravity(enemy);
        snapToFloorAuto(enemy, isFlyEnemy);
    }

    /**
     * Probes just past the front edge (levelTier * half width) at heights of 0.5, 0.6 and 0.75 of
     * the collision height, with width 40, height 60, levelTier -1 and position (100, 200) giving
     * x 80 and y 230, 236 and 245.
     */
    public static boolean isGroundBelow(Enemy enemy) {
        PolygonMap polygonMap = PolygonMap.getInstance();
        float width = enemy.position.x + (enemy.levelTier * enemy.collision.getWidth() * 0.5f);
        float height = enemy.position.y + (enemy.collision.getHeight() / 2.0f);
        int i = CollisionPoly.FLAG_IGNORE_ENEMY;
        CollisionPoly findColliderAtWithMask = polygonMap.findColliderAtWithMask(width, height, i | CollisionPoly.FLAG_DEATH);
        // For special-range and mid-range parents that have a collision shape, only that shape
        // decides, and the map lookup above is ignored.
        if (Constants.isSpecialRange(enemy.parent.typeId) || Constants.isMidRangeId(enemy.parent.typeId)) {
            Entity entity = enemy.parent;
            if (((GameObject) entity).collision != null) {
                return ((GameObject) entity).collision.containsPoint(enemy.position.x + ((enemy.levelTier * enemy.collision.getWidth()) * 0.5f), enemy.position.y + (enemy.collision.getHeight() / 2.0f));
            }
        }
        // The later lookups run only when the earlier ones find nothing.
        return findColliderAtWithMask != null || PolygonMap.getInstance().findColliderAtWithMask(enemy.position.x + (enemy.levelTier * enemy.collision.getWidth() * 0.5f), enemy.position.y + (enemy.collision.getHeight() * 0.6f), i | CollisionPoly.FLAG_DEATH) != null || PolygonMap.getInstance().findColliderAtWithMask(enemy.position.x + (enemy.levelTier * enemy.collision.getWidth() * 0.5f), enemy.position.y + (enemy.collision.getHeight() * 0.75f), i | CollisionPoly.FLAG_DEATH) != null;
    }

    public static void resolveWallCollision(Enemy enemy) {
        // Probes where the front edge will be after this step, half width plus velocity.x *
        // skeletonSpeed in the levelTier direction, using cachedWallPoly as the lookup hint.
        CollisionPoly findColliderCached = PolygonMap.getInstance().findColliderCached(enemy.position.x + (((enemy.collision.getWidth() / 2.0f) + (enemy.velocity.x * enemy.skeletonSpeed)) * enemy.levelTier), enemy.position.y, CollisionPoly.FLAG_IGNORE_ENEMY, enemy.cachedWallPoly);
        if (findColliderCached == null) {
            // flippedY true means the way is clear, and turnAtEdge then moves the enemy forward.
            enemy.flippedY = true;
            // A grounded, living enemy that is not in keep-running mode and has no ground ahead is
            // turned back at the ledge instead of walking off.
            if (enemy.isCollidable && enemy.health > 0.0f && !enemy.isKeepRunning() && !isGroundBelow(enemy)) {
                enemy.flippedY = false;
                return;
            }
            return;
        }
        enemy.cachedWallPoly = findColliderCached;
        if (findColliderCached.isDeath) {
            // Death walls set sizeIndex from the side of the polygon's first x coordinate and deal
            // 999 damage; the wall handling below still runs.
            enemy.sizeIndex = findColliderCached.position[0] > enemy.position.x ? 1 : -1;
            enemy.onAttachedTo(null, 999.0f);
        }
        // Hurt walls without collision deal their damage and let the enemy pass through.
        if (findColliderCached.isNoCollisionHurt) {
            enemy.flippedY = true;
            enemy.onAttachedTo(null, findColliderCached.damage);
            return;
        }
        float[] intersectionsAlongY = findColliderCached.intersectionsAlongY(enemy.position.y);
        int i = 0;
        // Intersections come in pairs (x, value), and the pair whose x is nearest the projected
        // front edge is chosen.
        for (int i2 = 2; i2 < intersectionsAlongY.length; i2 += 2) {
            if (Math.abs((((enemy.position.x + ((enemy.levelTier * enemy.collision.getWidth()) / 2.0f)) + ((enemy.levelTier * enemy.velocity.x) * enemy.skeletonSpeed)) - intersectionsAlongY[i])) > Math.abs((((enemy.position.x + ((enemy.levelTier * enemy.collision.getWidth()) / 2.0f)) + ((enemy.levelTier * enemy.velocity.x) * enemy.skeletonSpeed)) - intersectionsAlongY[i2]))) {
                i = i2;
            }
        }
        float f = intersectionsAlongY[i + 1] * enemy.levelTier;
        // A paired value times levelTier strictly between -60 and 0 only stops the horizontal
        // speed; any other value snaps the enemy back to the wall.
        if (f < 0.0f && f > -60.0f) {
            enemy.flippedY = false;
            enemy.velocity.x = 0.0f;
        } else {
            // Places the front edge on the intersection, for example intersection 300, width 40
            // and levelTier 1 give x 280.
            enemy.position.x = intersectionsAlongY[i] + ((-enemy.levelTier) * enemy.collision.getWidth() * 0.5f);
            enemy.flippedY = false;
        }
    }

    /**
     * Returns Utility.negativeAngleBetween from the point (f, f2) to the player's targetPoint,
     * narrowed to float.
     */
    public static float getDistanceToPlayer(float f, float f2, Player player) {
        return ((float) Utility.negativeAngleBetween(f, f2, player.targetPoint.x, player.targetPoint.y));
    }

    public static float getDistanceToTarget(Enemy enemy, float f, float f2) {
        // Same as getDistanceToPlayer, but it uses the enemy's own player reference.
        return ((float) Utility.negativeAngleBetween(f, f2, enemy.player.targetPoint.x, enemy.player.targetPoint.y));
    }

    public static float getDistanceToBone(Enemy enemy, Bone bone) {
        // A missing bone is reported and -1 is returned in place of a real result.
        if (bone == null) {
            GameError.report("Bone Not found for enemy " + enemy);
            return -1.0f;
        }
        return getDistanceToTarget(enemy, bone.getWorldX(), bone.getWorldY());
    }

    public static void renderSkeleton(Enemy enemy, com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch graphicsContext, Point point) {
        SpineSkeleton.drawAtPoint(graphicsContext, enemy.animation.spineSkeleton.skeleton, point);
        // The color is set after the skeleton is drawn, so it affects later draws rather than this
        // one.
        Color boundingBox = enemy.boundingBox;
        if (boundingBox != null) {
            enemy.animation.spineSkeleton.skeleton.setColor(boundingBox);
        }
        Collision collision = enemy.collision;
        if (collision != null) {
            collision.debugDraw(graphicsContext, point);
        }
    }

    /** An enemy with a parent (a parachute, a vehicle) keeps to the parent's position. */
    public static void followParent(Enemy enemy) {
        if (enemy.parent.typeId != -1) {
            enemy.position.x = enemy.parent.position.x;
            enemy.position.y = enemy.parent.position.y;
        }
    }

    public static void turnAtEdge(Enemy enemy) {
        resolveWallCollision(enemy);
        // When the way is clear the enemy steps forward; otherwise it reverses levelTier and
        // sizeIndex and does not move this frame.
        if (enemy.flippedY) {
            moveHorizontally(enemy);
            return;
        }
        enemy.levelTier = -enemy.levelTier;
        enemy.sizeIndex = -enemy.sizeIndex;
    }

    public static void alignWithFloor(Enemy enemy) {
        // Rotation always follows the floor here.
        snapToFloor(enemy, enemy.collision.getHeight(), true);
    }

    public static void snapToFloor(Enemy enemy, float height, boolean alignRotation) {
        Point point = enemy.position;
        float x = point.x;
        float y = point.y + (height / 2.0f);

        // Special-range and mid-range parents with a collision shape count as ground, and no map
        // checks or snapping happen.
        if (Constants.isSpecialRange(enemy.parent.typeId) || Constants.isMidRangeId(enemy.parent.typeId)) {
            Entity entity = enemy.parent;
            if (((GameObject) entity).collision != null) {
                enemy.isCollidable = true;
                return;
            }
        }

        // When more than one collider shares the cell, every hurt polygon containing the probe
        // point deals damage: humans through takeDamageFromCollider, others through onAttachedTo.
        DictionaryKeyValue<Integer, CollisionPoly> cellColliders = PolygonMap.getInstance().getCellColliders(x, y);
        if (cellColliders != null && cellColliders.size() > 1) {
            Iterator iterator = cellColliders.iterator2();
            while (iterator.hasNext()) {
                CollisionPoly collisionPoly = cellColliders.get((Integer) iterator.next());
                if ((collisionPoly.isNoCollisionHurt || collisionPoly.isHurt) && collisionPoly.containsPoint2(x, y)) {
                    if (enemy.isHuman) {
                        enemy.takeDamageFromCollider(collisionPoly, collisionPoly.damage);
                    } else {
                        enemy.onAttachedTo(null, collisionPoly.damage);
                    }
                }
            }
        }

        // If no floor is found the enemy is airborne, so applyGravity will move it on the next
        // frame.
        CollisionPoly findColliderCached = PolygonMap.getInstance().findColliderCached(x, y, CollisionPoly.FLAG_IGNORE_ENEMY, enemy.cachedFloorPoly);
        if (findColliderCached == null) {
            enemy.isCollidable = false;
            return;
        }
        enemy.cachedFloorPoly = findColliderCached;
        // True when the cell loop above already damaged the enemy with this same polygon, which
        // keeps the damage below from being dealt twice in one call.
        boolean alreadyHurt = cellColliders != null && cellColliders.size() > 1 && (findColliderCached.isNoCollisionHurt || findColliderCached.isHurt) && findColliderCached.containsPoint2(x, y);
        // Death floors turn the enemy toward the polygon's first x, set sizeIndex to the opposite
        // sign and deal 9999 damage, without snapping.
        if (findColliderCached.isDeath) {
            enemy.levelTier = findColliderCached.position[0] > enemy.position.x ? 1 : -1;
            enemy.sizeIndex = -enemy.levelTier;
            enemy.onAttachedTo(null, 9999.0f);
            return;
        }
        // Shock floors deal damage but the enemy is still snapped onto them.
        if (findColliderCached.shock) {
            if (!alreadyHurt && enemy.isHuman) {
                enemy.takeDamageFromCollider(findColliderCached, findColliderCached.damage);
            } else if (!alreadyHurt) {
                enemy.onAttachedTo(null, findColliderCached.damage);
            }
        } else if (findColliderCached.isHurt || findColliderCached.isNoCollisionHurt) {
            if (!alreadyHurt && enemy.isHuman) {
                enemy.takeDamageFromCollider(findColliderCached, findColliderCached.damage);
            } else if (!alreadyHurt) {
                enemy.onAttachedTo(null, findColliderCached.damage);
            }
            // No-collision hurt floors let the enemy fall through, so it is not snapped.
            if (findColliderCached.isNoCollisionHurt) {
                enemy.isCollidable = false;
                return;
            }
        } else if (findColliderCached.isMoving && findColliderCached.forcesChaserHammer) {
            Entity entity2 = enemy.parent;
            if (entity2 != null && entity2.typeId == 111) {
                enemy.dismountParachute();
            }
            findColliderCached.movingDecoration.attachEntity(enemy);
        }
        float[] intersectionsAlongX = findColliderCached.intersectionsAlongX(x);
        int i = 0;
        float abs = Math.abs(enemy.position.y - intersectionsAlongX[0]);
        // Picks the intersection pair whose y is nearest the enemy's y.
        for (int i2 = 2; i2 < intersectionsAlongX.length; i2 += 2) {
            float abs2 = Math.abs(enemy.position.y - intersectionsAlongX[i2]);
            if (abs2 < abs) {
                i = i2;
                abs = abs2;
            }
        }
        float f3 = intersectionsAlongX[i + 1];

        // A paired value of 90 counts as flat; otherwise value 10 with levelTier 1 and scaleFactor
        // 1 gives -10.
        float targetRotation = (f3 == 90.0f) ? 0.0f : (-enemy.levelTier) * f3 * enemy.scaleFactor;

        // Unwraps the target so the lerp takes the short way round, for example rotation 170 and
        // target -175 become target 185.
        if (Math.abs(enemy.rotation - targetRotation) > 180.0f) {
            targetRotation += (targetRotation > enemy.rotation) ? -360.0f : 360.0f;
        }

        // Slopes steeper than 70 degrees are not stood on, and a dying human has its horizontal
        // velocity reversed.
        if (Math.abs(targetRotation) > 70.0f) {
            enemy.isCollidable = false;
            if (enemy.isHuman && enemy.isDyingState()) {
                Point point2 = enemy.velocity;
                point2.x = -point2.x;
                return;
            }
            return;
        }

        if (alignRotation) {
            // Moves 40% of the way per call, for example from 0 toward -10 gives -4.
            enemy.rotation = Utility.lerp(enemy.rotation, targetRotation, 0.4f);
        }
        // Sits the enemy half its height from the surface, rounded up, for example ceil(400.3 -
        // 30) gives 371.
        enemy.position.y = (float) Math.ceil(intersectionsAlongX[i] - (height * 0.5f));
        enemy.isCollidable = true;
    }

    public static void snapToFloorAuto(Enemy enemy, boolean alignRotation) {
        snapToFloor(enemy, enemy.collision.getHeight(), alignRotation);
    }

    public static void moveHorizontally(Enemy enemy) {
        // For example levelTier -1, velocity.x 3 and skeletonSpeed 2 move x by -6.
        enemy.position.x += enemy.levelTier * enemy.velocity.x * enemy.skeletonSpeed;
    }
}
