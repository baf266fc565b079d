/*
 * Loads a key-value config file once and exposes it both as a map and as typed fields. The
 * constructor points all seven map fields at the same loaded dictionary. It then reads each typed
 * field from it through getFloat, Boolean.parseBoolean or a plain get. dispose releases that one
 * dictionary and clears every alias, while the typed fields keep their values.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

/**
 * Values of one "key;value" csv config (LoadResources.loadKeyValueFile). The map stands under the
 * names the callers use; the typed fields are read from it once, a missing key gives 0, false or
 * null.
 */
public class ConfigrationAttributes {

    /**
     * All seven map fields hold the same object, so a change made through one is seen through all.
     */
    public DictionaryKeyValue<String, String> attributes;
    public DictionaryKeyValue<String, String> values;
    public DictionaryKeyValue<String, String> properties;
    public DictionaryKeyValue<String, String> attributeMap;
    public DictionaryKeyValue<String, String> dictionary;
    public DictionaryKeyValue<String, String> keyValues;
    public DictionaryKeyValue<String, String> configMap;

    public float hp, HP, health, damage, damageMultiplier, speed, defaultSpeed, fixedSpeed, gravity, maxDownwardVelocity;
    public float range, rangeY, rangeCenterOffset, angle, offsetX, offsetY, defaultCurveX, defaultCurveY;
    public float turnRate, fixedTurnRate, homingTurnRate, playerHomingTurnRate, homingDelay, maxLifeTime;
    public float lifeTime, lifeDuration, phaseDuration, blinkTime, timeInterval, fireInterval;
    public float explosionScale, blastScale, dieExplosionInterval;
    public int count, impactEffectId;
    public boolean isDestroyable, startsHidden, isRandomSpawn, defaultIsLoop, defaultIsSequence, defaultIsActivatedFromWaveSwitch;
    public String dieExplosionNames, dieExplosionVfx, dieExplosionTypes, dieEffect, blastEffectNames, blastEffectType, defaultInterval;

    public ConfigrationAttributes(String path) {
        attributes = values = properties = attributeMap = dictionary = keyValues = configMap = LoadResources.loadKeyValueFile(path);

        // Both names get the HP value; health is read from its own key.
        hp = HP = getFloat("HP");
        health = getFloat("health");
        damage = getFloat("damage");
        damageMultiplier = getFloat("damageMultiplier");
        // speed and defaultSpeed start equal, so speed can be changed and later restored from
        // defaultSpeed.
        speed = defaultSpeed = getFloat("speed");
        fixedSpeed = getFloat("fixedSpeed");
        gravity = getFloat("gravity");
        maxDownwardVelocity = getFloat("maxDownwardVelocity");
        range = getFloat("range");
        rangeY = getFloat("rangeY");
        rangeCenterOffset = getFloat("rangeCenterOffset");
        angle = getFloat("angle");
        offsetX = getFloat("offsetX");
        offsetY = getFloat("offsetY");
        // The curve defaults come from the keys curveX and curveY.
        defaultCurveX = getFloat("curveX");
        defaultCurveY = getFloat("curveY");
        turnRate = getFloat("turnRate");
        fixedTurnRate = getFloat("fixedTurnRate");
        homingTurnRate = getFloat("homingTurnRate");
        playerHomingTurnRate = getFloat("playerHomingTurnRate");
        homingDelay = getFloat("homingDelay");
        maxLifeTime = getFloat("maxLifeTime");
        lifeTime = getFloat("lifeTime");
        lifeDuration = getFloat("lifeDuration");
        phaseDuration = getFloat("phaseDuration");
        blinkTime = getFloat("blinkTime");
        timeInterval = getFloat("timeInterval");
        fireInterval = getFloat("fireInterval");
        explosionScale = getFloat("explosionScale");
        blastScale = getFloat("blastScale");
        dieExplosionInterval = getFloat("dieExplosionInterval");
        // Read as a float and truncated, so "2.9" gives 2.
        count = (int) getFloat("count");
        isDestroyable = Boolean.parseBoolean(attributes.get("isDestroyable"));
        startsHidden = Boolean.parseBoolean(attributes.get("startsHidden"));
        isRandomSpawn = Boolean.parseBoolean(attributes.get("isRandomSpawn"));
        defaultIsLoop = Boolean.parseBoolean(attributes.get("isLoop"));
        defaultIsSequence = Boolean.parseBoolean(attributes.get("isSequence"));
        // Read under the key isActivatedFormWaveSwitch as spelled.
        defaultIsActivatedFromWaveSwitch = Boolean.parseBoolean(attributes.get("isActivatedFormWaveSwitch"));
        // Kept as text; no number is parsed from it.
        defaultInterval = attributes.get("intervalBetweenTwoWaves");
        dieExplosionNames = attributes.get("dieExplosionNames");
        dieExplosionVfx = attributes.get("dieExplosionVfx");
        dieExplosionTypes = attributes.get("dieExplosionTypes");
        dieEffect = attributes.get("dieEffect");
        blastEffectNames = attributes.get("blastEffectNames");
        blastEffectType = attributes.get("blastEffectType");
        String impactEffect = attributes.get("impactEffect");
        // 0 marks a missing impactEffect; a present name is stored as its hash.
        impactEffectId = impactEffect != null ? PlatformService.hashString(impactEffect) : 0;
    }

    private float getFloat(String key) {
        String value = attributes.get(key);
        // A present but non-numeric value makes parseFloat throw NumberFormatException, so the
        // constructor fails.
        return value != null ? Float.parseFloat(value) : 0;
    }

    public void dispose() {
        if (attributes != null) {
            attributes.dispose();
        }
        // Every alias is cleared, since they all hold the disposed dictionary; the typed fields
        // stay readable.
        attributes = values = properties = attributeMap = dictionary = keyValues = configMap = null;
    }

    public void deallocate() {
        dispose();
    }

    public void release() {
        dispose();
    }
}
