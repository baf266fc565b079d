/*
 * Runs a beam-style bullet that is re-aimed every frame. Each frame it is anchored to the
 * shooter's gun bone and stretched toward the edge of the camera view along the aim angle. It is
 * then cut short at whichever overlapping enemy or wall lies nearest. updateBullet drives the
 * frame in a fixed order: updatePosition, then updateEndpoint, then updateCollision, then the
 * enemy and wall search, chooseEndpoint and setEndpoint, and finally updateCollision again. The
 * first collision quad spans the full screen-edge length, and the last one ends at the clipped
 * point. paintBullet tiles sprites from position to endPoint. Teardown goes through
 * animationStateComplete, onDestroy back into objectPool, and _deallocateStatic for the whole
 * pool.
 */
package app.laser;

import app.wellaro.ObjectChecks;
import app.bullet.BaseBullet;
import app.collision.Collision2D;
import app.collision.HitArea;
import app.collision.SkeletonCollision;
import app.debug.Debug;
import app.debug.DebugOverlay;
import app.guns.LaserGun;
import app.guns.Weapon;
import app.level.BeamController;
import app.level.GameLevel;
import app.util.BoosterIterator;
import app.util.BoosterList;
import app.util.BoosterMap;
import app.util.SpriteFrame;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameEngine;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BulletConfig;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSession;
import com.taltavik.newgameproject.LayerGroup;
import com.taltavik.platform.Bitmap;

/**
 * Straight-line laser beam.
 *
 * Follows the shooter's gun bone every frame and stretches until it hits a wall or an enemy.
 * Drawn as a row of tiled sprite segments.
 */
public class LaserBeam extends BaseBullet {

    /**
     * Class-wide config shared by every beam. It is deallocated in _deallocateStatic and set to
     * null in _initStatic.
     */
    public static BulletConfig sharedState ;
    /**
     * Pool whose entries are BoosterLists of LaserBeam instances. onDestroy releases beams into
     * it, and _deallocateStatic tears down each pooled beam.
     */
    public static ObjectPool objectPool;
    /**
     * Far end of the beam in world coordinates, read by painting, by the collision quad and by the
     * VFX. It is not created in the constructor, so it must be set before updateBullet runs. It is
     * null after _deallocateClass, and getFxPosition falls back to position in that case.
     */
    public Vector22 endPoint;
    /**
     * Weapon that owns this beam; releaseTarget clears the weapon's back-reference and then this
     * field.
     */
    public Weapon linkedTarget;
    public AdditiveVFX laserVfx;
    /**
     * Reused buffer for the screen-edge end. computeLaserEnd returns this very object for the four
     * axis angles, so anything holding that return value sees later stepAnchor changes.
     */
    public Vector22 anchorPoint;
    /**
     * Angle this beam is tied to. paintBullet stops the beam controller and draws nothing once the
     * weapon's aim angle differs from it.
     */
    public int storedAngle;
    /**
     * Set in paintBullet when endPoint exactly matches anchorPoint. It adds 200 units to the drawn
     * length and switches VFX creation off.
     */
    public boolean isBlocked;
    /**
     * Re-entrancy guard so a nested _deallocateClass call returns at once instead of freeing the
     * same vectors twice.
     */
    public boolean isReleasing = false;
    /**
     * Four frame-animation helpers bound to this object, each given two frame sets in the
     * constructor.
     */
    public FrameAnimation sideAnim = new FrameAnimation(this);
    public FrameAnimation laserBeamAnim = new FrameAnimation(this);
    public FrameAnimation puffAnim = new FrameAnimation(this);
    public FrameAnimation explosionAnim = new FrameAnimation(this);
    /**
     * Counts frames and wraps to 0 after passing 1000. It is used only to flip bobOffset on every
     * third frame.
     */
    public int frameCounter;
    /**
     * laserOrigin and laserTarget are scratch endpoints of the 2048-unit probe segment that
     * computeLaserEnd uses for diagonal angles.
     */
    public Vector22 laserOrigin;
    public Vector22 laserTarget;
    /**
     * edgeA, edgeB and edgeC are scratch camera corners. They form the two screen edges tested
     * against the diagonal probe segment.
     */
    public Vector22 edgeA;
    public Vector22 edgeB;
    public Vector22 edgeC;
    /**
     * Scratch copies of position and endPoint that onLaserHit passes to the enemy's
     * segment-intersection query.
     */
    public Vector22 hitPoint = new Vector22();
    public Vector22 hitPointCopy = new Vector22();
    /**
     * Its sign flips every third frame, and updatePosition subtracts it across the beam axis to
     * make the beam jitter. It starts at zero here, and negating zero leaves zero, so there is no
     * visible jitter until something sets a nonzero value.
     */
    public float bobOffset;
    /**
     * Started when the rotation changes and stopped after 1.0 elapsed in updateBullet; while it
     * runs, paintBullet draws nothing.
     */
    public Timer rotationTimer;
    /**
     * Registers both frame sets on each animation helper, allocates every scratch vector except
     * endPoint and hitPoint's pair, and creates a zero-length rotation timer. It leaves endPoint
     * and laserVfx null for the spawning code to fill.
     */
    public LaserBeam() {
        super(120, 1);
        sideAnim.addAnimation(GameAssets.sideFrames, 100);
        sideAnim.addAnimation(GameAssets.bulletFrames, 25);
        laserBeamAnim.addAnimation(GameAssets.laserBeamFrames, 100);
        laserBeamAnim.addAnimation(GameAssets.laserBeamAltFrames, 25);
        puffAnim.addAnimation(GameAssets.puffFrames, 100);
        puffAnim.addAnimation(GameAssets.projectileFrames, 25);
        explosionAnim.addAnimation(GameAssets.explosionFrames, 100);
        explosionAnim.addAnimation(GameAssets.impactFrames, 25);
        anchorPoint = new Vector22();
        laserOrigin = new Vector22();
        laserTarget = new Vector22();
        edgeA = new Vector22();
        edgeB = new Vector22();
        edgeC = new Vector22();
        rotationTimer = new Timer(0.0f);
        doesShockDamage =true;
    }

    /**
     * Frees the shared config, then walks every pooled list and calls _deallocateClass on each
     * non-null beam. It clears each list before deallocating the pool itself and nulling both
     * statics.
     */
    public static void _deallocateStatic(){
        if (sharedState != null) {
            sharedState.deallocate();
        }
        sharedState = null;
        if (objectPool != null) {
            // Works from an array snapshot of the pool entries and casts each element to the
            // BoosterList the pool stores.
            Object[] pooledLists = objectPool.entries.toArray();
            for (int i = 0; i < objectPool.entries.size(); i++) {
                BoosterList list = (BoosterList) pooledLists[i];
                for (int j = 0; j < list.size(); j++) {
                    // Pool lists can hold null slots, so only real beams are torn down.
                    if (list.get(j) != null) {
                        ((LaserBeam) list.get(j))._deallocateClass();
                    }
                }
                // Emptying the list means the pool's own deallocate never reaches beams that were
                // already torn down above.
                list.clear();
            }
            objectPool.deallocate();
        }
        objectPool = null;
    }

    /**
     * Passes the current objectPool to BaseBullet's registry before both statics are reset to
     * null, so the registered value is whatever pool existed at that moment.
     */
    public static void _initStatic(){
        BaseBullet.registerPool(objectPool,LaserBeam.class);
        sharedState = null;
        objectPool = null;
    }

    public static void resetStatic(){
    }

    /**
     * The removal request is honoured only when HP has reached zero or below; otherwise this call
     * does nothing.
     */
    @Override
    public void onRemoved() {
        if (currentHP <= 0) this.setRemove(true);

    }

    @Override
    public void afterCollision(AnimatedGameObject enemy) {

        // Plays the impact sound once per explosion. isExploding blocks repeats, and nothing plays
        // until hasHit is set.
        if(!isExploding && hasHit) {
            GameSession.instance.playSound(impactSoundId);
            isExploding = true;
        }
    }

    @Override
    public void onHitObject(AnimatedGameObject obj) {

    }

    /**
     * Draws the beam as a row of tiles from position toward endPoint, each one beam-animation
     * width apart along the beam angle. It also advances the anchor while the beam is extending
     * and switches the end VFX on or off.
     */
    @Override
    public void paintBullet(PolygonSpriteBatch pbatch, Vector22 cameraOffset) {

        // Nothing is drawn during the first second after a rotation change, because updateBullet
        // starts the timer on every change.
        if (rotationTimer.isRunning()) return;
        // Because && binds tighter than ||, the condition is fire held and not overheated, or beam
        // extending. Either one moves the anchor 12 units outward for this paint.
        if (bulletEffectData.fireHeld && !bulletEffectData.isOverheated() || bulletEffectData.isBeamExtending()) {
            this.stepAnchor();
            this.isBlocked = this.isAtAnchor();
        }
        // A hidden beam, or an aim that no longer matches storedAngle, stops the controller and
        // skips all drawing for this frame.
        if (bulletEffectData.isBeamHidden() || this.storedAngle != bulletEffectData.getAimAngle()){
            BeamController.of(bulletEffectData).stop();
            return;
        }
        float distance = 0.0f;
        // Axis-aligned beams measure their length on one axis only. Diagonal beams use full
        // Euclidean distance from position to endPoint.
        if (super.rotation == 0.0f || super.rotation == 180.0f) {
            distance = Math.abs((super.position.x - this.endPoint.x));
        }
        else if (super.rotation == 90.0f || super.rotation == 270.0f) {
            distance = Math.abs((super.position.y - this.endPoint.y));
        }
        else {
            distance = MathUtil.distance(this.position, this.endPoint);
        }
        if(this.isBlocked){
            // A blocked beam is drawn 200 units longer than its measured length.
            distance += 200f;
        }
        // Every tile uses the same frame region, picked from the grid by the animation's start and
        // end frame indices.
        SpriteFrame textureRegion = this.animation.grid[animation.startFrame][animation.endFrame];
        // Example: a length of 250 with a tile width of 100 gives 2 whole tiles and a remainder of
        // 50. The count rises to 3, and the last tile is drawn only 50 wide.
        int numberOfSprites = (int)(distance / this.animation.getWidth());
        float remainder = distance % this.animation.getWidth();
        if (remainder != 0.0f) {
            ++numberOfSprites;
        }
        float angle = (float) MathUtil.angleBetween(super.position.x, super.position.y, this.endPoint.x, this.endPoint.y);
        for (int currentSprite = 0; currentSprite < numberOfSprites; ++currentSprite) {
            // Tile i starts width*i units along the angle. Its y offset is subtracted, the same
            // sign convention stepAnchor and computeLaserEnd use with -sin. The extra half-height
            // shift centres the strip on the beam line.
            float drawX = super.position.x + this.animation.getWidth() * currentSprite * MathUtil.cos(angle);
            float drawY = super.position.y - this.animation.getHeight() / 2 - this.animation.getWidth() * currentSprite * MathUtil.sin(angle);
            float width = (float)textureRegion.texture.getWidth();
            // Only the final tile is trimmed, and only when the length is not an exact multiple of
            // the tile width.
            if (remainder != 0.0f && currentSprite == numberOfSprites - 1) {
                width = remainder;
            }
            // Used as the vertical scale of each tile. getHitScale yields -1 for impact sounds
            // other than 5 and 6.
            float scale = this.getHitScale();
            Bitmap.drawRegion(pbatch, textureRegion, drawX, drawY, 0, 0, (int)width, textureRegion.texture.getHeight(), 0.0f, this.animation.getHeight() / 2, angle, 1.0f, scale, cameraOffset);
        }
        // VFX creation is on only when a VFX exists and the beam is not blocked. In that case its
        // skeleton is added to layer group 1 on every paint.
        if (this.laserVfx == null || this.isBlocked) {
            if (this.laserVfx != null) {
                this.laserVfx.turnOffSpineVFXCreation();
            }
        }
        else {
            final GameObject gameObject = this.laserVfx;
            gameObject.turnOnSpineVFXCreation();
            LayerGroup.addSpriteChild(1, gameObject.animation.skeleton);
        }
    }

    @Override
    public void onObjectContact(AnimatedGameObject obj) {
    }

    /**
     * Per-frame update. It moves the beam to the gun, and while firing it re-aims, finds the
     * nearest overlapping enemy and wall, and clips endPoint to the closer one. When firing stops
     * or the weapon overheats, it flags removal and starts the end animation instead.
     */
    @Override
    public void updateBullet() {

        // The bone is updated before position is read from the gun bones in updatePosition.
        animation.updateBone();
        this.clearCollisions();
        // The counter runs 1..1000 and then resets. With it, every third frame negates bobOffset.
        if (++this.frameCounter > 1000) {
            this.frameCounter = 0;
        }
        if (this.frameCounter % 3 == 0) {
            this.bobOffset *= -1.0f;
        }
        // Runs before rotation is refreshed below, so the gun bone chosen here follows the
        // previous frame's rotation.
        this.updatePosition();
        if (bulletEffectData.isFiring() && !bulletEffectData.isOverheated()) {
            // Rotation snaps straight to the aim angle. Any change restarts the timer that hides
            // painting, and the timer is stopped only here, once 1.0 has elapsed while still
            // firing.
            super.rotation = bulletEffectData.getAimAngle();
            if (super.oldRotation != super.rotation) rotationTimer.start();
            if (rotationTimer.hasElapsed(1.0f)) rotationTimer.stop();
            if (this.laserVfx != null) {
                // The VFX is kept turned a quarter turn from the beam direction.
                this.laserVfx.rotation = super.rotation + 90.0f;
            }
            // Resets endPoint to the screen edge and rebuilds the quad at full length, so the
            // searches below test everything up to the edge of the view.
            this.updateEndpoint(super.rotation);
            this.updateCollision();
            super.skipPaint = false;

            // Find closest enemy
            AnimatedGameObject nearestEnemy = null;
            // Picks the live enemy (HP above 0) with the smallest squared distance from the
            // shooter's position whose collision overlaps the beam quad. A strict comparison keeps
            // the first one found on ties.
            float enemyCost = Float.MAX_VALUE;
            for(int i = 0; i< cellID.length; i++) {
                BoosterMap enemies = GameEngine.getInstance().grid.getCell(cellID[i]).getEnemies();
                BoosterIterator enemyIt = enemies.keyIterator();
                while (enemyIt.hasNext()) {
                    AnimatedGameObject enemy = (AnimatedGameObject)enemies.get((Integer)enemyIt.next());
                    enemy.clearCollisions();
                    // Enemies without a collision are skipped; in debug builds a message reports
                    // them.
                    if (enemy.collision == null && Debug.enabled) {
                        DebugOverlay.showMessage("enemy.collision was null for " + enemy, 1000);
                    }
                    if (enemy.collision != null && enemy.collision.intersects(super.collision) && enemy.currentHP > 0.0f) {
                        float cost = MathUtil.distanceSquared(bulletEffectData.position, enemy.position);
                        if (enemyCost > cost) {
                            nearestEnemy = enemy;
                            enemyCost = cost;
                        }
                    }
                }
            }

            // Find closest zone wall
            Vector22 wallPoint = this.computeLaserEnd(super.rotation);
            float wallCostSqr = Float.MAX_VALUE;
            for(int i = 0; i< cellID.length; i++) {
                if(GameEngine.getInstance().grid.hasCell(cellID[i])) {
                    BoosterMap zones = GameEngine.getInstance().grid.getCell(cellID[i]).getCollisions();
                    BoosterIterator zoneIt = zones.keyIterator();
                    while (zoneIt.hasNext()) {
                        Collision2D zone = (Collision2D)zones.get((Integer)zoneIt.next());
                        // Disabled zones and zones that do not overlap the beam quad are skipped.
                        if (!zone.intersects(super.collision) || zone.disabled) continue;
                        Vector22 point = new Vector22();
                        float cost;
                        // For horizontal beams only point.x is filled in and point.y stays at its
                        // default. setEndpoint reads only x at these angles, so the unset y is
                        // never used.
                        if (super.rotation == 0.0f || super.rotation == 180.0f) {
                            point.x = MathUtil.closestTo(zone.getXsAtY(this.position.y), this.position.x);
                            cost = Math.abs(super.position.x - point.x);
                        } else if (super.rotation == 90.0f || super.rotation == 270.0f) {
                            point.y = MathUtil.closestTo(zone.getYsAtX(this.position.x), this.position.y);
                            cost = Math.abs(super.position.y - point.y);
                        } else {
                            // For diagonal beams it takes the zone's intersection with the beam
                            // polygon that lies nearest the beam start, by Euclidean distance.
                            Vector22 target = new Vector22();
                            float min = Float.MAX_VALUE;
                            BoosterIterator targetIt = zone.getIntersectionPoints(super.collision.polygon).iterator();
                            while (targetIt.hasNext()) {
                                Vector22 targetPoint = (Vector22)targetIt.next();
                                float dist = MathUtil.distance(super.position, targetPoint);
                                if (dist < min) {
                                    target.copyFrom(targetPoint);
                                    min = dist;
                                }
                            }
                            point.copyFrom(target);
                            cost = min;
                        }
                        // Costs are compared squared. A zone with no diagonal intersection keeps
                        // cost Float.MAX_VALUE, whose square overflows to infinity, so such a zone
                        // can never win.
                        float costSqr = cost * cost;
                        if (wallCostSqr <= costSqr) continue;
                        wallPoint = point;
                        wallCostSqr = costSqr;
                    }
                }
            }

            // setEndpoint pushes the chosen point 12 units further along the beam. The VFX is then
            // given endPoint itself, not a copy, so any later change to endPoint moves the VFX
            // too.
            Vector22 endpoint = this.chooseEndpoint(nearestEnemy, wallPoint);
            this.setEndpoint(endpoint);
            this.laserVfx.position = this.endPoint;
        }
        else {
            // Not firing, or overheated: the beam is flagged for removal and the end animation is
            // started.
            super.isRemovePending = true;
            this.playEndAnimation();
        }
        this.laserVfx.update();
        // Rebuilds the quad so it now ends at the clipped endPoint instead of the screen edge.
        this.updateCollision();
    }

    /**
     * Builds the beam's hit quad as a band 60 units wide. Its origin is position, and its four
     * vertices are relative to that origin, offset 30 units each side of the beam using (sin, cos)
     * of rotation. Example at rotation 0: the vertices are (0,-30), (0,30), (dx,dy+30) and
     * (dx,dy-30), where (dx,dy) is endPoint minus position.
     */
    @Override
    public void updateCollision() {
        super.collision.polygon.origin[0] = super.position.x;
        super.collision.polygon.origin[1] = super.position.y;
        super.collision.polygon.vertices[0].x = -30.0f * MathUtil.sin(super.rotation);
        super.collision.polygon.vertices[0].y = -30.0f * MathUtil.cos(super.rotation);
        super.collision.polygon.vertices[1].x = 30.0f * MathUtil.sin(super.rotation);
        super.collision.polygon.vertices[1].y = 30.0f * MathUtil.cos(super.rotation);
        super.collision.polygon.vertices[2].x = this.endPoint.x - super.position.x + 30.0f * MathUtil.sin(super.rotation);
        super.collision.polygon.vertices[2].y = this.endPoint.y - super.position.y + 30.0f * MathUtil.cos(super.rotation);
        super.collision.polygon.vertices[3].x = this.endPoint.x - super.position.x - 30.0f * MathUtil.sin(super.rotation);
        super.collision.polygon.vertices[3].y = this.endPoint.y - super.position.y - 30.0f * MathUtil.cos(super.rotation);
        this.updateBounds(super.collision.polygon.vertices);
    }

    /**
     * Does nothing: the beam's position comes from the gun bone, not from a carrier's velocity.
     */
    @Override
    public void applyCarrierVelocity() {
    }

    /**
     * Does nothing: hits are found by the search in updateBullet and by onLaserHit.
     */
    @Override
    public void checkCollisions() {
    }

    /**
     * Returns wallPoint unless an enemy is given and its hit point lies closer to the shooter. For
     * axis angles closeness is measured on that one axis; for the four diagonal angles it is
     * Euclidean. Any other angle returns wallPoint unchanged. The result may be the wallPoint
     * object itself.
     */
    public Vector22 chooseEndpoint(final AnimatedGameObject enemy, final Vector22 wallPoint) {
        Vector22 endpoint = wallPoint;
        if (enemy != null) {
            Vector22 enemyPoint = new Vector22();
            // Horizontal: takes the enemy outline's crossing of the beam's centre line that is
            // nearest the start. Failing that, it tries the quad's top and bottom edges, and
            // finally the enemy's left and right bounds.
            if (super.rotation == 0.0f || super.rotation == 180.0f) {
                final float[] enemyYs = enemy.collision.getXsAtY(this.position.y);
                if (enemyYs != null) {
                    enemyPoint.x = MathUtil.closestTo(enemyYs, super.position.x);
                }
                else {
                    final float[] topYs = enemy.collision.getXsAtY(super.collision.getTop());
                    float costTop = Float.MAX_VALUE;
                    if (topYs != null) {
                        costTop = MathUtil.closestTo(topYs, super.position.x);
                    }
                    final float[] bottomYs = enemy.collision.getXsAtY(super.collision.getBottom());
                    float costBottom = Float.MAX_VALUE;
                    if (bottomYs != null) {
                        costBottom = MathUtil.closestTo(bottomYs, super.position.x);
                    }
                    // Float.MAX_VALUE marks an edge whose query returned no crossings.
                    if (costTop == Float.MAX_VALUE && costBottom == Float.MAX_VALUE) {
                        enemyPoint.x = MathUtil.closestTo(new float[] { enemy.collision.getLeft(), enemy.collision.getRight() }, super.position.x);
                    }
                    else if (costTop != Float.MAX_VALUE && costBottom != Float.MAX_VALUE) {
                        // When both edges report a crossing, rotation 0 keeps the larger value and
                        // other angles keep the smaller.
                        if (super.rotation == 0.0f) {
                            enemyPoint.x = ((costTop > costBottom) ? costTop : costBottom);
                        }
                        else {
                            enemyPoint.x = ((costTop < costBottom) ? costTop : costBottom);
                        }
                    }
                    else {
                        enemyPoint.x = ((costTop == Float.MAX_VALUE) ? costBottom : costTop);
                    }
                }
                // A point behind the start along the firing direction is replaced by start x +
                // 100. Example at rotation 0: start 500 and enemy 450 give (450-500)*1 < 0, so x
                // becomes 600.
                final int direction = (super.rotation == 0.0f) ? 1 : -1;
                if ((enemyPoint.x - super.position.x) * direction < 0.0f) {
                    enemyPoint.x = super.position.x + 100.0f;
                }
                // The enemy wins only if it is strictly closer to the shooter along x than the
                // current end.
                if (Math.abs(enemyPoint.x - bulletEffectData.position.x) < Math.abs(endpoint.x - bulletEffectData.position.x)) {
                    endpoint = enemyPoint;
                }
            }
            else if (super.rotation == 90.0f || super.rotation == 270.0f) {
                final float[] enemyXs = enemy.collision.getYsAtX(super.position.x);
                if (enemyXs != null) {
                    enemyPoint.y = MathUtil.closestTo(enemyXs, super.position.y);
                }
                else {
                    final float[] leftXs = enemy.collision.getYsAtX(super.collision.getRight());
                    float costLeft = Float.MAX_VALUE;
                    if (leftXs != null) {
                        costLeft = MathUtil.closestTo(leftXs, super.position.y);
                    }
                    final float[] rightXs = enemy.collision.getYsAtX(super.collision.getLeft());
                    float costRight = Float.MAX_VALUE;
                    if (rightXs != null) {
                        costRight = MathUtil.closestTo(rightXs, super.position.y);
                    }
                    if (costLeft == Float.MAX_VALUE && costRight == Float.MAX_VALUE) {
                        enemyPoint.y = MathUtil.closestTo(new float[] { enemy.collision.getTop(), enemy.collision.getBottom() }, super.position.y);
                    }
                    else if (costLeft != Float.MAX_VALUE && costRight != Float.MAX_VALUE) {
                        // When both sides report a crossing, rotation 90 keeps the smaller y and
                        // 270 keeps the larger.
                        if (super.rotation == 90.0f) {
                            enemyPoint.y = ((costLeft < costRight) ? costLeft : costRight);
                        }
                        else {
                            enemyPoint.y = ((costLeft > costRight) ? costLeft : costRight);
                        }
                    }
                    else {
                        enemyPoint.y = ((costLeft == Float.MAX_VALUE) ? costRight : costLeft);
                    }
                }
                final int direction = (super.rotation == 270.0f) ? 1 : -1;
                if ((enemyPoint.y - super.position.y) * direction < 0.0f) {
                    enemyPoint.y = super.position.y + 100.0f;
                }
                if (Math.abs(enemyPoint.y - bulletEffectData.position.y) < Math.abs(endpoint.y - bulletEffectData.position.y)) {
                    endpoint = enemyPoint;
                }
            }
            else if (super.rotation == GameLevel.getUpRightAngle() || this.rotation == GameLevel.getDownLeftAngle() || this.rotation == GameLevel.getUpLeftAngle() || this.rotation == GameLevel.getDownRightAngle()) {
                final BoosterList enemyPoints = enemy.collision.getLineIntersections(super.position, this.endPoint);
                if (enemyPoints.size() > 0) {
                    enemyPoint = this.nearestPoint(enemyPoints, super.position);
                }
                if (MathUtil.distance(bulletEffectData.position, enemyPoint) < MathUtil.distance(bulletEffectData.position, endpoint)) {
                    endpoint = enemyPoint;
                }
            }
        }
        return endpoint;
    }

    /**
     * Frees every owned vector and the VFX, then the base class. The guard is reset at the end so
     * a pooled beam can be freed again after reuse.
     */
    @Override
    public void _deallocateClass() {
        if (this.isReleasing) {
            return;
        }
        this.isReleasing = true;
        if (this.endPoint != null) this.endPoint.deallocate();
        this.endPoint = null;
        if (this.laserVfx != null) this.laserVfx._deallocateClass();
        this.laserVfx = null;
        if (this.anchorPoint != null) this.anchorPoint.deallocate();
        this.anchorPoint = null;
        if (this.laserOrigin != null) this.laserOrigin.deallocate();
        this.laserOrigin = null;
        if (this.laserTarget != null) this.laserTarget.deallocate();
        this.laserTarget = null;
        if (this.edgeA != null) this.edgeA.deallocate();
        this.edgeA = null;
        if (this.edgeB != null) this.edgeB.deallocate();
        this.edgeB = null;
        if (this.edgeC != null) this.edgeC.deallocate();
        this.edgeC = null;
        super._deallocateClass();
        this.isReleasing = false;
    }

    @Override
    public void animationEvent(final int trackIndex, final float loopCount, final String eventName) {
    }

    /**
     * When track 1 completes, the beam is flagged for removal. Its endpoint, position and quad all
     * collapse to Float.MIN_VALUE, the smallest positive float, so its bounds shrink to a single
     * point. It then drops its weapon link, stops painting and flags its VFX for removal.
     */
    @Override
    public void animationStateComplete(final int trackIndex) {
        if (trackIndex == 1) {
            this.setRemove(true);
            this.endPoint.x = Float.MIN_VALUE;
            this.endPoint.y = Float.MIN_VALUE;
            this.position.x = Float.MIN_VALUE;
            this.position.y = Float.MIN_VALUE;
            super.collision.polygon.origin[0] = Float.MIN_VALUE;
            super.collision.polygon.origin[1] = Float.MIN_VALUE;
            super.collision.polygon.vertices[0].x = Float.MIN_VALUE;
            super.collision.polygon.vertices[0].y = Float.MIN_VALUE;
            super.collision.polygon.vertices[1].x = Float.MIN_VALUE;
            super.collision.polygon.vertices[1].y = Float.MIN_VALUE;
            super.collision.polygon.vertices[2].x = Float.MIN_VALUE;
            super.collision.polygon.vertices[2].y = Float.MIN_VALUE;
            super.collision.polygon.vertices[3].x = Float.MIN_VALUE;
            super.collision.polygon.vertices[3].y = Float.MIN_VALUE;
            this.updateBounds(super.collision.polygon.vertices);
            this.releaseTarget();
            super.skipPaint = true;
            this.laserVfx.setRemove(true);
        }
    }

    // Always treated as inside the rect, so the beam is never culled.
    @Override
    public boolean areObjectBoundsInsideRect(final Rect rect) {
        return true;
    }

    public final void releaseTarget() {
        if (this.linkedTarget != null) {
            // For weaponId 5 the owner is a LaserGun, and its laser field is cleared so the gun
            // stops referencing this beam.
            switch (this.linkedTarget.weaponId) {
                case 5: {
                    ((LaserGun)this.linkedTarget).laser = null;
                    break;
                }
                case 6: {
                    ObjectChecks.requireNull(this.linkedTarget);
                    throw null;
                }
            }
        }
        // The link is cleared for every other weapon id as well.
        this.linkedTarget = null;
    }

    /**
     * Exact float comparison, true only when both coordinates of endPoint and anchorPoint match
     * bit for bit.
     */
    public final boolean isAtAnchor() {
        return this.endPoint.x == this.anchorPoint.x && this.endPoint.y == this.anchorPoint.y;
    }

    @Override
    public Vector22 getFxPosition() {
        // Falls back to position once endPoint has been freed.
        return (this.endPoint == null) ? super.position : this.endPoint;
    }

    /**
     * Tile height scale chosen from impactSoundId and the secondary-FX flag. Sound 6 gives 1.0 or
     * 0.4, sound 5 gives 1.5 or 0.6, and any other id gives -1.
     */
    public final float getHitScale() {
        if (this.impactSoundId == 6) {
            if (super.usesSecondaryFx) {
                return 1.0f;
            }
            return 0.4f;
        }
        else {
            if (this.impactSoundId == 5) {
                if (super.usesSecondaryFx) {
                    return 1.5f;
                }
                return 0.6f;
            }
            return -1.0f;
        }
    }

    // Point where the beam leaves the camera view for the given angle.
    public final Vector22 computeLaserEnd(final float angle) {
        // Truncating to int means, for example, 0.5 is treated as 0 in these tests, while the
        // diagonal edge choice below compares the unrounded angle.
        final int angleInt = (int)angle;
        if (angleInt == 0) {
            this.anchorPoint.set(GameEngine.camera.right, super.position.y);
            return this.anchorPoint;
        }
        if (angleInt == 180) {
            this.anchorPoint.set(GameEngine.camera.left, super.position.y);
            return this.anchorPoint;
        }
        if (angleInt == 90) {
            this.anchorPoint.set(super.position.x, GameEngine.camera.top);
            return this.anchorPoint;
        }
        if (angleInt == 270) {
            this.anchorPoint.set(super.position.x, GameEngine.camera.bottom);
            return this.anchorPoint;
        }
        if (angleInt == GameLevel.getUpRightAngle() || angleInt == GameLevel.getUpLeftAngle() || angleInt == GameLevel.getDownLeftAngle() || angleInt == GameLevel.getDownRightAngle()) {
            this.laserOrigin.x = super.position.x;
            this.laserOrigin.y = super.position.y;
            // The far point is origin + 2048*(cos, -sin), the same y sign used by stepAnchor and
            // setEndpoint.
            this.laserTarget.x = this.laserOrigin.x + 2048.0f * MathUtil.cos(angle);
            this.laserTarget.y = this.laserOrigin.y + -2048.0f * MathUtil.sin(angle);
            // The three points trace the two view edges that meet at the corner the beam heads
            // toward. Up-right, for example, uses the top edge and then the right edge.
            if (angle == GameLevel.getUpRightAngle()) {
                this.edgeA.set(GameEngine.camera.getLeft(), GameEngine.camera.getTop());
                this.edgeB.set(GameEngine.camera.getRight(), GameEngine.camera.getTop());
                this.edgeC.set(GameEngine.camera.getRight(), GameEngine.camera.getBottom());
            }
            else if (angle == GameLevel.getUpLeftAngle()) {
                this.edgeA.set(GameEngine.camera.getRight(), GameEngine.camera.getTop());
                this.edgeB.set(GameEngine.camera.getLeft(), GameEngine.camera.getTop());
                this.edgeC.set(GameEngine.camera.getLeft(), GameEngine.camera.getBottom());
            }
            else if (angle == GameLevel.getDownRightAngle()) {
                this.edgeA.set(GameEngine.camera.getRight(), GameEngine.camera.getTop());
                this.edgeB.set(GameEngine.camera.getRight(), GameEngine.camera.getBottom());
                this.edgeC.set(GameEngine.camera.getLeft(), GameEngine.camera.getBottom());
            }
            else if (angle == GameLevel.getDownLeftAngle()) {
                this.edgeA.set(GameEngine.camera.getLeft(), GameEngine.camera.getTop());
                this.edgeB.set(GameEngine.camera.getLeft(), GameEngine.camera.getBottom());
                this.edgeC.set(GameEngine.camera.getRight(), GameEngine.camera.getBottom());
            }
            Vector22 intersection = MathUtil.segmentIntersection(this.laserOrigin, this.laserTarget, this.edgeA, this.edgeB);
            // The first edge is tried, then the second. If neither is crossed, a copy of the far
            // probe point is used, and a debug log records it.
            if (intersection == null) {
                intersection = MathUtil.segmentIntersection(this.laserOrigin, this.laserTarget, this.edgeB, this.edgeC);
            }
            if (intersection == null) {
                Debug.log("Laser: Could not find screen edge, failsafe used for rot: " + angle, (short)2);
                intersection = new Vector22(this.laserTarget);
            }
            // anchorPoint receives a copy, but the separate intersection object is returned, so
            // later anchor steps do not alter the returned value.
            this.anchorPoint.assign(intersection);
            return intersection;
        }
        else {
            Debug.log("LASER ROTATION UNEXPECTED: " + angle, (short)2);
            return null;
        }
    }

    /**
     * Returns a new vector copied from the point nearest origin; ties keep the first. An empty
     * list returns a freshly constructed Vector22 untouched.
     */
    public final Vector22 nearestPoint(final BoosterList points, final Vector22 origin) {
        BoosterIterator it = points.iterator();
        Vector22 nearest = new Vector22();
        float nearestDist = Float.MAX_VALUE;
        while (it.hasNext()) {
            final Vector22 point = (Vector22)it.next();
            final float dist = MathUtil.distance(origin, point);
            if (dist < nearestDist) {
                nearest.copyFrom(point);
                nearestDist = dist;
            }
        }
        return nearest;
    }

    /**
     * Moves the anchor 12 units outward along the current rotation. 0 steps +x, 180 steps -x, 270
     * steps +y, 90 steps -y, and diagonals step by (cos, -sin). Any other rotation leaves it
     * unchanged.
     */
    public final void stepAnchor() {
        if (this.rotation == 0.0f || this.rotation == 180.0f) {
            anchorPoint.x += 12 * ((this.rotation == 0.0f) ? 1 : -1);
        } else if (this.rotation == 90.0f || this.rotation == 270.0f) {
            anchorPoint.y += 12 * ((this.rotation == 270.0f) ? 1 : -1);
        } else if (this.rotation == GameLevel.getUpRightAngle() || this.rotation == GameLevel.getUpLeftAngle() || this.rotation == GameLevel.getDownRightAngle() || this.rotation == GameLevel.getDownLeftAngle()) {
            final float newX = anchorPoint.x + 12.0f * MathUtil.cos(this.rotation);
            final float newY = anchorPoint.y + -12.0f * MathUtil.sin(this.rotation);
            anchorPoint.set(newX, newY);
        }
    }

    /**
     * Handles hit event 12. It finds the extent of the enemy across the beam: for hit-area and
     * skeleton collisions, the box around the beam segment's crossings; otherwise the enemy's
     * bounds. It then takes the near side, moves a point behind the start to start + 100, and sets
     * endPoint, the VFX and the quad.
     */
    public final void onLaserHit(final GameObject entity) {
        if (entity == null || entity.gameObject == null) {
            return;
        }
        Vector22 hitPos = new Vector22(this.endPoint);
        // Sentinel extremes that any real crossing replaces on the first comparison.
        float left = 2.14748365E9f;
        float right = -2.14748365E9f;
        float top = 2.14748365E9f;
        float bottom = -2.14748365E9f;
        final AnimatedGameObject enemy = entity.gameObject;
        if (enemy.collision instanceof HitArea || enemy.collision instanceof SkeletonCollision) {
            this.hitPoint.assign(this.position);
            this.hitPointCopy.assign(this.endPoint);
            final BoosterList intersections = enemy.collision.getSegmentIntersections(this.hitPoint, this.hitPointCopy);
            for (int i = 0; i < intersections.size(); ++i) {
                final Vector22 p = (Vector22)intersections.get(i);
                if (p.x < left) {
                    left = p.x;
                }
                if (p.x > right) {
                    right = p.x;
                }
                if (p.y < top) {
                    top = p.y;
                }
                if (p.y > bottom) {
                    bottom = p.y;
                }
            }
        }
        else {
            left = enemy.collision.getLeft();
            right = enemy.collision.getRight();
            top = enemy.collision.getTop();
            bottom = enemy.collision.getBottom();
        }
        if (this.rotation == 0.0f || this.rotation == 180.0f) {
            // Axis angles snap only one coordinate; the other stays at the old endPoint value
            // copied into hitPos.
            hitPos.x = MathUtil.closestTo(new float[] { left, right }, super.position.x);
            final int direction = (super.rotation == 0.0f) ? 1 : -1;
            if ((hitPos.x - super.position.x) * direction < 0.0f) {
                hitPos.x = super.position.x + 100.0f;
            }
        }
        else if (this.rotation == 90.0f || this.rotation == 270.0f) {
            hitPos.y = MathUtil.closestTo(new float[] { top, bottom }, super.position.y);
            final int direction = (super.rotation == 270.0f) ? 1 : -1;
            if ((hitPos.y - super.position.y) * direction < 0.0f) {
                hitPos.y = super.position.y + 100.0f;
            }
        }
        else {
            hitPos.x = MathUtil.closestTo(new float[] { left, right }, super.position.x);
            // Diagonals clamp both axes. Rotations of 90 or less, or 270 or more, count as +x, and
            // rotations of 180 or more count as +y.
            final int direction = (super.rotation <= 90.0f || super.rotation >= 270.0f) ? 1 : -1;
            if ((hitPos.x - super.position.x) * direction < 0.0f) {
                hitPos.x = super.position.x + 100.0f;
            }
            hitPos.y = MathUtil.closestTo(new float[] { top, bottom }, super.position.y);
            final int direction2 = (super.rotation >= 180.0f) ? 1 : -1;
            if ((hitPos.y - super.position.y) * direction2 < 0.0f) {
                hitPos.y = super.position.y + 100.0f;
            }
        }
        this.setEndpoint(hitPos);
        this.laserVfx.position = this.endPoint;
        this.laserVfx.update();
        this.updateCollision();
    }

    /**
     * Moves endPoint 12 units past the hit along the beam. Axis angles change one coordinate and
     * keep the other; for example, rotation 0 and hit x 700 give endPoint.x 712. A null hit, or a
     * rotation outside the eight handled, leaves endPoint unchanged.
     */
    public final void setEndpoint(final Vector22 hitPos) {
        if (hitPos == null) {
            return;
        }
        if (this.rotation == 0.0f || this.rotation == 180.0f) {
            this.endPoint.x = hitPos.x + 12 * ((this.rotation == 0.0f) ? 1 : -1);
        }
        else if (this.rotation == 90.0f || this.rotation == 270.0f) {
            this.endPoint.y = hitPos.y + 12 * ((this.rotation == 270.0f) ? 1 : -1);
        }
        else if (this.rotation == GameLevel.getUpRightAngle() || this.rotation == GameLevel.getUpLeftAngle() || this.rotation == GameLevel.getDownRightAngle() || this.rotation == GameLevel.getDownLeftAngle()) {
            final float newX = hitPos.x + 12.0f * MathUtil.cos(this.rotation);
            final float newY = hitPos.y + -12.0f * MathUtil.sin(this.rotation);
            this.endPoint.set(newX, newY);
        }
    }

    /**
     * Copies the screen-edge end into endPoint, so endPoint never aliases anchorPoint.
     */
    public final void updateEndpoint(final float angle) {
        final Vector22 end = this.computeLaserEnd(angle);
        this.endPoint.assign(end);
    }

    /**
     * Puts the beam start on the gun bone for the current rotation. With stance bones it uses a
     * side, up, down or diagonal bone. Otherwise a single gun bone is used, with bobOffset applied
     * across axis-aligned beams and the weapon's y velocity added for vertical ones. Unhandled
     * angles leave position unchanged.
     */
    public final void updatePosition() {
        final int angle = (int)super.rotation;
        if (bulletEffectData.usesStanceBones()) {
            if (angle == 0 || angle == 180) {
                super.position.x = bulletEffectData.sideGunBone.p();
                super.position.y = bulletEffectData.sideGunBone.q();
            }
            else if (angle == 90) {
                super.position.x = bulletEffectData.upGunBone.p();
                super.position.y = bulletEffectData.upGunBone.q();
            }
            else if (angle == 270) {
                super.position.x = bulletEffectData.downGunBone.p();
                super.position.y = bulletEffectData.downGunBone.q();
            }
            else if (angle == GameLevel.getUpRightAngle() || angle == GameLevel.getUpLeftAngle() || angle == GameLevel.getDownRightAngle() || angle == GameLevel.getDownLeftAngle()) {
                final Bone bone = bulletEffectData.getDiagonalGunBone();
                super.position.x = bone.p();
                super.position.y = bone.q();
            }
        }
        else if (angle == 0 || angle == 180) {
            super.position.y = bulletEffectData.getGunBone().q() - this.bobOffset;
            super.position.x = bulletEffectData.getGunBone().p();
        }
        else if (angle == 90 || angle == 270) {
            super.position.x = bulletEffectData.getGunBone().p() - this.bobOffset;
            super.position.y = bulletEffectData.getGunBone().q() + bulletEffectData.velocity.y;
        }
        else if (angle == GameLevel.getUpRightAngle() || angle == GameLevel.getUpLeftAngle() || angle == GameLevel.getDownRightAngle() || angle == GameLevel.getDownLeftAngle()) {
            super.position.x = bulletEffectData.getGunBone().p();
            super.position.y = bulletEffectData.getGunBone().q();
        }
        Debug.print("posX: " + this.position);
    }

    /**
     * Runs once: while the animation's start frame is already 1 the call does nothing. Otherwise
     * it removes any rotating laser, plays animation 1 without looping, and makes the beam ignore
     * collisions.
     */
    public void playEndAnimation() {
        if (animation.startFrame != 1) {
            final GameObject rotatingLaser = bulletEffectData.rotatingLaser;
            if (rotatingLaser != null) {
                rotatingLaser.setRemove(true);
            }
            animation.playAnimation(1, false, 1);
            super.collision.setCollisionMode("ignoreCollisions");
        }
    }

    /**
     * Each bound is the polygon origin plus the min or max of the four relative vertices. Top is
     * the smallest y and bottom the largest. The same values are mirrored into the object's own
     * bounds.
     */
    public final void updateBounds(final Vector22[] points) {
        super.collision.polygon.right = super.collision.polygon.origin[0] + MathUtil.max(points[0].x, points[1].x, points[2].x, points[3].x);
        super.right = super.collision.polygon.right;
        super.collision.polygon.left = super.collision.polygon.origin[0] + MathUtil.min(points[0].x, points[1].x, points[2].x, points[3].x);
        super.left = super.collision.polygon.left;
        super.collision.polygon.top = super.collision.polygon.origin[1] + MathUtil.min(points[0].y, points[1].y, points[2].y, points[3].y);
        super.top = super.collision.polygon.top;
        super.collision.polygon.bottom = super.collision.polygon.origin[1] + MathUtil.max(points[0].y, points[1].y, points[2].y, points[3].y);
        super.bottom = super.collision.polygon.bottom;
    }

    /**
     * Drops the weapon link before returning to the pool, so the pooled beam holds no owner.
     */
    @Override
    public void onDestroy() {
        releaseTarget();
        objectPool.release(this);
    }

    @Override
    public void onExternalEvent(int eventId, GameObject sender) {
        // Event id 12 reports a hit from the sender object and reroutes the beam end onto it.
        if (eventId == 12) {
            onLaserHit(sender);
        }
    }

    @Override
    public void playImpactVFX() {

    }

    // Always updated, whatever the rect.
    @Override
    public boolean shouldUpdateObject(final Rect rect) {
        return true;
    }

    @Override
    public void updateObjectBounds() {
        // Recomputes bounds from the current quad without rebuilding the quad itself.
        this.updateBounds(super.collision.polygon.vertices);
    }
}
