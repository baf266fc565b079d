/*
 * Base of the player's state machine: each state holds its player and the PlayerStateManager that
 * switches between states. The final enterState, leaveState and getNextState methods only forward
 * to the abstract onEnter, onExit and computeNextState hooks, which the subclasses fill in.
 * Subclasses that override clean use their own guard flag and then call this clean.
 */
package com.taltavik.newgameproject.player;

public abstract class PlayerState {

    public final Player player;
    public final PlayerStateManager manager;

    /**
     * Set by each subclass: -1 for the empty state, 8 for dying and 15 for hurt.
     */
    public int priority;
    public boolean transitioning = false;

    public PlayerState(final Player player, final PlayerStateManager manager) {
        this.player = player;
        this.manager = manager;
    }

    public void clean() {
        if (transitioning)
            return;
        transitioning = true;
        transitioning = false;
    }

    public abstract void onDamage(int fromX);

    public abstract void onAnimationEvent(int event, float animSprite, String animName);

    public final void enterState(final PlayerState previousState) {
        onEnter(previousState);
    }

    public final void leaveState(final PlayerState nextState) {
        onExit(nextState);
    }

    public static void resetState() {
    }

    public static void initState() {

    }

    public void onUpdate() {

    }

    public abstract void onEnter(PlayerState previousState);

    public abstract void onExit(PlayerState nextState);

    public abstract PlayerState computeNextState();

    public final PlayerState getNextState() {
        return computeNextState();
    }
}
