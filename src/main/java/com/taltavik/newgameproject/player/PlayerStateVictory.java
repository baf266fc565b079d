/*
 * Victory state under key 24. On entry it restarts a 2.0 timer, plays the start animation for the
 * character type and fades the music. When the timer fires in computeNextState, it either shows
 * the level screen or ends the level, then stops the timer. The manager forwards onDamage here,
 * which switches to the looping victory animation. Animation event id 46 is passed on to
 * player.onVictoryEvent.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStateVictory extends PlayerState {
    public Timer victoryTimer;

    public PlayerStateVictory(Player player, PlayerStateManager machine) {
        super(player, machine);
        priority = 24;
        // The 2.0 timer is created once. clean() nulls it, while onEnter and computeNextState both
        // use it.
        victoryTimer = new Timer(2.0f);
    }

    public boolean cleaning = false;
    @Override
    public void clean() {
        if (cleaning) return;
        cleaning = true;
        if (victoryTimer != null) victoryTimer.clearBusy();
        victoryTimer = null;
        super.clean();
        cleaning = false;
    }


    @Override
    public void onDamage(int damageReason) {
        // characterType 2 uses the alternate animations here and in playVictoryAnim.
        if (player.characterType == 2) {
            player.animation.play(player.victoryAnimations.altVictoryLoop, false, -1);
        }else{
            player.animation.play(player.victoryAnimations.victoryLoop, false, -1);
        }
    }

    @Override
    public void onAnimationEvent(int animationId, float frame, String eventName) {
        if (animationId == 46) {
            player.onVictoryEvent();
        }
    }

    @Override
    public void onEnter(PlayerState lastState) {
        playVictoryAnim();
        MusicManager.fadeOut();
    }

    @Override
    public void onExit(PlayerState nextState) {

    }

    @Override
    public PlayerState computeNextState() {
        // A timed game mode goes to the level screen. Any other mode goes through
        // checkAdAndEndLevel. The timer is stopped after it fires.
        if (victoryTimer.tick()) {
            if (LevelInfo.currentGameMode.timedMode) {
                ViewGameplay.showLevelScreen();
            } else ViewGameplay.getInstance().checkAdAndEndLevel();
            victoryTimer.stop();
        }
        return null;
    }

    public final void playVictoryAnim() {
        // The timer restarts before the animation plays, so each entry waits the full 2.0 again.
        victoryTimer.restart();
        if (player.characterType == 2) {
            player.animation.play(player.victoryAnimations.altVictoryStart, false, 1);
        } else {
            player.animation.play(player.victoryAnimations.victoryStart, false, 1);
        }
    }
}
