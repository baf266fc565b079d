/*
 * Runs checkServerCondition only when pending products exist and pendingKey is non-empty, then
 * clears both pending values so the same pending state is not checked again.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

public class ServerCheckRunnable implements Runnable {
    public DynamicIAPManager manager;
    @Override
    public void run() {
        try{
            if(DynamicIAPManager.pendingProducts != null && !DynamicIAPManager.pendingKey.equals(""))
                manager.checkServerCondition();
            DynamicIAPManager.pendingKey = "";
            DynamicIAPManager.pendingProducts.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
