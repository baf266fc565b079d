package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu map text made for data unlockRankInfo, itemPriceAndUnlockRank, itemPriceAndPurchaseInfo or itemSpeedBuild.
 */
public class DecorationTextUnlockInfo extends DecorationText {
    public DecorationTextUnlockInfo(EntityMapInfo info) {
        super(info);
    }
}
