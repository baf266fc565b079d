/*
 * Animation backed by a Spine skeleton and bound to an owning entity. Every constructor ends in
 * one that keeps the SpineSkeleton in both spineSkeleton and state, caches its root bone, binds
 * the owner and computes bounds from the skeleton's "boundingbox" attachment. Each update places
 * the skeleton at the owner's position, rotates the root bone and advances the skeleton. play
 * switches animations on the skeleton and its attached item slots.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class SkeletonAnimation extends Animation {
    public Bone bone;
    /**
     * The same SpineSkeleton as spineSkeleton, under the name some callers read.
     */
    public SpineSkeleton state;

    public SkeletonAnimation(Entity obj, SkeletonResources skinSettings) {
        this(obj, new SpineSkeleton(obj, skinSettings));
    }

    public SkeletonAnimation(Entity obj, String skelFile, String atlasFile, float scale) {
        this(obj, new SpineSkeleton(skelFile, atlasFile, scale, obj));

    }

    public SkeletonAnimation(Entity obj, SkeletonResources skinSet, boolean isDefaultSkin) {
        this(obj, new SpineSkeleton(obj, skinSet, isDefaultSkin));
    }

    /**
     * bone must be set before setOwner, because setOwner's update may rotate it; buildBounds reads
     * spineSkeleton.
     */
    public SkeletonAnimation(Entity obj, SpineSkeleton skel) {
        spineSkeleton = skel;
        state = skel;
        bone = skel.skeleton.getRootBone();

        setOwner(obj);
        buildBounds();
    }

    /**
     * True only while deallocate runs; it is reset at the end.
     */
    public boolean disposed = false;

    @Override
    public void deallocate() {
        // This is the same re-entry guard as the base release. bone is cleared before the base
        // releases the skeleton.
        if (disposed) {
            return;
        }

        disposed = true;

        bone = null;

        releaseResources();

        disposed = false;
    }

    @Override
    public void releaseResources() {
        // Resources are disposed before the skeleton, and both references are dropped along with
        // owner. update must not run after this, because applyBone would dereference the null
        // skeleton and owner.
        if (spineSkeleton != null && spineSkeleton.resources != null)
            spineSkeleton.resources.dispose();
		if (spineSkeleton != null)
			spineSkeleton.dispose();

        spineSkeleton = null;
        owner = null;

    }

    public int width;
    public int height;
    public float minX, maxX;
    public float minY, maxY;

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void play(int startFrame, boolean loop, int layer) {
        // A new animation id always starts; the same id restarts only when loop is true. Example:
        // with animationId 3, play(3, false, 0) changes nothing, while play(3, true, 0) or play(4,
        // false, 0) sets the animation again.
        if (this.animationId == startFrame && loop || this.animationId != startFrame) {
            spineSkeleton.setAnimation(startFrame, layer);
            // Attached item slots get the same id, loop and layer as the body.
            if (spineSkeleton.getAttachedSlots() != null) {
                Iterator it = spineSkeleton.getAttachedSlots().iterator();
                while (it.hasNext()) {
                    AddItemSlot s = (AddItemSlot) it.next();
                    s.playAnimation(startFrame, loop, layer);
                }
            }
            frameIndex = layer;
        }
        this.animationId = startFrame;
    }

    @Override
    public int getCurrentFrame() {
        return frameIndex;
    }

    /**
     * Length of the current animation of track 0 in 60 fps frames.
     */
    @Override
    public int getFrameCount() {
        // Example: a 1.25 s animation gives 75, and the int cast truncates, so 0.51 s gives 30;
        // with nothing on track 0 the result is 0.
        AnimationState.TrackEntry entry = spineSkeleton.animationState.getCurrent(0);
        return entry == null ? 0 : (int) (entry.getAnimation().getDuration() * 60);
    }

    @Override
    public void setFrame(int f) {
        frameIndex = f;
    }

    @Override
    public void update() {
        applyBone(owner.position.x, owner.position.y, owner.rotation);
    }

    public void updateBoneFrame(int f) {
        applyBoneWithFrame(owner.position.x, owner.position.y, owner.rotation, f);
    }

    public void updateBoneFlipped(boolean relFlip) {
        applyBone(owner.position.x, owner.position.y, owner.rotation);
    }

    public void updateBounds(float relFlip, float x1) {
        if (this.bounds == null)
            return;
        // The centre is each axis's midpoint shifted by the given offsets. Example: minX -20, maxX
        // 40 and relFlip 100 give centre x 110 and width 60; the root bone's scale is then
        // applied.
        this.bounds.set(minX + relFlip + (maxX - minX) / 2, minY + x1 + (maxY - minY) / 2, maxX - minX, maxY - minY);
        this.bounds.setScaleXY(bone.getScaleX(), bone.getScaleY());
    }

    public final void buildBounds() {
        bounds = new Rect();
        // bounds is created even when there is no boundingbox slot or attachment. In that case
        // width, height and the min/max fields are left as they were, which is 0 on the first
        // build.
        if (spineSkeleton.skeleton.findSlot("boundingbox") == null || spineSkeleton.skeleton.getAttachment("boundingbox", "boundingbox") == null) {
            return;
        }
        BoundingBoxAttachment myBox = (BoundingBoxAttachment) spineSkeleton.skeleton.getAttachment("boundingbox", "boundingbox");
        float[] vertices = myBox.getVertices();
        float minX = vertices[0];
        float minY = vertices[1];
        float maxX = vertices[0];
        float maxY = vertices[1];

        // vertices hold x,y pairs, and the first pair seeds the extremes. Example: 0,0, 10,-5,
        // 4,20 give x 0..10 and y -5..20, so width 10, height 25 and centre (5, 7.5); the int
        // casts below truncate fractional sizes.
        for (int i = 2; i < vertices.length - 1; i += 2) {
            if (vertices[i] > maxX) {
                maxX = vertices[i];
            }
            if (vertices[i] < minX) {
                minX = vertices[i];
            }
            if (vertices[i + 1] > maxY) {
                maxY = vertices[i + 1];
            }
            if (vertices[i + 1] < minY) {
                minY = vertices[i + 1];
            }
        }

        width = (int) (maxX - minX);
        height = (int) (maxY - minY);

        this.minX = minX;
        this.maxX = maxX;

        this.minY = minY;
        this.maxY = maxY;

        this.bounds.set(minX + (maxX - minX) / 2, minY + (maxY - minY) / 2, (maxX - minX), (maxY - minY));
    }

    public void setOwner(Entity obj) {
        owner = obj;
        // With no owner, the skeleton is left unbound and no bone update runs, since update
        // reads owner.
        if (obj != null) {
            spineSkeleton.setEventListener(owner);
            update();
        }

    }

    public void applyBone(float px, float py, float rot) {
        spineSkeleton.skeleton.setX(px);
        spineSkeleton.skeleton.setY(py);
            // Root rotation is skipped for owners flagged dontRotateViaRoot; applyBoneWithFrame
            // always applies it.
            if (!owner.dontRotateViaRoot) {
                bone.setRotation(rot);
            }
            // Advances by owner.framesToSkip, whereas applyBoneWithFrame passes its frame argument
            // instead.
            spineSkeleton.update(owner.framesToSkip);

    }

    public void applyBoneWithFrame(float px, float py, float rot, int frame) {
        spineSkeleton.skeleton.setX(px);
        spineSkeleton.skeleton.setY(py);
        bone.setRotation(rot);
        spineSkeleton.update(frame);

    }
}
