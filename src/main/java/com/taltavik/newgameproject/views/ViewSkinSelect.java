/*
 * Runs a screen where the player picks and buys plane skins and boosters, drawn as Spine skeletons
 * laid out on the bones of one main skeleton. The constructor builds the main skeleton first, then
 * one selector skeleton per plane and booster slot, the bones used for scrolling, and the thirteen
 * full skin skeletons, and finally derives NONE, PURCHASED or EQUIPED states from GameData flags.
 * Pointer handlers hit-test the main skeleton to start a horizontal drag or a tap, and loadContent
 * turns the drag into scrolling and moves every slot onto its bone. A tap on a locked slot slides
 * out its panel, whose buttons buy with coins, request a store purchase or show a rewarded ad.
 * Coin purchases, ad rewards and store callbacks all set owned and equipped flags in GameData,
 * recompute states and save.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.GameStrings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.esotericsoftware.spine.Bone;

/**
 * Acts as its own listener: animation callbacks drive the play transition and the skin loops,
 * onReward completes ad unlocks, and onPendingItemPurchased completes store unlocks. Plane ids are
 * 1 to 13 and booster ids 1 to 10 in the methods that touch GameData, while the arrays are indexed
 * from 0, so most calls convert with id - 1 or i + 1.
 */
public class ViewSkinSelect extends GameView implements AnimationEventListener, AdEventListener, PendingItemListener {
    /**
     * Hash of the name of the main skeleton's looping idle animation; setAnimationLooping takes
     * the hashed int form, while setAnimationByNameLooping elsewhere takes the plain name.
     */
    public static final int IDLE_ANIM = PlatformService.hashString("idle");
    /**
     * Thirteen selector skeletons, one per plane slot, moved onto bone planeNN of the main
     * skeleton in every loadContent; a current animation named out marks the slot's buy panel as
     * open.
     */
    public SpineSkeleton[] planeSkeletons;
    /**
     * Hit areas for planeSkeletons at the same index, refreshed in loadContent; hitTest returns
     * the name of the box under a point, and the handlers compare it with coin_box and
     * watch_Ads_box.
     */
    public CollisionSpine[] planeCollisions;
    /**
     * Ten booster selector skeletons, placed on bones booster01 to booster10 and handled like the
     * plane slots.
     */
    public SpineSkeleton[] boosterSkeletons;
    public CollisionSpine[] boosterCollisions;
    /**
     * 0-based index of the booster slot whose panel selectBooster last opened; onReward's booster
     * branch declares its own local of the same name rather than reading this field.
     */
    public int pendingBoosterIndex;
    public Bone playerBone;
    public Bone boosterBone;
    /**
     * Bones plane01 to plane13 of the main skeleton; scrollSelection uses the first and last
     * entries as the scroll limits of the plane row.
     */
    public Bone[] planeBones;
    public Bone[] boosterBones;
    /**
     * Horizontal pointer position of the previous drag event; scrollOnDrag replaces it on each
     * call, so every delta is measured from the last event and not from the first touch.
     */
    public int dragStartX;
    /**
     * Sum of absolute scroll velocities during the current drag, reset to 0 whenever a pointer
     * claims the drag in onPointerUp.
     */
    public int dragAmount;
    /**
     * Bone whose local x scrollSelection moves to scroll the plane row; boosterSelectBone plays
     * the same part for the booster row.
     */
    public Bone planeSelectBone;
    public Bone boosterSelectBone;
    /**
     * True after a drag begins on a plane box and false after one begins on a booster box;
     * scrollSelection uses it to choose which row to move and which limits apply.
     */
    public boolean planeSelected;
    /**
     * Full skin skeletons, index i holding skin i + 1 loaded from folder P(i + 1); only the entry
     * at selectedPlaneIndex is updated and drawn.
     */
    public SpineSkeleton[] playerSkeletons;
    /**
     * Display name of the equipped plane drawn under the preview; the constructor does not set it,
     * so it gets a value only once a plane is selected, bought or unlocked here.
     */
    public String playerName;
    /**
     * Per-slot states rebuilt by refreshStates, index i for plane i + 1; boosterStates holds the
     * same for booster i + 1.
     */
    public States[] planeStates;
    public States[] boosterStates;
    /**
     * Horizontal speed added to the active selection bone's x on each scrollSelection call;
     * scrollOnDrag pushes it toward the latest pointer delta, scrollSelection decays it, and
     * onPointerMove sets it back to 0.
     */
    public float scrollVelocity = 0;
    /**
     * Pointer id that owns the current drag, or the sentinel -999 when none does; only that
     * pointer's events feed the drag, so a second finger cannot restart or take it over.
     */
    public int activeTouchId = -999;
    /**
     * Where the current gesture began; isDragging compares it with touchPoint to tell a tap from a
     * drag.
     */
    public Point touchDownPoint = new Point(0, 0);
    public Point touchPoint = new Point(0, 0);
    /**
     * 0-based index into playerSkeletons of the skin shown in the preview, kept equal to the
     * equipped plane id minus 1 by every path that changes it.
     */
    public int selectedPlaneIndex = 0;
    /**
     * Label of the equipped booster, a family word followed by a space and x1 or x2;
     * updateBoosterText drops its last three characters to get the attachment name.
     */
    public String boosterName = "";
    /**
     * Main skeleton whose bones give the layout: slot anchors, the two selection bones,
     * playerPlane for the preview skin, and label bones for the plane name and the coin count.
     */
    public SpineSkeleton playerSkeleton;
    public CollisionSpine playerCollision;
    /**
     * Name of the box hit by the press that began the gesture; onPointerMove reads the slot number
     * out of it, so it must keep the planeNN or boosterNN prefix. The constructor's default of
     * plane01_box means onPointerMove always finds a name, even before any onPointerUp.
     */
    public String selectedName;
    /**
     * titleFont draws the labels on the slots and panels; font draws the plane name and the coin
     * count.
     */
    public GameFont titleFont;
    public final GameFont font;

    public ViewSkinSelect() {
        super("ViewSkinSelect");
        // Runs first because the lines below read BitmapCacher.skinShipSelectSkeleton and
        // BitmapCacher.planeSelectorSkeleton.
        BitmapCacher.loadSkinSelect();
        playerSkeleton = new SpineSkeleton(this, BitmapCacher.skinShipSelectSkeleton);
        // Centres the main skeleton at half of GameManager.frameRate horizontally and half of
        // screenHeight vertically; every other element is placed from its bones.
        playerSkeleton.skeleton.setPosition(GameManager.frameRate * 0.5f, GameManager.screenHeight * 0.5f);
        playerSkeleton.setAnimationLooping(IDLE_ANIM, true);
        // The main skeleton is advanced three times before the init methods below read its bone
        // positions.
        playerSkeleton.update();
        playerSkeleton.update();
        playerSkeleton.update();

        // Hit areas of the main skeleton; onPointerUp tests them to learn whether a plane slot,
        // booster slot, play box or back box was pressed.
        playerCollision = new CollisionSpine(playerSkeleton.skeleton);

        // Slots are built after the main skeleton because each looks up its anchor bone on it;
        // refreshStates further down needs both slot arrays filled, since it sets attachments on
        // every slot skeleton.
        initPlanes();
        initBoosters();

        initSelectionBones();
        initPlayerSkins();

        SoundManager.init();

        // Derives slot states and art from the saved flags; for a saved equipped booster this also
        // restores boosterName and the booster attachment on the main skeleton.
        refreshStates();

        // Background drawn first in renderOverlay, held in a shared BitmapCacher slot.
        BitmapCacher.spareBitmap18 = new Bitmap("Images/GUI/LevelClearScreen/SCREEN");
        initPlaceholder();

        selectedName = "plane01_box";
        titleFont = Game.tertiaryFont;
        font = Game.secondaryFont;
    }

    @Override
    public void unload() {
        Game.enterView(505);
    }

    @Override
    public void renderOverlay(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch gfx) {

        // Centres the background: with a bitmap 600 wide and GameManager.frameRate at 1280, x =
        // 640 - 300 = 340; the vertical position uses screenHeight and the bitmap height the same
        // way.
        Bitmap.draw(gfx, BitmapCacher.spareBitmap18, (GameManager.frameRate / 2.0f) - (BitmapCacher.spareBitmap18.getWidth() / 2.0f), (GameManager.screenHeight / 2.0f) - (BitmapCacher.spareBitmap18.getHeight() / 2.0f), 1);

        // Draw order is back to front, so the main skeleton goes under the slots, and the slots go
        // under the preview skin and labels drawn last.
        SpineSkeleton.draw(gfx, playerSkeleton.skeleton);

        for (int i = 0; i < boosterSkeletons.length; i++) {
            SpineSkeleton.draw(gfx, boosterSkeletons[i].skeleton);

            // An out animation means the slot's buy panel is open, so its Try and price labels are
            // drawn on the panel's watch_Ads and coin bones; closed panels show neither.
            if (boosterSkeletons[i].getAnimationName().equals("out")) {
                Bone collisionBone = boosterSkeletons[i].skeleton.findBone("watch_Ads");
                titleFont.drawAt("Try", gfx, collisionBone.getWorldX() - titleFont.measureWidth("Try") / 2.0f, (collisionBone.getWorldY() - titleFont.getLineHeight() / 2.0f));

                collisionBone = boosterSkeletons[i].skeleton.findBone("coin");
                // Price text is GameData.boosterCosts at the slot's 0-based index, the same entry
                // buyBooster charges for booster id i + 1.
                String my = GameData.boosterCosts[i] + "";
                titleFont.drawAt(my, gfx, collisionBone.getWorldX() - titleFont.measureWidth(my) / 2.0f, (collisionBone.getWorldY() - titleFont.getLineHeight() / 2.0f));
            }
            
            Bone bone = boosterSkeletons[i].skeleton.findBone("countPanel");
            // Count badge: slots 0 to 4 are the x1 boosters and slots 5 to 9 the x2 ones, matching
            // the levels 1 and 2 that buyBooster sets.
            String a = "x1";
            if (i >= 5) a = "x2";
            // Each label is centred on its bone by subtracting half the measured text width from x
            // and half the line height from y.
            titleFont.drawAt(a, gfx, bone.getWorldX() - titleFont.measureWidth(a) / 2.0f, bone.getWorldY() - titleFont.getLineHeight() / 2.0f);

        }
        for (int i = 0; i < planeSkeletons.length; i++) {
            SpineSkeleton.draw(gfx, planeSkeletons[i].skeleton);
            // Plane panels get the same Try and price labels, with prices from
            // GameData.planeCosts; plane slots have no count badge.
            if (planeSkeletons[i].getAnimationName().equals("out")) {
                Bone bone = planeSkeletons[i].skeleton.findBone("watch_Ads");
                titleFont.drawAt("Try", gfx, bone.getWorldX() - titleFont.measureWidth("Try") / 2.0f, bone.getWorldY() - titleFont.getLineHeight() / 2.0f);

                bone = planeSkeletons[i].skeleton.findBone("coin");
                String my = GameData.planeCosts[i] + "";
                titleFont.drawAt(my, gfx, bone.getWorldX() - titleFont.measureWidth(my) / 2.0f, (bone.getWorldY() - titleFont.getLineHeight() / 2.0f));
            }
        }

        // The preview skin is moved onto the main skeleton's playerPlane bone on every draw, so it
        // follows that bone; only the selected skin is positioned and drawn.
        playerSkeletons[selectedPlaneIndex].skeleton.setPosition(playerSkeleton.skeleton.findBone("playerPlane").getWorldX(), playerSkeleton.skeleton.findBone("playerPlane").getWorldY());
        SpineSkeleton.draw(gfx, playerSkeletons[selectedPlaneIndex].skeleton);

        Bone bone = playerSkeleton.skeleton.findBone("playerPlaneName");
        // Plane name is centred on the playerPlaneName bone with the larger font.
        font.drawAt(playerName, gfx, bone.getWorldX() - font.measureWidth(playerName) / 2.0f, bone.getWorldY() - font.getLineHeight() / 2.0f);

        bone = playerSkeleton.skeleton.findBone("scoreBone");
        // Coin count is read from ScoreManager on every draw, so a purchase shows on the next
        // frame without extra bookkeeping.
        String m = "" + ScoreManager.getCoins();
        font.drawAt(m, gfx, bone.getWorldX() - font.measureWidth(m) / 2.0f, bone.getWorldY() - font.getLineHeight() / 2.0f);
    }

    @Override
    public void onPointerDown(int id, int x, int y) {
        // Only the pointer that claimed activeTouchId in onPointerUp feeds the drag; other
        // pointers, and events while no drag is claimed, are ignored. touchPoint feeds isDragging
        // and x feeds scrollOnDrag.
        if (activeTouchId == id) {
            touchPoint = new Point(x, y);
            scrollOnDrag(x, y);

        }
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        // While a slot's panel is open, a point over its coin or watch-ads button returns early,
        // so the press neither starts a drag nor replaces selectedName; onPointerMove acts on the
        // button instead.
        for (int i = 0; i < planeCollisions.length; i++) {
            if (planeSkeletons[i].getAnimationName().equals("out") && planeCollisions[i].hitTest(x, y).equals("coin_box")) {
                return;
            }
            if (planeSkeletons[i].getAnimationName().equals("out") && planeCollisions[i].hitTest(x, y).equals("watch_Ads_box")) {
                return;
            }

        }
        for (int i = 0; i < boosterCollisions.length; i++) {
            if (boosterSkeletons[i].getAnimationName().equals("out") && boosterCollisions[i].hitTest(x, y).equals("coin_box")) {
                return;
            }
            if (boosterSkeletons[i].getAnimationName().equals("out") && boosterCollisions[i].hitTest(x, y).equals("watch_Ads_box")) {
                return;
            }
        }

        // Both points are set to the press position, so isDragging reports false until later
        // movement passes 10 pixels.
        touchDownPoint = new Point(x, y);
        touchPoint = new Point(x, y);
        // hitTest on the main skeleton names the box under the press, which picks the branch
        // below: plane slot, booster slot, play or back.
        selectedName = playerCollision.hitTest(x, y);

        // Plane is tested before booster; a name with neither substring and not play_box or
        // back_box leaves the drag state and planeSelected unchanged.
        if (selectedName.contains("plane")) {
            planeSelected = true;
            // A drag is claimed only when none is active, so a second pointer landing on a slot
            // cannot take over the first pointer's drag; dragAmount restarts from 0 and dragStartX
            // from the press.
            if (activeTouchId == -999) {
                activeTouchId = id;
                dragStartX = x;
                dragAmount = 0;
            }
        } else if (selectedName.contains("booster")) {
            // Booster presses follow the same claim rule, with planeSelected false so
            // scrollSelection moves the booster row.
            planeSelected = false;

            if (activeTouchId == -999) {
                activeTouchId = id;
                dragStartX = x;
                dragAmount = 0;
            }
        } else if (selectedName.contains("play_box")) {
            // Starts the non-looping play animation; the view changes only when animationComplete
            // sees it end.
            playerSkeleton.setAnimationByNameLooping("play", false);
        } else if (selectedName.contains("back_box")) {
            // Back changes view at once, without waiting for any animation.
            Game.enterView(505);
        }

    }

    @Override
    public void onPointerMove(int id, int x, int y) {

        // Buttons on an open plane panel are checked before anything else and each branch returns,
        // so pressing a button never also counts as a tap on the slot below it.
        for (int i = 0; i < planeCollisions.length; i++) {
            if (planeSkeletons[i].getAnimationName().equals("out") && planeCollisions[i].hitTest(x, y).equals("coin_box")) {

                // Enough coins: buy with coins, equip, close the panel and save. Otherwise the
                // store is asked for item Player followed by the 1-based id, for example Player4
                // for slot 3, and onPendingItemPurchased parses that number back.
                if (ScoreManager.getCoins() >= GameData.planeCosts[i]) {

                    // buyPlane repeats the coin check, which already passed here, so it deducts
                    // the cost, reports the spend and equips.
                    buyPlane(i + 1, false);

                    playerName = getPlaneName(i + 1);
                    // i + 1 - 1 equals i, the 0-based skin index that playerSkeletons uses.
                    selectedPlaneIndex = i + 1 - 1;
                    // setSelectedPlane clears all flags before setting one, so calling it again
                    // after buyPlane leaves the same single plane equipped.
                    setSelectedPlane(i + 1);
                    planeSkeletons[i].setAnimationByNameLooping("in", false);
                    // refreshStates runs after the flags change so the selector art moves to the
                    // newly equipped slot.
                    refreshStates();
                    // Sound 222 plays on each successful select or unlock in this class.
                    SoundManager.playSound(222, 1.0f, false);
                    // Persists the new owned and equipped flags right after the coin purchase.
                    GameData.save();

                } else {
                    ShopManagerV2.requestPurchase("Player" + (i + 1), GameData.planeCosts[i], this);
                    ShopManagerV2.logPurchase(0, GameData.planeCosts[i], "DEPRECATED");
                }
                return;

            }
            // Starts a rewarded ad keyed by the 0-based index. onReward reads the index
            // back out of Game.pendingRewardKey.
            if (planeSkeletons[i].getAnimationName().equals("out") && planeCollisions[i].hitTest(x, y).equals("watch_Ads_box")) {
                Game.showRewardedAd("BuyPlane_" + i, this, "BuyPlane_" + i);
                Game.pendingRewardKey = "BuyPlane_" + i;
                return;
            }
        }
        for (int i = 0; i < boosterCollisions.length; i++) {

            if (boosterSkeletons[i].getAnimationName().equals("out") && boosterCollisions[i].hitTest(x, y).equals("coin_box")) {

                // Same coins-or-store path as planes, with store id Booster plus the 1-based id;
                // this branch leaves the preview skin alone.
                if (ScoreManager.getCoins() >= GameData.boosterCosts[i]) {

                    buyBooster(i + 1, false);
                    refreshStates();
                    boosterSkeletons[i].setAnimationByNameLooping("in", false);
                    SoundManager.playSound(222, 1.0f, false);
                    GameData.save();

                } else {
                    ShopManagerV2.requestPurchase("Booster" + (i + 1), GameData.boosterCosts[i], this);
                    ShopManagerV2.logPurchase(0, GameData.boosterCosts[i], "DEPRECATED");
                }
                return;

            }
            if (boosterSkeletons[i].getAnimationName().equals("out") && boosterCollisions[i].hitTest(x, y).equals("watch_Ads_box")) {

                // Shows a rewarded ad keyed by the 0-based booster slot, in the same BuyBooster_
                // form as the plane key above.
                Game.showRewardedAd("BuyBooster_" + i, this, "BuyBooster_" + i);

                return;
            }

        }

        // Counts as a tap only when the pointer stayed within 10 pixels of the press on both axes;
        // after a drag nothing is selected. For example selectedName booster03_box gives
        // characters 7 and 8, 03, so selectBooster(3).
        if (!isDragging()) {
            if (selectedName.contains("plane")) {
                selectPlane(selectedName);
            } else if (selectedName.contains("booster")) {
                // booster bone names are of the form "boosterNN..."
                selectBooster(Integer.parseInt(selectedName.substring(7, 9)));
            }
        }

        // The gesture ends here: velocity is cleared so scrollSelection stops moving the row, and
        // the drag is released only if this pointer owns it.
        scrollVelocity = 0;
        if (activeTouchId == id) {
            activeTouchId = -999;
        }
    }


    @Override
    public void loadContent() {
        // Applies this call's scroll first, then updates the main skeleton so the bone positions
        // read below already include it.
        scrollSelection();
        playerSkeleton.update();
        playerCollision.update();
        // Only the shown skin is animated; the other twelve keep their last pose until selected.
        playerSkeletons[selectedPlaneIndex].update();
        for (int i = 0; i < planeSkeletons.length; i++) {
            // Each slot is moved onto its anchor bone, plane01 for index 0, before its skeleton
            // and hit boxes update, so hit tests match where the slot is drawn.
            planeSkeletons[i].skeleton.setPosition(playerSkeleton.skeleton.findBone(buildBoneName("plane", i + 1)).getWorldX(), playerSkeleton.skeleton.findBone(buildBoneName("plane", i + 1)).getWorldY());
            planeSkeletons[i].update();
            planeCollisions[i].update();
        }
        for (int i = 0; i < boosterSkeletons.length; i++) {
            boosterSkeletons[i].skeleton.setPosition(playerSkeleton.skeleton.findBone(buildBoneName("booster", i + 1)).getWorldX(), playerSkeleton.skeleton.findBone(buildBoneName("booster", i + 1)).getWorldY());
            boosterSkeletons[i].update();
            boosterCollisions[i].update();
        }
    }


    /**
     * Maps a 1-based plane id to its GameData owned flag; ids outside 1 to 13 report not owned.
     */
    public final boolean isSkinPurchased(int id) {
        switch (id) {
            case 1:
                return GameData.planeOwned1;
            case 2:
                return GameData.planeOwned2;
            case 3:
                return GameData.planeOwned3;
            case 4:
                return GameData.planeOwned4;
            case 5:
                return GameData.planeOwned5;
            case 6:
                return GameData.planeOwned6;
            case 7:
                return GameData.planeOwned7;
            case 8:
                return GameData.planeOwned8;
            case 9:
                return GameData.planeOwned9;
            case 10:
                return GameData.planeOwned10;
            case 11:
                return GameData.planeOwned11;
            case 12:
                return GameData.planeOwned12;
            case 13:
                return GameData.planeOwned13;
            default:
                return false;
        }
    }

    /**
     * Dragging means the pointer moved more than 10 pixels on either axis from the press. Press at
     * (100, 200) and current (108, 212): dx 8 stays within, dy 12 exceeds, so true; a move of
     * exactly 10 still counts as a tap.
     */
    public final boolean isDragging() {
        // logic to check if user is dragging or not
        if (Math.abs(touchPoint.x - touchDownPoint.x) > 10) {
            return true;
        }
        if (Math.abs(touchPoint.y - touchDownPoint.y) > 10) {
            return true;
        }
        return false;
    }

    /**
     * Closes at most one open panel: the first plane slot in the out state, or if there is none,
     * the first booster slot. Every panel opening in this class, in selectPlane and selectBooster,
     * comes right after a call here, so at most one panel is out at a time.
     */
    public final void resetBuyButtons() {
        for (int i = 0; i < planeCollisions.length; i++) {
            if (planeSkeletons[i].getAnimationName().equals("out")) {
                planeSkeletons[i].setAnimationByNameLooping("in", false);
                return;
            }
        }
        for (int i = 0; i < boosterCollisions.length; i++) {
            if (boosterSkeletons[i].getAnimationName().equals("out")) {
                boosterSkeletons[i].setAnimationByNameLooping("in", false);
                return;
            }
        }
    }
   /**
    * Marks a booster owned and equips it without touching coins, then sets boosterName and its
    * family's level: ids 1 to 5 give level 1 and ids 6 to 10 level 2, so id 7 sets magnetLevel to
    * 2 and boosterName to Magnet x2. Other ids change nothing.
    */
   public final void activatePlaneBooster(int boosterID){
        switch (boosterID) {
            case 1:
                GameData.boosterOwned1 = true;
                setSelectedBooster(boosterID);
                boosterName = "Airstrike x1";
                GameData.airstrikeLevel=1;


                break;
            case 2:
                GameData.boosterOwned2 = true;
                setSelectedBooster(boosterID);
                boosterName = "Magnet x1";
                GameData.magnetLevel=1;
                break;
            case 3:
                GameData.boosterOwned3 = true;
                setSelectedBooster(boosterID);
                boosterName = "Shield x1";
                GameData.shieldLevel=1;


                break;
            case 4:
                GameData.boosterOwned4 = true;
                setSelectedBooster(boosterID);
                boosterName = "Laser x1";
                GameData.laserLevel=1;

                break;
            case 5:
                GameData.boosterOwned5 = true;
                setSelectedBooster(boosterID);
                boosterName = "Drone x1";
                GameData.droneLevel=1;

                break;
            case 6:
                GameData.boosterOwned6 = true;
                setSelectedBooster(boosterID);
                boosterName = "Airstrike x2";
                GameData.airstrikeLevel=2;

                break;
            case 7:
                GameData.boosterOwned7 = true;
                setSelectedBooster(boosterID);
                boosterName = "Magnet x2";
                GameData.magnetLevel=2;

                break;
            case 8:
                GameData.boosterOwned8 = true;
                setSelectedBooster(boosterID);
                boosterName = "Shield x2";
                GameData.shieldLevel=2;

                break;
            case 9:
                GameData.boosterOwned9 = true;
                setSelectedBooster(boosterID);
                boosterName = "Laser x2";
                GameData.laserLevel=2;

                break;
            case 10:
                GameData.boosterOwned10 = true;
                setSelectedBooster(boosterID);
                boosterName = "Drone x2";
                GameData.droneLevel=2;

                break;
            default:
                break;
        }
    }
    /**
     * Handles a tap on a booster slot: any open panel is closed and states refreshed, then an
     * owned booster is equipped at once, otherwise its panel slides out and pendingBoosterIndex
     * records the 0-based slot. Saves in both cases.
     */
    public final void selectBooster(int boosterID) {
        resetBuyButtons();
        refreshStates();

        if (isBoosterPurchased(boosterID)) {

            activatePlaneBooster(boosterID);
            refreshStates();
            SoundManager.playSound(222, 1.0f, false);
        } else {
        	pendingBoosterIndex = boosterID - 1;
            boosterSkeletons[boosterID - 1].setAnimationByNameLooping("out", false);
        }

        GameData.save();
    }

    /**
     * Buys booster id 1 to 10. With isWatchAd false it needs coins of at least the cost, deducts
     * it and reports the spend; with isWatchAd true it skips both and unlocks for free. Example:
     * 500 coins and a cost of 300 leave 200. Too few coins or an unknown id change nothing and
     * report nothing; saving is left to the caller.
     */
    public final void buyBooster(int boosterID, boolean isWatchAd) {
        switch (boosterID) {
            case 1:
                // Cost is read at boosterID - 1, so booster 1 uses boosterCosts[0].
                if (ScoreManager.getCoins() >= GameData.boosterCosts[boosterID - 1] || isWatchAd) {

                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[boosterID - 1]);
                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getBoosterName(boosterID), GameData.boosterCosts[boosterID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");
                    GameData.boosterOwned1 = true;
                    setSelectedBooster(boosterID);
                    boosterName = "Airstrike x1";
                    GameData.airstrikeLevel=1;

                }
                break;
            case 2:
                if (ScoreManager.getCoins() >= GameData.boosterCosts[boosterID - 1] || isWatchAd) {

                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[boosterID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getBoosterName(boosterID), GameData.boosterCosts[boosterID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.boosterOwned2 = true;
                    setSelectedBooster(boosterID);
                    boosterName = "Magnet x1";
                    GameData.magnetLevel=1;

                }
                break;
            case 3:
                if (ScoreManager.getCoins() >= GameData.boosterCosts[boosterID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[boosterID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getBoosterName(boosterID), GameData.boosterCosts[boosterID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.boosterOwned3 = true;
                    setSelectedBooster(boosterID);
                    boosterName = "Shield x1";
                    GameData.shieldLevel=1;

                }
                break;
            case 4:
                if (ScoreManager.getCoins() >= GameData.boosterCosts[boosterID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[boosterID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getBoosterName(boosterID), GameData.boosterCosts[boosterID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.boosterOwned4 = true;
                    setSelectedBooster(boosterID);
                    boosterName = "Laser x1";
                    GameData.laserLevel=1;

                }
                break;
            case 5:
                if (ScoreManager.getCoins() >= GameData.boosterCosts[boosterID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[boosterID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getBoosterName(boosterID), GameData.boosterCosts[boosterID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.boosterOwned5 = true;
                    setSelectedBooster(boosterID);
                    boosterName = "Drone x1";
                    GameData.droneLevel=1;

                }
                break;
            case 6:
                if (ScoreManager.getCoins() >= GameData.boosterCosts[boosterID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[boosterID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getBoosterName(boosterID), GameData.boosterCosts[boosterID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.boosterOwned6 = true;
                    setSelectedBooster(boosterID);
                    boosterName = "Airstrike x2";
                    GameData.airstrikeLevel=2;

                }
                break;
            case 7:
                if (ScoreManager.getCoins() >= GameData.boosterCosts[boosterID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[boosterID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getBoosterName(boosterID), GameData.boosterCosts[boosterID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.boosterOwned7 = true;
                    setSelectedBooster(boosterID);
                    boosterName = "Magnet x2";
                    GameData.magnetLevel=2;

                }
                break;
            case 8:
                if (ScoreManager.getCoins() >= GameData.boosterCosts[boosterID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[boosterID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getBoosterName(boosterID), GameData.boosterCosts[boosterID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.boosterOwned8 = true;
                    setSelectedBooster(boosterID);
                    boosterName = "Shield x2";
                    GameData.shieldLevel=2;

                }
                break;
            case 9:
                if (ScoreManager.getCoins() >= GameData.boosterCosts[boosterID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[boosterID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getBoosterName(boosterID), GameData.boosterCosts[boosterID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.boosterOwned9 = true;
                    setSelectedBooster(boosterID);
                    boosterName = "Laser x2";
                    GameData.laserLevel=2;

                }
                break;
            case 10:
                if (ScoreManager.getCoins() >= GameData.boosterCosts[boosterID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.boosterCosts[boosterID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getBoosterName(boosterID), GameData.boosterCosts[boosterID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.boosterOwned10 = true;
                    setSelectedBooster(boosterID);
                    boosterName = "Drone x2";
                    GameData.droneLevel=2;

                }
                break;
            default:
                break;
        }
    }

    /**
     * Store-purchase path for boosters: owned and equipped with no coin check, with the same name
     * and level effects as activatePlaneBooster; onPendingItemPurchased saves afterwards.
     */
    public final void unlockBooster(int boosterID) {
        switch (boosterID) {
            case 1:
                GameData.boosterOwned1 = true;
                setSelectedBooster(boosterID);
                boosterName = "Airstrike x1";
                GameData.airstrikeLevel=1;

                break;
            case 2:
                GameData.boosterOwned2 = true;
                setSelectedBooster(boosterID);
                boosterName = "Magnet x1";
                GameData.magnetLevel=1;

                break;
            case 3:
                GameData.boosterOwned3 = true;
                setSelectedBooster(boosterID);
                boosterName = "Shield x1";
                GameData.shieldLevel=1;

                break;
            case 4:
                GameData.boosterOwned4 = true;
                setSelectedBooster(boosterID);
                boosterName = "Laser x1";
                GameData.laserLevel=1;

                break;
            case 5:
                GameData.boosterOwned5 = true;
                setSelectedBooster(boosterID);
                boosterName = "Drone x1";
                GameData.droneLevel=1;

                break;
            case 6:
                GameData.boosterOwned6 = true;
                setSelectedBooster(boosterID);
                boosterName = "Airstrike x2";
                GameData.airstrikeLevel=2;

                break;
            case 7:
                GameData.boosterOwned7 = true;
                setSelectedBooster(boosterID);
                boosterName = "Magnet x2";
                GameData.magnetLevel=2;

                break;
            case 8:
                GameData.boosterOwned8 = true;
                setSelectedBooster(boosterID);
                boosterName = "Shield x2";
                GameData.shieldLevel=2;

                break;
            case 9:
                GameData.boosterOwned9 = true;
                setSelectedBooster(boosterID);
                boosterName = "Laser x2";
                GameData.laserLevel=2;

                break;
            case 10:
                GameData.boosterOwned10 = true;
                setSelectedBooster(boosterID);
                boosterName = "Drone x2";
                GameData.droneLevel=2;

                break;
            default:
                break;
        }
    }

    public final void selectPlane(String boneName) {
        // plane bone names are of the form "planeNN..."
        int skinId = Integer.parseInt(boneName.substring(5, 7));
        // Plane id 1 to 13 taken from the two digits after the plane prefix, so plane07_box gives
        // 7.
        String newName = "P" + skinId;


        // Any open panel is closed and states refreshed before deciding, so the previous slot's
        // panel never stays out next to a new one.
        resetBuyButtons();
        refreshStates();

        // Owned: switch the preview to this skin and equip it. Not owned: slide out the buy panel
        // of slot skinId - 1.
        if (isSkinPurchased(skinId)) {

            final int prevIndex = selectedPlaneIndex;
            playerName = getPlaneName(skinId);
            selectedPlaneIndex = skinId - 1;

            // Replaying the enter animation only on a real change keeps a repeat tap on the shown
            // skin from restarting it; animationComplete then switches it to its loop.
            if (prevIndex != selectedPlaneIndex)
                playerSkeletons[selectedPlaneIndex].setAnimationByNameLooping("skinSelectEnter", false);
            setSelectedPlane(skinId);
            refreshStates();
            SoundManager.playSound(222, 1.0f, false);


        } else {

            planeSkeletons[skinId - 1].setAnimationByNameLooping("out", false);
        }

        // Saves even when only a panel was opened.
        GameData.save();

    }

    /**
     * Keeps at most one booster equipped by clearing all ten flags before setting the one for id;
     * an id outside 1 to 10 leaves none equipped.
     */
    public final void setSelectedBooster(int id) {
        GameData.boosterEquipped1 = false;
        GameData.boosterEquipped2 = false;
        GameData.boosterEquipped3 = false;
        GameData.boosterEquipped4 = false;
        GameData.boosterEquipped5 = false;
        GameData.boosterEquipped6 = false;
        GameData.boosterEquipped7 = false;
        GameData.boosterEquipped8 = false;
        GameData.boosterEquipped9 = false;
        GameData.boosterEquipped10 = false;
        switch (id) {
            case 1:
                GameData.boosterEquipped1 = true;
                break;
            case 2:
                GameData.boosterEquipped2 = true;
                break;
            case 3:
                GameData.boosterEquipped3 = true;
                break;
            case 4:
                GameData.boosterEquipped4 = true;
                break;
            case 5:
                GameData.boosterEquipped5 = true;
                break;
            case 6:
                GameData.boosterEquipped6 = true;
                break;
            case 7:
                GameData.boosterEquipped7 = true;
                break;
            case 8:
                GameData.boosterEquipped8 = true;
                break;
            case 9:
                GameData.boosterEquipped9 = true;
                break;
            case 10:
                GameData.boosterEquipped10 = true;
                break;
            default:
                break;
        }
    }

    /**
     * Keeps at most one plane equipped by clearing all thirteen flags before setting the one for
     * id; setSelectedPlane(0) or any id outside 1 to 13 leaves none equipped.
     */
    public final void setSelectedPlane(int id) {
        GameData.planeEquipped1 = false;
        GameData.planeEquipped2 = false;
        GameData.planeEquipped3 = false;
        GameData.planeEquipped4 = false;
        GameData.planeEquipped5 = false;
        GameData.planeEquipped6 = false;
        GameData.planeEquipped7 = false;
        GameData.planeEquipped8 = false;
        GameData.planeEquipped9 = false;
        GameData.planeEquipped10 = false;
        GameData.planeEquipped11 = false;
        GameData.planeEquipped12 = false;
        GameData.planeEquipped13 = false;
        switch (id) {
            case 1:
                GameData.planeEquipped1 = true;
                break;
            case 2:
                GameData.planeEquipped2 = true;
                break;
            case 3:
                GameData.planeEquipped3 = true;
                break;
            case 4:
                GameData.planeEquipped4 = true;
                break;
            case 5:
                GameData.planeEquipped5 = true;
                break;
            case 6:
                GameData.planeEquipped6 = true;
                break;
            case 7:
                GameData.planeEquipped7 = true;
                break;
            case 8:
                GameData.planeEquipped8 = true;
                break;
            case 9:
                GameData.planeEquipped9 = true;
                break;
            case 10:
                GameData.planeEquipped10 = true;
                break;
            case 11:
                GameData.planeEquipped11 = true;
                break;
            case 12:
                GameData.planeEquipped12 = true;
                break;
            case 13:
                GameData.planeEquipped13 = true;
                break;
            default:
                break;
        }
    }

    /**
     * Marks plane id owned and equips it with no coin check or spend report, for the store
     * callback, which saves afterwards. Ids outside 1 to 13 change nothing.
     */
    public final void unlockPlane(int skinID) {
        switch (skinID) {
            case 1:
                GameData.planeOwned1 = true;
                setSelectedPlane(skinID);
                break;
            case 2:
                GameData.planeOwned2 = true;
                setSelectedPlane(skinID);

                break;
            case 3:
                GameData.planeOwned3 = true;
                setSelectedPlane(skinID);


                break;
            case 4:
                GameData.planeOwned4 = true;
                setSelectedPlane(skinID);

                break;
            case 5:
                GameData.planeOwned5 = true;
                setSelectedPlane(skinID);

                break;
            case 6:
                GameData.planeOwned6 = true;
                setSelectedPlane(skinID);

                break;
            case 7:
                GameData.planeOwned7 = true;
                setSelectedPlane(skinID);

                break;
            case 8:
                GameData.planeOwned8 = true;
                setSelectedPlane(skinID);

                break;
            case 9:
                GameData.planeOwned9 = true;
                setSelectedPlane(skinID);

                break;
            case 10:
                GameData.planeOwned10 = true;
                setSelectedPlane(skinID);

                break;
            case 11:
                GameData.planeOwned11 = true;
                setSelectedPlane(skinID);

                break;
            case 12:
                GameData.planeOwned12 = true;
                setSelectedPlane(skinID);

                break;
            case 13:
                GameData.planeOwned13 = true;
                setSelectedPlane(skinID);

                break;
            default:
                break;
        }
    }

    /**
     * Plane version of buyBooster: coins or ad, spend reported under the plane's display name,
     * then owned and equipped. It does not set playerName or selectedPlaneIndex; its callers in
     * onPointerMove and onReward do that after it returns.
     */
    public final void buyPlane(int skinID, boolean isWatchAd) {
        switch (skinID) {
            case 1:
                if (ScoreManager.getCoins() >= GameData.planeCosts[skinID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.planeCosts[skinID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getPlaneName(skinID), GameData.planeCosts[skinID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.planeOwned1 = true;
                    setSelectedPlane(skinID);
                }
                break;
            case 2:
                if (ScoreManager.getCoins() >= GameData.planeCosts[skinID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.planeCosts[skinID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getPlaneName(skinID), GameData.planeCosts[skinID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.planeOwned2 = true;
                    setSelectedPlane(skinID);
                }
                break;
            case 3:
                if (ScoreManager.getCoins() >= GameData.planeCosts[skinID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.planeCosts[skinID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getPlaneName(skinID), GameData.planeCosts[skinID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.planeOwned3 = true;
                    setSelectedPlane(skinID);
                }
                break;
            case 4:
                if (ScoreManager.getCoins() >= GameData.planeCosts[skinID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.planeCosts[skinID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getPlaneName(skinID), GameData.planeCosts[skinID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.planeOwned4 = true;
                    setSelectedPlane(skinID);
                }
                break;
            case 5:
                if (ScoreManager.getCoins() >= GameData.planeCosts[skinID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.planeCosts[skinID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getPlaneName(skinID), GameData.planeCosts[skinID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.planeOwned5 = true;
                    setSelectedPlane(skinID);
                }
                break;
            case 6:
                if (ScoreManager.getCoins() >= GameData.planeCosts[skinID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.planeCosts[skinID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getPlaneName(skinID), GameData.planeCosts[skinID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.planeOwned6 = true;
                    setSelectedPlane(skinID);
                }
                break;
            case 7:
                if (ScoreManager.getCoins() >= GameData.planeCosts[skinID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.planeCosts[skinID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getPlaneName(skinID), GameData.planeCosts[skinID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.planeOwned7 = true;
                    setSelectedPlane(skinID);
                }
                break;
            case 8:
                if (ScoreManager.getCoins() >= GameData.planeCosts[skinID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.planeCosts[skinID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getPlaneName(skinID), GameData.planeCosts[skinID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.planeOwned8 = true;
                    setSelectedPlane(skinID);
                }
                break;
            case 9:
                if (ScoreManager.getCoins() >= GameData.planeCosts[skinID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.planeCosts[skinID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getPlaneName(skinID), GameData.planeCosts[skinID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.planeOwned9 = true;
                    setSelectedPlane(skinID);
                }
                break;
            case 10:
                if (ScoreManager.getCoins() >= GameData.planeCosts[skinID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.planeCosts[skinID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getPlaneName(skinID), GameData.planeCosts[skinID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.planeOwned10 = true;
                    setSelectedPlane(skinID);
                }
                break;
            case 11:
                if (ScoreManager.getCoins() >= GameData.planeCosts[skinID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.planeCosts[skinID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getPlaneName(skinID), GameData.planeCosts[skinID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.planeOwned11 = true;
                    setSelectedPlane(skinID);
                }
                break;
            case 12:
                if (ScoreManager.getCoins() >= GameData.planeCosts[skinID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.planeCosts[skinID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getPlaneName(skinID), GameData.planeCosts[skinID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.planeOwned12 = true;
                    setSelectedPlane(skinID);
                }
                break;
            case 13:
                if (ScoreManager.getCoins() >= GameData.planeCosts[skinID - 1] || isWatchAd) {
                    if (!isWatchAd)
                        ScoreManager.setCoins(ScoreManager.getCoins() - GameData.planeCosts[skinID - 1]);

                    if (!isWatchAd)
                        ScoreManager.sendCurrencySink(getPlaneName(skinID), GameData.planeCosts[skinID - 1], LevelInfo.getLastUnlockedLevel() + 1 + "");

                    GameData.planeOwned13 = true;
                    setSelectedPlane(skinID);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onReward() {
        if (Game.pendingRewardKey.contains("Plane")) {
            int pendingPlaneIndex = Integer.parseInt(Game.pendingRewardKey.split("_")[1]);
            // isWatchAd true skips the coin check and deduction inside buyPlane.
            buyPlane(pendingPlaneIndex + 1, true);

            playerName = getPlaneName(pendingPlaneIndex + 1);
            selectedPlaneIndex = pendingPlaneIndex + 1 - 1;
            setSelectedPlane(pendingPlaneIndex + 1);
            planeSkeletons[pendingPlaneIndex].setAnimationByNameLooping("in", false);
            refreshStates();
            // The dialog names the plane through playerName, which was set just above.
            PlatformService.showMessageDialog(1, "Congratulations !!", "You have Unlocked " + playerName + " to play in this level");
            // Records an event with the 1-based skin number, for example PlayerSkin5Purchased for
            // index 4.
            GameData.recordEvent("PlayerSkin" + "" + (pendingPlaneIndex + 1) + "Purchased");
            SoundManager.playSound(222, 1.0f, false);
        } else if (Game.pendingRewardKey.contains("Booster")) {
            // This local hides the field of the same name, so the field keeps the slot that
            // selectBooster recorded.
            int pendingBoosterIndex = Integer.parseInt(Game.pendingRewardKey.split("_")[1]);
            buyBooster(pendingBoosterIndex + 1, true);

            refreshStates();
            boosterSkeletons[pendingBoosterIndex].setAnimationByNameLooping("in", false);

            // boosterName was just set by buyBooster, so the dialog names the unlocked booster and
            // its level.
            PlatformService.showMessageDialog(1, "Congratulations !!", "You have Unlocked " + boosterName);

            SoundManager.playSound(222, 1.0f, false);
        }
    }

    @Override
    public void onPendingItemPurchased(String id) {
        if (id.contains("Player")) {
            Game.removeAds();
            final int index = Integer.parseInt(id.replace("Player", ""));
            unlockPlane(index);
            playerName = getPlaneName(index);
            // index - 1 is the 0-based skin position in playerSkeletons and planeSkeletons.
            selectedPlaneIndex = index - 1;
            setSelectedPlane(index);
            planeSkeletons[index - 1].setAnimationByNameLooping("in", false);
            refreshStates();
            SoundManager.playSound(222, 1.0f, false);

            // Saved here because unlockPlane and unlockBooster do not save.
            GameData.save();
        } else if (id.contains("Booster")) {
            Game.removeAds();
            final int index = Integer.parseInt(id.replace("Booster", ""));
            unlockBooster(index);
            refreshStates();
            boosterSkeletons[index - 1].setAnimationByNameLooping("in", false);
            SoundManager.playSound(222, 1.0f, false);

            GameData.save();
        }
        Debug.log("PENDING ITEM PURCHASED " + id);
    }


    /**
     * Display name for plane ids 1 to 13, each prefixed with GameStrings.prefix; any other id
     * returns the prefix followed by a fixed fallback text.
     */
    public final String getPlaneName(int id) {

        switch (id) {
            case 1:

                return GameStrings.prefix + "DUST HOPPER";

            case 2:

                return GameStrings.prefix + "LOCKHEAD 7X";

            case 3:

                return GameStrings.prefix + "SUPERFORTRESS";

            case 4:

                return GameStrings.prefix + "RAMZY X1";

            case 5:

                return GameStrings.prefix + "STAR PREDATOR";

            case 6:

                return GameStrings.prefix + "SCAR Z";

            case 7:

                return GameStrings.prefix + "AIRSHIP 717";

            case 8:

                return GameStrings.prefix + "PUNK 555";

            case 9:

                return GameStrings.prefix + "APOLLO RAZER";

            case 10:

                return GameStrings.prefix + "STARLIGHT 5S";

            case 11:

                return GameStrings.prefix + "GLADIATOR JET";

            case 12:

                return GameStrings.prefix + "Phantom Nuke";

            case 13:

                return GameStrings.prefix + "BigBoy Chopper";

            default:

                return GameStrings.prefix + " 100";

        }
    }

    /**
     * Zero-pads ids below 10 to two digits to match bone names: (plane, 7) gives plane07 and
     * (booster, 10) gives booster10. This two-digit form is what selectPlane and onPointerMove
     * read back with substring.
     */
    public final String buildBoneName(String name, int id) {
        if (id < 10) {
            return name + "0" + id;
        } else {
            return name + id;
        }
    }

    /**
     * Maps a 1-based booster id to its GameData owned flag; ids outside 1 to 10 report not owned.
     */
    public final boolean isBoosterPurchased(int id) {
        switch (id) {
            case 1:
                return GameData.boosterOwned1;
            case 2:
                return GameData.boosterOwned2;
            case 3:
                return GameData.boosterOwned3;
            case 4:
                return GameData.boosterOwned4;
            case 5:
                return GameData.boosterOwned5;
            case 6:
                return GameData.boosterOwned6;
            case 7:
                return GameData.boosterOwned7;
            case 8:
                return GameData.boosterOwned8;
            case 9:
                return GameData.boosterOwned9;
            case 10:
                return GameData.boosterOwned10;
            default:
                return false;
        }
    }

    /**
     * Loads all thirteen full skins up front, each from its own folder Images/GUI/Player/Skin/P1/
     * to P13/, so switching skins later loads nothing. Each starts on the playerPlane bone with
     * the non-looping skinSelectEnter animation, which animationComplete turns into its loop.
     */
    public final void initPlayerSkins() {
        playerSkeletons = new SpineSkeleton[13];
        for (int i = 0; i < playerSkeletons.length; i++) {
            String folder = "P" + (i + 1);
            SkeletonResources skeletonResource = new SkeletonResources("Images/GUI/Player/Skin/" + folder + "/", 0.6f);
            playerSkeletons[i] = new SpineSkeleton(this, skeletonResource);
            playerSkeletons[i].skeleton.setPosition(playerSkeleton.skeleton.findBone("playerPlane").getWorldX(), playerSkeleton.skeleton.findBone("playerPlane").getWorldY());
            playerSkeletons[i].setAnimationLooping(PlatformService.hashString("skinSelectEnter"), false);
            playerSkeletons[i].update();
            playerSkeletons[i].update();
            playerSkeletons[i].update();
        }
    }

    /**
     * Moves scrollVelocity toward this event's horizontal delta through Utility.lerp with factor
     * 0.5, then makes x the base for the next delta. dragAmount grows by the velocity's magnitude,
     * except when the velocity is above 20, which returns first; negative velocities of any size
     * are counted.
     */
    public final void scrollOnDrag(int x, int y) {
        // add velocity
        scrollVelocity = Utility.lerp(scrollVelocity, x - dragStartX, 0.5f);
        dragStartX = x;
        if (scrollVelocity > 20)
            return;

        dragAmount += (int) Math.abs(scrollVelocity);
    }

    /**
     * Scrolls the active row by moving its selection bone's x by scrollVelocity, then decays the
     * velocity toward 0 through Utility.lerp with factor 0.1.
     */
    public final void scrollSelection() {

        Bone min = null;
        Bone max = null;
        if (planeSelected) {
            min = planeBones[0];
            max = planeBones[planeBones.length - 1];
        } else {
            min = boosterBones[0];
            max = boosterBones[boosterBones.length - 1];
        }
        // Limits: moving left is refused once the row's last bone is left of 0.8 times
        // GameManager.frameRate, and moving right once the first bone is right of 0.15 times it.
        // With frameRate 1000, a left move stops with the last slot at x 790 and a right move with
        // the first at x 160. A refused call returns before the velocity decays.
        if (scrollVelocity < 0 && max.getWorldX() < GameManager.frameRate * 0.8f)
            return;

        if (scrollVelocity > 0 && min.getWorldX() > GameManager.frameRate * 0.15f)
            return;

        if (planeSelected)
            planeSelectBone.setX(planeSelectBone.getX() + scrollVelocity);
        else
            boosterSelectBone.setX(boosterSelectBone.getX() + scrollVelocity);
        scrollVelocity = Utility.lerp(scrollVelocity, 0, 0.1f);
    }

    /**
     * Looks up on the main skeleton the selection bones and slot bones that scrolling and its
     * limits use. Bone names come from buildBoneName, so the skeleton needs bones plane01 to
     * plane13 and booster01 to booster10.
     */
    public final void initSelectionBones() {
        planeSelectBone = playerSkeleton.skeleton.findBone("planeSelect");
        boosterSelectBone = playerSkeleton.skeleton.findBone("boosterSelect");

        playerBone = playerSkeleton.skeleton.findBone("player");
        boosterBone = playerSkeleton.skeleton.findBone("booster");

        planeBones = new Bone[13];
        boosterBones = new Bone[10];

        for (int i = 0; i < 13; i++) {
            if (i < 13)
                planeBones[i] = playerSkeleton.skeleton.findBone(buildBoneName("plane", i + 1));
            else
                playerSkeleton.skeleton.findBone(buildBoneName("plane", i + 1)).setPosition(1000.0f, 1000.0f);
        }
        for (int i = 0; i < boosterBones.length; i++) {
            boosterBones[i] = playerSkeleton.skeleton.findBone(buildBoneName("booster", i + 1));
        }
    }

    /**
     * Equips booster id and sets boosterName and its family level like activatePlaneBooster,
     * without touching the owned flag, then shows the booster on the main skeleton's booster slot.
     * refreshStates calls it for the equipped booster.
     */
    public final void updateBoosterText(int boosterID) {
        switch (boosterID) {
            case 1:

                setSelectedBooster(boosterID);
                boosterName = "Airstrike x1";
                GameData.airstrikeLevel=1;

                break;
            case 2:

                setSelectedBooster(boosterID);
                boosterName = "Magnet x1";
                GameData.magnetLevel=1;


                break;
            case 3:

                setSelectedBooster(boosterID);
                boosterName = "Shield x1";
                GameData.shieldLevel=1;

                break;
            case 4:

                setSelectedBooster(boosterID);
                boosterName = "Laser x1";
                GameData.laserLevel=1;

                break;
            case 5:

                setSelectedBooster(boosterID);
                boosterName = "Drone x1";
                GameData.droneLevel=1;

                break;
            case 6:

                setSelectedBooster(boosterID);
                boosterName = "Airstrike x2";
                GameData.airstrikeLevel=2;

                break;
            case 7:

                setSelectedBooster(boosterID);
                boosterName = "Magnet x2";
                GameData.magnetLevel=2;

                break;
            case 8:

                setSelectedBooster(boosterID);
                boosterName = "Shield x2";
                GameData.shieldLevel=2;

                break;
            case 9:

                setSelectedBooster(boosterID);
                boosterName = "Laser x2";
                GameData.laserLevel=2;

                break;
            case 10:

                setSelectedBooster(boosterID);
                boosterName = "Drone x2";
                GameData.droneLevel=2;

                break;
            default:
                break;
        }

        // Attachment name is boosterName lowercased minus its last three characters: Magnet x2
        // gives magnet and Airstrike x1 gives airstrike. An id outside 1 to 10 leaves boosterName
        // at its previous value.
        playerSkeleton.skeleton.setAttachment("booster", boosterName.toLowerCase().substring(0, boosterName.length() - 3));

    }
    /**
     * Builds ten booster slots from the shared planeSelectorSkeleton resource, each anchored on
     * booster01 to booster10 and looping inIdle. The attachment comes from getBoosterName with the
     * 0-based index, so slots 0 and 5 show the same airStrike art and differ only by the x1 or x2
     * badge.
     */
    public final void initBoosters() {
        boosterSkeletons = new SpineSkeleton[10];
        boosterCollisions = new CollisionSpine[10];
        for (int i = 0; i < boosterSkeletons.length; i++) {
            boosterSkeletons[i] = new SpineSkeleton(this, BitmapCacher.planeSelectorSkeleton);
            Bone bone = playerSkeleton.skeleton.findBone(buildBoneName("booster", i + 1));
            boosterSkeletons[i].skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
            boosterSkeletons[i].setAnimationByNameLooping("inIdle", true);
            boosterSkeletons[i].skeleton.setAttachment("booster", getBoosterName(i));
            boosterSkeletons[i].update();
            boosterSkeletons[i].update();
            boosterSkeletons[i].update();

            boosterCollisions[i] = new CollisionSpine(boosterSkeletons[i].skeleton);
        }
    }
    /**
     * Builds thirteen plane slots the same way; the player attachment is player0 followed by the
     * 1-based number, so slot 0 shows player01.
     */
    public final void initPlanes() {
        planeSkeletons = new SpineSkeleton[13];
        planeCollisions = new CollisionSpine[13];
        for (int i = 0; i < planeSkeletons.length; i++) {
            planeSkeletons[i] = new SpineSkeleton(this, BitmapCacher.planeSelectorSkeleton);
            Bone bone = playerSkeleton.skeleton.findBone(buildBoneName("plane", i + 1));
            planeSkeletons[i].skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
            planeSkeletons[i].setAnimationByNameLooping("inIdle", true);
            planeSkeletons[i].skeleton.setAttachment("player", "player0" + (i + 1));
            planeSkeletons[i].update();
            planeSkeletons[i].update();
            planeSkeletons[i].update();

            planeCollisions[i] = new CollisionSpine(planeSkeletons[i].skeleton);
        }
    }
    /**
     * Rebuilds both state arrays from GameData and updates slot art: owned and equipped gives
     * EQUIPED, owned only PURCHASED, otherwise NONE. EQUIPED shows both selector attachments and
     * removes the lock, PURCHASED removes the selectors and the lock, and NONE removes the
     * selectors and leaves the lock as it is. Must run after initPlanes and initBoosters and after
     * any change to owned or equipped flags.
     */
    public final void refreshStates() {
        planeStates = new States[13];
        for (int i = 0; i < planeStates.length; i++) {

            switch (i) {
                case 0:
                    // check owned
                    if (GameData.planeOwned1)
                        // is equipped
                        if (GameData.planeEquipped1)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    else
                        planeStates[i] = States.NONE;

                    break;
                case 1:
                    if (GameData.planeOwned2)
                        // is equipped
                        if (GameData.planeEquipped2)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    else
                        planeStates[i] = States.NONE;

                    break;
                case 2:
                    if (GameData.planeOwned3)
                        // is equipped
                        if (GameData.planeEquipped3)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    else
                        planeStates[i] = States.NONE;

                    break;
                case 3:
                    if (GameData.planeOwned4)
                        // is equipped
                        if (GameData.planeEquipped4)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    else
                        planeStates[i] = States.NONE;

                    break;
                case 4:
                    if (GameData.planeOwned5)
                        // is equipped
                        if (GameData.planeEquipped5)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    else
                        planeStates[i] = States.NONE;

                    break;
                case 5:
                    if (GameData.planeOwned6)
                        // is equipped
                        if (GameData.planeEquipped6)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    else
                        planeStates[i] = States.NONE;

                    break;
                case 6:
                    if (GameData.planeOwned7)
                        // is equipped
                        if (GameData.planeEquipped7)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    else
                        planeStates[i] = States.NONE;

                    break;
                case 7:
                    if (GameData.planeOwned8)
                        // is equipped
                        if (GameData.planeEquipped8)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    else
                        planeStates[i] = States.NONE;

                    break;
                case 8:
                    if (GameData.planeOwned9)
                        // is equipped
                        if (GameData.planeEquipped9)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    else
                        planeStates[i] = States.NONE;

                    break;
                case 9:
                    if (GameData.planeOwned10)
                        // is equipped
                        if (GameData.planeEquipped10)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    else
                        planeStates[i] = States.NONE;

                    break;
                case 10:
                    if (GameData.planeOwned11)
                        // is equipped
                        if (GameData.planeEquipped11)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    else
                        planeStates[i] = States.NONE;

                    break;
                case 11:
                    if (GameData.planeOwned12)
                        // is equipped
                        if (GameData.planeEquipped12)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    else
                        planeStates[i] = States.NONE;

                    break;
                case 12:
                    if (GameData.planeOwned13)
                        // is equipped
                        if (GameData.planeEquipped13)
                            planeStates[i] = States.EQUIPED;
                        else
                            planeStates[i] = States.PURCHASED;
                    else
                        planeStates[i] = States.NONE;

                    break;
                default:
                    break;
            }

            if (planeStates[i] == States.NONE || planeStates[i] == States.PURCHASED) {
                planeSkeletons[i].skeleton.setAttachment("selector", null);
                planeSkeletons[i].skeleton.setAttachment("selector2", null);
            } else {
                planeSkeletons[i].skeleton.setAttachment("selector", "selector2");
                planeSkeletons[i].skeleton.setAttachment("selector2", "selector2");
                planeSkeletons[i].skeleton.setAttachment("lock", null);
            }
            // Removing the lock for purchased slots leaves it shown only on slots that are not
            // owned.
            if (planeStates[i] == States.PURCHASED)
                planeSkeletons[i].skeleton.setAttachment("lock", null);
        }


        // For an equipped booster, updateBoosterText also re-equips it through setSelectedBooster
        // and refreshes boosterName and the main skeleton's booster attachment, so building this
        // view restores the booster label from saved flags.
        boosterStates = new States[10];

        for (int i = 0; i < boosterStates.length; i++) {
            switch (i) {
                case 0:

                    // check owned
                    if (GameData.boosterOwned1) {
                        // is equipped
                        if (GameData.boosterEquipped1) {
                            boosterStates[i] = States.EQUIPED;
                            updateBoosterText(i + 1);

                        } else
                            boosterStates[i] = States.PURCHASED;
                    } else
                        boosterStates[i] = States.NONE;

                    break;
                case 1:

                    if (GameData.boosterOwned2)
                        // is equipped
                        if (GameData.boosterEquipped2) {
                            boosterStates[i] = States.EQUIPED;
                            updateBoosterText(i + 1);

                        } else
                            boosterStates[i] = States.PURCHASED;
                    else
                        boosterStates[i] = States.NONE;

                    break;
                case 2:

                    if (GameData.boosterOwned3)
                        // is equipped
                        if (GameData.boosterEquipped3) {
                            boosterStates[i] = States.EQUIPED;
                            updateBoosterText(i + 1);
                        } else
                            boosterStates[i] = States.PURCHASED;
                    else
                        boosterStates[i] = States.NONE;

                    break;
                case 3:

                    if (GameData.boosterOwned4)
                        // is equipped
                        if (GameData.boosterEquipped4) {
                            boosterStates[i] = States.EQUIPED;
                            updateBoosterText(i + 1);
                        } else
                            boosterStates[i] = States.PURCHASED;
                    else
                        boosterStates[i] = States.NONE;

                    break;
                case 4:

                    if (GameData.boosterOwned5)
                        // is equipped
                        if (GameData.boosterEquipped5) {
                            boosterStates[i] = States.EQUIPED;
                            updateBoosterText(i + 1);
                        } else
                            boosterStates[i] = States.PURCHASED;
                    else
                        boosterStates[i] = States.NONE;
                    break;
                case 5:

                    if (GameData.boosterOwned6)
                        // is equipped
                        if (GameData.boosterEquipped6) {
                            boosterStates[i] = States.EQUIPED;
                            updateBoosterText(i + 1);
                        } else
                            boosterStates[i] = States.PURCHASED;
                    else
                        boosterStates[i] = States.NONE;
                    break;
                case 6:

                    if (GameData.boosterOwned7)
                        // is equipped
                        if (GameData.boosterEquipped7) {
                            boosterStates[i] = States.EQUIPED;
                            updateBoosterText(i + 1);
                        } else
                            boosterStates[i] = States.PURCHASED;
                    else
                        boosterStates[i] = States.NONE;
                    break;
                case 7:

                    if (GameData.boosterOwned8)
                        // is equipped
                        if (GameData.boosterEquipped8) {
                            boosterStates[i] = States.EQUIPED;
                            updateBoosterText(i + 1);
                        } else
                            boosterStates[i] = States.PURCHASED;
                    else
                        boosterStates[i] = States.NONE;
                    break;
                case 8:

                    if (GameData.boosterOwned9)
                        // is equipped
                        if (GameData.boosterEquipped9) {
                            boosterStates[i] = States.EQUIPED;
                            updateBoosterText(i + 1);
                        } else
                            boosterStates[i] = States.PURCHASED;
                    else
                        boosterStates[i] = States.NONE;
                    break;
                case 9:

                    if (GameData.boosterOwned10)
                        // is equipped
                        if (GameData.boosterEquipped10) {
                            boosterStates[i] = States.EQUIPED;
                            updateBoosterText(i + 1);
                        } else
                            boosterStates[i] = States.PURCHASED;
                    else
                        boosterStates[i] = States.NONE;
                    break;
                default:
                    break;
            }

            if (boosterStates[i] == States.NONE || boosterStates[i] == States.PURCHASED) {
                boosterSkeletons[i].skeleton.setAttachment("selector", null);
                boosterSkeletons[i].skeleton.setAttachment("selector2", null);
            } else {
                boosterSkeletons[i].skeleton.setAttachment("selector", "selector2");
                boosterSkeletons[i].skeleton.setAttachment("selector2", "selector2");
                boosterSkeletons[i].skeleton.setAttachment("lock", null);

            }
            if (boosterStates[i] == States.PURCHASED) {

                boosterSkeletons[i].skeleton.setAttachment("lock", null);

            }
        }
    }
    @Override
    public void animationComplete(int aniID) {


        if (PlatformService.getStoredString(aniID).equals("out")) {
            System.out.println("");
        } else if (PlatformService.getStoredString(aniID).equals("play")) {

            Game.enterView(500);
        }
        if (PlatformService.getStoredString(aniID).equals("skinSelectEnter")) {
            // The loop is set on playerSkeletons[selectedPlaneIndex], the skin shown when the
            // callback arrives.
            playerSkeletons[selectedPlaneIndex].setAnimationByNameLooping("skinSelectLoop", true);
        }
    }

    @Override
    public void render(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch gfx, float dt) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onEvent(int id, String message) {

    }

    @Override
    public void onCommand(int command, int index, String[] parameters) {

    }

    @Override
    public void onNoInternet() {

    }

    @Override
    public void deallocate() {

    }

    /**
     * Maps a 0-based slot index to the art name of its family, repeating every five: 0 and 5 give
     * airStrike, 1 and 6 magnet, 2 and 7 shield, 3 and 8 laser. Every other value, including 4, 9
     * and anything out of range, gives drone.
     */
    public final String getBoosterName(int id) {
        switch (id) {
            case 0:
            case 5:

                return "airStrike";


            case 1:
            case 6:
                return "magnet";


            case 2:
            case 7:
                return "shield";


            case 3:
            case 8:
                return "laser";


            default:
                return "drone";


        }
    }

    /**
     * Slot states as refreshStates derives them; EQUIPED is only assigned to owned slots.
     */
    public enum States {
        NONE,
        EQUIPED,
        PURCHASED,
        OPENED
    }

    @Override
    public void onVideoUnavailable() {

    }
    public final void initPlaceholder() {
    }

    @Override
    public void animationEvent(int eventType, float volume, String soundPath) {

    }

    @Override
    public void handleInput(ShapeRenderer ev) {

    }

    @Override
    public void onKeyDown(int keyCode, int source) {
    }

    @Override
    public void animationStateChanged(int keyCode, int source) {
    }

    @Override
    public void onKeyUp(int keyCode, int source) {

    }

    @Override
    public void onKeyPress(int keyCode, int source) {

    }


}
