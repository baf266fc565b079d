/*
 * Contract that RateMe delegates to: setup, per-frame hooks, touch and key input, animation
 * completion, the navigation check and activity resume.
 */
package app.rating;

import R.SkeletonPlayer;

interface RatingStrategy {
    void onEnter();

    void animationStateCompleteOfSkeleton(int state);

    void refreshStars();

    boolean handleTap(int arg0, float arg1, float arg2);

    boolean onKeyDown(int keyCode);

    void setup(SkeletonPlayer skeleton);

    boolean onTouchUp(int pointer, float x, float y);

    boolean isFinished();

    boolean onKeyUp(int keyCode);

    void resume();
}
