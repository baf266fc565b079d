package com.taltavik.newgameproject.menu;

/**
 * Support view (530). Its GUI maps and buttons come from GUIGameView.
 */
public class HtmlSupportView extends GUIGameView {
    public HtmlSupportView() {
        super(530);
    }
}
