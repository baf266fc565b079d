/*
 * Map-placed formation that plays a Spine skeleton. When launched, it puts a CustomVFX at every
 * bone whose name contains energyBall and registers each one in the map's entity and collision
 * lists and as its child. Launch comes from event 604 or an activate switch float of exactly 1.
 * After launch it grows its scale by 0.01 per update until it reaches 1, then moves by its
 * velocity, and removes itself when the remove timer expires. Skeleton resources are cached
 * statically by formation name and shared by all instances until disposeCache.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class FormationAttack extends GameObject {
    public Enemy spawner;

    public boolean launched;
    public Array<Bone> energyBalls;
    public ArrayList<CustomVFX> vfxList;
    public boolean disposed= false;

    public String formationName;
    public String objectAnim;
    public float removeTime;
    public Timer removeTimer;
    public float animationSpeed;
    public boolean removeOnOwnerDie;
    /**
     * Keyed by formationName. disposeCache sets it to null, and getSkeleton builds a new map on
     * the next use.
     */
    public static DictionaryKeyValue<String, SkeletonResources> skeletonCache = new DictionaryKeyValue<>();

    public FormationAttack(EntityMapInfo eMapInfo) {
        super(428, eMapInfo);
        // Parameters come first because createAnimation needs formationName, removeTime and
        // animationSpeed.
        readParameters(eMapInfo.attributes);

        createAnimation();
        onReady();

        isStatic = true;
    }

    public static void resetCache(){
        // Swaps in an empty map without disposing the old entries; disposeCache disposes them
        // instead.
        skeletonCache = new DictionaryKeyValue<>();;
    }

    public static void disposeCache() {
        if(skeletonCache == null) return;
        Iterator iterator = skeletonCache.iterator2();
        while (iterator.hasNext()) {
            ((SkeletonResources) skeletonCache.get((String) iterator.next())).dispose();
        }
        if(skeletonCache != null) skeletonCache.clear();
        skeletonCache = null;
    }

    @Override
    public void release2() {
        if (disposed) return;
        // Set only during the release so a re-entrant call returns at once, then cleared so a
        // later release runs again.
        disposed = true;

        energyBalls = null;
        vfxList = null;
        if (removeTimer != null)
            removeTimer.clearBusy();
        removeTimer = null;
        super.release2();
        disposed = false;
    }

    public void launchEnergyBalls() {
        // Each call collects the bones afresh and builds a new list of effects, then restarts
        // removeTimer so the lifetime counts from this launch.
        launched = true;

        collectEnergyBalls();

        vfxList = new ArrayList<>();
        for (int i = 0; i < energyBalls.size; i++) {

            // Writes objectAnim into the shared mapInfo attributes so each CustomVFX built from
            // mapInfo receives it as animationName.
            mapInfo.attributes.put("animationName", objectAnim);
            CustomVFX vfx = new CustomVFX(mapInfo, energyBalls.get(i));
            // Adds a random fraction between 0 and 1 so the balls get slightly different z orders
            // at or above the formation's.
            vfx.zOrder = zOrder + PlatformService.randomIntInRange(0, 100) / 100f;
            // Names follow the index: i = 3 gives CustomVFX.003 and i = 12 gives CustomVFX.0012.
            vfx.name = "CustomVFX." + "00" + i;
            vfx.parentEnemy = spawner;
            //Add to collisionMap and EntityList
            EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), vfx, vfx.name);
            vfxList.add(vfx);
            addChild(vfx);
        }
        removeTimer.restart();
    }

    @Override
    public void handleAnimationEvent(int event, float trackTime, String trackName) {

    }

    @Override
    public void handleEvent(int eventID) {

    }

    @Override
    public boolean canInteractWith(GameObject gameObject) {
        return false;
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onTick() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public HealthBar createHealthBar(EntityMapInfo eMapInfo) {
        return null;
    }

    public void createAnimation() {
        // The timer is created here but only advanced after launch, by skeletonSpeed per update;
        // removeTime defaults to 300.
        removeTimer = new Timer(removeTime);
        animation = new SkeletonAnimation(this, getSkeleton(formationName));
        animation.setAnimation(ANIMATION_KEY, false, -1);
        animation.spineSkeleton.setTimeScale(animationSpeed);
        // The root bone takes the object's scale so the whole skeleton scales with the object.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
    }

    public final void readParameters(DictionaryKeyValue<String, String> attributes) {
        // Non-numeric speed, animationSpeed or removeTime values make parseFloat throw, and the
        // exception leaves the constructor.
        velocity.x = Float.parseFloat(attributes.getOrDefault("speedX", "0"));
        velocity.y = Float.parseFloat(attributes.getOrDefault("speedY", "0"));
        formationName = attributes.getOrDefault("formationName", "star");
        objectAnim = attributes.getOrDefault("objectAnim", "energyBall9");
        animationSpeed = Float.parseFloat(attributes.getOrDefault("animationSpeed", "1"));
        removeTime = Float.parseFloat(attributes.getOrDefault("removeTime", "300"));
        removeOnOwnerDie = Boolean.parseBoolean(attributes.getOrDefault("removeOnOwnerDie", "true"));

    }

    public static final int ANIMATION_KEY = PlatformService.hashString("animation");

    public final SkeletonResources getSkeleton(String name) {
        if (skeletonCache == null)
            skeletonCache = new DictionaryKeyValue<>();
        SkeletonResources resources = skeletonCache.get(name);
        // Resources load from Images/GameObjects/FormationAttack plus the name on first request
        // and are reused after that.
        if (resources == null) {
            resources = new SkeletonResources("Images/GameObjects/FormationAttack/" + name, BitmapCacher.formationAttackScale);
            skeletonCache.put(name, resources);
        }
        return resources;
    }

    public final void collectEnergyBalls() {
        Array<Bone> bones = animation.spineSkeleton.skeleton.getBones();
        energyBalls = new Array<>();
        for (int i = 0; i < bones.size; i++) {
            // This match is case-sensitive and uses each bone's toString.
            if (bones.get(i).toString().contains("energyBall")) {
                energyBalls.add(bones.get(i));
            }
        }

    }

    @Override
    public void readEntitiesToDraw() {
        String enemyName = mapInfo.attributes.get("spawner");
        if (enemyName != null) {
            // The spawner is looked up by name in PolygonMap.entities. Without a spawner attribute
            // it stays null and the effects get a null parentEnemy, and a non-Enemy entry would
            // fail the cast.
            spawner = (Enemy) PolygonMap.entities.get(enemyName);
        }
    }

    @Override
    public void postUpdate() {
        if (wave != null) {
            // While in a wave, each postUpdate sends event 607 to itself, which forwards it to the
            // wave.
            onChildAdded(607, this);
        }
    }

    @Override
    public void onChildAdded(int EVENT, Entity child) {

        switch (EVENT) {

            // Forwarded to the wave
            case 606:
                // The wave receives itself as the child argument, not this formation.
                wave.onChildAdded(EVENT, wave);
                break;

            case 607:
                wave.onChildAdded(EVENT, wave);
                break;

            // Owner removed
            case 611:
                // Owner removal removes the formation only when removeOnOwnerDie is set, which
                // defaults to true.
                if(removeOnOwnerDie)
                    setRemoved(true);
                break;

            case 604:
                launchEnergyBalls();
                break;

            default:
                break;
        }
    }

    @Override
    public void onSwitchFloat(Switch_v2 switch_v2, String switchId, float data) {

        if (switchId.equals("activate")) {

            // Only an exact 1.0 launches; any other value is ignored.
            if (data == 1.0f) {
                launchEnergyBalls();
            }
        }
    }

    @Override
    public void drawBody(PolygonSpriteBatch graphicsGL, Point cPoint) {
    }

    @Override
    public void drawBehind(PolygonSpriteBatch graphicsGL, Point cPoint) {
        if (Debug.debugMode) {
            for (int i = 0; energyBalls != null && i < energyBalls.size; i++) {
                Bone bone = energyBalls.get(i);
                // In debug mode, draws a 20 by 20 yellow square centered on each ball bone, with
                // the world coordinate truncated to int before the camera offset.
                float x = (int) bone.getWorldX() - cPoint.x - 10.0F;
                float y = (int) bone.getWorldY() - cPoint.y - 10.0F;
                Bitmap.drawRect(graphicsGL, x, y, 20.0F, 20.0F, 255, 255, 0, 255);
            }
        }
        drawDebugBounds(graphicsGL, cPoint);
    }

    @Override
    public void updateBody() {

        if(launched) {

            if(removeTimer.advance(skeletonSpeed)) {
                setRemoved(true);
                removeTimer.stop();
            }
            // Growth comes before movement. Starting at scale 0.5, the formation stays in place
            // for about 50 updates, then moves by velocity times skeletonSpeed.
            if(getScaleX()<1)
                setScaleAll(getScaleX()+0.01f);
            else {
                position.x += velocity.x * skeletonSpeed;
                position.y += velocity.y * skeletonSpeed;
            }
            animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        }

        // The skeleton animates each update whether or not the formation has launched.
        animation.update();
    }
}
