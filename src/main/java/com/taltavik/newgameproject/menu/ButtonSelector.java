/*
 * Keeps a list of selectable buttons and moves one highlighted selection between them with
 * directional keys, picking the nearest on-screen button inside a cone that widens when nothing is
 * found. The selection lives in the static currentButton, so it is shared by every selector
 * instance and is kept through dispose unless clearCurrentButton is called. Key releases drive
 * movement and activation, key repeats are ignored briefly after a move and otherwise drop the
 * selection, and update and render animate a pulsing outline around the current button. Buttons
 * come from GUI buttons, dialog buttons, level-select areas or the bounding boxes of a Spine
 * skeleton, and a set of auto buttons can limit which others may be chosen.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

import java.util.ListIterator;

public class ButtonSelector {

    /**
     * Created lazily by the add methods, so it stays null until something is added; dispose sets
     * it back to null.
     */
    public ArrayList<SelectableButton> buttons;
    /**
     * GUI buttons flagged as auto; while one is visible they gate selection by priority, and
     * moving never lands on them.
     */
    public ArrayList<SelectableButton> autoButtons;
    /**
     * Static, so one selection is shared across all selectors.
     */
    public static SelectableButton currentButton;
    /**
     * disposing guards dispose against re-entry.
     */
    public boolean disabled, disposing = false;

    /**
     * Restarted on each directional move; while it runs, key repeats are ignored.
     */
    public Timer repeatTimer = new Timer(0.1f);

    /**
     * Drops the shared reference without calling setSelected(false) on the button, unlike
     * deselect.
     */
    public static void clearCurrentButton() {
        currentButton = null;
    }

    //-----------------------------HELPER FUNCTIONS-----------------------------//

    // directions are the key codes 114-117; a larger difference widens the accepted angle
    public static boolean isButtonInDirection(SelectableButton sb1, SelectableButton currentButton, int direction, int difference) {
        // The reference point is the current button, or (frameRate / 2, screenHeight / 2) when
        // none is selected; a button is never in a direction from itself.
        float x1 = GameManager.frameRate / 2;
        float y1 = GameManager.screenHeight / 2;
        if (currentButton != null) {
            x1 = currentButton.getScreenX();
            y1 = currentButton.getScreenY();
        }

        if (currentButton == sb1) {
            return false;
        }

        float x2 = sb1.getScreenX();
        float y2 = sb1.getScreenY();

        float angle;
        // Each step of difference widens both sides of the cone by 10 degrees, e.g. key 114
        // accepts 55 to 125 at 0 and 35 to 145 at 2.
        float differenceFactor = difference * 10;
        switch (direction) {
            case 114:
                angle = Utility.normalizeAngle((float) Utility.negativeAngleBetween(x1, y1, x2, y2));
                return angle >= 55 - differenceFactor && angle < 125 + differenceFactor;
            case 115:
                angle = Utility.normalizeAngle((float) Utility.negativeAngleBetween(x1, y1, x2, y2));
                return angle >= 235 - differenceFactor && angle < 305 + differenceFactor;
            case 116:
                angle = Utility.normalizeAngle((float) Utility.negativeAngleBetween(x1, y1, x2, y2));
                return angle >= 145 - differenceFactor && angle < 215 + differenceFactor;
            case 117:
                angle = Utility.normalizeAngle((float) Utility.negativeAngleBetween(x1, y1, x2, y2));
                // This cone straddles 0 degrees, so it is tested as two ranges: below 35 or above
                // 325 at difference 0.
                return angle < 35 + differenceFactor || angle > 325 - differenceFactor;
        }

        // Any other key code matches nothing.
        return false;
    }

    public static boolean isOnScreen(SelectableButton e) {
        if (e.isHidden()) {
            return false;
        }
        float x = e.getScreenX();
        float y = e.getScreenY();
        // A margin of 10 counts buttons just past the edge, e.g. x = -5 is still on screen.
        return x > -10 && x < GameManager.frameRate + 10 && y > -10 && y < GameManager.screenHeight + 10;
    }

    /**
     * False for an empty list.
     */
    public static boolean anyOnScreen(ArrayList<SelectableButton> buttons) {
        for (int i = 0; i < buttons.size(); i++) {
            if (isOnScreen(buttons.get(i)))
                return true;
        }
        return false;
    }

    //-----------------------------HELPER FUNCTIONS-----------------------------//


    public void onKeyPressed(int key) {
        // Only key 118 acts on press, and only outside debug mode with a button selected; movement
        // waits for the release.
        if (disabled) return;
        if (currentButton != null) {
            if (!Debug.debugMode) {
                // Key 118 presses the selected button on press and releases it on release.
                if (key == 118) {
                    currentButton.press();
                }
            }
        }
    }

    public void onKeyReleased(int key) {
        if (disabled) {
            return;
        }
        if (!Debug.debugMode) {
            if (key == 117 || key == 116 || key == 114 || key == 115) {
                // keeps key repeat from moving the selection again right away
                repeatTimer.restart();
                moveSelection(key);
                if (currentButton != null) {
                    // Skipped when the move ends with no selection, e.g. nothing lies in any
                    // direction and nothing was selected before.
                    GameManager.onViewportChanged(currentButton.getScreenX(), currentButton.getScreenY());
                }
            } else if (key == 118 && currentButton != null) {
                currentButton.release();
            }
        }
    }

    /**
     * tick is not used.
     */
    public void onKeyRepeat(int key, int tick) {
        if (disabled) {
            return;
        }
        if (!Debug.debugMode) {
            // don't process these inputs to prevent fast scrolling
            if (repeatTimer.isRunning()) {
                return;
            }
            //don't allow selection if a key is pressed down
            deselect();
        }
    }

    public void render(PolygonSpriteBatch graphicsContext) {
        if (disabled) {
            return;
        }
        if (!Debug.debugMode) {
            if (currentButton != null) {
                // pulseScale comes from update; at a pulseScale of 1 the outline is 10% larger,
                // e.g. a 100-wide button gets a 110-wide rect starting 55 left of its screen x,
                // which is treated as the centre.
                float scale = (1f + pulseScale * 0.1f);
                Bitmap.drawRect(graphicsContext, currentButton.getScreenX() - currentButton.getWidth() * scale / 2, currentButton.getScreenY() - currentButton.getHeight() * scale / 2, currentButton.getWidth() * scale, currentButton.getHeight() * scale, 255, 255, 255, 255);
            }
        }
    }
    /**
     * Written by update and read by render; selectButton resets pulseAngle to 0.
     */
    public float pulseScale, pulseAngle;
    public void update() {
        if (disabled) {
            return;
        }
        if (!Debug.debugMode) {
            if (currentButton != null) {
                // Advances 5 per update and wraps to 1 once past 360, so one pulse cycle takes
                // about 72 updates.
                pulseAngle += 5f;
                if (pulseAngle > 360) {
                    pulseAngle = 1f;
                }
                pulseScale = Utility.sinDegrees(pulseAngle);
            }

            // Once tick returns true the timer is stopped, ending the window in which repeats are
            // ignored.
            if (repeatTimer.tick()) {
                repeatTimer.stop();
            }
        }
    }


    /**
     * Empties the button list and drops both lists and the timer; the static currentButton stays
     * as it was, so clearCurrentButton is needed to drop the selection too.
     */
    public void dispose() {
        if(disposing)return;
        disposing = true;
        autoButtons = null;
        if (buttons != null) {
            buttons.clear();
        }
        buttons = null;

        if (repeatTimer != null){
            repeatTimer.clearBusy();
        }
        repeatTimer = null;
        disposing = false;
    }

    public void addObject(GUIObject object) {
        if (buttons == null) {
            buttons = new ArrayList<SelectableButton>();
        }
        buttons.add(object);
    }

    public void addFromSpine(CollisionSpine spine, boolean selectFirst) {
        if (buttons == null) {
            buttons = new ArrayList<SelectableButton>();
        }
        // Each visible on-screen box replaces the selection in turn, so with selectFirst the last
        // such box ends up selected.
        java.util.Iterator bones = spineBoxes(spine).iterator();
        while (bones.hasNext()) {
            SpineBoxButton bone = (SpineBoxButton) bones.next();
            if (bone instanceof SpineBoxButton) {
                SpineBoxButton spb = (SpineBoxButton) bone;
                buttons.add(spb);
                if (selectFirst && !spb.isHidden() && isOnScreen(spb)) {
                    selectButton(spb);
                }
            }
        }
    }

    /**
     * Every bounding box of the skeleton's default skin, slot by slot, as buttons.
     */
    private static java.util.ArrayList<SpineBoxButton> spineBoxes(CollisionSpine spine) {
        Skeleton skeleton = spine.getSpine();
        java.util.ArrayList<SpineBoxButton> boxes = new java.util.ArrayList<SpineBoxButton>();
        com.badlogic.gdx.utils.Array<Attachment> attachments = new com.badlogic.gdx.utils.Array<Attachment>();
        // attachments is reused and cleared per slot so each slot yields only its own boxes; only
        // the default skin is searched.
        for (int i = 0; i < skeleton.getSlots().size; i++) {
            attachments.clear();
            skeleton.getData().getDefaultSkin().findAttachmentsForSlot(i, attachments);
            for (Attachment attachment : attachments) {
                if (attachment instanceof BoundingBoxAttachment) {
                    boxes.add(new SpineBoxButton(skeleton.getSlots().get(i), (BoundingBoxAttachment) attachment));
                }
            }
        }
        return boxes;
    }

    public void addButtonAndSelect(SelectableButton button, boolean single) {
        if (buttons == null) {
            buttons = new ArrayList<SelectableButton>();
        }
        buttons.add(button);
        // With single set, the added button is selected at once.
        if (single) {
            selectButton(button);
        }
    }

    public void addGuiButton(GUIButtonAbstract button) {
        if (buttons == null) {
            buttons = new ArrayList<SelectableButton>();
        }
        buttons.add(button);
    }

    public void addLevelSelectAreas(ArrayList<LevelSelectArea> areas) {
        if (buttons == null) {
            buttons = new ArrayList<SelectableButton>();
        }
        for (int i = 0; i < areas.size(); i++) {
            buttons.add(areas.get(i));
        }
    }

    public void addGuiButtons(LinkedList<GUIButtonAbstract> guiButtons) {
        if (buttons == null) {
            buttons = new ArrayList<SelectableButton>();
        }
        ListIterator<GUIButtonAbstract> li = guiButtons.getListIterator();
        GUIButtonAbstract button;
        while (li.hasNext()) {
            button = li.next();
            // Removed buttons are not added, though an auto button is still recorded in
            // autoButtons; each on-screen button is selected as it is added, so the last one stays
            // selected.
            if (!button.isRemoved()) {
                buttons.add(button);
                if (isOnScreen(button)) {
                    selectButton(button);
                }
            }
            if (button.isAutoButton()) {
                if (autoButtons == null) {
                    autoButtons = new ArrayList<>();
                }
                autoButtons.add(button);
            }
        }
    }

    /**
     * The first dialog button is selected, so the array must not be empty.
     */
    public void addDialogButtons(DialogBoxButton buttons[]) {
        if (this.buttons == null) {
            this.buttons = new ArrayList<>();
        }
        for (int i = 0; i < buttons.length; i++) {
            this.buttons.add(buttons[i]);
        }
        selectButton(buttons[0]);
    }

    public void addSpineButtons(CollisionSpine spine) {
        if (buttons == null) {
            buttons = new ArrayList<SelectableButton>();
        }

        java.util.Iterator bones = spineBoxes(spine).iterator();
        while (bones.hasNext()) {
            SpineBoxButton bone = (SpineBoxButton) bones.next();
            if (bone instanceof SpineBoxButton) {
                SpineBoxButton spb = (SpineBoxButton) bone;
                // Unlike addFromSpine, these boxes are forced selectable and nothing is selected.
                spb.selectable = true;
                buttons.add(spb);
            }
        }
    }

    /**
     * Requires autoButtons to be non-null, which isAllowedButton checks first; true for an empty
     * list.
     */
    public final boolean areAllUnavailable() {
        for (int i = 0; i < autoButtons.size(); i++) {
            if(!autoButtons.get(i).isHidden())
                return false;
        }
        return true;
    }

    /**
     * Returns the priority of the first on-screen auto button, or 0 if none is on screen.
     */
    public final double getVisibleButtonX() {
        for (int i = 0; i < autoButtons.size(); i++) {
            if (isOnScreen(autoButtons.get(i))) {
                return autoButtons.get(i).getPriority();
            }
        }
        return 0;
    }

    /**
     * While auto buttons exist, not all are hidden and one is on screen, only selectable buttons
     * whose priority exceeds that first visible auto button's are allowed, e.g. against priority
     * 2, a button at 3 passes and one at 2 does not; otherwise every button is allowed.
     */
    public final boolean isAllowedButton(SelectableButton button) {
        if (autoButtons != null && !areAllUnavailable() && anyOnScreen(autoButtons)) {
            if (button.isSelectable()) {
                if (button.getPriority() > getVisibleButtonX()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public void moveSelection(int direction) {
        if (buttons == null) {
            buttons = new ArrayList<SelectableButton>();
        }
        boolean buttonFound = false;
        SelectableButton bestButton = currentButton;

        // Passes run at difference 0, 1 and so on up to 5, six at most, and stop after the first
        // pass that finds a candidate.
        int differenceFactor = 0;
        while (!buttonFound) {

            Iterator<SelectableButton> buts = buttons.getIterator();
            Point p1 = new Point();
            Point p2 = new Point();
            float closestDistance = Float.MAX_VALUE;
            while (buts.hasNext()) {
                SelectableButton button = buts.next();
                // Auto buttons are never reached by moving.
                if (isButtonInDirection(button, currentButton, direction, differenceFactor)
                        && isOnScreen(button)
                        && isAllowedButton(button)
                        && !button.isAutoButton()) {

                    if (currentButton != null) {
                        p1.x = currentButton.getScreenX();
                        p1.y = currentButton.getScreenY();
                    } else {
                        p1.x = GameManager.frameRate / 2;
                        p1.y = GameManager.screenHeight / 2;
                    }
                    p2.x = button.getScreenX();
                    p2.y = button.getScreenY();

                    float distance = Utility.distanceBetween(p2, p1);
                    // Keeps the nearest candidate within this pass; buttonFound only ends the
                    // outer loop once the pass is complete.
                    if (distance < closestDistance) {
                        buttonFound = true;
                        closestDistance = distance;
                        bestButton = button;
                    }
                }
            }
            // After the pass at 5 the search gives up, leaving bestButton as the current button,
            // which is then selected again.
            if (differenceFactor > 4) {
                break;
            }
            differenceFactor++;
        }
        // Selecting, even the same button, resets the pulse.
        selectButton(bestButton);
    }

    /**
     * Clears the shared selection for every selector.
     */
    public void deselect() {
        if (currentButton != null) {
            currentButton.setSelected(false);
            currentButton = null;
        }
    }

    public void disableInput() {
        disabled = true;
    }

    public void enableInput() {
        disabled = false;
    }

    /**
     * A null button still clears the selection, since selectButton deselects first, and is only
     * logged.
     */
    public void forceSelect(SelectableButton button) {
        selectButton(button);
        if (button != null) {
            GameManager.onViewportChanged(currentButton.getScreenX(), currentButton.getScreenY());
            repeatTimer.restart();
        } else {
            Debug.v("forceSetSelectableButton null");
        }
    }

    public void forceSelectByName(String id) {
        forceSelect(findButton(id));
    }

    /**
     * The previous selection is cleared before the new one is set.
     */
    public final void selectButton(SelectableButton button) {
        deselect();
        if (button != null) {
            currentButton = button;
            currentButton.setSelected(true);
            currentButton.setScale(1.f);
            pulseAngle = 0;
        }
    }

    public ArrayList<SelectableButton> getAutoButtons() {
        return autoButtons;
    }

    /**
     * Level-select areas are named by toString, entities by name and spine boxes by getName; any
     * other type never matches, and name must be non-null.
     */
    public SelectableButton findButton(String name) {
        ArrayList<SelectableButton> buts = getButtons();
        if (buts == null) {
            return null;
        }
        Iterator<SelectableButton> iter = buts.getIterator();
        while (iter.hasNext()) {
            SelectableButton button = iter.next();
            String btnName = null;
            if (button instanceof LevelSelectArea) {
                btnName = button.toString();
            } else if (button instanceof Entity) {
                btnName = ((Entity) button).name;
            } else if (button instanceof SpineBoxButton) {
                btnName = ((SpineBoxButton) button).getName();
            }
            if (name.equals(btnName)) {
                return button;
            }
        }
        return null;
    }

    public ArrayList<SelectableButton> getButtons() {
        return buttons;
    }

    /**
     * Hides the selection while input is disabled without clearing it.
     */
    public SelectableButton getSelectedButton() {
        if (disabled) {
            return null;
        }
        return currentButton;
    }

    public void removeButton(SelectableButton button) {
        if (buttons == null) {
            return;
        }
        // currentButton is not cleared even if it is the button removed.
        buttons.remove(button);
    }

    public void removeButtonsNamed(ArrayList<String> names) {
        if (buttons == null) {
            return;
        }

        for (int i = 0; i < names.size(); i++) {
            removeButtonNamed(names.get(i));
        }
    }

    /**
     * Removes every match, not just the first; unlike findButton there is no toString branch, so
     * level-select areas match only if they are entities.
     */
    public void removeButtonNamed(String name) {
        if (buttons == null) {
            return;
        }

        ArrayList<SelectableButton> buts = getButtons();
        if (buts == null) {
            return;
        }

        Iterator<SelectableButton> iter = getButtons().getIterator();
        while (iter.hasNext()) {
            SelectableButton button = iter.next();
            String btnName = null;
            if (button instanceof Entity) {
                btnName = ((Entity) button).name;
            } else if (button instanceof SpineBoxButton) {
                btnName = ((SpineBoxButton) button).getName();
            }
            if (name.equals(btnName)) {
                iter.remove();
            }
        }
    }
}
