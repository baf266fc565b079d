/*
 * Runs the revive offer shown over gameplay: a spine panel whose collision boxes act as the
 * "freeAd", "cost" and "back" buttons, plus a countdown timer skeleton. onPause prepares it on
 * each opening, onEnter advances the skeletons and boxes every frame, and taps are hit-tested
 * against the boxes. A tap only starts a press animation; its action runs in onAnimationEnd when
 * that animation finishes, and the timer animation ending leaves the screen. A paid revive, a
 * rewarded ad and a completed purchase all revive through reviveAllPlayers, and reviveCost and
 * coinMode are static, so every instance shares them.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.DynamicChanges;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.menu.SpineBoxButton;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.esotericsoftware.spine.Bone;

public class ScreenSaveME extends Screen implements AdEventListener, PendingItemListener {

	/**
	 * Hashed animation names, compared with the ID passed to onAnimationEnd and with
	 * saveMeSkeleton.animationId; the underscore-prefixed ones form the set played when coinMode
	 * is false.
	 */
	public static final int idleAnim = PlatformService.hashString("idle");
	public static final int idle01Anim = PlatformService.hashString("idle01");
	public static final int fruitsAnim = PlatformService.hashString("fruits");
	public static final int videoAnim = PlatformService.hashString("video");

	public static final int saveMeIdleAnim = PlatformService.hashString("saveMeIdle");
	public static final int backPressAnim = PlatformService.hashString("backPress");

	public static final int backPressDisabledAnim = PlatformService.hashString("_backPress");
	public static final int fruitsDisabledAnim = PlatformService.hashString("_fruits");
	public static final int idleDisabledAnim = PlatformService.hashString("_idle");

	public static final int idle01DisabledAnim = PlatformService.hashString("_idle01");

	public SpineSkeleton saveMeSkeleton;

	public ColorRGBA backgroundColor = ColorRGBA.DEFAULT;

	public static int reviveCost = 100;
	/**
	 * Selects the animation set and the cost-label branch. The constructor sets it to true, and
	 * onPause forces it to false when reviveCost is 0.
	 */
	public static boolean coinMode;

	public SpineSkeleton timerSkeleton;
	/**
	 * Panel bone "bone3", looked up in onPause; drawOverlay centres the cost label on it and draws
	 * no label while it is null.
	 */
	public Bone anchorBone;
	public CollisionSpine saveMeCollision ;
	/**
	 * Set when a back-press animation ends; the next onEnter consumes it and leaves the screen
	 * instead of updating.
	 */
	public boolean exitPending;
	public static void setReviveCost(int cost) {
		reviveCost = cost;
	}

	/**
	 * The collision set is built from the panel skeleton, so the button boxes follow its
	 * attachments. Both skeletons sit at half of GameManager.frameRate horizontally; the panel is
	 * at mid height and the timer at 10% of screen height.
	 */
	public ScreenSaveME(int viewID, GameView view) {
		super(viewID, view);
		disposed = false;
		saveMeResources= new SkeletonResources("Images/GUI/SaveMe",1.0f);
		timerResources =new SkeletonResources("Images/GUI/saveMeTimer",1.0f);
		saveMeSkeleton = new SpineSkeleton(this, saveMeResources);
		timerSkeleton = new SpineSkeleton(this, timerResources);
		saveMeCollision = new CollisionSpine(saveMeSkeleton.skeleton);
		saveMeSkeleton.setAnimation(saveMeIdleAnim, 1);
		saveMeSkeleton.skeleton.setPosition(GameManager.frameRate / 2, GameManager.screenHeight /2);

		timerSkeleton.skeleton.setPosition(GameManager.frameRate / 2, GameManager.screenHeight * 0.1f);
		timerSkeleton.setAnimationByName("timer", 1);
		saveMeSkeleton.skeleton.findSlot("candy");
		coinMode = true;
	}

	public static void setReviveConfig(int cost, boolean coinModeStatus) {
		coinMode = coinModeStatus;
		reviveCost = cost;
	}

	/**
	 * Shows a rewarded ad with this screen as listener; onReward then revives the players.
	 */
	private void showSaveMeAd() {
		Game.showRewardedAd("saveMeAd", this, "SaveMe");
	}

	/**
	 * Disables menu input, then marks and revives every player ViewGameplay manages and starts
	 * each one's revive effect. After that it adds one life to the profile and sets ViewGameplay's
	 * screen to null.
	 */
	private void reviveAllPlayers() {
		InputToGameMapper.setMenuInputEnabled(false);
		Iterator<Player> iterator = ViewGameplay.playerManager.getPlayers().iterator();
		while (iterator.hasNext()) {
			Player p = iterator.next();
			p.revived = true;
			p.revive();
			p.reviveEffect.activate();
		}

		PlayerProfile.addLives(1);
		ViewGameplay.setScreen(null);

	}

	/**
	 * Charges only when the balance covers the cost. With 150 coins and a cost of 100, the balance
	 * drops to 50, 100 is consumed from the combo, the streak resets, the players revive and the
	 * spend is reported under the current level's name. With 80 coins nothing changes except that
	 * a message dialog appears.
	 */
	private void payToRevive() {
		if (ScoreManager.getCoins() >= reviveCost) {
			ScoreManager.setCoins(ScoreManager.getCoins() - reviveCost);
			ScoreManager.consumeCombo(reviveCost);
			DynamicChanges.resetStreak();
			reviveAllPlayers();
			ScoreManager.sendCurrencySink("saveMe", reviveCost, LevelInfo.getCurrentLevel().getLevelName());
		} else {
			PlatformService.showMessageDialog(6969, "Insufficient Coins", "You don't have enough coins to revive !");
		}
	}
	/**
	 * Logs one saveMe_impression event carrying the current level number; any exception is printed
	 * and swallowed.
	 */
	private void logImpression() {
		try {
			DictionaryKeyValue data = new DictionaryKeyValue();
			data.put("level", LevelInfo.getCurrentLevel().getLevelNumber() + "");
			AnalyticsManager.logEvent("saveMe_impression", data, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNoInternet() {

	}

	@Override
	public void deallocate() {
		Deallocator.deallocate(ScreenSaveME.this, null, false);

	}

	@Override
	public void onReward() {
		reviveAllPlayers();
	}

	/**
	 * A completed pending purchase removes ads and then revives the players the same way a
	 * rewarded ad does.
	 */
	@Override
	public void onPendingItemPurchased(String s) {
		Game.removeAds();
		reviveAllPlayers();

	}

	@Override
	public void onVideoUnavailable() {

	}

	/**
	 * The timer ending leaves the screen, an idle01 intro settles into its looping idle, and a
	 * finished button press performs its action. Cost and video then replay the intro of the
	 * current set, while back only sets exitPending.
	 */
	@Override
	public void onAnimationEnd(int animID) {
		if (animID == PlatformService.hashString("timer")) {
			buttonSelector.deselect();
			ViewGameplay.getInstance().checkAdAndStartLevel();
		}

		else if (animID == idle01Anim) {
			saveMeSkeleton.setAnimation(idleAnim, -1);
		}

		else if (animID == idle01DisabledAnim) {
			saveMeSkeleton.setAnimation(idleDisabledAnim, -1);
		}

		else if (animID == fruitsAnim || animID == fruitsDisabledAnim) {

			// Runs only after the press animation has ended, so the intro replays even when the
			// payment fails.
			payToRevive();
			if (coinMode)
				saveMeSkeleton.setAnimation(idle01Anim, 1);
			else
				saveMeSkeleton.setAnimation(idle01DisabledAnim, 1);
		}

		else if (animID == videoAnim) {
			showSaveMeAd();
			if (coinMode)
				saveMeSkeleton.setAnimation(idle01Anim, 1);
			else
				saveMeSkeleton.setAnimation(idle01DisabledAnim, 1);

		}

		else if (animID == backPressAnim || animID == backPressDisabledAnim) {
			buttonSelector.deselect();
			exitPending = true;

		}

	}

	@Override
	public void onCommand(int elementID, int commandID, String[] commandList) {
	}

	@Override
	public void onEnter() {
		// the back animation finished on the previous frame: leave the screen now
		if(exitPending){
			ViewGameplay.getInstance().checkAdAndStartLevel();
			exitPending = false;
			return;
		}
		if(buttonSelector != null)
			buttonSelector.update();
		timerSkeleton.update();
		saveMeSkeleton.update();
		saveMeCollision.update();
	}

	@Override
	public void onMessage(String message) {
	}

	/**
	 * Runs on each opening: logs the impression, re-enables menu input, finds the label anchor
	 * bone, silences sounds, restarts the timer and loops the idle animation of the current set.
	 */
	@Override
	public void onPause() {
		logImpression();

		InputToGameMapper.setMenuInputEnabled(true);
		anchorBone = saveMeSkeleton.skeleton.findBone("bone3");
		SoundManager.stopAllSounds();

		if (reviveCost == 0) {
			coinMode = false;
		}

		timerSkeleton.setAnimationByName("timer", 1);

		if (coinMode)
			saveMeSkeleton.setAnimation(idleAnim, -1);
		else
			saveMeSkeleton.setAnimation(idleDisabledAnim, -1);

		// Two skeleton updates and two collision updates apply the new pose before the selector
		// below reads the collision boxes.
		saveMeSkeleton.update();
		saveMeSkeleton.update();
		saveMeCollision.update();
		saveMeCollision.update();

		backgroundColor = new ColorRGBA(ColorRGBA.DEFAULT);

		// A fresh selector is built on every opening from the panel's current collision boxes.
		buttonSelector = new ButtonSelector();
		buttonSelector.addSpineButtons(saveMeCollision);

		// In special promo the ad button is dropped, the back button gets priority 50 and cost
		// starts selected.
		if(Game.isSpecialPromo) {
			buttonSelector.removeButtonNamed("freeAd");
			SelectableButton saveMeSpineButton = buttonSelector.findButton("back");
			if(saveMeSpineButton != null)
				((SpineBoxButton)saveMeSpineButton).setPriority(50);
			buttonSelector.forceSelectByName("cost");
		}


	}

	@Override
	public void onResume() {
	}

	/**
	 * Key 118 clicks the selected button by sending its screen position to onPointerUp, the same
	 * path as a tap.
	 */
	@Override
	public void onKeyPressed(int keyCode){
		if (buttonSelector != null) {
			buttonSelector.onKeyPressed(keyCode);
			if (keyCode == 118) {
				if(buttonSelector.getSelectedButton() != null){
					onPointerUp(0, (int) buttonSelector.getSelectedButton().getScreenX(),(int) buttonSelector.getSelectedButton().getScreenY());
				}
			}
		}
	}

	/**
	 * Releasing key 118 reaches onPointerDrag, which is empty on this screen.
	 */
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
	public void onPointerDown(int pointerID, int x, int y) {
	}

	@Override
	public void onPointerDrag(int pointerID, int x, int y) {

	}


	/**
	 * Starts the press animation for the named collision box under the point; any other name is
	 * ignored.
	 */
	@Override
	public void onPointerUp(int pointerID, int x, int y) {
		String button = saveMeCollision.getNameAt( x, y);
		if(button.equals("freeAd")){
			saveMeSkeleton.setAnimation(videoAnim, 1);

		}

		else if(button.equals("cost")){
			if(coinMode)
				saveMeSkeleton.setAnimation(fruitsAnim, 1);
			else
				saveMeSkeleton.setAnimation(fruitsDisabledAnim, 1);

		}

		else if(button.equals("back")){
			if(coinMode)
				saveMeSkeleton.setAnimation(backPressAnim, 1);
			else
				saveMeSkeleton.setAnimation(backPressDisabledAnim, 1);

		}
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onUpdate() {
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch graphics) {
		PolygonMap.getInstance().render(graphics);
	}

	/**
	 * Draws, in order: a black fill at alpha 210 reaching 150 units past the top and bottom of the
	 * screen, both skeletons, the cost label, the selector, and the coin balance below the top
	 * inset.
	 */
	@Override
	public void drawOverlay(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch graphics) {
		Bitmap.fillRect(graphics, 0,-150,GameManager.frameRate, GameManager.screenHeight + 300,		0, 0, 0, 210);
		SpineSkeleton.draw(graphics, saveMeSkeleton.skeleton);
		SpineSkeleton.draw(graphics, timerSkeleton.skeleton);
		saveMeCollision.debugDraw(graphics, Point.ZERO);

		// the cost label is hidden while the idle, intro and back animations play
		if (coinMode&& anchorBone!=null && saveMeSkeleton.animationId != saveMeIdleAnim && saveMeSkeleton.animationId != idle01Anim && saveMeSkeleton.animationId != backPressAnim) {
			// A cost of 0 shows " Free " instead of the number.
			String s = "" + reviveCost;
			if (reviveCost == 0) {
				s = " Free ";
			}
			GuiViewAssetCacher.font.drawScaled(graphics, s, anchorBone.getWorldX()
							- GuiViewAssetCacher.font.measureWidth(s) / 2.0f, anchorBone.getWorldY() - GuiViewAssetCacher.font.getLineHeight() +5.0f, 2.0f);
		} else {
			if(!coinMode && anchorBone!=null && saveMeSkeleton.animationId != saveMeIdleAnim && saveMeSkeleton.animationId != idle01DisabledAnim && saveMeSkeleton.animationId != backPressDisabledAnim) {
				String s = "" + reviveCost;
				if (reviveCost == 0) {
					s = " Free ";
				}
				if(Game.isSpecialPromo){
					GuiViewAssetCacher.font.drawScaled(graphics, s, anchorBone.getWorldX()
									- GuiViewAssetCacher.font.measureWidth(s) / 2.0f, anchorBone.getWorldY() - GuiViewAssetCacher.font.getLineHeight(), 2.0f);
				}
				else
				{
					GuiViewAssetCacher.font.drawScaled(graphics, s, anchorBone.getWorldX()
									- GuiViewAssetCacher.font.measureWidth(s) / 2.0f, anchorBone.getWorldY() - GuiViewAssetCacher.font.getLineHeight(), 2.0f);
				}
			}
		}
		if(buttonSelector != null)
			buttonSelector.render(graphics);

		saveMeCollision.debugDraw(graphics, Point.ZERO);

		// The icon sits 1.5 icon widths in from the right edge, and the balance text ends 5 units
		// to the left of the icon.
		Bitmap.drawBitmap(graphics, HUDManager.coinBitmap, (GameManager.frameRate) - HUDManager.coinBitmap.getWidth() * 1.5f, HUDManager.coinBitmap.getHeight() / 2.0f + GameGDX.topInset);
		Game.tertiaryFont.drawScaled(graphics,  "" + ScoreManager.getCoins(), (GameManager.frameRate)
						- Game.tertiaryFont.measureWidth("" + ScoreManager.getCoins()) - HUDManager.coinBitmap.getWidth() * 1.5f - 5.0f,
				Game.tertiaryFont.getLineHeight() / 7.0f + HUDManager.coinBitmap.getHeight() / 2.0f + GameGDX.topInset,1.0f);
	}



	/**
	 * Nulls each field after disposing it, so a repeat call skips that field. disposed blocks
	 * re-entry while release runs and is cleared at the end.
	 */
	@Override
	public void release() {
		if(disposed)return;
		disposed = true;
		if(saveMeResources!=null)
			saveMeResources.dispose();
		saveMeResources=null;
		if(timerResources!=null)
			timerResources.dispose();
		timerResources=null;
		if(saveMeCollision!=null)
			saveMeCollision.release();
		saveMeCollision= null;
		if(saveMeSkeleton!=null)
			saveMeSkeleton.dispose();
		saveMeSkeleton= null;
		if(timerSkeleton!=null)
			timerSkeleton.dispose();
		timerSkeleton=null;

		anchorBone = null;

		if(backgroundColor !=null)
			backgroundColor.release();
		backgroundColor=null;

		super.release();
		disposed = false;
	}

	public SkeletonResources saveMeResources;
	public SkeletonResources timerResources;
	public boolean disposed;

	public static void resetStatics(){

	}
}
