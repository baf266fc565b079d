/*
 * Drives a seven-day daily reward screen: the constructor lays seven day panels out in a row,
 * reads each day's rewards from a JSON file, and picks the panel for the next unclaimed day as the
 * current one, whose items are shown two at a time over a rank-up skeleton. The static loadAssets
 * has to run before construction, because each panel builds its skeleton from the shared
 * skeletonResources and draws with the shared fonts and red tick. A touch on the collect button
 * starts the collect animation, and onComplete chains the reward animations from there. Each time
 * the claim animation completes, the current panel grants its shown pair; after the last pair, the
 * close animation starts a half-second timer, and when that timer fires in update the screen
 * closes. Most fields are static and shared; releaseResources disposes them, while resetStatics
 * only drops the references.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GuiScreenDailyReward;
import com.taltavik.newgameproject.menu.RankUpObject;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;

import java.io.IOException;

/**
 * Serves as the animation listener for the rank-up, panel VFX and star skeletons, since each is
 * created with this instance; only onComplete acts on callbacks.
 */
public class GuiDailyRewardManager implements AnimationEventListener {
    public Bitmap downPanel;
    /**
     * Holds the seven panels in order, so index i is day i + 1; loadRewards reads the JSON entry
     * with the same index.
     */
    public static ArrayList<SinglePalete> palettes;
    public static SkeletonResources skeletonResources;
    public static Bitmap redTick;
    public static GameFont quickShopFont;
    public static SpineSkeleton rankUpSkeleton;
    public static CollisionSpine collisionSpine;
    public static SpineSkeleton panelSkeleton;
    public static GameFont rankFont;
    public static GUIObject collectButton;
    public static final int panelCurrentAnim = PlatformService.stringToId("panelCurrent");
    public static final int panelDoneAnim = PlatformService.stringToId("panelDone");
    public static final int panelAnim = PlatformService.stringToId("panel");
    /**
     * Set by the SinglePalete constructor to the panel whose day equals the claimed-day count plus
     * one.
     */
    public static SinglePalete currentPalete;
    /**
     * Bone "fill" of the rank-up skeleton; update scales it to 0 every frame before the skeleton
     * is updated.
     */
    public final Bone fillSlot;
    /**
     * While true, render skips the current panel's items; the collect animation's completion
     * clears it, and the final claimItems call sets it again.
     */
    public boolean inputLocked;
    public boolean disposed = false;
    /**
     * Becomes true on the first collect-button hit; it blocks further button hits and lets render
     * draw the rank-up skeleton.
     */
    public static boolean collected;
    /**
     * Restarted when the close animation completes; update closes the screen on its first tick
     * after that.
     */
    public Timer claimTimer = new Timer(0.5f);
    public static SkeletonResources starsResources;
    public static Bitmap panelBitmap;
    public static Bitmap collectButtonBitmap = null;
    public static Bitmap collectButtonPressedBitmap = null;
    /**
     * Both star skeletons share starsResources; layoutItems places them behind the shown items.
     */
    public SpineSkeleton firstStarsSkeleton;
    public SpineSkeleton secondStarsSkeleton;

    public GuiDailyRewardManager(){
        downPanel = new Bitmap("Images/GUI/dailyReward/DownPannel");

        starsResources = new SkeletonResources("Images/GUI/storeItemAssets/stars",0.5f);
        if(firstStarsSkeleton == null){
            firstStarsSkeleton = new SpineSkeleton(this,starsResources);
            secondStarsSkeleton = new SpineSkeleton(this,starsResources);
        }
        // Resets the shared flag, so each new screen starts with the collect button active.
        collected = false;
        palettes = new ArrayList<SinglePalete>();
        // All panels share one row at 81.5% of the screen height; their x values are set by the
        // loops below.
        float y = GameManager.screenHeight * 0.815f;
        for(int i = 0;i < 7;i++){
            // The SinglePalete constructor compares this day number with DailyRewards, so state
            // and currentPalete are fixed at this point.
            palettes.add(new SinglePalete(0,y,i+1));
        }
        // the middle palette is centred, the others are placed to its right and left
        palettes.get(3).setX(GameManager.frameRate/2);

        // Each panel sits 1.2 of its own collision width past its neighbour; with width 100 and
        // the middle at 500, days 5, 6 and 7 land at 620, 740 and 860, and the loop below mirrors
        // this to 380, 260 and 140. Index 3 has to be placed first, since each step reads the
        // neighbour that was just set.
        for(int i = 4;i < 7;i++){
            palettes.get(i).setX(palettes.get(i - 1).position.x + palettes.get(i).collision.getWidth() * 1.2f);
        }
        for(int i = 2;i >= 0;i--){
            palettes.get(i).setX(palettes.get(i + 1).position.x - palettes.get(i).collision.getWidth() *1.2f);
        }
        // RankUpObject.rankUpResources has to be loaded before construction, because its skeleton
        // data is read here.
        rankUpSkeleton = new SpineSkeleton(this, RankUpObject.rankUpResources.skeletonResources);
        collisionSpine = new CollisionSpine(rankUpSkeleton.skeleton);
        // Loads the additive VFX resources, which panelSkeleton reads on the next line.
        BitmapCacher.loadAdditiveVFX(false);
        panelSkeleton = new SpineSkeleton(this,BitmapCacher.additiveVFXResources);

        // Positioned before layoutItems, which derives every item position from this skeleton's x
        // and y.
        rankUpSkeleton.skeleton.setPosition(GameManager.frameRate * 0.65f,GameManager.screenHeight * 0.4f);
        fillSlot = rankUpSkeleton.skeleton.findBone("fill");
        // The order is fixed: loadRewards needs the filled palettes and fills items, and
        // layoutItems needs those items.
        loadRewards();
        currentPalete.layoutItems();

        // Shows the first two items; a one-item list leaves the second slot at -1, which
        // renderItems and claimItems both skip.
        currentPalete.firstItemIndex = 0;
        currentPalete.secondItemIndex = 1;
        if(currentPalete.secondItemIndex >= currentPalete.items.length){
            currentPalete.secondItemIndex = -1;
        }

    }

    /**
     * Disposes each static asset it covers and nulls the reference, so repeated calls do nothing
     * more; the collect button bitmaps are handled in dispose instead.
     */
    public static void releaseResources() {
        if (palettes != null) palettes.clear();
        palettes = null;

        if (skeletonResources != null) skeletonResources.dispose();
        skeletonResources = null;

        if (redTick != null) redTick.dispose();
        redTick = null;

        if (quickShopFont != null) quickShopFont.dispose();
        quickShopFont = null;

        if (rankUpSkeleton != null) rankUpSkeleton.dispose();
        rankUpSkeleton = null;

        if (collisionSpine != null) collisionSpine.release();
        collisionSpine = null;

        if (panelSkeleton != null) panelSkeleton.dispose();
        panelSkeleton = null;

        if (rankFont != null) rankFont.dispose();
        rankFont = null;

        if (collectButton != null) collectButton.release();
        collectButton = null;

        if (panelBitmap != null) panelBitmap.dispose();
        panelBitmap = null;

        currentPalete = null;

        if (starsResources != null) starsResources.dispose();
        starsResources = null;
    }

    /**
     * Drops the references without disposing anything; unlike releaseResources, it leaves
     * starsResources and the collect button bitmaps set.
     */
    public static void resetStatics() {
        palettes = null;
        skeletonResources = null;
        redTick = null;
        quickShopFont = null;
        rankUpSkeleton = null;
        collisionSpine = null;
        panelSkeleton = null;
        rankFont = null;
        collectButton = null;
        panelBitmap = null;
        currentPalete = null;
    }

    public static GameFont getRankFont() {
        return rankFont;
    }

    public static void loadAssets() {

        // A non-null skeletonResources marks the assets as loaded, so a second call returns at
        // once.
        if(skeletonResources!=null) {
            return; // assets are already loaded
        }

        // Registers sound id 10550, which onTouch plays when the button is collected.
        SoundManager.loadSound(10550, "audio/gui/rankUp");

        skeletonResources = new SkeletonResources();
        skeletonResources.atlas = Bitmap.loadAtlas("Images/GUI/dailyReward/skeleton" + ".atlas");
        SkeletonBinary n = new SkeletonBinary(skeletonResources.atlas);
        // Scale 0.5 halves the skeleton's coordinates, which matches the 0.5 scale used for the
        // other skeleton resources here.
        n.setScale(0.5f);
        skeletonResources.skeletonData = n.f(Gdx.files.internal("Images/GUI/dailyReward/skeleton" + ".skel"));
        redTick = new Bitmap("Images/GUI/viewLevelSelect/redTick.png");
        try {
            quickShopFont = new GameFont("fonts/QuickShop/QuickShop");
            rankFont = new GameFont("fonts/rankUpFonts/rankFont/font");
        } catch (IOException e) {
            if (Game.debug) e.printStackTrace();
        }
        collectButtonBitmap = new Bitmap("Images/GUI/dailyReward/collectButton.png");
        collectButtonPressedBitmap = new Bitmap("Images/GUI/dailyReward/collectButtonPressed.png");
        panelBitmap = new Bitmap("Images/GUI/dailyReward/dailyRewardsPanel.png");
        // Frame 0 is the normal bitmap and frame 1 the pressed one, which is the frame onRelease
        // checks; the button sits at 51% of frameRate across and 94% of the screen height.
        collectButton = GUIObject.createFrames(222, (int) (GameManager.frameRate * 0.51f),(int) ( GameManager.screenHeight * 0.94f), new Bitmap[]{collectButtonBitmap,collectButtonPressedBitmap});
        collectButton.scale = 0.5f;
    }


    /**
     * Frees the assets this instance created, plus the static collect button bitmaps, which
     * loadAssets created.
     */
    public void dispose() {

        if (disposed) return;
        disposed = true;

        if (downPanel != null) downPanel.dispose();
        downPanel = null;

        if (firstStarsSkeleton != null) firstStarsSkeleton.dispose();
        firstStarsSkeleton = null;

        if (secondStarsSkeleton != null) secondStarsSkeleton.dispose();
        secondStarsSkeleton = null;

        // Clears the timer's busy state before the reference is dropped.
        if (claimTimer != null) claimTimer.clearBusy();
        claimTimer = null;

        if (collectButtonBitmap != null) collectButtonBitmap.dispose();
        collectButtonBitmap = null;

        if (collectButtonPressedBitmap != null) collectButtonPressedBitmap.dispose();
        collectButtonPressedBitmap = null;

        disposed = false;
    }

    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    public void lockInput() {
        inputLocked = true;
    }

    /**
     * Draws back to front: a full-screen black overlay at alpha 210, the main panel, the strip
     * behind the panel row, the button and the panels, then the rank-up skeleton only after
     * collecting, then the current items unless input is locked, and the VFX skeleton last on top.
     */
    public void render(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch graphicsContext) {
        Bitmap.fillRect(graphicsContext,0,0,GameManager.frameRate,GameManager.screenHeight,0,0,0,210);
        // Centres the panel at 0.8 scale; a 1000-pixel-wide bitmap is drawn 800 wide with its left
        // edge 400 left of the centre.
        Bitmap.drawTransformed(graphicsContext,panelBitmap,GameManager.frameRate/2 - panelBitmap.getWidth() *0.8f/2,GameManager.screenHeight/2 - panelBitmap.getHeight() * 0.8f/2,0,0,0,0.8f,0.8f);
        // Centres the strip horizontally at 0.53 × 0.5 scale, vertically on the panel row.
        Bitmap.drawTransformed(graphicsContext,downPanel,GameManager.frameRate/2 - downPanel.getWidth() * 0.53f * 0.5f,palettes.get(0).position.y - (downPanel.getHeight()*0.5f/2),0,0,0,0.53f,0.5f);

        collectButton.render(graphicsContext);
        for(int i = 0; i < palettes.size(); i++) {
            palettes.get(i).render(graphicsContext);
        }

        if(collected) SpineSkeleton.draw(graphicsContext,rankUpSkeleton.skeleton);

        if(!inputLocked) SinglePalete.renderPalete(currentPalete,graphicsContext);
        SpineSkeleton.draw(graphicsContext,panelSkeleton.skeleton);
    }

    public final void loadRewards() {

        JsonValue root = new com.badlogic.gdx.utils.JsonReader().o(Gdx.files.internal("jsonFiles/dailyRewards.json")).l(0);
        for (int i = 0; i < palettes.size(); i++) {

            SinglePalete palete = palettes.get(i);
            // Entry i of the root holds day i + 1's rewards under the key "Rewards".
            JsonValue children = root.get(i).m("Rewards");

            // Day 7 ignores "Rewards": without the grenade launcher it reads "Rewards0", otherwise
            // a randomly numbered "Rewards" list chosen by getRandom(1, 4).
            if(i == palettes.size() - 1) {

                boolean grenadeLauncherOwned = InformationCenter.isItemUnlocked("grenadeLauncher");
                if(!grenadeLauncherOwned) {
                    children = root.get(i).m("Rewards0");
                } else {
                    children = root.get(i).m("Rewards"+PlatformService.getRandom(1, 4));
                }
            }

            // The array is sized to the child count; an empty list leaves day 7's amount label in
            // render and layoutItems with nothing to place.
            palete.items = new ItemAndAMount[children.size];

            for(int j = 0; j < children.size; j++) {
                palete.items[j] = new ItemAndAMount();
                palete.items[j].itemName = children.get(j).e_4;
                // Integer.parseInt throws NumberFormatException if the amount text is not a whole
                // number.
                palete.items[j].amount = Integer.parseInt(children.getString(j));
                // Needs itemName to be set first, because the icon lookup depends on it.
                palete.items[j].loadIcon();
            }
        }
    }

    public void onRelease(int touchX, int touchY) {
        // Only acts while the pressed frame is showing; it advances the frame once more and
        // disables the button, so it is not used again.
        if(collectButton.frame == 1) {
            collectButton.nextFrame();
            collectButton.interactive = false;
        }
    }

    public void onTouch(int touchX, int touchY) {

        // The collect branch works only once per screen, because collected stays true until a new
        // manager is built.
        if(!collected && collectButton.containsPoint(touchX, touchY)) {
            collected = true;
            collectButton.nextFrame();
            // Sound 157 plays together with the rank-up sound that loadAssets registered.
            SoundManager.playSound(157, false);
            SoundManager.playSound(10550, false);
            rankUpSkeleton.setAnimation(RankUpObject.collectAnim, 1);
            // Returns so the same touch does not also reach the hitbox check below.
            return;
        }
        String name = collisionSpine.getHitBoxName(touchX, touchY);

        // The match ignores case, so any capitalisation of "boundingbox" plays the press animation
        // once.
        if(name.equalsIgnoreCase("boundingbox")) {
            rankUpSkeleton.setAnimationByName("claim_press", 1);
        }
    }

    public void update() {
        fillSlot.setScale(0);
        for(int i = 0; i < palettes.size(); i++) {
            palettes.get(i).update();
        }

        // Once the timer fires, it is stopped and the screen is closed, and the return skips the
        // rest of this frame's updates.
        if(claimTimer.tick()) {
            claimTimer.stop();
            GuiScreenDailyReward.closeScreen();
            return;
        }

        // The star skeletons advance even while no items are drawn.
        firstStarsSkeleton.update();
        secondStarsSkeleton.update();

        rankUpSkeleton.skeleton.getRootBone().w(0.65f);
        rankUpSkeleton.update();

        panelSkeleton.update();

        collisionSpine.update();
        rankUpSkeleton.skeleton.findSlot("fillingBar_empty").i(null);
    }

    @Override
    public void onComplete(int requestedAnimId) {
        // Chains the sequence collect, reward appear, reward show, reward hold and reward idle,
        // with each step non-looping; collect's completion also unlocks input, so the items start
        // to draw.
        if(requestedAnimId == RankUpObject.collectAnim) {
            inputLocked = false;
            rankUpSkeleton.setAnimationLooping(RankUpObject.rewardAppearAnim, false);
        } else if(requestedAnimId == RankUpObject.rewardAppearAnim) {
            rankUpSkeleton.setAnimationLooping(RankUpObject.rewardShowAnim, false);
        }
        else if(requestedAnimId == RankUpObject.rewardShowAnim) {
            rankUpSkeleton.setAnimationLooping(RankUpObject.rewardHoldAnim, false);
        }else if(requestedAnimId == RankUpObject.rewardHoldAnim){
            rankUpSkeleton.setAnimationLooping(RankUpObject.rewardIdleAnim,false);
        }else if(requestedAnimId == RankUpObject.closeAnim){
            // Starts the half-second delay that update uses to close the screen.
            claimTimer.restart();
        } else if(requestedAnimId == RankUpObject.claimAnim) {
            // Each claim completion grants the current pair, or opens the day 7 chest, and clears
            // the pending reward flag.
            currentPalete.claimItems();
            DailyRewards.rewardPending = false;
        }
    }

    @Override
    public void onLoopComplete(int requestedAnimId, int loopCount) {

    }

    @Override
    public void onEvent(int requestedAnimId, float trackTimer, String eventName) {

    }

    public class ItemAndAMount {
        public String itemName;
        public int amount;
        public Point position;
        public Bitmap icon;

        /**
         * Items that are not shop items load an icon from the rank-up rewards folder by name; shop
         * items use GUIData's icon.
         */
        public void loadIcon() {
            if(!InformationCenter.isShopItem(itemName)) {
                icon = new Bitmap("Images/GUI/rankUpAssests/rewards/" + itemName);
            } else {
                icon = GUIData.getItemIcon(itemName);
            }
        }
    }

    /**
     * One day panel. Its state decides its looping animation, its red tick, and whether
     * renderItems draws its items.
     */
    public class SinglePalete implements AnimationEventListener {

        public int rotation = 0;
        public float scale = 0.5f;
        public SpineSkeleton skeleton;
        public SpineSkeleton chestSkeleton;
        public Point position;
        public String label;
        public Bitmap icon;

        public Bitmap redTickIcon;
        public ItemAndAMount[] items;
        public CollisionSpine collision;
        public int firstItemIndex;
        public int secondItemIndex;

        public int state; // 1 -> done; 2 -> current; 3 -> upcoming
        public int day;

        /**
         * Added to the icon's drawn y, with a minus sign, in render; only the day 7 grenade
         * launcher case sets it.
         */
        public float yOffset;
        public SinglePalete(float x, float y,int day) {

            this.day = day;
            // With 2 days claimed, currentDay is 3: day 3 is current, days 1 and 2 are done, and
            // days 4 to 7 are upcoming.
            int currentDay = DailyRewards.getDaysClaimed() + 1;

            position = new Point(x, y);

            skeleton = new SpineSkeleton(this, skeletonResources);
            skeleton.skeleton.setPosition(position.x, position.y);
            collision = new CollisionSpine(skeleton.skeleton);

            skeleton.update();
            skeleton.update();
            skeleton.update();

            collision.update();

            // current
            if(day == currentDay) {
                state = 2;
                // Only the one panel whose day matches writes this shared field.
                currentPalete = this;
                skeleton.setAnimationLooping(panelCurrentAnim, true);
            } else if(day < currentDay) {
                // done
                state = 1;
                skeleton.setAnimationLooping(panelDoneAnim, true);
            } else {
                state = 3;
                skeleton.setAnimationLooping(panelAnim, true);
            }

            // On day 7 with the grenade launcher unlocked, the "day7" animation replaces the state
            // animation set above and a chest skeleton is added; without it, the launcher icon is
            // drawn rotated by 40 with a y offset of -30.
            if(day == 7) {
                    if(InformationCenter.isItemUnlocked("grenadeLauncher")) {

                        skeleton.setAnimationByNameLooping("day7", true);
                        // Each day 7 panel builds its own chest resources rather than using a
                        // static one.
                        chestSkeleton = new SpineSkeleton(this,new SkeletonResources("Images/GUI/mystryBox",0.5f));
                        chestSkeleton.setAnimationByNameLooping("tresureBigStand",true);
                        this.icon = new Bitmap("Images/GUI/dailyReward/Day" +day);
                    } else {
                        yOffset = -30.0f;
                        rotation = 40;

                        this.icon = GUIData.getItemIcon("grenadeLauncher");
                    }

            } else {
                this.icon = new Bitmap("Images/GUI/dailyReward/Day" +day);
            }


            // Points to the shared static bitmap, so it has to be loaded before the panel is
            // built.
            redTickIcon = redTick;

            label = "Day " + day;
        }

        public static void renderPalete(SinglePalete singlePalete,com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch graphicsContext) {

            singlePalete.renderItems(graphicsContext);
        }

        /**
         * When a chest is present, this call only opens it, and only from the stand animation; no
         * items are granted, and onComplete later removes the chest so the next call grants them.
         */
        public void claimItems() {

            if(chestSkeleton != null) {
                if(chestSkeleton.animationId == PlatformService.stringToId("tresureBigStand")) chestSkeleton.setAnimationByName("tresureBigOpen", 1);
                return;
            }

            if(firstItemIndex != -1) PlayerProfile.giveReward(items[firstItemIndex].itemName, items[firstItemIndex].amount + "");
            if(secondItemIndex != - 1) PlayerProfile.giveReward(items[secondItemIndex].itemName, items[secondItemIndex].amount + "");

            // With 5 items, successive calls grant (0,1), then (2,3), then 4 alone; the third call
            // finds secondItemIndex at -1 and falls through to finish the day. With 2 items, the
            // first call finishes it.
            if(secondItemIndex != -1 && secondItemIndex + 1< items.length) {

                firstItemIndex = ++secondItemIndex;
                if(firstItemIndex + 1 < items.length) {
                    secondItemIndex = firstItemIndex + 1;
                } else {
                    secondItemIndex = -1;
                }

                // The collect burst is skipped once the close animation has started.
                if(rankUpSkeleton.animationId != RankUpObject.closeAnim) {
                    panelSkeleton.setAnimation(AdditiveVFX.rewardCollectVFX, 1);
                }
                return;
            }

            // Finishing the day locks input, marks the panel done, clears both indexes, records
            // the day and starts the close animation.
            inputLocked = true;
            state = 1;
            firstItemIndex = -1;
            secondItemIndex = -1;

            DailyRewards.markDayClaimed(day);
            rankUpSkeleton.setAnimationLooping(RankUpObject.closeAnim, false);
        }

        public void render(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch graphicsContext) {
            SpineSkeleton.draw(graphicsContext,skeleton.skeleton);

            // The label is centred at 0.4 scale by taking half its measured width times 0.4 from
            // x, and it is placed half a collision height above the position.
            quickShopFont.drawScaled(graphicsContext,label,position.x - quickShopFont.measureWidth(label)/2 * 0.4f, position.y - collision.getHeight() * 0.5f,0.4f);

                Bitmap.drawTransformed(graphicsContext,icon,position.x - icon.getWidth() / 2 * scale, position.y - icon.getHeight()/2 * scale - yOffset,0,0,rotation,scale,scale);


            // Only done panels show the red tick.
            if(state == 1) {
                Bitmap.drawTransformed(graphicsContext,redTickIcon,position.x + redTickIcon.getWidth() /2 , position.y - redTickIcon.getHeight(),0,0,0,0.6f,0.6f);
            }
            // Days 1 to 6 label the first item's amount; day 7 shows a name instead, which depends
            // on whether the launcher is unlocked.
            if(day != 7) {
                rankFont.drawScaled(graphicsContext, items[0].amount + "", position.x - rankFont.measureWidth(items[0].amount + "") * 0.3f / 2, position.y + redTickIcon.getHeight()/2, 0.3f);
            } else {

                if(InformationCenter.isItemUnlocked("grenadeLauncher")) {
                    rankFont.drawScaled(graphicsContext, "Mystery", position.x - rankFont.measureWidth("Mystery") * 0.3f / 2, position.y + redTickIcon.getHeight()/2, 0.3f);
                } else {
                    rankFont.drawScaled(graphicsContext, "Grenade", position.x - rankFont.measureWidth("Grenade") * 0.3f / 2, position.y + redTickIcon.getHeight()/2, 0.3f);
                    rankFont.drawScaled(graphicsContext, "Launcher", position.x - rankFont.measureWidth("Launcher") * 0.3f / 2, position.y + redTickIcon.getHeight()/2 + rankFont.getLineHeight() * 0.3f, 0.3f);
                }

                collision.paint(graphicsContext, Point.ZERO);
            }
        }

        /**
         * Draws the chest in place of the items while it exists. Otherwise only the current panel
         * draws, showing each shown item at 0.8 scale centred over its star skeleton with an "X n"
         * label when the amount is above 1.
         */
        public final void renderItems(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch graphicsContext) {

            if(chestSkeleton != null) {
                SpineSkeleton.draw(graphicsContext,chestSkeleton.skeleton);
                return;
            }

            if(state != 2) return;
            if(firstItemIndex != -1) {
                SpineSkeleton.draw(graphicsContext,getFirstStarsSkeleton(GuiDailyRewardManager.this).skeleton);
                Bitmap.drawTransformed(graphicsContext,items[firstItemIndex].icon,items[firstItemIndex].position.x - items[firstItemIndex].icon.getWidth() * 0.8f /2,items[firstItemIndex].position.y - items[firstItemIndex].icon.getHeight() * 0.8f /2,0,0,0,0.8f,0.8f);

                if(items[firstItemIndex].amount > 1) {
                    rankFont.drawScaled(graphicsContext,"X "+items[firstItemIndex].amount,items[firstItemIndex].position.x - rankFont.measureWidth("X "+ items[firstItemIndex].amount) * 0.6f/2, items[firstItemIndex].position.y + GameManager.frameRate * 0.04f,0.6f);
                }
            }

            if(secondItemIndex != -1) {
                SpineSkeleton.draw(graphicsContext,getSecondStarsSkeleton(GuiDailyRewardManager.this).skeleton);
                Bitmap.drawTransformed(graphicsContext,items[secondItemIndex].icon,items[secondItemIndex].position.x - items[secondItemIndex].icon.getWidth()*0.8f /2,items[secondItemIndex].position.y - items[secondItemIndex].icon.getHeight() * 0.8f /2,0,0,0,0.8f,0.8f);

                if(items[secondItemIndex].amount > 1) {
                    rankFont.drawScaled(graphicsContext,"X "+items[secondItemIndex].amount,items[secondItemIndex].position.x - rankFont.measureWidth("X "+ items[secondItemIndex].amount) * 0.6f/2,items[secondItemIndex].position.y + GameManager.frameRate * 0.04f,0.6f);
                }
            }
        }

        /**
         * Keeps the stored position and the skeleton's x in step; the other position fields are
         * left unchanged.
         */
        public void setX(float x) {
            position.x = x;
            skeleton.skeleton.setX(x);
        }

        /**
         * Places items in pairs 10% of frameRate left and right of the rank-up skeleton, and
         * centres a trailing odd item. With 3 items, (0,1) form a pair, i++ skips to 2, and item 2
         * is centred. The stars move on every step, so they end at the last placed pair or single
         * item.
         */
        public void layoutItems() {
            for(int i = 0; i < items.length; i++) {

                if(items.length - i < 2) {
                    items[i].position = new Point();
                    items[i].position.x = rankUpSkeleton.skeleton.getX();
                    items[i].position.y = rankUpSkeleton.skeleton.getY() + GameManager.screenHeight * 0.05f;
                    getFirstStarsSkeleton(GuiDailyRewardManager.this).skeleton.setPosition(items[i].position.x, items[i].position.y);
                } else {
                    items[i].position = new Point();
                    items[i].position.x = rankUpSkeleton.skeleton.getX() - GameManager.frameRate * 0.1f;
                    items[i].position.y = rankUpSkeleton.skeleton.getY() + GameManager.screenHeight * 0.05f;

                    items[i + 1].position = new Point();
                    items[i + 1].position.x = rankUpSkeleton.skeleton.getX() + GameManager.frameRate * 0.1f;
                    items[i + 1].position.y = rankUpSkeleton.skeleton.getY() + GameManager.screenHeight * 0.05f;

                    getFirstStarsSkeleton(GuiDailyRewardManager.this).skeleton.setPosition(items[i].position.x, items[i].position.y);
                    getSecondStarsSkeleton(GuiDailyRewardManager.this).skeleton.setPosition(items[i + 1].position.x, items[i + 1].position.y);
                    i++;
                }
            }
            getFirstStarsSkeleton(GuiDailyRewardManager.this).setAnimationByNameLooping("stars",true);
            getSecondStarsSkeleton(GuiDailyRewardManager.this).setAnimationByNameLooping("stars",true);
        }

        public void update() {
            skeleton.update();
            // Runs after the skeleton update and before collision.update, so the collision shapes
            // follow that frame's pose.
            skeleton.skeleton.getRootBone().w(0.95f);
            collision.update();

            // The chest is tied to the rank-up skeleton's position, 10% of the screen height from
            // its y, and is updated every frame while it exists.
            if(chestSkeleton != null) {
                chestSkeleton.skeleton.v(rankUpSkeleton.skeleton.getX(),rankUpSkeleton.skeleton.getY() + GameManager.screenHeight * 0.1f);
                chestSkeleton.update();
            }
        }

        @Override
        public void onComplete(int requestedAnimId) {

            // The chest plays open, then wobble, then idle; after idle it bursts the VFX and drops
            // the chest, so renderItems shows the items and the next claimItems grants them.
            if(requestedAnimId == PlatformService.stringToId("tresureBigOpen")) {
                chestSkeleton.setAnimationByName("tresureBigOpenWobble", 1);
            } else if(requestedAnimId == PlatformService.stringToId("tresureBigOpenWobble")) {
                chestSkeleton.setAnimationByName("tresureBigOpenIdle", 1);
            } else if(requestedAnimId == PlatformService.stringToId("tresureBigOpenIdle")) {
                panelSkeleton.skeleton.v(rankUpSkeleton.skeleton.getX(),rankUpSkeleton.skeleton.getY() + GameManager.screenHeight * 0.1f);
                panelSkeleton.setAnimation(AdditiveVFX.rewardCollectVFX, 1);
                chestSkeleton = null;
            }
        }

        @Override
        public void onLoopComplete(int requestedAnimId, int loopCount) {

        }

        @Override
        public void onEvent(int requestedAnimId, float trackTimer, String eventName) {

        }
    }

    /**
     * Static accessors that the inner panel class uses to reach the manager's own star skeletons.
     */
    public static SpineSkeleton getFirstStarsSkeleton(GuiDailyRewardManager guiDailyRewardManager) {
        return guiDailyRewardManager.firstStarsSkeleton;
    }

    public static SpineSkeleton getSecondStarsSkeleton(GuiDailyRewardManager guiDailyRewardManager) {
        return guiDailyRewardManager.secondStarsSkeleton;
    }

    /**
     * Writes the flag and returns the same value that was written.
     */
    public static boolean setInputLocked(GuiDailyRewardManager guiDailyRewardManager, boolean b) {
        guiDailyRewardManager.inputLocked = b; return b;
    }
}
