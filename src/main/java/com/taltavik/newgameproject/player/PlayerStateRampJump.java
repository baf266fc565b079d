/*
 * Short jump state under key 122, entered through startRampJump. On entry it plays the ramp-jump
 * animation. In rampMode it also slows the time scale and halts every BulletSpawner child, saving
 * each one's canShoot. Each tick the player follows the active SimpleObject's vertical movement
 * and the spawners are re-aimed. When the manager forwards onDamage, the spawners are restored and
 * active is set. The next computeNextState then resets the time scale and returns the PlaneFly
 * state.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStateRampJump extends PlayerState {

    /**
     * This is static, so it applies to every instance and must hold the same value from entry to
     * exit. Otherwise the spawners' saved values are never restored, or restored without having
     * been saved.
     */
    public static boolean rampMode = false;
    public static void setRampMode(boolean rampMode) {
        PlayerStateRampJump.rampMode = rampMode;
    }

    public PlayerStateRampJump(Player player, PlayerStateManager machine) {
        super(player, machine);
        priority = 122;
    }

    /**
     * Cleared on entry and set only by onDamage. finishJump leaves the state only once it is true.
     */
    public boolean active = false;

    @Override
    public void onDamage(int damageReason) {

        if (rampMode) {
            // Spawners get back the canShoot value saved in onEnter and are un-halted.
            for (int i = 0; i < player.children.size(); i++) {

                if (player.children.get(i) instanceof BulletSpawner) {
                    ((BulletSpawner) player.children.get(i)).canShoot = (((BulletSpawner) player.children.get(i)).savedCanShoot);
                    ((BulletSpawner) player.children.get(i)).isHalted = false;

                }
            }
        }
        active = true;

    }

    @Override
    public void onAnimationEvent(int animationId, float frame, String eventName) {

    }

    @Override
    public void onEnter(PlayerState lastState) {
        active = false;
        player.animation.play(PlayerStatePlaneFly.ANIM_RAMP_JUMP, false, 1);

        if (rampMode) {
            // finishJump later calls setTimeScaleSmooth with 1 and 1 to undo this.
            ViewGameplay.setTimeScaleSmooth(0.16f, 0.16f, 0.4f);

            for (int i = 0; i < player.children.size(); i++) {
                if (player.children.get(i) instanceof BulletSpawner) {

                    ((BulletSpawner) player.children.get(i)).savedCanShoot = (((BulletSpawner) player.children.get(i)).canShoot);

                    ((BulletSpawner) player.children.get(i)).canShoot = false;
                    ((BulletSpawner) player.children.get(i)).isHalted = true;

                }
            }
        }
    }

    @Override
    public void onExit(PlayerState nextState) {

    }

    @Override
    public PlayerState computeNextState() {
        float deltaY = 0;
        if (SimpleObject.getActiveInstance() != null) {
            deltaY = SimpleObject.getActiveInstance().position.y - SimpleObject.getActiveInstance().lastY;

            player.position.y += deltaY;

            float angle = 0;
            if (!PlayerStatePlaneFly.lockToScreen) {
                // The angle from the player to the anchor, minus 90 and normalized, is given to
                // every spawner. Under lockToScreen it stays 0.
                angle = (float) Utility.negativeAngleBetweenPoints(player.position, player.anchorPosition) - 90;
                angle = Utility.normalizeAngle(angle);
            }
            for (int i = 0; i < player.children.size(); i++) {
                if (player.children.get(i) instanceof BulletSpawner)
                    ((BulletSpawner) player.children.get(i)).angle = (angle);
            }
        }

        return finishJump();
    }

    /**
     * This returns null until active is set, which keeps the state running. Once active is set it
     * returns the state under key 121.
     */
    public PlayerState finishJump() {
        if (active) {
            if (rampMode) {
                ViewGameplay.setTimeScaleSmooth(1, 1, 0.5f);
            }
            return manager.getState(121);
        }
        return null;
    }

}
