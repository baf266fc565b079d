/*
 * All camera state lives in statics, and the single instance only mirrors the follow target.
 * CamNode constructors fill nodes as the map loads. initialize then picks the start node, and
 * setNode switches currentNode and currentConfig. update() eases baseX/baseY, rebuilds cameraRect
 * from them and the zoom, then calls onCameraMoved, which pushes the result to the map, the
 * current node and the listeners. reset clears the per-level parts after gameplay. The many
 * getters all read cameraRect or zoom.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

/**
 * The map camera: a rect of the screen's size divided by the zoom (Rect x/y are its left/top).
 * baseX/baseY hold its centre. update() eases the centre so the followed entity sits at the
 * node's screen offsets (fractions of the view, 0.5 and 0.7 unless set), keeps it inside the
 * bounds and the node's hard limits, adds the shake, moves the map's draw offset
 * (PolygonMap.cameraPosition) with it and tells the listeners that follow the camera. While
 * locked the rect is left as set (teleports, manual camera objects). Spine shakes by id go to
 * GameManager.camera.
 */
public class CameraController {

    /**
     * initialize creates it and reset clears it; update does nothing while it is null.
     */
    public static CameraController instance;
    public static CameraController activeCamera;
    /**
     * After each unlocked update this holds left/top in x/y and a size equal to the screen divided
     * by zoom.
     */
    public static Rect cameraRect = new Rect();
    /**
     * Points at the current node's activeConfig, not at its own config, so changes made through it
     * stay on that node. A field left at -999 means unset, and update falls back to its defaults.
     */
    public static NodeConfiguration currentConfig;
    public static CamNode currentNode;
    public static Entity followTarget;
    public static CollisionPoly boundaryPolygon;
    public static float scale = 1;
    public static float zoom = 1;
    public static float lineWidth = 2;
    /**
     * Each CamNode constructor adds itself here under its name; moveTo looks nodes up by the
     * decimal text of an index.
     */
    public static DictionaryKeyValue<String, CamNode> nodes = new DictionaryKeyValue<>();
    public static ArrayList<CameraEventListerner> listeners = new ArrayList<>();
    public static Rect bounds;
    public static TeleportNode teleportNode;
    public static boolean locked;
    public static boolean moving;
    /**
     * The camera's centre without shake; update eases it, and setCameraRect or moveTo may set it
     * directly.
     */
    public static float baseX, baseY;
    /**
     * Millisecond times from PlatformService; a shake is live only while now lies in [shakeStart,
     * shakeEnd).
     */
    public static long shakeStart, shakeEnd;
    public static float shakeAmplitude;
    /**
     * Flipped on each unlocked update during a shake, so the vertical offset changes sign from one
     * update to the next.
     */
    public static int shakeDirection = 1;

    public Entity target;

    /**
     * fromCheckpoint keeps the node that was active; otherwise the camera starts at the leftmost
     * node of the map.
     */
    public static void initialize(boolean fromCheckpoint) {
        // The new instance takes whatever followTarget already holds, and the rect starts at full
        // screen size.
        instance = new CameraController();
        instance.target = followTarget;
        activeCamera = instance;
        cameraRect = new Rect(0, 0, GameManager.screenWidth, GameManager.screenHeight);
        if (!fromCheckpoint) {
            currentNode = null;
            currentConfig = null;
        }
        locked = false;
        shakeEnd = 0;
        // When a checkpoint keeps a node, this search is skipped and baseX/baseY keep their
        // earlier values.
        if (currentNode == null) {
            CamNode start = null;
            Iterator<String> names = nodes.iterator2();
            while (names.hasNext()) {
                CamNode node = nodes.get(names.next());
                // Strict less-than keeps the first node met on a tie, so among tied nodes the
                // dictionary's iteration order decides.
                if (start == null || node.position.x < start.position.x) {
                    start = node;
                }
            }
            if (start != null) {
                setNode(start);
                // Centres the view on the node: with a scaled size of 1280 by 720 and a node at
                // (100, 50), base becomes (740, 410).
                baseX = start.position.x + cameraRect.getScaledWidth() / 2;
                baseY = start.position.y + cameraRect.getScaledHeight() / 2;
            }
        }
    }

    /**
     * Leaves zoom, scale, the base position, the lock and the shake times as they were; initialize
     * resets the lock and shakeEnd.
     */
    public static void reset() {
        instance = null;
        activeCamera = null;
        cameraRect = new Rect();
        currentConfig = null;
        currentNode = null;
        followTarget = null;
        boundaryPolygon = null;
        bounds = null;
        teleportNode = null;
        nodes.clear();
        listeners.clear();
    }

    public static CameraController getInstance() {
        return instance;
    }

    public static boolean isReady() {
        return instance != null && cameraRect != null;
    }

    public static boolean isInitialized() {
        return isReady();
    }

    public static boolean isActive() {
        return activeCamera != null;
    }

    public static void update() {
        if (instance == null) {
            return;
        }
        float lastX = baseX;
        float lastY = baseY;
        // View size in map units: at zoom 2 a 1280-wide screen shows 640 units.
        float width = GameManager.screenWidth / zoom;
        float height = GameManager.screenHeight / zoom;
        // While locked, whoever set cameraRect owns it. Base is only read back from the rect, so
        // easing resumes from there after unlocking, and no bounds, limits or shake apply.
        if (locked) {
            baseX = cameraRect.getCenterX();
            baseY = cameraRect.getCenterY();
            moving = baseX != lastX || baseY != lastY;
            onCameraMoved();
            return;
        }
        if (followTarget == null && currentNode != null) {
            // With no target, the camera eases toward the node's own view, whose left/top is the
            // node position.
            float lerp = currentConfig != null && currentConfig.lerp != -999 ? currentConfig.lerp : 0.1f;
            baseX = Utility.lerp(baseX, currentNode.position.x + width / 2, lerp);
            baseY = Utility.lerp(baseY, currentNode.position.y + height / 2, lerp);
        } else if (followTarget != null) {
            // Offsets are the fractions of the view where the target sits. With the defaults 0.5
            // and 0.7 and a 720-high view, the centre goes 0.2 * 720 = 144 above the target, so
            // the target shows 70% of the way down.
            float offsetX = currentConfig != null && currentConfig.camOffsetX != -999 ? currentConfig.camOffsetX : 0.5f;
            float offsetY = currentConfig != null && currentConfig.camOffsetY != -999 ? currentConfig.camOffsetY : 0.7f;
            float lerp = currentConfig != null && currentConfig.lerp != -999 ? currentConfig.lerp : 0.1f;
            baseX = Utility.lerp(baseX, followTarget.position.x + width * (0.5f - offsetX), lerp);
            baseY = Utility.lerp(baseY, followTarget.position.y + height * (0.5f - offsetY), lerp);
        }
        // Keeps the view's edges inside the bounds; if the bounds are smaller than the view, clamp
        // centres the view on them instead.
        if (bounds != null) {
            baseX = clamp(baseX, bounds.getLeft() + width / 2, bounds.getRight() - width / 2);
            baseY = clamp(baseY, bounds.getTop() + height / 2, bounds.getBottom() - height / 2);
        }
        // Hard limits come after the bounds, so a limit wins where the two disagree; a node with
        // ignoreLimits skips them.
        if (currentConfig != null && !currentConfig.ignoreLimits) {
            if (currentConfig.hardLimitLeft != -999) baseX = Math.max(baseX, currentConfig.hardLimitLeft + width / 2);
            if (currentConfig.hardLimitRight != -999) baseX = Math.min(baseX, currentConfig.hardLimitRight - width / 2);
            if (currentConfig.hardLimitTop != -999) baseY = Math.max(baseY, currentConfig.hardLimitTop + height / 2);
            if (currentConfig.hardLimitBottom != -999) baseY = Math.min(baseY, currentConfig.hardLimitBottom - height / 2);
        }
        // Compares the unshaken centre with the one from the last update, so a shake alone does
        // not count as moving.
        moving = baseX != lastX || baseY != lastY;
        float shakeOffset = 0;
        long now = PlatformService.getCurrentTimeMillis();
        // A delayed shakeStart lies in the future, and no offset is added until it arrives.
        if (now >= shakeStart && now < shakeEnd) {
            shakeDirection = -shakeDirection;
            // The amplitude fades linearly with the time left: a 300 ms shake of strength 20, 150
            // ms in, gives ±10.
            shakeOffset = shakeDirection * shakeAmplitude * (shakeEnd - now) / (float) (shakeEnd - shakeStart);
        }
        // Shake moves only the vertical position, and base keeps the unshaken centre so the next
        // ease starts from it.
        cameraRect.set(baseX - width / 2, baseY + shakeOffset - height / 2, width, height);
        onCameraMoved();
    }

    private static void onCameraMoved() {
        PolygonMap map = PolygonMap.getInstance();
        if (map != null && map.cameraPosition != null) {
            // The draw offset is the centre minus half the screen, not the rect's left/top, so at
            // a zoom other than 1 it differs from getLeft().
            map.cameraPosition.x = cameraRect.getCenterX() - GameManager.screenWidth / 2;
            map.cameraPosition.y = cameraRect.getCenterY() - GameManager.screenHeight / 2;
        }
        // Also reached while locked, so the node's time keeps counting.
        if (currentNode != null) {
            currentNode.update();
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onCameraUpdate();
        }
    }

    private static float clamp(float value, float min, float max) {
        // When min exceeds max, the midpoint is returned: min 900 and max 700 give 800.
        return min > max ? (min + max) / 2 : Math.max(min, Math.min(max, value));
    }

    public static void setCameraRect(Rect rect) {
        baseX = rect.getCenterX();
        baseY = rect.getCenterY();
        // A 640-wide rect on a 1280 screen gives zoom 2; the height is not checked. Unless the
        // camera is locked, the next update rebuilds the rect from base and zoom.
        zoom = GameManager.screenWidth / rect.getScaledWidth();
        cameraRect.copyFrom(rect);
    }

    public static void getCameraRect(Rect rect) {
        // Copies into the caller's rect instead of returning the shared one.
        rect.copyFrom(cameraRect);
    }

    public static void fillCameraRect(Rect rect) {
        getCameraRect(rect);
    }

    public static void setToCameraRect(Rect rect) {
        getCameraRect(rect);
    }

    /**
     * Widens the rect by the node's largest zoom-out, so it covers all the camera may show.
     */
    public static void applyZoom(Rect rect) {
        if (currentConfig != null && currentConfig.scaleMax != -999) {
            // scaleMax acts as a divisor: 0.5 doubles each side, so a width of 1280 becomes 2560.
            rect.setWidth(rect.width / currentConfig.scaleMax);
            rect.setHeight(rect.height / currentConfig.scaleMax);
        }
    }

    public static void setBounds(Rect rect) {
        bounds = rect;
    }

    /** The camera's position is the centre of its view (parallax and spawn offsets measure from it). */
    public static float getX() {
        return cameraRect.getCenterX();
    }

    public static float getY() {
        return cameraRect.getCenterY();
    }

    public static float getCenterX() {
        return cameraRect.getCenterX();
    }

    public static float getCenterY() {
        return cameraRect.getCenterY();
    }

    public static float getPositionX() {
        return getX();
    }

    public static float getPositionY() {
        return getY();
    }

    public static float getPosX() {
        return getX();
    }

    public static float getPosY() {
        return getY();
    }

    public static float getCameraX() {
        return getX();
    }

    public static float getCameraY() {
        return getY();
    }

    public static float getWidth() {
        return cameraRect.getScaledWidth();
    }

    public static float getCamWidth() {
        return getWidth();
    }

    public static float getHeight() {
        return cameraRect.getScaledHeight();
    }

    public static float getLeft() {
        return cameraRect.getLeft();
    }

    public static float getLeftEdge() {
        return getLeft();
    }

    public static float getViewLeft() {
        return getLeft();
    }

    public static float getCameraLeft() {
        return getLeft();
    }

    public static float getCamLeftX() {
        return getLeft();
    }

    public static float getRight() {
        return cameraRect.getRight();
    }

    public static float getRightEdge() {
        return getRight();
    }

    public static float getCamRightX() {
        return getRight();
    }

    public static float getTop() {
        return cameraRect.getTop();
    }

    public static float getTopEdge() {
        return getTop();
    }

    public static float getViewTop() {
        return getTop();
    }

    public static float getCameraTop() {
        return getTop();
    }

    public static float getBottom() {
        return cameraRect.getBottom();
    }

    public static float getBottomEdge() {
        return getBottom();
    }

    public static float getZoomX() {
        return zoom;
    }

    public static float getZoomY() {
        return zoom;
    }

    public static void setTarget(Entity entity) {
        // Keeps the static followTarget, which update reads, in step with the instance's copy.
        followTarget = entity;
        if (instance != null) {
            instance.target = entity;
        }
    }

    public static Entity getFollowedEntity() {
        return followTarget;
    }

    public static boolean isFollowing() {
        // A locked camera counts as not following, even with a target set.
        return followTarget != null && !locked;
    }

    public static void setLocked(boolean state) {
        locked = state;
    }

    public static void lockCamera() {
        setLocked(true);
    }

    public static void unlockCamera() {
        setLocked(false);
    }

    public static boolean isLocked() {
        return locked;
    }

    public static boolean isFrozen() {
        return isLocked();
    }

    public static boolean isPaused() {
        return isLocked();
    }

    public static boolean isMoving() {
        return moving;
    }

    public static boolean isInCinematic() {
        return teleportNode != null;
    }

    public static boolean isCinematicActive() {
        return isInCinematic();
    }

    public static boolean shouldResetVolume() {
        return teleportNode != null;
    }

    public static void addListener(CameraEventListerner listener) {
        listeners.add(listener);
    }

    public static void addEventListener(CameraEventListerner listener) {
        addListener(listener);
    }


    public static CamNode getNode(String name) {
        return nodes.get(name);
    }

    public static CamNode getCurrentNode() {
        return currentNode;
    }

    /**
     * Makes the node current, laying its configuration over the active one.
     */
    public static void setNode(CamNode node) {
        CamNode previous = currentNode;
        currentNode = node;
        currentConfig = node.activeConfig;
        // onEnter runs after currentConfig points at activeConfig, so its updateFrom lays the
        // node's config onto activeConfig.
        node.onEnter(previous);
    }

    /**
     * Moves to the index-th node, at once or eased by the node's lerp.
     */
    public static void moveTo(int index, boolean smooth) {
        // Node names are numeric here: index 3 looks up "3", and an unknown index is ignored.
        CamNode node = getNode(String.valueOf(index));
        if (node == null) {
            return;
        }
        setNode(node);
        // A jump sets base directly; a smooth move leaves base for update to ease toward the node.
        if (!smooth) {
            baseX = node.position.x + cameraRect.getScaledWidth() / 2;
            baseY = node.position.y + cameraRect.getScaledHeight() / 2;
        }
    }

    public static void setTeleportNode(TeleportNode node) {
        teleportNode = node;
        // The camera stays locked until onTransitionComplete clears both the node and the lock.
        locked = true;
    }

    public static void onTransitionComplete() {
        teleportNode = null;
        locked = false;
    }

    /**
     * Translate shake: the camera swings up and down by strength, fading over time ms.
     */
    public static void shake(int time, float strength, int delayMs) {
        // The delay pushes the start ahead, and the fade is measured from that delayed start.
        shakeStart = PlatformService.getCurrentTimeMillis() + delayMs;
        shakeEnd = shakeStart + time;
        shakeAmplitude = strength;
    }

    public static void shake(int time, int strength, int delayMs) {
        shake(time, (float) strength, delayMs);
    }

    public static void shake() {
        shake(300, 20f, 0);
    }

    public static boolean isShaking() {
        // Also true during the delay before a shake begins.
        return PlatformService.getCurrentTimeMillis() < shakeEnd;
    }

    /**
     * Spine shake: plays the shake animation whose event id is shakeId, count times.
     */
    public static void startShake(int shakeId, int count, String source) {
        // Spine shakes do not touch the translate shake fields; GameManager.camera plays them.
        GameManager.camera.startShake(shakeId, count, source);
    }

    public static void spineShake(Integer shakeId, int count, String source) {
        startShake(shakeId, count, source);
    }

    public static void shakeFromId(int shakeId, String source) {
        startShake(shakeId, 1, source);
    }

    public static void show(int shakeId, String source) {
        startShake(shakeId, 1, source);
    }

    public static void shake(int shakeId, int time, int strength, boolean translate) {
        // translate chooses the timed vertical shake with no delay; otherwise time and strength go
        // unused and the id plays once.
        if (translate) {
            shake(time, (float) strength, 0);
        } else {
            startShake(shakeId, 1, null);
        }
    }

    public static void drawDebug(PolygonSpriteBatch g) {
        // Draws the view outline in yellow, and only once a node config is active.
        if (cameraRect != null && currentConfig != null) {
            Bitmap.drawRect(g, getLeft(), getTop(), getWidth(), getHeight(), 255, 255, 0, 255);
        }
    }
}
