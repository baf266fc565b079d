/*
 * Offers three random boosters over the scrolling gameplay. The constructor picks the boosters,
 * attaches a button skeleton to each "boosterN" bone of the screen skeleton, and starts the idle
 * loop. Dragging over a button plays its pressed animation, and when that animation ends the
 * button asks Game for a rewarded ad. Only onReward spawns the drone and closes the screen; no
 * internet or no video returns the button to idle. Releasing over the screen's own "boundingbox"
 * plays the lose-it animation, and when it ends the screen returns to gameplay without a booster.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameBackground;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BoosterInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SecondaryPowerUps;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.Gdx;
import com.esotericsoftware.spine.Bone;

public class ScreenBooster extends Screen implements GUIObjectEventListener {

    /**
     * Animation ids are derived from names through PlatformService.stringToId.
     */
    public static final int idleAnimId = PlatformService.stringToId("idle");
    public static final int loseItPressedAnimId = PlatformService.stringToId("loseitPressed");
    /**
     * Set to false in onPause; no code in this class sets it to true.
     */
    public static boolean isActive;
    public final CollisionSpine collision;
    public SpineSkeleton skeleton;
    public GameBackground background;
    public ArrayList<BoosterButtons> boosterButtons;

    /**
     * The order matters: the boosters assets are loaded before any skeleton is built, and the
     * screen skeleton must exist before setBoosterButtons looks up its bones.
     */
    public ScreenBooster(int id, GameView canvas, String param) {
        super(id, canvas, param);
        BitmapCacher.loadBoosters();
        skeleton = new SpineSkeleton(this, BitmapCacher.boostersScreenSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.setAnimation(idleAnimId, -1);
        setBoosterButtons(createRandomBoosters());
        background = new GameBackground("Images/GUI/Boosters/screen/road.png");

    }

    public static void closeBooster(ScreenBooster screenBooster) {
        screenBooster.closeScreen();
    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {

        // Only the screen skeleton's box named exactly "boundingbox" counts, and the animation
        // check stops repeated releases from restarting the lose-it animation.
        String boundCheck = collision.getCollidedBoundingBox(x, y);
        if (boundCheck.equals("boundingbox")) {
            if (skeleton.animationId != loseItPressedAnimId) {
                skeleton.setAnimation(loseItPressedAnimId, 1);
            }
        }
    }

    @Override
    public void onPointerDrag(int pointerId, int x, int y) {
        // Selects the first button under the pointer and stops, so one drag point triggers at most
        // one button. Selection happens on drag, not on release.
        for (int i = 0; i < boosterButtons.size(); i++) {
            BoosterButtons boosterButton = boosterButtons.get(i);
            if (boosterButton.containsPoint(x, y)) {
                boosterButton.select();
                break;
            }
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int id, int type, String[] message) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onEnter() {
        // Each call advances the gameplay and scrolls the background by 10 before the overlay is
        // laid out.
        ViewGameplay.getInstance().updateGameplay();
        this.background.scroll(10);
        // The screen skeleton is updated before the buttons, so the bone world positions they copy
        // in updatePosition are current.
        skeleton.skeleton.setX(GameManager.frameRate / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        for (int i = 0; i < boosterButtons.size(); i++) {
            BoosterButtons boosterButton = boosterButtons.get(i);
            boosterButton.updatePosition();
        }

        // The screen's bounding boxes are refreshed after its skeleton has moved, ready for the
        // test in onPointerUp.
        collision.update();
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onPause() {
        isActive = false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onUpdate() {

    }

    /**
     * Closing and exiting both end in ViewGameplay.setScreen(null).
     */
    public final void closeScreen() {
        exitToGameplay();
    }

    public final void exitToGameplay() {
        ViewGameplay.setScreen(null);
    }

    @Override
    public void onKeyPressed(int keyEvent) {

    }

    @Override
    public void onKeyReleased(int keyEvent) {

    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g) {
        ViewGameplay.getInstance().drawWorld(g);
    }

    /**
     * The background is drawn over the world, then the screen skeleton, then each button on top.
     */
    @Override
    public void drawOverlay(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g) {
        background.render(g);
        SpineSkeleton.draw(g, skeleton.skeleton);
        for (int i = 0; i < boosterButtons.size(); i++) {
            boosterButtons.get(i).render(g);
        }
    }

    @Override
    public void onAnimationEnd(int animationID) {
        if (animationID == loseItPressedAnimId) {
            exitToGameplay();
        }
    }

    /**
     * Button i is attached to the bone "booster" + (i + 1), so three boosters use booster1,
     * booster2 and booster3.
     */
    public final void setBoosterButtons(ArrayList<Booster> randomBoosters) {
        boosterButtons = new ArrayList<>();
        for (int i = 0; i < randomBoosters.size(); i++) {
            Booster booster = randomBoosters.get(i);
            Bone bone = skeleton.skeleton.findBone("booster" + (i + 1));
            BoosterButtons button = new BoosterButtons(booster, bone, this);
            boosterButtons.add(button);
        }
    }

    /**
     * The list of boosters picked so far is passed to each pickRandomBooster call, and the screen
     * always asks for three.
     */
    public final ArrayList<Booster> createRandomBoosters() {
        ArrayList<Booster> randomBoosters = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Booster randomBooster = BoosterInfo.pickRandomBooster(randomBoosters);
            randomBoosters.add(randomBooster);
        }
        return randomBoosters;
    }

    /**
     * Both GUIObjectEventListener callbacks do nothing and return false.
     */
    @Override
    public boolean onPress(GUIObject guiObject) {
        return false;
    }

    @Override
    public boolean onRelease(GUIObject guiObject) {
        return false;
    }

    /**
     * One booster button. Its own skeleton and bounding boxes follow a bone of the screen
     * skeleton, and its animation and ad callbacks drive the reward flow.
     */
    public class BoosterButtons implements AnimationEventListener, AdEventListener {

        public Booster booster;
        public SpineSkeleton skeleton;
        public Bone position;
        public CollisionSpine collision;
        public ScreenBooster screen;
        /**
         * Shadows the screen's static idleAnimId. Here it holds the booster's own id, while the
         * pressed animation uses booster.pressedId.
         */
        public int idleAnimId;
        public int activeAnimId;

        public BoosterButtons(Booster booster, Bone bone, ScreenBooster screen) {
            this.screen = screen;
            this.booster = booster;
            this.position = bone;
            skeleton = new SpineSkeleton(this, BitmapCacher.boostersSkeleton);
            collision = new CollisionSpine(skeleton.skeleton);
            idleAnimId = booster.id;
            this.activeAnimId = booster.pressedId;
            skeleton.setAnimation(idleAnimId, -1);
        }

        public static Booster getBooster(BoosterButtons boosterButtons) {
            return boosterButtons.booster;
        }

        /**
         * Only the end of the pressed animation starts the rewarded ad, with "Booster_" plus the
         * booster's string form given for both label arguments.
         */
        @Override
        public void animationComplete(int animationID) {
            if (animationID == this.activeAnimId) {
                Game.showRewardedAd("Booster_" + this.booster, this, "Booster_" + this.booster);
            }
        }

        @Override
        public void animationEvent(int trackIndex, float time, String eventName) {

        }

        @Override
        public void animationStateChanged(int trackIndex, int type) {


        }

        /**
         * No internet and an unavailable video both just restore the idle loop, so the button can
         * be selected again.
         */
        @Override
        public void onNoInternet() {
            skeleton.setAnimation(idleAnimId, -1);
        }

        /**
         * Within this code only onReward calls it. libGDX's postRunnable runs the spawn on the
         * render thread before a later frame, after closeBooster has already cleared the screen.
         */
        public final void activate() {
            skeleton.setAnimation(idleAnimId, -1);
            // The drone spawn is handed to Gdx.app.postRunnable as a Runnable rather than run inline; the screen
            // closes right after.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    SecondaryPowerUps.spawnDrone(BoosterButtons.getBooster(BoosterButtons.this).name);
                }
            });
            ScreenBooster.closeBooster(screen);
        }

        @Override
        public void onVideoUnavailable() {
            skeleton.setAnimation(idleAnimId, -1);
        }

        @Override
        public void onReward() {
            activate();
        }

        /**
         * True when the point hits this button's box named "boundingbox"; the box positions come
         * from the most recent updatePosition.
         */
        public boolean containsPoint(float x, float y) {
            String boundCheck = collision.getCollidedBoundingBox(x, y);
            if (boundCheck.equals("boundingbox")) {
                return true;
            }
            return false;
        }

        /**
         * Plays the pressed animation once; animationComplete waits for its end.
         */
        public void select() {
            skeleton.setAnimationLooping(activeAnimId, false);
            Game.playButtonSound();
        }

        public void render(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g) {
            SpineSkeleton.draw(g, skeleton.skeleton);
            // The collision debug drawing is called on every render with a zero offset, and the
            // name label is drawn only when Debug.enabled is set.
            collision.debugDraw(g, Point.ZERO);
            if (Debug.enabled) {
                Bitmap.drawString(g, booster.name, position.getWorldX() - 50, position.getWorldY() + 50);
            }
        }

        /**
         * Copies the bone's current world position to the button skeleton, then updates the
         * skeleton and its bounding boxes so containsPoint matches what is drawn.
         */
        public void updatePosition() {
            skeleton.skeleton.setX(position.getWorldX());
            skeleton.skeleton.setY(position.getWorldY());
            skeleton.update();
            collision.update();
        }
    }


}
