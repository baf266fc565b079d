/*
 * Keeps the in-game HUD as static state. initialize builds the pause button, coin icon, charge
 * bar, optional wave info, eight power-up slot positions, one GUIButtonPowerUp per power-up name
 * and the tutorial hands; update and render are then called each frame, and releaseHud or
 * deallocate tear the parts down. Power-ups move through three maps: powerUpButtonsByName holds
 * every button built at start, powerUpButtonsByPosition holds those placed in a slot, and
 * powerUpCounts holds how many of each are held. addPowerUp places a name or raises its count;
 * onPowerUpClicked spends one and frees the slot at zero. The maps and rescues list stay null
 * until initialize runs.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.HumanRescue;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.QuickShop;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SecondaryPowerUps;
import com.taltavik.newgameproject.SecondayPowerUpParent;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.skinSelectSprint.BoosterManager;
import com.taltavik.newgameproject.skinSelectSprint.RemoteConfigReader;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class HUDManager {
    /**
     * Created in initialize; render draws it without a null check, so render needs initialize to
     * have run first.
     */
    public static GUIObject pauseButton;

    public static GameFont font;
    public static QuickShop quickShop;
    /**
     * Drawn every frame beside the coin total from ScoreManager.
     */
    public static Bitmap coinBitmap;
    public static HUDPlayerInfo playerInfo;
    public static HUDSlots slots;
    public static HUDWaveInfo waveInfo;
    public static HUDTimeElapsed timeElapsed;
    public static HudGoalInfo goalInfo;
    public static HUDThrowCoolDown throwCoolDown;
    public static HUDChargeBar chargeBar;
    /**
     * Eight points at 0.1 of screen width, with y from 0.8 down to 0.1 of screen height;
     * addPowerUp fills the first free one in list order.
     */
    public static ArrayList<Point> powerUpSlotPositions;
    /**
     * Keys are the Point objects from powerUpSlotPositions; a slot with no entry counts as free in
     * addPowerUp.
     */
    public static DictionaryKeyValue<Point, GUIButtonPowerUp> powerUpButtonsByPosition;
    /**
     * Count per power-up name; onPowerUpClicked removes the entry when the count falls to zero.
     */
    public static DictionaryKeyValue<String, Integer> powerUpCounts;

    /**
     * Filled once in initialize with nine buttons; addPowerUp only places names found here.
     */
    public static DictionaryKeyValue<String, GUIButtonPowerUp> powerUpButtonsByName;
    /**
     * Shared by both tutorial hands, so it is loaded at most once per initialize and disposed on
     * teardown.
     */
    public static SkeletonResources skeletonResources;
    /**
     * The first-level hand; its own onAnimationComplete sets this back to null, which stops update
     * and render from using it.
     */
    public static Entity tutorialEntity;
    /**
     * Set only while the power-up tutorial has not been seen; the first power-up click clears it.
     */
    public static Entity powerUpTutorialEntity;
    /**
     * Loaded from Storage in initialize and set true once any button gets a target.
     */
    public static boolean powerUpTutorialShown;

    /**
     * Exists only when interstitials are disabled; onNextClicked does nothing without it.
     */
    public static GUIObject nextButton;
    public static ArrayList<HumanRescue> rescues;
    /**
     * Resolved once at class load and played on the power-up hand in render.
     */
    public static final int pressedAnimation;

    public static boolean isPowerUpTutorialShown() {
        return powerUpTutorialShown;
    }

    public static boolean setPowerUpTutorialShown(boolean pTutorialShown) {
        powerUpTutorialShown = pTutorialShown;
        return pTutorialShown;
    }

    /**
     * rescues is created in initialize, so adding before then fails; render draws every rescue
     * each frame.
     */
    public static void addRescue(HumanRescue rescue)
    {
        rescues.add(rescue);
    }

    public static void removeRescue(HumanRescue rescue)
    {
        rescues.remove(rescue);
    }

    /**
     * Null-checks each part before freeing it and nulls the field afterwards, so it can be called
     * more than once; chargeBar, the maps, rescues and nextButton are left as they are.
     */
    public static void releaseHud()
    {
        if(font!=null)
            font.dispose();
        font=null;
        if(playerInfo!=null)
            playerInfo.deallocate();
        if(waveInfo!=null) {
            waveInfo.deallocate();
        }
        waveInfo = null;
        playerInfo=null;
        if(slots!=null)
            slots.deallocate();
        slots=null;
        if(timeElapsed!=null)
            timeElapsed.deallocate();
        if(pauseButton!=null)
            pauseButton.deallocate();
        pauseButton=null;
        if(quickShop!=null)
            quickShop.deallocate();
        quickShop=null;
        if(timeElapsed!=null)
            timeElapsed.deallocate();
        timeElapsed=null;
        if(goalInfo!=null)
            goalInfo.deallocate();
        goalInfo=null;
        if(tutorialEntity!=null)
            tutorialEntity.deallocate();
        tutorialEntity = null;
        if(powerUpTutorialEntity!=null)
            powerUpTutorialEntity.deallocate();
        powerUpTutorialEntity = null;

        if(skeletonResources!=null)
            skeletonResources.dispose();
        skeletonResources = null;

    }

    /**
     * Drops four references without calling deallocate or dispose, so whatever they hold is not
     * freed here.
     */
    public static void clearReferences()
    {
        pauseButton=null;
        playerInfo=null;
        slots=null;
        chargeBar = null;
    }

    static  {
        PlatformService.getAnimationId("tutorial");
        // Only this id is kept; render replays it on the power-up hand.
        pressedAnimation = PlatformService.getAnimationId("pressed");
    }
    /**
     * One power-up button: frame 0 shows it available, frame 1 shows the cooldown look, a count
     * overlay appears for stacks, the button glides toward its slot, and airstrike has a timer
     * that makes it available again.
     */
    public static class GUIButtonPowerUp {
        /**
         * Refreshed from powerUpCounts in setTarget and update, so it lags the map by up to one
         * update.
         */
        public int count = 0;

        public GUIObject button;
        public GUIObject countOverlay;
        public String name;
        public boolean available;
        public Point targetPosition;
        public Point currentPosition;
        /**
         * Restarted by activate only for airstrike; update calls reset when tick reports it done.
         */
        public Timer timer;
        public boolean showTutorial;

        public static Point getTargetPosition(GUIButtonPowerUp pUp)
        {
            return pUp.targetPosition;
        }
        public static GUIObject getButton(GUIButtonPowerUp pUp)
        {
            return pUp.button;
        }
        public static boolean isAvailable(GUIButtonPowerUp pUp)
        {
            return pUp.available;
        }
        public static String getName(GUIButtonPowerUp pUp)
        {
            return pUp.name;
        }
        /**
         * Button and overlay are built from the same two bitmaps with the same id; initialize
         * passes the HUD bitmap as frame 0 and the cooldown bitmap as frame 1.
         */
        public GUIButtonPowerUp(int id, String name, Bitmap tempBitmap1, Bitmap tempBitmap2)
        {
            button = GUIObject.createFrames(id, 0, 0, new Bitmap[]{tempBitmap1, tempBitmap2});
            countOverlay = GUIObject.createFrames(id, 0, 0, new Bitmap[]{tempBitmap1, tempBitmap2});

            button.text = name;
            this.name = name;
            available = true;
            targetPosition = new Point();
            currentPosition = new Point();
            timer = new Timer(0.8f);

        }
        //Slot becomes available
        public void reset()
        {
            // Called by the timer in update and by resetPowerUp; clearing showTutorial stops
            // render from moving the hand onto this button.
            available = true;
            button.frame = 0;
            countOverlay.frame = 0;
            showTutorial = false;

        }
        //Slot becomes not available
        public void activate()
        {
            // Only airstrike starts the timer, so only it returns to frame 0 by itself; the others
            // stay used until resetPowerUp is called.
            if(name.equals("airstrike"))
            {
                timer.restart();
            }
            available = false;
            button.frame = 1;
            countOverlay.frame = 1;
            // count is the value read at the last update, before onPowerUpClicked decrements it.
            // Holding 1, count is 1 here, so the button stays put and onPowerUpClicked then
            // removes it from its slot instead.
            if(count == 0)
            {
                button.setPosition(-1000, -1000);
                countOverlay.setPosition(-1000,-1000);
            }
        }

        public void render(PolygonSpriteBatch graphicsContext)
        {
            // Button first, so the overlay is drawn on top of it.
            button.render(graphicsContext);
            renderOverlay(graphicsContext);
        }
        public void renderOverlay(PolygonSpriteBatch graphicsContext)
        {
            // Shown only for stacks of two or more; a single power-up shows just the button.
            if(count >1)
            {
                countOverlay.render(graphicsContext);
            }

        }
        public void renderCount(PolygonSpriteBatch graphicsContext)
        {
            // Text sits 0.65 of the half size away from the button position: a 100 by 80 button at
            // (200, 300) puts "X n" at (232.5, 326).
            Game.tertiaryFont.drawAt("X " + count, graphicsContext, button.getPositionX() + button.width/2.0f * 0.65f, button.getPositionY() + button.height/2.0f * 0.65f);
        }
        public void setTarget(float x, float y)
        {
            // The first call ever flags this button for the hand, then stores "true" so later
            // launches skip the power-up tutorial.
            if(!isPowerUpTutorialShown())
            {
                showTutorial = true;
                setPowerUpTutorialShown(true);
                Storage.putString("POWERUP_TUT_SHOWN", "true");
            }
            // Unboxes the map value, so the name needs a count entry; addPowerUp always writes the
            // count before calling this.
            count = (Integer) getPowerUpCounts().get(name);
            if (count > 1) {
                // The overlay jumps straight to the slot while the button itself glides there in
                // update.
                countOverlay.setPosition(x, y);
            }
            Debug.v("Set Target pos "+x+" "+y+" "+name+ count);

            // Only the target is set here; update moves the button toward it.
            targetPosition.x = x;
            targetPosition.y = y;
        }
        public void update()
        {
            // Re-read each frame so the overlay and "X n" follow purchases and spends.
            count = (Integer) getPowerUpCounts().get(name);
            // Moves 8% of the remaining gap per call, so the motion eases out: from x 0 to target
            // 100 gives 8, then 15.36, and so on.
            currentPosition.x = Utility.lerp(button.getPositionX(), targetPosition.x, 0.08f);
            currentPosition.y = Utility.lerp(button.getPositionY(), targetPosition.y, 0.08f);
            button.setPosition(currentPosition.x, currentPosition.y);
            float distance = Utility.distanceBetween(currentPosition, targetPosition);
            int i = distance < 2 ? -1 : distance == 2 ? 0 : 1;
            // When the airstrike timer ends, it is stopped so it fires once, and the button
            // becomes available again.
            if (timer.tick()) {
                timer.stop();
                reset();
            }

        }

    }
    public static Entity setTutorialEntity(Entity tutorialEntity) {
        HUDManager.tutorialEntity = tutorialEntity;
        return tutorialEntity;
    }
    /**
     * Raw dictionary, so callers must cast values to Integer, as GUIButtonPowerUp does.
     */
    public static DictionaryKeyValue getPowerUpCounts()
    {
        return powerUpCounts;
    }
    /**
     * Frees the same parts as releaseHud, but calls pauseButton.deallocate without a null check,
     * so the pause button must still exist when this runs.
     */
    public static void deallocate()
    {
        if(font!=null)
            font.dispose();
        font=null;
        if(playerInfo!=null)
            playerInfo.deallocate();
        if(waveInfo!=null)
            waveInfo.deallocate();
        waveInfo = null;
        playerInfo=null;
        if(slots!=null)
            slots.deallocate();
        slots=null;
        if(timeElapsed!=null)
            timeElapsed.deallocate();
        pauseButton.deallocate();
        pauseButton=null;
        if(quickShop!=null)
            quickShop.deallocate();
        quickShop=null;
        if(timeElapsed!=null)
            timeElapsed.deallocate();
        timeElapsed=null;
        if(goalInfo!=null)
            goalInfo.deallocate();
        goalInfo=null;
        if(tutorialEntity!=null)
            tutorialEntity.deallocate();
        tutorialEntity = null;
        if(powerUpTutorialEntity!=null)
            powerUpTutorialEntity.deallocate();
        powerUpTutorialEntity = null;

        if(skeletonResources!=null)
            skeletonResources.dispose();
        skeletonResources = null;
    }
    public static boolean isPauseClicked(int x, int y)
    {
        if(pauseButton!=null&&pauseButton.containsPoint(x,y))
            return true;
        return false;
    }
    /**
     * Only a placed button that contains the point and is available reacts. It hides the power-up
     * hand, switches the button to used, plays a sound, starts the effect and spends one count.
     */
    public static void onPowerUpClicked(int x, int y )
    {
        Object[] positions = powerUpButtonsByPosition.keys();
        for(int i = 0; i<positions.length;i++)
        {
            GUIButtonPowerUp pUp = powerUpButtonsByPosition.get((Point) positions[i]);
            GUIObject pButton = GUIButtonPowerUp.getButton(pUp);
            if(pButton!=null&&pButton.containsPoint(x,y)&& GUIButtonPowerUp.isAvailable(pUp))
            {
                powerUpTutorialEntity = null;
                pUp.activate();
                SoundManager.playSound(222, 1.0f, false);
                // The returned effect entity is taken out of the polygon map and attached under
                // the player's entities; a null return means there is no entity to move.
                SecondayPowerUpParent secondayPowerUpParent = SecondaryPowerUps.activate(GUIButtonPowerUp.getName(pUp));
                if(secondayPowerUpParent != null) {
                    PolygonMap.getInstance().removeEntity(secondayPowerUpParent);
                    ViewGameplay.playerQuery.getEntities().addChild(secondayPowerUpParent);
                }
                // Spending the equipped booster locks it in BoosterManager and unequips it, so it
                // is not added again at the next initialize.
                if(GUIButtonPowerUp.getName(pUp).equals(PlayerProfile.getEquippedBooster())) {
                    BoosterManager.lockBooster(GUIButtonPowerUp.getName(pUp));
                    PlayerProfile.setEquippedBooster(null, true);
                }
                // A placed button always has a count, since addPowerUp writes one before placing
                // it.
                int currentCount = powerUpCounts.get(GUIButtonPowerUp.getName(pUp));
                currentCount--;
                // With 2 held, the count becomes 1 and the button stays; with 1 held, it becomes
                // 0, and the count and slot entries are removed, which frees the slot for
                // addPowerUp.
                if(currentCount > 0) {
                    powerUpCounts.put(GUIButtonPowerUp.getName(pUp), currentCount);
                }else
                {
                    powerUpCounts.remove(GUIButtonPowerUp.getName(pUp));
                    powerUpButtonsByPosition.remove((Point) positions[i]);

                }
            }
        }

    }
    public static boolean isTimeElapsed()
    {
        // Returns false when this mode has no elapsed-time display.
        if(timeElapsed!=null)
            return timeElapsed.isTimeUp();
        return false;
    }
    public static void resetPowerUp(String key)
    {
        // key must be one of the nine names built in initialize, or get returns nothing to reset.
        powerUpButtonsByName.get(key).reset();
    }
    /**
     * (x, y) is where the button starts before it glides to its slot; (-1, -1) starts it on the
     * slot. Adding "laser" twice puts it in the first free slot with count 1, then raises the
     * count to 2 in the same slot.
     */
    public static void addPowerUp(String powerUpName, float x, float y)
    {
        //see if by name already exists in the buttons by position
        Object[] positions = powerUpButtonsByPosition.keys();
        boolean alreadyAdded = false;
        //go through the existing table
        Debug.v("<<TAG>>Adding "+powerUpName);
        for(int i = 0; i< positions.length; i++)
        {
            GUIButtonPowerUp pUp = powerUpButtonsByPosition.get((Point) positions[i]);
            if(GUIButtonPowerUp.getName(pUp).equals(powerUpName))
            {
                Debug.v("<<TAG>>Already Taken " + i + GUIButtonPowerUp.getName(pUp));
                // A placed name always has a count entry, so the unboxing finds a value.
                int currentCount = powerUpCounts.get(powerUpName);
                currentCount++;
                powerUpCounts.put(powerUpName, currentCount);

                //update
                GUIButtonPowerUp pUpNew = powerUpButtonsByName.get(powerUpName);

                GUIButtonPowerUp.getButton(pUpNew).setPosition(x, y);
                // The -1, -1 pair overrides the start point set just above, so the button appears
                // on the slot with no glide.
                if(x== -1 && y ==-1)
                {
                    GUIButtonPowerUp.getButton(pUpNew).setPosition(((Point) positions[i]).x, ((Point) positions[i]).y);
                }
                // Retargets the existing button at its current slot, which also refreshes its
                // count and overlay.
                pUpNew.setTarget(((Point)positions[i]).x,((Point)positions[i]).y);
                alreadyAdded = true;
            }
        }
        // Reaching past here means the name holds no slot yet.
        if(alreadyAdded)
            return;
        Debug.v("<<TAG>>Not Taken "+powerUpName);
        //item not in the slot, look for available spot
        for(int i = 0; i< powerUpSlotPositions.size(); i++) {
            // A slot is free when no button is stored for its point.
            boolean availableSpot = powerUpButtonsByPosition.get(powerUpSlotPositions.get(i)) == null;
            //if nothing in the slot at that point, add the name to that slot
            if(availableSpot)
            {
                Debug.v("<<TAG>>Not Taken actual "+powerUpName);
                GUIButtonPowerUp powerUp = powerUpButtonsByName.get(powerUpName);
                // Unknown names are skipped, yet the return below still ends the search at the
                // first free slot.
                if(powerUp!=null){
                    powerUpButtonsByPosition.put(powerUpSlotPositions.get(i), powerUpButtonsByName.get(powerUpName));
                    // Starts from zero so the increment below gives 1 on first placement.
                    if(powerUpCounts.get(powerUpName)==null)
                    {
                        powerUpCounts.put(powerUpName, 0);
                    }
                    int currentCount = powerUpCounts.get(powerUpName);
                    powerUpCounts.put(powerUpName, ++currentCount);
                    GUIButtonPowerUp.getButton(powerUp).setPosition(x, y);
                    if(x== -1 && y ==-1)
                    {
                        GUIButtonPowerUp.getButton(powerUp).setPosition(powerUpSlotPositions.get(i).x, powerUpSlotPositions.get(i).y);
                    }
                    powerUp.setTarget(powerUpSlotPositions.get(i).x,powerUpSlotPositions.get(i).y);
                }
                // Only the first free slot is used; when all eight are taken, the loop ends and
                // nothing is added.
                return;
            }

        }

    }
    /**
     * Draw order sets the layering: pause, wave, shop, time, goal, charge bar, coins, buttons,
     * counts, rescues, hands, next button. Needs initialize, since pauseButton, coinBitmap and the
     * maps are used unchecked.
     */
    public static void render(PolygonSpriteBatch graphicsContext) {

        pauseButton.render(graphicsContext);
        if(waveInfo!=null) {
            waveInfo.draw(graphicsContext);
        }
        // The quick shop is skipped while GameGDX.isShopHidden is set, even when it exists.
        if(!GameGDX.isShopHidden && quickShop != null)
            quickShop.render(graphicsContext);
        if(timeElapsed!=null)
            timeElapsed.draw(graphicsContext);
        if(goalInfo!=null)
            goalInfo.draw(graphicsContext);
        if(chargeBar!=null)
            chargeBar.render(graphicsContext);

        //Draw coin
        int displayScore = ScoreManager.getCoins();
        // The coin sits at half its width across and two heights plus the safe-area offset down; a
        // 40 by 40 coin with no offset is drawn at (20, 80).
        Bitmap.draw(graphicsContext, coinBitmap, coinBitmap.getWidth() * 0.5f , coinBitmap.getHeight() * 2f + GameGDX.safeAreaOffset);
        // The total is placed half its own width right of the coin's width plus 5: 30-wide text
        // beside a 40-wide coin is drawn at x 60.
        Game.tertiaryFont.drawScaled(graphicsContext, displayScore+"", Game.tertiaryFont.measureWidth(displayScore+"")/2f+coinBitmap.getWidth()+5, Game.tertiaryFont.getLineHeight()/7f+ coinBitmap.getHeight()*2 +GameGDX.safeAreaOffset, 1);

        //render the pow ups
        Object[] positions = powerUpButtonsByPosition.keys();
        for(int i = 0; i<positions.length;i++)
        {
            GUIButtonPowerUp pUp = powerUpButtonsByPosition.get((Point) positions[i]);
            if(pUp!=null)
            {
                pUp.render(graphicsContext);
                // The hand is moved onto the flagged button's slot, and the pressed animation is
                // played again on each frame the flag holds.
                if(pUp.showTutorial&&powerUpTutorialEntity!=null)
                {
                    powerUpTutorialEntity.position.x = GUIButtonPowerUp.getTargetPosition(pUp).x;
                    powerUpTutorialEntity.position.y = GUIButtonPowerUp.getTargetPosition(pUp).y;
                    powerUpTutorialEntity.animation.play(pressedAnimation,false, -1);

                }
            }

        }
        // Counts are drawn in a second pass so every "X n" sits above all buttons.
        for(int i = 0; i<positions.length;i++)
        {
            GUIButtonPowerUp pUp = powerUpButtonsByPosition.get((Point) positions[i]);
            if(pUp!=null)
            {
                pUp.renderCount(graphicsContext);
            }

        }

        //Render human rescues
        for(int i = 0; i<rescues.size();i++)
        {
            rescues.get(i).drawHuman(graphicsContext, Point.ZERO);
        }
        // Each hand draws only its Spine skeleton and ignores the offset.
        if(tutorialEntity!=null)
            tutorialEntity.drawBody(graphicsContext, Point.ZERO);
        if(powerUpTutorialEntity!=null)
            powerUpTutorialEntity.drawBody(graphicsContext, Point.ZERO);
        if(nextButton!=null)
            nextButton.render(graphicsContext);
    }

    public static void onNextClicked(int eventType, int x, int y )
    {
        if(nextButton == null)
            return;
        // A hit moves the game to the next level.
        if(nextButton.containsPoint(x,y))
        {
            ViewGameplay.playerQuery.getEntities().goToNextLevel();
        }
    }
    public static void activateSlot(int slotNumber)
    {
        updateSlot(slotNumber, false);
    }

    /**
     * playerInfo is called without a null check, so it must be set before any slot is updated.
     */
    public static void updateSlot(int slotNumber, boolean backtoNormal)
    {
        playerInfo.setRideIcon(slotNumber, backtoNormal);
        if(slots!=null)
            slots.setRideBulletIcon(slotNumber);
    }
    public static void setWaveProgress(float progress)
    {
        // Ignored in modes that created no wave info.
        if(waveInfo!=null)
            waveInfo.startTimer(progress);
    }
    public static void clearWaveInfo()
    {
        if(waveInfo!=null)
            waveInfo.start();
    }
    public static void initialize() {
        // A fresh list each time drops rescues left from the previous level.
        rescues =new ArrayList<>();
        Bitmap.loadPackage("Images/GUI/GamePlayView/HUD/package");
        BitmapCacher.loadHealthBar();

        chargeBar = new HUDChargeBar();
        // Wave info exists only when the current mode id is 1008; the other methods null-check it.
        if(LevelInfo.currentGameMode.modeId == 1008)
            waveInfo = new HUDWaveInfo();

        // Used only to size and place the pause button.
        Bitmap bit = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");

        coinBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/coin.png");
        // The HUD's numbers font, which the drones' ammo counts use too: a copy of the tertiary font
        // of its own, as the HUD disposes it when the level is left.
        try {
            font = new GameFont("fonts/2/fonts");
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        // The pause button is 1.5 times its image size: a 64-wide image on a 1280-wide screen with
        // no offset gives x 1184 and y 48.
        pauseButton = GUIObject.createImage(111, GameManager.screenWidth - (bit.getWidth()*1.5f)/2, bit.getWidth()*1.5f/2 + GameGDX.safeAreaOffset,  bit, bit.getWidth()*1.5f, bit.getHeight()*1.5f);

        BitmapCacher.loadHumanRescue();

        //Load Powerup slot positions
        powerUpSlotPositions = new ArrayList<>();
        powerUpSlotPositions.add(new Point(GameManager.screenWidth * 0.1f,GameManager.screenHeight * 0.8f));
        powerUpSlotPositions.add(new Point(GameManager.screenWidth * 0.1f,GameManager.screenHeight * 0.7f));
        powerUpSlotPositions.add(new Point(GameManager.screenWidth * 0.1f,GameManager.screenHeight * 0.6f));
        powerUpSlotPositions.add(new Point(GameManager.screenWidth * 0.1f,GameManager.screenHeight * 0.5f));
        powerUpSlotPositions.add(new Point(GameManager.screenWidth * 0.1f,GameManager.screenHeight * 0.4f));
        powerUpSlotPositions.add(new Point(GameManager.screenWidth * 0.1f,GameManager.screenHeight * 0.3f));
        powerUpSlotPositions.add(new Point(GameManager.screenWidth * 0.1f,GameManager.screenHeight * 0.2f));
        powerUpSlotPositions.add(new Point(GameManager.screenWidth * 0.1f,GameManager.screenHeight * 0.1f));
        // Recreated on each initialize, so slot placements and counts from the previous level are
        // dropped.
        powerUpButtonsByPosition = new DictionaryKeyValue<>();
        powerUpCounts = new DictionaryKeyValue<>();

        //Cache the images
        BitmapCacher.loadHudBitmaps();

        // Each button's id is passed to GUIObject.createFrames for both its button and its
        // overlay.
        powerUpButtonsByName = new DictionaryKeyValue<>();
        //Put them all in the map
        //Airstrike

        GUIButtonPowerUp pUp = new GUIButtonPowerUp(100, "airstrike", BitmapCacher.getHudBitmap("airstrike"), BitmapCacher.getCooldownBitmap("airstrike"));
        powerUpButtonsByName.put("airstrike", pUp);

        pUp = new GUIButtonPowerUp(101, "magnet", BitmapCacher.getHudBitmap("magnet"), BitmapCacher.getCooldownBitmap("magnet"));
        powerUpButtonsByName.put("magnet", pUp);

        pUp = new GUIButtonPowerUp(103, "laser", BitmapCacher.getHudBitmap("laser"), BitmapCacher.getCooldownBitmap("laser"));
        powerUpButtonsByName.put("laser", pUp);

        pUp = new GUIButtonPowerUp(104, "shield", BitmapCacher.getHudBitmap("shield"), BitmapCacher.getCooldownBitmap("shield"));
        powerUpButtonsByName.put("shield", pUp);

        pUp = new GUIButtonPowerUp(105, "machineGunDrone", BitmapCacher.getHudBitmap("machineGunDrone"), BitmapCacher.getCooldownBitmap("machineGunDrone"));
        powerUpButtonsByName.put("machineGunDrone", pUp);

        pUp = new GUIButtonPowerUp(106, "chaserDrone", BitmapCacher.getHudBitmap("chaserDrone"), BitmapCacher.getCooldownBitmap("chaserDrone"));
        powerUpButtonsByName.put("chaserDrone", pUp);

        pUp = new GUIButtonPowerUp(107, "autoHealDrone", BitmapCacher.getHudBitmap("autoHealDrone"), BitmapCacher.getCooldownBitmap("autoHealDrone"));
        powerUpButtonsByName.put("autoHealDrone", pUp);

        pUp = new GUIButtonPowerUp(108, "rocketLauncherDrone", BitmapCacher.getHudBitmap("rocketLauncherDrone"), BitmapCacher.getCooldownBitmap("rocketLauncherDrone"));
        powerUpButtonsByName.put("rocketLauncherDrone", pUp);

        pUp = new GUIButtonPowerUp(109, "omniDrone", BitmapCacher.getHudBitmap("omniDrone"), BitmapCacher.getCooldownBitmap("omniDrone"));
        powerUpButtonsByName.put("omniDrone", pUp);

        //Adding booster to HUD
        //Extra safe check for booster feature
        if(PlayerProfile.getEquippedBooster() != null && RemoteConfigReader.enabled) {
            addPowerUp(PlayerProfile.getEquippedBooster(), -1, -1);
        }
        // Plays once and clears itself when its animation completes, so update and render stop
        // touching it.
        Entity tutorialHand = new Entity() {
            @Override
            public void onAnimationComplete(int animationId) {
                HUDManager.setTutorialEntity(null);
            }

            @Override
            public void onReset() {

            }

            @Override
            public void onTick() {

            }

            @Override
            public void drawBody(PolygonSpriteBatch graphicsContext, Point offset) {
                SpineSkeleton.draw(graphicsContext,animation.spineSkeleton.skeleton);

            }

            @Override
            public void handleAnimationEvent(int event, float trackTime, String eve) {

            }

            @Override
            public void updateBody() {
                animation.update();
            }
        };
        // Unlike the first hand, this one never clears itself; onPowerUpClicked drops it instead.
        Entity powerUpHand = new Entity() {
            @Override
            public void onTick() {

            }

            @Override
            public void drawBody(PolygonSpriteBatch graphicsContext, Point offset) {
                SpineSkeleton.draw(graphicsContext,animation.spineSkeleton.skeleton);
            }

            @Override
            public void updateBody() {
                animation.update();
            }


            @Override
            public void onReset() {

            }

            @Override
            public void handleAnimationEvent(int event, float trackTime, String eve) {

            }

            @Override
            public void onAnimationComplete(int animationId) {

            }
        };
        // Defaults to false when nothing is stored, so a fresh install shows the power-up
        // tutorial.
        powerUpTutorialShown = Boolean.parseBoolean(Storage.getString("POWERUP_TUT_SHOWN", "false"));
        // The first-level hand appears only on the first launch and only on the level with id 0.
        if(GameManager.launchCount==1&&LevelInfo.getCurrentLevel().getId()==0) {
                skeletonResources = new SkeletonResources("Images/GameObjects/hand_skeleton/", 0.05f);
                tutorialHand.animation = new SkeletonAnimation(tutorialHand, skeletonResources);
                tutorialHand.animation.play(PlatformService.getAnimationId("tutorial"), false, 1);

            tutorialHand.position = new Point(GameManager.screenWidth *0.5f,GameManager.screenHeight * 0.85f);
            HUDManager.setTutorialEntity(tutorialHand);
        }
        if(!powerUpTutorialShown)
        {
            // Reuses the skeleton loaded for the first hand when there is one.
            if(skeletonResources == null) {
                skeletonResources = new SkeletonResources("Images/GameObjects/hand_skeleton/", 0.05f);
            }
            powerUpHand.animation = new SkeletonAnimation(powerUpHand, skeletonResources);

            powerUpHand.animation.play(PlatformService.getAnimationId("tutorial"), false, 1);

            // Parked at (999, 999) until render moves it onto a flagged button.
            powerUpHand.position = new Point(999,999);
              HUDManager.powerUpTutorialEntity = powerUpHand;
        }

        // Sized to the "NEXT" text plus 10 pixels each way.
        if(!Game.isInterstitialEnabled)
            nextButton = GUIObject.createText(567, "NEXT", (int) (GameManager.screenWidth * 0.3f), (int)(GameManager.screenHeight * 0.15f), Bitmap.defaultFont.measureWidth("NEXT")+10, Bitmap.defaultFont.getLineHeight() +10 );
    }

    /**
     * Per-frame step: advances both hands, refreshes slots, wave info, throw cooldown and charge
     * bar, then lets each placed button glide, refresh its count and run its timer. The maps must
     * come from initialize.
     */
    public static void update() {
        if(tutorialEntity!=null)
            tutorialEntity.updateBody();
        if(powerUpTutorialEntity!=null)
            powerUpTutorialEntity.updateBody();
        if(slots!=null)
            slots.refreshSlots();
        if(waveInfo!=null)
            waveInfo.update();
        if(throwCoolDown!=null)
            throwCoolDown.resetThrowCooldown();
        if(chargeBar!=null)
            chargeBar.update();
        Object[] positions = powerUpButtonsByPosition.keys();
        for(int i = 0; i<positions.length;i++)
        {
            GUIButtonPowerUp pUp = powerUpButtonsByPosition.get((Point) positions[i]);
            if(pUp!=null)
            pUp.update();
        }
    }
    public static void showWaveInfo()
    {
        if(waveInfo!=null)
            waveInfo.showNextWave();

    }
    public static void resetSlots()
    {
        // playerInfo is used without a null check, unlike slots on the next line.
        playerInfo.restoreDefaultIcon();
        if(slots!=null)
            slots.clearBulletIcon();

    }
}
