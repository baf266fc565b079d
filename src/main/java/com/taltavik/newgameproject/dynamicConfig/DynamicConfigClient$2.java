/*
 * Same flow as DynamicConfigClient$1. The caller sets rewardIds, showCongratulation and isBonus,
 * then runs this on a worker thread. The thread waits for the shop products to exist and hands
 * reward parsing and granting to the render thread through Gdx.app.postRunnable, so game state is
 * changed only on that thread.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.Gdx;

public final class DynamicConfigClient$2 implements Runnable {
    public String[] rewardIds;
    public boolean showCongratulation;
    public boolean isBonus;

    @Override
    public void run() {
        try {
            // Spins without yielding until InformationCenter.products becomes non-null.
            while (InformationCenter.products == null) {
            }
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (rewardIds != null && rewardIds.length != 0) {
                        DictionaryKeyValue rewards = new DictionaryKeyValue();
                        for (String s : rewardIds) {
                            // The id "coins|100" splits into "coins" and "100". An id without '|'
                            // leaves a[1] out of range.
                            String[] a = s.split("\\|");
                            rewards.put(a[0], a[1]);
                        }
                        // The value only feeds the log line: 2 means bonus plus congratulation, 1
                        // means bonus, 0 means neither.
                        int i = 0;
                        if (showCongratulation && isBonus) {
                            i = 2;
                        } else if (isBonus) {
                            i = 1;
                        }
                        System.out.println("Dynamic Purchase Started " + i);
                        // Exceptions from granting are caught here, so "Dynamic Purchase Complete"
                        // is still printed and the message still shown.
                        try {
                            ConfirmationPopUp.applyRewards(rewards);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        System.out.println("Dynamic Purchase Complete");
                        if (showCongratulation)
                            DynamicConfigClient.showMessage("Congratulations !", " You have received your rewards.    Play Now!! ", 2);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
