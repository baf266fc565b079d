package com.taltavik.newgameproject.menu;

/**
 * A button that ButtonSelector can move the keyboard and gamepad selection to.
 */
public interface SelectableButton {
    float getScreenX();

    float getScreenY();

    float getWidth();

    float getHeight();

    boolean isHidden();

    boolean isSelectable();

    boolean isAutoButton();

    float getPriority();

    void setSelected(boolean selected);

    void setScale(float scale);

    void press();

    void release();
}
