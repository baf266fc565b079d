/*
 * Runs a mission-complete results screen as a per-frame state machine driven from onEnter. State 0
 * plays the clear skeleton animation, and its end moves to state 1, which darkens the screen up to
 * maxAlpha. State 3 then slides the stats panel in from the right, state 6 counts the stats up one
 * row at a time, state 4 slides the panel off to the right, and state 2 fades back out and returns
 * to state 6. onUpdate builds the button, font, skeleton, row layout and timers; onPause resets
 * position, fade and state and pays out the mission rewards, so it has to run after onUpdate.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.io.IOException;

public class ScreenSideMissionLevelCompleteBoss extends Screen
{

    /**
     * These are shared by all instances and computed once when the class loads; onPause recomputes
     * centerX from the current screen width, while centerY keeps its load-time value.
     */
    public static float centerX = GameManager.screenWidth/2;
    public static float centerY = GameManager.screenHeight/2;

    /**
     * Static horizontal center of the results panel: onPause parks it at twice the screen width,
     * and the slide states ease it toward centerX and later toward 1.3 times the screen width.
     * columnX, the left edge of the label column, sits one and a half row-bitmap widths left of
     * it.
     */
    public static float panelX;
    public static float columnX;

    public String[] labels;


    public Timer slideTimer;
    public GUIObject continueButton;
    public GameFont font;

    public SkeletonResources skeletonResources;
    public SpineSkeleton skeleton;

    public static Bitmap sharedBitmap;

    public Timer exitTimer;

    /**
     * Upper bound for fadeAlpha on the 0 to 255 alpha scale passed to fillRect; it is static, so
     * onPause lowering it to 190 changes it for every instance.
     */
    public static int maxAlpha = 255;
    public int fadeAlpha;

    /**
     * While this timer runs, tallyStats is not called; its expiry in state 6 moves the screen on
     * to state 4.
     */
    public Timer tallyTimer;
    public int accuracy, deaths, timeLapsed, goldEarned, cashEarned;
    /**
     * Row currently counting up in animateStat; rows with a lower index show their final value and
     * rows with a higher index show 0.
     */
    public int statIndex = 0;

    public Timer extraTimer;


    /**
     * Phase read by onEnter: 0 skeleton animation, 1 fade in, 3 slide in, 6 tally, 4 slide out, 2
     * fade out.
     */
    public int state;

    /**
     * Fixed target for the time row, taken from ScoreManager when onPause runs.
     */
    public int scoreSnapshot;

    public boolean deallocating = false;


    public Timer soundTimer;

    public Timer tickTimer;
    public int tickCount;

    public float[] rowY;
    public long soundId;

    /**
     * Disposes the shared static bitmap and clears the reference; a second call finds null and
     * skips the dispose.
     */
    public static void disposeBackground()
    {
        if(sharedBitmap != null) sharedBitmap.dispose();
        sharedBitmap = null;
    }

    @Override
    public void onPointerDown(int x, int y, int i)
    {

    }

    @Override
    public void onPointerUp(int x, int y, int i) {

        // Only the press feedback happens here; leaving the screen happens in onPointerDrag. The
        // hit test reads the second and third arguments, which is where the key handlers pass the
        // selected button's screen coordinates.
        if(continueButton.containsPoint(y, i))
        {
            continueButton.nextFrame();
            SoundManager.play(157, false);
        }
    }

    @Override
    public void onPointerDrag(int x, int y, int i) {

        // Starts the exit countdown that onEnter watches, opens the equipment view and disables
        // selector input, blocking further key activation while the countdown runs.
        if(continueButton.containsPoint(y, i) )
        {
            continueButton.nextFrame();
            exitTimer.restart();
            ScreenGameOver.openEquipment();

            buttonSelector.disableInput();
        }


    }

    @Override
    public void onMessage(String s) {


    }

    @Override
    public void onCommand(int state, int command, String[] params) {

    }


    @Override
    public void onEnter() {
        if(buttonSelector != null)
            buttonSelector.update();

        // When the exit countdown expires the game flag is set and the frame returns early, so
        // neither the state logic nor ScoreManager.onLevelEnd runs on that frame.
        if(exitTimer.tick())
        {
            exitTimer.stop();
            ScreenLevelClear.setGameFlagOn();
            return;
        }

        CollisionManager.resolveCollisions();



        switch(state)
        {
            case 0:
                // Keeps the clear animation centered on screen while it plays; onAnimationEnd
                // moves on to state 1.
                skeleton.skeleton.setX(GameManager.screenWidth/2);
                skeleton.skeleton.setY(GameManager.screenHeight/2);
                skeleton.update();
                break;
            case 1: //fade in
                finishFadeIn();
                break;
            case 2: //fade out
                fadeOut();
                break;
            case 3: //slide the panel to the center of the screen
                slideToCenter();
                break;
            case 4: //slide the row panel off screen
                slideOffScreen();
                break;
            case 6: //tally stats
                if(statIndex == -1)
                {
                    statIndex++;
                }
                // The tally stays in state 6 until tallyTimer expires, then the panel starts
                // sliding off with a sound; counting only advances while tallyTimer is not
                // running.
                if(tallyTimer.tick())
                {
                    state = 4;
                    SoundManager.play(369, false);
                }
                if(!tallyTimer.isRunning())
                    tallyStats();
                break;
        }

        // Called on every frame that reaches this point, not just once.
        ScoreManager.onLevelEnd();
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g)
    {
        if(state == 0)
            SpineSkeleton.draw(g, skeleton.skeleton);

        // Full-screen darkening layer whose alpha rises to maxAlpha in state 1 and falls to 0 in
        // state 2.
        Bitmap.fillRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, fadeAlpha);

        // The panel bitmap is centered on (panelX, centerY), and the title lines use panelX too,
        // so changing panelX alone slides the whole header.
        Bitmap.draw(g, BitmapCacher.spareBitmap18, panelX - BitmapCacher.spareBitmap18.getWidth()/2, centerY  - BitmapCacher.spareBitmap18.getHeight()/ 2);

        drawText(g, LevelInfo.currentGameMode.name, panelX, GameManager.screenHeight/2 - BitmapCacher.spareBitmap18.getHeight()*0.42f, font, 1.7f);

        drawText(g, "success".toUpperCase(), panelX, GameManager.screenHeight/2 - BitmapCacher.spareBitmap18.getHeight()*0.32f, font, 1.4f);

        for (int i = 0; i < rowY.length; i++)
        {

            // In promo mode the last row, gold, is skipped; labels[4] is never filled in that
            // mode, so drawing it would pass null.
            if(!Game.isSpecialPromo || i!= rowY.length-1)
            {
                Bitmap.draw(g, BitmapCacher.spareBitmap16, columnX, rowY[i]);
                font.drawScaled(g, labels[i], columnX + BitmapCacher.spareBitmap16.getWidth()*0.07f, rowY[i] + BitmapCacher.spareBitmap16.getHeight() / 2 - (font.getLineHeight()/2) * 0.7f, 0.7f);
            }
        }

        // Values start half a panel width right of the label column; cash draws on row 3 and gold
        // on row 4, matching the label order set in onUpdate.
        float valueX = columnX + BitmapCacher.spareBitmap18.getWidth()*0.5f;
        font.drawScaled(g, accuracy +" %", valueX, rowY[0] + BitmapCacher.spareBitmap16.getHeight() / 2 - (font.getLineHeight()/2) * 1.2f, 1.2f);
        font.drawScaled(g, ""+deaths, valueX, rowY[1] + BitmapCacher.spareBitmap16.getHeight() / 2 - (font.getLineHeight()/2) * 1.2f, 1.2f);
        font.drawScaled(g, ""+Time.formatTime(timeLapsed), valueX, rowY[2] + BitmapCacher.spareBitmap16.getHeight() / 2 - (font.getLineHeight()/2) * 1.2f, 1.2f);
        if(!Game.isSpecialPromo)
            font.drawScaled(g, goldEarned+" "+ GameFont.separator, valueX, rowY[4] + BitmapCacher.spareBitmap16.getHeight() / 2 - (font.getLineHeight()/2) * 1.2f, 1.2f);
        font.drawScaled(g, ""+cashEarned, valueX, rowY[3] + BitmapCacher.spareBitmap16.getHeight() / 2 - (font.getLineHeight()/2) * 1.2f, 1.2f);

        if(state == 6)
            continueButton.render(g);

        if(buttonSelector != null && state == 6)
            buttonSelector.render(g);

    }


    @Override
    public void draw(PolygonSpriteBatch g)
    {
        PolygonMap.getInstance().render(g);
    }

    public void drawText(PolygonSpriteBatch g, String text, float cx, float cy, GameFont font, float scale)
    {
        // Centers text on (cx, cy) at the given scale: a measured width of 100 at scale 1.7 puts
        // the left edge 85 units left of cx.
        font.drawTinted(text, g, cx - font.measureWidth(text)/2*scale, cy - (font.getLineHeight()*scale)/2, 255,255,255,255, scale);

    }


    /**
     * Returns the value to show this frame for one stat row. While tickTimer runs after a row
     * finishes, every row holds its current value, which gives a pause between rows. The active
     * row eases toward maxValue with a looping tick sound; once the rounded value reaches maxValue
     * it snaps to it, advances statIndex, swaps the loop for a finish sound and starts the pause.
     */
    public final int animateStat(int index, int maxValue, int currValue)
    {
        if(tickTimer.isRunning())
        {
            if(tickTimer.tick())
            {
                tickTimer.stop();
            }
            return currValue;
        }
        if(index == statIndex)
        {
            // ceil rounds the eased value up, so an integer closing in on maxValue reaches it
            // instead of stalling one below.
            int incr = (int)Math.ceil(Utility.lerp((float)currValue, maxValue, 0.8f));
            if(incr >= maxValue)
            {
                if(index == 6 && !tallyTimer.isRunning() && state == 6)
                    tallyTimer.restart();
                statIndex++;
                SoundManager.stop(367);
                SoundManager.play(368, false);
                tickTimer.restart();
                return (int)maxValue;
            }else{
                // The loop is only started when the stored sound id is not already playing, so
                // calling this every frame does not stack loops.
                if(!SoundManager.isPlaying(367, soundId))
                    soundId = SoundManager.play(367, true);
            }

            return incr;

        }else if(index > statIndex)
        {
            return 0;
        }else{
            return (int)maxValue;
        }
    }

    public final void fadeIn()
    {
        fadeAlpha = (int)Utility.approachValue(fadeAlpha, maxAlpha,3);
    }

    public final void finishFadeIn()
    {
        fadeIn();
        // Once fully darkened, starts the pre-slide delay and the sound delay, fades the music and
        // moves to the slide-in state.
        if(fadeAlpha == maxAlpha)
        {
            slideTimer.restart();
            MusicManager.fadeOut();
            state = 3;
            soundTimer.restart();
        }
    }

    public final void fadeOut()
    {
        fadeAlpha = (int)Utility.approachValue(fadeAlpha, 0,3);
        // Fade-out ends back in the tally state 6.
        if(fadeAlpha == 0)
        {
            state = 6;
        }
    }

    public final void slideToCenter()
    {
        // The panel waits until slideTimer has expired, then eases toward centerX by lerp with
        // factor 0.1 each frame. columnX is computed before panelX moves, so the column lags one
        // frame behind. Within 0.3 of center the button becomes clickable and tallying begins.
        if(!slideTimer.isRunning())
        {
            columnX = panelX - BitmapCacher.spareBitmap16.getWidth()*1.5f;
            panelX = Utility.lerp(panelX, centerX, 0.1f);

            if(Math.abs(panelX-centerX) < 0.3f)
            {
                continueButton.interactive = true;
                state = 6;

            }
        }else{
            if(slideTimer.tick())
            {
                slideTimer.stop();
            }
        }

        // The sound delay runs independently of the slide and plays its sound once, on the frame
        // its timer expires.
        if(soundTimer.tick())
        {
            soundTimer.stop();
            SoundManager.play(370, false);
        }

    }

    public final void slideOffScreen()
    {


            columnX = panelX - BitmapCacher.spareBitmap16.getWidth()*1.5f;
            // Eases toward 1.3 times the screen width and starts the fade-out once within 0.3 of
            // that target.
            panelX = Utility.lerp(panelX, GameManager.screenWidth*1.3f, 0.08f);

            if(Math.abs(panelX-GameManager.screenWidth*1.3f) < 0.3f)
            {
                state = 2;
            }

    }

    public final void tallyStats()
    {
        tickCount++;
        // The rows are called in order 0, 1, 2, then gold (4) and cash (3); because only the row
        // equal to statIndex counts, cash still fills before gold.
        accuracy = animateStat(0, (int)ScoreManager.accuracy.getAccuracy(), accuracy);
        deaths = animateStat(1, ScoreManager.getDeaths(), deaths);
        // The time row counts up to the value captured in onPause, not the live timer.
        timeLapsed = animateStat(2, scoreSnapshot, timeLapsed);
        if(!Game.isSpecialPromo)
            goldEarned = animateStat(4, (int)AreaInfo.levelSelectArea.missionInfo.gold, goldEarned);
        cashEarned = animateStat(3, (int)AreaInfo.levelSelectArea.missionInfo.cash, cashEarned);
    }

    @Override
    public void deallocate()
    {
        Deallocator.deallocateObject(this, null, false);
    }

    @Override
    public void release()
    {
        // A release reached again while this one runs returns at once; the flag is cleared at the
        // end so a later release can proceed.
        if(deallocating) return;
        deallocating = true;
        if(slideTimer != null)
            slideTimer.clearBusy();

        slideTimer = null;
        if(tallyTimer != null)
            tallyTimer.clearBusy();
        tallyTimer = null;
        if(soundTimer != null)
            soundTimer.clearBusy();
        soundTimer = null;
        if(tickTimer != null)
            tickTimer.clearBusy();
        tickTimer = null;

        if(continueButton != null)
            continueButton.disposeBitmaps();
        continueButton = null;
        if(exitTimer != null)
            exitTimer.clearBusy();
        exitTimer = null;

        if(font != null)
            font.dispose();
        font = null;

        if(extraTimer != null)
            extraTimer.clearBusy();
        extraTimer = null;


        // The skeleton is disposed before the SkeletonResources it was built from.
        if(skeleton != null)
        {
            skeleton.dispose();
        }
        skeleton = null;

        if(skeletonResources != null)
        {
            skeletonResources.dispose();
        }
        skeletonResources = null;


        super.release();

        deallocating = false;
    }

    @Override
    public void onAnimationEnd(int id)
    {
        // Any animation end, whatever its id, starts the fade-in.
        state= 1;
    }


    @Override
    public void onPause()
    {
        InputToGameMapper.setEnabled(true);


        // This method dereferences continueButton and skeleton, which onUpdate creates, so
        // onUpdate must run first. From here it sets up a fresh run: it snapshots the time,
        // silences audio, parks the panel at twice the screen width, clears the fade and returns
        // to state 0.
        scoreSnapshot= ScoreManager.getTimerValue();

        SoundManager.stopAll();
        MusicManager.fadeOut();

        continueButton.interactive = false;

        centerX = GameManager.screenWidth/2;

        panelX = GameManager.screenWidth * 2.0f;
        columnX = panelX - BitmapCacher.spareBitmap16.getWidth()*1.5f;
        fadeAlpha = 0;



        state = 0;

        // Caps the darkening at 190 of 255, so the scene behind stays partly visible under the
        // panel.
        maxAlpha = 190;

        skeleton.setAnimation(ScreenLevelClear.missionClearId, 1);


        // Records the mission result and credits its cash and gold to the wallet; each call to
        // onPause credits them again.
        AreaInfo.levelSelectArea.area.replaceSelectedMission(AreaInfo.levelSelectArea.missionInfo);

        PlayerWallet.addCurrency(AreaInfo.levelSelectArea.missionInfo.cash, 1);
        PlayerWallet.addCurrency(AreaInfo.levelSelectArea.missionInfo.gold, 0);

        // A new selector holds only the continue button and preselects it, so the confirm key acts
        // on it without navigation.
        buttonSelector = new ButtonSelector();
        buttonSelector.addObject(continueButton);
        buttonSelector.forceSelect(continueButton);

    }

    @Override
    public void onResume(){

    }

    @Override
    public void onShow() {


    }


    @Override
    public void onUpdate()
    {
        // Builds the objects onPause expects. The font and skeleton resources are loaded only if
        // absent, while the button, skeleton, rows and timers are recreated on every call. A font
        // load failure is printed only with debug logging and leaves font null.
        continueButton = GUIObject.createFrames(2223, (int)(GameManager.screenWidth *0.9f), (int)(GameManager.screenHeight *0.9f), new Bitmap[]{BitmapCacher.spareBitmap12, BitmapCacher.spareBitmap14});

        try {
            if (font == null)
                font = new GameFont("fonts/white/White");
        } catch (IOException e) {
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }


        rowY = new float[5];
        // Rows are spaced by an eighth of the panel height plus 6, and the first row sits 2.5 gaps
        // below the panel top. For a 400-high panel on a 720-high screen: gap 50, rowY[0] = 360 -
        // 200 + 125 = 285, rowY[1] = 341, rowY[2] = 397.
        float gap = BitmapCacher.spareBitmap18.getHeight()/8;
        rowY[0] = GameManager.screenHeight/2 - BitmapCacher.spareBitmap18.getHeight()/2 + gap*2.5f;

        if(skeletonResources == null)
            skeletonResources = new SkeletonResources("Images/GUI/LevelClearScreen/missionClearAnim", 1.0f);

        skeleton = new SpineSkeleton(this, skeletonResources);

        for (int i = 1; i < rowY.length; i++)
        {
            rowY[i] = rowY[i-1] +  gap + 6;
        }
        labels = new String[5];
        labels[0] = "ACCURACY";
        labels[1] = "DEATHS";
        labels[2] = "TIME LAPSED";
        labels[3] = "CASH EARNED";

        if(!Game.isSpecialPromo)
            labels[4] = "GOLD EARNED";


        slideTimer = new Timer(1f);
        tallyTimer = new Timer(50000);
        extraTimer = new Timer(2f);
        exitTimer = new Timer(1f);
        tickTimer = new Timer(1f);
    }


    @Override
    public void onKeyPressed(int keyCode) {
        if(buttonSelector != null)
        {
            buttonSelector.onKeyPressed(keyCode);
            // Key 118 gives press feedback here through onPointerUp, and on release below triggers
            // the exit through onPointerDrag, both at the selected button's screen position.
            if(keyCode == 118 && buttonSelector.getSelectedButton() != null)
                onPointerUp(0, (int) buttonSelector.getSelectedButton().getScreenX(), (int) buttonSelector.getSelectedButton().getScreenY());
        }
    }

    @Override
    public void onKeyReleased(int keyCode) {
        if(buttonSelector != null) {
            buttonSelector.onKeyReleased(keyCode);
            if(keyCode == 118 && buttonSelector.getSelectedButton() != null)
                onPointerDrag(0, (int) buttonSelector.getSelectedButton().getScreenX(), (int) buttonSelector.getSelectedButton().getScreenY());

        }

    }

    @Override
    public void onPointerMoved(int x, int y)
    {
        if(buttonSelector != null)
        {
            // Pointer movement reaches the selector as onKeyRepeat.
            buttonSelector.onKeyRepeat(x, y);
        }
    }

    /**
     * Passes 0 and null to Screen; all setup happens in onUpdate and onPause.
     */
    protected ScreenSideMissionLevelCompleteBoss()
    {
        super(0, null);
    }

}
