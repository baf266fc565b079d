/*
 * An abstract debug base on top of GameView: start and stop set the active flag first, then pass
 * the argument string to the subclass's onStart or onStop hook.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.GameView;

/**
*This class extends the GameView for Debug Mode. 
*/
public abstract class DebugView extends GameView {
    public boolean active = false;

    public boolean isDrawing = false;

    public abstract void onStart(String args);

    public abstract void onStop(String args);

    public final void start(String args) {
        this.active = true;
        onStart(args);
    }

    public final void stop(String args) {
        this.active = false;
        onStop(args);
    }

    @Override
    public void clearSubViews() {
        if (isDrawing) return;
        isDrawing = true;


        isDrawing = false;
    }
}
