/*
 * Shows a level-failed results screen: a dark overlay fades in, a stats panel slides in from
 * off-screen, then accuracy, deaths, time, cash and gold count up one after another before two
 * buttons become usable. reset runs once per frame and drives a state machine held in state (1
 * fade in, 3 slide in, 6 count and wait, 4 slide out, 2 fade out). paintOverlay draws from the
 * same shared fields: progress, panelX, statsX and the animated stat values. The constructor calls
 * onPause to build buttons, font, row positions and timers, and onEnter then resets positions,
 * arms state 1 and builds the widget group that keyboard input goes through. Releasing a button
 * starts actionDelay, and when that delay ends the pending result code is handed to GameBootstrap.
 */
package app.gameover;

import util.TimeFormatter;
import app.mapentity.WidgetGroup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.GameEngine;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.GameSession;
import com.taltavik.newgameproject.LevelController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.InputMapper;
import event.GameEventListener;

import java.io.IOException;

public class ResultScreen extends BaseScreen implements GameEventListener {

    /**
     * Latest timestamp from onTick; animateValue passes it to SoundManager.isPlayingSince to
     * decide whether the counting loop sound must be restarted.
     */
    public long timestamp;
    /**
     * Started when the fade-in completes; slidePanelIn plays sound 370 once it finishes.
     */
    public Timer bounceTimer = new Timer(1.0F);
    /**
     * Pause after each stat finishes counting; while it runs, animateValue freezes every value at
     * its current number.
     */
    public Timer tickTimer = new Timer(1.0F);

    public boolean initialized;
    /**
     * Re-entry guard so a nested dispose call during teardown returns at once.
     */
    public boolean disposing2 = false;

    /**
     * Static, so it is shared by every instance; releaseSharedBitmap is the only code here that
     * frees it.
     */
    public static Bitmap cachedBitmap;

    public ResultScreen(int frameId, GameCanvas canvas) {
        super(frameId, canvas);

        GameAssets.loadLevelClearAssets();

        // onPause builds the buttons, font, stat rows and timers that onEnter and paintOverlay
        // rely on, so it has to run before the screen is shown.
        onPause();
        SoundManager.initialize();
    }

    /**
     * Calling this again does nothing, because the field is null after the first call.
     */
    public static void releaseSharedBitmap() {
        if (cachedBitmap != null) cachedBitmap.release();
        cachedBitmap = null;
    }

    /**
     * The halving is integer division, so a 101-pixel-wide string is shifted left by 50 times
     * scale, not 50.5.
     */
    public void drawCenteredText(PolygonSpriteBatch g, String str, float x, float y, BitmapFont font2, float scale) {
        int width = font2.getStringWidth(str);
        float height = font2.getLineHeight() * scale;
        font2.drawColored(str, g, x - (width / 2 * scale), y - height / 2, 255, 255, 255, 255, scale);
    }

    @Override
    public void render() {

    }

    @Override
    public void paint2(PolygonSpriteBatch g) {
        GameEngine.getInstance().drawFrame(g);
    }


    public int frameCounter;


    /**
     * Animates one stat per counting step, in order of stepIndex. Example: with stepIndex 2, stats
     * 0 and 1 return their targets, stat 2 moves toward its target, and stats 3 and 4 return 0.
     */
    public final int animateValue(int statId, int target, int current) {


        // A running tickTimer freezes all values; once it finishes it is reset and counting
        // resumes on a later call.
        if (tickTimer.isRunning()) {
            if (tickTimer.isFinished()) tickTimer.reset();
            return current;
        }

        if (statId == stepIndex) {
            // Rounding up means a partial step is never truncated down, so the value can actually
            // reach target and end the step.
            int lerpVal = (int) Math.ceil(MathUtil.lerp(current, target, 0.8F));

            if (lerpVal >= target) {
                if (statId == 6 && !countTimer.isRunning() && state == 6) countTimer.start();

                // Moving stepIndex on hands the animation to the next stat. The looping count
                // sound is swapped for the completion sound 368, and the tick pause starts.
                stepIndex++;
                SoundManager.stopSound(367);
                SoundManager.playSound(368, false);
                tickTimer.start();
                return target;
            }

            // Restart the looping count sound only if it has not been playing since the last
            // onTick timestamp.
            if (!SoundManager.isPlayingSince(367, timestamp))
                SoundManager.playLooping(367, true, this);

            return lerpVal;
        } else {
            // Stats not yet reached show 0; stats already finished fall through and show their
            // target.
            if (statId > stepIndex) return 0;
        }
        return target;
    }

    public final void advanceProgress() {
        progress = (int) MathUtil.approach(progress, fadeAlpha, 3.0F);
    }

    /**
     * Target opacity for the overlay. It is static; onEnter sets it to 190 and onAnimationComplete
     * to 255.
     */
    public static int fadeAlpha = 255;
    public Timer fadeTimer;
    public Timer countTimer;
    /**
     * Current alpha of the black overlay drawn in paintOverlay; it moves between 0 and fadeAlpha.
     */
    public int progress;
    /**
     * Horizontal centre of the panel; statsX is the left edge of the stat rows, kept 1.5
     * pulse-bitmap widths to its left.
     */
    public static float panelX;
    public static float statsX;
    /**
     * centerX and centerY are computed at class load from GameManager.frameCounter and
     * stateCounter, which this class uses as screen width and height. Only centerX is recomputed
     * in onEnter.
     */
    public static float centerX = GameManager.frameCounter / 2;
    public static float centerY = GameManager.stateCounter / 2;
    public int state;
    public Button leftButton,rightButton;
    /**
     * Delay between a button release and the screen-change notification in reset.
     */
    public Timer actionDelay = new Timer(0.5F);

    public final void updateFadeIn() {
        advanceProgress();

        // The fade-in only ends on exact equality with fadeAlpha.
        if (progress == fadeAlpha) {
            fadeTimer.start();
            LevelController.clearLevel();
            state = 3;
            bounceTimer.start();
        }
    }

    public final void updateFadeOut() {
        progress = (int) MathUtil.approach(progress, 0.0F, 3.0F);

        if (progress == 0) {
            state = 6;
        }

    }

    public final void slidePanelIn() {
        // The slide is held back until fadeTimer, started at the end of the fade-in, finishes and
        // is reset.
        if (!fadeTimer.isRunning()) {
            // statsX is taken from panelX before the lerp, so the rows trail the panel by one
            // frame.
            statsX = panelX - GameAssets.pulseBitmap.getWidth() * 1.5f;
            panelX = MathUtil.lerp(panelX, centerX, 0.1f);
            if (Math.abs(panelX - centerX) < 0.3f) {
                // Buttons become usable only once the panel has settled, and state 6 then starts
                // the counting.
                leftButton.enabled = rightButton.enabled = true;
                state= 6;
            }
        } else {
            if (fadeTimer.isFinished()) {
                fadeTimer.reset();
            }
        }

        if (bounceTimer.isFinished()) {
            bounceTimer.reset();
            SoundManager.playSound(370, false);
        }
    }

    public final void slideStatsOut() {
        statsX = panelX - GameAssets.pulseBitmap.getWidth() * 1.5f;
        // The panel leaves toward 1.3 screen widths, past the right edge; once there, state 2
        // fades the overlay out.
        panelX = MathUtil.lerp(panelX, GameManager.frameCounter * 1.3f, 0.08f);
        if (Math.abs(panelX - (GameManager.frameCounter * 1.3f)) < 0.3f) {
            state = 2;
        }
    }



    /** Values slowly rise to provide a number animation effect.
     * [0] Accuracy
     * [1] Deaths
     * [2] Time Lapsed
     * [3] Cash
     * [4] Gold
     */
    public int gold;
    public int cash;
    public int accuracy;
    public int deaths;
    public int timeLapsed;
    public int maxTime;
    public float[] rowYs;
    public String[] labels;
    public int stepIndex = -1;
    public final void updateStats() {

        // updateStats runs every frame in state 6, so the modulo test lets counting advance on
        // only one frame in three.
        frameCounter++;

        // only advance the counters every third frame
        if (frameCounter % 3 != 0) return;

        //increment all stats for number animation effect
        accuracy = animateValue(0, (int) GameSession.stats.getAccuracy(), accuracy);
        deaths = animateValue(1, GameSession.getDeaths(), deaths);
        // Time counts up to the time limit read in onEnter.
        timeLapsed = animateValue(2, maxTime, timeLapsed);
        // Cash and gold are animated toward a target of 0.
        cash = animateValue(3, 0, cash);
        gold = animateValue(4, 0, gold);

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g) {

        // The overlay covers the full screen at alpha progress, behind the panel.
        Bitmap.fillRect(g, 0, 0, GameManager.frameCounter, GameManager.stateCounter, 0, 0, 0, progress);


        {
            Bitmap.draw(g, GameAssets.spikeBitmap, panelX - GameAssets.spikeBitmap.getWidth() / 2, centerY - GameAssets.spikeBitmap.getHeight() / 2);
            drawCenteredText(g, LevelManager.currentMode.title, panelX, (GameManager.stateCounter / 2) - GameAssets.spikeBitmap.getHeight() * 0.42f, font, 1.7f);
            drawCenteredText(g, "Failed".toUpperCase(), panelX, (GameManager.stateCounter / 2) - GameAssets.spikeBitmap.getHeight() * 0.32f, font, 1.4f);

            for (int i = 0; i < rowYs.length; i++) {
                // In test mode the gold row is skipped, since labels[4] is never set there.
                if (GameBootstrap.isTestMode && i == rowYs.length - 1) continue;

                Bitmap.draw(g, GameAssets.pulseBitmap, statsX, rowYs[i]);
                font.drawScaled(g, labels[i], statsX + GameAssets.pulseBitmap.getWidth() * 0.07f,
                        rowYs[i] + GameAssets.pulseBitmap.getHeight() / 2 - font.getLineHeight() / 2 * 0.7f, 0.7f);
            }

            // The value column sits half a spike-panel width right of the labels.
            float textX = statsX + GameAssets.spikeBitmap.getWidth() * 0.5f;

            font.drawScaled(g, "" + accuracy, textX, rowYs[0] + GameAssets.pulseBitmap.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
            font.drawScaled(g, "" + deaths, textX, rowYs[1] + GameAssets.pulseBitmap.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
            font.drawScaled(g, "" + TimeFormatter.format(timeLapsed), textX, rowYs[2] + GameAssets.pulseBitmap.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
            font.drawScaled(g, "" + cash, textX, rowYs[3] + GameAssets.pulseBitmap.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
            if (!GameBootstrap.isTestMode)
                font.drawScaled(g, "" + gold + " " + BitmapFont.currencySymbol, textX, rowYs[4] + GameAssets.pulseBitmap.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);

            // Buttons and the widget group are only drawn while waiting in state 6.
            if (state == 6) {
                leftButton.draw(g);
                rightButton.draw(g);
                if (loader != null) loader.draw(g);
            }
        }
    }

    @Override
    public void dispose() {

        // A dispose already in progress returns at once.
        if (disposing2) {
            return;
        }
        disposing2 = true;
        if (fadeTimer != null) {
            fadeTimer.dispose();
        }
        fadeTimer = null;
        if (countTimer != null) {
            countTimer.dispose();
        }
        countTimer = null;

        if (bounceTimer != null) {
            bounceTimer.dispose();
        }
        bounceTimer = null;
        if (tickTimer != null) {
            tickTimer.dispose();
        }
        tickTimer = null;
        if (leftButton != null) {
            leftButton.dispose();
        }
        leftButton = null;

        if (rightButton != null) {
            rightButton.dispose();
        }
        rightButton = null;

        if (actionDelay != null) {
            actionDelay.dispose();
        }
        actionDelay = null;
        if (font != null) {
            font.dispose();
        }
        font = null;
        if (exitTimer != null) {
            exitTimer.dispose();
        }
        exitTimer = null;
        // The superclass is disposed after this class's own timers, buttons and font.
        super.dispose();
        // The flag is cleared afterwards, so a later dispose call runs again.
        disposing2 = false;
    }

    @Override
    public void onTick(int state2, long timestamp2, float dt) {
        timestamp = timestamp2;
    }

    @Override
    public void onAnimationComplete(int controlHash) {
        // Restores the full-opacity target.
        fadeAlpha = 255;
        dismissed = true;
    }

    @Override
    public void onMessage(String series) {

    }

    public BitmapFont font;
    public Timer exitTimer;
    public boolean dismissed;
    @Override
    public void onEnter() {

        InputMapper.setActive(true);


        // maxTime is the time value that timeLapsed counts up to.
        maxTime = GameSession.getTimeLimit();

        SoundManager.stopAllSounds();
        LevelController.clearLevel();

        SoundManager.playSound(151, false);

        // Buttons stay disabled until slidePanelIn sees the panel settle at centre.
        leftButton.enabled = rightButton.enabled = false;
        centerX = GameManager.frameCounter / 2;
        // The panel starts two screen widths to the right, off-screen, and slides in to centerX.
        panelX = GameManager.frameCounter * 2.0f;
        statsX = (panelX - GameAssets.pulseBitmap.getWidth() * 1.5f);
        progress = 0;
        state = 1;
        // On entry the overlay dims only to 190 of 255.
        fadeAlpha = 190;

        if (timing.Clock.getElapsed() <= 0)
            timing.Clock.start();

        // The widget group is rebuilt on each entry from the current buttons, with focus on the
        // left one so keyboard input selects it first.
        loader = new WidgetGroup();
        loader.add(leftButton);
        loader.add(rightButton);
        loader.setFocus(leftButton);

    }

    @Override
    public void onExit() {

    }




    @Override
    public void onPause() {
        // Each call recreates both buttons, the row layout, the labels and the timers; the font is
        // kept once loaded.
        initialized = false;

        leftButton = Button.create(222, (int) (GameManager.frameCounter * 0.1f), (int) (GameManager.stateCounter * 0.9f),new Bitmap[]{GameAssets.coinBitmap, GameAssets.pauseButtonBitmap});
        rightButton = Button.create(2223, (int) (GameManager.frameCounter * 0.9f), (int) (GameManager.stateCounter * 0.9f),new Bitmap[]{GameAssets.healthBarBitmap, GameAssets.pauseIconBitmap});

        try {
            // If loading throws IOException, font stays null and the trace is printed only with
            // debugLogging on.
            if (font == null)
                font = new BitmapFont("fonts/white/White");
        } catch (IOException e) {
            if (GameBootstrap.debugLogging) {
                e.printStackTrace();
            }
        }
        rowYs = new float[5];

        // Rows start 2.5 intervals below the panel top and are spaced one interval plus 6 apart.
        // Example: panel height 400 on a 720-high screen gives interval 50, row 0 at
        // 360-200+125=285, row 1 at 341, row 2 at 397.
        float interval = GameAssets.spikeBitmap.getHeight() / 8;
        rowYs[0] = (GameManager.stateCounter / 2) - GameAssets.spikeBitmap.getHeight() / 2 + (2.5f * interval);

        for (int i = 1; i < rowYs.length; i++) {
            rowYs[i] = rowYs[i - 1] + interval + 6;
        }

        labels = new String[5];
        labels[0] = "ACCURACY";
        labels[1] = "DEATHS";
        labels[2] = "TIME LAPSED";
        labels[3] = "CASH EARNED";
        // In test mode labels[4] stays null, and paintOverlay skips that row.
        if (!GameBootstrap.isTestMode)
            labels[4] = "GOLD EARNED";

        fadeTimer = new Timer(1.0F);
        // Created here with length 50000. State 6 only advances the stat counters while it is not
        // running, and when it finishes the panel slides out.
        countTimer = new Timer(50000.0F);
        exitTimer = new Timer(2.0F);

    }

    @Override
    public void onKeyPressed(int i) {
        if (loader != null) {
            loader.handleKeyDown(i);
            // Key code 118 replays a touch at the selected widget's position, so keyboard
            // activation takes the same path as a tap.
            if (i == 118 && loader.getSelected() != null)
                this.onTouchDown(0, (int) loader.getSelected().getX(), (int) loader.getSelected().getY());
        }
    }

    @Override
    public void onKeyReleased(int i) {
        if (loader != null) {
            loader.handleKeyUp(i);
            if (i == 118 && loader.getSelected() != null)
                this.onTouchUp(0, (int) loader.getSelected().getX(), (int) loader.getSelected().getY());
        }

    }

    @Override
    public void onFrameChanged(int x, int y) {
        if (loader != null) {
            loader.onPointerMove(x, y);
        }
    }

    @Override
    public void onDrag(int pId, int x, int y) {

    }

    @Override
    public void onTouchDown(int i, int x, int y) {

        // Touch-down only presses the button and plays the click sound; the action happens on
        // touch-up.
        if (leftButton.contains(x, y)) {
            leftButton.press();
            SoundManager.playSound(157, false);
        } else if (rightButton.contains(x, y)) {
            rightButton.press();
            SoundManager.playSound(157, false);
        }

    }




    public int pendingResult = -999;

    @Override
    public void onTouchUp(int i, int x, int y) {


        if (leftButton.contains(x, y)) {
            leftButton.press();
            // The left button queues result 500 and reselects the current mode by its title. The
            // right button only starts the delay, so pendingResult keeps its value, -999 unless
            // set earlier.
            pendingResult = 500;
            actionDelay.start();
            LevelManager.selectModeByName(LevelManager.currentMode.title);
        } else if (rightButton.contains(x, y)) {
            rightButton.press();
            actionDelay.start();
        }

        // release a button still left in the pressed state
        if (leftButton.state == 1) {
            leftButton.press();
        }

        if (rightButton.state == 1) {
            rightButton.press();
        }


    }

    @Override
    public void onCommand(int id, int desc, String[] args) {

    }

    @Override
    public void reset() {

        // Called once per frame: it updates the widget group, the pending action and the state
        // machine.
        if (loader != null)
            loader.update();

        // When the delay ends, the queued result is sent and reset to -999. The return skips the
        // state machine and GameSession.update for that frame.
        if (actionDelay.isFinished()) {
            actionDelay.reset();
            GameBootstrap.notifyScreenChanged(pendingResult);
            pendingResult = -999;
            return;
        }

        engine.FrameTicker.tick();

        switch (state) {
            case 1 -> updateFadeIn();
            case 2 -> updateFadeOut();
            case 3 -> slidePanelIn();
            case 4 -> slideStatsOut();
            case 6 -> {
                // On the first frame of state 6, stepIndex moves from -1 to 0 so counting starts
                // with accuracy.
                if (stepIndex == -1) stepIndex++;
                // A finished countTimer ends the wait: the panel slides out with sound 369.
                if (countTimer.isFinished()) {
                    state = 4; // outro
                    SoundManager.playSound(369, false);
                }
                if (!countTimer.isRunning()) updateStats();
            }
        }
        // The session is updated on every frame not cut short by the action delay.
        GameSession.update();
    }
}
