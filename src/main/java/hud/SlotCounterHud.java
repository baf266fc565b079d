/*
 * Drives a Spine wave HUD through two chains of animations and shows a countdown of up to three
 * digits on its slots. begin starts a timer and the timer intro. Completion callbacks then step
 * through to timerReady, which records a threshold, and on into a looping count animation. update
 * shows the remaining seconds once they fall below that threshold. When the timer finishes, update
 * switches to timerEnd, after which the wave intro shows Clock.getCount() plus one. Nothing is
 * drawn until start has been called.
 */
package hud;

import game.Clock;
import util.BoosterMap;
import util.SkeletonListener;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSession;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.SpineAnimator;

public class SlotCounterHud implements SkeletonListener {
    public SpineAnimator skeleton;
    public Timer timer;
    public boolean waiting;         // true until first start()
    public Vector22 layoutPosition;
    public Slot hundredsSlot;
    public Slot tensSlot;
    public Slot onesSlot;
    /**
     * This is set at timerReady to the whole seconds left at that moment; the digits change only
     * once the remaining time drops below it.
     */
    public int threshold;
    public boolean finished = false;
    /**
     * begin seeds this with 999, so the first displayed value differs from it and plays the tick
     * sound.
     */
    public int lastValue;
    /**
     * While this is true, completion callbacks are ignored and the chain stays on its current
     * animation.
     */
    public boolean paused;
    public BoosterMap hundredsAttachments;
    public BoosterMap tensAttachments;
    public BoosterMap onesAttachments;

    public SlotCounterHud() {
        GameAssets.loadWaveHudAnim();
        SoundManager.init();
        skeleton = new SpineAnimator(this, GameAssets.waveHudAnim);

        waiting = true;

        layoutPosition = new Vector22();

        // Cache slot lookups & attachments-by-index
        hundredsSlot = skeleton.spineSkeleton.c(0 + "");
        tensSlot = skeleton.spineSkeleton.c(1 + "");
        onesSlot = skeleton.spineSkeleton.c(2 + "");
        hundredsAttachments = new BoosterMap();

        tensAttachments = new BoosterMap();
        onesAttachments = new BoosterMap();
        loadDigitAttachments(hundredsSlot, hundredsAttachments);
        loadDigitAttachments(tensSlot, tensAttachments);
        loadDigitAttachments(onesSlot, onesAttachments);
    }

    public void resetSkeleton() {
        skeleton.reset();
    }


    @Override
    public void animationEventOfSkeleton(int trackEntry, float time, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackEntry, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackEntry) {
        // The wave chain runs waveIn, waveShow, waveHold, waveOut, then waveIdle set with -1. The
        // timer chain runs timerIn, timerShow, timerHold, timerReady, timerCountStart, then
        // timerCountLoop, which update replaces with timerEnd.
        if (paused) { return; }
        if (trackEntry == AnimationIds.WaveHud.waveIn) {
            skeleton.setAnimation(AnimationIds.WaveHud.waveShow, 1);
            return;
        }
        if (trackEntry == AnimationIds.WaveHud.waveShow) {
            skeleton.setAnimation(AnimationIds.WaveHud.waveHold, 1);
            return;
        }
        if (trackEntry == AnimationIds.WaveHud.waveHold) {
            skeleton.setAnimation(AnimationIds.WaveHud.waveOut, 1);
            return;
        }
        if (trackEntry == AnimationIds.WaveHud.waveOut) {
            skeleton.setAnimation(AnimationIds.WaveHud.waveIdle, -1);
            return;
        }
        if (trackEntry == AnimationIds.WaveHud.timerIn) {
            skeleton.setAnimation(AnimationIds.WaveHud.timerShow, 1);
            return;
        }
        if (trackEntry == AnimationIds.WaveHud.timerShow) {
            skeleton.setAnimation(AnimationIds.WaveHud.timerHold, 1);
            return;
        }
        if (trackEntry == AnimationIds.WaveHud.timerHold) {
            skeleton.setAnimation(AnimationIds.WaveHud.timerReady, 1);
            return;
        }

        if (trackEntry == AnimationIds.WaveHud.timerReady) {
            skeleton.setAnimation(AnimationIds.WaveHud.timerCountStart, 1);
            // This reads the timer created by begin, so begin must have run before this step
            // completes.
            threshold = remainingSeconds();
            GameSession.onWaveTimerStarted();
            return;
        }
        if (trackEntry == AnimationIds.WaveHud.timerCountStart) {
            skeleton.setAnimation(AnimationIds.WaveHud.timerCountLoop, -1);
            return;
        }
        if (trackEntry == AnimationIds.WaveHud.timerEnd) {
            skeleton.setAnimation(AnimationIds.WaveHud.waveIn, 1);
            startCounting();
            GameSession.onWaveTimerEnded();
            return;
        }

    }


    // — Timer & Counter Control —

    // returns the remaining time, truncated to a whole number
    public final int remainingSeconds() {
        // Example: a duration of 30 with 12.4 elapsed leaves 17.6, returned as 17.
        int timeElapsed = (int) (timer.getDuration() - timer.getElapsed());
        return timeElapsed;
    }

    public final void loadDigitAttachments(Slot slot, BoosterMap bucket) {
        for (int i = 0; i < 10; i++) {
            // For each digit from 0 to 9, the attachment named by that digit is fetched for this
            // slot and stored under the integer key.
            Attachment att = skeleton.spineSkeleton.d(slot.g().c(), "" + i);
            bucket.put(i, att);
        }
    }

    public final boolean isCountingState() {
        return skeleton.currentAnimation == AnimationIds.WaveHud.timerCountStart
                || skeleton.currentAnimation == AnimationIds.WaveHud.timerCountLoop
                || skeleton.currentAnimation == AnimationIds.WaveHud.timerEnd;
    }

    public void draw(PolygonSpriteBatch batch) {
        if (waiting) { return; }
        SpineAnimator.drawSkeleton(batch, skeleton.spineSkeleton);
    }

    public final void showNumber(int n) {
        Attachment hAtt = null;
        Attachment tAtt = null;
        Attachment oAtt = null;
        // Digits fill the slots from the left: 7 shows in the hundreds slot alone, 47 puts 4 there
        // and 7 in the tens slot, and 305 fills all three.
        if (n < 10) {
            hAtt = (Attachment) hundredsAttachments.get(n);
            hundredsSlot.setAttachment(hAtt);
            tensSlot.setAttachment(null);
            onesSlot.setAttachment(null);
        } else if (n < 100) {
            int t = n / 10;
            int o = n % 10;
            hAtt = (Attachment) hundredsAttachments.get(t);
            hundredsSlot.setAttachment(hAtt);
            tAtt = (Attachment) tensAttachments.get(o);
            tensSlot.setAttachment(tAtt);
            onesSlot.setAttachment(null);
        } else {
            // Values above 999 are clamped, so 1234 shows as 999.
            if (n > 999) { n = 999; }
            int h = n / 100;
            int t = (n % 100) / 10;
            int o = n % 10;
            hAtt = (Attachment) hundredsAttachments.get(h);
            hundredsSlot.setAttachment(hAtt);
            tAtt = (Attachment) tensAttachments.get(t);
            tensSlot.setAttachment(tAtt);
            oAtt = (Attachment) onesAttachments.get(o);
            onesSlot.setAttachment(oAtt);
        }
    }

    // centers the counter on the screen
    public final void updatePosition() {
        layoutPosition.x = GameManager.frameCounter * 0.5f;
        layoutPosition.y = GameManager.stateCounter * 0.5f;
    }

    public final void startCounting() {
        skeleton.setAnimation(AnimationIds.WaveHud.waveIn, 1);
        int s = Clock.getCount() + 1;

        showNumber(s);
    }

    public void start() {

        if (!waiting) { return; }
        waiting = false;
        startCounting();
    }

    public void begin(float s) {
        // This replaces any running timer; the digits are untouched until the chain reaches the
        // counting states.
        timer = new Timer(s);
        timer.start();
        lastValue = 999;
        skeleton.setAnimation(AnimationIds.WaveHud.timerIn, 1);
    }

    // — Update & Draw Calls —

    public void update() {
        // Clearing the timer means timerEnd is set only once, and counting stops until the next
        // begin.
        if (timer != null) {
            if (timer.hasFinished()) {
                skeleton.setAnimation(AnimationIds.WaveHud.timerEnd, 1);
                timer = null;
            }
        }
        if (timer != null && isCountingState()) {
            int r = remainingSeconds();
            // Example: with threshold 30, a remaining time of 29.8 gives 29, which is shown and
            // plays sound 367 once; later frames at 29 only redraw it.
            if (r < threshold) {
                if (r != lastValue) {
                    SoundManager.play(367, false);
                }
                showNumber(r);
                lastValue = r;

            }
        }

        // The position is recomputed and pushed into the skeleton every frame, before the
        // skeleton's own update.
        updatePosition();
        applyPosition();
    }

    public final void applyPosition() {
        skeleton.spineSkeleton.A(layoutPosition.x);
        skeleton.spineSkeleton.B(layoutPosition.y);
        skeleton.update();
    }
}
