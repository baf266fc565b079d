/*
 * Drives a button from a Spine skeleton through four animation states, 0 to 3. Their names are
 * hashed to ids, and animation-complete callbacks from the skeleton move the state on and notify
 * the listener. The bounds and hit tests come from a CollisionSpine polygon that is refreshed
 * whenever the skeleton moves, not from the width and height. createFromSkeleton wires these
 * together in a fixed order. Each update counts down a cooldown, can copy position or rotation
 * from a followed bone, and then advances the skeleton.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GUIObjectAnimated extends GUIObject implements AnimationEventListener {
    public String label;
    public int state;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    /**
     * stateList needs at least four entries. A null name becomes the sentinel -999, which
     * playAnimation treats as "reset to setup pose" and update treats as "don't advance".
     */
    public int[] loadAnimationIds(String[] stateList) {
        int[] animationIds = new int[4];
        animationIds[0] = stateList[0] != null ? PlatformService.hashString(stateList[0]) : -999;
        animationIds[1] = stateList[1] != null ? PlatformService.hashString(stateList[1]) : -999;
        animationIds[2] = stateList[2] != null ? PlatformService.hashString(stateList[2]) : -999;
        animationIds[3] = stateList[3] != null ? PlatformService.hashString(stateList[3]) : -999;
        this.animIds = animationIds;
        return animationIds;
    }

    /**
     * The order matters: collision must exist before setPosition, because the override reads it,
     * and animIds must be loaded before setState(0) indexes them. setPosition truncates x and y to
     * int. findBone returns null when the skeleton has no bone named "levelNumber", and then no
     * number is drawn.
     */
    public static GUIObjectAnimated createFromSkeleton(int id, SpineSkeleton skeleton, float x, float y, String[] animationStates, GUIObjectEventListener listener) {
        GUIObjectAnimated animatedObject = new GUIObjectAnimated(id);
        animatedObject.skeleton = skeleton;
        animatedObject.collision = new CollisionSpine(skeleton.skeleton);
        animatedObject.skeleton.updateFrame();
        animatedObject.collision.update();
        skeleton.addListener(animatedObject);
        animatedObject.loadAnimationIds(animationStates);
        animatedObject.setState(0);
        animatedObject.listener = listener;
        animatedObject.setPosition((int) x, (int) y);
        animatedObject.update();
        animatedObject.levelNumberSlot = skeleton.skeleton.findBone("levelNumber");
        return animatedObject;
    }

    /**
     * State 0 finishing moves to the looping state 1. State 2 finishing notifies onRelease and
     * returns to 1. State 3 finishing notifies onPress and stays put. If two ids are equal, for
     * example two -999 sentinels, the earliest branch wins.
     */
    @Override
    public void onAnimationComplete(int animationId) {
        if (animationId == this.animIds[0]) {
            this.setState(1);
        } else if (animationId == this.animIds[1]) {
        } else if (animationId == this.animIds[2]) {
            if (this.listener != null) {
                this.listener.onRelease(this);
            }
            this.setState(1);
            this.onComplete();
        } else if (animationId == this.animIds[3]) {
            if (this.listener != null) {
                this.listener.onPress(this);
            }
        }
    }

    /**
     * Id last passed to playAnimation; -999 means no animation is running.
     */
    public int currentAnim;
    public int[] animIds = null;

    public Bone bone;
    /**
     * Milliseconds during which the object neither updates nor draws. Example: 100 leaves 0.0004
     * after six updates, so the seventh update still only counts down and the eighth runs
     * normally.
     */
    public float cooldown = 0;

    /**
     * Bits in flags choosing what update copies from bone; nothing is copied unless bone is also
     * set.
     */
    public static final int FLAG_SYNC_X = 0x4;
    public static final int FLAG_SYNC_Y = 0x8;
    public static final int FLAG_SYNC_ROT = 0x10;

    public short flags = 0;

    public GUIObjectAnimated(int id) {
        super(id);
    }

    public final void playAnimation(int anim, boolean loop) {
        if (anim == -999) {
            // With no animation, the bones return to their setup pose.
            this.skeleton.skeleton.setBonesToSetupPose();
        } else {
            this.skeleton.setAnimationLooping(anim, loop);
        }
        this.currentAnim = anim;
    }

    @Override
    public void onAnimationEvent(int animationId, float time, String event) {

    }

    @Override
    public void animationStateChanged(int animationId, int loopCount) {

    }

    /**
     * The number shown is levelIndex+1, placed at the levelNumber bone, and only for levels up to
     * the last unlocked one. When levelIndex+1 is not positive, for example levelIndex -1 showing
     * "0", the multiple-of-five skip does not apply. Example: index 4 shows nothing, and index 5
     * shows "6".
     */
    public void renderWithLevelNumber(PolygonSpriteBatch gc, GameFont font) {
        if (cooldown > 0) return;

        SpineSkeleton.draw(gc, skeleton.skeleton);
        collision.paint(gc, Point.ZERO);
        if (label != null) {
            Bitmap.drawText(gc, label, this.left, this.getPositionY());
        }
        if (levelNumberSlot != null) {
            if (levelIndex <= LevelInfo.getLastUnlockedLevel()) {
                if (levelIndex + 1 > 0) {
                    // every fifth level number is left out
                    if ((levelIndex + 1) % 5 != 0) {
                        String s = (levelIndex + 1) + "";
                        renderLabel(gc, s, levelNumberSlot.getWorldX(), levelNumberSlot.getWorldY(), font, 2f, 255, 255, 255);
                    }
                } else {
                    String s = (levelIndex + 1) + "";
                    renderLabel(gc, s, levelNumberSlot.getWorldX(), levelNumberSlot.getWorldY(), font, 2f, 255, 255, 255);
                }
            }
        }
    }

    @Override
    public void render(PolygonSpriteBatch gc) {
        if (cooldown > 0) return;

        SpineSkeleton.draw(gc, skeleton.skeleton);
        collision.paint(gc, Point.ZERO);
        if (label != null)
            Bitmap.drawText(gc, label, this.left, this.getPositionY());
    }

    public Bone levelNumberSlot;
    public int levelIndex;

    public final void renderLabel(PolygonSpriteBatch gc, String str, float x, float y, GameFont gameFont, float fontScale, int r, int g, int b) {
        // The text is shifted left by width/1.7 rather than half its width, so it sits a little
        // left of x. Example: width 34 at fontScale 2 shifts it 40 pixels.
        gameFont.drawTinted(str, gc, x - (gameFont.measureWidth(str) / 1.7f) * fontScale, y - (gameFont.getLineHeight() / 2.0f) * fontScale, r, g, b, 255, fontScale);
    }

    @Override
    public float getPositionX() {
        return this.positionX;
    }

    @Override
    public float getPositionY() {
        return this.positionY;
    }

    /**
     * The rectangle edges are the collision polygon's extents truncated to int; width, height and
     * the scales are not used.
     */
    @Override
    public void setPosition(float x, float y) {
        this.positionX = x;
        this.positionY = y;

        this.skeleton.skeleton.setPosition(x, y);

        this.collision.update();

        this.left = (int) this.collision.getLeft();
        this.right = (int) this.collision.getRight();
        this.top = (int) this.collision.getTop();
        this.bottom = (int) this.collision.getBottom();
    }

    @Override
    public void update() {
        if (this.cooldown > 0) {
            this.cooldown -= 16.6666f;
            return;
        }

        // X and Y are synced through separate setPosition calls, each of which refreshes the
        // collision polygon. Rotation is copied onto the root bone.
        if (this.flags != 0 && this.bone != null) {
            if ((this.flags & FLAG_SYNC_X) != 0) {
                this.setPosition(bone.getWorldX(), this.positionY);
            }
            if ((this.flags & FLAG_SYNC_Y) != 0) {
                this.setPosition(this.positionX, bone.getWorldY());
            }
            if ((this.flags & FLAG_SYNC_ROT) != 0) {
                this.skeleton.skeleton.getRootBone().setRotation(bone.getRotation());
            }
        }

        // Advance the skeleton only while an animation is set
        if (this.currentAnim != -999) {
            this.skeleton.updateFrame();
            this.collision.update();
        }
    }

    /**
     * A state outside 0–3 is stored, but no animation plays.
     */
    public void setState(int state) {
        this.state = state;
        switch (this.state) {
            case 0: {
                this.playAnimation(this.animIds[0], false);
                break;
            }
            case 1: {
                this.playAnimation(this.animIds[1], true);
                break;
            }
            case 2: {
                this.playAnimation(this.animIds[2], false);
                break;
            }
            case 3: {
                this.playAnimation(this.animIds[3], false);
                break;
            }
        }
    }

    @Override
    public void nextFrame() {
    }

    /**
     * A guard separate from the base class's disposing flag, so super.disposeBitmaps still runs
     * during this subclass's disposal.
     */
    public boolean disposing2 = false;

    @Override
    public void disposeBitmaps() {
        if (this.disposing2) {
            return;
        }
        this.disposing2 = true;
        if (this.skeleton != null) {
            this.skeleton.dispose();
        }
        this.skeleton = null;
        if (this.collision != null) {
            this.collision.dispose();
        }
        this.collision = null;
        this.bone = null;
        this.animIds = null;
        // The base call clears frames and the listener after the skeleton and collision are
        // released.
        super.disposeBitmaps();
        this.disposing2 = false;
    }


    public void onComplete() {
        return;
    }

    /**
     * A hit has side effects: it starts state 2 and plays the button sound, and finishing that
     * animation later fires onRelease. The interactive flag is not checked.
     */
    @Override
    public boolean containsPoint(int x, int y) {
        boolean result = this.collision.contains(x, y);
        if (result) {
            this.setState(2);
            Game.playButtonSound();
        }
        return result;
    }

    @Override
    public void deallocate() {
        this.collision = null;
        this.skeleton = null;
    }

    @Override
    public int getId() {
        return super.getId();
    }

    @Override
    public void renderDebugBounds(PolygonSpriteBatch gc) {
    }

}
