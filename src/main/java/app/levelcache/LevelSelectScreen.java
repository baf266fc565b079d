/*
 * Runs a scrollable level-select map. Levels sit on a horizontally offset vertical path whose
 * positions all derive from one scroll anchor, and touch drags, a fling velocity and a side slider
 * move that anchor. The constructor lays out positions and aligns the view on the last unlocked
 * level. A background thread then loads sounds, fonts, buttons and level nodes and sets ready;
 * until then rendering shows a waiting message and input is ignored. A shown save-progress popup,
 * and otherwise a non-null static subScreen, receive most input and updates ahead of the map.
 */
package app.levelcache;

import services.ButtonListener;
import services.SkeletonListener;
import services.StringIds;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.OffsetPosition;
import com.taltavik.gamemanager.ResourceReleaser;
import com.taltavik.gamemanager.SkeletonButton;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.GameInit;
import com.taltavik.newgameproject.LevelController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.screens.SaveYourProgressPopUp;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import app.view.LevelNode;
import app.hangar.GameDataCache;
import app.iap.IapOfferManager;
import skins.SkinSettings;
import tools.Debug;
import util.AppUtils;
import telemetry.PlatformInfo;

public class LevelSelectScreen extends GameCanvas implements SkeletonListener, ButtonListener
{
    public Button backButton;
    public Button nextButton;
    public Button clearButton;
    public Bitmap background;

    public SaveYourProgressPopUp saveProgressPopUp;
    public Bitmap comingSoonImage;

    /**
     * Static, so it outlives this instance; the constructor and unload reset it. While non-null it
     * gets touches, back presses and messages, is refreshed instead of the map, and its overlay
     * replaces the skeleton menu, popup and clear button.
     */
    public static BaseScreen subScreen = null; // used as inner screens

    public static final int idleAnimId = StringIds.stringToId("idle");

    // Carousel rendering controls
    public int activeTouchId = -999;
    /**
     * Y of level 0; clampLevelPositions rebuilds every level's y as anchor.y - i * 180, so moving
     * this one vector scrolls the whole map.
     */
    public Vector22 scrollAnchor;

    // Drag state
    public int dragY;
    /**
     * Sum of per-event drag amounts for the tracked pointer; above 10 the release counts as a
     * scroll and selects no level.
     */
    public int dragDistance;
    /**
     * Set once a drag passes over the slider and kept until touch up; while set, the slider drives
     * the anchor and velocity is not added to it.
     */
    public boolean isDragging;
    public boolean touchStarted;
    /**
     * Per-update change of the anchor's y, decayed toward 0 by scrollFriction in each
     * clampLevelPositions call.
     */
    public float scrollVelocity = 0f;
    public float scrollFriction = 0.1f;
    /**
     * Set when a press lands on the skeleton menu so the matching release taps no level; cleared
     * at the end of onTouchUp.
     */
    public boolean touchConsumed;

    // Slider
    public float sliderY;
    public float sliderX = GameManager.frameCounter * 0.95f;
    public SkeletonButton skeletonMenu;

    /**
     * Static default, overwritten in the constructor with LevelManager's level count; the position
     * and node arrays are sized from it.
     */
    public static int levelCount = 100;
    public Vector22 lastLevelPos;

    public LevelNode[] levelItems;

    /**
     * Written by the loader thread after all its other assignments; being volatile, a true read on
     * another thread also sees those assignments, so code guarded by ready can use backButton,
     * nextButton and levelItems.
     */
    public volatile boolean ready = false;

    public Vector22[] levelPositions;
    /**
     * Cycled by level index: level i uses entry i % 11, so level 12 gets -90 and the pattern
     * repeats every 11 levels.
     */
    public float[] levelXOffsets = { 10, -90, -150, -70, 0, 60, 0, -50, 30, 10, -20 };

    /**
     * Y of the end marker at build time; its magnitude is the slider's full travel in anchor
     * units.
     */
    public float scrollRange;
    public int visibleCount;
    public Button playCustomButton;

    public LevelSelectScreen()
    {
        super("ViewLevelSelectDynamic");
        GameAssets.loadViewLevelSelectAnims();
        screenId = 505;

        // Only non-full builds get this button; every use checks it for null.
        if (!GameBootstrap.isFullVersion) {
            clearButton = Button.createTextButton(66, "clear", 300, 300, 200, 100);
        }

        levelCount = LevelManager.levels.size();
        subScreen = null;
        background = new Bitmap("Images/GUI/viewLevelSelect/bg1.png");

        scrollAnchor = new Vector22(GameManager.frameCounter / 2f, GameManager.stateCounter - 150);
        sliderY = GameManager.stateCounter - 150;

        levelPositions = new Vector22[levelCount];
        // Levels are 180 apart downward from the anchor; e.g. level 3 sits at x = -70 +
        // frameCounter / 2, y = anchor.y - 540.
        for (int i = 0; i < levelPositions.length; i++) {
            int xOffsetIndex = i % levelXOffsets.length;
            levelPositions[i] = new Vector22(levelXOffsets[xOffsetIndex] + GameManager.frameCounter / 2f, scrollAnchor.y - i * 180);
        }
        // Copied from the last level, then centered and moved 300 below it; it places the
        // coming-soon image and bounds scrolling in clampLevelPositions.
        lastLevelPos = new Vector22(levelPositions[levelPositions.length - 1]);
        lastLevelPos.x = GameManager.frameCounter / 2f;
        lastLevelPos.y = lastLevelPos.y - 300;

        scrollRange = (lastLevelPos.y);
        float bgHeight = background.getHeight();
        // Number of background tiles covering the range; e.g. with stateCounter 1280 and 100
        // levels, scrollRange = 1130 - 17820 - 300 = -16990, and a 1024-high background gives
        // ceil(16.59) = 17.
        visibleCount = (int) Math.ceil(Math.abs(scrollRange / bgHeight));

        // Needs only levelPositions, so the anchor and slider are already set when the waiting
        // screen first draws.
        alignToCurrentLevel();

        // Loads on a separate thread so the constructor returns at once; what it assigns is used
        // behind ready or a null check, and ready is set last.
        Thread t1 = new Thread(new Runnable() {
            public void run()
            {
                playCustomButton = Button.createTextButton(1, "Play Custom Level", 150, 1150, 250, 90);

                SoundManager.loadSounds();

                GameAssets.initFont();

                comingSoonImage = new Bitmap("Images/GUI/viewLevelSelect/comingSoon.png");

                createLevelItems();

                PlatformInfo.init();

                // Both button states share one image
                Bitmap[] creditsBitmaps = new Bitmap[2];
                // The same Bitmap fills both slots, so pressed and released states look identical.
                creditsBitmaps[1] = creditsBitmaps[0] = new Bitmap("Images/GUI/viewLevelSelect/CREDITS.png");
                backButton = Button.createImageButton(screenId, 79, 85, creditsBitmaps);

                GameAssets.loadBossRushBitmaps();
                nextButton = Button.createImageButton(111, (int) (GameAssets.bossRushBitmap.getWidth() / 2f), GameManager.stateCounter - 20 - GameAssets.bossRushBitmap.getHeight() / 2 - GameGDX.topOffset, new Bitmap[]{GameAssets.bossRushBitmap, GameAssets.bossRushPressedBitmap});

                LevelManager.refreshLevels();
                LevelManager.startCampaign();
                GameInit.init();

                GameDataCache.copyFromGame();
                // Menu music starts only if nothing is playing, so returning to this screen
                // doesn't restart it.
                if (!LevelController.isPlaying())
                    LevelController.play(1f, "audio/music/menuMusic.ogg", -1);

                ready = true;

                // Run the first update on the GL thread once loading is done
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        LevelSelectScreen.this.update();
                    }
                });
            }
        });


        // Runs on the constructing thread before the loader starts, so the popup and skeleton
        // button exist before ready turns true.
        if (GameBootstrap.isFeatureEnabled()) {

            // These positions are static and created only once, so later instances reuse the same
            // objects.
            if (GameBootstrap.cloudSyncLvlSelectBtn == null) {
                GameBootstrap.cloudSyncLvlSelectBtn = new OffsetPosition("190,102+offset");
            }
            saveProgressPopUp = new SaveYourProgressPopUp(426, this, "saveYourProgress", null);

            if (GameBootstrap.cloudSyncBtn == null) {
                GameBootstrap.cloudSyncBtn = new OffsetPosition("190,102+offset");
            }

            // Save progress button skeleton
            SkinSettings cloudSettings = new SkinSettings("Images/GUI/buttons_skeleton/", 1.8f);

            String[] cloudSaveBtnAnim = {"saveYourProgress", "saveYourProgress", "saveYourProgressPreassed", "saveYourProgressPreassed"};

            skeletonMenu = SkeletonButton.create(1, cloudSettings, GameBootstrap.cloudSyncLvlSelectBtn.getX(), GameBootstrap.cloudSyncLvlSelectBtn.getY(), cloudSaveBtnAnim, this);
        }

        t1.start();
    }


    @Override
    public void onPointerHover(int _x, int _y)
    {
    }

    @Override
    public void onBackPressed()
    {
        if (!ready) {
            return;  // Don't allow back before assets load
        }
        // The popup takes back presses first; subScreen gets them only when no popup is shown, and
        // with neither the press does nothing.
        if (saveProgressPopUp != null && saveProgressPopUp.isShown) {
            saveProgressPopUp.onBackPressed();
            return;
        }

        if (subScreen != null) {
            subScreen.onBackPressed();
        }

    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch, float v)
    {
        if (saveProgressPopUp != null && saveProgressPopUp.isShown) {
            saveProgressPopUp.paintForeground(polygonSpriteBatch);
            return;
        }
    }

    @Override
    public void render3D(ModelBatch modelBatch)
    {

    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch)
    {
        // Before loading finishes only background tiles and the waiting text are drawn, since
        // levelItems, buttons and comingSoonImage may not exist yet.
        if (!ready) {
            Bitmap.drawBitmap(polygonSpriteBatch, background, GameManager.frameCounter / 2f - background.getWidth() / 2f,
                    scrollAnchor.y);

            for (int i = 0; i < visibleCount + 1; i++) {
                float y = scrollAnchor.y - i * background.getHeight() - background.getHeight();

                // A tile is skipped when y plus its height is under -200 or y is over 1.5 times
                // stateCounter, so only tiles near the visible band are drawn.
                if ((y + background.getHeight()) < -200 || y > GameManager.stateCounter * 1.5f) {
                    continue;
                }

                Bitmap.drawBitmap(polygonSpriteBatch, background, GameManager.frameCounter / 2f - background.getWidth() / 2f,
                        scrollAnchor.y - i * background.getHeight() - background.getHeight() - 1f);
            }
            GameBootstrap.defaultFont.drawCentered(polygonSpriteBatch, "Please Wait", GameManager.frameCounter / 2,
                    GameManager.stateCounter / 2, 1.2f);
            return;
        }
        drawLevels(polygonSpriteBatch);

        // The custom-level button is drawn and tappable only while GameBootstrap.isSaving or
        // Debug.enabled is set.
        if (GameBootstrap.isSaving || Debug.enabled)
            if (playCustomButton != null)
                playCustomButton.paint(polygonSpriteBatch);

        // An open subScreen replaces the skeleton menu, popup and clear button, but the map
        // beneath is still drawn.
        if (subScreen != null) {
            subScreen.paintOverlay(polygonSpriteBatch);
        } else {
            if (skeletonMenu != null)
                skeletonMenu.paint(polygonSpriteBatch);

            if (saveProgressPopUp != null && saveProgressPopUp.isShown) {
                saveProgressPopUp.paintOverlay(polygonSpriteBatch);
            }

            if (clearButton != null)
                clearButton.paint(polygonSpriteBatch);
        }
    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void onTouchDown(int _pointer, int _x, int _y)
    {
        // Checks run in priority order: IAP offer, loading, popup, skeleton menu, subScreen; each
        // one that matches ends handling of the touch.
        if (IapOfferManager.isShowing())
            return;
        if (!ready) {
            return;  // Don't allow interaction before assets load
        }
        // Set only after the first two guards, so a press they ignore also has its release ignored
        // in onTouchUp.
        touchStarted = true;
        if (saveProgressPopUp != null && saveProgressPopUp.isShown) {
            saveProgressPopUp.onTouchDown(_pointer, _x, _y);
            return;
        }

        if (skeletonMenu != null && skeletonMenu.contains(_x, _y)) {
            touchConsumed = true;
            return;
        }

        if (subScreen != null) {
            subScreen.onTouchDown(_pointer, _x, _y);
            return;
        }

        // Only the first pointer down is tracked; other fingers still reach the buttons below but
        // don't scroll.
        if (activeTouchId == -999) {
            activeTouchId = _pointer;
            dragY = _y;
            dragDistance = 0;
        }

        // This check has no return, so the same touch also reaches the boss-rush, clear and
        // custom-level checks.
        if (backButton.contains(_x, _y)) {
            backButton.press();
            GameBootstrap.changeScreen(502);
            SoundManager.play(157, false);

        }

        // The boss-rush button responds only once the last unlocked level reaches
        // GameBootstrap.bossRushLevelCap; the same gate decides whether it is drawn.
        if (LevelManager.getLastUnlockedLevel() >= GameBootstrap.bossRushLevelCap) {
            if (nextButton.contains(_x, _y)) {
                GameBootstrap.onBossRushPressed();
                nextButton.press();
            }
        }

        if (clearButton != null && clearButton.contains(_x, _y)) {
            IapOfferManager.open();
        }
        if (GameBootstrap.isSaving || Debug.enabled)
            if (playCustomButton != null)
                if (playCustomButton.contains(_x, _y)) {
                    StringIds.showInputDialog(1, "Enter Level");
                }
    }


    @Override
    public void onTouchDragged(int _pointer, int _x, int _y)
    {
        if (!ready) {
            return;  // Don't allow interaction before assets load
        }
        if (subScreen != null) {
            subScreen.onDrag(_pointer, _x, _y);
            return;
        }

        if (activeTouchId == _pointer) {
            dragScroll(_x, _y);
        }

    }


    @Override
    public void onTouchUp(int _pointer, int _x, int _y)
    {
        if (IapOfferManager.isShowing())
            return;
        if (!ready) {
            return;  // Don't allow interaction before assets load
        }
        if (!touchStarted)
            return;

        if (saveProgressPopUp != null && saveProgressPopUp.isShown) {
            saveProgressPopUp.onTouchUp(_pointer, _x, _y);
            return;
        }

        // A release over the boss-rush button starts boss rush and switches to screen 500, after
        // onTouchDown already called onBossRushPressed for the press.
        if (LevelManager.getLastUnlockedLevel() >= GameBootstrap.bossRushLevelCap) {
            if (nextButton.contains(_x, _y)) {
                nextButton.press();
                LevelManager.startBossRush();
                GameBootstrap.changeScreen(500);
            }
        }
        touchStarted = false;

        if (subScreen != null) {
            subScreen.onTouchUp(_pointer, _x, _y);
            return;
        }

        // Any release ends slider mode, so clampLevelPositions resumes applying scrollVelocity to
        // the anchor.
        isDragging = false;
        if (activeTouchId == _pointer) {
            activeTouchId = -999;

            // Allow level selection if the drag was small (user might have tapped with micro-drag)
            // Only block if dragged significantly (>10 pixels)
            if (dragDistance > 10) {
                // Returning here skips the velocity reset below, so a scrolling drag keeps its
                // velocity and coasts under friction, while a tap ends with velocity zeroed.
                return;  // User scrolled significantly, don't select level
            }
        }

        // Every visible node receives the release point unless the press was taken by the skeleton
        // menu.
        for (int i = 0; i < levelItems.length; i++) {
            LevelNode levelItem = levelItems[i];

            if (levelItem.visible && levelItem != null && !touchConsumed) {
                levelItem.onTap(_x, _y);
            }
        }
        scrollVelocity = 0;
        touchConsumed = false;
    }

    @Override
    public void unload()
    {
        // Clearing the static subScreen means a later instance starts without one.
        subScreen = null;
        ResourceReleaser.releaseAll();
        GameAssets.registerClass();
        GameAssets.resetAll();
        LevelNode.releaseShared();

        // levelItems is null if unload runs before the loader created it; the test in the loop
        // condition covers that.
        for (int i = 0; levelItems != null && i < levelItems.length; i++) {
            levelItems[i].dispose();
        }


        if (background != null) {
            background.dispose();
        }
        background = null;

        if (comingSoonImage != null) {
            comingSoonImage.dispose();
        }
        comingSoonImage = null;

        if (saveProgressPopUp != null) {
            saveProgressPopUp.dispose();
            return;
        }
    }

    @Override
    public boolean onButtonTouched(Button _clickedButton)
    {
        return false;
    }


    @Override
    public boolean onLevelButton(Button _clickedButton)
    {
        // The skeleton save button shares this callback, so its id is checked first and opens the
        // popup instead of selecting a level.
        if (skeletonMenu != null && _clickedButton.getId() == skeletonMenu.getId()) {
            saveProgressPopUp.show();
            return true;
        }

        // Button ids are 1-based level numbers. An id above the last unlocked level is blocked
        // with a dialog only in full versions; otherwise it falls through. E.g. with last unlocked
        // 5 and id 7, full versions show the dialog and others open level index 6.
        if (_clickedButton.getId() < 0 || _clickedButton.getId() > LevelManager.getLastUnlockedLevel()) {
            if (GameBootstrap.isFullVersion) {
                StringIds.showDialog(1, "Level Locked", "Complete the Previous Level to Unlock !!", new String[]{"Ok"}, null, new boolean[]{true});
                return false;
            }
        }


        LevelManager.selectLevelById((_clickedButton.getId() - 1));
        GameBootstrap.changeScreen(500);

        return false;
    }

    @Override
    public void onMessage(int key, String value)
    {
        // The value goes to a shown popup and to subScreen, and is then still tried as a level
        // number.
        if (saveProgressPopUp != null && saveProgressPopUp.isShown) {
            saveProgressPopUp.onMessage(value);
        }

        if (subScreen != null) {
            subScreen.onMessage(value);
        }
        if (value == null || value.equals("")) {
            return;
        }

        // A numeric reply is a 1-based level: "12" selects index 11 and switches to screen 500;
        // other text throws NumberFormatException, which is caught and printed.
        try {
            LevelManager.selectLevelById((Integer.parseInt(value) - 1));
            GameBootstrap.changeScreen(500);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onOptionsSelected(int caller, int index, String[] rewardVideoSettings)
    {
        if (saveProgressPopUp != null && saveProgressPopUp.isShown) {
            saveProgressPopUp.onOptionsSelected(caller, index, rewardVideoSettings);
        }
    }

    @Override
    public int getInputPriority()
    {
        // Returns -1 while the popup is shown and 1 otherwise, the same rule as getUpdatePriority.
        if (saveProgressPopUp != null && saveProgressPopUp.isShown) {
            return -1;
        }
        return 1;
    }

    @Override
    public int getUpdatePriority()
    {
        if (saveProgressPopUp != null && saveProgressPopUp.isShown) {
            return -1;
        }
        return 1;
    }

    @Override
    public void update()
    {


        // A shown popup takes the whole update, so scrolling and node updates pause while it is
        // open.
        if (saveProgressPopUp != null && saveProgressPopUp.isShown) {
            saveProgressPopUp.update();
            return;
        }

        // Runs before the ready check so positions follow the anchor during loading too.
        clampLevelPositions();

        if (!ready) {
            return;
        }

        if (subScreen != null) {
            subScreen.refresh();
            return;
        }

        // Null entries are skipped because createLevelItems leaves a slot empty when its position
        // is null.
        for (int i = 0; i < levelItems.length; i++) {
            if (levelItems[i] != null) {
                levelItems[i].update();
            }
        }

        if (skeletonMenu != null) {
            if (saveProgressPopUp != null) {
                // Copies the popup's current attachment onto the button's "botton" slot each
                // update, keeping the two in step.
                skeletonMenu.spineSkeleton.skeleton.setAttachment("botton", saveProgressPopUp.buttonAttachment);
            }
            skeletonMenu.update();
        }

    }

    @Override
    public void animationEventOfSkeleton(int trackId, float trackTime, String eventName)
    {
        if (saveProgressPopUp != null && saveProgressPopUp.isShown) {
            saveProgressPopUp.onAnimationEvent(trackId, trackTime, eventName);
        }

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int trackIndex2)
    {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex)
    {
        if (saveProgressPopUp != null && saveProgressPopUp.isShown) {
            saveProgressPopUp.animationStateCompleteOfSkeleton(trackIndex);
        }

    }

    @Override
    public void onTouchReleased(int _x, int _y)
    {

    }

    @Override
    public void onTouchCancelled(int _x, int _y)
    {

    }


    /**
     * Draws the anchor tile, further tiles, the coming-soon image, visible nodes, the slider,
     * player id text and buttons in that order, later ones on top.
     */
    public void drawLevels(PolygonSpriteBatch polygonSpriteBatch)
    {
        // Draw repeating background - ALWAYS draw background, even when not ready
        Bitmap.drawBitmap(polygonSpriteBatch, background, GameManager.frameCounter / 2f - background.getWidth() / 2f, scrollAnchor.y);

        // Skip level drawing and UI until assets are loaded
        if (!ready) {
            return;
        }

        // Tile i sits i + 1 background heights below the anchor tile; visibleCount + 1 tiles cover
        // the whole scroll range.
        for (int i = 0; i < visibleCount + 1; i++) {
            float y = scrollAnchor.y - i * background.getHeight() - background.getHeight();
            if ((y + background.getHeight()) < -200 || y > GameManager.stateCounter * 1.5f) {
                continue;
            }
            Bitmap.drawBitmap(polygonSpriteBatch, background, GameManager.frameCounter / 2f - background.getWidth() / 2f, scrollAnchor.y - i * background.getHeight() - background.getHeight());
        }

        // "Coming Soon" image after the last level
        Bitmap.drawBitmap(polygonSpriteBatch, comingSoonImage, lastLevelPos.x - comingSoonImage.getWidth() / 2f, lastLevelPos.y - comingSoonImage.getHeight() / 2f);

        for (int i = 0; i < levelCount; i++) {
            LevelNode levelItem = levelItems[i];

            if (levelItem == null || !levelItem.visible) {
                continue;
            }

            levelItem.paint(polygonSpriteBatch);
        }

        // Slider info text (show only while dragging)
        if (isDragging) {
            float maxSliderY = (GameManager.stateCounter - 150);
            // Estimates the level under the slider from its fraction of travel; e.g. with
            // stateCounter 1280 the top is 1130, and sliderY 640 gives 100 * (490 / 980) = 50,
            // while the top itself gives 0, raised to 1.
            float currentLevelEquivalent = Math.max(1, (levelCount * ((maxSliderY - sliderY) / (maxSliderY - 150))));
            int levelNum = (int) currentLevelEquivalent;
            String txt = levelNum + "";
            GameBootstrap.defaultFont.drawString(txt, polygonSpriteBatch, sliderX - GameBootstrap.defaultFont.getStringWidth(txt) + 10f, sliderY - GameBootstrap.defaultFont.getHeight() * 2f - 50f);
        }

        // Slider UI
        Bitmap.fillRectRGBA(polygonSpriteBatch, sliderX, sliderY - 25f, 10f, 50f, 255, 255, 0, isDragging ? 255 : 100);

        // Player ID text
        try {
            // Any Throwable from the id lookup or its drawing is caught and printed, so the
            // buttons below still draw.
            if (GameBootstrap.showPlayerId) {
                String idTxt = ("Player ID:" + AppUtils.getPlayerId() + " ");
                float scale = 0.8f;
                GameBootstrap.font2.drawStringColored(idTxt, polygonSpriteBatch, (GameManager.frameCounter / 2f - (GameBootstrap.font2.getStringWidth(idTxt) / 2 * scale)), GameManager.stateCounter - (GameBootstrap.font2.lineHeight * 1.5f * scale) - GameGDX.topOffset, 255, 255, 255, 180, scale);
            }
        } catch (Throwable ignored) { ignored.printStackTrace(); }

        backButton.paint(polygonSpriteBatch);

        if (LevelManager.getLastUnlockedLevel() >= GameBootstrap.bossRushLevelCap) {
            nextButton.paint(polygonSpriteBatch);
        }
    }

    /**
     * Called for each drag event of the tracked pointer; dragY holds the previous event's y, so _y
     * - dragY is the movement since then.
     */
    public final void dragScroll(int _x, int _y)
    {
        // Entering the slider's hit box switches to slider mode for the rest of the touch; leaving
        // it does not switch back.
        if (isOverSlider(_x, _y)) {
            isDragging = true;
        }

        // Slower scrolling normally, faster when dragging slider
        scrollVelocity = MathUtil.lerp(scrollVelocity, (_y - dragY), isDragging ? 1 : 0.5f);

        if (isDragging) {
            updateSliderPosition();
        }

        dragY = _y;

        // Single events moving more than 100 are left out of dragDistance, so only smaller steps
        // decide whether the release counts as a scroll.
        if (Math.abs(scrollVelocity) > 100) {
            return;
        }

        dragDistance += (int) Math.abs(scrollVelocity);
    }

    /**
     * Each call adds scrollVelocity to the anchor unless the slider is being dragged, rebuilds
     * every level's y from the anchor and decays the velocity toward 0.
     */
    public final void clampLevelPositions()
    {
        if (isDragging == false) {
            // Movement stops at either end: negative velocity is refused once level 0 is below 0.9
            // times stateCounter, positive once the end marker is above 200. The early return also
            // skips the decay and rebuild, so the held velocity waits until a drag or release
            // changes it.
            if (scrollVelocity < 0 && levelPositions[0].y < GameManager.stateCounter * 0.9f - 0) {
                return;
            } else if (scrollVelocity > 0 && lastLevelPos.y > 200) {
                return;
            }

            scrollAnchor.set(scrollAnchor.x, scrollAnchor.y + scrollVelocity);
        }

        for (int i = 0; i < levelPositions.length; i++) {
            // Only y is rebuilt; each level's x keeps its constructor value.
            levelPositions[i].y = scrollAnchor.y - i * 180;
        }

        lastLevelPos.y = levelPositions[levelPositions.length - 1].y;
        lastLevelPos.y -= 300;
        scrollVelocity = MathUtil.lerp(scrollVelocity, 0, scrollFriction);
    }

    /**
     * Moves the slider by the drag velocity within 150 to stateCounter - 150, then maps it
     * linearly onto the anchor: the top gives stateCounter - 150 and the bottom adds
     * |scrollRange|. E.g. top 1130, sliderY 640 and |scrollRange| 16990 give 1130 + 0.5 * 16990 =
     * 9625.
     */
    public final void updateSliderPosition()
    {
        float maxSliderY = (GameManager.stateCounter - 150);
        sliderY += (scrollVelocity);
        if (sliderY >= maxSliderY) sliderY = maxSliderY;
        if (sliderY < 150) sliderY = 150;
        scrollAnchor.y = (GameManager.stateCounter - 150) + (((maxSliderY - sliderY) / (maxSliderY - 150)) * Math.abs(scrollRange));
    }

    /**
     * Hit box 50 wide and 100 tall centered on the slider, larger than the drawn bar.
     */
    public final boolean isOverSlider(float _x, float _y)
    {
        return (Math.abs(_x - sliderX) < 25) && (Math.abs(_y - sliderY) < 50);
    }

    /**
     * Scrolls so the last unlocked level's entry takes level 0's place, keeps the end marker from
     * rising too far, and sets the slider to match.
     */
    public final void alignToCurrentLevel()
    {
        // With velocity 0 and no drag this call only rebuilds positions from the anchor, so the
        // level y read below is current.
        clampLevelPositions();
        int currentIndex = LevelManager.getLastUnlockedLevel();
        if (currentIndex < 0) {
            currentIndex = 0;
        }

        // The index is clamped to the last position; yOffset equals index * 180, so e.g. index 4
        // raises the anchor by 720 and that level lands where level 0 was.
        float currentLevelTop = levelPositions[Math.min(currentIndex, levelPositions.length - 1)].y;
        float yOffset = (scrollAnchor.y - currentLevelTop);

        scrollAnchor.y += yOffset;

        clampLevelPositions();

        // If the end marker would sit above 0.1 times stateCounter, the anchor is lowered by the
        // difference so the marker lands on that line.
        if (lastLevelPos.y > GameManager.stateCounter * 0.1f) {
            int test = (int) (lastLevelPos.y - GameManager.stateCounter * 0.1f);
            scrollAnchor.y -= test;
        }

        float maxSliderY = (GameManager.stateCounter - 150);
        // The slider takes the same fraction of its travel as the index has of all levels; e.g.
        // index 50 of 100 with stateCounter 1280 gives 1130 - 980 * 0.5 = 640.
        sliderY = (maxSliderY - ((maxSliderY - 150) * (currentIndex * 1.0f / levelPositions.length)));
        if (sliderY >= maxSliderY) sliderY = maxSliderY;
        if (sliderY < 150) sliderY = 150;
    }

    /**
     * Runs on the loader thread; each node gets its index and levelPositions[i] and is updated
     * once before ready is set.
     */
    public final void createLevelItems()
    {
        levelItems = new LevelNode[levelCount];

        for (int i = 0; i < levelCount; i++) {
            if (levelPositions[i] == null) {
                continue;
            }

            levelItems[i] = new LevelNode(i, levelPositions[i]);
            levelItems[i].update();
        }
    }
}
