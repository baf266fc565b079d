package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * Help view (504), and the titles of the tutorial scenes.
 */
public class ViewHelp extends GUIGameView {
    public ViewHelp() {
        super(504);
    }

    /**
     * The title of a tutorial scene: its camel-case name split into upper-case words, e.g.
     * "airStrike" gives "AIR STRIKE".
     */
    public static String getTitle(String sceneName) {
        return sceneName.replaceAll("([a-z])([A-Z])", "$1 $2").toUpperCase();
    }
}
