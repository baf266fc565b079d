/*
 * Draws a health bar for a parent entity as three layers: a background, a fill cut to the ratio of
 * a lagging health value, and an outline. Boss bars swap in alternate bitmaps and add an extra end
 * piece. Flags come from map attributes, which override a shared CSV config loaded once. On each
 * update, lagHealth eases toward the parent's health. With fadeOutBar set, the bar turns fully
 * opaque on any health change and fades after its timer completes. A bar attached to a parent bone
 * copies the bone's transform; one without a bone is moved and rotated by moveWithParent.
 * Visibility and rect tests are delegated to the parent.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SmallHealthBar extends GameObject {
    /**
     * Static and shared by all bars; loadConfig fills it once.
     */
    public static ConfigrationAttributes config;
    public boolean rotateWithParent, rotateWithParentBone, ignoreParentBoneScale;
    public float lagHealth, lastHealth;
    public boolean fadeOutBar;
    /**
     * Opacity on the 0 to 255 scale passed to Bitmap.draw.
     */
    public int barAlpha = 255;
    public int targetAlpha;
    public Timer fadeTimer;
    public boolean isBossBar;

    public SmallHealthBar(EntityMapInfo mapInfo) {
        super(357, mapInfo);
        loadConfig();
        BitmapCacher.loadHealthBar();
        readConfigFlags();
        // The 1.0 duration is counted down by skeletonSpeed in updateFadeAlpha, so the bar stays
        // visible until that much advance has passed with no change in health.
        fadeTimer = new Timer(1.0f);
        barAlpha = 255;
    }

    public SmallHealthBar() {
        super(357);
        loadConfig();
        BitmapCacher.loadHealthBar();
        readConfigFlags();
        fadeTimer = new Timer(1.0f);
        barAlpha = 255;
    }

    public static void loadConfig() {
        // Only the first call reads the CSV; later calls reuse the loaded config.
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/SmallHealthBar.csv");

    }

    @Override
    public void release2() {

    }

    @Override
    public void handleAnimationEvent(int eventId, float animationTime, String eventName) {

    }

    @Override
    public void handleEvent(int eventID) {

    }

    @Override
    public boolean canInteractWith(GameObject with) {
        return false;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        // Delegates visibility to the parent, so it requires a parent to be set.
        return parent.isVisibleIn(rect);
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onChildAdded(int id, Entity child) {

    }

    @Override
    public void onTick() {

    }

    @Override
    public void onReady() {

        // Fixed bounds of 200 by 200 around the position.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;
    }

    @Override
    public void deallocate() {

    }

    public final void followParentBone() {

        position.x = parentBone.getWorldX();
        position.y = parentBone.getWorldY();
        // Rotation is copied unless dontRotateWithParentBone is true, and scale is copied unless
        // ignoreParentBoneScale is true.
        if (rotateWithParentBone) rotation = parentBone.getRotation();
        if (!ignoreParentBoneScale) {
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

    }

    public final void updateFadeAlpha() {
        // Any change in health restores full opacity and restarts the timer. Setting the target to
        // 255 holds the bar opaque until the timer completes.
        if (lastHealth != parent.health) {
            fadeTimer.restart();
            barAlpha = 255;
            targetAlpha = barAlpha;
        }
        // The int cast truncates every eased value, so any fractional part of the alpha is
        // dropped.
        barAlpha = (int) Utility.lerp(barAlpha, targetAlpha, 0.1f);
        // When the timer completes, the target drops to 0 and the eased alpha fades the bar out.
        boolean completed = fadeTimer.advance(skeletonSpeed);
        if (completed) {
            targetAlpha = 0;
        }

        // Recorded after the comparison, so the next call can detect a new change.
        lastHealth = parent.health;
    }


    public final void updateLagHealth() {
        float targetHealth = parent.health;
        float lerpalp = 0.05f;
        // Once the parent is at or below 0 health, the lag catches up twice as fast (0.1 instead
        // of 0.05), and both rates scale with skeletonSpeed.
        if (targetHealth <= 0) lerpalp = 0.1f;
        lagHealth = Utility.lerp(lagHealth, targetHealth, lerpalp * skeletonSpeed);
    }

    public final void readConfigFlags() {
        // The "dont" flags are inverted, so rotation follows unless they are true. visible is
        // inverted into isHidden, and parseBoolean of a missing value is false, so a bar with no
        // visible attribute anywhere is hidden.
        rotateWithParentBone = !Boolean.parseBoolean(readAttribute("dontRotateWithParentBone"));
        ignoreParentBoneScale = Boolean.parseBoolean(readAttribute("ignoreParentBoneScale"));
        rotateWithParent = !Boolean.parseBoolean(readAttribute("dontRotateWithParent"));
        isHidden = !Boolean.parseBoolean(readAttribute("visible"));
        isBossBar = Boolean.parseBoolean(readAttribute("bossBar"));
        fadeOutBar = Boolean.parseBoolean(readAttribute("fadeOutBar"));
    }

    public final String readAttribute(String attributeName) {
        // A map attribute overrides the config value of the same name; the config value is looked
        // up eagerly either way.
        return mapInfo.attributes.getOrDefault(attributeName, config.attributes.get(attributeName));

    }

    @Override
    public void readEntitiesToDraw() {
        super.readEntitiesToDraw();
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        return parent.isInsideRect(rect);
    }

    @Override
    public void onSwitchString(Switch_v2 s, String case1, String value) {
        if (case1.equalsIgnoreCase("visible")) {
            // Any value other than "true", ignoring case, hides the bar.
            isHidden = !value.equalsIgnoreCase("true");
        }
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
        if (parent == null || parent.isHidden || isHidden) return;
        // Once the parent is dead, the bar keeps drawing until the lag has drained to 0.1 or less,
        // so the fill shrinks visibly before the bar disappears.
        if (lagHealth <= 0.1f && parent.health <= 0) return;
        float xPos = position.x - cameraPoint.x;
        float yPos = position.y - cameraPoint.y;
        float rotation = this.rotation;
        float scaleX = getScaleX();
        float scaleY = getScaleY();

        // Lag 30 of max health 120 gives 0.25, so the fill uses a quarter of its bitmap width.
        float healthPerc = lagHealth / parent.maxHealth;
        Bitmap bgBit = isBossBar ? BitmapCacher.spareBitmap24 : BitmapCacher.smallBarBitmap;
        // Each layer is centred on the position and pivots about its own centre, so rotation and
        // scale are applied around the middle of the bar.
        Bitmap.draw(g, bgBit, xPos - bgBit.getWidth() / 2, yPos - bgBit.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, barAlpha, bgBit.getWidth() / 2, bgBit.getHeight() / 2, rotation, scaleX, scaleY);
        Bitmap lagBit = isBossBar ? BitmapCacher.spareBitmap26 : BitmapCacher.smallFillBitmap;
        Bitmap.draw(g, lagBit, xPos - lagBit.getWidth() / 2, yPos - lagBit.getHeight() / 2, 0, 0, lagBit.getWidth() * healthPerc, lagBit.getHeight(), 255, 255, 255, barAlpha, lagBit.getWidth() / 2, lagBit.getHeight() / 2, rotation, scaleX, scaleY);
        Bitmap outlineBit = isBossBar ? BitmapCacher.spareBitmap28 : BitmapCacher.smallBarOutlineBitmap;
        Bitmap.draw(g, outlineBit, xPos - outlineBit.getWidth() / 2, yPos - outlineBit.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, barAlpha, outlineBit.getWidth() / 2, outlineBit.getHeight() / 2, rotation, scaleX, scaleY);
        if (isBossBar) {
            // The boss end piece sits left of the outline. With outline width 400, piece width 40
            // and scale 1, xPos moves left by 200 plus 20.
            xPos -= BitmapCacher.spareBitmap28.getWidth() * scaleX * 0.5f;
            xPos -= BitmapCacher.spareBitmap31.getWidth() * scaleX * 0.5f;
            Bitmap outlineBit1 = BitmapCacher.spareBitmap31;
            Bitmap.draw(g, outlineBit1, xPos - outlineBit1.getWidth() / 2, yPos - outlineBit1.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, barAlpha, outlineBit1.getWidth() / 2, outlineBit1.getHeight() / 2, rotation, scaleX, scaleY);

        }

        if (Debug.enabled) {
            Bitmap.drawCross(g, position.x, position.y, cameraPoint, ColorRGBA.debugColor);
        }
    }

    @Override
    public void drawBehind(PolygonSpriteBatch g, Point cameraPoint) {
        super.drawBehind(g, cameraPoint);
        float xPos = position.x - cameraPoint.x;
        float yPos = position.y - cameraPoint.y;
        if (Debug.enabled) {
            Bitmap.drawDot(g, xPos, yPos, ColorRGBA.debugColor);
        }
    }

    @Override
    public void updateBody() {
        updateLagHealth();
        if (fadeOutBar) {
            updateFadeAlpha();
        }
        if (parentBone != null) {
            followParentBone();
        }

    }

    @Override
    public void moveWithParent(float dx, float dy, float dRotation, float sin, float cos) {

        // Acts only when the parent actually moved or rotated. Bars attached to a bone return
        // early because followParentBone places them.
        if (dRotation != 0f || dy != 0f || dx != 0) {
            if (parentBone != null) {
                return;
            }
            saveLastPosition();
            position.x += dx;
            position.y += dy;

            if (rotateWithParent) {
                // Rotates the translated position about the parent's position using the supplied
                // sin and cos, then adds the resulting displacement.
                float rotatedX = Utility.affineX(parent.position.x, parent.position.y, position.x, position.y, sin, cos);
                float rotatedY = Utility.affineY(parent.position.x, parent.position.y, position.x, position.y, sin, cos);
                float dxR = rotatedX - position.x;
                float dyR = rotatedY - position.y;

                rotation += dRotation;

                position.x += dxR;
                position.y += dyR;

            }

            // The map grid is updated only when a map instance exists and gameObject is set.
            if (PolygonMap.getInstance() != null && gameObject != null) {
                PolygonMap.getInstance().grid.updateObject(this);
            }
            // Children are updated after this bar's own position and rotation have changed.
            updateChildrenTransform();

        }
    }
}
