/*
 * Holds the game's shared art and tuning values as public static fields: per-object scale floats,
 * skeleton animation settings (SkinSettings), sprite-frame arrays, lookup maps, fonts and bitmaps.
 * Each load method fills one group of fields, and most do so only while the field is still null,
 * so a repeated call reuses what is already there. Several loaders first look for a per-level
 * asset bundle through LevelManifest, LevelBundleCache and AssetBundleManager, and otherwise fall
 * back to fixed image paths. loadScales must run before any loader that passes a scale field,
 * because those floats stay 0 until a scale CSV sets them. unloadAll disposes and nulls most
 * groups, clearReferences nulls references and zeroes scales while disposing only the booster
 * group, and the smaller unload helpers each handle one group.
 */
package com.taltavik.newgameproject;

import animation.SkinSettings;
import app.wellaro.AssetBundleManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.EmptyHandler;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.permanence.PermanenceManager;
import com.taltavik.platform.Bitmap;
import debug.Debug;
import entity.EntityAssets;
import icons.CurrencyIcons;
import app.levelcache.LevelBundleCache;
import app.levelcache.LevelManifest;
import skins.Clock;
import util.BoosterList;
import util.BoosterMap;
import util.CsvReader;
import util.SpriteFrame;

import java.io.IOException;

/**
 * Every member except loaded is static, so there is one asset set shared by all callers. The load
 * and unload methods write the same fields with no synchronization, so they are expected to run
 * from one thread.
 */
public class GameAssets {
    /**
     * Instance flag. No method in this class reads or sets it, and the static loaders do not
     * depend on it.
     */
    public boolean loaded = false;

    //Scales
    public static float tutorialSceneScale;
    /**
     * Each scale field starts at 0, is set only by loadScales when the CSV contains its key, and
     * is put back to 0 by clearReferences. A loader that passes one of these before loadScales has
     * run hands 0 to SkinSettings.
     */
    public static float tutorialPanelScale;
    public static float watchScale;
    public static float bigGuyScale;
    public static float fatGuyScale;
    public static float smallGuyScale;
    public static float humanTurretScale;
    /**
     * loadScales reads this one from the CSV key "bombThrowerPlane", without the "Scale" suffix
     * that most keys use.
     */
    public static float bombThrowerPlaneScale;
    /**
     * Read from the CSV key "smasherPlane", not "smasherPlaneScale".
     */
    public static float smasherPlaneScale;
    public static float flyingBot1Scale;
    public static float flyingBot2Scale;
    public static float wallTurretScale;
    public static float tank1Scale;
    public static float tank2Scale;
    public static float tank3Scale;
    public static float tank4Scale;
    public static float tank5Scale;
    /**
     * loadEnemyBullets passes this one value to both enemy bullet skeletons, on both the bundle
     * path and the default path.
     */
    public static float bulletsScale;
    public static float powerUpGUIScale;
    public static float shotGunBulletScale;
    public static float bulletsGUIScale;
    /**
     * loadVfx, loadAdditiveVfx and loadSmokeVfx use this value instead of vfxScale when their gui
     * argument is true. loadFireVfx always uses vfxScale.
     */
    public static float vfxScaleGUI;
    public static float formationBlastScale;
    public static float policeJeepScale;
    public static float truckScale;
    /**
     * Passed to the wave HUD skeleton by loadWaveHud.
     */
    public static float waveCompleteScale;
    public static float armyTruckScale;
    public static float helicopterScale;
    public static float smallBugBotScale;
    public static float robotWithShieldScale;
    public static float jellyFishScale;
    public static float submarine1Scale;
    public static float submarine2Scale;
    public static float submarine3Scale;
    public static float vfxScale;
    /**
     * loadLandMines also passes this value, so water mines and land mines share one scale.
     */
    public static float waterMineScale;
    public static float sensorBombScale;
    public static float bugBossScale;
    public static float jumBossScale;
    public static float jumBossWaveScale;
    public static float ninjaRoboScale;
    public static float motherSpawnerBossScale;
    public static float parachuteScale;
    /**
     * loadPlayerSkeletonAir and loadPlayerSkeletonWater pass it to SkeletonBinary.setScale, and
     * loadPlayerSkin passes it to SkinSettings. A value of 0 at that point gives a player skeleton
     * with zero size.
     */
    public static float playerScale;
    public static float powerUpScale;
    public static float mothertankBossScale;
    /**
     * Read from the CSV key "aerialAI", without the "Scale" suffix.
     */
    public static float aerialAIScale;
    public static float motherbotScale;
    public static float runningBombScale;
    public static float antBossScale;
    public static float smasherScale;
    public static float airStrikePlaneScale;
    public static float explosiveObjectScale;
    public static float formationAttackScale;
    /**
     * Read from the CSV key "playerDrone". The heavy, chaser and both machine gun drone skeletons
     * are all built with this one value.
     */
    public static float playerDroneScale;
    public static float dancingBotScale;
    public static float switchScale;
    public static float crawlerScale;
    public static float humanRescueScale;
    public static float directionScale;
    public static float wallCrawlerBossScale;
    public static float ariesBossScale;
    public static float scorpioBossScale;
    public static float sagittariusBossScale;
    public static float geminiBossScale;
    public static float zodiacBossScale;
    public static float wallMachineBossScale;
    public static float wallMachineBossSpawnerScale;
    public static float wallMachineBossWeakSpotScale;
    public static float komodoBossScale;
    public static float giantRoboBossScale;
    public static float laserNodeScale;
    public static float platformScale;
    public static float collapsingPlatformScale;
    public static float raftPlatformScale;
    public static float machineGunScale;
    public static float crawlerBotScale;
    public static float directionPointerScale;
    public static float dropPodScale;
    public static float bombSiteScale;
    /**
     * The only scale with a nonzero initializer. loadScales has no key for it, and clearReferences
     * resets it to 1 rather than 0, so it keeps its initial value unless other code writes it.
     */
    public static float viewLevelSelectScale = 1.0F;

    //Skeleton animations
    public static SkinSettings shootAnim;
    /**
     * For each SkinSettings field, null means "not loaded". Most loaders test exactly that, and
     * unloadAll disposes the object and sets the field back to null so that the next load builds a
     * fresh one. patternAnim may come from the level bundle's "patterns" folder or from
     * Images/patterns/.
     */
    public static SkinSettings patternAnim;
    public static SkinSettings redScreenAnim;
    public static SkinSettings slowMoAnim;
    public static SkinSettings warningScreenAnim;
    /**
     * Filled by whichever of loadPlayerSkeletonAir, loadPlayerSkeletonWater or loadPlayerSkin runs
     * first while it is null. Later calls to the others keep the existing skeleton until
     * unloadPlayerSkeleton or unloadAll clears it.
     */
    public static SkinSettings playerSkeletonAnim;
    public static SkinSettings dropPodAnim;
    public static SkinSettings coneAnim;
    public static SkinSettings hoverBeamAnim;
    public static SkinSettings cutterAnim;
    public static SkinSettings rocketLaunchAnim;
    public static SkinSettings waveHudAnim;
    public static SkinSettings lanceAnim;
    public static SkinSettings crossbowAnim;
    public static SkinSettings bombThrowAnim;
    public static SkinSettings arrowAnim;
    public static SkinSettings lanternAnim;
    public static SkinSettings bossHealthAnim;
    public static SkinSettings bossAnim;
    public static SkinSettings cannonAnim;
    public static SkinSettings turretAnim;
    public static SkinSettings rocketAnim;
    public static SkinSettings mothershipAnim;
    public static SkinSettings missileAnim;
    public static SkinSettings hoverAnim;
    public static SkinSettings crawlerAnim;
    public static SkinSettings tankAnim;
    public static SkinSettings cannonBulletAnim;
    public static SkinSettings cannonDropAnim;
    public static SkinSettings bulletTrailAnim;
    public static SkinSettings missileLaunchAnim;
    public static SkinSettings bombAnim;
    public static SkinSettings pulseAnim;
    public static SkinSettings orbitAnim;
    public static SkinSettings spareAnim;
    public static SkinSettings spinAnim;
    public static SkinSettings targetAnim;
    public static SkinSettings beaconAnim;
    public static SkinSettings dashAnim;
    public static SkinSettings landMineAnim;
    public static SkinSettings shockwaveAnim;
    public static SkinSettings bulletFlashAnim;
    public static SkinSettings enemyBulletAnim;
    public static SkinSettings explosionAnim;
    /**
     * Built in the same call as enemyBulletAnim and always replaced together with it. On the
     * default branch it always comes from the enemyBullets folder, even when the level names
     * another bullet folder.
     */
    public static SkinSettings enemyBulletAltAnim;
    public static SkinSettings fireVfxAnim;
    public static SkinSettings additiveVfxAnim;
    public static SkinSettings vfxAnim;
    public static SkinSettings smokeVfxAnim;
    public static SkinSettings sideMissionAnim;
    public static SkinSettings powerUpAnim;
    public static SkinSettings jellyFishAnim;
    public static SkinSettings submarine1Anim;
    public static SkinSettings submarine2Anim;
    public static SkinSettings submarine3Anim;
    public static SkinSettings waterMineAnim;
    public static SkinSettings sensorBombAnim;
    public static SkinSettings bugBossAnim;
    public static SkinSettings jumBossAnim;
    public static SkinSettings jumBossWaveAnim;
    public static SkinSettings ninjaRoboAnim;
    public static SkinSettings motherSpawnerBossAnim;
    public static SkinSettings mothertankBossAnim;
    public static SkinSettings aerialAIAnim;
    public static SkinSettings motherbotAnim;
    public static SkinSettings switchAnim;
    public static SkinSettings heavyDroneAnim;
    public static SkinSettings chaserDroneAnim;
    public static SkinSettings mgDroneAnim;
    /**
     * Created under mgDroneAnim's null check, so the two machine gun variants are loaded as a
     * pair.
     */
    public static SkinSettings mgDroneAlternateAnim;
    public static SkinSettings bigGuyAnim;
    public static SkinSettings fatGuyAnim;
    public static SkinSettings smallGuyAnim;
    public static SkinSettings humanTurretAnim;
    public static SkinSettings bombThrowerPlaneAnim;
    public static SkinSettings smasherPlaneAnim;
    public static SkinSettings flyingBot1Anim;
    public static SkinSettings flyingBot2Anim;
    public static SkinSettings wallTurretAnim;
    public static SkinSettings tank1Anim;
    public static SkinSettings tank2Anim;
    public static SkinSettings tank3Anim;
    public static SkinSettings tank4Anim;
    public static SkinSettings tank5Anim;
    public static SkinSettings policeJeepAnim;
    public static SkinSettings truckAnim;
    public static SkinSettings helicopterAnim;
    public static SkinSettings laserNodeAnim;
    public static SkinSettings bombSiteAnim;
    public static SkinSettings boosterAnim;
    public static SkinSettings boosterScreenAnim;
    public static SkinSettings quickShopAnim;
    public static SkinSettings smallBugBotAnim;
    public static SkinSettings parachuteAnim;
    public static SkinSettings airstrikerAnim;
    public static SkinSettings robotWithShieldAnim;
    public static SkinSettings tutorialPanelAnim;
    public static SkinSettings tutorialSceneAnim;
    public static SkinSettings armyTruckAnim;
    public static SkinSettings enemyFormationAnim;
    public static SkinSettings directionAnim;
    public static SkinSettings viewLevelSelectAnim;
    public static SkinSettings pauseSkeletonAnim;
    public static SkinSettings viewLevelSelectPalletteAnim;
    public static SkinSettings shakeSkeletonAnim;
    public static SkinSettings shotGunBulletAnim;
    public static SkinSettings gunAnim;
    public static SkinSettings levelSelectScreenAnim;
    public static SkinSettings shipSelectAnim;
    public static SkinSettings airStrikeAnim;
    /**
     * airStrikeAnim, boostersAnim, generalVfxAnim and generalDroneAnim are built unconditionally
     * by loadBoosterAssets and disposed as a group by unloadBoosterAssets.
     */
    public static SkinSettings boostersAnim;
    public static SkinSettings generalVfxAnim;
    public static SkinSettings generalDroneAnim;
    public static SkinSettings levelClearAnim;
    public static SkinSettings markerMissileAnim;
    public static SkinSettings spikeAnim;
    public static SkinSettings shieldAnim;
    public static SkinSettings planeSelectorAnim;
    public static SkinSettings humanRescueAnim;
    public static SkinSettings runningBombAnim;
    public static SkinSettings antBossAnim;
    public static SkinSettings smasherAnim;
    public static SkinSettings explosiveObjectAnim;
    public static SkinSettings dancingBotAnim;
    public static SkinSettings wallCrawlerBossAnim;
    public static SkinSettings ariesBossAnim;
    public static SkinSettings scorpioBossAnim;
    public static SkinSettings sagittariusBossAnim;
    public static SkinSettings geminiBossAnim;
    public static SkinSettings zodiacBossAnim;
    public static SkinSettings wallMachineBossAnim;
    public static SkinSettings wallMachineBossSpawnerAnim;
    public static SkinSettings wallMachineBossWeakSpotAnim;
    public static SkinSettings komodoBossAnim;
    public static SkinSettings giantRoboBossAnim;
    public static SkinSettings platformAnim;
    public static SkinSettings collapsingPlatformAnim;
    public static SkinSettings raftPlatformAnim;
    public static SkinSettings machineGunAnim;
    public static SkinSettings victoryDefeatedAnim;
    public static SkinSettings gunFlashAnim;
    public static SkinSettings droneAnim;
    public static SkinSettings formationAnim;
    public static SkinSettings entryPathAnim;
    public static SkinSettings cloudSyncAnim;

    //Sprite frames
    public static SpriteFrame[] laserBeamFrames;
    /**
     * laserBeamFrames is filled by loadEnemyBullets from Images/lasers/animated/laserBeam. The
     * arrays in this group are disposed with SpriteFrame.disposeAll, except trailFrames and
     * armFrames, which unloadAll hands to FrameUtils.disposeFrames.
     */
    public static SpriteFrame[] laserBeamAltFrames;
    public static SpriteFrame[] sideFrames;
    public static SpriteFrame[] bulletFrames;
    public static SpriteFrame[] explosionFrames;
    public static SpriteFrame[] impactFrames;
    public static SpriteFrame[] puffFrames;
    public static SpriteFrame[] projectileFrames;
    public static SpriteFrame[] armFrames;
    public static SpriteFrame[] trailFrames;
    public static SpriteFrame[] coinFrames;
    /**
     * Disposed and nulled by unloadAll, and only nulled by clearReferences.
     */
    public static SpriteFrame[] laserShotFrameSets;

    //Maps
    public static BoosterMap scaleConfig;
    /**
     * Laser name to FrameAnimation, filled by loadLasers. The name is the text after the last
     * slash of the file path. This map being non-null is the guard that stops loadLasers from
     * running twice.
     */
    public static BoosterMap laserAnimPackMap;
    /**
     * Same keys as laserAnimPackMap. Each value is the SpriteFrame[] that the matching animation
     * was built from.
     */
    public static BoosterMap laserFrameMap;
    /**
     * Anticipation bitmaps keyed by the text after the last slash of their file path. They always
     * come from Images/lasers/anticipations and never from a bundle.
     */
    public static BoosterMap laserAnticipationBitmaps;
    /**
     * Holds one entry, "thunder" mapped to 0.4f, which loadLasers writes after the laser maps.
     */
    public static BoosterMap thunderDurations;

    //Fonts and configs
    public static BitmapFont whiteFont;
    /**
     * Set by loadDefaultFont to the object held in GameBootstrap.font2. No unload method in this
     * class disposes it.
     */
    public static BitmapFont defaultFont;
    /**
     * Configuration read from Configs/GameObjects/Booster.csv each time loadBoosterAssets runs.
     */
    public static ConfigrationAttributes boosterConfig;

    //Bitmaps
    public static Bitmap loadingBitmap;
    public static Bitmap loadingBarBitmap;
    public static Bitmap bulletBitmap;
    public static Bitmap bulletGlowBitmap;
    public static Bitmap muzzleFlashBitmap;
    public static Bitmap shellBitmap;
    public static Bitmap casingBitmap;
    public static Bitmap directionArrowBitmap;
    public static Bitmap formationBitmap;
    public static Bitmap waterSurfaceBitmap;
    public static Bitmap waterDepthBitmap;
    public static Bitmap ripplesBitmap;
    public static Bitmap splashBitmap;
    public static Bitmap foamBitmap;
    public static Bitmap bubblesBitmap;
    public static Bitmap seaweedBitmap;
    public static Bitmap sandBitmap;
    public static Bitmap coinBitmap;
    public static Bitmap gemBitmap;
    /**
     * The four currency icons are set by loadCurrencyIcons from CurrencyIcons.get. unloadAll
     * disposes them, while clearCurrencyIcons and clearReferences only drop the references.
     */
    public static Bitmap usdIcon;
    public static Bitmap rcIcon;
    public static Bitmap pcIcon;
    public static Bitmap timeIcon;
    public static Bitmap cashIconBitmap;
    public static Bitmap gemIconBitmap;
    public static Bitmap keyIconBitmap;
    public static Bitmap energyIconBitmap;
    public static Bitmap ticketIconBitmap;
    public static Bitmap submitBitmap;
    public static Bitmap submitPressedBitmap;
    public static Bitmap rateUsBaseBitmap;
    public static Bitmap reviewFullBitmap;
    public static Bitmap reviewEmptyBitmap;
    public static Bitmap rateUsTitleBitmap;
    public static Bitmap rateUsCloseBitmap;
    public static Bitmap rateUsCancelBitmap;
    public static Bitmap rateUsLaterBitmap;
    public static Bitmap rateUsPanelBitmap;
    public static Bitmap redTickBitmap;
    public static Bitmap crosshairBitmap;
    public static Bitmap targetLockBitmap;
    public static Bitmap lockOnBitmap;
    public static Bitmap aimBitmap;
    public static Bitmap quickShopCrossBitmap;
    public static Bitmap droneBulletBitmap;
    public static Bitmap noAdsBitmap;
    public static Bitmap watchAdBitmap;
    public static Bitmap watchAdPressedBitmap;
    public static Bitmap skipBitmap;
    public static Bitmap skipPressedBitmap;
    public static Bitmap playBitmap;
    public static Bitmap playPressedBitmap;
    public static Bitmap pauseBitmap;
    public static Bitmap pausePressedBitmap;
    public static Bitmap homeBitmap;
    public static Bitmap smallBarBitmap;
    public static Bitmap smallFillBitmap;
    public static Bitmap smallBarOutlineBitmap;
    public static Bitmap healthBarBitmap;
    public static Bitmap healthFillBitmap;
    public static Bitmap healthBarOutlineBitmap;
    public static Bitmap healthBarGlowBitmap;
    public static Bitmap smallBarBaseBitmap;
    public static Bitmap smallBarDamageBitmap;
    public static Bitmap bigBarBitmap;
    public static Bitmap bigFillBitmap;
    public static Bitmap bigBarOutlineBitmap;
    public static Bitmap bigBarBaseBitmap;
    public static Bitmap bigBarDamageBitmap;
    public static Bitmap halfCircleBitmap;

    //Effect bitmaps
    public static Bitmap spriteBitmap;
    public static Bitmap ballBitmap;
    public static Bitmap embersBitmap;
    public static Bitmap zapBitmap;
    public static Bitmap shatterBitmap;
    public static Bitmap lightBitmap;
    public static Bitmap cloudBitmap;
    public static Bitmap gustBitmap;
    public static Bitmap flameBitmap;
    public static Bitmap bulletHitBitmap;
    public static Bitmap flashArtBitmap;
    public static Bitmap ringFlashBitmap;
    public static Bitmap headBitmap;
    public static Bitmap sparkleBitmap;
    public static Bitmap gunFlashBitmap;

    //Menu bitmaps
    public static Bitmap wreckBitmap;
    public static Bitmap trailPuffBitmap;
    public static Bitmap chunkBitmap;
    public static Bitmap cinderBitmap;
    public static Bitmap menuTitleBitmap;
    public static Bitmap statusBitmap;
    public static Bitmap cardBitmap;
    public static Bitmap lockBitmap;
    public static Bitmap closeButtonBitmap;
    public static Bitmap menuButtonBitmap;
    public static Bitmap fadeBitmap;
    public static Bitmap glintBitmap;
    public static Bitmap flashBitmap;
    public static Bitmap sparkBitmap;

    //Booster HUD
    public static Bitmap laserHudBitmap;
    public static Bitmap airstrikeHudBitmap;
    public static Bitmap magnetHudBitmap;
    public static Bitmap shieldHudBitmap;
    public static Bitmap omniDroneHudBitmap;
    public static Bitmap chaserDroneHudBitmap;
    public static Bitmap chaserDroneHudAltBitmap;
    public static Bitmap rocketLauncherDroneHudBitmap;
    public static Bitmap autoHealDroneHudBitmap;
    public static Bitmap laserCooldownBitmap;
    public static Bitmap airstrikeCooldownBitmap;
    public static Bitmap magnetCooldownBitmap;
    public static Bitmap shieldCooldownBitmap;
    public static Bitmap omniDroneCooldownBitmap;
    public static Bitmap machineGunDroneCooldownBitmap;
    public static Bitmap chaserDroneCooldownBitmap;
    public static Bitmap rocketLauncherDroneCooldownBitmap;
    public static Bitmap autoHealDroneCooldownBitmap;

    /**
     * Loaded as a trio by loadBoosterRushButtons under one check on bossRushBitmap. unloadAll
     * disposes and nulls all three.
     */
    public static Bitmap bossRushBitmap;
    public static Bitmap bossRushPressedBitmap;
    public static Bitmap levelSelectBitmap;
    public static Bitmap laserBitmap;

    /**
     * Creates the small bar, fill and outline bitmaps together whenever smallBarBitmap is null.
     * unloadAll disposes all three and sets them to null, which lets this method load them again.
     */
    public static void loadSmallHealthBar() {
        if (smallBarBitmap == null) {
            smallBarBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar.png");
            smallFillBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallFill.png");
            smallBarOutlineBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar_outline.png");
        }
    }

    /**
     * Uses playerDroneScale, so loadScales must already have set the "playerDrone" key. Otherwise
     * the skeleton is built at scale 0 and keeps that scale until unloadAll or clearReferences
     * drops it.
     */
    public static void loadHeavyDrone() {
        if (heavyDroneAnim == null) {
            heavyDroneAnim = new SkinSettings("Images/GameObjects/Player/Drones/Heavy", playerDroneScale);
        }
    }

    // Loads the laser frame animations (level bundle first, default assets otherwise) and the anticipation bitmaps
    public static void loadLasers() {
        // Only laserAnimPackMap is tested. laserFrameMap, laserAnticipationBitmaps and
        // thunderDurations are all rebuilt inside this block, so the four maps are created and, in
        // unloadAll, dropped together.
        if (laserAnimPackMap == null) {
            laserAnimPackMap = new BoosterMap();
            laserFrameMap = new BoosterMap();
            BoosterMap animSpeeds;
            // The bundle branch is taken when the current level has a manifest and
            // LevelBundleCache has no cached bundle name for it, or when
            // LevelBundleCache.folderByLevel contains the level name. In every other case the
            // default speeds CSV is read. LevelManager.getCurrentLevel() must return a level here.
            if ((LevelManifest.hasManifest(LevelManager.getCurrentLevel().getLevelName()) && LevelBundleCache.getCachedBundleName(LevelManager.getCurrentLevel().getLevelName()) == null) || LevelBundleCache.folderByLevel.containsKey(LevelManager.getCurrentLevel().getLevelName())) {
                // Default bundle location: the bundle name for the level, followed by
                // "/laserAnimSpeeds.csv".
                String key = LevelBundleCache.getBundleNameForLevel(LevelManager.getCurrentLevel().getLevelName()) + "/laserAnimSpeeds.csv";
                // When folderByLevel knows the level, the prefix becomes the level file path up to
                // its first slash instead. For example, "packA/stage3.lvl" gives
                // "packA/laserAnimSpeeds.csv". A path with no slash makes indexOf return -1, and
                // substring then throws StringIndexOutOfBoundsException.
                if (LevelBundleCache.folderByLevel.containsKey(LevelManager.getCurrentLevel().getLevelName())) {
                    String levelPath = LevelManager.getCurrentLevel().getFilePath();
                    key = levelPath.substring(0, levelPath.indexOf("/")) + "/laserAnimSpeeds.csv";
                }
                // The bundle CSV is read only when getBundleFile(key).j() is true. Otherwise the
                // shared default under Configs is used, so a bundle without its own speeds still
                // gets the default timings.
                if (AssetBundleManager.getBundleFile(key).j()) {
                    animSpeeds = CsvReader.read(key);
                } else {
                    animSpeeds = CsvReader.read("Configs/GameObjects/Bullets/laserAnimSpeeds.csv");
                }
            } else {
                animSpeeds = CsvReader.read("Configs/GameObjects/Bullets/laserAnimSpeeds.csv");
            }
            BoosterList laserPaths = new BoosterList();
            // Default source folder. The block below swaps in the bundle folder under the same
            // rules used for the speeds CSV, but only when getBundleFile(bundlePath).j() is true.
            String path = "Images/lasers/animated";
            if ((LevelManifest.hasManifest(LevelManager.getCurrentLevel().getLevelName()) && LevelBundleCache.getCachedBundleName(LevelManager.getCurrentLevel().getLevelName()) == null) || LevelBundleCache.folderByLevel.containsKey(LevelManager.getCurrentLevel().getLevelName())) {
                String bundlePath = LevelBundleCache.getBundleNameForLevel(LevelManager.getCurrentLevel().getLevelName()) + "/lasers/animated";
                if (LevelBundleCache.folderByLevel.containsKey(LevelManager.getCurrentLevel().getLevelName())) {
                    String levelPath = LevelManager.getCurrentLevel().getFilePath();
                    bundlePath = levelPath.substring(0, levelPath.indexOf("/")) + "/lasers/animated";
                }
                if (AssetBundleManager.getBundleFile(bundlePath).j()) {
                    path = bundlePath;
                }
            }
            // Passing true makes collectPngPaths record each file through v() rather than u(). The
            // loop below then loads each recorded path with SpriteFrame.load.
            collectAssetPaths(path, laserPaths, true);
            for (int i = 0; i < laserPaths.size(); i++) {
                // The animation starts with null and receives its frames through onGridChanged. If
                // loading throws, the half-built animation is discarded without being added to
                // either map.
                FrameAnimation animation = new FrameAnimation(null);
                try {
                    // An IOException from SpriteFrame.load is caught for this one path only. That
                    // laser is left out of both maps and the loop continues with the next path.
                    SpriteFrame[] frames = SpriteFrame.load((String) laserPaths.get(i));
                    for (int j = 0; j < frames.length; j++) {
                        frames[j].image.setWrap(1, 0);
                    }
                    // The map key is whatever follows the last slash, so the speeds CSV must use
                    // that same text. For example, path "Images/lasers/animated/beamA" gives key
                    // "beamA".
                    String[] split = ((String) laserPaths.get(i)).split("/");
                    // The frame time comes from the speeds CSV entry for the key, parsed as an
                    // int, and is 150 when the key is absent. For example, "beamA" stored as "90"
                    // gives 90. A non-integer value throws NumberFormatException, which the
                    // IOException catch does not handle, so loadLasers stops there with its maps
                    // only partly filled.
                    animation.onGridChanged(frames, animSpeeds.get(split[split.length - 1]) != null ? Integer.parseInt((String) animSpeeds.get(split[split.length - 1])) : 150);
                    // Both maps receive the same key in the same iteration, so laserFrameMap and
                    // laserAnimPackMap always have the same key set.
                    laserFrameMap.put(split[split.length - 1], frames);
                    laserAnimPackMap.put(split[split.length - 1], animation);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Anticipation bitmaps are collected with fullPath false, so collectPngPaths records
            // each file through u() and not v(). Each recorded path is then given straight to the
            // Bitmap constructor.
            laserAnticipationBitmaps = new BoosterMap();
            BoosterList anticipationPaths = new BoosterList();
            collectAssetPaths("Images/lasers/anticipations", anticipationPaths, false);
            for (int i = 0; i < anticipationPaths.size(); i++) {
                String[] split = ((String) anticipationPaths.get(i)).split("/");
                // Keyed by the text after the last slash, like the laser animations.
                laserAnticipationBitmaps.put(split[split.length - 1], new Bitmap((String) anticipationPaths.get(i)));
            }
            thunderDurations = new BoosterMap();
            thunderDurations.put("thunder", 0.4f);
        }
    }

    /**
     * Created only while laserBitmap is null. setPacking(NONE) is in effect just for this one
     * Bitmap, and restorePacking follows immediately. unloadAll disposes the bitmap and sets it
     * back to null.
     */
    public static void loadLaserBitmap() {
        if (laserBitmap == null) {
            Bitmap.setPacking(Bitmap.Packing.NONE);
            laserBitmap = new Bitmap("Images/GameObjects/laserNode/laser.png");
            Bitmap.restorePacking();
        }
    }

    /**
     * Uses laserNodeScale from the scale CSV. The field stays loaded until unloadAll or
     * clearReferences drops it.
     */
    public static void loadLaserNode() {
        if (laserNodeAnim == null) {
            laserNodeAnim = new SkinSettings("Images/GameObjects/laserNode", laserNodeScale);
        }
    }

    public static void loadLevelClearScreen() {
        // Each skeleton is built only while its field is null. unloadAll disposes neither of them.
        if (levelClearAnim == null) {
            levelClearAnim = new SkinSettings("Images/GUI/LevelClearScreen/", 1f);
        }
        if (victoryDefeatedAnim == null) {
            victoryDefeatedAnim = new SkinSettings("Images/GUI/VictoryDefeatedAnim/", 1f);
        }

        // Each rate-us bitmap has its own null check, so a partial earlier load only fills in what
        // is missing. The submit pair is gated on submitBitmap alone.
        if (reviewEmptyBitmap == null) {
            reviewEmptyBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");
        }
        if (reviewFullBitmap == null) {
            reviewFullBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");
        }
        if (rateUsBaseBitmap == null) {
            rateUsBaseBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");
        }
        if (submitBitmap == null) {
            submitBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            submitPressedBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
        }
    }

    /**
     * All three button bitmaps depend on bossRushBitmap being null. If only levelSelectBitmap had
     * been cleared, it would not be reloaded here.
     */
    public static void loadBossRushButtons() {
        if (bossRushBitmap == null) {
            bossRushBitmap = new Bitmap("Images/bossRush.png");
            bossRushPressedBitmap = new Bitmap("Images/bossRush_pressed.png");
            levelSelectBitmap = new Bitmap("Images/levelSelect.png");
        }
    }

    /**
     * Unlike most loaders there is no null check here. Every call builds both skeletons again and
     * overwrites levelSelectScreenAnim and viewLevelSelectPalletteAnim. unloadAll does not touch
     * either field.
     */
    public static void loadLevelSelectView() {
        levelSelectScreenAnim = new SkinSettings("Images/GUI/viewLevelSelect", 1f);
        viewLevelSelectPalletteAnim = new SkinSettings("Images/GUI/viewLevelSelect/pallette", 1f);
    }

    /**
     * The alternate skeleton lives in the "alternate" subfolder of the main one. Both are built
     * with playerDroneScale under the single check on mgDroneAnim.
     */
    public static void loadMachineGunDrone() {
        if (mgDroneAnim == null) {
            mgDroneAnim = new SkinSettings("Images/GameObjects/Player/Drones/MG", playerDroneScale);
            mgDroneAlternateAnim = new SkinSettings("Images/GameObjects/Player/Drones/MG/alternate", playerDroneScale);
        }
    }

    /**
     * Takes the bundle "markerMissile" folder only when the level has a manifest and no cached
     * bundle name, and getBundleFile(bundlePath).j() is true. Unlike loadLasers, folderByLevel is
     * not consulted. The scale is fixed at 1.6f rather than read from the CSV.
     */
    public static void loadMarkerMissile() {
        if (markerMissileAnim == null) {
            if (LevelManifest.hasManifest(LevelManager.getCurrentLevel().getLevelName()) && LevelBundleCache.getCachedBundleName(LevelManager.getCurrentLevel().getLevelName()) == null) {
                String bundlePath = LevelBundleCache.getBundleNameForLevel(LevelManager.getCurrentLevel().getLevelName()) + "/markerMissile";
                if (AssetBundleManager.getBundleFile(bundlePath).j()) {
                    markerMissileAnim = new SkinSettings(bundlePath, 1.6f);
                } else {
                    markerMissileAnim = new SkinSettings("Images/GameObjects/markerMissile", 1.6f);
                }
            } else {
                markerMissileAnim = new SkinSettings("Images/GameObjects/markerMissile", 1.6f);
            }
        }
    }

    /**
     * Uses viewLevelSelectScale, which is 1 unless other code changes it. redTickBitmap is checked
     * separately, so it reloads even when the skeleton is still present.
     */
    public static void loadViewLevelSelect() {
        if (viewLevelSelectAnim == null) {
            viewLevelSelectAnim = new SkinSettings("Images/GUI/viewLevelSelect/", viewLevelSelectScale);
        }
        if (redTickBitmap == null) {
            redTickBitmap = new Bitmap("Images/GUI/viewLevelSelect/redTick");
        }
    }

    /**
     * Same bundle rule as loadMarkerMissile, with a fixed scale of 1.6f. The fallback path is
     * "formation_new", which has no Images/ prefix.
     */
    public static void loadFormation() {
        if (formationAnim == null) {
            if (LevelManifest.hasManifest(LevelManager.getCurrentLevel().getLevelName()) && LevelBundleCache.getCachedBundleName(LevelManager.getCurrentLevel().getLevelName()) == null) {
                String bundlePath = LevelBundleCache.getBundleNameForLevel(LevelManager.getCurrentLevel().getLevelName()) + "/formation";
                if (AssetBundleManager.getBundleFile(bundlePath).j()) {
                    formationAnim = new SkinSettings(bundlePath, 1.6f);
                } else {
                    formationAnim = new SkinSettings("formation_new", 1.6f);
                }
            } else {
                formationAnim = new SkinSettings("formation_new", 1.6f);
            }
        }
    }

    public static void loadNoAds() {
        if (noAdsBitmap == null) {
            noAdsBitmap = new Bitmap("Images/GUI/NoAds.png");
        }
    }

    public static void loadParachute() {
        if (parachuteAnim == null) {
            parachuteAnim = new SkinSettings("Images/GameObjects/Parachute/", parachuteScale);
        }
    }

    /**
     * Bundle "patterns" folder when the manifest rule and getBundleFile(key).j() both hold, and
     * Images/patterns/ otherwise. Both paths use scale 1.
     */
    public static void loadPatterns() {
        if (patternAnim == null) {
            if (LevelManifest.hasManifest(LevelManager.getCurrentLevel().getLevelName()) && LevelBundleCache.getCachedBundleName(LevelManager.getCurrentLevel().getLevelName()) == null) {
                String key = LevelBundleCache.getBundleNameForLevel(LevelManager.getCurrentLevel().getLevelName()) + "/patterns";
                if (AssetBundleManager.getBundleFile(key).j()) {
                    patternAnim = new SkinSettings(key, 1f);
                } else {
                    patternAnim = new SkinSettings("Images/patterns/", 1f);
                }
            } else {
                patternAnim = new SkinSettings("Images/patterns/", 1f);
            }
        }
    }

    public static void loadPauseScreen() {
        if (pauseSkeletonAnim == null) {
            pauseSkeletonAnim = new SkinSettings("Images/GUI/PauseScreen/skeleton/", 1f);
        }
    }

    /**
     * Builds the player skeleton by hand from an atlas plus a binary .skel file in the skin's
     * "max_air" folder. The skin folder is named by Clock.getSkinName(). The gun skeleton is
     * loaded afterwards, unless the early return below is taken.
     */
    public static void loadPlayerSkeletonAir() {
        if (playerSkeletonAnim == null) {
            Debug.log("Loading loadPlayerSkeleton");
            // playerScale is copied into a local before it is used. It must already hold the CSV
            // value, because the binary reader applies it while reading.
            float playerScale_1 = playerScale;
            TextureAtlas atlas = Bitmap.loadAtlas("Images/GameObjects/Player/Skin/" + Clock.getSkinName() + "/skeleton.atlas");
            SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
            // Spine's SkeletonBinary applies its scale to the data while reading it, so setScale
            // has to come before the skeleton data is read. Calling it later would have no effect
            // on data already read.
            skeletonBinary.setScale(playerScale_1);
            String path = "Images/GameObjects/Player/Skin/" + Clock.getSkinName() + "/skel/max_air/";
            // When the .skel file is not found in the bundles, the method returns with
            // playerSkeletonAnim still null and skips the gunAnim check below. The next call tries
            // again.
            if (!AssetBundleManager.existsInBundles(path + "/skeleton.skel")) {
                return;
            }
            SkeletonData data = skeletonBinary.f(AssetBundleManager.getBundleFile(path + "/skeleton.skel"));
            // This SkinSettings is built from an already loaded atlas and skeleton data, not from
            // a folder path.
            playerSkeletonAnim = new SkinSettings(atlas, data);
        }

        // The gun skeleton is checked independently of the player skeleton, with a fixed scale of
        // 0.1.
        if (gunAnim == null) {
            gunAnim = new SkinSettings("Images/GameObjects/Player/guns/animated/CR_Gun", 0.1f);
        }
    }

    public static void loadDrone() {
        if (droneAnim == null) {
            droneAnim = new SkinSettings("Images/GameObjects/Drone", 0.1f);
        }
    }

    /**
     * The folder comes straight from skinID. For example, "A1" gives
     * "Images/GameObjects/Player/Skin/A1/", loaded at playerScale. Nothing happens when some
     * player skeleton is already loaded, even if it came from another skin.
     */
    public static void loadPlayerSkin(String skinID) {
        if (playerSkeletonAnim == null) {
            String path = "Images/GameObjects/Player/Skin/" + skinID + "/";
            playerSkeletonAnim = new SkinSettings(path, playerScale);
        }
    }

    /**
     * Same steps as loadPlayerSkeletonAir, but reads the "max_water" skeleton. Only one of the two
     * can be in playerSkeletonAnim at a time, so switching between them requires
     * unloadPlayerSkeleton in between.
     */
    public static void loadPlayerSkeletonWater() {
        if (playerSkeletonAnim == null) {
            Debug.log("Loading loadPlayerSkeleton");
            float playerScale_1 = playerScale;
            TextureAtlas atlas = Bitmap.loadAtlas("Images/GameObjects/Player/Skin/" + Clock.getSkinName() + "/skeleton.atlas");
            SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
            skeletonBinary.setScale(playerScale_1);
            String path = "Images/GameObjects/Player/Skin/" + Clock.getSkinName() + "/skel/max_water/";
            if (!AssetBundleManager.existsInBundles(path + "/skeleton.skel")) {
                return;
            }
            SkeletonData data = skeletonBinary.f(AssetBundleManager.getBundleFile(path + "/skeleton.skel"));
            playerSkeletonAnim = new SkinSettings(atlas, data);
        }

        if (gunAnim == null) {
            gunAnim = new SkinSettings("Images/GameObjects/Player/guns/animated/CR_Gun", 0.1f);
        }
    }

    public static void loadPowerUp() {
        if (powerUpAnim == null) {
            powerUpAnim = new SkinSettings("Images/GameObjects/PowerUp/", powerUpScale);
        }
    }

    /**
     * The cross bitmap is created inside the quickShopAnim check. It is reloaded only when
     * quickShopAnim is null, and unloadAll clears both fields.
     */
    public static void loadQuickShop() {
        if (quickShopAnim == null) {
            quickShopCrossBitmap = new Bitmap("Images/GUI/quickShop/cross.png");
            quickShopAnim = new SkinSettings("Images/GUI/quickShop", 1f);
        }
    }

    public static void loadRedScreen() {
        if (redScreenAnim == null) {
            redScreenAnim = new SkinSettings("Images/GUI/Red_screen_image/redScreen/", 0.67f);
        }
    }

    /**
     * halfCircleBitmap is loaded only here. Both getBooster*Bitmap methods fall back to it, and
     * they return null for unknown names until this method has run.
     */
    public static void loadHumanRescue() {
        if (humanRescueAnim == null) {
            halfCircleBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/half_circle");
            humanRescueAnim = new SkinSettings("Images/GameObjects/humanRescue", humanRescueScale);
        }
    }

    public static void loadCloudSync() {
        if (cloudSyncAnim == null) {
            cloudSyncAnim = new SkinSettings("Images/GUI/SaveYourProgressScreen/cloudSync_skeleton", 0.75f);
        }
    }

    /**
     * Each key is optional. A missing key leaves the field at its current value: the previous
     * CSV's value, or 0 after clearReferences. For example, a stored "0.45" under "playerScale"
     * sets playerScale to 0.45f. A value that is not a number throws NumberFormatException, and
     * the remaining keys are not read.
     */
    public static void loadScales(String scaleConfigPath) {
        // scaleConfig is replaced as a whole, so keys from an earlier CSV no longer appear in it,
        // although their parsed floats stay in the fields.
        scaleConfig = CsvReader.read(scaleConfigPath);

        //Tutorial
        if (scaleConfig.containsKey("tutorialSceneScale")) {
            tutorialSceneScale = Float.parseFloat((String) scaleConfig.get("tutorialSceneScale"));
        }
        if (scaleConfig.containsKey("tutorialPanelScale")) {
            tutorialPanelScale = Float.parseFloat((String) scaleConfig.get("tutorialPanelScale"));
        }

        //Scaling
        if (scaleConfig.containsKey("watchScale")) {
            watchScale = Float.parseFloat((String) scaleConfig.get("watchScale"));
        }
        if (scaleConfig.containsKey("bigGuyScale")) {
            bigGuyScale = Float.parseFloat((String) scaleConfig.get("bigGuyScale"));
        }
        if (scaleConfig.containsKey("fatGuyScale")) {
            fatGuyScale = Float.parseFloat((String) scaleConfig.get("fatGuyScale"));
        }
        if (scaleConfig.containsKey("smallGuyScale")) {
            smallGuyScale = Float.parseFloat((String) scaleConfig.get("smallGuyScale"));
        }
        if (scaleConfig.containsKey("humanTurretScale")) {
            humanTurretScale = Float.parseFloat((String) scaleConfig.get("humanTurretScale"));
        }
        if (scaleConfig.containsKey("bombThrowerPlane")) {
            bombThrowerPlaneScale = Float.parseFloat((String) scaleConfig.get("bombThrowerPlane"));
        }
        if (scaleConfig.containsKey("smasherPlane")) {
            smasherPlaneScale = Float.parseFloat((String) scaleConfig.get("smasherPlane"));
        }
        if (scaleConfig.containsKey("flyingBot1Scale")) {
            flyingBot1Scale = Float.parseFloat((String) scaleConfig.get("flyingBot1Scale"));
        }
        if (scaleConfig.containsKey("flyingBot2Scale")) {
            flyingBot2Scale = Float.parseFloat((String) scaleConfig.get("flyingBot2Scale"));
        }
        if (scaleConfig.containsKey("wallTurretScale")) {
            wallTurretScale = Float.parseFloat((String) scaleConfig.get("wallTurretScale"));
        }
        if (scaleConfig.containsKey("tank1Scale")) {
            tank1Scale = Float.parseFloat((String) scaleConfig.get("tank1Scale"));
        }
        if (scaleConfig.containsKey("tank2Scale")) {
            tank2Scale = Float.parseFloat((String) scaleConfig.get("tank2Scale"));
        }
        if (scaleConfig.containsKey("tank3Scale")) {
            tank3Scale = Float.parseFloat((String) scaleConfig.get("tank3Scale"));
        }
        if (scaleConfig.containsKey("tank4Scale")) {
            tank4Scale = Float.parseFloat((String) scaleConfig.get("tank4Scale"));
        }
        if (scaleConfig.containsKey("tank5Scale")) {
            tank5Scale = Float.parseFloat((String) scaleConfig.get("tank5Scale"));
        }
        if (scaleConfig.containsKey("bulletsScale")) {
            bulletsScale = Float.parseFloat((String) scaleConfig.get("bulletsScale"));
        }
        if (scaleConfig.containsKey("powerUpGUIScale")) {
            powerUpGUIScale = Float.parseFloat((String) scaleConfig.get("powerUpGUIScale"));
        }
        if (scaleConfig.containsKey("shotGunBulletScale")) {
            shotGunBulletScale = Float.parseFloat((String) scaleConfig.get("shotGunBulletScale"));
        }
        if (scaleConfig.containsKey("bulletsGUIScale")) {
            bulletsGUIScale = Float.parseFloat((String) scaleConfig.get("bulletsGUIScale"));
        }
        if (scaleConfig.containsKey("vfxScaleGUI")) {
            vfxScaleGUI = Float.parseFloat((String) scaleConfig.get("vfxScaleGUI"));
        }
        if (scaleConfig.containsKey("formationBlastScale")) {
            formationBlastScale = Float.parseFloat((String) scaleConfig.get("formationBlastScale"));
        }
        if (scaleConfig.containsKey("policeJeepScale")) {
            policeJeepScale = Float.parseFloat((String) scaleConfig.get("policeJeepScale"));
        }
        if (scaleConfig.containsKey("truckScale")) {
            truckScale = Float.parseFloat((String) scaleConfig.get("truckScale"));
        }
        if (scaleConfig.containsKey("waveCompleteScale")) {
            waveCompleteScale = Float.parseFloat((String) scaleConfig.get("waveCompleteScale"));
        }
        if (scaleConfig.containsKey("armyTruckScale")) {
            armyTruckScale = Float.parseFloat((String) scaleConfig.get("armyTruckScale"));
        }
        if (scaleConfig.containsKey("helicopterScale")) {
            helicopterScale = Float.parseFloat((String) scaleConfig.get("helicopterScale"));
        }
        if (scaleConfig.containsKey("smallBugBotScale")) {
            smallBugBotScale = Float.parseFloat((String) scaleConfig.get("smallBugBotScale"));
        }
        if (scaleConfig.containsKey("robotWithShieldScale")) {
            robotWithShieldScale = Float.parseFloat((String) scaleConfig.get("robotWithShieldScale"));
        }
        if (scaleConfig.containsKey("jellyFishScale")) {
            jellyFishScale = Float.parseFloat((String) scaleConfig.get("jellyFishScale"));
        }
        if (scaleConfig.containsKey("submarine1Scale")) {
            submarine1Scale = Float.parseFloat((String) scaleConfig.get("submarine1Scale"));
        }
        if (scaleConfig.containsKey("submarine2Scale")) {
            submarine2Scale = Float.parseFloat((String) scaleConfig.get("submarine2Scale"));
        }
        if (scaleConfig.containsKey("submarine3Scale")) {
            submarine3Scale = Float.parseFloat((String) scaleConfig.get("submarine3Scale"));
        }
        if (scaleConfig.containsKey("vfxScale")) {
            vfxScale = Float.parseFloat((String) scaleConfig.get("vfxScale"));
        }
        if (scaleConfig.containsKey("waterMineScale")) {
            waterMineScale = Float.parseFloat((String) scaleConfig.get("waterMineScale"));
        }
        if (scaleConfig.containsKey("sensorBombScale")) {
            sensorBombScale = Float.parseFloat((String) scaleConfig.get("sensorBombScale"));
        }
        if (scaleConfig.containsKey("bugBossScale")) {
            bugBossScale = Float.parseFloat((String) scaleConfig.get("bugBossScale"));
        }
        if (scaleConfig.containsKey("jumBossScale")) {
            jumBossScale = Float.parseFloat((String) scaleConfig.get("jumBossScale"));
        }
        if (scaleConfig.containsKey("jumBossWaveScale")) {
            jumBossWaveScale = Float.parseFloat((String) scaleConfig.get("jumBossWaveScale"));
        }
        if (scaleConfig.containsKey("ninjaRoboScale")) {
            ninjaRoboScale = Float.parseFloat((String) scaleConfig.get("ninjaRoboScale"));
        }
        if (scaleConfig.containsKey("motherSpawnerBossScale")) {
            motherSpawnerBossScale = Float.parseFloat((String) scaleConfig.get("motherSpawnerBossScale"));
        }
        if (scaleConfig.containsKey("parachuteScale")) {
            parachuteScale = Float.parseFloat((String) scaleConfig.get("parachuteScale"));
        }
        if (scaleConfig.containsKey("playerScale")) {
            playerScale = Float.parseFloat((String) scaleConfig.get("playerScale"));
        }
        if (scaleConfig.containsKey("powerUpScale")) {
            powerUpScale = Float.parseFloat((String) scaleConfig.get("powerUpScale"));
        }
        if (scaleConfig.containsKey("mothertankBossScale")) {
            mothertankBossScale = Float.parseFloat((String) scaleConfig.get("mothertankBossScale"));
        }
        if (scaleConfig.containsKey("aerialAI")) {
            aerialAIScale = Float.parseFloat((String) scaleConfig.get("aerialAI"));
        }
        if (scaleConfig.containsKey("motherbotScale")) {
            motherbotScale = Float.parseFloat((String) scaleConfig.get("motherbotScale"));
        }
        if (scaleConfig.containsKey("runningBombScale")) {
            runningBombScale = Float.parseFloat((String) scaleConfig.get("runningBombScale"));
        }
        if (scaleConfig.containsKey("runningBombScale")) {
            runningBombScale = Float.parseFloat((String) scaleConfig.get("runningBombScale"));
        }
        if (scaleConfig.containsKey("antBossScale")) {
            antBossScale = Float.parseFloat((String) scaleConfig.get("antBossScale"));
        }
        if (scaleConfig.containsKey("smasherScale")) {
            smasherScale = Float.parseFloat((String) scaleConfig.get("smasherScale"));
        }
        if (scaleConfig.containsKey("airStrikePlaneScale")) {
            airStrikePlaneScale = Float.parseFloat((String) scaleConfig.get("airStrikePlaneScale"));
        }
        if (scaleConfig.containsKey("explosiveObjectScale")) {
            explosiveObjectScale = Float.parseFloat((String) scaleConfig.get("explosiveObjectScale"));
        }
        if (scaleConfig.containsKey("formationAttackScale")) {
            formationAttackScale = Float.parseFloat((String) scaleConfig.get("formationAttackScale"));
        }
        if (scaleConfig.containsKey("playerDrone")) {
            playerDroneScale = Float.parseFloat((String) scaleConfig.get("playerDrone"));
        }
        if (scaleConfig.containsKey("dancingBotScale")) {
            dancingBotScale = Float.parseFloat((String) scaleConfig.get("dancingBotScale"));
        }
        if (scaleConfig.containsKey("switchScale")) {
            switchScale = Float.parseFloat((String) scaleConfig.get("switchScale"));
        }
        if (scaleConfig.containsKey("crawlerScale")) {
            crawlerScale = Float.parseFloat((String) scaleConfig.get("crawlerScale"));
        }
        if (scaleConfig.containsKey("humanRescueScale")) {
            humanRescueScale = Float.parseFloat((String) scaleConfig.get("humanRescueScale"));
        }
        if (scaleConfig.containsKey("directionScale")) {
            directionScale = Float.parseFloat((String) scaleConfig.get("directionScale"));
        }
        if (scaleConfig.containsKey("wallCrawlerBossScale")) {
            wallCrawlerBossScale = Float.parseFloat((String) scaleConfig.get("wallCrawlerBossScale"));
        }
        if (scaleConfig.containsKey("ariesBossScale")) {
            ariesBossScale = Float.parseFloat((String) scaleConfig.get("ariesBossScale"));
        }
        if (scaleConfig.containsKey("scorpioBossScale")) {
            scorpioBossScale = Float.parseFloat((String) scaleConfig.get("scorpioBossScale"));
        }
        if (scaleConfig.containsKey("sagittariusBossScale")) {
            sagittariusBossScale = Float.parseFloat((String) scaleConfig.get("sagittariusBossScale"));
        }
        if (scaleConfig.containsKey("geminiBossScale")) {
            geminiBossScale = Float.parseFloat((String) scaleConfig.get("geminiBossScale"));
        }
        if (scaleConfig.containsKey("zodiacBossScale")) {
            zodiacBossScale = Float.parseFloat((String) scaleConfig.get("zodiacBossScale"));
        }
        if (scaleConfig.containsKey("wallMachineBossScale")) {
            wallMachineBossScale = Float.parseFloat((String) scaleConfig.get("wallMachineBossScale"));
        }
        if (scaleConfig.containsKey("wallMachineBossSpawnerScale")) {
            wallMachineBossSpawnerScale = Float.parseFloat((String) scaleConfig.get("wallMachineBossSpawnerScale"));
        }
        if (scaleConfig.containsKey("wallMachineBossWeakSpotScale")) {
            wallMachineBossWeakSpotScale = Float.parseFloat((String) scaleConfig.get("wallMachineBossWeakSpotScale"));
        }
        if (scaleConfig.containsKey("komodoBossScale")) {
            komodoBossScale = Float.parseFloat((String) scaleConfig.get("komodoBossScale"));
        }
        if (scaleConfig.containsKey("komodoBossScale")) {
            komodoBossScale = Float.parseFloat((String) scaleConfig.get("komodoBossScale"));
        }
        if (scaleConfig.containsKey("giantRoboBossScale")) {
            giantRoboBossScale = Float.parseFloat((String) scaleConfig.get("giantRoboBossScale"));
        }
        if (scaleConfig.containsKey("laserNodeScale")) {
            laserNodeScale = Float.parseFloat((String) scaleConfig.get("laserNodeScale"));
        }
        if (scaleConfig.containsKey("platformScale")) {
            platformScale = Float.parseFloat((String) scaleConfig.get("platformScale"));
        }
        if (scaleConfig.containsKey("collapsingPlatformScale")) {
            collapsingPlatformScale = Float.parseFloat((String) scaleConfig.get("collapsingPlatformScale"));
        }
        if (scaleConfig.containsKey("raftPlatformScale")) {
            raftPlatformScale = Float.parseFloat((String) scaleConfig.get("raftPlatformScale"));
        }
        if (scaleConfig.containsKey("machineGunScale")) {
            machineGunScale = Float.parseFloat((String) scaleConfig.get("machineGunScale"));
        }
        if (scaleConfig.containsKey("crawlerBotScale")) {
            crawlerBotScale = Float.parseFloat((String) scaleConfig.get("crawlerBotScale"));
        }
        if (scaleConfig.containsKey("directionPointerScale")) {
            directionPointerScale = Float.parseFloat((String) scaleConfig.get("directionPointerScale"));
        }
        if (scaleConfig.containsKey("dropPodScale")) {
            dropPodScale = Float.parseFloat((String) scaleConfig.get("dropPodScale"));
        }
        if (scaleConfig.containsKey("bombSiteScale")) {
            bombSiteScale = Float.parseFloat((String) scaleConfig.get("bombSiteScale"));
        }
    }

    /**
     * Disposes each loaded asset and then sets its field to null, which lets the lazy loaders
     * build it again. The null checks let this run when only some groups were loaded, and a second
     * call finds nothing left to dispose. Scale floats are not reset here.
     */
    public static void unloadAll() {
        // The cloud sync skeleton goes first, through its own helper. The menu and effect bitmap
        // groups follow below, through theirs.
        unloadCloudSync();
        if (formationAnim != null) {
            formationAnim.dispose();
        }
        formationAnim = null;
        if (bossRushBitmap != null) {
            bossRushBitmap.dispose();
        }
        bossRushBitmap = null;
        if (bossRushPressedBitmap != null) {
            bossRushPressedBitmap.dispose();
        }
        bossRushPressedBitmap = null;
        if (levelSelectBitmap != null) {
            levelSelectBitmap.dispose();
        }
        levelSelectBitmap = null;

        if (laserBitmap != null) {
            laserBitmap.dispose();
        }
        laserBitmap = null;

        // Only the reference in Parachute is dropped. No dispose call is made on that shared
        // bitmap here.
        Parachute.sharedBitmap = null;

        unloadMenuBitmaps();
        unloadEffectBitmaps();

        if (spikeAnim != null) {
            spikeAnim.dispose();
        }
        spikeAnim = null;
        if (droneAnim != null) {
            droneAnim.dispose();
        }
        droneAnim = null;

        if (markerMissileAnim != null) {
            markerMissileAnim.dispose();
        }
        markerMissileAnim = null;

        if (gunFlashAnim != null) {
            gunFlashAnim.dispose();
        }
        gunFlashAnim = null;

        if (laserHudBitmap != null) {
            laserHudBitmap.dispose();
        }
        laserHudBitmap = null;

        if (airstrikeHudBitmap != null) {
            airstrikeHudBitmap.dispose();
        }
        airstrikeHudBitmap = null;

        if (magnetHudBitmap != null) {
            magnetHudBitmap.dispose();
        }
        magnetHudBitmap = null;

        if (shieldHudBitmap != null) {
            shieldHudBitmap.dispose();
        }
        shieldHudBitmap = null;

        if (autoHealDroneHudBitmap != null) {
            autoHealDroneHudBitmap.dispose();
        }
        autoHealDroneHudBitmap = null;

        if (chaserDroneHudBitmap != null) {
            chaserDroneHudBitmap.dispose();
        }
        chaserDroneHudBitmap = null;

        if (omniDroneHudBitmap != null) {
            omniDroneHudBitmap.dispose();
        }
        omniDroneHudBitmap = null;

        if (rocketLauncherDroneHudBitmap != null) {
            rocketLauncherDroneHudBitmap.dispose();
        }
        rocketLauncherDroneHudBitmap = null;

        if (chaserDroneHudAltBitmap != null) {
            chaserDroneHudAltBitmap.dispose();
        }
        chaserDroneHudAltBitmap = null;

        if (laserCooldownBitmap != null) {
            laserCooldownBitmap.dispose();
        }
        laserCooldownBitmap = null;

        if (airstrikeCooldownBitmap != null) {
            airstrikeCooldownBitmap.dispose();
        }
        airstrikeCooldownBitmap = null;

        if (magnetCooldownBitmap != null) {
            magnetCooldownBitmap.dispose();
        }
        magnetCooldownBitmap = null;

        if (shieldCooldownBitmap != null) {
            shieldCooldownBitmap.dispose();
        }
        shieldCooldownBitmap = null;

        if (autoHealDroneCooldownBitmap != null) {
            autoHealDroneCooldownBitmap.dispose();
        }
        autoHealDroneCooldownBitmap = null;

        if (machineGunDroneCooldownBitmap != null) {
            machineGunDroneCooldownBitmap.dispose();
        }
        machineGunDroneCooldownBitmap = null;

        if (omniDroneCooldownBitmap != null) {
            omniDroneCooldownBitmap.dispose();
        }
        omniDroneCooldownBitmap = null;

        if (rocketLauncherDroneCooldownBitmap != null) {
            rocketLauncherDroneCooldownBitmap.dispose();
        }
        rocketLauncherDroneCooldownBitmap = null;

        if (chaserDroneCooldownBitmap != null) {
            chaserDroneCooldownBitmap.dispose();
        }
        chaserDroneCooldownBitmap = null;

        if (patternAnim != null) {
            patternAnim.dispose();
        }
        patternAnim = null;

        if (humanRescueAnim != null) {
            humanRescueAnim.dispose();
        }
        humanRescueAnim = null;

        if (halfCircleBitmap != null) {
            halfCircleBitmap.dispose();
        }
        halfCircleBitmap = null;

        // Frame arrays are freed with SpriteFrame.disposeAll before their field is cleared. The
        // array must be non-null for that call.
        if (laserBeamFrames != null) {
            SpriteFrame.disposeAll(laserBeamFrames);
        }
        laserBeamFrames = null;

        if (shieldAnim != null) {
            shieldAnim.dispose();
        }
        shieldAnim = null;

        if (laserShotFrameSets != null) {
            SpriteFrame.disposeAll(laserShotFrameSets);
        }
        laserShotFrameSets = null;

        if (laserBeamAltFrames != null) {
            SpriteFrame.disposeAll(laserBeamAltFrames);
        }
        laserBeamAltFrames = null;

        if (sideFrames != null) {
            SpriteFrame.disposeAll(sideFrames);
        }
        sideFrames = null;

        if (bulletFrames != null) {
            SpriteFrame.disposeAll(bulletFrames);
        }
        bulletFrames = null;

        // Trail and arm frames go through FrameUtils.disposeFrames, not SpriteFrame.disposeAll
        // like the other frame arrays.
        if (trailFrames != null) {
            FrameUtils.disposeFrames(trailFrames);
        }
        trailFrames = null;
        if (armFrames != null) {
            FrameUtils.disposeFrames(armFrames);
        }
        armFrames = null;

        if (coinFrames != null) {
            SpriteFrame.disposeAll(coinFrames);
        }
        coinFrames = null;

        if (explosionFrames != null) {
            SpriteFrame.disposeAll(explosionFrames);
        }
        explosionFrames = null;

        if (impactFrames != null) {
            SpriteFrame.disposeAll(impactFrames);
        }
        impactFrames = null;

        if (puffFrames != null) {
            SpriteFrame.disposeAll(puffFrames);
        }
        puffFrames = null;

        if (projectileFrames != null) {
            SpriteFrame.disposeAll(projectileFrames);
        }
        projectileFrames = null;

        // Clearing this lets any of the three player skeleton loaders build a different variant
        // next time.
        if (playerSkeletonAnim != null) {
            playerSkeletonAnim.dispose();
        }
        playerSkeletonAnim = null;

        if (dropPodAnim != null) {
            dropPodAnim.dispose();
        }
        dropPodAnim = null;

        if (coneAnim != null) {
            coneAnim.dispose();
        }
        coneAnim = null;

        if (hoverBeamAnim != null) {
            hoverBeamAnim.dispose();
        }
        hoverBeamAnim = null;

        if (cutterAnim != null) {
            cutterAnim.dispose();
        }
        cutterAnim = null;

        if (rocketLaunchAnim != null) {
            rocketLaunchAnim.dispose();
        }
        rocketLaunchAnim = null;

        if (shakeSkeletonAnim != null) {
            shakeSkeletonAnim.dispose();
        }
        shakeSkeletonAnim = null;

        if (waveHudAnim != null) {
            waveHudAnim.dispose();
        }
        waveHudAnim = null;

        if (lanceAnim != null) {
            lanceAnim.dispose();
        }
        lanceAnim = null;

        if (crossbowAnim != null) {
            crossbowAnim.dispose();
        }
        crossbowAnim = null;

        if (bombThrowAnim != null) {
            bombThrowAnim.dispose();
        }
        bombThrowAnim = null;

        if (arrowAnim != null) {
            arrowAnim.dispose();
        }
        arrowAnim = null;

        if (lanternAnim != null) {
            lanternAnim.dispose();
        }
        lanternAnim = null;

        if (bossHealthAnim != null) {
            bossHealthAnim.dispose();
        }
        bossHealthAnim = null;
        if (bossAnim != null) {
            bossAnim.dispose();
        }
        bossAnim = null;
        if (cannonAnim != null) {
            cannonAnim.dispose();
        }
        cannonAnim = null;
        if (turretAnim != null) {
            turretAnim.dispose();
        }
        turretAnim = null;

        if (rocketAnim != null) {
            rocketAnim.dispose();
        }
        rocketAnim = null;

        if (mothershipAnim != null) {
            mothershipAnim.dispose();
        }
        mothershipAnim = null;

        if (missileAnim != null) {
            missileAnim.dispose();
        }
        missileAnim = null;

        if (hoverAnim != null) {
            hoverAnim.dispose();
        }
        hoverAnim = null;

        if (crawlerAnim != null) {
            crawlerAnim.dispose();
        }
        crawlerAnim = null;
        if (tankAnim != null) {
            tankAnim.dispose();
        }
        tankAnim = null;
        if (cannonBulletAnim != null) {
            cannonBulletAnim.dispose();
        }
        cannonBulletAnim = null;
        if (cannonDropAnim != null) {
            cannonDropAnim.dispose();
        }
        cannonDropAnim = null;

        if (bulletTrailAnim != null) {
            bulletTrailAnim.dispose();
        }
        bulletTrailAnim = null;

        if (missileLaunchAnim != null) {
            missileLaunchAnim.dispose();
        }
        missileLaunchAnim = null;

        if (bombAnim != null) {
            bombAnim.dispose();
        }
        bombAnim = null;

        if (pulseAnim != null) {
            pulseAnim.dispose();
        }
        pulseAnim = null;

        if (orbitAnim != null) {
            orbitAnim.dispose();
        }
        orbitAnim = null;

        if (spareAnim != null) {
            spareAnim.dispose();
        }
        spareAnim = null;

        if (spinAnim != null) {
            spinAnim.dispose();
        }
        spinAnim = null;

        if (targetAnim != null) {
            targetAnim.dispose();
        }
        targetAnim = null;

        if (beaconAnim != null) {
            beaconAnim.dispose();
        }
        beaconAnim = null;

        if (dashAnim != null) {
            dashAnim.dispose();
        }
        dashAnim = null;

        if (landMineAnim != null) {
            landMineAnim.dispose();
        }
        landMineAnim = null;

        if (shockwaveAnim != null) {
            shockwaveAnim.dispose();
        }
        shockwaveAnim = null;

        if (bulletFlashAnim != null) {
            bulletFlashAnim.dispose();
        }
        bulletFlashAnim = null;

        if (enemyBulletAnim != null) {
            enemyBulletAnim.dispose();
        }
        enemyBulletAnim = null;

        if (explosionAnim != null) {
            explosionAnim.dispose();
        }
        explosionAnim = null;

        if (enemyBulletAltAnim != null) {
            enemyBulletAltAnim.dispose();
        }
        enemyBulletAltAnim = null;

        if (fireVfxAnim != null) {
            fireVfxAnim.dispose();
        }
        fireVfxAnim = null;

        if (additiveVfxAnim != null) {
            additiveVfxAnim.dispose();
        }
        additiveVfxAnim = null;

        if (vfxAnim != null) {
            vfxAnim.dispose();
        }
        vfxAnim = null;

        if (smokeVfxAnim != null) {
            smokeVfxAnim.dispose();
        }
        smokeVfxAnim = null;

        if (sideMissionAnim != null) {
            sideMissionAnim.dispose();
        }
        sideMissionAnim = null;

        if (warningScreenAnim != null) {
            warningScreenAnim.dispose();
        }
        warningScreenAnim = null;

        if (redScreenAnim != null) {
            redScreenAnim.dispose();
        }
        redScreenAnim = null;

        if (powerUpAnim != null) {
            powerUpAnim.dispose();
        }
        powerUpAnim = null;

        if (jellyFishAnim != null) {
            jellyFishAnim.dispose();
        }
        jellyFishAnim = null;

        if (submarine1Anim != null) {
            submarine1Anim.dispose();
        }
        submarine1Anim = null;

        if (submarine2Anim != null) {
            submarine2Anim.dispose();
        }
        submarine2Anim = null;

        if (waterMineAnim != null) {
            waterMineAnim.dispose();
        }
        waterMineAnim = null;

        if (submarine3Anim != null) {
            submarine3Anim.dispose();
        }
        submarine3Anim = null;

        if (smallBugBotAnim != null) {
            smallBugBotAnim.dispose();
        }
        smallBugBotAnim = null;

        if (sensorBombAnim != null) {
            sensorBombAnim.dispose();
        }
        sensorBombAnim = null;

        if (bugBossAnim != null) {
            bugBossAnim.dispose();
        }
        bugBossAnim = null;

        if (jumBossAnim != null) {
            jumBossAnim.dispose();
        }
        jumBossAnim = null;

        if (jumBossWaveAnim != null) {
            jumBossWaveAnim.dispose();
        }
        jumBossWaveAnim = null;

        if (ninjaRoboAnim != null) {
            ninjaRoboAnim.dispose();
        }
        ninjaRoboAnim = null;

        if (motherSpawnerBossAnim != null) {
            motherSpawnerBossAnim.dispose();
        }
        motherSpawnerBossAnim = null;

        if (mothertankBossAnim != null) {
            mothertankBossAnim.dispose();
        }
        mothertankBossAnim = null;

        if (aerialAIAnim != null) {
            aerialAIAnim.dispose();
        }
        aerialAIAnim = null;

        if (motherbotAnim != null) {
            motherbotAnim.dispose();
        }
        motherbotAnim = null;

        if (switchAnim != null) {
            switchAnim.dispose();
        }
        switchAnim = null;

        if (bulletBitmap != null) {
            bulletBitmap.dispose();
        }
        bulletBitmap = null;

        if (bulletGlowBitmap != null) {
            bulletGlowBitmap.dispose();
        }
        bulletGlowBitmap = null;

        if (muzzleFlashBitmap != null) {
            muzzleFlashBitmap.dispose();
        }
        muzzleFlashBitmap = null;

        if (shellBitmap != null) {
            shellBitmap.dispose();
        }
        shellBitmap = null;

        if (casingBitmap != null) {
            casingBitmap.dispose();
        }
        casingBitmap = null;

        if (heavyDroneAnim != null) {
            heavyDroneAnim.dispose();
        }
        heavyDroneAnim = null;

        if (chaserDroneAnim != null) {
            chaserDroneAnim.dispose();
        }
        chaserDroneAnim = null;

        if (mgDroneAnim != null) {
            mgDroneAnim.dispose();
        }
        mgDroneAnim = null;

        if (mgDroneAlternateAnim != null) {
            mgDroneAlternateAnim.dispose();
        }
        mgDroneAlternateAnim = null;

        if (bigGuyAnim != null) {
            bigGuyAnim.dispose();
        }
        bigGuyAnim = null;

        if (fatGuyAnim != null) {
            fatGuyAnim.dispose();
        }
        fatGuyAnim = null;

        if (smallGuyAnim != null) {
            smallGuyAnim.dispose();
        }
        smallGuyAnim = null;

        if (humanTurretAnim != null) {
            humanTurretAnim.dispose();
        }
        humanTurretAnim = null;

        if (bombThrowerPlaneAnim != null) {
            bombThrowerPlaneAnim.dispose();
        }
        bombThrowerPlaneAnim = null;

        if (smasherPlaneAnim != null) {
            smasherPlaneAnim.dispose();
        }
        smasherPlaneAnim = null;

        if (flyingBot1Anim != null) {
            flyingBot1Anim.dispose();
        }
        flyingBot1Anim = null;

        if (flyingBot2Anim != null) {
            flyingBot2Anim.dispose();
        }
        flyingBot2Anim = null;

        if (wallTurretAnim != null) {
            wallTurretAnim.dispose();
        }
        wallTurretAnim = null;

        if (tank1Anim != null) {
            tank1Anim.dispose();
        }
        tank1Anim = null;

        if (tank2Anim != null) {
            tank2Anim.dispose();
        }
        tank2Anim = null;

        if (tank3Anim != null) {
            tank3Anim.dispose();
        }
        tank3Anim = null;

        if (tank4Anim != null) {
            tank4Anim.dispose();
        }
        tank4Anim = null;

        if (tank5Anim != null) {
            tank5Anim.dispose();
        }
        tank5Anim = null;

        if (policeJeepAnim != null) {
            policeJeepAnim.dispose();
        }
        policeJeepAnim = null;

        if (truckAnim != null) {
            truckAnim.dispose();
        }
        truckAnim = null;

        if (helicopterAnim != null) {
            helicopterAnim.dispose();
        }
        helicopterAnim = null;

        if (laserNodeAnim != null) {
            laserNodeAnim.dispose();
        }
        laserNodeAnim = null;

        if (bombSiteAnim != null) {
            bombSiteAnim.dispose();
        }
        bombSiteAnim = null;

        if (boosterAnim != null) {
            boosterAnim.dispose();
        }
        boosterAnim = null;

        if (boosterScreenAnim != null) {
            boosterScreenAnim.dispose();
        }
        boosterScreenAnim = null;

        if (quickShopAnim != null) {
            quickShopAnim.dispose();
        }
        quickShopAnim = null;

        if (parachuteAnim != null) {
            parachuteAnim.dispose();
        }
        parachuteAnim = null;

        if (airstrikerAnim != null) {
            airstrikerAnim.dispose();
        }
        airstrikerAnim = null;

        if (robotWithShieldAnim != null) {
            robotWithShieldAnim.dispose();
        }
        robotWithShieldAnim = null;

        if (tutorialPanelAnim != null) {
            tutorialPanelAnim.dispose();
        }
        tutorialPanelAnim = null;

        if (tutorialSceneAnim != null) {
            tutorialSceneAnim.dispose();
        }
        tutorialSceneAnim = null;

        // Only the CSV map is dropped here. The parsed scale floats keep their values until
        // loadScales or clearReferences overwrites them.
        scaleConfig = null;

        if (armyTruckAnim != null) {
            armyTruckAnim.dispose();
        }
        armyTruckAnim = null;

        if (enemyFormationAnim != null) {
            enemyFormationAnim.dispose();
        }
        enemyFormationAnim = null;

        if (directionAnim != null) {
            directionAnim.dispose();
        }
        directionAnim = null;

        if (directionArrowBitmap != null) {
            directionArrowBitmap.dispose();
        }
        directionArrowBitmap = null;

        if (formationBitmap != null) {
            formationBitmap.dispose();
        }
        formationBitmap = null;

        if (waterSurfaceBitmap != null) {
            waterSurfaceBitmap.dispose();
        }
        waterSurfaceBitmap = null;

        if (waterDepthBitmap != null) {
            waterDepthBitmap.dispose();
        }
        waterDepthBitmap = null;

        if (ripplesBitmap != null) {
            ripplesBitmap.dispose();
        }
        ripplesBitmap = null;

        if (splashBitmap != null) {
            splashBitmap.dispose();
        }
        splashBitmap = null;

        if (bubblesBitmap != null) {
            bubblesBitmap.dispose();
        }
        bubblesBitmap = null;

        if (seaweedBitmap != null) {
            seaweedBitmap.dispose();
        }
        seaweedBitmap = null;

        if (sandBitmap != null) {
            sandBitmap.dispose();
        }
        sandBitmap = null;

        if (coinBitmap != null) {
            coinBitmap.dispose();
        }
        coinBitmap = null;

        if (viewLevelSelectAnim != null) {
            viewLevelSelectAnim.dispose();
        }
        viewLevelSelectAnim = null;

        if (gemBitmap != null) {
            gemBitmap.dispose();
        }
        gemBitmap = null;

        // After this, loadWhiteFont builds a new font, because it only creates one while whiteFont
        // is null.
        if (whiteFont != null) {
            whiteFont.dispose();
        }
        whiteFont = null;

        if (shakeSkeletonAnim != null) {
            shakeSkeletonAnim.dispose();
        }
        shakeSkeletonAnim = null;

        if (runningBombAnim != null) {
            runningBombAnim.dispose();
        }
        runningBombAnim = null;

        if (antBossAnim != null) {
            antBossAnim.dispose();
        }
        antBossAnim = null;

        if (smasherAnim != null) {
            smasherAnim.dispose();
        }
        smasherAnim = null;

        if (explosiveObjectAnim != null) {
            explosiveObjectAnim.dispose();
        }
        explosiveObjectAnim = null;

        if (dancingBotAnim != null) {
            dancingBotAnim.dispose();
        }
        dancingBotAnim = null;

        if (wallCrawlerBossAnim != null) {
            wallCrawlerBossAnim.dispose();
        }
        wallCrawlerBossAnim = null;

        if (ariesBossAnim != null) {
            ariesBossAnim.dispose();
        }
        ariesBossAnim = null;

        if (scorpioBossAnim != null) {
            scorpioBossAnim.dispose();
        }
        scorpioBossAnim = null;

        if (sagittariusBossAnim != null) {
            sagittariusBossAnim.dispose();
        }
        sagittariusBossAnim = null;

        if (geminiBossAnim != null) {
            geminiBossAnim.dispose();
        }
        geminiBossAnim = null;

        if (zodiacBossAnim != null) {
            zodiacBossAnim.dispose();
        }
        zodiacBossAnim = null;

        if (wallMachineBossAnim != null) {
            wallMachineBossAnim.dispose();
        }
        wallMachineBossAnim = null;

        if (wallMachineBossSpawnerAnim != null) {
            wallMachineBossSpawnerAnim.dispose();
        }
        wallMachineBossSpawnerAnim = null;

        if (wallMachineBossWeakSpotAnim != null) {
            wallMachineBossWeakSpotAnim.dispose();
        }
        wallMachineBossWeakSpotAnim = null;

        if (komodoBossAnim != null) {
            komodoBossAnim.dispose();
        }
        komodoBossAnim = null;

        if (giantRoboBossAnim != null) {
            giantRoboBossAnim.dispose();
        }
        giantRoboBossAnim = null;

        if (platformAnim != null) {
            platformAnim.dispose();
        }
        platformAnim = null;

        if (collapsingPlatformAnim != null) {
            collapsingPlatformAnim.dispose();
        }
        collapsingPlatformAnim = null;

        if (raftPlatformAnim != null) {
            raftPlatformAnim.dispose();
        }
        raftPlatformAnim = null;

        if (machineGunAnim != null) {
            machineGunAnim.dispose();
        }
        machineGunAnim = null;

        if (shotGunBulletAnim != null) {
            shotGunBulletAnim.dispose();
        }
        shotGunBulletAnim = null;

        if (usdIcon != null) {
            usdIcon.dispose();
        }
        usdIcon = null;

        if (rcIcon != null) {
            rcIcon.dispose();
        }
        rcIcon = null;

        if (pcIcon != null) {
            pcIcon.dispose();
        }
        pcIcon = null;

        if (timeIcon != null) {
            timeIcon.dispose();
        }
        timeIcon = null;

        if (cashIconBitmap != null) {
            cashIconBitmap.dispose();
        }
        cashIconBitmap = null;

        if (gemIconBitmap != null) {
            gemIconBitmap.dispose();
        }
        gemIconBitmap = null;

        if (keyIconBitmap != null) {
            keyIconBitmap.dispose();
        }
        keyIconBitmap = null;

        if (energyIconBitmap != null) {
            energyIconBitmap.dispose();
        }
        energyIconBitmap = null;

        if (ticketIconBitmap != null) {
            ticketIconBitmap.dispose();
        }
        ticketIconBitmap = null;

        if (pauseSkeletonAnim != null) {
            pauseSkeletonAnim.dispose();
        }
        pauseSkeletonAnim = null;

        if (submitBitmap != null) {
            submitBitmap.dispose();
        }
        submitBitmap = null;

        if (submitPressedBitmap != null) {
            submitPressedBitmap.dispose();
        }
        submitPressedBitmap = null;

        if (rateUsBaseBitmap != null) {
            rateUsBaseBitmap.dispose();
        }
        rateUsBaseBitmap = null;

        if (reviewFullBitmap != null) {
            reviewFullBitmap.dispose();
        }
        reviewFullBitmap = null;

        if (reviewEmptyBitmap != null) {
            reviewEmptyBitmap.dispose();
        }
        reviewEmptyBitmap = null;

        if (rateUsTitleBitmap != null) {
            rateUsTitleBitmap.dispose();
        }
        rateUsTitleBitmap = null;

        if (rateUsCloseBitmap != null) {
            rateUsCloseBitmap.dispose();
        }
        rateUsCloseBitmap = null;

        if (rateUsCancelBitmap != null) {
            rateUsCancelBitmap.dispose();
        }
        rateUsCancelBitmap = null;

        if (rateUsLaterBitmap != null) {
            rateUsLaterBitmap.dispose();
        }
        rateUsLaterBitmap = null;

        if (rateUsPanelBitmap != null) {
            rateUsPanelBitmap.dispose();
        }
        rateUsPanelBitmap = null;

        if (redTickBitmap != null) {
            redTickBitmap.dispose();
        }
        redTickBitmap = null;

        if (gunAnim != null) {
            gunAnim.dispose();
        }
        gunAnim = null;

        if (crosshairBitmap != null) {
            crosshairBitmap.dispose();
        }
        crosshairBitmap = null;

        if (targetLockBitmap != null) {
            targetLockBitmap.dispose();
        }
        targetLockBitmap = null;

        if (lockOnBitmap != null) {
            lockOnBitmap.dispose();
        }
        lockOnBitmap = null;

        if (aimBitmap != null) {
            aimBitmap.dispose();
        }
        aimBitmap = null;

        if (quickShopCrossBitmap != null) {
            quickShopCrossBitmap.dispose();
        }
        quickShopCrossBitmap = null;

        if (droneBulletBitmap != null) {
            droneBulletBitmap.dispose();
        }
        droneBulletBitmap = null;

        if (noAdsBitmap != null) {
            noAdsBitmap.dispose();
        }
        noAdsBitmap = null;

        if (watchAdBitmap != null) {
            watchAdBitmap.dispose();
        }
        watchAdBitmap = null;

        if (watchAdPressedBitmap != null) {
            watchAdPressedBitmap.dispose();
        }
        watchAdPressedBitmap = null;

        if (skipBitmap != null) {
            skipBitmap.dispose();
        }
        skipBitmap = null;

        if (skipPressedBitmap != null) {
            skipPressedBitmap.dispose();
        }
        skipPressedBitmap = null;

        if (playBitmap != null) {
            playBitmap.dispose();
        }
        playBitmap = null;

        if (playPressedBitmap != null) {
            playPressedBitmap.dispose();
        }
        playPressedBitmap = null;

        if (pauseBitmap != null) {
            pauseBitmap.dispose();
        }
        pauseBitmap = null;

        if (pausePressedBitmap != null) {
            pausePressedBitmap.dispose();
        }
        pausePressedBitmap = null;

        if (homeBitmap != null) {
            homeBitmap.dispose();
        }
        homeBitmap = null;

        if (smallBarBaseBitmap != null) {
            smallBarBaseBitmap.dispose();
        }
        smallBarBaseBitmap = null;

        if (smallBarDamageBitmap != null) {
            smallBarDamageBitmap.dispose();
        }
        smallBarDamageBitmap = null;

        if (bigBarBitmap != null) {
            bigBarBitmap.dispose();
        }
        bigBarBitmap = null;

        if (bigFillBitmap != null) {
            bigFillBitmap.dispose();
        }
        bigFillBitmap = null;

        if (bigBarDamageBitmap != null) {
            bigBarDamageBitmap.dispose();
        }
        bigBarDamageBitmap = null;

        if (bigBarOutlineBitmap != null) {
            bigBarOutlineBitmap.dispose();
        }
        bigBarOutlineBitmap = null;

        if (bigBarBaseBitmap != null) {
            bigBarBaseBitmap.dispose();
        }
        bigBarBaseBitmap = null;

        if (smallBarBitmap != null) {
            smallBarBitmap.dispose();
        }
        smallBarBitmap = null;

        if (smallFillBitmap != null) {
            smallFillBitmap.dispose();
        }
        smallFillBitmap = null;

        if (smallBarOutlineBitmap != null) {
            smallBarOutlineBitmap.dispose();
        }
        if (healthBarBitmap != null) {
            healthBarBitmap.dispose();
        }
        healthBarBitmap = null;
        if (healthFillBitmap != null) {
            healthFillBitmap.dispose();
        }
        healthFillBitmap = null;
        if (healthBarOutlineBitmap != null) {
            healthBarOutlineBitmap.dispose();
        }
        if (healthBarGlowBitmap != null) {
            healthBarGlowBitmap.dispose();
        }
        smallBarOutlineBitmap = null;
        healthBarGlowBitmap = null;
        healthBarOutlineBitmap = null;
        healthFillBitmap = null;
        healthBarBitmap = null;

        // Each FrameAnimation is disposed before the map is cleared. The keys are taken as an
        // array first, so the loop does not walk the map while it changes.
        if (laserAnimPackMap != null) {
            Object[] keys = laserAnimPackMap.keys();
            for (int i = 0; i < keys.length; i++) {
                ((FrameAnimation) laserAnimPackMap.get((String) keys[i])).dispose();
            }
            laserAnimPackMap.clear();
            laserAnimPackMap = null;
        }
        // The anticipation bitmaps are disposed one key at a time, then the map is cleared and set
        // to null. loadLasers rebuilds it only if laserAnimPackMap is also null, which the block
        // above ensures.
        if (laserAnticipationBitmaps != null) {
            Object[] keys = laserAnticipationBitmaps.keys();
            for (int i = 0; i < keys.length; i++) {
                ((Bitmap) laserAnticipationBitmaps.get((String) keys[i])).dispose();
            }
            laserAnticipationBitmaps.clear();
            laserAnticipationBitmaps = null;
        }
        // Each value here is the SpriteFrame[] stored by loadLasers, so it is cast to Object[] for
        // SpriteFrame.disposeAll.
        if (laserFrameMap != null) {
            Object[] keys = laserFrameMap.keys();
            for (int i = 0; i < keys.length; i++) {
                SpriteFrame.disposeAll((Object[]) laserFrameMap.get((String) keys[i]));
            }
            laserFrameMap.clear();
            laserFrameMap = null;
        }
    }

    /**
     * Fixed scale of 1, with no CSV entry. unloadAll disposes the skeleton and sets the field to
     * null.
     */
    public static void loadShakeSkeleton() {
        if (shakeSkeletonAnim == null) {
            shakeSkeletonAnim = new SkinSettings("Images/GameObjects/enemies/shakeSkeleton", 1f);
        }
    }

    /**
     * Apart from the booster group, nothing is disposed here. Fields are set to null and scales to
     * 0, and the objects they pointed to are left as they are. When this returns, scaleConfig is
     * an empty BoosterMap rather than null.
     */
    public static void clearReferences() {
        // A failure while disposing booster assets is printed and swallowed, so the resets below
        // always run.
        try {
            unloadBoosterAssets();
        } catch (Exception e) {
            e.printStackTrace();
        }

        boosterScreenAnim = null;
        trailFrames = null;
        armFrames = null;
        sideMissionAnim = null;
        // Also drops the cached value held by EntityAssets, alongside this class's own references.
        EntityAssets.cached = null;
        noAdsBitmap = null;
        laserShotFrameSets = null;
        explosionFrames = null;
        impactFrames = null;
        puffFrames = null;
        projectileFrames = null;
        redTickBitmap = null;
        waveHudAnim = null;
        explosionAnim = null;
        smokeVfxAnim = null;
        // Set to null here, but assigned a new empty BoosterMap further down, which is the value
        // left when the method returns.
        scaleConfig = null;

        bulletsScale = 0f;
        vfxScale = 0f;
        flyingBot1Scale = 0f;
        flyingBot2Scale = 0f;
        helicopterScale = 0f;
        bigGuyScale = 0f;
        fatGuyScale = 0f;
        smallGuyScale = 0f;
        humanTurretScale = 0f;
        bombThrowerPlaneScale = 0f;
        smasherPlaneScale = 0f;
        policeJeepScale = 0f;
        truckScale = 0f;
        bugBossScale = 0f;
        jumBossScale = 0f;
        jumBossWaveScale = 0f;
        motherSpawnerBossScale = 0f;
        smallBugBotScale = 0f;
        robotWithShieldScale = 0f;
        tank1Scale = 0f;
        tank2Scale = 0f;
        tank3Scale = 0f;
        tank4Scale = 0f;
        tank5Scale = 0f;
        jellyFishScale = 0f;
        submarine1Scale = 0f;
        submarine2Scale = 0f;
        submarine3Scale = 0f;
        parachuteScale = 0f;
        powerUpScale = 0f;
        waveCompleteScale = 0f;
        playerScale = 0f;
        ninjaRoboScale = 0f;
        aerialAIScale = 0f;
        mothertankBossScale = 0f;
        smasherScale = 0f;
        dancingBotScale = 0f;
        crawlerScale = 0f;
        switchScale = 0f;
        giantRoboBossScale = 0f;
        wallTurretScale = 0f;
        waterMineScale = 0f;
        sensorBombScale = 0f;
        motherbotScale = 0f;
        runningBombScale = 0f;
        antBossScale = 0f;
        airStrikePlaneScale = 0f;
        explosiveObjectScale = 0f;
        armyTruckScale = 0f;
        playerDroneScale = 0f;
        directionScale = 0f;
        laserNodeScale = 0f;
        platformScale = 0f;
        collapsingPlatformScale = 0f;
        raftPlatformScale = 0f;
        machineGunScale = 0f;
        crawlerBotScale = 0f;
        directionPointerScale = 0f;
        wallCrawlerBossScale = 0f;
        formationAttackScale = 0f;
        ariesBossScale = 0f;
        scorpioBossScale = 0f;
        sagittariusBossScale = 0f;
        geminiBossScale = 0f;
        zodiacBossScale = 0f;
        wallMachineBossScale = 0f;
        wallMachineBossSpawnerScale = 0f;
        wallMachineBossWeakSpotScale = 0f;
        komodoBossScale = 0f;
        dropPodScale = 0f;

        armyTruckAnim = null;
        enemyFormationAnim = null;
        directionAnim = null;
        directionArrowBitmap = null;
        formationBitmap = null;
        waterSurfaceBitmap = null;
        waterDepthBitmap = null;
        ripplesBitmap = null;
        splashBitmap = null;
        foamBitmap = null;
        bubblesBitmap = null;
        seaweedBitmap = null;
        sandBitmap = null;
        coinBitmap = null;
        viewLevelSelectAnim = null;
        gemBitmap = null;
        whiteFont = null;
        usdIcon = null;
        rcIcon = null;
        pcIcon = null;
        timeIcon = null;
        cashIconBitmap = null;
        gemIconBitmap = null;
        keyIconBitmap = null;
        energyIconBitmap = null;
        ticketIconBitmap = null;
        pauseSkeletonAnim = null;
        tutorialSceneScale = 0f;
        tutorialPanelScale = 0f;
        // Reset to 1 rather than 0, matching its field initializer.
        viewLevelSelectScale = 1f;

        laserBeamFrames = null;
        laserBeamAltFrames = null;
        playerSkeletonAnim = null;
        coneAnim = null;
        hoverBeamAnim = null;
        cutterAnim = null;
        rocketLaunchAnim = null;
        lanceAnim = null;
        crossbowAnim = null;
        bombThrowAnim = null;
        arrowAnim = null;
        lanternAnim = null;
        bossHealthAnim = null;
        bossAnim = null;
        cannonAnim = null;
        turretAnim = null;
        rocketAnim = null;
        mothershipAnim = null;
        missileAnim = null;
        hoverAnim = null;
        crawlerAnim = null;
        tankAnim = null;
        cannonBulletAnim = null;
        cannonDropAnim = null;
        bulletTrailAnim = null;
        missileLaunchAnim = null;
        bombAnim = null;
        pulseAnim = null;
        orbitAnim = null;
        spareAnim = null;
        spinAnim = null;
        targetAnim = null;
        beaconAnim = null;
        dashAnim = null;
        landMineAnim = null;
        shockwaveAnim = null;
        bulletFlashAnim = null;
        enemyBulletAnim = null;
        enemyBulletAltAnim = null;
        fireVfxAnim = null;
        additiveVfxAnim = null;
        vfxAnim = null;
        powerUpAnim = null;
        jellyFishAnim = null;
        submarine1Anim = null;
        submarine2Anim = null;
        waterMineAnim = null;
        submarine3Anim = null;
        sensorBombAnim = null;
        bugBossAnim = null;
        jumBossAnim = null;
        jumBossWaveAnim = null;
        ninjaRoboAnim = null;
        motherSpawnerBossAnim = null;
        mothertankBossAnim = null;
        aerialAIAnim = null;
        motherbotAnim = null;
        switchAnim = null;
        bulletBitmap = null;
        bulletGlowBitmap = null;
        muzzleFlashBitmap = null;
        shellBitmap = null;
        casingBitmap = null;
        heavyDroneAnim = null;
        chaserDroneAnim = null;
        mgDroneAnim = null;
        mgDroneAlternateAnim = null;
        bigGuyAnim = null;
        fatGuyAnim = null;
        smallGuyAnim = null;
        humanTurretAnim = null;
        bombThrowerPlaneAnim = null;
        smasherPlaneAnim = null;
        flyingBot1Anim = null;
        flyingBot2Anim = null;
        wallTurretAnim = null;
        tank1Anim = null;
        tank2Anim = null;
        tank3Anim = null;
        tank4Anim = null;
        tank5Anim = null;
        policeJeepAnim = null;
        truckAnim = null;
        helicopterAnim = null;
        laserNodeAnim = null;
        sideFrames = null;
        bulletFrames = null;
        parachuteAnim = null;
        airstrikerAnim = null;
        robotWithShieldAnim = null;
        tutorialPanelAnim = null;
        tutorialSceneAnim = null;
        // An empty map instead of null, so code that calls containsKey or get on scaleConfig
        // afterwards does not hit a NullPointerException.
        scaleConfig = new BoosterMap();

        bulletsScale = 0f;
        vfxScale = 0f;
        flyingBot1Scale = 0f;
        flyingBot2Scale = 0f;
        helicopterScale = 0f;
        bigGuyScale = 0f;
        fatGuyScale = 0f;
        smallGuyScale = 0f;
        humanTurretScale = 0f;
        bombThrowerPlaneScale = 0f;
        smasherPlaneScale = 0f;
        policeJeepScale = 0f;
        bugBossScale = 0f;
        jumBossScale = 0f;
        jumBossWaveScale = 0f;
        motherSpawnerBossScale = 0f;
        smallBugBotScale = 0f;
        robotWithShieldScale = 0f;
        tank1Scale = 0f;
        tank2Scale = 0f;
        tank3Scale = 0f;
        tank4Scale = 0f;
        tank5Scale = 0f;
        jellyFishScale = 0f;
        submarine1Scale = 0f;
        submarine2Scale = 0f;
        submarine3Scale = 0f;
        parachuteScale = 0f;
        powerUpScale = 0f;
        playerScale = 0f;
        ninjaRoboScale = 0f;
        aerialAIScale = 0f;
        mothertankBossScale = 0f;
        smasherScale = 0f;
        dancingBotScale = 0f;
        crawlerScale = 0f;
        switchScale = 0f;
        giantRoboBossScale = 0f;
        wallTurretScale = 0f;
        waterMineScale = 0f;
        sensorBombScale = 0f;
        motherbotScale = 0f;
        runningBombScale = 0f;
        antBossScale = 0f;
        airStrikePlaneScale = 0f;
        explosiveObjectScale = 0f;
        armyTruckScale = 0f;
        playerDroneScale = 0f;
        directionScale = 0f;
        laserNodeScale = 0f;
        platformScale = 0f;
        collapsingPlatformScale = 0f;
        raftPlatformScale = 0f;
        machineGunScale = 0f;
        crawlerBotScale = 0f;
        directionPointerScale = 0f;
        wallCrawlerBossScale = 0f;
        formationAttackScale = 0f;
        ariesBossScale = 0f;
        scorpioBossScale = 0f;
        sagittariusBossScale = 0f;
        geminiBossScale = 0f;
        zodiacBossScale = 0f;
        wallMachineBossScale = 0f;
        wallMachineBossSpawnerScale = 0f;
        wallMachineBossWeakSpotScale = 0f;
        komodoBossScale = 0f;
        dropPodScale = 0f;

        armyTruckAnim = null;
        directionAnim = null;
        directionArrowBitmap = null;
        formationBitmap = null;
        waterSurfaceBitmap = null;
        waterDepthBitmap = null;
        ripplesBitmap = null;
        splashBitmap = null;
        foamBitmap = null;
        bubblesBitmap = null;
        seaweedBitmap = null;
        sandBitmap = null;
        coinBitmap = null;
        viewLevelSelectAnim = null;
        gemBitmap = null;
        whiteFont = null;
        usdIcon = null;
        rcIcon = null;
        pcIcon = null;
        timeIcon = null;
        cashIconBitmap = null;
        gemIconBitmap = null;
        keyIconBitmap = null;
        energyIconBitmap = null;
        ticketIconBitmap = null;
        pauseSkeletonAnim = null;
        tutorialSceneScale = 0f;
        tutorialPanelScale = 0f;
        viewLevelSelectScale = 1f;

        laserBeamFrames = null;
        laserBeamAltFrames = null;
        playerSkeletonAnim = null;
        coneAnim = null;
        hoverBeamAnim = null;
        cutterAnim = null;
        rocketLaunchAnim = null;
        lanceAnim = null;
        crossbowAnim = null;
        bombThrowAnim = null;
        arrowAnim = null;
        lanternAnim = null;
        bossHealthAnim = null;
        bossAnim = null;
        cannonAnim = null;
        turretAnim = null;
        rocketAnim = null;
        mothershipAnim = null;
        missileAnim = null;
        hoverAnim = null;
        crawlerAnim = null;
        tankAnim = null;
        cannonBulletAnim = null;
        cannonDropAnim = null;
        bulletTrailAnim = null;
        missileLaunchAnim = null;
        bombAnim = null;
        pulseAnim = null;
        orbitAnim = null;
        spareAnim = null;
        spinAnim = null;
        targetAnim = null;
        beaconAnim = null;
        dashAnim = null;
        landMineAnim = null;
        shockwaveAnim = null;
        bulletFlashAnim = null;
        enemyBulletAnim = null;
        enemyBulletAltAnim = null;
        fireVfxAnim = null;
        additiveVfxAnim = null;
        vfxAnim = null;
        powerUpAnim = null;
        jellyFishAnim = null;
        submarine1Anim = null;
        submarine2Anim = null;
        waterMineAnim = null;
        submarine3Anim = null;
        sensorBombAnim = null;
        bugBossAnim = null;
        jumBossAnim = null;
        jumBossWaveAnim = null;
        ninjaRoboAnim = null;
        motherSpawnerBossAnim = null;
        mothertankBossAnim = null;
        aerialAIAnim = null;
        motherbotAnim = null;
        switchAnim = null;
        bulletBitmap = null;
        bulletGlowBitmap = null;
        muzzleFlashBitmap = null;
        shellBitmap = null;
        casingBitmap = null;
        heavyDroneAnim = null;
        chaserDroneAnim = null;
        mgDroneAnim = null;
        mgDroneAlternateAnim = null;
        bigGuyAnim = null;
        fatGuyAnim = null;
        smallGuyAnim = null;
        humanTurretAnim = null;
        bombThrowerPlaneAnim = null;
        smasherPlaneAnim = null;
        flyingBot1Anim = null;
        flyingBot2Anim = null;
        wallTurretAnim = null;
        tank1Anim = null;
        tank2Anim = null;
        tank3Anim = null;
        tank4Anim = null;
        tank5Anim = null;
        policeJeepAnim = null;
        truckAnim = null;
        helicopterAnim = null;
        laserNodeAnim = null;
        sideFrames = null;
        bulletFrames = null;
        parachuteAnim = null;
        airstrikerAnim = null;
        robotWithShieldAnim = null;
        tutorialPanelAnim = null;
        tutorialSceneAnim = null;
        scaleConfig = new BoosterMap();

        bulletsScale = 0f;
        vfxScale = 0f;
        flyingBot1Scale = 0f;
        flyingBot2Scale = 0f;
        helicopterScale = 0f;
        bigGuyScale = 0f;
        fatGuyScale = 0f;
        smallGuyScale = 0f;
        humanTurretScale = 0f;
        bombThrowerPlaneScale = 0f;
        smasherPlaneScale = 0f;
        policeJeepScale = 0f;
        bugBossScale = 0f;
        jumBossScale = 0f;
        jumBossWaveScale = 0f;
        motherSpawnerBossScale = 0f;
        smallBugBotScale = 0f;
        robotWithShieldScale = 0f;
        tank1Scale = 0f;
        tank2Scale = 0f;
        tank3Scale = 0f;
        tank4Scale = 0f;
        tank5Scale = 0f;
        jellyFishScale = 0f;
        submarine1Scale = 0f;
        submarine2Scale = 0f;
        submarine3Scale = 0f;
        parachuteScale = 0f;
        powerUpScale = 0f;
        playerScale = 0f;
        ninjaRoboScale = 0f;
        aerialAIScale = 0f;
        mothertankBossScale = 0f;
        smasherScale = 0f;
        dancingBotScale = 0f;
        crawlerScale = 0f;
        switchScale = 0f;
        giantRoboBossScale = 0f;
        wallTurretScale = 0f;
        waterMineScale = 0f;
        sensorBombScale = 0f;
        motherbotScale = 0f;
        runningBombScale = 0f;
        antBossScale = 0f;
        airStrikePlaneScale = 0f;
        explosiveObjectScale = 0f;
        armyTruckScale = 0f;
        playerDroneScale = 0f;
        directionScale = 0f;
        laserNodeScale = 0f;
        platformScale = 0f;
        collapsingPlatformScale = 0f;
        raftPlatformScale = 0f;
        machineGunScale = 0f;
        crawlerBotScale = 0f;
        directionPointerScale = 0f;
        wallCrawlerBossScale = 0f;
        formationAttackScale = 0f;
        ariesBossScale = 0f;
        scorpioBossScale = 0f;
        sagittariusBossScale = 0f;
        geminiBossScale = 0f;
        zodiacBossScale = 0f;
        wallMachineBossScale = 0f;
        wallMachineBossSpawnerScale = 0f;
        wallMachineBossWeakSpotScale = 0f;
        komodoBossScale = 0f;
        dropPodScale = 0f;

        armyTruckAnim = null;
        directionAnim = null;
        directionArrowBitmap = null;
        formationBitmap = null;
        waterSurfaceBitmap = null;
        waterDepthBitmap = null;
        ripplesBitmap = null;
        splashBitmap = null;
        foamBitmap = null;
        bubblesBitmap = null;
        seaweedBitmap = null;
        sandBitmap = null;
        coinBitmap = null;
        viewLevelSelectAnim = null;
        gemBitmap = null;
        whiteFont = null;
        usdIcon = null;
        rcIcon = null;
        pcIcon = null;
        timeIcon = null;
        cashIconBitmap = null;
        gemIconBitmap = null;
        keyIconBitmap = null;
        // PermanenceManager.reset() runs in the middle of the resets. Any asset fields it depends
        // on have already been cleared by this point.
        PermanenceManager.reset();
        energyIconBitmap = null;
        ticketIconBitmap = null;
        pauseSkeletonAnim = null;
        tutorialSceneScale = 0f;
        tutorialPanelScale = 0f;
        viewLevelSelectScale = 1f;

        laserBeamFrames = null;
        laserBeamAltFrames = null;
        playerSkeletonAnim = null;
        coneAnim = null;
        hoverBeamAnim = null;
        cutterAnim = null;
        lanceAnim = null;
        crossbowAnim = null;
        rocketLaunchAnim = null;
        turretAnim = null;
        rocketAnim = null;
        mothershipAnim = null;
        missileAnim = null;
        hoverAnim = null;
        crawlerAnim = null;
        tankAnim = null;
        cannonBulletAnim = null;
        cannonDropAnim = null;
        bulletTrailAnim = null;
        missileLaunchAnim = null;
        bombAnim = null;
        pulseAnim = null;
        orbitAnim = null;
        spareAnim = null;
        spinAnim = null;
        targetAnim = null;
        beaconAnim = null;
        dashAnim = null;
        landMineAnim = null;
        shockwaveAnim = null;
        bulletFlashAnim = null;
        enemyBulletAnim = null;
        enemyBulletAltAnim = null;
        fireVfxAnim = null;
        additiveVfxAnim = null;
        vfxAnim = null;
        powerUpAnim = null;
        jellyFishAnim = null;
        submarine1Anim = null;
        submarine2Anim = null;
        waterMineAnim = null;
        submarine3Anim = null;
        sensorBombAnim = null;
        bugBossAnim = null;
        jumBossAnim = null;
        jumBossWaveAnim = null;
        ninjaRoboAnim = null;
        motherSpawnerBossAnim = null;
        mothertankBossAnim = null;
        aerialAIAnim = null;
        motherbotAnim = null;
        switchAnim = null;
        bulletBitmap = null;
        bulletGlowBitmap = null;
        muzzleFlashBitmap = null;
        shellBitmap = null;
        casingBitmap = null;
        heavyDroneAnim = null;
        chaserDroneAnim = null;
        mgDroneAnim = null;
        mgDroneAlternateAnim = null;
        bigGuyAnim = null;
        fatGuyAnim = null;
        smallGuyAnim = null;
        humanTurretAnim = null;
        bombThrowerPlaneAnim = null;
        smasherPlaneAnim = null;
        flyingBot1Anim = null;
        flyingBot2Anim = null;
        shotGunBulletAnim = null;
        wallTurretAnim = null;
        tank1Anim = null;
        tank2Anim = null;
        tank3Anim = null;
        tank4Anim = null;
        tank5Anim = null;
        policeJeepAnim = null;
        truckAnim = null;
        helicopterAnim = null;
        laserNodeAnim = null;
        sideFrames = null;
        bulletFrames = null;
        parachuteAnim = null;
        airstrikerAnim = null;
        robotWithShieldAnim = null;
        tutorialPanelAnim = null;
        tutorialSceneAnim = null;
        scaleConfig = new BoosterMap();

        bulletsScale = 0f;
        vfxScale = 0f;
        flyingBot1Scale = 0f;
        flyingBot2Scale = 0f;
        helicopterScale = 0f;
        bigGuyScale = 0f;
        fatGuyScale = 0f;
        smallGuyScale = 0f;
        humanTurretScale = 0f;
        bombThrowerPlaneScale = 0f;
        smasherPlaneScale = 0f;
        policeJeepScale = 0f;
        bugBossScale = 0f;
        waveCompleteScale = 0f;
        jumBossScale = 0f;
        jumBossWaveScale = 0f;
        motherSpawnerBossScale = 0f;
        smallBugBotScale = 0f;
        robotWithShieldScale = 0f;
        tank1Scale = 0f;
        tank2Scale = 0f;
        tank3Scale = 0f;
        tank4Scale = 0f;
        tank5Scale = 0f;
        jellyFishScale = 0f;
        submarine1Scale = 0f;
        submarine2Scale = 0f;
        submarine3Scale = 0f;
        parachuteScale = 0f;
        powerUpScale = 0f;
        playerScale = 0f;
        ninjaRoboScale = 0f;
        aerialAIScale = 0f;
        mothertankBossScale = 0f;
        smasherScale = 0f;
        dancingBotScale = 0f;
        crawlerScale = 0f;
        switchScale = 0f;
        giantRoboBossScale = 0f;
        wallTurretScale = 0f;
        waterMineScale = 0f;
        sensorBombScale = 0f;
        motherbotScale = 0f;
        runningBombScale = 0f;
        antBossScale = 0f;
        airStrikePlaneScale = 0f;
        explosiveObjectScale = 0f;
        armyTruckScale = 0f;
        playerDroneScale = 0f;
        directionScale = 0f;
        laserNodeScale = 0f;
        platformScale = 0f;
        collapsingPlatformScale = 0f;
        raftPlatformScale = 0f;
        machineGunScale = 0f;
        crawlerBotScale = 0f;
        directionPointerScale = 0f;
        wallCrawlerBossScale = 0f;
        formationAttackScale = 0f;
        ariesBossScale = 0f;
        scorpioBossScale = 0f;
        sagittariusBossScale = 0f;
        geminiBossScale = 0f;
        zodiacBossScale = 0f;
        wallMachineBossScale = 0f;
        wallMachineBossSpawnerScale = 0f;
        wallMachineBossWeakSpotScale = 0f;
        komodoBossScale = 0f;
        dropPodScale = 0f;

        armyTruckAnim = null;
        directionAnim = null;
        directionArrowBitmap = null;
        formationBitmap = null;
        waterSurfaceBitmap = null;
        waterDepthBitmap = null;
        ripplesBitmap = null;
        splashBitmap = null;
        foamBitmap = null;
        bubblesBitmap = null;
        seaweedBitmap = null;
        sandBitmap = null;
        coinBitmap = null;
        viewLevelSelectAnim = null;
        gemBitmap = null;
        whiteFont = null;
        usdIcon = null;
        rcIcon = null;
        pcIcon = null;
        timeIcon = null;
        cashIconBitmap = null;
        gemIconBitmap = null;
        tutorialSceneScale = 0f;
        tutorialPanelScale = 0f;
        keyIconBitmap = null;
        energyIconBitmap = null;
        ticketIconBitmap = null;
        pauseSkeletonAnim = null;
        bossRushBitmap = null;
        levelSelectBitmap = null;
    }

    public static void loadShootAnims() {
        if (shootAnim == null) {
            shootAnim = new SkinSettings("Images/shootAnims/", 1.0f);
        }
    }

    /**
     * All the work happens in EmptyHandler.handle, called with this class object, null and true.
     * What gets reset is decided by that method.
     */
    public static void resetStaticFields() {
        EmptyHandler.handle(GameAssets.class, null, true);
    }

    /**
     * Uses shotGunBulletScale, which loadScales reads from the key of the same name.
     */
    public static void loadShotGunBullets() {
        if (shotGunBulletAnim == null)
            shotGunBulletAnim = new SkinSettings("Images/GameObjects/Bullets/shotGunBullets", shotGunBulletScale);
    }

    //---Unload Methods
    public static void unloadCloudSync() {
        // Disposes and then sets the field to null, so loadCloudSync builds it again next time.
        // unloadAll calls this first.
        if (cloudSyncAnim != null) {
            cloudSyncAnim.dispose();
        }
        cloudSyncAnim = null;
    }

    /**
     * Fixed scale of 1, not taken from the CSV. unloadAll disposes the skeleton and clears the
     * field, while clearReferences only clears it.
     */
    public static void loadSideMission() {
        if (sideMissionAnim == null) {
            sideMissionAnim = new SkinSettings("Images/GUI/SideMission/", 1.0f);
        }
    }

    /**
     * Maps a booster name to its cooldown bitmap. For example, "magnet" returns
     * magnetCooldownBitmap, while an unknown name such as "nitro" returns halfCircleBitmap. The
     * result is null unless the matching loader has run, and a null name makes the String switch
     * throw NullPointerException.
     */
    public static Bitmap getBoosterCooldownBitmap(String boosterName) {
        switch (boosterName) {
            case "magnet":
                return magnetCooldownBitmap;
            case "shield":
                return shieldCooldownBitmap;
            case "airstrike":
                return airstrikeCooldownBitmap;
            case "laser":
                return laserCooldownBitmap;
            case "chaserDrone":
                return chaserDroneCooldownBitmap;
            case "rocketLauncherDrone":
                return rocketLauncherDroneCooldownBitmap;
            case "machineGunDrone":
                return machineGunDroneCooldownBitmap;
            case "autoHealDrone":
                return autoHealDroneCooldownBitmap;
            case "omniDrone":
                return omniDroneCooldownBitmap;
        }
        return halfCircleBitmap;
    }

    /**
     * No null check: every call builds both skin-select skeletons again. No unload method in this
     * class disposes them.
     */
    public static void loadSkinSelect() {
        shipSelectAnim = new SkinSettings("Images/GUI/SkinSelect/shipSelectScreen_skeleton", 1f);
        planeSelectorAnim = new SkinSettings("Images/GUI/SkinSelect/planeSelector_skeleton", 1f);
    }

    /**
     * Same lookup as getBoosterCooldownBitmap, but over the HUD bitmaps from
     * loadBoosterHudBitmaps, with halfCircleBitmap for names not listed.
     */
    public static Bitmap getBoosterHudBitmap(String boosterName) {
        switch (boosterName) {
            case "magnet":
                return magnetHudBitmap;
            case "shield":
                return shieldHudBitmap;
            case "airstrike":
                return airstrikeHudBitmap;
            case "laser":
                return laserHudBitmap;
            case "chaserDrone":
                return chaserDroneHudAltBitmap;
            case "machineGunDrone":
                return chaserDroneHudBitmap;
            case "rocketLauncherDrone":
                return rocketLauncherDroneHudBitmap;
            case "autoHealDrone":
                return autoHealDroneHudBitmap;
            case "omniDrone":
                return omniDroneHudBitmap;
        }
        return halfCircleBitmap;
    }

    /**
     * The scale is chosen before the null check, so gui matters only on the call that actually
     * builds the skeleton. A later call with the other flag reuses the first scale until the field
     * is cleared.
     */
    public static void loadSmokeVfx(boolean gui) {
        float scale = vfxScale;
        if (gui) {
            scale = vfxScaleGUI;
        }
        if (smokeVfxAnim == null) {
            smokeVfxAnim = new SkinSettings("Images/GameObjects/SmokeVFX/", scale);
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.restorePacking();
    }

    // Recursively adds the paths of all png files below dir
    public static void collectPngPaths(FileHandle dir, BoosterList filePaths, boolean fullPath) {
        // Entries whose m() is true are descended into with the same list and flag. Other entries
        // are kept when k() contains "png" anywhere in it, which is a substring test rather than a
        // suffix test.
        for (FileHandle entry : dir.o()) {
            if (entry.m()) {
                collectPngPaths(entry, filePaths, fullPath);
            } else if (entry.k().contains("png")) {
                // fullPath chooses which form of the entry is recorded: v() when true, u() when
                // false.
                if (fullPath) {
                    filePaths.add(entry.v());
                } else {
                    filePaths.add(entry.u());
                }
            }
        }
    }

    // LOADER METHODS
    public static void loadSwitch() {
        // Uses switchScale from the CSV key "switchScale". The field stays loaded until unloadAll
        // or clearReferences drops it.
        if (switchAnim == null) {
            switchAnim = new SkinSettings("Images/GameObjects/Switch/", switchScale);
        }
    }

    /**
     * The scale is picked from gui first. The folder is then chosen the same way loadLasers
     * chooses its: the bundle name plus "/AdditiveVFX/", or the level path prefix when
     * folderByLevel knows the level, or Images/GameObjects/AdditiveVFX/ for levels outside both
     * bundle rules.
     */
    public static void loadAdditiveVfx(boolean gui) {
        float scale = vfxScale;
        if (gui) {
            scale = vfxScaleGUI;
        }
        if (additiveVfxAnim == null) {
            String path = "Images/GameObjects/AdditiveVFX/";
            if ((LevelManifest.hasManifest(LevelManager.getCurrentLevel().getLevelName()) && LevelBundleCache.getCachedBundleName(LevelManager.getCurrentLevel().getLevelName()) == null) || LevelBundleCache.folderByLevel.containsKey(LevelManager.getCurrentLevel().getLevelName())) {
                String key = LevelBundleCache.getBundleNameForLevel(LevelManager.getCurrentLevel().getLevelName()) + "/AdditiveVFX/";
                if (LevelBundleCache.folderByLevel.containsKey(LevelManager.getCurrentLevel().getLevelName())) {
                    String levelPath = LevelManager.getCurrentLevel().getFilePath();
                    // For example, level file path "packA/stage3.lvl" gives "packA/AdditiveVFX/".
                    // The level path must contain a slash.
                    key = levelPath.substring(0, levelPath.indexOf("/")) + "/AdditiveVFX/";
                }
                if (AssetBundleManager.getBundleFile(key).j()) {
                    additiveVfxAnim = new SkinSettings(key, scale);
                }
            } else {
                additiveVfxAnim = new SkinSettings(path, scale);
            }
        }
    }

    public static void loadSlowMo() {
        if (slowMoAnim == null) {
            slowMoAnim = new SkinSettings("Images/GUI/GamePlayView/slowMo", 0.67f);
        }
    }

    /**
     * Uses airStrikePlaneScale. unloadAll disposes the skeleton and clears the field, which lets
     * this method load it again.
     */
    public static void loadAirstriker() {
        if (airstrikerAnim == null) {
            airstrikerAnim = new SkinSettings("Images/GameObjects/airstriker", airStrikePlaneScale);
        }
    }

    /**
     * No null check: every call reloads both arrays. If the arms load succeeds and the trail load
     * throws, armFrames is new while trailFrames keeps its old value. The exception is printed
     * only when GameBootstrap.debugLogging is set.
     */
    public static void loadTrailFrames() {
        try {
            armFrames = SpriteFrame.load("Images/GameObjects/Trail/arms");
            trailFrames = SpriteFrame.load("Images/GameObjects/Trail/trail");
        } catch (IOException e) {
            if (GameBootstrap.debugLogging) {
                e.printStackTrace();
            }
        }
    }

    public static void loadBombSite() {
        if (bombSiteAnim == null) {
            bombSiteAnim = new SkinSettings("Images/GameObjects/BombSite", bombSiteScale);
        }
    }

    public static void loadTrail() {
        if (shieldAnim == null) {
            shieldAnim = new SkinSettings("Images/GameObjects/Trail/", 1.0f);
        }
    }

    /**
     * All eighteen HUD and cooldown bitmaps are created under the single check on laserHudBitmap.
     * unloadAll disposes and nulls each one, which re-arms this check.
     */
    public static void loadBoosterHudBitmaps() {
        if (laserHudBitmap == null) {
            laserHudBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/laser");
            airstrikeHudBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/airstrike");
            magnetHudBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/magnet");
            shieldHudBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/shield");
            autoHealDroneHudBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/autoHealDrone");
            chaserDroneHudBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/chaserDrone");
            rocketLauncherDroneHudBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/rocketLauncherDrone");
            chaserDroneHudAltBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/chaserDrone");
            omniDroneHudBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/omniDrone");

            laserCooldownBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/laserCooldown");
            airstrikeCooldownBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/airstrikeCooldown");
            magnetCooldownBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/magnetCooldown");
            shieldCooldownBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/shieldCooldown");
            autoHealDroneCooldownBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/autoHealDroneCooldown");
            machineGunDroneCooldownBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/chaserDroneCooldown");
            rocketLauncherDroneCooldownBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/rocketLauncherDroneCooldown");
            chaserDroneCooldownBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/chaserDroneCooldown");
            omniDroneCooldownBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/omniDroneCooldown");
        }
    }

    /**
     * Uses tutorialPanelScale, which loadScales reads from the key of the same name.
     */
    public static void loadTutorialPanel() {
        if (tutorialPanelAnim == null) {
            tutorialPanelAnim = new SkinSettings("Images/GUI/Tutorial/Panel/", tutorialPanelScale);
        }
    }

    /**
     * The two booster skeletons are checked separately: the small one at a fixed 0.3 and its
     * screen at 1.
     */
    public static void loadBoosters() {
        if (boosterAnim == null) {
            boosterAnim = new SkinSettings("Images/GUI/Boosters", 0.3f);
        }
        if (boosterScreenAnim == null) {
            boosterScreenAnim = new SkinSettings("Images/GUI/Boosters/screen", 1f);
        }
    }

    public static void loadTutorialScene() {
        if (tutorialSceneAnim == null) {
            tutorialSceneAnim = new SkinSettings("Images/GUI/Tutorial/Scene/", tutorialSceneScale);
        }
    }

    /**
     * No null checks: each call replaces all five objects. unloadBoosterAssets is its counterpart
     * and is also run at the start of clearReferences. Fields this method overwrites are not
     * disposed first.
     */
    public static void loadBoosterAssets() {
        boosterConfig = new ConfigrationAttributes("Configs/GameObjects/Booster.csv");
        airStrikeAnim = new SkinSettings("Images/GameObjects/AirStrike/", 1f);
        boostersAnim = new SkinSettings("Images/GameObjects/Boosters/", 1f);
        generalVfxAnim = new SkinSettings("Images/GameObjects/VFX/", 1f);
        generalDroneAnim = new SkinSettings("Images/GameObjects/Drone/", 0.2f);
    }

    /**
     * The scale is fixed by whichever call first builds vfxAnim, just as in loadSmokeVfx.
     */
    public static void loadVfx(boolean gui) {
        float scale = vfxScale;
        if (gui) {
            scale = vfxScaleGUI;
        }
        if (vfxAnim == null) {
            vfxAnim = new SkinSettings("Images/GameObjects/VFX/", scale);
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.restorePacking();
    }

    /**
     * Rebuilds both enemy bullet skeletons on every call, at bulletsScale. The level's
     * enemyBulletFolder replaces the default folder name only on the non-bundle branch. For
     * example, "redShots" gives "Images/GameObjects/Bullets/redShots/". A current level must
     * exist.
     */
    public static void loadEnemyBullets(boolean gui) {
        String fileName = "enemyBullets";
        if (LevelManager.getCurrentLevel().enemyBulletFolder != null)
            fileName = LevelManager.getCurrentLevel().enemyBulletFolder;

        // The bundle branch uses only the manifest rule: a manifest exists and there is no cached
        // bundle name. folderByLevel is not consulted. Inside it, both skeletons come from the
        // same bundle folder when getBundleFile(key).j() is true.
        if ((LevelManifest.hasManifest(LevelManager.getCurrentLevel().getLevelName()) && LevelBundleCache.getCachedBundleName(LevelManager.getCurrentLevel().getLevelName()) == null)) {
            String key = LevelBundleCache.getBundleNameForLevel(LevelManager.getCurrentLevel().getLevelName()) + "/enemyBullets";
            if (AssetBundleManager.getBundleFile(key).j()) {
                enemyBulletAnim = new SkinSettings(key, bulletsScale);
                enemyBulletAltAnim = new SkinSettings(key, bulletsScale);
            } else {
                enemyBulletAnim = new SkinSettings("Images/GameObjects/Bullets/enemyBullets", bulletsScale);
                enemyBulletAltAnim = new SkinSettings("Images/GameObjects/Bullets/enemyBullets/", bulletsScale);
            }
        } else {
            enemyBulletAnim = new SkinSettings("Images/GameObjects/Bullets/" + fileName + "/", bulletsScale);
            enemyBulletAltAnim = new SkinSettings("Images/GameObjects/Bullets/enemyBullets/", bulletsScale);
        }
        // Beam frames load when either laserBeamFrames or sideFrames is null. The trails package
        // is loaded before the frames, with packing set to NONE.
        if (laserBeamFrames == null || sideFrames == null) {
            try {
                Bitmap.setPacking(Bitmap.Packing.NONE);
                Bitmap.loadPackage("Images/trails/package");
                laserBeamFrames = SpriteFrame.load("Images/lasers/animated/laserBeam/laserBeam");
                Bitmap.restorePacking();
            } catch (IOException e) {
                // restorePacking is called on the failure path too, so an IOException does not
                // leave packing at NONE.
                Bitmap.restorePacking();
                if (GameBootstrap.debugLogging) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void loadWarningScreen() {
        if (warningScreenAnim == null) {
            warningScreenAnim = new SkinSettings("Images/GUI/GamePlayView/warningScreen", 1f);
        }
    }

    /**
     * Uses playerDroneScale, shared with the heavy and machine gun drones.
     */
    public static void loadChaserDrone() {
        if (chaserDroneAnim == null) {
            chaserDroneAnim = new SkinSettings("Images/GameObjects/Player/Drones/Chaser", playerDroneScale);
        }
    }

    /**
     * Uses waveCompleteScale. The skeleton stays loaded until unloadAll or clearReferences drops
     * it.
     */
    public static void loadWaveHud() {
        if (waveHudAnim == null) {
            waveHudAnim = new SkinSettings("Images/GUI/GamePlayView/HUD/wave/", waveCompleteScale);
        }
    }

    /**
     * Loaded only while coinFrames is null. On IOException the field stays null, so the next call
     * tries again.
     */
    public static void loadCoinFrames() {
        if (coinFrames == null) {
            try {
                coinFrames = SpriteFrame.load("Images/GameObjects/coinSprites/coin");
            } catch (IOException e) {
                if (GameBootstrap.debugLogging) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * No null check: every call fetches the four icons again from CurrencyIcons and overwrites the
     * fields.
     */
    public static void loadCurrencyIcons() {
        usdIcon = CurrencyIcons.get("USD");
        rcIcon = CurrencyIcons.get("RC");
        pcIcon = CurrencyIcons.get("PC");
        timeIcon = CurrencyIcons.get("time");
    }

    /**
     * Uses directionScale from the CSV. loadGuiAssets calls this as its last loader.
     */
    public static void loadDirection() {
        if (directionAnim == null) {
            directionAnim = new SkinSettings("Images/GameObjects/Direction/", directionScale);
        }
    }

    // Uses the extracted asset bundle copy of the folder when it exists, the internal one otherwise
    public static boolean collectAssetPaths(String path, BoosterList pngPaths, boolean fullPath) {
        // The "assets_bundles_extracted/" copy of the folder is checked first through
        // Gdx.files.i(...).j(). When that is false, the folder is read through Gdx.files.a(path).
        // The found list is appended to pngPaths and not cleared first.
        if (Gdx.files.i("assets_bundles_extracted/" + path).j()) {
            collectPngPaths(Gdx.files.i("assets_bundles_extracted/" + path), pngPaths, fullPath);
        } else {
            collectPngPaths(Gdx.files.a(path), pngPaths, fullPath);
        }

        return false;
    }

    /**
     * Uses armyTruckScale. unloadAll disposes the skeleton, while clearReferences only drops it.
     */
    public static void loadArmyTruck() {
        if (armyTruckAnim == null) {
            armyTruckAnim = new SkinSettings("Images/GameObjects/enemies/armyTruck/", armyTruckScale);
        }
    }

    /**
     * Disposes and nulls the four skeletons from loadBoosterAssets. boosterConfig is left as it
     * is.
     */
    public static void unloadBoosterAssets() {
        if (airStrikeAnim != null) {
            airStrikeAnim.dispose();
        }
        airStrikeAnim = null;
        if (boostersAnim != null) {
            boostersAnim.dispose();
        }
        boostersAnim = null;
        if (generalVfxAnim != null) {
            generalVfxAnim.dispose();
        }
        generalVfxAnim = null;
        if (generalDroneAnim != null) {
            generalDroneAnim.dispose();
        }
        generalDroneAnim = null;
    }

    /**
     * Fixed scale of 1. Both unloadAll and clearReferences clear this field.
     */
    public static void loadEnemyFormation() {
        if (enemyFormationAnim == null) {
            enemyFormationAnim = new SkinSettings("Images/GameObjects/enemyFormation/", 1f);
        }
    }

    /**
     * spriteBitmap acts as the marker for all fifteen. The other fourteen are disposed without
     * their own checks, so they must have been loaded together with it, or a null among them
     * throws NullPointerException.
     */
    public static void unloadEffectBitmaps() {
        if (spriteBitmap != null) {
            spriteBitmap.dispose();
            ballBitmap.dispose();
            embersBitmap.dispose();
            zapBitmap.dispose();
            shatterBitmap.dispose();
            lightBitmap.dispose();
            cloudBitmap.dispose();
            gustBitmap.dispose();
            flameBitmap.dispose();
            bulletHitBitmap.dispose();
            flashArtBitmap.dispose();
            ringFlashBitmap.dispose();
            headBitmap.dispose();
            sparkleBitmap.dispose();
            gunFlashBitmap.dispose();
        }
        spriteBitmap = null;
        ballBitmap = null;
        embersBitmap = null;
        zapBitmap = null;
        shatterBitmap = null;
        lightBitmap = null;
        cloudBitmap = null;
        gustBitmap = null;
        flameBitmap = null;
        bulletHitBitmap = null;
        flashArtBitmap = null;
        ringFlashBitmap = null;
        headBitmap = null;
        sparkleBitmap = null;
        gunFlashBitmap = null;
    }

    /**
     * Uses waterMineScale rather than a separate land mine scale.
     */
    public static void loadLandMines() {
        if (landMineAnim == null) {
            landMineAnim = new SkinSettings("Images/GameObjects/landMines", waterMineScale);
        }
    }

    /**
     * Disposes whichever player skeleton variant is loaded, so that a different air, water or skin
     * variant can be loaded next.
     */
    public static void unloadPlayerSkeleton() {
        if (playerSkeletonAnim != null) {
            playerSkeletonAnim.dispose();
        }
        playerSkeletonAnim = null;
    }

    /**
     * Three possible sources. A level with a manifest and no cached bundle name uses the bundle
     * "entryPath" folder when getBundleFile(key).j() is true, and "entryPath_new" otherwise. Every
     * other level gets the older "entryPath" folder.
     */
    public static void loadEntryPath() {
        if (entryPathAnim == null) {
            if ((LevelManifest.hasManifest(LevelManager.getCurrentLevel().getLevelName()) && LevelBundleCache.getCachedBundleName(LevelManager.getCurrentLevel().getLevelName()) == null)) {
                String key = LevelBundleCache.getBundleNameForLevel(LevelManager.getCurrentLevel().getLevelName()) + "/entryPath";
                if (AssetBundleManager.getBundleFile(key).j()) {
                    entryPathAnim = new SkinSettings(key, 1f);
                } else {
                    entryPathAnim = new SkinSettings("Images/GameObjects/enemies/entryPath_new", 1f);
                }
            } else {
                entryPathAnim = new SkinSettings("Images/GameObjects/enemies/entryPath", 1f);
            }
        }
    }

    /**
     * The first eleven bitmaps are tied to wreckBitmap and must be loaded together with it. Glint,
     * flash and spark may be missing and are checked one by one. All fourteen fields are nulled
     * whether or not anything was disposed.
     */
    public static void unloadMenuBitmaps() {
        if (wreckBitmap != null) {
            wreckBitmap.dispose();
            trailPuffBitmap.dispose();
            chunkBitmap.dispose();
            cinderBitmap.dispose();
            menuTitleBitmap.dispose();
            statusBitmap.dispose();
            cardBitmap.dispose();
            lockBitmap.dispose();
            closeButtonBitmap.dispose();
            menuButtonBitmap.dispose();
            fadeBitmap.dispose();

            if (glintBitmap != null) {
                glintBitmap.dispose();
            }
            if (flashBitmap != null) {
                flashBitmap.dispose();
            }
            if (sparkBitmap != null) {
                sparkBitmap.dispose();
            }
        }
        wreckBitmap = null;
        trailPuffBitmap = null;
        chunkBitmap = null;
        cinderBitmap = null;
        menuTitleBitmap = null;
        statusBitmap = null;
        cardBitmap = null;
        lockBitmap = null;
        closeButtonBitmap = null;
        menuButtonBitmap = null;
        fadeBitmap = null;
        glintBitmap = null;
        flashBitmap = null;
        sparkBitmap = null;
    }

    /**
     * Always uses vfxScale. Unlike the other VFX loaders there is no gui option.
     */
    public static void loadFireVfx() {
        if (fireVfxAnim == null) {
            fireVfxAnim = new SkinSettings("Images/GameObjects/FireVFX/", vfxScale);
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.restorePacking();
    }

    /**
     * Drops the four icon references without disposing them. Use unloadAll to free them.
     */
    public static void clearCurrencyIcons() {
        usdIcon = null;
        rcIcon = null;
        pcIcon = null;
        timeIcon = null;
    }

    public static void loadDefaultFont() {
        defaultFont = GameBootstrap.font2;
    }

    /**
     * Loads with gui false in this order: enemy bullets, VFX, additive VFX, smoke VFX, then
     * booster assets. A current level must exist, because loadEnemyBullets and loadAdditiveVfx
     * read it. bubblesBitmap is recreated on every call.
     */
    public static void loadGameplayAssets() {
        loadEnemyBullets(false);
        loadVfx(false);
        loadAdditiveVfx(false);
        loadSmokeVfx(false);
        loadBoosterAssets();

        bubblesBitmap = new Bitmap("Images/bubbles.png");

        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.restorePacking();
    }

    /**
     * GUI-side set: trail frames, the no-ads bitmap, then bullets and VFX with gui true, fire VFX
     * and direction. The drone bullet bitmap is then created with packing set to NONE. A current
     * level must exist, for the same reason as in loadGameplayAssets.
     */
    public static void loadGuiAssets() {
        loadTrailFrames();
        loadNoAds();
        loadEnemyBullets(true);
        loadVfx(true);
        loadAdditiveVfx(true);
        loadFireVfx();
        loadDirection();

        Bitmap.setPacking(Bitmap.Packing.NONE);

        droneBulletBitmap = new Bitmap("Images/GameObjects/Player/Drones/bullet.png");

        Bitmap.restorePacking();
    }

    /**
     * Packing is set to NONE for the font load and restored afterwards. The font is built only
     * while whiteFont is null. An IOException is printed only when debug logging is on, and
     * whiteFont then stays null.
     */
    public static void loadWhiteFont() {
        Bitmap.setPacking(Bitmap.Packing.NONE);

        try {
            if (whiteFont == null) {
                whiteFont = new BitmapFont("fonts/white/White");
            }
        } catch (IOException e) {
            if (GameBootstrap.debugLogging) {
                e.printStackTrace();
            }
        }

        Bitmap.restorePacking();
    }
}
