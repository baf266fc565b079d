package com.taltavik.newgameproject.menu;

import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

/**
 * A bounding box of a skeleton's skin used as a selectable button. Its place and size are the
 * box's world bounds; it is hidden while its slot shows another attachment. A press is handled by
 * the screen that owns the skeleton, at getX/getY.
 */
public class SpineBoxButton implements SelectableButton {
    public Slot slot;
    public BoundingBoxAttachment box;
    public boolean selectable;
    public boolean selected;
    public float priority;
    public float scale = 1;
    public float[] worldVertices;

    public SpineBoxButton(Slot slot, BoundingBoxAttachment box) {
        this.slot = slot;
        this.box = box;
        worldVertices = new float[box.getWorldVerticesLength()];
    }

    public String getName() {
        return box.getName();
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    /**
     * {minX, minY, maxX, maxY} of the box in world space.
     */
    public final float[] getBounds() {
        box.computeWorldVertices(slot, worldVertices);
        float[] bounds = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i + 1 < worldVertices.length; i += 2) {
            bounds[0] = Math.min(bounds[0], worldVertices[i]);
            bounds[1] = Math.min(bounds[1], worldVertices[i + 1]);
            bounds[2] = Math.max(bounds[2], worldVertices[i]);
            bounds[3] = Math.max(bounds[3], worldVertices[i + 1]);
        }
        return bounds;
    }

    @Override
    public float getScreenX() {
        float[] bounds = getBounds();
        return (bounds[0] + bounds[2]) / 2;
    }

    @Override
    public float getScreenY() {
        float[] bounds = getBounds();
        return (bounds[1] + bounds[3]) / 2;
    }

    @Override
    public float getWidth() {
        float[] bounds = getBounds();
        return (bounds[2] - bounds[0]) * scale;
    }

    @Override
    public float getHeight() {
        float[] bounds = getBounds();
        return (bounds[3] - bounds[1]) * scale;
    }

    @Override
    public boolean isHidden() {
        return slot.getAttachment() != box;
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public boolean isAutoButton() {
        return false;
    }

    @Override
    public float getPriority() {
        return priority;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void press() {
    }

    @Override
    public void release() {
    }

    @Override
    public String toString() {
        return getName();
    }
}
