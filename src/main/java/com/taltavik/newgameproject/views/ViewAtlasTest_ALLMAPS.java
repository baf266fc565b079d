/*
 * Packs the PNG images of every playable level into one saved texture atlas per level, then stops
 * the game loop. The constructor walks the levels from LevelInfo, starting by loading area 1, and
 * calls buildAtlas for each one. buildAtlas gathers every PNG under that level's gameData folder
 * into regions and regionPaths, packs them, registers each under its file path and saves the
 * atlas. All of this runs between Bitmap.beginAtlas and Bitmap.endAtlas. regions is replaced for
 * each level, while regionPaths keeps the entries of every level processed so far.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Array;

public class ViewAtlasTest_ALLMAPS extends GameView {


    /**
     * Images loaded for the level being packed; buildAtlas replaces it with a new array per level
     * and clearSubViews drops it.
     */
    public Array<Pixmap> regions;
    /**
     * Set while clearSubViews runs so that a nested call returns at once.
     */
    public boolean disposing = false;
    /**
     * Maps each loaded Pixmap to the path it was read from, which assignRegionNames uses as its
     * registered name; nothing here removes entries.
     */
    public DictionaryKeyValue<Pixmap, String> regionPaths = new DictionaryKeyValue<>();


    // Packs one texture atlas per level from that level's gameData folder.
    public ViewAtlasTest_ALLMAPS(){
        // Atlas export is switched on once, before any level is packed.
        Bitmap.initAtlasExport();
        LevelInfo.loadArea(1);
        Level level =  LevelInfo.getFirstPlayableLevel();
        // The do-while calls buildAtlas before testing level, so the first level is used as
        // returned, and the loop ends when getNextLevel returns null.
        do
        {
            // The atlas name joins area and level name without a separator, for example area "A"
            // and level "L1" give "AL1".
            buildAtlas(LevelInfo.getMissionFolder(level) + "/gameData",  level.getAreaName() + level.getLevelName());
            level = LevelInfo.getNextLevel();
        }
        while(level!=null);

        // All the work happens in the constructor, so the game loop is stopped once every atlas
        // has been saved.
        PlatformService.stopGameLoop();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void setPendingScreenId(int pendingScreenId_) {
        super.setPendingScreenId(pendingScreenId_);
    }

    @Override
    public void onAnalyticsEvent(String obj) {
        super.onAnalyticsEvent(obj);
    }

    @Override
    public void onMessage(String obj) {
        super.onMessage(obj);
    }

    @Override
    public int getFallbackId() {
        return super.getFallbackId();
    }


    /**
     * Packing is switched to DEFAULT only for the load, pack and register steps and reset to NONE
     * before saving; clearAtlasTextures runs after the save and before endAtlas.
     */
    public final void buildAtlas(String folderPath, String atlasName) {
        regions = new Array<>();
        Bitmap.beginAtlas();
        Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        long time = PlatformService.getCurrentTimeMillis();
        loadTexturesFrom(folderPath);
        packRegions();
        assignRegionNames();
        // The printed time covers loading, packing and registering, but not the save.
        Debug.print("time: "+(PlatformService.getCurrentTimeMillis() - time));
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.saveAtlas(atlasName);
        Bitmap.clearAtlasTextures();
        Bitmap.endAtlas();
    }

    /**
     * Walks the folder recursively. Each ".png" file becomes a region. Any other entry is recursed
     * into only when it is a local directory.
     */
    public final void loadTexturesFrom(String path) {
        // A null listing is reported and the folder is skipped, so a missing gameData folder
        // leaves that level's atlas without images.
        String[] files = LoadResources.listFiles(path);
        Debug.print("load: "+ path);
        if(files == null) {
            Debug.print("DOES NOT EXIST: "+ path);
            return;
        }
        for (int index = 0; index < files.length; index++) {
            String name = path + "/" + files[index];

            // PNGs are read as internal files, while other entries are tested as local files and
            // only directories are descended into.
            if(name.endsWith(".png")) {
                Pixmap region = new Pixmap(Gdx.files.internal(name));
                regions.add(region);
                regionPaths.put(region, name);
            } else {
                if(Gdx.files.local(name).isDirectory()) {
                    loadTexturesFrom(name);
                }
            }
        }
    }

    public final void assignRegionNames() {
        for(Pixmap reg : regions) {
            // Each image is registered under its full path, for example "X/gameData/ui/btn.png",
            // not under its bare file name.
            Bitmap.registerTexture(regionPaths.get(reg), reg);
        }
    }

    public final void packRegions() {
        Bitmap.packTextures(regions);
    }

    @Override
    public void clearSubViews() {
        // The flag is cleared again at the end, so a later call can clear once more.
        if (disposing) {
            return;
        } else {
            disposing = true;
        }
        regions = null;
        disposing = false;
    }
    @Override
    public void unload()  {  }
    @Override
    public void render(PolygonSpriteBatch graphicsContext, float v) {   }
    @Override
    public void handleInput(ShapeRenderer ShapeRenderer) {    }
    @Override
    public void renderOverlay(PolygonSpriteBatch graphicsContext) {      }
    @Override
    public void onStart()  {      }
    @Override
    public void onPointerDown(int i, int i1, int i2)   {     }
    @Override
    public void onPointerUp(int i, int i1, int i2)   {    }
    @Override
    public void onPointerMove(int i, int i1, int i2)   {    }
    @Override
    public void onResume()   {   }
    @Override
    public void loadContent()   {}
    @Override
    public void onEvent(int i, String s)   {}
    @Override
    public void onCommand(int i, int i1, String[] strings)   {}
    @Override
    public void onKeyDown(int i, int i1)   {}
    @Override
    public void onKeyUp(int i, int i1)  {}
    @Override
    public void onKeyPress(int i, int i1)   {}
    @Override
    public void deallocate() { clearSubViews();  DeallocateStatic.deallocateAll(); }
}
