/*
 * Keeps the player's profile as static fields shared by the whole game: level, rank, lives,
 * equipped skin and booster, sound and vibration preferences, session currencies, loot crates and
 * energy drinks. resetProfile rebuilds this state by reading preferences, skin and booster back
 * from Storage and zeroing the counters. Most setters write their value to Storage through
 * putString at once, and saveProfile flushes those writes. Rewards arrive as string keys through
 * giveReward and claimStoreReward and are routed to PlayerWallet, PlayerInventory or the local
 * counters. A temporary skin is worn through applyTemporarySkin and undone by restorePendingSkin
 * when onLevelExit runs.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.InGameRankCalculater;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.skinSelectSprint.PlayerSkin;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGunTry;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class PlayerProfile {

    /**
     * Starts at 1 here but resetProfile sets it to 0; isLevelAtLeast compares against it.
     */
    public static int playerLevel = 1;
    public static int playerRank = 1;
    public static float rewardTimer = 0.0f;

    /**
     * Skin to put back when the level ends; null means no temporary skin is active.
     */
    public static String savedSkin = null;
    public static String equippedSkin = "P1";

    public static int lives = 0;
    /**
     * Passed as the refill amount by refillEnergyBar; addLives does not cap lives at this value.
     */
    public static int maxLives = 10;

    /**
     * Held in memory only; nothing in this class writes it to Storage.
     */
    public static int retryCount = 0;

    // preferences
    public static float musicMultiplier = 1;  //0 for music off
    /**
     * Written to Storage only by saveControllerPreference, under "controllerPreference".
     */
    public static int controllerPreference = 0;
    public static float sfxMultiplier = 1;  //0 for sfx off
    public static boolean vibrationEnabled = true;
    public static boolean fullscreenMode = false;

    /**
     * Stays 0 until updateCashMultiplier sets it to 1 or 2.
     */
    public static int cashMultiplier = 0;
    /**
     * Session counters are zeroed by resetProfile and are not written to Storage by this class.
     */
    public static int sessionCoins = 0;
    public static int sessionGems = 0;
    public static int sessionKeys = 0;
    public static int sessionTokens = 0;
    public static int sessionBonus = 0;

    //loot crate
    public static int commonLootCrateCount = 0;
    /**
     * The getters report 0 for every crate tier while Game.isSpecialPromo is set, but the stored
     * counts are kept.
     */
    public static int rareLootCrateCount = 0;
    public static int legendaryLootCrateCount = 0;

    public static boolean adRewardPending = false;
    public static boolean adShown = false;

    //booster
    public static String equippedBooster = "airstrike";
    /**
     * restorePendingBooster either re-equips pendingBooster or unequips the booster that equals
     * boosterToClear.
     */
    public static String pendingBooster = null;
    public static String boosterToClear = null;

    /**
     * Mirrored to Storage under "storageEnergyDrink" by addEnergyDrink.
     */
    public static int energyDrinkCount = 0;

    /**
     * IDs of skins worn through applyTemporarySkin; restorePendingSkin clears their temporary
     * unlocks and empties the list.
     */
    public static ArrayList<String> usedSkins;
    public static boolean firstLaunch = false;

    public static float savedVolume = 0;

    public static void resetProfile() {
        // The rank calculator is reset first, then every profile field is set back to its start
        // value.
        InGameRankCalculater.reset();

        playerLevel = 0;
        playerRank = 0;
        rewardTimer = 0;

        //preferences
        musicMultiplier = Float.parseFloat(Storage.getString("storageMusicMultiplier", "1"));
        sfxMultiplier = Float.parseFloat(Storage.getString("storageSFXMultiplier", "1"));
        vibrationEnabled = Boolean.parseBoolean(Storage.getString("storageVibration", "true"));

        // Fullscreen is turned off on each reset and is not read back from
        // "storageFullscreenMode".
        fullscreenMode = false;
        PlatformService.disableFullscreen();

        sessionCoins = 0;
        sessionGems = 0;
        sessionKeys = 0;
        sessionTokens = 0;

        //loot crate
        commonLootCrateCount = 0;
        rareLootCrateCount = 0;
        legendaryLootCrateCount = 0;

        energyDrinkCount = 0;
        lives = 3;

        if (getLives() <= 0)
            resetLivesForLevel();

        // Replacing the list drops the record of temporary skins without clearing their unlocks.
        usedSkins = new ArrayList<>();
        // Falls back to "P1" when nothing is stored; applySkin with save false only assigns the
        // field, so Storage is left as it is.
        equippedSkin = Storage.getString("EquippedSkin", "P1");
        applySkin(equippedSkin, false);

        // The key may be absent, giving a null booster; save false keeps Storage unchanged.
        equippedBooster = Storage.getString("EquippedBooster", null);
        setEquippedBooster(equippedBooster, false);

        adRewardPending = false;
        adShown = false;

        sessionBonus = 0;
        controllerPreference = 0;

        firstLaunch = true;
        firstLaunch = true;

        if (!firstLaunch)
            applyDefaults();
    }


    public static void onLevelStart(int levelId) {
    }

    /** Leaving a level ends its temporary skins: the skin saved by applyTemporarySkin comes back. */
    public static void onLevelExit() {
        restorePendingSkin();
    }

    /** Writes the profile values put in Storage to disk. */
    public static void saveProfile() {
        Storage.flush();
    }

    /**
     * The amount arrives as text and is parsed as a float, so "2.0" and "2" both give 2. The key
     * is compared in upper case, so "airStrike" and "AIRSTRIKE" match the same branch. Example:
     * ("AirStrike", "3.7") gives count 3.7, which is cast to 3 for addAirStrike.
     */
    public static void giveReward(String reward, String amount) {
        float count = Float.parseFloat(amount);
        Debug.log("giveReward: " + reward + ", count: " + count);

        // A bundle is granted whole only when the count is exactly 1; any other count falls
        // through to the key checks below.
        if (InformationCenter.isBundle(reward) && count == 1) {
            InformationCenter.grantItem(reward);
            return;
        }

        String rewardKey = reward.toUpperCase();
        // A health pack reward is accepted but grants nothing.
        if (rewardKey.equals("HealthPack".toUpperCase()))
            return;

        if (rewardKey.equals("PremiumCurrency".toUpperCase())) {
            // PremiumCurrency passes 0 and RegularCurrency passes 1 as the second argument of
            // addCurrency; the float count is passed as is.
            PlayerWallet.addCurrency(count, 0);
        } else if (rewardKey.equals("RegularCurrency".toUpperCase())) {
            PlayerWallet.addCurrency(count, 1);
        } else if (rewardKey.equals("Adrenaline".toUpperCase()) || rewardKey.equals("AdrenalinePack".toUpperCase())) {
            PlayerInventory.addAdrenaline((int) count, true, null);
        } else if (rewardKey.equals("AirStrike".toUpperCase())) {
            PlayerInventory.addAirStrike((int) count, true, null);
        } else if (rewardKey.equals("EnergyDrink".toUpperCase())) {
            // This branch parses the text again as an integer, so the amount must be a whole
            // number such as "2"; "2.0" throws NumberFormatException.
            addEnergyDrink(Integer.parseInt(amount));
        } else if (rewardKey.equals("RefillEnergyBar".toUpperCase())) {
            refillEnergyBar();
        } else if (rewardKey.equals("chaserDrone".toUpperCase())) {
            PlayerInventory.addChaserDrone((int) count, true, null);
        } else if (rewardKey.equals("heavyDrone".toUpperCase())) {
            PlayerInventory.addHeavyDrone((int) count, true, null);
        } else if (rewardKey.equals("lives".toUpperCase())) {
            addLives((int) count);
        } else if (rewardKey.equals("mgDrone".toUpperCase()) || rewardKey.equals("machineGunDrone".toUpperCase())) {
            PlayerInventory.addMachineGunDrone((int) count, true, null);
        } else {
            // Unknown keys are only logged at level 4; the player gets nothing.
            Debug.logWithLevel("REWARD NOT FOUND: " + rewardKey + ", " + count, (short) 4);
        }
    }

    /**
     * savedSkin is filled only when empty, so after several temporary skins in one level the skin
     * worn before the first one is the one restored. The swap is not saved, so Storage still holds
     * the real skin.
     */
    public static void applyTemporarySkin(String skinId) {
        if (savedSkin == null)
            savedSkin = getEquippedSkin();
        applySkin(skinId, false);
        if (usedSkins == null)
            usedSkins = new ArrayList<>();
        usedSkins.add(skinId);
    }

    public static boolean isLevelAtLeast(int requiredLevel) {
        return playerLevel >= requiredLevel;
    }

    public static int getPlayerLevel() {
        return playerLevel;
    }

    public static String getEquippedSkin() {
        return equippedSkin;
    }

    //lives
    public static int getLives() {
        return lives;
    }

    public static void setLives(int livesNumber) {
        lives = livesNumber;
    }

    /**
     * Hands maxLives to onLivesRefilled, then lets StaminaRecharger check its recharge.
     */
    public static void refillEnergyBar() {
        PlayerProfile.onLivesRefilled(PlayerProfile.maxLives);
        StaminaRecharger.checkRecharge();
    }

    public static int getMaxLives() {
        return maxLives;
    }

    /**
     * Example: with no current mode, mode id 1001 or a timed mode, lives become 3; a mode with
     * spareCount 5 gives 5 lives.
     */
    public static void resetLivesForLevel() {
        GameMode mode = LevelInfo.currentGameMode;
        if (mode == null || mode.modeId == 1001 || mode.timedMode)
            lives = 3;
        else
            lives = mode.spareCount;
    }

    public static void addLives(int number) {
        // No bounds are applied: lives can go above maxLives here and below zero through
        // removeLife.
        lives += number;
    }

    public static void removeLife() {
        lives -= 1;
    }

    public static void restorePendingBooster() {
        // A pending booster wins: it is equipped, saved, and both markers are cleared. Otherwise
        // the equipped booster is removed from the profile and from Storage only when it equals
        // boosterToClear; when neither case holds, nothing changes.
        if (pendingBooster != null) {
            setEquippedBooster(pendingBooster, true);
            pendingBooster = null;
            boosterToClear = null;
        } else if (equippedBooster != null && equippedBooster.equals(boosterToClear)) {
            setEquippedBooster(null, true);

            boosterToClear = null;
            equippedBooster = null;
        }
    }

    /**
     * The saved skin is applied with save true, so it is written back to Storage. usedSkins must
     * already exist, created by resetProfile or applyTemporarySkin, before this runs.
     */
    public static void restorePendingSkin() {
        if (savedSkin != null) {
            applySkin(savedSkin, true);
            savedSkin = null;
        }

        for (int i = 0; i < usedSkins.size(); i++) {
            PlayerSkin.clearTempUnlock(usedSkins.get(i));
        }
        usedSkins.clear();
    }

    public static void setFullscreenMode(boolean enable) {
        fullscreenMode = enable;
        if (fullscreenMode)
            PlatformService.enableFullscreen();
        else
            PlatformService.disableFullscreen();

        // Stored as the text "true" or "false".
        Storage.putString("storageFullscreenMode", "" + fullscreenMode);
    }

    //sfx
    public static void setSfxEnabled(boolean sfxEnabled) {
        setSfxMultiplier(sfxEnabled ? 1 : 0);
    }

    public static void setSfxMultiplier(float sfxValue) {
        // Utility.clamp(0, 1, ...) bounds the multiplier; at 0, every sound playing is stopped at
        // once.
        sfxMultiplier = Utility.clamp(0, 1, sfxValue);
        if (sfxMultiplier == 0) {
            SoundManager.stopAllSounds();
        }

        Storage.putString("storageSFX", (sfxValue > 0) + "");
        Storage.putString("storageSFXMultiplier", sfxValue + "");
    }

    /**
     * Any non-zero multiplier counts as enabled, so 0.1 reports true.
     */
    public static boolean isSfxEnabled() {
        return sfxMultiplier != 0;
    }

    public static float getSfxMultiplier() {
        return sfxMultiplier;
    }

    //music
    public static void setMusicEnabled(boolean musicEnabled) {
        setMusicMultiplier(musicEnabled ? 1 : 0);
    }

    public static void setMusicMultiplier(float musicValue) {
        musicMultiplier = Utility.clamp(0, 1, musicValue);
        // A positive multiplier starts the current track and restores its volume; 0 releases the
        // music instead.
        if (musicMultiplier > 0) {
            MusicManager.playCurrent();
            MusicManager.restoreVolume();
        } else {
            MusicManager.release();
        }

        // Both a true/false flag and the multiplier text are stored so a later reset can read them
        // back.
        Storage.putString("storageMusic", (musicMultiplier > 0) + "");
        Storage.putString("storageMusicMultiplier", musicValue + "");
    }

    public static void onMusicVolumeChanged(float volumeValue) {
    }

    public static boolean isMusicEnabled() {
        return musicMultiplier != 0;
    }

    public static float getMusicMultiplier() {
        return musicMultiplier;
    }

    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public static void setVibrationEnabled(boolean vibrationEnabled) {
        PlayerProfile.vibrationEnabled = vibrationEnabled;
        Storage.putString("storageVibration", vibrationEnabled +"");
    }

    /**
     * Checks run in order and only the first match is granted. The three free currency keys match
     * exactly (ignoring case) and are marked "done" in Storage. "guntry" starts the gun trial. The
     * ad-return rewards match when the ID contains their tag, and anything left is granted only if
     * InformationCenter knows it as a reward item; other IDs are ignored.
     */
    public static void claimStoreReward(String itemId) {
        if (itemId.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.firstRewardKey)) {
            PlayerWallet.addCurrency(StoreConstants.FreePremiumCurrency.rewardAmount, 0);
            Storage.putString(StoreConstants.FreePremiumCurrency.firstRewardKey, "done");
        } else if (itemId.equalsIgnoreCase("guntry")) {
            ViewGunTry.startGunTry();
        } else if (itemId.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.secondRewardKey)) {
            PlayerWallet.addCurrency(StoreConstants.FreePremiumCurrency.rewardAmount, 0);
            Storage.putString(StoreConstants.FreePremiumCurrency.secondRewardKey, "done");
        } else if (itemId.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.thirdRewardKey)) {
            PlayerWallet.addCurrency(StoreConstants.FreePremiumCurrency.rewardAmount, 0);
            Storage.putString(StoreConstants.FreePremiumCurrency.thirdRewardKey, "done");
        } else if (itemId.contains(StoreConstants.RewardsOnAdReturn.premiumCurrencyTag)) {
            PlayerWallet.addCurrency(StoreConstants.RewardsOnAdReturn.premiumCurrencyAmount, 0);
            PlatformService.showAlert("Thank You", "You received " + GameFont.separator + " "+StoreConstants.RewardsOnAdReturn.premiumCurrencyAmount);
        } else if (itemId.contains(StoreConstants.RewardsOnAdReturn.livesTag)) {
            onLivesRefilled(StoreConstants.RewardsOnAdReturn.livesAmount);
            PlatformService.showAlert("Thank You", "You received # # #");
        }

        else if (InformationCenter.isRewardItem(itemId)) {
            InformationCenter.grantItem(itemId);

            // The alert text is chosen by a substring of the ID; an item with neither "Gold" nor
            // "Cash" is granted without an alert.
            if(itemId.contains("Gold")){
                PlatformService.showAlert("Thank You", "You received "+GameFont.separator+" "+StoreConstants.RewardsOnAdReturn.premiumCurrencyAmount);
            } else if(itemId.contains("Cash")){
                PlatformService.showAlert("Thank You", "You received  " + InformationCenter.getRewardValue(0, itemId));
            }
        }
    }

    public static void drawDebugInfo(PolygonSpriteBatch g) {
        // Draws nothing unless debug mode is on.
        if (!Debug.enabled)
            return;

        ArrayList<String> strings = new ArrayList<>();
        strings.add("Lives: " + getLives());
        strings.add("MG Drone: " + PlayerInventory.getItemCount("machineGunDrone", null));
        strings.add("Heavy Drone: " + PlayerInventory.getItemCount("heavyDrone", null));
        strings.add("ChaserF Drone: " + PlayerInventory.getItemCount("chaserDrone", null));
        strings.add("Adrenaline: " + PlayerInventory.getItemCount("adrenaline", null));
        strings.add("Airstrike: " + PlayerInventory.getItemCount("airstrike", null));

        for (int i = 0; i < strings.size(); i++) {
            // Lines start at 60% of the screen width and 20% of its height, 25 pixels apart; the
            // sixth line sits at 0.2 * height + 125.
            Bitmap.drawString(g, strings.get(i), GameManager.screenWidth * 0.6f, GameManager.screenHeight * 0.2f+ i * 25, 1);
        }
    }

    /**
     * Only a true save flag writes the skin to Storage; otherwise the change lasts until the next
     * reset or restore.
     */
    public static void applySkin(String skinId, boolean save) {
        equippedSkin = skinId;
        if (save)
            Storage.putString("EquippedSkin", skinId);
    }

    public static void onSkinEquipped(String skinId) {
    }

    public static void onLivesRefilled(int newCount) {
    }

    public static void onRewardClaimed(int skinId) {
    }

    public static void onEnergyButtonPressed(GUIButtonAbstract sender) {
        // With a drink in stock, one is used and lives are refilled. Otherwise the energy drink
        // purchase opens, with the pressed button passed along when there is one.
        if (getEnergyDrinkCount() > 0) {
            addEnergyDrink(-1);
            refillEnergyBar();

            GameView currentCanvas = GameManager.currentCanvas;
            // Short-circuit order matters: the gameplay screen is read only after the canvas is
            // known to be non-null and to have view ID 500; a restart is applied only when the
            // active screen ID is also 401.
            if (currentCanvas != null && currentCanvas.viewId == 500 && ViewGameplay.activeScreen.screenId == 401) {
                ScreenPause.applyRestart();
            }
        } else {
            if (sender == null)
                ShopManagerV2.openPurchase(StoreConstants.Gadgets.energyDrink, null);
            else
                ShopManagerV2.openPurchase(StoreConstants.Gadgets.energyDrink, sender);
        }
    }

    public static void applyDefaults() {
    }

    public static void saveControllerPreference() {
        Storage.putString("controllerPreference", controllerPreference + "");
    }

    public static int getCommonLootCrateCount() {
        // Example: 4 stored crates read as 0 during the special promo and as 4 again once it ends.
        return !Game.isSpecialPromo?commonLootCrateCount:0;
    }

    public static void addCommonLootCrates(int number) {
        commonLootCrateCount += number;
        saveCommonLootCrates();
    }

    public static void removeCommonLootCrates(int number) {
        // No lower bound: removing 3 from 2 stores -1.
        commonLootCrateCount -= number;
        saveCommonLootCrates();
    }

    public static void saveCommonLootCrates() {
        Storage.putString("commonLootCrate", commonLootCrateCount + "");
    }

    public static int getRareLootCrateCount() {
        return !Game.isSpecialPromo?rareLootCrateCount:0;
    }

    public static void addRareLootCrates(int number) {
        rareLootCrateCount += number;
        saveRareLootCrates();
    }

    public static void removeRareLootCrates(int number) {
        rareLootCrateCount -= number;
        saveRareLootCrates();
    }

    public static void saveRareLootCrates() {
        Storage.putString("rareLootCrate", rareLootCrateCount + "");
    }

    public static int getLegendaryLootCrateCount() {
        return !Game.isSpecialPromo?legendaryLootCrateCount:0;
    }

    public static void addLegendaryLootCrates(int number) {
        legendaryLootCrateCount += number;
        saveLegendaryLootCrates();
    }

    public static void removeLegendaryLootCrates(int number) {
        legendaryLootCrateCount -= number;
        saveLegendaryLootCrates();
    }

    public static void saveLegendaryLootCrates() {
        Storage.putString("legendaryLootCrate", legendaryLootCrateCount + "");
    }

    public static int getEnergyDrinkCount() {
        return energyDrinkCount;
    }

    public static void addEnergyDrink(int number) {
        // A negative number consumes drinks; the new total is written to Storage straight away.
        energyDrinkCount += number;
        Storage.putString("storageEnergyDrink", energyDrinkCount + "");
    }

    public static void updateCashMultiplier() {
        // 2 when "doubleCash" is purchased, 1 otherwise.
        cashMultiplier = InformationCenter.isPurchased("doubleCash") ? 2 : 1;
    }

    //retry count
    public static void incrementRetryCount() {
        retryCount += 1;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static void resetRetryCount() {
        retryCount = 0;
    }

    public static String getEquippedBooster() {
        return equippedBooster;
    }

    public static void setEquippedBooster(String booster, boolean save) {
        // With save true, a null booster removes the Storage key, so the next resetProfile reads
        // back null instead of an old booster.
        equippedBooster = booster;

        if (save) {
            if (booster != null)
                Storage.putString("EquippedBooster", booster);
            else
                Storage.remove("EquippedBooster");
        }
    }
}
