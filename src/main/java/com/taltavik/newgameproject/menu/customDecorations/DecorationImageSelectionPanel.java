/*
 * Menu map image with no behaviour of its own: the constructor only passes the map info to
 * DecorationImage.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu map image made for data selectionPanel.
 */
public class DecorationImageSelectionPanel extends DecorationImage {
    public DecorationImageSelectionPanel(EntityMapInfo info) {
        super(info);
    }
}
