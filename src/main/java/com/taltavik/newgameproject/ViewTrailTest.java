/*
 * Test view that attaches bullet trails to two inline entities. The constructor loads the bullet
 * assets and builds the entities: mouseTarget, pinned to (screen width, screen height), and
 * lineEntity, fixed at (400, 400), which writes a line-shaped quad into collision.poly when drawn.
 * It then loads the trail pool, puts a skeleton on mouseTarget, finds the bone "bullet1" and
 * obtains trailA on lineEntity and trailB on mouseTarget. loadContent updates mouseTarget and
 * trailB on each call, and render draws trailB. Key presses change the trails' fade amounts and
 * swap trailA's type.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class ViewTrailTest extends GameView {
    public SkeletonAnimation skeleton;
    /**
     * Found on the skeleton in the constructor and handed to trailA's metadata, so that trail is
     * tied to this bone.
     */
    public com.esotericsoftware.spine.Bone bulletSlot;

    public Entity lineEntity;
    public Entity mouseTarget;

    public BitmapTrail trailA;
    public BitmapTrail trailB;
    public Timer trailTimer = new Timer(0.01f);
    public Timer pulseTimer = new Timer(1f);
    /**
     * Starts at 7, so the first 170 press raises it to 8, which is above 5 and wraps to 2; after
     * that it cycles 2, 3, 4, 5.
     */
    public int trailType = 7;

    public Collision collision;

    public ViewTrailTest(){
        ArrayList<String> collisionMetaStrings = new ArrayList<String>();
        ArrayList<Point> shapePoints = new ArrayList<Point>();

        // Must run before the skeleton is built from BitmapCacher.enemyBulletsSkeleton.
        BitmapCacher.loadBulletAssets(false);

        mouseTarget = new Entity()
        {
            @Override
            public void updateBody(){
                // Overwritten on every update, so the entity sits at the (screen width, screen
                // height) corner whatever its velocity holds.
                position.x = GameManager.getScreenWidth();
                position.y = GameManager.getScreenHeight();
            }

            @Override
            public void drawBody(PolygonSpriteBatch g, Point debugCameraOffset){

            }

            @Override
            public void onTick(){

            }

            @Override
            public void onReset(){
            }

            @Override
            public void handleEvent(int eventId){
            }

            @Override
            public void handleAnimationEvent(int playerId, float time, String event){}
        };

        lineEntity = new Entity()
        {
            public float angle = 0;
            @Override
            public void updateBody(){
                angle += 2;
                position.x = 400;
                position.y = 400;
            }

            @Override
            public void drawBody(PolygonSpriteBatch g, Point debugCameraOffset){
                Bitmap.drawPoint(g,position.x,position.y);
                // The end point is the point 800 units to the right of position, rotated about
                // position by the last argument, which is 0 here.
                float length = 800;
                float x = Utility.rotatedPointX(position.x, position.y, position.x+length,position.y,0 );
                float y = Utility.rotatedPointY(position.x, position.y, position.x+length,position.y,0 );

                Bitmap.drawPoint(g, x, y);

                // The slope's denominator is position.x - x, which is -800 here, so the slope is
                // 0. If the two points shared an x, float division would give infinity rather than
                // throw.
                float lineAngle = Utility.arcTan((position.y-y)/(position.x-x));
                float stroke = 8;

                // The offsets run perpendicular to the line and are 8 long. With lineAngle 0,
                // xOffset is 0 and yOffset is 8.
                float xOffset = Utility.sin(lineAngle) * stroke;
                float yOffset = Utility.cos(lineAngle) * stroke;

                // quad of the line's width, relative to the entity's position
                float endPointX     = x -  position.x;
                float endPointY     = y -  position.y;
                float startPointX   = position.x -  position.x;
                float startPointY   = position.y -  position.y;

                // Needs collision.poly to hold at least four local points.
                collision.poly.localPoints[0]. x = startPointX - xOffset;
                collision.poly.localPoints[0]. y = startPointY + yOffset;

                collision.poly.localPoints[1]. x = startPointX + xOffset;
                collision.poly.localPoints[1].y = startPointY - yOffset;

                collision.poly.localPoints[2].x = endPointX + xOffset;
                collision.poly.localPoints[2].y = endPointY - yOffset;

                collision.poly.localPoints[3].x = endPointX - xOffset;
                collision.poly.localPoints[3].y = endPointY + yOffset;

                // The local points are relative to position, so the polygon's position places them
                // in world space.
                collision.poly.position[0] = position.x;
                collision.poly.position[1] = position.y;
            }

            @Override
            public void onTick(){

            }

            @Override
            public void onReset(){
            }

            @Override
            public void handleEvent(int eventId){
            }

            @Override
            public void handleAnimationEvent(int playerId, float time, String event){}
        };

        // Loaded before the obtainTrail calls below.
        BulletTrailPool.load();
        skeleton = new SkeletonAnimation(mouseTarget, BitmapCacher.enemyBulletsSkeleton, true);
        skeleton.setAnimation(PlatformService.hashString("playerBullet22"), false, -1);
        bulletSlot = skeleton.spineSkeleton.skeleton.findBone("bullet1");
        com.esotericsoftware.spine.Bone otherBulletSlot = skeleton.spineSkeleton.skeleton.findBone("bullet2");

        // The second argument is the value that trailType supplies when key 170 swaps trailA.
        // trailA follows the bone, while trailB gets no bone and uses mouseTarget alone.
        trailA = BulletTrailPool.obtainTrail(new BulletTrailMetaData("fireTrail", 16,  bulletSlot, 8, 255),lineEntity);
        trailB = BulletTrailPool.obtainTrail(new BulletTrailMetaData("fireTrail", 16,  null,50,255),mouseTarget);

        pulseTimer.restart();
        trailTimer.restart();
    }

    @Override
    public void handleInput(ShapeRenderer mInput) {
    }

    @Override
    public void render(PolygonSpriteBatch g, float gameTimeStatemachineElapsed) {
        // Only trailB is drawn; trailA is not rendered in this view.
        trailB.render(g,Point.ZERO);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {

    }

    @Override
    public void unload() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPointerDown(int x, int y, int pointer) {

    }

    @Override
    public void onPointerUp(int x, int y, int pointer) {

    }

    @Override
    public void onPointerMove(int x, int y, int pointer) {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void loadContent() {
        // The target is updated before its trail, so the trail update sees this call's position.
        mouseTarget.updateBody();
        trailB.update();
    }

    @Override
    public void onEvent(int eventId, String message) {

    }

    @Override
    public void onCommand(int commandID, int entityID, String[] messages) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onKeyDown(int eventKeyCode, int character) {
        // Adds 0.1 to trailA's fade and wraps to 0.1 once past 1, for example 0.95 to 1.05 to 0.1.
        // The compound assignment converts the double sum back to float.
        if(eventKeyCode == 158){
            trailA.fadeAmount += 0.1;
            if(trailA.fadeAmount > 1){
                trailA.fadeAmount = 0.1f;
            }
            mouseTarget.velocity.y += 1;

        }
        // Obtains a fresh trailA with the next type and no bone, then carries the old fade amount
        // over to it.
        if(eventKeyCode == 170){
            float fade = trailA.fadeAmount;
            trailType ++;
            if(trailType > 5){
                trailType = 2;
            }
            trailA = BulletTrailPool.obtainTrail(new BulletTrailMetaData("fireTrail", trailType,  null, 8, 255),lineEntity);
            trailA.fadeAmount = fade;
            mouseTarget.velocity.y -= 1;
        }

        // Steps trailB's fade up by 0.01 and wraps it to 0 once it passes 1.
        if(eventKeyCode == 159){
            trailB.fadeAmount += 0.01;
            if(trailB.fadeAmount > 1){
                trailB.fadeAmount = 0;
            }
        }
        // Steps trailB's fade down by 0.01 and clamps it at 0.
        if(eventKeyCode == 160){
            trailB.fadeAmount -= 0.01;
            if(trailB.fadeAmount < 0){
                trailB.fadeAmount = 0;
            }
        }
    }

    @Override
    public void onKeyUp(int eventKeyCode, int character) {

    }

    @Override
    public void onKeyPress(int eventKeyCode, int character) {

    }
}
