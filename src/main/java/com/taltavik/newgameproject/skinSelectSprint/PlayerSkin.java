/*
 * Represents one player skin: its price, its unlock state and a Spine skeleton that plays an enter
 * animation and then loops an idle one. Unlock state lives in Storage under the key plus
 * "_unlocked" for permanent unlocks and "_tempUnlocked" for temporary ones, and the static
 * clearTempUnlock resets only the temporary key. updateTransform copies a shared bone's world
 * position and scale onto the skeleton root and then advances the skeleton, so the skin follows
 * wherever that bone was last posed.
 */
package com.taltavik.newgameproject.skinSelectSprint;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

import com.esotericsoftware.spine.Bone;

public class PlayerSkin implements AnimationEventListener {

    public static final int ENTER_ANIM = PlatformService.hashString("skinEnter");
    public static final int IDLE_ANIM = PlatformService.hashString("skinIdle");

    public String key;
    public String name;
    public int cost;

    public boolean tempUnlocked, unlocked;

    public Bone position;
    public SpineSkeleton skeleton;

    public PlayerSkin(String key, String name, int cost, String skeletonName, Bone position)
    {
        this.key = key;
        this.name=name;
        this.cost = cost;

        this.position = position;
        skeleton = new SpineSkeleton(this, new SkeletonResources(skeletonName,0.5f));
        skeleton.setAnimation(ENTER_ANIM,1);

        // fall back to the temporary unlock when not permanently unlocked
        unlocked = Boolean.parseBoolean(Storage.getString(key+"_unlocked", "false"));
        if(!unlocked)
            unlocked = tempUnlocked = Boolean.parseBoolean(Storage.getString(key+"_tempUnlocked", "false"));

        // A free skin is unlocked and persisted on each construction. The event flag is true, but
        // unlock skips the currency event because the cost is 0.
        if(cost == 0)
            unlock(false, true, true);
    }

    public static void clearTempUnlock(String key)
    {
        // Only the stored flag is reset. Skins that are already built keep their in-memory
        // unlocked and tempUnlocked values.
        Storage.putString(key+"_tempUnlocked", "false");
    }

    public int getCost() {
        return cost;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isEquipped()
    {
        // Calls equals on the profile's value directly, so it relies on getEquippedSkin returning
        // a non-null key.
        return PlayerProfile.getEquippedSkin().equals(getKey());
    }

    public boolean isTempUnlocked() {
        return tempUnlocked;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void draw(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch gc)
    {
        SpineSkeleton.draw(gc,skeleton.skeleton);
    }

    public void unlock(boolean doEquip, boolean saveToStorage, boolean sendEvent)
    {
        if(cost > 0 && sendEvent)
            ScoreManager.sendCurrencySink(key, cost, ""+LevelInfo.getLastUnlockedLevel());

        unlocked = true;
        if(saveToStorage)
            Storage.putString(key+"_unlocked", "true");
        else {
            // Unlike a booster's temporary unlock, this one is also written to Storage, so it is
            // reloaded by the constructor until clearTempUnlock resets it.
            tempUnlocked = true;
            Storage.putString(key+"_tempUnlocked", "true");
        }

        if(doEquip)
            PlayerProfile.applySkin(getKey(), true);
    }

    public void updateTransform()
    {
        skeleton.skeleton.setPosition(position.getWorldX(), position.getWorldY());
        skeleton.skeleton.getRootBone().setScale(position.getScaleX(), position.getScaleY());

        skeleton.update();
    }

    @Override
    public void animationComplete(int animationId)
    {
        // Any completed animation leads to looping idle, so the enter animation plays through
        // before the skin idles.
        skeleton.setAnimation(IDLE_ANIM, -1);
    }
    @Override
    public void animationEvent(int trackIndex, float eventTime, String eventKey){}
    @Override
    public void animationStateChanged(int trackIndex, int loopIndex){}
}
