/*
 * Moves a view change onto the libGDX application thread and then decides what that change does.
 * changeView keeps at most one of its own runnables queued: it checks the application's queued
 * runnables for the one it stored last, and that runnable clears the stored reference once it has
 * run. changeViewSafely wraps applyView so that in release builds any Throwable is reported
 * instead of escaping. applyView reads Game.defaultRewardCount and the current canvas, and then
 * either shows a level screen, creates a view or hides the current one.
 */
package com.taltavik.gamemanager;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.Debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

public class ChangeViewOnThread {

    public static Runnable pendingRunnable;

    public static Runnable setPendingRunnable(Runnable runnable) {
        pendingRunnable = runnable;
        return pendingRunnable;
    }

    public static synchronized void changeView(int initViewType) {
        Debug.log("changinggggggggg");
        if (!isPending()) {
            setPendingRunnable(new Runnable() {
                @Override
                public void run() {
                    changeViewSafely(initViewType);
                    setPendingRunnable(null);
                }
            });
            Gdx.app.postRunnable(pendingRunnable);
        }
    }

    public static boolean isPending() {
        Array<Runnable> runnables = GameGDX.instance.application.getRunnables();
        if (runnables == null) return false;
        // The runnable array is locked while it is scanned because postRunnable can add to it from
        // other threads. The result is false when nothing is stored or nothing matches.
        synchronized (runnables) {
            for (Runnable runnable : runnables) {
                if (runnable.equals(pendingRunnable)) return true;
            }
        }
        return false;
    }

    public static synchronized void changeViewSafely(int initViewType) {

        if (Game.isReleaseBuild) {
            try {
                applyView(initViewType);
            } catch (Throwable t) {
                PlatformService.reportError("CHANGE_VIEW_SET_VIEW", t);
            }
        } else {
            applyView(initViewType);
        }
    }

    public static void applyView(int initViewType) {

        if (GameManager.currentCanvas instanceof ViewGameplay) {
            // In gameplay, 52 selects the level-end screen and 53 the level-complete screen;
            // whatever the value, it is then reset to 50.
            switch (Game.defaultRewardCount) {
                case 52:
                    ViewGameplay.getInstance().showLevelEndScreen();
                    break;
                case 53:
                    ViewGameplay.getInstance().showLevelCompleteScreen();
                    break;
                default:
                    break;
            }
            Game.defaultRewardCount = 50;
        } else if (Game.defaultRewardCount == 54) {
            Game.defaultRewardCount = 50;

        } else {
            if (GameManager.currentCanvas == null) {
                // With no canvas, view type 500 is dropped while loading is skipped or the loading
                // screen is unloading; otherwise Game.createView builds the requested view.
                if (initViewType == 500 && (GameGDX.instance.skipLoadingView || ScreenLoading.unloading)) return;
                Game.createView(initViewType);
            } else {
                GameManager.currentCanvas.onHide();
            }
        }
    }
}
