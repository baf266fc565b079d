package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * Controls mapping view (523). Its GUI maps and buttons come from GUIGameView.
 */
public class ViewControlsMapping extends GUIGameView {
    public ViewControlsMapping() {
        super(523);
    }
}
