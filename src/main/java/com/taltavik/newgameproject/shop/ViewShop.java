package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * The shop (515, 517, 518 and, in the special promo, 519): the purchase screen maps named for
 * the id; their buttons buy through ShopManagerV2.
 */
public class ViewShop extends GUIGameView {
    public ViewShop(int viewId) {
        super(viewId);
    }
}
