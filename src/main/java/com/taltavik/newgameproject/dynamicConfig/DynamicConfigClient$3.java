/*
 * Background job that shows a popup once the splash screen is gone. It polls once a second while
 * SplashView is current. It returns silently if the tick budget runs out, and otherwise waits and
 * posts the dialog task to the render thread.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.riextensions.utilities.Utility;

import com.badlogic.gdx.Gdx;

public final class DynamicConfigClient$3 implements Runnable {
    public final int type;
    public final String title;
    public final String message;

    public DynamicConfigClient$3(int type, String title, String message) {
        this.type = type;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        int a = 3000;  //wait while SplashView is shown, at most 3000 one-second ticks
        while (GameManager.currentCanvas != null && GameManager.currentCanvas.viewName.equalsIgnoreCase("SplashView") && a > 0) {
            a--;
            Utility.sleepMillis(1000);
        }
        if (a <= 0) return;

        // type is used as a delay in milliseconds. showMessage passes 2, giving a 2 ms wait.
        Utility.sleepMillis(type);
        Gdx.app.postRunnable(new DynamicConfigClient$3$1(this));
    }
}
