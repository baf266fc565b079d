/*
 * Tears down the game's process-wide state in one fixed sequence of static reset, release, clear
 * and deallocate calls. These cover session, storage, engine, physics, events, bullets, lasers,
 * HUD, levels, weapons, screens, store, views, particles and input. Every call except the last
 * runs unguarded, so an exception anywhere ends the teardown and skips all later steps. After
 * Storage.reset early on, the method ends by calling GameAssets.registerClass and Storage.reload.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.BossController;
import com.taltavik.newgameproject.EffectPool;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.newgameproject.ExplosionPool;
import com.taltavik.newgameproject.SmokePool;

public class ResourceReleaser {

    /**
     * Takes nothing and returns nothing; all effects land in the static state of the classes
     * called, strictly top to bottom.
     */
    public static void releaseAll() {
        // The session singleton is reset first, before any of the static cleanup below.
        com.taltavik.newgameproject.GameSession.getInstance().reset();

        debris.DebrisManager.dispose();

        app.bullet.EffectFactory.reset();
        EffectPool.reset();

        // Storage is reset here and reloaded only at the very end, so every step in between runs
        // against the reset storage.
        storage.Storage.reset();

        storage.StorageCache.reset();
        ScreenManager.reset();
        BodyParts.reset();
        timers.TimerPool.reset();
        timers.TimerManager.reset();
        collision.Collision.reset();
        camera.CameraController.reset();
        GameObject._deallocateStatic();
        RenderQueue.reset();
        EntityFinder._deallocateStatic();
        GameEngine.reset();
        BulletSpawner._deallocateStatic();
        physics.PhysicsWorld.reset();
        events.EventManager.reset();
        AdditiveVFX._deallocateStatic();
        // Assets are unloaded here, and GameAssets.registerClass is called again near the end of
        // the method.
        com.taltavik.newgameproject.GameAssets.unloadAll();
        com.taltavik.newgameproject.BombSite._deallocateStatic();

        // Each bullet class releases its own statics by name; nothing is discovered automatically,
        // so a new bullet class needs its own line here to be released at all.
        app.bullet.BaseBullet._deallocateStatic();
        bullets.StraightBullet._deallocateStatic();
        bullets.SpreadBullet._deallocateStatic();
        bullets.HomingBullet._deallocateStatic();
        bullets.BouncingBullet._deallocateStatic();
        bullets.ExplosiveBullet._deallocateStatic();
        bullets.PiercingBullet._deallocateStatic();
        bullets.ArcBullet._deallocateStatic();
        app.bullets.CustomBullet._deallocateStatic();
        bullets.SplitBullet._deallocateStatic();
        bullets.RocketBullet._deallocateStatic();
        laser.LaserGrid._deallocateStatic();

         bullets.GrenadeBullet._deallocateStatic();
         bullets.MineBullet._deallocateStatic();
         bullets.ClusterBullet._deallocateStatic();
         bullets.FlameBullet._deallocateStatic();
         bullets.IceBullet._deallocateStatic();
         bullets.ElectricBullet._deallocateStatic();
         bullets.PoisonBullet._deallocateStatic();
         bullets.SniperBullet._deallocateStatic();
         bullets.ShotgunBullet._deallocateStatic();
         bullets.BoomerangBullet._deallocateStatic();
         bullets.OrbitBullet._deallocateStatic();
         bullets.ChainBullet._deallocateStatic();
         bullets.WaveBullet._deallocateStatic();
         bullets.SpiralBullet._deallocateStatic();
         bullets.BombBullet._deallocateStatic();
        // Laser classes follow the same pattern, one explicit call per class.
        laser.LaserSegment._deallocateStatic();
        laser.LaserEmitter._deallocateStatic();
        laser.LaserImpact._deallocateStatic();
        laser.LaserSweep._deallocateStatic();
        laser.LaserTurret._deallocateStatic();
        laser.LaserGrid._deallocateStatic();
        laser.LaserPulse._deallocateStatic();
        laser.LaserRay._deallocateStatic();
        app.laser.LaserBeam._deallocateStatic();
        laser.LaserCharge._deallocateStatic();
        laser.LaserSpark._deallocateStatic();
        laser.LaserTrail._deallocateStatic();
        laser.LaserBurst._deallocateStatic();
        app.bullet.BaseBullet._deallocateStatic();
        laser.LaserFence._deallocateStatic();
        laser.LaserSight._deallocateStatic();
        laser.LaserArc._deallocateStatic();
        laser.LaserLance._deallocateStatic();
        laser.LaserRing._deallocateStatic();
        laser.LaserWall._deallocateStatic();

        // From here the hook names differ by class (reset, resetStatics, releaseStatics,
        // _deallocateStatic, and others), so each call must use whatever name its class defines.
        SpriteVFX._deallocateStatic();
        com.taltavik.newgameproject.ScoreManager.reset();
        com.taltavik.newgameproject.PowerUp._deallocateStatic();
        com.taltavik.newgameproject.ComboManager.reset();
        com.taltavik.newgameproject.TrailEffect._deallocateStatic();
        com.taltavik.newgameproject.ScreenShake.reset();
        enemy.EnemySpawner._deallocateStatic();
        enemy.EnemyGroup._deallocateStatic();
        com.taltavik.newgameproject.Shield._deallocateStatic();
        com.taltavik.newgameproject.Collectible._deallocateStatic();
        FireVFX._deallocateStatic();
        com.taltavik.newgameproject.LevelSettings.reset();
        hud.HudManager.reset();
        hud.HealthBar.reset();
        hud.AmmoCounter.reset();
        hud.GunSlotHud.releaseStatic();
        pickups.CoinPickup._deallocateStatic();
        pickups.HealthPickup._deallocateStatic();
        decorations.BackgroundProp._deallocateStatic();
        decorations.ForegroundProp._deallocateStatic();
        decorations.PropManager.reset();
        decorations.AnimatedProp._deallocateStatic();
        mapentity.SpawnPoint.reset();
        mapentity.Checkpoint._deallocateStatic();
        obstacles.Barrel._deallocateStatic();
        obstacles.Barrier._deallocateStatic();
        mapentity.Trigger.reset();
        mapentity.CameraTrigger.resetStatics();
        mapentity.Door.releaseStatics();
        vehicles.Vehicle._deallocateStatic();
        vehicles.VehicleController.releaseStatics();
        mapentity.Platform.reset();
        switches.Lever._deallocateStatic();
        mapentity.MovingPlatform._deallocateStatic();
        menus.MenuScreen.resetStatics();
        popups.Popup.resetStatics();
        popups.ConfirmPopup.resetStatics();
        mapentity.Hazard.resetStatics();
        mapentity.Ladder.resetStatics();
        com.taltavik.newgameproject.Hostage._deallocateStatic();
        com.taltavik.newgameproject.Cannon._deallocateStatic();
        levels.LevelInfo._deallocateStatic();
        levels.LevelManager.reset();
        drone.Drone._deallocateStatic();
        app.drone.HeavyDrone._deallocateStatic();
        app.drone.MachineGunDrone._deallocateStatic();
        levels.LevelLoader._deallocateStatic();
        // Weapon classes clear their configs instead of deallocating, and each gun class, abstract
        // bases included, is cleared by its own call.
        app.guns.FireGun.clearConfigs();
        app.guns.AbstractGun.clearConfigs();
        app.guns.Weapon.clearConfigs();
        app.guns.Flamethrower.clearConfigs();
        app.guns.AbstractLauncher.clearConfigs();
        app.guns.LaserGun.clearConfigs();
        app.guns.MachineGun.clearConfigs();
        app.guns.NuclearBlaster.clearConfigs();
        app.guns.PlasmaGun.clearConfigs();
        app.guns.AbstractSpecialGun.clearConfigs();
        app.guns.AbstractHeavyGun.clearConfigs();
        app.guns.AbstractSpreadGun.clearConfigs();
        app.guns.AbstractChargeGun.clearConfigs();
        app.guns.AbstractPulseGun.clearConfigs();
        app.guns.WideGun.clearConfigs();
        // Level state is released next, alongside the player's vehicle classes.
        levels.GameLevel._deallocateStatic();
        levels.LevelData.reset();
        levels.LevelProgress.reset();
        levels.LevelObjective.reset();
        levels.LevelData.reset();
        levels.LevelTimer.reset();
        levels.LevelStats.reset();
        PlayerAircraft._deallocateStatic();
        PlayerSubmarine._deallocateStatic();
        PlayerTank._deallocateStatic();
        levels.LevelRewards.reset();
        com.taltavik.newgameproject.Turret._deallocateStatic();
        com.taltavik.newgameproject.TutorialManager.reset();
        // Transition, game-over, result and pause screens each drop their shared static state.
        app.transition.ImageRotateTransition.resetStatics();
        gameover.GameOverView.resetStatics();
        gameover.ContinueScreen.releaseStatics();
        gameover.ReviveScreen.releaseStatics();
        app.gameover.ResultScreen.releaseSharedBitmap();
        app.gameover.GameOverScreen.reset2();
        app.gameover.BossRushResultScreen.releaseStatics();
        gameover.MissionFailedScreen.releaseStatics();
        app.gameover.GameOverScreen2.releaseStatic();
        app.gameover.LevelClearScreen.reset3();
        app.gameover.LoadingScreen.resetStatics();
        app.gameover.PauseScreen.releaseStatics();
        gameover.RewardScreen.releaseStatics();
        gameover.RankScreen.releaseStatics();
        gameover.StatsScreen.releaseStatics();
        gameover.SummaryScreen.releaseStatics();
        // Store data and the shop screen are reset before the pools and views.
        store.StoreItem.reset();
        store.StoreCategory.reset();
        store.StoreInventory.reset();
        com.taltavik.newgameproject.shop.ShopManager.resetStatics();
        store.StoreScreen.resetStatics();
        // Effect pools and view classes are released, then waves, the boss controller and the
        // resource cache.
        ExplosionPool._deallocateStatic();
        SmokePool._deallocateStatic();
        VFX._deallocateStatic();
        view.ViewManager.reset();
        view.HudView.reset();
        view.MenuView._deallocateStatic();
        view.MapView.releaseStatics();
        view.LevelView.resetStatics();
        app.view.GameplayView.disposeAll();
        view.ShopView.resetStatics();
        Wave._deallocateStatic();
        BossController._deallocateStatic();
        utils.ResourceCache.reset();

        // Particles are reset here, via the same manager that ParticleEffectWrapper loads and
        // creates its effects through, and then through ParticleEffect's own statics.
        particles.ParticleEffectManager.reset();
        ParticleEffect.reset();
        com.taltavik.platform.inputmapping.InputMapper.reset();
        utils.BitmapCache.reset();
        com.taltavik.platform.SpineAnimator.reset();
        // The SpriteVFX pool field is nulled directly, on top of the SpriteVFX._deallocateStatic
        // call earlier in this method.
        SpriteVFX.pool = null;
        laser.Glyph._deallocateStatic();
        // Resets the instance held in the static Achievements.tracker field; if that field is
        // null, the resulting NullPointerException ends the teardown before the storage reload.
        com.taltavik.newgameproject.Achievements.tracker.reset();
        // Unlike the calls around it, this one registers rather than clears, long after
        // GameAssets.unloadAll ran.
        com.taltavik.newgameproject.GameAssets.registerClass();
        controls.KeyMapping.reset();


        // Only the reload is guarded. A failure is printed to standard error and swallowed, so
        // callers get no signal that storage failed to reload.
        try {
            storage.Storage.reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
