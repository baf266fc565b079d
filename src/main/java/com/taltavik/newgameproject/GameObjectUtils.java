package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Movement steps shared by falling and flying game objects. A game object keeps its gravity in
 * offsetX and its largest falling speed in offsetY; ground is any map collider under its lowest
 * point that its ignore flags do not skip.
 */
public class GameObjectUtils {

    public static DictionaryKeyValue<Entity, Integer> ignoreFlags = new DictionaryKeyValue<>();

    public static void applyGravity(GameObject gameObject) {
        if ((gameObject.velocity.y += gameObject.offsetX) > gameObject.offsetY) {
            gameObject.velocity.y = gameObject.offsetY;
        }
    }

    public static void updateMovement(GameObject gameObject) {
        gameObject.position.x += gameObject.velocity.x;
        gameObject.position.y += gameObject.velocity.y;
    }

    public static void updateRotation(GameObject gameObject) {
        gameObject.rotation = -(Utility.atan2Degrees(gameObject.velocity.x, gameObject.velocity.y) + 180);
    }

    public static void updateGameObject(GameObject gameObject) {
        applyGravity(gameObject);
        updateMovement(gameObject);
    }

    public static void setIgnoreFlags(Entity entity, int flags) {
        ignoreFlags.put(entity, flags);
    }

    /**
     * True when the point under the object, one step ahead, lies in ground.
     */
    public static boolean hasLanded(GameObject gameObject) {
        return findGround(gameObject, ignoreFlags.getOrDefault(gameObject, 0)) != null;
    }

    /**
     * Stops a falling object on the ground it reaches and keeps it there.
     */
    public static void handleGroundCollision(GameObject gameObject) {
        collideWithPlatforms(gameObject, ignoreFlags.getOrDefault(gameObject, 0));
    }

    /**
     * Lands the object on a collider that the mask does not skip; isCollidable tells whether it
     * rests on one.
     */
    public static void collideWithPlatforms(GameObject gameObject, int ignoreMask) {
        CollisionPoly ground = findGround(gameObject, ignoreMask);
        gameObject.isCollidable = ground != null;
        if (ground != null && gameObject.velocity.y > 0) {
            gameObject.velocity.y = 0;
        }
    }

    public static void clampToBounds(GameObject gameObject) {
        gameObject.position.x = Utility.clamp(CameraController.getLeft(), CameraController.getRight(), gameObject.position.x);
        gameObject.position.y = Utility.clamp(CameraController.getTop(), CameraController.getBottom(), gameObject.position.y);
    }

    private static CollisionPoly findGround(GameObject gameObject, int ignoreMask) {
        float bottom = gameObject.collision != null ? gameObject.collision.getHeight() / 2 : 0;
        return PolygonMap.getInstance().findColliderCached(gameObject.position.x,
                gameObject.position.y + bottom + gameObject.velocity.y, ignoreMask, null);
    }
}
