package com.taltavik.newgameproject.shop;

import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.iap.IAP;

/**
 * Answers the store's reply to a real-money purchase. The item itself is granted by the
 * purchase listener when the store reports a completed purchase; here any answer but IAP.OK
 * with a purchase fails, and a completed one finishes what the shop was waiting for.
 */
public class PaymentManager {

    public static void onPurchaseResponse(PaymentInformation paymentInfo, int response) {
        if (response != IAP.OK || paymentInfo.purchase == null) {
            PlatformService.showOkDialog("Purchase", "The purchase could not be completed.");
            return;
        }
        InformationCenter.grantItem(paymentInfo.id);
        ShopManagerV2.onItemPurchased(paymentInfo.id);
    }
}
