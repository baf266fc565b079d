package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * The crate opening view (525), built from its GUI map.
 */
public class ViewOpenCrate extends GUIGameView {
    public ViewOpenCrate() {
        super(525);
    }
}
