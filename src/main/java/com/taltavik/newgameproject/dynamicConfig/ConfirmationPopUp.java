/*
 * Grants each entry of a key-to-string dictionary. A coins entry adds its parsed amount, and
 * remove_ads turns ads off and closes any open promo view. Every other key is taken as an item id:
 * it goes to the skin-select view when that is the current canvas, and otherwise it is saved as
 * unlocked in storage.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.skinSelectSprint.ViewSkinSelectV2;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public class ConfirmationPopUp {
    public static void applyRewards(DictionaryKeyValue jsonObject) {
        // All keys are cast to String before any reward is applied, so a non-String key throws
        // ClassCastException and nothing is granted.
        Object[] s = jsonObject.getAllKeys();
        String[] keys = new String[s.length];
        for (int i = 0; i < s.length; i++) {
            keys[i] = ((String) s[i]);
        }


        for (int i = 0; i < keys.length; i++) {
            String val = (String) jsonObject.get(keys[i]);
            if (keys[i].equals("coins")) {
                // The value must be a decimal integer string such as "50". Otherwise
                // NumberFormatException propagates and the remaining keys are skipped.
                ScoreManager.addCoins(Integer.parseInt(val));
            } else if (keys[i].equals("remove_ads")) {
                Game.removeAds();
                PromoAdView promoAdView = PromoAdView.instance;
                if (promoAdView != null) {
                    try {
                        promoAdView.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                GameView currentCanvas = GameManager.currentCanvas;
                if (currentCanvas instanceof ViewSkinSelectV2) {
                    ((ViewSkinSelectV2) currentCanvas).onItemBought(keys[i]);
                } else {
                    Storage.putString(keys[i] + "_unlocked", "true");
                }

            }
        }
    }
}
