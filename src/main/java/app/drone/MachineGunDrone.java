/*
 * Drives a Spine-animated drone with two muzzles that targets the nearest object within 5000 units
 * and fires a bullet from a muzzle bone on each firing event. Animation completion callbacks
 * alternate the stand and attack clips while a target exists, and events 9 and 10 call fireBullet
 * for the first and second muzzle. Each shot fills the inherited bulletData record with a skin and
 * speed taken from a lazily created MachineGun, then spawns it, and a successful spawn costs one
 * ammo unless Debug.unlimitedAmmo is set. When ammo reaches zero, update plays the die clip, and
 * that clip's completion removes the drone from the level. The static config must be loaded before
 * construction.
 */
package app.drone;

import app.bullet.BaseBullet;
import app.data.StatsTable;
import app.debug.Debug;
import app.guns.MachineGun;
import app.laser.KeyIterator;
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
import com.taltavik.newgameproject.VisualEffect;
import com.taltavik.platform.SpineAnimator;

public class MachineGunDrone extends Drone{

    //########## STATIC MEMBERS #########
    public static BulletConfig config;

    //########## MEMBERS #########
    public Bone firstMuzzleBone, secondMuzzleBone, leftWingBone, rightWingBone;
    /**
     * aimAngle is the angle from the drone's position to the target, targetAngle is the angle of
     * the last shot from a muzzle, and droneAngle is the eased angle applied to both wing bones.
     */
    public float aimAngle, targetAngle, droneAngle;
    public Vector2 aimPoint; // temp.

    //########## GAME OBJECT PROPERTY MEMBERS #########
    public MachineGun template;
    public final VisualEffect normalEffect;
    /**
     * Assigned as the impact effect of every bullet this drone fires.
     */
    public VisualEffect superEffect;

    /**
     * Nearest object found by delayedUpdate, or null; fireBullet returns at once while it is null.
     */
    public GameObject target;
    public boolean deallocating;

    public MachineGunDrone(GameLevel gameLevel, float x, float y){
        // The id 86 matches the one spawn checks, so a level holds at most one drone of this kind.
        super(gameLevel,86,x,y);
        deallocating = false;

        // Column 1 of the machineGunDrone stats row sets both ammo and maxAmmo through setAmmo,
        // and column 0 is damage; non-numeric text throws NumberFormatException.
        setAmmo(Integer.parseInt(StatsTable.getValue(1,"machineGunDrone")));
        callDelayedUpdateEvery(30);
        damage = Float.parseFloat(StatsTable.getValue(0,"machineGunDrone"));
        // Loop counts are read before the first stand clip below uses standloop.
        loadAnimationLoops();
        applyConfig(config);
        // The skeleton must contain these four bones: Spine's findBone returns null for an unknown
        // name, and the muzzle and wing bones are used directly in fireBullet and update.
        firstMuzzleBone = animation.skeleton.spineSkeleton.findBone("shoot1");
        secondMuzzleBone = animation.skeleton.spineSkeleton.findBone("shoot2");
        leftWingBone = animation.skeleton.spineSkeleton.findBone("leftBone");
        rightWingBone = animation.skeleton.spineSkeleton.findBone("rightBone");
        // A 0.1 mix in both directions blends the stand and attack clips as they replace each
        // other.
        animation.skeleton.setAnimationMix(Constants.DroneStates.MG_DRONE_STAND, Constants.DroneStates.MG_DRONE_ATTACK, 0.1f);
        animation.skeleton.setAnimationMix(Constants.DroneStates.MG_DRONE_ATTACK, Constants.DroneStates.MG_DRONE_STAND, 0.1f);
        animation.playAnimation(Constants.DroneStates.MG_DRONE_STAND, false, standloop);
        droneAngle = 0;
        aimPoint = new Vector2();
        normalEffect = VisualEffect.load("playerMachineGun_impact1", 2);
        superEffect = VisualEffect.load("energyBall_impact75",2);
    }

    /**
     * Returns null when the level already has this drone and refreshes that one instead; otherwise
     * it returns the new, registered drone.
     */
    public static Drone spawn(GameLevel gameLevel){
        if(gameLevel.hasDrone(86)){
            gameLevel.refreshDrone(86);
            return null;
        }
        MachineGunDrone w = new MachineGunDrone(gameLevel,gameLevel.position.x,gameLevel.position.y);
        Drone.register(gameLevel,w,"MachineGunDrone"+w.UID);
        return w;

    }

    @Override
    public boolean onCollision(AnimatedGameObject animatedGameObject) {
        return false;
    }

    /**
     * Must run before construction, because the constructor reads loop counts and settings from
     * this config.
     */
    public static void loadConfig(){
        config = new BulletConfig("Configs/GameObjects/Player/Drone/MachineGunDrone.csv");
    }

    /**
     * Drops the reference without deallocating it; _deallocateStatic frees it first.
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
        // A finished die clip flags the drone for removal and takes it out of the level's drone
        // list.
        if(i==Constants.DroneStates.MG_DRONE_DIE) {
            setRemove(true);
            level.removeDrone(this);
        }else if(i==Constants.DroneStates.MG_DRONE_STAND){
            // After a stand clip, an attack starts only with a target and no block on attacking;
            // otherwise stand repeats as a loop.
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
    public void playActiveLoop() {
        animation.playAnimation(Constants.DroneStates.MG_DRONE_STAND,true,-1);
    }

    @Override
    public void playStandLoop() {
        animation.playAnimation(Constants.DroneStates.MG_DRONE_STAND,true,standloop);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector2 point){

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector2 point) {
        paintBase(polygonSpriteBatch, point);
        SpineAnimator.drawSkeleton(polygonSpriteBatch,animation.skeleton.spineSkeleton,point);
    }

    @Override
    public void resetGameObject() {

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

    public final void fireBullet(Bone bone) {
        // Without a target no bullet is spawned and no ammo is used.
        if(target==null) return;
        float finalX = bone.getWorldX();
        float finalY = bone.getWorldY();
        // The shot angle is measured from this muzzle's world position, so the two muzzles get
        // slightly different angles toward the same target.
        targetAngle = (float)MathUtil.angleBetweenPoints(finalX, finalY,target.position.x, target.position.y); // in degree
        float finalVelX = MathUtil.cos(targetAngle);
        // The y component is negated; for a targetAngle of 0 the velocity is (1, 0) and the
        // rotation passed on is -180.
        float finalVelY = -MathUtil.sin(targetAngle);
        // The first shot creates the template through MachineGun.create and later shots reuse it.
        if(template == null)template = (MachineGun) MachineGun.create(level);
        // bulletData is overwritten field by field before each spawn, so every value a previous
        // shot left behind is replaced here.
        bulletData.impactEffect = superEffect;
        bulletData.bulletSkin = template.spawnData.bulletSkin;
        bulletData.bulletType = Constants.BulletTypes.MG_DRONE_BULLET;
        bulletData.bulletSpeed = template.spawnData.bulletSpeed;
        // Spawns at this muzzle with the drone's scale and damage, one draw layer above the drone.
        bulletData.set(finalX, finalY, finalVelX, finalVelY,1*getScaleX(), 1*getScaleY(),targetAngle-180,damage,false,drawOrder+1);
        bulletData.shooter = this;
        BaseBullet bullet = KeyIterator.spawn(bulletData);
        if(bullet != null)
            bullet.isExploding = true;
        // Ammo drops only when a bullet was actually spawned and the unlimited-ammo debug switch
        // is off; at 1 ammo, one shot leaves 0 and the next update starts the die clip.
        if(bullet != null && !Debug.unlimitedAmmo)
            ammo--;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Always true, so the drone keeps updating whatever rect it is tested against.
        return true;
    }

    @Override
    public void delayedUpdate() {
        // Nearest object within 5000 units of the drone's position; a null result sends update
        // into its idle branch.
        target = GameEngine.getInstance().findNearestTarget(position, 5000f, null);
    }

    public void setAmmo(int count) {
        // The count is both the starting ammo and the maximum.
        ammo = count;
        maxAmmo = count;
    }

    @Override
    public void update() {

        // Starts from the aimAngle of the previous update, which the branches below may mirror or
        // replace with zero.
        float requiredBodyAngle = aimAngle;
        if(ammo<=0){
            animation.playAnimation(Constants.DroneStates.MG_DRONE_DIE,false,1);
        }else if(target != null ){
            // Unlike the muzzle shots, the body aim is measured from the drone's own position.
            aimPoint.copyFrom(position);
            aimAngle =(float) MathUtil.angleBetween(aimPoint, target.position);

            faceTarget(target);
            if(facingDirection == -1 ){
                // Facing left mirrors the angle: an aim of 30 degrees gives 150 degrees.
                requiredBodyAngle = 180 - requiredBodyAngle;
            }
        }
        else {
            // With no target the drone returns to stand, default facing and a wing angle of 0.
            animation.playAnimation(Constants.DroneStates.MG_DRONE_STAND, false, standloop);
            faceDefault();
            requiredBodyAngle = 0;
        }
        if(droneEffect!=null)
            droneEffect.update();
        // droneAngle is kept in a field and eased by a lerp factor of 0.05 each update, so the
        // wings turn gradually toward the required angle.
        droneAngle = MathUtil.lerp(droneAngle,requiredBodyAngle,0.05f);
        // Both wings get the eased angle plus 6 degrees; a droneAngle of 10 gives 16.
        rightWingBone.setRotation(droneAngle - (-6));
        leftWingBone.setRotation(droneAngle - (-6));


        // The skeleton is mirrored while facingDirection is -1.
        if(facingDirection == -1 )animation.skeleton.spineSkeleton.setFlipX(true);
        else animation.skeleton.spineSkeleton.setFlipX(false);
        animation.updateAnimation();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 200 by 200 box centred on the position: at (500, 300) it spans 400 to 600 across
        // and 200 to 400 down.
        left = position.x-100f;
        right = position.x+100f;
        top = position.y-100;
        bottom = position.y+100f;
    }

    /**
     * Frees the shared config before dropping it; loadConfig is needed again before the next drone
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
        // Returns early when teardown re-enters itself, so the bones and aimPoint are not released
        // twice.
        if (deallocating) {
            return;
        }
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

    @Override
    public void createAnimation() {
        // Machine gun drone assets are loaded before the skeleton animation is built from them.
        GameAssets.loadMachineGunDroneAssets();
        animation = new SkeletonAnimation(this, GameAssets.machineGunDroneResources, true);
    }
}
