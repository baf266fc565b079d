/*
 * Plays a door-style screen transition over the live gameplay and removes itself when the
 * transition finishes. onUpdate restarts the animation at state 0. Each onEnter call advances it,
 * moves state 1 on to 2, clears the gameplay view's screen at state 3, and still updates the
 * gameplay underneath.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.screenanimation.ScreenAnim;
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageDoor;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScreenReset extends Screen {
    public ScreenAnim screenAnim;
    public ViewGameplay gameplayView;

    public ScreenReset(int id, GameView gv) {
        super(id, gv);
        // The view must be a ViewGameplay; any other GameView makes the cast throw
        // ClassCastException.
        gameplayView = (ViewGameplay) gv;
        screenAnim = new ScreenAnimImageDoor();
        onUpdate();
    }

    @Override
    public void onEnter() {

        screenAnim.update();
        // Other states advance only through update; state 1 is pushed to 2 here, and state 3 ends
        // the screen.
        switch (screenAnim.getState()) {
            case 1:
                screenAnim.setState(2);
                break;
            case 3:
                ViewGameplay.setScreen(null);
                break;

        }
        // Gameplay keeps running under the transition on every call, including the call that
        // clears the screen.
        gameplayView.updateGameplay();
    }

    @Override
    public void onPointerDown(int id, int x, int y) {
    }

    @Override
    public void onPointerDrag(int id, int x, int y) {
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
    }

    @Override
    public void onMessage(String string) {
    }

    @Override
    public void onCommand(int fromId, int command, String[] params) {
    }

    @Override
    public void onAnimationEnd(int animID) {
    }

    @Override
    public void onPause() {
        // Pausing rewinds the transition to its first state.
        onUpdate();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onUpdate() {
        screenAnim.setState(0);
        screenAnim.update();
    }

    @Override
    public void draw(PolygonSpriteBatch g) {
        Bitmap.resetRenderState();
        gameplayView.drawWorld(g);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g) {

        screenAnim.draw(g);
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void release() {
        if (disposing) return;

        disposing = true;

        if (screenAnim != null) screenAnim.destroy();
        screenAnim = null;

        // Clears the gameplay view's sub-views as well as this screen's own animation.
        if (gameplayView != null) gameplayView.clearSubViews();
        gameplayView = null;

        super.release();
        disposing = false;
    }

    public boolean disposing = false;


    @Override
    public void onShow() {
    }

    @Override
    public void onKeyPressed(int keyCode) {
    }

    @Override
    public void onKeyReleased(int keyCode) {
    }

    @Override
    public void onAnimationEvent(int event, float percent, String value) {
    }


}
