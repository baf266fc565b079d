/*
 * Groups item keys and reward numbers as public static fields in nested classes, which other code
 * reads by name; nothing here computes them, and the fields are not final, so other code could
 * reassign them at run time.
 */
package com.taltavik.newgameproject.shop;

/**
 * Keys of the store items and rewards the game code asks for by name.
 */
public class StoreConstants {

    /**
     * Gadget item keys come first, then one nested class per gadget holding its int ID, numbered 0
     * to 4 in declaration order.
     */
    public static class Gadgets {
        public static String primaryGadget = "primaryGadget";
        public static String secondaryGadget = "secondaryGadget";
        public static String limitedGadget = "adrenaline";
        public static String directBuyGadget = "airStrike";
        public static String energyDrink = "energyDrink";
        public static String BULLETS = "bullets";
        public static String LIFE = "life";

        public static class Adrenaline {
            public static int ID = 0;
        }

        public static class AirStrike {
            public static int ID = 1;
        }

        public static class MachineGunDrone {
            public static int ID = 2;
        }

        public static class ChaserDrone {
            public static int ID = 3;
        }

        public static class HeavyDrone {
            public static int ID = 4;
        }
    }

    /**
     * Tags of the rewards given when an ad is watched, each paired with an amount where there is
     * one; stamina has a tag only.
     */
    public static class RewardsOnAdReturn {
        public static String STAMINA = "staminaReward";
        public static String premiumCurrencyTag = "premiumCurrencyReward";
        public static int premiumCurrencyAmount = 5;
        public static String livesTag = "livesReward";
        public static int livesAmount = 1;
    }

    /**
     * Three keys for separate free premium currency rewards, all paying the same rewardAmount.
     */
    public static class FreePremiumCurrency {
        public static String firstRewardKey = "freePremiumCurrency1";
        public static String secondRewardKey = "freePremiumCurrency2";
        public static String thirdRewardKey = "freePremiumCurrency3";
        public static int rewardAmount = 10;
    }

    /**
     * The keys and amounts above are fixed in code; nothing is loaded.
     */
    public static void init() {
    }
}
