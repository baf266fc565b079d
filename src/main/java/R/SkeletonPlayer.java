/*
 * Drives playback for a SkeletonLoader by holding one animation object that matches whichever
 * wrapper the loader has set, then forwarding each call to it. The constructor tests the wrappers
 * in the order 4, 3.5, 3.2, 3.8, and the forwarding methods use the same order, returning 0 or
 * doing nothing when none is set. The player passes itself to the animation as its
 * AnimationListener, so events come back through it before reaching the outer listener. The static
 * draw picks from a RenderData the same way, then draws its label.
 */
package R;

import ui.text.AnimationListener;

import render.Typesetter;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SkeletonPlayer implements AnimationListener {
    /**
     * The outer listener; when it is null, events stop at this player.
     */
    public AnimationListener listener;
    public com.taltavik.multispine.spine_4_1_00.Spine4Animation spine4Animation;
    public com.taltavik.multispine.spine_3_5_51.Spine35Animation spine35Animation;
    public com.taltavik.multispine.spine_3_2_01.Spine32Animation spine32Animation;
    public com.taltavik.multispine.spine_3_8_95.Spine38Animation spine38Animation;
    public RenderData renderData;
    public SkeletonLoader skeleton;

    public SkeletonPlayer(AnimationListener listener, SkeletonLoader skeleton) {
        this.listener = listener;
        if(skeleton.spine4Skeleton != null) {
            spine4Animation = new com.taltavik.multispine.spine_4_1_00.Spine4Animation(this, skeleton.spine4Skeleton);
        }
        else if(skeleton.spine35Skeleton != null) {
            spine35Animation = new com.taltavik.multispine.spine_3_5_51.Spine35Animation(this, skeleton.spine35Skeleton);
        }
        else if(skeleton.spine32Skeleton != null) {
            spine32Animation = new com.taltavik.multispine.spine_3_2_01.Spine32Animation(this, skeleton.spine32Skeleton);
        }
        else if (skeleton.spine38Skeleton != null) {
            spine38Animation = new com.taltavik.multispine.spine_3_8_95.Spine38Animation(this, skeleton.spine38Skeleton);
        }

        // Created after the animation field is chosen but before skeleton is assigned, so the
        // player's skeleton field is still null while RenderData is built.
        renderData = new RenderData(this);
        this.skeleton = skeleton;
    }

    /**
     * Needs no player instance: it draws the first non-null skeleton field in the order 4, 3.5,
     * 3.2, 3.8. The label is drawn after it in every case, even when no skeleton field is set.
     */
    public static void draw(PolygonSpriteBatch spriteBatch, RenderData renderData) {
        if(renderData.skeleton4 != null) {
            com.taltavik.multispine.spine_4_1_00.Spine4Animation.draw(spriteBatch, renderData.skeleton4);
        }
        else if(renderData.skeleton35 != null) {
            com.taltavik.multispine.spine_3_5_51.Spine35Animation.draw(spriteBatch, renderData.skeleton35);
        }
        else if(renderData.skeleton32 != null) {
            com.taltavik.multispine.spine_3_2_01.Spine32Animation.draw(spriteBatch, renderData.skeleton32);
        }
        else if(renderData.skeleton38 != null) {
            com.taltavik.multispine.spine_3_8_95.Spine38Animation.draw(spriteBatch, renderData.skeleton38);
        }
        Typesetter.draw(renderData.label);
    }

    /**
     * Returns 0 both when no animation is set and when the active one reports 0.
     */
    public int getCurrentAnimation() {
        if(spine4Animation != null) return spine4Animation.currentAnimation;
        if(spine35Animation != null) return spine35Animation.currentAnimation;
        if(spine32Animation != null) return spine32Animation.currentAnimation;
        if(spine38Animation != null) return spine38Animation.currentAnimation;
        return 0;
    }

    public void playAnimation(int trackIndex, boolean loop) {
        if(spine4Animation != null) spine4Animation.setAnimation(trackIndex, loop);
        else if(spine35Animation != null) spine35Animation.setAnimation(trackIndex, loop);
        else if(spine32Animation != null) spine32Animation.setAnimation(trackIndex, loop);
        else if(spine38Animation != null) spine38Animation.setAnimation(trackIndex, loop);
    }

    public void setAnimationByName(String animName, boolean loop) {
        if(spine4Animation != null) spine4Animation.setAnimationByName(animName, loop);
        else if(spine35Animation != null) spine35Animation.setAnimationByName(animName, loop);
        else if(spine32Animation != null) spine32Animation.setAnimationByName(animName, loop);
        else if(spine38Animation != null) spine38Animation.setAnimationByName(animName, loop);
    }

    public void update(float dt) {
        // dt goes to the active animation state's c method; nothing happens when no animation is
        // set.
        if(spine4Animation != null) spine4Animation.animationState.c(dt);
        else if(spine35Animation != null) spine35Animation.animationState.c(dt);
        else if(spine32Animation != null) spine32Animation.animationState.c(dt);
        else if(spine38Animation != null) spine38Animation.animationState.c(dt);
    }

    public void clearTracks() {
        if(spine4Animation != null) spine4Animation.clearTracks();
        else if(spine35Animation != null) spine35Animation.clearTracks();
        else if(spine32Animation != null) spine32Animation.clearTracks();
        else if(spine38Animation != null) spine38Animation.clearTracks();
    }

    public void reset() {

    }

    public float getTime() {
        if(spine4Animation != null) return spine4Animation.getTime();
        else if(spine35Animation != null) return spine35Animation.getTime();
        else if(spine32Animation != null) return spine32Animation.getTime();
        else if(spine38Animation != null) return spine38Animation.getTime();
        // Reached only when none of the four animations is set.
        return 0.0f;
    }



    @Override
    public void animationEventOfSkeleton(int trackIndex, float currentTime, String name) {
        // Track index 1012 is passed to handleEvent first; every event, that one included, then
        // goes on to the outer listener.
        if(trackIndex == 1012) handleEvent(name);
        if(listener != null) listener.animationEventOfSkeleton(trackIndex, currentTime, name);
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int currentIndex) {
        // Passed on unchanged when an outer listener exists.
        if(listener != null) listener.animationInterruptedOfSkeleton(trackIndex, currentIndex);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int single_trackIndex) {
        // Passed on unchanged when an outer listener exists; otherwise the completion is dropped
        // here.
        if(listener != null) listener.animationStateCompleteOfSkeleton(single_trackIndex);
    }

    public final void handleEvent(String name) {
    }
}
