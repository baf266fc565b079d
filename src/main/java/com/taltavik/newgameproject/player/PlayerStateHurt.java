/*
 * Handles the player's reaction to being hit, with priority 15. On entry it picks a hurt animation
 * from hurtKind and the gun held, shakes the camera, plays sound 363 and clears wasHit. Damage
 * taken during the state sets wasHit, and the next computeNextState then returns state 121 from
 * the manager to restart the hurt reaction. A carried object is kept updated every frame, and
 * hitSource is let go in clean.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;

public class PlayerStateHurt extends PlayerState {

    public boolean exiting = false;

    public int hurtKind;
    public boolean wasHit;
    public Entity hitSource;

    public PlayerStateHurt(final Player player, final PlayerStateManager manager) {
        super(player, manager);
        priority = 15;
    }

    @Override
    public void clean() {
        if (exiting) return;
        exiting = true;

        // The hit source is let go through release2; onExit only drops the reference.
        if (hitSource != null) hitSource.release2();
        hitSource = null;
        super.clean();
        exiting = false;
    }

    @Override
    public void onDamage(int fromX) {
        // OR-ing with true always sets the flag.
        wasHit |= true;
    }

    @Override
    public void onAnimationEvent(int event, float animSprite, String animName) {

    }

    @Override
    public void onEnter(PlayerState previousState) {
        int invincible = previousState.priority;
        playHurtAnimation();
        // Cleared after the animation starts, so a hit taken before entry does not restart the
        // state.
        wasHit = false;
    }

    @Override
    public void onExit(PlayerState nextState) {
        hitSource = null;
    }

    @Override
    public PlayerState computeNextState() {
        // A carried object is kept updated while the hurt animation plays.
        if (player.attachedObject != null) player.updateAttachedObject();

        return chooseNextState();
    }

    public PlayerState chooseNextState() {
        if (wasHit) {   //if hit while hurt animation, then restart hurt mode
            return manager.getState(121);
        }
        return null;
    }

    public void playHurtAnimation() {
        // Example: hurtKind 2 uses the pierce animation whatever gun is held; gunType 1 while
        // shrunk falls through to the default.
        if (hurtKind == 2) {
            player.animation.setAnimation(player.animIds.hurtPierce, false, 1);
        } else {
            if (player.gunType == 3)
                player.animation.setAnimation(player.animIds.hurtGatling, false, 1);
            else if (player.gunType == 2)
                player.animation.setAnimation(player.animIds.hurtPistol, false, 1);
            else if (player.gunType == 1 && !player.isShrunk)
                player.animation.setAnimation(player.animIds.hurtShrinkRay, false, 1);
            else
                player.animation.setAnimation(player.animIds.hurtDefault, false, 1);
        }

        String tag = null;
        // The shake gets a tag only in debug mode.
        if (Debug.enabled) tag = "Player Hurt";
        CameraController.startShake(Constants.CAM_SHAKE.camShakePlayerHurt, 1, tag);
        SoundManager.playSound(363, false);
    }
}
