/*
 * Tears down and rebuilds the game's global state. disposeAll disposes the running GameRuntime and
 * clears caches, bitmaps, queues and registries, then resets many subsystem singletons. It then
 * calls resetStatics followed by initStatics to put each class's static fields back to their
 * starting values, and finally resets the engine, input, map, music, overlay, particle, effects
 * and reward state. stopGameThread is a separate path that resets GameManager, interrupts and
 * detaches the platform game thread, and then restarts the platform layer.
 */
package com.taltavik.gamemanager;

import app.ai.AiController;
import app.ai.AiPath;
import app.ai.AiState;
import app.ai.AiTarget;
import app.bosses.BossController;
import app.bullets.AirBomb;
import app.bullets.ArrowBullet;
import app.bullets.BouncingBullet;
import app.bullets.ClusterBullet;
import app.bullets.CustomBullet;
import app.bullets.ElectricBullet;
import app.bullets.ExplosiveBullet;
import app.bullets.FlameBullet;
import app.bullets.GrenadeBullet;
import app.bullets.HomingBullet;
import app.bullets.IceBullet;
import app.bullets.LaserBullet;
import app.bullets.MortarShell;
import app.bullets.PiercingBullet;
import app.bullets.PistolBullet;
import app.bullets.PlasmaBullet;
import app.bullets.PoisonBullet;
import app.bullets.RifleBullet;
import app.bullets.RocketBullet;
import app.bullets.ShotgunPellet;
import app.bullets.SniperBullet;
import app.bullets.SpreadBullet;
import app.bullets.TankShell;
import app.bullets.TorpedoBullet;
import app.bullet.BaseBullet;
import app.bullet.GameRuntime;
import app.debug.Debug;
import app.drone.HeavyDrone;
import app.drone.LightDrone;
import app.drone.MachineGunDrone;
import app.effects.EffectsManager;
import app.enemies.EnemyBase;
import app.enemies.EnemyGroup;
import app.enemies.EnemyPool;
import app.enemies.EnemySpawner;
import app.enemies.EnemyTracker;
import app.guns.AbstractChargeGun;
import app.guns.AbstractGun;
import app.guns.AbstractHeavyGun;
import app.guns.AbstractLauncher;
import app.guns.AbstractPulseGun;
import app.guns.AbstractSpecialGun;
import app.guns.AbstractSpreadGun;
import app.guns.FireGun;
import app.guns.Flamethrower;
import app.guns.LaserGun;
import app.guns.MachineGun;
import app.guns.NuclearBlaster;
import app.guns.PlasmaGun;
import app.guns.Weapon;
import app.guns.WideGun;
import app.hud.Clock;
import app.hud.ComboCounter;
import app.hud.HealthBar;
import app.hud.HudAnimator;
import app.hud.HudButton;
import app.hud.HudIcon;
import app.hud.HudMessage;
import app.hud.HudPanel;
import app.hud.ScoreDisplay;
import app.hud.WeaponSelector;
import app.input.InputHandler;
import app.laser.LaserBarrier;
import app.laser.LaserBase;
import app.laser.LaserBeam;
import app.laser.LaserCannon;
import app.laser.LaserDrone;
import app.laser.LaserEmitter;
import app.laser.LaserFence;
import app.laser.LaserGate;
import app.laser.LaserGrid;
import app.laser.LaserMirror;
import app.laser.LaserPrism;
import app.laser.LaserReceiver;
import app.laser.LaserReflector;
import app.laser.LaserSensor;
import app.laser.LaserSource;
import app.laser.LaserSplitter;
import app.laser.LaserSwitch;
import app.laser.LaserTrap;
import app.laser.LaserTurret;
import app.levelcache.LevelBundleCache;
import app.mapentity.EntityMap;
import app.mapentity.EventHistory;
import app.mapentity.MapDecoration;
import app.mapentity.MapLayer;
import app.mapentity.MapTrigger;
import app.media.MusicPlayer;
import app.view.LevelNode;
import app.navigation.LoadingScreen;
import app.navigation.MenuStack;
import app.navigation.ScreenManager;
import app.navigation.TransitionManager;
import app.overlay.OverlayManager;
import app.physics.PhysicsBody;
import app.pickups.CoinPickup;
import app.pickups.HealthPickup;
import app.player.PlayerState;
import app.props.Barrel;
import app.props.Crate;
import app.res.Res;
import app.screens.GameOverScreen;
import app.gameover.LevelClearScreen;
import app.screens.MainMenuScreen;
import app.gameover.PauseScreen;
import app.screens.SettingsScreen;
import app.screens.ShopScreen;
import app.spawn.SpawnManager;
import app.spawn.SpawnPoint;
import app.traps.SpikeTrap;
import app.util.AssetCache;
import app.util.EventQueue;
import app.util.PrefsStore;
import app.util.StringIds;
import app.vehicles.VehicleController;
import app.vehicles.VehicleSpawner;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Airstrike;
import com.taltavik.newgameproject.AmmoSupply;
import com.taltavik.newgameproject.BombSite;
import com.taltavik.newgameproject.BoosterPool;
import com.taltavik.newgameproject.Checkpoint;
import com.taltavik.newgameproject.DestructibleObject;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.GameSession;
import com.taltavik.newgameproject.Hostage;
import com.taltavik.newgameproject.Landmine;
import com.taltavik.newgameproject.LayerGroup;
import com.taltavik.newgameproject.LevelController;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MissionManager;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.PlayerStats;
import com.taltavik.newgameproject.PowerUp;
import com.taltavik.newgameproject.ProgressTracker;
import com.taltavik.newgameproject.Reinforcement;
import com.taltavik.newgameproject.RewardManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Tutorial;
import com.taltavik.newgameproject.UpgradeShop;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.ExtensionManager;

public class GameLifecycle {

    public static void disposeAll() {

        // The runtime is disposed first, before any of the resets below; its static reference is
        // set to null only further down.
        if(GameRuntime.instance!=null)
        {
            GameRuntime.instance.dispose();
        }

        Config.reset();
        Glyph.disposeAll();
        LevelNode.reset();
        // Res.levelHost gets a new GameLevelHost before Res.reset runs; OffsetPosition.getX reads
        // levelHost for its horizontal offset.
        Res.levelHost = new GameLevelHost();
        Res.reset();
        GameRuntime.instance = null;

        SpriteVFX.pool = null;

        // The pending screen and its flag are cleared together, so the two stay consistent, with
        // no screen queued.
        ScreenManager.pendingScreen = null;
        ScreenManager.screenChangePending = false;

        Debug.reset();
        GameData.reset();
        PlayerState.active = false;
        StringIds.clear();
        PrefsStore.reset();
        LevelInfo.reset();
        Bitmap.disposeAll();
        AssetCache.clear();

        LevelController.reset();

        // isActive is read right after LevelController.reset, so the branch sees the post-reset
        // state. When it is active the clock is enabled and the extension listener is cleared;
        // otherwise the clock is disabled.
        if (LevelController.isActive()) {

            Clock.setEnabled(true);

            ExtensionManager.setListener(null);
        }
        else{
            Clock.setEnabled(false);
        }

        EventQueue.clear();

        PrefsStore.reset();
        ProgressTracker.reset();

        ObjectRegistry.clear();


        LevelBundleCache.clear();
        // resetStatics runs before initStatics, so the reinitialization in initStatics happens on
        // state that has already been reset.
        resetStatics();
        // Only initStatics is wrapped. An Exception from one of its initializers is printed and
        // swallowed, which skips the initializers after it but still runs the engine, input, map,
        // music, overlay, particle, effects and reward resets below. An exception from
        // resetStatics or any earlier step is not caught and ends disposeAll.
        try {
            initStatics();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameEngine.reset();
        InputHandler.reset();
        EntityMap.clear();
        MusicPlayer.reset();
        OverlayManager.reset();
        ParticleEffect.resetPool();
        EffectsManager.reset();
        RewardManager.reset();
    }

    /**
     * Resets the static state of score, level, booster, AI, map, spawn, boss, player, HUD, enemy
     * and navigation classes after nulling the two GameBootstrap config fields. It is public and
     * can be called on its own; disposeAll calls it just before initStatics. Calls run in the
     * listed order, and any exception propagates to the caller.
     */
    public static void resetStatics() {
        GameBootstrap.saveMeWatchAdConfig = null;
        GameBootstrap.hpConfig = null;

        ScoreManager.reset();

        LevelManager.resetState();
        BoosterPool.initBoosters();

        AiController._initStatic();
        AiPath._initStatic();

        AiState.reset();

        AiTarget._initStatic();

        MapTrigger._initStatic();
        PhysicsBody._initStatic();
        MapLayer.resetStatics();
        SpawnPoint._initStatic();
        SpawnManager.resetStatics();
        SpikeTrap._initStatic();
        MapDecoration._initStatic();
        EventHistory.initHistory();

        BossController.resetStatics();
        PlayerState.resetStatics();
        HudPanel.reset();
        ScoreDisplay.reset();
        ComboCounter.reset();
        HealthBar.reset();
        WeaponSelector.reset();

        EnemySpawner.reset();
        EnemyPool.reset();
        EnemyTracker.reset();

        EnemyGroup.reset();

        EnemyBase.resetStatics();

        TransitionManager.reset();
        MenuStack.reset();
        LoadingScreen.resetStatics();
    }

    /**
     * Reinitializes the per-class static state of layer groups, VFX, bullets, laser objects,
     * pickups, props, guns, HUD, player rides, screens and drones through _initStatic, reset,
     * resetTypes or releaseConfig. There is no guard between calls, so an exception from one skips
     * every call after it; disposeAll catches and prints it.
     */
    public static void initStatics() {
        LayerGroup._initStatic();
        AdditiveVFX._initStatic();
        GameAssets.resetAll();
        PistolBullet._initStatic();
        RifleBullet._initStatic();
        ShotgunPellet._initStatic();
        RocketBullet._initStatic();
        GrenadeBullet._initStatic();
        FlameBullet._initStatic();
        IceBullet._initStatic();
        CustomBullet._initStatic();
        PlasmaBullet._initStatic();
        SniperBullet._initStatic();
        HomingBullet._initStatic();
        BouncingBullet._initStatic();
        PiercingBullet._initStatic();
        BaseBullet._initStatic();
        ExplosiveBullet._initStatic();
        ElectricBullet._initStatic();
        PoisonBullet._initStatic();
        ClusterBullet._initStatic();
        MortarShell._initStatic();
        LaserSource._initStatic();
        PoisonBullet._initStatic();
        LaserSplitter._initStatic();
        ArrowBullet._initStatic();
        LaserBullet._initStatic();
        SpreadBullet._initStatic();
        TankShell._initStatic();
        TorpedoBullet._initStatic();
        AirBomb._initStatic();
        LaserEmitter._initStatic();
        LaserBase._initStatic();
        LaserReflector._initStatic();
        LaserReceiver._initStatic();
        LaserTurret._initStatic();
        LaserGate._initStatic();
        LaserBarrier._initStatic();
        LaserBeam._initStatic();
        LaserSwitch._initStatic();
        LaserMirror._initStatic();
        LaserPrism._initStatic();
        LaserSensor._initStatic();
        BaseBullet._initStatic();
        LaserGrid._initStatic();
        LaserFence._initStatic();
        LaserTrap._initStatic();
        LaserCannon._initStatic();
        LaserDrone._initStatic();
        MissionManager.reset();
        PlayerStats._initStatic();
        Tutorial._initStatic();
        UpgradeShop.reset();
        CoinPickup._initStatic();
        HealthPickup._initStatic();
        BombSite._initStatic();
        Checkpoint._initStatic();
        FireVFX._initStatic();
        DestructibleObject._initStatic();
        VehicleController.reset();
        VehicleSpawner.reset();
        Crate._initStatic();
        Barrel._initStatic();
        AmmoSupply._initStatic();
        Parachute._initStatic();
        HudButton._initStatic();
        HudIcon._initStatic();
        FireGun.resetTypes();
        AbstractGun.resetTypes();
        Weapon.resetTypes();
        Flamethrower.resetTypes();
        AbstractLauncher.resetTypes();
        LaserGun.resetTypes();
        AbstractChargeGun.resetTypes();
        MachineGun.resetTypes();
        PlasmaGun.resetTypes();
        NuclearBlaster.resetTypes();
        AbstractSpecialGun.resetTypes();
        AbstractHeavyGun.resetTypes();
        AbstractSpreadGun.resetTypes();
        AbstractPulseGun.resetTypes();
        WideGun.resetTypes();
        HudMessage.reset();
        HudMessage.reset();
        HudMessage.reset();
        HudMessage.reset();
        PlayerAircraft._initStatic();
        PlayerSubmarine._initStatic();
        PlayerTank._initStatic();
        PowerUp._initStatic();
        GameSession.reset();
        MainMenuScreen.resetStatics();
        ShopScreen.resetStatics();
        SettingsScreen.resetStatics();
        LevelClearScreen.resetStatics();
        PauseScreen.resetStatics();
        GameOverScreen.resetStatics();
        Hostage._initStatic();
        SoundManager.reset();
        Landmine._initStatic();
        Airstrike._initStatic();
        Wave._initStatic();
        Reinforcement._initStatic();
        HudAnimator.reset();
        HeavyDrone.releaseConfig();
        LightDrone.releaseConfig();
        MachineGunDrone.releaseConfig();
    }

    /**
     * Shuts down the running game loop and restarts the platform layer. It resets only GameManager
     * and the remote-config flag, not the statics that disposeAll handles.
     */
    public static void stopGameThread() {
        // remoteConfigLoaded reads false afterwards, so any code that checks it sees the config as
        // not yet loaded.
        GameBootstrap.remoteConfigLoaded = false;
        GameManager.reset();
        GameGDX gdx = GameGDX.instance;
        // With no GameGDX instance the thread steps are skipped, but GameGDX.restart still runs.
        if (gdx != null) {
            try {
                if (gdx.gameThread != null) {
                    // interrupt only sets the thread's interrupt status and wakes it from sleep,
                    // wait or join with an InterruptedException. The thread ends only if its loop
                    // reacts to that, and this method does not wait for it.
                    gdx.gameThread.interrupt();
                    GameGDX.instance.gameThread = null;
                }
                GameGDX.instance.gameThread = null;
                GameGDX.instance.running = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        GameGDX.restart();
    }
}
