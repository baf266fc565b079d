/*
 * Shows a direction arrow as a Spine skeleton that plays a "go right" or "go left" animation
 * depending on its rotation. It is switched on by a map attribute, a switch float, or activate(),
 * and switched off by a zero switch value or deactivate(). While active, updateBody advances the
 * skeleton. handleEvent hides it for invisTime through invisTimer, and when the timer finishes the
 * animation starts again. Its config lives in a static shared by every instance, so loadConfig
 * must run before loadParams. The static flag anyPointerActive lets an active map-placed pointer
 * stop coordinate-built pointers (mapInfo null) from updating and drawing.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DirectionPointer extends GameObject {
    /**
     * Shared by every instance. loadConfig fills it only when it is null, init deallocates it, and
     * clearConfig drops the reference without deallocating.
     */
    public static ConfigrationAttributes attributes;
    /**
     * Hashed once at class load and passed to animation.play as animation ids.
     */
    public static int goRightAnimId = PlatformService.hashString("go_right");
    public static int goLeftAnimId =  PlatformService.hashString("go_left");
    public boolean activated;
    public boolean disposing = false;

    /**
     * Hide duration read from config and given to the invisTimer constructor.
     */
    public int invisTime;
    public int cyclesToPlay;

    public Timer invisTimer;

    /**
     * Rotation as it was at construction, so applyAnimation always starts from this value and not
     * from an already flipped rotation.
     */
    public float baseRotation;

    /**
     * Shared across all pointers. Map-placed pointers set it while activated and clear it in
     * onDisable.
     */
    public static boolean anyPointerActive;

    public DirectionPointer(EntityMapInfo ed) {
        super(340, ed);
        // Order matters: the config must be loaded before loadParams reads invisTime from it, and
        // invisTimer is built only after invisTime is set.
        BitmapCacher.loadDirection();
        loadConfig();
        loadParams(ed.attributes);
        invisTimer = new Timer(invisTime);
        this.animation = new SkeletonAnimation(this, BitmapCacher.directionSkeleton , true);
        // Must be captured before applyAnimation rewrites rotation.
        this.baseRotation=rotation;
        applyAnimation(true);
    }

    public static void init(){
        if(attributes!=null)
            attributes.deallocate();
        attributes=null;
    }

    public static void clearConfig()
    {
        attributes=null;
    }

    public static void loadConfig()
    {
        if(attributes!=null)
            return;
        attributes=new ConfigrationAttributes("Configs/GameObjects/directionPointer.csv");
    }

    @Override
    public void release2() {
        // Blocks re-entry while a release is in progress, and resets once super.release2 returns.
        if(disposing) return;
        disposing=true;
        if(invisTimer!=null){
            invisTimer.clearBusy();
        }
        invisTimer = null;
        super.release2();
        disposing=false;
    }

    @Override
    public void handleAnimationEvent(int frameIndex, float currentTime, String event) {

    }

    @Override
    public void handleEvent(int hashCode) {
        // Any event hash hides the pointer and restarts the timer. updateBody shows it again when
        // the timer finishes.
        invisTimer.restart();
        isHidden=true;
    }

    public void activate()
    {
        // Does nothing if already active, so a running animation is not restarted.
        if(isActivated())
            return;
        activated = true;
        isHidden=false;
        applyAnimation(true);
        // A stopped timer makes updateBody treat the pointer as visible, which cancels any hide
        // still pending from an earlier event.
        invisTimer.stop();
    }
    public void deactivate()
    {
        if(!isActivated())
            return;

        activated = false;
        invisTimer.stop();
        isHidden=true;
    }

    public boolean isActivated()
    {
        return activated;
    }

    public final void loadParams(DictionaryKeyValue<String, String> attributes)
    {
        // this.attributes here is the static config, because the parameter shadows the field.
        // Integer.parseInt throws NumberFormatException if a key is missing.
        invisTime = Integer.parseInt(this.attributes.values.get("invisTime"));
        cyclesToPlay =Integer.parseInt(this.attributes.values.get("numberOfCyclesToPlay"));

        // Null when built from coordinates, so activated keeps its default of false.
        if(attributes!=null){
            activated=Boolean.parseBoolean(attributes.getOrDefault("activate","false"));
        }
    }

    /**
     * Starts go_right, then switches to go_left for angles strictly between 90 and 270, adding 180
     * so the flipped animation points the right way. Example: a base of 200, if normalizeAngle
     * leaves it at 200, plays go_left and ends at 380 % 360 = 20.
     */
    public final void applyAnimation(boolean loop) {
        animation.play(goRightAnimId,loop,cyclesToPlay);

        rotation = baseRotation% 360;
        rotation=Utility.normalizeAngle(rotation);
        if(rotation>90 && rotation<270) {
            animation.play(goLeftAnimId,loop,cyclesToPlay);
            rotation +=180;
        }
        rotation = rotation % 360;
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public boolean canInteractWith(GameObject gameObject) {
        return false;
    }

    @Override
    public void onTick() {

    }

    @Override
    public void onDisable() {
        super.onDisable();
        // Only map-placed pointers clear the shared flag.
        if(mapInfo!=null)
            anyPointerActive=false;
    }

    @Override
    public void onSwitchFloat(Switch_v2 entity, String entityID, float value) {
        // Matches any switch id containing "activate". A non-zero value activates the pointer and
        // exactly 0 deactivates it.
        if(entityID.contains("activate"))
        {
            boolean active = value!=0f;

            if(active)
                activate();
            else
                deactivate();
        }
    }

    @Override
    public void drawBody(PolygonSpriteBatch gameView2D, Point cameraPos) {
        // A coordinate-built pointer is not drawn while any map-placed pointer is active.
        if(mapInfo==null && anyPointerActive)
            return;

        if(!isHidden)
            SpineSkeleton.drawAtPoint(gameView2D,animation.spineSkeleton.skeleton,cameraPos);
    }



    @Override
    public void updateBody() {
        // An active map-placed pointer claims the flag again on every update.
        if(mapInfo!=null && activated)
            anyPointerActive=true;
        if(mapInfo==null && anyPointerActive)
            return;
        if(!isActivated())
            return;

        // The pointer stays hidden while the timer runs. Once advance reports that the timer has
        // finished, it is shown and its animation restarts.
        isHidden = invisTimer.isRunning();
        if(invisTimer.advance(skeletonSpeed)){
            isHidden=false;
            invisTimer.stop();
            applyAnimation(true);
        }
        if(isHidden)
            return;

        // The shared scale is applied to the root bone on every visible frame, before the skeleton
        // updates.
        animation.spineSkeleton.skeleton.getRootBone().setScale(BitmapCacher.directionPointerScale);
        animation.update();
    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    @Override
    public void deallocate() {

    }

    /**
     * Has no map info: position and zOrder come from the arguments, and the pointer stays inactive
     * until activate() is called.
     */
    public DirectionPointer(float x,float y,float z) {
        super(340);
        position.set(x,y,z);
        zOrder=position.z;
        BitmapCacher.loadDirection();
        loadConfig();
        loadParams(null);
        invisTimer = new Timer(invisTime);
        this.animation = new SkeletonAnimation(this, BitmapCacher.directionSkeleton , true);
        this.baseRotation=rotation;
        applyAnimation(true);
    }


}
