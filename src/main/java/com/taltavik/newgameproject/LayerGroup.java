/*
 * Draw layers that objects attach to for one frame at a time. Every LayerGroup registers itself in
 * a static list kept in ascending drawOrder. Other code adds additive game objects or spine
 * animators to a group by its index in that list. paint draws those children, restores the batch
 * blend function and then clears both lists, so children must be added again each frame before
 * painting. Groups stay out of grid cells and are always treated as inside any rect.
 */
package com.taltavik.newgameproject;

import cinematic.CinematicEvent;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.L_2;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.SpineAnimator;
import util.BoosterList;

public class LayerGroup extends AnimatedGameObject {
    /**
     * Sorted ascending by drawOrder at insertion time. Its indices are the layerIndex values that
     * addAdditiveChild and addSpriteChild use.
     */
    public static BoosterList instances = new BoosterList();

    public BoosterList additiveChildren, spriteChildren;

    public LayerGroup(EntityMapInfo ml) {
        super(426, ml);
        initialize();
        // This group is inserted before the first group with a higher drawOrder; that group and
        // the ones after it move up one slot.
        for (int i = 0; i < instances.size(); i++) {
            if (drawOrder < ((LayerGroup) instances.get(i)).drawOrder) {
                // The list grows by one through duplicating its last element, then entries from i
                // onward shift right. Example: orders [1,3,5] with a new group of 2 gives i=1,
                // then [1,3,5,5], then [1,3,3,5], then [1,2,3,5].
                instances.add(instances.get(instances.size() - 1));
                for (int j = instances.size() - 2; j > i; j--) instances.set(j, instances.get(j - 1));
                instances.set(i, this);
                break;
            }
        }
        // An empty list, or no group with a higher drawOrder, appends at the end. A group with an
        // equal drawOrder therefore lands after the existing one.
        if (!instances.contains(this)) instances.add(this);
        updateObjectBounds();
    }

    /**
     * The index is a position in the sorted list, so inserting a lower-ordered group shifts it.
     */
    public static void addAdditiveChild(int layerIndex, GameObject gameObject) {
        ((LayerGroup) instances.get(layerIndex)).additiveChildren.add(gameObject);
    }

    public static void addSpriteChild(int layerIndex, SpineAnimator animator) {
        ((LayerGroup) instances.get(layerIndex)).spriteChildren.add(animator);
    }

    public static void _initStatic() {
        instances = new BoosterList();
    }

    public void initialize() {
        additiveChildren = new BoosterList();
        spriteChildren = new BoosterList();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Always reported inside, so the group is never culled.
        return true;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(AnimatedGameObject collidingObject) {
        return false;
    }

    @Override
    public void onCinematicEvent(String callbackTye, String[] params, CinematicEvent event) {
        super.onCinematicEvent(callbackTye, params, event);
        if (callbackTye.equalsIgnoreCase("drawOrder")) {
            // Changing drawOrder here or in onSwitchEvent does not re-sort instances, so layer
            // indices keep their construction-time order.
            drawOrder = Float.parseFloat(params[0]);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String callbackType, float value) {
        if (callbackType.equalsIgnoreCase("drawOrder")) {
            drawOrder = value;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, L_2 cameraPos) {
        // The current blend source and destination are saved so that the blending used by children
        // can be undone afterwards.
        int src = polyBatch.H();
        int dst = polyBatch.C();
        for (int i = 0; i < additiveChildren.size(); i++) {
            ((GameObject) additiveChildren.get(i)).paintAdditive(polyBatch, cameraPos);
        }
        for (int i = 0; i < spriteChildren.size(); i++) {
            SpineAnimator.drawSkeletonBlended(polyBatch, ((SpineAnimator) spriteChildren.get(i)).skeleton, cameraPos, true);
        }
        // restore the blend function changed while painting the children
        polyBatch.setBlendFunction(src, dst);
        // Children last for a single paint, so the next frame starts with empty lists.
        additiveChildren.clear();
        spriteChildren.clear();

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void update() {
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 20 by 20 box centred on the position.
        left = position.a - 10;
        right = position.a + 10;
        top = position.b - 10;
        bottom = position.b + 10;
    }
}
