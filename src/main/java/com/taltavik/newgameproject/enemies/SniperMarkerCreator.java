/*
 * A map object of type 336 that, once activated, creates layerIndex 1 SniperMarker instances on a
 * timer until its shot count runs out. The constructor needs loadSpawnConfig to run before
 * initIntervalTimer, which builds its NumberPool from the intervals array. Each time the timer
 * fires, the next interval is drawn from the pool, the timer restarts, and a marker is registered
 * through EntityCreatorAlphaGuns2.addToList. Both activation paths refill shotsRemaining from
 * totalShots. Its static config is loaded from the same CSV path as SniperMarker but is kept
 * separately.
 */
package com.taltavik.newgameproject.enemies;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SniperMarkerCreator extends GameObject {

    /**
     * Handles the spawning of SniperMarker entities at time intervals.
     */
    public static ConfigrationAttributes spawnConfig;

    public boolean isSpawning;
    public NumberPool<Float> intervalPool;
    public Float[] intervals;
    public Timer spawnTimer;
    public float currentInterval;
    /**
     * Restored into shotsRemaining on every activation.
     */
    public int totalShots;
    /**
     * Counts down by one per spawn, and spawning stops when it reaches exactly 0.
     */
    public int shotsRemaining;

    public SniperMarkerCreator(EntityMapInfo mapInfo) {
        super(336, mapInfo);
        loadSpawnConfig();
        initIntervalTimer();
        setBounds(mapInfo);
    }

    public static void init() {
        if (spawnConfig != null)
            spawnConfig.dispose();
        spawnConfig = null;
    }
    public static void clearConfig(){
       spawnConfig  = null;
    }

    /**
     * Keeps a nested call from re-entering release2 while it runs.
     */
    public boolean isDisposing = false;

    @Override
    public void release2() {
        if (isDisposing)
            return;
        isDisposing = true;
        // Timer and pool references are released before the super call.
        intervalPool = null;
        intervals = null;
        if (spawnTimer != null)
            spawnTimer.clearBusy();
        spawnTimer = null;
        super.release2();

        isDisposing = false;
    }

    @Override
    public boolean canInteractWith(GameObject other) {
        return false;
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void handleAnimationEvent(int eventType, float trackTime, String eventLabel) {

    }

    @Override
    public void handleEvent(int eventID) {

    }

    @Override
    public void handleCinematicEvent(String eventName, String[] argumentsList, Cinematic cinematic) {
        super.handleCinematicEvent(eventName, argumentsList, cinematic);
        if (eventName.equals("activate")) {
            isSpawning = true;
            shotsRemaining = totalShots;
        } else if (eventName.equals("deactivate")) {
            isSpawning = false;
        }
    }

    @Override
    public void onTick() {

    }

    @Override
    public void deallocate() {
    }

    public final void setBounds(EntityMapInfo mapInfo) {
        float x = position.x;
        float y = position.y;

        float[] bounds = mapInfo.bounds;

        // Bounds are offsets in the order left, top, right, bottom, so x 100 and bounds[0] -50
        // give left 50.
        left = x + bounds[0];
        right = x + bounds[2];
        top = y + bounds[1];
        bottom = y + bounds[3];
    }

    public final void spawnMissile() {
        // The marker shares this creator's mapInfo, so it reads the same HP, damage and range
        // attributes.
        Entity missile = new SniperMarker(1, mapInfo);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), missile, missile.mapInfo.name, missile.mapInfo.attributes);
        shotsRemaining--;
    }

    public void initIntervalTimer() {
        intervalPool = new NumberPool<>(intervals);
        // The first interval is taken here; later ones are taken in updateBody.
        currentInterval = intervalPool.getNext();
        spawnTimer = new Timer(currentInterval);
        spawnTimer.restart();
    }

    public void loadSpawnConfig() {
        if (spawnConfig == null)
            spawnConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SniperMarkerMissile.csv");

        int count = mapInfo.attributes.containsKey("count") ? Integer.parseInt(mapInfo.attributes.get("count")) : spawnConfig.count;
        shotsRemaining = totalShots = count;
        // Float.parseFloat accepts the trailing f, so the default list parses to 1, 2.5 and 0.5.
        String[] timeIntervals = Utility.splitString(mapInfo.attributes.getOrDefault("timeInterval", "1f,2.5f,0.5f"), ",");
        intervals = new Float[timeIntervals.length];
        for (int i = 0; i < intervals.length; i++) {
            intervals[i] = Float.parseFloat(timeIntervals[i]);
        }
    }

    @Override
    public void onSwitchFloat(Switch_v2 caller, String eventName, float value) {
        if (eventName.equals("activate")) {
            // A value of 1.0 starts spawning and any other value stops it; both refill the shot
            // count.
            isSpawning = value == 1.0f;
            shotsRemaining = totalShots;
        }
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraOffset) {

    }

    @Override
    public void updateBody() {
        if (!isSpawning) return;
        if (shotsRemaining == 0) return;
        // The timer advances by skeletonSpeed; when it fires, it is restarted with the next
        // interval before the marker is spawned.
        if (spawnTimer.advance(skeletonSpeed)) {
            currentInterval = intervalPool.getNext();
            spawnTimer.restart();
            spawnTimer.setDuration(currentInterval);
            spawnMissile();
        }
    }
}
