package com.taltavik.newgameproject.screens;

/**
 * State shared with the debug map editor: editorActive is set while the editor is in edit mode.
 */
public class DebugConfigView {
    public static boolean editorActive;
}
