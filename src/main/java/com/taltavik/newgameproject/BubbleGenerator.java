/*
 * Emits a stream of bubbles from a fixed map position or from a Spine bone on an attached object,
 * using fixed slots for position, scale and popped state. Slots that need respawning wait in
 * pendingIndices. Each onTick respawns the first waiting slot at the source, and updateBody moves
 * every bubble by fallSpeed times its scale, requeuing slots that leave the paint rect. After the
 * attached object is removed, bubbles crossing the paint rect top are popped instead, and the
 * generator removes itself once all are popped. Updating and drawing do nothing outside episode
 * 11.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.esotericsoftware.spine.Bone;

public class BubbleGenerator extends GameObject implements EntityLifecycleListener {
    //region Variable Declarations
    public boolean isDeallocating = false;
    /**
     * Taken from the shared bubble bitmap; used for drawing offsets and map bounds.
     */
    public float bubbleWidth;
    public float bubbleHeight;
    public Point[] bubblePositions;
    public float[] bubbleScales;
    public boolean[] bubblePopped;
    public GameObject attachedObject;
    public boolean targetReleased;
    /**
     * Y of the most recently placed bubble. All slots share it, so the rise threshold in
     * updateBody is measured from the latest spawn.
     */
    public float bubbleBaseY;
    /**
     * Counts slots popped after release; reaching bubbleCount removes the generator.
     */
    public int poppedCount;
    /**
     * Slot indices waiting to be respawned, taken from the front one per tick.
     */
    public ArrayList<Integer> pendingIndices;
    /**
     * Parallax factor derived from depth; zero leaves bubbles fixed to the camera offset.
     */
    public float scrollSpeed = 0f;
    /**
     * When set, bubbles spawn at this bone's world position and the generator follows it.
     */
    public Bone positionSource;


    /**The bubbleCount variable represents the number of bubbles that the BubbleGenerator class will generate.
     * It is used to create the arrays of bubble positions, scales and states.
     * */
    public int bubbleCount = 10;


    /**The fallSpeed variable is the vertical distance a bubble moves per update, multiplied by the bubble's scale.
     * Type float, default value -1.1f
     * */
    public float fallSpeed = -1.1f;

    /**The minBubbleSize and maxBubbleSize variables bound the random size of the bubbles.
     * The size of the bubble is a random integer between minBubbleSize and maxBubbleSize divided by 10.
     * Type int, default values  minBubbleSize = 5 and maxBubbleSize = 10*/
    public int minBubbleSize = 5;
    public int maxBubbleSize = 10;
    /**The bubbleScaleFactor variable is a scaling factor applied to the size of the bubbles when they are drawn.
     * Type float, default value = 1.0f
     *
     * */
    public float bubbleScaleFactor = 1.0f;

    /**The debugTextY variable is the offset of the debug text about the attached object.
     * Type int, default value = -99
     * */
    public int debugTextY = -99;
    //endregion

    public BubbleGenerator(EntityMapInfo mapInfo) {
        // For map-placed generators, the drawn size is also multiplied by the object's x scale.
        super(347, mapInfo);
        this.bubbleScaleFactor = getScaleX();
        if(mapInfo.attributes.containsKey("moveWithPlayer")) {
            // The moveWithPlayer attribute overrides the depth value read from the map.
            mapInfo.position[2] = Float.parseFloat(mapInfo.attributes.get("moveWithPlayer"));
            position.z = mapInfo.position[2];
        }
        // Depths within ±20 get no parallax; a depth of 300 gives scrollSpeed -0.3.
        if(Math.abs(mapInfo.position[2]) > 20){
            this.scrollSpeed = -mapInfo.position[2]/1000.0f;
        }else {
            this.scrollSpeed = 0f;
        }
        setUpdateInterval(120);
        bubbleWidth = BitmapCacher.bubblesBitmap.getWidth();
        bubbleHeight = BitmapCacher.bubblesBitmap.getHeight();
        // Must follow the bitmap size reads, because onReady sizes the bounds from bubbleWidth and
        // bubbleHeight.
        onReady();
        pendingIndices = new ArrayList<>();

        initBubbles();
    }

    @Override
    public void release2() {
        // Ignores a call made while a release is already running; the flag is cleared at the end
        // so a later release runs again.
        if(isDeallocating) return;
        isDeallocating = true;
        bubblePositions = null;
        bubbleScales = null;
        bubblePopped = null;
        if(attachedObject != null)attachedObject.release2();
        attachedObject = null;
        positionSource = null;
        if (pendingIndices != null)
            pendingIndices.clear();
        pendingIndices = null;
        super.release2();
        isDeallocating = false;
    }

    @Override
    public boolean isVisibleIn(Rect camRect) {
        // Once the target is gone, the generator always reports itself visible so its remaining
        // bubbles can rise and pop.
        if(targetReleased){
            return true;
        }

        if(attachedObject != null) {

            return attachedObject.isVisibleIn(camRect);
        }else
            return super.isVisibleIn(camRect);
    }

    //region Constructors
    public BubbleGenerator(GameObject attachedObject, Bone positionSource) {
        super(347);
        this.positionSource = positionSource;
        this.attachedObject = attachedObject;
        setUpdateInterval(90);
        bubbleWidth = BitmapCacher.bubblesBitmap.getWidth();
        bubbleHeight = BitmapCacher.bubblesBitmap.getHeight();
        // Registering as a listener is what lets onEntityRemoved set targetReleased.
        attachedObject.addLifecycleListener(this);
        pendingIndices = new ArrayList<>();
        initBubbles();
    }
    //endregion

    //region Bubble Size and Management
    public final float randomBubbleSize() {
        // An integer draw divided by 10; with the defaults, a draw of 7 gives a scale of 0.7.
        return PlatformService.randomIntInRange(minBubbleSize, maxBubbleSize) / 10.0f;
    }

    @Override
    public void handleAnimationEvent(int eventIndex, float time, String animName) {

    }

    /**
     * Every slot starts pending with scale 0, so a slot neither moves nor shows until its reset,
     * and bubbles appear one per tick. bubbleCount must be set before this runs.
     */
    public final void initBubbles() {
        bubblePositions = new Point[bubbleCount];
        bubbleScales = new float[bubbleCount];
        bubblePopped = new boolean[bubbleCount];

        for (int i = 0; i < bubblePositions.length; i++) {
            bubblePositions[i] = new Point();
            pendingIndices.add(i);
        }
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onTick() {
        // Respawns at most one slot per tick, always the oldest waiting index.
        if(pendingIndices.size() > 0)
            resetBubble(pendingIndices.get(0));
    }

    @Override
    public void handleEvent(int eventID) {

    }

    public final boolean isBelowMapBottom(int bubbleIndex) {
        // Smaller y is higher, since onReady puts top at y minus half the height, so this is true
        // once a bubble has risen past the paint rect top.
        return bubblePositions[bubbleIndex].y < PolygonMap.paintRect.getTop();
    }

    public final boolean isOutOfBounds(int bubbleIndex) {
        // Covers the sides and the bottom edge; the top edge is tested separately by
        // isBelowMapBottom.
        return  bubblePositions[bubbleIndex].x <  PolygonMap.paintRect.getLeft()  ||
                bubblePositions[bubbleIndex].x >  PolygonMap.paintRect.getRight()  ||
                bubblePositions[bubbleIndex].y >  PolygonMap.paintRect.getBottom();
    }

    /**
     * Gives the slot a new random scale, moves it to the source and then takes it off the pending
     * list.
     */
    public final void resetBubble(final int bubbleIndex) {
        bubbleScales[bubbleIndex] = randomBubbleSize();
        placeBubble(bubbleIndex);
        if(pendingIndices != null && pendingIndices.contains(bubbleIndex)){
            pendingIndices.remove(bubbleIndex);
        }

    }

    public final void placeBubble(final int bubbleIndex) {
        if(positionSource != null){
            bubblePositions[bubbleIndex].x = positionSource.getWorldX();
            bubblePositions[bubbleIndex].y = positionSource.getWorldY();
            bubbleBaseY = bubblePositions[bubbleIndex].y;
        }else {
            bubblePositions[bubbleIndex].x = position.x;
            bubblePositions[bubbleIndex].y = position.y;
            bubbleBaseY = bubblePositions[bubbleIndex].y;

        }
    }
    //endregion

    //region Cleanup
    @Override
    public void deallocate() {
        // Clears the static bubblesBitmap in BitmapCacher as well as this instance's arrays.
        bubblePositions = null;
        bubbleScales = null;
        BitmapCacher.bubblesBitmap = null;

    }

    //endregion

    //region Entity Lifecycle
    @Override
    public void onEntityCreated(final Entity entity) {
    }

    @Override
    public void onEntityRemoved(final Entity entity) {
        // Switches updateBody from requeuing bubbles to popping them.
        targetReleased = true;
    }
    //endregion

    //region Drawing
    @Override
    public void drawBody(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraPoint) {
        if(!LevelInfo.isEpisode11()) return;
        // Parallax offset: with the camera 1000 to the right of the position and scrollSpeed -0.3,
        // bubbles shift by -300.
        float deltaX = (CameraController.getX()-position.x)*scrollSpeed;
        float deltaY = (CameraController.getY()-position.y)*scrollSpeed;
        for (int i = 0; i < bubblePositions.length; i++) {
            if (!bubblePopped[i]) {
                Bitmap.drawBitmap(g, BitmapCacher.bubblesBitmap,
                        (int) (bubblePositions[i].x - bubbleWidth * bubbleScales[i]*bubbleScaleFactor / 2 - cameraPoint.x + deltaX),
                        (int) (bubblePositions[i].y - bubbleHeight * bubbleScales[i]*bubbleScaleFactor / 2 - cameraPoint.y + deltaY),
                         0, 0, 0, bubbleScales[i]*bubbleScaleFactor, bubbleScales[i]*bubbleScaleFactor);
                // Drawn once for each unpopped bubble.
                drawDebugBounds(g, cameraPoint);
            }
        }

        if (mapInfo != null) {
            // Only map-placed generators have mapInfo and get a marker.
            Bitmap.drawMarker(g, position.x - cameraPoint.x + deltaX, position.y - cameraPoint.y + deltaY);
        }

        if (attachedObject != null) {
            // -99 marks the offset as unset; a random value from 30 to 200 is chosen on the first
            // draw and kept.
            if (debugTextY == -99) debugTextY = PlatformService.randomIntInRange(30, 200);
            drawAtOffset(g, "bg: " + attachedObject.name + ": " + attachedObject.instanceId, debugTextY, cameraPoint);
            Bitmap.drawLine(g, position.x, position.y, attachedObject.position.x, attachedObject.position.y, 1, 255, 0, 0, 255, cameraPoint);
        }
    }

    @Override
    public void updateBody() {
        if(!LevelInfo.isEpisode11()) return;

        if (positionSource != null) {
            // Follows the bone so that placeBubble and drawing use its current spot.
            position.x = positionSource.getWorldX();
            position.y = positionSource.getWorldY();
        }
        if(attachedObject instanceof Enemy)
            Debug.v("bubbleGene: "+attachedObject+ " : "+attachedObject.instanceId);
        for (int i = 0; i < bubblePositions.length; i++) {

            // fallSpeed is negative, so y decreases and bubbles rise; at scale 0.5 a bubble moves
            // -0.55 per update.
            bubblePositions[i].y += fallSpeed * bubbleScales[i];
            if (isBelowMapBottom(i)) {
                // After release each slot pops once, and the generator is removed when poppedCount
                // reaches bubbleCount.
                if (targetReleased) {
                    if (!bubblePopped[i]) {
                        bubblePopped[i] = true;
                        poppedCount++;
                        if (poppedCount == bubbleCount) setRemoved(true);
                    }
                } else if (!bubblePopped[i] && bubbleBaseY - bubblePositions[i].y >= 100 && !pendingIndices.contains(i)) {
                    pendingIndices.add(i);
                }
            }else if (isOutOfBounds(i)) {
                // The contains checks keep an index from being queued twice.
                if(!pendingIndices.contains(i))                pendingIndices.add(i);
            }
        }
    }

    @Override
    public void onReady() {
        // Map-placed generators size their bounds from the bitmap and the object's absolute scale.
        if (mapInfo != null) {
            left = position.x - bubbleWidth/2 * Math.abs(getScaleX());
            right = position.x + bubbleWidth/2 * Math.abs(getScaleX());
            top = position.y - bubbleHeight/2 * Math.abs(getScaleY());
            bottom = position.y + bubbleHeight/2 * Math.abs(getScaleY());

            if (Math.abs(mapInfo.position[2])<= 1000) {
                float minXDiff = bubbleWidth + (GameManager.frameRate * 2.2f);
                float minYDiff = bubbleHeight + (GameManager.screenHeight * 2.2f);

                // Widen the bounds according to the layer's depth
                float scaleFactorX = Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2]));
                float adjustmentX = scaleFactorX * minXDiff / 2;
                left -= adjustmentX;
                right += adjustmentX;

                float scaleFactorY = Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2]));
                float adjustmentY = scaleFactorY * minYDiff / 2;
                top -= adjustmentY;
                bottom += adjustmentY;
            }
        } else {
            // Attached generators use the default bounds from GameObject.
            super.onReady();
        }

    }

    @Override
    public boolean canInteractWith(GameObject obj) {
        return false;
    }

    //endregion
}
