/*
 * The wave banner runs as a chain of Spine animations, where each completed animation in
 * animationComplete starts the next. start shows the wave number (retry count plus one) through
 * waveIn, wave, waveOut, waveInSmall and waveSmall. startTimer moves on through waveOutSmall and
 * the waveComplete steps to nextWaveIn, which records waveTarget and resumes the score timer.
 * update then writes the falling seconds into three digit slots during the countdown animations.
 * When the timer reports true from tick(), nextWaveOut ends the countdown and starts the next
 * banner, pausing the score timer.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;

/**
 * HUD component responsible for displaying wave countdown and wave events.
 * Uses a Spine skeleton for animations and a 3-digit slot system
 * for displaying the countdown timer.
 */
public class HUDWaveInfo implements AnimationEventListener {

    public Timer timer;

    public SpineSkeleton skeleton;

    public boolean idle;
    public boolean stopped;

    public Point digitPos;

    public Slot onesSlot;
    public Slot tensSlot;
    public Slot hundredsSlot;

    public int lastDisplayed;
    public int waveTarget;

    public DictionaryKeyValue<Integer, Attachment> onesDigits;
    public DictionaryKeyValue<Integer, Attachment> tensDigits;
    public DictionaryKeyValue<Integer, Attachment> hundredsDigits;

    public HUDWaveInfo() {
        // The wave skeleton data and HUD sounds must be loaded before the SpineSkeleton is built
        // from BitmapCacher.waveSkeleton.
        BitmapCacher.loadWaveSkeleton();
        SoundManager.loadHudSounds();

        skeleton = new SpineSkeleton(this,BitmapCacher.waveSkeleton);

        idle = true;
        digitPos = new Point();

        onesSlot = skeleton.skeleton.findSlot("0");
        tensSlot = skeleton.skeleton.findSlot("1");
        hundredsSlot = skeleton.skeleton.findSlot("2");

        onesDigits = new DictionaryKeyValue<>();
        tensDigits = new DictionaryKeyValue<>();
        hundredsDigits = new DictionaryKeyValue<>();

        // Each slot gets its own map because attachments are looked up by that slot's index.
        loadDigits(onesSlot, onesDigits);
        loadDigits(tensSlot, tensDigits);
        loadDigits(hundredsSlot, hundredsDigits);
    }

    /**
     * Whole seconds left, for example a 10-second duration with 3 elapsed gives 7; timer must be
     * set by startTimer first.
     */
    public final int getRemainingSeconds() {
        return (int) (timer.getDuration() - timer.getElapsedSecondsInt());
    }

    /**
     * Stores the attachment named "0" to "9" in the given slot under the matching integer key 0 to
     * 9.
     */
    public final void loadDigits(Slot slot, DictionaryKeyValue<Integer, Attachment> digits) {
        for(int i=0;i<10;i++)
        {
            Attachment attachment = skeleton.skeleton.getAttachment(slot.getData().getIndex(), ""+i);
            digits.put(i, attachment);
        }
    }

    public final boolean isCountdownState() {

        // True during nextWaveIn, nextWave and nextWaveOut, the only animations in which update
        // writes countdown digits.
        return skeleton.animationId == Constants.HUD_WAVE_COUNT.nextWaveIn || skeleton.animationId == Constants.HUD_WAVE_COUNT.nextWave || skeleton.animationId == Constants.HUD_WAVE_COUNT.nextWaveOut;
    }

    public void draw(PolygonSpriteBatch g) {
        // Nothing is drawn until start has cleared idle.
        if(idle)
            return;

        SpineSkeleton.draw(g,skeleton.skeleton);
    }

    public void deallocate() {
        skeleton.dispose();
    }

    public final void setDisplayedNumber(int n) {

        // Below 10 only onesSlot shows a digit and the other two slots are emptied.
        if (n < 10) {

            Attachment one = onesDigits.get(n);
            onesSlot.setAttachment(one);
            tensSlot.setAttachment(null);
            hundredsSlot.setAttachment(null);
        }
        else if (n < 100) {

            // Digits are split with division and remainder: for 47, digit 4 goes to onesSlot and 7
            // to tensSlot.
            int tens = n / 10;
            int ones = n % 10;
            Attachment one = onesDigits.get(tens);
            onesSlot.setAttachment(one);
            Attachment ten = tensDigits.get(ones);
            tensSlot.setAttachment(ten);
            hundredsSlot.setAttachment(null);
        }
        else {
            // Values above 999 are shown as 999; 347 splits into 3, 4 and 7 for onesSlot, tensSlot
            // and hundredsSlot in that order.
            if (n > 999) n = 999;

            int hundreds = n / 100;
            int tens = (n % 100) / 10;
            int ones = n % 10;

            Attachment one = onesDigits.get(hundreds);
            onesSlot.setAttachment(one);
            Attachment ten = tensDigits.get(tens);
            tensSlot.setAttachment(ten);

            Attachment hundred = hundredsDigits.get(ones);
            hundredsSlot.setAttachment(hundred);
        }
    }

    public final void updatePosition() {

        digitPos.x = GameManager.frameRate * 0.5f;
        digitPos.y = GameManager.screenHeight * 0.5f;
    }

    public final void showNextWave() {

        skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveIn,1);
        // The number shown is the retry count plus one, so 0 retries shows 1.
        setDisplayedNumber(PlayerProfile.getRetryCount() + 1);
    }

    public void start() {

        // Repeated calls do nothing until idle is set again, so the chain is started only once.
        if(idle) {
            idle = false;
            showNextWave();
        }
    }

    public void startTimer(float time) {

        timer = new Timer(time);
        timer.restart();

        // 999 differs from any value update can show below it, so the first countdown value plays
        // the tick sound.
        lastDisplayed = 999;
        skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveOutSmall,1);
    }

    @Override
    public void animationComplete(int animationID) {

        // While stopped is true, completions are ignored and the chain stays on its current
        // animation.
        if(stopped)
            return;

        if (animationID == Constants.HUD_WAVE_COUNT.waveIn) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.wave,1);
        }
        else if (animationID == Constants.HUD_WAVE_COUNT.wave) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveOut,1);
        }
        else if (animationID == Constants.HUD_WAVE_COUNT.waveOut) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveInSmall,1);
        }
        else if (animationID == Constants.HUD_WAVE_COUNT.waveInSmall) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveSmall,-1);
        }
        else if (animationID == Constants.HUD_WAVE_COUNT.waveOutSmall) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveCompleteIn,1);
        }
        else if (animationID == Constants.HUD_WAVE_COUNT.waveCompleteIn) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveComplete,1);
        }
        else if (animationID == Constants.HUD_WAVE_COUNT.waveComplete) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveCompleteOut,1);
        }
        else if (animationID == Constants.HUD_WAVE_COUNT.waveCompleteOut) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.nextWaveIn,1);
            // waveTarget is taken when the countdown animations begin, and update only draws
            // values below it.
            waveTarget = getRemainingSeconds();

            ScoreManager.resumeTimer();
        }
        else if (animationID == Constants.HUD_WAVE_COUNT.nextWaveIn) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.nextWave,-1);
        }
        else if (animationID == Constants.HUD_WAVE_COUNT.nextWaveOut) {
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.waveIn,1);
            showNextWave();

            ScoreManager.pauseTimer();
        }
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateChanged(int i, int i1) {

    }

    public void update() {

        // Once tick() reports true the countdown ends, timer is dropped and the checks below are
        // skipped until startTimer runs again.
        if (timer != null && timer.tick()) {

            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.nextWaveOut,1);
            timer = null;
        }

        if (timer != null && isCountdownState()) {

            int time = getRemainingSeconds();

            // The digits are set every frame while below waveTarget, but the sound plays only when
            // the second value changes.
            if(time < waveTarget) {

                if(time != lastDisplayed){
                    SoundManager.playSound(367, false );

                }
                setDisplayedNumber(time);
                lastDisplayed = time;
            }
        }

        updatePosition();
        applyPosition();
    }

    /**
     * Position is applied before skeleton.update so the update uses the new coordinates.
     */
    public final void applyPosition() {

        skeleton.skeleton.setX(digitPos.x);
        skeleton.skeleton.setY(digitPos.y);
        skeleton.update();
    }
}
