/*
 * Runs the main menu view. The constructor resets menu state: the view stack, the GUI data and,
 * outside the special promo, the side packs. It queues the daily reward when enabled and the
 * starter pack screen when it may be shown, and it hides two menu entities. Quitting is a
 * handshake: a back press with no button at the probed point opens dialog 2011, a "Yes" sets the
 * static quitRequested flag, drawing then stops, and unload runs exitGame instead of the base
 * unload. Disposal stays deferred from construction until exitGame flushes the queue. Pointer
 * events go to the base view first, then to the side packs, the daily pack display or the loot
 * crate buttons.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DailyRewards;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.DailyPackDisplay;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GuiScreenDailyReward;
import com.taltavik.newgameproject.menu.GuiScreenStarterPack;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.MenuLootCrateButtonManager;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ViewMenu extends GUIGameView {
    /**
     * Static, so it outlives any one menu instance; only a "Yes" in dialog 2011 sets it, and
     * clearQuitRequest and the constructor clear it.
     */
    public static boolean quitRequested = false;
    /**
     * Static and set the first time the starter pack screen is added, so later menu constructions
     * skip it; nothing here sets it back to false.
     */
    public static boolean starterPackShown = false;

    /**
     * Consumed in clearSubViews, which stores it as "done", claims the reward and clears it, so each id
     * is handled once.
     */
    public static String pendingPackId = null;
    public static boolean active = false;
    /**
     * True only while loadContent runs in this instance.
     */
    public boolean inUpdate = false;
    public String cinematicNode;
    public GuiScreenStarterPack starterPackScreen;
    public DailyPackDisplay dailyPackDisplay;


    public static void clearQuitRequest(){
        quitRequested = false;
    }

    public ViewMenu() {
        super(508);
        // Stays on until exitGame calls disposeQueued and turns it off, so disposals queue for the
        // whole menu session.
        ListsToDisposeLists.deferDisposal = true;
        activePopup = null;
        active = true;

        if (!Game.isSpecialPromo) {
            SidePacksManager.reset();
        }
        MusicManager.playForMode(1);


        initialActions = Utility.parseButtonActions(Constants.GUI_VIEW_INITIAL_SETTINGS.getCinematicScript(this.viewId), null);
        cinematicNode = "characterAnim_Cinematic_Node.027";


        StackOfViewsEntered.clear();
        quitRequested = false;
        GUIData.setCurrentData(null);
        GUIData.setCurrentIndex(-999);
        if (DailyRewards.enabled) {
            addView(new GuiScreenDailyReward(20000, null, this));
        }

        starterPackScreen = new GuiScreenStarterPack(2010, null, this);

        SidePacksManager.layout((int)(GameManager.frameRate * 0.1f)  , (int)(GameManager.screenHeight * 0.75f));

        // The starter pack screen is added only when its content has a value and it has not been
        // shown yet; otherwise the side packs attach to this view if the screen map exists.
        if (!starterPackShown && starterPackScreen.content.value != null) {
            starterPackShown = true;
            SidePacksManager.show();
            addView(starterPackScreen);
        }
        else if (screen.map != null) SidePacksManager.attach(ViewMenu.this);

        PolygonMap.entities.get("menu_GUI_Button.004").isHidden = true;
        PolygonMap.entities.get("menu_new.001").isHidden = true;
        GameGDX.instance.refresh();

    }

    public static void releaseStatics() {


    }

    @Override
    public void onBackPressed() {
        try {
            // With no button at that point the back press asks whether to quit; otherwise base
            // back handling runs. Exceptions are swallowed and printed only with debug logging.
            if (PolygonMap.getInstance().findButtonAt(74, 679) == null) {
                PlatformService.showChoiceDialog(2011, "Quit?", "Do you want to quit?", new String[]{"Yes", "No"});
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public int getDefaultResult() {
        return -1;
    }



    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void render(PolygonSpriteBatch g, float deltaTime) {
        // Once a quit is requested the whole frame is skipped, and renderOverlay skips the overlay
        // as well.
        if (quitRequested) {
            return;
        }
        super.render(g, deltaTime);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {
        if (quitRequested) {
            return;
        }
        super.renderOverlay(g);
        // Side packs are painted only when the screen map exists, the same condition used to
        // attach them.
        if (screen.map != null) {
            SidePacksManager.paint(g);
        }
    }




    @Override
    public void onPointerDown(int pointerID, int ax, int ay) {
        super.onPointerDown(pointerID, ax, ay);
        // Side packs and the daily pack see every press after the base view. dailyPackDisplay
        // stays null until onScreenCreated.
        SidePacksManager.handlePressed(ax, ay);
        if (dailyPackDisplay != null) dailyPackDisplay.handlePressed(ax, ay);
    }

    @Override
    public void onPointerUp(int pointerID, int ax, int ay) {
        super.onPointerUp(pointerID, ax, ay);
        SidePacksManager.handleReleased(ax, ay);
        // The loot crate buttons receive releases but not presses.
        MenuLootCrateButtonManager.dispatchPointer(pointerID, ax, ay);
    }

    @Override
    public void clearSubViews() {
        // The sound plays and the reward is claimed before the base clears the sub-views.
        if(pendingPackId != null) {
            SoundManager.playSound(153, false);
            Storage.putString(pendingPackId, "done");
            PlayerProfile.claimStoreReward(pendingPackId);
            pendingPackId = null;
        }
        super.clearSubViews();
    }

    @Override
    public void unload() {

        // A quit request turns unload into a full shutdown: the base unload is skipped and
        // exitGame stops the game loop.
        if (quitRequested) {
            exitGame();
            return;
        }
        super.unload();
    }

    @Override
    public void onCommand(int id, int result, String[] values) {
        if (id == 2011) {
            // Result 0 is the first choice, "Yes"; any other result just closes the dialog. Every
            // result for 2011 is consumed here and never reaches the base handler.
            if (result == 0) {
                quitRequested = true;
            }
            return;
        }
        super.onCommand(id, result, values);
    }

    @Override
    public void initScreens() {
        screen = new GuiScreens(2001, Constants.GUI_VIEW_INITIAL_SETTINGS.getMapFiles(this.viewId), this);
        this.backButtonName = "menu_GUI_Button.001";

        // Dropping these two names keeps their buttons out of this view's button list.
        buttonNames.remove("setting_GUI_Button.004");

        buttonNames.remove("upperPanel_GUI_Button.008");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the map's screen offset with the camera position after resuming.
        PolygonMap.screenOffset = new Point(CameraController.getX(), CameraController.getY());
    }

    @Override
    public void onScreenCreated() {
        super.onScreenCreated();
        dailyPackDisplay = (DailyPackDisplay) PolygonMap.entities.get("menu_dailyPackDisplay");

    }


    @Override
    public void loadContent() {
        // Re-entrancy guard: a nested update() call does nothing.
        if (inUpdate) return;
        inUpdate = true;
        super.loadContent();
        inUpdate = false;
    }

    @Override
    
    public void deallocate() {
        // Loot crate buttons are freed before the base deallocation runs.
        MenuLootCrateButtonManager.deallocate();

        super.deallocate();
    }

    public final void exitGame() {
        // Flushes queued disposals, deallocates the current canvas and turns deferral off; a
        // failure in these steps is swallowed, so stopGameLoop still runs.
        try {
            ListsToDisposeLists.disposeQueued();
            GameManager.currentCanvas.deallocate();
            ListsToDisposeLists.deferDisposal = false;
        } catch (Exception e) {
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }
        PlatformService.stopGameLoop();
    }
}
