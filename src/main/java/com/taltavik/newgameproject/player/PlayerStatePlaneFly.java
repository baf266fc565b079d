/*
 * Default flying state under key 121. Input steering is switched off here because handleInput and
 * computeSpeed are empty. moveHorizontal instead eases the player toward anchorPosition, or toward
 * a fixed screen point when lockToScreen is set. The anchor is taken from the player's position on
 * entry and then moved vertically with the active SimpleObject. The state never leaves on its own
 * because getNextState2 returns null, and it ignores damage.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.platform.PlatformService;

public class PlayerStatePlaneFly extends PlayerStateMoveAbstract {
    /**
     * Animation ids are hashed once from their names. PlayerStateRampJump also plays
     * ANIM_RAMP_JUMP.
     */
    public static final int ANIM_EXIT = PlatformService.hashString("exit");
    public static final int ANIM_IDLE = PlatformService.hashString("idle");
    public static final int ANIM_RIGHT = PlatformService.hashString("right");
    public static final int ANIM_LEFT = PlatformService.hashString("left");
    public static final int ANIM_RAMP_JUMP = PlatformService.hashString("rampJump");

    /**
     * This flag is static and shared. PlayerStateRampJump also reads it to decide whether to aim
     * spawners at the anchor.
     */
    public static boolean lockToScreen = false;

    public PlayerStatePlaneFly(Player player, PlayerStateManager machine) {
        super(player, machine);
        priority = 121;
    }

    public boolean cleanupRunning = false;


    @Override
    public void clean() {
        if (cleanupRunning) return;
        cleanupRunning = true;
        super.clean();

        cleanupRunning = false;
    }



    @Override
    public void onDamage(int damageReason) {

    }

    @Override
    public void onEnter(PlayerState lastState) {
        player.animation.play(ANIM_IDLE, false, -1);
        // The anchor is captured at entry, so the plane holds the spot where this state began, for
        // example where a ramp jump ended.
        player.anchorPosition.x = player.position.x;
        player.anchorPosition.y = player.position.y;

        // Blend times: right or left into idle is 0.2, idle out to right or left is 0.5, and left
        // to right or back is 0.2.
        player.animation.spineSkeleton.setMixSilently(ANIM_RIGHT, ANIM_IDLE, 0.2f);
        player.animation.spineSkeleton.setMixSilently(ANIM_LEFT, ANIM_IDLE, 0.2f);

        player.animation.spineSkeleton.setMixSilently( ANIM_IDLE, ANIM_RIGHT, 0.5f);
        player.animation.spineSkeleton.setMixSilently( ANIM_IDLE, ANIM_LEFT, 0.5f);

        player.animation.spineSkeleton.setMixSilently(ANIM_LEFT, ANIM_RIGHT, 0.2f);
        player.animation.spineSkeleton.setMixSilently(ANIM_RIGHT, ANIM_LEFT, 0.2f);
    }

    @Override
    public void onAnimationEvent(int animationId, float frame, String eventName) {
    }

    @Override
    public void onExit(PlayerState nextState) {
        if (player.characterType == 1) {
            player.displayScale = 1;
        }
    }

    @Override
    public PlayerState computeNextState() {
        // The inherited sequence runs, but only the moveHorizontal override has any effect here.
        // The super call returns null, so control always reaches getNextState2.
        PlayerState nextState = super.computeNextState();
        if (nextState != null) return nextState;
        return getNextState2();
    }

    @Override
    public void moveHorizontal() {
        // While the player is frozen, the anchor shift below is skipped too, so the object's
        // movement in that frame is not followed.
        if (player.isFrozen) {
            return;
        }

        float oldX = 0;
        float diffX = 0;
        float diffY = 0;
        if (SimpleObject.getActiveInstance() != null) {
            oldX = SimpleObject.getActiveInstance().position.x;
            diffX = SimpleObject.getActiveInstance().lastX;
            // diffY is how far the active object moved vertically since its last frame. For
            // example, moving from y 100 to 104 raises the anchor by 4, so the plane rides along.
            diffY = SimpleObject.getActiveInstance().position.y - SimpleObject.getActiveInstance().lastY;
            player.anchorPosition.y += diffY;
        }

        if (!lockToScreen) {
            // Each call eases both coordinates toward the anchor by a factor of 0.08 rather than
            // snapping to it.
            player.position.x = Utility.lerp(player.position.x, player.anchorPosition.x, 0.08f);
            player.position.y = Utility.lerp(player.position.y, player.anchorPosition.y, 0.08f);
        } else {

            // The screen target is half the screen width and 0.75 of its height, mapped through
            // Utility.mapToScreenX and mapToScreenY.
            player.position.x = Utility.lerp(player.position.x, Utility.mapToScreenX(GameManager.screenWidth / 2.0f), 0.08f);
            player.position.y = Utility.lerp(player.position.y, Utility.mapToScreenY(GameManager.screenHeight * 0.75f), 0.08f);
        }
    }

    @Override
    public void handleInput() {

    }

    public PlayerState getNextState2(){
        return null;
    }

    @Override
    public void computeSpeed() {

    }
}
