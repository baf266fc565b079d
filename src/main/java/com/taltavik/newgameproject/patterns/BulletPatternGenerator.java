/*
 * Turns a named Spine pattern animation into a list of points, through a lazily created singleton.
 * loadPoints resets the skeleton, starts the named animation and updates it three times. Animation
 * events reach the hidden entity's handler, which appends bone world positions to the shared
 * points list and reads the shared stepScale. After that, an attachment looked up through the
 * stored string for the animation id may replace those points with its bounding box vertices. The
 * entity is only an event receiver: its update, draw, tick and reset do nothing.
 */
package com.taltavik.newgameproject.patterns;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.Attachment;

public class BulletPatternGenerator {
    public static  BulletPatternGenerator instance;
    public SkeletonAnimation animation;
    public ArrayList<Point> points = new ArrayList<>();
    public Point currentPoint = new Point();
    public float stepScale ;

    public BulletPatternGenerator() {
        BitmapCacher.loadPatterns();
        // entity is built by a field initializer, so it already exists when this runs; the
        // animation and the entity then refer to each other.
        animation = new SkeletonAnimation(entity,BitmapCacher.patternsSkeleton);
        entity.animation = animation;
    }

    public static BulletPatternGenerator getInstance(){
        if(instance == null){
            instance = new BulletPatternGenerator();
        }
        return instance;
    }

    public Entity entity = new Entity() {
        @Override
        public void updateBody() {}

        @Override
        public void drawBody(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraOffset) {}

        @Override
        public void handleAnimationEvent(int boneIndex, float time, String eventName) {
            // Event names take the form "bones|a,b" or "bones|name". Several names add each listed
            // bone's world position in order; a single name samples that bone's children instead.
            if (eventName.contains("bones")) {
                String bonesName = eventName.split("\\|")[1];
                String[] bonesNames = bonesName.split(",");
                if(bonesNames.length > 1) {
                    for (int i = 0; i < bonesNames.length; i++) {
                        Bone bone = BulletPatternGenerator.this.animation.spineSkeleton.skeleton.findBone(bonesNames[i]);
                        currentPoint = new Point();
                        currentPoint.x =  bone.getWorldX();
                        currentPoint.y =  bone.getWorldY();
                        points.add(currentPoint);
                    }
                }
                else{
                    boolean traversChildren = bonesName.matches(".*\\d.*");
                    Bone parentBone = BulletPatternGenerator.this.animation.spineSkeleton.skeleton.findBone(bonesName);

                    Array traversBones = parentBone.getChildren();

                    // The step 1/stepScale is added to an int index, so stepScale 0.5 gives a step
                    // of 2 and takes children 0, 2 and 4.
                    for(int i=0;i<traversBones.size;i+=1f/stepScale ){
                        currentPoint = new Point();
                        currentPoint.x =  ((Bone) traversBones.get(i)).getWorldX();
                        currentPoint.y =  ((Bone) traversBones.get(i)).getWorldY();
                        points.add(currentPoint);
                    }

                    // Also capture the parent bone when its name contains a digit
                    if(traversChildren) {
                        currentPoint = new Point();
                        currentPoint.x = parentBone.getWorldX();
                        currentPoint.y = parentBone.getWorldY();
                        points.add(currentPoint);
                    }
                }
            }
        }

        @Override
        public void handleEvent(int type) {}

        @Override
        public void onTick() {}

        @Override
        public void onReset() {}
    };

    public ArrayList<Point> loadPoints(String patternName,float stepScale) {
        this.stepScale = stepScale;
        // Each call builds a new list, so a list returned by an earlier call is not changed by
        // later loads.
        points = new ArrayList<>();
        animation.spineSkeleton.skeleton.setToSetupPose();
        animation.setAnimation(PlatformService.hashString(patternName),true,1);
        // The three updates advance the animation so that its events fire and fill points through
        // the entity's handler.
        animation.update();
        animation.update();
        animation.update();
        Attachment attachment = null;
        String skinName = PlatformService.getStoredString(animation.spineSkeleton.animationId);
        // A bounding box attachment replaces the event points with its vertices, read as x,y pairs
        // with y negated: [10,20,30,40] gives (10,-20) and (30,-40). Any exception leaves the
        // event points as the result.
        try {
             attachment =  animation.spineSkeleton.skeleton.getAttachment(skinName,skinName);
            if(attachment instanceof com.esotericsoftware.spine.attachments.BoundingBoxAttachment){
                points.clear();
                float[] vertices = ((com.esotericsoftware.spine.attachments.BoundingBoxAttachment)attachment).getVertices();
                for (int k = 0; k < vertices.length; k+=2) {
                    points.add(new Point(vertices[k],-vertices[k+1]));
                }
            }
        }
        catch (Exception e){

        }
        return points;
    }

}
