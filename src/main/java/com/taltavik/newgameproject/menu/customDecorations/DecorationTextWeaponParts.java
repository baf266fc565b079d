/*
 * Menu map text that adds no behaviour to DecorationText; its constructor only forwards the map
 * info.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu map text made for data weaponPartOfSelectedItem.
 */
public class DecorationTextWeaponParts extends DecorationText {
    public DecorationTextWeaponParts(EntityMapInfo info) {
        super(info);
    }
}
