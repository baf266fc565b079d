/*
 * Keeps one skin's id, name, price and unlock flags, plus a Spine animator built from the skin's
 * skeleton name and driven from a bone in updateBone. Unlock state comes from PrefsStore: the
 * permanent _unlocked key, or failing that _tempUnlocked or _purchaseWithSubscription, which mark
 * the skin as temporarily unlocked. Selection is read from Clock.
 */
package app.hangar;

import player.Clock;

import core.PrefsStore;
import core.SkeletonListener;
import core.StringIds;

import assets.SkinSettings;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.GameSession;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.SpineAnimator;

public class SkinItem implements SkeletonListener {
    public static final int SKIN_ENTER_ANIM = StringIds.getId("skinEnter"), SKIN_IDLE_ANIM = StringIds.getId("skinIdle");

    public String getSkinId() {
        return skinId;
    }

    public String skinId;
    public String getSkinName() {
        return skinName;
    }

    public String skinName;
    public int price;
    public boolean unlocked;
    public SpineAnimator skeletonAnimator;
    public Bone bone;
    public String skeletonName;
    public boolean tempUnlocked;

    public SkinItem(String skinId, String skinName, int price, String aniName, Bone bone) {
        this.skinId = skinId;
        this.skinName = skinName;
        this.price = price;
        this.skeletonName = aniName;
        this.bone = bone;
        skeletonAnimator = new SpineAnimator(this, new SkinSettings(skeletonName, 0.5f));
        // Plays skinEnter once; its completion callback then switches to skinIdle.
        skeletonAnimator.playAnimation(SKIN_ENTER_ANIM, 1);
        unlocked = Boolean.parseBoolean(PrefsStore.getString(skinId + "_unlocked", "false"));
        // Temporary flags are read only when the permanent one is false, so tempUnlocked stays
        // false for permanently unlocked skins.
        if (!unlocked) {
            tempUnlocked = Boolean.parseBoolean(PrefsStore.getString(skinId + "_tempUnlocked", "false")) || Boolean.parseBoolean(PrefsStore.getString(skinId + "_purchaseWithSubscription", "false"));
            unlocked = tempUnlocked;
        }
        // Price 0 unlocks and persists the skin at once without equipping it; no purchase is
        // recorded because price is not above zero.
        if (price == 0) {
            unlock(false, true, true);
        }
    }

    public void updateBone() {
        skeletonAnimator.skeleton.w(bone.p(), bone.q());
        skeletonAnimator.skeleton.l().x(bone.j(), bone.k());
        skeletonAnimator.update();
    }

    public boolean isTempUnlocked() {
        return tempUnlocked;
    }

    public void render(PolygonSpriteBatch ps) {
        SpineAnimator.drawSkeleton(ps, skeletonAnimator.skeleton);
    }


    public int getPrice() {
        return price;
    }

    public void unlock(boolean equipSkin, boolean flushPrefs, boolean showPopup) {
        // Records a purchase only when the price is positive and showPopup is true.
        if (price > 0 && showPopup)
            GameSession.recordPurchase(skinId, price, "" + LevelManager.getLastUnlockedLevel());
        unlocked = true;
        if (flushPrefs) {
            PrefsStore.putString(skinId + "_unlocked", "true");
        } else {
            // A non-flushed unlock is stored as temporary, so the next construction restores it as
            // unlocked until clearTempUnlock resets it.
            tempUnlocked = true;
            PrefsStore.putString(skinId + "_tempUnlocked", "true");
        }

        if (equipSkin)
            Clock.setSkinEquipped(getSkinId(), true);
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public boolean isSelected() {
        // Calls equals on Clock's id, so an equipped skin id must be non-null.
        return Clock.getEquippedSkinId().equals(getSkinId());
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        skeletonAnimator.playAnimation(SKIN_IDLE_ANIM, -1);
    }

    @Override
    public void animationEventOfSkeleton(int animId, float eventTime, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animId, int loopCount) {

    }

    /**
     * Only writes the preference; a loaded SkinItem keeps its in-memory flags until it is rebuilt.
     */
    public static void clearTempUnlock(String skinId) {
        PrefsStore.putString(skinId + "_tempUnlocked", "false");
    }
}
