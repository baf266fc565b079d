/*
 * Slides an upper image and a lower image toward each other until they close over the screen, then
 * later slides them apart again. State 0 moves both by 15 units per update until each reaches its
 * closed target and the timer started at load has finished, then switches to state 1, which keeps
 * them in place. State 2 is set from outside; it moves both back out and ends in state 3.
 */
package app.transition;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.Bitmap;

public class ShutterTransition extends TransitionBase {
	public Bitmap upperImage, lowerImage;
	public float
			upperStart,
			upperTarget,
			upperPos,

			lowerStart,
			lowerTarget,
			lowerPos;

	public Timer fadeTimer;
	public boolean disposing=false;

	public ShutterTransition() {
		super();

		// The bitmaps must be stored before initialize, because loadResources copies them and
		// setState(0) reads their heights.
		GameAssets.puffBitmap = new Bitmap("Images/GUI/playerDieScreen/upperShutter.png");
		GameAssets.fogBitmap = new Bitmap("Images/GUI/playerDieScreen/downShutter.png");
		initialize();

		state = 0;
	}
	
	// disposes the images and the timer
	@Override
	public void unlock() {
        if (disposing) {
            return;
        }
        disposing = true;
		// These are the same bitmap objects that GameAssets holds, and the constructor loads new
		// ones for each instance.
		if (upperImage != null) upperImage.dispose(); upperImage = null;
		if (lowerImage != null) lowerImage.dispose(); lowerImage = null;

		if (fadeTimer != null) fadeTimer.reset(); fadeTimer = null;

		super.unlock();
		disposing = false;
    }
	// called by dispose()
	@Override
	public void releaseResources() {
		upperImage = null;
		lowerImage = null;
	}
	// called by initialize()
	@Override
	public void loadResources() {
		upperImage = GameAssets.puffBitmap;
		lowerImage = GameAssets.fogBitmap;

		setState(0);

		disposed = false;

		fadeTimer = new Timer(.5f);
		fadeTimer.start();
	}

	@Override
	public void onDraw(final PolygonSpriteBatch batch) {
		// Each position is mapped through interpolate between its start and target, then drawn at
		// x = 0.
		float offsetY = this.interpolate(this.upperStart, this.upperTarget, this.upperPos);
		Bitmap.draw(batch, this.upperImage, 0.0f, offsetY);

		offsetY = this.interpolate(this.lowerStart, this.lowerTarget, this.lowerPos);
		Bitmap.draw(batch, this.lowerImage, 0.0f, offsetY);
	}

	@Override
	public void onStateChanged(final int state) {
		switch (state) {
		case 0: {
			this.setClosedPositions();
			break;
		}
		case 1: {
			// Only start and target change here. upperPos and lowerPos keep their closed values,
			// so state 2 moves the images from where state 0 left them.
			this.setOpenPositions();
		}
		}
	}

	@Override
	public void onUpdate() {
		switch (this.getState()) {
		case 0: {
			this.upperPos += 15.0f;
			if (this.upperPos > this.upperTarget) {
				this.upperPos = this.upperTarget;
			}
			this.lowerPos -= 15.0f;
			if (this.lowerPos < this.lowerTarget) {
				this.lowerPos = this.lowerTarget;
			}
			// Both images must have arrived and the timer must have finished, so the closed state
			// lasts at least as long as the timer counts from load.
			if (this.upperPos == this.upperTarget && this.lowerPos == this.lowerTarget && fadeTimer.isFinished()) {
				this.setState(1);
			}
			break;
		}
		case 2: {
			this.upperPos -= 15.0f;
			if (this.upperPos < this.upperTarget) {
				this.upperPos = this.upperTarget;
			}
			this.lowerPos += 15.0f;
			if (this.lowerPos > this.lowerTarget) {
				this.lowerPos = this.lowerTarget;
			}
			if (this.upperPos == this.upperTarget && this.lowerPos == this.lowerTarget) {
				this.setState(3);
			}
		}
		}
	}

	public final float interpolate(float start, float target, float progress) {
		// Orders the two ends so that low is the smaller and start becomes the larger. It then
		// scales the MathUtil.approach result over that range, counting up from low.
		final float low = (start < target) ? start : target;
		if (low == start) {
			start = target;
		}
		final float range = start - low;
		progress = MathUtil.approach(low, start, progress);
		start = low + progress * range;
		return start;
	}

	public final void setClosedPositions() {
		// Example with a height of 450: the upper image starts at -675 and closes at -100. That
		// distance of 575 takes 39 updates at 15 each, with the last one clamped.
		this.upperStart = -this.upperImage.getHeight() - this.upperImage.getHeight() / 2;
		this.upperTarget = 0.0f - this.upperImage.getHeight() / 4.5f;
		this.upperPos = this.upperStart;
		// The lower image starts half its height below the screen and closes a quarter of its
		// height short of being fully shown.
		this.lowerStart = GameManager.screenHeight + this.lowerImage.getHeight() / 2;
		this.lowerTarget = GameManager.screenHeight - this.lowerImage.getHeight() + this.lowerImage.getHeight() / 4;
		this.lowerPos = this.lowerStart;
	}

	public final void setOpenPositions() {
		this.upperStart = 0.0f - this.upperImage.getHeight() / 4.5f;
		this.upperTarget = -this.upperImage.getHeight() - this.upperImage.getHeight() / 2;
		this.lowerStart = GameManager.screenHeight - this.lowerImage.getHeight() + this.lowerImage.getHeight() / 4;
		this.lowerTarget = GameManager.screenHeight + this.lowerImage.getHeight() / 2;
	}
}
