/*
 * Plays a story cutscene as a Spine skeleton animation with Skip and Next buttons, then moves on
 * to another view. getInstance picks the story from the current level and the prologue and end
 * flags, or returns a gameplay view when none applies. The constructor loads the skeleton, starts
 * the first entry of storyIndices and creates both buttons disabled; animation events enable them
 * later. Next steps through storyIndices and, on the last entry, calls goToNextLevel just as Skip
 * does. Keyboard input goes through a ButtonSelector, which loadContent updates together with the
 * skeleton.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class ViewStory extends GameView implements AnimationEventListener {

    /**
     * Animation ids played in order, each the hash of an animation name; filled by loadStory
     * according to the path.
     */
    public int[] storyIndices;
    public int currentIndex = 0;
    public SkeletonResources skeletonResources;
    /**
     * Requests the end story; getInstance clears it once it has been used.
     */
    public static boolean isEndStory = false;
    public static boolean isPrologue = false;
    public boolean isDisposing = false;
    public DictionaryKeyValue<String, Sound> sounds;
    public SpineSkeleton skeleton;
    public Bitmap skipButtonImage;
    public Bitmap nextButtonImage;
    public GUIObject skipButton;
    public GUIObject nextButton;
    public ButtonSelector buttonSelector;

    public ViewStory(int prevView, String storyPath) {
        super();

        Bitmap.resetCache();
        viewId = 506;
        MusicManager.stop();
        loadStory(storyPath);

        skeleton = new SpineSkeleton(this, skeletonResources);
        // Starts the first story animation; the update runs before the skeleton is positioned.
        skeleton.setAnimation(storyIndices[0], 1);
        skeleton.update();
        skeleton.skeleton.setPosition(GameManager.frameRate / 2, GameManager.screenHeight / 2);

        skipButtonImage = new Bitmap("Images/GUI/story/skip.png");
        nextButtonImage = new Bitmap("Images/GUI/story/next.png");

        // Skip is placed at 10% and Next at 90% of GameManager.frameRate horizontally, both at 90%
        // of the screen height.
        skipButton = GUIObject.createFromBitmap(0, (int) (GameManager.frameRate * 0.1f), (int) (GameManager.screenHeight * 0.9f), skipButtonImage);
        nextButton = GUIObject.createFromBitmap(1, (int) (GameManager.frameRate * 0.9f), (int) (GameManager.screenHeight * 0.9f), nextButtonImage);
        // Both buttons start disabled. animationEvent enables Next on event 19 and Skip on
        // event 2, so neither button works until the animation has reached that point.
        nextButton.interactive = false;
        skipButton.interactive = false;
        SoundManager.stopAllSounds();

        buttonSelector = new ButtonSelector();
        buttonSelector.addObject(skipButton);
        buttonSelector.addObject(nextButton);
    }

    public static GameView getInstance() {

        int level = LevelInfo.getCurrentLevel().getId();
        LevelInfo.getCurrentLevel().getAreaIndex();

        // The first call, while firstLaunch is false, sets it, saves prologuePlayed, sets
        // playerLevel to 10 and stores that under storageStamina. Every later call clears
        // isPrologue.
        if (!PlayerProfile.firstLaunch) {
            PlayerProfile.firstLaunch = true;

            Storage.save("prologuePlayed", "true");
            ViewStory.isPrologue = true;
            PlayerProfile.playerLevel = 10;
            Storage.save("storageStamina", "" + PlayerProfile.playerLevel);

        } else {
            isPrologue = false;
        }

        String storyPath;

        // Checks run in order: start only for the level id of (1, 1) during the prologue, mid for
        // the id of (3, 1), end when requested. A later visit to the (1, 1) level without the end
        // flag returns ViewGameplay.
        if (level == LevelInfo.getLevelIdByArea(1, 1) && isPrologue) {
            storyPath = "Images/GUI/story/start";
        } else if (level == LevelInfo.getLevelIdByArea(3, 1)) {
            storyPath = "Images/GUI/story/mid";
        } else if (isEndStory) {
            storyPath = "Images/GUI/story/end";
            isEndStory = false;
        } else {
            return new ViewGameplay();
        }

        return new ViewStory(0, storyPath);
    }

    public static void reset() {

    }

    @Override
    public void unload() {

    }

    @Override
    public void render(PolygonSpriteBatch g, float deltaTime) {

    }

    @Override
    public void handleInput(ShapeRenderer fInput) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {
        // The skeleton is drawn first, so the buttons and the selector's highlight appear on top.
        SpineSkeleton.draw(g, skeleton.skeleton);
        nextButton.render(g);
        skipButton.render(g);
        buttonSelector.render(g);
    }

    @Override
    public void onPointerDown(int id, int x, int y) {

    }

    @Override
    public void onPointerMove(int id, int x, int y) {
        // Over Next, on the last index the view leaves. Otherwise Next is disabled until event 19,
        // the next animation starts and selection moves to Skip. The start story has two entries,
        // so the first Next goes to index 1 and the second leaves.
        if (nextButton.containsPoint(x, y)) {
            Game.playButtonSound();
            if (currentIndex >= storyIndices.length - 1) {
                goToNextLevel();
                return;
            } else {
                nextButton.interactive = false;
                currentIndex++;
                skeleton.setAnimation(storyIndices[currentIndex], 1);
                buttonSelector.forceSelect(skipButton);
            }
        } else if (skipButton.containsPoint(x, y)) {
            Game.playButtonSound();

            goToNextLevel();
        }
    }

    @Override
    public void onPointerUp(int id, int x, int y) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onEvent(int id, String message) {

    }

    @Override
    public void onCommand(int command, int param, String[] names) {

    }

    @Override
    public void loadContent() {
        // Runs every frame-style tick, advancing the selector and the skeleton; the skeleton
        // update is what fires animationEvent.
        buttonSelector.update();
        skeleton.update();

        if (buttonSelector.getSelectedButton() == nextButton && !nextButton.interactive) {
            buttonSelector.forceSelect(nextButton);
        }
    }

    @Override
    public void onAnalyticsEvent(String eventName) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onKeyDown(int keyCode, int charCode) {

    }

    @Override
    public void animationStateChanged(int keyCode, int charCode) {

    }

    @Override
    public void onKeyUp(int keyCode, int charCode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keyCode);

            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                onPointerUp(0, (int) buttonSelector.getSelectedButton().getScreenX(), (int) buttonSelector.getSelectedButton().getScreenY());
            }
        }
    }

    @Override
    public void onKeyPress(int keyCode, int charCode) {
        if (buttonSelector != null) {
            // The key is forwarded to the selector. Key 118 then activates the selected button by
            // sending a pointer move at its screen position, which onPointerMove hit-tests.
            buttonSelector.onKeyReleased(keyCode);

            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                onPointerMove(0, (int) buttonSelector.getSelectedButton().getScreenX(), (int) buttonSelector.getSelectedButton().getScreenY());
            }
        }
    }

    @Override
    public void animationComplete(int mousePosX) {

    }

    public void loadStory(String storyPath) {
        // Skeleton resources load from the story path with the factor 0.666.
        skeletonResources = new SkeletonResources(storyPath, 0.666f);

        // The checks are independent, so a path containing several keywords keeps the array of the
        // last matching case.
        if (storyPath.contains("start")) {
            storyIndices = new int[2];
            storyIndices[0] = PlatformService.hashString("seen_ABC");
            storyIndices[1] = PlatformService.hashString("seen_DE");
        }

        if (storyPath.contains("mid")) {
            storyIndices = new int[1];
            storyIndices[0] = PlatformService.hashString("seen_ABC");
        }

        if (storyPath.contains("end")) {
            storyIndices = new int[1];
            storyIndices[0] = PlatformService.hashString("seen_ABC");
        }
    }

    public final void goToNextLevel() {
        int level = LevelInfo.getCurrentLevel().getId();
        LevelInfo.getCurrentLevel().getAreaIndex();

        // The last level loads music paused and goes to view 502; any other level goes to view
        // 500.
        if (level == LevelInfo.lastLevelIndex) {
            MusicManager.loadPaused(1, "audio/music/levels/music1.ogg", -1);
            Game.enterView(502);
            return;
        }

        Game.enterView(500);
    }

    @Override
    public void clearSubViews() {
        if (isDisposing) return;
        // Each resource is disposed and nulled, so a repeated call finds nothing left to free, and
        // the flag blocks nested calls.
        isDisposing = true;

        if (skeleton != null) {
            skeleton.dispose();
            skeleton = null;
        }
        storyIndices = null;

        if (skeletonResources != null) {
            skeletonResources.dispose();
            skeletonResources = null;
        }

        if (skipButtonImage != null) {
            skipButtonImage.dispose();
            skipButtonImage = null;
        }

        if (nextButtonImage != null) {
            nextButtonImage.dispose();
            nextButtonImage = null;
        }

        if (skipButton != null) {
            skipButton.disposeBitmaps();
            skipButton = null;
        }

        if (nextButton != null) {
            nextButton.disposeBitmaps();
            nextButton = null;
        }

        if (sounds != null) {
            Iterator<String> itr = sounds.iterator2();
            while (itr.hasNext()) {
                String key = itr.next();
                if (sounds.get(key) != null) {
                    sounds.get(key).dispose();
                }
            }
            sounds.clear();
        }
        sounds = null;

        isDisposing = false;

    }

    @Override
    public void deallocate() {
        // Sounds are stopped through the skeleton before clearSubViews disposes it and sets it to
        // null.
        skeleton.stopAllSounds();
        clearSubViews();

        DeallocateStatic.deallocateAll();
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void animationEvent(int eventId, float time, String type) {
        // Besides enabling the button, each event moves the selection onto it.
        if (eventId == 19) {
            nextButton.interactive = true;
            buttonSelector.forceSelect(nextButton);
        } else if (eventId == 2) {

            skipButton.interactive = true;
            buttonSelector.forceSelect(skipButton);
        }

    }


}
