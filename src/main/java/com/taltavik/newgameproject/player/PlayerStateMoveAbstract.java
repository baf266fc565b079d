/*
 * Base class for states that move the player sideways. Each computeNextState clears the target
 * speed, lets held direction keys set it again, then eases velocity.x toward it and moves
 * position.x. It always returns null, so subclasses decide any transition.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Utility;

public abstract class PlayerStateMoveAbstract extends PlayerState {
    public float targetSpeed;

    public float acceleration = 0.2f;

    public PlayerStateMoveAbstract(Player player, PlayerStateManager machine) {
        super(player, machine);
    }

    public boolean cleaning = false;

    @Override
    public void clean() {
        if (cleaning) return;
        cleaning = true;
        super.clean();

        cleaning = false;
    }

    @Override
    public PlayerState computeNextState() {
        // The target is reset first, so it stays 0 unless a key is held on this tick. If both keys
        // are held, right wins because it is handled second.
        stopMoving();
        handleInput();
        moveHorizontal();
        return null;
    }

    public float getSpeedMultiplier() {
        float modifier = 1;

        // Only an equipped item with itemType 7 uses powerupSpeedMultiplier; any other item gives
        // 1.
        if (PlayerInventory.getEquippedItem(player).itemType == 7) {
            modifier = player.powerupSpeedMultiplier;
        }

        return modifier;
    }

    public float smoothSpeed(float targetSpeed) {
        // A zero target uses applyDeadZone instead of lerp, with acceleration as the second
        // argument in both branches.
        if (targetSpeed == 0) {
            return Utility.applyDeadZone(player.velocity.x, acceleration);
        } else {
            return Utility.lerp(player.velocity.x, targetSpeed, acceleration);
        }
    }

    public void moveHorizontal() {
        if (player.movementBlocked) {
            player.velocity.x = smoothSpeed(0);
        } else {
            player.velocity.x = smoothSpeed(targetSpeed);
        }
        // velocity.x holds only the speed. The direction comes from moveDirection, and speedScale
        // scales the step.
        player.position.x += player.velocity.x * player.moveDirection * player.speedScale;

    }

    public void handleInput() {
        if (player.leftPressed) {
            player.facingDirection = -1;
            player.moveDirection = -1;
            computeSpeed();
        }

        if (player.rightPressed) {
            player.facingDirection = 1;
            player.moveDirection = 1;
            computeSpeed();
        }
    }

    public void computeSpeed() {
        // The target is moveSpeed times Utility.cosDegrees of moveAngle times the speed
        // multiplier.
        targetSpeed = Player.moveSpeed * Utility.cosDegrees(player.moveAngle) * getSpeedMultiplier();
    }

    public void stopMoving() {
        targetSpeed = 0;
    }

    public static void resetState() {
    }
}
