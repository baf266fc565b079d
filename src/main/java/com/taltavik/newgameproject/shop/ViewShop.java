package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;

/**
 * The shop (515, 517, 518 and, in the special promo, 519): the purchase screen maps named for
 * the id; their buttons buy through ShopManagerV2. The top panel shows the balances.
 */
public class ViewShop extends GUIGameView {
    public ViewShop(int viewId) {
        super(viewId);
    }

    @Override
    public void onScreenCreated() {
        // The maps are laid out from their top-left corner, where their camera starts.
        if (screen.map != null) PolygonMap.screenOffset = new Point(screen.map.cameraPosition.x, screen.map.cameraPosition.y);
    }

    @Override
    public void loadContent() {
        super.loadContent();
        showBalance("topPanel_cashText", 0);
        showBalance("topPanel_goldText", 1);
    }

    public void showBalance(String textName, int currencyType) {
        DecorationText text = PolygonMap.entities == null ? null : (DecorationText) PolygonMap.entities.get(textName);
        if (text != null) text.setText(PlayerWallet.currencyLabel(currencyType) + " " + (int) PlayerWallet.getBalance(currencyType));
    }

    /**
     * A button's custom action: "back", or "item|currency" (0 cash, 1 gold, 2 the store), bought
     * through ShopManagerV2 unless the player holds its maximum.
     */
    @Override
    public void onMessage(String message) {
        if (message.equals("back")) {
            onBackPressed();
            return;
        }
        String[] item = Utility.splitString(message, "\\|");
        if (!InformationCenter.isAtMaxCount(item[0]))
            ShopManagerV2.purchaseItem(item[0], 100, Integer.parseInt(item[1]));
        else
            PlatformService.showOkDialog("Sorry.", "Maximum " + InformationCenter.getMaxCount(item[0]) + " " + InformationCenter.getDisplayName(item[0]) + " allowed.");
    }
}
