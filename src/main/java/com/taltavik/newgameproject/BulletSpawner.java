/*
 * Map entity that fires volleys of bullets set up from its map attributes. readAttributes parses
 * the settings and builds the interval timer and a template BulletData. updateBody follows the
 * parent bone and, when the timer's interval has passed, restarts the timer and calls fire. fire
 * works out one angle and x offset per bullet and hands each to spawnBullet, which fills a fresh
 * BulletData and passes it to the player or enemy bullet factory. The start and set methods all
 * route to start() or setSpawning(false), which set canShoot, reset the counter on start and drive
 * the shared timer.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A map object that fires bullets: every spawnInterval seconds it shoots simultaneousBullets
 * bullets, spread over angleRange degrees around its angle (all round with
 * omnidirectionalShoot), from its parentBone when it has one. Player spawners make player
 * bullets, the others enemy bullets (their start goes in BulletData's setParams slots).
 * maxNoOfBullets (-1: no limit) ends the firing.
 */
public class BulletSpawner extends GameObject {

    public enum PatternShootType {
        shapeExpand, circularExpand
    }

    /**
     * Factor that turns the offsets of a formation's points into the speed they fly apart with:
     * the bullet speed over their mean distance from the spawner.
     */
    public class SpreadCalculator {
        /**
         * Example: points (3,4) and (6,8) lie 5 and 10 away, 15 in total; with a bullet speed of
         * 10 and two points the factor is 10 * 2 / 15, about 1.33. An empty list, or points all at
         * the origin, give 0.
         */
        public Double calculateSpread(ArrayList<Point> points) {
            float total = 0;
            for (int i = 0; i < points.size(); i++) {
                total += Utility.distance(0, 0, points.get(i).x, points.get(i).y);
            }
            return total == 0 ? 0.0 : (double) (bulletData.velocityX * points.size() / total);
        }
    }

    /**
     * The three names refer to one Timer object, made in readAttributes.
     */
    public Timer timer, spawnTimer, durationTimer;
    public BulletData bulletData;
    public SpreadCalculator spreadCalculator = new SpreadCalculator();
    public PatternShootType patternShootType;
    /**
     * Set only when angles are listed; fire takes them in turn through getNext.
     */
    public NumberPool<Float> shootAngles;

    public Entity owner;
    public Bone parentBone;
    public SpineSkeleton parentSkeleton;
    public String parentBoneName;

    public boolean canShoot, savedCanShoot, isHalted, isDieSpawner;
    public boolean playerBullets, isAdditive, omnidirectionalShoot, aimAtPlayer, followsScroll, addRotationToAngle;
    public float angle, angleRange, spawnInterval, bulletSpeed, bulletDamage, bulletHealth;
    public float formationDelay, formationSpeed, formationRotationSpeed, offsetXGap;
    public int simultaneousBullets, maxNoOfBullets, bulletsFired, offsetXNoOfBullets;
    public String bulletAnimation;

    public BulletSpawner(EntityMapInfo mapInfo) {
        super(353, mapInfo);
        readAttributes(mapInfo.attributes);
    }

    /**
     * A second spawner with the settings of the given one, e.g. the one an enemy fires on death.
     */
    public BulletSpawner(BulletSpawner source) {
        // Reading the map attributes again gives the source's configured settings, not values
        // changed on it at run time; only owner and the bone links are copied over.
        this(source.mapInfo);
        owner = source.owner;
        parentBone = source.parentBone;
        parentSkeleton = source.parentSkeleton;
    }

    public final void readAttributes(DictionaryKeyValue<String, String> attributes) {
        canShoot = Boolean.parseBoolean(attributes.getOrDefault("activate", "false"));
        playerBullets = Boolean.parseBoolean(attributes.getOrDefault("playerBullets", "false"));
        isAdditive = Boolean.parseBoolean(attributes.getOrDefault("isAdditiveAnim", "false"));
        omnidirectionalShoot = Boolean.parseBoolean(attributes.getOrDefault("omnidirectionalShoot", "false"));
        aimAtPlayer = Boolean.parseBoolean(attributes.getOrDefault("aimAtPlayer", "false"));
        followsScroll = Boolean.parseBoolean(attributes.getOrDefault("followsScroll", "false"));
        addRotationToAngle = Boolean.parseBoolean(attributes.getOrDefault("addRotationToAngle", "false"));
        // Without an angle attribute the spawner's current rotation is used.
        angle = Float.parseFloat(attributes.getOrDefault("angle", "" + rotation));
        // A list of angles as the range (e.g. "80,85,90,95,100") gives the angles the bullets take.
        String range = attributes.getOrDefault("angleRange", "0");
        // A comma list leaves angleRange at 0 and is turned into shootAngles below.
        angleRange = range.contains(",") ? 0 : Float.parseFloat(range);
        spawnInterval = Float.parseFloat(attributes.getOrDefault("spawnInterval", "1"));
        bulletSpeed = Float.parseFloat(attributes.getOrDefault("bulletSpeedRange", "10"));
        bulletDamage = Float.parseFloat(attributes.getOrDefault("bulletDamage", "1"));
        bulletHealth = Float.parseFloat(attributes.getOrDefault("bulletHealth", "1"));
        simultaneousBullets = Integer.parseInt(attributes.getOrDefault("simultaneousBullets", "1"));
        maxNoOfBullets = Integer.parseInt(attributes.getOrDefault("maxNoOfBullets", "-1"));
        offsetXGap = Float.parseFloat(attributes.getOrDefault("offsetXGap", "0"));
        offsetXNoOfBullets = Integer.parseInt(attributes.getOrDefault("offsetXNoOfBullets", "0"));
        formationDelay = Float.parseFloat(attributes.getOrDefault("formationDelay", "-1"));
        formationSpeed = Float.parseFloat(attributes.getOrDefault("formationSpeed", "0"));
        formationRotationSpeed = Float.parseFloat(attributes.getOrDefault("formationRotationSpeed", "0"));
        parentBoneName = attributes.get("parentBone");
        bulletAnimation = attributes.getOrDefault("animation", "enemyBullet1");
        if (attributes.containsKey("patternShootType")) {
            // valueOf throws IllegalArgumentException for a name that is not one of the enum
            // constants.
            patternShootType = PatternShootType.valueOf(attributes.get("patternShootType"));
        }
        if (attributes.containsKey("shootAngles") || range.contains(",")) {
            // An explicit shootAngles attribute wins over a list given in angleRange.
            String[] parts = Utility.splitString(attributes.getOrDefault("shootAngles", range), ",");
            Float[] angles = new Float[parts.length];
            for (int i = 0; i < parts.length; i++) {
                angles[i] = Float.parseFloat(parts[i].trim());
            }
            shootAngles = new NumberPool<Float>(angles);
        }

        // Each call builds a new timer and a new template BulletData, so refresh replaces the
        // running timer.
        timer = spawnTimer = durationTimer = new Timer(spawnInterval);
        // A spawner the map activates fires from the start.
        if (canShoot) timer.restart();
        bulletData = new BulletData();
        bulletData.velocityX = bulletSpeed;
        bulletData.damage = (int) bulletDamage;
        bulletData.animationName = bulletAnimation;
    }

    public void start() {
        canShoot = true;
        bulletsFired = 0;
        timer.restart();
    }

    public void startShooting() {
        start();
    }

    public void startSpawning() {
        start();
    }

    public void activateSpawner() {
        start();
    }

    /**
     * Starts firing for the entity of the given name, e.g. the enemy this spawner belongs to.
     */
    public void activate(String ownerName) {
        // Each call adds another prefix: activating twice for "boss" turns "s" into "boss_boss_s".
        // Bullets carry this name through data.name.
        name = ownerName + "_" + name;
        start();
    }

    public void refresh() {
        // Also puts canShoot back to the map's activate value.
        readAttributes(mapInfo.attributes);
        bulletsFired = 0;
    }

    public void setSpawning(boolean spawning) {
        if (spawning) {
            start();
        } else {
            canShoot = false;
            timer.stop();
        }
    }

    public void setFiring(boolean firing) {
        setSpawning(firing);
    }

    public void setEnabled(boolean enabled) {
        setSpawning(enabled);
    }

    public void setActive(boolean active) {
        setSpawning(active);
    }

    public void stopFiring() {
        setSpawning(false);
    }

    /**
     * Finds parentBone by its name on parentSkeleton and moves the spawner onto it.
     */
    public void attachToParentBone() {
        if (parentSkeleton != null && parentBoneName != null) {
            // Looked up again on every update; an unknown name leaves parentBone null and the
            // spawner where it was.
            parentBone = parentSkeleton.skeleton.findBone(parentBoneName);
        }
        if (parentBone != null) {
            position.set(parentBone.getWorldX(), parentBone.getWorldY());
        }
    }

    @Override
    public void updateBody() {
        attachToParentBone();
        // The timer advances by skeletonSpeed only while the spawner can shoot and is not halted.
        if (!canShoot || isHalted || !timer.advance(skeletonSpeed)) {
            return;
        }
        // Restarted before firing, so the next volley comes one interval after this one.
        timer.restart();
        fire();
        // Checked only after a whole volley, so the count can pass the limit: maxNoOfBullets 5
        // with 3 bullets per volley stops after 6.
        if (maxNoOfBullets != -1 && bulletsFired >= maxNoOfBullets) {
            setSpawning(false);
        }
    }

    public final void fire() {
        float baseAngle = angle;
        if (aimAtPlayer && ViewGameplay.playerQuery != null && ViewGameplay.playerQuery.getPlayer() != null) {
            Point target = ViewGameplay.playerQuery.getPosition();
            // The aimed angle replaces angle for the ring, spread and random branches; listed
            // shootAngles do not use it.
            baseAngle = -Utility.atan2Degrees(target.x - position.x, target.y - position.y);
        }
        for (int i = 0; i < simultaneousBullets; i++) {
            float shotAngle;
            if (omnidirectionalShoot) {
                // Even ring: 4 bullets from base 0 go at 0, 90, 180 and 270.
                shotAngle = baseAngle + 360f * i / simultaneousBullets;
            } else if (shootAngles != null) {
                // One listed angle per bullet, in list order; addRotationToAngle adds the
                // spawner's rotation.
                shotAngle = shootAngles.getNext() + (addRotationToAngle ? rotation : 0);
            } else if (simultaneousBullets > 1) {
                // Fan from edge to edge: angleRange 60, 3 bullets and base 90 give 60, 90 and 120.
                shotAngle = baseAngle - angleRange / 2 + angleRange * i / (simultaneousBullets - 1);
            } else {
                // A single bullet gets a random angle up to half the range on either side.
                shotAngle = baseAngle + PlatformService.randomFloat(-angleRange / 2, angleRange / 2);
            }
            // Lines bullets up across x in groups of offsetXNoOfBullets centred on the spawner: 3
            // per group with gap 10 give -10, 0 and 10, then -10 again for the fourth bullet.
            float offsetX = offsetXNoOfBullets > 0 ? (i % offsetXNoOfBullets - (offsetXNoOfBullets - 1) / 2f) * offsetXGap : 0;
            spawnBullet(position.x + offsetX, position.y, shotAngle);
            bulletsFired++;
        }
    }

    public final void spawnBullet(float x, float y, float shotAngle) {
        // A new BulletData per bullet, since each carries its own position and angle; the
        // bulletData field is not used here.
        BulletData data = new BulletData();
        // The bullets move by their direction times their speed (curveX).
        // The damage rides in the bullet's angle (velocityX), which a hit hands to the target.
        data.setParams(x, y, Utility.cosDegrees(shotAngle), -Utility.sinDegrees(shotAngle),
                getScaleX(), getScaleY(), shotAngle, bulletDamage, false, zOrder);
        data.curveX = bulletSpeed;
        data.curveY = bulletHealth;
        // No lifespan (CustomBullet reads -1 as none): a bullet flies until it hits or leaves the screen.
        data.timer = -1;
        data.damage = (int) bulletDamage;
        data.animationName = bulletAnimation;
        // The trail type is the hash of the animation name, so bullets with the same animation
        // share a trail.
        data.trailType = PlatformService.hashString(bulletAnimation);
        data.targetEntity = owner;
        data.isAdditive = isAdditive;
        data.name = name;
        if (playerBullets) {
            PlayerCustomBullet.spawn(data);
        } else {
            CustomBullet.obtain(data);
        }
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public boolean canInteractWith(GameObject other) {
        // Never interacts with other objects; the spawner only spawns.
        return false;
    }

    @Override
    public void handleAnimationEvent(int event, float time, String value) {
    }

    @Override
    public void handleEvent(int animationId) {
    }

    @Override
    public void onReset() {
        // Only the count is reset; canShoot and the timer keep their state.
        bulletsFired = 0;
    }

    @Override
    public void onTick() {
    }

    @Override
    public void drawBody(PolygonSpriteBatch batch, Point p) {
    }
}
