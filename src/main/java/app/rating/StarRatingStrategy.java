/*
 * Touch-driven star rating: setup plays the entry animation and sets the "star" attachment to
 * "selected/0", star taps change it to "selected/N", and the rate button parses N into
 * RateMe.starRating. Ratings up to 4 play tab_rateClick, then tab_exit, then open screen 18 for
 * feedback; a rating of 5 logs the rating, opens the app's store page on the UI thread, and closes
 * the screen when the activity resumes. The close button saves the rated flag and closes the
 * screen.
 */
package app.rating;

import ui.text.GameEngine;
import ui.text.NetworkUtils;

import analytics.AnalyticsManager;

import animation.AnimationNames;
import R.SkeletonPlayer;

import util.AppUtils;

import events.EventParams;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taltavik.riextensions.ExtensionManager;

class StarRatingStrategy implements RatingStrategy {
    private final AnimationNames selector;
    private SkeletonPlayer skeleton;
    /**
     * Set by the rate button; from then on refreshStars reapplies the chosen star attachment each
     * frame.
     */
    boolean ratingSelected;
    /**
     * Set just before the store is opened so resume knows to close the screen.
     */
    boolean storeOpened;
    /**
     * Animation ids are looked up once, when the class loads.
     */
    static int tabEntry = NetworkUtils.getAnimationId("tab_entry");
    static int tabExit = NetworkUtils.getAnimationId("tab_exit");
    static int tabIdle = NetworkUtils.getAnimationId("tab_idle");
    private final boolean canRate = true;

    public StarRatingStrategy(SkeletonPlayer skeleton, AnimationNames selector) {
        this.selector = selector;
        this.skeleton = skeleton;
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int state) {

        // When the entry tab finishes, the idle tab plays and the star attachment is reset to
        // "selected/0".
        if(state == tabEntry){
            skeleton.playAnimation(tabIdle, false);
            skeleton.clearTracks();
            skeleton.renderData.setAttachment("star", "selected/" + 0);
        }
        else if(state == NetworkUtils.getAnimationId("tab_rateClick")){
            skeleton.setAnimationByName("tab_exit", false);
        }
        else if(state == NetworkUtils.getAnimationId("tab_exit")){
            GameEngine.openScreen(18);
        }
    }

    @Override
    public void refreshStars() {
        if ((ratingSelected )){
            skeleton.renderData.setAttachment("star", "selected/" + RateMe.starRating);
        }
    }

    @Override
    public boolean handleTap(int arg0, final float arg1, final float arg2) {
        String name = selector.getBoxAt(arg1, arg2);
        // The rest of the box name becomes the rating; for example, "starBox3" gives "3" and the
        // attachment "selected/3".
        if (name.contains("starBox")) {
            String rating = name.replace("starBox", "");
            skeleton.renderData.setAttachment("star", "selected/" + rating);
            GameEngine.instance.onButtonClick();
        }
        else if (name.contains("closeBox")) {
            AppUtils.saveData("ri_appRated","true");GameEngine.instance.onButtonClick();
            GameEngine.closeScreen();
        }
        else if (name.contains("rateBox")) {
            GameEngine.instance.onButtonClick();
            if (skeleton.renderData.getAttachment("star") != null) {
                ratingSelected = true;
                // The number is parsed back from the attachment name; for example, "selected/4"
                // gives 4. A suffix that is not a number makes parseInt throw.
                RateMe.starRating = Integer.parseInt(skeleton.renderData.getAttachment("star").replace("selected/", ""));
                // Ratings of 2 or less, and 3 or 4, all play tab_rateClick and go on to feedback;
                // only 5 goes to the store.
                if(RateMe.starRating <=2 ){
                    skeleton.setAnimationByName("tab_rateClick", false);
                }else {
                    if(RateMe.starRating ==3 || RateMe.starRating ==4) {
                        skeleton.setAnimationByName("tab_rateClick", false);
                    }else{
                        sendRating(RateMe.starRating);
                        ((Activity)ExtensionManager.mainActivity).runOnUiThread(new Runnable() {
                            public void run() {
                                openStore();
                            }
                        });
                    }
                }
            }
        }
        return true;
    }

    /**
     * Saves "ri_appRated" as "true" and logs a "RateApp" event with the rating and the last
     * unlocked level; any exception is swallowed.
     */
    private void sendRating(int starRating) {
        try {
            AppUtils.saveData("ri_appRated", "true");
            EventParams eventParams = new EventParams();
            eventParams.put("UserRating", "" + starRating);
            eventParams.put("lastLevelUnlocked", "" + GameEngine.instance.getLastLevelUnlocked());
            AnalyticsManager.logRiEvent("RateApp", eventParams, false);
        } catch (Exception ignored) {}
    }

    /**
     * Every key event is consumed without action.
     */
    @Override
    public boolean onKeyDown(int keyCode) {
        return true;
    }

    @Override
    public void setup(SkeletonPlayer skeleton) {
        skeleton.playAnimation(tabEntry, false);
        skeleton.clearTracks();skeleton.renderData.setAttachment("star", "selected/" + 0);
    }

    @Override
    public boolean onTouchUp(int pointer, float x, float y) {
        return true;
    }

    @Override
    public boolean isFinished() {
        // Always false, so RateMe never allows navigation with this strategy.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return true;
    }
    /**
     * The store URI is built from the application package name; storeOpened is set first so resume
     * can close the screen.
     */
    private void openStore(){
        storeOpened = true;
        ((Activity)ExtensionManager.mainActivity).startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + ((Activity)ExtensionManager.mainActivity).getApplicationContext().getPackageName())));
    }

    @Override
    public void resume() {
        // Closes the screen only on a resume that follows a store launch.
        if(storeOpened){
            GameEngine.closeScreen();
        }
    }
}
