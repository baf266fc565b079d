/*
 * Holds one booster's catalogue data and its unlock state, which is persisted in Storage under the
 * id plus "_unlocked". A permanent unlock writes that key, while a temporary one only sets
 * tempUnlocked in memory, so it is lost on restart. Equip state is read from PlayerProfile rather
 * than kept here.
 */
package com.taltavik.newgameproject.skinSelectSprint;

import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Storage;

public class PlayerBooster {
    public final String id;
    public String name;
    public int cost;

    public float duration;

    public boolean unlocked;
    public boolean tempUnlocked;

    public PlayerBooster(String id, String name, int cost, float duration) {
        this.id = id;
        this.name = name;
        this.cost = cost;

        unlocked = Boolean.parseBoolean(Storage.getString(id+"_unlocked", "false"));

        // A free booster is unlocked and persisted each time it is constructed. No currency event
        // is sent, because unlock only reports costs above 0.
        if(cost == 0)
            unlock(false, true);

        this.duration = duration;
    }

    public int getCost() {
        return cost;
    }

    public float getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEquipped()
    {
        if(PlayerProfile.getEquippedBooster() != null)
            return PlayerProfile.getEquippedBooster().equals(getId());

        return false;
    }

    public boolean isTempUnlocked() {
        return tempUnlocked;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void lock()
    {
        // Clears only the persisted flag and leaves tempUnlocked untouched.
        unlocked = false;
        Storage.putString(this.id+"_unlocked", "false");
    }

    public void unlock(boolean autoEquip, boolean doPersist)
    {
        // Reports the spend together with the last unlocked level as text. Coins are not deducted
        // here; callers do that themselves.
        if(cost > 0)
            ScoreManager.sendCurrencySink(id, cost, ""+LevelInfo.getLastUnlockedLevel());

        unlocked = true;

        if(doPersist)
            Storage.putString(this.id+"_unlocked", "true");
        else
            tempUnlocked = true;

        if(autoEquip)
            PlayerProfile.setEquippedBooster(getId(), true);
    }

}
