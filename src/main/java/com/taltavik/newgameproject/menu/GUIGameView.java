package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.platform.ArrayList;

/**
 * A view built from GUI maps (Constants.GUI_VIEW_INITIAL_SETTINGS.getMapFiles(viewId)): its
 * screen is drawn and updated every frame, pointer input goes to the screen's buttons and keys
 * move the button selection. initialActions run once, on the first frame. Back returns to the
 * level select view.
 */
public abstract class GUIGameView extends GameView {
    public static GUIGameView currentView;
    public static GuiScreens activePopup;
    public static GameTutorial tutorial;

    public GuiScreens screen;
    public ButtonSelector buttonSelector = new ButtonSelector();
    public ButtonAction[] initialActions;
    public String selectedButtonName;
    public String backButtonName;
    public ArrayList<String> defaultButtonNames = new ArrayList<String>();
    public ArrayList<String> multiStateButtonNames = new ArrayList<String>();
    public ArrayList<String> buttonNames = new ArrayList<String>();

    public GUIGameView(int viewId) {
        super();
        this.viewId = viewId;
        currentView = this;
        initScreens();
        if (screen != null) screen.onActivate();
        if (selectedButtonName != null) buttonSelector.forceSelectByName(selectedButtonName);
        onScreenCreated();
    }

    /**
     * Makes this view's screen; by default the GUI maps named for the view id.
     */
    public void initScreens() {
        screen = new GuiScreens(viewId, Constants.GUI_VIEW_INITIAL_SETTINGS.getMapFiles(viewId), this);
    }

    public void onScreenCreated() {
    }

    /**
     * Called every frame after the selection updates, to keep the selection on a usable button.
     */
    public void checkSelectedButton() {
    }

    /**
     * The view being switched to, while the switch runs (so also inside deallocate).
     */
    public int getNextViewId() {
        return pendingScreenId;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void loadContent() {
        if (initialActions != null) {
            ButtonAction[] actions = initialActions;
            initialActions = null;
            for (int i = 0; i < actions.length; i++) {
                actions[i].performAction(PolygonMap.getInstance(), null);
            }
        }
        if (screen != null) screen.update();
        if (activePopup != null) activePopup.update();
        buttonSelector.update();
        checkSelectedButton();
    }

    @Override
    public void render(PolygonSpriteBatch graphics, float deltaTime) {
        if (screen != null) screen.render(graphics);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch graphics) {
        if (activePopup != null) activePopup.render(graphics);
        buttonSelector.render(graphics);
    }

    @Override
    public void handleInput(ShapeRenderer event) {
    }

    @Override
    public void unload() {
        onBackPressed();
    }

    public void onBackPressed() {
        Game.enterView(505);
    }

    /**
     * Closes the popup screen shown over this view, if any.
     */
    public void exitScreen() {
        if (activePopup != null) activePopup.destroy();
        activePopup = null;
    }

    /**
     * Shows a popup screen over this view's screen; its buttons join the selection.
     */
    public void addView(GuiScreens popup) {
        activePopup = popup;
        popup.onActivate();
    }

    @Override
    public void deallocate() {
        clearSubViews();
        if (activePopup != null) activePopup.destroy();
        activePopup = null;
        if (screen != null) screen.destroy();
        screen = null;
        if (buttonSelector != null) buttonSelector.dispose();
        if (currentView == this) currentView = null;
    }

    @Override
    public void onKeyDown(int keyCode, int eventType) {
        buttonSelector.onKeyPressed(keyCode);
        GuiScreens target = activePopup != null ? activePopup : screen;
        if (target != null) target.onKeyPressed(keyCode, eventType);
    }

    @Override
    public void onKeyUp(int keyCode, int eventType) {
        buttonSelector.onKeyReleased(keyCode);
    }

    @Override
    public void onKeyPress(int keyCode, int eventType) {
        buttonSelector.onKeyRepeat(keyCode, eventType);
    }

    @Override
    public void onPointerDown(int id, int x, int y) {
        GuiScreens target = activePopup != null ? activePopup : screen;
        if (target != null) target.onPointerPressed(id, x, y);
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        GuiScreens target = activePopup != null ? activePopup : screen;
        if (target != null) target.onPointerReleased(id, x, y);
    }

    @Override
    public void onPointerMove(int id, int x, int y) {
        GuiScreens target = activePopup != null ? activePopup : screen;
        if (target != null) target.onPointerDragged(id, x, y);
    }

    @Override
    public void onCommand(int cmd, int parm, String[] mParams) {
    }

    @Override
    public void onEvent(int eventType, String data) {
    }
}
