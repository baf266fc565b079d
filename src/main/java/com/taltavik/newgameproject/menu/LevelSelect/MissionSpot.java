/*
 * Plays the side mission skeleton on a level select marker. The constructor loads the skeleton
 * through BitmapCacher and loops the state animation, and onSelected plays the selected animation
 * once. When that animation finishes, handleAnimationComplete loops the state animation again.
 * updateBody advances the animation on each update, and drawBody draws the skeleton at the given
 * point.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * The marker drawn on a level select area: the side mission skeleton, looping the animation of
 * the area's state (0 current level, 1 open, 2 completed).
 */
public class MissionSpot extends Entity {
    /**
     * This array is indexed by missionState, so the state must be 0, 1 or 2; any other value
     * throws in the constructor.
     */
    public static final int[] STATE_ANIMS = {PlatformService.hashString("current"), PlatformService.hashString("idle"), PlatformService.hashString("completed")};
    public static final int SELECTED_ANIM = PlatformService.hashString("selected");

    public LevelSelectArea levelSelectArea;
    public int missionState;
    public Level level;

    public MissionSpot(int typeId, EntityMapInfo mapInfo, int missionState, Level level) {
        super(mapInfo);
        this.typeId = typeId;
        this.missionState = missionState;
        this.level = level;
        // Loading has to happen before the SkeletonAnimation is built, because that step reads
        // sideMissionSkeleton.
        BitmapCacher.loadSideMission();
        animation = new SkeletonAnimation(this, BitmapCacher.sideMissionSkeleton);
        animation.setAnimation(STATE_ANIMS[missionState], true, 0);
    }

    public void setLevelSelectArea(LevelSelectArea levelSelectArea) {
        this.levelSelectArea = levelSelectArea;
    }

    public void onSelected() {
        animation.setAnimation(SELECTED_ANIM, false, 0);
    }

    public void setScale(float scale) {
        setScale(scale, scale);
    }

    public void applyScale(float scale) {
        setScale(scale, scale);
    }

    @Override
    public void handleAnimationComplete(int animationId) {
        // Only the end of the selected animation switches back; completions of other animations
        // leave the current one playing.
        if (animationId == SELECTED_ANIM) animation.setAnimation(STATE_ANIMS[missionState], true, 0);
    }

    @Override
    public void handleAnimationEvent(int event, float time, String value) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onTick() {
    }

    @Override
    public void drawBody(PolygonSpriteBatch graphicsContext, Point p) {
        SpineSkeleton.drawAtPoint(graphicsContext, animation.spineSkeleton.skeleton, p);
    }

    @Override
    public void updateBody() {
        animation.update();
    }
}
