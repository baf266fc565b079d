/*
 * Draws a HUD charge bar for the gameplay view's current player and eases its values between
 * frames. update moves currentCharge toward the player's charge and moves the integer
 * displayCharge toward the shared chargeTarget. A running chargeTimer resets chargeTarget to 100
 * when its tick returns true.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;

public class HUDChargeBar
{
    public float currentCharge = 0;
    public Bitmap fillBar;
    public Bitmap frame;
    public Player player;
    /**
     * Static, so every instance shares this and chargeTimer, and each new instance resets both.
     */
    public static int chargeTarget;
    public int displayCharge;
    public static Timer chargeTimer;
    public HUDChargeBar() {
        fillBar = new Bitmap("Images/GUI/GamePlayView/HUD/fillBar.png");
        frame = new Bitmap("Images/GUI/GamePlayView/HUD/frame.png");
        GameFont font = HUDManager.font;
        currentCharge = 100;
        chargeTarget = 100;
        chargeTimer = new Timer(2.0f);
    }

    public void render(PolygonSpriteBatch graphics) {
        drawBars(graphics);
    }

    public final void drawBars(PolygonSpriteBatch graphics)
    {
        // This ratio crops the frame's width: a charge of 30 out of 60 draws half the frame.
        float foldFactor = ViewGameplay.playerQuery.getPlayer().chargeValue / ViewGameplay.playerQuery.getPlayer().maxChargeValue;
        Bitmap.drawRegion(
                graphics, fillBar,0,14.5f+ GameGDX.topOffset, 0, 0, fillBar.getWidth(), fillBar.getHeight(), 255, 255, 255, displayCharge, fillBar.getWidth()/2, fillBar.getHeight()/2, 0, 1, 1);
        // The added y offset centres the frame vertically within the fill bar's height.
        Bitmap.drawRegion(
                graphics, frame,9,14.5f+ GameGDX.topOffset+(fillBar.getHeight()-frame.getHeight())/2.0f, 0, 0, frame.getWidth()*foldFactor, frame.getHeight(), 255, 255, 255, displayCharge, frame.getWidth()/2, frame.getHeight()/2, 0, 1, 1);

    }

    public void update()
    {
        player = ViewGameplay.playerQuery.getPlayer();
        float target = player.getCharge();
        float interpolation = Math.abs(target - currentCharge);
        float smoothness = 0.5f;
        // Large gaps are closed with a bigger step
        if (interpolation > 20) {
            smoothness = 5f;
        }
        // For example, with current 100 and target 50 the gap of 50 exceeds 20, so the step passed
        // is 5 instead of 0.5.
        currentCharge = Utility.approachValue(currentCharge, target, smoothness);

        if (chargeTimer.isRunning()) {
            if (chargeTimer.tick()) {
                chargeTarget = 100;
            }
        }
        float nextCharge = MathUtils.lerp(displayCharge, HUDChargeBar.chargeTarget, 0.05f);
        // Rounding in the direction of travel keeps the integer moving: from 99 toward 100 the
        // lerp gives 99.05, ceil yields 100, and floor would stay at 99.
        displayCharge = nextCharge > displayCharge ? MathUtils.ceil(nextCharge) : MathUtils.floor(nextCharge);
    }
}
