/*
 * Runs a chain-lightning attack. startChain fires a bolt from the player to one enemy; then, on
 * each updateChain where chainTimer ticks, the chain jumps from the last target to the enemy
 * returned by findNearestEnemy, until maxChains bolts have spawned or no target is found. Bolts
 * are taken from lightningBoltPool and given back to it. updateChain also advances every bolt and
 * releases those flagged as removed. The chain state resets only when the last live bolt is
 * removed, so startChain does nothing while any bolt remains.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ChainLightiningManager {
    public int maxChains = 5;
    public int chainCount = 0;
    public String boltId;
    public VFXData vfxData;
    public Timer chainTimer; // Time delay between chains
    public ArrayList<LightningBolt> bolts = new ArrayList<>();
    public GameObject lastTarget;
    /**
     * Enemies struck in the current chain; the list is passed to findNearestEnemy and is cleared
     * when the last bolt goes.
     */
    public ArrayList<GameObject> hitTargets = new ArrayList<>();
    public float boltDamage;

    public ChainLightiningManager(String boltId, String vfxData, float boltDamage, float chainTime, int maxChain) {
        this.boltId = boltId;
        this.vfxData = VFXData.parseDefault(vfxData);
        chainTimer = new Timer(chainTime);
        this.maxChains = maxChain;
        this.boltDamage = boltDamage;
    }

    public void addBolt(LightningBolt vfx) {
        bolts.add(vfx);
    }

    public void clearBolts() {
        // Each pass removes the head bolt, so the loop ends on an empty list, and the final
        // removeBolt resets the chain.
        while (bolts.size() > 0) {
            bolts.get(0).postUpdate();
            lightningBoltPool.release(bolts.get(0));
            removeBolt(bolts.get(0));
        }
    }

    public void render(PolygonSpriteBatch _g, Point cameraPoint) {
        for (int i = 0; i < bolts.size(); i++) {
            LightningBolt rb = bolts.get(i);

            rb.drawBody(_g, cameraPoint);
        }
    }

    public void removeBolt(LightningBolt vfx) {
        bolts.remove(vfx);

        //Reset the chain only when there are no active bolts.
        if (bolts.size() == 0) {
            chainTimer.stop();
            lastTarget = null;
            hitTargets.clear();
            chainCount = 0;
        }
    }

    public void startChain(GameObject enemy) {
        // A new chain cannot begin while bolts from the previous one are still alive.
        if (bolts.size() > 0) return;
        LightningBolt bolt;
        // chainCount is passed before it is incremented, so the first bolt gets index 0; if the
        // pool returns null, nothing changes.
        bolt = lightningBoltPool.spawn(ViewGameplay.playerQuery.getPlayer(), enemy, boltId, vfxData, boltDamage, chainCount);
        if (bolt != null) {
            addBolt(bolt);
            chainTimer.restart();
            lastTarget = enemy;
            hitTargets.add(enemy);
            chainCount++;
        }
    }

    // When the first chain is running it can add new chains till max chain is reached
    public void updateChain() {
        // Jumps happen only on timer ticks, while under the limit and with a target; with
        // maxChains 5, the first bolt plus at most four jumps are spawned.
        if (chainTimer.tick() && chainCount < maxChains && lastTarget != null) {
            GameObject nextTarget = PolygonMap.getInstance().findNearestEnemy(lastTarget, hitTargets);

            // No new targets found!
            if (nextTarget == null) {
                // Ending the chain.
            } else {
                LightningBolt bolt;
                bolt = lightningBoltPool.spawn(lastTarget, nextTarget, boltId, vfxData, boltDamage, chainCount);
                if (bolt != null) {
                    chainCount++;
                    hitTargets.add(nextTarget);
                    lastTarget = nextTarget;
                    addBolt(bolt);
                    // Stops further ticks at the limit; the count and hit list remain until every
                    // bolt has expired.
                    if (chainCount >= maxChains)
                        chainTimer.stop();
                }
            }
        }

        for (int i = 0; i < bolts.size(); i++) {
            LightningBolt rb = bolts.get(i);
            rb.updateBody();

            if (rb.isRemovedFlag()) {
                rb.postUpdate();
                lightningBoltPool.release(rb);
                removeBolt(rb);
                // Steps back because removing the bolt shifts the next one into index i.
                i--;
            }
        }
    }

}
