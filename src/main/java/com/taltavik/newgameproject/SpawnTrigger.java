/*
 * Spawns or repositions a SpawnedEntity while the player stays near one spot. Each update, if the
 * player is ready and not paused, it first tracks changes in whether the player's info code equals
 * 1. Entering code 1 calls timer.d() and stops the entity, while leaving it records the player's x
 * and calls timer.b(). It then checks the player's x against the recorded one: within 1000 units
 * the 10-second timer advances, and on firing the entity is spawned or moved before the x is
 * recorded again.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameEngine;
import com.taltavik.gamemanager.i0_2;
import app.view.GameplayView;
import player.Player;

public class SpawnTrigger {
    /**
     * Despite its name, it holds a player x position, not a time.
     */
    public float lastCheckTime;
    public SpawnedEntity spawnedObject;
    public boolean wasActive = false;
    public i0_2 timer;

    public SpawnTrigger() {
        timer = new i0_2(10.0F);
    }

    public final void updateState() {
        boolean isActive = Player.getInstance().info.code == 1;

        if (wasActive && !isActive) {
            deactivate();
        } else if (!wasActive && isActive) {
            activate();
        }

        wasActive = isActive;
    }

    public final void checkSpawn() {
        float playerX = Player.getX();
        // Moving 1000 units or more resets the reference instead of spawning. Example: recorded
        // 200 with the player at 1300 gives 1100, so the reference moves to 1300.
        if (Math.abs(playerX - lastCheckTime) < 1000f) {
            if (timer.s(GameplayView.getTimeScale())) {
                spawnOrMove();
                recordTime();
            }
        } else {
            recordTime();
        }
    }

    public final void activate() {
        timer.d();
        if (spawnedObject != null) spawnedObject.stop();
    }

    public final void deactivate() {
        recordTime();
        timer.b();
    }

    public final void recordTime() {
        lastCheckTime = Player.getX();
    }

    public final void spawnOrMove() {
        if (spawnedObject == null) {
            // Created once at the player's position and reused afterwards. It is teleported to the
            // player only when it is off screen.
            spawnedObject = new SpawnedEntity(Player.getX(), Player.getY(),
                    GameplayView.gameWorld.getSpawnLayer());
            GameEngine.getInstance().addObject(spawnedObject);
        } else if (!spawnedObject.areObjectBoundsInsideRect(GameEngine.screenBounds)) {
            spawnedObject.position.d(Player.getX(), Player.getY());
        }
        if (!spawnedObject.isActive()) spawnedObject.start();
    }

    public void update() {
        if (!Player.isPaused() && Player.isReady()) {
            updateState();
            checkSpawn();
        }
    }
}
