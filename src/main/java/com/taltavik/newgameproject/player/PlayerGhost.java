/*
 * Replays the player's recent motion as a delayed ghost using the player skeleton. recordFrame
 * stores position, rotation, flip and time scale, and SetStateListener callbacks store animation
 * changes, all in a ring buffer of delay + 2 slots. Once isPlaying is set, updateBody waits
 * frameDelay + 1 updates and then applies one stored slot per update. Playback stops, and nothing
 * is drawn, as soon as the gameplay time scale is exactly 1.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SetStateListener;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;

public class PlayerGhost extends GameObject implements SetStateListener {
    public final Bone torsoBone;
    public PlayerAnimFrameInfo[] frames;

    public final int frameDelay;
    public int recordIndex;
    public int playIndex;
    public int frameTimer;
    public boolean isPlaying;

    public PlayerGhost(int delay, Color originalBox) {
        super(-1);
        animation = new SkeletonAnimation(this, BitmapCacher.playerSkeleton);
        // Two slots more than the delay, so recording can stay ahead of playback.
        frames = new PlayerAnimFrameInfo[delay + 2];

        for (int i = 0; i < frames.length; i++) {
            frames[i] = new PlayerAnimFrameInfo();
            frames[i].reset();
        }

        recordIndex = 0;
        playIndex = 0;
        frameDelay = delay;
        // The colour passed in is used as the ghost's tint on each draw.
        boundingBox = originalBox;
        torsoBone = animation.spineSkeleton.skeleton.findBone("torso1");
    }

    public void stopPlayback() {
        isPlaying = false;
    }

    // Frames are recorded into a ring buffer and replayed later
    public void recordFrame(float x, float y, float rotation, boolean flippedX, float timeScale) {
        // Writes the current slot and then advances, wrapping to 0 at the end of the buffer.
        frames[recordIndex].x = x;
        frames[recordIndex].y = y;
        frames[recordIndex].rotation = rotation;
        frames[recordIndex].flipped = flippedX;
        frames[recordIndex].scale = timeScale;

        recordIndex++;
        if (recordIndex >= frames.length) recordIndex = 0;
    }

    @Override
    public void onStateSet(int animIndex, boolean loop, int trackIndex) {
        // Writes into the slot the next recordFrame will fill, so an animation change is replayed
        // with the position recorded right after it.
        frames[recordIndex].animIndex = animIndex;
        frames[recordIndex].loop = loop;
        frames[recordIndex].trackIndex = trackIndex;
    }

    @Override
    public void onMix(Animation fromAnimation, Animation toAnimation, float duration) {
        animation.spineSkeleton.setMix(fromAnimation.getName(), toAnimation.getName(), duration);
    }

    public final void applyFrame(PlayerAnimFrameInfo frame) {
        position.x = frame.x;
        position.y = frame.y;
        rotation = frame.rotation;
        animation.spineSkeleton.skeleton.setFlipX(frame.flipped);

        // The recorded time scale is applied as the ghost skeleton's time.
        setSkeletonTime(frame.scale);

        // -1 marks a slot with no animation change, so the current animation keeps playing.
        if (frame.animIndex != -1)
            animation.play(frame.animIndex, frame.loop, frame.trackIndex);

        // The stored alpha value is applied as the torso bone's rotation.
        torsoBone.setRotation(frame.alpha);
    }

    public class PlayerAnimFrameInfo {
        public float x, y;
        public float rotation;
        public float scale;
        public boolean flipped;
        public int animIndex;
        public int trackIndex;
        public boolean loop;
        public float alpha;

        public void reset() {
            x = y = 0;
            rotation = 0;
            flipped = false;
            scale = 1;
            animIndex = -1;
            trackIndex = -1;
            loop = false;
        }
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void handleAnimationEvent(int trackID, float animationTime, String eventName) {

    }

    @Override
    public void handleEvent(int state) {

    }

    @Override
    public boolean canInteractWith(GameObject other) {
        return false;
    }

    @Override
    public void onTick() {

    }

    @Override
    public void drawBody(PolygonSpriteBatch gLEssentials, Point cameraPoint) {
        if (!isPlaying) {
            return;
        }

        if (boundingBox != null) {
            animation.spineSkeleton.skeleton.setColor(boundingBox);
        }

        SpineSkeleton.drawAt(gLEssentials, animation.spineSkeleton.skeleton, cameraPoint, false);
    }

    @Override
    public void updateBody() {
        if (!isPlaying)
            return;

        // A time scale of exactly 1 ends playback.
        if (ViewGameplay.getTimeScale() == 1) {
            stopPlayback();
            return;
        }

        // Playback starts once the delay has passed, then follows the recording
        if (frameTimer > frameDelay) {
            PlayerAnimFrameInfo frame = frames[playIndex];

            applyFrame(frame);
            frame.reset();

            playIndex++;
            if (playIndex >= frames.length) playIndex = 0;
        } else {
            frameTimer++;
        }

        animation.update();
    }
}
