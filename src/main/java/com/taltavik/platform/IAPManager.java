/*
 * Holds in-app purchase state as statics: a product table built by initProducts, plus the latest
 * purchase and response code from a store request. makePurchase looks up the store id for a
 * PaymentInformation, runs the store call on a new thread and reports the outcome to
 * PaymentManager.onPurchaseResponse. In debug mode it reports code 101 at once without contacting
 * the store. initProducts must run before makePurchase or getIapIds, because both read maps that
 * stay null until then.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.PaymentInformation;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;

public class IAPManager {
    /**
     * Each purchase thread overwrites this field and purchase, so overlapping purchases share
     * both.
     */
    public static int response;
    public static IAPPurchase purchase;
    public static DictionaryKeyValue<String, String> idToIapId;
    public static DictionaryKeyValue<String, String> idToName;

    public static boolean isAdsRemoved() {
        // Only a stored value equal to true, ignoring case, counts; a missing key falls back to
        // the string false.
        return Boolean.parseBoolean(Storage.getString("REMOVE_ADS", "false"));
    }

    public static void makePurchase(final PaymentInformation paymentInfo, final String productId) {

        if (Debug.debugMode) {

            // Runs on the caller's thread, unlike the normal path, where the response arrives from
            // a worker thread.
            PaymentManager.onPurchaseResponse(paymentInfo, 101);
            return;
        }

        // paymentInfo.id must be a key of idToIapId; otherwise iapId is null and that null is
        // passed to the store call.
        final String iapId = idToIapId.get(paymentInfo.id);
        Debug.printWithLevel("IAP request made : " + iapId, (short) 1);

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Blocks this worker thread until the store returns. The result and
                    // IAP.getLastResponse are then copied into the static fields before
                    // PaymentManager is notified.
                    purchase = IAP.purchaseProduct(iapId, productId, true);
                    if (purchase == null) {
                        Debug.print("iapPurchase null ");
                    }
                    response = IAP.getLastResponse();
                    PlatformService.flushService();
                    Debug.print(" IAPResponse = " + response);
                    paymentInfo.setPurchase(purchase);
                    PaymentManager.onPurchaseResponse(paymentInfo, response);
                }
            }).start();

            // Runs right after the thread starts, without waiting for the purchase to finish.
            PlatformService.setResolution(GameManager.frameRate / 2, GameManager.screenHeight / 2);
        } catch (Exception e) {
            // Only exceptions from starting the thread or from setResolution reach these handlers;
            // anything thrown inside run stays on the worker thread. Exceptions are printed only
            // with debug logging, while Errors and other Throwables are always printed.
            if (Game.isDebugLogging)
                e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void initProducts() {
        // Each call replaces both maps with new empty ones before filling them.
        idToIapId = new DictionaryKeyValue<>();
        // idToName maps store product ids to in-game names, the reverse direction of idToIapId;
        // IapListener reads it when a purchase succeeds.
        idToName = new DictionaryKeyValue<>();

        // Maps PaymentInformation ids to store ids; getIapIds reports exactly these five values.
        idToIapId.put("GoldPack1", "goldpack1");
        idToIapId.put("GoldPack2", "goldpack2");
        idToIapId.put("GoldPack3", "goldpack3");
        idToIapId.put("GoldPack4", "goldpack4");
        idToIapId.put("GoldPack5", "goldpack5");

        // Game.isRateMeShown picks which of two id sets maps onto the same six in-game names, such
        // as CashPack1.
        if (Game.isRateMeShown) {

            idToName.put("cash_pack_1_india", "CashPack1");
            idToName.put("cash_pack_2_india", "CashPack2");
            idToName.put("gold_pack_1_india", "GoldPack1");
            idToName.put("gold_pack_2_india", "GoldPack2");
            idToName.put("dailypackcash1_india", "dailyPackCash1");
            idToName.put("dailypackgold1_india", "dailyPackGold1");

        } else {
            idToName.put("cash_pack_1", "CashPack1");
            idToName.put("cash_pack_2", "CashPack2");
            idToName.put("goldpack1", "GoldPack1");
            idToName.put("goldpack2", "GoldPack2");
            idToName.put("dailypackcash1", "dailyPackCash1");
            idToName.put("dailypackgold1", "dailyPackGold1");
        }
        idToName.put("supplypack", "supplyPack");
        idToName.put("cash_pack_3", "CashPack3");
        idToName.put("cash_pack_4", "CashPack4");
        idToName.put("cash_pack_5", "CashPack5");
        idToName.put("cash_pack_7", "CashPack7");
        idToName.put("goldpack3", "GoldPack3");
        idToName.put("goldpack4", "GoldPack4");
        idToName.put("goldpack5", "GoldPack5");
        idToName.put("gold_pack_7", "GoldPack7");
        idToName.put("double_jump", "doubleJump");
        idToName.put("ninja_jump", "ninjaJump");
        idToName.put("double_cash", "doubleCash");
        idToName.put("double_damage", "doubleDamage");
        idToName.put("remove_ads", "removeAds");
        idToName.put("firegun", "fireGun");
        idToName.put("grenadelauncher", "grenadeLauncher");
        idToName.put("hammergun", "hammerGun");
        idToName.put("hominggun", "homingGun");
        idToName.put("lasergun", "laserGun");
        idToName.put("machinegun5", "machineGun5");
        idToName.put("rocketlauncher1", "rocketLauncher1");
        idToName.put("shotgun5", "shotGun5");
        idToName.put("weaponx", "weaponX");
        idToName.put("widegun", "wideGun");
        idToName.put("smg4", "smg4");
        idToName.put("plasmagun", "plasmaGun");
        idToName.put("bat", "bat");
        idToName.put("crowbar", "crowbar");
        idToName.put("karambit", "karambit");
        idToName.put("machete", "machete");
        idToName.put("sword", "sword");
        idToName.put("starterpack70", "pack70PercentOff");
        idToName.put("starterpack70india", "pack70PercentOffIndia");


        idToName.put("cashsupplypack", "cashComboPack");
        idToName.put("goldsupplypack", "goldComboPack");
        idToName.put("ultrapack", "ultraPackSticker");
        idToName.put("killerpack", "killerPackSticker");
        idToName.put("destructionpack", "destructionPack");
        idToName.put("hunterpack", "hunterPack");
        // Repeated keys overwrite: after these four lines smallcashpack maps to smallPack and
        // smallgoldpack maps to smallPackGold.
        idToName.put("smallcashpack", "smallPack");
        idToName.put("smallgoldpack", "smallPack");
        idToName.put("smallcashpack", "smallPack");
        idToName.put("smallgoldpack", "smallPackGold");

        idToName.put("supersaver", "superSaverPack");
        idToName.put("supersaverindia", "superSaverPackIndia");
        idToName.put("championspacks", "championsPacks");
        idToName.put("hunterpackindia", "hunterPackIndia");

        idToName.put("bigsaverpack", "bigSaverPack");
        idToName.put("survivalpack", "survivalPack");
        idToName.put("hammerpack", "hammerPack");
        idToName.put("utility", "utility");
        idToName.put("alien", "alien");

        idToName.put("cashsupply", "cashSupply");
        idToName.put("goldsupply", "goldSupply");

        // Daily/Weekly Packs

        idToName.put("golddailydeals1", "goldDailyDeal1");
        idToName.put("golddailydeals2", "goldDailyDeal2");
        idToName.put("goldcashdailydeal", "goldCashDailyDeal1");

        idToName.put("cashdailydeals1", "cashDailyDeal1");
        idToName.put("cashdailydeals2", "cashDailyDeal2");

        idToName.put("utilitydailydeal", "utilityDailyDeal1");

        idToName.put("goldweeklydeals1", "weekGoldDeal");
        idToName.put("goldcashweeklydeal", "weekGoldCashDeal");

        idToName.put("cashweeklydeals1", "weekCashDeal");

        idToName.put("utilityweeklydeal", "weekgoldUtilityDeal");
    }

    public static String[] getIapIds() {
        // Order follows HashMap iteration of idToIapId, not the order in which the ids were added.
        Object[] temp = idToIapId.values();
        String[] StringTemp = new String[temp.length];
        for (int i = 0; i < temp.length; i++) {
            StringTemp[i] = (String) temp[i];
            Debug.print("IAP=> getIapIds " + StringTemp[i]);
        }
        return StringTemp;
    }



}
