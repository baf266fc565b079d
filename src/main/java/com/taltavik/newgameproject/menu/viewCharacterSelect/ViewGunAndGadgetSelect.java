package com.taltavik.newgameproject.menu.viewCharacterSelect;

/**
 * State of the gun and gadget selection: showAllBackPanels picks the cinematic script that shows
 * every back panel.
 */
public class ViewGunAndGadgetSelect {
    public static boolean showAllBackPanels;
}
