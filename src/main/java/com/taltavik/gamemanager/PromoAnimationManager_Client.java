/*
 * Runs the client side of promo ad spots: it builds a Spine skeleton and hit shape for each spot,
 * picks the spot for the current screen each frame, draws it, and routes taps and animation
 * events. init creates the singleton and its two dictionaries. The onInitialized callback then
 * starts initSkeletons on its own thread; that method has the atlases loaded on the render thread,
 * waits for them, and marks spots ready. Each render calls updateState, which takes the canvas
 * fallback id as spotIndex. When that differs from activeSpotIndex, it selects the spot and runs
 * updateSpotState to start its animation or web view. The static spots, spotIndex, activeSpotIndex
 * and currentSpot come from PromoAnimationManager and are shared with it.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.admanager.promoanims.PromoSpot;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import org.json.JSONArray;
import org.json.JSONObject;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class PromoAnimationManager_Client extends PromoAnimationManager implements AnimationEventListener, PromoAnimationManager.PromoAdEventListener{
    /**
     * Limits the impression post in animationEvent to at most one per selected spot.
     */
    public boolean impressionSent = false;
    public static PromoAnimationManager_Client instance;
    /**
     * Anchor bone of the current web-view spot, found by showWebView. While it is null, onTouch
     * ignores web-view taps and spotX/spotY are not updated.
     */
    public Bone skeletonData;
    public Bone overlaySkeletonData;
    /**
     * Set by render each frame and read by onTouch, so a web-view tap only counts after a frame in
     * which the promo view was showing.
     */
    public boolean spotVisible = false;
    public float spotX, spotY;
    /**
     * Multipliers from spot coordinates to screen pixels, used for the anchor position and the ad
     * layout. They stay 0 if the computation in the constructor throws.
     */
    public float scaleX, scaleY;

    /**
     * Per-spot skeleton and hit shape, both keyed by spot.key and filled together in
     * createSkeleton. A spot without a skeleton has no entry in either.
     */
    public DictionaryKeyValue skeletons, collisions;
    /**
     * Written by the render-thread runnable and polled by the loading thread in initSkeletons, so
     * it is volatile for the loop to see the change.
     */
    public static volatile boolean skeletonsReady;


    /**
     * Entries of the current spot, looked up again in updateSpotState on every spot change. They
     * stay null for transparent web-view spots.
     */
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Point touchPoint;

    public PromoAnimationManager_Client() {

        try {
            scaleX = (float) com.taltavik.riextensions.utilities.Utility.getUsableScreenWidth() / GameManager.frameRate;
            scaleY = (float) com.taltavik.riextensions.utilities.Utility.getUsableScreenHeight() / GameManager.screenHeight;
        } catch (Throwable e2) {
            if (Game.isDebugLogging) {
                e2.printStackTrace();
            }
        }
    }

    public static void resetSpotIndex() {
        activeSpotIndex = -1;
    }


    public static void log(String str){
        Debug.print("PromoAnimationClient >>> "+str);
    }
    /**
     * Setting both indexes to -1 makes the next updateState treat any spot id other than -1 that
     * the canvas reports as a change.
     */
    public static void dispose()
    {
        activeSpotIndex = -1;
        spotIndex = -1;
    }

    /**
     * Must run before spots are built, because createSkeleton writes into the dictionaries made
     * here.
     */
    public static void init() {
        instance = new PromoAnimationManager_Client();
        instance.skeletons = new DictionaryKeyValue();
        instance.collisions = new DictionaryKeyValue();

        PromoAnimationManager.setEventListener(instance);

        PromoAdView.ensureInstance();
    }

    public final void initSkeletons() {
        try
        {
            // One atlas per spot, at the same index as in spots. Entries stay null for spots with
            // no animation and for transparent web views.
            TextureAtlas[] atlases = new TextureAtlas[spots.length];
            skeletonsReady = false;
            // Atlases are loaded on the render thread; wait until that is done.
            Gdx.app.postRunnable(new Runnable() {
                @Override public void run() {
                    try {
                    for (int i1 = 0; i1 < spots.length; i1++) {
                        PromoSpot spot = spots[i1];
                        if (spot.animation == null) {
                            continue;
                        }
                        if (spot.adType != PromoSpot.AdType.TRANSPARENT_WEB_VIEW) {
                            atlases[i1] = new TextureAtlas(new FileHandle(spot.atlasPath));
                        }

                    }
                    } finally {
                    // Set in finally so the waiting loop below ends even when an atlas fails to
                    // load. Spots after the failing one then get a null atlas.
                    skeletonsReady = true;
                    }
                }
            });

            // Polls every 500 ms and blocks the calling thread. On the render thread this loop
            // would never end, because the posted runnable could not run; that is why
            // onInitialized starts a separate thread.
            while (!skeletonsReady) {
                com.taltavik.riextensions.utilities.Utility.sleepMillis(500);
            }

            for (int i1 = 0; i1 < spots.length; i1++) {
                PromoSpot spot = spots[i1];
                // Animated and web-view spots need a skeleton. A transparent web view needs no
                // atlas and is ready as soon as it has a non-empty url.
                switch (spot.adType) {
                    case PROMO_ANIM:
                    case WEB_VIEW:
                        createSkeleton(spot, atlases[i1]);
                        break;
                    case TRANSPARENT_WEB_VIEW:
                        if(spot.url != null && !spot.url.equalsIgnoreCase(""))
                            spot.ready = true;
                        break;
                    default:
                }
            }
        }
        catch(Exception e)
        {
            if(debugEnabled){
                debugLog.add("SKELETON INITIALIZE EXCEPTION "+e.getStackTrace().toString());
            }
            // Any failure leaves the flag false, even if some spots were already marked ready.
            skeletonsReady = false;
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }
    }

    public final void showNativeAd()
    {
        // With an empty list, only the first slot is filled. Otherwise the slot that is not ready
        // gets cached, so one ad stays ready while the next loads, and nativeAd1 is the fallback.
        // A null list goes to the else branch.
        if(nativeAds != null && nativeAds.size()<1){
            AdManager.cacheNativeAd("nativeAd1");
        }
        else
        {
            if(AdManager.isNativeAdReady("nativeAd1"))
            {
                AdManager.cacheNativeAd("nativeAd2");
            }
            else if(AdManager.isNativeAdReady("nativeAd2"))
            {
                AdManager.cacheNativeAd("nativeAd1");
            }
            else if(!AdManager.isNativeAdCaching("nativeAd1") && !AdManager.isNativeAdCaching("nativeAd2"))
            {
                AdManager.cacheNativeAd("nativeAd1");
            }
            else
            {
                AdManager.cacheNativeAd("nativeAd1");
            }
        }

    }

    public final void showWebView() {
        if (Game.areAdsDisabled) {
            return;
        }
        // Loops the spot animation and looks up the anchor and overlay bones before the view
        // loads. The layout itself is applied later, in onPromoLoaded.
        skeleton.setAnimation(PromoAnimationManager.currentSpot.animation, true);
        this.skeletonData = skeleton.skeleton.findBone(PromoAnimationManager.currentSpot.boneName);
        if (PromoAnimationManager.currentSpot.overlayBoneName != null) {
            this.overlaySkeletonData = skeleton.skeleton.findBone(PromoAnimationManager.currentSpot.overlayBoneName);
        }
        PromoAnimationManager.loadPromoView(false, PromoAnimationManager.currentSpot.key, PromoAnimationManager.currentSpot.url, this);

    }

    public final void showTransparentWebView(boolean useNativeURL) {
        String url = PromoAnimationManager.currentSpot.url;
        boolean isNativeAd = false;
        // The native url is used only when it is asked for, the native list is non-empty and at
        // least one of the two slots holds a ready ad. Otherwise the spot url stays.
        if (useNativeURL && nativeAds!=null && nativeAds.size()>0)
        {
            if (AdManager.isNativeAdReady("nativeAd1") || AdManager.isNativeAdReady("nativeAd2"))
            {
                isNativeAd = true;
            }

        }
        if (isNativeAd)
        {
            url = PromoAnimationManager.currentSpot.nativeUrl;
        }
        PromoAnimationManager.setEventListener(this);
        // The native flag comes from comparing urls, so it is also true when the spot's url equals
        // its nativeUrl.
        PromoAnimationManager.loadPromoView(url.equals(PromoAnimationManager.currentSpot.nativeUrl), PromoAnimationManager.currentSpot.key, url, this);
        if(useNativeURL)
            showNativeAd();
    }

    public final void createSkeleton(PromoSpot spot, TextureAtlas atlas1) {
        if (spot.animation == null) {
            return;
        }
        SkeletonData data;
        // The scale is set before reading so it applies to the loaded data. Any other skeleton
        // type leaves the data null.
        if (spot.skeletonType == PromoSpot.SkeletonType.JSON) {
            SkeletonJson json = new SkeletonJson(atlas1);
            json.setScale(spot.skeletonScale);
            data = json.readSkeletonData(new FileHandle(spot.jsonPath));
        } else if (spot.skeletonType == PromoSpot.SkeletonType.BINARY) {
            SkeletonBinary binary = new SkeletonBinary(atlas1);
            binary.setScale(spot.skeletonScale);
            data = binary.readSkeletonData(new FileHandle(spot.binaryPath));
        } else {
            data = null;
        }

        SpineSkeleton skeletonAnimation = new SpineSkeleton(null, atlas1, data);
        skeletonAnimation.setAnimationListener(instance);
        skeletons.put(spot.key, skeletonAnimation);
        collisions.put(spot.key, new CollisionSpine(skeletonAnimation.skeleton));
        // Marked ready only after both dictionaries hold the entry, since render and onTouch check
        // ready before using them.
        spot.ready = true;
    }

    public final void updateSpotState() {
        impressionSent = false;

        skeleton = (SpineSkeleton) skeletons.get(PromoAnimationManager.currentSpot.key);
        collision = (CollisionSpine) collisions.get(PromoAnimationManager.currentSpot.key);

        switch (PromoAnimationManager.currentSpot.adType) {
            case PROMO_ANIM:
                // When an entry is missing the spot gets no animation, and render returns early
                // because skeleton is null.
                if (skeleton == null || collision == null) {
                    return;
                }
                skeleton.setAnimation(PromoAnimationManager.currentSpot.animation, true);
                break;
            case WEB_VIEW:
                if (skeleton == null || collision == null) {
                    return;
                }
                showWebView();
                break;
            case TRANSPARENT_WEB_VIEW:
                showTransparentWebView(PromoAnimationManager.currentSpot.useNativeAd);
                break;
            default:
        }
    }

    public boolean onTouch(int x, int y)
    {
        // Returns true only when the tap is consumed. Every check must pass in order: a selected
        // ready spot, ads enabled, a hit shape, and a tap inside it.
        if (spotIndex == -1 || currentSpot == null) {
            return false;
        }

        if (!PromoAnimationManager.currentSpot.ready || Game.areAdsDisabled) {
            return false;
        }
        if (this.collision == null) {
            return false;
        }
        if (!this.collision.isInside(x, y)) {
            return false;
        }

        switch (PromoAnimationManager.currentSpot.adType) {
            case WEB_VIEW:
                // Web-view taps also need the anchor bone and a frame in which the view was
                // showing.
                if (skeletonData == null || !spotVisible) {
                    return false;
                }
                Game.playButtonSound();
                onWebViewTap(x, y);
                break;
            case PROMO_ANIM:
                // Animated spots run their configured actions on any tap inside the shape.
                PromoAnimationManager.runCurrentSpotActions();
                break;
            // Transparent web views are not handled here, so the tap is reported as not consumed.
            default:
                return false;
        }
        return true;
    }

    public final void onWebViewTap(float x, float y) {
        // Taps are ignored unless the skeleton is playing this spot's animation, compared by
        // animation id.
        if (skeleton.animationId != PlatformService.getAnimationId(PromoAnimationManager.currentSpot.animation)) {
            return;
        }
        if (collision != null && collision.collidingBoxesAt(x, y).contains(PromoAnimationManager.currentSpot.closeBoxName)) {
            PromoAdView.instance.dismiss();
        }
    }

    public void render(PolygonSpriteBatch g) {
        if (Game.areAdsDisabled) {
            return;
        }
        try {
            // Runs first so that the selection, skeleton and position are current before the
            // checks below.
            updateState();



            if (currentSpot == null || !currentSpot.ready || activeSpotIndex == -1 || skeleton == null) {
                return;
            }


            // Web-view spots draw their skeleton only while the promo view is SHOWING, animated
            // spots always draw it, and other types never do.
            switch (PromoAnimationManager.currentSpot.adType) {
                case WEB_VIEW: {
                    if (PromoAdView.instance.state == PromoAdView.State.SHOWING) {
                        spotVisible = true;
                    } else {
                        spotVisible = false;
                    }
                }
                break;
                case PROMO_ANIM: {
                    spotVisible = true;
                }
                break;
                default: {
                    spotVisible = false;
                }
                break;
            }

            if (spotVisible) {
                SpineSkeleton.draw(g, skeleton.skeleton);
            }

        } catch (Exception e2) {
            if (Game.isDebugLogging) {
                e2.printStackTrace();
            }
        }
    }

    public void updateState() {
        try {
            GameView currentCanvas = GameManager.currentCanvas;
            if (currentCanvas != null) {
                // When there is no canvas, spotIndex keeps its last value.
                spotIndex = currentCanvas.getFallbackId();
                // The promo view is shown only on a canvas with no sub-views while
                // DynamicIAPClient is not active. Otherwise it is hidden, not dismissed.
                if (currentCanvas.subViews.size() <= 0 && !DynamicIAPClient.active) {
                    PromoAdView promoAdView = PromoAdView.instance;
                    if (promoAdView != null) {
                        promoAdView.unhide();
                    }
                } else {
                    PromoAdView promoAdView = PromoAdView.instance;
                    if (promoAdView != null) {
                        promoAdView.hide();
                    }
                }
            }
            if (spotIndex == -1) {
                activeSpotIndex = spotIndex;
                // The view is dismissed only when this instance is the registered listener, so
                // views opened for another listener stay.
                if (PromoAnimationManager.promoAdEventListener == this) {
                    PromoAdView.instance.dismiss();
                }
                return;
            }
            if (spotIndex != activeSpotIndex){
                // The old spot's view is dismissed before selectSpot replaces currentSpot.
                if (PromoAnimationManager.promoAdEventListener == this) {
                    PromoAdView.instance.dismiss();
                }
                selectSpot(spotIndex);
                if (spotIndex == -1 || currentSpot == null || !currentSpot.ready) {
                    return;
                }
                try {
                    updateSpotState();
                } catch (Exception e) {
                    if (Game.isDebugLogging) {
                        e.printStackTrace();
                    }
                    // A spot whose setup throws is marked not ready, so position updates, drawing
                    // and taps skip it.
                    currentSpot.ready = false;
                }
            }
            // Runs every frame, not only on a change, so the skeleton follows any change to the
            // spot's position, scale or rotation.
            if (currentSpot != null && currentSpot.ready) {
                updateSpotPosition();
                updateSkeletons(spotX, spotY);
            }

        } catch (Exception e) {
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }

    }

    public final void updateSpotPosition() {
        if (skeleton != null) {
            skeleton.skeleton.setPosition(currentSpot.posX, currentSpot.posY);
            skeleton.skeleton.getRootBone().setScale(currentSpot.skeletonScaleX, currentSpot.skeletonScaleY);
            skeleton.skeleton.getRootBone().setRotation(currentSpot.rotation);
        }
        if (skeletonData!= null) {
            // Example: anchor world x 10, posX 100 and scaleX 1.5 give spotX (10 + 100) * 1.5 =
            // 165.
            spotX = (skeletonData.getWorldX() + currentSpot.posX) * scaleX;
            spotY = (skeletonData.getWorldY() + currentSpot.posY) * scaleY;
        }

        if (overlaySkeletonData!= null) {
            float x = overlaySkeletonData.getWorldX() + currentSpot.posX;
            int overlayWidth = currentSpot.overlayWidth/2;
            float y = overlaySkeletonData.getWorldY() + currentSpot.posY;
            int overlayHeight = currentSpot.overlayHeight/2;
        }
    }

    public final void updateSkeletons(float x, float y) {
        switch (PromoAnimationManager.currentSpot.adType) {
            case PROMO_ANIM:
                break;
            case TRANSPARENT_WEB_VIEW:
                break;
            case WEB_VIEW:
                break;
        }
        // Both entries come from the same spot key, so a non-null skeleton always has its hit
        // shape here too.
        if (skeleton != null) {
            skeleton.update();
            collision.update();
        }
    }
    @Override
    public void onInitialized() {
        // Uses a separate thread because initSkeletons blocks until the render thread has loaded
        // the atlases.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Debug.print("<<Promo>>All spots initialized");
                initSkeletons();
            }
        }).start();
    }
    @Override
    public void onPromoLoaded(String spotKey) {
        try {
            // Reacts only to loads for the current spot, matching spotKey against its url or
            // nativeUrl without regard to case.
            if (PromoAnimationManager.currentSpot != null && (spotKey.equalsIgnoreCase(PromoAnimationManager.currentSpot.url) || spotKey.equalsIgnoreCase(currentSpot.nativeUrl))) {
                // The first argument is true only for the native url. Position and size are scaled
                // to pixels, e.g. posX 100 with scaleX 1.5 gives 150.
                if (spotKey.equalsIgnoreCase(currentSpot.url))
                {
                    PromoAnimationManager.updateAdLayout(false, currentSpot.posX*scaleX, currentSpot.posY*scaleY, currentSpot.adWidth*scaleX, scaleY*currentSpot.adHeight, currentSpot.rotation);
                }
                else
                {
                    PromoAnimationManager.updateAdLayout(true, currentSpot.posX*scaleX, currentSpot.posY*scaleY, currentSpot.adWidth*scaleX, scaleY*currentSpot.adHeight, currentSpot.rotation);
                }
                touchPoint = new Point();
                touchPoint.x = currentSpot.posX;
                touchPoint.y = currentSpot.posY;
            }
        } catch (Exception e2) {
            if (Game.isDebugLogging) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, final String name)
    {
        log("Animation Event : " + name);
        try {
            // Each event name maps to a JSON array of actions. A lookup or parse failure ends in
            // the catch and is only logged.
            JSONArray arr = PromoAnimationManager.animationEvents.get(name);
            for (int index = 0; index < arr.length(); index++) {
                final JSONObject eventData = arr.getJSONObject(index);
                String evType = eventData.getString("type");

                // Only impressionURL entries are acted on, matched without regard to case.
                if (!evType.equals("sound") && evType.equalsIgnoreCase("impressionURL") && !impressionSent) {
                    // Set before the posting thread starts. It is cleared again only when
                    // updateSpotState runs for a newly selected spot.
                    impressionSent = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // The "unknown" values are sent when no spot is selected at the time
                            // the thread runs.
                            String configId = "unknown";
                            String ssKey = "unknown";
                            String interstitialKey = "unknown";

                            if (currentSpot != null) {
                                ssKey = currentSpot.ssKey;
                                configId = currentSpot.animation;
                                interstitialKey = currentSpot.key;
                            }
                            PushMessageManager.postImpression(eventData, configId, ssKey, interstitialKey);
                        }
                    }).start();
                }
            }
        } catch (Exception e2) {
            if (Game.isDebugLogging) {
                e2.printStackTrace();

            }
        }
    }

    @Override
    public void animationComplete(int trackIndex) {

    }
    @Override
    public void animationStateChanged(int trackIndex, int state) {

    }
}
