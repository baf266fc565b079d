/*
 * Describes one game mode by id. The constructor runs applyModeConfig, which fills the name,
 * level, item ids, timed flag and fallback item names for that id. refreshItems later fills the
 * resolved fields through resolveItems. Each resolved field comes from an InformationCenter lookup
 * and falls back to the matching default when the lookup returns null. Ids outside 1001, 1002 and
 * 1004 to 1009 leave every field at its Java default, so name stays null.
 */
package com.taltavik;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.InformationCenter;

public class GameMode {

    public static void initialize() {
    }


    public String name;
    public int levelId;
    public int primaryItemId;
    public int secondaryItemId;
    /**
     * Only modes 1005, 1006 and 1007 set this true. Mode 1008 sets it false explicitly, and the
     * rest keep the default.
     */
    public boolean timedMode = false;
    public int modeId;
    public int spareCount;
    public String defaultGun;
    public String defaultSideGun;
    public String defaultBooster;
    public String defaultItem;
    public String resolvedGun;
    public String resolvedSideGun;
    public String resolvedPrimaryItem;
    public String resolvedBooster;

    public GameMode(int id) {
        modeId = id;
        applyModeConfig();
    }


    /**
     * The primary item and the booster are looked up by item id, and both guns by levelId. For
     * mode 1002, applyModeConfig never sets levelId, so it stays 0.
     */
    public void resolveItems() {
        resolvedPrimaryItem = InformationCenter.getWeapon(primaryItemId);
        if (resolvedPrimaryItem == null)
           resolvedPrimaryItem=defaultItem;



        resolvedGun = InformationCenter.getPrimaryGun(levelId);
        if (resolvedGun == null)
            resolvedGun=defaultGun;


        resolvedSideGun = InformationCenter.getSecondaryGun(levelId);
        if (resolvedSideGun == null)
            resolvedSideGun=defaultSideGun;

        resolvedBooster = InformationCenter.getGadget(secondaryItemId);
        if (resolvedBooster== null)
            resolvedBooster =defaultBooster;

    }

    public void applyModeConfig() {
        switch (modeId) {
            // Story sets only its name: its ids stay 0, its defaults stay null, and refreshItems
            // does not resolve items for it.
            case 1001: {
                name = "Story";
                break;
            }
            case 1002: {
                name = "Saviour";

                defaultBooster = "bat";
                defaultGun = "laserGun";
                defaultSideGun = "plasmaGun";
                break;
            }
            case 1004: {
                name = "Mercenary";
                levelId = 7000;
                primaryItemId = 0;
                secondaryItemId = 0;

                defaultBooster = "bat";
                defaultGun = "wideGun";
                defaultSideGun = "machineGun5";
                break;
            }
            case 1005: {
                name = "BOSS FIGHT";
                levelId = 7000;
                primaryItemId = 0;
                secondaryItemId = 0;
                timedMode = true;

                defaultBooster = "bat";
                defaultGun = "wideGun";
                defaultSideGun = "machineGun5";
                break;
            }
            case 1006: {
                name = "SURVIVE WAVE";
                levelId = 7000;
                primaryItemId = 0;
                secondaryItemId = 0;
                timedMode = true;

                defaultBooster = "bat";
                defaultGun = "wideGun";
                defaultSideGun = "machineGun5";
                break;
            }
            case 1007: {
                name = "TIME ATTACK";
                levelId = 7000;
                primaryItemId = 0;
                secondaryItemId = 0;
                timedMode = true;

                defaultBooster = "bat";
                defaultGun = "wideGun";
                defaultSideGun = "machineGun5";
                break;
            }
            // BossRush matches 1004's values apart from the name and the explicit timedMode false.
            case 1008:{
                name="BossRush";
                levelId = 7000;
                primaryItemId = 0;
                secondaryItemId = 0;
                timedMode = false;

                defaultBooster = "bat";
                defaultGun = "wideGun";
                defaultSideGun = "machineGun5";
                break;
            }
            case 1009:{
                name="TimeAttack";
                levelId = 7000;
                primaryItemId = 0;
                secondaryItemId = 0;


                defaultBooster = "bat";
                defaultGun = "wideGun";
                defaultSideGun = "machineGun5";
                break;
            }
        }
    }

    /**
     * Ids 1002 and 1004 to 1009 all call resolveItems, grouped three ways. Id 1001 and any other
     * id return without resolving, so the resolved fields keep their previous values.
     */
    public void refreshItems(){
        switch (modeId) {
            case 1002: {
                resolveItems();
                break;
            }
            case 1007:
            case 1005:
            case 1006:{
                resolveItems();
                break;
            }
            case 1004:
            case 1008:
            case 1009:
            {
                resolveItems();
                break;
            }
        }
        boolean specialPromo = Game.isSpecialPromo;
    }

    @Override
    public String toString(){
        // Null for an id with no case in applyModeConfig, unless name is assigned elsewhere.
        return name;
    }
}
