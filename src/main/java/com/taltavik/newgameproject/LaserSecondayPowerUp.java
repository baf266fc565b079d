/*
 * Runs a timed laser booster attached to the player. The constructor stores itself in the static
 * instance, builds a LaserBeam from the player's muzzle bone, keeps that beam out of the map's
 * entity list in a disabled state, and calls initBeam. initBeam starts the duration timer,
 * disables the player's running bullet spawners and switches on the beam's collision. Each
 * updateBody rebuilds the beam's endpoints and its four-corner collider from the player's position
 * and this object's rotation. The booster ends when the timer fires, when the player's HP drops to
 * zero or below, or early through deactivate. Because the timer, beam and instance are static, a
 * newer instance replaces the references held for an older one.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.skinSelectSprint.BoosterManager;
import com.taltavik.newgameproject.skinSelectSprint.RemoteConfigReader;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Iterator;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class LaserSecondayPowerUp extends SecondayPowerUpParent {
    /**
     * True from initBeam until either ending path clears it.
     */
    public static boolean isActive6;
    public static Timer durationTimer;
    public static LaserSecondayPowerUp instance;
    public static LaserBeam beam;
    /**
     * Set to 1200 in the constructor. It is the distance ahead of the player, before rotation, at
     * which the beam ends.
     */
    public static int beamLength;
    public static VFXData muzzleEffect;
    public ConfigrationAttributes config;

    public LaserSecondayPowerUp(int typeId, EntityMapInfo mapInfo) {
        super(typeId, mapInfo);
        instance = this;
        BitmapCacher.loadLaserAssets();
        muzzleEffect = VFXData.parseDefault("laserMuzzle");
        beam = new LaserBeam(77, mapInfo, angle, true, "laser4", "ray.png", muzzleEffect);
        // The start follows the muzzle bone's world position, and updateBeamGeometry refreshes it
        // every update.
        beam.startPoint = new Point(ViewGameplay.playerQuery.getPlayer().getMuzzleBone().getWorldX(), ViewGameplay.playerQuery.getPlayer().getMuzzleBone().getWorldY());
        beam.endPoint = new Point(this.position.x, this.position.y);
        // The beam is removed from the map's entity list and disabled right after construction.
        PolygonMap.getInstance().removeEntity(beam);
        beam.setDisabled(true);
        beam.angle = 5;
        beamLength = 1200;
        beam.hasEndEffect = true;
        initBeam();
        // Drawn one z-order above the player, and the beam shares the same order.
        zOrder = ViewGameplay.playerQuery.getPlayer().zOrder + 1;
        beam.zOrder = zOrder;
    }

    @Override
    public void deactivate() {
        // Does nothing unless an instance has been constructed. Otherwise, it performs the same
        // shutdown as the timed end and also notifies the player through onLaserEnd.
        if (instance != null) {
            durationTimer.stop();
            ViewGameplay.playerQuery.getPlayer().onLaserEnd();
            beam.setCollided(false);
            beam.disposed = true;
            this.setRemoved(true);
            isActive6 = false;
            ViewGameplay.getInstance().resetBoosterOverlay();
        }
    }

    public void initBeam() {
        config = BitmapCacher.boosterConfig;
        // The duration comes from the "LaserTimer" key and may be scaled by BoosterManager when
        // remote config is enabled.
        durationTimer = new Timer(getFloatConfig("LaserTimer", true));
        durationTimer.restart();
        ArrayList<Entity> childrens = ViewGameplay.playerQuery.getPlayer().children;
        if (childrens != null) {
            Iterator<Entity> it4 = childrens.iterator();
            while (it4.hasNext()) {
                Entity entity = it4.next();
                // Spawners with typeId 353 whose timer is running are disabled for the length of
                // the laser.
                if (entity != null && entity.typeId == 353) {
                    BulletSpawner bSpawner = ((BulletSpawner) entity);
                    if(bSpawner.timer.isRunning()) {
                        bSpawner.setEnabled(false);
                    }
                }
            }
        }
        isActive6 = true;
        beam.setCollided(true);
        beam.disposed = false;
    }

    /**
     * A map attribute overrides the booster config value. If the key is missing from both,
     * parseFloat receives null and throws.
     */
    public final float getFloatConfig(String key, boolean shouldScale) {
        if (RemoteConfigReader.enabled && shouldScale) {
            return BoosterManager.getDuration("laser", Float.parseFloat(mapInfo.attributes.getOrDefault(key, config.attributes.get(key))));
        } else {
            return Float.parseFloat(mapInfo.attributes.getOrDefault(key, config.attributes.get(key)));
        }
    }

    public final void updateBeamGeometry() {
        position.x = ViewGameplay.playerQuery.getPlayer().position.x;
        position.y = ViewGameplay.playerQuery.getPlayer().position.y;

        // The end point starts beamLength ahead of the player on x and is rotated around the
        // player's position by rotation.
        float tempX = Utility.rotatedX(position.x, position.y, position.x + beamLength, position.y, rotation);
        float tempY = Utility.rotatedY(position.x, position.y, position.x + beamLength, position.y, rotation);

        // When the parent has typeId 100, the end's y is pinned to the camera's y.
        if (parent.typeId == 100) {
            tempY = CameraController.getY();
        }
        beam.startPoint.x = ViewGameplay.playerQuery.getPlayer().getMuzzleBone().getWorldX();
        beam.startPoint.y = ViewGameplay.playerQuery.getPlayer().getMuzzleBone().getWorldY();
        beam.endPoint.x = tempX;
        beam.endPoint.y = tempY;


        // h is a quarter of the current frame value times the map's vertical scale, and is used as
        // the collider's half-width. For example, 40 with scale 1 gives 10.
        int h = (int) (beam.animation.getCurrentFrame() * this.mapInfo.scale[1]) / 4;

        Point A = this.position;
        // The beam's angle comes from the slope between the player and the end point. Its sine and
        // cosine, scaled by h, give the offset perpendicular to the beam.
        float angle = Utility.atanDegrees((A.y - tempY) / (A.x - tempX));
        float dx = h * Utility.sinDegrees(angle);
        float dy = h * Utility.cosDegrees(angle);

        // The end point is expressed relative to the player, because the collider's local points
        // are offsets from its position.
        float x = tempX - A.x;
        float y = tempY - A.y;

        // Points 0 and 1 straddle the start at the origin and points 2 and 3 straddle the end,
        // each offset by ±(dx, dy) across the beam's width.
        float x0y0x = 0 - dx;
        float x0y0y = 0 + dy;
        float x0y1x = 0 + dx;
        float x0y1y = 0 - dy;
        float x1y0x = x + dx;
        float x1y0y = y - dy;
        float x1y1x = x - dx;
        float x1y1y = y + dy;
        Point[] rectVertices = beam.collision.poly.localPoints;
        rectVertices[0].x = x0y0x;
        rectVertices[0].y = x0y0y;
        rectVertices[1].x = x0y1x;
        rectVertices[1].y = x0y1y;
        rectVertices[2].x = x1y0x;
        rectVertices[2].y = x1y0y;
        rectVertices[3].x = x1y1x;
        rectVertices[3].y = x1y1y;

        // The collider origin is the player's position, which matches the local points computed
        // above.
        float[] pos = beam.collision.poly.position;
        pos[0] = A.x;
        pos[1] = A.y;

        // refresh the beam's collider bounds from the new vertices
        beam.onReady();
    }

    @Override
    public void updateBody() {
        updateBeamGeometry();
        // The booster ends when its timer fires or the player's HP reaches zero.
        // Spawners that are idle and attached to a bone are stopped before the beam is switched
        // off.
        if ((durationTimer.isRunning() && durationTimer.tick()) || ViewGameplay.playerQuery.getPlayer().getHP() <= 0) {
            // Stopping the timer here keeps its branch of the condition from firing again on later
            // updates.
            durationTimer.stop();
            ArrayList<Entity> childrens = ViewGameplay.playerQuery.getPlayer().children;
            if (childrens != null) {
                Iterator<Entity> it4 = childrens.iterator();
                while (it4.hasNext()) {
                    Entity entity = it4.next();
                    if (entity != null && entity.typeId == 353) {
                        BulletSpawner bSpawner = ((BulletSpawner) entity);
                        if(!bSpawner.timer.isRunning() && bSpawner.parentBone != null) {
                            bSpawner.stopFiring();
                        }
                    }
                }
            }
            this.setRemoved(true);
            isActive6 = false;
            beam.setCollided(false);
            beam.disposed = true;
            ViewGameplay.getInstance().resetBoosterOverlay();

        }




    }

    @Override
    public boolean canInteractWith(GameObject obj) {
        // Contact with other objects never triggers an interaction.
        return false;
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onTick() {

    }

    @Override
    public void handleEvent(int eventIndex) {

    }

    @Override
    public void handleAnimationEvent(int boneIndex, float trackTime, String name) {

    }



    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPosition) {

    }

    @Override
    public void onReady() {

    }
}
