/*
 * Screen shown around an ad break. It draws the level underneath and a ShutterTransition on top,
 * and its per-update reset drives the transition's state. When the transition reports state 1,
 * reset may record an ad as shown and queue the next ad slots. State 3 sends the player to the
 * main menu. Scrolling background decorations keep moving while the screen is up, and each update
 * that reaches the end stops gameplay tasks.
 */
package app.gameover;

import app.levelcache.LevelBackground;
import app.levelcache.WaveManager;
import app.transition.ShutterTransition;
import app.transition.TransitionBase;
import app.util.PrefsStore;
import app.util.StringIds;
import app.view.GameplayView;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.admanager.AdManager;

public class AdScreen extends BaseScreen {
    /**
     * Re-entry guard for dispose: a nested dispose call made while one is running returns at once.
     */
    public boolean isBusy = false;
    public TransitionBase adHandler;
    public GameplayView game;

    public AdScreen(int id, GameCanvas game) {
        super(id, game);
        this.game = (GameplayView) game;
        this.adHandler = new ShutterTransition();
        // onPause dereferences adHandler, so it must run after the transition is created on the
        // line above; it puts the transition in state 0.
        this.onPause();
    }

    /**
     * Forces the transition into state 2, the same state reset moves to after handling state 1.
     */
    public void cancelAd() {
        this.adHandler.setState(2);
    }

    @Override
    public void dispose() {
        if (this.isBusy) {
            return;
        }
        this.isBusy = true;
        if (this.adHandler != null) {
            this.adHandler.unlock();
        }
        this.adHandler = null;
        if (this.game != null) {
            this.game.releaseScreens();
        }
        this.game = null;
        super.dispose();
        this.isBusy = false;
    }

    @Override
    public void onAnimationComplete(int animId) {
    }

    @Override
    public void onAnimationEvent(int bone, float value, String target) {
    }

    @Override
    public void onEnter() {
        this.onPause();
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onPause() {
        this.adHandler.setState(0);
        this.adHandler.update();
    }

    @Override
    public void onKeyPressed(int key) {
    }

    @Override
    public void onKeyReleased(int key) {
    }

    @Override
    public void render() {
    }

    @Override
    public void paint2(PolygonSpriteBatch g) {
        Bitmap.flush();
        this.game.renderLevel(g);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g) {
        this.adHandler.draw(g);
    }

    @Override
    public void onDrag(int pointer, int x, int y) {
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
    }

    @Override
    public void reset() {
        this.adHandler.update();
        // Background decorations are advanced on every update. Null entries are skipped, and each
        // non-null entry must be a LevelBackground for the cast to hold.
        if (WaveManager.getInstance() != null && WaveManager.getInstance().decoObjects != null) {
            for (int i = 0; i < WaveManager.getInstance().decoObjects.size(); ++i) {
                if (WaveManager.getInstance().decoObjects.get(i) == null) continue;
                ((LevelBackground) WaveManager.getInstance().decoObjects.get(i)).updateScroll();
            }
        }
        switch (this.adHandler.getState()) {
            case 1: {
                // State 1 is handled once, because moving to state 2 keeps the next update from
                // entering this branch again.
                GameplayView.gameWorld.getPlayer().returningFromAd = true;
                this.adHandler.setState(2);
                // A defaultInterval of 51 marks that an ad was already recorded. Both early
                // returns in this branch also skip stopGameplayTasks at the end of reset.
                if (GameBootstrap.defaultInterval == 51) {
                    return;
                }
                // Ads start only once the player has unlocked up to the cap: with last unlocked
                // level 4 and cap 5, nothing is recorded.
                if (LevelManager.getLastUnlockedLevel() < GameBootstrap.interstitialLevelCap) {
                    return;
                }
                // The start ad is preferred and the middle ad is tried next. Either path writes
                // AdComplete=false and the current time to prefs, and saves them before recording
                // the ad and loading the remaining slots.
                if (!GameBootstrap.adsDisabled && AdManager.isAdAvailable("start")) {
                    GameBootstrap.defaultInterval = 51;
                    PrefsStore.put("AdComplete", "false");
                    PrefsStore.put("AdTime", String.valueOf(StringIds.getTime()));
                    PrefsStore.save();
                    AdManager.recordAdShown("start");
                    AdManager.loadAd("middle");
                    AdManager.loadAd("end");
                } else if (!GameBootstrap.adsDisabled && AdManager.isAdAvailable("middle")) {
                    GameBootstrap.defaultInterval = 51;
                    PrefsStore.put("AdComplete", "false");
                    PrefsStore.put("AdTime", String.valueOf(StringIds.getTime()));
                    PrefsStore.save();
                    AdManager.recordAdShown("middle");
                    AdManager.loadAd("start");
                } else {
                    // With ads disabled or no ad available, the transition is put in state 2 and
                    // the start slot is reloaded for later.
                    this.cancelAd();
                    AdManager.loadAd("start");
                }
                break;
            }
            case 3: {
                // State 3 reloads the start slot, returns to the main menu and clears any queued
                // next screen.
                AdManager.loadAd("start");
                ScreenNavigator.showMainMenu();
                GameplayView.setNextScreen(null);
                break;
            }
        }
        this.game.stopGameplayTasks();
    }

    @Override
    public void onMessage(String data) {
    }

    @Override
    public void onCommand(int command, int choice, String[] friend) {
    }
}
