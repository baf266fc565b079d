/*
 * Shows a vertically scrolling campaign map of 250 level nodes, a draggable selector bar near the
 * right edge, credits and boss-rush buttons, and an optional save-progress popup. The constructor
 * lays out one point per level, and then centerView scrolls to the last unlocked level. Each
 * updateGame calls clampScroll, which rebuilds every level's y from scrollAnchor and eases
 * scrollVelocity toward zero. Touch events feed onDrag while one pointer is active, and dragging
 * the selector maps its height straight onto scrollAnchor through updateSelector. While the popup
 * is visible it receives updates, touches, messages and callbacks first, and several handlers
 * return right after forwarding.
 */
package app.view;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.Config;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.OffsetPosition;
import com.taltavik.gamemanager.ResourceReleaser;
import com.taltavik.gamemanager.SkeletonButton;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.ProgressState;
import com.taltavik.newgameproject.ScreenHooks;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.screens.SaveYourProgressPopUp;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import app.hangar.GameDataCache;
import app.services.AppUtils;
import app.skeleton.SkinSettings;
import app.util.ButtonListener;
import app.util.SkeletonListener;
import app.util.StringIds;

public class LevelSelectView extends GameCanvas implements SkeletonListener, ButtonListener {

    public SkeletonButton skeletonButtons;
    /**
     * Static and shared, so it is not tied to this instance. While it is non-null it is painted
     * over the map, its refresh replaces node updates, and it receives touch-ups that get past the
     * button and inputLocked checks.
     */
    public static BaseScreen overlay;
    public Bitmap background;
    public BitmapFont transition;
    /**
     * Set when the first option of exit dialog 123 is chosen. The next updateGame releases the
     * canvas and exits the game.
     */
    public boolean exitConfirmed;
    public final Button creditsButton;
    public final Button optionsButton;

    /**
     * Set to 250 by the constructor. It sizes levelPoints and nodes, and it scales the level
     * number shown while dragging.
     */
    public static int levelCount;

    public LevelNode[] nodes;

    /**
     * Set once a drag passes over the selector and cleared by any touch-up that gets past the
     * popup, inputLocked and overlay checks. While it is set, velocity follows the finger fully,
     * the selector drives scrolling, and clampScroll does not move the anchor itself.
     */
    public boolean dragging;
    /**
     * When set, touch-ups stop after the credits and boss-rush checks, so no drag ends and no node
     * is tapped.
     */
    public boolean inputLocked;

    // ===== Drag and touch state =====
    public int activePointer = -999;
    public int lastTouchY;
    /**
     * Sum of per-move speeds since touch-down. If it is above 10 when the active pointer lifts,
     * the touch counts as a scroll rather than a tap.
     */
    public int dragDistance;
    /**
     * Added to scrollAnchor.y by clampScroll and to selectorY by updateSelector, so a positive
     * value moves the map up.
     */
    public float scrollVelocity = 0;
    /**
     * Weight with which clampScroll eases velocity toward zero on each update that is not blocked.
     */
    public float friction = 0.1f;
    /**
     * One point per level. The x comes from the nodeOffsets pattern and never changes; the y is
     * rebuilt from scrollAnchor, with levels 250 apart.
     */
    public Vector22[] levelPoints;
    /**
     * Where the coming-soon image is drawn: centred horizontally and 300 below the last level.
     */
    public Vector22 lastPoint;
    /**
     * Its y is the position of level 0; level i sits i * 250 below it.
     */
    public Vector22 scrollAnchor;

    public Bitmap comingSoonImage;
    /**
     * Horizontal offsets from the screen centre, repeated every 24 levels. For example, level 25
     * uses index 1, an offset of -200.
     */
    public float[] nodeOffsets = new float[] {
            0, -200, -200, 30,
            200, 200, 200, 0,
            -150, -170, 100, 150,
            150, 30, 30, 100,
            150, 30, 150, -30,
            -200, -180, -30, 50
    };
    /**
     * Holds lastPoint.y as it was before centring. Its magnitude is the total anchor travel that
     * updateSelector spreads over the selector track.
     */
    public float scrollRange;


    /**
     * The bar stays at 95% of the screen width. Only selectorY moves, kept within 150 of the top
     * and bottom edges.
     */
    public float selectorX = GameManager.screenWidth * 0.95f;
    public float selectorY;

    public int pageCount;
    /**
     * Created only when the feature is enabled, in the same branch as skeletonButtons, so a
     * non-null skeletonButtons implies a popup exists.
     */
    public SaveYourProgressPopUp saveProgressPopUp;

    public LevelSelectView() {
        super("ViewLevelSelect");
        ScreenHooks.beforeLoad();

        SoundManager.initialize();

        GameAssets.loadViewLevelSelectAnims();
        GameAssets.initFont();
        levelCount = 250;

        background = new Bitmap("Images/GUI/viewLevelSelect/bg1.png");

        StringIds.refreshUi();

        transition = GameBootstrap.font1;

        Bitmap[] creditsBitmaps = new Bitmap[2];
        Bitmap creditsBitmap = new Bitmap("Images/GUI/viewLevelSelect/CREDITS.png");
        creditsBitmaps[0] = creditsBitmap;
        int creditsX = creditsBitmap.getWidth() / 2;
        int creditsY = (int) (GameManager.screenHeight * 0.9f - creditsBitmap.getHeight() / 2 - GameGDX.safeInset);
        creditsBitmaps[1] = new Bitmap("Images/GUI/viewLevelSelect/credits_Pressed.png");
        creditsButton = Button.create(111, creditsX, creditsY, creditsBitmaps);
        // The boss-rush bitmaps must be loaded before optionsButton reads their sizes.
        GameAssets.loadBossRushBitmaps();
        optionsButton = Button.create(111, (int) (GameAssets.bossRushBitmap.getWidth() / 2f), GameManager.screenHeight - GameAssets.bossRushBitmap.getHeight() / 2 - GameGDX.safeInset, new Bitmap[]{GameAssets.bossRushBitmap, GameAssets.bossRushPressedBitmap});

        // Level and progress data are refreshed before layout because centerView reads the last
        // unlocked level.
        LevelManager.refreshLevels();
        LevelManager.startCampaign();
        ProgressState.refresh();
        GameDataCache.copyFromGame();

        // Level 0 starts 150 below the top edge, and the selector starts at the same height, the
        // top of its track.
        scrollAnchor = new Vector22(GameManager.screenWidth/2f, GameManager.screenHeight-150);
        selectorY=GameManager.screenHeight-150;

        levelPoints = new Vector22[levelCount];
        // With a 1920-high screen, level 0 sits at y=1770 and level 249 at 1770 - 249 * 250 =
        // -60480.
        for (int i = 0; i < levelPoints.length; i++) {
            int patternIndex = i % nodeOffsets.length;
            float xOffset = nodeOffsets[patternIndex];

            levelPoints[i] = new Vector22(xOffset + GameManager.screenWidth/2f, scrollAnchor.y-i * 250);
        }
        lastPoint = new Vector22(levelPoints[levelPoints.length-1]);
        lastPoint.x = GameManager.screenWidth/2f;
        lastPoint.y = lastPoint.y - 300;
        comingSoonImage = new Bitmap("Images/GUI/viewLevelSelect/comingSoon.png");

        // Total scroll distance, used to map the selector onto the map
        scrollRange = lastPoint.y ;

        // With a 2000-high background, ceil(60780 / 2000) = 31 tiles.
        pageCount = (int)Math.ceil(Math.abs(scrollRange/background.getHeight()));

        // centerView needs levelPoints and scrollRange, and createNodes runs after it, so nodes
        // are built from the centred positions.
        centerView();

        createNodes();

        if (GameBootstrap.isFeatureEnabled()) {

            // Both cloud-sync positions are created only once and shared through GameBootstrap.
            if (GameBootstrap.cloudSyncLvlSelectBtn == null) {
                GameBootstrap.cloudSyncLvlSelectBtn = new OffsetPosition("190,102+offset");
            }
            saveProgressPopUp = new SaveYourProgressPopUp(426, this, "saveYourProgress", null);

            if (GameBootstrap.cloudSyncBtn == null) {
                GameBootstrap.cloudSyncBtn = new OffsetPosition("190,102+offset");
            }
            SkinSettings skinSettings = new SkinSettings("Images/GUI/buttons_skeleton/", 1.3f);
            String[] animStates = new String[]{"saveYourProgress", "saveYourProgress", "saveYourProgressPreassed", "saveYourProgressPreassed"};
            skeletonButtons = SkeletonButton.create(1, skinSettings, GameBootstrap.cloudSyncLvlSelectBtn.getX(), GameBootstrap.cloudSyncLvlSelectBtn.getY(), animStates, this);
        }
    }

    /**
     * Hit box of ±25 horizontally and ±50 vertically around the selector, larger than the 10 by 50
     * bar that is drawn.
     */
    private boolean isSelectorHit(float x, float y) {
        return Math.abs(x - selectorX) < 25 &&
                Math.abs(y - selectorY) < 50;
    }

    /**
     * Called only for the active pointer. Once the finger passes over the selector, dragging stays
     * set for the rest of the touch. Velocity is blended toward this move's y delta with weight 1
     * while dragging and 0.5 otherwise.
     */
    private void onDrag(int x, int y) {

        if(isSelectorHit(x, y)){
            dragging = true;
        }

        scrollVelocity = MathUtil.lerp(scrollVelocity, y - lastTouchY,dragging?1:0.5f);

        if(dragging){
            updateSelector();
        }

        lastTouchY = y;

        // Moves faster than 100 per event still change velocity but are not added to dragDistance.
        if(Math.abs(scrollVelocity) > 100){
            return;
        }

        dragDistance += (int) Math.abs(scrollVelocity);
    }

    /**
     * Runs every update and twice from centerView. A negative velocity is refused once level 0 is
     * below 90% of the screen height, and a positive one once lastPoint is above 200. A refused
     * move returns before positions are rebuilt and before friction, so velocity keeps its value
     * until the next drag or tap.
     */
    private void clampScroll() {

        // Scroll by velocity unless the selector is dragged, stopping at either end of the map
        if (!dragging) {
            if (scrollVelocity < 0) {
                if((levelPoints[0].y< GameManager.screenHeight * 0.9f - 0))
                    return;
            }
            else if (scrollVelocity > 0) {
                if(lastPoint.y> 200)
                    return;
            }

            scrollAnchor.set(scrollAnchor.x,scrollAnchor.y+scrollVelocity);
        }

        // Rebuilt even while dragging, because updateSelector moves only scrollAnchor.
        for (int i = 0; i < levelPoints.length; i++) {
            levelPoints[i].y = scrollAnchor.y - i * 250;
        }

        lastPoint.y = levelPoints[levelPoints.length-1].y - 300;

        scrollVelocity = MathUtil.lerp(scrollVelocity, 0, friction);
    }
    /**
     * Example with a 1920-high screen and scrollRange -60780: the selector at the bottom (150)
     * gives an anchor of 1770 + 60780 = 62550. That puts level 249 at 300 and lastPoint at 0. At
     * the top (1770) the anchor returns to 1770.
     */
    private void updateSelector() {
        float topY = GameManager.screenHeight - 150;
        float bottomY = 150;

        // Move selector based on scroll
        selectorY += scrollVelocity;

        // Clamp selector within UI bounds
        if (selectorY >= topY) selectorY = topY;
        if (selectorY < bottomY) selectorY = bottomY;

        // Map selector position to scroll
        scrollAnchor.y = (GameManager.screenHeight - 150) + ((topY - selectorY) / (topY - bottomY)) * Math.abs(scrollRange);
    }
    /**
     * Lays out the points, then shifts scrollAnchor by lastUnlocked * 250 so that level lands
     * where level 0 was, and lays out again. It pulls the map down if lastPoint would sit above
     * 30% of the height, then places the selector proportionally. For example, a last unlocked
     * level of 5 gives index 4 and deltaY = 1000.
     */
    private void centerView() {
        clampScroll();
        // The manager's value is treated as 1-based, and a result of 0 or below maps to index 0.
        int lastUnlocked = LevelManager.getLastUnlockedLevel() - 1;
        if(lastUnlocked < 0){
            lastUnlocked = 0;
        }
        float deltaY = scrollAnchor.y - levelPoints[Math.min(lastUnlocked, levelPoints.length - 1)].y;
        scrollAnchor.y += deltaY ;
        clampScroll();

        // lastPoint.y keeps its old value after this shift until the next clampScroll.
        if(lastPoint.y > GameManager.screenHeight * 0.3f ){
            scrollAnchor.y -= (int)(lastPoint.y - GameManager.screenHeight * 0.3f);
        }

        float topY = GameManager.screenHeight - 150;
        float bottomY = 150;

        // For example, index 50 on a 1920-high screen gives 1770 - 1620 * 50 / 250 = 1446.
        selectorY = topY - ((topY - bottomY) * (lastUnlocked * 1f / levelPoints.length));

        // Clamp selectorY
        if (selectorY >= topY) selectorY = topY;
        if (selectorY < bottomY) selectorY = bottomY;
    }

    /**
     * Each node is updated once at creation, and a null point is skipped.
     */
    private void createNodes() {
        nodes = new LevelNode[levelCount];
        for (int i = 0; i < levelCount; i++) {
            if (levelPoints[i] == null) continue;
            nodes[i] = new LevelNode(i, levelPoints[i]);
            nodes[i].update();
        }
    }

    @Override
    public void onTouchMoved(int screenX, int screenY) {

    }

    @Override
    public void onBackPressed() {
        // Back goes to the popup while it shows. Otherwise it opens dialog 123, whose first button
        // is handled in onDialogResult.
        if (saveProgressPopUp != null && saveProgressPopUp.visible) {
            saveProgressPopUp.onBackPressed();
        } else {
            StringIds.showDialog(123, "Exit", "Are you sure you want to quit?", new String[]{"YES", "NO"}, null, new boolean[]{false, true});

        }
    }

    @Override
    public void renderGame(PolygonSpriteBatch polyBatch, float alpha) {
        if (saveProgressPopUp != null && saveProgressPopUp.visible) {
            saveProgressPopUp.render(polyBatch);
        }
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch oPolyBatch) {
        // One background tile is drawn at the anchor before the popup check, so it shows behind
        // the popup. The popup branch skips the map, nodes and buttons.
        Bitmap.drawBitmap(oPolyBatch,background,GameManager.screenWidth/2f-background.getWidth()/2f,scrollAnchor.y);

        // Draw the save-your-progress popup on top of the map
        if (saveProgressPopUp != null && saveProgressPopUp.visible) {
            saveProgressPopUp.renderOverlay(oPolyBatch);
            return;
        }

        // pageCount + 1 tiles are stacked downward from the anchor.
        for (int i = 0; i < pageCount+1; i++) {
            Bitmap.drawBitmap(oPolyBatch, background, GameManager.screenWidth / 2f - background.getWidth() / 2f, scrollAnchor.y - background.getHeight() * i - background.getHeight());

        }

        Bitmap.drawBitmap(oPolyBatch, comingSoonImage, lastPoint.x - comingSoonImage.getWidth()/2f, lastPoint.y - comingSoonImage.getHeight() / 2f);

        // Level nodes
        for (int i = 0; i < levelCount; i++) {
            LevelNode lvl = nodes[i];
            if (lvl != null && lvl.visible) {
                lvl.draw(oPolyBatch);
            }
        }

        // The level number is the selector's fraction of the track times levelCount, with a
        // minimum of 1. For example, a selector at 1446 on a 1920-high screen gives 250 * 0.2 =
        // 50.
        if (dragging) {
            float topY = GameManager.screenHeight - 150f;
            float bottomY = 150f;
            int currentLevel =
                    (int)Math.max(
                            1,
                            levelCount * ((topY - selectorY) / (topY - bottomY))
                    );
            GameBootstrap.font1.drawString("" + currentLevel, oPolyBatch, selectorX - GameBootstrap.font1.getStringWidth("" + currentLevel)+10, selectorY - GameBootstrap.font1.getCharHeight()*2 - 50);
        }
        // Bar 10 wide and 50 tall, centred on selectorY. It is opaque while dragging and drawn at
        // alpha 100 otherwise.
        Bitmap.fillRect(oPolyBatch,selectorX,selectorY-25,10,50,255,255,0,dragging?255:100);

        // A failure while drawing the player ID is printed, and the rest of the overlay still
        // draws.
        try {
            if (GameBootstrap.showPlayerId) {
                String playerIdText = "Player ID:" + AppUtils.getPlayerId() + " ";
                int textWidth = GameBootstrap.font2.getStringWidth(playerIdText);
                float posX = GameManager.screenWidth / 2f - (textWidth / 2 * 0.8f);
                float posY = GameManager.screenHeight - GameBootstrap.font2.lineHeight * 1.5f * 0.8f - GameGDX.safeInset;

                GameBootstrap.font2.drawStringTinted(playerIdText, oPolyBatch, posX, posY, 255, 255, 255, 180, 0.8f);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        creditsButton.draw(oPolyBatch);
        // The boss-rush button shows and reacts only once the last unlocked level reaches the cap;
        // both touch handlers use the same test.
        if (LevelManager.getLastUnlockedLevel() >= GameBootstrap.bossRushLevelCap) {
            optionsButton.draw(oPolyBatch);
        }
        if (overlay != null) {
            overlay.paintOverlay(oPolyBatch);
        }
        if (skeletonButtons != null) {
            skeletonButtons.draw(oPolyBatch);
        }
    }


    @Override
    public void ensureScreen() {
    }

    @Override
    public void onTouchDragged(int pointer,int x, int y) {
        // Moves from any pointer other than the active one are ignored.
        if (activePointer == pointer) {
            onDrag(x, y);
        }
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        if (saveProgressPopUp != null && saveProgressPopUp.visible) {
            saveProgressPopUp.onTouchDown(pointer, x, y);
            return;
        }
        // Touches on the skeleton button do not start a drag or reach the other buttons.
        if (skeletonButtons != null && skeletonButtons.contains(x, y)) {
            return;
        }

        // -999 means no pointer is active, so only the first finger down drives scrolling until it
        // lifts.
        if (activePointer == -999) {
            activePointer = pointer;
            lastTouchY = y;
            dragDistance = 0;
        }

        // Both buttons react on touch-down, but the screen change is requested on touch-up.
        if(creditsButton.contains(x, y)){
            GameBootstrap.triggerStartEvent();
            creditsButton.click();
        }
        if (LevelManager.getLastUnlockedLevel() >= GameBootstrap.bossRushLevelCap) {
            if (optionsButton.contains(x, y)) {
                GameBootstrap.triggerStartEvent();
                optionsButton.click();
            }
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        if (saveProgressPopUp != null && saveProgressPopUp.visible) {
            saveProgressPopUp.onTouchUp(pointer, x, y);
            return;
        }
        // Button releases are handled before the inputLocked and overlay checks, so they still act
        // when those would stop the touch.
        if (LevelManager.getLastUnlockedLevel() >= GameBootstrap.bossRushLevelCap) {
            if (optionsButton.contains(x, y)) {
                optionsButton.click();

                LevelManager.startBossRush();

                GameBootstrap.notifyScreenChanged(500);
            }
        }

        if(creditsButton.contains(x, y)){
            creditsButton.click();
            GameBootstrap.notifyScreenChanged(502);
        }

        if (inputLocked) return;

        if (overlay != null) {
            overlay.onTouchUp(pointer, x, y);
            return;
        }

        // Cleared by any lifting pointer, active or not.
        dragging =false;
        if (activePointer == pointer) {
            activePointer = -999;
            // A touch that moved more than 10 in total counts as a scroll, so no node is tapped. A
            // non-active pointer skips this test.
            if (dragDistance > 10) return;
        }

        // Zeroing velocity stops the map drifting after a tap.
        scrollVelocity = 0;
        for (int i = 0; i < nodes.length; i++) {
            LevelNode lvl = nodes[i];
            if (!lvl.visible) continue;

            if (lvl != null) {
                lvl.onTap( x, y);
            }
        }
    }



    @Override
    public void onPause() {
    }

    @Override
    public void updateGame() {
        // The popup takes all updates while it is showing
        if (saveProgressPopUp != null && saveProgressPopUp.visible) {
            saveProgressPopUp.update();
            return;
        }
        // Scrolling advances before the exit and overlay checks, so momentum continues under an
        // overlay.
        clampScroll();
        if (exitConfirmed) {
            // The current canvas reference is cleared before its resources are unloaded. Failures
            // are printed only with debug logging, and the game exits either way.
            try {
                GameCanvas gcCurrent = GameManager.currentCanvas;
                GameManager.currentCanvas = null;
                Config.release();
                if (gcCurrent != null) {
                    gcCurrent.unloadAll();
                }
                Config.released = false;
            } catch (Exception e) {
                if (GameBootstrap.debugLogging) {
                    e.printStackTrace();
                }
            }
            StringIds.exitGame();
        }

        // The overlay's refresh replaces the node and skeleton button updates.
        if (overlay != null) {
            overlay.refresh();
            return;
        }

        for (int i = 0; i < nodes.length; i++) {
            LevelNode lvl = nodes[i];

            if (lvl != null)
                lvl.update();
        }

        if (skeletonButtons != null) {
            skeletonButtons.update();
        }
    }

    @Override
    public void onMessage(int id, String message) {
        if (saveProgressPopUp != null && saveProgressPopUp.visible) {
            saveProgressPopUp.onMessage(message);
        }
    }

    @Override
    public void onDialogResult(int id, int selectedIndex, String[] paramsValue) {
        if (saveProgressPopUp != null && saveProgressPopUp.visible) {
            saveProgressPopUp.onDialogResult(id, selectedIndex, paramsValue);
        }

        // Checked even after forwarding to the popup. Index 0 is YES in the dialog from
        // onBackPressed.
        if (id == 123) {
            if (selectedIndex == 0) {
                exitConfirmed = true;
            }
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float trackTime, String eventName) {
        if (saveProgressPopUp != null && saveProgressPopUp.visible) {
            saveProgressPopUp.onAnimationEvent(trackIndex, trackTime, eventName);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationId) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        if (saveProgressPopUp != null && saveProgressPopUp.visible) {
            saveProgressPopUp.animationStateCompleteOfSkeleton(trackIndex);
        }
    }

    @Override
    public void unloadAll() {
        // Shared caches and releasers are cleared before this view's nodes and bitmaps are
        // disposed.
        Bitmap.clearCache();
        releaseScreens();
        ResourceReleaser.releaseAll();

        GameAssets.registerClass();
        GameAssets.resetAll();
        LevelNode.releaseAssets();

        for (int i = 0; i < nodes.length; i++) {
            nodes[i].dispose();
        }

        // Unload bitmaps
        if (background != null) {
            background.dispose();
        }
        // The bitmap fields are nulled after disposal, so a repeated call skips them.
        background = null;
        if (comingSoonImage != null) {
            comingSoonImage.dispose();
        }
        comingSoonImage = null;

        if (saveProgressPopUp != null) {
            saveProgressPopUp.dispose();
        }
    }

    @Override
    public boolean onButtonPressed(Button button) {
        return false;
    }

    @Override
    public boolean onButtonReleased(Button button) {
        // skeletonButtons and the popup are created together, so the popup exists whenever this
        // matches.
        if (skeletonButtons != null && button.getId() == skeletonButtons.getId()) {
            saveProgressPopUp.show();
        }
        return false;
    }

    @Override
    public void onScrollEvent(int deltaX, int deltaY) {

    }

    @Override
    public void onKeyPressed(int keyCode, int modifiers) {

    }

    @Override
    public int getTouchMode() {
        return 1;
    }

    @Override
    public int getScreenCode() {
        return 1;
    }
}
