/*
 * Keeps one booster's id, name, cost, duration and unlock flag, and loads the flag from PrefsStore
 * under id + "_unlocked". unlock records a purchase for priced boosters. It then either persists
 * the flag or only marks it pending, and it can also equip the booster through Clock. Equip state
 * is read back from Clock, not stored here.
 */
package app.hangar;

import player.Clock;

import core.PrefsStore;

import com.taltavik.newgameproject.GameSession;
import com.taltavik.newgameproject.LevelManager;

public class Booster {

    public boolean unlocked;
    public boolean pendingUnlock;
    public String displayName;

    public float getDuration() {
        return duration;
    }

    public float duration;

    public Booster(String id, String name, int cost, float duration) {
        this.id = id;
        this.displayName = name;
        this.cost = cost;
        unlocked = Boolean.parseBoolean(PrefsStore.getString(id + "_unlocked", "false"));
        // Free boosters are unlocked and persisted during construction without being equipped;
        // unlock records no purchase because cost is not above zero.
        if (cost == 0) {
            unlock(false, true);
        }
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public final String id;
    public int cost;

    public String getName() {
        return displayName;
    }

    public int getCost() {
        return cost;
    }

    public void unlock(boolean equipBooster, boolean flushPrefs) {
        if (cost > 0) GameSession.recordPurchase(id, cost, "" + LevelManager.getLastUnlockedLevel());
        unlocked = true;
        if (flushPrefs) {
            PrefsStore.putString(id + "_unlocked", "true");
        } else {
            // An unflushed unlock stays in memory only, and BoosterView.onClick equips with the
            // negated pending flag.
            pendingUnlock = true;
        }
        if (equipBooster) {
            Clock.setBoosterEquipped(getId(), true);
        }
    }

    public void lock() {
        unlocked = false;
        PrefsStore.putString(id + "_unlocked", "false");
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public boolean isEquipped() {
        // Returns false when Clock has no equipped booster id.
        if (Clock.getEquippedBoosterId() != null)
            return Clock.getEquippedBoosterId().equals(getId());
        else
            return false;
    }

    public boolean isPending() {
        return pendingUnlock;
    }
}
