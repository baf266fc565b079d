/*
 * Shows a scrolling level map built from one Spine skeleton. A button skeleton for each of
 * levelCount levels is pinned to the bones named level1 onward, and there are also credits and
 * boss-rush buttons. The constructor must build the map skeleton, then find its bones, then create
 * the buttons, because button setup reads bone positions. Each loadContent call moves the map bone
 * by scrollVelocity and re-pins every button to its bone. Drag input feeds scrollVelocity and
 * dragDistance, and onPointerUp decides between a drag and a tap. Quitting goes through a
 * confirmation dialog whose answer arrives in onCommand and is acted on by the next loadContent.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.DynamicChanges;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.skinSelectSprint.RemoteConfigReader;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.esotericsoftware.spine.Bone;

public class ViewLevelSelect extends GameView implements AnimationEventListener, GUIObjectEventListener {

    /**
     * Animation names are hashed once. The ids pick looping animations on each button and, through
     * PlatformService.getStoredString, build each button's list of animation names in
     * createLevelButtons.
     */
    public static final int IDLE_ANIM_ID = PlatformService.hashString("idle");
    public static final int CLICKED_ANIM_ID = PlatformService.hashString("clicked");
    public static final int IDLE_CURRENT_LEVEL_ANIM_ID = PlatformService.hashString("idle_currentLevel");
    public static final int IDLE_LOCK_ANIM_ID = PlatformService.hashString("idle_lock");

    /**
     * When set, loadContent restarts this screen instead of scrolling, onPointerUp forwards
     * releases to it, and renderOverlay draws it above everything else.
     */
    public static Screen overlayScreen;
    public static boolean showDebugNumbers = false;

    public SpineSkeleton mapSkeleton;
    public SpineSkeleton uiSkeleton;
    public Bone mapBone;
    public Bone[] levelBones;
    /**
     * -999 means no pointer is tracked for dragging; the first pointer down claims the drag and
     * its release in onPointerUp gives it back. dragDistance adds up the speeds seen during that
     * drag.
     */
    public int dragPointerId = -999, lastDragY, dragDistance;
    /**
     * scrollVelocity is set from y steps while dragging and subtracted from the map bone's Y on
     * each update; scrollDamping is the factor that pulls it back toward 0.
     */
    public float scrollVelocity = 0, scrollDamping = 0.1f;
    /**
     * exitConfirmed is set by onCommand when the quit dialog is answered with its first option,
     * and makes the next loadContent tear the view down.
     */
    public boolean inputLocked, exitConfirmed;

    public final GUIObject creditsButton;
    public Bone comingSoonBone;

    public final GUIObject homeButton;

    public GUIObjectAnimated[] levelButtons;
    public int levelCount;

    public GameFont font;

    public ViewLevelSelect()
    {
        super("ViewLevelSelect");

        GameData.load();
        SoundManager.loadGuiSounds();
        BitmapCacher.loadViewLevelSelectSkeletons();
        BitmapCacher.readGameFont();

        // Set before the build calls below, which size their arrays and loops by it, so the map
        // skeleton needs bones level1 through level250.
        levelCount = 250;

        // Order matters: findLevelBones reads the map skeleton, and createLevelButtons reads
        // levelBones to scroll the map to the current level.
        createSkeletons();
        findLevelBones();
        createLevelButtons();
        PlatformService.logHeapStats();

        font = Game.secondaryFont;

        Bitmap creditsBitmap = new Bitmap("Images/GUI/viewLevelSelect/CREDITS.png");
        // Placed at x = GameManager.frameRate minus half the bitmap width, and y = screenHeight
        // minus half its height minus the bottom margin; frame 0 is the normal image and frame 1
        // the pressed one.
        creditsButton = GUIObject.createFrames(111, GameManager.frameRate - creditsBitmap.getWidth() / 2, GameManager.screenHeight - creditsBitmap.getHeight() / 2 - GameGDX.bottomMargin , new Bitmap[]{creditsBitmap, new Bitmap("Images/GUI/viewLevelSelect/credits_Pressed.png")});

        BitmapCacher.loadBossRushButtons();
        // Sits at the left edge, offset by half its width. It is only drawn and hit-tested once
        // the last unlocked level reaches Game.bossRushLevelCap.
        homeButton = GUIObject.createFrames(111, (int) (BitmapCacher.bossRushBitmap.getWidth() / 2f), GameManager.screenHeight - BitmapCacher.bossRushBitmap.getHeight()/2 - GameGDX.bottomMargin, new Bitmap[]{BitmapCacher.bossRushBitmap, BitmapCacher.bossRushPressedBitmap});

        LevelInfo.refreshLevels();
        LevelInfo.resetToStoryMode();
        DynamicChanges.resetStreak();

        RemoteConfigReader.loadConfigs();
    }

    @Override
    public void unload() {
        // Dialog id 123 is matched in onCommand, where "YES" is option index 0.
        PlatformService.showDialogBoxWithChecks(123, "Exit","Are you sure you want to quit?", new String[]{"YES","NO"}, null, new boolean[]{false, true});
    }

    @Override
    public void loadContent() {
        // The current canvas is cleared before queued lists are disposed and the old view is
        // deallocated. Any exception is printed only with debug logging, and the game loop is
        // stopped whether or not teardown succeeded.
        if(exitConfirmed) {
            try {
                GameView lastView = GameManager.currentCanvas;
                GameManager.currentCanvas = null;
                ListsToDisposeLists.disposeQueued();
                if(lastView != null) lastView.deallocate();
                ListsToDisposeLists.deferDisposal = false;
            } catch (Exception e) {
                if(Game.isDebugLogging) e.printStackTrace();
            }
            PlatformService.stopGameLoop();
            return;
        }

        if(overlayScreen != null){
            overlayScreen.restart();
            return;
        }

        // The map bone moves first, then mapSkeleton.update recomputes bone world positions, so
        // the buttons below are pinned to this call's scroll position.
        updateMapScroll();

        mapSkeleton.update();

        for (int i = 0; i < levelCount; i++) {
            levelButtons[i].setPosition(levelBones[i].getWorldX(), levelBones[i].getWorldY());
            levelButtons[i].update();
            // Boss levels up to the last unlocked one get the bossPanel attachment on the base
            // slot; it is reapplied on every call, so it appears as soon as that level unlocks.
            if(LevelInfo.isBossIndex(i) && i <= LevelInfo.getLastUnlockedLevel()) levelButtons[i].skeleton.skeleton.setAttachment("base", "bossPanel");
        }
    }

    @Override
    public void handleInput(ShapeRenderer debugRenderer) {
    }

    @Override
    public void render(PolygonSpriteBatch gfx, float alpha) {}

    @Override
    public void renderOverlay(PolygonSpriteBatch gfx) {
        // Draws back to front: map, credits, level buttons, boss-rush button, then any overlay
        // screen on top.
        SpineSkeleton.draw(gfx, mapSkeleton.skeleton);

        creditsButton.render(gfx);

        for (int i = 0; i < levelCount; i++) {
            levelButtons[i].renderWithLevelNumber(gfx, font);

            if(showDebugNumbers || Debug.debugEnabled) {
                // Debug labels are 1-based, so the button with id 0 shows 1, drawn at its bottom.
                Bitmap.debugFont.drawAt("" + (levelButtons[i].getId() + 1), gfx, levelButtons[i].getPositionX(), levelButtons[i].getBottom());
            }
        }

        if(LevelInfo.getLastUnlockedLevel() >= Game.bossRushLevelCap) homeButton.render(gfx);

        if(overlayScreen != null) overlayScreen.drawOverlay(gfx);
    }

    @Override
    public void onPointerMove(int id, int x, int y) {
        if(dragPointerId == id) applyDragScroll(x, y);
    }

    @Override
    public void onPointerDown(int id, int x, int y) {
        // Only the first pointer down starts a drag; extra pointers still hit-test the buttons but
        // do not move the map.
        if(dragPointerId == -999) {
            dragPointerId = id;
            lastDragY = y;
            dragDistance = 0;
        }

        if(creditsButton.containsPoint(x, y)) {
            Game.playButtonSound();
            // Steps to the next of its two frames; the release in onPointerUp steps it again.
            creditsButton.nextFrame();
        }

        if(LevelInfo.getLastUnlockedLevel() >= Game.bossRushLevelCap) {
            if(homeButton.containsPoint(x, y)) {
                Game.playButtonSound();
                homeButton.nextFrame();
            }
        }
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        // The home and credits checks run before the inputLocked and overlay checks, so they
        // respond even while input is locked or an overlay is showing.
        if (LevelInfo.getLastUnlockedLevel() >= Game.bossRushLevelCap) {
            if(homeButton.containsPoint(x, y)) {
                homeButton.nextFrame();
                LevelInfo.startBossRush();
                Game.enterView(500);
            }
        }

        if(creditsButton.containsPoint(x, y)) {

            creditsButton.nextFrame();
            Game.enterView(502);
        }

        if(inputLocked) return;

        if(overlayScreen != null) {
            overlayScreen.onPointerDrag(id, x, y);
            return;
        }

        // A release that ends a long drag does not count as a tap
        if(dragPointerId == id) {
            dragPointerId = -999;

            // Returning here skips the velocity reset below, so the map keeps gliding after a long
            // drag while updateMapScroll damps it. A total of 10 or less still counts as a tap.
            if(dragDistance > 10) return;
        }

        for (int i = 0; i < levelCount; i++) {
            levelButtons[i].containsPoint(x, y);
        }

        // A tap zeroes any remaining scroll, so the map stays still after it.
        scrollVelocity = 0;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onHide() {

    }

    public void applyDragScroll(int x, int y) {
        // y - lastDragY is this move's vertical step, blended into scrollVelocity through
        // Utility.lerp with factor 0.5.
        scrollVelocity = Utility.lerp(scrollVelocity, y - lastDragY, 0.5f);

        lastDragY = y;

        // A velocity above 100 in either direction skips the tally.
        if(Math.abs(scrollVelocity) > 100) return;

        // dragDistance is a truncated sum of speeds that onPointerUp compares with 10. Example:
        // speeds 3.7, 4.2 and 5.9 add 3 + 4 + 5 = 12, so the release counts as a drag.
        dragDistance += (int) Math.abs(scrollVelocity);
    }

    @Override
    public void onCommand(int arg1, int arg2, String[] args) {
        // arg1 123 is the quit dialog shown by unload and arg2 0 is its first option, YES; the
        // flag is acted on in the next loadContent.
        if(arg1 == 123 && arg2 == 0) exitConfirmed = true;
    }


    public final void updateMapScroll() {
        // These are the scroll limits. Negative velocity is ignored once levelBones[0].getWorldY() is
        // below the anchor used in createSkeletons, and positive velocity once comingSoonBone.getWorldY()
        // exceeds 100. An ignored velocity is not damped either, so it persists until the next
        // drag or tap release.
        if(scrollVelocity < 0 && levelBones[0].getWorldY() < GameManager.screenHeight * 0.9f - GameGDX.bottomMargin) return;
        if(scrollVelocity > 0 && comingSoonBone.getWorldY() > 100) return;

        // Only reached when not at a limit, so damping happens only while the map is free to move.
        mapBone.setY(mapBone.getY() - scrollVelocity);

        scrollVelocity = Utility.lerp(scrollVelocity, 0, scrollDamping);
    }

    @Override
    public void onEvent(int requestId, String requestMessage) {

    }

    @Override
    public void onKeyDown(int arg0, int arg1) {

    }

    @Override
    public void onKeyUp(int arg0, int arg1) {

    }

    @Override
    public void onKeyPress(int arg0, int arg1) {

    }

    @Override
    public void animationStateChanged(int arg0, int arg1) {

    }

    @Override
    public void deallocate()
    {
        // Frees all bitmaps, sub-views, static state and BitmapCacher's cached assets; the exit
        // path in loadContent calls deallocate on the current canvas.
        Bitmap.releaseAll();
        clearSubViews();
        DeallocateStatic.deallocate();
        BitmapCacher.deallocate();
        BitmapCacher.resetAll();
    }

    @Override
    public void animationComplete(int animationId) {
    }

    @Override
    public void animationEvent(int animationId, float time, String args) {

    }

    public final void createSkeletons() {
        mapSkeleton = new SpineSkeleton(this, BitmapCacher.viewLevelSelectSkeleton);
        // The anchor Y, screenHeight * 0.9 minus the bottom margin, is also the lower scroll limit
        // tested in updateMapScroll.
        mapSkeleton.skeleton.setPosition(GameManager.frameRate * 0.5f, GameManager.screenHeight * 0.9f - GameGDX.bottomMargin);

        uiSkeleton = new SpineSkeleton(this, BitmapCacher.paletteSkeleton);
        uiSkeleton.setAnimationLooping(IDLE_ANIM_ID, true);

        new CollisionSpine(mapSkeleton.skeleton);

        // Both skeletons are updated here so bone world positions are valid before findLevelBones
        // and createLevelButtons read them.
        mapSkeleton.update();
        uiSkeleton.update();
    }

    public final void findLevelBones() {
        mapBone = mapSkeleton.skeleton.findBone("map");

        levelBones = new Bone[levelCount];

        for (int i = 0; i < levelCount; i++) {
            // Bone names are 1-based, so index i uses level(i+1). Spine's findBone returns null
            // for a missing name, which would make the per-level loops in loadContent fail.
            levelBones[i] = mapSkeleton.skeleton.findBone("level" + (i+1));
        }

        // This bone's world Y sets the upper scroll limit in updateMapScroll.
        comingSoonBone = mapSkeleton.skeleton.findBone("commingSoon");
    }

    public final void createLevelButtons() {
        levelButtons = new GUIObjectAnimated[levelCount];

        for (int i = 0; i < levelCount; i++) {
            // Each button gets its own skeleton instance from the palette data, starting at
            // (GameManager.frameRate / 2, screenHeight / 2); loadContent then moves it onto its
            // bone.
            levelButtons[i] = GUIObjectAnimated.createFromSkeleton(i, new SpineSkeleton(this, BitmapCacher.paletteSkeleton), GameManager.frameRate / 2f, GameManager.screenHeight / 2f, new String[]{PlatformService.getStoredString(IDLE_ANIM_ID), PlatformService.getStoredString(IDLE_LOCK_ANIM_ID), PlatformService.getStoredString(CLICKED_ANIM_ID), PlatformService.getStoredString(IDLE_CURRENT_LEVEL_ANIM_ID)}, this);

            levelButtons[i].levelIndex = i;

            // State comes from comparing i with the last unlocked level: equal gives the
            // current-level idle at root scale 0.1, lower gives the plain idle, and higher gives
            // the lock idle. Example: with last unlocked 4, buttons 0 to 3 idle, 4 is current, and
            // 5 onward are locked.
            if(LevelInfo.getLastUnlockedLevel() == i) {
                levelButtons[i].skeleton.setAnimationLooping(IDLE_CURRENT_LEVEL_ANIM_ID, true);

                levelButtons[i].skeleton.skeleton.getRootBone().setScaleX(0.1f);
                levelButtons[i].skeleton.skeleton.getRootBone().setScaleY(0.1f);

                // Scroll the map so the current level is on screen
                if(GameManager.screenHeight * 1.3f - levelBones[i].getWorldY() > GameManager.screenHeight)mapSkeleton.skeleton.setPosition(GameManager.frameRate * 0.5f, GameManager.screenHeight * 1.3f - levelBones[i].getWorldY());

            } else if(i < LevelInfo.getLastUnlockedLevel()) {
                levelButtons[i].skeleton.setAnimationLooping(IDLE_ANIM_ID, true);

            } else {
                levelButtons[i].skeleton.setAnimationLooping(IDLE_LOCK_ANIM_ID, true);
            }

            // Star counts 1 to 3 hide that many blank-star slots and show the matching Star
            // attachments; any other count, such as 0, leaves the skeleton's defaults.
            switch (LevelInfo.getLevelStarsById(i)) {
                case 1:
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                    break;

                case 2:
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar2", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                    levelButtons[i].skeleton.skeleton.setAttachment("Star2", "Star");
                    break;

                case 3:
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar2", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("blankStar3", null);
                    levelButtons[i].skeleton.skeleton.setAttachment("Star1", "Star");
                    levelButtons[i].skeleton.skeleton.setAttachment("Star2", "Star");
                    levelButtons[i].skeleton.skeleton.setAttachment("Star3", "Star");
                    break;
            }

            levelButtons[i].update();
        }
    }

    @Override
    public boolean onRelease(GUIObject guiObject) {
        if(guiObject.getId() >= Game.unlimitedCap) {
            // Show "Coming Soon" for levels past the cap.
            PlatformService.showMessageDialog(1, "Coming Soon", "More awesome levels on the way, Stay Tuned !!");
            return false;
        }

        // Locked levels are refused only while interstitials are enabled and debug numbers are
        // off; otherwise any level below the cap can be opened.
        if(guiObject.getId() > LevelInfo.getLastUnlockedLevel() && Game.isInterstitialEnabled && !showDebugNumbers) {
            PlatformService.showMessageDialog(1, "Level Locked", "Complete the Previous Level to Unlock !!");
            return false;
        }
        // Selects the level, then enters whatever view getExperimentViewType returns; every path
        // returns false.
        LevelInfo.selectLevelById(guiObject.getId());
        Game.enterView(getExperimentViewType());
        return false;
    }

    @Override
    public boolean onPress(GUIObject guiObject) {
        return false;
    }
    @Override
    public int getDefaultResult() {
        return 1;
    }

    @Override
    public int getFallbackId() {
        return 1;
    }
}
