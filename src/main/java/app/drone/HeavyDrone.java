/*
 * Drives a Spine-animated drone that picks the nearest object within 5000 units as its target on a
 * delayed update and plays stand, attack and die clips against it. Each update eases the body bone
 * toward the aim angle and flips the skeleton to match the facing direction. Completion callbacks
 * alternate stand and attack clips, start the die clip once ammo is gone, and remove the drone
 * when that clip ends. Animation events show and hide the drone effect and, for event 10, call
 * fireAtTarget. The static config must be loaded before any instance is built, because the
 * constructor reads loop counts and settings from it.
 */
package app.drone;

import app.wellaro.ObjectChecks;
import app.data.StatsTable;
import app.guns.AbstractSpecialGun;
import app.level.GameLevel;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEngine;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.newgameproject.BulletConfig;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineAnimator;

public class HeavyDrone extends Drone{

    //########## STATIC MEMBERS #########
    public static BulletConfig config;

    //########## MEMBERS #########
    public Bone aimBone, bodyBone;
    /**
     * Angle in degrees from the aim bone to the target, written by update and fireAtTarget; update
     * reads it before recomputing it, so the body eases toward the previous call's angle.
     */
    public float aimAngle;
    /**
     * Scratch vector reused on every update to hold the aim bone's world position, so aiming does
     * not allocate each frame.
     */
    public Vector2 aimPoint;

    /**
     * Nearest object found by delayedUpdate, or null when there is none; it decides between the
     * attack and stand branches and is kept between refreshes.
     */
    public GameObject target;
    /**
     * Re-entry guard for _deallocateClass, set only while that method is running.
     */
    public boolean deallocating;

    public HeavyDrone(GameLevel gameLevel, float x, float y){
        // The id 87 is the same one spawn passes to hasDrone and refreshDrone, so only one heavy
        // drone per level is created.
        super(gameLevel,87,x,y);
        deallocating = false;

        // Column 1 of the heavyDrone stats row is ammo and column 0 is damage; both are parsed
        // from text, so a non-numeric entry throws NumberFormatException.
        ammo = Integer.parseInt(StatsTable.getValue(1, "heavyDrone"));
        damage = Float.parseFloat(StatsTable.getValue(0,"heavyDrone"));
        maxAmmo = ammo;
        // Schedules delayedUpdate, which refreshes target, so the nearest-target search runs less
        // often than update.
        callDelayedUpdateEvery(30);
        // The skeleton must contain bones with these names: Spine's findBone returns null
        // otherwise, and update and fireAtTarget use both bones directly.
        aimBone = animation.skeleton.spineSkeleton.findBone("bone13");
        bodyBone = animation.skeleton.spineSkeleton.findBone("heavyBone");
        // A 0.1 mix in both directions blends the stand and attack clips, which replace each other
        // on every completion.
        animation.skeleton.setAnimationMix(Constants.DroneStates.HEAVY_DRONE_STAND, Constants.DroneStates.HEAVY_DRONE_ATTACK, 0.1f);
        animation.skeleton.setAnimationMix(Constants.DroneStates.HEAVY_DRONE_ATTACK, Constants.DroneStates.HEAVY_DRONE_STAND, 0.1f);
        // Loop counts must be read before the first playAnimation below, which passes standloop.
        loadAnimationLoops();
        applyConfig(config);

        animation.playAnimation(Constants.DroneStates.HEAVY_DRONE_STAND, false, standloop);
        aimPoint = new Vector2();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector2 point){
        paintBase(polygonSpriteBatch, point);
        SpineAnimator.drawSkeleton(polygonSpriteBatch,animation.skeleton.spineSkeleton,point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector2 point){

    }

    /**
     * Always reports itself as inside any rect, so bounds tests never leave the drone out.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    /**
     * Must run before any HeavyDrone is constructed, because the constructor reads this config.
     */
    public static void loadConfig(){
        config = new BulletConfig("Configs/GameObjects/Player/Drone/HeavyDrone.csv");
    }

    /**
     * Drops the reference without calling deallocate on it, unlike _deallocateStatic.
     */
    public static void clearConfig(){
        config = null;
    }

    private void loadAnimationLoops(){
        standloop = getLoopCount(config,"standLoop");
        attackloop = getLoopCount(config,"attackLoop");
    }

    @Override
    public void animationStateComplete(int i) {
        // A finished die clip ends the drone's life: it is flagged for removal and taken out of
        // the level's drone list.
        if(i==Constants.DroneStates.HEAVY_DRONE_DIE) {
            setRemove(true);
            level.removeDrone(this);
        }else if(ammo<=0){
            // Any other clip that finishes with ammo at zero or below starts the die clip with a
            // loop count of 1; its own completion then reaches the branch above.
            animation.playAnimation(Constants.DroneStates.HEAVY_DRONE_DIE,false,1);
        }else if(i==Constants.DroneStates.HEAVY_DRONE_STAND){
            // A finished stand clip starts an attack only with a target and no block on attacking;
            // otherwise stand plays again, so the drone cycles stand, attack, stand while it has a
            // target.
            if(target != null && !isAttackBlocked()){
                animation.playAnimation(Constants.DroneStates.HEAVY_DRONE_ATTACK,false,attackloop);
            }else {
                animation.playAnimation(Constants.DroneStates.HEAVY_DRONE_STAND, true, standloop);
            }
        }else if(i==Constants.DroneStates.HEAVY_DRONE_ATTACK){
            animation.playAnimation(Constants.DroneStates.HEAVY_DRONE_STAND,false,standloop);
        }
    }

    @Override
    public void playActiveLoop() {
        animation.playAnimation(Constants.DroneStates.HEAVY_DRONE_STAND,true,-1);
    }

    @Override
    public void playStandLoop() {
        animation.playAnimation(Constants.DroneStates.HEAVY_DRONE_STAND,true,standloop);
    }

    @Override
    public boolean onCollision(AnimatedGameObject animatedGameObject) {
        return false;
    }

    @Override
    public void animationEvent(int i, float v, String s) {
        // Events from the skeleton: 70 hides and resets the drone effect, 60 shows it, and 10
        // calls fireAtTarget.
        if(i ==70){
            droneEffect.hide();
            droneEffect.reset();
        }else if(i==60){
            droneEffect.show();
        }else if(i==10){
            fireAtTarget();
        }
    }

    private void fireAtTarget() {
        // Does nothing without a target; otherwise it measures the aim from the aim bone's world
        // position and stores it in aimAngle.
        if(target != null) {

            Vector2 gunPoint = new Vector2(aimBone.getWorldX(), aimBone.getWorldY());
            aimAngle = (float) MathUtil.angleBetween(gunPoint, target.position); // in degree
            float finalVelX = MathUtil.cos(aimAngle);
            float finalVelY = MathUtil.sin(aimAngle);
            ObjectChecks.check(AbstractSpecialGun.create(level));
            throw null;
        }
    }

    @Override
    public void delayedUpdate() {
        // Searches outward from the drone's position within 5000 units; a null result leaves the
        // drone in its idle branch until the next refresh.
        target = GameEngine.getInstance().findNearestTarget(position, 5000f, null);
    }

    @Override
    public void update() {

        // Holds the aimAngle from before this update; the branches below may mirror it or set it
        // to zero.
        float requiredBodyAngle = aimAngle;
        if(ammo <=0){
            // With no ammo, the die clip is requested on every update until its completion removes
            // the drone.
            animation.playAnimation(Constants.DroneStates.HEAVY_DRONE_DIE,false,1);
        }else if(target != null ){
            aimPoint.set(aimBone.getWorldX(), aimBone.getWorldY());
            aimAngle =(float) MathUtil.angleBetween(aimPoint, target.position);

            faceTarget(target);
            if(facingDirection == -1 ){
                // When facing left the angle is mirrored, so an aim of 30 degrees becomes a body
                // angle of 150 degrees.
                requiredBodyAngle = 180 - requiredBodyAngle;
            }
        }
        else {
            // With no target the drone returns to stand, default facing and a level body angle of
            // 0.
            animation.playAnimation(Constants.DroneStates.HEAVY_DRONE_STAND, false, standloop);
            faceDefault();
            requiredBodyAngle = 0;
        }
        if(droneEffect!=null)
            droneEffect.update();
        // Lerps from the bone's current rotation with a factor of 0.05, so the body turns
        // gradually over many updates rather than snapping to the target angle.
        float newAngle = MathUtil.lerp(bodyBone.getRotation(), requiredBodyAngle, 0.05f);
        bodyBone.setRotation(newAngle);

        // The skeleton is mirrored horizontally while facingDirection is -1 and drawn normally
        // otherwise.
        if(facingDirection == -1 )animation.skeleton.spineSkeleton.setFlipX(true);
        else animation.skeleton.spineSkeleton.setFlipX(false);
        animation.updateAnimation();
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 200 by 200 box centred on the position: at (500, 300) it spans left 400, right
        // 600, top 200 and bottom 400.
        left = position.x-100f;
        right = position.x+100f;
        top = position.y-100;
        bottom = position.y+100f;
    }

    @Override
    public void resetGameObject() {

    }

    public static boolean spawn(GameLevel gameLevel){
        // If the level already has this drone, it is refreshed instead and false tells the caller
        // that nothing new was spawned.
        if(gameLevel.hasDrone(87)){
            gameLevel.refreshDrone(87);
            return false;
        }
        // A new drone starts at the level's position and is registered under a name made unique by
        // its UID.
        HeavyDrone w = new HeavyDrone(gameLevel,gameLevel.position.x,gameLevel.position.y);
        Drone.register(gameLevel,w,"HeavyDrone"+w.UID);
        return true;

    }

    /**
     * Frees the shared config before dropping it; loadConfig must run again before another drone
     * is built.
     */
    public static void _deallocateStatic(){
        if(config != null) {
            config.deallocate();
        }
        config = null;
    }

    @Override
    public void deallocate(){}

    @Override
    public void _deallocateClass() {
        // Returns early when a call re-enters while teardown is already running, so the fields are
        // not released twice.
        if (deallocating) {
            return;
        }
        deallocating = true;
        target=null;
        aimBone=null;
        bodyBone=null;
        if (aimPoint != null) {
            aimPoint.deallocate();
        }
        aimPoint =null;
        // Own references are cleared before the superclass teardown, and the flag is reset
        // afterwards so a later teardown runs again.
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void createAnimation() {
        // Heavy drone assets are loaded before the skeleton animation is built from them.
        GameAssets.loadHeavyDroneAssets();
        animation = new SkeletonAnimation(this, GameAssets.heavyDroneResources, true);
    }
}
