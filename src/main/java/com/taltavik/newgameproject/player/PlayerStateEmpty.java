/*
 * Idle placeholder state with priority -1: on entry it starts the emptyIdle animation, passing -1
 * where the other states pass 1. It ignores damage and animation events. It never asks for another
 * state on its own, because nextStateAfterEmpty returns null unless a subclass overrides it.
 */
package com.taltavik.newgameproject.player;

public class PlayerStateEmpty extends PlayerState {

    public boolean exiting = false;

    public PlayerStateEmpty(final Player player, final PlayerStateManager manager) {
        super(player, manager);
        priority = -1;
    }

    @Override
    public void clean() {
        if (exiting)
            return;

        exiting = true;
        super.clean();
        exiting = false;
    }

    public static void resetState() {
    }

    @Override
    public void onDamage(int fromX) {
    }

    @Override
    public void onAnimationEvent(int event, float animSprite, String animName) {
    }

    @Override
    public void onEnter(PlayerState previousState) {
        player.animation.setAnimation(player.animIds.emptyIdle, false, -1);
    }

    @Override
    public void onExit(PlayerState nextState) {
    }

    @Override
    public PlayerState computeNextState() {
        return nextStateAfterEmpty();
    }

    public PlayerState nextStateAfterEmpty() {
        return null;
    }
}
