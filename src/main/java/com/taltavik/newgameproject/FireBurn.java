/*
 * Fire effect tied to an owner entity. At construction it keeps the given bones whose names
 * contain fire, and each startBurn spawns one particle effect per such bone from the
 * fireBlast_human VFX data. It sits at the owner's position one z step above it, takes the owner's
 * bounds when ready, and draws a point at each fire bone behind its body. Event 0 restarts the
 * particles and any other event removes the burn.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class FireBurn extends GameObject {

    public VFXData vfxData;

    public ArrayList<ParticleFX> particles;
    public Array<Bone> fireEffects;

    public Entity owner;
    public boolean restarting;
    public boolean disposed = false;

    public FireBurn(Entity entity, Array<Bone> bones) {
        super(431);
        this.owner = entity;
        initParticles(bones);
        updatePosition();
    }

    @Override
    public void release2() {
        if (disposed) return;
        // Set only for the duration of the release so a re-entrant call returns at once, then
        // cleared so a later release runs again.
        disposed = true;
        fireEffects = null;
        // Releasing the burn also releases its owner entity.
        if(owner != null) owner.release2();
        owner = null;
        if (particles != null) {
            for (int i = 0; i < particles.size(); i++) {
                if (particles.get(i) != null) particles.get(i).release2();
            }
            particles.clear();
        }
        particles= null;
        super.release2();
        disposed = false;
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onTick() {

    }

    public static void resetStatics() {}

    public static void init() {}

    @Override
    public void deallocate() {

    }

    @Override
    public void handleAnimationEvent(int event, float trackTime, String trackName) {

    }

    @Override
    public void handleEvent(int eventID) {
        // 0 restarts the particles, anything else removes the burn
        if(eventID == 0) {
            restartParticles();
        } else  {
            setRemoved(true);
        }
    }

    public void restartParticles() {
        restarting = false;
        // Loops by fireEffects.size but indexes particles, so startBurn must have run to give both
        // lists the same length.
        for (int i = 0; i < fireEffects.size; i++) {
           particles.get(i).stopTimeline();
        }
    }

    @Override
    public void updateBody() {

    }

    public void updatePosition() {
        // Called from the constructor and every startBurn. It copies the owner's position, puts
        // the burn one z step above the owner, and clears the removed flag so a removed burn
        // becomes live again.
        position.set( owner.position.x, owner.position.y, owner.position.z);

        zOrder = owner.zOrder + 1;
        setRemoved(false);
        restarting = false;
    }


    @Override
    public void drawBody(PolygonSpriteBatch graphicsGL, Point cameraPoint) {

    }

    @Override
    public void drawBehind(PolygonSpriteBatch graphicsGL, Point cameraPoint)
    {
        for (int i=0; i< fireEffects.size; i++){
            Bone bonePoint = fireEffects.get(i);
            Bitmap.drawPoint(graphicsGL, bonePoint.getWorldX(), bonePoint.getWorldY(), cameraPoint, ColorRGBA.pointColor);
        }
    }





    @Override
    public boolean canInteractWith(GameObject entity) {
        return false;
    }

    @Override
    public void onReady() {
        // Bounds are copied from the owner rather than computed.
        left = owner.left;
        right = owner.right;
        top = owner.top;
        bottom = owner.bottom;
    }

    public final void initParticles(Array<Bone> bones) {
        fireEffects = new Array<>();
        particles = new ArrayList<>();
        vfxData = VFXData.parseDefault("timelineFX/fire/fireBlast_human");

        for (int i = 0; i < bones.size; i++) {
            Bone bone = bones.get(i);
            // Bone names are matched case-insensitively, so FIRE or Fire also qualify.
            if (bone.toString().toLowerCase().contains(("fire")))
                fireEffects.add(bone);
        }

    }

    public void startBurn(int burnTime) {
        updatePosition();
        restarting = true;
        // Each call releases the effects of an earlier call, then adds one effect per fire bone.
        for (int i = 0; i < particles.size(); i++) {
            if (particles.get(i) != null) particles.get(i).release2();
        }
        particles.clear();
        for (int i = 0; i < fireEffects.size; i++) {

            ParticleFX vfx = (ParticleFX) VFXData.createVFXAtPoint(vfxData, position, true, -1, 0.0f, 1.0f, false, this, true, fireEffects.get(i));
            vfx.reset();
            particles.add(vfx);
        }
    }
}
