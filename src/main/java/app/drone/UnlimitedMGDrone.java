/*
 * Drives a Spine-animated two-muzzle drone like the machine gun drone, but its shots never reduce
 * ammo. It targets the nearest object within 5000 units on a delayed update, eases its wing bones
 * toward the target angle on each update, and fires from a muzzle bone on animation events 9 and
 * 10. Each shot fills the inherited bulletData record with a skin and speed from a lazily created
 * MachineGun and spawns an exploding bullet of the unlimited type. Ammo is read at construction
 * and checked in update, where zero or less starts the die clip, whose completion removes the
 * drone. The static config must be loaded before construction.
 */
package app.drone;

import app.bullet.BaseBullet;
import app.data.StatsTable;
import app.guns.MachineGun;
import app.laser.KeyIterator;
import app.level.GameLevel;
import hud.Hud;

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
import com.taltavik.newgameproject.VisualEffect;
import com.taltavik.platform.SpineAnimator;

public class UnlimitedMGDrone extends Drone{

    //########## STATIC MEMBERS #########
    public static BulletConfig config;

    //########## MEMBERS #########
    public Bone firstMuzzleBone, secondMuzzleBone, leftWingBone, rightWingBone;
    /**
     * aimAngle aims from the drone's position, targetAngle is the angle of the last shot from a
     * muzzle, and droneAngle is the eased angle set on both wings.
     */
    public float aimAngle, targetAngle, droneAngle;
    public Vector2 aimPoint; // temp.

    /**
     * Built on the first shot and reused; only its spawnData skin and speed are read.
     */
    public MachineGun bulletPrefab;
    /**
     * Impact effect assigned to every bullet this drone spawns.
     */
    public VisualEffect impactEffect;

    /**
     * Nearest object found by delayedUpdate, or null; with null the drone stands and does not
     * fire.
     */
    public GameObject target;
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean deallocating;

    public UnlimitedMGDrone(GameLevel gameLevel, float x, float y){
        // The id 861 matches the one spawn checks with hasDrone, so a level keeps one such drone
        // and refreshes it on a repeat spawn.
        super(gameLevel,861,x,y);
        deallocating = false;

        // Reads the machineGunDrone stats row, so ammo and damage match the regular machine gun
        // drone; ammo and maxAmmo start equal.
        maxAmmo = ammo = Integer.parseInt(StatsTable.getValue(1,"machineGunDrone"));
        callDelayedUpdateEvery(30);
        damage = Float.parseFloat(StatsTable.getValue(0,"machineGunDrone"));
        // Loop counts are read before the first stand clip below passes standloop.
        loadAnimationLoops();
        applyConfig(config);
        // The skeleton must contain these bone names: Spine's findBone returns null for an unknown
        // name, and fireBullet and update use the bones directly.
        firstMuzzleBone = animation.skeleton.spineSkeleton.findBone("shoot1");
        secondMuzzleBone = animation.skeleton.spineSkeleton.findBone("shoot2");
        leftWingBone = animation.skeleton.spineSkeleton.findBone("leftBone");
        rightWingBone = animation.skeleton.spineSkeleton.findBone("rightBone");
        // A 0.1 mix in both directions blends stand and attack as they alternate.
        animation.skeleton.setAnimationMix(Constants.DroneStates.MG_DRONE_STAND, Constants.DroneStates.MG_DRONE_ATTACK, 0.1f);
        animation.skeleton.setAnimationMix(Constants.DroneStates.MG_DRONE_ATTACK, Constants.DroneStates.MG_DRONE_STAND, 0.1f);
        animation.playAnimation(Constants.DroneStates.MG_DRONE_STAND, false, standloop);
        droneAngle = 0;
        aimPoint = new Vector2();
        impactEffect = VisualEffect.load("playerMachineGun_impact1", 2);
    }

    /**
     * Returns false after refreshing an existing drone, or true after building and registering a
     * new one at the level's position.
     */
    public static boolean spawn(GameLevel gameLevel){
        if(gameLevel.hasDrone(861)){
            gameLevel.refreshDrone(861);
            return false;
        }
        UnlimitedMGDrone w = new UnlimitedMGDrone(gameLevel,gameLevel.position.x,gameLevel.position.y);
        Drone.register(gameLevel,w,"MachineGunDroneUnlimited"+w.UID);

        return true;

    }

    @Override
    public boolean onCollision(AnimatedGameObject animatedGameObject) {
        return false;
    }

    /**
     * Must run before construction, since the constructor reads loop counts and settings from this
     * config.
     */
    public static void loadConfig(){
        config = new BulletConfig("Configs/GameObjects/Player/Drone/UnlimitedMGDrone.csv");
    }

    private void loadAnimationLoops(){
        standloop = getLoopCount(config,"standLoop");
        attackloop = getLoopCount(config,"attackLoop");
    }

    @Override
    public void playActiveLoop() {
        animation.playAnimation(Constants.DroneStates.MG_DRONE_STAND,true,-1);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch, Vector2 point, float plusY,  float plusX) {
        // Draws a one-character string from the HUD font, offset from the given position and
        // shifted up by half the font's line height plus 5.
        Hud.font.drawString("`", polygonSpriteBatch, plusX - point.x, plusY - point.y - (Hud.font.lineHeight / 2) - 5, 255, 255, 255, 255, 1.5f);
    }

    @Override
    public void playStandLoop() {
        animation.playAnimation(Constants.DroneStates.MG_DRONE_STAND,true,standloop);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector2 point) {
        paintBase(polygonSpriteBatch, point);
        SpineAnimator.drawSkeleton(polygonSpriteBatch,animation.skeleton.spineSkeleton,point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector2 point) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void updateObjectBounds() {
        // A fixed 200 by 200 box centred on the position, for example 400 to 600 across when x is
        // 500.
        left = position.x-100f;
        right = position.x+100f;
        top = position.y-100;
        bottom = position.y+100f;
    }

    @Override
    public void animationEvent(int i, float v, String s) {
        // Events from the skeleton: 70 hides and resets the drone effect, 60 shows it, 10 fires
        // from the second muzzle and 9 from the first.
        if(i ==70){
            droneEffect.hide();
            droneEffect.reset();
        }else if(i==60){
            droneEffect.show();
        }else if(i==10){
            fireBullet(secondMuzzleBone);
        }else if(i==9){
            fireBullet(firstMuzzleBone);
        }
    }

    @Override
    public void animationStateComplete(int i) {
        // A finished die clip flags the drone for removal and removes it from the level.
        if(i==Constants.DroneStates.MG_DRONE_DIE) {
            setRemove(true);
            level.removeDrone(this);
        }else if(i==Constants.DroneStates.MG_DRONE_STAND){
            // After a stand clip, an attack starts only with a target and no block on attacking;
            // otherwise stand loops again.
            if(target != null && !isAttackBlocked()) {
                animation.playAnimation(Constants.DroneStates.MG_DRONE_ATTACK,false,attackloop);
            }else {
                animation.playAnimation(Constants.DroneStates.MG_DRONE_STAND, true, standloop);
            }
        }else if(i==Constants.DroneStates.MG_DRONE_ATTACK){
            animation.playAnimation(Constants.DroneStates.MG_DRONE_STAND,false,standloop);
        }
    }

    @Override
    public void createAnimation() {
        // Loads the regular machine gun drone assets but builds the skeleton from the unlimited
        // drone's resources.
        GameAssets.loadMachineGunDroneAssets();
        animation = new SkeletonAnimation(this, GameAssets.unlimitedMGDroneResources, true);
    }



    @Override
    public void delayedUpdate() {
        // Searches within 5000 units of the drone's position; null sends update into the idle
        // branch until the next refresh.
        target = GameEngine.getInstance().findNearestTarget(position, 5000f, null);
    }

    @Override
    public void update() {

        // Begins with the previous update's aimAngle, which the branches below may mirror or zero.
        float requiredBodyAngle = aimAngle;
        // No shot in this class lowers ammo, so this branch is reached only if ammo is set to zero
        // or less elsewhere.
        if(ammo<=0){
            animation.playAnimation(Constants.DroneStates.MG_DRONE_DIE,false,1);
        }else if(target != null ){
            aimPoint.copyFrom(position);
            aimAngle =(float) MathUtil.angleBetween(aimPoint, target.position);

            faceTarget(target);
            if(facingDirection == -1 ){
                // Facing left mirrors the angle, so an aim of 30 degrees gives 150 degrees.
                requiredBodyAngle = 180 - requiredBodyAngle;
            }
        }
        else {
            // With no target the drone stands, faces its default way and levels the wings to 0.
            animation.playAnimation(Constants.DroneStates.MG_DRONE_STAND, false, standloop);
            faceDefault();
            requiredBodyAngle = 0;
        }
        if(droneEffect !=null)
            droneEffect.update();
        // droneAngle is eased by a lerp factor of 0.05 on each update, and both wings get that
        // angle plus 6 degrees, for example 16 when it is 10.
        droneAngle = MathUtil.lerp(droneAngle,requiredBodyAngle,0.05f);
        rightWingBone.setRotation(droneAngle - (-6));
        leftWingBone.setRotation(droneAngle - (-6));


        // The skeleton is mirrored while facingDirection is -1.
        if(facingDirection == -1 )animation.skeleton.spineSkeleton.setFlipX(true);
        else animation.skeleton.spineSkeleton.setFlipX(false);
        animation.updateAnimation();
    }

    private void fireBullet(Bone bone) {
        // Without a target no bullet is spawned.
        if(target==null) return;
        float finalX = bone.getWorldX();
        float finalY = bone.getWorldY();
        // Each muzzle measures its own angle to the target from its world position.
        targetAngle = (float)MathUtil.angleBetweenPoints(finalX, finalY,target.position.x, target.position.y); // in degree
        float finalVelX = MathUtil.cos(targetAngle);
        // The y component is negated; for a targetAngle of 0 the velocity is (1, 0) and the
        // rotation passed on is -180.
        float finalVelY = -MathUtil.sin(targetAngle);
        if(bulletPrefab == null) bulletPrefab = (MachineGun) MachineGun.create(level);
        // bulletData is refilled before every spawn, so each shot overwrites the values the
        // previous one left.
        bulletData.impactEffect = impactEffect;
        bulletData.bulletSkin = bulletPrefab.spawnData.bulletSkin;
        bulletData.bulletType = Constants.BulletTypes.UNLIMITED_MG_DRONE_BULLET;
        bulletData.bulletSpeed = bulletPrefab.spawnData.bulletSpeed;
        // Spawns at this muzzle with the drone's scale and damage, one draw layer above the drone.
        bulletData.set(finalX, finalY, finalVelX, finalVelY,1*getScaleX(), 1*getScaleY(),targetAngle-180,damage,false,drawOrder+1);
        bulletData.shooter = this;
        BaseBullet bullet = KeyIterator.spawn(bulletData);
        // Only a bullet that actually spawned is marked as exploding, and no ammo is deducted
        // either way.
        if(bullet != null)
            bullet.isExploding = true;
    }

    @Override
    public void _deallocateClass() {
        // Returns early when teardown re-enters itself, so references are not released twice.
        if (deallocating) return;
        deallocating = true;
        target=null;
        firstMuzzleBone=null;
        secondMuzzleBone=null;
        leftWingBone=null;
        rightWingBone=null;
        if (aimPoint != null) {
            aimPoint.deallocate();
        }
        aimPoint =null;
        // Own references are cleared before the superclass teardown, and the flag is reset
        // afterwards so a later teardown runs again.
        super._deallocateClass();
        deallocating = false;
    }
}
