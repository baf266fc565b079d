/*
 * Shows one remotely configured in-app purchase offer as a Spine animation, with price and
 * countdown text drawn on named bones and a small icon shown while the offer is minimized. The
 * constructor posts `build` to the render thread, which loads the main skeleton, the icon and any
 * extra skeletons from the product's files and caches the bones that text is drawn on. Each frame
 * the host calls `update`, then `paint` for the full offer and `paintMinimized` for the icon.
 * `onTouch` moves the product between SHOWING and MINIMIZED, starts purchases and logs dismissals.
 * The static `instance` and `active` fields expose the latest client and whether it is on screen.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicComboProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SkeletonToAttachInfo;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;

import java.io.File;

public class DynamicIAPClient implements AnimationEventListener, GUIObjectEventListener {

    /**
     * Set to the most recently constructed client; an older client is no longer reachable through
     * it.
     */
    public static DynamicIAPClient instance;
    /**
     * Static visibility flag: set true while the offer is painted in SHOWING state or opened from
     * the icon, and false when minimized, in any other state, or after a paint exception.
     */
    public static boolean active = false;
    public DynamicIAPProduct product;
    /**
     * Root-bone scale actually applied in `update`; it eases toward `targetScale`, so zeroing both
     * in `dismiss` makes the next opening grow from nothing.
     */
    public float currentScale;
    public float targetScale;
    public float textScale;
    /**
     * Filled from `product.priceScale` in `build` and passed as the fourth argument of
     * `drawCentered` for the price text only.
     */
    public float rotation;
    public SpineSkeleton skeleton;
    public Bone priceBone;
    /**
     * Maps each combo product to the bone its label is drawn on; built only for COMBO offers, so
     * it stays null for the other display types.
     */
    public DictionaryKeyValue<DynamicComboProduct, Bone> comboBones;
    public Bone timerBone;
    public CollisionSpine collision;
    public String priceText;
    public String timerText;
    public GameFont font;
    public GUIObject iconObject;
    /**
     * When true, every timer string is skipped in both `paint` and `paintMinimized`, while prices
     * and labels are still drawn.
     */
    public boolean hideText;
    /**
     * Bone inside the icon skeleton used to place the timer on the minimized icon; it stays null
     * for bitmap icons or when no bone name is configured.
     */
    public Bone minimizedTimerBone;

    /**
     * Extra skeletons pinned to bones of the main skeleton; they are filled by `build`, updated in
     * list order and painted in reverse order.
     */
    public ArrayList<SkeletonsToAttach> attachments = new ArrayList<>();

    /**
     * Loading is deferred with `Gdx.app.postRunnable`, which runs on the libGDX render thread, so
     * textures are created where a GL context exists; until it runs, `skeleton`, `collision` and
     * the bones are still null.
     */
    public DynamicIAPClient(final DynamicIAPProduct product) {
        instance = this;
        active = false;
        this.product = product;

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    initialize(DynamicIAPClient.this);
                    skeleton.update();

                    // Only "showing" and "minimized" are recognised, case-insensitively; any other
                    // initial state leaves `product.state` as it was. Any exception during
                    // building is printed and swallowed, so the offer stays partly built.
                    if (product.initialState.toLowerCase().equals("showing")) {
                        product.state = DynamicIAPProduct.State.SHOWING;
                    } else if (product.initialState.toLowerCase().equals("minimized")) {
                        product.state = DynamicIAPProduct.State.MINIMIZED;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static entry point that simply runs `build` on the given client.
     */
    public static void initialize(DynamicIAPClient dynamicIAPClient) {
        dynamicIAPClient.build();
    }

    /**
     * Empty hook invoked by `onTouch` just before a minimized offer is reopened.
     */
    public void onShow() {
    }

    /**
     * Empty hook invoked by `onTouch` right after a touch outside the offer dismisses it.
     */
    public static void onDismissed() {
    }

    /**
     * Grants the rewards tied to `sku`; COMBO offers get no dialog, while other offers show a
     * one-button dialog with the product's reward message or a default text when it is null or
     * empty. Errors are printed, not rethrown.
     */
    public void showReward(String sku) {
        try {
            ConfirmationPopUp.applyRewards(product.getRewards(sku));
            if (product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
                String msg = "Your have received the rewards.";
                if (product != null && product.rewardMessage != null && !product.rewardMessage.isEmpty()) {
                    msg = product.rewardMessage;
                }
                PlatformService.showChoiceDialog(10022, "Thank You", msg, new String[]{"OK"});
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final String formatTimeLeft(long timeLeft) {

        // with fewer than five chances left the count is shown instead of the timer
        if (product.chancesLeft < 5) return "Chances left : " + (product.chancesLeft - 1);

        // Worked examples: 3,723,000 ms is 3723 s, giving hours 1 and mins 2, so "1h:2m"; 125,000
        // ms gives "2m:5s"; 90,000,000 ms gives hours 25 and days 1, so "1D:1H"; anything under
        // one second gives "Last Chance".
        int timeLeftSecs = (int) (timeLeft / 1000);
        int hours = timeLeftSecs / (60 * 60);
        int mins = (timeLeftSecs - hours * 60 * 60) / 60;
        int seconds = timeLeftSecs - (hours * 60 * 60 + mins * 60);
        int days = hours/24;
        if (days == 0) {
            if (hours == 0) {
                if (mins == 0) {
                    if (seconds > 0)
                        return seconds + "s";
                    else
                        return "Last Chance";
                } else
                    return mins + "m:" + seconds + "s";
            } else
                return hours + "h:" + mins + "m";
        }
        else
            return days + "D:" + (hours + (-days * 24)) + "H";
    }

    /**
     * Returns the held product whatever `createNew` is.
     */
    public DynamicIAPProduct getProduct(boolean createNew) {
        return product;
    }

    /**
     * Reads geometry, scales and file paths from `product`, builds the Spine skeleton from JSON
     * when that file exists and from binary otherwise, then caches bones, collision, text and
     * icon. It must finish before `update`, `paint` or `onTouch` can use the client.
     */
    public final void build() {
        Point skeletonPosition = new Point();
        Point skeletonMinimizedPosition = new Point();
        skeletonPosition.x = product.positionX;
        skeletonPosition.y = product.positionY;
        targetScale = product.scale;
        textScale = product.textScale;
        rotation = product.priceScale;
        TextureAtlas atlas = new TextureAtlas(new FileHandle(product.atlasFile));
        if(product.jsonFile != null && product.jsonFile.exists()) {
            SkeletonJson skeletonJson = new SkeletonJson(atlas);
            skeletonJson.setScale(product.skeletonScale);
            SkeletonData skeletonData = skeletonJson.readSkeletonData(new FileHandle(product.jsonFile));
            skeleton = new SpineSkeleton(this, atlas, skeletonData);
        } else {
            try {
                SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
                skeletonBinary.setScale(product.skeletonScale);
                SkeletonData skeletonData = skeletonBinary.readSkeletonData(new FileHandle(product.binaryFile));
                skeleton = new SpineSkeleton(this, atlas, skeletonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        skeleton.setListener(this);

        skeleton.skeleton.setPosition(skeletonPosition.x, skeletonPosition.y);
        // The configured animation loops for as long as the offer exists.
        skeleton.setAnimationByNameLooping(product.animation, true);
        priceBone = skeleton.skeleton.findBone(product.priceBoneName);

        if (product.displayType == DynamicIAPProduct.DisplayType.COMBO) {
            comboBones = new DictionaryKeyValue<>();
            // Bones are looked up by each combo product's `priceBone` name; a missing name stores
            // a null bone for that product.
            Object products[] = product.comboProducts.values();
            for (int i = 0; i < products.length; i++) {
                DynamicComboProduct comboProduct = (DynamicComboProduct) products[i];
                comboBones.put(comboProduct, skeleton.skeleton.findBone(comboProduct.priceBone));
            }
        }

        timerBone = skeleton.skeleton.findBone(product.timerBoneName);


        // Hit testing uses the skeleton's own shapes; `update` refreshes them after each pose
        // change so touches match what is drawn.
        collision = new CollisionSpine(skeleton.skeleton);
        if (product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
            // drop everything before the first digit of the price
            int index = 0;
            // Example: "$4.99" has its first digit at index 1, so the price becomes "4.99"; when
            // there is no digit, index stays 0 and the string is kept whole.
            for (int i = 0; i < product.price.length(); i++) {
                if (Character.isDigit(product.price.charAt(i))) {
                    index = i;
                    break;
                }
            }
            product.price = product.price.substring(index, product.price.length());

            // A currency of exactly one space is replaced with "USD", so a price of "4.99" shows
            // as "USD:4.99".
            if (product.currency.equalsIgnoreCase(" "))
                product.currency = "USD";
            priceText = product.currency.trim() + ":" + product.price.trim();
        }
        timerText = formatTimeLeft(product.timeLeft);
        try {
            // The disposal flag is switched off only while the shared cached font is fetched, then
            // its previous value is put back.
            boolean deferDisposalValue = ListsToDisposeLists.deferDisposal;
            ListsToDisposeLists.deferDisposal = false;
            font = GuiViewAssetCacher.font;
            ListsToDisposeLists.deferDisposal = deferDisposalValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // An icon atlas file selects an animated Spine icon, read from JSON or binary with
            // `iconScale * iconScaleFactor`; otherwise a static image icon is built from
            // `iconImageFile`.
            if (product.iconAtlasFile.exists()) {
                TextureAtlas iconAtlas = new TextureAtlas(new FileHandle(product.iconAtlasFile));
                SpineSkeleton iconSkeleton = null;
                if(product.iconJsonFile != null && product.iconJsonFile.exists()) {
                    SkeletonJson skeletonJson = new SkeletonJson(iconAtlas);
                    skeletonJson.setScale(product.iconScale * product.iconScaleFactor);
                    SkeletonData skeletonData = skeletonJson.readSkeletonData(new FileHandle(product.iconJsonFile));
                    iconSkeleton = new SpineSkeleton(this, iconAtlas, skeletonData);
                } else {
                    try {
                        SkeletonBinary skeletonBinary = new SkeletonBinary(iconAtlas);
                        skeletonBinary.setScale(product.iconScale * product.iconScaleFactor);
                        SkeletonData skeletonData = skeletonBinary.readSkeletonData(new FileHandle(product.iconBinaryFile));
                        iconSkeleton = new SpineSkeleton(this, iconAtlas, skeletonData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Animation names handed to the animated GUI object, in the order enter, idle,
                // click, exit; the object's id comes from hashing the product id.
                String[] spineAnimationNames = {"enter", "idle", "click", "exit"};
                iconObject = GUIObjectAnimated.createFromSkeleton(PlatformService.hashString(product.id), iconSkeleton, 0, 0, spineAnimationNames, this);
                if (product.minimizedTimerBoneName != null) {
                    try {
                        minimizedTimerBone = iconSkeleton.skeleton.findBone(product.minimizedTimerBoneName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Bitmap iconBitmap = new Bitmap();
                iconBitmap.texture = new Texture(new FileHandle(product.iconImageFile));
                iconBitmap.region = new Sprite(iconBitmap.texture, 0, 0, iconBitmap.texture.getWidth(), iconBitmap.texture.getHeight());
                // The sprite region is flipped vertically before being wrapped in a GUI object.
                iconBitmap.region.flip(false, true);
                iconObject = GUIObject.createFromBitmap(1, (int) skeletonMinimizedPosition.x, (int) skeletonMinimizedPosition.y, iconBitmap);
                iconObject.setPosition(skeletonMinimizedPosition.x, skeletonMinimizedPosition.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One `SkeletonsToAttach` is created per configured entry, each bound to a bone of the
        // main skeleton just built.
        if (product.skeletonsToAttach.size() != 0) {
            Object skeletonToAttachInfoArray[] = product.skeletonsToAttach.getKeys();
            for (int i = 0; i < skeletonToAttachInfoArray.length; i++) {
                SkeletonToAttachInfo info = (SkeletonToAttachInfo) product.skeletonsToAttach.get(skeletonToAttachInfoArray[i]);
                DynamicIAPClient.SkeletonsToAttach skeletonsToAttach = new DynamicIAPClient.SkeletonsToAttach(skeleton, info);
                attachments.add(skeletonsToAttach);

            }
        }

    }

    /**
     * Collapses the offer to its icon: both scales go to zero so it reopens from scale 0, and a
     * DISMISS event is logged with the current auto-impression flag.
     */
    public final void dismiss() {
        currentScale = 0;
        targetScale = 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;
        com.taltavik.riextensions.utilities.DictionaryKeyValue otherInfo = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
        otherInfo.put("isAutoImpression", DynamicConfigClient.autoImpression);
        product.logEvent(DynamicIAPProduct.EVENTS.DISMISS, product.id, otherInfo);

    }

    /**
     * Checks are ordered: a hit on the offer while SHOWING buys; a hit on the icon while MINIMIZED
     * opens; any other touch while SHOWING with a nonzero target scale dismisses. It returns true
     * when the touch was used.
     */
    public boolean onTouch(int x, int y) {
        if(collision != null && collision.isInside(x,y))
        {
            if(product.state == DynamicIAPProduct.State.SHOWING)
            {
                if(product.displayType == DynamicIAPProduct.DisplayType.COMBO) {

                    // In a combo, the name of the touched collision shape picks the SKU and so the
                    // combo product under the finger.
                    String boneName = collision.getCollidedName(x, y);

                    String sku = product.getSkuForBone(boneName);
                    DynamicComboProduct comboProduct = (DynamicComboProduct) product.comboProducts.get(sku);

                    // A SHOP action closes the offer and opens view 515; any other action buys the
                    // item unless it is already purchased, in which case only sound 152 plays.
                    if (comboProduct.actionType == DynamicIAPProduct.ActionType.SHOP) {
                        dismiss();
                        Game.enterView(515);
                    } else {
                        if (comboProduct.isPurchased() == false) {
                            product.purchaseComboItem(sku);
                        } else {
                            SoundManager.playSound(152, false);
                        }
                    }
                }else {
                    Game.playButtonSound();
                    PlatformService.setResolution(GameManager.frameRate/2, GameManager.screenHeight/2);
                    // Non-combo offers buy the single product on any hit inside the skeleton.
                    product.purchase(true);

                }
                return true;
            }
        }

        if(iconObject != null && iconObject.containsPoint(x,y) && product.state == DynamicIAPProduct.State.MINIMIZED   )
        {
            // Reopening restores the configured scale while `currentScale` is still zero, so
            // `update` animates the offer in; an impression is sent as not automatic.
            onShow();
            targetScale = product.scale;
            product.state = DynamicIAPProduct.State.SHOWING;
            active = true;
            DynamicConfigClient.sendImpression(false,product);

            return true;
        }


        if(targetScale != 0 && product.state == DynamicIAPProduct.State.SHOWING)
        {
            dismiss();
            onDismissed();
            return true;
        }

        return false;

    }

    /**
     * Draws only in SHOWING state: a dark overlay wider and taller than the screen, then the
     * skeleton, then text at bone positions, then the attachments. Any exception clears `active`
     * and is printed instead of thrown.
     */
    public void paint(PolygonSpriteBatch g) {

        try {
            if (product.state == DynamicIAPProduct.State.SHOWING) {
                active = true;
                Bitmap.fillRect(g, -GameManager.frameRate / 2, -GameManager.screenHeight, GameManager.frameRate * 2, GameManager.screenHeight * 2.4f, 0, 0, 0, 100);
                SpineSkeleton.draw(g, skeleton.skeleton);
                if (product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
                    if (priceBone != null)
                        font.drawCentered(g, priceText, priceBone.getWorldX(), priceBone.getWorldY(), rotation, 0.0f);

                    if (timerBone != null) {
                        timerText = formatTimeLeft(product.timeLeft);

                        // The timer is centred on its bone by subtracting half its measured width
                        // and line height, each scaled by the bone's local scale and
                        // `product.textScale`.
                        if (hideText == false)
                            font.drawScaled(g, timerText, timerBone.getWorldX() - font.measureWidth(timerText) * timerBone.getScaleX() * product.textScale / 2f, timerBone.getWorldY() - font.getLineHeight() * timerBone.getScaleY() * product.textScale / 2f, timerBone.getWorldScaleX() * product.textScale);
                    }
                } else {

                    Object products[] = product.comboProducts.values();
                    for (int i = 0; i < products.length; i++) {
                        DynamicComboProduct comboProduct = (DynamicComboProduct) products[i];
                        if (comboProduct.isPurchased()) {
                            // Each combo item shows "Purchased" once bought, otherwise
                            // "description:title"; SHOP items get no label at all.
                            font.drawCentered(g, "Purchased", comboBones.get(comboProduct).getWorldX(), comboBones.get(comboProduct).getWorldY(), comboProduct.priceFontScale, 0);
                        } else if (comboProduct.actionType != DynamicIAPProduct.ActionType.SHOP)
                            font.drawCentered(g, comboProduct.description.trim() + ":" + comboProduct.title.trim(), comboBones.get(comboProduct).getWorldX(), comboBones.get(comboProduct).getWorldY(), comboProduct.priceFontScale, 0);
                    }

                    if (timerBone != null) {
                        timerText = formatTimeLeft(product.timeLeft);
                        if (hideText == false)
                            font.drawScaled(g, timerText, timerBone.getWorldX() + product.positionX - textScale * font.measureWidth(timerText) / 2, timerBone.getWorldY() + product.positionY - textScale * font.getLineHeight() / 2, textScale);
                    }
                }
                for (int i = attachments.size() - 1; i >= 0; i--) {
                    SkeletonsToAttach attachment = attachments.get(i);
                    attachment.paint(g);
                }
            } else if(product.state != DynamicIAPProduct.State.MINIMIZED) {
                active = false;
            }
        }catch(Exception e)
        {
            active = false;
            System.out.println("IAP paint exception "+e.getMessage());
            e.printStackTrace();
        }
    }
    public void paintMinimized(PolygonSpriteBatch g) {
        try
        {
            if (product.state == DynamicIAPProduct.State.MINIMIZED) {
                // The icon position is looked up per screen, keyed by the current canvas's view id
                // in the product's minimized X and Y tables.
                iconObject.setPosition((float) product.minimizedX.get(GameManager.currentCanvas.viewId), (float) product.minimizedY.get(GameManager.currentCanvas.viewId));
                active = false;
                iconObject.render(g);
                if (minimizedTimerBone != null) {
                    timerText = formatTimeLeft(product.timeLeft);

                    if (hideText == false)
                        font.drawScaled(g, timerText, minimizedTimerBone.getWorldX() - font.measureWidth(timerText) * minimizedTimerBone.getScaleX() * product.minimizedTextScale / 2f, minimizedTimerBone.getWorldY() - font.getLineHeight() * minimizedTimerBone.getScaleY() * product.minimizedTextScale / 2f, minimizedTimerBone.getWorldScaleX() * product.minimizedTextScale);

                }
            }
        }catch(Exception e){
            active = false;
            System.out.println("IAP paint exception "+e.getMessage());
            e.printStackTrace();
        }


    }

    /**
     * While SHOWING, `currentScale` moves toward `targetScale` with factor 0.1 and is applied to
     * the root bone before the skeleton update, so world transforms and collision shapes use this
     * frame's scale. The icon and attachments update in every state.
     */
    public void update() {
        if(product.state == DynamicIAPProduct.State.SHOWING) {
            currentScale = Utility.lerp(currentScale, targetScale, 0.1f);

            skeleton.skeleton.getRootBone().setScale(currentScale);
            skeleton.update();
            collision.update();
        }
        if(iconObject != null)
            iconObject.update();
        // Attachments run after the main skeleton update, so the bones they follow already hold
        // this frame's world values.
        for (int i = 0; i < attachments.size(); i++) {
            attachments.get(i).update();
        }
    }

    /**
     * The animation callbacks are left empty; this client only registers itself as the listener.
     */
    @Override
    public void animationComplete(int id) {

    }

    @Override
    public void animationEvent(int id, float progress, String type) {

    }

    @Override
    public void animationStateChanged(int id, int frame) {

    }

    /**
     * Returning false from press and release leaves icon GUI events unconsumed; taps are handled
     * in `onTouch` instead.
     */
    @Override
    public boolean onPress(GUIObject rect) {
        return false;
    }

    @Override
    public boolean onRelease(GUIObject rect) {
        return false;
    }

    /**
     * A secondary looping skeleton that follows one bone of a parent skeleton and is drawn over
     * it.
     */
    public static class SkeletonsToAttach implements AnimationEventListener {

        public SpineSkeleton skeleton;
        public float scale;
        public Bone bone;

        /**
         * Loads from JSON when that file exists, else from binary, using `importScale`; it then
         * loops `animationToSet` and finds `placementBone` in the parent. The parent must already
         * be built.
         */
        public SkeletonsToAttach(SpineSkeleton parentSkeleton, SkeletonToAttachInfo info) {
            if(info.skeletonJsonFile != null && info.skeletonJsonFile.exists()) {
                TextureAtlas atlas = new TextureAtlas(new FileHandle(info.atlasFile));
                SkeletonJson skeletonJson = new SkeletonJson(atlas);
                skeletonJson.setScale(info.importScale);
                SkeletonData skeletonData = skeletonJson.readSkeletonData(new FileHandle(info.skeletonJsonFile));
                skeleton = new SpineSkeleton(this, atlas, skeletonData);
            } else {
                try {
                    TextureAtlas atlas = new TextureAtlas(new FileHandle(info.atlasFile));
                    SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
                    skeletonBinary.setScale(info.importScale);
                    SkeletonData skeletonData = skeletonBinary.readSkeletonData(new FileHandle(info.skeletonBinaryFile));
                    skeleton = new SpineSkeleton(this, atlas, skeletonData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            skeleton.setAnimationByNameLooping(info.animationToSet, true);
            scale = info.scale;
            bone = parentSkeleton.skeleton.findBone(info.placementBone);
        }

        public void paint(PolygonSpriteBatch g) {
            // Draws only the skeleton; position and scale come from the last `update`.
            SpineSkeleton.draw(g, skeleton.skeleton);
        }

        @Override
        public void animationComplete(int id) {

        }

        @Override
        public void animationEvent(int id, float progress, String type) {

        }

        @Override
        public void animationStateChanged(int id, int frame) {

        }

        /**
         * On every update it follows the parent bone named by info.placementBone, with scale
         * multiplying the bone values taken for it.
         */
        public void update() {
            // Position and root scale are set before `skeleton.update` so the drawn pose reflects
            // the bone's current placement rather than last frame's.
            skeleton.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
            skeleton.skeleton.getRootBone().setScale(bone.getWorldScaleX() * scale, bone.getWorldScaleY() * scale);
            skeleton.update();
        }
    }
}
