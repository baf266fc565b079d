package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * One screen of a GUI view: the GUI maps it names, loaded into a polygon map, drawn and updated
 * with the view (its GUI entities at the screen offset). A press picks the map's button under the
 * pointer and a release lets it go; a screen with no maps shows nothing. inputConsumed is set by
 * an entity that used the current tap.
 */
public class GuiScreens {
    public int screenID;
    public String[] mapFiles;
    public GUIGameView parentView;
    public PolygonMap map;
    public boolean inputConsumed;

    public GuiScreens(int screenID, String[] mapFiles, GUIGameView parentView) {
        this.screenID = screenID;
        this.mapFiles = mapFiles;
        this.parentView = parentView;
        if (mapFiles != null) {
            map = PolygonMap.createInstance();
            map.loadMap(screenID, mapFiles, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
            map.updateEntities();
            // Its GUI entities are the map's interactables: drawn at the screen offset, where
            // touches are read too.
            for (int i = 0; i < map.activeEntities.size(); i++) {
                if (map.activeEntities.get(i).isGUIEntity) map.interactables.add(map.activeEntities.get(i));
            }
        }
    }

    /**
     * Called when the view shows this screen: its buttons join the view's keyboard selection.
     */
    public void onActivate() {
        if (map != null && map.buttons != null && parentView.buttonSelector != null) {
            parentView.buttonSelector.addGuiButtons(map.buttons);
        }
    }

    public void update() {
        if (map != null) map.updateFrame();
    }

    public void render(PolygonSpriteBatch graphic) {
        if (map != null) {
            map.render(graphic);
            map.renderInteractables(graphic);
        }
    }

    public void onKeyPressed(int keyCode, int charCode) {
    }

    public void onPointerPressed(int id, int x, int y) {
        inputConsumed = false;
        if (map == null) return;
        PolygonMap.focusedButton = map.findButtonAt(x, y);
        if (PolygonMap.focusedButton != null) PolygonMap.focusedButton.onPress(id, x, y);
    }

    public void onPointerDragged(int id, int x, int y) {
        if (PolygonMap.focusedButton != null) PolygonMap.focusedButton.onHoldTick(id, x, y);
    }

    /**
     * True when a button took the release.
     */
    public boolean onPointerReleased(int id, int x, int y) {
        if (PolygonMap.focusedButton == null) return inputConsumed;
        PolygonMap.focusedButton.onRelease(id, x, y);
        PolygonMap.focusedButton = null;
        return true;
    }

    public void destroy() {
        if (map != null) map.dispose2();
        map = null;
    }
}
