/*
 * Runs the player as a state machine. Each state is built once, stored under an int key, and
 * reused on every entry. Damage, animation events and per-frame updates go to currentState.
 * changeState hands control between states, and initStates must run first so that a current state
 * exists. Death, ramp jump and victory each guard against being re-entered before switching.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;

public class PlayerStateManager {
    public Player player;

    public PlayerState currentState;

    /**
     * The keys 121, 122 and 24 match the priority that PlaneFly, RampJump and Victory set in their
     * constructors, so a state's priority tells which key it sits under.
     */
    public DictionaryKeyValue<Integer, PlayerState> states;

    public PlayerStateManager(Player player) {
        this.player = player;
        states = new DictionaryKeyValue<>();
        PlayerState playerStateDie = new PlayerStateDie(player, this);
        // getDieState looks up key 8, and isDying compares the current priority with 8.
        states.put(8, playerStateDie);

        PlayerState playerStateEmpty = new PlayerStateEmpty(player, this);
        // initStates reads the empty state only as the previous state for the first enterState.
        states.put(-1, playerStateEmpty);

        PlayerState playerStatePlaneFly = new PlayerStatePlaneFly(player, this);
        states.put(121, playerStatePlaneFly);

        PlayerState rampJump = new PlayerStateRampJump(player,this);
        states.put(122,rampJump);

        PlayerState playerStateHurt = new PlayerStateHurt(player,this);
        states.put(15, playerStateHurt);

        PlayerState playerStateVictory = new PlayerStateVictory(player, this);
        states.put(24, playerStateVictory);

        setup();
        // This runs after every put because initStates looks up keys 121 and -1. Afterwards
        // currentState is PlaneFly, and the forwarding methods below depend on that.
        initStates();
    }

    public final void setup() {
    }

    public void clearState() {
        // The guard blocks re-entry if clean() calls back into clearState. Afterwards currentState
        // is null, and onDamage, onAnimationEvent, update and isDying need a current state.
        if (clearing) return;
        clearing = true;
        if (currentState != null) currentState.clean();
        currentState = null;


        clearing = false;
    }

    public boolean clearing = false;
    public void onDamage(int damageReason) {
        currentState.onDamage(damageReason);
    }


    public void onAnimationEvent(int animationId, float frame, String eventName) {
        currentState.onAnimationEvent(animationId, frame, eventName);
    }

    public void onEvent(int eventCode, Entity other) {

    }

    public void onEntityEnter(Entity other) {

    }

    /**
     * currentState is set before leaveState and enterState run, so code inside those callbacks
     * already sees the new state. lastState must be non-null, which means initStates has run and
     * clearState has not run since.
     */
    public void changeState(PlayerState nextState) {
        PlayerState lastState = currentState;
        currentState = nextState;

        lastState.leaveState(nextState);
        nextState.enterState(lastState);
    }

    /**
     * Any exception while gathering values or logging is caught and only reported through Debug.v,
     * so onPlayerDie still goes on to the state change.
     */
    public final void sendDeathAnalytics(){
        try {

            com.taltavik.riextensions.utilities.DictionaryKeyValue info = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
            info.put("lives", "NA");
            info.put("playerPosition", "(" + player.position.x + " , " + player.position.y + ")");
            info.put("currency", ScoreManager.getCoins() + "");
            info.put("level", LevelInfo.getCurrentLevel().getLevelId() + "");
            // This value is one more than the last unlocked index, for example 4 when it is 3.
            // Unlike the other entries it is put without being turned into a string.
            info.put("unlockedLevel", (LevelInfo.getLastUnlockedLevel() + 1));
            AnalyticsManager.logEvent("PlayerDie",info, false);

        } catch (Exception e) {
            Debug.v("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * The result does not depend on cause. It always returns the state stored under key 8.
     */
    public final PlayerState getDieState(int cause) {
        return getState(8);
    }

    public final PlayerState getPlaneFlyState() {
        return getState(121);
    }

    public PlayerState getState(int playerStatePlaneDie) {
        return states.get(playerStatePlaneDie);
    }

    public boolean isDying() {
        return currentState.priority == 8;
    }

    public void update() {
        currentState.onUpdate();
    }

    /**
     * This does not go through changeState, so it works while currentState is null. In that case
     * the empty state is passed as the previous state. Otherwise the current state is left toward
     * PlaneFly first and then becomes the previous state, even when it is PlaneFly itself.
     */
    public void initStates() {
        PlayerState lastState = currentState;
        if (lastState == null) lastState = getState(-1);
        if (currentState != null) {
            currentState.leaveState(getPlaneFlyState());
            lastState = currentState;
        }
        currentState = getPlaneFlyState();
        currentState.enterState(lastState);
    }

    /**
     * The victory check and the dying check run first, so death is handled once and never during
     * victory. The death info is set before changeState, so it is already there when the die state
     * is entered.
     */
    public void onPlayerDie(Entity aimTarget, int cause, boolean isFinalKill) {
        if (currentState.priority == 24) return;
        if (isDying()) {
            return;
        }
        if (player.linkedEntity != null) {
            player.linkedEntity.setRemoved(true);
        }
        PlayerState newDieState = getDieState(cause);
        ((PlayerStateDie) newDieState).setDeathInfo(aimTarget, cause, isFinalKill);
        // This acts on the player that ViewGameplay.playerQuery returns, not on this.player.
        ViewGameplay.playerQuery.getPlayer().animation.spineSkeleton.setAnimationLooping(PlatformService.hashString("die"), false);
        sendDeathAnalytics();


        // Clean up bullet spawners
        ArrayList<Entity> kids = ViewGameplay.playerQuery.getPlayer().children;
        if (kids != null) {
            Iterator<Entity> it = kids.iterator();
            while (it.hasNext()) {
                Entity e = it.next();
                // A child with typeId 353 is cast to BulletSpawner, and only spawners whose
                // spawnTimer is running get spawning turned off.
                if (e != null && e.typeId == 353) {
                    BulletSpawner spawner = (BulletSpawner) e;
                    if (spawner.spawnTimer.isRunning()) {
                        spawner.setSpawning(false);
                    }
                }
            }
        }
        changeState(newDieState);
    }

    public boolean isEnabled() {
        return true;
    }

    public void onFocusLost() {
    }

    public void onFocusGained() {
    }

    public boolean isPaused() {
        return false;
    }

    public void onEnd() {

    }

    /**
     * Skipping re-entry matters in rampMode. Re-entering would run onEnter again and overwrite
     * savedCanShoot with the false it had just set.
     */
    public void startRampJump() {
        if (currentState.priority != 122) {
            changeState(getState(122));
        }
    }

    /**
     * Repeat calls do nothing, so the victory timer and start animation are not restarted.
     */
    public void startVictory() {
        if (currentState.priority == 24) return;
        changeState(getState(24));
    }

    public void revertState() {
        // A null next state keeps the current state.
        PlayerState nextState = currentState.getNextState();
        if (nextState != null) changeState(nextState);
    }
}
