/*
 * Feedback screen, registered as screen 18, which shows a skeleton animation with selectable issue
 * boxes and a send box. Taps in pointerReleased and selection changes in update both go through
 * the select*Issue methods, which set issueName and loop the matching idle animation. The "other"
 * issue adds typed input: showFeedbackInput builds a nearly invisible Android EditText on the UI
 * thread, and its text is mirrored into message and into a TextBlock that paint draws over the
 * skeleton. Sending logs an analytics event, posts the message over HTTP on a new thread for the
 * "other" issue, and closes any open input box through dismissAction. Animation completions then
 * lead to the thank-you animations, and longTimer closes the screen.
 */
package app.rating;

import ui.text.AnimationListener;
import ui.text.BaseScreen;
import ui.text.BitmapFont;
import ui.text.GameEngine;
import ui.text.NetworkUtils;
import ui.text.TextBoxRenderer;
import ui.text.ThrottleTimer;

import app.selection.SelectionManager;

import analytics.AnalyticsManager;

import R.Anchor;
import animation.AnimationNames;
import R.SkeletonLoader;
import R.SkeletonPlayer;

import app.textbox.TextBlock;

import util.AppUtils;

import events.EventParams;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.io.IOException;

public class FeedbackView extends BaseScreen implements AnimationListener {
    /**
     * Drawn in place of the message while it is empty, and also the initial text of the TextBlock.
     */
    String hintText = "Please write your feedback";
    /**
     * Passed to SkeletonLoader; fontScale below is passed to the TextBlock.
     */
    private static float assetScale = 0.5f;
    private static float fontScale = 0.5f;
    SkeletonPlayer skeleton;
    public boolean active = true;
    /**
     * Null until an issue is chosen; the value is sent as the "issue" event parameter, and
     * "other_Issue" also enables text input and the HTTP send.
     */
    public String issueName;
    /**
     * Set when the send box is tapped; afterwards text-box taps are ignored, update stops reacting
     * to selection, and allowsNavigation returns true.
     */
    boolean submitted;
    Anchor anchorBone;
    /**
     * Found together with anchorBone in selectOtherIssue the first time it runs; while textSlot is
     * null the text setup has not happened, and paint skips the text.
     */
    Anchor textSlot;
    /**
     * Kept between openings; if its editText is still set, showFeedbackInput only reopens the
     * keyboard instead of building a new box.
     */
    InputBox inputBox;
    AnimationNames selector;
    /**
     * Created only in selectOtherIssue; afterTextChanged and the dismiss callback call setText on
     * it.
     */
    TextBlock fontRenderer;
    /**
     * Latest typed text, written by the text watcher and by the dismiss callback, and read by
     * sendFeedback on its own thread.
     */
    String message;
    /**
     * paint compares this id with skeleton.getBoneCount() and draws the typed text only while they
     * match.
     */
    public int idleAnimation = NetworkUtils.getAnimationId("idle_other");
    /**
     * Set on press so pointerReleased can ignore releases that had no matching press on this
     * screen.
     */
    boolean touchDown;
    /**
     * Must run on the UI thread because it creates and attaches Android views; it also replaces
     * dismissAction with a runner bound to the new box and callback.
     */
    private FeedbackView.InputBox createInputBox(Activity activity, String string2, FeedbackCallback feedbackCallback){
        final FeedbackView.InputBox box = new FeedbackView.InputBox();
        // The runner holds the box object itself, so the editText and layout assigned to it
        // further down are the ones DismissCallback later dismisses.
        this.dismissAction = new DismissRunner(this, box, feedbackCallback);
        FrameLayout layout = new FrameLayout(activity);
        layout.setBackgroundColor(Color.TRANSPARENT);
        final EditText text = new EditText(activity);
        text.setHint(string2);
        text.setSingleLine(true);
        text.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Every edit is copied into message and into the TextBlock, so the text drawn by paint
        // follows the hidden field as the user types.
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                System.out.println("before text chage...."+s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("before text chage ........ ");
            }


            @Override
            public void afterTextChanged(Editable s) {
                setMessage(FeedbackView.this, s.toString());
                fontRenderer.setText(getMessage(FeedbackView.this));
            }
        });
        text.setFocusable(true);
        text.setFocusableInTouchMode(true);
        text.setBackground(null);
        text.setTextColor(0xFFFFFF);
        text.setHintTextColor(0xFFFFFF);
        text.setCursorVisible(true);
        // The field is kept nearly invisible; the typed text is drawn by fontRenderer.
        text.setAlpha(0.01f);
        // A box rebuilt after an earlier dismissal starts with the previous message; a null or
        // empty message leaves the field showing its hint.
        if (this.message != null)
            if (!this.message.isEmpty())
                text.setText(this.message);
        // Typed input is capped at 250 characters.
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
        // The back key closes the box through onInputKeyDismiss, with the submit flag false.
        text.setOnKeyListener((v, keyCode, event) -> onInputKeyDismiss(box, feedbackCallback, v, keyCode, event));
        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are in pixels: 100 on each side and 200 from the top.
        rlp.leftMargin = 100;
        rlp.rightMargin = 100;
        rlp.topMargin = 200;

        layout.addView(text, rlp);
        // The overlay is added on top of the activity's current content; dismissBox removes it
        // again through its parent.
        activity.addContentView(layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        box.layout = layout;
        box.editText = text;
        InputMethodManager mInputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The Done and Previous keyboard actions close the box through onEditorAction.
        text.setOnEditorActionListener((v, actionId, event) -> onEditorAction(box, feedbackCallback, v, actionId, event));
        return box;
    }
    /**
     * Exceptions are swallowed so an analytics failure cannot stop the constructor.
     */
    private void logImpression() {
        try {
            EventParams eventParams = new EventParams();
            eventParams.put("lastLevelUnlocked", "" + GameEngine.instance.getLastLevelUnlocked());
            AnalyticsManager.logRiEvent("feedbackImpression", eventParams, false);
        } catch (Exception ignored) {}
    }
    private static void openKeyboard(EditText editText){
        showKeyboard(editText);
    }
    /**
     * Focus is requested before showSoftInput so the keyboard attaches to this field; SHOW_FORCED
     * asks for the keyboard even without a hardware-key trigger.
     */
    private static void showKeyboard(EditText et){
        et.requestFocus();
        et.performClick();
        ((InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et, InputMethodManager.SHOW_FORCED);
    }
    /**
     * Returns false for any other action so the field's default handling runs; for Done or
     * Previous it closes the box and consumes the event, with the flag true only for Done.
     */
    private boolean onEditorAction(FeedbackView.InputBox box, FeedbackCallback callback,TextView v, int actionId, KeyEvent event){
        if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_PREVIOUS) {
            return false;
        }
        dismissBox(box, actionId == EditorInfo.IME_ACTION_DONE, callback);
        return true;
    }

    /**
     * Receives the field's text when the box is dismissed; the text can be an empty string.
     */
    public interface FeedbackCallback{
        void accept(String msg);
    }
    /**
     * Acts only on the back key's ACTION_UP, so each press dismisses once; the down event and
     * other keys return false and are not consumed.
     */
    private boolean onInputKeyDismiss(FeedbackView.InputBox box,FeedbackCallback callback, View view, int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismissBox(box, false, callback);
                return true;
            }
        }
        return false;
    }
    /**
     * Hides the keyboard, reads the text, removes the overlay, clears the box and only then calls
     * the callback and notifies the engine. A null box or an already cleared editText returns
     * early, so a second call for the same box (for example, back key and then send) does nothing.
     */
    private void dismissBox(FeedbackView.InputBox inputBox, boolean b, FeedbackCallback callback) {
        if(inputBox == null)return;
        if(inputBox.editText == null)return;
        String tmpData = null;
        // Cleared so pointerReleased's send branch does not run a runner for a box that is already
        // closed.
        dismissAction = null;
        // The cast assumes the field was created with an Activity context, which createInputBox
        // does.
        InputMethodManager imm = (InputMethodManager) ((Activity)inputBox.editText.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputBox.editText.getWindowToken(), 0);
        // The text is read before the fields are set to null below.
        tmpData = inputBox.editText.getText().toString();
        ViewParent parent = inputBox.layout.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeView(inputBox.layout);
        }
        // Nulling the fields marks the box as closed, so showFeedbackInput builds a new box next
        // time instead of reusing this one.
        inputBox.editText = null;
        inputBox.layout = null;
        if (callback != null){
            callback.accept(tmpData);
        }
        GameEngine.instance.onInputClosed();
    }

    /**
     * Set by createInputBox, cleared by dismissBox, and run from the send branch to close a box
     * that is still open.
     */
    Runnable dismissAction;
    /**
     * Toggles cursorVisible each time it fires, with a period of 0.6.
     */
    ThrottleTimer cursorBlinkTimer;
    /**
     * Started when a thank-you entry animation ends; when it fires, update stops it and closes the
     * screen.
     */
    ThrottleTimer longTimer;
    boolean cursorVisible;
    /**
     * Last selection name handled by update; used to detect selection changes and in
     * allowsNavigation.
     */
    String lastSelectedBox;

    public FeedbackView() {
        // Screen id 18 is the id StarRatingStrategy opens after a low or middle rating.
        super("FeedbackView", 18, null);
        skeleton = new SkeletonPlayer(this, new SkeletonLoader("extensionRequiredAssets/feedback", assetScale));
        selector = new AnimationNames(skeleton.renderData);
        skeleton.setAnimationByName("entry", false);
        // Horizontally centred and at 40% of the screen height.
        skeleton.renderData.setPosition(GameEngine.instance.getScreenWidth() / 2f, GameEngine.instance.getScreenHeight() * .4f);
        skeleton.update(0f);
        isLevel = true;
        cursorBlinkTimer = new ThrottleTimer(0.6f);
        cursorBlinkTimer.start();
        longTimer = new ThrottleTimer(3f);
        // Frame rate is set to 0 while this screen is open; deallocate restores 60.
        SelectionManager.setFrameRate(0);
        logImpression();
        // Ratings of 2 or less show the issue picker; higher ratings send the rating at once and
        // go straight to the thank-you animation.
        if(RateMe.starRating <=2){
            skeleton.setAnimationByName("entry", false);
        }else{
            RatingScreen.sendRating(RateMe.starRating);
            skeleton.setAnimationByName("thankYou_entryTab", false);
            skeleton.clearTracks();
            skeleton.clearTracks();
            skeleton.clearTracks();
        }
        try {
            // Reuses an existing TextBoxRenderer instance and creates one only if none exists;
            // failures are printed and do not stop construction.
            if(!TextBoxRenderer.hasInstance()){
                TextBoxRenderer.setInstance(new TextBoxRenderer("extensionRequiredAssets/feedback/selectionCorner.png"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean pointerPressed(int pointer, float x, float y) {
        touchDown = true;
        return true;
    }

    @Override
    public boolean pointerReleased(int pointer, float x, float y) {
        // A release with no press recorded here is consumed without action.
        if (!touchDown)
            return true;
        touchDown = false;
        // Matches use contains on the box name and are checked in this order: the issue boxes,
        // then OtherBox, then textBox (only when the "other" issue is chosen), then sendBox. Each
        // fixed issue also moves the selection to sendBox.
        String selected = selector.getBoxAt(x,y);
        if (selected.contains("gamestuck"))
        {
            GameEngine.instance.onButtonClick();
            selectGameStuckIssue();
            SelectionManager.select("sendBox");
        }
        else
        if (selected.contains("paymentfailedBox"))
        {
            GameEngine.instance.onButtonClick();
            selectPaymentIssue();
            SelectionManager.select("sendBox");
        }
        else
        if (selected.contains("controlsbugBox"))
        {
            GameEngine.instance.onButtonClick();
            selectControlsIssue();
            SelectionManager.select("sendBox");
        }
        else
        if (selected.contains("unexpectedexitBox"))
        {
            GameEngine.instance.onButtonClick();
            selectUnexpectedExitIssue();
            SelectionManager.select("sendBox");
        }
        else if (selected.contains("purchaseproblemBox"))
        {
            GameEngine.instance.onButtonClick();
            selectPurchaseIssue();

            SelectionManager.select("sendBox");
        }
        else
        if (selected.contains("OtherBox"))
        {
            GameEngine.instance.onButtonClick();
            selectOtherIssue();
            // In alternate input mode the text input opens as soon as "other" is chosen; otherwise
            // it opens when the text box is tapped.
            if (ExtensionManager.isAltInputMode) {
                showFeedbackInput(101, "Enter your feedback");
            }
        }
        else
        if (issueName != null && issueName.contains("other") && selected.contains("textBox"))
        {
            // After sending, taps on the text box are consumed without reopening input.
            if(submitted)return true;
            GameEngine.instance.onButtonClick();
            showFeedbackInput(101, "Enter your feedback");
        }
        else
        if(selected.contains("sendBox"))
        {
            GameEngine.instance.onButtonClick();
            submitted = true;
            EventParams eventParams = new EventParams();
            // Sending with no issue chosen logs "nothingSelected" as the issue.
            if(issueName == null)issueName="nothingSelected";
            eventParams.put("issue", "" + issueName);
            AnalyticsManager.logRiEvent("feedback", eventParams, false);
            // Only the "other" issue sends the typed text; the request runs on a new thread so it
            // does not block the caller. Either "click" or "click2" then leads to the thank-you
            // animation when it completes.
            if(issueName.contains("other_Issue")) {
                new Thread(this::sendFeedback).start();
                skeleton.setAnimationByName("click", false);
            }else{
                skeleton.setAnimationByName("click2", false);
            }
            skeleton.clearTracks();
            skeleton.clearTracks();
            // Closes an input box that is still open; the runner posts the actual dismissal
            // through AppUtils.post.
            if (dismissAction != null)
                dismissAction.run();
        }
        return true;
    }

    /**
     * Each select*Issue method sets issueName to the value logged as "issue" and loops that
     * issue's idle animation.
     */
    private void selectUnexpectedExitIssue() {
        issueName = "Unexpected_Exit";skeleton.setAnimationByName("idle_unexpectedexit", true);
    }

    private void selectGameStuckIssue(){
        issueName = "Game_Stuck";skeleton.setAnimationByName("idle_gamestuck", true);
    }
    private void selectPaymentIssue(){
        issueName = "Payment_Failed";skeleton.setAnimationByName("idle_paymentfailed_S", true);
    }
    private void selectControlsIssue(){
        issueName = "Controls_Bug";skeleton.setAnimationByName("idle_controlsbug", true);
    }
    private void selectPurchaseIssue(){
        issueName = "Purchase_Problem";skeleton.setAnimationByName("idle_purchaseproblem", true);
    }
    /**
     * Besides choosing the issue, on its first call it sets up the text bones and the TextBlock
     * that paint uses to draw typed input.
     */
    private void selectOtherIssue(){
        issueName = "other_Issue";
        skeleton.setAnimationByName("idle_other", true);
        skeleton.clearTracks();
        skeleton.clearTracks();
        skeleton.clearTracks();
        if(textSlot == null) {
            textSlot = skeleton.renderData.findBone("text");
            anchorBone = skeleton.renderData.findBone("bone7");
            try {
                // The text width is twice the horizontal distance from the text bone to bone7; for
                // example, bones at x 300 and 200 give (300 - 200) * 2 = 200.
                fontRenderer = new TextBlock(new BitmapFont("extensionRequiredAssets/feedback/font/fonts"), (int) ((anchorBone.getX() - textSlot.getX()) * 2f), hintText, 2, 3, fontScale, 5,null,null);
            }catch (IOException e){
                e.printStackTrace();
            }
            fontRenderer.visibleLineCount = 5;
        }
    }

    /**
     * Does nothing while NetworkUtils.isInputBlocked() is true; otherwise the work is posted to
     * the UI thread, where Android views must be created.
     */
    void showFeedbackInput(int requestCode,String tip) {
        if (!NetworkUtils.isInputBlocked()) {
        ((Activity)ExtensionManager.mainActivity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (inputBox != null && inputBox.editText != null) {
                    openKeyboard(inputBox.editText);
                    return;
                }
                // On dismissal, empty or null text restores the hint in the TextBlock, message
                // takes the returned text even when it is empty, and the selection moves to
                // sendBox.
                inputBox = createInputBox((Activity)ExtensionManager.getCurrentActivity(),"Enter your feedback",new FeedbackCallback() {
                    @Override
                    public void accept(String msg) {
                        if (msg == null || msg.isEmpty()) {
                            fontRenderer.setText(getHint(FeedbackView.this));
                        } else {
                            fontRenderer.setText(msg);
                        }
                        setMessage(FeedbackView.this, msg);
                        SelectionManager.select("sendBox");
                    }
                });
                openKeyboard(inputBox.editText);
            }
        });
    }
    }

    /**
     * Runs on the thread started by the send branch; a null or empty message returns before any
     * request. Otherwise it adds the message to the default parameters, encodes them and POSTs
     * them, and prints the returned status.
     */
    private void sendFeedback() {
        if(message == null)return;
        if(message.isEmpty())return;
        EventParams eventParams = AppUtils.getDefaultParams(true);
        eventParams.put("message",message);

        String data = AppUtils.encodeParams(eventParams);
        // The endpoint comes from the remote config key "feedbackMailLink", with a built-in
        // fallback when the key is missing.
        String url =  RemoteConfigManager.getString("feedbackMailLink","https://mail.example/feedback_email/sendMail.php");
        String status = AppUtils.sendRequest(url,data,"POST");
        System.out.println(" SUBMITTED TEXT: "+status);
    }

    /**
     * Holds the overlay views of one input box; both fields are set to null once dismissBox has
     * run.
     */
    public static class InputBox{
        public EditText editText;
        public FrameLayout layout;
    }

    /**
     * Key events are not consumed here.
     */
    @Override
    public boolean keyPressed(int keyCode) {
        return false;
    }
    @Override
    public boolean keyReleased(int keyCode) {
        return false;
    }
    /**
     * Restores the 60 frame rate, releases the skeleton and selector, and clears the shared
     * TextBoxRenderer instance.
     */
    @Override
    public void deallocate() {
        SelectionManager.setFrameRate(60);
        skeleton.reset();
        selector.dispose();
        try{
            TextBoxRenderer.setInstance(null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Outside alternate input mode, and after sending, navigation is always allowed; otherwise it
     * is blocked only while sendBox is the last selection handled by update.
     */
    @Override
    public boolean allowsNavigation() {
        if (!ExtensionManager.isAltInputMode) return true;
        if(submitted)return true;
        return lastSelectedBox == null || !lastSelectedBox.equals("sendBox");
    }
    @Override
    public boolean onBackPressed() {
        // Goes back unless the animation name NetworkUtils returns for skeleton.getBoneCount()
        // contains "thank" in any case, so back is ignored during the thank-you animations; the
        // result is false either way.
        if(!NetworkUtils.getAnimationName(skeleton.getBoneCount()).toLowerCase().contains("thank"))
        GameEngine.goBack();
        return false;
    }
    @Override
    public void paint(PolygonSpriteBatch g) {
        // The rectangle reaches 500 past every edge so the dim covers the whole screen, using the
        // engine's dim alpha.
        TextBoxRenderer.fillRect(g, 0 -500, 0 - 500, GameEngine.getWidth() + 1000, GameEngine.getHeight() + 1000, 0, 0, 0, GameEngine.instance.getDimAlpha());
        SkeletonPlayer.draw(g,skeleton.renderData);
        if(skeleton.getBoneCount() == idleAnimation) {
            if(fontRenderer != null && textSlot != null) {
                // With no message, the hint is drawn at alpha 100, with a blinking bar at the text
                // bone's x while cursorVisible is set.
                if(message == null || message.isEmpty()){
                    fontRenderer.draw(g,anchorBone.getX(),textSlot.getY(),1f,255,255,255,100);
                    if(cursorVisible) {
                        fontRenderer.font.drawTinted(g, "|", textSlot.getX(), textSlot.getY(), 1f * fontRenderer.scale, 255, 255, 255, 255);
                    }
                }else {
                    // Typed text is lowered by half a scaled line; for example, lineHeight 40 at
                    // scale 0.5 gives textSlot.y + 10.
                    fontRenderer.drawWithCursor(g, anchorBone.getX(), (textSlot.getY() + ((fontRenderer.font.lineHeight * fontRenderer.scale) / 2)), 1f, 255, 255, 255, 255,cursorVisible);
                }
            }
        }
    }

    @Override
    public void update() {
        // Flips cursor visibility each time the 0.6 timer fires.
        if(cursorBlinkTimer.update()){
            cursorVisible = !cursorVisible;
        }
        // While the entry animation plays, the update stops here, so selection handling, the
        // selector and longTimer are not updated.
        if (NetworkUtils.getAnimationId("entry") == skeleton.getBoneCount()) {
            skeleton.clearTracks();
            return;
        }
        // Selection changes pick issues only for ratings of 2 or less and only before sending.
        if(RateMe.starRating <=2 && !submitted) {
            // Acts only when the selection differs from the last one handled, so select*Issue is
            // not rerun every frame.
            if (lastSelectedBox == null || !lastSelectedBox.equals(SelectionManager.getSelected())) {
                // Selections that are not strings are ignored.
                if (SelectionManager.getSelected() instanceof String) {
                    lastSelectedBox = (String) SelectionManager.getSelected();
                    if (lastSelectedBox.contains("gamestuck")) {
                        GameEngine.onSelectionChanged();
                        selectGameStuckIssue();
                    } else if (lastSelectedBox.contains("paymentfailedBox")) {
                        GameEngine.onSelectionChanged();
                        selectPaymentIssue();
                    } else if (lastSelectedBox.contains("controlsbugBox")) {
                        GameEngine.onSelectionChanged();
                        selectControlsIssue();
                    } else if (lastSelectedBox.contains("unexpectedexitBox")) {
                        GameEngine.onSelectionChanged();
                        selectUnexpectedExitIssue();
                    } else if (lastSelectedBox.contains("purchaseproblemBox")) {
                        GameEngine.onSelectionChanged();
                        selectPurchaseIssue();
                    } else if (lastSelectedBox.contains("OtherBox")) {
                        GameEngine.onSelectionChanged();
                        selectOtherIssue();
                    } else if (!lastSelectedBox.contains("textBox")) {
                        if (lastSelectedBox.contains("sendBox")) {

                        }
                    }
                }
            }
        }
        skeleton.clearTracks();
        selector.update();
        // Fires once: the timer is stopped before the screen closes.
        if(longTimer.update()){
            longTimer.stop();
            GameEngine.closeScreen();
        }
    }
    /**
     * End of "entry" selects the game-stuck issue by default; end of "click" or "click2" sends the
     * rating and plays thankYou_entryTab; end of either thank-you entry plays thankYou_idle and
     * starts the closing timer.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        if(i == NetworkUtils.getAnimationId("entry")){
          selectGameStuckIssue();
        }else if(i == NetworkUtils.getAnimationId("click") || i == NetworkUtils.getAnimationId("click2")){
            RatingScreen.sendRating(RateMe.starRating);
            skeleton.setAnimationByName("thankYou_entryTab", false);
        }else if(i == NetworkUtils.getAnimationId("thankYou_entry") || i == NetworkUtils.getAnimationId("thankYou_entryTab")){
            skeleton.setAnimationByName("thankYou_idle",false);
            //start A Timer
            longTimer.start();
        }
    }
    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }
    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }


    /**
     * Static accessors used by the nested listeners; setMessage returns the value it stored.
     */
    public static String setMessage(FeedbackView feedbackView, String message) {
        feedbackView.message = message;
        return message;
    }

    public static String getMessage(FeedbackView feedbackView) {
        return feedbackView.message;
    }

    public static String getHint(FeedbackView feedbackView) {
        return feedbackView.hintText;
    }

    /**
     * Static entry point that gives DismissCallback access to the private dismissBox.
     */
    public static void dismissBoxFrom(FeedbackView feedbackView, InputBox box, boolean b, FeedbackCallback callback) {
        feedbackView.dismissBox(box, b, callback);
    }
}
