/*
 * Describes one campaign mission and the player's progress on it. fromJson fills a level from a
 * JSON entry, with defaults for missing keys, and refresh copies the star count and locked state
 * from LevelInfo. Several getters return the same field under different names; all five index
 * getters return id. isWeaponPowerLow compares the player's level with the current mission's
 * requiredLevel through getEnergyCost.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.player.PlayerProfile;

/**
 * One mission of the campaign, read from an entry of jsonFiles/levelInfo.json (keys name, area,
 * mission, episode, title, description, boss, special, requiredLevel, weapon, gun, gadget,
 * enemyBullets). Its id is its index in LevelInfo.levels; maps live under
 * maps/episode&lt;episode&gt;/area0&lt;area&gt;/mission&lt;mission&gt;.
 */
public class Level {

    /**
     * The level on which the gameplay help prompts are shown.
     */
    public static int helpPromptLevel = 0;

    public int id;
    public String name;
    public String area;
    public String mission;
    /**
     * Stays "1" for a level made by create alone; fromJson overwrites it.
     */
    public String episode = "1";
    public String title;
    /**
     * Starts equal to title; toString prefers it to name.
     */
    public String label;
    public String description = "";
    public int requiredLevel;
    /**
     * Star count from LevelInfo; a positive rank makes isCompleted true.
     */
    public int rank;
    /**
     * Locked until refresh or setUnlocked says otherwise.
     */
    public boolean locked = true;
    public boolean cleared;
    public boolean isBossLevel;
    public boolean isBonusMission;
    public boolean isSpecialLevel;
    public boolean selectedFromMenu;
    public String enemyBulletsFolder;

    /**
     * Raw keys from the JSON; fromJson copies them into the default fields, taking both default
     * guns from the one gun key.
     */
    public String weaponKey, gunKey, gadgetKey;
    /**
     * The current loadout fields are not set anywhere in this class.
     */
    public String weapon, primaryGun, secondaryGun, gadget;
    public String defaultWeapon, defaultPrimaryGun, defaultSecondaryGun, defaultGadget;

    /**
     * Sets only the identity fields; label starts as the title.
     */
    public static Level create(int id, String name, String area, String mission, String title) {
        Level level = new Level();
        level.id = id;
        level.name = name;
        level.area = area;
        level.mission = mission;
        level.title = title;
        level.label = title;
        return level;
    }

    public static Level fromJson(int index, JsonValue json) {
        // Missing keys fall back to defaults, e.g. index 4 with no keys gives name "mission4",
        // area "1", mission "01" and an empty title.
        Level level = create(index, json.getString("name", "mission" + index), json.getString("area", "1"),
                json.getString("mission", "01"), json.getString("title", ""));
        level.episode = json.getString("episode", "1");
        level.description = json.getString("description", "");
        level.isBossLevel = json.getBoolean("boss", false);
        level.isSpecialLevel = json.getBoolean("special", false);
        level.requiredLevel = json.getInt("requiredLevel", 0);
        level.weaponKey = json.getString("weapon", null);
        level.gunKey = json.getString("gun", null);
        level.gadgetKey = json.getString("gadget", null);
        level.defaultWeapon = level.weaponKey;
        level.defaultPrimaryGun = level.gunKey;
        // Primary and secondary default guns come from the same gun key.
        level.defaultSecondaryGun = level.gunKey;
        level.defaultGadget = level.gadgetKey;
        level.enemyBulletsFolder = json.getString("enemyBullets", null);
        return level;
    }

    /**
     * True when the player's level is below the one the current mission asks for.
     */
    public static boolean isWeaponPowerLow() {
        Level level = LevelInfo.getCurrentLevel();
        // False when there is no current level. Otherwise, e.g. with requiredLevel 12, true when
        // PlayerProfile.isLevelAtLeast(12) is false.
        return level != null && !PlayerProfile.isLevelAtLeast(level.getEnergyCost());
    }

    public void refresh() {
        rank = LevelInfo.getLevelStarsById(id);
        // Locked when the id is past the last unlocked id, e.g. with last unlocked 3, ids 0 to 3
        // are open and 4 is locked.
        locked = id > LevelInfo.getLastUnlockedLevel();
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return id;
    }

    public int getLevelIndex() {
        return id;
    }

    public int getLevelId() {
        return id;
    }

    public int getLevelNumber() {
        return id;
    }

    public int getDisplayNumber() {
        // One-based for display: id 0 shows as 1.
        return id + 1;
    }

    public String getName() {
        return name;
    }

    public String getLevelName() {
        return name;
    }

    public String getArea() {
        return area;
    }

    public String getAreaName() {
        // Area "2" gives "area2".
        return "area" + area;
    }

    public int getAreaIndex() {
        // Throws NumberFormatException when area is not a whole number.
        return Integer.parseInt(area);
    }

    public String getMission() {
        return mission;
    }

    public String getEpisode() {
        return episode;
    }

    public String getDescription() {
        return description;
    }

    public String getMapPath() {
        return LevelInfo.getMapFilePath(this);
    }

    public int getEnergyCost() {
        return requiredLevel;
    }

    public void setUnlocked(boolean unlocked) {
        locked = !unlocked;
    }

    public void setCleared(boolean cleared) {
        this.cleared = cleared;
    }

    public boolean isCompleted() {
        // A level with stars counts as done even when cleared is false.
        return cleared || rank > 0;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        // Falls back to name when label has been set to null.
        return label != null ? label : name;
    }
}
