/*
 * A map object that periodically picks an entity id from its configured list and works out a spawn
 * point. The point lies inside the camera's view for global spawners, or inside the spawner's own
 * bounds. The constructor computes bounds from the map info, reads the configuration flags and
 * optional count, maps object names to ids and starts the spawn timer. Each updateBody checks
 * whether a counted spawner is finished; then, while active and holding at least one id, it
 * advances the timer by the skeleton speed and calls trySpawn when it fires. A switch float keyed
 * activate turns spawning on or off.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ObjectSpawner extends GameObject {
    public int spawnInterval = 2;
    public Timer spawnTimer;
    public int[] objectIds;
    public boolean isGlobal;
    public int direction;
    public boolean spawnInBounds;
    public boolean spawnSingleObject;
    public Rect viewRect;
    public boolean active;
    public boolean hasCount;
    public int remaining;
    public int totalCount;
    public int boundsWidth;
    public int boundsHeight;
    public Entity singleObject;
    public boolean isDisposing;

    /**
     * Static and shared by all spawners. init disposes it, and both init and clearAttributes set
     * it to null.
     */
    public static ConfigrationAttributes attributes;

    public static void init() {
        if (attributes != null) {
            attributes.dispose();
        }
        attributes = null;
    }

    public static void clearAttributes() {
        attributes = null;
    }

    public ObjectSpawner(EntityMapInfo entityMapInfo) {
        super(345, entityMapInfo);
        active = true;
        viewRect = new Rect();
        isDisposing = false;
        direction = 1;
        //calculate the bounds of the spawner!
        computeBounds(entityMapInfo);

        // readConfig needs the edges set by computeBounds, because it derives boundsWidth and
        // boundsHeight from them. It also creates spawnTimer, which the restart below depends on.
        readConfig(entityMapInfo.attributes);
        parseObjectIds(entityMapInfo.attributes.get("objects"));

        spawnTimer.restart();
    }


    @Override
    public void release2() {
        // Guards against a re-entrant call while disposal is in progress.
        if (isDisposing) {
            return;
        }
        isDisposing = true;
        if (spawnTimer != null) {
            spawnTimer.dispose();
        }
        spawnTimer = null;
        objectIds = null;
        if (singleObject != null) {
            singleObject.release2();
        }
        singleObject = null;
        if (viewRect != null) {
            viewRect.dispose();
        }
        viewRect = null;
        super.release2();
        isDisposing = false;
    }


    @Override
    public void resetEntity() {
        // Refills the count so a counted spawner can spawn its full amount again. Spawners without
        // a count keep totalCount at 0, and trySpawn ignores remaining for them.
        remaining = totalCount;
    }

    @Override
    public boolean isVisibleIn(Rect visibilityRect) {
        return super.isVisibleIn(visibilityRect) || isGlobal;
    }

    public final void computeBounds(EntityMapInfo episodeInfo) {
        // A negative scale on either axis mirrors the spawner by swapping the left and right bound
        // offsets. With position.x 500, bounds[0] -100 and bounds[2] 100, left is 400 and right is
        // 600 normally, but 600 and 400 when flipped.
        if (episodeInfo.scale[0] < 0 || episodeInfo.scale[1] < 0) {
            direction = -1;
        }
        if (direction == -1) {
            left = position.x + episodeInfo.bounds[2];
            right = position.x + episodeInfo.bounds[0];
        } else {
            left = position.x + episodeInfo.bounds[0];
            right = position.x + episodeInfo.bounds[2];
        }
        bottom = position.y + episodeInfo.bounds[3];
        top = position.y + episodeInfo.bounds[1];

    }

    public final void parseObjectIds(String entityNames) {
        ArrayList<Integer> ids = new ArrayList();
        String[] parts = Utility.splitString(entityNames, ",");
        for (String item : parts) {
            // Names match case-insensitively by substring. Only names containing
            // enemySmallBugBotCrawler add an id (47), and any other name adds nothing; an empty
            // list makes updateBody skip spawning.
            if (item.toUpperCase().contains("enemySmallBugBotCrawler".toUpperCase())) {

                ids.add(47);

            }
        }
        objectIds = new int[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            objectIds[i] = ids.get(i);
        }
    }

    public final void readConfig(DictionaryKeyValue<String, String> data) {
        if (data.containsKey("spawnInterval")) {
            spawnInterval = Integer.parseInt(data.get("spawnInterval"));
        }
        if (data.containsKey("isGlobal")) {
            isGlobal = true;
        }
        if (data.containsKey("spawnInBounds")) {
            spawnInBounds = true;
        }
        if (data.containsKey("spawnSingleObject")) {
            spawnSingleObject = true;
        }
        if (data.containsKey("count")) {
            hasCount = true;
            totalCount = remaining = Integer.parseInt(data.get("count"));
        }

        spawnTimer = new Timer(spawnInterval);

        // For a flipped spawner right is less than left, so this width comes out negative.
        boundsWidth = (int) (right - (left));
        boundsHeight = (int) (bottom - (top));

    }


    public final void checkFinished() {
        // A counted spawner ends only after its count is used up and all its children are gone; it
        // then detaches itself.
        if (hasCount && remaining <= 0 && children.size() <= 0) {
            this.setRemoved(true);
            detachFromParent();
        }
    }

    public final void spawnObject(int entityId) {
        Point p = new Point(position.x, position.y);
        if (spawnSingleObject) {
            // In single-object mode, a new spawn waits until the previous object has been removed.
            if (singleObject != null && !singleObject.isRemovedFlag()) {
                return;
            }
        }
        if (isGlobal) {

            CameraController.fillCameraRect(viewRect);
            // x falls on one of 32 slots spaced 25 units apart from the view's left edge (slot 4
            // gives left plus 100), and y sits 20 units above the top.
            p.x = (viewRect.getLeft() + PlatformService.randomIntBelow(32) * 25);
            p.y = (viewRect.getTop() - 20);
        } else if (spawnInBounds) {
            // The size is the distance between the edges; for example, left 100 and right 300
            // gives 200.
            int spawnRectWidth = (int) Math.abs(right - left);
            int spawnRectHeight = (int) Math.abs(bottom - top);
            // Math.abs keeps the random range positive even when a flipped spawner has right less
            // than left.
            p.x = (left + PlatformService.randomIntBelow(spawnRectWidth));
            p.y = (top + PlatformService.randomIntBelow(spawnRectHeight));
        }

    }

    public final void trySpawn(int objectIdIndex) {
        if (hasCount) {
            if (remaining > 0) {
                // Each spawn picks a random id from objectIds; remaining drops by one only for
                // counted spawners.
                spawnObject(objectIds[PlatformService.randomIntBelow(objectIds.length)]);
                remaining--;
            }
        } else {
            spawnObject(objectIds[PlatformService.randomIntBelow(objectIds.length)]);
        }
    }

    @Override
    public void onSwitchFloat(Switch_v2 switch_, String key, float value) {
        if (key.equalsIgnoreCase("activate")) {
            // Any value other than exactly 1.0 deactivates the spawner.
            active = (value == 1.0f);
        }
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraOffset) {
        if (Debug.debugMode) {
            drawDebugBounds(g, cameraOffset);
            Bitmap.drawRect(g, position.x - cameraOffset.x - 25, position.y - cameraOffset.y - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.drawRect(g, position.x - cameraOffset.x - 3, position.y - cameraOffset.y - 3, 6, 6, 255, 0, 255, 255);
            drawDebugBounds(g, cameraOffset);
        }
    }

    @Override
    public void updateBody() {
        saveLastPosition();
        checkFinished();
        if (!active) return;
        if (objectIds.length <= 0) return;

        if (spawnTimer.advance(this.skeletonSpeed)) {
            trySpawn(PlatformService.randomIntBelow(objectIds.length));
        }
        updateChildrenTransform();

    }


    @Override
    public void onReady() {
        try {
            // Recentres the bounds on the current position. The halves use integer division, so a
            // width of 201 gives offsets of 100.
            left = position.x - boundsWidth / 2;
            right = position.x + boundsWidth / 2;
            top = position.y - boundsHeight / 2;
            bottom = position.y + boundsHeight / 2;
        } catch (Exception e) {
            Debug.log("ID ................ " + typeId);
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleAnimationEvent(int trackIndex, float value, String eventName) {

    }

    @Override
    public void handleEvent(int eventCode) {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onTick() {

    }

    @Override
    public boolean canInteractWith(GameObject gameObject) {
        return false;
    }

    @Override
    public void deallocate() {

    }
}
