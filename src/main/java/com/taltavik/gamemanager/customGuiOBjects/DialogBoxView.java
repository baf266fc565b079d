/*
 * A modal dialog sub-view that sizes itself from its message text, stacks a title, a message and a
 * centred row of buttons inside a nine-patch box, and reports its dismissal to GameGDX.instance.
 * The constructor copies drawables, the font and the close image from GuiViewAssetCacher, so
 * GuiViewAssetCacher.load must have run before any dialog is built. Keys go through a
 * ButtonSelector, pointer presses trigger the dialog buttons, and a pointer release on the close
 * button dismisses. loadContent advances the open animation, ticks the optional close timer and
 * updates the selector. clearSubViews releases the owned resources, guarded against re-entry.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.DialogBoxButton;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class DialogBoxView extends GuiSubGameView {
	public TextBox messageText;
	public TextBox titleText;
	public int dialogHeight;
	public int dialogWidth;
	public String[] optionIds;
	public Timer timer;
	
	public DialogBoxButton[] buttons;
	
	public GUIObject closeButton;

	public float openProgress = 0f;
	public ButtonSelector buttonSelector;
	public SelectableButton defaultButton;
	public Color tint;
	public NinePatchDrawable boxDrawable;
	public NinePatchDrawable buttonDrawable;
	public NinePatchDrawable greenButtonDrawable;
	
	/**
	 * Both limits scale with GameManager.frameRate, which this class also uses as the horizontal
	 * extent for centring; with a frameRate of 1280, maxWidth is 1024 and maxHeight is 1152.
	 */
	public final int maxWidth = (int) (0.8f * GameManager.frameRate);
	public final int maxHeight = (int) (0.9f * GameManager.frameRate);
	
	public DialogBoxView(int viewId, String titleText, String messageText, String[] buttonTitles, String[] optionIds, boolean[] highlightedButton) {
		super();
		this.viewId = viewId;
		
		this.optionIds = optionIds;
		
		tint = new Color(1,1,1,1);
		boxDrawable = GuiViewAssetCacher.boxDrawable;
		buttonDrawable = GuiViewAssetCacher.buttonDrawable;
		greenButtonDrawable = GuiViewAssetCacher.greenButtonDrawable;
		
		// The message's pixel width in the cacher's font goes through Utility.clamp with the two
		// limits above, so a very short or very long message still gets a bounded box.
		dialogWidth = (int) Utility.clamp(maxWidth, maxHeight, GuiViewAssetCacher.font.measureWidth(messageText));

		this.titleText = new TextBox(GuiViewAssetCacher.font, dialogWidth, titleText, 1, 4, 1.5f, 5, null, null);
		this.messageText = new TextBox(GuiViewAssetCacher.font, (int) (dialogWidth * 0.85f), messageText, 1, 4, 1.2f, 8, null, null);
		
		// Each term matches an offset used in renderOverlay and createButtons: 40 top padding, the
		// title, a 50 gap, the message, a 40 gap, the 70-pixel button row and 40 bottom padding; a
		// title of 30 and a message of 60 give 330.
		dialogHeight = 40 + this.titleText.height + 50 + this.messageText.height + 40  + 70 + 40;

		// This must come after dialogHeight and both text boxes are set, because button positions
		// are computed from them.
		createButtons(buttonTitles, highlightedButton);
		
		// Sits near the box's top-right corner, inset by 0.65 and 0.6 of the close image's size;
		// it starts non-interactive until showCloseButton is called.
		closeButton = GUIObject.createFromBitmap(0x1BC, (GameManager.frameRate / 2) + (dialogWidth / 2) - (GuiViewAssetCacher.closeImage.getWidth() * .65f), (GameManager.screenHeight / 2) - (dialogHeight / 2) + (GuiViewAssetCacher.closeImage.getHeight() * .6f), GuiViewAssetCacher.closeImage);
		closeButton.interactive = false;
		this.buttonSelector = new ButtonSelector();
		// Captured before the dialog buttons are added, so this is the selector's initial
		// selection, which selectDefaultButton restores on dismiss.
		this.defaultButton = buttonSelector.getSelectedButton();
		buttonSelector.addDialogButtons(buttons);
		buttonSelector.addObject(closeButton);

	}

	@Override
	public void deallocate() {
		
	}
	

	
	@Override
	public void unload() {
		if(GameManager.currentCanvas != null)
			GameManager.currentCanvas.removeSubView(this);
		
	}
	
	@Override
	public void render(PolygonSpriteBatch graphics, float deltaTime) {
		
	}
	
	@Override
	public void renderOverlay(PolygonSpriteBatch graphics) {
		// Dims the whole screen with translucent black, overhanging 150 pixels above and below it.
		Bitmap.fillRect(graphics, 0, -150, GameManager.frameRate, GameManager.screenHeight + 300, 0, 0, 0, 130);
		
		tint.a = 1;
		
		boxDrawable.tint(tint).draw(graphics, (GameManager.frameRate / 2) - (dialogWidth / 2), (GameManager.screenHeight / 2) - (dialogHeight / 2), dialogWidth, dialogHeight);
		
		// Coordinates are the centre of the title band, 40 below the box top; y grows downward,
		// matching the layout in the constructor.
		titleText.draw(graphics, GameManager.frameRate / 2, (GameManager.screenHeight / 2f) - (dialogHeight / 2f) + 40 + (titleText.height / 2f), 1, 0xFF, 0xC9, 0x0E, 0xFF);
		messageText.draw(graphics, GameManager.frameRate / 2, (GameManager.screenHeight / 2f) - (dialogHeight / 2f) + 40 + titleText.height + 50 + (messageText.height / 2f), 1, 0xFF, 0xFF, 0xFF, 0xFF); 
		
		//render buttons
		for (int i = 0; i < buttons.length; i++)
		{
			buttons[i].render(graphics);
		}
		
		if (Debug.debugMode) {
			Bitmap.fillRect(graphics, (GameManager.frameRate / 2) - (dialogWidth / 2), (GameManager.screenHeight / 2) - (dialogHeight / 2), dialogWidth, dialogHeight, 0xc3, 0, 0xc3, 150);
			Bitmap.drawString(graphics, "DialogBoxView", (GameManager.frameRate / 2) - (dialogWidth / 2), (GameManager.screenHeight / 2) - (dialogHeight / 2));
		}
		
		if (closeButton != null)
			closeButton.render(graphics);


		if (timer != null) {
			// The remaining time is the timer's duration minus whole elapsed seconds, truncated to
			// an int; the same string is measured so it can be centred, and it sits 38% of the
			// dialog height below screen centre.
			GuiViewAssetCacher.font.drawAt("Close in: " + (int)(timer.getDuration() - timer.getElapsedSecondsInt()) + " seconds", graphics, (GameManager.frameRate * .5f) - ((GuiViewAssetCacher.font.measureWidth("Close in: " + (int)(timer.getDuration() - timer.getElapsedSecondsInt()) + " seconds")) / 2), (GameManager.screenHeight * .5f) + (dialogHeight * .38f));
		}
		
		
		if (buttonSelector != null) {
			buttonSelector.render(graphics);
		}
	}

	@Override
	public boolean onKeyPressed(int keyCode2)
	{
		if (buttonSelector != null)
			buttonSelector.onKeyPressed(keyCode2);
		
		// Always returns false, whatever the selector did with the key.
		return false;
	}

	@Override
	public void onKeyDown(int key, int unicode)
	{
	}

	@Override
	public void onKeyUp(int key, int unicode)
	{
	}

	@Override
	public void onKeyPress(int key, int unicode)
	{
	}

	@Override
	public void onScroll(int x, int y)
	{
	}

	@Override
	public boolean onKeyReleased(int key) {
		// The selector handles the release before the close-button check, so the check sees the
		// selection as the selector leaves it.
		if (buttonSelector != null) {
			buttonSelector.onKeyReleased(key);
			
			if (key == 118) {
				if (buttonSelector.getSelectedButton() == closeButton)
					dismiss();
			}
		}
			
		

		return false;
	}
	
	@Override
	public void onPointerDown(int x, int y, int pointerId) {}
	
	@Override
	public boolean onPointerPressed(int pointerId, int x, int y) {
		// Stops at the first button whose area holds the point, plays sound 157 (the one
		// GuiViewAssetCacher.load registers) and acts on press; the close button is not checked
		// here, as it acts on release.
		for (DialogBoxButton button : buttons) {
			if (button.guiObject.containsPoint(x, y)) {
				SoundManager.playSound(157, false);
				button.onPressed();
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void onPointerUp(int x, int y, int pointerId) {}
	
	@Override
	public boolean onPointerReleased(int pointerId, int x, int y) {
		
		//if the pointer was released on the closeButton, close the dialog
		if (closeButton != null && (closeButton.containsPoint(x, y))) {
			dismiss();
			return true;
		} else {
			for (DialogBoxButton button : buttons) {
				if (button.guiObject.containsPoint(x, y)) {
					return true;
				}
			}
		}
		
		return false;
	}

	@Override
	public void onPointerMove(int x, int y, int pointerId) {}
	
	@Override
	public void onPointerMoved(int x, int y) {
		// Pointer motion is handed to the selector as a key repeat carrying the coordinates.
		if (buttonSelector != null)
			buttonSelector.onKeyRepeat(x, y);
	}

	@Override
	public void onEvent(int eventId, String data) {}

	@Override
	public void onCommand(int commandId, int windowId, String[] params) {}

	@Override
	public void onStart() {}

	@Override
	public void onResume() {}

	@Override
	public void loadContent() {
		
		if (openProgress < 1f) {	
			// The lerp arguments are constant, so every call adds the same step; the bound is
			// checked only before adding, so the last step can carry openProgress past 1.
			openProgress += Utility.lerp(0f, 0.95f, 0.09f);
		}
		
		if (closeButton != null)
			closeButton.scale = openProgress;
		
		//Close timer has elapsed
		if (timer != null) {
			// The timer is stopped before onTimerElapsed runs, so the dismissal it triggers
			// happens once; subclasses can override onTimerElapsed.
			if (timer.tick()) {
				timer.stop();
				onTimerElapsed();
			}
		}
		if (buttonSelector != null)
		{
			buttonSelector.update();
		}
	}

	@Override
	public void handleInput(ShapeRenderer touches) {}
	
	public final void createButtons(String[] titles, boolean[] isGreen) {
		int bWidth = 180;
		int bHeight = 70;
		int bMargin = 50;
		
		NinePatchDrawable bg;
		buttons = new DialogBoxButton[titles.length];
		for(int i = 0; i < titles.length; i++) {
			// With a null isGreen every button is plain; otherwise isGreen needs at least as many
			// entries as titles.
			bg = isGreen == null ? buttonDrawable : isGreen[i] ? greenButtonDrawable : buttonDrawable;


			// The row is n*180 + (n-1)*50 wide and centred; with two buttons and frameRate 1280 it
			// is 410 wide, starting at 435, so the centres are 525 and 755. The y value is the
			// centre of the button band under the message, and the index i serves as the button
			// id.
			buttons[i] = new DialogBoxButton(i, titles[i], GUIObject.createText(i, titles[i], 
					(GameManager.frameRate / 2)-(((bWidth * titles.length) + ((titles.length-1) * bMargin)) / 2) + (i * (bWidth + bMargin)) + (bWidth / 2), 
					(GameManager.screenHeight/2) - (dialogHeight / 2) + 40 + titleText.height + 50 + messageText.height + 40 + (bHeight / 2), 
					bWidth, bHeight), bg, this);
		}
	}
	
	/**
	 * Recreates the close button when it has been cleared, then enables it.
	 */
	public void showCloseButton() {
		//Show close button
		if (closeButton == null)
			closeButton = GUIObject.createFromBitmap(0x1BC, (GameManager.frameRate / 2) + (dialogWidth / 2) - (GuiViewAssetCacher.closeImage.getWidth() * .65f), (GameManager.screenHeight / 2) - (dialogHeight / 2) + (GuiViewAssetCacher.closeImage.getHeight() * .6f), GuiViewAssetCacher.closeImage);
		closeButton.interactive = true;
	}
	
	public void onTimerElapsed() {
		dismiss();
	}
	
	public void dismiss() {
			
		// The fixed result code -111 is reported together with the option ids.
		GameGDX.instance.onDialogResult(viewId, -111, optionIds);

		// Unlike unload, this dereferences GameManager.currentCanvas directly, so a canvas must be
		// active.
		GameManager.currentCanvas.removeSubView(this);
		
		// Restores the selection captured at construction so the selector starts from it next
		// time.
		selectDefaultButton();

		if(viewId == Constants.requestCode)
		{
			// Only for the request-code view: the first option id goes to the shop as a "close"
			// action, so optionIds must be non-empty here.
			ShopManagerV2.onDialogAction(optionIds[0], "close");
		}
	}
	
	/**
	 * Re-entry guard for clearSubViews; it is cleared again at the end so a later call runs
	 * normally.
	 */
	public boolean disposing;

	@Override
	public void clearSubViews() {
		if (disposing) return;
		disposing = true;
		
		if (closeButton != null) {
			closeButton.disposeBitmaps();
		}
		closeButton = null;
		
		optionIds = null;
		buttons = null;
		buttonDrawable = null;
		greenButtonDrawable = null;
		boxDrawable = null;
		if (titleText != null) { titleText.dispose(); }
		titleText = null;
		if (messageText != null) { messageText.dispose(); }
		messageText = null;
		tint = null;
		
		if (timer != null) { timer.clearBusy(); }
		timer = null;
		
		if (buttonSelector != null) { buttonSelector.dispose(); }
		buttonSelector = null;
		
		disposing = false;
	}
	
	/**
	 * Selects the default button, if a canvas is currently active
	 */
	public void selectDefaultButton()
	{
		if (GameManager.currentCanvas != null)
		{
			// Needs buttonSelector, which clearSubViews sets to null.
			buttonSelector.forceSelect(defaultButton);
		}
	}

	public boolean isInGameView()
	{
		// With no canvas the view counts as shown, so showIfNotShown never tries to add to a null
		// canvas.
		if (GameManager.currentCanvas == null)
			return true;

		ArrayList<GuiSubGameView> subViews = GameManager.currentCanvas.getSubViews();
		// Matches by viewId, so any sub-view with the same id counts as this dialog being shown.
		for (int i = 0; i < subViews.size(); i++)
			if (subViews.get(i).viewId == viewId)
				return true;
		return false;
	}
	public void showIfNotShown()
	{
		if (!isInGameView())
			GameManager.currentCanvas.addSubView(this);
	}
}
