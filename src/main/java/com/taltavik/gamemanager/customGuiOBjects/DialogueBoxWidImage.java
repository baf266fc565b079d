/*
 * A dialog variant that draws a bitmap at screen centre with the message under it and deactivates
 * every button, so only the close button works from the start. When it is dismissed over canvas
 * 500 for one of several small pack ids, it increments a persistent cancellation counter and shows
 * the supply pack on the third cancellation if the rate-me prompt has been shown. It owns its
 * bitmap and disposes it before the base cleanup.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.DialogBoxButton;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DialogueBoxWidImage extends DialogBoxView {

    /**
     * Separate from the base class's disposing flag, so this override and super.clearSubViews each
     * guard themselves.
     */
    public boolean disposing5 = false;
    public Bitmap image;
    public String itemId;

    public DialogueBoxWidImage(int viewId, String titleText, String messageText, String[] buttonTitles, String[] optionIds, boolean[] highlightedButton, Bitmap image) {
        super(viewId, titleText, messageText, buttonTitles, optionIds, highlightedButton);
        this.image = image;
        if(optionIds != null && optionIds.length > 0){
            // itemId stays null when optionIds is null or empty, which skips the counting in
            // dismiss.
            itemId = optionIds[0];
        }

        for (DialogBoxButton button : buttons) {
            button.deactivate();
        }
        // Enabled at once here, unlike the base dialog, which waits for showCloseButton.
        closeButton.interactive = true;
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch graphics) {
        boxDrawable.draw(graphics,
            (GameManager.frameRate / 2) - (dialogWidth / 2),
            (GameManager.screenHeight / 2) - (dialogHeight / 2),
            dialogWidth, dialogHeight);

        // The message is not drawn in the base layout slot; it is drawn under the image at the
        // end, although dialogHeight still reserves room for it.
        titleText.draw(graphics, GameManager.frameRate / 2, (GameManager.screenHeight / 2) - (dialogHeight / 2) + 40 + (titleText.height / 2), 1, 0xFF, 0xC9, 0x0E, 0xFF);

        //render buttons
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].render(graphics);
        }

        if (Debug.debugMode) {
            Bitmap.fillRect(graphics, (GameManager.frameRate / 2) - (dialogWidth / 2), (GameManager.screenHeight / 2) - (dialogHeight / 2), dialogWidth, dialogHeight, 0xc3, 0, 0xc3, 150);
            Bitmap.drawString(graphics, "DialogBoxView", (GameManager.frameRate / 2) - (dialogWidth / 2), (GameManager.screenHeight / 2) - (dialogHeight / 2));
        }

        if (closeButton != null)
            closeButton.render(graphics);

        if (timer != null) {
            GuiViewAssetCacher.font.drawAt("Close in: " + (int) (timer.getDuration() - timer.getElapsedSecondsInt()) + " seconds", graphics, (GameManager.frameRate * .5f) - ((GuiViewAssetCacher.font.measureWidth("Close in: " + (int) (timer.getDuration() - timer.getElapsedSecondsInt()) + " seconds")) / 2), (GameManager.screenHeight * .5f) + (dialogHeight * .38f));
        }
        // Drawn after the box and buttons so it appears on top, centred on the screen.
        Bitmap.drawBitmap(graphics, image, GameManager.frameRate / 2 - image.getWidth() / 2, GameManager.screenHeight / 2 - image.getHeight() / 2);
        // The message's centre lies 0.7 image heights below screen centre, which is 0.2 image
        // heights under the image's bottom edge.
        messageText.draw(graphics, GameManager.frameRate / 2, GameManager.screenHeight / 2 + image.getHeight() * 0.7f, 1, 0xFF, 0xFF, 0xFF, 0xFF);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // super.dismiss runs first, so the result is reported and the view removed before
        // counting.
        if(itemId != null && GameManager.currentCanvas != null && GameManager.currentCanvas.viewId == 500)
        {
            if(itemId.equalsIgnoreCase("smallPack") || itemId.equalsIgnoreCase("GoldPack1") || itemId.equalsIgnoreCase("smallPackGold") ||  itemId.equalsIgnoreCase("smallPack") || itemId.equalsIgnoreCase("smallPack") ||
            itemId.equalsIgnoreCase("CashPack1")) {
                // The counter is stored as a string with a default of "0"; a stored "2" becomes 3
                // and triggers the pack. Only exactly 3 triggers it, so later cancellations do not
                // show it again.
                int cancelPackCount = Integer.parseInt(Storage.getString("key_cancelled_gold_cash_small_pack", "0"));
                cancelPackCount++;
                Storage.putString("key_cancelled_gold_cash_small_pack", cancelPackCount + "");

                if(cancelPackCount == 3 && Game.isRateMeShown) {
                    SidePacksManager.showPack("SUPPLY_PACK");
                }
            }
        }
    }

    @Override
    public void clearSubViews() {
        if (disposing5) return;
        disposing5 = true;
        if(image != null)
            image.dispose();
        image = null;
        // The image is released before the base fields are cleared.
        super.clearSubViews();
        disposing5 = false;
    }
}
