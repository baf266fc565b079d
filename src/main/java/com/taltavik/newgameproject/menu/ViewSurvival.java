/*
 * Configures the GUI view with id 514. Construction queues cinematic actions and clears the
 * current game mode. initScreens names the screen, the initial selection and the buttons the view
 * manages. unload looks for a visible, on-screen auto button whose string contains
 * s_GUI_ButtonToggle.001, presses and releases it, and returns; only when no button matches does
 * the base unload run. deallocate clears isActive and resets inventory and gun slots unless the
 * next view is 500.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.platform.ArrayList;

public class ViewSurvival extends GUIGameView {
    /**
     * Cleared by deallocate.
     */
    public static boolean isActive = false;
    public boolean isDisposing = false;

    public ViewSurvival() {
        super(514);
        // Seven comma-separated playCinematic entries are parsed into the view's initial actions.
        initialActions = Utility.parseButtonActions("playCinematic>" + "Cinematic_Node.003" + ",playCinematic>" + "Cinematic_Node.001" + ",playCinematic>" + "Cinematic_Node.007" + ",playCinematic>" + "Cinematic_Node.018" + ",playCinematic>" + "Cinematic_Node.020" + ",playCinematic>s_Cinematic_Node.28621" + ",playCinematic>s_Cinematic_Node.001", null);
        LevelInfo.currentGameMode = null;
    }

    public static void reset() {

    }

    @Override
    public void unload() {
        ArrayList<SelectableButton> autoButtons = buttonSelector.getAutoButtons();
        if (autoButtons != null) {
            // Only the first matching button is activated, and the early return skips the base
            // unload for that call.
            for (int i = 0; i < autoButtons.size(); i++) {
                if (!autoButtons.get(i).isHidden() && ButtonSelector.isOnScreen
                        (autoButtons.get(i)) && autoButtons.get(i).toString().contains("s_GUI_ButtonToggle.001")) {
                    autoButtons.get(i).press();
                    autoButtons.get(i).release();
                    return;
                }
            }
        }
        super.unload();
    }

    @Override
    public void onKeyPress(int keyCode, int charCode) {
        super.onKeyPress(keyCode, charCode);

    }

    @Override
    public void initScreens() {
        // The screen uses id 2007 and the map files configured for this view's id.
        screen = new GuiScreens(2007, Constants.GUI_VIEW_INITIAL_SETTINGS.getMapFiles(viewId), this);
        selectedButtonName = "survivalOptionPanel_GUI_Button.001";
        defaultButtonNames.add("s_button_1");

        multiStateButtonNames.add("s_GUI_MultiStateButton.003");
        multiStateButtonNames.add("s_GUI_MultiStateButton.022");
        multiStateButtonNames.add("s_GUI_MultiStateButton.001");
        multiStateButtonNames.add("s_GUI_MultiStateButton.043");
        multiStateButtonNames.add("s_GUI_MultiStateButton.068");
        multiStateButtonNames.add("s_GUI_MultiStateButton.044");
        multiStateButtonNames.add("s_GUI_MultiStateButton.075");
        multiStateButtonNames.add("s_GUI_MultiStateButton.017");
        multiStateButtonNames.add("s_GUI_MultiStateButton");
        multiStateButtonNames.add("s_GUI_MultiStateButton.011");
        multiStateButtonNames.add("s_GUI_MultiStateButton.035");
        multiStateButtonNames.add("s_GUI_MultiStateButton.065");
        multiStateButtonNames.add("s_GUI_MultiStateButton.034");
        multiStateButtonNames.add("s_GUI_MultiStateButton.060");

        buttonNames.add("s_GUI_Button.35882");
        buttonNames.add("s_GUI_Button.35885");
        buttonNames.add("s_GUI_Button.35883");
        buttonNames.add("s_GUI_Button.35884");
        buttonNames.add("s_GUI_Button.001");
        buttonNames.add("s_GUI_Button.009");
    }

    @Override
    public void clearSubViews() {
        // Guards against nested clearSubViews calls during the base teardown.
        if (isDisposing) return;
        isDisposing = true;

        super.clearSubViews();

        isDisposing = false;
    }

    @Override
    public void deallocate() {
        isActive = false;
        super.deallocate();

        // The resets are skipped when the next view is 500, so inventory and gun slots carry over
        // into it.
        if (getNextViewId() != 500) {
            LevelInfo.resetInventory();
            GunSlotAndEquip.resetSlots();
        }
    }

    @Override
    public void checkSelectedButton() {
        SelectableButton selectedButton = buttonSelector.getSelectedButton();

        // A hidden or off-screen selection moves to s_button_1 only when it matches
        // s_GUI_MultiStateButton.053; any other such selection is left as it is.
        if (selectedButton != null && (selectedButton.isHidden() || !ButtonSelector.isOnScreen(selectedButton))) {
            if (selectedButton.toString().contains("s_GUI_MultiStateButton.053")) {
                buttonSelector.forceSelectByName("s_button_1");
            }
        }
    }

}
