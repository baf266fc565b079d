package com.taltavik.newgameproject.menu.viewCharacterSelect;

import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * Character select view (509). Its GUI maps and buttons come from GUIGameView.
 */
public class ViewCharacterSelect extends GUIGameView {
    public ViewCharacterSelect() {
        super(509);
    }
}
