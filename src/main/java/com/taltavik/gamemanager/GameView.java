package com.taltavik.gamemanager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.skinSelectSprint.ExperimentInfoReader;
import com.taltavik.newgameproject.skinSelectSprint.RemoteConfigReader;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Base class for every view of the game.
 */
public abstract class GameView {

    /* ==========================
       Identity & Screen Tracking
       ========================== */

    /**
     * Identifier of this view type.
     */
    public int viewId;

    /**
     * Name used for analytics.
     */
    public String viewName = "";

    /**
     * Pending screen switch target, -999 when none.
     * Processed at the end of cleanUp().
     */
    public int pendingScreenId = -999;

    /**
     * Registers this view as the currently cached view.
     */
    public GameView() {
        // The most recently constructed view becomes the cached view, whether or not it is ever
        // shown.
        Game.cachedView = this;
    }

    /**
     * Registers this view and logs an analytics event when a name is given.
     *
     * @param viewName the view name for analytics
     */
    public GameView(String viewName) {
        this.viewName = viewName;
        Game.cachedView = this;
        try {
            // An empty name logs nothing. A null name throws here and is caught, so construction
            // still completes.
            if (!viewName.equals("")) {
                logAnalytics(viewName, "NA");
            }
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    /* ==========================
       Lifecycle
       ========================== */

    public abstract void onStart();

    /**
     * @param graphics drawing context
     * @param deltaTime frame time
     */
    public abstract void render(PolygonSpriteBatch graphics, float deltaTime);

    /**
     * @param graphics drawing context
     */
    public abstract void renderOverlay(PolygonSpriteBatch graphics);

    /**
     * @param graphics drawing context
     */
    public void renderDebug(PolygonSpriteBatch graphics) {}

    public abstract void handleInput(ShapeRenderer event);

    /**
     * Called from cleanUp().
     */
    public abstract void loadContent();

    public abstract void unload();

    public abstract void deallocate();

    public void onHide() {}

    public void onResume() {}

    /* ==========================
       Input Events
       ========================== */

    public int getDefaultResult() {
        return -1;
    }

    public abstract void onKeyDown(int keyEvent, int eventType);

    public abstract void onKeyUp(int keyEvent, int eventType);

    public abstract void onKeyPress(int keyEvent, int eventType);

    public abstract void onPointerDown(int button, int x, int y);

    public abstract void onPointerUp(int button, int x, int y);

    public abstract void onPointerMove(int button, int x, int y);

    public void onSizeChanged(int newWidth, int newHeight) {}

    /* ==========================
       Messaging / Analytics
       ========================== */

    public void onAnalyticsEvent(String eventName) {}

    public void onBackPressed() {}

    public void onKeyRepeat(int keyEvent, int eventType) {}

    public void onInputEvent(int code) {}

    /**
     * @param cmd command id
     * @param parm int payload
     * @param mParams extra params
     */
    public abstract void onCommand(int cmd, int parm, String[] mParams);

    /**
     * @param eventType event id
     * @param data data payload
     */
    public abstract void onEvent(int eventType, String data);

    public void onMessage(String cmd) {}

    public void onScroll(int x, int y) {}

    public void onScreenReleased() {}

    public void onControllerDisconnected() {}

    public void render3D(ModelBatch batch) {}

    /* ==========================
       Subviews
       ========================== */

    /**
     * Active subviews.
     */
    public ArrayList<GuiSubGameView> subViews = new ArrayList<GuiSubGameView>();

    /**
     * Prevents recursive clearing.
     */
    public boolean isClearing = false;

    /**
     * Removes a subview from this view.
     * The checks on the current view (500) and the gameplay screen (401)
     * lead to the same removal on every path.
     *
     * @param subView subview instance
     */
    public void removeSubView(GuiSubGameView subView) {
        // Every path ends in the same subViews.remove call; only the checks in between differ.
        GameView current = GameManager.currentCanvas;
        if (current != null) {
            if (current.viewId != 500) {
                subViews.remove(subView);
                return;
            }
            Screen screen = ViewGameplay.activeScreen;
            if (screen != null && screen.id != 401) {
                subViews.remove(subView);
                return;
            }
        }
        GameView currentView = GameManager.currentCanvas;
        if (currentView != null && currentView.viewId == 500) {
            Screen screen = ViewGameplay.activeScreen;
        }
        subViews.remove(subView);
    }

    /**
     * Sets the screen ID to switch to at the end of cleanUp().
     *
     * @param screenId the target screen ID
     */
    public void setPendingScreenId(int screenId) {
        this.pendingScreenId = screenId;
    }

    /**
     * Per-frame housekeeping:
     *  - sound and item updates
     *  - debug display when debugging is enabled
     *  - loadContent() and music update
     *  - process pending screen switch
     */
    public final void cleanUp() {
        // The steps run in a fixed order: sound and item updates, optional debug display, content
        // and music, then the pending screen switch last.
        Sound.tickCycle();
        ItemBuilder.update();

        if (Debug.enabled) {
        	DebugScreenDisplay.update();
        }

        {
            loadContent();
            MusicManager.update();
            
            // Process pending screen switch
            int targetScreenId = pendingScreenId;
            // The id is cleared after the switch call, so any id set on this view during
            // switchViewWithAd is discarded.
            if (targetScreenId != -999) {
                Game.switchViewWithAd(targetScreenId);
                pendingScreenId = -999;
            }
        }
    }
    
    /**
     * Logs an analytics view event to AnalyticsManager.
     *
     * @param viewName   the display name of the view
     * @param screenName the screen name within the view (or "NA" if not applicable)
     */
    public void logAnalytics(String viewName, String screenName) {
        try {
            DictionaryKeyValue data = new DictionaryKeyValue();
            data.put("ViewName", viewName);
            data.put("ScreenName", screenName);
            // Coins are sent as a string built by concatenation.
            data.put("currency", "" + ScoreManager.getCoins());
            AnalyticsManager.logEvent("GameView", data, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the subview list; skips if already clearing to avoid recursion.
     */
    public void clearSubViews() {
        // A call made while clearing is already under way returns immediately instead of
        // recursing.
        if (isClearing) {
            return;
        }
        isClearing = true;

        if (subViews != null) {
            subViews.clear();
        }

        isClearing = false;
    }

    /**
     * Add a single subview.
     *
     * @param subView subview to add
     */
    public void addSubView(GuiSubGameView subView) {
        subViews.add(subView);
    }

    /**
     * @return list of active subviews (live reference)
     */
    public ArrayList<GuiSubGameView> getSubViews() {
        // Changes made through the returned list affect this view directly.
        return subViews;
    }

    /**
     * Returns the pending screen ID to switch to.
     * Returns -999 if no screen switch is pending.
     *
     * @return the pending screen ID, or -999 if none
     */
    public int getPendingScreenId() {
        return pendingScreenId;
    }

    /**
     * Logs the experiment activation event when the experiment name is set,
     * then returns 531 when the remote config flag is on, else 500.
     */
    public int getExperimentViewType()
    {
    	// The experiment name must be non-null; any name containing "skinNBooster" counts.
    	if(ExperimentInfoReader.getExperimentName().contains("skinNBooster"))
    	{
	    	try {
	    		DictionaryKeyValue customEventParam = new DictionaryKeyValue();
                customEventParam.put("experiment",ExperimentInfoReader.getExperimentName());
                customEventParam.put("variant",ExperimentInfoReader.getVariant());
                AnalyticsManager.logEvent("activateEvent", customEventParam, false);
                Debug.log("LogEvent : activateEvent");
			} catch (Exception e) {
				e.printStackTrace();
			}   
    	}
    	else
    	{
    		DebugScreenDisplay.addMessage("activateEventbut not fired since exp name not set", 8000);
    		// The returned id depends only on RemoteConfigReader.enabled. The branches differ only
    		// in what they log.
    		if(Gdx.app.getType() == Application.ApplicationType.Desktop)
    		{
    			if(RemoteConfigReader.enabled)
        			return 531;
        		return 500;
    		}
    	}
    	if(RemoteConfigReader.enabled)
			return 531;
		return 500;
    }

    public static void reset(){

    }

    public int getFallbackId() {
        return -1;
    }

    @Override
    public String toString() {
        // Returns the simple class name only, so two instances of the same view print the same.
        return getClass().getSimpleName();
    }}
