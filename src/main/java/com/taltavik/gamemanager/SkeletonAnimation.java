package com.taltavik.gamemanager;

import app.skin.SkinSettings;
import app.util.ArrayListIterator;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.platform.SpineAnimator;

public class SkeletonAnimation extends AnimationController {
    public Bone bone;

    public SkeletonAnimation(GameObject obj, SkinSettings skinSettings) {
        this(obj, new SpineAnimator(obj, skinSettings));
    }

    public SkeletonAnimation(GameObject obj, String skelFile, String atlasFile, float scale) {
        this(obj, new SpineAnimator(skelFile, atlasFile, scale, obj));

    }

    public SkeletonAnimation(GameObject obj, SkinSettings skinSet, boolean isDefaultSkin) {
        this(obj, new SpineAnimator(obj, skinSet, isDefaultSkin));
    }

    public SkeletonAnimation(GameObject obj, SpineAnimator skel) {
        // skeleton must be set first, because setOwner and buildBounds both read it.
        skeleton = skel;
        bone = skel.spineSkeleton.l();

        setOwner(obj);
        buildBounds();
    }

    public boolean disposed = false;

    @Override
    public void dispose() {
        // This is the same re-entry guard as the base dispose. bone is cleared before the base
        // releases the skeleton.
        if (disposed) {
            return;
        }

        disposed = true;

        bone = null;

        super.dispose();

        disposed = false;
    }

    @Override
    public void releaseResources() {
        // Skin settings are disposed before the skeleton. Both null checks let this run after
        // skeleton has already been cleared.
        if (skeleton != null && skeleton.skinSettings != null)
            skeleton.skinSettings.dispose();
		if (skeleton != null)
			skeleton.dispose();

        skeleton = null;
        parent = null;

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
    public void playAnimation(int startFrame, boolean loop, int layer) {
        // Restarts when the animation changes, or when the same one is requested with loop set. A
        // non-looping request for the current animation is ignored, but it is still recorded
        // below.
        if (this.startFrame == startFrame && loop || this.startFrame != startFrame) {
            skeleton.setAnimation(startFrame, layer);
            if (skeleton.getAttachedSlots() != null) {
                // Attached item slots are given the same animation, loop flag and layer.
                ArrayListIterator it = skeleton.getAttachedSlots().iterator();
                while (it.hasNext()) {
                    AddItemSlot s = (AddItemSlot) it.next();
                    s.playAnimation(startFrame, loop, layer);
                }
            }
            frame = layer;
        }
        this.startFrame = startFrame;
    }

    @Override
    public void setFrame(int f) {
        frame = f;
        skeleton.currentFrame = f;
    }

    @Override
    public void updateBone() {
        applyBone(parent.position.x, parent.position.y, parent.rotation);
    }

    @Override
    public void updateBoneFrame(int f) {
        applyBoneWithFrame(parent.position.x, parent.position.y, parent.rotation, f);
    }

    @Override
    public void updateBoneFlipped(boolean relFlip) {
        applyBone(parent.position.x, parent.position.y, parent.rotation);
    }

    @Override
    public void updateBounds(float relFlip, float x1) {
        if (this.owner == null)
            return;
        this.owner.reset();
        // Shifts the skeleton-space box by relFlip on x and by x1 on y.
        this.owner.setMinX(minX + relFlip);
        this.owner.setMaxX(maxX + relFlip);

        this.owner.setMinY((minY + x1));
        this.owner.setMaxY((maxY + x1));

        this.owner.setOrigin(bone.getScaleX(), bone.getScaleY());
        this.owner.refresh();
    }

    public final void buildBounds() {
        // A fresh empty rect is kept even when the skeleton has no "boundingbox" attachment; width
        // and height then stay 0.
        owner = new Rect();
        if (skeleton.spineSkeleton.c("boundingbox") == null || skeleton.spineSkeleton.e("boundingbox", "boundingbox") == null) {
            return;
        }
        BoundingBoxAttachment myBox = (BoundingBoxAttachment) skeleton.spineSkeleton.e("boundingbox", "boundingbox");
        float[] vertices = myBox.getVertices();
        float minX = vertices[0];
        float minY = vertices[1];
        float maxX = vertices[0];
        float maxY = vertices[1];

        // Vertices are x,y pairs, and the first pair seeds the extremes. E.g. [0,0, 10,5, -2,8]
        // gives x -2..10 and y 0..8, so width is 12 and height 8.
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

        // The int cast truncates fractional sizes.
        width = (int) (maxX - minX);
        height = (int) (maxY - minY);

        this.minX = minX;
        this.maxX = maxX;

        this.minY = minY;
        this.maxY = maxY;

        this.owner.set(minX, minY, (maxX - minX), (maxY - minY));
    }

    public void setOwner(GameObject obj) {
        parent = obj;
        // With no owner, the skeleton is left unbound and no bone update runs, since updateBone
        // reads parent.
        if (obj != null) {
            skeleton.setGameObject(parent);
            updateBone();
        }

    }

    public void applyBone(float px, float py, float rot) {
        skeleton.spineSkeleton.A(px);
        skeleton.spineSkeleton.B(py);
            // Root rotation is skipped for parents flagged dontRotateViaRoot; applyBoneWithFrame
            // always applies it.
            if (!parent.dontRotateViaRoot) {
                bone.setRotation(rot);
            }
            skeleton.update(parent.framesToSkip);

    }

    public void applyBoneWithFrame(float px, float py, float rot, int frame) {
        skeleton.spineSkeleton.A(px);
        skeleton.spineSkeleton.B(py);
        bone.setRotation(rot);
        skeleton.update(frame);

    }
}
