/*
 * Plays back recorded frames as a view. Each render call clears the screen, advances frameIndex
 * and picks the frame for it. For each object in that frame it draws a rectangle, an optional name
 * label and the Spine skeleton at the recorded position and scale. Each object's look comes from
 * skinsByName, keyed by the folder holding its skeleton file, with a default skin as fallback.
 * When the frames run out, it makes previousView the current canvas again.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.util.Map;

public class GameplayRecordingPlayerView extends GameView {
    public ArrayList<FrameData> frames;
    public int frameIndex;
    public GameView previousView;
    public Map<String, RecordedObjectSkin> skinsByName;
    /**
     * Each recorded frame stays on screen for 60 / speedFactor render calls, using integer
     * division.
     */
    public int speedFactor;
    @Override
    public void unload() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void loadContent() {

    }

    @Override
    public void handleInput(ShapeRenderer inputManager) {

    }

    @Override
    public void render(PolygonSpriteBatch graphicsContext, float deltaTime) {
        Bitmap.clearScreen();

        frameIndex++;
        // Example: speedFactor 2 gives a divisor of 30, so frameIndex 1 to 29 shows frame 0 and 30
        // to 59 shows frame 1. With 4 frames, frameIndex 120 gives 4, which is not below the size,
        // so playback returns.
        if (frameIndex / (60 / speedFactor) >= frames.size()) {
            returnToPrevious();
            return;
        }
        FrameData frameData = frames.get(frameIndex / (60 / speedFactor));

        for (int i = 0; i < frameData.objects.size(); i++) {
            ObjectFrameData objectFrameData = frameData.objects.get(i);
            Point position = objectFrameData.position;
            Point scale = objectFrameData.scale;

            // Example: "a/hero/skeleton.skel" becomes "a/hero", and the skin name is "hero". If
            // the path has no slash, lastIndexOf gives -1 and the whole string is used.
            String skeletonPath = objectFrameData.skeletonResource.path.replace("/skeleton.skel", "");

            String skinName = skeletonPath.substring(skeletonPath.lastIndexOf("/") + 1);

            RecordedObjectSkin skin = RecordedObjectSkin.defaultSkin;
            if (skinsByName.get(skinName) != null) {
                skin = skinsByName.get(skinName);
            }

            if (skin.showName) {
                Bitmap.drawString(graphicsContext, skinName, position.x + skin.labelOffsetX, position.y + skin.labelOffsetY);
            }

            Bitmap.drawRect(graphicsContext, position.x, position.y, skin.size, skin.size, skin.color.red, skin.color.green, skin.color.blue, skin.color.alpha);

            // Position and scale are written into the resource's skeleton right before update and
            // draw. If the same resource appears twice in a frame, each draw still uses its own
            // object's values.
            objectFrameData.skeletonResource.spineSkeleton.skeleton.setX(position.x);
            objectFrameData.skeletonResource.spineSkeleton.skeleton.setY(position.y);
            objectFrameData.skeletonResource.spineSkeleton.skeleton.getRootBone().setScale(scale.x, scale.y);
            objectFrameData.skeletonResource.spineSkeleton.update();

            SpineSkeleton.draw(graphicsContext, objectFrameData.skeletonResource.spineSkeleton.skeleton);
        }
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch graphicsContext) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPointerDown(int x, int y, int pointerId) {

    }

    @Override
    public void onPointerUp(int x, int y, int pointerId) {

    }

    @Override
    public void onPointerMove(int x, int y, int pointerId) {

    }

    @Override
    public void onKeyDown(int keycode, int keyId) {

    }

    @Override
    public void onKeyUp(int keycode, int keyId) {

    }

    @Override
    public void onKeyPress(int keycode, int keyId) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onEvent(int signalID, String data) {

    }

    @Override
    public void onCommand(int command, int taskID, String[] sArgs) {

    }

    public void returnToPrevious() {
        // Switches back through the static current canvas; frameIndex keeps its value.
        GameManager.currentCanvas = previousView;
    }
}
