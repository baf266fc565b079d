/*
 * Wraps a GUIObject as a SelectableButton for ButtonSelector, forwarding position, size, priority,
 * selection and scale to it. press shrinks the object to 0.9 scale, and release restores it to 1
 * and then acts as a press on the dialog. After deactivate, the button stops drawing, reports
 * itself hidden and unselectable, and onPressed does nothing.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.platform.GameGDX;

/**
 * One answer button of a DialogBoxView: its nine-patch background with the title over it. A press
 * reports the button's index as the dialog's result and closes the dialog.
 */
public class DialogBoxButton implements SelectableButton {
    public int index;
    public String title;
    public GUIObject guiObject;
    public NinePatchDrawable background;
    public DialogBoxView dialog;
    public boolean active = true;

    public DialogBoxButton(int index, String title, GUIObject guiObject, NinePatchDrawable background, DialogBoxView dialog) {
        this.index = index;
        this.title = title;
        this.guiObject = guiObject;
        this.background = background;
        this.dialog = dialog;
    }

    public void render(PolygonSpriteBatch graphics) {
        if (!active) return;
        // The background is drawn first, at the object's left, top and size, so the title rendered
        // next sits on top of it.
        background.draw(graphics, guiObject.left, guiObject.top, guiObject.width, guiObject.height);
        guiObject.render(graphics);
    }

    public void onPressed() {
        if (!active) return;
        // The result is reported before the dialog is removed, and it reads dialog.viewId and
        // optionIds from the dialog at that point.
        GameGDX.instance.onDialogResult(dialog.viewId, index, dialog.optionIds);
        GameManager.currentCanvas.removeSubView(dialog);
    }

    public void deactivate() {
        active = false;
    }

    @Override
    public float getScreenX() {
        return guiObject.getScreenX();
    }

    @Override
    public float getScreenY() {
        return guiObject.getScreenY();
    }

    @Override
    public float getWidth() {
        return guiObject.getWidth();
    }

    @Override
    public float getHeight() {
        return guiObject.getHeight();
    }

    @Override
    public boolean isHidden() {
        // Hidden and selectable both come from active, so an inactive button drops out of the
        // selection.
        return !active;
    }

    @Override
    public boolean isSelectable() {
        return active;
    }

    @Override
    public boolean isAutoButton() {
        return false;
    }

    @Override
    public float getPriority() {
        return guiObject.getPriority();
    }

    @Override
    public void setSelected(boolean selected) {
        guiObject.setSelected(selected);
    }

    @Override
    public void setScale(float scale) {
        guiObject.setScale(scale);
    }

    @Override
    public void press() {
        guiObject.setScale(0.9f);
    }

    @Override
    public void release() {
        // Scale is restored before onPressed runs, so an inactive button still returns to full
        // size even though it reports no result.
        guiObject.setScale(1f);
        onPressed();
    }
}
