/*
 * Handles the player's death. The caller stores the grabbed entity, the death cause and the
 * camera-shake flag through setDeathInfo before the state is entered. onEnter then stops movement,
 * picks a death animation, lets go of any carried object, may shake the camera and logs an
 * analytics event. Each frame computeNextState advances a 1.2-second respawn timer; when it fires,
 * the player is respawned at the point Respawner computes and a machine gun drone is spawned if
 * trySpawn allows it. nextStateAfterDie returns null here, and subclasses may override it to pick
 * what follows.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.drone.Drone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public class PlayerStateDie extends PlayerStateMoveAbstract {

    public Timer respawnTimer;

    /**
     * Let go through release2 in clean; onExit only drops the reference.
     */
    public Entity grabbedEntity;
    /**
     * Picks the animation: 3 uses the pierce death, 2 the forward or backward fall, and other
     * values the default death, unless a grabbed entity changes the choice.
     */
    public int deathCause;
    public boolean shakeCamera;
    public boolean soundPlayed;

    public PlayerStateDie(final Player player, final PlayerStateManager manager) {
        super(player, manager);
        priority = 8;
        respawnTimer = new Timer(1.2f);
    }

    @Override
    public void clean() {
        // The flag stops a nested clean call from releasing the entity twice.
        if (cleaning) return;
        cleaning = true;

        if (grabbedEntity != null)
            grabbedEntity.release2();
        grabbedEntity = null;
        super.clean();
        cleaning = false;
    }

    @Override
    public void onDamage(int fromX) {
    }

    @Override
    public void onAnimationEvent(int event, float animSprite, String animName) {
        // On animation event 169 the death sound plays once per death; soundPlayed is reset in
        // onEnter.
        if (event == 169) {
            if (!soundPlayed) {
                soundPlayed = true;
                SoundManager.playSound(PlatformService.randomIntInRange(361, 363), false);
            }
        }
    }

    @Override
    public void onEnter(PlayerState previousState) {
        soundPlayed = false;
        player.movementInput = 0;
        // Must run before the check below, which reads the animation just chosen.
        playDeathAnimation();
        if (player.attachedObject != null) {
            player.detachObject();
            player.attachmentReleased = true;
        }

        targetSpeed = 0;
        player.velocity.x = 0;
        acceleration = 0.05f;
        if (player.animation.animationId == player.animIds.diePierce)
        {
            // Example: with no grabbed entity and moveDirection 1, getDropHeight returns -1, so
            // levelTier becomes -1 and moveDirection becomes 1 again, and the player is pushed at
            // deathPushSpeed.
            player.levelTier = getDropHeight(grabbedEntity);
            player.moveDirection = -player.levelTier;
            player.velocity.x = Player.deathPushSpeed;
            targetSpeed = 0;
        }

        // Skipped while the camera is already shaking, so two deaths in a row do not stack shakes.
        if (shakeCamera && !CameraController.isShaking()) {
            player.shakeTriggered = true;
            CameraController.shake();
        }

        logDieEvent();
    }

    @Override
    public void onExit(PlayerState nextState) {
        grabbedEntity = null;
    }

    @Override
    public PlayerState computeNextState() {
        //respawn player after death
        if (respawnTimer.advance(player.deltaTime)) {
            // Stopped straight after it fires so the respawn block runs once.
            respawnTimer.stop();

            // The respawning flag is set before respawnAt moves the player.
            player.respawning = true;
            player.respawnAt(Respawner.computeRespawn(player));

            // trySpawn may give null; a spawned drone is cast back to set 150 rounds of ammo.
            Drone drone = MachineGunDrone.trySpawn(player);
            if (drone != null)
                ((MachineGunDrone) drone).setAmmo(150);

            player.animation.update();
        }
        return nextStateAfterDie();
    }

    public PlayerState nextStateAfterDie() {
        return null;
    }

    public final void logDieEvent() {
        // Any exception while building or sending the event is caught and only logged, so a failed
        // log does not interrupt the death.
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("lives", PlayerProfile.getLives() + "");
            params.put("currency", ScoreManager.getCoins() + "");

            if (LevelInfo.getCurrentLevel() != null)
                params.put("level", LevelInfo.getCurrentLevel().getId() + "");

            // Reports the last unlocked level plus one.
            params.put("unlockedLevel", LevelInfo.getLastUnlockedLevel() + 1);

            params.put("playerPosition", player.position);

            AnalyticsManager.logEvent("PlayerDie", params, false);
        } catch (Exception e) {
            try {
                Debug.log("Error while logging event");
            } catch (Exception ex) {
                Debug.log("Error While Creating Analytics Die Event");
            }
        }
    }

    /**
     * With no entity, returns the opposite of the player's moveDirection; for a projectile, the
     * sign of its x velocity (-1, 0 or 1); otherwise the entity's levelTier, which requires it to
     * be a GameObject or the cast throws ClassCastException.
     */
    public final int getDropHeight(Entity victim) {
        if (victim == null)
            return -player.moveDirection;
        else {
            return victim.isProjectile ? Utility.signWithZero(victim.velocity.x) : ((GameObject) (victim)).levelTier;
        }
    }

    public void playDeathAnimation() {
        // Checks run in order: cause 3 first, then a grabbed entity, then cause 2, then the
        // default. Example: cause 2 with no grabbed entity flips a coin between the forward and
        // backward falls.
        boolean startedDeathRattleAnimation = false;
        player.resetActions();

        if (player.hasGun())
        {
            startedDeathRattleAnimation = true;
            player.dropGuns();
        }

        if (deathCause == 3) {
            player.animation.setAnimation(player.animIds.diePierce, false, 1);
        } else if (grabbedEntity != null) {
            playDeathAnimationByCause();
        } else if (deathCause == 2) {
            int random = PlatformService.randomIntBelow(2);
            if (random == 1) player.animation.setAnimation(player.animIds.dieFallForward, false, 1);
            else player.animation.setAnimation(player.animIds.dieFallBackward, false, 1);
        } else player.animation.setAnimation(player.animIds.dieDefault, false, 1);

        // After guns are dropped, the animation is updated twice and the skeleton refreshed before
        // the frame is drawn.
        if (startedDeathRattleAnimation) {
            player.animation.update();
            player.animation.update();
            player.skeletonHolder.refresh();
        }
    }

    public final void playDeathAnimationByCause() {
        //Assumes grabbedEntity != null
        int random = PlatformService.randomIntBelow(2);
        if (random == 1) {
            if (deathCause == 2) player.animation.setAnimation(player.animIds.dieFallBackward, false, 1);
            else player.animation.setAnimation(player.animIds.dieDefault, false, 1);
        } else {
            if (deathCause == 2) player.animation.setAnimation(player.animIds.dieFallForward, false, 1);
            else player.animation.setAnimation(player.animIds.diePierce, false, 1);
        }
    }

    @Override
    public void handleInput() {
    }

    @Override
    public void stopMoving() {
    }

    /**
     * Must be called before the state is entered, since onEnter and playDeathAnimation read these
     * fields.
     */
    public void setDeathInfo(Entity grabbedEntity, int deathCause, boolean shakeCamera) {
        this.grabbedEntity = grabbedEntity;
        this.deathCause = deathCause;
        this.shakeCamera = shakeCamera;
    }
}
