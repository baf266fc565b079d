/*
 * Wraps a Spine skeleton with its animation state. It plays animations chosen by the hash of their
 * names and turns Spine events into camera shots, haptics, sounds, slow motion or listener
 * callbacks. Each constructor builds the Skeleton and AnimationState and hooks a state listener
 * whose event and complete callbacks feed onEvent and onLoopComplete. The completion flag they set
 * is drained by the next update call, which then notifies eventListener. Sound instances started
 * by events are tracked per sound id in playingSounds; they are stopped when the animation id
 * changes and re-scaled by the entity's volume on every 31st update. Static helpers draw any
 * skeleton through one shared SkeletonRenderer, and the entity path also caches region quads for
 * bullets.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.AddItemSlot;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SetStateListener;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.views.ViewGameplay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;

public class SpineSkeleton {
    public static boolean sharedFlag;
    /**
     * Shared by every instance and by the static draw helpers; each constructor reassigns it from
     * GameGDX.instance.renderer.
     */
    public static SkeletonRenderer sharedRenderer = GameGDX.instance.renderer;
    /**
     * 动画状态变换
     */
    public AnimationState animationState;
    /**
     * 动画状态变换数据存储 (比如说：动画状态的混合transition)
     */
    public  AnimationStateData stateData;
    /**
     * 骨骼实例
     */
    public Skeleton skeleton;
    /**
     * 动画事件监听
     */
    public AnimationEventListener eventListener;
    /**
     * TextureAtlas句柄
     */
    public TextureAtlas atlas;
    /**
     * Set only by the path constructor; it stays null for skeletons built from SkeletonData or
     * SkeletonResources.
     */
    public SkeletonJson loader;
    /**
     * Sound ids keyed by animation id; stopSound reads the old animation's ids from here. It is
     * null unless it comes from resources.
     */
    public DictionaryKeyValue<Integer, int[]> soundIdsByAnimation;
    /**
     * Maps a Spine event's float value to a sound or slow-motion command; onEvent looks events up
     * here.
     */
    public DictionaryKeyValue<Float, SpineEventData> eventDataMap;
    /**
     * Sound id to playing instance id, for sounds started by events. It is created only when
     * soundIdsByAnimation is non-null, so the sound methods check it for null.
     */
    public DictionaryKeyValue<Integer, Long> playingSounds;

    /**
     * 实体
     */
    public Entity entity;
    /**
     * Hash of the current animation's name, as PlatformService.hashString gives it.
     */
    public int animationId;
    /**
     * -1 loops endlessly; a positive value is the number of passes before completion is reported.
     */
    public int loopCount;
    /**
     * Completions counted for the current animation; setAnimation resets it to 0.
     */
    public int loopsPlayed;
    /**
     * Set inside the state listener's complete callback and cleared by the next update, which
     * reports it, so the listener hears it from update rather than from AnimationState's own
     * callback.
     */
    public boolean animationComplete;
    /**
     * Counts updates between sound volume refreshes; it resets after passing 30.
     */
    public int updateCounter = 0;
    /**
     * 动画过渡监听
     */
    public ArrayList<SetStateListener> stateListeners;
    private ArrayList<AddItemSlot> attachedSlots;
    public String skeletonPath;

    public String skeletonName;

    /**
     * 资源句柄
     */
    public   SkeletonResources resources;

    /**
     * Both multiply the per-update time step; setTimeScale keeps timeScale non-negative.
     */
    public float timeScale;
    public float speed;


    /**
     * checkPolygon gates camera events; skeletonUpdateEnabled is checked only by update() with no
     * arguments.
     */
    public boolean checkPolygon, skeletonUpdateEnabled;
    /**
     * Counts calls of update(int) since the state last advanced.
     */
    public int delayCounter;


    /**
     * Builds a skeleton over given SkeletonData and atlas without resources, so dispose will
     * dispose this atlas.
     */
    public SpineSkeleton(AnimationEventListener listener, TextureAtlas atlas, SkeletonData skeletonData) {
        sharedRenderer = GameGDX.instance.renderer;
        this.atlas = atlas;
        skeleton = new Skeleton(skeletonData);
        skeleton.setFlipY(true);

        stateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(stateData);
        // Only event and complete do work; completions pass -99 as the second argument.
        animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void event(AnimationState.TrackEntry trackEntry, Event event) {
                onEvent(trackEntry.getTrackIndex(), event);
            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // The name is hashed the same way setAnimation hashes it, so onLoopComplete can
                // compare it with animationId.
                onLoopComplete(PlatformService.hashString(entry.getAnimation().getName()), -99);
            }

            @Override
            public void start(AnimationState.TrackEntry entry) {
            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {
            }

            @Override
            public void end(AnimationState.TrackEntry entry) {
            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {
            }
        });
        timeScale = 1f;
        speed = 1;
        setEventListener(listener);
        checkPolygon = true;
        skeletonUpdateEnabled = true;
    }


    // 通过skeletonResources来重新实例化
    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources) {
        // Keeping resources makes dispose leave the shared atlas alone.
        this(listener, resources.atlas, resources.skeletonData);
        skeletonPath = resources.skeletonPath;
        soundIdsByAnimation = resources.soundIds;
        eventDataMap = resources.eventData;
        this.resources = resources;
        // Without sound ids playingSounds stays null and every sound path is skipped.
        if (soundIdsByAnimation != null) {
            playingSounds = new DictionaryKeyValue<>(soundIdsByAnimation.size());
        }
    }

    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources, boolean reset) {
        this(listener, resources);
        // Unless Game.isInterstitialPending is set, nothing runs after the base setup.
        if (!Game.isInterstitialPending) return;
        if (reset) {
            Array animations = skeleton.getData().getAnimations();
            for (int i = 0; i < animations.size; i++) {
                ((Animation) animations.get(i)).getTimelines();
            }
        }
    }

    /**
     * 通过path和名字 来初始化一个骨骼动画
     */
    public SpineSkeleton(String path, String skeletonName, float skeletonScale, AnimationEventListener listener) {
        // 修正路径
        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        if (path.startsWith("/"))
            path = path.substring(1);

        // One trailing and one leading slash are trimmed first, so "/fx/boss/" becomes "fx/boss".
        this.skeletonPath = path;


        // 当skeletonName为null的时候，使用path的文件路径的最后名称作为文件名称
        if (skeletonName == null) {
            // With path "fx/boss" the name becomes "boss", so fx/boss/boss.atlas and
            // fx/boss/boss.json are read.
            if (path.lastIndexOf("/") == -1)
                skeletonName = path;
            else
                skeletonName = path.substring(path.lastIndexOf("/") + 1);
        }
        this.skeletonName = skeletonName;

        // 初始化渲染策略
        sharedRenderer = GameGDX.instance.renderer;

        /*
         * 1、初始化textureAtlas
         * 2、用TextureAtlas 初始化一个SkeletonJson (并且设置等比例缩放)
         * 3、将SkeletonJson 和动画文件json 初始化成为一个skeletonData
         * 4、用skeletonData 创建Skeleton
         * 5、初始化animationState
         * */
        atlas = Bitmap.loadAtlas(path + "/" + this.skeletonName + ".atlas");
        loader = new SkeletonJson(atlas);
        // The scale is applied while the JSON is read, so it must be set before readSkeletonData.
        loader.setScale(skeletonScale);
        skeleton = new Skeleton(loader.readSkeletonData(Gdx.files.internal(path + "/" + this.skeletonName + ".json")));
        skeleton.setFlipY(true);

        stateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(stateData);
        // Same listener wiring as the SkeletonData constructor.
        animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void event(AnimationState.TrackEntry trackEntry, Event event) {
                onEvent(trackEntry.getTrackIndex(), event);
            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                onLoopComplete(PlatformService.hashString(entry.getAnimation().getName()), -99);
            }

            @Override
            public void start(AnimationState.TrackEntry entry) {
            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {
            }

            @Override
            public void end(AnimationState.TrackEntry entry) {
            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {
            }
        });
        timeScale = 1f;
        speed = 1;
        setEventListener(listener);
        checkPolygon = true;
        skeletonUpdateEnabled = true;
    }

    /**
     * Skeleton的绘制
     * @param gc
     * @param skeleton 绘制骨骼
     */
    public static void draw(PolygonSpriteBatch gc, Skeleton skeleton) {
        // Point.ZERO takes the unshifted branch of drawShifted.
        drawAt(gc, skeleton, Point.ZERO, false);
    }

    /**
     * Draws shifted by the camera position, then refreshes the bullet quad cache; both are skipped
     * while animation painting is stopped.
     */
    public static void drawEntity(PolygonSpriteBatch c, Skeleton skeleton, Entity entity) {
        if (ViewOptimization.animationPaintStopped) return;
        drawShifted(c, skeleton, PolygonMap.getInstance().cameraPosition);
        cacheQuads(skeleton, entity);
    }

    /**
     * Two triangles over a region's four corners, shared by every cached slot.
     */
    private static final short[] QUAD_INDICES = {0, 1, 2, 2, 3, 0};

    /**
     * Keeps each draw-order slot's region quad, as offsets from the entity's position, with its
     * texture, under the entity's animation id: the bullets sharing that animation draw from it
     * (CustomBullet.drawBullet).
     */
    private static void cacheQuads(Skeleton skeleton, Entity entity) {
        // All three maps are keyed by the slot's draw-order index, so skipped slots leave gaps in
        // the keys.
        DictionaryKeyValue<Integer, float[]> quads = new DictionaryKeyValue<>();
        DictionaryKeyValue<Integer, short[]> indices = new DictionaryKeyValue<>();
        DictionaryKeyValue<Integer, Texture> textures = new DictionaryKeyValue<>();
        Array<Slot> drawOrder = skeleton.getDrawOrder();
        for (int i = 0; i < drawOrder.size; i++) {
            // Only region attachments are cached; slots with other attachments or none are
            // skipped.
            if (!(drawOrder.get(i).getAttachment() instanceof RegionAttachment)) continue;
            RegionAttachment region = (RegionAttachment) drawOrder.get(i).getAttachment();
            // The returned array is cloned before it is shifted, so the shift changes only the
            // copy.
            float[] vertices = region.updateWorldVertices(drawOrder.get(i), false).clone();
            // Each vertex takes 5 floats, and only the first two (x, y) are shifted. For example,
            // a corner at (130, 80) with the entity at (100, 50) is cached as (30, 30).
            for (int v = 0; v < vertices.length; v += 5) {
                vertices[v] -= entity.position.x;
                vertices[v + 1] -= entity.position.y;
            }
            quads.put(i, vertices);
            indices.put(i, QUAD_INDICES);
            textures.put(i, region.getRegion().getTexture());
        }
        CustomBulletManager manager = CustomBulletManager.getInstance();
        // Keyed by the entity's animation id, so the last entity drawn with that id overwrites the
        // entry.
        manager.cellFloatCache.put(entity.animation.animationId, quads);
        manager.cellShortCache.put(entity.animation.animationId, indices);
        manager.cellMeshCache.put(entity.animation.animationId, textures);
    }

    public static void drawAtPoint(PolygonSpriteBatch gc, Skeleton skeleton, Point p) {
        drawAt(gc, skeleton, p, false);
    }

    public static void draw(PolygonSpriteBatch gc, Skeleton skeleton, Point p) {
        drawAt(gc, skeleton, p, false);
    }

    public static void render(PolygonSpriteBatch gc, Skeleton skeleton, Point p) {
        drawAt(gc, skeleton, p, false);
    }

    public static void drawSkeleton(PolygonSpriteBatch gc, Skeleton skeleton, Point p) {
        drawAt(gc, skeleton, p, false);
    }

    public static void drawSkeleton(PolygonSpriteBatch gc, Skeleton skeleton, Point p, boolean isAnchor) {
        drawAt(gc, skeleton, p, isAnchor);
    }

    public static void drawAt(PolygonSpriteBatch c, Skeleton skeleton, Point p, boolean isAnchor) {
        // While painting is stopped nothing is drawn; otherwise the skeleton is drawn moved by -p.
        if (ViewOptimization.animationPaintStopped)
            return;

        drawShifted(c, skeleton, p);
    }

    public static void paint(PolygonSpriteBatch c, Skeleton skeleton, boolean isAnchor) {
        drawAt(c, skeleton, Point.ZERO, isAnchor);
    }

    public static void paintForEntity(PolygonSpriteBatch c, Skeleton skeleton, Entity entity) {
        drawEntity(c, skeleton, entity);
    }

    /**
     * Reused scratch matrix for drawShifted.
     */
    private static final Matrix4 shiftedTransform = new Matrix4();

    /** Draws the skeleton moved by -offset, through a shifted batch transform. */
    private static void drawShifted(PolygonSpriteBatch batch, Skeleton skeleton, Point offset) {
        // A zero offset draws with the batch's transform untouched.
        if (offset.x == 0 && offset.y == 0) {
            sharedRenderer.draw(batch, skeleton);
            return;
        }
        // Copies the current transform, translates by -offset for the draw, then translates back
        // by +offset and sets it again, so the batch ends with its starting transform. For
        // example, offset (200, 0) draws the skeleton 200 units to the left.
        shiftedTransform.set(batch.getTransformMatrix());
        batch.setTransformMatrix(shiftedTransform.translate(-offset.x, -offset.y, 0));
        sharedRenderer.draw(batch, skeleton);
        batch.setTransformMatrix(shiftedTransform.translate(offset.x, offset.y, 0));
    }

    /** The skeleton's animation whose name hashes (PlatformService.hashString) to animationId, or null. */
    public Animation findAnimation(int animationId) {
        // Linear scan that hashes each name on every call; on a hash match the first animation in
        // data order wins.
        Array<Animation> animations = skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            if (PlatformService.hashString(animations.get(i).getName()) == animationId) {
                return animations.get(i);
            }
        }
        return null;
    }

    public static void initialize() {
    }

    public void deallocate() {
    }

    public void dispose() {
        // A skeleton made from SkeletonResources shares them (and their atlas) with whoever holds
        // them, e.g. BitmapCacher's cached screens, which dispose them; only an own atlas goes here.
        if (resources == null && atlas != null) {
            atlas.dispose();
        }

        // update, setAnimation and the mix methods use these fields, so dispose must be the last
        // call.
        animationState = null;
        stateData = null;
        skeleton = null;
        loader = null;
        atlas = null;
    }


    /**
     * 每隔delay帧:
     * 1、刷新skeleton
     * 2、skeleton动画状态机刷新
     * 3、将变换进行应用
     *
     * @param delay
     */
    public void update(int delay) {
        skeleton.updateWorldTransform();
        // The state advances only on calls where the counter has reached delay. With delay 2 the
        // counter goes 0, 1, 2, and the third call advances and resets it, so one call in three
        // advances; delay 0 advances on every call. skeleton.updateWorldTransform() still runs on every call. Each
        // advance uses the same fixed step, so a larger delay slows the animation in real time.
        if (delayCounter >= delay) {
            delayCounter = 0;
            updateAnimationState();
            applyAnimation();
            // Debug mode counts frames and points the debug display at this listener.
            if (Debug.enabled) {
                DebugScreenDisplay.frameCount++;
                DebugScreenDisplay.setListener(eventListener);
            }
            // A completion set by onLoopComplete is reported here once, then cleared.
            if (animationComplete) {
                animationComplete = false;
                if (eventListener != null) eventListener.animationComplete(animationId);
            }

            // The counter is raised before the check, so volumes refresh on the 31st advance and
            // every 31st after it.
            if (++updateCounter > 30) {
                updateSoundVolumes();
                updateCounter = 0;
            }
        } else {
            delayCounter++;
        }
    }

    /**
     * 1、刷新skeleton
     * 2、skeleton动画状态机刷新
     * 3、将变换进行应用
     */
    public void update() {
        // While updates are stopped even completion reports wait; skeletonUpdateEnabled gates only
        // the world transform, and the state still advances.
        if (ViewOptimization.animationUpdateStopped)
            return;
        if (skeletonUpdateEnabled) {
            skeleton.updateWorldTransform();
        }

        updateAnimationState();
        applyAnimation();

        if (Debug.enabled) {
            DebugScreenDisplay.frameCount++;
            DebugScreenDisplay.setListener(eventListener);
        }

        if (animationComplete) {
            animationComplete = false;
            if (eventListener != null) eventListener.animationComplete(animationId);
        }

        if (++updateCounter > 30) {
            updateSoundVolumes();
            updateCounter = 0;
        }
    }

    /**
     * 动画播放、动画状态机更新
     */
    public void updateAnimationState() {
        // The step is 1/60 times timeScale times speed; for example, timeScale 1 and speed 0.5
        // advance about 0.0083 per call.
        animationState.update(timeScale * 0.016666668F * speed);
    }

    /**
     * 将animationState应用到skeleton
     */
    public void applyAnimation() {
        animationState.apply(skeleton);
    }


    public void updateFrame() {
        update();
    }

    public void addListener(AnimationEventListener listener) {
        setEventListener(listener);
    }

    public void setListener(AnimationEventListener listener) {
        setEventListener(listener);
    }

    /**
     * An Entity listener also becomes the entity used for sound volume scaling and for the
     * on-screen check on camera events.
     */
    public void setEventListener(AnimationEventListener listener) {
        eventListener = listener;
        if (listener != null) {
            listener.getClass().getSimpleName();
            if (listener instanceof Entity) entity = (Entity) listener;
        }
    }

    public void setAnimation(String animationName, boolean isLoop) {
        setAnimation(PlatformService.hashString(animationName), isLoop);
    }

    public void setAnimation(int id, boolean isLoop) {
        // true maps to -1 (endless) and false to a single pass.
        setAnimation(id, isLoop ? -1 : 1);
    }

    public void setAnimationLooping(int id, boolean isLoop) {
        setAnimation(id, isLoop);
    }

    public void setAnimationByNameLooping(String animationName, boolean isLoop) {
        setAnimation(animationName, isLoop);
    }

    public void setAnimationByName(String animationName, int loopCount) {
        setAnimation(animationName, loopCount);
    }

    public void setAnimation(String animationName, int loopCount) {
        setAnimation(PlatformService.hashString(animationName), loopCount);
    }


    /**
     * @param animationId 动画id (名称)
     * @param loopCount   循环计数
     */
    public void setAnimation(int animationId, int loopCount) {
        // Only a different id stops the old animation's sounds and tells the listener; setting the
        // same id again just restarts it.
        if (this.animationId != animationId) {
            stopSound(this.animationId, animationId);
        }

        // 使用传入的属性值进行赋值操作
        this.animationId = animationId;
        this.loopCount = loopCount;
        loopsPlayed = 0;
        try {
            // Only track 0 is used. Spine loops it only for -1; finite counts are replayed by
            // onLoopComplete. An IllegalArgumentException here, such as for an id findAnimation
            // cannot find, is only logged, and animationId and loopCount keep their new values.
            animationState.setAnimation(0, findAnimation(animationId), loopCount == -1);
        } catch (IllegalArgumentException e) {
            Debug.print("ANIM: " + PlatformService.getStoredString(animationId) + " NOT FOUND IN entity: " + entity + " , skeleton path: " + skeletonPath);
        }
    }

    /**
     * 动画播放更改时候做的额外的工作
     */
    public final void stopSound(int oldAnimationId, int newAnimationId) {
        // Stops each tracked instance of the old animation's sounds and drops it from
        // playingSounds.
        if (soundIdsByAnimation != null && playingSounds != null) {
            int[] soundForAnim = soundIdsByAnimation.get(oldAnimationId);
            for (int i = 0; i < soundForAnim.length; i++) {
                Long instance = playingSounds.get(soundForAnim[i]);
                if (instance != null) {
                    SoundManager.stopSound(soundForAnim[i], instance);
                    playingSounds.remove(soundForAnim[i]);
                }
            }
        }

        // The listener hears every change, even when no sounds are configured.
        if (eventListener != null) {
            eventListener.animationStateChanged(oldAnimationId, newAnimationId);
        }
    }

    /**
     * 停止所有正在播放的声音
     */
    public void stopAllSounds() {
        if (playingSounds == null) {
            return;
        }
        // Stops every tracked instance and removes its entry while walking the map.
        Iterator<Integer> iterator = playingSounds.iterator2();
        while (iterator.hasNext()) {
            Integer soundId = iterator.next();

            Long val = playingSounds.get(soundId);

            if (val != null) {
                SoundManager.stopSound(soundId, val);
                iterator.remove();
            }
        }
    }

    /**
     * 处理声音 和 entity关联 等
     */
    public final void updateSoundVolumes() {
        // An entity is needed for its volumeScale. Finished instances are dropped, and the rest
        // get the entity's current scale.
        if (playingSounds == null || entity == null) {
            return;
        }

        Iterator<Integer> iterator = playingSounds.iterator2();

        while (iterator.hasNext()) {
            int soundId = iterator.next();

            long instanceId = playingSounds.get(soundId);
            Sound sound = SoundManager.getSound(soundId);
            float playerVolScale = entity.volumeScale;

            // A sound id that SoundManager has no sound for stays in the map untouched.
            if (sound != null && !sound.isPlaying(instanceId)) //Remove instance if it has stopped playing
            {
                iterator.remove();
            } else if (sound != null) {
                sound.updateVolume(instanceId, playerVolScale);
            }
        }
    }

    /**
     * 循环次数限定 Complete
     *
     * @param completedId
     * @param uninitializedTrack
     */
    public void onLoopComplete(int completedId, int uninitializedTrack) {
        // A loopCount of -1 means endless, and those completions are never counted. For a finite
        // count, each completion of the current animation restarts it as a single pass until the
        // count is reached. With loopCount 3, the first two completions restart it and the third
        // sets animationComplete, which the next update turns into one animationComplete call.
        // Completions of any other animation are ignored.
        if (loopCount != -1 && completedId == animationId) // Loop incomplete, Dont use trackIndex
        {
            loopsPlayed++;
            if (loopsPlayed < loopCount) {
                animationState.setAnimation(0, findAnimation(animationId), false);
            } else if (loopsPlayed == loopCount) {
                animationComplete = true;
            }
        }
    }

    public void onEvent(int trackIndex, Event event) {
        // The event's float value is the routing key: fixed values are checked first, then lookups
        // in eventDataMap, and anything unmatched goes to the listener.
        float eventTime = event.getFloat();
        // 783/786: 相机事件, 784/785: 忽略, 787: 震动
        if (eventTime == 783.0F || eventTime == 786.0F) {
            if (checkPolygon) {
                if (entity != null) {
                    // Camera events from an entity outside PolygonMap.paintRect are dropped;
                    // skeletons without an entity always play them.
                    if (!entity.isVisibleIn(PolygonMap.paintRect)) // Filter off-screen entities
                        return;
                }
                onCameraEvent(event);
            }
            return;
        }

        if (eventTime == 784.0F || eventTime == 785.0F)
            return;

        if (eventTime == 787.0F) {
            // The event string is split on commas and handed to the haptic trigger.
            Game.triggerHapticFromStrings(Utility.splitString(event.getString(), ","));
            return;
        }

        // Sound commands are consumed here, so handleCommandEvent sees only the remaining values.
        if (handleSoundEvent(eventTime)) // If an event sound exists, play it
            return;

        if (handleCommandEvent(eventTime))
            return;

        // Triggers additional events
        if (eventListener != null)
            eventListener.animationEvent(event.getInt(), eventTime, event.getString());
    }

    public final boolean handleCommandEvent(float eventTime) {
        // A value of 0 is never looked up, so such events reach the listener.
        if (eventDataMap != null && eventTime != 0 && eventDataMap.containsKey(eventTime)) {
            SpineEventData cmd = eventDataMap.get(eventTime);

            if (cmd.command == SpineEventData.Command.START_SLOW_MOTION) {
                ViewGameplay.playerQuery.reset();

                // Target scale, duration and ease come straight from the event data.
                ViewGameplay.setTimeScaleSmooth(cmd.value, cmd.duration, cmd.ease);

                return true;
            }
        }
        return false;
    }

    public final boolean handleSoundEvent(float eventTime) {
        // Without sound tables, every event goes on to the command and listener checks, sound
        // commands included.
        if (soundIdsByAnimation == null || playingSounds == null) {
            return false;
        }
        if (eventDataMap != null && eventTime != 0 && eventDataMap.containsKey(eventTime)) {
            SpineEventData cmd = eventDataMap.get(eventTime);

            // 停止播放声音事件
            if (cmd.command == SpineEventData.Command.STOP_SOUND) {
                int soundId = cmd.soundId;
                Long instance = playingSounds.get(soundId);

                if (instance != null) {
                    SoundManager.stopSound(soundId, instance);
                    playingSounds.remove(soundId); // 从当前的播放队列删除
                }
                // STOP_SOUND is consumed even when nothing was playing.
                return true;
            }

            float volume = cmd.volume; // 声音音量

            // 播放一次性的声音
            if (cmd.command == SpineEventData.Command.PLAY_SOUND && cmd.loops != -1) {
                int soundId = cmd.soundId;
                // Volume is scaled by entity.volumeScale when there is an entity; for example, 0.8
                // with a scale of 0.5 plays at 0.4.
                long instance = SoundManager.playSound(soundId, entity != null ? volume * entity.volumeScale : volume, false, "ONCE SPINE SOUND from " + entity + ", path: ");

                // An instance of -1 is not tracked, but the event is still consumed. One instance
                // is kept per sound id, and a later play of that id replaces it.
                if (instance != -1L) {
                    playingSounds.put(soundId, instance);
                }
                return true;
            }
            // 播放一个循环的声音
            if (cmd.command == SpineEventData.Command.PLAY_SOUND && cmd.loops == -1) {
                int soundId = cmd.soundId;
                Long currentInstance = playingSounds.get(soundId);

                // 同一个声音的循环已经在播放时不再重复播放
                if (currentInstance != null && SoundManager.isPlaying(soundId, currentInstance)) {
                    return true;
                }
                // Starts the loop at the scaled volume, then passes the unscaled event volume to
                // setInstanceVolume.
                long instance = SoundManager.playSound(soundId, entity != null ? volume * entity.volumeScale : volume, true, null);

                Sound sound = SoundManager.getSound(soundId);
                if (sound != null) {
                    sound.setInstanceVolume(instance, volume);
                }

                if (instance != -1L) {
                    playingSounds.put(soundId, instance);
                }

                return true;
            }
        }
        return false;
    }

    public final void onCameraEvent(Event event) {
        String entityName = null;

        // 调试时附带实体和动画名称
        if (Debug.enabled) {
            // Only in debug mode does a label of entity and animation name go along; otherwise it
            // is null.
            entityName = entity + ", anim: " + PlatformService.getStoredString(animationId);
        }
        playCameraEvent(event.getString(), entityName);
    }


    public final void playCameraEvent(String animation, String entityName) {
        // With one name, it picks that name or the name plus "2" with even odds, so "zoom" gives
        // "zoom" or "zoom2". With several comma-separated names, randomIntBelow picks one index.
        // The chosen name is hashed for CameraController.show.
        String[] split = Utility.splitString(animation, ",");

        if (split.length == 1) {
            CameraController.show(PlatformService.hashString((PlatformService.randomBoolean() ? split[0] + "2" : split[0])), entityName);
            return;
        }
        CameraController.show(PlatformService.hashString(split[PlatformService.randomIntBelow(split.length)]), entityName);
    }


    /**
     * 变速
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }


    public void setAnimationListener(AnimationEventListener listener) {
        setEventListener(listener);
    }

    /**
     * 效果: 两个动画之间的混合
     *
     * @param animationIndex 过度动画
     * @param to             过度到什么动画，也可以是一个混合动画
     * @param time           过度时间(混合)
     */
    public void activate(Animation animationIndex, Animation to, float time) {
        // The mix is stored in this skeleton's own AnimationStateData and is used when track 0
        // switches between the two animations.
        stateData.setMix(animationIndex, to, time);
    }

    /**
     * 设置两个动画之间的混合，并通知动画过渡监听
     *
     * @param fromAnimationId 从哪一个动画开始
     * @param toAnimationId   到哪一个动画结束
     * @param duration        混合时间
     */
    public void setMixAndNotify(int fromAnimationId, int toAnimationId, float duration) {
        // If either id has no animation, nothing is set and no one is notified; listeners are told
        // only after the mix is stored.
        Animation from = findAnimation(fromAnimationId);
        if (from == null)
            return;

        Animation to = findAnimation(toAnimationId);
        if (to == null)
            return;

        stateData.setMix(from, to, duration);

        if (getStateListeners() != null) {
            Iterator<SetStateListener> iterator = getStateListeners().iterator();
            while (iterator.hasNext()) {
                iterator.next().onMix(from, to, duration);
            }
        }
    }

    /**
     * 设置两个动画之间的混合
     *
     * @param fromAnimationId 从哪一个动画开始
     * @param toAnimationId   到哪一个动画结束
     * @param duration        混合时间
     */
    public void setMix(int fromAnimationId, int toAnimationId, float duration) {
        // Unlike setMixAndNotify, this passes findAnimation's results on without a null check and
        // tells no listeners.
        Animation from = findAnimation(fromAnimationId);
        Animation to = findAnimation(toAnimationId);
        stateData.setMix(from, to, duration);
    }

    public void setMixSilently(int fromAnimationId, int toAnimationId, float duration) {
        setMix(fromAnimationId, toAnimationId, duration);
    }

    public void setMixByName(String fromAnim, String toAnim, float duration) {
        setMix(fromAnim, toAnim, duration);
    }

    public void addSetStateListener(SetStateListener listener) {
        // The list is created on the first add; until then getStateListeners returns null.
        if (this.stateListeners == null)
            this.stateListeners = new ArrayList<>();
        this.stateListeners.add(listener);
    }

    /**
     * 清空监听对象
     */
    public void clearSetStateListeners() {
        if (stateListeners != null)
            stateListeners.clear();
    }

    public ArrayList<SetStateListener> getStateListeners() {
        return stateListeners;
    }

    /** Item skeletons attached to this one, which play what it plays; null when none. */
    public ArrayList<AddItemSlot> getAttachedSlots() {
        return attachedSlots;
    }

    public String getAnimationName() {
        return PlatformService.getStoredString(animationId);
    }

    public void setMix(String fromAnim, String toAnim, float duration) {
        // Names are resolved by AnimationStateData from the skeleton data, not through the hash
        // lookup.
        stateData.setMix(fromAnim, toAnim, duration);
    }

    /**
     * 全局的设置变速
     */
    public void setTimeScale(float timeScale) {
        // Negative values are made positive, so -2 runs like 2.
        this.timeScale = Math.abs(timeScale);
    }
}
