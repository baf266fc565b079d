/*
 * Polygon collider built from a map layer. The layer name and property dictionary become flag bits
 * and booleans, and the vertices are kept as points relative to a shared position array. World
 * coordinates are formed on the fly as local point plus position. Several queries first check the
 * cached minX, maxX, minY and maxY box to reject far-off shapes cheaply. The movement methods
 * (setPosition, moveInMap, rotateAround, updateBounds) keep position, center, the cached box and
 * child points in step, and moveInMap also re-registers the collider in the map grid. processPolys
 * walks a loaded list and hands colliders to their owner entities. Queries share the scratch
 * points pointA to pointD, so each call overwrites what an earlier call left there.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

/**
 * Each FLAG_ constant below is a distinct power of two from 1 to 32768, so several can be OR-ed
 * into flags and tested with a bitwise AND. (int) Math.pow is exact for these small powers.
 */
public class CollisionPoly extends Collision {

    /**
     * Layer name contains deathCollider
     */
    public static final int FLAG_DEATH = (int) Math.pow(2, 0);

    /**
     * Has property ignorePlayerBullets
     */
    public static final int FLAG_IGNORE_PLAYER_BULLETS = (int) Math.pow(2, 1);

    /**
     * Layer name contains hurtCollider
     */
    public static final int FLAG_HURT = (int) Math.pow(2, 2);

    /**
     * Layer name contains polyCollider
     */
    public static final int FLAG_POLY = (int) Math.pow(2, 3);

    /**
     * Has property ignoreEnemy
     */
    public static final int FLAG_IGNORE_ENEMY = (int) Math.pow(2, 4);

    /**
     * Has property ignorePlayer
     */
    public static final int FLAG_IGNORE_PLAYER = (int) Math.pow(2, 5);

    /**
     * Has property ignoreShadow
     */
    public static final int FLAG_IGNORE_SHADOW = (int) Math.pow(2, 6);

    /**
     * Has property dontPatrol
     */
    public static final int FLAG_DONT_PATROL = (int) Math.pow(2, 7);

    /**
     * Has property ignoreEnemySide
     */
    public static final int FLAG_IGNORE_ENEMY_SIDE = (int) Math.pow(2, 8);

    /**
     * Reserved
     */
    public static final int FLAG_RESERVED_9 = (int) Math.pow(2, 9);

    /**
     * Has property ignoreBullets
     */
    public static final int FLAG_IGNORE_BULLETS = (int) Math.pow(2, 10);

    /**
     * Layer name contains hurtNoCollisionCollider
     */
    public static final int FLAG_HURT_NO_COLLISION = (int) Math.pow(2, 11);

    /**
     * Has property ignoreEnemyBullets
     */
    public static final int FLAG_IGNORE_ENEMY_BULLETS = (int) Math.pow(2, 12);

    /**
     * Has property killVFX
     */
    public static final int FLAG_KILL_VFX = (int) Math.pow(2, 13);

    /**
     * Has property ignorePowerUps
     */
    public static final int FLAG_IGNORE_POWER_UPS = (int) Math.pow(2, 14);

    /**
     * Has property ignoreRisingBullets
     */
    public static final int FLAG_IGNORE_RISING_BULLETS = (int) Math.pow(2, 15);

    /**
     * Indices of the map grid cells this collider was last inserted into. moveInMap removes the
     * collider's id from each of them, so this must be non-null before a move. The copy
     * constructor shares the same array with its source.
     */
    public int[] mapIndices;

    /**
     * Bit set of FLAG_ values filled by parseFlags; it stays zero when the constructor gets null
     * properties.
     */
    public int flags;

    /**
     * Set by parseFlags only for death, hurt or no-collision-hurt layers whose name also contains
     * shock.
     */
    public boolean shock;

    public boolean isHurt;

    public boolean isNoCollisionHurt;

    public boolean isBossOrFish;

    public boolean isDeath;

    public boolean ignoresTop;

    public boolean ignoresTopAndSide;

    public boolean ignoresEnemy;

    public boolean ignoresPlayer;

    public boolean ignoresBullets;

    public boolean ignoresRisingBullets;

    public boolean ignoresShadow;

    public boolean ignoresEnemySide;

    public boolean dontSpawn;

    public boolean isKillVfx;

    public boolean forcesHammerCollision;

    public boolean forcesChaserHammer;

    public boolean obstructsHandGrenade;

    public boolean obstructsAirStrikeBomb;

    public float slideStartX;

    public float slideStartY;

    public float slidingSpeed;

    /**
     * Read only by debugDraw, which then prints a warning text next to the collider.
     */
    public boolean tooManySides;
    /**
     * Set for the collider of a moving decoration.
     */
    public boolean isMoving;

    /**
     * World anchor: index 0 is x and index 1 is y. The copy constructor also reads index 2, so
     * arrays passed in need at least three entries. The constructor keeps the caller's array
     * itself, not a copy, so writes to it from outside move the collider.
     */
    public float[] position;

    /**
     * Scratch points reused by the geometry queries to avoid allocation. Any query may overwrite
     * them, so their values mean something only inside the method that set them.
     */
    public Point pointA = new Point();

    public Point pointB = new Point();

    public Point pointC = new Point();

    public Point pointD = new Point();

    public Point pointE = new Point();

    /**
     * Starts at the position and is shifted with it by setPosition and moveInMap. rotateAround
     * rotates this point, not position, and stores the result in position.
     */
    public Point center;

    /**
     * localPoints are vertex offsets from position and are what every query uses. originalPoints
     * keep the unrotated shape, so updateBounds(float) rotates from them each time and repeated
     * rotations do not pile up.
     */
    public Point[] localPoints, originalPoints;

    public boolean disposed = false;

    public SnakeCollision snakeCollision;

    public DecorationPolygonMoving movingDecoration;

    public GameObject attachedObject;

    /**
     * Extra world points carried along by setPosition. updateBounds(float) transforms them once
     * and then clears the list.
     */
    public ArrayList<Point> childPoints = new ArrayList<>();

    /**
     * Damage read from the damage property for hurt layers, 1 if the key is absent.
     */
    public int damage;

    /**
     * World-space bounding box. overlapsRect, overlapsBounds and containsPoint2 compare against it
     * strictly, so touching edges count as outside.
     */
    public float minX, maxX, minY, maxY;
    /**
     * Set from the priority property through setPriority.
     */
    public float priority;

    public DictionaryKeyValue<String, String> properties;

    public ArrayList<Player> players;
    public boolean isSkippable;

    /**
     * Result list reused by findIntersections and created lazily; debugDraw replaces it with an
     * empty list on each call.
     */
    public ArrayList<Point> hitPoints;

    /**
     * Order matters here. layerName and properties are set before parseFlags, which reads both,
     * and the point arrays are sized before initPoints fills them. The min and max arguments are
     * stored as given, in world space, and are not recomputed from the points. poly is set to this
     * so that overlaps, called on another collider, can detect a polygon through other.poly.
     */
    public CollisionPoly(String layerName, float[] position, float[][] localPoints, float minX, float maxX, float minY, float maxY, DictionaryKeyValue<String, String> properties) {
        // Ids come from a shared static counter, so each new collider, copies included, gets a new
        // id; grid cells remove colliders by this id.
        this.id = Collision.nextId++;
        this.layerName = layerName;
        this.position = position;
        this.center = new Point(this.position[0], this.position[1]);
        this.localPoints = new Point[localPoints.length];
        this.originalPoints = new Point[localPoints.length];
        this.properties = properties;
        this.players = new ArrayList<>();
        // With null properties no flags are parsed. processPolys reads properties directly, so any
        // collider passed to it needs a dictionary.
        if (this.properties != null) {
            parseFlags(this.properties);
        }
        initPoints(localPoints);
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.poly = this;
    }

    /**
     * Process the Polygons with respect to the owner entity they belong to.
     */
    public static void processPolys(ArrayList<CollisionPoly> collisionPolygons) {
        // Uses an index loop because matching colliders are removed mid-loop. The i-- after a
        // removal makes the element that shifted into slot i get visited next.
        for (int i = 0; i < collisionPolygons.size(); i++) {
            CollisionPoly collisionPoly = collisionPolygons.get(i);
            // The upper-cased name is only used in the debug print; the checks below use the
            // original name.
            String layerName = collisionPoly.layerName.toUpperCase();
            String belongsTo = collisionPoly.properties.get("belongsTo");
            // The owner is looked up by the belongsTo property. If the lookup yields null, the
            // collider is left alone unless it is an overlap collider.
            Entity belongsToEntity = PolygonMap.entities.get(belongsTo);
            Debug.print("Collider: " + layerName + " belongsTo: " + belongsToEntity, (short) 1);
            // Overlap colliders do not stay in the list. Their points go to the parent decoration,
            // which must be a DecorationPolygon or the cast fails.
            if (collisionPoly.layerName.contains("decoOverlapPlayerCollider")) {
                //Map the points to the Local of the parent Polygon
                DecorationPolygon parent = (DecorationPolygon) belongsToEntity;
                for (int j = 0; j < collisionPoly.localPoints.length; j++) {
                    // Rebases each point from this collider's position to the parent's: local
                    // minus (parent minus collider). Example: collider at (100,50), parent at
                    // (80,40), point (5,5) becomes (25,15), which is the same world point (105,55)
                    // seen from the parent.
                    collisionPoly.localPoints[j].x -= parent.position.x - collisionPoly.position[0];
                    collisionPoly.localPoints[j].y -= parent.position.y - collisionPoly.position[1];
                }
                parent.collisionPoints = collisionPoly.localPoints;
                collisionPolygons.remove(collisionPoly);
                i--;
                continue;
            }
            // Other colliders are attached to moving decorations or set on GUI buttons; any other
            // owner type is ignored.
            if (belongsToEntity != null) {
                if (belongsToEntity instanceof DecorationPolygonMoving) {
                    ((DecorationPolygonMoving) belongsToEntity).attachCollisionPoly(collisionPoly);
                } else if (belongsToEntity instanceof GUIButtonAbstract) {
                    ((GUIButtonAbstract) belongsToEntity).setCollider(collisionPoly);
                }
            }
        }
    }

    /**
     * @return True if Poly intersects with Line.
     */
    public boolean intersectsSegment(Point p0, Point p1) {
        // The increment happens inside the body. Java evaluates arguments left to right, so the
        // first point reads vertex i, then ++i moves to the next vertex, and the modulo wraps the
        // last edge back to vertex 0. The loop ends once i reaches the vertex count. Two new
        // Points are allocated per edge.
        for (int i = 0; i < localPoints.length; ) {
            if (Utility.segmentsIntersect(p0, p1,
                    new Point(localPoints[i].x + position[0],
                            localPoints[i].y + position[1]),
                    new Point(localPoints[++i % localPoints.length].x + position[0],
                            localPoints[i % localPoints.length].y + position[1]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True if Poly intersects with Line.
     */
    public boolean intersectsLine(float x1, float y1, float x2, float y2) {
        // The cheap test against the cached box runs first. Only if it passes are the scratch
        // points loaded and every edge checked exactly.
        if (this.segmentTouchesBounds(x1, y1, x2, y2)) {
            this.pointA.set(x1, y1);
            this.pointB.set(x2, y2);
            return this.intersectsSegment(this.pointA, this.pointB);
        }
        return false;
    }

    /**
     * @return True if collider bound intersects with the Rect
     */
    public boolean overlapsRect(Rect rect) {
        // Strict comparisons, with top as the smaller y. Example: a collider spanning x 0..10
        // against a rect with left 10 gives 0 < right but 10 > 10 is false, so touching edges do
        // not overlap.
        return (this.minX < rect.right) && (this.maxX > rect.left) && (this.minY < rect.bottom) && (this.maxY > rect.top);
    }

    /**
     * Parses properties of collision poly
     */
    public final void parseFlags(DictionaryKeyValue<String, String> properties) {
        // The layer-name checks form one else-if chain, so only the first match applies. A name
        // containing both deathCollider and hurtCollider is only a death collider and gets no
        // damage.
        if (Utility.containsIgnoreCase(layerName, "deathCollider")) {
            isDeath = true;
            flags |= FLAG_DEATH;
            if (Utility.containsIgnoreCase(layerName, "shock")) {
                shock = true;
            }
        } else if (Utility.containsIgnoreCase(layerName, "polyCollider")) {
            flags |= FLAG_POLY;
        } else if (Utility.containsIgnoreCase(layerName, "hurtNoCollisionCollider")) {
            isNoCollisionHurt = true;
            flags |= FLAG_HURT_NO_COLLISION;
            // parseInt throws on a non-numeric damage value; an absent key defaults to 1.
            damage = Integer.parseInt(properties.getOrDefault("damage", "1"));
            if (Utility.containsIgnoreCase(layerName, "shock")) {
                shock = true;
            }
        } else if (Utility.containsIgnoreCase(layerName, "hurtCollider")) {
            isHurt = true;
            flags |= FLAG_HURT;
            damage = Integer.parseInt(properties.getOrDefault("damage", "1"));
            if (Utility.containsIgnoreCase(layerName, "shock")) {
                shock = true;
            }
        } else if (Utility.containsIgnoreCase(layerName, "bossCollider") || Utility.containsIgnoreCase(layerName, "fishCollider")) {//special case
            isBossOrFish = true;
        }

        // The property checks below test only whether the key is present. A key with any value,
        // even false, turns its option on.
        if (properties.containsKey("ignoreTopAndSideCollision")) {
            ignoresTopAndSide = true;
        }

        if (properties.containsKey("ignoreTopCollision")) {
            ignoresTop = true;
        }

        if (properties.containsKey("ignoreEnemy")) {
            ignoresEnemy = true;
            flags |= FLAG_IGNORE_ENEMY;
        }

        if (properties.containsKey("ignorePlayerBullets")) {
            flags |= FLAG_IGNORE_PLAYER_BULLETS;
        }

        if (properties.containsKey("forceChaserHammerCollision")) {
            forcesHammerCollision = true;
        }

        if (properties.containsKey("obstructAirStrikeBomb")) {
            obstructsAirStrikeBomb = true;
        }

        if (properties.containsKey("obstructPlayerHandGrenade")) {
            obstructsHandGrenade = true;
        }

        if (properties.containsKey("ignorePlayer")) {
            ignoresPlayer = true;
            flags |= FLAG_IGNORE_PLAYER;
        }
        if (properties.containsKey("ignoreBullets")) {
            ignoresBullets = true;
            flags |= FLAG_IGNORE_BULLETS;
        }

        if (properties.containsKey("ignorePowerUps")) {
            flags |= FLAG_IGNORE_POWER_UPS;
        }

        if (properties.containsKey("ignoreRisingBullets")) {
            ignoresRisingBullets = true;
            flags |= FLAG_IGNORE_RISING_BULLETS;
        }

        // ignoreShadow, dontPatrol, ignoreEnemySide, ignorePlayerBullets, ignorePowerUps and
        // ignoreEnemyBullets are recorded only in flags, with no matching boolean set here.
        if (properties.containsKey("ignoreShadow")) {
            flags |= FLAG_IGNORE_SHADOW;
        }

        if (properties.containsKey("dontPatrol")) {
            flags |= FLAG_DONT_PATROL;
        }

        if (properties.containsKey("ignoreEnemySide")) {
            flags |= FLAG_IGNORE_ENEMY_SIDE;

        }
        // containsKey already holds here, so the 0 default of getOrDefault is never used.
        // parseFloat throws on a non-numeric value.
        if (properties.containsKey("priority")) {
            this.setPriority(Float.parseFloat(properties.getOrDefault("priority", "0")));
        }

        if (properties.containsKey("skippable")) {

        }
        if (properties.containsKey("playerSlidingSpeed")) {
            // Read only when the key is present; otherwise slidingSpeed keeps its default of 0.
            slidingSpeed = Float.parseFloat(properties.get("playerSlidingSpeed"));
        }


        if (properties.containsKey("ignoreEnemyBullets")) {
            flags |= FLAG_IGNORE_ENEMY_BULLETS;
        }

        // killVFX only sets bits and booleans and never clears them. It turns on the enemy,
        // player, bullet and enemy-bullet ignores whatever the separate keys said.
        if (properties.containsKey("killVFX")) {
            isKillVfx = true;
            ignoresEnemy = ignoresPlayer = ignoresBullets = true;
            flags |= FLAG_IGNORE_ENEMY | FLAG_IGNORE_PLAYER | FLAG_IGNORE_BULLETS | FLAG_IGNORE_ENEMY_BULLETS | FLAG_KILL_VFX;
        }
        if (properties.containsKey("dontSpawn")) {
            dontSpawn = true;
        }

    }

    /**
     * Rotates a collision poly by degrees.
     *
     * @param forDegree degrees to rotate
     */
    public void updateBounds(float forDegree) {
        // Rotation is absolute because localPoints are rebuilt from originalPoints by forDegree.
        // Calling this with 30 twice leaves the shape at 30 degrees, not 60.
        Utility.rotatePointsAroundOrigin(originalPoints, forDegree, localPoints);

        //update child points also
        float cosR = Utility.cosDegrees(forDegree);
        // Sine and cosine are computed once and shared by every child point.
        float sinR = Utility.sinDegrees(forDegree);

        for (int i = 0; i < childPoints.size(); i++) {
            Point child = childPoints.get(i);
            float affineX = Utility.affineX(position[0], position[1], child.x, child.y, sinR, cosR);
            float affineY = Utility.affineY(position[0], position[1], child.x, child.y, sinR, cosR);
            child.x = affineX;
            child.y = affineY;
        }
        // Child points are transformed only once and then dropped, so later moves no longer carry
        // them.
        childPoints.clear();

        // Bounds are recomputed from the rotated points, seeded with vertex 0, so an empty polygon
        // throws here. The result is shifted by position into world space.
        float lastMinX = localPoints[0].x;
        float lastMaxX = localPoints[0].x;
        float lastMinY = localPoints[0].y;
        float lastMaxY = localPoints[0].y;
        for (int i = 1; i < localPoints.length; i++) {
            lastMinX = Math.min(lastMinX, localPoints[i].x);
            lastMaxX = Math.max(lastMaxX, localPoints[i].x);
            lastMinY = Math.min(lastMinY, localPoints[i].y);
            lastMaxY = Math.max(lastMaxY, localPoints[i].y);
        }
        this.minX = lastMinX + position[0];
        this.maxX = lastMaxX + position[0];
        this.minY = lastMinY + position[1];
        this.maxY = lastMaxY + position[1];
    }

    /**
     * Moves the anchor by rotating center about origin by forAngle and storing the result in
     * position. It then rotates the shape by the same angle through updateBounds(float). center
     * itself is not changed here.
     */
    public void rotateAround(Point origin, float forAngle) {
        float rotatedX = Utility.rotatedX(origin.x, origin.y, center.x, center.y, forAngle);
        float rotatedY = Utility.rotatedY(origin.x, origin.y, center.x, center.y, forAngle);
        position[0] = rotatedX;
        position[1] = rotatedY;
        updateBounds(forAngle);
    }

    /**
     * Shifts everything by the difference from the old position. center, the cached box and child
     * points move by the same delta, while localPoints, being relative, need no change. Example:
     * moving from (10,10) to (15,8) shifts everything by (5,-2). The grid cells in mapIndices are
     * not updated here, unlike moveInMap.
     */
    public void setPosition(float x, float y) {
        float oldX = position[0];
        float oldY = position[1];
        position[0] = x;
        position[1] = y;
        float changeX = position[0] - oldX;
        float changeY = position[1] - oldY;
        center.x += changeX;
        center.y += changeY;
        minX += changeX;
        maxX += changeX;
        minY += changeY;
        maxY += changeY;

        for (int i = 0; i < childPoints.size(); i++) {
            Point cp = childPoints.get(i);
            cp.x += changeX;
            cp.y += changeY;
        }
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    /**
     * Moves within the map returned by PolygonMap.getInstance().
     */
    public void move(float stepX, float stepY) {
        this.moveInMap(stepX, stepY, PolygonMap.getInstance());
    }

    public void moveInMap(float stepX, float stepY, PolygonMap map) {
        // Unregisters this id from each cell recorded at the last insert before stepping. The
        // position, center and bounds then shift by the step, and grid.insert registers the
        // collider again at its new place.
        for (int i = 0; i < mapIndices.length; i++) {

            map.grid.getCell(mapIndices[i]).getPolygons().remove(id);
        }

        position[0] += stepX;
        position[1] += stepY;
        center.x += stepX;
        center.y += stepY;
        minX += stepX;
        maxX += stepX;
        minY += stepY;
        maxY += stepY;

        map.grid.insert(this);
    }

    /**
     * Recomputes the world bounds from localPoints and re-registers in the grid when a map exists.
     * Seeding with vertex 0 makes min equal max at first, so the else-if is enough: a value below
     * the current min can never also be above the current max.
     */
    public void recalculateBounds() {
        this.minX = this.localPoints[0].x;
        this.maxX = this.localPoints[0].x;
        this.minY = this.localPoints[0].y;
        this.maxY = this.localPoints[0].y;

        for (int i = 0; i < this.localPoints.length; i++) {
            if (this.minX > this.localPoints[i].x) {
                this.minX = this.localPoints[i].x;
            } else if (this.maxX < this.localPoints[i].x) {
                this.maxX = this.localPoints[i].x;
            }
            if (this.minY > this.localPoints[i].y) {
                this.minY = this.localPoints[i].y;
            } else if (this.maxY < this.localPoints[i].y) {
                this.maxY = this.localPoints[i].y;
            }
        }
        this.minX += this.position[0];
        this.maxX += this.position[0];
        this.minY += this.position[1];
        this.maxY += this.position[1];

        // Without a map instance the bounds are still updated but nothing is inserted.
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().grid.insert(this);
        }
    }

    @Override
    public void dispose() {
        // disposed is set before anything is released, so a second call returns at once. After
        // disposal, position, localPoints and the scratch points are null, and any geometry query
        // would throw.
        if (disposed) {
            return;
        }
        disposed = true;
        position = null;
        localPoints = null;
        properties = null;
        // Owned helper objects are released and their references cleared, so this method releases
        // each of them at most once.
        if (snakeCollision != null) {
            snakeCollision.release2();
        }
        snakeCollision = null;

        if (movingDecoration != null) {
            movingDecoration.release2();
        }
        movingDecoration = null;
        if (pointA != null) {
            pointA.dispose();
        }
        pointA = null;
        if (pointB != null) {
            pointB.dispose();
        }
        pointB = null;
        if (pointC != null) {
            pointC.dispose();
        }
        pointC = null;
        if (pointD != null) {
            pointD.dispose();
        }
        pointD = null;
        if (pointE != null) {
            pointE.dispose();
        }
        pointE = null;
        originalPoints = null;
        if (center != null) {
            center.dispose();
        }
        center = null;
        if (attachedObject != null) {
            attachedObject.release2();
        }
        attachedObject = null;

        // Child and hit points are disposed one by one, skipping null entries, before their lists
        // are dropped.
        if (childPoints != null) {
            for (int i = 0; i < childPoints.size(); i++) {
                if (childPoints.get(i) != null) {
                    childPoints.get(i).dispose();
                }
            }
            childPoints.clear();
        }
        childPoints = null;

        if (hitPoints != null) {
            for (int i = 0; i < hitPoints.size(); i++) {
                if (hitPoints.get(i) != null) {
                    hitPoints.get(i).dispose();
                }
            }
            hitPoints.clear();
        }
        hitPoints = null;
        super.dispose();
        disposed = true;
    }

    @Override
    public float getMaxY() {
        return maxY;
    }

    @Override
    public float getHeight() {
        // Height of the cached world box.
        return maxY - minY;
    }

    @Override
    public float getMinX() {
        return minX;
    }

    @Override
    public ArrayList<Point> findIntersections(Point start, Point end) {
        // The same list is cleared and returned on every call, so a caller that keeps the points
        // must copy them before the next call. One entry is added per edge for which
        // Utility.lineIntersectionPoints returns a point, in edge order.
        if (hitPoints == null) {
            hitPoints = new ArrayList<>();
        }
        hitPoints.clear();
        for (int i = 0; i < localPoints.length; i++) {
            pointA.x = localPoints[i].x + position[0];
            pointA.y = localPoints[i].y + position[1];
            pointB.x = localPoints[(i + 1) % localPoints.length].x + position[0];
            pointB.y = localPoints[(i + 1) % localPoints.length].y + position[1];
            Point intersection = Utility.lineIntersectionPoints(pointA, pointB, start, end);
            if (intersection != null) {
                hitPoints.add(intersection);
            }
        }

        return hitPoints;
    }

    @Override
    public boolean intersectLine(Point start, Point end, Point lineStart, Point lineEnd, Point hitPoint) {
        // Stops at the first edge in vertex order that crosses start-end, which is not necessarily
        // the crossing closest to start. The hit and that edge's world endpoints are written into
        // the caller's points.
        for (int i = 0; i < localPoints.length; i++) {
            pointA.x = localPoints[i].x + position[0];
            pointA.y = localPoints[i].y + position[1];
            pointB.x = localPoints[(i + 1) % localPoints.length].x + position[0];
            pointB.y = localPoints[(i + 1) % localPoints.length].y + position[1];
            Point intersection = Utility.lineIntersectionPoints(pointA, pointB, start, end);
            if (intersection != null) {
                hitPoint.set(intersection);
                lineStart.set(pointA);
                lineEnd.set(pointB);
                return true;
            }
        }
        return false;
    }

    @Override
    public float[] getXRange(float y) {
        int len = localPoints.length;
        int index = 0;
        // Holds up to eight world x values where the horizontal line at world y crosses an edge,
        // in edge order and unsorted. Unused slots hold Float.MAX_VALUE, so callers stop at the
        // first such value.
        float[] xIntersections = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        for (int i = 0; i < len && index < xIntersections.length; i++) {
            Point p1 = localPoints[i];
            Point p2 = localPoints[(i + 1) % localPoints.length];
            // Strict comparisons skip horizontal edges and edges that only touch y at a vertex,
            // which also keeps the slope below from being zero.
            if ((p1.y + position[1] < y && p2.y + position[1] > y) || (p1.y + position[1] > y && p2.y + position[1] < y)) {
                // For a vertical edge the slope is infinite and the division adds 0, giving the
                // edge's x. Example: edge (0,0) to (10,20), position (100,200), y = 210: slope 2,
                // x = (210-0-200)/2 + 0 + 100 = 105.
                float slope = (p2.y - p1.y) / (p2.x - p1.x);
                xIntersections[index++] = (y - p1.y - position[1]) / slope + p1.x + position[0];
            }
        }
        // The warning fires when all eight slots are filled, whether or not more crossings
        // existed.
        if (index == 8) {
            Debug.print(this.layerName + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! ", (short) 2);
        }
        return xIntersections;
    }

    @Override
    public float[] getYRange(float x) {
        int len = localPoints.length;
        // Mirror of getXRange for the vertical line at world x, returning up to eight y values
        // with Float.MAX_VALUE in unused slots.
        float[] yIntersections = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int index = 0;
        for (int i = 0; i < len && index < yIntersections.length; i++) {
            Point p1 = localPoints[i];
            Point p2 = localPoints[(i + 1) % localPoints.length];
            if ((p1.x + position[0] < x && p2.x + position[0] > x)
                    || (p1.x + position[0] > x && p2.x + position[0] < x)) {  //check if we are between the points
                // Linear interpolation along the edge; the strict x checks keep p2.x and p1.x
                // apart for the division. Example: edge (0,0) to (10,20), position (100,200), x =
                // 105: neg = 5, y = 2*5 + 0 + 200 = 210.
                float neg = x - p1.x - position[0];
                float result = (p2.y - p1.y) / (p2.x - p1.x) * neg + p1.y + position[1];
                yIntersections[index++] = result;
            }
        }
        if (index == 8) {
            Debug.print(this.layerName + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! " + x, (short) 2);
        }
        return yIntersections;
    }

    @Override
    public float getMaxX() {
        return maxX;
    }

    @Override
    public float getMinY() {
        return minY;
    }

    @Override
    public float getWidth() {
        return maxX - minX;
    }

    @Override
    public boolean overlaps(Collision other) {
        // The first non-null of spine, poly, aabb and spineAABB on the other collider decides
        // which test runs.
        if (other.spine != null) { //do check with spine collider
            // Spine bounding polygons are flat lists of x,y floats and are used as they are, with
            // no position offset added.
            Array collisionShapes = other.spine.bounds.getPolygons();
            int len = localPoints.length;
            for (int i = 0; i < collisionShapes.size; i++) {
                FloatArray slot = ((FloatArray) collisionShapes.get(i));
                for (int j = 0; j < len; j++) {
                    pointA.x = this.localPoints[j].x + position[0];
                    pointA.y = this.localPoints[j].y + position[1];
                    pointB.x = this.localPoints[(j + 1) % len].x + position[0];
                    pointB.y = this.localPoints[(j + 1) % len].y + position[1];
                    // Steps by 2 through the x,y pairs; the modulo on k+2 and k+3 wraps the last
                    // edge back to the first vertex.
                    for (int k = 0; k < slot.size; k += 2) {  //check intersection with inside slots of the collider
                        pointC.x = slot.get(k);
                        pointC.y = slot.get(k + 1);
                        pointD.x = slot.get((k + 2) % slot.size);
                        pointD.y = slot.get((k + 3) % slot.size);
                        if (Utility.segmentsIntersect(pointA, pointB, pointC, pointD)) {
                            return true;
                        }
                    }
                }
            }

            for (int i = 0; i < collisionShapes.size; i++) {    //check for point collision, this doesn't cover for case when poly is small and spine covers it
                FloatArray slot = ((FloatArray) collisionShapes.get(i));
                for (int k = 0; k < slot.size; k += 2) {
                    if (this.containsPoint(slot.get(k), slot.get(k + 1))) {
                        return true;
                    }
                }
            }
            return false;
        } else if (other.poly != null) {
            // Polygon against polygon takes three steps: box rejection, then every edge pair, then
            // the vertices of each polygon inside the other. The last step catches one polygon
            // lying wholly inside the other, where no edges cross.
            if (!overlapsBounds(other.poly)) {
                return false;
            }
            CollisionPoly aabb = other.poly;
            int len = localPoints.length;
            Point p[] = aabb.localPoints;
            for (int i = 0; i < len; i++) {
                pointA.x = this.localPoints[i].x + position[0];
                pointA.y = this.localPoints[i].y + position[1];
                pointB.x = this.localPoints[(i + 1) % len].x + position[0];
                pointB.y = this.localPoints[(i + 1) % len].y + position[1];
                for (int j = 0; j < p.length; j++) {
                    pointC.x = p[j].x + aabb.position[0];
                    pointC.y = p[j].y + aabb.position[1];
                    pointD.x = p[(j + 1) % p.length].x + aabb.position[0];
                    pointD.y = p[(j + 1) % p.length].y + aabb.position[1];
                    if (Utility.segmentsIntersect(pointA, pointB, pointC, pointD)) {
                        return true;
                    }
                }
            }

            for (int i = 0; i < p.length; i++) {
                if (this.containsPoint(p[i].x + aabb.position[0], p[i].y + aabb.position[1])) {
                    return true;
                }
            }

            for (int i = 0; i < len; i++) {
                if (aabb.containsPoint(this.localPoints[i].x + position[0], this.localPoints[i].y + position[1])) {
                    return true;
                }
            }

            return false;
        } else if (other.aabb != null) {
            // These rejection comparisons are inclusive, unlike overlapsBounds, so touching boxes
            // go on to the exact tests.
            if (other.aabb.minX > this.maxX || other.aabb.maxX < this.minX
                    || other.aabb.minY > this.maxY || other.aabb.maxY < this.minY) {
                return false;
            }
            // The box fields are assigned to ints here, so the corner coordinates used below are
            // whole numbers.
            int otherLeft, otherTop, otherRight, otherBottom;
            otherLeft = other.aabb.minX;
            otherTop = other.aabb.minY;
            otherRight = other.aabb.maxX;
            otherBottom = other.aabb.maxY;

            pointA.set(otherLeft, otherTop);
            pointB.set(otherRight, otherTop);
            pointC.set(otherRight, otherBottom);
            pointD.set(otherLeft, otherBottom);

            //check intersection with box edges
            if (intersectsLine(pointA.x, pointA.y, pointB.x, pointB.y)
                    || intersectsLine(pointB.x, pointB.y, pointC.x, pointC.y)
                    || intersectsLine(pointC.x, pointC.y, pointD.x, pointD.y)
                    || intersectsLine(pointD.x, pointD.y, pointA.x, pointA.y)) {
                return true;
            }

            //check inside poly
            if (containsPoint(otherLeft, otherBottom)
                    || containsPoint(otherLeft, otherTop)
                    || containsPoint(otherRight, otherBottom)
                    || containsPoint(otherRight, otherTop)) {
                return true;
            }

            return false;

        } else if (other.spineAABB != null) {
            // A spine-box collider runs its own test against this polygon.
            return other.overlaps(this);
        } else {
            return false; //no owner type recognized
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Delegates to containsPoint2.
        return this.containsPoint2(x, y);
    }

    @Override
    public void debugDraw(PolygonSpriteBatch g, Point camPos) {
        // The colour comes from the first matching role in this order. A deadly collider that also
        // ignores enemies is drawn with the ignore-enemy colour.
        if (Debug.showCollisionPolys) {
            if (ignoresEnemy) {
                // Points are offset by position minus the camera position to get screen
                // coordinates.
                Bitmap.drawPolygon(g, localPoints, 2, localPoints.length, 0, 255, 0, 255, -camPos.x + position[0], -camPos.y + position[1], true);
            } else if (ignoresPlayer) {
                Bitmap.drawPolygon(g, localPoints, 2, localPoints.length, 0, 0, 255, 255, -camPos.x + position[0], -camPos.y + position[1], true);
            } else if (isDeath) {
                Bitmap.drawPolygon(g, localPoints, 2, localPoints.length, 0, 0, 0, 255, -camPos.x + position[0], -camPos.y + position[1], true);
            } else if (ignoresBullets) {
                Bitmap.drawPolygon(g, localPoints, 2, localPoints.length, 0, 100, 100, 255, -camPos.x + position[0], -camPos.y + position[1], true);
            } else if (isHurt) {
                Bitmap.drawPolygon(g, localPoints, 2, localPoints.length, 250, 24, 150, 255, -camPos.x + position[0], -camPos.y + position[1], true);
            } else if (isNoCollisionHurt) {
                Bitmap.drawPolygon(g, localPoints, 2, localPoints.length, 250, 70, 160, 255, -camPos.x + position[0], -camPos.y + position[1], true);
            } else {
                Bitmap.drawPolygon(g, localPoints, 2, localPoints.length, 255, 0, 0, 255, -camPos.x + position[0], -camPos.y + position[1], true);
            }
            Bitmap.drawCenterMarker(g, center.x, center.y, camPos);
        }

        if (this.tooManySides && Debug.showDebugText) {
            Bitmap.drawText(g, "This Collider has too many sides", position[0] - camPos.x, position[1] - camPos.y + 30, 255, 0, 0, 255);
        }

        for (int i = 0; i < childPoints.size(); i++) {
            Point c = childPoints.get(i);
            Bitmap.drawMarker(g, c.x - camPos.x, c.y - camPos.y);
        }

        // Each draw call replaces hitPoints with a new empty list.
        hitPoints = new ArrayList<Point>();
    }

    @Override
    public void updateBounds() {
        // Follows the attached object. setPosition moves position and center onto it, then
        // rotateAround turns center about that same point. While center and position coincide,
        // this leaves position in place and gives the shape the object's rotation. Without an
        // attached object nothing changes.
        if (attachedObject != null) {
            setPosition(attachedObject.position.x, attachedObject.position.y);
            rotateAround(attachedObject.position, attachedObject.rotation);
        }
    }

    /**
     * Loose prefilter for intersectsLine. It first rejects segments with both ends beyond the same
     * side of the box. Then it tests the segment's infinite line, not the segment itself, against
     * the four sides, all strictly. Example: box 0..10 in x and y, segment (2,3)-(4,5): slope 1,
     * left-side y = 1*(0-2)+3 = 1, which is inside 0..10, so true even though the segment lies
     * wholly inside.
     */
    public boolean segmentTouchesBounds(float x1, float y1, float x2, float y2) {
        float bLeft = minX;
        float bRight = maxX;
        float bTop = minY;
        float bBottom = maxY;
        //check if in boundary
        if ((x1 > bLeft || x2 > bLeft) && (y1 > bTop || y2 > bTop) && (x1 < bRight || x2 < bRight) && (y1 < bBottom || y2 < bBottom)) {
            // A vertical segment gives an infinite slope. The left and right tests then fail,
            // while the top and bottom tests divide by infinity and reduce to x1.
            float m = (y2 - y1) / (x2 - x1);
            float py = m * (bLeft - x1) + y1;
            if (py > bTop && py < bBottom) {//intersects left side of bounds
                return true;
            }
            float rpy = m * (bRight - x1) + y1;
            if (rpy > bTop && rpy < bBottom) {//intersects right side of bounds
                return true;
            }
            float px = ((bTop - y1) / m) + x1;
            if (px > bLeft && px < bRight) {//intersects top side of bounds
                return true;
            }
            float bpx = ((bBottom - y1) / m) + x1;
            if (bpx > bLeft && bpx < bRight) {//intersects bottom side of bounds
                return true;
            }
            return false;
        } else {
            return false;      //totally away from bounds
        }
    }

    /**
     * Strict overlap of the two cached boxes; shared edges do not count.
     */
    public final boolean overlapsBounds(CollisionPoly other) {
        return (this.minX < other.maxX) && (this.maxX > other.minX) && (this.minY < other.maxY) && (this.maxY > other.minY);
    }

    @Override
    public String toString() {
        return this.layerName;
    }

    /**
     * Builds two independent Points per vertex, so rotating localPoints never changes
     * originalPoints. The count comes from the already-sized arrays, so the input needs at least
     * that many rows of two values.
     */
    public final void initPoints(float[][] localPoints) {
        for (int i = 0; i < this.localPoints.length; i++) {
            this.localPoints[i] = new Point(localPoints[i][0], localPoints[i][1]);
            this.originalPoints[i] = new Point(localPoints[i][0], localPoints[i][1]);
        }
    }

    /**
     * Returns a new list of every edge-pair crossing with the other polygon, as found by
     * Utility.lineIntersection, with no bounds prefilter. The scratch points are overwritten.
     */
    public ArrayList<Point> intersectionPointsWith(CollisionPoly other) {
        ArrayList<Point> intersectionPoints = new ArrayList<>();

        for (int i = 0; i < localPoints.length; i++) {
            pointA.x = localPoints[i].x + position[0];
            pointA.y = localPoints[i].y + position[1];
            pointB.x = localPoints[(i + 1) % localPoints.length].x + position[0];
            pointB.y = localPoints[(i + 1) % localPoints.length].y + position[1];
            Point[] p = other.localPoints;

            for (int j = 0; j < p.length; j++) {
                pointC.x = p[j].x + other.position[0];
                pointC.y = p[j].y + other.position[1];
                pointD.x = p[(j + 1) % p.length].x + other.position[0];
                pointD.y = p[(j + 1) % p.length].y + other.position[1];

                Point intersection = Utility.lineIntersection(pointA.x, pointA.y, pointB.x, pointB.y, pointC.x, pointC.y, pointD.x, pointD.y);
                if (intersection != null) {
                    intersectionPoints.add(intersection);
                }
            }
        }

        return intersectionPoints;
    }

    /**
     * Works like getXRange but returns up to eight pairs in 16 slots: the crossing x and the
     * edge's angle in degrees, with Float.MAX_VALUE in unused slots. The loop guard always sees an
     * even index, so a pair is never split.
     */
    public float[] intersectionsAlongY(float y) {
        int len = localPoints.length;
        int index = 0;
        // pairs of (x of the crossing, edge angle in degrees)
        float[] m = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE
                , Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE
                , Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE
                , Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        for (int i = 0; i < len && index < m.length; i++) {
            Point p1 = localPoints[i];
            Point p2 = localPoints[(i + 1) % localPoints.length];
            if ((p1.y + position[1] < y && p2.y + position[1] > y)
                    || (p1.y + position[1] > y && p2.y + position[1] < y)) {  //check if we are between the points
                float result = (p2.y - p1.y) / (p2.x - p1.x);
                m[index++] = (y - p1.y - position[1]) / result + p1.x + position[0];
                // The angle is the atan of the slope's magnitude, given the slope's sign: slope 1
                // gives 45 and slope -1 gives -45. An infinite slope from a vertical edge is
                // stored as 90 whatever its direction.
                if (Float.isInfinite(result)) {
                    m[index++] = 90;
                } else {
                    m[index++] = (Utility.atanDegrees(Math.abs(result)) * Math.signum(result));
                }
            }
        }
        // An index of 16 means all eight pairs are used.
        if (index == 16) {
            Debug.print(this.layerName + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!!", (short) 2);
        }
        return m;
    }

    /**
     * Vertical-line counterpart of intersectionsAlongY: pairs of crossing y and edge angle, with
     * the same layout and sentinels.
     */
    public float[] intersectionsAlongX(float x) {
        int len = localPoints.length;
        int index = 0;
        // pairs of (y of the crossing, edge angle in degrees)
        float[] m = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE
                , Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE
                , Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE
                , Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        for (int i = 0; i < len && index < m.length; i++) {
            Point p1 = localPoints[i];
            Point p2 = localPoints[(i + 1) % localPoints.length];
            if ((p1.x + position[0] < x && p2.x + position[0] > x) || (p1.x + position[0] > x && p2.x + position[0] < x)) {

                float a = x;
                float result = (p2.y - p1.y) / (p2.x - p1.x);
                float neg = a - p1.x - position[0];
                // Same interpolation as getYRange; the strict x checks keep p2.x and p1.x apart
                // for the division.
                float r = (p2.y - p1.y) / (p2.x - p1.x) * neg + p1.y + position[1];

                m[index++] = r;
                if (Float.isInfinite(result)) {
                    m[index++] = 90;
                } else {
                    // Signed angle from the slope's magnitude; a slope of 0 gives 0 degrees.
                    m[index++] = result >= 0 ? (Utility.atanDegrees(Math.abs(result))) : -(Utility.atanDegrees(Math.abs(result)));
                }
            }
        }
        if (index == 16) {
            Debug.print(this.layerName + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! " + x, (short) 2);
        }
        return m;
    }

    public float getPriority() {
        return priority;
    }

    /**
     * Points strictly inside the cached box go on to Utility.isPointInPolygon with position as the
     * offset. Points on or outside the box edges give false.
     */
    public boolean containsPoint2(float x, float y) {
        if (x > this.minX && x < this.maxX && y > this.minY && y < this.maxY) {
            return Utility.isPointInPolygon(x, y, this.localPoints, this.position[0], this.position[1]);
        } else {
            return false;
        }
    }

    /**
     * Makes a copy under a new layer name. Flags are parsed again from that name with the source's
     * properties, the world box is copied and a new id is assigned. The primary constructor gets
     * zeroed point rows, then initPoints fills both localPoints and originalPoints from the
     * source's current localPoints. Any rotation the source had therefore becomes this copy's
     * unrotated shape. properties and mapIndices are shared with the source, not copied.
     */
    public CollisionPoly(CollisionPoly copyPoly, String layerName) {
        // position is copied into a new three-entry array, so moving the copy leaves the source in
        // place.
        this(layerName, new float[]{copyPoly.position[0], copyPoly.position[1], copyPoly.position[2]},
                new float[copyPoly.localPoints.length][2], copyPoly.minX, copyPoly.maxX, copyPoly.minY, copyPoly.maxY,
                copyPoly.properties);
        float points[][] = new float[copyPoly.localPoints.length][2];
        for (int i = 0; i < copyPoly.localPoints.length; i++) {
            points[i][0] = copyPoly.localPoints[i].x;
            points[i][1] = copyPoly.localPoints[i].y;
        }
        initPoints(points);
        this.mapIndices = copyPoly.mapIndices;

    }
}
