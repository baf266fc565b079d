/*
 * Game object that draws queued debug entries, each a skeleton plus optional text. It keeps the
 * most recently constructed instance in a static field so producers can find it. Entries are added
 * with addEntry and drained in paint, where each is drawn once and removed. A producer must
 * therefore re-add its entry every frame to keep it visible.
 */
package com.taltavik.gamemanager;

import app.util.ArrayListIterator;
import app.util.BoosterList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimator;

public class DebugOverlay extends GameObject {
    public static DebugOverlay instance;
    public BoosterList entries;

    public DebugOverlay(EntityMapInfo parentScreen) {
        super(parentScreen);
        instance = this;
        entries = new BoosterList();
    }

    public void addEntry(DebugEntry entry) {
        entries.add(entry);
    }

    public void drawEntry(PolygonSpriteBatch g, AnimationController animation, Vector22 point, boolean draw, String text, int yOffset) {
        // The skeleton is always painted; the text is drawn only when draw is true, at 10% of
        // screen width and 20% of screen height, minus point and plus yOffset.
        SpineAnimator.paintSkeleton(g, animation.skeleton.spineSkeleton, point);
        if (draw)
            Bitmap.drawString(g, text, GameManager.screenWidth * 0.1f - point.x, GameManager.screenHeight * 0.2f - point.y + yOffset);
    }

    @Override
    public boolean shouldUpdateObject(Rect cam) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cam) {
        return true;
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void update() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String varName, String val) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String var, float val) {
        switch (var) {
            case "drawOrder":
                position.z = val;
                drawOrder = val;
                break;
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetEntity() {

    }


    @Override
    public void animationEvent(int trackIndex, float loopCount, String binding) {

    }

    @Override
    public void paint(PolygonSpriteBatch g, Vector22 point) {
        ArrayListIterator it = entries.iterator();
        int n = 0;
        while (it.hasNext()) {
            DebugEntry entry = (DebugEntry) it.next();
            drawEntry(g, entry.animation, point, entry.visible, entry.text, n);
            // Each entry's text offset is 50 more than the one before: the first at 0, the second
            // at 50, the third at 100.
            n += 50;
            it.remove();
        }

    }
}
