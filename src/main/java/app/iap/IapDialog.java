/*
 * Shows an in-app purchase offer, described by a DynamicIAPProduct, as a Spine-animated dialog
 * that can collapse to a small on-screen button. The constructor posts loadAssets to the libGDX
 * render thread and then sets the starting state from the product's initialState text. The
 * product's state field (SHOWING or MINIMIZED) drives everything else. update eases the dialog's
 * scale and advances the animations, paint draws the open dialog, and paintMinimized draws the
 * button, each only in its own state. handleTouch, show, minimize and dismiss switch between the
 * two states. Combo offers price and buy each ComboEntry on its own bone, while other offers show
 * one price label and buy the whole product.
 */
package app.iap;

import engine.BoosterMap;
import engine.ItemList;
import engine.PrefsStore;
import engine.StringIds;
import engine.TouchListener;
import engine.SkeletonListener;

import collision.HitArea;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.gamemanager.Config;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.FileUtil;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimator;
import com.taltavik.riextensions.ExtensionState;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.ComboEntry;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import combo.ComboItemData;
import events.EventParams;
import fonts.Fonts;

public class IapDialog implements SkeletonListener, TouchListener{
    /**
     * Static and set by the constructor, so it refers to the most recently built dialog.
     */
    public static IapDialog instance;

    public DynamicIAPProduct product;
    /**
     * Set true by show, by a tap on the minimized button, and by paint when the state is neither
     * SHOWING nor MINIMIZED; nothing in this class clears it.
     */
    public static boolean paintPending = true;
    /**
     * True while the open dialog is being drawn; set false by paintMinimized, by the unknown-state
     * branch of paint, and whenever either paint method catches an exception.
     */
    public static boolean painting = false;
    /**
     * Has an empty body; handleTouch calls it right after dismiss.
     */
    public static void clearStatics() { }
    public SpineAnimator skeleton;
    /**
     * iconBone is looked up by labelBoneName and anchors priceLabel; priceBone is looked up by
     * timerBoneName and anchors the countdown text.
     */
    public Bone iconBone, priceBone;

    public Button button;
    /**
     * Holds one ComboItemView per entry in product.comboItems; update walks it front to back and
     * paint draws it back to front.
     */
    public ItemList itemViews = new ItemList();

    public HitArea hitMap;
    public BitmapFont font;

     /**
      * Built once in loadAssets as currency, colon, digits (for example "USD:4.99"), and only for
      * non-combo offers.
      */
     public String priceLabel;
     public String timerText;

    /**
     * targetScale is the goal and currentScale eases toward it in update; minimize and dismiss
     * zero both, so the next opening grows from zero.
     */
    public float targetScale;
    public float currentScale;

    public boolean introPlayed;
    public float textScale;
    public float iconScale;
    /**
     * When true, every timer draw in paint and paintMinimized is skipped, although timerText is
     * still recomputed.
     */
    public boolean hideTimer;

    /**
     * Maps each ComboEntry object to its bone in the dialog skeleton; it is filled only for COMBO
     * offers, and paint reads it to place each entry's price.
     */
    public BoosterMap comboBones;
    /**
     * Bone in the minimized button's skeleton that anchors the timer; it stays null for an image
     * button or when buttonTimerBoneName is null.
     */
    public Bone buttonBone;
    public IapDialog(final DynamicIAPProduct product) {
        // instance and painting are set at once, but skeleton, button, hitMap and the bones stay
        // null until the posted runnable has run loadAssets on the render thread.
        instance = this;
        painting = false;
        this.product = product;

        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                // If loadAssets throws, the error is printed and the state assignment below is
                // skipped, so the product keeps whatever state it had.
                try {
                    loadAssets();
                    skeleton.updateFrame();
                    // The state is set only for "showing" or "minimized" in any letter case; any
                    // other initialState leaves product.state untouched.
                    if (product.initialState.toLowerCase().equals("showing")) {
                        product.state = DynamicIAPProduct.State.SHOWING;

                    } else if (product.initialState.toLowerCase().equals("minimized")){
                        product.state = DynamicIAPProduct.State.MINIMIZED;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
        }
        
        });

    }

 
    /**
     * Returns "Chances left : n-1" when fewer than 5 chances remain; otherwise it splits the
     * milliseconds and shows only the two largest units. Examples: 3 chances gives "Chances left :
     * 2"; 3,725,000 ms gives 1 h, 2 m, 5 s, shown as "1h:2m"; 90,000,000 ms gives 25 h, shown as
     * "1D:1H"; 125,000 ms gives "2m:5s"; 45,000 ms gives "45s"; 0 ms gives "Last Chance".
     */
    private String formatTimeLeft(long timeLeftMillis) {

        if (product.chances < 5) {
            return "Chances left : " + (product.chances - 1);
        } else {
            // Integer division truncates, so 1,999 ms counts as 1 second.
            int seconds = (int) (timeLeftMillis / 1000);
            int hours = seconds / 3600;
            seconds -= hours * 3600;
            int minutes = seconds / 60;
            seconds -= minutes * 60;
            // Days are taken from the hour total, and the day branch prints the hours left over
            // after removing whole days.
            int days = hours / 24;
            if (days == 0) {
                if (hours == 0) {
                    if (minutes == 0) {
                        if (seconds <= 0)
                            return "Last Chance";
                        else
                            return seconds + "s";
                    } else {
                        return minutes + "m:" + seconds + "s";
                    }
                } else {
                    return hours + "h:" + minutes + "m";
                }
            } else {
                return days + "D:" + (hours - days * 24) + "H";
            }
        }

    }

    /**
     * This and the next two callbacks have empty bodies; they exist to meet the SkeletonListener
     * interface, and the dialog passes itself as listener to every skeleton it builds.
     */
    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }





    /**
     * Passes the rewards for this transaction to PurchaseRestorer.applyRestoredPurchases, then,
     * for non-combo offers only, shows a thank-you dialog. Any exception is printed and not passed
     * to the caller.
     */
    public void showReward(String transactionID)
    {
        try
        {
            PurchaseRestorer.applyRestoredPurchases(product.getRewards(transactionID));
            if(product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
                String strMessage = "Your have received the rewards.";
                // A null or empty rewardMessage falls back to the default text.
                if (product != null && product.rewardMessage != null && !product.rewardMessage.isEmpty()) {
                    strMessage = product.rewardMessage;
                }
                StringIds.showDialog(10022, "Thank You", strMessage, new String[]{"OK"});
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the product only while it is minimized, otherwise null.
     */
    public DynamicIAPProduct getMinimizedProduct() {
        if (product.state == DynamicIAPProduct.State.MINIMIZED) {
            return product;
        }
        return null;
    }

    /**
     * The argument is not read; the current product is always returned.
     */
    public DynamicIAPProduct getProduct(boolean getProduct)
    {
        return product ;
    }

    /**
     * Returns false; this class handles input itself in handleTouch.
     */
    @Override
    public boolean onTouchDown(Button b)
    {
        return false;
    }

    /**
     * The order of steps matters: the main skeleton must exist before the bones, hitMap and combo
     * item views are taken from it. Each skeleton loads from JSON when that file exists and from
     * the binary file otherwise.
     */
    public void loadAssets()
    {
        Vector22 bonePos = new Vector22();
        // Never changed from its initial value, so the image-based button is created and placed at
        // that position until paintMinimized moves it.
        Vector22 cachedResolution = new Vector22();

        bonePos.x = product.posX;
        bonePos.y = product.posY;

        targetScale = product.scale;
        textScale = product.textScale;
        iconScale = product.labelScale;

        // The main skeleton and its atlas come from the product's files, and the skeleton is
        // scaled by skeletonScale at load time.
        TextureAtlas atlas = new TextureAtlas(new FileHandle(product.atlasFile));

        if (product.jsonFile != null && product.jsonFile.exists()) {
            SkeletonJson json = new SkeletonJson(atlas);

            json.setScale(product.skeletonScale);
            SkeletonData data = json.readSkeletonData(new FileHandle(product.jsonFile));
            skeleton = new SpineAnimator(this, atlas, data);

        } else {
            // A binary load failure is printed here; skeleton then remains null, the call on the
            // next statement throws, and loadAssets ends in the constructor runnable's catch.
            try {
                SkeletonBinary binary = new SkeletonBinary(atlas);
                binary.setScale(product.skeletonScale);
                SkeletonData data = binary.readSkeletonData(new FileHandle(product.binaryFile));
                skeleton = new SpineAnimator(this, atlas, data);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        skeleton.setListener(this);
        skeleton.skeleton.w(bonePos.x, bonePos.y);
        skeleton.setAnimation(product.animationName, true);
        iconBone = skeleton.skeleton.b(product.labelBoneName);

        // Combo offers look up one bone per ComboEntry by its boneName, keyed by the entry object
        // itself.
        if (product.displayType == DynamicIAPProduct.DisplayType.COMBO) {
            comboBones = new BoosterMap();
            Object arr[] = product.comboEntries.values();
            for (int i = 0; i < arr.length; i++) {
                ComboEntry  cb = (ComboEntry) arr[i];
                comboBones.put(cb, skeleton.skeleton.b(cb.boneName));
            }
        }
        priceBone = skeleton.skeleton.b(product.timerBoneName);

        hitMap = new HitArea(skeleton.skeleton);

        // Example: a price of "US$ 4.99" has its first digit at index 4 and becomes "4.99". If
        // there is no digit, indexF stays 0 and the price is unchanged. Because product.price is
        // overwritten, running this again leaves an already-stripped price as it is.
        if(product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
            // drop everything before the first digit of the price
            int indexF = 0;
            for (int i = 0; i < product.price.length(); i++) {
                if (Character.isDigit(product.price.charAt(i))) {
                    indexF = i;
                    break;
                }

            }

            product.price = product.price.substring(indexF, product.price.length());

            // Only a currency of exactly one space is replaced by "USD"; the label is built from
            // trimmed values.
            if (product.currency.equalsIgnoreCase(" "))
                product.currency = "USD";

            priceLabel = product.currency.trim() + ":" + product.price.trim();
        }
        timerText = formatTimeLeft(product.timeLeft);

        try {
            // fetching the font must not change the flag
            boolean temp = Config.assetFlag;
            font = Fonts.defaultFont;
            Config.assetFlag = temp;

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // A Spine button is built when buttonAtlasFile exists, and a static image button
        // otherwise. Any failure in this block is printed and leaves button null; handleTouch
        // checks for null, and paintMinimized catches the resulting exception.
        try {

            if (product.buttonAtlasFile.exists()) {
                atlas = new TextureAtlas(new FileHandle(product.buttonAtlasFile));
                SpineAnimator iconAnimation = null;
                if (product.buttonJsonFile != null && product.buttonJsonFile.exists()) {
                    SkeletonJson json = new SkeletonJson(atlas);

                    // The scale is the product of two factors; for example, 0.5 times 2 loads the
                    // button at 1.0.
                    json.setScale(product.buttonScale * product.buttonScaleMultiplier);
                    SkeletonData data = json.readSkeletonData(new FileHandle(product.buttonJsonFile));
                    iconAnimation = new SpineAnimator(this, atlas, data);

                } else {
                    try {
                        SkeletonBinary binary = new SkeletonBinary(atlas);
                        binary.setScale(product.buttonScale * product.buttonScaleMultiplier);
                        SkeletonData data = binary.readSkeletonData(new FileHandle(product.buttonBinaryFile));
                        iconAnimation = new SpineAnimator(this, atlas, data);
                    } catch (Exception e) {

                        // The error is rethrown so the outer catch stops the rest of the button
                        // setup instead of calling createAnimatedButton with a null animation.
                        throw new RuntimeException(e);
                    }
                }
                // These four names are the animations passed to createAnimatedButton for the
                // button's skeleton.
                String animArr[] = { "enter", "idle", "click", "exit" };

                button = FileUtil.createAnimatedButton(StringIds.getIdFor(product.id), iconAnimation, 0, 0, animArr, this);

                if (product.buttonTimerBoneName != null) {
                    try {
                        buttonBone = iconAnimation.skeleton.b(product.buttonTimerBoneName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {

                // Builds a Bitmap and sprite over the whole image file.
                Bitmap buttonB = new Bitmap();
                buttonB.texture = new Texture(new FileHandle(product.buttonImageFile));
                buttonB.sprite = new Sprite(buttonB.texture, -200, -200, buttonB.texture.getWidth(), buttonB.texture.getHeight());
                buttonB.sprite.a(false, true);

                button = Button.create(1, (int) cachedResolution.x, (int) cachedResolution.y, buttonB);
                button.setPosition(cachedResolution.x, cachedResolution.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One ComboItemView is created per comboItems key, pinned to a bone of the main skeleton,
        // so this step must come after the skeleton has loaded.
        if(product.comboItems.size() != 0)
        {
            Object arr[] = product.comboItems.keyArray();
            for(int i = 0; i < arr.length; i++){
                ComboItemView comboItemView = new ComboItemView(skeleton, (ComboItemData)product.comboItems.getValue(arr[i]));
                itemViews.add(comboItemView);
            }
        }
    }

    /**
     * shouldPlay is not read. Unlike dismiss, this tracks no event.
     */
    public void minimize(boolean shouldPlay) {
        currentScale = 0;
        targetScale = 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;
    }

    /**
     * Same state change as minimize, and also records a DISMISS event flagged with
     * IapOfferManager.lastAutoImpression.
     */
    public final void dismiss() {
        currentScale = 0;
        targetScale = 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;
        EventParams pr = new EventParams();
        pr.put("isAutoImpression", IapOfferManager.lastAutoImpression);
        product.trackEventWithParams(DynamicIAPProduct.EVENTS.DISMISS, product.id, pr);
    }

    @Override
    public boolean onTouchUp(Button b)
    {
        return false;
    }

    /**
     * Checks three cases in order and returns true when the touch is used: a hit on the open
     * dialog makes a purchase, a tap on the minimized button opens the dialog, and any other touch
     * while the dialog is open dismisses it.
     */
    public boolean handleTouch(int x, int y) {
        if (hitMap != null && hitMap.contains(x, y)) {
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                if (product.displayType == DynamicIAPProduct.DisplayType.COMBO) {
                    // Maps the skeleton slot under the touch to an item key and then to its
                    // ComboEntry. SHOP entries close the dialog and change the screen, unpurchased
                    // entries are bought one by one, and already purchased entries only play a
                    // sound.
                    String slot = hitMap.getSlotAt(x, y);
                    String boosterType = product.getItemKey(slot);
                    ComboEntry cb = (ComboEntry)product.comboEntries.get(boosterType);
                    if (cb.actionType == DynamicIAPProduct.ActionType.SHOP) {
                        dismiss();
                        GameBootstrap.notifyScreenChanged(515);
                    } else if(!cb.isPurchased()){
                        product.purchaseItem(boosterType);
                    }
                     else {
                        SoundManager.playSound(152,false);
                    }
                } else {
                    // Non-combo offers buy the whole product after showing a loading indicator at
                    // half of frameCounter and stateCounter.
                    GameBootstrap.triggerStartEvent();
                    StringIds.showLoadingAt(GameManager.frameCounter/2, GameManager.stateCounter/2);
                    product.purchase(true);
                }
                return true;

            }

        }
        // Opens the dialog from the button the same way show does, except that currentScale is not
        // reset and the impression goes through IapOfferManager.trackImpression.
        if (button != null && button.contains(x, y) && product.state == DynamicIAPProduct.State.MINIMIZED) {
            onOpen();
            paintPending = true;
            targetScale = product.scale;
            product.state = DynamicIAPProduct.State.SHOWING;
            painting = true;
            IapOfferManager.trackImpression(false, product);
            return true;
        }
        // Because this comes after the hitMap check, touches on the dialog itself never reach it;
        // only touches outside the dialog close it.
        if (targetScale != 0 && product.state == DynamicIAPProduct.State.SHOWING) {
            dismiss();
            clearStatics();
            return true;
        }
        return false;
    }

    /**
     * Applies the same three conditions as handleTouch without acting on them, so while the dialog
     * is open with a nonzero targetScale, every point counts as inside.
     */
    public boolean isTouchInside(int x, int y) {
        if (hitMap != null && hitMap.contains(x, y) && product.state == DynamicIAPProduct.State.SHOWING)
            return true;
        else if (button != null && button.contains(x, y) && product.state == DynamicIAPProduct.State.MINIMIZED)
            return true;
        else if (targetScale != 0 && product.state == DynamicIAPProduct.State.SHOWING)
            return true;

        return false;
    }

    /**
     * Draws only in SHOWING. The overlay goes first, then the skeleton, then the text, then the
     * combo item views. Any exception is printed and clears painting instead of reaching the
     * caller.
     */
    public void paint(PolygonSpriteBatch gSpriteBatch) {
        try {
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                painting = true;
                // dark overlay behind the dialog
                Bitmap.fillRect(gSpriteBatch, -GameManager.frameCounter/2, -GameManager.stateCounter, GameManager.frameCounter*2, GameManager.stateCounter*2.4f, 0, 0, 0, 100);

                SpineAnimator.drawSkeleton(gSpriteBatch, skeleton.skeleton);

                if(product.displayType != DynamicIAPProduct.DisplayType.COMBO) {

                    if (iconBone != null)
                        font.drawCentered(gSpriteBatch, priceLabel, iconBone.p(), iconBone.q(), iconScale, 0);
                    if (priceBone != null) {
                        // Recomputed on every frame so the countdown follows product.timeLeft.
                        timerText = formatTimeLeft(product.timeLeft);
                        if (!hideTimer) {
                            // Centres the text on the bone: the string width and line height are
                            // scaled by the bone's j() and k() and by textScale, then halved. For
                            // example, a width of 100 with j() of 1 and textScale of 0.8 shifts
                            // the text 40 units left.
                            font.drawText(gSpriteBatch, timerText,
                                    priceBone.p() - font.getStringWidth(timerText) * priceBone.j() * product.textScale / 2,
                                    priceBone.q() - font.getLineHeight() * priceBone.k() * product.textScale / 2,
                                    priceBone.n() * product.textScale);
                        }
                    }
                } else {
                    Object arr[] = product.comboEntries.values();
                    for (int i = 0; i < arr.length; i++) {
                        ComboEntry comboEntry = (ComboEntry) arr[i];
                        // Purchased entries show "Purchased"; SHOP entries that are not purchased
                        // show no text at all.
                        if (comboEntry.isPurchased()) {
                            font.drawCentered(gSpriteBatch, "Purchased", ((Bone) comboBones.get(comboEntry)).p(), ((Bone) comboBones.get(comboEntry)).q(), comboEntry.textScale, 0);
                        } else if(comboEntry.actionType != DynamicIAPProduct.ActionType.SHOP) {
                            font.drawCentered(gSpriteBatch, comboEntry.currency.trim() + ":" + comboEntry.price.trim(), ((Bone) comboBones.get(comboEntry)).p(), ((Bone) comboBones.get(comboEntry)).q(), comboEntry.textScale, 0);
                        }
                    }
                    if (priceBone != null) {
                        timerText = formatTimeLeft(product.timeLeft);
                        if (!hideTimer) {
                            // The combo timer adds posX and posY to the bone position and uses
                            // only the textScale field, without the bone's scale factors.
                            font.drawText(gSpriteBatch, timerText,
                                    priceBone.p() + product.posX - font.getStringWidth(timerText) * textScale / 2,
                                    priceBone.q() + product.posY - font.getLineHeight() * textScale / 2, textScale);

                        }
                    }
                }
                // Drawn in reverse list order, so the first item view ends up on top.
                for(int i = itemViews.size() - 1; i >= 0; i--)
                {
                    ((ComboItemView)itemViews.get(i)).paint(gSpriteBatch);
                }
            } else if (product.state != DynamicIAPProduct.State.MINIMIZED) {
                paintPending = true;
                painting = false;
            }
        } catch (Exception e) {
            painting = false;
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs only while minimized. It moves the button on every frame to the position stored for the
     * current screen key. A screen with no stored position fails when the null is unboxed, and
     * that exception is caught and printed below.
     */
    public void paintMinimized(PolygonSpriteBatch gSpriteBatch) {
        try {
            if (product.state == DynamicIAPProduct.State.MINIMIZED) {
                button.setPosition((Float)product.buttonXPositions.get(GameManager.currentCanvas.getScreenKey()), (Float)product.buttonYPositions.get(GameManager.currentCanvas.getScreenKey()));
                painting = false;
                button.paint(gSpriteBatch);
                if (buttonBone != null) {
                    timerText = formatTimeLeft(product.timeLeft);
                    if (!hideTimer) {
                        // Uses the same centring as the open dialog's timer, but scaled by
                        // buttonTextScale.
                        font.drawText(gSpriteBatch, timerText,
                                buttonBone.p() - font.getStringWidth(timerText) * buttonBone.j() * product.buttonTextScale / 2,
                                buttonBone.q() - font.getLineHeight() * buttonBone.k() * product.buttonTextScale / 2,
                                buttonBone.n() * product.buttonTextScale);
                    }
                }
            }
        } catch (Exception e) {
            painting = false;
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Has an empty body; handleTouch calls it when the minimized button is tapped, before the
     * state changes.
     */
    public void onOpen() {

    }

    /**
     * Resets currentScale to 0 so update grows the dialog from nothing toward product.scale. An
     * IMPRESSION event with isAutoImpression false is tracked only when shouldPlay is true.
     */
    public void show(boolean shouldPlay) {

        paintPending = true;
        currentScale = 0;
        targetScale = product.scale;
        product.state = DynamicIAPProduct.State.SHOWING;
        painting = true;
        if (!introPlayed) {
            introPlayed = true;
        }
        if (shouldPlay) {
            EventParams pr = new EventParams();
            pr.put("isAutoImpression", false);
            product.trackEventWithParams(DynamicIAPProduct.EVENTS.IMPRESSION, product.id, pr);
        }
    }

    /**
     * Three checks must all pass. launchCount must exceed minLaunches, so a minLaunches of 3 needs
     * 4 launches. minLevel must be at or below the last unlocked level: with minLevel 5, last
     * unlocked 5 passes and 4 fails. Each requiredPrefs value must equal the stored string
     * exactly; a missing pref reads as "" and only matches an empty requirement. An empty map
     * passes.
     */
    public boolean canShow() {
        if (ExtensionState.launchCount <= product.minLaunches)
            return false;
        if (product.minLevel >= LevelManager.getLastUnlockedLevel() + 1) {
            return false;
        }

        Object eventsAnyCond[] = product.requiredPrefs.keys();
        for (int i = 0; i < eventsAnyCond.length; i++) {
            String count = (String) product.requiredPrefs.get((String) eventsAnyCond[i]);
            String playerCount = PrefsStore.getString((String) eventsAnyCond[i], "");
            if (!playerCount.equals(count)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scaling, skeleton animation and hit-area refresh run only while the dialog is open; the
     * button and the item views update in every state.
     */
    public void update() {
        if (product.state == DynamicIAPProduct.State.SHOWING) {
            // Moves currentScale a fixed fraction (0.1) toward targetScale on each call through
            // MathUtil.lerp.
            currentScale = MathUtil.lerp(currentScale, targetScale, 0.1f);
            skeleton.skeleton.l().w(currentScale);

            skeleton.updateFrame();
            // Runs after updateFrame, so the hit area is refreshed after the skeleton has advanced
            // this frame.
            hitMap.update();
        }
        if (button != null)
            button.update();
        for(int i = 0; i < itemViews.size(); i++)
        {
            ((ComboItemView)itemViews.get(i)).update();
        }
    }
    /**
     * A separate looping Spine skeleton for one combo item. It loads from JSON when the file
     * exists and from binary otherwise, and each update pins it to a named bone of the dialog's
     * skeleton.
     */
    public static class ComboItemView implements SkeletonListener{

        public Bone bone;
        public float scale;
        public SpineAnimator skeleton;
        public SpineAnimator parentSkeleton;

        /**
         * The bone comes from parent, while the position offsets in update come from the skeleton
         * of f.
         */
        public ComboItemView(SpineAnimator parent,ComboItemData comboItemObj,SpineAnimator f)
        {
            this.parentSkeleton = f;
            if(comboItemObj.jsonFile!= null && comboItemObj.jsonFile.exists())
            {
                TextureAtlas boosterAtlas = new TextureAtlas(new FileHandle(comboItemObj.atlasFile));
                SkeletonJson json = new SkeletonJson(boosterAtlas);
                json.setScale(comboItemObj.skeletonScale);
                SkeletonData data = json.readSkeletonData(new FileHandle(comboItemObj.jsonFile));
                skeleton = new SpineAnimator(this, boosterAtlas, data);
            } else {
                try {
                    TextureAtlas boosterAtlas = new TextureAtlas(new FileHandle(comboItemObj.atlasFile));
                    SkeletonBinary binary = new SkeletonBinary(boosterAtlas);

                    binary.setScale(comboItemObj.skeletonScale);
                    SkeletonData data = binary.readSkeletonData(new FileHandle(comboItemObj.binaryFile));
                    skeleton = new SpineAnimator(this, boosterAtlas, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            skeleton.setAnimation(comboItemObj.animationName,true);
            scale = comboItemObj.scale;
            bone = parent.skeleton.b(comboItemObj.boneName);
        }

        /**
         * Uses the same skeleton for both the bone lookup and the position offsets.
         */
        public ComboItemView(SpineAnimator parent, ComboItemData comboItemObj)
        {
            this.parentSkeleton = parent;
            if(comboItemObj.jsonFile!= null && comboItemObj.jsonFile.exists())
            {
                TextureAtlas boosterAtlas = new TextureAtlas(new FileHandle(comboItemObj.atlasFile));
                SkeletonJson json = new SkeletonJson(boosterAtlas);
                json.setScale(comboItemObj.skeletonScale);
                SkeletonData data = json.readSkeletonData(new FileHandle(comboItemObj.jsonFile));
                skeleton = new SpineAnimator(this, boosterAtlas, data);
            } else {
                try {
                    TextureAtlas boosterAtlas = new TextureAtlas(new FileHandle(comboItemObj.atlasFile));
                    SkeletonBinary binary = new SkeletonBinary(boosterAtlas);

                    binary.setScale(comboItemObj.skeletonScale);
                    SkeletonData data = binary.readSkeletonData(new FileHandle(comboItemObj.binaryFile));
                    skeleton = new SpineAnimator(this, boosterAtlas, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            skeleton.setAnimation(comboItemObj.animationName,true);
            scale = comboItemObj.scale;
            bone = parent.skeleton.b(comboItemObj.boneName);
        }

        public void paint(PolygonSpriteBatch gSpriteBatch)
        {
            SpineAnimator.drawSkeleton(gSpriteBatch,skeleton.skeleton);
        }

        @Override
        public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int trackIndex) {

        }

        /**
         * Places the item at the bone's p() and q() plus the parent skeleton's o() and p(). It
         * scales by the bone's n() and o() times scale, so a scale of 0.5 halves whatever the bone
         * gives.
         */
        public void update() {
            skeleton.skeleton.w(bone.p()+parentSkeleton.skeleton.o(), bone.q()+parentSkeleton.skeleton.p());
            skeleton.skeleton.l().x(bone.n()*scale, bone.o()*scale);
            skeleton.updateFrame();
        }
    }

}
