/*
 * A gameplay Screen that draws the world and overlays a Spine warning animation, chaining entry,
 * loop and end through onAnimationEnd. When the end animation finishes, it triggers the shared
 * static warningSwitch, clears the gameplay screen and marks itself dismissed. onResume triggers
 * the switch only when not yet dismissed, while the end-animation path triggers it
 * unconditionally.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScreenWarning extends Screen {
    /**
     * Static and shared by every instance; other code must assign it before onResume or the end
     * animation reaches trigger.
     */
    public static Switch_v2 warningSwitch;
    public boolean dismissed = false;

    // ANIMATION
    public SpineSkeleton skeleton;
    public int entryAnimation;
    public int loopAnimation;
    public int endAnimation;

    public ScreenWarning(int id, GameView v) {
        super(id, v);
        BitmapCacher.loadWarningScreen();
        skeleton = new SpineSkeleton(this, BitmapCacher.warningScreenSkeleton);
        // Centred at half of GameManager.frameRate and half of screenHeight.
        skeleton.skeleton.setPosition(GameManager.frameRate / 2, GameManager.screenHeight / 2);
        entryAnimation = PlatformService.hashString("warning_entry");
        loopAnimation = PlatformService.hashString("warning_loop");
        endAnimation = PlatformService.hashString("warning_end");
        dismissed = false;
    }

    @Override
    public void onEnter() {
        // Refreshes gameplay and advances the skeleton once on entry.
        ViewGameplay.getInstance().updateGameplay();
        skeleton.update();
    }

    @Override
    public void onUpdate() {
    }

    public void playEndAnimation() {
        skeleton.setAnimation(endAnimation, 1);
    }

    public final void playEntryAnimation() {
        skeleton.setAnimation(entryAnimation, 1);
    }

    public final void playLoopAnimation() {
        skeleton.setAnimation(loopAnimation, 1);
    }

    @Override
    public void onPause() {
        Iterator<Player> itr = ViewGameplay.playerQuery.getPlayers().iterator();
        while (itr.hasNext()) {
            Player p = itr.next();
        }

        // Starts the chain; the later steps are driven by onAnimationEnd.
        playEntryAnimation();
    }

    @Override
    public void onResume() {
        Iterator<Player> itr = ViewGameplay.playerQuery.getPlayers().iterator();
        while (itr.hasNext()) {
            Player p = itr.next();
        }

        // Once dismissed is set, later resumes do not trigger the switch again.
        if (!dismissed) {
            dismissed = true;
            warningSwitch.trigger();
        }
    }

    @Override
    public void draw(PolygonSpriteBatch g) {
        // The world is drawn first and drawOverlay adds the skeleton on top.
        ViewGameplay.getInstance().drawWorld(g);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        SpineSkeleton.draw(g, skeleton.skeleton);
    }

    @Override
    public void onAnimationEnd(int ID) {
        // The sequence is entry, then loop, then end, then finish; any other animation id is
        // ignored.
        if (ID == entryAnimation) {
            playLoopAnimation();
        } else if (ID == loopAnimation) {
            playEndAnimation();
        } else if (ID == endAnimation) {
            // Triggers the switch and clears the screen before setting dismissed, so a later
            // onResume will not trigger a second time.
            warningSwitch.trigger();
            ViewGameplay.setScreen(null);
            dismissed = true;
        }
    }

    @Override
    public void onAnimationEvent(int animationId, float time, String stringValue) {

    }

    @Override
    public void animationStateChanged(int trackIndex, int loopCount) {

    }

    @Override
    public void onPointerDown(int id, int x, int y) {

    }

    @Override
    public void onPointerDrag(int id, int x, int y) {

    }

    @Override
    public void onPointerUp(int id, int x, int y) {

    }

    @Override
    public void onKeyPressed(int key) {

    }

    @Override
    public void onKeyReleased(int key) {

    }


    @Override
    public void onMessage(String payload) {

    }

    @Override
    public void onCommand(int commandID, int subCommandID, String[] subCommand) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onShow() {

    }
}
