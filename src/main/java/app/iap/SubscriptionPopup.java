/*
 * Shows a subscription offer as a Spine-animated popup that can be open at full size or collapsed
 * into a minimized button, with one animated buy button for each configured product. loadAssets
 * builds the popup skeleton, the background button, the combo item views and the product buttons.
 * It then starts a worker thread that waits for the game and canvas before processPurchases
 * fetches store prices and receipts. handleTouch, update, paint and paintMinimized all branch on
 * the shared product.state, and while this popup is SHOWING it moves other showing popup dialogs
 * into IapOfferManager.queuedDialogs. A purchase goes through product.purchase or, in test mode,
 * straight to showReward, which marks the button purchased and records the reward through
 * PurchaseTracker.
 */
package app.iap;

import ui.text.GameEngine;

import app.collision.HitArea;
import app.core.BoosterList;
import app.core.BoosterMap;
import app.core.PrefsStore;
import app.core.SkeletonListener;
import app.core.StringIds;
import app.fonts.Fonts;
import app.store.ComboConfig;
import app.store.StoreConfig;
import app.store.ProductInfo;
import app.util.MathUtil;
import app.billing.PlatformInfo;
import app.billing.PurchaseRecord;

import ui.text.DialogButton;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.FileUtil;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LoaderFlags;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimator;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct.DisplayType;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct.EVENTS;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct.State;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.IapManager;

/**
 * A popup whose product object must also be a StoreConfig, because the constructor casts the same
 * argument to both types.
 */
public class SubscriptionPopup extends IapDialog
{
    /**
     * The same object as the inherited product, viewed as a StoreConfig. Its products map supplies
     * one ProductInfo for each buy button.
     */
    public StoreConfig config;
    /**
     * The popup's own skeleton, built in loadAssets. Product buttons anchor to its bones and combo
     * item views draw against it.
     */
    public SpineAnimator view;
    /**
     * One ProductButton for each entry of config.products, in the map's key order. It is filled in
     * loadAssets and read by touch, update, paint and purchase handling.
     */
    public BoosterList productButtons;
    /**
     * Keys "monthly", "weekly" and "yearly", filled by the ProductButton constructor from product
     * id substrings. A later button with the same period replaces the earlier one.
     */
    public BoosterMap productMap = new BoosterMap();

    /**
     * Static, so every instance shares it. getActiveSubscriptionsText clears and rebuilds it on
     * each call.
     */
    public static BoosterList activeSubscriptions = new BoosterList();

    public SubscriptionPopup(final Object productData)
    {
        super((DynamicIAPProduct) productData);
        // Clears the shared painting flag. paint sets it again once this popup is drawn in the
        // SHOWING state.
        IapDialog.painting = false;
        config = (StoreConfig) productData;
    }

    /**********************************
     * START - IapDialog methods
     **********************************/
    @Override
    public void loadAssets()
    {

        // position places the popup skeleton. scale is not filled here and reaches loadBackground
        // as its pos argument, which only the sprite branch reads.
        final Vector22 position = new Vector22(), scale = new Vector22();
        position.x = product.posX;
        position.y = product.posY;
        this.targetScale = product.popupScale;
        this.textScale = product.textScale;

        // Defaults to 1. Only a positive product.iconScale replaces it, so a zero or negative
        // value in the config keeps 1.
        this.iconScale = 1;

        if(product.iconScale > 0)
        {
            this.iconScale = product.iconScale;
        }

        final TextureAtlas textureAtlas = new TextureAtlas(new FileHandle(product.atlasFile));
        // A JSON skeleton is used when the button JSON file exists. Otherwise the binary skel file
        // is read, and a failure there is only printed.
        if (product.buttonJsonFile != null && product.buttonJsonFile.exists())
        {
            final SkeletonJson skeletonJson = new SkeletonJson(textureAtlas);
            skeletonJson.setScale(product.skeletonScale);
            final SkeletonData skeletonData = skeletonJson.readSkeletonData(new FileHandle(product.jsonFile));

            view = new SpineAnimator(this, textureAtlas, skeletonData);
        }
        else
        {
            try
            {
                final SkeletonBinary skeletonBinary = new SkeletonBinary(textureAtlas);
                skeletonBinary.setScale(product.skeletonScale);
                final SkeletonData skeletonData = skeletonBinary.readSkeletonData(new FileHandle(product.skelFile));
                view = new SpineAnimator(this, textureAtlas, skeletonData);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        view.setListener(this);

        view.skeleton.w(position.x, position.y);

        // The default animation is started looping.
        view.startAnimation(product.defaultAnimation, true);

        // The hit map is created only after the skeleton exists. handleTouch and isTouchInside
        // return false while it is still null.
        hitMap = new HitArea(view.skeleton);

        // Fetch the shared font and keep the loader flag unchanged
        try
        {
            final boolean loading = LoaderFlags.loading;
            font = Fonts.defaultFont;
            LoaderFlags.loading = loading;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Builds the button that is drawn while the popup is minimized.
        loadBackground(scale);

        // Must run after view is set, since each ComboItemView is given the popup skeleton.
        initEffects();

        // The frame is advanced once before the product buttons look up their anchor bones in this
        // skeleton.
        view.updateFrame();

        productButtons = new BoosterList();

        // Keys go through String.valueOf for the lookup. ids collects the store product ids in the
        // same order for the price and receipt query.
        final Object[] keySet = config.products.keys();
        final String[] ids = new String[keySet.length];

        for (int i = 0; i < keySet.length; i++)
        {
            final ProductInfo productInfo = (ProductInfo) config.products.get(String.valueOf(keySet[i]));
            // The popup bone named by boneName becomes the button's buttonBone, which
            // ProductButton.update follows every frame.
            productButtons.add(new ProductButton(productInfo, view.skeleton.b(productInfo.boneName)));
            ids[i] = productInfo.productId;
        }

        // Wait until the game and its canvas exist before checking purchases
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                // Polls once per second, first for MathUtil.loadedInstance and then for
                // GameManager.currentCanvas. An interrupt is printed and the loop goes on, so the
                // thread only moves on once both are non-null.
                while (MathUtil.loadedInstance == null)
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                while (GameManager.currentCanvas == null)
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                // processPurchases runs on this worker thread, not on the thread that calls update
                // and paint.
                onPurchasesLoaded(SubscriptionPopup.this, ids);
            }
        }).start();

        // initialState is compared case-insensitively. Any value other than showing or minimized
        // leaves product.state unchanged.
        if (product.initialState.toLowerCase().equals("showing"))
        {
            product.state = State.SHOWING;
        }
        else if (product.initialState.toLowerCase().equals("minimized"))
        {
            product.state = State.MINIMIZED;
        }
    }

    /**
     * Returns true when the touch is consumed. An x of -999 dismisses in any state. A SHOWING
     * popup consumes every touch, and a MINIMIZED one consumes only a tap on its button that
     * reopens it. Any other state returns false.
     */
    @Override
    public boolean handleTouch(final int x, final int y)
    {
        if (hitMap == null)
            return false;

        if (x == -999)
        {
            dismiss(true);
            return true;
        }

        if (product.state == State.SHOWING)
        {
            // Matched with contains, so any hit region whose name includes "close" closes the
            // popup.
            if (hitMap.getHitName(x, y).contains("close"))
            {
                GameBootstrap.onButtonPressed();
                dismiss(true);
            }
            else
            {
                // Every button receives the touch and tests it against its own hit area, so
                // several can react to a single touch.
                for (int i = 0; i < productButtons.size(); i++)
                {
                    ((ProductButton) productButtons.get(i)).onTouch(x, y);
                }
            }
            return true;
        }
        else if (product.state == State.MINIMIZED)
        {
            // While IapOfferManager reports blocked, a minimized popup ignores taps and the touch
            // is not consumed.
            if (!IapOfferManager.isBlocked())
            {
                if (button != null && button.contains(x, y))
                {
                    // minimize() runs while the state is still MINIMIZED. Only then is targetScale
                    // restored to popupScale, the state set to SHOWING and the dialog shown.
                    minimize();
                    paintPending = true;
                    targetScale = product.popupScale;
                    product.state = State.SHOWING;
                    painting = true;
                    show(true);
                    return true;
                }
            }
        }
        return false;
    }

    /**********************************
     * END - IapDialog methods
     **********************************/

    public final void loadBackground(final Vector22 pos)
    {
        // Builds the minimized-state button. If the background atlas exists, it is a Spine button
        // from a background skeleton scaled by bgSkeletonScale times bgScale (for example 0.5 × 2
        // = 1). Otherwise it is a sprite button at pos, scaled by bgScale. Any exception is
        // printed and leaves button as it was.
        try
        {
            // If a background atlas exists, build the button from its skeleton

            if (product.bgAtlasFile.exists())
            {

                final TextureAtlas textureAtlas = new TextureAtlas(new FileHandle(product.bgAtlasFile));

                // This local shadows the popup's view field, so the background skeleton is owned
                // only by the button.
                SpineAnimator view;

                if (product.bgJsonFile != null && product.bgJsonFile.exists())
                {
                    final SkeletonJson skeletonJson = new SkeletonJson(textureAtlas);
                    skeletonJson.setScale(product.bgSkeletonScale * product.bgScale);
                    final SkeletonData skeletonData = skeletonJson.readSkeletonData(new FileHandle(product.bgJsonFile));

                    view = new SpineAnimator(this, textureAtlas, skeletonData);
                }
                else
                {
                    try
                    {
                        final SkeletonBinary skeletonBinary = new SkeletonBinary(textureAtlas);
                        skeletonBinary.setScale(product.bgSkeletonScale * product.bgScale);
                        final SkeletonData skeletonData = skeletonBinary.readSkeletonData(new FileHandle(product.bgSkelFile));
                        view = new SpineAnimator(this, textureAtlas, skeletonData);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        view = null;
                    }
                }

                // The button's listener is this popup. Its onTouchDown and onTouchUp return false,
                // so opening the popup is handled in handleTouch.
                button = FileUtil.createSpineButton(StringIds.getId(product.offerId), view, 0, 0, new String[]{"press", "idle",
                        "press", "idle"}, this);

                // When found, buttonBone anchors the timer text that paintMinimized draws. A
                // failed lookup is printed and leaves the previous value.
                if(product.timerBoneName != null)
                {
                    try
                    {
                        buttonBone = view.skeleton.b(product.timerBoneName);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            }
            else
            // Else simply load sprite
            {
                final Bitmap image = new Bitmap();
                image.texture = new Texture(new FileHandle(product.bgImageFile));
                image.sprite = new Sprite(image.texture, -200, -200, image.texture.getWidth(), image.texture.getHeight());
                image.sprite.a(false, true);

                // The sprite button is created at pos, then scaled by bgScale and positioned at
                // pos again.
                button = Button.create(1, (int) pos.x, (int) pos.y, image);
                button.setScale(product.bgScale);
                button.setPosition(pos.x, pos.y);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Zeroing both scales makes the targetScale check in isTouchInside fail, so the popup stops
     * capturing touches. With flag true, only the first queued dialog is shown and removed, and
     * the rest wait for later dismissals. The DISMISS event is logged on every call.
     */
    public void dismiss(boolean flag)
    {
        currentScale = 0;
        targetScale = 0;
        product.state = State.MINIMIZED;

        if (flag && IapOfferManager.queuedDialogs.size() > 0)
        {
            ((IapDialog) IapOfferManager.queuedDialogs.get(0)).show(false);
            IapOfferManager.queuedDialogs.remove(0);
        }

        product.logEvent(EVENTS.DISMISS, product.offerId);

    }

    /**
     * Adds one ComboItemView for each product.combos entry. Each shares the popup skeleton view
     * and the inherited hitAreaName.
     */
    public final void initEffects()
    {
        // Add combo item views
        if (product.combos.size() != 0)
        {
            final Object[] keys = product.combos.keys();
            for (int i = 0; i < keys.length; i++)
            {
                itemViews.add(new ComboItemView(view, (ComboConfig) product.combos.get(keys[i]), hitAreaName));
            }
        }
    }

    /**
     * Returns false, so button callbacks never consume a touch.
     */
    @Override
    public boolean onTouchDown(Button button)
    {
        return false;
    }

    @Override
    public boolean onTouchUp(Button button)
    {
        return false;
    }

    /**
     * Applies only in the SHOWING state. It returns true when the point is inside the hit map, or
     * whenever targetScale is non-zero, so a showing popup claims touches across the whole screen.
     */
    @Override
    public boolean isTouchInside(final int x, final int y)
    {
        if (hitMap == null)
            return false;
        if (hitMap != null && hitMap.isInside(x, y) && product.state == State.SHOWING)
            return true;
        if (targetScale != 0 && product.state == State.SHOWING)
            return true;
        return false;
    }

    /**
     * SHOWING draws the skeleton, price label, timer, combo views and product buttons. MINIMIZED
     * only hides the button, because paintMinimized draws it. Any other state marks a paint as
     * pending. An exception clears painting and is printed.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch)
    {
        try
        {
            if (product.state == State.SHOWING)
            {
                IapDialog.painting = true;
                button.hidden = false;
                SpineAnimator.drawSkeleton(polygonSpriteBatch, view.skeleton);
                // priceLabel is drawn rotated at iconBone and scaled by iconScale.
                if (iconBone != null)
                {
                    font.drawRotated(polygonSpriteBatch, priceLabel, iconBone.p(), iconBone.q(),iconScale*iconBone.j(), -iconBone.m());
                }
                // Bone that shows the remaining time
                if (priceBone != null)
                {
                    // The timer text is recomputed every frame from product.timeLeft, even when
                    // hideTimer suppresses drawing.
                    timerText = formatTimeLeft(product.timeLeft);
                    if (!hideTimer)
                    {
                        // The draw point is moved back by half the scaled string width and half
                        // the scaled line height, so the text is centred on the bone. textScale
                        // scales both the offset and the glyphs.
                        font.draw(polygonSpriteBatch, timerText, priceBone.p() - font.stringWidth(timerText) * priceBone.j() * product.textScale / 2f,
                                priceBone.q() - font.lineHeight() * priceBone.k() * product.textScale / 2f,priceBone.n() * product.textScale);
                    }
                }

                // Combo views are painted from last to first, so the first item is drawn on top of
                // the others.
                for (int i = itemViews.size() - 1; i >= 0; i--)
                {
                    ((ComboItemView) itemViews.get(i)).paint(polygonSpriteBatch);
                }

                // Product buttons are painted after the combo views, so they appear above them.
                for (int i = 0; i < productButtons.size(); i++)
                {
                    ((ProductButton) productButtons.get(i)).draw(polygonSpriteBatch);
                }

            }
            else if (product.state == State.MINIMIZED)
            {
                button.hidden = true;
            }
            else
            {
                paintPending = true;
                painting = false;
            }
        }
        catch (Exception e)
        {
            painting = false;
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * In the SHOWING state, currentScale jumps straight to targetScale with no easing and is
     * applied to the skeleton before the frame and hit map update. The button, combo views and
     * product buttons update in every state. Product buttons follow bones that were only advanced
     * when SHOWING.
     */
    @Override
    public void update()
    {
        if (product.state == State.SHOWING)
        {
            currentScale = targetScale;
            view.skeleton.l().w(currentScale);
            view.updateFrame();
            hitMap.update();
        }

        if (button != null)
            button.update();

        for (int i = 0; i < itemViews.size(); i++)
        {
            ((ComboItemView) itemViews.get(i)).update();
        }

        for (int i = 0; i < productButtons.size(); i++)
        {
            ((ProductButton) productButtons.get(i)).update();
        }

        // While this popup is showing, hide other showing popup dialogs and queue them until it is dismissed
        try
        {
            // Each frame while showing, every active popup dialog whose product is SHOWING is
            // appended to queuedDialogs and deactivated. dismiss later shows them again one at a
            // time.
            if(product.state == State.SHOWING)
            {
                for (int i = 0; i < IapOfferManager.activeDialogs.size(); i++)
                {
                    IapDialog iapDialog = (IapDialog) IapOfferManager.activeDialogs.get(i);
                    if (iapDialog.getMinimizedProduct().displayType == DisplayType.POPUP)
                    {
                        if (iapDialog.getMinimizedProduct().state == State.SHOWING)
                        {
                            IapOfferManager.queuedDialogs.add(iapDialog);
                            iapDialog.setActive(false);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs only in the MINIMIZED state. Position and scale are read from the minimizedX,
     * minimizedY and minimizedScale maps under the current canvas state, and each value is cast to
     * Float. The timer is drawn at buttonBone using minimizedTextScale, and painting is cleared
     * afterwards.
     */
    @Override
    public void paintMinimized(PolygonSpriteBatch polygonSpriteBatch)
    {
        try
        {
            if (product.state == State.MINIMIZED )
            {
                button.hidden = true;

                button.setPosition((Float) product.minimizedX.get(GameManager.currentCanvas.getState()), (Float) product.minimizedY.get(GameManager.currentCanvas.getState()));
                button.setScale((Float) product.minimizedScale.get(GameManager.currentCanvas.getState()));

                button.draw(polygonSpriteBatch);
                if (buttonBone != null)
                {
                    timerText = formatTimeLeft(product.timeLeft);
                    if (!hideTimer)
                        font.draw(polygonSpriteBatch, timerText, buttonBone.p() - font.stringWidth(timerText) * buttonBone.j() * product.minimizedTextScale / 2f,
                                buttonBone.q() - font.lineHeight() * buttonBone.k() * product.minimizedTextScale / 2f,buttonBone.n() * product.minimizedTextScale);
                }

                painting = false;
            }
        }
        catch (Exception e)
        {
            painting = false;
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * With fewer than 5 chances left, it returns the count minus one: 3 gives "Chances left : 2".
     * Otherwise the milliseconds are split into days, hours, minutes and seconds, and only the two
     * largest units are shown. For example, 90,061,000 ms gives 25 h 1 m 1 s, shown as "1D:1H".
     * 3,725,000 ms gives "1h:2m". 125,000 ms gives "2m:5s". Zero or negative time gives "Last
     * Chance".
     */
    public String formatTimeLeft(long milliSeconds1)
    {
        String timeText = "";

        // With few chances left, show the count instead of the time
        if (product.chancesLeft < 5)
        {
            return ("Chances left : " + (product.chancesLeft - 1));
        }

        int seconds = (int) (milliSeconds1 / 1000);

        // Hours are taken from the total seconds before days are split off, so days = hours / 24
        // and the remainder is shown as hours - days * 24.
        int hours = (int) (seconds / 3600);

        seconds = seconds - (hours * 3600);

        int minutes = seconds / 60;

        seconds = seconds - (minutes * 60);

        int days = (int) (hours / 24);
        if (days == 0)
        {
            if (hours == 0)
            {
                if (minutes == 0)
                {
                    // Negative input truncates toward zero here. For example, -5000 ms leaves
                    // seconds at -5 and falls into "Last Chance".
                    if (seconds <= 0)
                    {
                        timeText = "Last Chance";
                    }
                    else
                    {
                        timeText = seconds + "s";
                    }
                }
                else
                {
                    timeText = minutes + "m" + ":" + (seconds + "s");
                }
            }
            else
            {
                timeText = hours + "h" + ":" + (minutes + "m");
            }
        }
        else
        {
            timeText = days + "D" + ":" + ((hours - (days * 24)) + "H");
        }

        return timeText;
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName)
    {

    }
    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex){}

    /**
     * Both getters return the same product, and getProduct ignores its flag.
     */
    @Override
    public DynamicIAPProduct getMinimizedProduct()
    {
        return product;
    }

    @Override
    public DynamicIAPProduct getProduct(boolean flag)
    {
        return product;
    }

    /**
     * Draws one product's own skeleton, which tracks an anchor bone in the popup. It labels the
     * product with its price, "BUY" or "ACTIVE", and starts a purchase when tapped.
     */
    public class ProductButton implements SkeletonListener
    {
        /**
         * Shadows the popup's product field. The outer DynamicIAPProduct is reached through
         * SubscriptionPopup.this.product.
         */
        public ProductInfo product;
        public String buyText = "BUY";

        /**
         * buttonBone belongs to the popup skeleton and positions this button. labelBone belongs to
         * this button's skeleton and places the price text.
         */
        public Bone buttonBone, labelBone;

        public SpineAnimator view;

        /**
         * A touch counts only when the hit name equals this string exactly. It defaults to
         * "boundingbox" unless product.hitAreaName is set.
         */
        public String hitAreaName = "boundingbox";

        public HitArea skeleton;

        public int animIndex, pressIndex, idleIndex;

        public BoosterMap stateMap = new BoosterMap();

        /**
         * Set by showReward and processPurchases. When true, the label reads ACTIVE and touches
         * only play a sound.
         */
        public boolean purchased;

        public String period;

        public ProductButton(final ProductInfo product,final Bone myBone)
        {
            this.product = product;

            // Every button uses the popup's shared button atlas, skeleton files and skeletonScale.
            // Only the animations, bones and labels differ per product.
            final TextureAtlas textureAtlas = new TextureAtlas(new FileHandle(SubscriptionPopup.this.product.buttonAtlasFile));
            if (SubscriptionPopup.this.product.buttonJsonFile != null && SubscriptionPopup.this.product.buttonJsonFile.exists())
            {
                final SkeletonJson skeletonJson = new SkeletonJson(textureAtlas);
                skeletonJson.setScale(SubscriptionPopup.this.product.skeletonScale);
                final SkeletonData skeletonData = skeletonJson.readSkeletonData(new FileHandle(SubscriptionPopup.this.product.buttonJsonFile));

                view = new SpineAnimator(this, textureAtlas, skeletonData);
            }
            else
            {
                try
                {
                    final SkeletonBinary skeletonBinary = new SkeletonBinary(textureAtlas);
                    skeletonBinary.setScale(SubscriptionPopup.this.product.skeletonScale);
                    final SkeletonData skeletonData = skeletonBinary.readSkeletonData(new FileHandle(SubscriptionPopup.this.product.buttonSkelFile));
                    view = new SpineAnimator(this, textureAtlas, skeletonData);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

            animIndex = StringIds.getId(product.introAnimation);
            pressIndex = StringIds.getId(product.pressAnimation);
            idleIndex = StringIds.getId(product.idleAnimation);
            // The intro animation starts first. animationStateCompleteOfSkeleton switches to the
            // looping idle animation when the completed track index equals animIndex.
            view.setAnimation(animIndex, 1);

            this.buttonBone = myBone;

            labelBone = view.skeleton.b(product.labelBoneName);

            if (product.hitAreaName != null)
            {
                hitAreaName = product.hitAreaName;
            }
            skeleton = new HitArea(view.skeleton);

            // The substrings are tested in the order month, week, then year or annual, and the
            // first match wins. An id matching none of them gets no period and no productMap
            // entry.
            if (product.productId.contains("month"))
            {
                period = "Monthly";
                productMap.put("monthly", this);
            }
            else if (product.productId.contains("week"))
            {
                period = "Weekly";
                productMap.put("weekly", this);
            }
            else if (product.productId.contains("year") || product.productId.contains("annual"))
            {
                period = "Annual";
                productMap.put("yearly", this);
            }
        }

        /**
         * Draws the skeleton, then one label chosen by state: ACTIVE if purchased, the cached
         * store price once processPurchases has put it in PurchaseTracker.tracker, or "BUY" until
         * then. Each label is centred on labelBone and scaled by iconScale.
         */
        public void draw(PolygonSpriteBatch polygonSpriteBatch)
        {
            SpineAnimator.drawSkeleton(polygonSpriteBatch, view.skeleton);

            if (!purchased)
            {
                buyText = "BUY";

                final String getProductPrice = (String) PurchaseTracker.tracker.get(product.productId);

                if (getProductPrice == null)
                {
                    font.drawScaled(polygonSpriteBatch, buyText, labelBone.p() - font.stringWidth(buyText) * labelBone.j() / 2f * iconScale,
                            labelBone.q() - font.lineHeight() * labelBone.k() / 2f * iconScale, labelBone.j() * iconScale, labelBone.k() * iconScale);
                }
                else
                {
                    buyText = getProductPrice;
                    font.drawScaled(polygonSpriteBatch, getProductPrice, labelBone.p() - font.stringWidth(buyText) * labelBone.j() / 2f * iconScale,
                            labelBone.q() - font.lineHeight() * labelBone.k() / 2f * iconScale, labelBone.j() * iconScale, labelBone.k() * iconScale);
                }
            }
            else
            {
                buyText = "ACTIVE";
                font.drawScaled(polygonSpriteBatch, "ACTIVE", labelBone.p() - font.stringWidth(buyText) * labelBone.j() / 2f * iconScale,
                        labelBone.q() - font.lineHeight() * labelBone.k() / 2f * iconScale, labelBone.j() * iconScale, labelBone.k() * iconScale);
            }



            // Each key of product.labels names a bone in this button's skeleton. alignPercent sets
            // how much of the scaled text width and line height is shifted back: 0 starts the text
            // at the bone, 50 centres it and 100 ends it there.
            Object[] keys = product.labels.keys();
            for (int i = 0; i < keys.length; i++)
            {
                String key = String.valueOf(keys[i]);
                ProductInfo.Entry e = (ProductInfo.Entry) (product.labels.get(String.valueOf(keys[i])));
                font.drawScaled(polygonSpriteBatch, e.text, view.skeleton.b(key).p() - font.stringWidth(e.text) * view.skeleton.b(key).j()*e.scale * (e.alignPercent / 100f), view.skeleton.b(key).q() - font.lineHeight() * view.skeleton.b(key).k() * e.scale* (e.alignPercent / 100f),
                        view.skeleton.b(key).j() * e.scale, view.skeleton.b(key).k() * e.scale);
            }
        }

        /**
         * Copies the anchor bone's values onto this skeleton every frame, so the button moves and
         * scales with the popup. It relies on the popup frame having been advanced first.
         */
        public void update()
        {
            view.skeleton.l().x(buttonBone.n(), buttonBone.o());
            view.skeleton.w(buttonBone.p(), buttonBone.q());
            view.updateFrame();
            skeleton.update();
        }

        @Override
        public void animationEventOfSkeleton(int trackIndex, float time, String eventName)
        {

        }

        @Override
        public void animationInterruptedOfSkeleton(int trackIndex, int type)
        {
        }

        /**
         * Track indexes are compared with animIndex, so the switch to looping idle fires only for
         * a completion on that index.
         */
        @Override
        public void animationStateCompleteOfSkeleton(int trackIndex)
        {
            if(animIndex == trackIndex)
            {
                view.play(idleIndex, true);
            }
        }

        /**
         * Runs only when the touch hits this button's area. Purchased buttons just play a sound. A
         * weekly plan is refused while a monthly or yearly plan is active, and a monthly plan
         * while a yearly one is active. Otherwise the purchase starts, after a confirmation dialog
         * if any plan is already active.
         */
        public void onTouch(final int x, final int y)
        {
            if (skeleton.getHitName(x, y).equals(hitAreaName))
            {
                if (purchased)
                {
                    SoundManager.playSound(152, false);
                    return;
                }

                // This call rebuilds the static activeSubscriptions list that the size check below
                // relies on, so it must stay before that check.
                final String activePlans = getActiveSubscriptionsText();

                // These tests look for "weekly" and "monthly" in the id, while the constructor
                // files periods under "week" and "month".
                if (product.productId.contains("weekly"))
                {
                    if (((ProductButton) productMap.get("monthly")).purchased || ((ProductButton) productMap.get("yearly")).purchased)
                    {
                        SoundManager.playSound(152, false);
                        StringIds.showMessage("Subscription Already Active", "You already have " + activePlans + " active.");
                        return;
                    }
                }
                if (product.productId.contains("monthly"))
                {
                    if (((ProductButton) productMap.get("yearly")).purchased)
                    {
                        SoundManager.playSound(152, false);
                        StringIds.showMessage("Subscription Already Active", "You already have " + activePlans + " active.");
                        return;
                    }
                }

                GameBootstrap.onButtonPressed();

                // Cancel does nothing. Proceed runs the purchase on a new thread, whereas the
                // no-conflict path below runs it on the calling thread.
                if (activeSubscriptions.size() > 0)
                {
                    String msg;
                    if (activeSubscriptions.size() == 1)
                    {
                        msg = "Your " + getActiveSubscriptionsText() + " is already active. Do you still want to proceed?";
                    }
                    else
                    {
                        msg = "Your " + getActiveSubscriptionsText() + " are already active. Do you still want to proceed?";
                    }

                    GameEngine.dialogs.showDialog("Subscription Already Active", msg, true
                            , new DialogButton("Cancel", new Runnable()
                            {
                                @Override
                                public void run()
                                {

                                }
                            }),
                            new DialogButton("Proceed", new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    new Thread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Test mode skips the store and grants the reward
                                            // straight away through showReward.
                                            if (IapManager.testMode)
                                            {
                                                showReward(product.productId);
                                            }
                                            else
                                            {
                                                SubscriptionPopup.this.product.purchase(product.productId);
                                            }
                                        }
                                    }).start();
                                }
                            }));
                }
                else
                {
                    if (IapManager.testMode)
                    {
                        showReward(product.productId);
                    }
                    else
                    {
                        SubscriptionPopup.this.product.purchase(product.productId);
                    }
                }
            }
        }

    }

    /**
     * Rebuilds activeSubscriptions from the purchased buttons and joins their periods with commas
     * and a final "and". For example, Weekly, Monthly and Annual gives "Weekly, Monthly and Annual
     * subscriptions", and a single Monthly gives "Monthly subscription". With none purchased the
     * result is " subscriptions".
     */
    public String getActiveSubscriptionsText()
    {
        String msg = "";
        activeSubscriptions.clear();

        for (int i = 0; i < productButtons.size(); i++)
        {
            if (((ProductButton) productButtons.get(i)).purchased)
            {
                activeSubscriptions.add((ProductButton) productButtons.get(i));
            }
        }

        for (int i = 0; i < activeSubscriptions.size(); i++)
        {
            String period = ((ProductButton) activeSubscriptions.get(i)).period;
            try
            {
                msg += period;
                // ", " follows every entry but the last two, and " and " follows the
                // second-to-last. For three entries: i = 0 adds a comma, i = 1 adds " and ", and i
                // = 2 adds nothing.
                if (i < activeSubscriptions.size() - 2)
                {
                    msg += ", ";
                }
                else if (i == activeSubscriptions.size() - 2)
                {
                    msg += " and ";
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (activeSubscriptions.size() == 1)
            return msg + " subscription";
        else
            return msg + " subscriptions";
    }

    /**
     * Marks every button whose id matches as purchased, and takes its chestId and rewardText, so a
     * later match overrides an earlier one. Any exception is printed and swallowed.
     */
    @Override
    public void showReward(String productID)
    {
        try
        {
            String rewardString = "";
            int chestId = 0;
            for (int i = 0; i < productButtons.size(); i++)
            {
                if (((ProductButton) productButtons.get(i)).product.productId.equals(productID))
                {
                    ((ProductButton) productButtons.get(i)).purchased = true;
                    chestId = ((ProductButton) productButtons.get(i)).product.chestId;
                    rewardString = ((ProductButton) productButtons.get(i)).product.rewardText;
                }
            }

            // The success message appears before the network check, so it is shown even when the
            // reward is then withheld.
            StringIds.showMessage("Success", "Congratulations your subscription is active now!");
            long networkState = StringIds.getNetworkState();
            // A network state of -1 shows the no-internet message and returns, so nothing is
            // recorded.
            if (networkState == -1)
            {
                StringIds.showMessage("NO INTERNET", "PLEASE CONNECT TO INTERNET FOR GETTING REWARDS");
                return;
            }

            // Use the part of the product id before the first underscore
            String id = productID.split("_")[0];
            // The config key is the id part before the first underscore, with "yearly" renamed
            // "annual". For example, "yearly_pro" becomes "annual" and "monthly_pro" becomes
            // "monthly".
            if (id.equals("yearly")) id = "annual";

            try
            {
                // The daily reward message is stored under "dailyRewardMsg_" plus the full product
                // id. A failed lookup is printed and does not stop the purchase from being
                // recorded.
                if (((ProductInfo) config.products.get(productID)).dailyRewardMsg != null)
                    PrefsStore.putString("dailyRewardMsg_" + productID, ((ProductInfo) config.products.get(id)).dailyRewardMsg);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            // The purchase is recorded with the network state in both of the first two arguments,
            // and with the reward data from the shortened config key.
            PurchaseTracker.recordPurchase(networkState, networkState, product.getPurchaseInfo(productID),
                    ((ProductInfo) config.products.get(id)).rewardData, productID, rewardString,
                    true, 0, chestId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Static entry point called from the worker thread started in loadAssets.
     */
    public static void onPurchasesLoaded(final SubscriptionPopup subscriptionPopup, final String[] ids)
    {
        subscriptionPopup.processPurchases(ids);
    }

    public static void logSubTest(String x)
    {
        System.out.println("SUB TES   " + x);
    }

    /**
     * Fetches store details for ids and caches each product's display price. For each record that
     * has a receipt, it marks the matching button purchased and grants its reward once. Exceptions
     * are printed and swallowed.
     */
    public final void processPurchases(final String[] ids)
    {
        try
        {
            final PurchaseRecord[] items = PlatformInfo.getProductDetails(ids);

            for (int i = 0; i < items.length; i++)
            {
                if (items[i] != null)
                {
                    // Only a trailing ".00" is stripped: "4.00" becomes "4", while "4.50" is kept
                    // as it is.
                    if (items[i].price.endsWith(".00"))
                        items[i].price = items[i].price.substring(0, items[i].price.length() - 3);
                    // The cached label is the currency followed by the price, for example "USD"
                    // and "4" giving "USD4". ProductButton.draw shows it in place of "BUY".
                    PurchaseTracker.tracker.put(items[i].productId, items[i].currency + items[i].price);

                    if (items[i].receipt != null)
                    {
                        for (int j = 0; j < productButtons.size(); j++)
                        {


                            if (((ProductButton) productButtons.get(j)).product.productId.equals(items[i].productId))
                            {
                                ((ProductButton) productButtons.get(j)).purchased = true;

                                final String stashed = PrefsStore.getString("dynamicSubPurchased","");

                                logSubTest("SUB_TEST cachin ");
                                // The reward is skipped when the stored "dynamicSubPurchased"
                                // string contains the product id anywhere, because this is a
                                // substring test and not an exact match.
                                if (!stashed.contains(((ProductButton) productButtons.get(j)).product.productId))
                                {
                                    logSubTest("SUB_TEST cachin ID: " + ((ProductButton) productButtons.get(j)).product.productId);
                                    showReward(((ProductButton) productButtons.get(j)).product.productId);
                                }
                            }
                        }

                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
