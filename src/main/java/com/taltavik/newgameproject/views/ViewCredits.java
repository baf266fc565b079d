/*
 * Credits screen that scrolls a tree of CreditCategory and CreditContent nodes, lets the player
 * drag or speed up the scroll with keys, and shows a privacy-policy button. The constructor sets
 * the fonts before building the tree, then places the root at scrollY. loadContent moves scrollY
 * by scrollSpeed plus any drag delta recorded by the pointer handlers, and wraps it once the list
 * leaves the screen. It switches to view 505 once scrollFinished is set or touchTimer.tick()
 * returns true. A background thread decides whether the button is visible, and renderOverlay draws
 * the background, list, button and optional player id in that order.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.GDPR;
import com.taltavik.riextensions.permissionManager.PermissionManager;
import com.taltavik.riextensions.utilities.Utility;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class ViewCredits extends GameView
{
    /**
     * Used as the starting scrollY rather than as a speed: 70% of screen height, for example 700
     * on a 1000-pixel-high screen.
     */
    public static final float initialScrollSpeed = GameManager.screenHeight * 0.7f;
    /**
     * deallocate unloads music only when this is 506; reset sets it back to 0.
     */
    public static int lastViewId = 0;

    //UI
    public Bitmap background;
    public GUIObject privacyButton;
    public Point privacyButtonPos;
    /**
     * After a press opens the policy, the button ignores presses until loadContent sees this timer
     * tick and stops it.
     */
    public Timer privacyHoldTimer = new Timer(2);

    //Setting
    public boolean disposed = false;
    /**
     * onPointerUp restarts touchTimer only when the lifted pointer matches this id; -99 means no
     * button.
     */
    public int touchedButtonId = -999;
    /**
     * The pointer whose moves drive the drag; -99 means none.
     */
    public int activePointer;

    //Scroller
    public CreditComponent creditsRoot;
    /**
     * Subtracted from scrollY on each loadContent call; the 114 and 115 keys change it and
     * releasing either one restores 1.0.
     */
    public float scrollSpeed;
    public float scrollY;
    public float lastTouchY;
    /**
     * Vertical movement since the previous move event; loadContent adds it to scrollY once and
     * then zeroes it.
     */
    public float dragDeltaY;
    /**
     * Written by the country-check thread and read when rendering and on pointer-down.
     */
    public boolean privacyButtonVisible;

    //UI
    public Timer touchTimer;
    /**
     * Set by unload, which makes the next loadContent open the main menu.
     */
    public boolean scrollFinished;

    public ViewCredits()
    {
        super("ViewCredits");

        viewId = 502;
        scrollSpeed = 1.0f;
        scrollY = initialScrollSpeed;

        initFonts();
        buildCreditsList();

        // All sounds are stopped when the credits view is created.
        SoundManager.stopAllSounds();
        initPrivacyButton();
        touchTimer = new Timer(0.05f);
        scrollFinished = false;
        // The privacy button is shown unless the country is known and outside the GDPR region.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null, "NA" or empty country code counts as unknown and shows the button, just
                // like a GDPR country.
                if(ExtensionManager.countryCode == null || ExtensionManager.countryCode.equals("NA") || ExtensionManager.countryCode.isEmpty() || GDPR.isGDPRCountry(ExtensionManager.countryCode)){
                    privacyButtonVisible = true;
                }else{
                    privacyButtonVisible = false;
                }
            }
        }).start();

        buttonSelector = new ButtonSelector();
    }

    public static void reset()
    {
        lastViewId = 0;
    }

    public static void releaseStatic()
    {
    }

    @Override
    public void unload()
    {
        this.scrollFinished = true;
    }

    @Override
    public void render(PolygonSpriteBatch g, float alpha) {

    }

    @Override
    public void handleInput(ShapeRenderer ShapeRenderer) {

    }

    public ButtonSelector buttonSelector;

    @Override
    public void renderOverlay(PolygonSpriteBatch g)
    {
        // The background is centred by offsetting half its size from the screen centre.
        Bitmap.drawBitmap(g,background,GameManager.screenWidth/2- background.getWidth()/2, GameManager.screenHeight/2- background.getHeight()/2);

        creditsRoot.draw(g);

        if(privacyButtonVisible)privacyButton.render(g);

        if(buttonSelector != null)
        {
            buttonSelector.render(g);
        }
        try
        {
            // Any Throwable from building or drawing the player id is caught and printed, not
            // passed on.
            if(Game.showPlayerId) {
                final String playerId = "Player ID:" + Utility.getInstallationId() + " ";
                // The text is drawn at scale 0.3, so half its measured width is scaled too; a
                // width of 400 shifts it left by 60. The alpha is 100.
                Game.primaryFont.drawTinted(playerId, g, GameManager.screenWidth * 0.5f - Game.primaryFont.measureWidth(playerId)/2 * 0.3f , (int) (GameManager.screenHeight * 0.97f), 255, 255, 255, 100, 0.3f);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }


    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPointerMove(int pointerId, int x, int y)
    {
        // Moves from any pointer other than the one pressed last are ignored.
        if(activePointer != pointerId)return;

        // For example, lastTouchY 300 and y 280 give dragDeltaY -20, which the next loadContent
        // adds to scrollY.
        dragDeltaY = y - lastTouchY;
        lastTouchY = y;

        // A touch in the outer 5% band goes to onPointerUp, which zeroes the drag and clears the
        // active pointer.
        if(isTouchNearEdge(x, y)){
            onPointerUp(pointerId, x, y);
        }

    }

    @Override
    public void onPointerDown(int pointerId, int x, int y)
    {
        activePointer = -99;
        touchedButtonId = -99;

        // onPointerDown stores the pointer that later onPointerMove events track, and starts its
        // drag at zero.
        activePointer = pointerId;
        // Starting at the touch position with zero delta keeps the first move from jumping by the
        // distance to an old position.
        lastTouchY = y;
        dragDeltaY = 0;

        if(privacyButtonVisible){
            // The URL opens only when the hold timer is idle, so repeated taps within its running
            // time do nothing.
            if(privacyButton.containsPoint(x, y) && !privacyHoldTimer.isRunning()) {
                privacyHoldTimer.restart();
                Game.playButtonSound();
                PermissionManager.openUrl("https://studio.example/PrivacyPolicyGDPR/permission.php",true);
            }
        }
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y)
    {
        if(pointerId == touchedButtonId)
        {
            touchTimer.restart();
        }

        // Zeroing the drag here keeps a delta that has not been applied yet from moving the list
        // after release.
        dragDeltaY = 0;
        touchedButtonId = -99;
        activePointer = -99;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void loadContent()
    {
        // Focus navigation is updated before the scroll step.
        if(buttonSelector != null) buttonSelector.update();
        // Once the hold timer ticks it is stopped, so the next privacy-button press can restart
        // it.
        if(privacyHoldTimer.tick()){
            privacyHoldTimer.stop();
        }
        // For example, scrollY 700, scrollSpeed 1 and dragDeltaY -20 give a new scrollY of 679.
        if(!scrollFinished && !touchTimer.tick())
        {
            scrollY -= scrollSpeed;
            scrollY += dragDeltaY * 1.0f;
            dragDeltaY = 0;

            creditsRoot.setY(scrollY);

            // Wrap the scroll back to the bottom of the screen once the list leaves either edge.
            if (creditsRoot.bottom < 0) {
                scrollY = GameManager.screenHeight;
            }

            if (creditsRoot.top > GameManager.screenHeight) {
                scrollY = GameManager.screenHeight;
            }
        }
        else
        {
            // The timer is stopped before leaving, so it cannot fire again for this view.
            touchTimer.stop();
            openMainMenu();
        }
    }

    @Override
    public void onEvent(int eventId, String s)
    {

    }

    @Override
    public void onCommand(int command, int var1, String[] args)
    {

    }

    @Override
    public void onAnalyticsEvent(String s)
    {

    }

    @Override
    public void onMessage(String s)
    {

    }

    /**
     * Empty categories between the sections act as blank spacer rows.
     */
    public final CreditComponent buildCopyrightSection()
    {
        CreditComponent company = new CreditCategory("Copyright 2020");
        company.addChild(new CreditContent("Example Studio Pvt Ltd."));
        company.addChild(new CreditContent(""));
        company.addChild(new CreditContent("Game characters, Example Studio"));
        company.addChild(new CreditContent("and logo are copyrights of Example Studio"));
        company.addChild(new CreditContent(" Pvt Ltd. and are protected by"));
        company.addChild(new CreditContent("copyrights and trademark laws."));
        company.addChild(new CreditContent(""));
        company.addChild(new CreditContent("All rights reserved"));

        CreditCategory logo = new CreditCategory("Example Studio");

        CreditComponent infos = new CreditCategory("Info and Support");
        infos.addChild(new CreditContent("www.studio.example"));
        infos.addChild(new CreditContent("support@studio.example"));

        CreditComponent privacyPolicy = buildPrivacySection();
        CreditComponent disclaimer = buildDisclaimerSection();

        CreditComponent copyright = new CreditCategory("");
        copyright.addChild(company);
        copyright.addChild(new CreditCategory(""));
        copyright.addChild(logo);
        copyright.addChild(new CreditCategory(""));
        copyright.addChild(infos);
        copyright.addChild(new CreditCategory(""));
        copyright.addChild(privacyPolicy);
        copyright.addChild(new CreditCategory(""));
        copyright.addChild(disclaimer);

        return copyright;
    }

    /**
     * Each section ends with an empty content line that gives a gap before the next one.
     */
    public final CreditComponent buildCreditsSection()
    {
        CreditComponent design = new CreditCategory("Design");
        design.addChild(new CreditContent("Alex Morgan"));
        design.addChild(new CreditContent(""));

        CreditComponent programming = new CreditCategory("Programming");
        programming.addChild(new CreditContent("Jordan Lee"));
        programming.addChild(new CreditContent(""));

        CreditComponent art = new CreditCategory("Art");
        art.addChild(new CreditContent("Taylor Reed"));
        art.addChild(new CreditContent("Casey Brooks"));
        art.addChild(new CreditContent("Riley Park"));
        art.addChild(new CreditContent(""));

        CreditComponent animation = new CreditCategory("Animation");
        animation.addChild(new CreditContent("Morgan Blake"));
        animation.addChild(new CreditContent(""));

        CreditCategory testing = new CreditCategory("Testing");
        testing.addChild(new CreditContent("Drew Hayes"));
        testing.addChild(new CreditContent("Sam Carter"));
        testing.addChild(new CreditContent(""));

        CreditCategory sounds = new CreditCategory("Music & Sounds");
        sounds.addChild(new CreditContent("www.zapsplat.com"));
        sounds.addChild(new CreditContent("www.soundscrate.com"));
        sounds.addChild(new CreditContent("www.opengameart.org"));
        sounds.addChild(new CreditContent(""));

        CreditCategory qa = new CreditCategory("Quality Assurance");
        qa.addChild(new CreditContent("Chris Dalton"));
        qa.addChild(new CreditContent("Alex Morgan"));
        qa.addChild(new CreditContent(""));

        CreditCategory thanks = new CreditCategory("Special Thanks to");
        thanks.addChild(new CreditContent(""));
        thanks.addChild(new CreditContent("libGDX"));
        thanks.addChild(new CreditContent("Blender"));
        thanks.addChild(new CreditContent("Audacity"));
        thanks.addChild(new CreditContent(""));


        CreditComponent credits = new CreditCategory("CREDITS");
        credits.addChild(new CreditCategory(""));
        credits.addChild(design);
        credits.addChild(programming);
        credits.addChild(art);
        credits.addChild(animation);
        credits.addChild(testing);
        credits.addChild(sounds);
        credits.addChild(qa);
        credits.addChild(thanks);
        
        return credits;
    }

    public final CreditComponent buildDisclaimerSection()
    {
        CreditComponent warranty = new CreditCategory("Disclaimer");
        warranty.addChild(new CreditContent("This software is provided without"));
        warranty.addChild(new CreditContent("warranty of any kind. Developer"));
        warranty.addChild(new CreditContent("will not be liable to any damages"));
        warranty.addChild(new CreditContent("or loss relating to your use"));
        warranty.addChild(new CreditContent("of this software"));
        warranty.addChild(new CreditContent("Visit www.studio.example"));
        warranty.addChild(new CreditContent("for more details"));	
        return warranty;
    }

    public final CreditComponent buildPrivacySection()
    {
        CreditComponent privacyPolicy = new CreditCategory("Privacy Policy");
        privacyPolicy.addChild(new CreditContent("www.studio.example/privacy"));
        return privacyPolicy;
    }

    /**
     * Main menu and the key-101 shortcut both enter view 505.
     */
    public final void openMainMenu()
    {
        Game.enterView(505);
    }

    /**
     * Also loads the background; the button is placed at 9% of width and 10% of height with a 100
     * by 100 size.
     */
    public final void initPrivacyButton(){
        background = new Bitmap("Images/GUI/LevelClearScreen/SCREEN.png");
        Point point = new Point();
        point.x = (int) (GameManager.screenWidth * 0.1f);
        point.y = (int) (GameManager.screenHeight * 0.9f);
        privacyButtonPos = new Point();
        privacyButtonPos.x = (int) (GameManager.screenWidth * 0.09f);
        privacyButtonPos.y = (int) (GameManager.screenHeight * 0.1f);
        privacyButton = GUIObject.createImage(13,  (int) (GameManager.screenWidth * 0.09f), (int) (GameManager.screenHeight * (0.1f)),new Bitmap("Images/privacyPolicy.png"),100,100);

    }

    /**
     * Version lines are added only on Android and iOS; the root is placed at the initial scrollY,
     * cast to int.
     */
    public final void buildCreditsList()
    {
        CreditComponent game = new CreditCategory("Air Force 1945");
        if(PlatformService.isAndroid() || PlatformService.isIOS())
        {
            game.addChild(new CreditContent(" "));
            game.addChild(new CreditContent("Version " + Utility.getAppVersionName()));
        }

        CreditComponent copyright = buildCopyrightSection();
        CreditComponent credits = buildCreditsSection();

        creditsRoot = new CreditCategory("");
        creditsRoot.addChild(game);
        creditsRoot.addChild(new CreditCategory(""));
        creditsRoot.addChild(copyright);
        creditsRoot.addChild(new CreditCategory(""));
        creditsRoot.addChild(credits);
        creditsRoot.addChild(new CreditCategory(""));
        creditsRoot.addChild(new CreditCategory(""));
        creditsRoot.addChild(new CreditCategory("THANKS FOR PLAYING!!"));

        creditsRoot.setY((int)scrollY);
    }

    @Override
    public void clearSubViews()
    {
        // Guards against re-entry; each resource is null-checked, released and nulled, and the
        // flag is reset at the end.
        if (disposed){
            return;
        }else{
            disposed = true;
        }

        if(creditsRoot!= null)creditsRoot.dispose();
        creditsRoot = null;
        if (background!=null) background.dispose();
        background = null;
        if(privacyButton!=null) privacyButton.disposeBitmaps();
        privacyButton = null;
        if(privacyButtonPos!=null)privacyButtonPos.dispose();
        privacyButtonPos = null;
        if( privacyHoldTimer!=null) privacyHoldTimer.clearBusy();
        privacyHoldTimer = null;

        disposed = false;
    }

    @Override
    public void deallocate() {
        clearSubViews();
        DeallocateStatic.deallocateAll();
        // Music is unloaded only when the previous view id was 506.
        if(lastViewId == 506){
            MusicManager.unloadMusic();
        }
    }

    /**
     * The band is 5% of each dimension: on a 1000-pixel-high screen, y below 50 or above 950
     * counts as the edge.
     */
    public final boolean isTouchNearEdge(int x, int y)
    {
        return y < GameManager.screenHeight * 0.05f || y > GameManager.screenHeight * 0.95f ||
                x < GameManager.screenWidth * 0.05f || x > GameManager.screenWidth * 0.95f;
    }

    /**
     * Fonts are set on the node classes before buildCreditsList runs; a failure is printed only
     * when debug logging is on.
     */
    public final void initFonts()
    {
        try
        {
            CreditCategory.setFont(Game.quinaryFont, 30);
            CreditContent.setFont(Game.tertiaryFont, 10);
        }
        catch (Exception e)
        {
            if(Game.isDebugLogging)e.printStackTrace();
        }
    }

    @Override
    public void onKeyPress(int i, int i1) {

    }

    @Override
    public void onKeyDown(int keyCode, int i1) {
        if(buttonSelector!=null) {
            buttonSelector.onKeyPressed(keyCode);
            // Key 118 acts as a tap on the selected button by sending onPointerDown at its position.
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                onPointerDown(0, (int) buttonSelector.getSelectedButton().getScreenX(), (int) buttonSelector.getSelectedButton().getScreenY());
            }
        }
        if (keyCode == 114)
        {
            // Each 114 key-down event doubles the speed, for example from 1 to 2.
            scrollSpeed = scrollSpeed * 2;
        } else if (keyCode == 115)
        {
            // Key 115 negates the speed and doubles it, so 1 becomes -2 and scrollY then grows
            // instead of shrinking.
            scrollSpeed = -scrollSpeed * 2;
        } else if (keyCode == 101) {
            openMainMenu();
        }
    }

    @Override
    public void onKeyUp(int keyCode, int i1) {
        if(buttonSelector!=null) {
            buttonSelector.onKeyReleased(keyCode);
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                // Key 118 sends onPointerUp at the selected button's position.
                onPointerUp(0, (int) buttonSelector.getSelectedButton().getScreenX(), (int) buttonSelector.getSelectedButton().getScreenY());
            }
        }
        // Releasing either speed key restores the default speed of 1.0.
        if (keyCode == 114 || keyCode == 115) {
            scrollSpeed = 1.0f;
        }
    }
}
