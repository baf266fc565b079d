/*
 * A pooled projectile that is taken from a shared object pool, set up from a BulletData record,
 * then moved, drawn and returned each time it is used. obtain pulls an instance and calls
 * initFromData, which resets per-use state, picks one of three skeleton animations, chooses a
 * spine-based or box collider and sets timers and trails; obtain then registers the bullet with
 * one of two manager lists. Each frame updateBody moves the bullet by formation, homing or
 * straight flight, keeps trails updated and checks its lifespan, while the draw methods render
 * either cached meshes or the full skeleton. Animation events whose name contains "trailEffect"
 * build trail metadata that is cached in CustomBulletManager by trailType and reused by later
 * bullets. postUpdate hands the instance and its trails back to their pools, and the static
 * config, pool, special-id table and vertex buffer are shared by all instances.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;

public class CustomBullet extends Bullet {
    /**
     * Copied from data.scale in applyBulletData. A positive value starts chaseTimer; once no timer
     * is running, zero makes updateHoming keep homing, while any other value makes it fly
     * straight.
     */
    public float homingDuration;
    /**
     * Set to true whenever isInsideRect is called.
     */
    public boolean rectChecked;
    /**
     * Used instead of normalAnimation when bulletData.isVisible is true and the bullet is not
     * additive.
     */
    public Animation altAnimation;
    /**
     * Re-entry guard: while release2 runs, a nested call to release2 returns at once.
     */
    public boolean isDisposing = false;

    /**
     * Copied from bulletData.isDestroyed in initFromData. When it is true and no follow bone is
     * set, updateBullet applies gravity before advancing.
     */
    public boolean isReturning = false;

    /**
     * Loaded once by loadConfig and shared by every instance; applyBulletData reads the homing
     * turn rates from it.
     */
    public static ConfigrationAttributes configAttributes;
    public BulletData bulletData;
    public BitmapTrail trail;
    /**
     * Holds one trail per bone named in a trailEffect event. updateBody updates them,
     * drawForeground renders them and postUpdate releases them to BulletTrailPool.
     */
    public ArrayList<BitmapTrail> trails = new ArrayList<>();
    public BulletTrailMetaData trailMetaData;
    /**
     * The per-bone metadata list built in handleAnimationEvent. It is stored back into
     * CustomBulletManager.trailMetaDataLists under the bullet's trailType.
     */
    public ArrayList<BulletTrailMetaData> trailData = new ArrayList<>();
    /**
     * Stops handleAnimationEvent from building trails twice in one use. postUpdate clears it.
     */
    public boolean trailsCreated;
    public float initialSpeed;
    public float turnRate;
    /**
     * Restarted in initFromData when data.timer is zero or more. When it elapses in updateBody,
     * the bullet is destroyed.
     */
    public Timer lifespanTimer;
    /**
     * Runs for homingDuration. While it runs, updateHoming steers toward the target entity.
     */
    public Timer chaseTimer;
    /**
     * Gets a random duration in applyBulletData. While it runs, updateHoming turns toward
     * targetPoint and destroys the bullet when it elapses.
     */
    public Timer retargetTimer;
    public Point targetPoint;
    public Entity target;
    /**
     * Reset to 0 by applyBulletData and raised by skeletonSpeed * 16 on each homing update. The
     * early straight-flight branch of updateHoming runs only while the value is negative.
     */
    public int spawnDelayTimer;
    public CollisionSpineAABB spineCollision;
    public CollisionAABB aabbCollision;
    /**
     * Fallbacks used by applyBulletData: minSpeed replaces an offsetX of 0, and maxSpeed replaces
     * an alpha that is not positive.
     */
    public int maxSpeed = 300;
    public int minSpeed = 10;
    /**
     * Multiplier passed to BulletUtils.advance in updateBullet. initFromData resets it to 1 on
     * each use.
     */
    public float speedScale2 = 1.0F;
    /**
     * Reused list of instance ids that onTick excludes when it looks for a new target.
     */
    public ArrayList<Integer> ignoreList;

    /**
     * Scratch point that updateBody uses to restore position after zeroing it.
     */
    public Point savedPosition = new Point();
    /**
     * Bullets whose trailType matches either saw id are marked isStuck in initFromData.
     */
    public static final int sawLeftId = PlatformService.hashString("saw_left");
    public static final int sawRightId = PlatformService.hashString("saw_right");
    /**
     * initFromData sets isEnergyBall when trailType equals this id. updateBody passes that flag to
     * animation.setLooping.
     */
    public int energyBallId = PlatformService.hashString("energyBall3");
    public boolean isEnergyBall;
    /**
     * drawBullet steps through it five floats per vertex, so the initial 100 floats hold 20
     * vertices.
     */
    public static float[] vertexBuffer = new float[100];
    /**
     * Copied from bulletData.isRotating. When it is false, flipIfNeeded and updateFacing return
     * early, and initFromData sets the skeleton's flipY to true.
     */
    public boolean canFlip = true;
    /**
     * Hashed animation ids mapped to 1; only presence matters. A listed id selects the spine
     * collider and marks the bullet stuck. initFromData reads this table without a null check, so
     * initSpecialBulletIds must run first.
     */
    public static DictionaryKeyValue<Integer, Integer> specialBulletIds;
    /**
     * Pool of reusable bullet instances.
     */
    public static ObjectPool objectPool;
    /**
     * Default animation. release2 sets it to null, and initFromData dereferences the chosen
     * animation, so a released instance cannot be set up again.
     */
    public Animation normalAnimation;

    /**
     * Builds the three skeleton animations once for each pooled instance. loadConfig runs before
     * applyAttributes so that configAttributes is not null on the first construction.
     */
    public  CustomBullet() {
        super(610, 2);
        secondaryAnimation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton, true);
        animation = normalAnimation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton, true);
        altAnimation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsDefaultSkeleton, true);
        loadConfig();
        ignoreList = new ArrayList<>();
        applyAttributes(configAttributes);
    }

    /**
     * Releases every pooled bullet and drops the pool.
     */
    public static void init(){
        // Walks each per-class list in poolMap and calls release2 on every non-null entry, then
        // empties the lists and the pool. obtain uses objectPool without a null check, so a new
        // pool must be assigned before the next obtain.
        if (objectPool != null) {
            Object[] items = objectPool.poolMap.toValueArray();
            for (int i = 0; i < objectPool.poolMap.size(); i++) {
                ArrayList poolVector = (ArrayList) items[i];
                for (int j = 0; j < poolVector.size(); j++) {
                    if (poolVector.get(j) != null) {
                        ((CustomBullet) poolVector.get(j)).release2();
                    }
                }
                poolVector.clear();
            }
            objectPool.clear();
        }
        objectPool = null;
    }

    /**
     * Drops the pool and the special-id table without releasing the bullets, unlike init.
     * initSpecialBulletIds must run again before any initFromData.
     */
    public static void resetPoolSizes() {
        objectPool = null;
        specialBulletIds = null;
    }
    /**
     * Obtains a bullet from the object pool and initializes it from the given data.
     *
     * @param data The data for the bullet.
     * @return The obtained bullet instance, or null if the pool is empty.
     */
    public static CustomBullet obtain(BulletData data) {
        // Attempt to obtain a bullet from the object pool corresponding to the given class
        CustomBullet bullet = (CustomBullet) objectPool.obtain(CustomBullet.class);

        if (bullet == null) {
            // Log a message if the pool is empty
            Bullet.logEmptyPool("CustomBullet");
            return null;
        }

        // Initialize the bullet from the given data
        bullet.initFromData(data);

        // Add the bullet to the appropriate list based on its layer/spawning status
        if (!bullet.isSpawned) {
            // isSpawned was copied from bulletData.isVisible in initFromData. Bullets that are not
            // spawned go to the CustomBulletManager list, and spawned ones go to the PolygonMap
            // player list.
            EntityCreatorAlphaGuns2.addElementToCustomBulletList(CustomBulletManager.getInstance(), bullet, null);
        } else {
            EntityCreatorAlphaGuns2.addToPlayerCustomBulletList(PolygonMap.getInstance(), bullet, null);
        }

        return bullet;
    }

    /**
     * Builds a fresh table on every call, replacing any earlier one.
     */
    public static void initSpecialBulletIds() {
        specialBulletIds = new DictionaryKeyValue<>();
        specialBulletIds.put(PlatformService.hashString("playerBullet5"), 1);
        specialBulletIds.put(PlatformService.hashString("saw_right"), 1);
        specialBulletIds.put(PlatformService.hashString("saw_left"), 1);
        specialBulletIds.put(PlatformService.hashString("playerBullet57"), 1);
        specialBulletIds.put(PlatformService.hashString("playerBullet58"), 1);
        specialBulletIds.put(PlatformService.hashString("playerBullet56"), 1);
        specialBulletIds.put(PlatformService.hashString("new_eagle1"), 1);
        specialBulletIds.put(PlatformService.hashString("new_eagle2"), 1);
        specialBulletIds.put(PlatformService.hashString("playerBullet42"), 1);
        specialBulletIds.put(PlatformService.hashString("playerBullet42_blue"), 1);
        specialBulletIds.put(PlatformService.hashString("playerBullet42_purple"), 1);
        specialBulletIds.put(PlatformService.hashString("playerBullet42_red"), 1);
        specialBulletIds.put(PlatformService.hashString("playerBullet42_yellow"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet74"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet75"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet76"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet77"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet78"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet79"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet80"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet81"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet82"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet83"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet84"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet85"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet86"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet87"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet88"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet89"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet90"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet91"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet92"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet93"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet94"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet95"), 1);
        specialBulletIds.put(PlatformService.hashString("enemyBullet96"), 1);
    }

    /**
     * Bullets with this trailType are marked isStuck in initFromData.
     */
    public static final int enemyBullet11Id = PlatformService.hashString("enemyBullet11");

    /**
     * Loads the CSV the first time only; later calls keep the existing attributes.
     */
    public static void loadConfig() {
    if (configAttributes==null) {
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/CustomBullet.csv");
    }
    }

    @Override
    public void release2() {
        // Frees all three animations, deallocates the collider and drops the collider references
        // before the base release. isDisposing is set for the whole body, so any re-entrant call
        // made during it is ignored.
        if(isDisposing) return;
        isDisposing = true;
        if(normalAnimation != null){
            normalAnimation.releaseResources();
        }
        normalAnimation = null;
        if(altAnimation != null){
            altAnimation.releaseResources();
        }
        altAnimation = null;
        if(secondaryAnimation != null){
            secondaryAnimation.releaseResources();
        }
        secondaryAnimation = null;

        if(collision != null) {
            collision.deallocate();
        }
        collision = null;
        aabbCollision = null;
        spineCollision = null;
        super.release2();
        isDisposing = false;
    }

    @Override
    public void onDestroy() {
        // Drops the collider and stops drawing, so a destroyed bullet does not render again before
        // it is recycled.
        collision = null;
        isDrawDisabled = true;
    }

    @Override
    public void onTrigger() {
        // Shifts the bullet vertically by ViewGameplay.unusedFlag while isSetup is false;
        // initFromData clears isSetup.
        if(!isSetup){
            position.y += ViewGameplay.unusedFlag;
        }
    }

    @Override
    public void handleEvent(int id) {

    }
    @Override
    public void handleAnimationEvent(int type, float trackTime, String eventName) {
        // The event name is split on commas: params[1] holds dash-separated bone names and
        // params[2] the effect name. When there are more than four parts, params[3] sets the width
        // and params[4] is stored in damage, and a sixth part is added to rotationSpeed. For
        // example, "trailEffect,boneA-boneB,fx,40,12,3" at scaleX 1 gives two bones, width 40,
        // damage 12 and rotationSpeed plus 3.
        if(eventName.contains("trailEffect") && !trailsCreated) {
            String[] params = eventName.split(",");
            bulletData.effectName = params[2];
            String[] names = params[1].split("-");

            bulletData.sprites = new Bone[names.length];
            for (int i = 0; i < bulletData.sprites.length; i++) {
                bulletData.sprites[i] = animation.spineSkeleton.skeleton.findBone(names[i]);
            }

            // Default width when the event gives none, taken from the animation's frame count and
            // scaled by scaleX.
            int width = (int)((animation.getFrameCount() / 2) * getScaleX());

            if (params.length > 4) {
                width = (int)(Integer.parseInt(params[3]) * getScaleX());
                int length = Integer.parseInt(params[4]);
                bulletData.damage = length;
            }

            trailsCreated = true;

           if (params.length > 5)
                bulletData.rotationSpeed += Integer.parseInt(params[5]);

            // For bullets that are not visible, a single shared metadata entry per trailType is
            // created or refreshed, and no trail is obtained here. initFromData and updateBody
            // later obtain the trail from that entry.
            int trailMode = bulletData.hasTrail ? 5 : 2;
            if (!bulletData.isVisible) {
                BulletTrailMetaData sourceData = CustomBulletManager.getInstance().trailMetaData.get(bulletData.trailType);
                if (sourceData == null) {
                    sourceData =  new BulletTrailMetaData(bulletData.effectName, trailMode, null, width, 255);
                    CustomBulletManager.getInstance().trailMetaData.put(bulletData.trailType, sourceData);
                } else {
                    sourceData.set(bulletData.effectName, trailMode, null, width, 255);
                    CustomBulletManager.getInstance().trailMetaData.put(bulletData.trailType, sourceData);
                }
            } else {
                // For visible bullets, the trail length comes from damage, and 0 falls back to 8.
                // One metadata entry and one trail are built per bone.
                int trailLength = bulletData.damage;
                if (trailLength == 0) {
                    trailLength = 8;
                }
                // When a cached list exists for this trailType, its entries are overwritten in
                // place. It is read by bone index, so it must hold an entry for every bone.
                ArrayList source = CustomBulletManager.getInstance().trailMetaDataLists.get(bulletData.trailType);
                // A new list is made on every event. At the end it replaces the cache entry, while
                // holding the same reused metadata objects on the cached path.
                trailData = new ArrayList<>();
                if (source == null) {
                    for (int i = 0; i < bulletData.sprites.length; i++) {
                        BulletTrailMetaData metaData = new BulletTrailMetaData(bulletData.effectName, trailLength, bulletData.sprites[i], width, 255);
                        BitmapTrail trail = BulletTrailPool.obtainTrail(metaData, this);
                        if (trailData == null) trailData = new ArrayList<>();
                        trailData.add(metaData);
                        if (trail != null) {
                            if (trails == null) trails = new ArrayList<>();
                            trails.add(trail);
                        }
                    }
                } else {
                    for (int i = 0; i < bulletData.sprites.length; i++) {
                        ((BulletTrailMetaData) source.get(i)).set(bulletData.effectName, trailLength, bulletData.sprites[i], width, 255);
                        BitmapTrail trail = BulletTrailPool.obtainTrail((BulletTrailMetaData) source.get(i), this);
                        if (trailData == null) trailData = new ArrayList<>();
                        trailData.add((BulletTrailMetaData) source.get(i));
                        if (trail != null) {
                            if (trails == null) trails = new ArrayList<>();
                            trails.add(trail);
                        }
                    }
                }
                CustomBulletManager.getInstance().trailMetaDataLists.put(bulletData.trailType, trailData);
            }
        }
    }

    @Override
    public void renderBullet(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch graphics, Point point) {
        // boundingBox serves as the tint colour. It is applied before drawing so the skeleton uses
        // this bullet's alpha.
        animation.spineSkeleton.skeleton.setColor(boundingBox);
        SpineSkeleton.drawAtPoint(graphics, animation.spineSkeleton.skeleton, point);
        drawDebugBounds(graphics, point);
        if(Debug.enabled) collision.debugDraw(graphics, point);

    }

    @Override
    public void postUpdate() {
        // The instance goes back to the pool first. Its single trail and per-bone trails are then
        // released, and trailsCreated is cleared so the next use can build trails again.
        objectPool.release(this);
        if(trail!=null) {
            BulletTrailPool.releaseTrail(trail);
            trail = null;
        }
        for (int i = 0; i < trails.size(); i++) {
            BulletTrailPool.releaseTrail(trails.get(i));
        }
        trails.clear();
        trailsCreated = false;
    }

    @Override
    public void updateBullet() {
        // When a follow bone is set, the bullet takes that bone's world position and, if
        // isFlipped, the negated bone rotation. Otherwise it moves by itself.
        if(bulletData.sprite != null) {
            position.x = bulletData.sprite.getWorldX();
            position.y = bulletData.sprite.getWorldY();
            if(bulletData.isFlipped){
                rotation = -bulletData.sprite.getRotation();
            }
        } else {
            if (isReturning) {
                applyGravity();
            }
            BulletUtils.advance(bullet, speedScale2 * 1);
        }
    }

    @Override
    public void drawSkeleton(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraOffset) {
        // Passes ignoreBatching as true, so drawBullet switches the batch to blend function (1,
        // 1), which is additive GL_ONE, GL_ONE.
        drawBullet(g, cameraOffset, true);
    }

    @Override
    public void drawBehind(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraOffset) {
        collision.debugDraw(g, cameraOffset);
    }

    public void drawSkeletonSimple(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g) {
        // Only bullets that are not stuck are drawn this way.
        if(!isStuck){
            SpineSkeleton.drawEntity(g, animation.spineSkeleton.skeleton, this);
        }
    }

    public final void updateHoming(){
        // Homing runs in phases. While spawnDelayTimer is negative, the bullet moves along its
        // rotation at bulletData.offsetX. For example, rotation 90 leaves x unchanged and adds
        // offsetX * skeletonSpeed to y.
        spawnDelayTimer += skeletonSpeed * 16;
        if (spawnDelayTimer < 0)
        {
            speedScale = bulletData.offsetX;
            position.x -= speedScale * Utility.cosDegrees(rotation) * skeletonSpeed;
            position.y += speedScale * Utility.sinDegrees(rotation) * skeletonSpeed;
            return;
        }

        speedScale = initialSpeed;

        // The target is chased only when its health is positive and its isDestroyed flag is set.
        // In every other case the bullet flies straight; at rotation 0 the velocity is (-1, 0).
        if (target.health <= 0 || !target.isDestroyed) {
            velocity.x = -Utility.cosDegrees(rotation);
            velocity.y = Utility.sinDegrees(rotation);
            BulletUtils.moveBullet(this);
            return;
        }

        // The chase phase comes first: the bullet steers toward the entity until chaseTimer
        // elapses. The retarget phase follows, which turns toward targetPoint and destroys the
        // bullet when its timer elapses.
        if (chaseTimer != null && chaseTimer.isRunning())
        {
            if (chaseTimer.advance(skeletonSpeed))
            {
                chaseTimer.stop();
            }

            BulletUtils.homeTowardEntity(this, target, turnRate);
        }
        else
        {
            if (retargetTimer.isRunning())
            {
                if (retargetTimer.advance(skeletonSpeed))
                {
                    retargetTimer.stop();
                    destroy2();
                }

                BulletUtils.turnTowardPoint(this, targetPoint, turnRate);
            }
            else if (homingDuration == 0)
            {
                BulletUtils.homeTowardEntity(this, target, turnRate);
            }
            else
            {
                BulletUtils.moveBullet(this);
            }
        }
    }

    /**
     * updateBody calls this right after updateFacing, and nothing runs in between. When velocity.x
     * is 0 or more, both methods negate rotation, so rotation ends unchanged; when velocity.x is
     * negative, neither does.
     */
    public final void flipIfNeeded() {
        if(!canFlip) return;
        if (!animation.spineSkeleton.skeleton.getFlipY()) {
            rotation = -rotation;
        }
    }

    @Override
    public void onTick() {
        // layerIndex is 1 only after convertToPlayerBullet. A homing player bullet whose target
        // has died picks the nearest flagged object within 4000, excluding the old target and the
        // player.
        if(layerIndex == 1){
            if(target.health <= 0 && bulletData.hasTrail)
            {
                ignoreList.clear();
                ignoreList.add(target.instanceId);
                ignoreList.add(ViewGameplay.playerQuery.getPlayer().instanceId);
                target = PolygonMap.getInstance().findClosestFlaggedObject(position, 4000, ignoreList);
                // Falls back to InvalidEntity so that target is not null when updateHoming reads
                // it.
                if (target == null) target = InvalidEntity.getInstance();
            }
        }
    }

    public final void updateFacing() {
        if(!canFlip) return;
        // Moving left flips the skeleton on Y. Moving right negates rotation instead.
        boolean isLeft = velocity.x < 0;
        animation.spineSkeleton.skeleton.setFlipY(isLeft);
        if(!isLeft) rotation = - rotation;
    }

    public void initFromData(BulletData data) {
        // Reset bullet state
        isSetup = false;
        boundingBox.a = 1;
        formation = null;
        speedScale2= 1;
        // reset() runs before the new data is loaded, so values from the previous use are cleared
        // first.
        reset();

        // Load bullet data
        bulletData = data;
        canFlip = bulletData.isRotating;
        // Only homing bullets get speeds, turn rate, timers and the player as target.
        if(bulletData.hasTrail) applyBulletData(bulletData);

        // A negative timer means no lifespan, and an existing lifespan timer is stopped so an old
        // countdown cannot destroy the reused bullet.
        float lifespan = data.timer;
        if (lifespan >= 0) {
            if (lifespanTimer == null) lifespanTimer = new Timer(lifespan);
            else lifespanTimer.setDuration(lifespan);
            lifespanTimer.restart();
        } else if (lifespanTimer != null) {
            lifespanTimer.stop();
        }

        // Set up animation
        if(bulletData.isAdditive) {
            animation = secondaryAnimation;
            isPaused = true;
        }
        else {
            animation = bulletData.isVisible ? altAnimation : normalAnimation;
            isPaused = false;
        }
        // Looks up the bone named "bloodBone" on the chosen skeleton.
        sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        copyFromData(data);
        // curveX is the speed, curveY the health and priority the impact effect id.
        initialSpeed = speedScale = data.curveX;
        owner = data.targetEntity;
        health = data.curveY;
        impactEffectId = bulletData.priority;
        maxHealth = health;
        isEnergyBall = bulletData.trailType == energyBallId;

        // The skeleton returns to its setup pose before the new animation plays, so a pose left
        // from the previous use does not carry over. The root bone then takes the bullet's scale.
        animation.spineSkeleton.skeleton.setToSetupPose();
        animation.play(bulletData.trailType, false, -1);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();

        isReturning = bulletData.isDestroyed;

        // A trailIndex of 0 leaves isHiddenBullet as it was from the bullet's previous use. The value 1
        // makes the bullet destroyable, and any other value makes it non-destroyable.
        int type = data.trailIndex;
        if(type != 0) isHiddenBullet = type == 1;

        offsetY = 10;
        velocity.x *= speedScale;
        velocity.y *= speedScale;
        setRemoved(false);

        isDrawDisabled = false;
        hitEntities.clearAll();
        isSpawned = bulletData.isVisible;

        // A special animation id selects a spine-based collider and any other id a box collider.
        // Existing collider objects are reinitialized rather than allocated again, and the box
        // collider's layer pair depends on isSpawned.
        if(specialBulletIds.get(animation.animationId) != null) {
            // Special bullet
            if(spineCollision != null){
                spineCollision.reinitialize(animation.spineSkeleton.skeleton, this);
            }
            else {
                spineCollision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
            }
            collision = spineCollision;
        } else {
            // Normal bullet
            int layer1 = 0;
            int layer2 = 0;
            if (!isSpawned) {
                layer1 = 87;
                layer2 = 87;
            } else {
                layer1 = 65;
                layer2 = 65;
            }
            if(aabbCollision != null){
                aabbCollision.reset(this, layer1, layer2);
            }
            else {
                aabbCollision = new CollisionAABB(this, layer1, layer2);
            }
            collision = aabbCollision;
        }

        onReady();
        // Set after onReady, so a bullet converted to a player bullet in an earlier use starts
        // again as layerIndex 2.
        layerIndex = 2;

        // Destroyable bullets get the destroyable layer. Non-destroyable ones also clear
        // isDestroyed.
        if(isHiddenBullet){
            collision.setLayer("enemyBulletDestroyable");
        } else {
            isDestroyed = false;
            collision.setLayer("enemyBulletNonDestroyable");
        }

        animation.spineSkeleton.skeleton.setFlipY(!canFlip);

        initialize(bulletData);
        // Stuck bullets are drawn from their full skeleton in drawBullet, and the others from the
        // mesh cache.
        isStuck = isSpawned
                || data.trailType == sawLeftId
                || data.trailType == sawRightId
                || data.trailType == PlatformService.hashString("enemyBullet69")
                || data.trailType == enemyBullet11Id
                || specialBulletIds.get(data.trailType) != null;

        // Bullets that are not spawned reuse the shared trail metadata, which handleAnimationEvent
        // stores for bullets that are not visible. If none exists yet, updateBody tries again
        // later.
        if(!isSpawned){
            trailMetaData = CustomBulletManager.getInstance().trailMetaData.get(bulletData.trailType);
            if (trailMetaData != null) trail = BulletTrailPool.obtainTrail(trailMetaData, this);
        }
    }

    @Override
    public boolean isInsideRect(Rect rect) {
       // Records that a bounds test happened before delegating to the base test.
       rectChecked = true;
        return super.isInsideRect(rect);
    }

    @Override
    public String toString() {
        // Needs owner to be non-null.
        return super.toString() + " owner [" + owner.getClass().getSimpleName() + "]";
    }

    public final void applyBulletData(BulletData data)
    {
        // data is the same object as bulletData here, because initFromData assigns it first, so
        // the fallbacks are written into the shared data. For example, offsetX 0 becomes 10 and
        // alpha 0 becomes 300.
        spawnDelayTimer = 0;
        isDestroyed = true;
        bulletData.offsetX = (data.offsetX == 0) ? minSpeed : data.offsetX;
        bulletData.alpha = (data.alpha > 0) ? data.alpha : maxSpeed;
        initialSpeed = data.curveX;
        turnRate = configAttributes.homingTurnRate;
        // layerIndex still holds the value it had before initFromData sets it to 2.
        if (layerIndex == 1) {
            turnRate = configAttributes.playerHomingTurnRate;
        }

        homingDuration = data.scale;
        if (homingDuration > 0) {
            if (chaseTimer == null)
                chaseTimer = new Timer(homingDuration);
            else chaseTimer.setDuration(homingDuration);
            chaseTimer.restart();
        }
        // The retarget timer gets a random duration from 1 to 12 but is not started here.
        if (retargetTimer == null)
            retargetTimer = new Timer(PlatformService.randomIntInRange(1, 12));
        else retargetTimer.setDuration(PlatformService.randomIntInRange(1, 12));

        target = ViewGameplay.playerQuery.getPlayer();
    }

    @Override
    public void updateBody() {
        // Trails update before the bullet moves.
        if(trail != null) {
            trail.update();
        }
        for (int i = 0; i < trails.size(); i++) {
            BitmapTrail trail = trails.get(i);
            trail.update();
        }

        // A formation slot overrides all other movement by lerping toward the slot with the
        // formation's smoothing.
        if(formation != null){
            position.x = Utility.lerp(position.x, formation.getX(formationSlot), formation.smoothing);
            position.y = Utility.lerp(position.y, formation.getY(formationSlot), formation.smoothing);
        }
        else if (bulletData.hasTrail) {
            updateHoming();
        } else {
            updateBullet();
        }
        applyParentOffset();
        updateFacing();
        CustomBulletManager customBulletManager = CustomBulletManager.getInstance();
        // For a bullet that is not stuck, the first one with a given animation id registers itself
        // in customBullets. Its position and rotation are zeroed around the registration and then
        // restored.
        if(!isStuck) {
            if(!customBulletManager.customBullets.containsKey(animation.animationId)) {
                savedPosition.set(position);
                position.set(Point.ZERO);
                float previousRotation = rotation;
                rotation = 0;
                customBulletManager.customBullets.put(animation.animationId, this);
                animation.setLooping(isEnergyBall);
                rotation = previousRotation;
                position.set(savedPosition);
            } else {
                // Later bullets with that id only count the saved skeleton update in debug and
                // obtain their trail lazily.
                if(Debug.enabled){
                    PolygonMap.getInstance().visibleCount++;
                    DebugScreenDisplay.setDebugValue("SavedSkeletonUpdates", PolygonMap.getInstance().visibleCount);
                }
                if(trail == null) {
                    trailMetaData = CustomBulletManager.getInstance().trailMetaData.get(bulletData.trailType);
                    if (trailMetaData != null) trail = BulletTrailPool.obtainTrail(trailMetaData, this);
                }
            }
        } else {
            animation.setLooping(isEnergyBall);
        }
        flipIfNeeded();
        updateCollider();
        destroyIfOffScreen();
        // The lifespan check runs last, after the collider and the off-screen check.
        if (lifespanTimer != null && lifespanTimer.advance(skeletonSpeed)) {
            lifespanTimer.stop();
            destroy2();
        }
    }

    @Override
    public void drawFront(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraOffset) {
        // A paused bullet is queued in AdditiveObjectManager list 1 instead of being drawn here.
        if(bullet.isPaused) {
            AdditiveObjectManager.addEntityTo(1, this);
        } else {
            drawBullet(g, cameraOffset, false);
        }
        if(Debug.enabled) collision.debugDraw(g, cameraOffset);
    }

    @Override
    public void drawForeground(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraOffset) {
        // Trails are drawn in the foreground pass, apart from the bullet body.
        if(trail != null) trail.render(g, cameraOffset);
        for (int i = 0; i < trails.size(); i++) {
            BitmapTrail trail = trails.get(i);
            trail.render(g, cameraOffset);
        }
    }

    public final void drawBullet(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraOffset, boolean ignoreBatching) {
        if (!isStuck)
        {

            // Cached vertices, indices and textures are looked up by animation id and draw-order
            // slot. Slots with no cached vertices are skipped.
            Array drawOrder = animation.spineSkeleton.skeleton.getDrawOrder();
            DictionaryKeyValue cellFloatCache = CustomBulletManager.getInstance().cellFloatCache.get(animation.animationId);
            DictionaryKeyValue cellShortCache = CustomBulletManager.getInstance().cellShortCache.get(animation.animationId);
            DictionaryKeyValue<Integer, Texture> cellMeshCache = CustomBulletManager.getInstance().cellMeshCache.get(animation.animationId);

            for (int i = 0, c = drawOrder.size; i < c; i++) {
                float[] vertices = (float[]) cellFloatCache.get(i);
                if (vertices == null) continue;
                short[] indices = (short[]) cellShortCache.get(i);

                // vertexBuffer is one static array shared by every bullet. It is grown to fit the
                // longest cached mesh, and the contents are overwritten on each slot.
                if (vertexBuffer.length < vertices.length) vertexBuffer = new float[vertices.length];
                System.arraycopy(vertices, 0, vertexBuffer, 0, vertices.length);
                // Each vertex takes five floats: the x and y offsets, the colour at index 2, and
                // two more that are copied unchanged. Each offset is rotated about the bullet's
                // position, the camera offset is subtracted and boundingBox's packed colour is
                // written.
                for (int ii = 0, vn = vertexBuffer.length; ii < vn; ii += 5) {
                    float x = vertexBuffer[ii];
                    float y = vertexBuffer[ii + 1];
                    float px = position.x;
                    float py = position.y;
                    vertexBuffer[ii + 2] = boundingBox.toFloatBits();
                    vertexBuffer[ii]     = Utility.scaledRotatedX(px, py, x + px, y + py, rotation, 1, 1) - cameraOffset.x;
                    vertexBuffer[ii + 1] = Utility.scaledRotatedY(px, py, x + px, y + py, rotation, 1, 1) - cameraOffset.y;
                }

                if(ignoreBatching) {
                    // The blend function is switched to (1, 1) and is not restored in this method.
                    g.setBlendFunction(1, 1);
                }
                g.draw(cellMeshCache.get(i), vertexBuffer, 0 ,vertices.length, indices, 0, indices.length);


            }
        }
        else {
            // Stuck bullets draw the whole skeleton, tinted with boundingBox.
            animation.spineSkeleton.skeleton.setColor(boundingBox);
            SpineSkeleton.drawAtPoint(g, animation.spineSkeleton.skeleton, cameraOffset);
        }
    }

    public void convertToPlayerBullet(){
        // Moves the bullet to the player bullet layer and sets layerIndex 1, which turns on onTick
        // retargeting. Homing bullets also get an update interval of 30.
        collision.setLayer("playerBullet");
        layerIndex = 1;
        if(bulletData.hasTrail) setUpdateInterval(30);
        target = InvalidEntity.getInstance();
        isDestroyed = false;
    }

    @Override
    public void onHitTarget(GameObject target) {

    }

    @Override
    public void onPostHit(GameObject target) {

    }

    @Override
    public void onReady() {
        super.onReady();
    }
}
