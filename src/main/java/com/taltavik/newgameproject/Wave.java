package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * One wave of a WaveManager: the enemies placed under it in the map start together, each at the
 * next of the wave's spawn points when it has any. The wave is complete when every one of them
 * has left (event 607); the manager then waits delayForNextWave seconds, or its own interval
 * when none is set, before the next wave.
 */
public class Wave extends GameObject {

    public static DictionaryKeyValue<String, GameObject> gameObjects;

    public WaveManager waveManager;
    public int waveNumber;
    public float delayForNextWave = -1;
    public ArrayList<WaveManagerSpawnPoint> spawnPoints = new ArrayList<>();
    public int liveCount;
    public boolean started;

    public Wave(EntityMapInfo mapInfo) {
        super(99997, mapInfo);
    }

    public static void setGameObjects(DictionaryKeyValue<String, GameObject> namedGameObjects) {
        gameObjects = namedGameObjects;
    }

    /**
     * The wave's members, and what they carry, wait out of play (frozen) until the wave starts.
     */
    @Override
    public void readEntitiesToDraw() {
        super.readEntitiesToDraw();
        hold(this, true);
    }

    public static void hold(Entity entity, boolean held) {
        if (entity.children == null) {
            return;
        }
        for (int i = 0; i < entity.children.size(); i++) {
            entity.children.get(i).frozen = held;
            hold(entity.children.get(i), held);
        }
    }

    public void addSpawnPoint(WaveManagerSpawnPoint spawnPoint) {
        spawnPoints.add(spawnPoint);
    }

    public void startWave() {
        started = true;
        liveCount = 0;
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            Entity child = children.get(i);
            if (!(child instanceof Enemy)) {
                continue;
            }
            if (spawnPoints.size() > 0) {
                Point spawnAt = spawnPoints.get(liveCount % spawnPoints.size()).position;
                child.position.set(spawnAt.x, spawnAt.y);
            }
            ((Enemy) child).wave = this;
            child.frozen = false;
            hold(child, false);
            child.enable();
            liveCount++;
        }
        if (liveCount == 0) {
            startWaveTimer();
        }
    }

    public boolean isWaveComplete() {
        return started && liveCount <= 0;
    }

    public void startWaveTimer() {
        if (waveManager == null) {
            return;
        }
        waveManager.setInterval(delayForNextWave >= 0 ? delayForNextWave : -1);
        waveManager.startWaveTimer();
    }

    public void resetWave() {
        started = false;
        liveCount = 0;
    }

    public void resetAllWaves() {
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).disable();
            }
        }
        resetWave();
    }

    /**
     * 606: an enemy joined the wave, 607: one of its enemies left.
     */
    @Override
    public void onChildAdded(int index, Entity child) {
        if (index == 606) {
            liveCount++;
        } else if (index == 607 && started && --liveCount == 0) {
            startWaveTimer();
        }
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public boolean canInteractWith(GameObject other) {
        return false;
    }

    @Override
    public void handleAnimationEvent(int event, float time, String value) {
    }

    @Override
    public void handleEvent(int animationId) {
    }

    @Override
    public void onReset() {
        resetWave();
    }

    @Override
    public void onTick() {
    }

    @Override
    public void drawBody(PolygonSpriteBatch batch, Point p) {
    }

    @Override
    public void updateBody() {
    }
}
