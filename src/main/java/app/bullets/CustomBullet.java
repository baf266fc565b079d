/*
 * Implements a pooled projectile whose animation, speed, lifetime, collision shape and trail
 * effects are all set from a BulletSpawnData each time it is reused. create takes an instance from
 * the static pool and runs initFromSpawn, which resets per-use state, picks one of three skeleton
 * animations and a box or skeleton collision, and then registers the bullet with the runtime or
 * engine; onDestroy hands it back. Each frame, update moves it (following an emitter, homing, or
 * tracking a bone or moving straight), fixes its facing, refreshes either its own skeleton or a
 * shared per-animation pose, and checks the life timer. Every instance shares the pool, the
 * CSV-loaded sharedConfig and the map of animation ids that need skeleton collision, so
 * initSkeletonIds must run before any bullet is initialized.
 */
package app.bullets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import app.bullet.AnimationEffect;
import app.bullet.BaseBullet;
import app.bullet.BulletSpawnData;
import app.bullet.CollisionHelper;
import app.bullet.EffectFactory;
import app.bullet.GameRuntime;
import app.bullet.TrailEffect;
import app.collision.BoxCollision;
import app.collision.SkeletonCollision;
import app.debug.Debug;
import app.debug.DebugStats;
import app.util.BoosterList;
import app.util.BoosterMap;
import app.util.StringIds;
import app.view.GameplayView;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.AnimationController;
import com.taltavik.gamemanager.EntityFinder;
import com.taltavik.gamemanager.GameEngine;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.BulletConfig;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LayerGroup;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.platform.SpineAnimator;

/**
 * Pooled, data-driven bullet used for both enemy and player projectiles, optionally homing.
 */
public class CustomBullet extends BaseBullet {

    /**
     * Loaded once from a CSV by ensureConfig and shared by every instance; it supplies the enemy
     * and player chase speeds and the additive VFX setup.
     */
    public static BulletConfig sharedConfig;

    /**
     * Compared with spawnData.animationId in initFromSpawn to set isEnergyBall, which is then
     * passed to updateBoneFlipped.
     */
    public int energyBallId = StringIds.getId("energyBall3");
    public BulletSpawnData spawnData;
    /**
     * Re-entry guard for _deallocateClass; it is true only while a disposal is in progress.
     */
    public boolean disposing = false;
    /**
     * When this is set and spawnData.bone is null, updateBullet calls destroySelf.
     */
    public boolean destroyOnBoneLoss = false;
    /**
     * When true, getFxPosition returns the tracked bone position instead of the bullet position;
     * it also forces isHitFlagged, so the live skeleton is used.
     */
    public boolean followBone = false;
    /**
     * Scratch vector that holds the real position while update poses the skeleton at the origin
     * for the shared cache.
     */
    public Vector22 savedPosition = new Vector22();
    /**
     * Static pool shared by every CustomBullet; create takes from it and onDestroy returns to it.
     * Both _initStatic and _deallocateStatic set it to null.
     */
    public static ObjectPool pool;
    /**
     * The two saw ids and enemyBullet11Id are among the animation ids that force isHitFlagged in
     * initFromSpawn.
     */
    public static final int sawLeftId = StringIds.getId("saw_left");
    public static final int sawRightId = StringIds.getId("saw_right");
    public static final int enemyBullet11Id = StringIds.getId("enemyBullet11");

    /**
     * Fallbacks that applyConfig uses when the spawn data gives a range of zero or less, or a
     * launch speed of exactly zero.
     */
    public int defaultRange = 300;
    public int defaultSpeed = 10;
    /**
     * Both collision objects are kept across pool reuse and reset rather than rebuilt; collision
     * points at whichever one the current animation needs.
     */
    public BoxCollision boxCollision;
    public SkeletonCollision skeletonCollision;

    /**
     * Animation ids that use skeleton collision; initSkeletonIds fills it and initFromSpawn reads
     * it, so it must not be null when a bullet is initialized.
     */
    public static BoosterMap skeletonCollisionIds;


    public boolean flipWithDirection = true;// copied from spawn data
    /**
     * mainAnimation, altAnimation and the inherited additiveAnimation are built once in the
     * constructor; initFromSpawn points animation at one of them for each use.
     */
    public AnimationController mainAnimation;
    public AnimationController altAnimation;
    /**
     * Single trail built from the per-animation AnimationEffect; trailEffects holds the per-bone
     * trails that animationEvent builds for homing bullets.
     */
    public TrailEffect trailEffect;

    public BoosterList trailEffects = new BoosterList();
    public BoosterList animationEffects = new BoosterList();

    public AnimationEffect animationEffect;
    public GameObject target;

    /**
     * Reused list of UIDs that delayedUpdate hands to findNearestTarget, so that neither the dead
     * target nor the player is picked.
     */
    public BoosterList excludedTargets;
    /**
     * Given a duration from StringIds.randomRange(1, 12) in applyConfig; while it is enabled,
     * updateHoming chases aimPoint and calls expire when it runs out.
     */
    public Timer expireTimer;
    /**
     * Set once the trailEffect animation event has been handled, so later events are ignored;
     * onDestroy clears it for the next use.
     */
    public boolean trailEffectApplied;
    /**
     * baseSpeed is the homing speed that applies after the launch phase; chaseSpeed is the value
     * passed to the chase helpers.
     */
    public float baseSpeed;
    public float chaseSpeed;
    /**
     * Copy of the spawn delay; when it is zero and no timer is running, updateHoming chases the
     * target directly, otherwise the bullet flies straight.
     */
    public float delayTime;
    /**
     * Multiplier passed to CollisionHelper.moveBullet; it is reset to 1 on each reuse.
     */
    public float scaleFactor = 1;
    public Timer delayTimer;
    public Vector22 aimPoint;
    public Timer lifeTimer;
    /**
     * An int advanced by deltaTime*16 in updateHoming, with the compound assignment narrowing the
     * float; while it is below zero the bullet moves along its launch direction at launchSpeed.
     */
    public int spawnDelayCounter;
    public boolean isEnergyBall;
    public float auxValue = 0.0F;


    /**
     * Runs trails, movement, facing, the skeleton update, the flip and the removal checks in that
     * order; the skeleton is posed between faceVelocity and flipRotationIfNeeded, so it uses the
     * rotation exactly as faceVelocity leaves it.
     */
    @Override
    public void update() {
        if (trailEffect != null) {
            trailEffect.update();
        }
        // Update trail effects
        for (int i = 0; i < trailEffects.size(); i++) {
            ((TrailEffect) trailEffects.get(i)).update();
        }

        // Update movement
        if (emitter != null) {
            // With an emitter, the bullet ignores its own velocity and eases toward the emitter
            // point for emitterId by followSpeed each frame instead of snapping onto it.
            position.x = MathUtil.lerp(position.x, emitter.getX(emitterId), emitter.followSpeed);
            position.y = MathUtil.lerp(position.y, emitter.getY(emitterId), emitter.followSpeed);
        } else if (spawnData.seeksTarget) {
            updateHoming();
        } else {
            updateBullet();
        }
        afterMove();

        // Update rotation based on velocity
        faceVelocity();

        // Update animation
        GameRuntime rt = GameRuntime.getInstance();
        // Bullets with isHitFlagged set pose their own skeleton every frame and are drawn from it;
        // all others share one posed skeleton per animation start frame.
        if (isHitFlagged) {
            animation.updateBoneFlipped(isEnergyBall);
        } else if (!rt.skeletonCache.contains(animation.startFrame)) {
            // The trail is built lazily here because the AnimationEffect for this animation may
            // only exist after some bullet's trailEffect animation event has stored it.
            if (trailEffect == null) {
                animationEffect = (AnimationEffect) GameRuntime.getInstance().effectsByAnimation.get(spawnData.animationId);
                if (animationEffect != null)
                    trailEffect = EffectFactory.create(animationEffect, this);
            }
            // update the cached skeleton at the origin without rotation

            savedPosition.set(position);
            position.set(Vector22.ZERO);
            float saved = rotation;
            rotation = 0;
            rt.skeletonCache.put(animation.startFrame, this);
            animation.updateBoneFlipped(isEnergyBall);
            rotation = saved;
            position.set(savedPosition);
        } else {
            // Counts frames that reused a cached skeleton, for the debug stats overlay.
            if (Debug.enabled) {
                DebugStats.set("SavedSkeletonUpdates", ++GameEngine.getInstance().savedSkeletonUpdates);
            }
            if (trailEffect == null) {
                animationEffect = (AnimationEffect) GameRuntime.getInstance().effectsByAnimation.get(spawnData.animationId);
                if (animationEffect != null)
                    trailEffect = EffectFactory.create(animationEffect, this);
            }
        }
        flipRotationIfNeeded();

        afterAnimate();
        checkForRemove();

        // A lifeTimer exists only once a spawn gave lifeTime >= 0; when it runs out, the timer is
        // stopped before the bullet expires.
        if (lifeTimer != null && lifeTimer.update(deltaTime)) {
            lifeTimer.stop();
            expire();
        }
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }

    @Override
    public boolean shouldUpdateObject(Rect screenBounds) {
        // The flag is set before delegating, so the base check sees it on every call; the result
        // still comes from the base class.
        isGlobalEntity = true;
        return super.shouldUpdateObject(screenBounds);
    }

    @Override
    public void onRemoved() {
        // initFromSpawn restores both the collision and skipPaint = false when the pooled bullet
        // is reused.
        collision = null;
        skipPaint = true;
    }

    @Override
    public void afterCollision(AnimatedGameObject hitObject) {

    }

    @Override
    public void updateBullet() {
        // A bullet with a spawn bone copies the bone's position each frame instead of moving, and
        // takes the bone's negated rotation when followBoneRotation is set.
        Bone bone = spawnData.bone;
        if (bone != null) {
            position.x = bone.p();
            position.y = bone.q();
            if (spawnData.followBoneRotation) {
                rotation = -spawnData.bone.i();
            }
        }  else {
            // Without a bone, a destroyOnBoneLoss bullet requests destroySelf, and the move below
            // still runs this frame.
            if (destroyOnBoneLoss) {
                destroySelf();
            }
            CollisionHelper.moveBullet(bullet, 1.0f * scaleFactor);
        }
    }

    public final void updateHoming() {
        // applyConfig starts the counter at 0; with deltaTime 1 it gains 16 per frame.
        spawnDelayCounter += 1f *deltaTime *16;
        if (spawnDelayCounter < 0) {
            movementSpeed = spawnData.launchSpeed;
            position.x += -movementSpeed * MathUtil.cos(rotation) * deltaTime;
            position.y += movementSpeed * MathUtil.sin(rotation) * deltaTime;
            return;
        }
        // After the launch phase the bullet uses baseSpeed, and the branches below choose between
        // chasing and straight movement.
        movementSpeed = baseSpeed;
        // A dead or untargetable target makes the bullet fly straight along its rotation; for
        // example, rotation 0 gives a velocity of (-1, 0).
        if (target.currentHP <= 0 || !target.targetable) {
            velocity.x = -MathUtil.cos(rotation);
            velocity.y = MathUtil.sin(rotation);
            CollisionHelper.moveStraight(this);
            return;
        }

        // Precedence: a running delay timer chases the live target; otherwise a running expire
        // timer chases the fixed aimPoint and expires when it ends; otherwise a delayTime of 0
        // keeps chasing the target, and a nonzero delay means straight flight.
        if (delayTimer != null && delayTimer.isEnabled()) {
            if(delayTimer.update(deltaTime)){
                delayTimer.stop();
            }
            CollisionHelper.chaseTarget(this, target, chaseSpeed);
        } else if(expireTimer.isEnabled()) {
            if(expireTimer.update(deltaTime)){
                expireTimer.stop();
                expire();
            }
            CollisionHelper.chasePoint(this, aimPoint, chaseSpeed);
        } else if (delayTime == 0){
            CollisionHelper.chaseTarget(this, target, chaseSpeed);
        }else {
            CollisionHelper.moveStraight(this);
        }
    }



    @Override
    public void cachePaint(PolygonSpriteBatch polygonSpriteBatch) {
        // Only bullets without isHitFlagged hand their skeleton to SpineAnimator.cacheSkeleton;
        // flagged bullets are drawn from their live skeleton.
        if (!isHitFlagged) {
            SpineAnimator.cacheSkeleton(polygonSpriteBatch, animation.skeleton.spineSkeleton, this);
        }
    }

    @Override
    public void moveWithScreen() {
        // Frozen bullets keep their position; all others shift y by GameplayView.cameraZoom on
        // each call.
        if (!isFrozen) {
            position.y += GameplayView.cameraZoom;
        }
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector22) {

        // Draws the tinted live skeleton and its bounds, plus the collision shape when
        // Debug.enabled is set.
        animation.skeleton.spineSkeleton.s(tintColor);
        SpineAnimator.drawSkeleton(polygonSpriteBatch, animation.skeleton.spineSkeleton, vector22);
        drawBounds(polygonSpriteBatch, vector22);
        if (Debug.enabled) {
            collision.paint(polygonSpriteBatch, vector22);
        }
    }


    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector22) {
            // Unlike paintBullet, this does not check Debug.enabled, and it needs collision to be
            // set, which onRemoved clears.
            collision.paint(polygonSpriteBatch, vector22);
    }

    @Override
    public void paintFromCache(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector22) {

        // Bullets with the additive flag are queued on LayerGroup layer 1 instead of being drawn
        // here; paintAdditive draws the same frames with additive blending.
        if(bullet.isAdditiveAnim){
            LayerGroup.addToLayer(1, this);
        }else{
            paintFrames(polygonSpriteBatch, vector22, false);
        }


        if (Debug.enabled) {
            collision.paint(polygonSpriteBatch, vector22);
        }

    }

    @Override
    public void paintTrail(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector22) {
        if(trailEffect != null){
            trailEffect.paint(polygonSpriteBatch, vector22);
        }
        for (int i = 0; i < trailEffects.size(); i++) {
            ((TrailEffect) trailEffects.get(i)).paint(polygonSpriteBatch, vector22);
        }
    }

    @Override
    public void paintAdditive(PolygonSpriteBatch polygonSpriteBatch, Vector22 vector22) {
       paintFrames(polygonSpriteBatch, vector22, true);
    }

        /**
         * One scratch buffer of 100 floats shared by all bullets; each cached attachment is copied
         * into it, so none may have more than 100 floats.
         */
        public static float[] tempVertices = new float[100];

    /**
     * For cached bullets, walks the skeleton's draw order and draws every entry that has cached
     * vertices, using its cached triangles and texture moved to this bullet's position and
     * rotation; flagged bullets draw their live skeleton instead.
     */
    public final void paintFrames(PolygonSpriteBatch batch, Vector22 offset, boolean additiveVfx) {

        if (!isHitFlagged) {

            Array drawOrder = animation.skeleton.spineSkeleton.l;

            // The three maps belong to the shared pose for this start frame and are indexed by
            // draw-order position i, so every bullet of that animation draws the same frame.
            BoosterMap vertices = (BoosterMap) GameRuntime.getInstance().cachedVertices.get(animation.startFrame);
            BoosterMap triangles = (BoosterMap) GameRuntime.getInstance().cachedTriangles.get(animation.startFrame);
            BoosterMap textures = (BoosterMap) GameRuntime.getInstance().cachedTextures.get(animation.startFrame);

            for (int i = 0, n = drawOrder.size; i < n; i++) {
                float[] vertex = (float[]) vertices.get(i);
                if (vertex != null) {
                    short[] triangle = (short[]) triangles.get(i);
                    System.arraycopy(vertex, 0, tempVertices, 0, vertex.length);
                    int tempLength = tempVertices.length;

                    // rotate the cached vertices around the bullet position and shift them into view space
                    for (int j = 0; j < tempLength; j = j + 5) {
                        float localX = tempVertices[j];
                        float posX = position.x;
                        float localY = tempVertices[j + 1];
                        float posY = position.y;
                        tempVertices[j + 2] = tintColor.j();
                        tempVertices[j] = MathUtil.rotateX(posX, posY, localX + posX, localY + posY, rotation, 1, 1) - offset.x;
                        tempVertices[j + 1] = MathUtil.rotateY(posX, posY, localX + posX, localY + posY, rotation, 1, 1) - offset.y;
                    }
                    // A blend function of (1, 1) is GL_ONE, GL_ONE, which is additive; it is not
                    // reset here.
                    if (additiveVfx) {
                        batch.setBlendFunction(1, 1);
                    }
                    // Only vertex.length floats are passed, so anything left past that point in
                    // the buffer is ignored.
                    batch.draw((Texture) textures.get(i), tempVertices, 0, vertex.length, triangle, 0, triangle.length);
                }
            }
        }else {
            animation.skeleton.spineSkeleton.s(tintColor);
            SpineAnimator.drawSkeleton(batch, animation.skeleton.spineSkeleton, offset);
        }
    }

    /**
     * Turns a fired enemy bullet into a player bullet with a new tag, type 1, the player chase
     * speed, the default target and no targetability; seeking bullets are also scheduled for
     * delayedUpdate so they can retarget.
     */
    public void convertToPlayerBullet() {
        collision.setTag("playerBullet");
        type = 1;
        chaseSpeed = sharedConfig.playerChaseSpeed;
        if(spawnData.seeksTarget) {
            callDelayedUpdateEvery(30);
        }
        target = EntityFinder.getDefaultTarget();
        targetable = false;
    }

    public final void flipRotationIfNeeded() {
        // Flip rotation if animation is not flipped
        if (flipWithDirection && !animation.skeleton.spineSkeleton.j()) {
            rotation = -rotation;
        }
    }

    @Override
    public void delayedUpdate() {
        // Only seeking player bullets retarget; the list is cleared first so it holds just the old
        // target and the player, the search radius is 4000, and the default target is used when
        // nothing is found.
        if(type == 1 &&  target.currentHP <= 0 && spawnData.seeksTarget  ){// player bullet whose target died: look for a new one
            excludedTargets.clear();
            excludedTargets.add(target.UID);
            excludedTargets.add(GameplayView.gameWorld.getPlayer().UID);
            target = GameEngine.getInstance().findNearestTarget(position, 4000f, excludedTargets);
            if(target == null){
                target = EntityFinder.getDefaultTarget();
            }
        }
    }

    @Override
    public void animationStateComplete(int state) {

    }

    @Override
    public void onHitObject(AnimatedGameObject obj) {

    }

    @Override
    public Vector22 getFxPosition() {
        // The tracked bone's position is copied into cachedPosition whenever both exist, but it is
        // returned only when followBone is set; otherwise the bullet position is used.
        if (cachedPosition != null && trackedBone != null) {
            cachedPosition.x = trackedBone.p();
            cachedPosition.y = trackedBone.q();
            if(followBone){
                return cachedPosition;
            }
        }
        return position;


    }

    @Override
    public void onDestroy() {
        // The bullet goes back to the pool before its trails are released; clearing
        // trailEffectApplied lets the next use rebuild its trails from its own animation event.
        pool.release(this);
        if (trailEffect != null) {
            EffectFactory.release(trailEffect);
            trailEffect = null;
        }
        for (int i = 0;i < trailEffects.size();i ++){
            EffectFactory.release((TrailEffect) trailEffects.get(i));
        }
        trailEffects.clear();
        trailEffectApplied = false;
    }

    @Override
    public String toString() {
        // Appends the simple class name of bulletData, which initFromSpawn takes from
        // spawnData.owner.
        return super.toString() + " owner [" + bulletData.getClass().getSimpleName() + "]";
    }

    /**
     * Logs and returns null when the pool has nothing, so callers must check for null; homing
     * bullets are added to the GameEngine and all others to the GameRuntime.
     */
    public static CustomBullet create(BulletSpawnData spawnData) {
        CustomBullet b = (CustomBullet) pool.get(CustomBullet.class);
        if (b == null) {
            logEmptyPool("CustomBullet");
            return null;
        }
        b.initFromSpawn(spawnData);
        if (!b.isHoming) {
            ObjectSpawner.addToRuntime(GameRuntime.getInstance(), b, null);
        } else {
            ObjectSpawner.addToEngine(GameEngine.getInstance(), b, null);
        }
        return b;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
        // The event is comma-separated: field 1 holds bone names joined by '-', field 2 the effect
        // name, fields 3 and 4 the size and trail length (read only with at least 5 fields), and
        // field 5 an offset. For example, "trailEffect,b1-b2,fire,40,12" gives bones b1 and b2,
        // effect fire, size 40*scaleX and length 12.
        if (event.contains("trailEffect") && !trailEffectApplied) {
            int size;
            int trailStartIndex = 0;
            String[] trailConfig = event.split(",");
            spawnData.trailEffectName = trailConfig[2];
            String[] trailBones = trailConfig[1].split("-");
            spawnData.trailBones = new Bone[trailBones.length];
            for (int i = 0; i < spawnData.trailBones.length; i++) {
                spawnData.trailBones[i] = animation.skeleton.spineSkeleton.b(trailBones[i]);
            }
            // The default size is half the animation width times scaleX; for example, width 80 at
            // scale 1 gives 40.
            size = (int) (animation.getWidth() / 2 * getScaleX());
            if (trailConfig.length >= 5) {
                size = (int) (Integer.parseInt(trailConfig[3]) * getScaleX());
                spawnData.trailLength = Integer.parseInt(trailConfig[4]);
            }
            trailEffectApplied = true;
            if (trailConfig.length > 5) {
                // The offset is assigned to trailOffset, so every bullet using that data sets the
                // same value when it fires the event.
                spawnData.trailOffset = Integer.parseInt(trailConfig[5]);
            }
            // Seeking bullets pass 5 as the effect's count argument, and all others pass 2.
            int effectCount = spawnData.seeksTarget ? 5 : 2;
            // Non-homing bullets keep one AnimationEffect per animation id in effectsByAnimation,
            // resetting an existing one in place; update and initFromSpawn later build trailEffect
            // from it.
            if (!spawnData.isHoming) {
                AnimationEffect animationEffect = (AnimationEffect) GameRuntime.getInstance().effectsByAnimation.get(spawnData.animationId);
                if (animationEffect == null) {
                    GameRuntime.getInstance().effectsByAnimation.put(spawnData.animationId, new AnimationEffect(spawnData.trailEffectName, effectCount, null, size, 255));
                } else {
                    animationEffect.set(spawnData.trailEffectName, effectCount, null, size, 255);
                    GameRuntime.getInstance().effectsByAnimation.put(spawnData.animationId, animationEffect);
                }
            } else {
                // Homing bullets get one effect and one trail per trail bone; a trail length of 0
                // falls back to 8.
                int trailFrames = spawnData.trailLength;
                if (trailFrames == 0) {
                    trailFrames = 8;
                }

                animationEffects = new BoosterList();
                // Effects already stored for this animation are reset with this bullet's bones and
                // reused, otherwise new ones are made; either way the list is stored back. The
                // reuse path needs the stored list to have at least as many entries as there are
                // trail bones.
                BoosterList animationEffectList = (BoosterList) GameRuntime.getInstance().boneEffectsByAnimation.get(spawnData.animationId);
                if (animationEffectList == null) {
                    for (int i = trailStartIndex; i < spawnData.trailBones.length; i++) {
                        AnimationEffect newEffect = new AnimationEffect(spawnData.trailEffectName, trailFrames, spawnData.trailBones[i], (int) size, 255);
                        TrailEffect newTrail = EffectFactory.create(newEffect, this);
                        if (animationEffects == null) {
                            animationEffects = new BoosterList();
                        }
                        animationEffects.add(newEffect);
                        if (newTrail != null) {
                            if (trailEffects == null) {
                                trailEffects = new BoosterList();
                            }
                            trailEffects.add(newTrail);
                        }
                    }
                } else {
                    for (int i = trailStartIndex; i < spawnData.trailBones.length; i++) {
                        ((AnimationEffect) animationEffectList.get(i)).set(spawnData.trailEffectName, trailFrames, spawnData.trailBones[i], (int) size, 255);
                        TrailEffect trailEffect = EffectFactory.create((AnimationEffect) animationEffectList.get(i), this);
                        if (animationEffects == null) {
                            animationEffects = new BoosterList();
                        }
                        animationEffects.add((AnimationEffect) animationEffectList.get(i));
                        if (trailEffect != null) {
                            if (trailEffects == null) {
                                trailEffects = new BoosterList();
                            }
                            trailEffects.add(trailEffect);
                        }
                    }
                }
                GameRuntime.getInstance().boneEffectsByAnimation.put(spawnData.animationId, animationEffects);
            }
        }
    }

    public final void faceVelocity() {
        if (flipWithDirection) {
            // The result of velocity.x < 0 goes to the skeleton's v(); when it is false (x zero or
            // positive), rotation is negated.
            boolean leftOrRight = velocity.x < 0;

            animation.skeleton.spineSkeleton.v(leftOrRight);
            if (!leftOrRight) {
                rotation = -rotation;
            }
        }
    }

    /**
     * Every per-use field is reset here because pooled objects keep state from their last use;
     * initialize runs before spawn data is applied, and the collision is chosen only after the
     * animation and its scale are set.
     */
    public void initFromSpawn(BulletSpawnData spawnData) {
        //for pooling and setting the correct animation and first frame
        if(GameplayView.levelMapManager != null)
            framesToSkip = 0;
        else
            framesToSkip = 4;
        isFrozen = false;
        tintColor.d = 1;
        emitter = null;
        scaleFactor = 1;
        initialize();
        this.spawnData = spawnData;
        if(this.spawnData.flipWithDirection){
            flipWithDirection = true;
        }else {
            flipWithDirection = false;
        }
        // type is set to 2 before applyConfig reads it; it is set to 2 again after all the setup
        // below.
        if (this.spawnData.seeksTarget) {
            type = 2;
            applyConfig(spawnData);
        }

        // A lifeTime of zero or more starts a timer, reusing the old one if present; a negative
        // value stops any timer left over from a previous use.
        if(spawnData.lifeTime >= 0){
            if (lifeTimer == null) {
                lifeTimer = new Timer(spawnData.lifeTime);
            } else {
                lifeTimer.setDuration(spawnData.lifeTime);
            }
            lifeTimer.start();
        } else if (lifeTimer != null) {
            lifeTimer.stop();
        }

        //sets animation and other properties
        if (spawnData.isAdditive){
            animation = additiveAnimation;
            isAdditiveAnim = true;
        }else {
            if (spawnData.isHoming) {
                animation = altAnimation;
            } else {
                animation = mainAnimation;
            }
            isAdditiveAnim = false;
        }
        // Looked up on each use because the chosen animation can differ from the previous one.
        trackedBone = animation.skeleton.spineSkeleton.b("bloodBone");
        loadFromConfig(spawnData);
        movementSpeed = spawnData.speed;
        baseSpeed = movementSpeed;
        followBone = spawnData.followBone;//whether effects follow the tracked bone
        bulletData = this.spawnData.owner;
        currentHP = this.spawnData.hp;
        maxHP = this.spawnData.hp;
        additiveVfxId = this.spawnData.additiveVfxId;
        isEnergyBall = this.spawnData.animationId == energyBallId;
        // The skeleton is reset, the spawn animation is started, the scale is applied and the
        // bones are updated, so the first frame is posed before the collision and bounds are
        // built.
        animation.skeleton.spineSkeleton.z();
        animation.playAnimation(spawnData.animationId, false, -1);
        animation.skeleton.spineSkeleton.l().x(getScaleX(), getScaleY());
        animation.updateBone();
        destroyOnBoneLoss = spawnData.destroyOnBoneLoss;

        // A destroyableMode of 0 keeps isReady as it was, 1 makes the bullet destroyable and any
        // other value non-destroyable; the tag set below follows isReady.
        if(spawnData.destroyableMode != 0){
            isReady = spawnData.destroyableMode == 1;
        }
        maxVelocityY = 10.0f;
        // For example, a velocity of (0, -1) with speed 6 becomes (0, -6).
        velocity.x *= movementSpeed;
        velocity.y *= movementSpeed;
        setRemove(false);
        skipPaint = false;
        extraData.reset();
        isHoming = this.spawnData.isHoming;

        // Listed animations reuse or build a SkeletonCollision; all others use a BoxCollision
        // built with 65 for homing bullets and 87 otherwise, passed as both arguments.
        if (skeletonCollisionIds.get(animation.startFrame) != null){
            if(skeletonCollision != null){
                skeletonCollision.reset(animation.skeleton.spineSkeleton, this);
            }else {
                skeletonCollision = new SkeletonCollision(animation.skeleton.spineSkeleton, this);
            }
            collision = skeletonCollision;
        } else {
            int boxedType = isHoming ? 65 : 87;
            if(boxCollision != null){
                boxCollision.reset(this, boxedType, boxedType);
            }else {
                boxCollision = new BoxCollision(this, boxedType, boxedType);
            }
            collision = boxCollision;
        }

        updateObjectBounds();
        type = 2;

        // Non-destroyable enemy bullets are also made untargetable.
        if (isReady) {
            collision.setTag("enemyBulletDestroyable");

        } else {
            targetable = false;
            collision.setTag("enemyBulletNonDestroyable");
        }
        // The skeleton's v() receives the inverse of flipWithDirection.
        animation.skeleton.spineSkeleton.v(!flipWithDirection);

        spawnJetAndEffects(spawnData);
        // isHitFlagged chooses live-skeleton drawing over the shared cache; it is set for homing
        // bullets, bone-following bullets, the named ids and any id in skeletonCollisionIds.
        isHitFlagged = isHoming || followBone || spawnData.animationId == sawLeftId || spawnData.animationId == sawRightId ||
                spawnData.animationId == StringIds.getId("enemyBullet69") || spawnData.animationId == enemyBullet11Id || skeletonCollisionIds.get(spawnData.animationId) != null;
        // Homing bullets build their trails per bone in animationEvent instead.
        if(!isHoming) {
            animationEffect = (AnimationEffect) (GameRuntime.getInstance().effectsByAnimation.get(spawnData.animationId));
            if (animationEffect != null) {
                trailEffect = EffectFactory.create(animationEffect, this);
            }
        }
    }

    /**
     * initFromSpawn calls this only for seeking bullets. It writes the launch speed and range back
     * into spawnData, so the spawn object keeps the defaults: a launchSpeed of 0 becomes 10 and a
     * range of -5 becomes 300.
     */
    public final void applyConfig(BulletSpawnData spawn) {
        spawnDelayCounter = 0;
        targetable = true;
        spawnData.launchSpeed = spawn.launchSpeed == 0 ? defaultSpeed : spawn.launchSpeed;
        spawnData.range = spawn.range > 0 ? spawn.range : defaultRange;
        baseSpeed = spawn.speed;
        chaseSpeed = sharedConfig.enemyChaseSpeed;
        if(type == 1){
            chaseSpeed = sharedConfig.playerChaseSpeed;// for player bullets while chasing
        }
        delayTime = spawn.delay;
        // A delay above 0 starts delayTimer; with 0 the timer is left as it was, and a delayTime
        // of 0 makes updateHoming chase directly.
        if(spawn.delay > 0){
            if (delayTimer == null) {
                delayTimer = new Timer(spawn.delay);
            } else {
                delayTimer.setDuration(spawn.delay);
            }
            delayTimer.start();
        }
        // The duration is set here, but the timer is not started.
        if(expireTimer == null) {
            expireTimer = new Timer(StringIds.randomRange(1,12));
        }else {
            expireTimer.setDuration(StringIds.randomRange(1,12));
        }


        // Enemy seeking bullets aim at the player; convertToPlayerBullet replaces this target.
        target = GameplayView.gameWorld.getPlayer();
    }

    /**
     * Lazy one-time load; later calls reuse the same config.
     */
    public static void ensureConfig() {
        if (sharedConfig == null) {
            sharedConfig = new BulletConfig("Configs/GameObjects/Bullets/EnemyBullets/CustomBullet.csv");
        }
    }

    /**
     * Constructor for pooled instances: builds the three skeleton animations and the shared config
     * but does not call initFromSpawn, which create calls instead.
     */
    public CustomBullet() {
        super(610, 2);

        //init animations here
        additiveAnimation = new SkeletonAnimation(this, GameAssets.additiveVfxAnim, true);
        mainAnimation = new SkeletonAnimation(this, GameAssets.enemyBulletAnim, true);
        animation = mainAnimation;
        altAnimation = new SkeletonAnimation( this, GameAssets.enemyBulletAltAnim, true);

        ensureConfig();
        excludedTargets = new BoosterList();
        setAdditiveVfxFrom(sharedConfig);
    }

    /**
     * Does the same setup and then initializes from the given spawn data right away, so
     * skeletonCollisionIds must already be filled.
     */
    public CustomBullet(BulletSpawnData spawnData) {
        super(610, 2);

        this.spawnData = spawnData;
        additiveAnimation = new SkeletonAnimation(this, GameAssets.additiveVfxAnim, true);
        mainAnimation = new SkeletonAnimation(this, GameAssets.enemyBulletAnim, true);
        animation = mainAnimation;
        altAnimation = new SkeletonAnimation(this, GameAssets.enemyBulletAltAnim, true);
        ensureConfig();
        excludedTargets = new BoosterList();
        setAdditiveVfxFrom(sharedConfig);
        //initializes the bullet with all the necessary properties
        initFromSpawn(spawnData);
    }


    /**
     * Membership in this map decides skeleton collision and isHitFlagged, and the value 1 only
     * marks presence; it must run after _initStatic and before any initFromSpawn.
     */
    public static void initSkeletonIds(){
        skeletonCollisionIds = new BoosterMap();
        skeletonCollisionIds.put(StringIds.getId("playerBullet5"), 1);
        skeletonCollisionIds.put(StringIds.getId("saw_right"), 1);
        skeletonCollisionIds.put(StringIds.getId("saw_left"), 1);
        skeletonCollisionIds.put(StringIds.getId("playerBullet57"), 1);
        skeletonCollisionIds.put(StringIds.getId("playerBullet58"), 1);
        skeletonCollisionIds.put(StringIds.getId("playerBullet56"), 1);
        skeletonCollisionIds.put(StringIds.getId("new_eagle1"), 1);
        skeletonCollisionIds.put(StringIds.getId("new_eagle2"), 1);
        skeletonCollisionIds.put(StringIds.getId("playerBullet42"), 1);
        skeletonCollisionIds.put(StringIds.getId("playerBullet42_blue"), 1);
        skeletonCollisionIds.put(StringIds.getId("playerBullet42_purple"), 1);
        skeletonCollisionIds.put(StringIds.getId("playerBullet42_red"), 1);
        skeletonCollisionIds.put(StringIds.getId("playerBullet42_yellow"), 1);

        skeletonCollisionIds.put(StringIds.getId("enemyBullet74"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet75"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet76"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet77"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet78"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet79"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet80"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet81"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet82"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet83"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet84"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet85"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet86"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet87"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet88"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet89"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet90"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet91"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet92"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet93"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet94"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet95"), 1);
        skeletonCollisionIds.put(StringIds.getId("enemyBullet96"), 1);

        skeletonCollisionIds.put(StringIds.getId("bike1"), 1);
        skeletonCollisionIds.put(StringIds.getId("bike2"), 1);
        skeletonCollisionIds.put(StringIds.getId("bike3"), 1);
        skeletonCollisionIds.put(StringIds.getId("bike4"), 1);
        skeletonCollisionIds.put(StringIds.getId("bike5"), 1);
        skeletonCollisionIds.put(StringIds.getId("bike5_flip"), 1);
        skeletonCollisionIds.put(StringIds.getId("bike6"), 1);
        skeletonCollisionIds.put(StringIds.getId("bike7"), 1);
        skeletonCollisionIds.put(StringIds.getId("bike8"), 1);
        skeletonCollisionIds.put(StringIds.getId("bike9"), 1);
        skeletonCollisionIds.put(StringIds.getId("bike10"), 1);
        skeletonCollisionIds.put(StringIds.getId("bike10_flip"), 1);

        skeletonCollisionIds.put(StringIds.getId("jeep1"), 1);
        skeletonCollisionIds.put(StringIds.getId("jeep2"), 1);
        skeletonCollisionIds.put(StringIds.getId("jeep3"), 1);
        skeletonCollisionIds.put(StringIds.getId("jeep4"), 1);
        skeletonCollisionIds.put(StringIds.getId("jeep4_flip"), 1);
        skeletonCollisionIds.put(StringIds.getId("jeep5"), 1);
        skeletonCollisionIds.put(StringIds.getId("jeep5_flip"), 1);
        skeletonCollisionIds.put(StringIds.getId("jeep6"), 1);
        skeletonCollisionIds.put(StringIds.getId("jeep7"), 1);
        skeletonCollisionIds.put(StringIds.getId("jeep8"), 1);
        skeletonCollisionIds.put(StringIds.getId("jeep9"), 1);
        skeletonCollisionIds.put(StringIds.getId("jeep9_flip"), 1);
        skeletonCollisionIds.put(StringIds.getId("jeep10"), 1);
        skeletonCollisionIds.put(StringIds.getId("jeep10_flip"), 1);

        skeletonCollisionIds.put(StringIds.getId("barricade1"), 1);
        skeletonCollisionIds.put(StringIds.getId("barricade2"), 1);

    }

    /**
     * Deallocates every pooled bullet, list by list, clears each list and then the pool, and drops
     * the pool reference, so create needs a new pool assigned afterwards.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] arr = pool.objectLists.valuesToArray();
            for (int i = 0; i < pool.objectLists.size(); i++) {
                BoosterList list = (BoosterList) arr[i];
                for (int k = 0; k < list.size(); k++) {
                    if (list.get(k) != null) {
                        ((CustomBullet) list.get(k))._deallocateClass();
                    }
                }
                list.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    /**
     * Releases the animation and collision resources of this bullet.
     */
    @Override
    public void _deallocateClass() {
        // The disposing flag makes a repeated or nested call a no-op until disposal finishes.
        if (disposing) return;

        disposing = true;
        if (mainAnimation != null) {
            mainAnimation.dispose();
        }
        mainAnimation = null;
        if (altAnimation != null) {
            altAnimation.dispose();
        }
        altAnimation = null;
        if (additiveAnimation != null) {
            additiveAnimation.dispose();
        }
        additiveAnimation = null;

        // Only the active collision is disposed; the boxCollision and skeletonCollision references
        // are simply dropped.
        if (collision != null) {
            collision.dispose();
        }
        collision = null;
        boxCollision = null;
        skeletonCollision = null;
        super._deallocateClass();
        disposing = false;
    }


    /**
     * Clears the static references; initSkeletonIds must run and a new pool must be assigned
     * before bullets can be created.
     */
    public static void _initStatic() {
        pool = null;
        skeletonCollisionIds = null;
    }
}
