/*
 * Rating prompt screen, registered as screen 17, that hands input, per-frame work, animation
 * completion and activity resume to a RatingStrategy: RatingScreen in alternate input mode, and
 * StarRatingStrategy otherwise. It adds itself to ExtensionManager.activityListeners so that a
 * resumed activity reaches strategy.resume, and deallocate removes it again.
 */
package app.rating;

import ui.text.AnimationListener;
import ui.text.BaseScreen;
import ui.text.GameEngine;
import ui.text.TextBoxRenderer;

import callbacks.ResultCallback;

import analytics.AnalyticsManager;

import animation.AnimationNames;
import R.SkeletonLoader;
import R.SkeletonPlayer;

import util.AppUtils;

import events.EventParams;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.riextensions.ExtensionManager;

public class RateMe extends BaseScreen implements AnimationListener, ResultCallback {
    final boolean ready;
    private static float assetScale = 0.6f;
    public SkeletonPlayer skeleton;
    AnimationNames selector;
    /**
     * Shared rating set by the strategy when the user rates; FeedbackView reads it to choose
     * between the issue picker and the thank-you animation.
     */
    public static int starRating;
    RatingStrategy ratingStrategy;

    public RateMe() {
        super("RateMe", 17, null);
        ready = true;
        skeleton = new SkeletonPlayer(this, new SkeletonLoader("extensionRequiredAssets/rating", assetScale));
        selector = new AnimationNames(skeleton.renderData);
        skeleton.renderData.setPosition(GameEngine.instance.getScreenWidth() / 2f, GameEngine.instance.getScreenHeight() / 2f);
        skeleton.update(0f);
        if (ExtensionManager.isAltInputMode)
            ratingStrategy = new RatingScreen(skeleton, selector);
        else ratingStrategy = new StarRatingStrategy(skeleton, selector);
        // The strategy starts the skeleton's entry animation and initial state.
        ratingStrategy.setup(skeleton);
        isLevel = true;
        logRateImpression();
        // Always replaces the shared TextBoxRenderer instance, whereas FeedbackView creates one
        // only if none exists.
        try {TextBoxRenderer.setInstance(new TextBoxRenderer("extensionRequiredAssets/feedback/selectionCorner.png"));}catch (Exception e){e.printStackTrace();}
        ExtensionManager.activityListeners.add(this);
    }

    private void logRateImpression() {
        try {
            EventParams eventParams = new EventParams();
            eventParams.put("lastLevelUnlocked", "" + GameEngine.instance.getLastLevelUnlocked());
            AnalyticsManager.logRiEvent("rateMeImpression", eventParams, false);
        } catch (Exception ignored) {}
    }

    @Override
    public boolean keyPressed(int keyCode) {
        return ratingStrategy.onKeyDown(keyCode);
    }

    @Override
    public boolean keyReleased(int keyCode) {
        return ratingStrategy.onKeyUp(keyCode);
    }

    @Override
    public void deallocate() {
        // Unregistering here stops resume callbacks after the screen is gone.
        ExtensionManager.activityListeners.remove(this);
        TextBoxRenderer.setInstance(null);
        skeleton.reset();
        selector.dispose();
    }

    @Override
    public boolean allowsNavigation() {
        // StarRatingStrategy always returns false, so navigation stays blocked on that path.
        return ratingStrategy.isFinished();
    }

    @Override
    public boolean onBackPressed() {
        // Backing out saves "ri_appRated" as "true", the same flag set by the close button and by
        // sending a rating.
        AppUtils.saveData("ri_appRated", "true");
        GameEngine.closeScreen();
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        TextBoxRenderer.fillRect(g, 0 -500, 0 - 500, GameEngine.getWidth() + 1000, GameEngine.getHeight() + 1000, 0, 0, 0, GameEngine.instance.getDimAlpha());
        SkeletonPlayer.draw(g,skeleton.renderData);
    }

    @Override
    public void update() {
        ratingStrategy.onEnter();
        skeleton.clearTracks();
        selector.update();
        ratingStrategy.refreshStars();
    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        ratingStrategy.animationStateCompleteOfSkeleton(i);
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }
    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public boolean pointerPressed(int arg0, float arg1, float arg2) {
        // Taps are handled on press; releases go to onTouchUp.
        return ratingStrategy.handleTap(arg0, arg1, arg2);
    }

    @Override
    public boolean pointerReleased(int pointer, float x, float y) {
        return ratingStrategy.onTouchUp(pointer, x, y);
    }

    @Override
    public void onActivityResumed(Object obj) {
        // Forwards to the strategy, which may close the screen after a store visit; the boolean
        // result of onResume is not used.
        onResume();
    }

    public boolean onResume() {
        ratingStrategy.resume();
        return false;
    }

    @Override
    public void onActivityPaused(Object obj) {
    }

    @Override
    public void onActivityResult(int resultCode, int requestCode, Object data) {

    }

    @Override
    public void onActivityDestroyed(Object obj) {

    }

    @Override
    public void onResult(boolean success, String _msg) {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onActivityCreated(Object data) {

    }
}
