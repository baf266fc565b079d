/*
 * Runs the waves, background layers and music of the level currently chosen in LevelManager. The
 * constructor registers itself as the static instance, reads that level's JSON from its bundle,
 * creates one HumanRescueSpawner per waveInfo element and picks decoration and music sets from
 * LevelManifest. loadMarkerImages and loadMusic prepare assets, then updateCurrentWave and the
 * draw calls use that state each frame, and unload releases it. The deco and music pools are
 * static and shared with later instances, and after unload the instance's lists are null, so no
 * update or draw may follow.
 */
package app.levelcache;

import app.wellaro.AssetBundleManager;
import camera.GameCamera;
import debug.Debug;
import game.enemy.SpineEnemy;
import util.BoosterList;
import util.BoosterMap;
import util.MusicTrack;
import app.view.GameplayView;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameEngine;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ItemPool;
import com.taltavik.newgameproject.EntityInfo;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.LevelController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class WaveManager {
    public MusicTrack musicHandle;
    /**
     * Debug button whose position is fixed at construction as fractions of
     * GameManager.frameCounter and stateCounter; with frameCounter 1000, its x is 180.
     */
    public Button waveLabel = Button.create(0, "Next Wave", (int) (GameManager.frameCounter * 0.18f), (int) (GameManager.stateCounter * 0.25f), 200, 100);
    /**
     * Deco sets by name, with decoSetLoader handing them out in turn; both are built once, and
     * unload drops decoSetLoader so the next level rebuilds it.
     */
    public static BoosterMap decoSets;
    public static ItemPool decoSetLoader;
    public static ItemPool bossMusicSet;
    public static ItemPool levelMusicSet;
    public static WaveManager instance;
    public BoosterMap levelConfig;
    public BoosterMap levelData;
    public BoosterList waves;
    public BoosterList decoObjects;
    /**
     * Position in waves of the wave being updated; onWaveStart and advanceWave never move it past
     * the last position.
     */
    public int waveIndex;
    public final BoosterList markers;
    public final BoosterList loadedSkeletonPaths;
    public final BoosterList imagePaths;

    public WaveManager() {
        WaveManager.instance = this;
        String bundleName = LevelBundleCache.getBundleNameForLevel(LevelManager.getCurrentLevel().getIndex());
        // Level files are numbered from 1, so index 4 reads levels/level5.json in that level's
        // bundle.
        String levelPath = bundleName + "/levels/level" + (LevelManager.getCurrentLevel().getIndex() + 1) + ".json";
        JsonValue levelJson = new JsonReader().a(AssetBundleManager.resolvePath(levelPath));
        JsonValue wavesJson = levelJson.t("waveInfo");
        this.waves = new BoosterList();
        for (int i = 0; i < wavesJson.size; i++) {
            this.waves.add(new HumanRescueSpawner(this, wavesJson.s(i)));
        }
        JsonValue manifestJson = LevelManifest.getManifest();
        this.loadDecoSets(levelJson, manifestJson);
        this.loadMusicSets(manifestJson);
        this.markers = new BoosterList();
        this.loadedSkeletonPaths = new BoosterList();
        this.imagePaths = new BoosterList();
    }

    public static WaveManager getInstance() {
        return WaveManager.instance;
    }

    /**
     * Both setters write to the most recently constructed instance rather than to this one.
     */
    public void setConfig(final BoosterMap config) {
        WaveManager.getInstance().levelConfig = config;
    }

    public void setLevelData(final BoosterMap data) {
        WaveManager.getInstance().levelData = data;
    }

    public void addMarker(final BoosterMap marker) {
        this.markers.add(marker);
    }

    /**
     * Clears the static instance first. It then disposes the layers, the wave skeletons and the
     * shared deco pool, so the next level rebuilds the pool from the manifest; the music pools are
     * kept.
     */
    public void unload() {
        WaveManager.instance = null;
        for (int j = 0; j < this.decoObjects.size(); ++j) {
            ((LevelBackground) this.decoObjects.get(j)).dispose();
        }
        this.decoObjects = null;
        for (int i = 0; i < this.waves.count(); ++i) {
            ((HumanRescueSpawner) this.waves.get(i)).releaseSkeleton();
        }
        if (WaveManager.decoSetLoader != null) {
            WaveManager.decoSetLoader.dispose();
        }
        WaveManager.decoSetLoader = null;
        this.levelConfig = null;
        this.levelData = null;
        this.waves = null;
    }

    public final void loadDecoSets(final JsonValue levelJson, final JsonValue manifestJson) {
        // The deco pool is built only when none exists; an empty decoSets array leaves it null,
        // and the level gets no background layers.
        if (WaveManager.decoSetLoader == null && manifestJson.G("decoSets")) {
            WaveManager.decoSets = new BoosterMap();
            final JsonValue decoSetsJson = manifestJson.t("decoSets");
            if (decoSetsJson.size > 0) {
                final JsonValue[] parsedSets = new JsonValue[decoSetsJson.size];
                for (int i = 0; i < decoSetsJson.size; ++i) {
                    parsedSets[i] = decoSetsJson.s(i);
                    WaveManager.decoSets.put(parsedSets[i].V(), parsedSets[i]);
                }
                WaveManager.decoSetLoader = new ItemPool(parsedSets);
            }
        }
        this.decoObjects = new BoosterList();
        if (WaveManager.decoSetLoader != null) {
            JsonValue activeSet;
            // A level that names a decoSet gets that set from the map; otherwise the pool supplies
            // the next one.
            if (levelJson.G("decoSet")) {
                activeSet = (JsonValue) WaveManager.decoSets.get(levelJson.getString("decoSet"));
            }
            else {
                activeSet = (JsonValue) WaveManager.decoSetLoader.next();
            }
            // Each element of the chosen set becomes one LevelBackground layer.
            for (int j = 0; j < activeSet.size; ++j) {
                final JsonValue layer = activeSet.s(j);
                final LevelBackground bg = new LevelBackground(layer);
                this.decoObjects.add(bg);
            }
        }
    }

    /**
     * Each pool is built once per process. A manifest without musicSets leaves the pools null, and
     * loadMusic then plays no music.
     */
    public final void loadMusicSets(final JsonValue manifestJson) {
        if (manifestJson.G("musicSets")) {
            if (WaveManager.bossMusicSet == null) {
                final JsonValue bossMusicJson = manifestJson.t("musicSets").t("bossMusic");
                final String[] bossMusic = new String[bossMusicJson.size];
                for (int i = 0; i < bossMusicJson.size; ++i) {
                    bossMusic[i] = bossMusicJson.getString(i);
                }
                WaveManager.bossMusicSet = new ItemPool(bossMusic);
            }
            if (WaveManager.levelMusicSet == null) {
                final JsonValue levelMusicJson = manifestJson.t("musicSets").t("levelMusic");
                final String[] levelMusic = new String[levelMusicJson.size];
                for (int j = 0; j < levelMusicJson.size; ++j) {
                    levelMusic[j] = levelMusicJson.getString(j);
                }
                WaveManager.levelMusicSet = new ItemPool(levelMusic);
            }
        }
    }

    public void updateCurrentWave() {
        for (int i = 0; i < this.decoObjects.size(); ++i) {
            ((LevelBackground) this.decoObjects.get(i)).updateScroll();
        }
        // Only the current wave spawns; the others wait until waveIndex reaches them.
        final HumanRescueSpawner currentWave = (HumanRescueSpawner) this.waves.get(this.waveIndex);
        currentWave.updateSpawning();
    }

    public void onWaveStart() {
        // Kills every living SpineEnemy with 999 damage credited to the player before moving on.
        // At the last wave the index stays put, so with 3 waves it remains 2.
        final BoosterList enemies = GameEngine.getInstance().getObjects();
        for (int i = 0; i < enemies.size(); ++i) {
            final AnimatedGameObject obj = (AnimatedGameObject) enemies.get(i);
            if (obj instanceof SpineEnemy) {
                final SpineEnemy enemy = (SpineEnemy) obj;
                if (!enemy.isDead) {
                    enemy.takeDamage(GameplayView.gameWorld.getPlayer(), 999.0f);
                }
            }
        }
        ++this.waveIndex;
        if (this.waveIndex > this.waves.size() - 1) {
            this.waveIndex = this.waves.size() - 1;
        }
    }

    /**
     * Markers must already have been added through addMarker, and each wave's paths are refreshed
     * before the markers are read.
     */
    public void loadMarkerImages() {
        for (int w = 0; w < this.waves.size(); ++w) {
            ((HumanRescueSpawner) this.waves.get(w)).updatePaths();
        }
        for (int i = 0; i < this.markers.size(); ++i) {
            final BoosterMap markerData = (BoosterMap) this.markers.get(i);
            String markerName = (String) markerData.get("name");
            // Missile markers load no skeleton.
            if (markerName.contains("marker_missile")) {
                continue;
            }
            final EntityInfo anim = new EntityInfo();
            anim.load(GameEngine.getInstance(), markerData);
            String path = (String) markerData.get("mapPath");
            // Skeleton folders sit in gameData beside the map. A mapPath of b/maps/m1.map with
            // folder tank gives b/maps/gameData/tank, which is loaded once however many markers
            // use it.
            path = path.substring(0, path.lastIndexOf("/"));
            path = path + "/gameData/" + anim.skeletonFolder;
            if (this.loadedSkeletonPaths.contains(path)) {
                continue;
            }
            this.loadedSkeletonPaths.add(path);
            this.imagePaths.add(AssetBundleManager.resolvePath(path + "/skeleton.png"));
        }
        final String coinskelPath = "Images/GameObjects/coinSprites";
        final String powerUpskelPath = "Images/GameObjects/PowerUp";
        // Coin and power-up images join the marker skeletons in one preload. imagePaths is never
        // cleared, so a repeated call preloads the earlier paths again.
        GameGDX.instance.imageLoader.collectImages(coinskelPath, this.imagePaths, true);
        GameGDX.instance.imageLoader.collectImages(powerUpskelPath, this.imagePaths, true);
        Bitmap.preloadImages(this.imagePaths);
    }

    public void loadMusic() {
        final long jsonLoadingStartTime = System.currentTimeMillis();
        // Level music starts at once, and a failure is only printed; boss music is only loaded
        // into musicHandle for playMusic.
        if (WaveManager.levelMusicSet != null) {
            final String levelMusic = (String) WaveManager.levelMusicSet.next();
            try {
                LevelController.playMusic(1.0f, levelMusic, -1);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        System.out.println("<<LOADING>> MUSIC " + (System.currentTimeMillis() - jsonLoadingStartTime));
        if (WaveManager.bossMusicSet != null) {
            final String bossMusic = (String) WaveManager.bossMusicSet.next();
            this.musicHandle = LevelController.loadMusic(1.0f, bossMusic, -1);
        }
        // Waves at positions not divisible by 3 are switched active, positions 0, 3 and 6 keep
        // their current flag, and every wave spawns its rescues.
        for (int w = 0; w < this.waves.size(); ++w) {
            if (w % 3 != 0) {
                ((HumanRescueSpawner) this.waves.get(w)).active = true;
            }
            ((HumanRescueSpawner) this.waves.get(w)).spawnHumanRescues();
        }
    }

    public void advanceWave() {
        // At the last wave nothing advances, and the player is deactivated only if GameplayView
        // input is locked.
        if (this.waveIndex < this.waves.size() - 1) {
            ++this.waveIndex;
        }
        else if (GameplayView.inputLocked) {
            GameplayView.gameWorld.getPlayer().setActive(false);
        }
    }

    /**
     * musicHandle is set only by loadMusic and stays unset when there is no boss music pool.
     */
    public void playMusic() {
        LevelController.stopCurrentMusic();
        LevelController.play(this.musicHandle);
    }

    public void stopMusic() {
        LevelController.stopMusic();
    }

    /**
     * drawBelow and drawAbove split the layers on drawAboveMap, and each draws its half at the
     * camera position.
     */
    public void drawBelow(final PolygonSpriteBatch polyBatch) {
        for (int i = 0; i < this.decoObjects.size(); ++i) {
            final LevelBackground bg = (LevelBackground) this.decoObjects.get(i);
            if (!bg.drawAboveMap) {
                bg.draw(polyBatch, GameCamera.getX(), GameCamera.getY());
            }
        }
    }

    public void drawAbove(final PolygonSpriteBatch polyBatch) {
        for (int i = 0; i < this.decoObjects.size(); ++i) {
            final LevelBackground bg = (LevelBackground) this.decoObjects.get(i);
            if (bg.drawAboveMap) {
                bg.draw(polyBatch, GameCamera.getX(), GameCamera.getY());
            }
        }
    }

    public void drawHud(final PolygonSpriteBatch batch) {
        if (!GameBootstrap.isFullVersion) {
            // The counter is 1-based and shown only outside the full version, so waveIndex 1 of 5
            // prints Wave : -2/5.
            Bitmap.drawText(batch, "Wave : -" + (this.waveIndex + 1) + "/" + this.waves.size(), GameManager.frameCounter * 0.1f, GameManager.stateCounter * 0.175f);
        }
        if (Debug.showDebugButtons) {
            this.waveLabel.draw(batch);
        }
    }

    public void onTouch(final int x, final int y) {
        // The debug button acts as a wave start: it kills enemies and advances the index.
        if (Debug.showDebugButtons && this.waveLabel.contains(x, y)) {
            this.onWaveStart();
        }
    }
}
