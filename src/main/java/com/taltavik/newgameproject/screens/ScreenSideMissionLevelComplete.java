/*
 * Plays the side-mission completion sequence: a mission-clear spine animation, a darkening fade, a
 * stats panel sliding in from the right, row-by-row counting of the mission's stats, and a
 * continue button that opens equipment before ScreenLevelClear's game flag is set. onUpdate builds
 * the button, font, rows, skeleton and timers. onPause resets the sequence and credits the
 * mission's cash and gold; it has to run after onUpdate because it uses the button and the
 * skeleton. onEnter advances the phase field every frame and drawOverlay draws according to it,
 * with slide positions held in statics shared by all instances.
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
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.io.IOException;

public class ScreenSideMissionLevelComplete extends Screen {
	public Timer delayTimer;
	public Timer tallyTimer;
	public Timer statTimer;

	public GUIObject continueButton;
	public String[] rowLabels;
	public float[] rowY;
	/**
	 * Sequence step: 0 is the mission animation, 1 fade in, 3 slide in, 6 tally and wait, 4 slide
	 * out and 2 fade out, which returns to 6. onAnimationEnd moves the sequence from 0 to 1.
	 */
	public int phase;
	public static Bitmap backgroundBitmap;
	/**
	 * slideX is the panel's centre x, rowX trails it by 1.5 stat-row widths, and centerX is the
	 * rest position. onPause resets all of them except centerY, which is computed once when the
	 * class loads.
	 */
	public static float slideX, rowX, centerY = GameManager.screenHeight / 2;
	public static int maxAlpha = 190;

	public int alpha;
	public int waveCount;
	public int accuracy;
	public int killCount;
	public int deathCount;
	public int cashEarned;
	public int goldEarned;
	public static float centerX = GameManager.frameRate / 2;
	/**
	 * The stat row currently counting; rows before it show their final values and rows after it
	 * show 0.
	 */
	public int tallyIndex;
	public int tallyCount;
	public long soundId;
	public Timer soundTimer;
	public Timer exitTimer;
	public GameFont font;
	public Timer idleTimer;
	public SpineSkeleton missionSkeleton;
	public SkeletonResources missionResources;

	protected ScreenSideMissionLevelComplete() {
		super(0, null);
	}

	/**
	 * Each call creates a new button, skeleton, row arrays and set of timers, while the font and
	 * the skeleton resources are created only when missing. A font load failure leaves font null
	 * and is printed only with debug logging.
	 */
	@Override
	public void onUpdate() {
		continueButton = GUIObject.createFrames(2223, (int) (GameManager.frameRate * 0.9f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[] {BitmapCacher.continueButtonNormal, BitmapCacher.continueButtonPressed});
		try {
			if(font == null)
				font = new GameFont("fonts/white/White");
		} catch (IOException e) {
			if(Game.isDebugLogging)
				e.printStackTrace();
		}
		rowY = new float[6];
		// The panel height is split into eleven rows. The first row starts 3.5 row heights below
		// the panel top, and each following row is rowHeight + 7 lower. With screen height 720 and
		// a 440-high panel, rowHeight is 40, rowY[0] is 360 - 220 + 140 = 280 and rowY[1] is 327.
		float rowHeight = BitmapCacher.missionPanelBitmap.getHeight() / 11;
		rowY[0] = GameManager.screenHeight / 2 - BitmapCacher.missionPanelBitmap.getHeight() / 2 + 3.5f * rowHeight;
		for (int i = 1; i < rowY.length; i++) rowY[i] = rowY[i - 1] + rowHeight + 7;

		if(missionResources == null)
			missionResources = new SkeletonResources("Images/GUI/LevelClearScreen/missionClearAnim", 1.0f);
		missionSkeleton = new SpineSkeleton(this, missionResources);

		rowLabels = new String[6];
		rowLabels[0] = "NO. OF WAVES";
		rowLabels[1] = "ACCURACY";
		rowLabels[2] = "ENEMIES KILLED";
		rowLabels[3] = "DEATHS";
		rowLabels[4] = "CASH EARNED";
		// In special promo rowLabels[5] stays null, and drawOverlay skips the last row to match.
		if(!Game.isSpecialPromo)
			rowLabels[5] = "GOLD EARNED";

		delayTimer = new Timer(1.0f);
		tallyTimer = new Timer(50000.0f);
		idleTimer = new Timer(2.0f);
		exitTimer = new Timer(1.0f);
		statTimer = new Timer(0.5f);
		soundTimer = new Timer(1.0f);

	}

	/**
	 * Disposes the shared static background bitmap, if one is set, and clears the field.
	 */
	public static void releaseBackground() {
		if (backgroundBitmap != null) backgroundBitmap.dispose();
		backgroundBitmap = null;
	}
		@Override
	public void onPointerUp(int pointerId, int x, int y) {
			// A press only shows the pressed frame and plays a sound; the exit itself happens in
			// onPointerDrag.
			if(continueButton.containsPoint(x, y)){
				continueButton.nextFrame();
				SoundManager.playSound(157, false);
			}
	}

	@Override
	public void onPointerDrag(int pointerId, int x, int y) {
		// Commits the continue action: restarts exitTimer, which onEnter watches, opens equipment
		// through ScreenGameOver and disables the selector's input. buttonSelector is the one
		// onPause builds.
		if (continueButton.containsPoint(x, y)) {

				continueButton.nextFrame();
				exitTimer.restart();
				ScreenGameOver.openEquipment();
				buttonSelector.disableInput();

		}
	}
	
	@Override
	public void onEnter() {
		if(buttonSelector != null)
			buttonSelector.update();
		// Once exitTimer fires, the flag is set and the frame returns without running the phase
		// logic or ScoreManager.onLevelEnd.
		if (exitTimer.tick()) {
			exitTimer.stop();
			ScreenLevelClear.setGameFlagOn();
			return;
		}
		CollisionManager.resolveCollisions();
		
		switch (phase) {
			case 0:
				// Phase 0 keeps the mission skeleton centred and animating until its animation end
				// moves the sequence on.
				missionSkeleton.skeleton.setX(GameManager.frameRate/2);
				missionSkeleton.skeleton.setY(GameManager.screenHeight/2);
				missionSkeleton.update();
				break;
			case 1: phaseIntro(); break;
			case 2: phaseFadeOut(); break;
			case 3: phaseSlideIn(); break;
			case 4: phaseSlideOut(); break;
			case 6: {
				if(tallyIndex == -1 )
					tallyIndex ++;
				// tallyTimer firing ends the wait and starts the slide out; counting continues
				// only while tallyTimer is not running.
				if (tallyTimer.tick()) {
					phase = 4;
					SoundManager.playSound(369, false);
				}
				if (!tallyTimer.isRunning()) phaseTally();
				break;
			}
		}
		
		ScoreManager.onLevelEnd();
	}

	/**
	 * Centres the text horizontally by its scaled width and vertically by half its scaled line
	 * height, and draws it in opaque white.
	 */
	public void drawCenteredText(PolygonSpriteBatch g, String text, float x, float y, GameFont f, float scale) {
		f.drawTinted(text, g, x - f.measureWidth(text) / 2 * scale, y - f.getLineHeight() * scale / 2, 255, 255, 255, 255, scale);
	}
	
	// counts the stat row at tallyIndex up towards targetValue; earlier rows show their target, later rows zero
	private int tallyValue(int tallyIndex, int targetValue, int currentValue) {
		// After a row finishes, statTimer holds every row at its current value until the pause
		// ends.
		if (statTimer.isRunning()) {
			if (statTimer.tick()) statTimer.stop();
			return currentValue;
		}
		if (tallyIndex == this.tallyIndex) {
			// The counting row steps toward its target through Utility.lerp with factor 0.8,
			// rounded up. Reaching the target advances tallyIndex, replaces the looping count
			// sound with a finishing sound and starts the statTimer pause.
			int value = (int) Math.ceil(Utility.lerp(currentValue, targetValue, 0.8f));
			
			if (value >= targetValue) {
				if (tallyIndex == 7) {
					if (!tallyTimer.isRunning() && phase == 6) tallyTimer.restart();
				}
				this.tallyIndex++;
				
				SoundManager.stopSound(367);
				SoundManager.playSound(368, false);
				statTimer.restart();
				return targetValue;
			} else {
				// The looping sound starts only when its previous instance is no longer playing,
				// so it is not restarted every frame.
				if (!SoundManager.isPlaying(367, soundId)) soundId = SoundManager.playSound(367, true);
				return value;
			}
		} else if (tallyIndex > this.tallyIndex) return 0;
		return targetValue;
	}
	
	private void stepAlpha() {
		alpha = (int) Utility.approachValue(alpha, maxAlpha, 3);
	}
	
	private void phaseIntro() {
		// Once alpha reaches maxAlpha, this starts the delay before the slide, fades the music and
		// starts the timer for the slide-in sound.
		stepAlpha();
		if (alpha == maxAlpha) {
			delayTimer.restart();
			
			MusicManager.fadeOut();

			phase = 3;
			soundTimer.restart();
		}
	}
	
	//Phase-2
	private void phaseFadeOut() {
		alpha = (int) Utility.approachValue(alpha, 0, 3);
		if (alpha == 0) phase = 6;
	}
	
	//Phase-3
	private void phaseSlideIn() {
		// Waits for delayTimer to run out, then eases slideX toward centerX with factor 0.1 while
		// rowX trails behind. Within 0.3 units of the centre the button becomes interactive and
		// counting begins.
		if (!delayTimer.isRunning()) {
			rowX = slideX - (BitmapCacher.statRowBitmap.getWidth() * 1.5f);
			slideX = Utility.lerp(slideX, centerX, 0.1f);
			if (Math.abs(slideX - centerX) < 0.3f) {
				continueButton.interactive = true;
				phase = 6;
			}
		} else if (delayTimer.tick()) delayTimer.stop();
		
		if (soundTimer.tick()) {
			soundTimer.stop();
			SoundManager.playSound(370, false);
		}
	}
	
	//Phase-4
	private void phaseSlideOut() {
		// Eases the panel off toward 1.3 times GameManager.frameRate, then hands over to the fade
		// out.
		rowX = slideX - (BitmapCacher.statRowBitmap.getWidth() * 1.5f);
		slideX = Utility.lerp(slideX, GameManager.frameRate * 1.3f, 0.08f);
		
		if (Math.abs(slideX - (GameManager.frameRate * 1.3f)) < 0.3f) {
			phase = 2;
		}
	}
	
	//Phase-6
	private void phaseTally() {
		// Recomputes every row each frame, and tallyValue decides which row counts and what the
		// others show. Waves use the profile's retry count and kills use the sum of ScoreManager's
		// unseen and item counts.
		tallyCount ++;
		waveCount = tallyValue(0, PlayerProfile.getRetryCount(), waveCount);
		accuracy = tallyValue(1,  (int)ScoreManager.accuracy.getAccuracy(), accuracy);
		
		killCount = tallyValue(2, (int) (ScoreManager.getUnseenCount() + ScoreManager.getItemCount()), killCount);
		
		deathCount = tallyValue(3, ScoreManager.getDeaths(), deathCount);

		cashEarned = tallyValue(4, (int) AreaInfo.levelSelectArea.missionInfo.cash, cashEarned);
		goldEarned = tallyValue(5, (int) AreaInfo.levelSelectArea.missionInfo.gold, goldEarned);

		
	}

	@Override
	public void onKeyPressed(int keyCode){
		if (buttonSelector != null) {
			buttonSelector.onKeyPressed(keyCode);
			// Key 118 presses the selected button through onPointerUp, and its release commits
			// through onPointerDrag, matching a tap followed by a drag.
			if (keyCode == 118) {
				if(buttonSelector.getSelectedButton() != null){
					onPointerUp(0, (int) buttonSelector.getSelectedButton().getScreenX(),(int) buttonSelector.getSelectedButton().getScreenY());
				}
			}
		}
	}

	@Override
	public void onKeyReleased(int keyCode){
		if (buttonSelector != null) {
			buttonSelector.onKeyReleased(keyCode);
			if (keyCode == 118) {
				if(buttonSelector.getSelectedButton() != null){
					onPointerDrag(0, (int) buttonSelector.getSelectedButton().getScreenX(),(int) buttonSelector.getSelectedButton().getScreenY());
				}
			}
		}
	}

	@Override
	public void onPointerMoved(int x, int y) {
		if (buttonSelector != null) {
			buttonSelector.onKeyRepeat(x, y);
		}
	}

	@Override
	public void onAnimationEnd(int animID) {
		// Any animation end moves the sequence to phase 1; missionSkeleton is the only skeleton
		// this screen creates.
		phase = 1;

	}

	@Override
	public void draw(PolygonSpriteBatch g) {
		PolygonMap.getInstance().render(g);

	}
	
	@Override
	public void drawOverlay(PolygonSpriteBatch g) {
		// The mission skeleton is drawn only in phase 0 and sits under the black overlay, whose
		// alpha the fade phases drive.
		if(phase == 0)
			SpineSkeleton.draw(g, missionSkeleton.skeleton);
		Bitmap.fillRect(g, 0,000,GameManager.frameRate, GameManager.screenHeight, 	0, 0, 0, alpha);

		// The panel, the title and SUCCESS follow slideX, while the rows follow rowX; values are
		// drawn half a panel width to the right of rowX.
		Bitmap.drawBitmap(g, BitmapCacher.missionPanelBitmap, slideX - BitmapCacher.missionPanelBitmap.getWidth() / 2, centerY - BitmapCacher.missionPanelBitmap.getHeight() / 2);

		drawCenteredText(g, LevelInfo.currentLevel.name, slideX, GameManager.screenHeight / 2 - BitmapCacher.missionPanelBitmap.getHeight() * 0.42f, font, 1.7f);
		drawCenteredText(g, "Success".toUpperCase(), slideX, GameManager.screenHeight / 2 - BitmapCacher.missionPanelBitmap.getHeight() * 0.32f, font, 1.4f);

		for (int i = 0; i < rowY.length; i++) {
			if(Game.isSpecialPromo && i == rowY.length -1)
				continue;
			Bitmap.drawBitmap(g, BitmapCacher.statRowBitmap, rowX, rowY[i]);
			font.drawScaled(g, rowLabels[i], rowX + BitmapCacher.statRowBitmap.getWidth() * 0.07f, rowY[i] + BitmapCacher.statRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * 0.7f, 0.7f);
		}


		float fontScale = 1.2f;
		float textX = rowX + BitmapCacher.missionPanelBitmap.getWidth() * 0.5f;
		font.drawScaled(g, waveCount + "", textX, rowY[0] + BitmapCacher.statRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * fontScale, fontScale);
		font.drawScaled(g, accuracy + " %", textX, rowY[1] + BitmapCacher.statRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * fontScale, fontScale);
		font.drawScaled(g, killCount + "", textX, rowY[2] + BitmapCacher.statRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * fontScale, fontScale);
		font.drawScaled(g, deathCount + "", textX, rowY[3] + BitmapCacher.statRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * fontScale, fontScale);
		font.drawScaled(g, cashEarned + " ", textX, rowY[4] + BitmapCacher.statRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * fontScale, fontScale);
		if(!Game.isSpecialPromo)
			font.drawScaled(g, goldEarned + " "+ GameFont.separator, textX, rowY[5] + BitmapCacher.statRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * fontScale, fontScale);

		// The button and selector appear only during the tally-and-wait phase.
		if (phase == 6) continueButton.render(g);
		if(buttonSelector != null && phase == 6)
			buttonSelector.render(g);
	}
	
	@Override
	public void onPause() {
		
		// Restarts the sequence: the panel starts off screen at twice GameManager.frameRate, alpha
		// and phase return to 0 and the mission-clear animation restarts. It also records the
		// mission on the selected area and credits its cash and gold, passing 1 and 0 as the
		// second argument.
		InputToGameMapper.setMenuInputEnabled(true);
		SoundManager.stopAllSounds();
		MusicManager.fadeOut();
		continueButton.interactive = false;

		
		centerX = GameManager.frameRate / 2;
		slideX = GameManager.frameRate * 2.0f;
		rowX = slideX - (BitmapCacher.statRowBitmap.getWidth() * 1.5f);
		
		alpha = 0;
		phase = 0;
		maxAlpha = 190;

		missionSkeleton.setAnimation(ScreenLevelClear.missionClearId, 1);

		AreaInfo.levelSelectArea.area.replaceSelectedMission(AreaInfo.levelSelectArea.missionInfo);
		PlayerWallet.addCurrency(AreaInfo.levelSelectArea.missionInfo.cash, 1);
		PlayerWallet.addCurrency(AreaInfo.levelSelectArea.missionInfo.gold, 0);

		// The continue button is the only selectable item and starts out selected.
		buttonSelector = new ButtonSelector();
		buttonSelector.addObject(continueButton);
		buttonSelector.forceSelect(continueButton);

	}
	
	@Override
	public void onShow() {
	}

	@Override
	public void onMessage(String message) {
	}
	
	@Override
	public void onResume() {
	}
	
	@Override
	public void onPointerDown(int pointerId, int x, int y) {
	}

	@Override
	public void deallocate() {
		Deallocator.deallocate(ScreenSideMissionLevelComplete.this, null, false);
	}

	@Override
	public void onCommand(int id, int command, String[] parameters) {
	}

	public boolean disposed;
	@Override
	public void release() {

		// Stops each timer with clearBusy, disposes the button bitmaps, font, skeleton and
		// resources, and nulls each field. disposed blocks re-entry while release runs and is
		// cleared at the end.
		if(disposed)return;
		disposed = true;

		if (delayTimer != null) {
			delayTimer.clearBusy();
			delayTimer = null;
		}

		if (tallyTimer != null) {
			tallyTimer.clearBusy();
			tallyTimer = null;
		}

		if (soundTimer != null) {
			soundTimer.clearBusy();
			soundTimer = null;
		}
		if (statTimer != null) {
			statTimer.clearBusy();
			statTimer = null;
		}
		if(continueButton!=null)
			continueButton.disposeBitmaps();
		continueButton = null;

		if (exitTimer != null) {
			exitTimer.clearBusy();
			exitTimer = null;
		}

		if(font != null)
			font.dispose();

		font = null;

		if (idleTimer != null) {
			idleTimer.clearBusy();
			idleTimer = null;
		}

		if (missionSkeleton != null)
			missionSkeleton.dispose();

		missionSkeleton = null;

		if (missionResources != null)
			missionResources.dispose();

		missionResources = null;

		super.release();

		disposed = false;
	}

}
