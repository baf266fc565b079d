/*
 * Drives a star-rating popup through a skeleton player. It plays the entry animation, then loops
 * the five-star idle. updateStarSelection follows the selected element from SelectionManager and
 * plays the idle animation for that star box. On touch up, a selected star box saves progress and
 * records the star count. Five stars logs the rating and opens the store listing, and fewer stars
 * shows view 18. A close button marks the app rated and exits. resume exits once the store listing
 * has been opened.
 */
package app.rating;

import ui.text.GameEngine;
import ui.text.NetworkUtils;

import analytics.AnalyticsManager;

import animation.AnimationNames;
import R.SkeletonPlayer;

import util.AppUtils;

import events.EventParams;

import app.selection.SelectionManager;

import com.taltavik.riextensions.ExtensionManager;

import android.app.Activity;

/**
 Rating window where the player picks one of five star boxes.
 */
public class RatingScreen implements RatingStrategy{

    /**
     * Set when the store listing is opened, after which resume exits the rating screen.
     */
    public boolean ratingSent =false;

    /**
     * Name of the current selection, copied from SelectionManager in updateStarSelection. Star
     * boxes are named like 3starBox.
     */
    public String pressedButton = null;

    public final SkeletonPlayer stateManager;

    public final AnimationNames host;

    public final boolean enabled = true;

    public static int entryAnimation = NetworkUtils.animationId("entry");
    public static int exitAnimation = NetworkUtils.animationId("exit");

    public static int idleStar5 = NetworkUtils.animationId("idle_star5");
    public static int idleStar4 = NetworkUtils.animationId("idle_star4");
    public static int idleStar3 = NetworkUtils.animationId("idle_star3");
    public static int idleStar2 = NetworkUtils.animationId("idle_star2");
    public static int idleStar1 = NetworkUtils.animationId("idle_star1");

    public RatingScreen(SkeletonPlayer stateManager, AnimationNames host) {

        this.host = host;
        this.stateManager = stateManager;

    }

    @Override
    public boolean consumesBack(int keyCode){
        return true;
    }

    @Override
    public void onEnter(SkeletonPlayer stateManager) {

        stateManager.playAnimationNamed("entry",false);
    }

	@Override
	public boolean hasStarSelection(){
		return pressedButton != null && pressedButton.contains("starBox");
	}

    @Override
    public boolean onTouchDown(int ex, float x, float y) {

        return false;
    }

    @Override
    public boolean onTouchUp(int ex, float x, float y) {

        // Touches are consumed without any action while getBoneCount() equals entryAnimation.
        if (stateManager.getBoneCount() == entryAnimation) return true;

        if (pressedButton != null && pressedButton.contains("starBox")) {

            GameEngine.levelProgress.save();

            // The star count is the name with starBox removed, so 4starBox gives 4. Any other
            // leftover text makes parseInt throw.
            int stars = Integer.parseInt(pressedButton.replace("starBox", ""));

            Result.starRating = stars;

            // only a five-star rating opens the store page
            if (stars >= 5) {

                sendRating(stars);
                ((Activity) ExtensionManager.activity).runOnUiThread(() -> openStoreListing());
            }else {

                // Ratings below five show view 18 instead of the store.
                GameEngine.showView(18);

            }

        } else if (pressedButton != null && pressedButton.contains("close")) {


            // Closing also sets the ri_appRated preference, the same one that sendRating sets.
            AppUtils.setPreference("ri_appRated", "true");

            GameEngine.levelProgress.save();
            GameEngine.exitRating();
        }


        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode){

        return false;
    }

    @Override
    public void resume(){

        if(ratingSent){

            GameEngine.exitRating();
        }


    }


    @Override
    public void onCloseButton(){

        if(pressedButton != null && pressedButton.contains("close")){

            stateManager.renderData.g("selector",null);

        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animation) {

        if(animation == entryAnimation){

            stateManager.playAnimation(RatingScreen.idleStar5,true);
        }
    }

    @Override
    public void updateStarSelection(){

        // Runs only when the selection has changed. The click sound is skipped for the first
        // selection, while pressedButton is still null.
        if (pressedButton == null || !pressedButton.equals(SelectionManager.getSelected())) {

            if (pressedButton != null) {

                GameEngine.playClickSound();
            }

            // Selections that are not strings leave pressedButton and the animation unchanged.
            if (SelectionManager.getSelected() instanceof String) {

                pressedButton = (String)SelectionManager.getSelected();


                if (((String)SelectionManager.getSelected()).contains("1starBox")) {

                    stateManager.playAnimation(idleStar1, true);

                } else if (((String)SelectionManager.getSelected()).contains("2starBox")) {

                    stateManager.playAnimation(idleStar2, true);

                } else if (((String)SelectionManager.getSelected()).contains("3starBox"))  {

                    stateManager.playAnimation(idleStar3, true);

                } else if (((String)SelectionManager.getSelected()).contains("4starBox")) {

                    stateManager.playAnimation(idleStar4, true);

                } else if (((String)SelectionManager.getSelected()).contains("5starBox")) {

                    stateManager.playAnimation(idleStar5,true);
                }
            }
        }
    }

    /**
     * Sets the rated preference and logs a RateApp event with the star count and the last unlocked
     * level. Any exception is discarded, so the caller never sees a failure.
     */
    public static void sendRating(int stars){

        try {

            AppUtils.setPreference("ri_appRated", "true");
            EventParams eventParams = new EventParams();
            eventParams.put("UserRating",stars+"");
            eventParams.put("lastLevelUnlocked", "" + GameEngine.levelProgress.getLastUnlockedLevel());
            AnalyticsManager.logEvent("RateApp", eventParams, false);

        } catch (Exception e) {

        }


    }

    public final void openStoreListing() {

        // Set before launching, so that resume closes the screen when the player comes back.
        ratingSent =true;

        // The view intent targets the store listing for this app's own package name.
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("amzn://apps/android?p=" + ((Activity) ExtensionManager.activity).getApplicationContext().getPackageName()));

        ((Activity) ExtensionManager.activity).startActivity(intent);
    }

}
