/*
 * Implements the GameBridge interface by reading and changing static game state rather than
 * keeping any state of its own: GameManager.currentCanvas, flags on GameBootstrap,
 * GameGDX.instance, and the engine.PrefsStore and engine.StringIds stores. Key/value calls pass
 * straight through to PrefsStore, and id creation, start, flush and load go to StringIds. The two
 * teardown paths, resume and layout, clear GameManager.currentCanvas before disposing the canvas,
 * then reset Config and open a new screen. resume posts that work to the libGDX render thread,
 * while layout runs it on the caller's thread. Many other members return fixed values or do
 * nothing.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.ProgressTracker;
import com.taltavik.platform.GameGDX;
import app.wellaro.Worker;
import app.gameover.LoadingScreen;
import app.iap.IapOfferManager;
import app.view.GameplayView;
import events.EventParams;
import tools.Debug;
import ui.text.Flag;
import ui.text.GameBridge;
import ui.text.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields, so every instance answers the same way; each result depends only on the static
 * state it reads at the moment of the call.
 */
public class GameLevelHost implements GameBridge {
    
    @Override
    public boolean isReady() {
        return false;
    }
    
    @Override
    public String[] listValues() {
        return new String[0];
    }
    
    /**
     * Returns a fixed 505, the same number layout passes to GameBootstrap.openScreen.
     */
    @Override
    public int getHeight() {
        return 505;
    }
    
    @Override
    public boolean isActive() {
        return false;
    }
    
    /**
     * Acts only while GameBootstrap.isFullVersion is true. setVisible(true) clears that flag, sets
     * isSaving and calls Debug.update. setVisible(false) writes true back to the flag and does
     * nothing else. Once the flag is false, later calls change nothing until other code sets it
     * again, and hasFocus reports the same flag.
     */
    @Override
    public void setVisible(boolean b) {
        if (GameBootstrap.isFullVersion) {
            GameBootstrap.isFullVersion = !b;
            if (b) {
                GameBootstrap.isSaving = true;
                Debug.update();
            }
        }
    }
    
    /**
     * Does nothing, as do close, clearAll, refresh, stop, pause, hide, save and setOffset.
     */
    @Override
    public void validate() {
    
    }
    
    @Override
    public String[] getItems() {
        return new String[0];
    }
    
    @Override
    public int getSize() {
        // Returns the last unlocked level number from LevelManager, not the size of any collection
        // held here.
        return LevelManager.getLastUnlockedLevel();
    }
    
    @Override
    public int getPriority() {
        // Delegates to GameGDX.instance, so that static must be set before this is called;
        // getCount relies on it the same way.
        return GameGDX.instance.getPriority();
    }
    
    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public Object getExtra() {
        return null;
    }

    @Override
    public void resume() {
        // Takes one of two branches depending on whether a current canvas exists when resume is
        // called. With a canvas, work is scheduled only when its viewId is 500 and GameplayView's
        // current screen has screenId 400. Any other view or screen id leaves everything as it is.
        GameCanvas canvas = GameManager.currentCanvas;
        if (canvas != null) {

            if (canvas.viewId == 500) {
                final BaseScreen screen = GameplayView.currentScreen;
                if (screen != null) {
                    int screenId = screen.screenId;
                    switch (screenId) {

                        case 400:
                            // Any screen reporting id 400 must be a LoadingScreen for this cast to
                            // succeed.
                            LoadingScreen loadingScreen = (LoadingScreen) screen;
                            // postRunnable runs the body later on the libGDX render thread. The
                            // canvas is therefore read again inside the runnable, and it may no
                            // longer be the one tested above.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    GameCanvas canvas = GameManager.currentCanvas;
                                    // The static is cleared before dispose so that anything
                                    // reached during or after disposal sees no current canvas, and
                                    // this canvas is not disposed twice through it.
                                    GameManager.currentCanvas = null;
                                    if (canvas != null) {
                                        canvas.dispose();
                                    } else {
                                        // Reached when something cleared GameManager.currentCanvas
                                        // between posting the runnable and running it; only a line
                                        // is printed and the screen change below still happens.
                                        System.out.println("WEW");
                                    }
                                    // Only a request to the JVM, which may ignore it; it comes
                                    // after dispose and before the next screen is opened.
                                    System.gc();
                                    GameBootstrap.openScreen(999);
                                    // Progress is copied from the static
                                    // LoadingScreen.loadProgress after screen 999 has been asked
                                    // to open, so the new screen starts with the loader's last
                                    // value.
                                    ProgressTracker.setProgress(LoadingScreen.loadProgress);
                                }
                            });
                            break;

                        default:
                            break;
                    }
                }


            }
        } else {
            // The branch with no current canvas; it tears down GameBootstrap.gameState instead,
            // again on the render thread.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {


                    GameCanvas gameState = GameBootstrap.gameState;
                    if (gameState != null) {
                        // gameState may be null, in which case disposal is skipped but the Config
                        // reset and the screen change still run.
                        gameState.dispose();
                    }
                    // Any exception from Config.reset is printed and swallowed so that
                    // openScreen(999) is always reached.
                    try {
                        Config.reset();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    GameBootstrap.openScreen(999);
                }
            });

        }
    }
    
    @Override
    public Object getSlot(int i, int i1, int i2) {
        return null;
    }
    
    @Override
    public String[] listNames() {
        // The single name is the first path that listKeys returns, with underscores in place of
        // slashes.
        return new String[]{"maps_episode1_area01_mission21"};
    }
    
    @Override
    public boolean isEnabled() {
        // True while an IAP offer is showing or the current canvas has pending tasks. Because ||
        // short-circuits, the canvas is read only when no offer is showing, and a missing
        // canvas counts as having no pending tasks.
        GameCanvas canvas = GameManager.currentCanvas;
        return  IapOfferManager.isShowing() || (canvas != null && canvas.getTasks().count() > 0);
    }
    
    @Override
    public String lookupValue(String key, String defaultValue) {
        // The key/value methods share one store: lookupValue reads, putValue writes, select
        // removes the named key, and getMap returns PrefsStore.getAll.
        return engine.PrefsStore.get(key, defaultValue);
    }
    
    @Override
    public void putValue(String key, String value) {
        engine.PrefsStore.put(key, value);
    }
    
    @Override
    public int getLength() {
        // Returns -1 when there is no current canvas or when GameBootstrap.adsDisabled is true;
        // otherwise it returns the canvas's own length. For example, with a canvas present and
        // adsDisabled true the result is still -1.
        if (GameManager.currentCanvas != null && !GameBootstrap.adsDisabled) {
            return  GameManager.currentCanvas.getLength();
        } else {
            return -1;
        }
    }
    
    @Override
    public float getScale() {
        // Passes GameManager.viewportOffsetX through as the scale, with no conversion.
        return GameManager.viewportOffsetX;
    }
    
    @Override
    public void open() {
        GameGDX.instance.listener.open();
    }
    
    @Override
    public void select(String name) {
        engine.PrefsStore.remove(name);
    }
    
    @Override
    public void start() {
        // start, flush and load forward to engine.StringIds with no checks, so any ordering those
        // calls need is enforced by StringIds itself.
        engine.StringIds.start();
    }
    
    @Override
    public void flush() {
        engine.StringIds.flush();
    }
    
    @Override
    public void close() {
    
    }
    
    @Override
    public void clearAll() {
    
    }
    
    @Override
    public String getLabel() {
        return null;
    }
    
    @Override
    public void layout() {
        // Unlike resume, this runs at once on the caller's thread and applies to any current
        // canvas, whatever its view or screen. The static is cleared first so no caller can reach
        // a disposed canvas through it, then progress goes back to 0.
        GameCanvas canvas = GameManager.currentCanvas;
        GameManager.currentCanvas = null;
        if (canvas != null) {
            canvas.dispose();
        }
        ProgressTracker.setProgress(0.0f);
        // A failed Config reset is printed and ignored so that screen 505 still opens.
        try {
            Config.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        GameBootstrap.openScreen(505);
    }
    
    @Override
    public void refresh() {
    
    }
    
    @Override
    public int getCount() {
        return GameGDX.instance.getCount();
    }
    
    @Override
    public String getName() {
        return null;
    }
    
    @Override
    public Map getMap() {
        return engine.PrefsStore.getAll();
    }
    
    @Override
    public Result create(String key, String value, boolean persist, Flag... flags) {
        // Derives the numeric id from the key with idOf, then passes the key, value, persist flag
        // and flags on to StringIds.create and returns its Result. register below makes the same
        // call and discards the Result.
        return engine.StringIds.create(engine.StringIds.idOf(key),key,value,persist,flags);
    }
    
    @Override
    public Worker getState() {
        // Returns the current canvas as a Worker; this is null whenever resume or layout has
        // cleared it and nothing has set it since.
        return GameManager.currentCanvas;
    }
    
    @Override
    public void register(String key, String value, boolean persist, Flag... flags) {
        engine.StringIds.create(engine.StringIds.idOf(key),key,value,persist,flags);
    }
    
    @Override
    public void stop() {
    
    }
    
    @Override
    public EventParams getRegion() {
        // Each call builds a new, default EventParams, so changes a caller makes to it are not
        // seen by later calls.
        return new EventParams();
    }
    
    @Override
    public void setIndex(int index) {
        // Forwards the index unchanged to GameBootstrap.notifyScreenChanged.
        GameBootstrap.notifyScreenChanged(index);
    }
    
    @Override
    public void pause() {
    
    }
    
    @Override
    public void hide() {
    
    }
    
    @Override
    public String[] listKeys() {
        // Once GameBootstrap.wasAdShown is true, every call returns an empty array. Otherwise it
        // returns the fixed list of paths from mission21 to mission250 in ascending order, built
        // as a new array on each call.
        if (GameBootstrap.wasAdShown) {
            return new String[0];
        }
        return new String[]{
                "maps/episode1/area01/mission21",
                "maps/episode1/area01/mission22",
                "maps/episode1/area01/mission23",
                "maps/episode1/area01/mission24",
                "maps/episode1/area01/mission25",
                "maps/episode1/area01/mission26",
                "maps/episode1/area01/mission27",
                "maps/episode1/area01/mission28",
                "maps/episode1/area01/mission29",
                "maps/episode1/area01/mission30",
                "maps/episode1/area01/mission31",
                "maps/episode1/area01/mission32",
                "maps/episode1/area01/mission33",
                "maps/episode1/area01/mission34",
                "maps/episode1/area01/mission35",
                "maps/episode1/area01/mission36",
                "maps/episode1/area01/mission37",
                "maps/episode1/area01/mission38",
                "maps/episode1/area01/mission39",
                "maps/episode1/area01/mission40",
                "maps/episode1/area01/mission41",
                "maps/episode1/area01/mission42",
                "maps/episode1/area01/mission43",
                "maps/episode1/area01/mission44",
                "maps/episode1/area01/mission45",
                "maps/episode1/area01/mission46",
                "maps/episode1/area01/mission47",
                "maps/episode1/area01/mission48",
                "maps/episode1/area01/mission49",
                "maps/episode1/area01/mission50",
                "maps/episode1/area01/mission51",
                "maps/episode1/area01/mission52",
                "maps/episode1/area01/mission53",
                "maps/episode1/area01/mission54",
                "maps/episode1/area01/mission55",
                "maps/episode1/area01/mission56",
                "maps/episode1/area01/mission57",
                "maps/episode1/area01/mission58",
                "maps/episode1/area01/mission59",
                "maps/episode1/area01/mission60",
                "maps/episode1/area01/mission61",
                "maps/episode1/area01/mission62",
                "maps/episode1/area01/mission63",
                "maps/episode1/area01/mission64",
                "maps/episode1/area01/mission65",
                "maps/episode1/area01/mission66",
                "maps/episode1/area01/mission67",
                "maps/episode1/area01/mission68",
                "maps/episode1/area01/mission69",
                "maps/episode1/area01/mission70",
                "maps/episode1/area01/mission71",
                "maps/episode1/area01/mission72",
                "maps/episode1/area01/mission73",
                "maps/episode1/area01/mission74",
                "maps/episode1/area01/mission75",
                "maps/episode1/area01/mission76",
                "maps/episode1/area01/mission77",
                "maps/episode1/area01/mission78",
                "maps/episode1/area01/mission79",
                "maps/episode1/area01/mission80",
                "maps/episode1/area01/mission81",
                "maps/episode1/area01/mission82",
                "maps/episode1/area01/mission83",
                "maps/episode1/area01/mission84",
                "maps/episode1/area01/mission85",
                "maps/episode1/area01/mission86",
                "maps/episode1/area01/mission87",
                "maps/episode1/area01/mission88",
                "maps/episode1/area01/mission89",
                "maps/episode1/area01/mission90",
                "maps/episode1/area01/mission91",
                "maps/episode1/area01/mission92",
                "maps/episode1/area01/mission93",
                "maps/episode1/area01/mission94",
                "maps/episode1/area01/mission95",
                "maps/episode1/area01/mission96",
                "maps/episode1/area01/mission97",
                "maps/episode1/area01/mission98",
                "maps/episode1/area01/mission99",
                "maps/episode1/area01/mission100",
                "maps/episode1/area01/mission101",
                "maps/episode1/area01/mission102",
                "maps/episode1/area01/mission103",
                "maps/episode1/area01/mission104",
                "maps/episode1/area01/mission105",
                "maps/episode1/area01/mission106",
                "maps/episode1/area01/mission107",
                "maps/episode1/area01/mission108",
                "maps/episode1/area01/mission109",
                "maps/episode1/area01/mission110",
                "maps/episode1/area01/mission111",
                "maps/episode1/area01/mission112",
                "maps/episode1/area01/mission113",
                "maps/episode1/area01/mission114",
                "maps/episode1/area01/mission115",
                "maps/episode1/area01/mission116",
                "maps/episode1/area01/mission117",
                "maps/episode1/area01/mission118",
                "maps/episode1/area01/mission119",
                "maps/episode1/area01/mission120",
                "maps/episode1/area01/mission121",
                "maps/episode1/area01/mission122",
                "maps/episode1/area01/mission123",
                "maps/episode1/area01/mission124",
                "maps/episode1/area01/mission125",
                "maps/episode1/area01/mission126",
                "maps/episode1/area01/mission127",
                "maps/episode1/area01/mission128",
                "maps/episode1/area01/mission129",
                "maps/episode1/area01/mission130",
                "maps/episode1/area01/mission131",
                "maps/episode1/area01/mission132",
                "maps/episode1/area01/mission133",
                "maps/episode1/area01/mission134",
                "maps/episode1/area01/mission135",
                "maps/episode1/area01/mission136",
                "maps/episode1/area01/mission137",
                "maps/episode1/area01/mission138",
                "maps/episode1/area01/mission139",
                "maps/episode1/area01/mission140",
                "maps/episode1/area01/mission141",
                "maps/episode1/area01/mission142",
                "maps/episode1/area01/mission143",
                "maps/episode1/area01/mission144",
                "maps/episode1/area01/mission145",
                "maps/episode1/area01/mission146",
                "maps/episode1/area01/mission147",
                "maps/episode1/area01/mission148",
                "maps/episode1/area01/mission149",
                "maps/episode1/area01/mission150",
                "maps/episode1/area01/mission151",
                "maps/episode1/area01/mission152",
                "maps/episode1/area01/mission153",
                "maps/episode1/area01/mission154",
                "maps/episode1/area01/mission155",
                "maps/episode1/area01/mission156",
                "maps/episode1/area01/mission157",
                "maps/episode1/area01/mission158",
                "maps/episode1/area01/mission159",
                "maps/episode1/area01/mission160",
                "maps/episode1/area01/mission161",
                "maps/episode1/area01/mission162",
                "maps/episode1/area01/mission163",
                "maps/episode1/area01/mission164",
                "maps/episode1/area01/mission165",
                "maps/episode1/area01/mission166",
                "maps/episode1/area01/mission167",
                "maps/episode1/area01/mission168",
                "maps/episode1/area01/mission169",
                "maps/episode1/area01/mission170",
                "maps/episode1/area01/mission171",
                "maps/episode1/area01/mission172",
                "maps/episode1/area01/mission173",
                "maps/episode1/area01/mission174",
                "maps/episode1/area01/mission175",
                "maps/episode1/area01/mission176",
                "maps/episode1/area01/mission177",
                "maps/episode1/area01/mission178",
                "maps/episode1/area01/mission179",
                "maps/episode1/area01/mission180",
                "maps/episode1/area01/mission181",
                "maps/episode1/area01/mission182",
                "maps/episode1/area01/mission183",
                "maps/episode1/area01/mission184",
                "maps/episode1/area01/mission185",
                "maps/episode1/area01/mission186",
                "maps/episode1/area01/mission187",
                "maps/episode1/area01/mission188",
                "maps/episode1/area01/mission189",
                "maps/episode1/area01/mission190",
                "maps/episode1/area01/mission191",
                "maps/episode1/area01/mission192",
                "maps/episode1/area01/mission193",
                "maps/episode1/area01/mission194",
                "maps/episode1/area01/mission195",
                "maps/episode1/area01/mission196",
                "maps/episode1/area01/mission197",
                "maps/episode1/area01/mission198",
                "maps/episode1/area01/mission199",
                "maps/episode1/area01/mission200",
                "maps/episode1/area01/mission201",
                "maps/episode1/area01/mission202",
                "maps/episode1/area01/mission203",
                "maps/episode1/area01/mission204",
                "maps/episode1/area01/mission205",
                "maps/episode1/area01/mission206",
                "maps/episode1/area01/mission207",
                "maps/episode1/area01/mission208",
                "maps/episode1/area01/mission209",
                "maps/episode1/area01/mission210",
                "maps/episode1/area01/mission211",
                "maps/episode1/area01/mission212",
                "maps/episode1/area01/mission213",
                "maps/episode1/area01/mission214",
                "maps/episode1/area01/mission215",
                "maps/episode1/area01/mission216",
                "maps/episode1/area01/mission217",
                "maps/episode1/area01/mission218",
                "maps/episode1/area01/mission219",
                "maps/episode1/area01/mission220",
                "maps/episode1/area01/mission221",
                "maps/episode1/area01/mission222",
                "maps/episode1/area01/mission223",
                "maps/episode1/area01/mission224",
                "maps/episode1/area01/mission225",
                "maps/episode1/area01/mission226",
                "maps/episode1/area01/mission227",
                "maps/episode1/area01/mission228",
                "maps/episode1/area01/mission229",
                "maps/episode1/area01/mission230",
                "maps/episode1/area01/mission231",
                "maps/episode1/area01/mission232",
                "maps/episode1/area01/mission233",
                "maps/episode1/area01/mission234",
                "maps/episode1/area01/mission235",
                "maps/episode1/area01/mission236",
                "maps/episode1/area01/mission237",
                "maps/episode1/area01/mission238",
                "maps/episode1/area01/mission239",
                "maps/episode1/area01/mission240",
                "maps/episode1/area01/mission241",
                "maps/episode1/area01/mission242",
                "maps/episode1/area01/mission243",
                "maps/episode1/area01/mission244",
                "maps/episode1/area01/mission245",
                "maps/episode1/area01/mission246",
                "maps/episode1/area01/mission247",
                "maps/episode1/area01/mission248",
                "maps/episode1/area01/mission249",
                "maps/episode1/area01/mission250",


        };
    }
    
    @Override
    public boolean isDirty() {
        return false;
    }
    
    @Override
    public Object getAt(int i, int i1, int i2) {
        return null;
    }
    
    @Override
    public void setOffset(float x, float y) {
    
    }
    
    @Override
    public Map getSettings() {
        // Builds a new raw HashMap on each call. The three scale entries are strings, and the
        // trailing f is part of each string value.
        Map map = new HashMap();
        map.put("screenSpineScale", "0.35f");
        map.put("headingBoneScale","0.5f");
        map.put("overAllFontScale", "0.8f");

        // Concatenation with an empty string turns GameManager.frameCounter into its decimal text,
        // so a counter of 120 is stored as "120".
        map.put("textBoxWidth", GameManager.frameCounter + "");
        return map;
    }
    
    @Override
    public HashMap getCache() {
        // Holds a single entry, the fixed string from getTitle under "deviceUID", in a new map on
        // each call.
        HashMap hashMap = new HashMap();
        hashMap.put("deviceUID", getTitle());
        return hashMap;
    }
    
    @Override
    public boolean hasFocus() {
        // Returns the same flag that setVisible(true) clears, so it reads false after that call.
        return GameBootstrap.isFullVersion;
    }
    
    @Override
    public String getTitle() {
        // Returns the same fixed string on every call; getCache exposes it as the "deviceUID"
        // value.
        return "00000000-0000-0000-0000-000000000000";
    }
    
    @Override
    public void save() {
    
    }
    
    @Override
    public void load() {
        engine.StringIds.load();
    }

}
