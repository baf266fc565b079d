/*
 * Draws a beam as a texture-wrapped region stretched between startPoint and endPoint, which its
 * owner sets. The beam carries a four-point polygon collider: setColliderPoints writes the points,
 * and updateColliderFromPoints, also run from onReady, derives the bounds from them. The owner
 * toggles beamActive and damaging. When active, the beam draws its animated frame scaled by
 * lengthScale and attaches a touching player through onAttachedTo. When only damaging, it draws
 * the plain bitmap with a scrolling offset. updateAI advances the frame animation and raises the
 * static minDepth to the largest volumeScale of any active beam inside PolygonMap.soundRect.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.io.IOException;

public class LaserBeamLegacy extends Enemy {
    public FrameAnimation beamAnimation;
    public boolean beamActive;
    /**
     * Horizontal texture offset. Each damaging draw decreases it by 2, and it resets to 0 only
     * when it is above 100.
     */
    public int textureOffset = 0;
    public Point startPoint;
    public Point endPoint;
    public boolean disposing = false;
    public boolean damaging;
    /**
     * Stays 1 for the default sprite. Custom sprites take their value from
     * BitmapCacher.thunderDelays, or 0.4 when that map has no entry.
     */
    public float lengthScale = 1;
    /**
     * Static and shared by all beams. updateAI only ever raises it.
     */
    public static float minDepth = 0;
    public Bitmap beamBitmap;

    public LaserBeamLegacy(int type, EntityMapInfo mapInfo, float coloursImage, float muzzleEffect, String bodySprite) {
        super(type, mapInfo);
        this.isLocked = true;
        this.isDestroyed = false;
        // Packing is switched off just for this load and restored right after. setWrap then sets
        // wrapping on the loaded bitmap.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        BitmapCacher.loadLaserNodeBitmap();
        beamBitmap = BitmapCacher.laserNodeBitmap;
        Bitmap.resetPacking();
        beamBitmap.setWrap(1, 0);
        // The default sprite uses the shared laserBeamFrames with 500 passed to setSpriteFrames.
        // Custom sprites pass 100.
        if (bodySprite.equals("default")) {
            beamAnimation = new FrameAnimation(this);
            beamAnimation.setSpriteFrames(BitmapCacher.laserBeamFrames, 500);
            beamAnimation.play(0, false, -1);
        } else {
            beamAnimation = new FrameAnimation(this);
            // When Game.isVideoReady is set, frames are read from files under
            // Images/lasers/animated. An IOException leaves the animation without frames and is
            // printed only with debug logging on. Otherwise, frames come from the cached
            // laserFrames map.
            if(Game.isVideoReady){
                try {
                    SpriteFrame[] beamFrames = SpriteFrame.loadFrames("Images/lasers/animated/"+bodySprite+"/"+bodySprite);
                    beamAnimation.setSpriteFrames(beamFrames,100);
                } catch (IOException e) {
                    if (Game.isDebugLogging) e.printStackTrace();
                }
            }else {
                SpriteFrame[] beamFrames = BitmapCacher.laserFrames.get(bodySprite);
                beamAnimation.setSpriteFrames(beamFrames, 100);
            }
            beamAnimation.play(0, false, -1);
            if(BitmapCacher.thunderDelays.get(bodySprite) != null){
                lengthScale = BitmapCacher.thunderDelays.get(bodySprite);
            }else{
                lengthScale = 0.4f;
            }

        }
        // Any non-zero coloursImage becomes angle 1, otherwise 0. This value is passed to
        // onAttachedTo when the player touches the beam.
        this.angle = coloursImage != 0 ? 1 : 0;
        this.maxVolume = muzzleEffect;
        // The collider starts with four zeroed points until setColliderPoints and onReady fill it
        // in.
        this.collision = new CollisionPoly("laserCollider", new float[]{this.position.x,this.position.y,this.position.z}, new float[4][2], this.left, this.right, this.top, this.bottom, mapInfo.attributes);
        // Game mode 1009 puts the beam on the environmental damage layer. Every other mode uses
        // the non-destroyable enemy bullet layer.
        if (LevelInfo.currentGameMode.modeId == 1009) {
            this.collision.setLayer("environmentalDamage");
        } else {
            this.collision.setLayer("enemyBulletNonDestroyable");
        }

        this.animation = new FrameAnimation(this);

        isCollidable = true;
    }

    @Override
    public void release2() {

        // The disposing flag blocks re-entry during super.release2 and is cleared afterwards so
        // the object can be released again later.
        if (disposing) return;
        disposing = true;
        if (beamAnimation != null) {
            beamAnimation.deallocate();
        }
        beamAnimation = null;
        if (this.startPoint != null) {
            startPoint.release();
        }
        startPoint = null;
        if(this.endPoint != null){
            endPoint.release();
        }
        endPoint = null;
        beamBitmap = null;
        super.release2();
        disposing = false;
    }

    @Override
    public void drawBehind(PolygonSpriteBatch g, Point cameraPosition) {
        drawDebugBounds(g, cameraPosition);
    }

    @Override
    public void drawSkeleton3(PolygonSpriteBatch g, Point cameraPosition) {
        Bitmap image = beamBitmap;
        // The stretched length is the endpoint distance divided by scaleX times lengthScale. For
        // example, a distance of 1000 with scale 1 and lengthScale 0.4 gives 2500, which is drawn
        // at scale 0.4. Lengths of 5000 or more are not drawn at all.
        if (Math.abs(Utility.distanceBetween(startPoint, endPoint) * (1 / (getScaleX() * lengthScale))) < 5000) {
            if (beamActive) {
                // The current image is read from frames[frameIndex][animationId] of the beam
                // animation.
                image = beamAnimation.frames[beamAnimation.frameIndex][beamAnimation.animationId].image;
                Bitmap.drawRegion(g, image, startPoint.x, startPoint.y - image.getHeight() / 2, textureOffset, -1,
                        (int) (Utility.distanceBetween(startPoint, endPoint) * (1 / (getScaleX() * lengthScale))), image.getHeight(), 0, image.getHeight() / 2,
                        (float) Utility.negativeAngleBetweenPoints(startPoint, endPoint), (getScaleX() * lengthScale), (getScaleY() * lengthScale), cameraPosition);
                this.collision.debugDraw(g, cameraPosition);
            } else if (damaging) {
                // The damaging-only draw uses the plain beamBitmap and scales by getScaleX and
                // getScaleY without lengthScale.
                if (textureOffset > 100) {
                    textureOffset = 0;
                }
                textureOffset = textureOffset - 2;
                Bitmap.drawRegion(g, image, startPoint.x, startPoint.y - image.getHeight() / 2, textureOffset, -1,
                        (int) (Utility.distanceBetween(startPoint, endPoint) * (1 / getScaleX())), image.getHeight(), 0, image.getHeight() / 2,
                        (float) (Utility.negativeAngleBetweenPoints(startPoint, endPoint)), getScaleX(), getScaleY(), cameraPosition);
            }
        }
    }

    @Override
    public void updateAI() {
        beamAnimation.update();
        if (beamActive) {
            // Only beams that are active and visible in the sound rectangle take part in the
            // minDepth maximum.
            if (isVisibleIn(PolygonMap.soundRect)) {
                float tmp = volumeScale;
                if (tmp > minDepth) {
                    minDepth = tmp;
                }
            }
        }
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return super.isVisibleIn(rect);
    }


    @Override
    public void onCollide(GameObject mainGameObject) {

    }

    @Override
    public void onReady() {
        // Runs once the collider exists, so its bounds match whatever points were last set.
        updateColliderFromPoints(this.collision.poly.localPoints);
    }

    @Override
    public void onPlayerTouch(GameObject player) {
        // Touch has no effect unless the beam is active. In mode 1009, any non-static object is
        // attached; in other modes, only objects with typeId 100 are.
        if (beamActive) {
            if (LevelInfo.currentGameMode.modeId == 1009 && !player.isStatic) {
                player.onAttachedTo(this, angle);
            } else if (player.typeId == 100) {
                player.onAttachedTo(this, angle);
            }
        }
    }

    public void setActive(boolean active) {
        this.beamActive = active;
    }

    public boolean isActive5() {
        return beamActive;
    }

    public void setZOrder(float order) {
        this.zOrder = order;
    }

    public void setEndpoints(Point startPoint, Point endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public void setDamaging(boolean damaging) {
        this.damaging = damaging;
    }

    /**
     * Sets both flags to the same value in one call.
     */
    public void setSetActiveOrDamaging(boolean activeAndDamaging) {
        setActive(activeAndDamaging);
        setDamaging(activeAndDamaging);
    }

    /**
     * Each bound is the collider position plus the minimum or maximum of the four local points,
     * and is written to both the polygon and the entity. For example, position x 100 with point x
     * values -10 and 200 gives left 90 and right 300.
     */
    public final void updateColliderFromPoints(Point[] vertices) {
        this.collision.poly.maxX = (this.right = this.collision.poly.position[0] + Utility.maxValue(vertices[0].x, vertices[1].x, vertices[2].x, vertices[3].x));
        this.collision.poly.minX = (this.left = this.collision.poly.position[0] + Utility.minValue(vertices[0].x, vertices[1].x, vertices[2].x, vertices[3].x));
        this.collision.poly.minY = (this.top = this.collision.poly.position[1] + Utility.minValue(vertices[0].y, vertices[1].y, vertices[2].y, vertices[3].y));
        this.collision.poly.maxY = (this.bottom = this.collision.poly.position[1] + Utility.maxValue(vertices[0].y, vertices[1].y, vertices[2].y, vertices[3].y));
    }

    @Override
    public void readEntitiesToDraw() {
        super.readEntitiesToDraw();
    }

    /**
     * Needs four vertices of at least two values each. Bounds are not refreshed here, so
     * updateColliderFromPoints or onReady must run afterwards.
     */
    public void setColliderPoints(float[] position, float[][] vertices) {
        this.collision.poly.position[0] = position[0];
        this.collision.poly.position[1] = position[1];
        this.collision.poly.localPoints[0].x = vertices[0][0];
        this.collision.poly.localPoints[0].y = vertices[0][1];
        this.collision.poly.localPoints[1].x = vertices[1][0];
        this.collision.poly.localPoints[1].y = vertices[1][1];
        this.collision.poly.localPoints[2].x = vertices[2][0];
        this.collision.poly.localPoints[2].y = vertices[2][1];
        this.collision.poly.localPoints[3].x = vertices[3][0];
        this.collision.poly.localPoints[3].y = vertices[3][1];
    }
}
