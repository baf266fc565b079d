/*
 * Spawns death explosions at explosion bones of an owner's Spine skeleton. The constructors
 * collect bones whose string form contains "explosion". They can narrow the set through a skeleton
 * event whose int value is 70 and whose string lists bone names. Each time the timer fires, update
 * spawns one explosion at a random collected bone. The effect is either a VFX entity chosen by id
 * or, through the second constructor, a named particle effect. spawnExplosions instead fires a
 * particle effect at every bone in the narrowed set at once.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;

public class DieExplosions {

    /**
     * Random picks index into this array. Its length also bounds the random index into
     * effectNames.
     */
    public int[] effectIds;
    public String[] effectNames;
    public String effectName;
    public Timer timer; //how much delay should we have between two explosions
    public int spawnedCount; //how many have been spawned so far
    public GameObject owner;
    /**
     * Every owner bone whose string form contains "explosion". spawnExplosion picks from this
     * list.
     */
    public Array<Bone> allExplosions;
    /**
     * Either allExplosions itself, or the bones listed by the latest event with int value 70.
     * spawnExplosions walks this list.
     */
    public Array<Bone> explosionBones;
    /**
     * Set only by the second constructor. It switches both spawn methods from VFX entities to
     * particle effects.
     */
    public boolean useParticleFx = false;
    public boolean disposing = false;


    public DieExplosions(GameObject owner, int[] effectNo, int spawnCount, float delay, Array<Bone> allExplosions) {
        this.owner = owner;
        this.effectIds = effectNo;
        this.timer = new Timer(delay);
        // Must run before loadEventBones, which starts from allExplosions.
        this.filterExplosions(allExplosions); //filter all the bones which have "explosion" in their name
        this.loadEventBones();
    }

    public DieExplosions(GameObject owner, int[] effectNo, int spawnCount, float delay, Array<Bone> allExplosions, String[] effect, String effectName) {
        this.owner = owner;
        this.effectIds = effectNo;
        this.timer = new Timer(delay);
        this.filterExplosions(allExplosions); //filter all the bones which have "explosion" in their name
        this.loadEventBones();
        effectNames = effect;
        this.effectName = effectName;
        useParticleFx = true;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void dispose() {
        if (disposing) return;
        disposing = true;

        allExplosions = null;
        explosionBones = null;
        if (timer != null) timer.dispose();
        timer = null;
        if (owner != null) {
            // Disposing the explosions also releases the owner.
            owner.release2();
        }
        owner = null;

        disposing = false;
    }

    public void spawnExplosions() {
        for (int i = 0; i < explosionBones.size; i++) {
            Bone bone = explosionBones.get(i);
            if(useParticleFx){
                // The loop stops at the first bone reached while Game.isPendingExit is false. A
                // particle effect is created only while it is true.
                if (Game.isPendingExit) {
                    ParticleFX fx = ParticleFX.create(effectName, bone.getWorldX(), bone.getWorldY(), false, 1, 0, bone.getWorldScaleX(), false, 255f, 255f, 255f, 255f, bone, owner, false, false, true);
                   if(fx!=null){
                       fx.reset();
                       fx.setScale(bone.getScaleX(), bone.getScaleY());
                   }
                } else break;
            }
        }
    }

    public final void loadEventBones() {
    	explosionBones = allExplosions;
        //if event is added, then get all the active bones from it first. these are the bones from where the explosions can take place.
        Array<EventData> events = owner.animation.spineSkeleton.skeleton.getData().getEvents();
        for(int i = 0;i<events.size;i++){
            EventData event = events.get(i);
            if (event.getInt() == 70) {
                String bonesToLoad = event.getString();
                if (bonesToLoad == null  || bonesToLoad.isEmpty()) continue;
                String[] bones = Utility.splitString(bonesToLoad, ",");
                // Each matching event replaces the list, so the last event with int value 70 wins.
                // Names are trimmed after splitting on commas.
                explosionBones = new Array<>();
                for (int j = 0; j < bones.length; j++) {
                    Bone bone = owner.animation.spineSkeleton.skeleton.findBone(bones[j].trim());
                    explosionBones.add(bone);
                }
            }
        }
    }

    public final void spawnExplosion() {
        // Picks from all explosion bones rather than the event-filtered list.
        int index = PlatformService.randomIntBelow(allExplosions.size);
        Bone bone = allExplosions.get(index);
        if(useParticleFx){
            if (Game.isPendingExit) {
                // The effect name is chosen at random from effectNames, and the effect is placed
                // at the bone's world position with its world X scale. The local scale is applied
                // after reset.
                ParticleFX fx = ParticleFX.create(effectNames[PlatformService.randomIntBelow(effectIds.length)], bone.getWorldX(), bone.getWorldY(), false, 1, 0, bone.getWorldScaleX(), false, 255f, 255f, 255f, 255f, bone, owner, false, false, true);
                if(fx!=null){
                    fx.reset();
                    fx.setScale(bone.getScaleX(), bone.getScaleY());
                }
            }
        }else{
            Entity entity = VFX.create(effectIds[PlatformService.randomIntBelow(effectIds.length)], bone, false, 1, owner);
            if (entity != null) entity.setScale(bone.getScaleX(), bone.getScaleY());
        }
    }

    public final void filterExplosions(Array<Bone> bones) {
        allExplosions = new Array<Bone>();
        for (int i = 0; i < bones.size; i++) {
            if (bones.get(i).toString().contains("explosion"))
                allExplosions.add(bones.get(i));
        }
    }

    public void update() {
        // One explosion is spawned per timer tick, and spawnedCount records how many have been
        // spawned.
        if (timer.tick()) {
            spawnedCount++;
            spawnExplosion();
        }
    }
}
