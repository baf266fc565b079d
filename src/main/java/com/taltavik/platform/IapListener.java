/*
 * Receives pending purchase results from IAP through a lazily created singleton that register
 * installs. On success it maps the store product id to an in-game name through IAPManager.idToName
 * and awards it. It consumes the purchase when the product is consumable and, outside gameplay,
 * shows a thank-you dialog. On failure it only shows a dialog outside gameplay. Both callbacks do
 * their work on a new thread, so the listener method returns before any of it happens.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.utilities.Utility;

public class IapListener implements IAP.PendingPurchases {

    public static IapListener instance=null;

    public static IapListener getInstance(){

        if(instance==null){
            instance=new IapListener();
        }

        return instance;
    }

    public static void register(){
        IAP.setPendingPurchaseListener(IapListener.getInstance());
    }

    @Override
    public void onPurchaseSuccess(final String productId, final String productName,final IAPPurchase purchase){

        new Thread(new Runnable() {
            @Override
            public void run() {

                // A product id missing from idToName gives a null name, which is then passed to
                // awardProduct and isConsumable.
                String name = IAPManager.idToName.get(productId);
                InformationCenter.awardProduct(name);
                if (InformationCenter.isConsumable(name)) {
                    // Consumption follows the award, so the product is granted before the store
                    // purchase is consumed.
                    IAP.consumePurchase(purchase);
                }
                if (!(GameManager.currentCanvas instanceof ViewGameplay)) {

                    if (productName != null && !productName.isEmpty()) {
                        PlatformService.showOkDialog(Utility.getAppName(), "Purchase of " + productName + " was successful. Thank You!!");
                    } else {
                        PlatformService.showOkDialog(Utility.getAppName(), "Purchase Successful. Thank you!!");
                    }
                }

            }
        }).start();
    }

    @Override
    public void onPurchaseFailed(final String productId, final String productName,final IAPPurchase purchase) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The dialog text is the same whether or not productName is set.
                if (!(GameManager.currentCanvas instanceof ViewGameplay)) {
                    if (productName != null && !productName.isEmpty()) {
                        PlatformService.showOkDialog(Utility.getAppName(), "Purchase Failed, if this is an error, please contact us at support@studio.example");
                    } else {
                        PlatformService.showOkDialog(Utility.getAppName(), "Purchase Failed, if this is an error, please contact us at support@studio.example");
                    }
                }
            }
        }).start();

    }
}
