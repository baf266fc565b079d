package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.menu.buttons.ButtonActionToggleButton;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

/**
 * One "type>data" action of a GUI button: playCinematic starts the named cinematic, unhide shows
 * the named entity, toggle releases the listed toggle buttons, and custom passes the data to the
 * current view as a message.
 */
public class ButtonAction {
    public String type;
    public String data;

    public static ButtonAction create(String type, String data, GUIButtonAbstract button) {
        if (type.equals("toggle")) {
            return new ButtonActionToggleButton(data);
        }
        ButtonAction action = new ButtonAction();
        action.type = type;
        action.data = data;
        return action;
    }

    public static ButtonAction createAction(String type, String data, GUIButtonAbstract button) {
        return create(type, data, button);
    }

    public void performAction(PolygonMap map, GUIButtonAbstract parent) {
        Entity target = PolygonMap.entities == null ? null : PolygonMap.entities.get(data);
        if (type.equals("playCinematic")) {
            if (target instanceof Cinematic) {
                ((Cinematic) target).activate();
            }
        } else if (type.equals("unhide")) {
            if (target != null) {
                target.isHidden = false;
            }
        } else if (type.equals("custom")) {
            if (GameManager.currentCanvas != null) {
                GameManager.currentCanvas.onMessage(data);
            }
        }
    }

    public void execute(PolygonMap map, GUIButtonAbstract parent) {
        performAction(map, parent);
    }
}
