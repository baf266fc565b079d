/*
 * Builds a map decoration that draws one bitmap, with an optional depth-based parallax, from an
 * EntityMapInfo record. The constructor works out an axis-aligned box around the scaled, rotated
 * texture, then widens it by a depth factor so culling keeps the image while parallax moves it;
 * onReady rebuilds that box from the live position. Every bounds query and drawBody add the same
 * shift, (camera or rect centre − position) × parallax, which is zero on a locked axis.
 * readEntitiesToDraw loads hide conditions, updateBody checks them each update to set isHidden,
 * and drawBody skips hidden images.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DecorationImage extends Entity
{
    /**
     * Filled by readEntitiesToDraw from the "|"-separated hideCondition attribute; while null,
     * updateBody does nothing.
     */
    public String[] hideConditions;

    /**
     * Set only while release2 runs, so a nested call back into release2 returns at once.
     */
    public boolean isDisposing = false;

    public Bitmap bitmap;
    public float width;
    public float height;
    /**
     * The init bounds keep the box before depth widening; left/right/top/bottom get the widened
     * values.
     */
    public float initLeft;
    public float initRight;
    public float initTop;
    public float initBottom;
    /**
     * Equals -z/1000 when |z| > 20, else 0; for example z = 500 gives -0.5, so the image shifts by
     * half of the camera's distance from it, against the camera.
     */
    public float parallax;
    public final boolean lockX;
    public final boolean lockY;
    /**
     * Rotated bounds relative to position; bottomOffset comes from the smallest y and topOffset
     * from the largest, and isVisibleIn pairs them that way.
     */
    public float leftOffset, rightOffset, topOffset, bottomOffset;
    public boolean visible;
    /**
     * Rotation pivot in unscaled texture pixels, passed to drawBitmap.
     */
    public Point center;

    public DecorationImage(EntityMapInfo mapInfoObject)
    {
        super(mapInfoObject);
        bitmap = mapInfoObject.textures[0];
        releaseBitmap(bitmap);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // Half-extents use the absolute scale, so a mirrored (negative) scale still gives left <
        // right.
        left = initLeft    = mapInfoObject.position[0] - width /2 * Math.abs(getScaleX());
        right = initRight   = mapInfoObject.position[0] + width /2 * Math.abs(getScaleX());
        top = initTop   = mapInfoObject.position[1] - height /2 * Math.abs(getScaleY());
        bottom = initBottom   = mapInfoObject.position[1] + height /2 * Math.abs(getScaleY());

        Point p;
        float _rotation = -Math.abs(rotation);

        if(mapInfoObject.attributes.containsKey("moveWithPlayer"))
        {
            // A moveWithPlayer value replaces the map depth z; a non-numeric value makes
            // parseFloat throw NumberFormatException.
            mapInfoObject.position[2] = Float.parseFloat(mapInfoObject.attributes.get("moveWithPlayer"));
            position.z = mapInfoObject.position[2];
        }

        if(Math.abs(mapInfoObject.position[2]) > 20)
        parallax = -mapInfoObject.position[2] / 1000;
        else
        parallax = 0f;

        // The attribute must be exactly "true"; GUI entities lock both axes whatever it says.
        lockX = mapInfoObject.attributes.getOrDefault("lockX", "false").equals("true") || isGUIEntity;
        lockY = mapInfoObject.attributes.getOrDefault("lockY", "false").equals("true") || isGUIEntity;



        // Corners of the unrotated box, turned by -|rotation| about the map position, so the sign
        // of rotation does not change the result.
        Point points[]=  new Point[4];


        points[0] = new Point(right,top);
        points[1] = new Point(left,bottom);
        points[2] = new Point(left,top);
        points[3] = new Point(right,bottom);
        for (int i = 0; i < 4 ; i++) {
            p = new Point();
            p.x = Utility.rotatedX(mapInfoObject.position[0],mapInfoObject.position[1],points[i].x,points[i].y,_rotation);
            p.y = Utility.rotatedY(mapInfoObject.position[0],mapInfoObject.position[1],points[i].x,points[i].y,_rotation);
            points[i].x = p.x;
            points[i].y = p.y;
        }

        // computeBounds folds the rotated corners into [minX, maxX, minY, maxY].
        float bounds[] = new float[]{-1,-1,-1,-1};
        computeBounds(bounds,points);
        left = bounds[0];
        right = bounds[1];
        top = bounds[2];
        bottom = bounds[3];
        initLeft = bounds[0];
        initRight = bounds[1];
        initTop   = bounds[2];
        initBottom   = bounds[3];

        leftOffset   = bounds[0] - position.x;
        rightOffset  = bounds[1] - position.x;
        bottomOffset = bounds[2] - position.y;
        topOffset    = bounds[3] - position.y;

        //Parallax Change as per Size
        if(Math.abs(mapInfoObject.position[2]) <= 1000.0F){
            // Widening factor is |z|/(1000-|z|): at z = 500 it is 1, so with width 200 each
            // horizontal side moves out by (frameRate*2.2 + 200)/2.
            if(lockX == false){
                left -= (Math.abs(mapInfoObject.position[2]) /(1000.0F-Math.abs(mapInfoObject.position[2])) * (GameManager.frameRate*2.2f+width) /2);
                right += (Math.abs(mapInfoObject.position[2]) /(1000.0F-Math.abs(mapInfoObject.position[2])) * (GameManager.frameRate*2.2f+width) /2);
            }
            if(lockY == false){
                top -= (Math.abs(mapInfoObject.position[2]) /(1000.0F-Math.abs(mapInfoObject.position[2])) * (GameManager.screenHeight*2.2f+height) /2);
                bottom += (Math.abs(mapInfoObject.position[2]) /(1000.0F-Math.abs(mapInfoObject.position[2])) * (GameManager.screenHeight*2.2f+height) /2);
            }
        }

        visible = true;
        // In special promo mode, names containing "stamina" or "Stamina" start both invisible and
        // hidden.
        if (Game.isSpecialPromo && (name.contains("stamina") || name.contains("Stamina")))
        {
            visible = false;
            isHidden = true;
        }

        center = new Point(width /2, height /2);
    }

    @Override
    public void release2()
    {
        // The flag is cleared again at the end, so a later release2 call runs once more.
        if (isDisposing) return;
        isDisposing = true;

        hideConditions = null;

        if(bitmap != null)
            bitmap.dispose();
        bitmap = null;

        if (center != null) center.dispose();
        center = null;

        // Own resources are dropped before the base class releases its part.
        super.release2();

        isDisposing = false;
    }

    @Override
    public void handleEvent(int eventID) {}

    /**
     * Strict comparisons on the unshifted bounds, so a point on an edge or in the parallax-shifted
     * area is not inside.
     */
    public boolean containsPoint(float mouseX, float mouseY) {
        if (mouseX > left && mouseX < right && mouseY > top && mouseY < bottom) {
            return true;
        }
        return false;
    }

    @Override
    public void handleAnimationEvent(int eventId, float frameNo, String e) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onTick() {
    }

    @Override
    public void onTimelineEnd() {
        // Restarts onReady when the timeline ends, which rebuilds the bounds from the current
        // position.
        onReady();
    }

    public float getParallax() {
        return parallax;
    }

    public boolean getLockX() {
        return lockX;
    }

    public boolean getLockY() {
        return lockY;
    }

    public boolean getVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    @Override
    public boolean isVisibleIn(Rect r) {
        // Rects of layer 1001 are tested against the bounds shifted by the camera's parallax offset
        if(r.layer == 1001){
            // Layer 1001 shifts by the camera centre instead of the rect centre and uses the
            // rotated offsets rather than the widened bounds.
            float x = (CameraController.getCenterX() - position.x) * (lockX ? 0 : parallax);
            float y = (CameraController.getCenterY() - position.y) * (lockY ? 0 : parallax);

            return position.x + x + leftOffset < r.right && position.x + x + rightOffset > r.left &&
                    position.y + y + bottomOffset < r.bottom && position.y + y + topOffset > r.top;

        }else{
            return isInsideRect(r);
        }
    }

    /**
     * polygon must hold at least one point; the first point seeds all four bounds, so any later
     * point can only widen them.
     */
    public final void computeBounds(float[] bounds, Point[] polygon) {
        bounds[0] = polygon[0].x;
        bounds[1] = polygon[0].x;
        bounds[2] = polygon[0].y;
        bounds[3] = polygon[0].y;

        for (int i = 0; i < polygon.length; i++) {
            if (polygon[i].x < bounds[0])
                bounds[0] = polygon[i].x;
            if (polygon[i].x > bounds[1])
                bounds[1] = polygon[i].x;

            if (polygon[i].y < bounds[2])
                bounds[2] = polygon[i].y;
            if (polygon[i].y > bounds[3])
                bounds[3] = polygon[i].y;
        }
    }

    @Override
    public void readEntitiesToDraw()
    {
        super.readEntitiesToDraw();

        String hideCondition = mapInfo.attributes.get("hideCondition");
        if (hideCondition != null)
        {
            // The pipe is escaped because the separator is read as a regular expression.
            hideConditions = Utility.splitString(hideCondition, "\\|");
        }
    }

    @Override
    public boolean isInsideRect(Rect rect)
    {
        // Example: rect centre x 600, position.x 400, parallax -0.5 gives x = -100, so the box is
        // tested 100 units to the left.
        float x = (rect.getCenterX() - position.x) * (lockX ? 0 : parallax);
        float y = (rect.getCenterY() - position.y) * (lockY ? 0 : parallax);

        return left + x < rect.right && right + x > rect.left && top + y < rect.bottom && bottom + y > rect.top;
    }

    @Override
    public void onChildAdded(int id, Entity e) {
    }

    @Override
    public void onSwitchString(Switch_v2 _switch, String action, String value)
    {
        if (action.equalsIgnoreCase("visible"))
        {
            visible = value.equalsIgnoreCase("true");
        }
    }

    @Override
    public float getBottom()
    {
        // The getLeft/getRight/getTop/getBottom getters shift by PolygonMap.cameraRect, unlike
        // drawBody, which shifts by CameraController.
        float y = (PolygonMap.cameraRect.getCenterY() - position.y) * (lockY ? 0 : parallax);

        return bottom + y;
    }

    @Override
    public float getLeft()
    {
        float x = (PolygonMap.cameraRect.getCenterX() - position.x) * (lockX ? 0 : parallax);

        return left + x;
    }

    @Override
    public float getRight()
    {
        float x = (PolygonMap.cameraRect.getCenterX() - position.x) * (lockX ? 0 : parallax);

        return right + x;
    }

    @Override
    public float getTop()
    {
        float y = (PolygonMap.cameraRect.getCenterY() - position.y) * (lockY ? 0 : parallax);

        return top + y;
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraDelta)
    {
        // A global switch that stops drawing of every decoration image.
        if (ViewOptimization.decoImageStopped) return;
        if (visible)
        {
            if (isHidden)
            {
                return;
            }

            // Same shift as in the bounds tests, so what is drawn matches what culling checks.
            float decoImgParallax = (CameraController.getCenterX() - position.x) * (lockX ? 0 : parallax);
            float decoImgParallaxY = (CameraController.getCenterY() - position.y) * (lockY ? 0 : parallax);
            int alpha;
            if (Debug.translucentDecorations)
            {
                // Debug mode draws at 100 of 255 alpha whatever boundingBox.a is.
                alpha = 100;
            } else
            {
                alpha = (int) (255 * boundingBox.a);
            }
            // Top-left is position minus half the unscaled size; scale and rotation are applied
            // about center.
            Bitmap.drawBitmap(g, bitmap, (position.x - width / 2 - cameraDelta.x) + decoImgParallax, (position.y - height / 2 - cameraDelta.y ) + decoImgParallaxY, -1, -1, -1, -1, (int) (255 * boundingBox.r), (int) (255 * boundingBox.g), (int) (255 * boundingBox.b), alpha, center.x, center.y , rotation, getScaleX(), getScaleY());
            drawDebugBounds(g, cameraDelta);
        }
    }

    @Override
    public void updateBody()
    {
        if (hideConditions == null) return;

        for (int i = 0; i < hideConditions.length; i++)
        {
            // The loop stops at the first true condition; if none is true, isHidden keeps the
            // false of the last one checked.
            isHidden = GUIData.checkCondition(null, hideConditions[i]);
            if (isHidden) return;
        }
    }

    @Override
    public void onReady() {
        super.onReady();
        // Rebuilt from the live position and scale with no rotation, then widened again by the
        // same depth rule.
        left = initLeft    = position.x - width /2 * Math.abs(getScaleX());
        right = initRight   = position.x + width /2 * Math.abs(getScaleX());
        top = initTop   = position.y - height /2 * Math.abs(getScaleY());
        bottom = initBottom   = position.y + height /2 * Math.abs(getScaleY());

        //Parallax Change as per Size
        if(Math.abs(mapInfo.position[2]) <= 1000.0F){
            if(lockX == false){
            left -= (Math.abs(mapInfo.position[2]) /(1000.0F-Math.abs(mapInfo.position[2])) * (GameManager.frameRate*2.2f + width) /2);
            right += (Math.abs(mapInfo.position[2]) /(1000.0F-Math.abs(mapInfo.position[2])) * (GameManager.frameRate*2.2f + width) /2);
            }
            if(lockY == false){
            top -= (Math.abs(mapInfo.position[2]) /(1000.0F-Math.abs(mapInfo.position[2])) * (GameManager.screenHeight*2.2f + height) /2);
            bottom += (Math.abs(mapInfo.position[2]) /(1000.0F-Math.abs(mapInfo.position[2])) * (GameManager.screenHeight*2.2f + height) /2);
            }
        }
    }
}
