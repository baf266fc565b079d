/*
 * Applies restored purchases, where each key is a product tag and each value a string. "coins"
 * adds the parsed amount and "remove_ads" removes ads. Other tags highlight a button when the
 * hangar screen is current; otherwise they save "<tag>_unlocked" as "true".
 */
package app.iap;

import app.hangar.HangarScreen;
import core.PrefsStore;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.GameSession;

public class PurchaseRestorer {

    static public void applyRestoredPurchases(util.EventParams restoredEP) {
        Object[] restoredList = restoredEP.keys();
        String[] receiptTags = new String[restoredList.length];
        for (int i = 0; i < restoredList.length; i++) {
            receiptTags[i] = (String) restoredList[i];
        }
        for (int i = 0; i < receiptTags.length; i++) {
            String product = (String) restoredEP.get(receiptTags[i]);
            // A non-numeric coins value throws, and any tags not yet handled are skipped.
            if (receiptTags[i].equals("coins"))
                GameSession.addCoins(Integer.parseInt(product));
            else if (receiptTags[i].equals("remove_ads")) {

                GameBootstrap.removeAds();
            } else if (GameManager.currentCanvas instanceof HangarScreen) ((HangarScreen) GameManager.currentCanvas).highlightButton(receiptTags[i]);
            else PrefsStore.saveValue(receiptTags[i] + "_unlocked", "true");
        }
    }
}
