/*
 * Implements a destructible map object that loses health when bullets attach to it and can fire
 * switches as its HP falls past set levels. At zero health it explodes with sound plus either a
 * large VFX or coins and debris, followed by an explosion frame. The constructor loads shared CSV
 * defaults and reads per-instance map attributes. It then picks either a flat bitmap or a cached
 * Spine skeleton, using a key taken from the object's name, and builds the matching animation and
 * AABB collision. explode() is reached from bullet damage, contact, cinematic events and switches;
 * the later blast event either plays a death animation or removes the object. The config and
 * skeleton caches are static and shared by all instances.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.destructibles.DebrisPool;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

public class ExplosiveObject extends GameObject {

    /**
     * Shared CSV defaults, created lazily by loadConfig on first construction and read by
     * readAttributes for every attribute missing from the map.
     */
    public static ConfigrationAttributes configAttributes;
    public ExplosionFrame explosionFrame;
    public boolean exploded;
    public float explosionScale;
    public int explosionWidth, explosionHeight;
    public VFXData vfxData;
    public String typeName;
    public boolean ignoreEnemyBullets, ignoreEnemy;
    public boolean breakFromParent;
    public boolean hasDeathAnimation;
    public boolean ignoreBullets;
    public boolean flipX;
    public boolean flipY;
    /**
     * Maps each HP level from hpSwitchToActivate to its switch; hpThresholds keeps the same levels
     * in the order they were written and loses each one as it fires.
     */
    public DictionaryKeyValue<Float, Switch_v2> switchesByHp;
    public ArrayList<Float> hpThresholds;
    public Timer flashTimer;
    public String typeKey;
    public VFXData bigExplosionVfx;
    /**
     * Re-entry guard for release2, so a release that loops back through the base class returns at
     * once.
     */
    public boolean isReleasing = false;

    /**
     * Disposes the shared config before dropping it, so the next construction reloads the CSV.
     */
    public static void init(){
        if (configAttributes != null) configAttributes.dispose();
        configAttributes = null;
    }

    /**
     * Drops the shared config without disposing it and swaps in an empty skeleton cache.
     */
    public static void resetStatics(){
        configAttributes = null;
        skeletonCache = new DictionaryKeyValue<>();
    }

    /**
     * Order matters: config before attributes (which read its defaults), attributes before
     * loadImage (which reads typeName), loadImage before initAnimation (which reads useSpriteImage
     * and the skeleton it picked).
     */
    public ExplosiveObject(int id, EntityMapInfo mapInfo) {
        super(id, mapInfo);
        // imagePaths is an instance field with no initializer, so this directory scan and atlas
        // load run on each construction.
        if (imagePaths == null) {
            ArrayList<FileHandle> list = new ArrayList<>();
            GameGDX.instance.files.listFiles("Images/GameObjects/breakables/", list, false);
            imagePaths = new DictionaryKeyValue<>();
            bitmaps = new DictionaryKeyValue<>();
            for (int i = 0; i < list.size(); ++i) {
                imagePaths.put(list.get(i).nameWithoutExtension(), list.get(i).path());
            }

            // Images packed in the atlas are registered by region name
            Bitmap.loadAtlas("Images/GameObjects/breakables/package");
            // Every atlas region is also registered by name, with its own name as the path; a
            // region whose Bitmap fails to build keeps its path entry but gets no cached bitmap.
            Array regions = Bitmap.assetManager.get("Images/GameObjects/breakables/package.atlas").getRegions();
            for (int i = 0; i < regions.size; ++i) {
                String regionName = ((TextureAtlas.AtlasRegion) regions.get(i)).name;
                imagePaths.put(regionName, regionName);
                try {
                    bitmaps.put(regionName, new Bitmap("Images/GameObjects/breakables/" + regionName));
                } catch (Exception e) {
                    if (Game.isDebugLogging) e.printStackTrace();
                }
            }
            Debug.print("Asdas");
        }

        // Cleared before loadImage decides; it is only set to true there when a bitmap exists for
        // the type key or the skeleton fails to load.
        isReleasing = false;
        useSpriteImage = false;
        loadConfig();
        readAttributes(mapInfo.attributes);
        loadImage();
        initAnimation();
        explosionFrame = new ExplosionFrame();
        isTargetable = true;
        setOnGround = true;
    }

    /**
     * Disposes every cached skeleton and leaves the cache null; getSkeletonResources rebuilds it
     * on the next request.
     */
    public static void disposeSkeletonCache() {
        if (skeletonCache == null)return;
        for (Iterator<String> iterator = skeletonCache.iterator2(); iterator.hasNext();) {
            skeletonCache.get(iterator.next()).dispose();
        }
        if (skeletonCache != null) skeletonCache.clear();
        skeletonCache = null;
    }

    @Override
    public void handleAnimationEvent(int trackID, float animationTime, String eventName) {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onLateUpdate() {

    }

    @Override
    public void onReady() {
        // The bounds extend twice the animation's frame count times the X scale to each side of
        // position, and the current frame times the Y scale above and below.
        left = position.x - (animation.getFrameCount() * getScaleX()) * 2;
        right = position.x + (animation.getFrameCount() * getScaleX()) * 2;
        top = position.y - (animation.getCurrentFrame() * getScaleY()) * 1f;
        bottom = position.y + (animation.getCurrentFrame() * getScaleY()) * 1f;

    }

    @Override
    public void handleEvent(int event) {
        // With a death animation the collision is removed and afterDie plays, so the object stays
        // visible; without one it is detached and flagged for removal.
        if (event == Constants.EXPLOSIVE_OBJECT.blast) {
            if (hasDeathAnimation) {
                this.collision = null;
                animation.play(Constants.EXPLOSIVE_OBJECT.afterDie, false, -1);
            } else {
                detachFromParent();
                setRemoved(true);
            }
        }
    }

    @Override
    public boolean canInteractWith(GameObject other) {
        // Contact with an object of type 100, which is cast to Player, triggers explode(); the
        // method always returns false.
        if (other.typeId == 100) {
            Player player = (Player) other;
            explode();
        }

        // An off-screen object also triggers explode(), unless ignoreEnemy is set or its type is
        // 4003.
        if (other.isOffScreen && !ignoreEnemy && other.typeId != 4003) {
            explode();
        }

        return false;
    }

    @Override
    public void onTick() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void handleCinematicEvent(String eventID, String[] args, Cinematic cinematic) {
        switch (eventID) {
            case "explode":
                explode();
                break;
        }
    }

    @Override
    public void onAttachedTo(Entity entity, float otherSlope) {

        // flippedX holds the isImmune attribute or switch value here; while it is set, a static
        // entity is only notified with code 12 and no damage is taken.
        if (flippedX && entity != null && entity.isStatic) {
            entity.onChildAdded(12, this);
            return;
        }

        // Static entities whose bullet is on layer 2 take no damage; their bullet is notified with
        // code 12 unless ignoreEnemyBullets is set.
        if (entity.isStatic && isPlayerChild(entity)) {
            if(!ignoreEnemyBullets){
                entity.bullet.onChildAdded(12, this);
            }
            return;
        }

        // With ignoreBullets set, entities whose bullet is on layer 1 pass without sound or
        // damage.
        if (ignoreBullets && isEnemyChild(entity))
            return;

        SoundManager.playSound(229, volumeScale, false);
        // Damage is the entity's angle field (which readAttributes fills from "damage") times its
        // baseScale; for example angle 10 and baseScale 1.5 remove 15 HP.
        health -= (entity.angle * entity.baseScale);

        // Once exploded, hits still lower health and still check the thresholds below, but no
        // longer explode or flash.
        if (!exploded) {

            if (health <= 0) {
                explode();
            } else {
                onHit();
            }
        }

        // Levels are checked in the order they were written, and the loop stops at the first level
        // not yet reached. For "50-a,20-b", a drop to 30 fires a only, and a later drop to 10
        // fires b. Listing a lower level before a higher one holds the higher one back until the
        // lower one is reached.
        if (hpThresholds != null) {
            for (Iterator<Float> iterator = hpThresholds.iterator(); iterator.hasNext(); ) {
                Float value = iterator.next();
                if (health <= value) {
                    switchesByHp.get(value).activate();
                    iterator.remove();
                } else break;
            }
        }
    }

    /**
     * True only when a collision exists and has both zero width and zero height.
     */
    public final boolean isSettled() {
        return (collision != null && (collision.getWidth() == 0 && collision.getHeight() == 0));
    }

    public final void explode() {
        // Guards against repeat calls, since bullets, contact, switches and cinematics can all
        // call this.
        if (exploded) return;
        // The obj12 and obj13 keys get a random explosion sound and the big VFX scaled to five
        // times the X scale. Every other key gets a fixed sound, coins and debris.
        if (typeKey.equals("obj12") || typeKey.equals("obj13")) {
            SoundManager.playRandomExplosion();
            VFXData.createVFXAtPoint(bigExplosionVfx, position, false, 1, 0, 5 * getScaleX(), false, this, false, null);
        } else {
          SoundManager.play(224,false);

            // Between 5 and 8 coins are scattered within 100 units of position on each axis and
            // drawn five z-levels above the object.
            int count = PlatformService.random(5, 8);

            for (int i = 0; i < count; i++) {
                float x = PlatformService.random(-100, 100);
                float y = PlatformService.random(-100, 100);
                Entity coin = Coin.spawnCoin(position.x + x, position.y + y);

                if (coin != null)
                    coin.zOrder = zOrder + 5;
            }

            // Four separate debris spawns for the same type key.
            DebrisPool.spawn(this, typeKey, null);
            DebrisPool.spawn(this,typeKey,null);
            DebrisPool.spawn(this,typeKey,null);
            DebrisPool.spawn(this,typeKey,null);
        }
        // Playing the blast animation once makes the skeleton later raise the blast event that
        // handleEvent uses for the death animation or removal.
        if (!useSpriteImage) animation.play(Constants.EXPLOSIVE_OBJECT.blast, false, 1);

        // A nonzero explosionWidth spawns an explosion frame sized by width and height; otherwise
        // it uses a fixed 0.8 scale.
        if (explosionWidth != 0) {
            explosionFrame.spawnWithOffset(position, explosionWidth, explosionHeight, "playerExplosion", angle, vfxData, explosionScale);
        } else {
            explosionFrame.spawnWithScale(position, 0.8f, "playerExplosion", angle, vfxData, explosionScale);
        }

        // Health is forced to 0 and the collision layer changed so that later hits and contacts
        // stop registering on the normal layer.
        health = 0;
        collision.setLayer("ignoreCollisions");

        // The parent is notified with code 10 before any detach, and exploded is set only after
        // these calls.
        parent.onChildAdded(10, this);
        if (breakFromParent) {
            detachFromParent();
        }
        exploded = true;

        if (givesPowerUp)
            createPowerUp();
    }

    /**
     * True when the entity's bullet is on layer 2; isEnemyChild below checks layer 1 in the same
     * way.
     */
    public final boolean isPlayerChild(Entity entity) {
        return entity != null && entity.bullet != null && entity.bullet.layerIndex == 2;
    }

    public final boolean isEnemyChild(Entity entity) {
        return entity != null && entity.bullet != null && entity.bullet.layerIndex == 1;
    }

    @Override
    public void drawBody(PolygonSpriteBatch gLEssentials, Point cameraPoint) {
        if (collision != null) collision.draw(gLEssentials, cameraPoint);
        if (!useSpriteImage) {
            // The tint is set after drawing, so a colour change shows from the next draw onward.
            SpineSkeleton.draw(gLEssentials, animation.spineSkeleton.skeleton, cameraPoint);
            animation.spineSkeleton.skeleton.setColor(boundingBox);
        } else {
            // A sprite is drawn only while health is positive, centred by half the frame count and
            // half the current frame.
            if (health > 0) {
                Bitmap.drawBitmap(gLEssentials, animation.frames[animation.animationId][animation.frameIndex].image, position.x - animation.getFrameCount() / 2, position.y - animation.getCurrentFrame() / 2, cameraPoint);
            }
        }
    }

    @Override
    public void readEntitiesToDraw() {
        super.readEntitiesToDraw();
        loadHpSwitches();
        // Switch entities are looked up here, after the map's entities are in place, and the
        // object is placed ten z-levels below the current player.
        zOrder = ViewGameplay.playerQuery.get().zOrder - 10;
    }

    @Override
    public void drawBehind(PolygonSpriteBatch gLEssentials, Point cameraPoint) {
        drawDebugBounds(gLEssentials, cameraPoint);
        drawDebugPosition(gLEssentials, cameraPoint);
    }

    public boolean useSpriteImage;
    public DictionaryKeyValue<String, String> imagePaths;
    public DictionaryKeyValue<String, Bitmap> bitmaps;

    /**
     * Loads the CSV only once per reset of the static field.
     */
    public final void loadConfig() {
        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Player/ExplosiveObject.csv");
        }

    }

    public final void loadImage() {
        // Without a type attribute, the key is the part of the name after the first 't' and before
        // the first '.'. For example "bat3.x" gives "3". If the name has no 't', indexOf returns
        // -1, so the key starts at the beginning of the name.
        if (typeName == null) {
            if (name.contains(".")) {
                typeKey = name.substring(name.indexOf('t') + 1, name.indexOf('.'));
            } else {
                typeKey = name.substring(name.indexOf('t') + 1);
            }
            // An empty result falls back to the Barrel2 key.
            typeKey = typeKey.isEmpty() ? "Barrel2" : typeKey;
        } else {
            typeKey = typeName;
        }

        // Keys found among the breakables use a flat bitmap, loaded now if the atlas step did not
        // cache one.
        if (imagePaths.containsKey(typeKey)) {
            useSpriteImage = true;
            if (bitmaps.get(typeKey) == null) {
                bitmaps.put(typeKey, new Bitmap(imagePaths.get(typeKey)));
            }
        } else {
            // The skeleton goes through a shared static slot that initAnimation reads next; any
            // load failure falls back to sprite mode.
            try {
                BitmapCacher.spareSkeleton52 = ExplosiveObject.getSkeletonResources(typeKey);
            } catch (Exception e) {
                useSpriteImage = true;
            }
        }
    }

    public static DictionaryKeyValue<String, SkeletonResources> skeletonCache = new DictionaryKeyValue<>();

    /**
     * Skeletons are cached per type key, so objects of the same type share one loaded resource at
     * BitmapCacher.explosiveObjectScale.
     */
    public static SkeletonResources getSkeletonResources(String key) {
        if (skeletonCache == null) skeletonCache = new DictionaryKeyValue<>();

        SkeletonResources resources = skeletonCache.get(key);

        if (resources == null) {
            resources = new SkeletonResources("Images/GameObjects/ExplosiveObject/" + key, BitmapCacher.explosiveObjectScale);
            skeletonCache.put(key, resources);
        }
        return resources;
    }

    public void initAnimation() {

        // Sprite mode wraps the single cached bitmap in a one-frame animation; skeleton mode
        // applies scale and rotation to the root bone and starts the idle animation.
        if (useSpriteImage) {
            (animation = new FrameAnimation(this)).setBitmaps(new Bitmap[]{bitmaps.get(typeKey)}, 100);
        } else {
            animation = new SkeletonAnimation(this, BitmapCacher.spareSkeleton52);
            animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
            animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);
            animation.play(Constants.EXPLOSIVE_OBJECT.idle, false, -1);
        }

        ((CollisionAABB) (collision = new CollisionAABB(this, 10, 10))).setScale(getScaleX(), getScaleY());
        // A fixed 10 by 10 AABB scaled by the object's scale is created for both modes.
        collision.setLayer("explosiveObject");

        // Updating once here places the skeleton and collision before the first frame is drawn.
        animation.update();
        collision.update();


        if (!useSpriteImage) {
            // A death animation counts only when the skeleton defines afterDie; handleEvent reads
            // this flag.
            hasDeathAnimation = animation.spineSkeleton.findAnimation(Constants.EXPLOSIVE_OBJECT.afterDie) != null;
        }
    }

    public final void readAttributes(DictionaryKeyValue<String, String> properties) {
        //Read properties from file
        health = Float.parseFloat(properties.getOrDefault("HP", String.valueOf(configAttributes.hp)));
        maxHealth = health;
        // Map values take priority over CSV defaults. Damage is stored in angle,
        // maxDownwardVelocity in offsetY and gravity in offsetX.
        angle = Float.parseFloat(properties.getOrDefault("damage", String.valueOf(configAttributes.damage)));
        explosionScale = Float.parseFloat(properties.getOrDefault("explosionScale", String.valueOf(configAttributes.explosionScale)));
        offsetY = Float.parseFloat(properties.getOrDefault("maxDownwardVelocity", String.valueOf(configAttributes.maxDownwardVelocity)));
        offsetX = Float.parseFloat(properties.getOrDefault("gravity", String.valueOf(configAttributes.gravity)));
        // Either spelling enables ignoreBullets; a missing key parses as false.
        ignoreBullets = Boolean.parseBoolean(properties.get("ignoreBullet")) || Boolean.parseBoolean(properties.get("ignoreBullets"));
        // Width, height, ignoreEnemy and vfxType fall back to the CSV's raw attributes, and then
        // to a literal default.
        explosionWidth = Integer.parseInt(properties.getOrDefault("explosionWidth", configAttributes.attributes.getOrDefault("explosionWidth", "0")));
        explosionHeight = Integer.parseInt(properties.getOrDefault("explosionHeight", configAttributes.attributes.getOrDefault("explosionHeight", "0")));
        ignoreEnemy = Boolean.parseBoolean(properties.getOrDefault("ignoreEnemy", configAttributes.attributes.getOrDefault("ignoreEnemy", "false")));
        vfxData = VFXData.parseDefault(properties.getOrDefault("vfxType", configAttributes.attributes.getOrDefault("vfxType", "spine/inAirExplosionBIG")));

        if (properties.containsKey("type")) {
            typeName = properties.get("type");
        }
        flashTimer = new Timer(0.032f);

        ignoreEnemyBullets = Boolean.parseBoolean(properties.getOrDefault("ignoreEnemyBullets", "false"));
        breakFromParent = Boolean.parseBoolean(properties.getOrDefault("breakFromParentOnExplode", "false"));
        Boolean.parseBoolean(properties.getOrDefault("allowClimbing", "false"));
        // isImmune is stored in flippedX, which onAttachedTo and updateBody read as immunity.
        flippedX = Boolean.parseBoolean(properties.getOrDefault("isImmune", "false"));
        bigExplosionVfx = VFXData.parseDefault("sprite/big/big1");
    }

    @Override
    public void onSwitchFloat(Switch_v2 requiredSwitch, String type, float value) {
        switch (type) {
            case "explode":
                // A value of exactly 1 means true for every case; the string handler below uses
                // "true" in the same way.
                if (value == 1)
                    explode();
                break;

            case "isImmune":
                flippedX = value == 1;
                break;

            case "ignoreBullets":
                ignoreBullets = value == 1;
                break;
        }
    }

    @Override
    public void onSwitchString(Switch_v2 requiredSwitch, String type, String value) {
        switch (type) {
            case "explode":
                if (value.equals("true"))
                    explode();
                break;

            case "isImmune":
                flippedX = Boolean.parseBoolean(value);
                break;

            case "ignoreBullets":
                ignoreBullets = Boolean.parseBoolean(value);
                break;
        }
    }

    // Format: "hp-switchName,hp-switchName,..."
    public final void loadHpSwitches() {
        // Each entry is split at its first hyphen into an HP level and a switch entity name; for
        // example "50-doorA,20-doorB" gives levels 50 and 20. Any text after a second hyphen in an
        // entry is ignored.
        String hpSwitches = mapInfo.attributes.get("hpSwitchToActivate");

        if (hpSwitches != null) {
            hpThresholds = new ArrayList<>();
            switchesByHp = new DictionaryKeyValue<>();

            String[] temp = hpSwitches.split(",");

            for (String switchInfo : temp) {
                String[] parts = switchInfo.split("-");
                float hp = Float.parseFloat(parts[0]);
                Switch_v2 switch_v2 = (Switch_v2) PolygonMap.entities.get(parts[1]);
                switchesByHp.put(hp, switch_v2);
                hpThresholds.add(hp);
            }
        }
    }

    public final void onHit() {
        // A hit during a running flash is ignored, so rapid hits do not restart the tint.
        if (flashTimer.isRunning()) return;
        if(boundingBox != null) boundingBox.set(Enemy.hitTint);
        flashTimer.restart();
    }

    public final void updateFlash() {
        // The timer advances by skeletonSpeed; once the 0.032 duration passes, it stops and the
        // map's tint colour is restored.
        if (flashTimer.advance(skeletonSpeed)) {
            flashTimer.stop();

            //Stop flash effect
            boundingBox.set(mapInfo.tintColor[0], mapInfo.tintColor[1], mapInfo.tintColor[2], mapInfo.tintColor[3]);
        }
    }

    @Override
    public void updateBody() {
        updateFlash();
        if (!useSpriteImage) {
            // Flip is set again on every update; Y is applied inverted, so flipY false draws the
            // skeleton flipped vertically.
            animation.spineSkeleton.skeleton.setFlipX(flipX);
            animation.spineSkeleton.skeleton.setFlipY(!flipY);
        }

        animation.update();
        if (collision != null) collision.update();
        // The object counts as destroyed unless it is immune, ignores bullets, or has a settled
        // zero-size collision.
        isDestroyed = !(flippedX || ignoreBullets || isSettled());
    }

    @Override
    public void release2() {
        // The explosion frame and timer are released before the base release, and the cached
        // bitmaps are disposed after it.
        if(isReleasing) return;
        isReleasing = true;
        if (explosionFrame != null) explosionFrame.release2();
        explosionFrame = null;
        if (flashTimer != null) flashTimer.clearBusy();
        flashTimer = null;

        super.release2();

        isReleasing = false;
        // Each bitmap this instance cached is disposed and the maps are cleared and nulled.
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.keys().length; i++) {
                bitmaps.get((String) bitmaps.keys()[i]).dispose();
            }
            bitmaps.clear();
        }
        bitmaps = null;
        if (imagePaths != null) imagePaths.clear();
        imagePaths = null;
    }
}
