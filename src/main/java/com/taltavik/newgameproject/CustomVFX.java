/*
 * A map-placed visual effect that runs either as a Spine skeleton animation or, when flagged as a
 * timeline effect, as a particle effect with its own sounds. The constructor loads the shared
 * config, reads map attributes, builds the animation and collision, and then computes the bounds.
 * Later, switches, cinematic events and the parent enemy turn it on, turn it off or remove it.
 * Each frame, updateAI places the effect from a parent bone, a follow bone or a path, advances the
 * animation or particle effect, and every 31st frame refreshes the volume of its looping sounds. A
 * shared static config supplies the default numeric attributes to every instance.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;

public class CustomVFX extends Enemy {
    public boolean isVfx;

    /**
     * Shared by all instances and loaded lazily by the first constructor. Clearing it with init or
     * resetAttributes makes the next instance reload the CSV.
     */
    public static ConfigrationAttributes configAttributes;
    public ParticleEffect particleEffect;
    public CollisionAABB aabbCollision;
    public Bone followBone;
    /**
     * Passed to both the skeleton animation and the particle effect. It defaults to -1 when the
     * map gives no value.
     */
    public int loopCount;
    public boolean rotateWithParentBone, ignoreParentBoneScale, soundLooping, timelineFx;
    /**
     * Counts particle updates since the last sound refresh, and is reset once it passes 30.
     */
    public int effectFrameCounter;
    public boolean alwaysUpdate,activate, isSpawnedByEnemy;
    public String animationName;


    /**
     * Guards release2 against re-entry while the superclass release runs.
     */
    public boolean disposing = false;
    /**
     * Maps each looping sound's hash to the playback id returned by SoundManager. Only looping
     * sounds with a valid id are stored, so only they can be stopped or re-volumed later.
     */
    public DictionaryKeyValue<Integer, Long> activeSoundIds = new DictionaryKeyValue<>();


    /**
     * The order matters: the config must exist before readAttributes uses its defaults, and
     * readAttributes must set timelineFx, animationName, loopCount and activate before
     * initAnimation uses them. onReady runs last because it derives the bounds from the collisions
     * that initAnimation creates.
     */
    public CustomVFX(EntityMapInfo mapInfo) {
        super(342, mapInfo);
        isVfx = true;
        loadConfig();
        readAttributes(mapInfo.attributes);
        initAnimation();
        onReady();

        isLocked = true;
        isDestroyed = false;

    }

    public CustomVFX(EntityMapInfo mapInfo, Bone bone) {
        // followBone is assigned only after the full constructor has run, so the bone is still
        // null during initAnimation and onReady.
        this(mapInfo);
        followBone = bone;
    }

    public static void init() {
        // Disposes the shared config as well as dropping it, unlike resetAttributes, which only
        // clears the reference.
        if (configAttributes != null) configAttributes.dispose();
        configAttributes = null;
    }

    public static void resetAttributes() {
        configAttributes = null;

    }

    @Override
    public void release2() {
        if (disposing) return;
        disposing = true;

        followBone = null;

        //RELEASE SELF CODE
        super.release2(); //CALL SUPER RELEASE

        disposing = false;
    }

    @Override
    public void drawSkeleton3(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraPos) {
        // An inactive effect draws nothing, including the debug outlines.
        if(!activate) return;
        if (animation != null) SpineSkeleton.drawAt(g, animation.spineSkeleton.skeleton, cameraPos, false);
        if (collision != null) collision.debugDraw(g, cameraPos);
        if (aabbCollision != null) aabbCollision.debugDraw(g,cameraPos);
        if (path != null) path.draw(g, cameraPos);
         if(timelineFx && particleEffect !=null) particleEffect.draw(g,cameraPos);
    }

    @Override
    public void applyDamage(Entity entity, float damage) {
        // Only targets on layer 2 are notified, with id 12 and this effect as the child. The
        // damage amount is not used.
        if (entity.layerIndex == 2) {
            entity.onChildAdded(12, this);
        }

    }

    @Override
    public void updateAI() {
       if(!activate) return;
       // When the effect is attached to a parent bone, it takes that bone's world position each
       // frame. It takes the bone's rotation only when rotateWithParentBone is set, and the bone's
       // scale unless ignoreParentBoneScale is set.
       if(parentBone!=null){
        position.x = parentBone.getWorldX();
        position.y = parentBone.getWorldY();
        if (rotateWithParentBone) rotation = parentBone.getRotation();
        if (!ignoreParentBoneScale) setScale(parentBone.getScaleX(), parentBone.getScaleY());
       }

        // The particle effect is positioned here, before followBone and the path can move position
        // later in this method.
        if(particleEffect !=null)  particleEffect.setPosition(position.x, position.y);

        if (followBone != null) {
            position.x = followBone.getWorldX();
            position.y = followBone.getWorldY();
        }

        if (path != null) moveWithTrajectory();

        // May remove the effect when its new position lies inside a kill-vfx polygon.
        checkPolygonBlock(); // CHECK IS POSITION IN POLYGON BLOCK

        if (animation != null) animation.update();
        if (collision != null) collision.updateBounds();
       if(timelineFx && particleEffect!=null) {
           particleEffect.update();
           effectFrameCounter++;
           // The counter is incremented before this check, so it reaches 31 before the sounds are
           // refreshed. That means one refresh per 31 particle updates.
           if (effectFrameCounter>30){
               updateSounds();
               effectFrameCounter =0;
           }
       }
    }

    @Override
    public boolean isVisibleIn(Rect r) {
        // An active effect with alwaysUpdate counts as visible everywhere, so visibility culling
        // never skips it. An inactive one falls back to the normal test.
        if (alwaysUpdate) {
            if(activate) return true;
        }
        return super.isVisibleIn(r);
    }

    @Override
    public void onTimelineEnd() {
        if(parentBone!=null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone) rotation = parentBone.getRotation();
            // Unlike updateAI, this applies the bone's scale even when ignoreParentBoneScale is
            // set.
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
        super.onTimelineEnd();
    }

    @Override
    public void attackNonHuman(Entity entity) {
    }

    @Override
    public void onAnimEvent(int id) {
    }

    @Override
    public void onActivated() {
        super.onActivated();
    }

    @Override
    public void moveWithParent(float delta_X, float delta_Y, float deltaRotation, float sinTheta, float cosTheta) {
       // Effects attached to a bone are placed by updateAI instead, so only free effects follow
       // the parent's motion here.
       if(parentBone == null) {
           saveLastPosition();

           position.x += delta_X;
           position.y += delta_Y;

           // First the effect is translated with the parent. Then its new position is rotated
           // about the parent's position using the supplied sine and cosine. The difference
           // between the two is added so that position ends up at the rotated point.
           float x = Utility.affineX(parent.position.x, parent.position.y, position.x, position.y, sinTheta, cosTheta);
           float y = Utility.affineY(parent.position.x, parent.position.y, position.x, position.y, sinTheta, cosTheta);

           float deltaX = x - position.x;
           float deltaY = y - position.y;
           position.x += deltaX;
           position.y += deltaY;

           rotation += deltaRotation;

           // The spatial grid is updated only when a map instance exists and a game object is
           // attached, which keeps lookups consistent with the moved position.
           if (PolygonMap.getInstance() != null && gameObject != null) {
               PolygonMap.getInstance().grid.updateObject(this);
           }
           updateChildrenTransform();
       }
    }

    @Override
    public void handleCinematicEvent(String eventName, String[] values, Cinematic parentCinematic) {
        // Event names are matched without regard to case. Any other event is ignored.
        if(eventName.equalsIgnoreCase("activate")) activate();
        else if(eventName.equalsIgnoreCase("deactivate")) deactivate();
    }

    public final void activate(){
        playAnimation();
        activate =true;
        if(collision!=null){
            // Enemy-spawned effects collide on the enemyExplosion layer and all others on
            // environmentalDamage. deactivate moves the collision to ignoreCollisions, so
            // activating again restores it.
            if(isSpawnedByEnemy) collision.setLayer("enemyExplosion");
            else collision.setLayer("environmentalDamage");
        }
        if(timelineFx && particleEffect!=null) {
                particleEffect.play();
                // Each activation creates a fresh AABB and hands it to the particle effect as its
                // bounds collision. onReady later reads that AABB for the culling bounds.
                aabbCollision = new CollisionAABB(null);
                particleEffect.boundsCollision = aabbCollision;
                startSounds();
        }
    }

    public final void checkPolygonBlock(){
        // Requires PolygonMap.getInstance() to be non-null. The effect is removed only if the
        // polygon found also has isKillVfx set.
        CollisionPoly polyInfoEffect = PolygonMap.getInstance().findColliderAtWithMask(position.x, position.y, CollisionPoly.FLAG_KILL_VFX);
        if (polyInfoEffect != null && polyInfoEffect.isKillVfx)
            setRemoved(true);
    }

    @Override
    public void onReady() {
        // A non-empty particle AABB has priority. Any axis wider than 800 is cut to 800 and
        // centred on position. For example, an AABB 1000 wide at x = 50 becomes left -350 and
        // right 450.
        if(aabbCollision!=null && !aabbCollision.isEmpty()) {
            left = aabbCollision.getMinX();
            right = aabbCollision.getMaxX();
            top = aabbCollision.getMinY();
            bottom = aabbCollision.getMaxY();
            if(right-left>800){
                left = position.x-400;
                right =position.x+400;
            }
            if(bottom-top>800) {
                top = position.y-400;
                bottom =position.y +400;
            }
            return;
        }
        // With no collision at all, the bounds fall back to a 200 by 200 box centred on position.
        if(collision==null){
            left = position.x-100;
            right =position.x+100;
            top = position.y-100;
            bottom =position.y+100;
            return;
        }
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }

    public final void deactivate(){
        activate =false;
        if(collision!=null){
            collision.setLayer("ignoreCollisions");
        }
        if(timelineFx && particleEffect!=null) {
            particleEffect.stop();
            stopSounds();
        }
        // Skeleton sounds are stopped even for non-timeline effects.
        if(animation !=null && animation.spineSkeleton !=null)animation.spineSkeleton.stopAllSounds();
    }

    @Override
    public void onPlayerTouch(GameObject other) {
        // Static objects are ignored. Others receive id 10 with this effect as the child.
        if (!other.isStatic) {
            other.onChildAdded(10, this);
        }
    }

    public void initAnimation() {
       // A timeline effect has no skeleton animation. Its particle effect is built only when
       // Game.isPendingExit is true, from the folder named after animationName.
       if(timelineFx) {
           animation = null;
           if (Game.isPendingExit) {
               String path = "Images/GameObjects/particleEffects/" + animationName + "/";
               try {
                   particleEffect = ParticleEffectManager.createEffect(path, animationName, position.x, position.y, rotation, loopCount, getScaleX(), getScaleY(),null,false, this);
               } catch (RuntimeException e) {
                   try {
                       Debug.log("CustomVFX Effect Missing: " + animationName + " From  " + name, (short) 4);
                   } catch (Exception f) {
                       f.printStackTrace();
                   }
               }
           }
       }else{
           // isPaused is read from the isAdditiveAnim attribute, so it selects the additive
           // skeleton.
           if (isPaused)animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
           else animation = new SkeletonAnimation(this, BitmapCacher.vfxSkeleton);
       }
        loadRootBone();

        if (rootBone != null) rootBone.setScale(getScaleX(), getScaleY());
        playAnimation();
        createCollision();
        // This applies the initial activate flag through the same code path that switches use, so
        // layers, particles and sounds start in a consistent state.
        if(activate) activate();
        else deactivate();
    }

    public void loadConfig() {
        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/CustomVFX.csv");
        }

    }

    /**
     * The numeric fields come from mapInfo.attributes, with config defaults. The flags come from
     * the customAttributes argument, which the constructor passes as the same map. The numeric
     * keys feed differently named fields; for example, "damage" goes into angle, and
     * createCollision tests angle.
     */
    public final void readAttributes(DictionaryKeyValue<String, String> customAttributes) {
        //set default attributes
        health = maxHealth = Float.parseFloat(mapInfo.attributes.getOrDefault("HP", "" + configAttributes.hp));
        angle = Float.parseFloat(mapInfo.attributes.getOrDefault("damage", "" + configAttributes.damage));
        offsetX = Float.parseFloat(mapInfo.attributes.getOrDefault("gravity", "" + configAttributes.gravity));
        offsetY = Float.parseFloat(mapInfo.attributes.getOrDefault("maxDownwardVelocity", "" + configAttributes.maxDownwardVelocity));
        baseScale = Float.parseFloat(mapInfo.attributes.getOrDefault("damageMultiplier", "" + configAttributes.damageMultiplier));
        speedScale = Float.parseFloat(mapInfo.attributes.getOrDefault("speed", "" + configAttributes.speed));

        isPaused = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("isAdditiveAnim", "true"));
        timelineFx = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("isTimelineFX", "false"));
        loopCount = Integer.parseInt(mapInfo.attributes.getOrDefault("loopCount", "-1"));
        // Only the exact lowercase "true" activates the effect here. The Boolean.parseBoolean
        // flags below also accept other letter cases.
        activate = customAttributes.getOrDefault("activate","true").equals("true");
        animationName = customAttributes.getOrDefault("animationName", "energyBall1");
        isSpawnedByEnemy = Boolean.parseBoolean(customAttributes.getOrDefault("isSpawnedByEnemy", "false"));
        // Stored inverted, so the effect rotates with the bone unless dontRotateWithParentBone is
        // "true".
        rotateWithParentBone = !Boolean.parseBoolean(customAttributes.getOrDefault("dontRotateWithParentBone", "false"));
        ignoreParentBoneScale = Boolean.parseBoolean(customAttributes.getOrDefault("ignoreParentBoneScale", "false"));
        setSoundLooping(Boolean.parseBoolean(customAttributes.getOrDefault("soundLooping", "false")));
        alwaysUpdate = Boolean.parseBoolean(customAttributes.getOrDefault("alwaysUpdate","false"));


    }

    public final void playAnimation() {
       // The animation name is hashed by the platform before lookup. For timeline effects,
       // animation is null and nothing plays.
       if(animation!=null) animation.play(PlatformService.hashString(animationName), true, loopCount);
    }

    public final void createCollision() {
        // A spine collision is built only for skeleton effects whose angle value is non-zero, so
        // in that branch animation is always non-null. The skeleton is updated before updateBounds
        // so the bounds match the posed skeleton.
        if (angle != 0 && !timelineFx) {
            if (isSpawnedByEnemy) {
                collision = new CollisionSpine(animation.spineSkeleton.skeleton);
                collision.setLayer("enemyExplosion");
                animation.update();
                collision.updateBounds();
            } else {
                collision = new CollisionSpine(animation.spineSkeleton.skeleton);
                collision.setLayer("environmentalDamage");
                animation.update();
                collision.updateBounds();
            }
        } else collision = null;

    }

    public void setSoundLooping(boolean looping) {
        soundLooping = looping;
    }

    @Override
    public void onChildAdded(int id, Entity child) {
        super.onChildAdded(id, child);
        switch (id) {
            case 618:

                // When the enemy that owns this effect reports itself through id 618, the effect
                // shuts down and is removed. Other ids only reach the superclass.
                if (parentEnemy != null && child.instanceId == parentEnemy.instanceId) {
                    deactivate();
                    setRemoved(true);
                }
                break;
            default:
                break;
        }
    }

    public final void startSounds() {
        Integer[][] hashedSounds = particleEffect.soundIds;
        if(hashedSounds == null) return;

        // One row of the effect's sound table is chosen at random, and every sound in that row is
        // played together.
        int index = PlatformService.randomIntBelow(hashedSounds.length);
        Integer[] configurations = hashedSounds[index];
        long id;
        for(int i =0;i<configurations.length;i++){
            Integer eachSound = configurations[i];
            id = SoundManager.playSound(eachSound, volumeScale, soundLooping);
            // A playback id of -1 is not stored. If the same hash appears twice in a row, the
            // later id replaces the earlier one in the map.
            if (id != -1 && soundLooping) {
                activeSoundIds.put(eachSound, id);
            }
        }

    }

    public final void stopSounds(){
        Iterator<Integer> iterator = activeSoundIds.iterator2();
        Integer key;
        Long value;
        while (iterator.hasNext()) {
            key = iterator.next();
            value = activeSoundIds.get(key);
            stopSound(key,value);
            // Each entry is removed through the iterator as it is stopped, so the map is empty
            // afterwards.
            iterator.remove();
        }
    }

    public final void stopSound(Integer key,Long value){
        SoundManager.stopSound(key, value);
    }

    public final void updateSounds() {
        Iterator<Integer> iterator = activeSoundIds.iterator2();
        Integer key;
        Long value;
        while (iterator.hasNext()) {
            key = iterator.next();
            value = activeSoundIds.get(key);
            Sound sound = SoundManager.getSound(key);
            // A volume scale of zero or below stops and forgets each looping sound rather than
            // muting it. Otherwise the live playback gets the current scale.
            if (volumeScale <= 0f) {
                stopSound(key,value);
                iterator.remove();
                continue;
            }
            if (sound != null) sound.updateVolume(value, volumeScale);

        }
    }

    @Override
    public boolean isInsideRect(Rect r) {
        // Uses the same always-inside rule as isVisibleIn for active alwaysUpdate effects.
        if (alwaysUpdate) {
            if(activate) return true;
        }
        return super.isInsideRect(r);
    }

    @Override
    public void initSpawn() {
        offScreenTimer.stop();
    }

    @Override
    public void onDisable() {
        super.onDisable();
    }

    @Override
    public void onSwitchFloat(Switch_v2 s, String flag, float value) {
        if (flag.equalsIgnoreCase("remove")) {
            // A value of exactly 1 removes the effect. Any other value clears the removed flag.
            setRemoved(value == 1f);
        } else if (flag.equalsIgnoreCase("activate")) {
            // Only 1 and 0 are acted on. Other values leave the state unchanged.
            if (value == 1) activate();
            else if (value == 0) deactivate();
        }
    }

    @Override
    public void onSwitchString(Switch_v2 s, String flag, String value) {
        if (flag.equals("animToSet")) {
            // The value has the form name or name*loops. For example, "burst*2" plays burst twice,
            // and "burst" alone loops with -1.
            String[] parts = value.split("\\*");
            String name = parts[0];
            int loopCount = parts.length == 1 ? -1 : Integer.parseInt(parts[1]);

            this.animationName = name;
            this.loopCount = loopCount;

            playAnimation();
        }
    }
}
