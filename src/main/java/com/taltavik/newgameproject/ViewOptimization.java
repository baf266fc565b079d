/*
 * Provides a debug screen of toggles: tapping a GUI object flips the static flag named by its text
 * and advances its frame, and any key press closes the screen by clearing the gameplay screen. The
 * flags are public statics, so other code can read them directly.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ViewOptimization extends Screen {
    public static boolean  decoImageStopped = false, decoPolygonStopped= false, animationUpdateStopped = false, animationPaintStopped = false, boneTransformStopped = false;
    public ArrayList<GUIObject> guiObjects;
    protected ViewOptimization() {
        super(0, null);
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onKeyPressed(int key) {
        ViewGameplay.setScreen(null);
    }

    @Override
    public void onKeyReleased(int key) {

    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void onCommand(int entityID, int commandID, String[] param) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {

    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {

        // Every object containing the point is handled, so overlapping objects each flip their
        // flag, and an object whose text matches no flag still advances its frame.
        for(int i = 0; i < guiObjects.size(); i++) {
            if(guiObjects.read(i).containsPoint(x, y)) {
                String guiId = guiObjects.read(i).text;
                guiObjects.read(i).nextFrame();
                toggleFlag(guiId);
            }
        }
    }

    @Override
    public void onPointerDrag(int pointer, int x, int y) {

    }

    @Override
    public void deallocate() {

    }

    /**
     * Text is matched without regard to case, and unknown ids change nothing.
     */
    public final void toggleFlag(String guiId) {
        if(guiId.equalsIgnoreCase("stopDecoImage")) {
            decoImageStopped = !decoImageStopped;
        }
        else if(guiId.equalsIgnoreCase("stopDecoPolygon")) {
            decoPolygonStopped = !decoPolygonStopped;
        }
        else if(guiId.equalsIgnoreCase("stopAnimationUpdate")) {
            animationUpdateStopped = !animationUpdateStopped;
        }
        else if(guiId.equalsIgnoreCase("stopBoneTransform")) {
            boneTransformStopped = !boneTransformStopped;
        }
        else if(guiId.equalsIgnoreCase("stopAnimationPaint")) {
            animationPaintStopped = !animationPaintStopped;
        }
    }

    @Override
    public void draw(PolygonSpriteBatch g) {

    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        // Each GUI object draws itself in list order, so later objects are drawn over earlier
        // ones.
        for(int i = 0; i < guiObjects.size(); i++)
            guiObjects.read(i).render(g);
    }
}
