/*
 * A bomb object that falls under gravity and idles until event 616 starts its blink sequence. The
 * sequence then runs through the animation chain BLINK, BLINK_END and DETONATE. When DETONATE
 * completes, the bomb removes itself, broadcasts event 617 and advances the level. Event 614
 * disarms it and returns it to the idle loop. Spine animation events on tracks 60 and 70 drive the
 * attached BombBlast. The CSV config and the explosionActive flag are static, so every bomb site
 * shares them.
 */
package com.taltavik.newgameproject;

import collision.BoxCollision;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.L_2;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.SpineAnimator;
import constants.AnimationNames;
import app.view.GameplayView;
import util.StringIds;

public class BombSite extends AnimatedGameObject {
    /**
     * Loaded at most once by loadConfig and shared by every instance. _deallocateStatic disposes
     * it, while _initStatic only drops the reference.
     */
    public static ConfigrationAttributes sharedConfig;
    /**
     * Static, so it reflects the last bomb that changed it. It is true only between startBlinking
     * and either stopBlinking or playDetonate. Each new bomb resets it to false.
     */
    public static boolean explosionActive;
    public int blinkLoop;
    public BombBlast blastEffect;
    public static GameObject lastBlastOwner;
    /**
     * Reentrancy guard that makes a nested _deallocateClass call return at once.
     */
    public boolean deallocating = false;

    public BombSite(EntityMapInfo Args) {
        super(350, Args);
        GameAssets.loadBombSite();
        // loadConfig must run before loadProperties and initBlastEffect, because both read
        // sharedConfig.
        loadConfig();
        loadProperties(Args);

        animation = new SkeletonAnimation(this, GameAssets.bombSite);
        explosionActive = false;
        animation.playAnimation(AnimationNames.IDLE, false, -1);
        (collision = new BoxCollision(this)).setLayer("layerPowerUp");
        initBlastEffect(sharedConfig);
    }

    private void playDetonate() {
        animation.playAnimation(AnimationNames.DETONATE, false, 1);
        explosionActive = false;

    }

    public static void loadConfig() {
        if (sharedConfig != null) {
            return;
        }

        String configPath = "Configs/GameObjects/BombSite.csv";

        sharedConfig = new ConfigrationAttributes(configPath);
    }

    private void loadProperties(EntityMapInfo Args) {
        // A per-entity map property overrides the config value. A value that is not numeric makes
        // Float.parseFloat throw NumberFormatException.
        gravity = Args.properties.containsKey("gravity") ? Float.parseFloat((String) Args.properties.get("gravity")) : sharedConfig.gravity;
        maxVelocityY = Args.properties.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) Args.properties.get("maxDownwardVelocity")) : sharedConfig.maxDownwardVelocity;
        // The value is cast to int, so it is truncated: "3.7" gives 3 BLINK repetitions.
        blinkLoop = (int) getFloatProperty("blinkLoop");
        platform_canBeSkipped = true;
    }

    public static void _deallocateStatic() {
        if (lastBlastOwner != null) lastBlastOwner._deallocateClass();
        lastBlastOwner = null;
        if (sharedConfig != null) sharedConfig.dispose();
        sharedConfig = null;
    }

    public static void _initStatic() {
        sharedConfig = null;
        lastBlastOwner = null;
        explosionActive = false;
    }

    public final void startBlinking() {
        explosionActive = true;
        lastBlastOwner = null;
        // Its completion is caught in animationStateComplete, which chains on to BLINK_END.
        animation.playAnimation(AnimationNames.BLINK, false, blinkLoop);
    }


    public final void stopBlinking() {
        explosionActive = false;
        animation.playAnimation(AnimationNames.DISARM, false, 1);
    }

    @Override
    public boolean onCollision(AnimatedGameObject collidingObject) {
        return false;
    }

    public final float getFloatProperty(String propertyName) {
        // The entity property wins; otherwise the config entry is used. If neither exists,
        // Float.parseFloat receives null and throws NullPointerException.
        String property = (String) entityMapInfo.properties.getOrDefault(propertyName, (String) sharedConfig.configMap.get(propertyName));
        return Float.parseFloat(property);
    }

    public void initBlastEffect(ConfigrationAttributes GC) {
        Array ap = animation.skeleton.skeleton.f();
        // With no config, blastEffect is left null and update skips it.
        if (GC != null) {
            // A comma-separated list in the config becomes an array of string ids. Without the
            // list, the two built-in effect names are used.
            String[] blastEffectNames = GC.blastEffectNames != null ? MathUtil.split(GC.blastEffectNames, ",") : new String[]{"smallBlast", "inAirExplosionBIG"};
            int[] effectsArray = new int[blastEffectNames.length];

            for (int i = 0; i < effectsArray.length; i++) {
                effectsArray[i] = StringIds.id(blastEffectNames[i]);
            }

            int type = GC.blastEffectType != null ? StringIds.id(GC.blastEffectType) : VFX.SMALL_BLAST;
            // A scale of exactly 0 counts as unset and becomes 0.2.
            float blastScale = GC.blastScale == 0 ? 0.2f : GC.blastScale;

            blastEffect = new BombBlast(this, effectsArray, type, blastScale, ap);
        }
    }

    @Override
    public void _deallocateClass() {
        // Stops recursion if super._deallocateClass leads back into this method.
        if (deallocating)
            return;
        deallocating = true;
        if (blastEffect != null) blastEffect.dispose();
        blastEffect = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        // Track 60 only starts the blast. Track 70 explodes and finishes it within the same event.
        if (trackIndex == 60) {
            blastEffect.beginBlast();
        } else if (trackIndex == 70) {
            blastEffect.explode();
            blastEffect.finishBlast();
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // Completion handling is a state chain: BLINK, then BLINK_END, then DETONATE, then
        // removal. DISARM falls back to a looping IDLE.
        if (trackIndex == AnimationNames.BLINK) {
            animation.playAnimation(AnimationNames.BLINK_END, false, 1);
        } else if (trackIndex == AnimationNames.BLINK_END) {
            playDetonate();
        } else if (trackIndex == AnimationNames.DETONATE) {
            // The object is flagged for removal before event 617 goes out and the view continues
            // to the next level.
            setRemove(true);
            GameplayView.gameWorld.sendEvent(617, this);
            GameplayView.getInstance().continueToNextLevel();
        } else if (trackIndex == AnimationNames.DISARM) {
            animation.playAnimation(AnimationNames.IDLE, false, -1);
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onExternalEvent(int event, GameObject sender) {
        super.onExternalEvent(event, sender);
        switch (event) {
            case 616:
                startBlinking();
                break;
            case 614:
                stopBlinking();
                break;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, L_2 cameraPos) {
        SpineAnimator.drawSkeleton(polyBatch, animation.skeleton.skeleton, cameraPos);

        collision.paint(polyBatch, cameraPos);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // Gravity runs before the ground check, so the ground clamp sees this frame's fall. The
        // blast updates before the skeleton animation advances.
        Physics.applyGravity(this);
        Physics.handleGroundCollision(this);
        if (blastEffect != null) blastEffect.update();
        animation.update();
        collision.update();
    }

}
