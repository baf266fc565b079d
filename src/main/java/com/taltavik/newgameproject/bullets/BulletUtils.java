/*
 * Steers and moves bullets by changing their rotation, velocity and position in place.
 * homeTowardEntity and turnTowardPoint first set velocity from the current rotation and move one
 * step, then turn the rotation part of the way toward the target, so the new heading takes effect
 * on the next call. orbitPoint instead places the bullet on a circle around a point.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;

public class BulletUtils {

    /**
     * Rotation 0 gives velocity (-1, 0). The aim point is the target's shadow bone world position
     * when it has one, else its position; the turn fraction is dt times skeletonSpeed.
     */
    public static void homeTowardEntity(Bullet bullet, Entity target, float dt) {
        bullet.velocity.x = -Utility.cosDegrees(bullet.rotation);
        bullet.velocity.y = Utility.sinDegrees(bullet.rotation);

        moveBullet(bullet);

        float targetX = target.position.x;
        float targetY = target.position.y;

        if (target.shadowBone != null) {
            targetX = target.shadowBone.getWorldX();
            targetY = target.shadowBone.getWorldY();
        }

        float requiredAngle = (float) Utility.negativeAngleBetween(targetX, targetY, bullet.position.x, bullet.position.y);

        bullet.rotation = Utility.lerpAngle(bullet.rotation, requiredAngle, dt * bullet.skeletonSpeed);
    }

    public static void turnTowardPoint(Bullet bullet, Point targetPos, float dt) {
        bullet.velocity.x = -Utility.cosDegrees(bullet.rotation);
        bullet.velocity.y = Utility.sinDegrees(bullet.rotation);

        moveBullet(bullet);

        float requiredAngle = Utility.normalizeAngle((float) Utility.negativeAngleBetweenPoints(targetPos, bullet.position));
        // Shifts the target by 360 toward the rotation so lerp takes the shorter turn. For example, rotation 10
        // and required 350 give -10, a 20 degree turn instead of 340.
        if (Math.abs(bullet.rotation - requiredAngle) >= 180) {
            requiredAngle += bullet.rotation > requiredAngle ? 360 : -360;
        }
        bullet.rotation = Utility.lerp(bullet.rotation, requiredAngle, dt * bullet.skeletonSpeed);
    }

    /**
     * scale2 serves as the orbit angle in degrees and grows by speed times skeletonSpeed each
     * call; with radius 10 and scale2 at 90 the bullet sits at (pos.x, pos.y + 10).
     */
    public static void orbitPoint(Bullet bullet, Point pos, float radius, float speed) {

        bullet.scale2 += speed * bullet.skeletonSpeed;
        float x = pos.x + radius * Utility.cosDegrees(bullet.scale2);
        float y = pos.y + radius * Utility.sinDegrees(bullet.scale2);

        bullet.position.x = x;
        bullet.position.y = y;
    }

    public static void moveBullet(Bullet bullet) {
        advance(bullet, bullet.speedScale);
    }

    /**
     * Does nothing while isSetup is true. With velocity (1, 0), speedScale 3 and skeletonSpeed 0.5
     * the bullet moves 1.5 units in x.
     */
    public static void advance(Bullet bullet, float speedScale) {
        if (bullet.isSetup) return;

        bullet.position.x += speedScale * bullet.velocity.x * bullet.skeletonSpeed;
        bullet.position.y += speedScale * bullet.velocity.y * bullet.skeletonSpeed;
    }
}
