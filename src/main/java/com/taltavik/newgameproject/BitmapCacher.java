/*
 * Loads and keeps, in static fields, the images, animated skeletons, sprite frame sequences, laser
 * animations, font and size factors that the game screens draw with. loadScales has to run before
 * any loader that passes a scale field to SkeletonResources or SkeletonBinary, because the loader
 * reads that field once, at the moment it builds. A field still at its default 0 is built in at 0.
 * loadGameplayAssets and loadGuiPreviewAssets call groups of loaders in a set order. getHudBitmap
 * and getCooldownBitmap map a power-up name to one of the cached bitmaps, and disposeAll, resetAll
 * and the smaller dispose methods empty the fields again.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.permanence.BloodSplatter;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.IAPGUIButtonScrollable;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

/**
 * Static cache of bitmaps, skeletons, frame arrays and scales shared across screens. Most loaders
 * build an asset only while its field is null. disposeAll calls dispose on whatever is set and
 * nulls it, while resetAll only drops references. After either one, the next loader call
 * builds the asset again.
 */
public class BitmapCacher {

    /**
     * Frame arrays keyed by the png file name without its extension, filled by loadLaserAssets.
     * Each array is also handed to the FrameAnimation stored under the same key in
     * laserAnimations. disposeAll first deallocates those animations and then disposes these
     * frames.
     */
    public static DictionaryKeyValue<String, SpriteFrame[]> laserFrames;
    /**
     * Null until loadLaserAssets runs. That method uses this field as its only guard, so once it
     * is set none of the laser dictionaries are rebuilt until disposeAll sets it back to null.
     * resetAll does not touch it.
     */
    public static DictionaryKeyValue<String, FrameAnimation> laserAnimations;
    /**
     * Keyed by the last path segment with its extension kept, for example "beam.png". laserFrames
     * and laserAnimations use keys without the extension, so the same name does not look up both
     * kinds of entry.
     */
    public static DictionaryKeyValue<String, Bitmap> anticipationBitmaps;
    /**
     * Holds a single fixed entry, "thunder" mapped to 0.4f, written by loadLaserAssets rather than
     * read from a file. Neither disposeAll nor resetAll clears it.
     */
    public static DictionaryKeyValue<String, Float> thunderDelays;
    /**
     * Holds the last scale file read by loadScales. disposeAll sets it to null; resetAll
     * leaves it as an empty dictionary.
     */
    public static DictionaryKeyValue<String, String> csvValues;

    /**
     * Built from Configs/GameObjects/Booster.csv by loadBoosterAssets on every call, replacing the
     * previous object. No method in this class sets it back to null.
     */
    public static ConfigrationAttributes boosterConfig;

    /**
     * Loaded by loadFonts only while null. disposeAll disposes it, while resetAll only drops the
     * reference. In both cases the next loadFonts call builds a new font.
     */
    public static GameFont gameFont;

    /**
     * These scale fields start at 0 and stay 0 until loadScales finds their key in the scale file.
     * A skeleton built before that call is built at scale 0 and keeps that size until it is nulled
     * and built again.
     */
    public static float bombSiteScale;
    public static float tutorialSceneScale;
    public static float tutorialPanelScale;
    /**
     * This is the only scale with a non-zero default. loadScales never writes it, and
     * resetAll puts it back to 1.0f.
     */
    public static float viewLevelSelectScale = 1.0f;
    /**
     * Set from the file key "bulletsGUIScale". loadBulletAssets(true) uses it in place of
     * bulletsScale for all six bullet skeletons.
     */
    public static float bulletsGuiScale;
    /**
     * Set from the file key "vfxScaleGUI". The vfx, additive vfx and smoke loaders use it only
     * when called with isGui true, and only on the call that finds their skeleton still null.
     */
    public static float vfxGuiScale;
    public static float humanRescueScale;
    public static float shotGunBulletScale;
    public static float bulletsScale;
    public static float vfxScale;
    public static float waveCompleteScale;
    public static float jumBossWaveScale;
    public static float parachuteScale;
    public static float powerUpScale;
    public static float playerScale;
    public static float switchScale;
    public static float waterMineScale;
    public static float airStrikePlaneScale;
    public static float explosiveObjectScale;
    public static float armyTruckScale;
    /**
     * Set from the file key "playerDrone", not "playerDroneScale". The machine gun, chaser and
     * heavy drone loaders read it when they build.
     */
    public static float playerDroneScale;
    public static float directionScale;
    public static float laserNodeScale;
    public static float directionPointerScale;
    public static float formationAttackScale;

    /**
     * Frame arrays set here are disposed and nulled by disposeAll, but only nulled by
     * resetAll.
     */
    public static SpriteFrame[] laserBeamFrames;
    public static SpriteFrame[] armFrames;
    public static SpriteFrame[] trailFrames;
    public static SpriteFrame[] coinFrames;
    public static SpriteFrame[] spareFrames1, spareFrames2, spareFrames3, spareFrames4, spareFrames5, spareFrames6, spareFrames7, spareFrames8;

    /**
     * The three boss rush and level select button bitmaps are loaded together by
     * loadBossRushButtons and disposed one by one at the start of disposeAll.
     */
    public static Bitmap bossRushBitmap;
    public static Bitmap bossRushPressedBitmap;
    public static Bitmap levelSelectBitmap;
    public static Bitmap laserNodeBitmap;
    public static Bitmap submitBitmap;
    public static Bitmap submitPressedBitmap;
    public static Bitmap rateUsBaseBitmap;
    public static Bitmap reviewFullBitmap;
    public static Bitmap reviewEmptyBitmap;
    public static Bitmap noAdsBitmap;
    public static Bitmap redTickBitmap;
    public static Bitmap quickShopCrossBitmap;
    public static Bitmap itemCountIcon;
    /**
     * Loaded by loadSideMission only together with sideMissionSkeleton. Neither disposeAll nor
     * resetAll releases them, so a later reload replaces these references.
     */
    public static Bitmap missionPanelBitmap, statRowBitmap, continueButtonNormal, continueButtonPressed;
    public static Bitmap droneBulletBitmap;
    /**
     * Loaded only together with humanRescueSkeleton. getHudBitmap and getCooldownBitmap return it
     * for any name they don't match, so that fallback is null until loadHumanRescue has run.
     */
    public static Bitmap halfCircleBitmap;
    public static Bitmap bubblesBitmap, smallBarBitmap, smallFillBitmap, smallBarOutlineBitmap, smallHealthBarMarkerBitmap;

    public static Bitmap usdBitmap;
    public static Bitmap rcBitmap;
    public static Bitmap pcBitmap;
    public static Bitmap timeBitmap;

    /**
     * Guard for all eighteen HUD and cooldown bitmaps in loadHudBitmaps. While this one field is
     * null, that method loads every one of them again and replaces whatever the others held.
     * resetAll leaves all eighteen in place.
     */
    public static Bitmap laserHudBitmap;
    public static Bitmap airstrikeHudBitmap;
    public static Bitmap magnetHudBitmap;
    public static Bitmap shieldHudBitmap;
    public static Bitmap autoHealDroneHudBitmap;
    public static Bitmap machineGunDroneHudBitmap;
    public static Bitmap rocketLauncherDroneHudBitmap;
    public static Bitmap chaserDroneHudBitmap;
    public static Bitmap omniHudBitmap;
    public static Bitmap laserCooldownBitmap;
    public static Bitmap airstrikeCooldownBitmap;
    public static Bitmap magnetCooldownBitmap;
    public static Bitmap shieldCooldownBitmap;
    public static Bitmap autoHealDroneCooldownBitmap;
    public static Bitmap machineGunDroneCooldownBitmap;
    public static Bitmap rocketLauncherDroneCooldownBitmap;
    public static Bitmap chaserDroneCooldownBitmap;
    public static Bitmap omniDroneCooldownBitmap;

    /**
     * disposeMiscBitmaps disposes these only when miscBitmap1 is set, and it then expects all
     * fifteen to be set.
     */
    public static Bitmap miscBitmap1, miscBitmap2, miscBitmap3, miscBitmap4, miscBitmap5, miscBitmap6, miscBitmap7, miscBitmap8
            , miscBitmap9, miscBitmap10, miscBitmap11, miscBitmap12, miscBitmap13, miscBitmap14, miscBitmap15;

    /**
     * disposeBitmapGroup disposes these only when groupBitmap1 is set. It then expects the first
     * eleven to be set, while the last three may be null.
     */
    public static Bitmap groupBitmap1, groupBitmap2, groupBitmap3, groupBitmap4, groupBitmap5, groupBitmap6, groupBitmap7
            , groupBitmap8, groupBitmap9, groupBitmap10, groupBitmap11, groupBitmap12, groupBitmap13, groupBitmap14;

    public static Bitmap spareBitmap1, spareBitmap2, spareBitmap3, spareBitmap4, spareBitmap5, spareBitmap6, spareBitmap7, spareBitmap8
            , spareBitmap9, spareBitmap10, spareBitmap11, spareBitmap12, spareBitmap13, spareBitmap14
            , spareBitmap15, spareBitmap16, spareBitmap17, spareBitmap18, spareBitmap19, spareBitmap20
            , spareBitmap21, spareBitmap22, spareBitmap23, spareBitmap24, spareBitmap25, spareBitmap26, spareBitmap27, spareBitmap28, spareBitmap29
            , spareBitmap30, spareBitmap31, spareBitmap32, spareBitmap33, spareBitmap34, spareBitmap35, spareBitmap36;

    public static Bitmap spareBitmap37, spareBitmap38, spareBitmap39, spareBitmap40, spareBitmap41, spareBitmap42, spareBitmap43
            , spareBitmap44, spareBitmap45, spareBitmap46, spareBitmap47, spareBitmap48, spareBitmap49;

    /**
     * Built by loadViewLevelSelectSkeletons on every call, together with paletteSkeleton. Neither
     * field appears in disposeAll or resetAll.
     */
    public static SkeletonResources viewLevelSelectSkeleton;
    public static SkeletonResources paletteSkeleton;
    public static SkeletonResources viewLevelSelectFolderSkeleton;
    public static SkeletonResources crGunSkeleton;
    /**
     * Both are rebuilt on each loadLevelClearAssets call at a fixed 1.0f scale, with no null
     * guard.
     */
    public static SkeletonResources levelClearSkeletonResources, victoryStarSkeletonResources;
    public static SkeletonResources shotGunBulletsSkeleton;
    public static SkeletonResources machineGunDroneSkeleton;
    public static SkeletonResources unlimitedMachineGunDroneSkeleton;
    public static SkeletonResources heavyDroneSkeleton;
    public static SkeletonResources chaserDroneSkeleton;
    public static SkeletonResources markerMissileSkeleton;
    public static SkeletonResources missileIndicatorResources;
    /**
     * Rebuilt by loadBulletAssets on every call. The old object is disposed first, so a reference
     * kept from before the call points at a disposed skeleton.
     */
    public static SkeletonResources customBulletSkeleton, customBulletSecondarySkeleton, grenadeBulletSkeleton, energyWaveSpineData;
    public static SkeletonResources droneSkeleton;
    /**
     * Shared by loadPlayerSkeleton, loadPlayerWaterSkeleton and loadPlayerSkin, each of which
     * builds only while it is null. Whichever of them runs first decides which skin and variant is
     * cached. Call disposePlayerSkeleton before loading a different one.
     */
    public static SkeletonResources playerSkeleton;
    public static SkeletonResources shakeSkeleton;
    public static SkeletonResources shootAnimsSkeleton;
    public static SkeletonResources sideMissionSkeleton;
    public static SkeletonResources warningScreenSkeleton;
    public static SkeletonResources pauseScreenSkeleton;
    public static SkeletonResources patternsSkeleton;
    public static SkeletonResources trailSkeleton;
    public static SkeletonResources waveSkeleton;
    public static SkeletonResources landMinesSkeleton;
    public static SkeletonResources bombSiteSkeleton;
    /**
     * Loaded from the current level's bullet folder. enemyBulletsDefaultSkeleton always loads the
     * enemyBullets folder, so with no level folder set both hold the same art.
     */
    public static SkeletonResources enemyBulletsSkeleton;
    public static SkeletonResources enemyBulletsDefaultSkeleton;
    public static SkeletonResources boostersSkeleton;
    public static SkeletonResources boostersScreenSkeleton;
    public static SkeletonResources quickShopSkeleton;
    public static SkeletonResources parachuteSkeleton;
    public static SkeletonResources airstrikerSkeleton;
    public static SkeletonResources tutorialPanelSkeleton;
    public static SkeletonResources tutorialSceneSkeleton;
    public static SkeletonResources directionSkeleton;
    public static SkeletonResources powerUpSkeleton;
    public static SkeletonResources redScreenSkeleton;
    /**
     * Set only by loadBoosterAssets. resetAll reads a non-null value as the sign that the four
     * booster skeletons are loaded and need disposeBoosterAssets.
     */
    public static SkeletonResources airStrikeSkeleton;
    public static SkeletonResources boosterObjectsSkeleton;
    public static SkeletonResources boosterVfxSkeleton;
    public static SkeletonResources boosterDroneSkeleton;
    public static SkeletonResources switchSkeleton;
    public static SkeletonResources jumBossEnergyWaveSpineData;
    public static SkeletonResources laserNodeSkeleton;
    public static SkeletonResources armyTruckSkeleton;
    public static SkeletonResources formationSkeleton;
    public static SkeletonResources humanRescueSkeleton;
    public static SkeletonResources skinShipSelectSkeleton;
    public static SkeletonResources planeSelectorSkeleton;
    /**
     * Each is built by its own loader. The isGui flag of that loader picks the scale only on the
     * call that finds the field null. fireVfxSkeleton always uses vfxScale.
     */
    public static SkeletonResources fireVfxSkeleton, smokeVfxSkeleton, vfxSkeleton, additiveVfxSkeleton;

    public static SkeletonResources spareSkeleton1, spareSkeleton2, spareSkeleton3, spareSkeleton4, spareSkeleton5
            , spareSkeleton6, spareSkeleton7, spareSkeleton8, spareSkeleton9, spareSkeleton10, spareSkeleton11, spareSkeleton12, spareSkeleton13, spareSkeleton14, spareSkeleton15
            , spareSkeleton16, spareSkeleton17, spareSkeleton18, spareSkeleton19, spareSkeleton20, spareSkeleton21, spareSkeleton22, spareSkeleton23, spareSkeleton24, spareSkeleton25, spareSkeleton26, spareSkeleton27, spareSkeleton28, spareSkeleton29
            , spareSkeleton30, spareSkeleton31, spareSkeleton32, spareSkeleton33, spareSkeleton34, spareSkeleton35, spareSkeleton36, spareSkeleton37, spareSkeleton38, spareSkeleton39, spareSkeleton40, spareSkeleton41, spareSkeleton42, spareSkeleton43, spareSkeleton44, spareSkeleton45, spareSkeleton46, spareSkeleton47;

    public static SkeletonResources spareSkeleton48, spareSkeleton49, spareSkeleton50, spareSkeleton51, spareSkeleton52, spareSkeleton53
            , spareSkeleton54, spareSkeleton55, spareSkeleton56, spareSkeleton57, spareSkeleton58, spareSkeleton59, spareSkeleton60, spareSkeleton61, spareSkeleton62, spareSkeleton63, spareSkeleton64
            , spareSkeleton65, spareSkeleton66, spareSkeleton67, spareSkeleton68, spareSkeleton69, spareSkeleton70, spareSkeleton71, spareSkeleton72, spareSkeleton73, spareSkeleton74, spareSkeleton75
            , spareSkeleton76, spareSkeleton77, spareSkeleton78, spareSkeleton79, spareSkeleton80, spareSkeleton81, spareSkeleton82, spareSkeleton83, spareSkeleton84, spareSkeleton85, spareSkeleton86, spareSkeleton87, spareSkeleton88, spareSkeleton89;

    /**
     * Fills laserFrames, laserAnimations, anticipationBitmaps and thunderDelays in one pass,
     * guarded only by laserAnimations. Animated lasers are read as frame sequences from every png
     * below Images/lasers/animated. Anticipation images are read as single bitmaps from every png
     * below Images/lasers/anticipations. Both folders come from the extracted bundle when it
     * exists.
     */
    public static void loadLaserAssets() {
        if (laserAnimations == null) {
            laserAnimations = new DictionaryKeyValue<>();
            laserFrames = new DictionaryKeyValue<>();
            // Maps a laser file name to its frame time. A value that Integer.parseInt can't read
            // throws NumberFormatException out of this method. laserAnimations is then already set
            // and only partly filled, so later calls skip loading.
            DictionaryKeyValue<String, String> animsSpeed = LoadResources.loadKeyValueFile("Configs/GameObjects/Bullets/laserAnimSpeeds.csv");
            FrameAnimation animation;
            int animSpeed;
            ArrayList<String> flies = new ArrayList<>();
            // With usePath true, each entry is a path without ".png", which is the form passed to
            // SpriteFrame.loadFrames below.
            listPngsAt("Images/lasers/animated", flies, true);

            for (int i = 0; i < flies.size(); i++) {
                // The animation object is made before the try. When loading throws, it is dropped
                // and nothing is stored under that name in either map.
                animation = new FrameAnimation(null);

                try {
                    SpriteFrame[] frames = SpriteFrame.loadFrames(flies.get(i));
                    for (int f = 0; f < frames.length; f++) frames[f].image.setWrap(1, 0);
                    // The key is the last path segment. For a path ending in "/thunder/thunder"
                    // the key is "thunder". A speed entry thunder with value 90 then gives 90;
                    // without that entry the speed stays 150.
                    String[] file = flies.get(i).split("/");
                    animSpeed = 150;
                    if (animsSpeed.get(file[file.length - 1]) != null)
                        animSpeed = Integer.parseInt(animsSpeed.get(file[file.length - 1]));

                    // Both maps are written only after the frames have loaded, so a file that
                    // throws IOException leaves no entry in either map.
                    laserFrames.put(file[file.length - 1], frames);
                    animation.setSpriteFrames(frames, animSpeed);
                    laserAnimations.put(file[file.length - 1], animation);

                } catch (IOException e) {
                    // The stack trace is printed only when debug logging is on. The loop then goes
                    // on with the next file.
                    if (Game.isDebugLogging) e.printStackTrace();
                }
            }
            anticipationBitmaps = new DictionaryKeyValue<>();
            ArrayList<String> anticipation = new ArrayList<>();
            // usePath is false here, so each entry keeps its ".png". The full path goes to the
            // Bitmap constructor, and its last segment, extension included, becomes the key.
            listPngsAt("Images/lasers/anticipations", anticipation, false);
            for (int i = 0; i < anticipation.size(); i++) {
                String[] file = anticipation.get(i).split("/");
                anticipationBitmaps.put(file[file.length - 1], new Bitmap(anticipation.get(i)));
            }

            thunderDelays = new DictionaryKeyValue<>();
            thunderDelays.put("thunder", 0.4f);

        }
    }

    /**
     * Loaded with packing mode NONE. resetPackingMode runs straight after, so that mode applies
     * only to this one bitmap.
     */
    public static void loadLaserNodeBitmap() {
        if (laserNodeBitmap == null) {
            Bitmap.setPackingMode(Bitmap.Packing.NONE);
            laserNodeBitmap = new Bitmap("Images/GameObjects/laserNode/laser.png");
            Bitmap.resetPackingMode();
        }
    }

    /**
     * Built at the current laserNodeScale, which stays 0 until loadScales reads the key
     * "laserNodeScale".
     */
    public static void loadLaserNodeSkeleton() {
        if (laserNodeSkeleton == null) {
            laserNodeSkeleton = new SkeletonResources("Images/GameObjects/laserNode", laserNodeScale);
        }
    }

    /**
     * Both skeletons are built on every call with no null guard, replacing the previous references
     * without disposing them. The rate-us bitmaps below are loaded only while null.
     */
    public static void loadLevelClearAssets() {
        levelClearSkeletonResources = new SkeletonResources("Images/GUI/LevelClearScreen/", 1f);
        victoryStarSkeletonResources = new SkeletonResources("Images/GUI/VictoryDefeatedAnim/", 1f);
        if (reviewEmptyBitmap == null) {
            reviewEmptyBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");
        }if (reviewFullBitmap == null) {
            reviewFullBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");
        }if (rateUsBaseBitmap == null) {
            rateUsBaseBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");
        }if (submitBitmap == null) {
            submitBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            submitPressedBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
        }
    }

    /**
     * The three button bitmaps share the bossRushBitmap guard. resetAll nulls bossRushBitmap and
     * levelSelectBitmap but not the pressed bitmap, so the next call here loads all three again
     * and replaces the pressed one as well.
     */
    public static void loadBossRushButtons() {
        if (bossRushBitmap == null) {
            bossRushBitmap = new Bitmap("Images/bossRush.png");
            bossRushPressedBitmap = new Bitmap("Images/bossRush_pressed.png");
            levelSelectBitmap = new Bitmap("Images/levelSelect.png");
        }
    }

    /**
     * Both skeletons are built on each call at a fixed scale of 1.0f, with no null guard.
     */
    public static void loadViewLevelSelectSkeletons() {
        viewLevelSelectSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect", 1.0f);
        paletteSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect/pallette", 1.0f);
    }

    /**
     * Both drone skeletons are guarded by machineGunDroneSkeleton alone and built at
     * playerDroneScale. If the first one is set and the second is null, neither is rebuilt.
     */
    public static void loadMachineGunDroneAssets() {
        if (machineGunDroneSkeleton == null) {
            machineGunDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/MG", playerDroneScale);
            unlimitedMachineGunDroneSkeleton=new SkeletonResources("Images/GameObjects/Player/Drones/MG/alternate", playerDroneScale);
        }
    }

    public static void loadMarkerMissile() {
        if (markerMissileSkeleton == null) {
            markerMissileSkeleton = new SkeletonResources("Images/GameObjects/markerMissile", 1.0f);
        }
    }

    /**
     * Each asset here has its own null guard, so one can be reloaded without the other. The folder
     * skeleton is built at viewLevelSelectScale.
     */
    public static void loadViewLevelSelectAssets() {
        if (viewLevelSelectFolderSkeleton == null) {
            viewLevelSelectFolderSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect/", viewLevelSelectScale);
        }if(redTickBitmap==null){
            redTickBitmap=new Bitmap("Images/GUI/viewLevelSelect/redTick");
        }
    }
    public static void loadNoAds(){
        if(BitmapCacher.noAdsBitmap==null){
            noAdsBitmap=new Bitmap("Images/GUI/NoAds.png");
        }
    }
    /**
     * Built at parachuteScale, read by loadScales from the key of the same name.
     */
    public static void loadParachute() {
        if (parachuteSkeleton == null) {
            parachuteSkeleton = new SkeletonResources("Images/GameObjects/Parachute/", parachuteScale);
        }
    }
    public static void loadPatterns() {
        if (patternsSkeleton == null) {
            patternsSkeleton = new SkeletonResources("Images/patterns/", 1.0f);
        }
    }

    public static void loadPauseScreen() {
        if (pauseScreenSkeleton == null) {
            pauseScreenSkeleton = new SkeletonResources("Images/GUI/PauseScreen/skeleton/", 1.0f);
        }
    }

    /**
     * Builds the player skeleton step by step instead of through the folder constructor. It loads
     * the atlas for the equipped skin, sets a SkeletonBinary to playerScale, then reads the binary
     * skeleton from the asset bundle. For a skin named S the atlas is
     * Images/GameObjects/Player/Skin/S/skeleton.atlas and the skeleton file sits in that skin's
     * skel/max_air folder.
     */
    public static void loadPlayerSkeleton() {
        if (playerSkeleton == null) {
            Debug.log("Loading loadPlayerSkeleton");
            float scale = playerScale;
            String atlasFile = "Images/GameObjects/Player/Skin/" + PlayerProfile.getEquippedSkin() + "/skeleton.atlas";
            TextureAtlas atlas = Bitmap.loadAtlas(atlasFile);
            SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
            // The scale is fixed at this point. With playerScale still 0, from its default or from
            // resetAll, the skeleton data is read at scale 0.
            skeletonBinary.setScale(scale);

            String skelFile = "Images/GameObjects/Player/Skin/" + PlayerProfile.getEquippedSkin() + "/skel/max_air/";
            // When ensureBundleLoaded returns true, the method returns at once. The atlas is
            // already loaded, playerSkeleton stays null and crGunSkeleton is not built, so a later
            // call runs the whole load again.
            if (AssetsBundleManager.ensureBundleLoaded(skelFile + "/skeleton.skel"))
                return;

            final SkeletonData skeleton = skeletonBinary.readSkeletonData(AssetsBundleManager.getBundleFile(skelFile + "/skeleton.skel"));

            playerSkeleton = new SkeletonResources(atlas, skeleton);
        }
        // The gun skeleton has its own guard and a fixed scale of 1/10f, so it is still loaded on
        // a call that finds playerSkeleton already set.
        if (crGunSkeleton == null) {
            crGunSkeleton = new SkeletonResources("Images/GameObjects/Player/guns/animated/CR_Gun", 1 / 10f);
        }
    }

    /**
     * Uses a fixed scale of 1/10f that does not depend on loadScales. disposeAll releases it and
     * resetAll leaves it in place.
     */
    public static void loadDroneSkeleton() {
        if (droneSkeleton == null) {
            droneSkeleton = new SkeletonResources("Images/GameObjects/Drone", 1 / 10f);
        }
    }


    /**
     * Folder-based way to build the player skeleton for a named skin, at playerScale. It does
     * nothing when any player skeleton is already cached, whichever skin that one uses.
     */
    public static void loadPlayerSkin(String skinName) {
        if (playerSkeleton == null) {
            playerSkeleton = new SkeletonResources("Images/GameObjects/Player/Skin/" + skinName + "/", playerScale);
        }
    }

    /**
     * Follows the same steps as loadPlayerSkeleton but reads the max_water skeleton. Because it
     * shares playerSkeleton, it does nothing for the player when the air skeleton is already
     * cached. disposePlayerSkeleton has to run between the two.
     */
    public static void loadPlayerWaterSkeleton() {
        if (playerSkeleton == null) {
            Debug.log("Loading loadPlayerSkeleton");
            float scale = playerScale;
            String atlasFile = "Images/GameObjects/Player/Skin/" + PlayerProfile.getEquippedSkin() + "/skeleton.atlas";
            TextureAtlas atlas = Bitmap.loadAtlas(atlasFile);
            SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
            skeletonBinary.setScale(scale);

            String skelFile = "Images/GameObjects/Player/Skin/" + PlayerProfile.getEquippedSkin() + "/skel/max_water/";
            // As in loadPlayerSkeleton, a true result returns early with playerSkeleton still null
            // and the gun skeleton not built.
            if (AssetsBundleManager.ensureBundleLoaded(skelFile + "/skeleton.skel"))
                return;
            final SkeletonData skeleton = skeletonBinary.readSkeletonData(AssetsBundleManager.getBundleFile(skelFile + "/skeleton.skel"));
            playerSkeleton = new SkeletonResources(atlas, skeleton);
        }
        if (crGunSkeleton == null) {
            crGunSkeleton = new SkeletonResources("Images/GameObjects/Player/guns/animated/CR_Gun", 1/10f);
        }
    }

    /**
     * Built at powerUpScale. resetAll nulls this skeleton and zeroes the scale, so loadScales must
     * run again before the next build.
     */
    public static void loadPowerUpSkeleton() {
        if (powerUpSkeleton == null) {
            powerUpSkeleton = new SkeletonResources("Images/GameObjects/PowerUp/", powerUpScale);
        }
    }

    /**
     * The cross and item count bitmaps share the quickShopSkeleton guard, so they are loaded only
     * on a call that also builds the skeleton.
     */
    public static void loadQuickShop() {
        if (quickShopSkeleton == null) {
            quickShopCrossBitmap = new Bitmap("Images/GUI/quickShop/cross.png");
            itemCountIcon = new Bitmap("Images/GUI/quickShop/itemCount.png");
            quickShopSkeleton = new SkeletonResources("Images/GUI/quickShop", 1.0f);
        }
    }

    public static void loadRedScreen() {
        if (redScreenSkeleton == null) {
            // Uses a fixed scale of 0.67f rather than a field set by loadScales.
            redScreenSkeleton = new SkeletonResources("Images/GUI/Red_screen_image/redScreen/", 0.67f);
        }
    }

    /**
     * halfCircleBitmap is loaded only here, together with humanRescueSkeleton. The fallback
     * results of getHudBitmap and getCooldownBitmap depend on this call.
     */
    public static void loadHumanRescue() {
        if (humanRescueSkeleton == null) {
            halfCircleBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/half_circle");
            humanRescueSkeleton = new SkeletonResources("Images/GameObjects/humanRescue", humanRescueScale);
        }
    }

    /**
     * Reads a key-value file into csvValues and copies known keys into the scale fields. Each key
     * is checked on its own, so a missing key leaves its field as it was: 0 after resetAll, or
     * otherwise the value from an earlier file. A value that Float.parseFloat can't read throws
     * NumberFormatException and ends the method, so every key after it goes unread.
     */
    public static void loadScales(String scaleFileName) {
        csvValues = LoadResources.loadKeyValueFile(scaleFileName);
        // For an entry tutorialSceneScale with value 0.5, tutorialSceneScale becomes 0.5f. A
        // loadTutorialScene call after this builds at that scale, while a skeleton built before
        // keeps its old one.
        if (csvValues.containsKey("tutorialSceneScale")) {
            tutorialSceneScale = Float.parseFloat(csvValues.get("tutorialSceneScale"));
        }
        if (csvValues.containsKey("tutorialPanelScale")) {
            tutorialPanelScale = Float.parseFloat(csvValues.get("tutorialPanelScale"));
        }
        if (csvValues.containsKey("watchScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("watchScale"));
        }
        if (csvValues.containsKey("bigGuyScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("bigGuyScale"));
        }
        if (csvValues.containsKey("fatGuyScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("fatGuyScale"));
        }
        if (csvValues.containsKey("smallGuyScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("smallGuyScale"));
        }
        if (csvValues.containsKey("humanTurretScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("humanTurretScale"));
        }
        if (csvValues.containsKey("bombThrowerPlane")) {
            float tempOfScale = Float.parseFloat(csvValues.get("bombThrowerPlane"));
        }
        if (csvValues.containsKey("smasherPlane")) {
            float tempOfScale = Float.parseFloat(csvValues.get("smasherPlane"));
        }
        if (csvValues.containsKey("flyingBot1Scale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("flyingBot1Scale"));
        }
        if (csvValues.containsKey("flyingBot2Scale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("flyingBot2Scale"));
        }
        if (csvValues.containsKey("wallTurretScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("wallTurretScale"));
        }
        if (csvValues.containsKey("tank1Scale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("tank1Scale"));
        }
        if (csvValues.containsKey("tank2Scale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("tank2Scale"));
        }
        if (csvValues.containsKey("tank3Scale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("tank3Scale"));
        }
        if (csvValues.containsKey("tank4Scale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("tank4Scale"));
        }
        if (csvValues.containsKey("tank5Scale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("tank5Scale"));
        }
        if (csvValues.containsKey("bulletsScale")) {
            bulletsScale = Float.parseFloat(csvValues.get("bulletsScale"));
        }
        if (csvValues.containsKey("powerUpGUIScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("powerUpGUIScale"));
        }
        if (csvValues.containsKey("shotGunBulletScale")) {
            shotGunBulletScale = Float.parseFloat(csvValues.get("shotGunBulletScale"));
        }
        if (csvValues.containsKey("bulletsGUIScale")) {
            bulletsGuiScale = Float.parseFloat(csvValues.get("bulletsGUIScale"));
        }
        if (csvValues.containsKey("vfxScaleGUI")) {
            vfxGuiScale = Float.parseFloat(csvValues.get("vfxScaleGUI"));
        }
        if (csvValues.containsKey("formationBlastScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("formationBlastScale"));
        }
        if (csvValues.containsKey("policeJeepScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("policeJeepScale"));
        }
        if (csvValues.containsKey("truckScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("truckScale"));
        }
        if (csvValues.containsKey("waveCompleteScale")) {
            waveCompleteScale = Float.parseFloat(csvValues.get("waveCompleteScale"));
        }
        if (csvValues.containsKey("armyTruckScale")) {
            armyTruckScale = Float.parseFloat(csvValues.get("armyTruckScale"));
        }
        if (csvValues.containsKey("helicopterScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("helicopterScale"));
        }
        if (csvValues.containsKey("smallBugBotScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("smallBugBotScale"));
        }
        if (csvValues.containsKey("robotWithShieldScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("robotWithShieldScale"));
        }
        if (csvValues.containsKey("jellyFishScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("jellyFishScale"));
        }
        if (csvValues.containsKey("submarine1Scale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("submarine1Scale"));
        }
        if (csvValues.containsKey("submarine2Scale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("submarine2Scale"));
        }
        if (csvValues.containsKey("submarine3Scale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("submarine3Scale"));
        }
        if (csvValues.containsKey("vfxScale")) {
            vfxScale = Float.parseFloat(csvValues.get("vfxScale"));
        }
        if (csvValues.containsKey("waterMineScale")) {
            waterMineScale = Float.parseFloat(csvValues.get("waterMineScale"));
        }
        if (csvValues.containsKey("sensorBombScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("sensorBombScale"));
        }
        if (csvValues.containsKey("bugBossScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("bugBossScale"));
        }
        if (csvValues.containsKey("jumBossScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("jumBossScale"));
        }
        if (csvValues.containsKey("jumBossWaveScale")) {
            jumBossWaveScale = Float.parseFloat(csvValues.get("jumBossWaveScale"));
        }
        if (csvValues.containsKey("ninjaRoboScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("ninjaRoboScale"));
        }
        if (csvValues.containsKey("motherSpawnerBossScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("motherSpawnerBossScale"));
        }
        if (csvValues.containsKey("parachuteScale")) {
            parachuteScale = Float.parseFloat(csvValues.get("parachuteScale"));
        }
        // The player loaders read playerScale only when they build, so a new value here has no
        // effect on a player skeleton that is already cached.
        if (csvValues.containsKey("playerScale")) {
            playerScale = Float.parseFloat(csvValues.get("playerScale"));
        }
        if (csvValues.containsKey("powerUpScale")) {
            powerUpScale = Float.parseFloat(csvValues.get("powerUpScale"));
        }
        if (csvValues.containsKey("mothertankBossScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("mothertankBossScale"));
        }
        if (csvValues.containsKey("aerialAI")) {
            float tempOfScale = Float.parseFloat(csvValues.get("aerialAI"));
        }
        if (csvValues.containsKey("motherbotScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("motherbotScale"));
        }
        if (csvValues.containsKey("runningBombScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("runningBombScale"));
        }
        if (csvValues.containsKey("runningBombScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("runningBombScale"));
        }
        if (csvValues.containsKey("antBossScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("antBossScale"));
        }
        if (csvValues.containsKey("smasherScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("smasherScale"));
        }
        if (csvValues.containsKey("airStrikePlaneScale")) {
            airStrikePlaneScale = Float.parseFloat(csvValues.get("airStrikePlaneScale"));
        }
        if (csvValues.containsKey("explosiveObjectScale")) {
            explosiveObjectScale = Float.parseFloat(csvValues.get("explosiveObjectScale"));
        }
        if (csvValues.containsKey("formationAttackScale")) {
            formationAttackScale = Float.parseFloat(csvValues.get("formationAttackScale"));
        }
        if (csvValues.containsKey("playerDrone")) {
            playerDroneScale = Float.parseFloat(csvValues.get("playerDrone"));
        }
        if (csvValues.containsKey("dancingBotScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("dancingBotScale"));
        }
        if (csvValues.containsKey("switchScale")) {
            switchScale = Float.parseFloat(csvValues.get("switchScale"));
        }
        if (csvValues.containsKey("crawlerScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("crawlerScale"));
        }
        if (csvValues.containsKey("humanRescueScale")) {
            humanRescueScale = Float.parseFloat(csvValues.get("humanRescueScale"));
        }
        if (csvValues.containsKey("directionScale")) {
            directionScale = Float.parseFloat(csvValues.get("directionScale"));
        }
        if (csvValues.containsKey("wallCrawlerBossScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("wallCrawlerBossScale"));
        }
        if (csvValues.containsKey("ariesBossScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("ariesBossScale"));
        }
        if (csvValues.containsKey("scorpioBossScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("scorpioBossScale"));
        }
        if (csvValues.containsKey("sagittariusBossScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("sagittariusBossScale"));
        }
        if (csvValues.containsKey("geminiBossScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("geminiBossScale"));
        }
        if (csvValues.containsKey("zodiacBossScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("zodiacBossScale"));
        }
        if (csvValues.containsKey("wallMachineBossScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("wallMachineBossScale"));
        }
        if (csvValues.containsKey("wallMachineBossSpawnerScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("wallMachineBossSpawnerScale"));
        }
        if (csvValues.containsKey("wallMachineBossWeakSpotScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("wallMachineBossWeakSpotScale"));
        }
        if (csvValues.containsKey("komodoBossScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("komodoBossScale"));
        }
        if (csvValues.containsKey("komodoBossScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("komodoBossScale"));
        }
        if (csvValues.containsKey("giantRoboBossScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("giantRoboBossScale"));
        }
        if (csvValues.containsKey("laserNodeScale")) {
            laserNodeScale = Float.parseFloat(csvValues.get("laserNodeScale"));
        }
        if (csvValues.containsKey("platformScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("platformScale"));
        }
        if (csvValues.containsKey("collapsingPlatformScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("collapsingPlatformScale"));
        }
        if (csvValues.containsKey("raftPlatformScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("raftPlatformScale"));
        }
        if (csvValues.containsKey("machineGunScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("machineGunScale"));
        }
        if (csvValues.containsKey("crawlerBotScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("crawlerBotScale"));
        }
        if (csvValues.containsKey("directionPointerScale")) {
            directionPointerScale = Float.parseFloat(csvValues.get("directionPointerScale"));
        }
        if (csvValues.containsKey("dropPodScale")) {
            float tempOfScale = Float.parseFloat(csvValues.get("dropPodScale"));
        }
        // This is the last key read. A parse failure in any earlier key leaves bombSiteScale
        // unchanged.
        if (csvValues.containsKey("bombSiteScale")) {
            bombSiteScale = Float.parseFloat(csvValues.get("bombSiteScale"));
        }
    }

    public static void loadShakeSkeleton() {
        if (shakeSkeleton == null) {
            shakeSkeleton = new SkeletonResources("Images/GameObjects/enemies/shakeSkeleton", 1.0f);
        }
    }

    public static void loadShootAnims() {
        if (shootAnimsSkeleton == null) {
            shootAnimsSkeleton = new SkeletonResources("Images/shootAnims/", 1.0f);
        }
    }

    /**
     * Built at shotGunBulletScale. disposeAll disposes this skeleton and resetAll nulls it, so
     * either one lets a new scale take effect.
     */
    public static void loadShotgunBullets() {
        if (shotGunBulletsSkeleton == null) {
            shotGunBulletsSkeleton = new SkeletonResources("Images/GameObjects/Bullets/shotGunBullets", shotGunBulletScale);
        }
    }

    /**
     * The four side mission bitmaps share the skeleton's guard. disposeAll disposes only the
     * skeleton and resetAll only nulls it. After either one, the next call here loads the bitmaps
     * again and replaces their references.
     */
    public static void loadSideMission() {
        if (sideMissionSkeleton == null) {
            sideMissionSkeleton = new SkeletonResources("Images/GUI/SideMission/", 1.0f);
            missionPanelBitmap = new Bitmap("Images/GUI/SideMission/missionPanel.png");
            statRowBitmap = new Bitmap("Images/GUI/SideMission/statRow.png");
            continueButtonNormal = new Bitmap("Images/GUI/SideMission/continue.png");
            continueButtonPressed = new Bitmap("Images/GUI/SideMission/continuePressed.png");
        }
    }

    public static void initEnemyResources() {
        if (missileIndicatorResources == null) {
            missileIndicatorResources = new SkeletonResources("Images/GameObjects/missileIndicator/", 1.0f);
        }
    }

    /**
     * Releases assets field by field. dispose runs only where the field is set, and the field is
     * nulled either way, so calling this twice in a row does nothing the second time. The bitmap
     * group and misc bitmaps go through their own methods, and the laser dictionaries are emptied
     * last. Scale fields are left as they are, so loaders run afterwards still use the scales from
     * the last loadScales.
     */
    public static void disposeAll() {
        if (BitmapCacher.bossRushBitmap != null) BitmapCacher.bossRushBitmap.dispose();
        BitmapCacher.bossRushBitmap = null;
        if (BitmapCacher.bossRushPressedBitmap != null)
            BitmapCacher.bossRushPressedBitmap.dispose();
        BitmapCacher.bossRushPressedBitmap = null;
        if (levelSelectBitmap != null) levelSelectBitmap.dispose();
        levelSelectBitmap = null;
        if (BitmapCacher.laserNodeBitmap != null) BitmapCacher.laserNodeBitmap.dispose();
        BitmapCacher.laserNodeBitmap = null;

        // Only the reference is dropped here; no dispose is called on Parachute.sharedBitmap.
        Parachute.sharedBitmap = null;

        // Each helper disposes its set only when the first bitmap of that set is set, and nulls
        // all of its fields either way.
        disposeBitmapGroup();
        disposeMiscBitmaps();

        if (spareSkeleton68 != null) spareSkeleton68.dispose();
        spareSkeleton68 = null;
        if (droneSkeleton != null) droneSkeleton.dispose();
        droneSkeleton = null;
        if (markerMissileSkeleton != null) markerMissileSkeleton.dispose();
        markerMissileSkeleton = null;
        if (spareSkeleton89 != null) spareSkeleton89.dispose();
        spareSkeleton89 = null;
        if (laserHudBitmap != null) laserHudBitmap.dispose();
        laserHudBitmap = null;
        if (airstrikeHudBitmap != null) airstrikeHudBitmap.dispose();
        airstrikeHudBitmap = null;
        if (magnetHudBitmap != null) magnetHudBitmap.dispose();
        magnetHudBitmap = null;
        if (shieldHudBitmap != null) shieldHudBitmap.dispose();
        shieldHudBitmap = null;
        if (autoHealDroneHudBitmap != null) autoHealDroneHudBitmap.dispose();
        autoHealDroneHudBitmap = null;
        if (machineGunDroneHudBitmap != null) machineGunDroneHudBitmap.dispose();
        machineGunDroneHudBitmap = null;
        if (omniHudBitmap != null) omniHudBitmap.dispose();
        omniHudBitmap = null;
        if (rocketLauncherDroneHudBitmap != null) rocketLauncherDroneHudBitmap.dispose();
        rocketLauncherDroneHudBitmap = null;
        if (chaserDroneHudBitmap != null) chaserDroneHudBitmap.dispose();
        chaserDroneHudBitmap = null;
        if (laserCooldownBitmap != null) laserCooldownBitmap.dispose();
        laserCooldownBitmap = null;
        if (airstrikeCooldownBitmap != null) airstrikeCooldownBitmap.dispose();
        airstrikeCooldownBitmap = null;
        if (magnetCooldownBitmap != null) magnetCooldownBitmap.dispose();
        magnetCooldownBitmap = null;
        if (shieldCooldownBitmap != null) shieldCooldownBitmap.dispose();
        shieldCooldownBitmap = null;
        if (autoHealDroneCooldownBitmap != null) autoHealDroneCooldownBitmap.dispose();
        autoHealDroneCooldownBitmap = null;
        if (machineGunDroneCooldownBitmap != null) machineGunDroneCooldownBitmap.dispose();
        machineGunDroneCooldownBitmap = null;
        if (omniDroneCooldownBitmap != null) omniDroneCooldownBitmap.dispose();
        omniDroneCooldownBitmap = null;
        if (rocketLauncherDroneCooldownBitmap != null) rocketLauncherDroneCooldownBitmap.dispose();
        rocketLauncherDroneCooldownBitmap = null;
        if (chaserDroneCooldownBitmap != null) chaserDroneCooldownBitmap.dispose();
        chaserDroneCooldownBitmap = null;
        if (patternsSkeleton != null) patternsSkeleton.dispose();
        patternsSkeleton = null;
        if (humanRescueSkeleton != null) humanRescueSkeleton.dispose();
        humanRescueSkeleton = null;
        if (BitmapCacher.halfCircleBitmap != null) BitmapCacher.halfCircleBitmap.dispose();
        BitmapCacher.halfCircleBitmap = null;

        // disposeFrames takes the whole array. The null check is needed because frame arrays are
        // loaded on demand and may never have been set.
        if (BitmapCacher.laserBeamFrames != null) SpriteFrame.disposeFrames(BitmapCacher.laserBeamFrames);
        laserBeamFrames = null;

        if (trailSkeleton != null) trailSkeleton.dispose();
        trailSkeleton = null;
        if (spareFrames8 != null) SpriteFrame.disposeFrames(spareFrames8);
        spareFrames8 = null;
        if (spareFrames1 != null) SpriteFrame.disposeFrames(spareFrames1);
        spareFrames1 = null;
        if (spareFrames2 != null) SpriteFrame.disposeFrames(spareFrames2);
        spareFrames2 = null;
        if (spareFrames3 != null) SpriteFrame.disposeFrames(spareFrames3);
        spareFrames3 = null;
        if (trailFrames != null) SpriteFrame.disposeFrames(trailFrames);
        trailFrames = null;

        if (armFrames != null) SpriteFrame.disposeFrames(armFrames);
        armFrames = null;

        if (coinFrames != null) SpriteFrame.disposeFrames(coinFrames);
        coinFrames = null;

        if (spareFrames4 != null) SpriteFrame.disposeFrames(spareFrames4);
        spareFrames4 = null;

        if (spareFrames5 != null) SpriteFrame.disposeFrames(spareFrames5);
        spareFrames5 = null;

        if (spareFrames6 != null) SpriteFrame.disposeFrames(spareFrames6);
        spareFrames6 = null;

        if (spareFrames7 != null) SpriteFrame.disposeFrames(spareFrames7);
        spareFrames7 = null;

        if (playerSkeleton != null) playerSkeleton.dispose();
        playerSkeleton = null;
        if (spareSkeleton24 != null) spareSkeleton24.dispose();
        spareSkeleton24 = null;
        if (spareSkeleton25 != null) spareSkeleton25.dispose();
        spareSkeleton25 = null;
        if (spareSkeleton26 != null) spareSkeleton26.dispose();
        spareSkeleton26 = null;
        if (spareSkeleton27 != null) spareSkeleton27.dispose();
        spareSkeleton27 = null;
        if (spareSkeleton28 != null) spareSkeleton28.dispose();
        spareSkeleton28 = null;
        if (shakeSkeleton != null) shakeSkeleton.dispose();
        shakeSkeleton = null;
        if (waveSkeleton != null) waveSkeleton.dispose();
        waveSkeleton = null;
        if (spareSkeleton29 != null) spareSkeleton29.dispose();
        spareSkeleton29 = null;
        if (spareSkeleton30 != null) spareSkeleton30.dispose();
        spareSkeleton30 = null;
        if (spareSkeleton31 != null) spareSkeleton31.dispose();
        spareSkeleton31 = null;
        if (spareSkeleton32 != null) spareSkeleton32.dispose();
        spareSkeleton32 = null;
        if (spareSkeleton33 != null) spareSkeleton33.dispose();
        spareSkeleton33 = null;
        if (spareSkeleton34 != null) spareSkeleton34.dispose();
        spareSkeleton34 = null;
        if (spareSkeleton35 != null) spareSkeleton35.dispose();
        spareSkeleton35 = null;

        if (spareSkeleton1 != null) spareSkeleton1.dispose();
        spareSkeleton1 = null;
        if (spareSkeleton2 != null) spareSkeleton2.dispose();
        spareSkeleton2 = null;
        if (spareSkeleton3 != null) spareSkeleton3.dispose();
        spareSkeleton3 = null;
        if (spareSkeleton4 != null) spareSkeleton4.dispose();
        spareSkeleton4 = null;
        if (spareSkeleton5 != null) spareSkeleton5.dispose();
        spareSkeleton5 = null;
        if (spareSkeleton6 != null) spareSkeleton6.dispose();
        spareSkeleton6 = null;
        if (spareSkeleton7 != null) spareSkeleton7.dispose();
        spareSkeleton7 = null;
        if (spareSkeleton8 != null) spareSkeleton8.dispose();
        spareSkeleton8 = null;
        if (spareSkeleton9 != null) spareSkeleton9.dispose();
        spareSkeleton9 = null;
        if (spareSkeleton10 != null) spareSkeleton10.dispose();
        spareSkeleton10 = null;
        if (spareSkeleton11 != null) spareSkeleton11.dispose();
        spareSkeleton11 = null;
        if (spareSkeleton12 != null) spareSkeleton12.dispose();
        spareSkeleton12 = null;
        if (spareSkeleton13 != null) spareSkeleton13.dispose();
        spareSkeleton13 = null;
        if (spareSkeleton14 != null) spareSkeleton14.dispose();
        spareSkeleton14 = null;
        if (spareSkeleton15 != null) spareSkeleton15.dispose();
        spareSkeleton15 = null;
        if (spareSkeleton16 != null) spareSkeleton16.dispose();
        spareSkeleton16 = null;
        if (spareSkeleton17 != null) spareSkeleton17.dispose();
        spareSkeleton17 = null;
        if (spareSkeleton18 != null) spareSkeleton18.dispose();
        spareSkeleton18 = null;
        if (spareSkeleton19 != null) spareSkeleton19.dispose();
        spareSkeleton19 = null;
        if (spareSkeleton20 != null) spareSkeleton20.dispose();
        spareSkeleton20 = null;

        if (landMinesSkeleton != null) landMinesSkeleton.dispose();
        landMinesSkeleton = null;

        if (spareSkeleton21 != null) spareSkeleton21.dispose();
        spareSkeleton21 = null;
        if (spareSkeleton22 != null) spareSkeleton22.dispose();
        spareSkeleton22 = null;
        if (enemyBulletsSkeleton != null) enemyBulletsSkeleton.dispose();
        enemyBulletsSkeleton = null;
        if (spareSkeleton23 != null) spareSkeleton23.dispose();
        spareSkeleton23 = null;
        if (enemyBulletsDefaultSkeleton != null) enemyBulletsDefaultSkeleton.dispose();
        enemyBulletsDefaultSkeleton = null;
        if (customBulletSkeleton != null) customBulletSkeleton.dispose();
        customBulletSkeleton = null;
        if (customBulletSecondarySkeleton != null) customBulletSecondarySkeleton.dispose();
        customBulletSecondarySkeleton = null;
        if (grenadeBulletSkeleton != null) grenadeBulletSkeleton.dispose();
        grenadeBulletSkeleton = null;
        if (energyWaveSpineData != null) energyWaveSpineData.dispose();
        energyWaveSpineData = null;
        if (fireVfxSkeleton != null) fireVfxSkeleton.dispose();
        fireVfxSkeleton = null;
        if (additiveVfxSkeleton != null) additiveVfxSkeleton.dispose();
        additiveVfxSkeleton = null;
        if (vfxSkeleton != null) vfxSkeleton.dispose();
        vfxSkeleton = null;
        if (smokeVfxSkeleton != null) smokeVfxSkeleton.dispose();
        smokeVfxSkeleton = null;
        if (sideMissionSkeleton != null) sideMissionSkeleton.dispose();
        sideMissionSkeleton = null;
        if (warningScreenSkeleton != null) warningScreenSkeleton.dispose();
        warningScreenSkeleton = null;
        if (redScreenSkeleton != null) redScreenSkeleton.dispose();
        redScreenSkeleton = null;
        if (powerUpSkeleton != null) powerUpSkeleton.dispose();
        powerUpSkeleton = null;
        if (spareSkeleton53 != null) spareSkeleton53.dispose();
        spareSkeleton53 = null;
        if (spareSkeleton54 != null) spareSkeleton54.dispose();
        spareSkeleton54 = null;
        if (spareSkeleton55 != null) spareSkeleton55.dispose();
        spareSkeleton55 = null;
        if (jumBossEnergyWaveSpineData != null) jumBossEnergyWaveSpineData.dispose();
        jumBossEnergyWaveSpineData = null;
        if (spareSkeleton56 != null) spareSkeleton56.dispose();
        spareSkeleton56 = null;
        if (spareSkeleton66 != null) spareSkeleton66.dispose();
        spareSkeleton66 = null;
        if (spareSkeleton57 != null) spareSkeleton57.dispose();
        spareSkeleton57 = null;
        if (spareSkeleton58 != null) spareSkeleton58.dispose();
        spareSkeleton58 = null;
        if (spareSkeleton59 != null) spareSkeleton59.dispose();
        spareSkeleton59 = null;
        if (spareSkeleton60 != null) spareSkeleton60.dispose();
        spareSkeleton60 = null;
        if (spareSkeleton61 != null) spareSkeleton61.dispose();
        spareSkeleton61 = null;
        if (spareSkeleton62 != null) spareSkeleton62.dispose();
        spareSkeleton62 = null;
        if (spareSkeleton63 != null) spareSkeleton63.dispose();
        spareSkeleton63 = null;
        if (spareSkeleton64 != null) spareSkeleton64.dispose();
        spareSkeleton64 = null;
        if (spareSkeleton65 != null) spareSkeleton65.dispose();
        spareSkeleton65 = null;
        if (switchSkeleton != null) switchSkeleton.dispose();
        switchSkeleton = null;

        if (spareBitmap1 != null) spareBitmap1.dispose();
        spareBitmap1 = null;
        if (spareBitmap2 != null) spareBitmap2.dispose();
        spareBitmap2 = null;
        if (spareBitmap3 != null) spareBitmap3.dispose();
        spareBitmap3 = null;
        if (spareBitmap4 != null) spareBitmap4.dispose();
        spareBitmap4 = null;
        if (spareBitmap5 != null) spareBitmap5.dispose();
        spareBitmap5 = null;

        if (heavyDroneSkeleton != null) heavyDroneSkeleton.dispose();
        heavyDroneSkeleton = null;

        if (chaserDroneSkeleton != null) chaserDroneSkeleton.dispose();
        chaserDroneSkeleton = null;

        if (machineGunDroneSkeleton != null) machineGunDroneSkeleton.dispose();
        machineGunDroneSkeleton = null;

        if (unlimitedMachineGunDroneSkeleton != null) unlimitedMachineGunDroneSkeleton.dispose();
        unlimitedMachineGunDroneSkeleton = null;

        if (spareSkeleton36 != null) spareSkeleton36.dispose();
        spareSkeleton36 = null;
        if (spareSkeleton37 != null) spareSkeleton37.dispose();
        spareSkeleton37 = null;
        if (spareSkeleton38 != null) spareSkeleton38.dispose();
        spareSkeleton38 = null;
        if (spareSkeleton39 != null) spareSkeleton39.dispose();
        spareSkeleton39 = null;
        if (spareSkeleton40 != null) spareSkeleton40.dispose();
        spareSkeleton40 = null;
        if (spareSkeleton41 != null) spareSkeleton41.dispose();
        spareSkeleton41 = null;
        if (spareSkeleton42 != null) spareSkeleton42.dispose();
        spareSkeleton42 = null;
        if (spareSkeleton43 != null) spareSkeleton43.dispose();
        spareSkeleton43 = null;
        if (spareSkeleton44 != null) spareSkeleton44.dispose();
        spareSkeleton44 = null;
        if (spareSkeleton45 != null) spareSkeleton45.dispose();
        spareSkeleton45 = null;
        if (spareSkeleton46 != null) spareSkeleton46.dispose();
        spareSkeleton46 = null;
        if (spareSkeleton47 != null) spareSkeleton47.dispose();
        spareSkeleton47 = null;
        if (spareSkeleton48 != null) spareSkeleton48.dispose();
        spareSkeleton48 = null;
        if (spareSkeleton49 != null) spareSkeleton49.dispose();
        spareSkeleton49 = null;
        if (spareSkeleton50 != null) spareSkeleton50.dispose();
        spareSkeleton50 = null;
        if (spareSkeleton51 != null) spareSkeleton51.dispose();
        spareSkeleton51 = null;
        if (spareSkeleton52 != null) spareSkeleton52.dispose();
        spareSkeleton52 = null;

        if (laserNodeSkeleton != null) laserNodeSkeleton.dispose();
        laserNodeSkeleton = null;

        if (bombSiteSkeleton != null) bombSiteSkeleton.dispose();
        bombSiteSkeleton = null;

        if (boostersSkeleton != null) boostersSkeleton.dispose();
        boostersSkeleton = null;

        if (boostersScreenSkeleton != null) boostersScreenSkeleton.dispose();
        boostersScreenSkeleton = null;

        if (quickShopSkeleton != null) quickShopSkeleton.dispose();
        quickShopSkeleton = null;

        if (parachuteSkeleton != null) parachuteSkeleton.dispose();
        parachuteSkeleton = null;

        if (airstrikerSkeleton != null) airstrikerSkeleton.dispose();
        airstrikerSkeleton = null;

        if (spareSkeleton67 != null) spareSkeleton67.dispose();
        spareSkeleton67 = null;

        if (tutorialPanelSkeleton != null) tutorialPanelSkeleton.dispose();
        tutorialPanelSkeleton = null;

        if (tutorialSceneSkeleton != null) tutorialSceneSkeleton.dispose();
        tutorialSceneSkeleton = null;

        csvValues = null;

        if (armyTruckSkeleton != null) armyTruckSkeleton.dispose();
        armyTruckSkeleton = null;

        if (formationSkeleton != null) formationSkeleton.dispose();
        formationSkeleton = null;

        if (directionSkeleton != null) directionSkeleton.dispose();
        directionSkeleton = null;

        if (spareBitmap6 != null) spareBitmap6.dispose();
        spareBitmap6 = null;
        if (spareBitmap7 != null) spareBitmap7.dispose();
        spareBitmap7 = null;
        if (spareBitmap8 != null) spareBitmap8.dispose();
        spareBitmap8 = null;
        if (spareBitmap9 != null) spareBitmap9.dispose();
        spareBitmap9 = null;
        if (spareBitmap10 != null) spareBitmap10.dispose();
        spareBitmap10 = null;
        if (spareBitmap11 != null) spareBitmap11.dispose();
        spareBitmap11 = null;

        if (bubblesBitmap != null) bubblesBitmap.dispose();
        bubblesBitmap = null;

        if (spareBitmap13 != null) spareBitmap13.dispose();
        spareBitmap13 = null;
        if (spareBitmap14 != null) spareBitmap14.dispose();
        spareBitmap14 = null;
        if (spareBitmap15 != null) spareBitmap15.dispose();
        spareBitmap15 = null;

        if (viewLevelSelectFolderSkeleton != null) viewLevelSelectFolderSkeleton.dispose();
        viewLevelSelectFolderSkeleton = null;

        if (spareBitmap16 != null) spareBitmap16.dispose();
        spareBitmap16 = null;

        if (gameFont != null) gameFont.dispose();
        gameFont = null;

        // shakeSkeleton was already disposed and nulled earlier in this method, so this guard
        // finds null.
        if (shakeSkeleton != null) shakeSkeleton.dispose();
        shakeSkeleton = null;

        if (spareSkeleton69 != null) spareSkeleton69.dispose();
        spareSkeleton69 = null;
        if (spareSkeleton70 != null) spareSkeleton70.dispose();
        spareSkeleton70 = null;
        if (spareSkeleton71 != null) spareSkeleton71.dispose();
        spareSkeleton71 = null;
        if (spareSkeleton72 != null) spareSkeleton72.dispose();
        spareSkeleton72 = null;
        if (spareSkeleton73 != null) spareSkeleton73.dispose();
        spareSkeleton73 = null;
        if (spareSkeleton74 != null) spareSkeleton74.dispose();
        spareSkeleton74 = null;
        if (spareSkeleton75 != null) spareSkeleton75.dispose();
        spareSkeleton75 = null;
        if (spareSkeleton76 != null) spareSkeleton76.dispose();
        spareSkeleton76 = null;
        if (spareSkeleton77 != null) spareSkeleton77.dispose();
        spareSkeleton77 = null;
        if (spareSkeleton78 != null) spareSkeleton78.dispose();
        spareSkeleton78 = null;
        if (spareSkeleton79 != null) spareSkeleton79.dispose();
        spareSkeleton79 = null;
        if (spareSkeleton80 != null) spareSkeleton80.dispose();
        spareSkeleton80 = null;
        if (spareSkeleton81 != null) spareSkeleton81.dispose();
        spareSkeleton81 = null;
        if (spareSkeleton82 != null) spareSkeleton82.dispose();
        spareSkeleton82 = null;
        if (spareSkeleton83 != null) spareSkeleton83.dispose();
        spareSkeleton83 = null;
        if (spareSkeleton84 != null) spareSkeleton84.dispose();
        spareSkeleton84 = null;
        if (spareSkeleton85 != null) spareSkeleton85.dispose();
        spareSkeleton85 = null;
        if (spareSkeleton86 != null) spareSkeleton86.dispose();
        spareSkeleton86 = null;
        if (spareSkeleton87 != null) spareSkeleton87.dispose();
        spareSkeleton87 = null;
        if (spareSkeleton88 != null) spareSkeleton88.dispose();
        spareSkeleton88 = null;

        if (shotGunBulletsSkeleton != null) shotGunBulletsSkeleton.dispose();
        shotGunBulletsSkeleton = null;

        if (usdBitmap != null) usdBitmap.dispose();
        usdBitmap = null;

        if (rcBitmap != null) rcBitmap.dispose();
        rcBitmap = null;

        if (pcBitmap != null) pcBitmap.dispose();
        pcBitmap = null;

        if (timeBitmap != null) timeBitmap.dispose();
        timeBitmap = null;

        if (spareBitmap17 != null) spareBitmap17.dispose();
        spareBitmap17 = null;
        if (spareBitmap18 != null) spareBitmap18.dispose();
        spareBitmap18 = null;
        if (spareBitmap19 != null) spareBitmap19.dispose();
        spareBitmap19 = null;
        if (spareBitmap20 != null) spareBitmap20.dispose();
        spareBitmap20 = null;
        if (spareBitmap21 != null) spareBitmap21.dispose();
        spareBitmap21 = null;

        if (pauseScreenSkeleton != null) pauseScreenSkeleton.dispose();
        pauseScreenSkeleton = null;

        if (submitBitmap != null) submitBitmap.dispose();
        submitBitmap = null;

        if (submitPressedBitmap != null) submitPressedBitmap.dispose();
        submitPressedBitmap = null;

        if (rateUsBaseBitmap != null) rateUsBaseBitmap.dispose();
        rateUsBaseBitmap = null;

        if (reviewFullBitmap != null) reviewFullBitmap.dispose();
        reviewFullBitmap = null;

        if (reviewEmptyBitmap != null) reviewEmptyBitmap.dispose();
        reviewEmptyBitmap = null;

        if (spareBitmap22 != null) spareBitmap22.dispose();
        spareBitmap22 = null;
        if (spareBitmap23 != null) spareBitmap23.dispose();
        spareBitmap23 = null;
        if (spareBitmap24 != null) spareBitmap24.dispose();
        spareBitmap24 = null;
        if (spareBitmap25 != null) spareBitmap25.dispose();
        spareBitmap25 = null;
        if (spareBitmap26 != null) spareBitmap26.dispose();
        spareBitmap26 = null;

        if (redTickBitmap != null) redTickBitmap.dispose();
        redTickBitmap = null;

        if (crGunSkeleton != null) crGunSkeleton.dispose();
        crGunSkeleton = null;

        if (spareBitmap27 != null) spareBitmap27.dispose();
        spareBitmap27 = null;
        if (spareBitmap28 != null) spareBitmap28.dispose();
        spareBitmap28 = null;
        if (spareBitmap29 != null) spareBitmap29.dispose();
        spareBitmap29 = null;
        if (spareBitmap30 != null) spareBitmap30.dispose();
        spareBitmap30 = null;

        if (quickShopCrossBitmap != null) quickShopCrossBitmap.dispose();
        quickShopCrossBitmap = null;
        if (itemCountIcon != null) itemCountIcon.dispose();
        itemCountIcon = null;

        if (droneBulletBitmap != null) droneBulletBitmap.dispose();
        droneBulletBitmap = null;

        if (noAdsBitmap != null) noAdsBitmap.dispose();
        noAdsBitmap = null;

        if (spareBitmap31 != null) spareBitmap31.dispose();
        spareBitmap31 = null;
        if (spareBitmap32 != null) spareBitmap32.dispose();
        spareBitmap32 = null;
        if (spareBitmap33 != null) spareBitmap33.dispose();
        spareBitmap33 = null;
        if (spareBitmap34 != null) spareBitmap34.dispose();
        spareBitmap34 = null;
        if (spareBitmap35 != null) spareBitmap35.dispose();
        spareBitmap35 = null;
        if (spareBitmap36 != null) spareBitmap36.dispose();
        spareBitmap36 = null;
        if (spareBitmap37 != null) spareBitmap37.dispose();
        spareBitmap37 = null;
        if (spareBitmap38 != null) spareBitmap38.dispose();
        spareBitmap38 = null;
        if (spareBitmap39 != null) spareBitmap39.dispose();
        spareBitmap39 = null;

        if (smallHealthBarMarkerBitmap != null) smallHealthBarMarkerBitmap.dispose();
        smallHealthBarMarkerBitmap = null;

        if (spareBitmap44 != null) spareBitmap44.dispose();
        spareBitmap44 = null;
        if (spareBitmap45 != null) spareBitmap45.dispose();
        spareBitmap45 = null;
        if (spareBitmap46 != null) spareBitmap46.dispose();
        spareBitmap46 = null;
        if (spareBitmap49 != null) spareBitmap49.dispose();
        spareBitmap49 = null;
        if (spareBitmap47 != null) spareBitmap47.dispose();
        spareBitmap47 = null;
        if (spareBitmap48 != null) spareBitmap48.dispose();
        spareBitmap48 = null;

        if (smallBarBitmap != null) smallBarBitmap.dispose();
        smallBarBitmap = null;

        if (smallFillBitmap != null) smallFillBitmap.dispose();
        smallFillBitmap = null;

        if (smallBarOutlineBitmap != null) smallBarOutlineBitmap.dispose();

        if (spareBitmap40 != null) spareBitmap40.dispose();
        spareBitmap40 = null;

        if (spareBitmap41 != null) spareBitmap41.dispose();
        spareBitmap41 = null;

        if (spareBitmap42 != null) spareBitmap42.dispose();

        if (spareBitmap43 != null) spareBitmap43.dispose();

        // smallBarOutlineBitmap, spareBitmap42 and spareBitmap43 were disposed above without being
        // nulled, and are nulled here together.
        smallBarOutlineBitmap = null;
        spareBitmap43 = null;
        spareBitmap42 = null;
        spareBitmap41 = null;
        spareBitmap40 = null;

        // Each animation is deallocated before the map is cleared and dropped. Every key comes
        // from the map itself, and loadLaserAssets stores only new FrameAnimation objects, so get
        // returns an object for each key.
        if (laserAnimations != null) {
            Object[] keys = laserAnimations.keys();
            for (int i = 0; i < keys.length; i++) {
                laserAnimations.get((String) keys[i]).deallocate();
            }
            laserAnimations.clear();
            laserAnimations = null;
        }
        // Each anticipation bitmap is disposed before the map is cleared, so none of them is
        // released by just dropping the map.
        if (anticipationBitmaps != null) {
            Object[] keys = anticipationBitmaps.keys();
            for (int i = 0; i < keys.length; i++) {
                anticipationBitmaps.get((String) keys[i]).dispose();
            }
            anticipationBitmaps.clear();
            anticipationBitmaps = null;
        }
        // These frames are disposed after the animations that play them. With laserAnimations now
        // null, the next loadLaserAssets call rebuilds all three dictionaries and thunderDelays.
        if (laserFrames != null) {
            Object[] keys = laserFrames.keys();
            for (int i = 0; i < keys.length; i++) {
                SpriteFrame.disposeFrames(laserFrames.get((String) keys[i]));
            }
            laserFrames.clear();
            laserFrames = null;
        }
    }

    /**
     * Both skin select skeletons are built on each call at 1.0f with no null guard. Neither
     * disposeAll nor resetAll touches these two fields.
     */
    public static void loadSkinSelect() {
        skinShipSelectSkeleton = new SkeletonResources("Images/GUI/SkinSelect/shipSelectScreen_skeleton", 1.0f);
        planeSelectorSkeleton = new SkeletonResources("Images/GUI/SkinSelect/planeSelector_skeleton", 1.0f);
    }

    /**
     * Drops references without calling dispose on them, so whatever they hold is not released
     * here; call disposeAll first when the assets must be freed. The booster skeletons are the
     * exception: they are disposed through disposeBoosterAssets once a level has loaded them. Any
     * exception from that call is printed and swallowed so the rest of the reset still runs. Scale
     * fields go back to 0 and viewLevelSelectScale back to 1.0f, so loadScales must run again before
     * any loader that reads a scale.
     */
    public static void resetAll() {
        try {
            // A non-null airStrikeSkeleton means loadBoosterAssets has run and
            // disposeBoosterAssets has not. Without this check, disposeBoosterAssets would throw
            // on its first field when the boosters were never loaded.
            if (airStrikeSkeleton != null) disposeBoosterAssets();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // From here on only references are cleared. The objects they held are released only if
        // other code disposes them.
        boostersScreenSkeleton = null;
        trailFrames = null;
        armFrames = null;
        sideMissionSkeleton = null;
        IAPGUIButtonScrollable.cachedResources = null;
        noAdsBitmap = null;
        laserBeamFrames = null;
        spareFrames8 = null;
        spareFrames1 = null;
        spareFrames4 = null;
        spareFrames5 = null;
        spareFrames2 = null;
        spareFrames3 = null;
        spareFrames6 = null;
        spareFrames7 = null;
        playerSkeleton = null;
        spareSkeleton25 = null;
        spareSkeleton26 = null;
        spareSkeleton27 = null;
        spareSkeleton28 = null;
        spareSkeleton29 = null;
        spareSkeleton30 = null;
        spareSkeleton31 = null;
        spareSkeleton32 = null;
        spareSkeleton33 = null;
        spareSkeleton34 = null;
        spareSkeleton35 = null;
        spareSkeleton1 = null;
        spareSkeleton2 = null;
        spareSkeleton3 = null;
        spareSkeleton4 = null;
        spareSkeleton5 = null;
        spareSkeleton6 = null;
        spareSkeleton7 = null;
        spareSkeleton8 = null;
        redTickBitmap = null;
        spareSkeleton9 = null;
        waveSkeleton = null;
        spareSkeleton10 = null;
        spareSkeleton11 = null;
        spareSkeleton12 = null;
        spareSkeleton13 = null;
        spareSkeleton14 = null;
        spareSkeleton15 = null;
        spareSkeleton16 = null;
        spareSkeleton17 = null;
        spareSkeleton18 = null;
        spareSkeleton19 = null;
        spareSkeleton20 = null;
        landMinesSkeleton = null;
        spareSkeleton21 = null;
        spareSkeleton22 = null;
        enemyBulletsSkeleton = null;
        spareSkeleton23 = null;
        enemyBulletsDefaultSkeleton = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        smokeVfxSkeleton = null;
        powerUpSkeleton = null;
        spareSkeleton53 = null;
        spareSkeleton54 = null;
        spareSkeleton55 = null;
        jumBossEnergyWaveSpineData = null;
        spareSkeleton56 = null;
        spareSkeleton57 = null;
        spareSkeleton58 = null;
        spareSkeleton59 = null;
        spareSkeleton60 = null;
        spareSkeleton61 = null;
        spareSkeleton62 = null;
        spareSkeleton63 = null;
        spareSkeleton64 = null;
        spareSkeleton65 = null;
        switchSkeleton = null;
        spareBitmap1 = null;
        spareBitmap2 = null;
        spareBitmap3 = null;
        spareBitmap4 = null;
        spareBitmap5 = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        unlimitedMachineGunDroneSkeleton = null;
        spareSkeleton36 = null;
        spareSkeleton37 = null;
        spareSkeleton38 = null;
        spareSkeleton39 = null;
        spareSkeleton40 = null;
        spareSkeleton41 = null;
        spareSkeleton42 = null;
        spareSkeleton43 = null;
        spareSkeleton44 = null;
        spareSkeleton45 = null;
        spareSkeleton46 = null;
        spareSkeleton47 = null;
        spareSkeleton48 = null;
        spareSkeleton49 = null;
        spareSkeleton50 = null;
        spareSkeleton51 = null;
        spareSkeleton52 = null;
        laserNodeSkeleton = null;
        spareFrames2 = null;
        spareFrames3 = null;
        parachuteSkeleton = null;
        airstrikerSkeleton = null;
        spareSkeleton67 = null;
        BitmapCacher.tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        csvValues = null;
        // Scale fields are zeroed here. Skeletons that resetAll does not null, such as
        // bombSiteSkeleton or humanRescueSkeleton, stay cached at the scale they were built with.
        bulletsScale = 0.0f;
        vfxScale = 0.0f;
        jumBossWaveScale = 0.0f;
        parachuteScale = 0.0f;
        powerUpScale = 0.0f;
        waveCompleteScale = 0.0f;
        playerScale = 0.0f;
        switchScale = 0.0f;
        waterMineScale = 0.0f;
        airStrikePlaneScale = 0.0f;
        explosiveObjectScale = 0.0f;
        armyTruckScale = 0.0f;
        playerDroneScale = 0.0f;
        directionScale = 0.0f;
        laserNodeScale = 0.0f;
        directionPointerScale = 0.0f;
        formationAttackScale = 0.0f;
        armyTruckSkeleton = null;
        formationSkeleton = null;
        directionSkeleton = null;
        spareBitmap6 = null;
        spareBitmap7 = null;
        spareBitmap8 = null;
        spareBitmap9 = null;
        spareBitmap10 = null;
        spareBitmap11 = null;
        spareBitmap12 = null;
        bubblesBitmap = null;
        spareBitmap13 = null;
        spareBitmap14 = null;
        spareBitmap15 = null;
        viewLevelSelectFolderSkeleton = null;
        spareBitmap16 = null;
        gameFont = null;
        usdBitmap = null;
        rcBitmap = null;
        pcBitmap = null;
        timeBitmap = null;
        spareBitmap17 = null;
        spareBitmap18 = null;
        spareBitmap19 = null;
        spareBitmap20 = null;
        spareBitmap21 = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        viewLevelSelectScale = 1.0f;
        laserBeamFrames = null;
        spareFrames1 = null;
        playerSkeleton = null;
        spareSkeleton25 = null;
        spareSkeleton26 = null;
        spareSkeleton27 = null;
        spareSkeleton28 = null;
        spareSkeleton29 = null;
        spareSkeleton30 = null;
        spareSkeleton31 = null;
        spareSkeleton32 = null;
        spareSkeleton33 = null;
        spareSkeleton34 = null;
        spareSkeleton35 = null;
        spareSkeleton1 = null;
        spareSkeleton2 = null;
        spareSkeleton3 = null;
        spareSkeleton4 = null;
        spareSkeleton5 = null;
        spareSkeleton6 = null;
        spareSkeleton7 = null;
        spareSkeleton8 = null;
        spareSkeleton9 = null;
        spareSkeleton10 = null;
        spareSkeleton11 = null;
        spareSkeleton12 = null;
        spareSkeleton13 = null;
        spareSkeleton14 = null;
        spareSkeleton15 = null;
        spareSkeleton16 = null;
        spareSkeleton17 = null;
        spareSkeleton18 = null;
        spareSkeleton19 = null;
        spareSkeleton20 = null;
        landMinesSkeleton = null;
        spareSkeleton21 = null;
        spareSkeleton22 = null;
        enemyBulletsSkeleton = null;
        enemyBulletsDefaultSkeleton = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        spareSkeleton53 = null;
        spareSkeleton54 = null;
        spareSkeleton55 = null;
        jumBossEnergyWaveSpineData = null;
        spareSkeleton56 = null;
        spareSkeleton57 = null;
        spareSkeleton58 = null;
        spareSkeleton59 = null;
        spareSkeleton60 = null;
        spareSkeleton61 = null;
        spareSkeleton62 = null;
        spareSkeleton63 = null;
        spareSkeleton64 = null;
        spareSkeleton65 = null;
        switchSkeleton = null;
        spareBitmap1 = null;
        spareBitmap2 = null;
        spareBitmap3 = null;
        spareBitmap4 = null;
        spareBitmap5 = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        unlimitedMachineGunDroneSkeleton = null;
        spareSkeleton36 = null;
        spareSkeleton37 = null;
        spareSkeleton38 = null;
        spareSkeleton39 = null;
        spareSkeleton40 = null;
        spareSkeleton41 = null;
        spareSkeleton42 = null;
        spareSkeleton43 = null;
        spareSkeleton44 = null;
        spareSkeleton45 = null;
        spareSkeleton46 = null;
        spareSkeleton47 = null;
        spareSkeleton48 = null;
        spareSkeleton49 = null;
        spareSkeleton50 = null;
        spareSkeleton51 = null;
        spareSkeleton52 = null;
        laserNodeSkeleton = null;
        spareFrames2 = null;
        spareFrames3 = null;
        parachuteSkeleton = null;
        airstrikerSkeleton = null;
        spareSkeleton67 = null;
        BitmapCacher.tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        csvValues = new DictionaryKeyValue<>();
        bulletsScale = 0.0f;
        vfxScale = 0.0f;
        jumBossWaveScale = 0.0f;
        parachuteScale = 0.0f;
        powerUpScale = 0.0f;
        playerScale = 0.0f;
        switchScale = 0.0f;
        waterMineScale = 0.0f;
        airStrikePlaneScale = 0.0f;
        explosiveObjectScale = 0.0f;
        armyTruckScale = 0.0f;
        playerDroneScale = 0.0f;
        directionScale = 0.0f;
        laserNodeScale = 0.0f;
        directionPointerScale = 0.0f;
        formationAttackScale = 0.0f;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        spareBitmap6 = null;
        spareBitmap7 = null;
        spareBitmap8 = null;
        spareBitmap9 = null;
        spareBitmap10 = null;
        spareBitmap11 = null;
        spareBitmap12 = null;
        bubblesBitmap = null;
        spareBitmap13 = null;
        spareBitmap14 = null;
        spareBitmap15 = null;
        viewLevelSelectFolderSkeleton = null;
        spareBitmap16 = null;
        gameFont = null;
        usdBitmap = null;
        rcBitmap = null;
        pcBitmap = null;
        timeBitmap = null;
        spareBitmap17 = null;
        spareBitmap18 = null;
        spareBitmap19 = null;
        spareBitmap20 = null;
        spareBitmap21 = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        viewLevelSelectScale = 1.0f;
        laserBeamFrames = null;
        spareFrames1 = null;
        playerSkeleton = null;
        spareSkeleton25 = null;
        spareSkeleton26 = null;
        spareSkeleton27 = null;
        spareSkeleton28 = null;
        spareSkeleton29 = null;
        spareSkeleton30 = null;
        spareSkeleton31 = null;
        spareSkeleton32 = null;
        spareSkeleton33 = null;
        spareSkeleton34 = null;
        spareSkeleton35 = null;
        spareSkeleton1 = null;
        spareSkeleton2 = null;
        spareSkeleton3 = null;
        spareSkeleton4 = null;
        spareSkeleton5 = null;
        spareSkeleton6 = null;
        spareSkeleton7 = null;
        spareSkeleton8 = null;
        spareSkeleton9 = null;
        spareSkeleton10 = null;
        spareSkeleton11 = null;
        spareSkeleton12 = null;
        spareSkeleton13 = null;
        spareSkeleton14 = null;
        spareSkeleton15 = null;
        spareSkeleton16 = null;
        spareSkeleton17 = null;
        spareSkeleton18 = null;
        spareSkeleton19 = null;
        spareSkeleton20 = null;
        landMinesSkeleton = null;
        spareSkeleton21 = null;
        spareSkeleton22 = null;
        enemyBulletsSkeleton = null;
        enemyBulletsDefaultSkeleton = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        spareSkeleton53 = null;
        spareSkeleton54 = null;
        spareSkeleton55 = null;
        jumBossEnergyWaveSpineData = null;
        spareSkeleton56 = null;
        spareSkeleton57 = null;
        spareSkeleton58 = null;
        spareSkeleton59 = null;
        spareSkeleton60 = null;
        spareSkeleton61 = null;
        spareSkeleton62 = null;
        spareSkeleton63 = null;
        spareSkeleton64 = null;
        spareSkeleton65 = null;
        switchSkeleton = null;
        spareBitmap1 = null;
        spareBitmap2 = null;
        spareBitmap3 = null;
        spareBitmap4 = null;
        spareBitmap5 = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        unlimitedMachineGunDroneSkeleton = null;
        spareSkeleton36 = null;
        spareSkeleton37 = null;
        spareSkeleton38 = null;
        spareSkeleton39 = null;
        spareSkeleton40 = null;
        spareSkeleton41 = null;
        spareSkeleton42 = null;
        spareSkeleton43 = null;
        spareSkeleton44 = null;
        spareSkeleton45 = null;
        spareSkeleton46 = null;
        spareSkeleton47 = null;
        spareSkeleton48 = null;
        spareSkeleton49 = null;
        spareSkeleton50 = null;
        spareSkeleton51 = null;
        spareSkeleton52 = null;
        laserNodeSkeleton = null;
        spareFrames2 = null;
        spareFrames3 = null;
        parachuteSkeleton = null;
        airstrikerSkeleton = null;
        spareSkeleton67 = null;
        BitmapCacher.tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        csvValues = new DictionaryKeyValue<>();
        bulletsScale = 0.0f;
        vfxScale = 0.0f;
        jumBossWaveScale = 0.0f;
        parachuteScale = 0.0f;
        powerUpScale = 0.0f;
        playerScale = 0.0f;
        switchScale = 0.0f;
        waterMineScale = 0.0f;
        airStrikePlaneScale = 0.0f;
        explosiveObjectScale = 0.0f;
        armyTruckScale = 0.0f;
        playerDroneScale = 0.0f;
        directionScale = 0.0f;
        laserNodeScale = 0.0f;
        directionPointerScale = 0.0f;
        formationAttackScale = 0.0f;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        spareBitmap6 = null;
        spareBitmap7 = null;
        spareBitmap8 = null;
        spareBitmap9 = null;
        spareBitmap10 = null;
        spareBitmap11 = null;
        spareBitmap12 = null;
        bubblesBitmap = null;
        spareBitmap13 = null;
        spareBitmap14 = null;
        spareBitmap15 = null;
        viewLevelSelectFolderSkeleton = null;
        spareBitmap16 = null;
        gameFont = null;
        usdBitmap = null;
        rcBitmap = null;
        pcBitmap = null;
        timeBitmap = null;
        spareBitmap17 = null;
        spareBitmap18 = null;
        spareBitmap19 = null;
        BloodSplatter.clearStatics();
        spareBitmap20 = null;
        spareBitmap21 = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        viewLevelSelectScale = 1.0f;
        laserBeamFrames = null;
        spareFrames1 = null;
        playerSkeleton = null;
        spareSkeleton25 = null;
        spareSkeleton26 = null;
        spareSkeleton27 = null;
        spareSkeleton29 = null;
        spareSkeleton30 = null;
        spareSkeleton28 = null;
        spareSkeleton2 = null;
        spareSkeleton3 = null;
        spareSkeleton4 = null;
        spareSkeleton5 = null;
        spareSkeleton6 = null;
        spareSkeleton7 = null;
        spareSkeleton8 = null;
        spareSkeleton9 = null;
        spareSkeleton10 = null;
        spareSkeleton11 = null;
        spareSkeleton12 = null;
        spareSkeleton13 = null;
        spareSkeleton14 = null;
        spareSkeleton15 = null;
        spareSkeleton16 = null;
        spareSkeleton17 = null;
        spareSkeleton18 = null;
        spareSkeleton19 = null;
        spareSkeleton20 = null;
        landMinesSkeleton = null;
        spareSkeleton21 = null;
        spareSkeleton22 = null;
        enemyBulletsSkeleton = null;
        enemyBulletsDefaultSkeleton = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        spareSkeleton53 = null;
        spareSkeleton54 = null;
        spareSkeleton55 = null;
        jumBossEnergyWaveSpineData = null;
        spareSkeleton56 = null;
        spareSkeleton57 = null;
        spareSkeleton58 = null;
        spareSkeleton59 = null;
        spareSkeleton60 = null;
        spareSkeleton61 = null;
        spareSkeleton62 = null;
        spareSkeleton63 = null;
        spareSkeleton64 = null;
        spareSkeleton65 = null;
        switchSkeleton = null;
        spareBitmap1 = null;
        spareBitmap2 = null;
        spareBitmap3 = null;
        spareBitmap4 = null;
        spareBitmap5 = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        unlimitedMachineGunDroneSkeleton = null;
        spareSkeleton36 = null;
        spareSkeleton37 = null;
        spareSkeleton38 = null;
        spareSkeleton39 = null;
        spareSkeleton40 = null;
        spareSkeleton41 = null;
        spareSkeleton42 = null;
        spareSkeleton43 = null;
        shotGunBulletsSkeleton = null;
        spareSkeleton44 = null;
        spareSkeleton45 = null;
        spareSkeleton46 = null;
        spareSkeleton47 = null;
        spareSkeleton48 = null;
        spareSkeleton49 = null;
        spareSkeleton50 = null;
        spareSkeleton51 = null;
        spareSkeleton52 = null;
        laserNodeSkeleton = null;
        spareFrames2 = null;
        spareFrames3 = null;
        parachuteSkeleton = null;
        airstrikerSkeleton = null;
        spareSkeleton67 = null;
        BitmapCacher.tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        csvValues = new DictionaryKeyValue<>();
        bulletsScale = 0.0f;
        vfxScale = 0.0f;
        waveCompleteScale = 0.0f;
        jumBossWaveScale = 0.0f;
        parachuteScale = 0.0f;
        powerUpScale = 0.0f;
        playerScale = 0.0f;
        switchScale = 0.0f;
        waterMineScale = 0.0f;
        airStrikePlaneScale = 0.0f;
        explosiveObjectScale = 0.0f;
        armyTruckScale = 0.0f;
        playerDroneScale = 0.0f;
        directionScale = 0.0f;
        laserNodeScale = 0.0f;
        directionPointerScale = 0.0f;
        formationAttackScale = 0.0f;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        spareBitmap6 = null;
        spareBitmap7 = null;
        spareBitmap8 = null;
        spareBitmap9 = null;
        spareBitmap10 = null;
        spareBitmap11 = null;
        spareBitmap12 = null;
        bubblesBitmap = null;
        spareBitmap13 = null;
        spareBitmap14 = null;
        spareBitmap15 = null;
        viewLevelSelectFolderSkeleton = null;
        spareBitmap16 = null;
        gameFont = null;
        usdBitmap = null;
        rcBitmap = null;
        pcBitmap = null;
        timeBitmap = null;
        spareBitmap17 = null;
        spareBitmap18 = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        spareBitmap19 = null;
        spareBitmap20 = null;
        spareBitmap21 = null;
        pauseScreenSkeleton = null;
        bossRushBitmap = null;
        levelSelectBitmap = null;
    }

    /**
     * Picks vfxGuiScale when isGui is true and vfxScale otherwise, but uses the scale only while
     * the skeleton is null, so the first call decides it. With vfxScale 0.5 and vfxGuiScale 1.2, a
     * first call with isGui true builds at 1.2. A later call with false keeps that skeleton.
     */
    public static void loadSmokeVfx(boolean isGui) {
        float scale = BitmapCacher.vfxScale;
        if (isGui) {
            scale = vfxGuiScale;
        }
        if (smokeVfxSkeleton == null) {
            smokeVfxSkeleton = new SkeletonResources("Images/GameObjects/SmokeVFX/", scale);
        }
        Bitmap.setPackingMode(Bitmap.Packing.NONE);
        Bitmap.resetPackingMode();
    }

    /**
     * Maps a power-up name to its cooldown bitmap with a string switch. A null name throws
     * NullPointerException, and an unmatched name such as "unknown" returns halfCircleBitmap. Each
     * matched result is null until loadHudBitmaps has run, and the fallback is null until
     * loadHumanRescue has run.
     */
    public static Bitmap getCooldownBitmap(String name) {
        switch (name) {
            case "autoHealDrone":
                return autoHealDroneCooldownBitmap;
            case "magnet":
                return magnetCooldownBitmap;
            case "shield":
                return shieldCooldownBitmap;
            case "omniDrone":
                return omniDroneCooldownBitmap;
            case "rocketLauncherDrone":
                return rocketLauncherDroneCooldownBitmap;
            case "laser":
                return laserCooldownBitmap;
            case "airstrike":
                return airstrikeCooldownBitmap;
            case "chaserDrone":
                return chaserDroneCooldownBitmap;
            case "machineGunDrone":
                return machineGunDroneCooldownBitmap;
            default:
                return halfCircleBitmap;
        }
    }

    /**
     * Built at switchScale. resetAll nulls both the skeleton and the scale.
     */
    public static void loadSwitch() {
        if (switchSkeleton == null) {
            switchSkeleton = new SkeletonResources("Images/GameObjects/Switch/", switchScale);
        }
    }

    /**
     * Accepts the same nine names as getCooldownBitmap and falls back the same way. A new power-up
     * name has to be added to both switches for its HUD and cooldown art to differ from the
     * fallback.
     */
    public static Bitmap getHudBitmap(String name) {
        switch (name) {
            case "autoHealDrone":
                return autoHealDroneHudBitmap;
            case "magnet":
                return magnetHudBitmap;
            case "shield":
                return shieldHudBitmap;
            case "omniDrone":
                return omniHudBitmap;
            case "rocketLauncherDrone":
                return rocketLauncherDroneHudBitmap;
            case "laser":
                return laserHudBitmap;
            case "airstrike":
                return airstrikeHudBitmap;
            case "chaserDrone":
                return chaserDroneHudBitmap;
            case "machineGunDrone":
                return machineGunDroneHudBitmap;
            default:
                return halfCircleBitmap;
        }
    }

    /**
     * Each array is loaded only while its field is null. Both
     * loads share one try block: if the arm frames throw, the trail frames are not attempted, and
     * trailFrames keeps its previous value.
     */
    public static void initTrailResources() {
        try {
            if (armFrames == null) armFrames = SpriteFrame.loadFrames("Images/GameObjects/Trail/arms");
            if (trailFrames == null) trailFrames = SpriteFrame.loadFrames("Images/GameObjects/Trail/trail");
        } catch (IOException e) {
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    public static void deallocate() {
        Deallocator.deallocate(BitmapCacher.class, null, true);
    }

    // Recursively collects the png files below the given folder.
    public static void collectPngs(FileHandle folder, ArrayList<String> files, boolean usePath) {
        // The walk is depth first in the order folder.list() returns, so the files of a subfolder
        // are listed before any sibling entries that come after that subfolder.
        for (FileHandle child : folder.list()) {
            if (child.isDirectory()) {
                collectPngs(child, files, usePath);
            } else if (child.extension().contains("png")) {
                // With usePath true the path is stored without its extension, as loadLaserAssets
                // passes it to SpriteFrame.loadFrames. With false the full path is kept for the
                // Bitmap constructor.
                if (usePath) {
                    files.add(child.pathWithoutExtension());
                } else {
                    files.add(child.path());
                }
            }
        }
    }

    public static void loadTrailSkeleton() {
        if (trailSkeleton == null) {
            trailSkeleton = new SkeletonResources("Images/GameObjects/Trail/", 1.0f);
        }
    }

    /**
     * Same scale rule as loadSmokeVfx: isGui matters only on the call that builds the skeleton.
     */
    public static void loadAdditiveVfx(boolean isGui) {
        float scale = BitmapCacher.vfxScale;
        if (isGui) {
            scale = vfxGuiScale;
        }
        if (additiveVfxSkeleton == null) {
            additiveVfxSkeleton = new SkeletonResources("Images/GameObjects/AdditiveVFX/", scale);
        }
    }

    /**
     * Built at tutorialPanelScale. If loadScales has not read that key, the panel is built at 0.
     */
    public static void loadTutorialPanel() {
        if (tutorialPanelSkeleton == null) {
            tutorialPanelSkeleton = new SkeletonResources("Images/GUI/Tutorial/Panel/", tutorialPanelScale);
        }
    }

    /**
     * Built at airStrikePlaneScale. This field is separate from airStrikeSkeleton, which
     * loadBoosterAssets builds at 1.0f.
     */
    public static void loadAirstriker() {
        if (airstrikerSkeleton == null) {
            airstrikerSkeleton = new SkeletonResources("Images/GameObjects/airstriker", airStrikePlaneScale);
        }
    }

    /**
     * Built at tutorialSceneScale. If loadScales has not read that key, the scene is built at 0.
     */
    public static void loadTutorialScene() {
        if (tutorialSceneSkeleton == null) {
            tutorialSceneSkeleton = new SkeletonResources("Images/GUI/Tutorial/Scene/", tutorialSceneScale);
        }
    }

    /**
     * Built at bombSiteScale. resetAll neither nulls nor disposes this skeleton, so it keeps the
     * scale that was in force on its first build until disposeAll runs.
     */
    public static void loadBombSite() {
        if (bombSiteSkeleton == null) {
            bombSiteSkeleton = new SkeletonResources("Images/GameObjects/BombSite", bombSiteScale);
        }
    }

    /**
     * Same scale rule as loadSmokeVfx. loadBoosterAssets loads the same folder into
     * boosterVfxSkeleton as a separate skeleton at 1.0f.
     */
    public static void loadVfx(boolean isGui) {
        float scale = BitmapCacher.vfxScale;
        if (isGui) {
            scale = vfxGuiScale;
        }
        if (vfxSkeleton == null) {
            vfxSkeleton = new SkeletonResources("Images/GameObjects/VFX/", scale);
        }
        Bitmap.setPackingMode(Bitmap.Packing.NONE);
        Bitmap.resetPackingMode();
    }

    /**
     * All eighteen bitmaps are loaded together behind the laserHudBitmap guard. disposeAll
     * releases them one by one, and resetAll leaves them in place.
     */
    public static void loadHudBitmaps() {
        if (laserHudBitmap == null) {
            laserHudBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/laser");
            airstrikeHudBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/airstrike");
            magnetHudBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/magnet");
            shieldHudBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/shield");
            autoHealDroneHudBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/autoHealDrone");
            machineGunDroneHudBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/chaserDrone");
            rocketLauncherDroneHudBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/rocketLauncherDrone");
            chaserDroneHudBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/chaserDrone");
            omniHudBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/omniDrone");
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

    public static void loadWarningScreen() {
        if (warningScreenSkeleton == null) {
            warningScreenSkeleton = new SkeletonResources("Images/GUI/GamePlayView/warningScreen", 1.0f);
        }
    }

    /**
     * Each skeleton has its own guard. boostersSkeleton uses a fixed 0.3f and the screen skeleton
     * uses 1.0f.
     */
    public static void loadBoosters() {
        if (boostersSkeleton == null) {
            boostersSkeleton = new SkeletonResources("Images/GUI/Boosters", 0.3f);
        }
        if (boostersScreenSkeleton == null) {
            boostersScreenSkeleton = new SkeletonResources("Images/GUI/Boosters/screen", 1.0f);
        }
    }

    /**
     * Built at waveCompleteScale, which loadScales reads from the key of the same name.
     */
    public static void loadWaveSkeleton() {
        if (waveSkeleton == null) {
            waveSkeleton = new SkeletonResources("Images/GUI/GamePlayView/HUD/wave/", waveCompleteScale);
        }
    }

    /**
     * Builds the booster config and four skeletons on every call without checking or disposing
     * what is already there. Each call has to be followed by one disposeBoosterAssets call before
     * the next call here, or the earlier skeletons are never disposed.
     */
    public static void loadBoosterAssets() {
        boosterConfig = new ConfigrationAttributes("Configs/GameObjects/Booster.csv");
        airStrikeSkeleton = new SkeletonResources("Images/GameObjects/AirStrike/", 1.0f);
        boosterObjectsSkeleton = new SkeletonResources("Images/GameObjects/Boosters/", 1.0f);
        boosterVfxSkeleton = new SkeletonResources("Images/GameObjects/VFX/", 1.0f);
        boosterDroneSkeleton = new SkeletonResources("Images/GameObjects/Drone/", 0.2f);
    }

    /**
     * Takes the four icons from GUIData on every call, replacing the current references.
     * clearCurrencyBitmaps and resetAll drop them without dispose, while disposeAll calls dispose
     * on each one.
     */
    public static void loadCurrencyBitmaps() {
        usdBitmap = GUIData.getIcon("USD");
        rcBitmap = GUIData.getIcon("RC");
        pcBitmap = GUIData.getIcon("PC");
        timeBitmap = GUIData.getIcon("time");
    }

    /**
     * Rebuilds all six bullet skeletons on every call and disposes any existing one first, so code
     * that kept an older skeleton now holds a disposed one. The folder comes from the current
     * level, which must exist. A level whose enemyBulletsFolder is "desert" loads
     * Images/GameObjects/Bullets/desert/, and a null folder falls back to enemyBullets.
     */
    public static void loadBulletAssets(boolean isGui) {
        String folder = LevelInfo.getCurrentLevel().enemyBulletsFolder == null ? "enemyBullets" : LevelInfo.getCurrentLevel().enemyBulletsFolder;
        // isGui picks bulletsGuiScale, otherwise bulletsScale. The same scale is applied to all
        // six skeletons.
        float scale = isGui ? bulletsGuiScale : bulletsScale;
        if (enemyBulletsSkeleton != null) enemyBulletsSkeleton.dispose();
        enemyBulletsSkeleton = new SkeletonResources("Images/GameObjects/Bullets/" + folder + "/", scale);
        if (enemyBulletsDefaultSkeleton != null) enemyBulletsDefaultSkeleton.dispose();
        enemyBulletsDefaultSkeleton = new SkeletonResources("Images/GameObjects/Bullets/enemyBullets/", scale);
        if (customBulletSkeleton != null) customBulletSkeleton.dispose();
        customBulletSkeleton = new SkeletonResources("Images/GameObjects/Bullets/customBullet/", scale);
        if (customBulletSecondarySkeleton != null) customBulletSecondarySkeleton.dispose();
        customBulletSecondarySkeleton = new SkeletonResources("Images/GameObjects/Bullets/customBulletSecondary/", scale);
        if (grenadeBulletSkeleton != null) grenadeBulletSkeleton.dispose();
        grenadeBulletSkeleton = new SkeletonResources("Images/GameObjects/Bullets/grenade/", scale);
        if (energyWaveSpineData != null) energyWaveSpineData.dispose();
        energyWaveSpineData = new SkeletonResources("Images/GameObjects/Bullets/energyWave/", scale);
        // The beam frames are loaded only while laserBeamFrames is null. On an IOException
        // laserBeamFrames stays null, so the next call tries again.
        if (laserBeamFrames == null) {
            try {
                // If loading throws, the resetPackingMode inside the try is skipped, so packing is
                // still NONE after the catch.
                Bitmap.setPackingMode(Bitmap.Packing.NONE);
                Bitmap.loadPackedAtlas("Images/trails/package");
                laserBeamFrames = SpriteFrame.loadFrames("Images/lasers/animated/laserBeam/laserBeam");
                Bitmap.resetPackingMode();
            } catch (IOException e) {
                if (Game.isDebugLogging) e.printStackTrace();
            }
        }
    }

    // Prefers the extracted asset bundle folder when it exists.
    public static boolean listPngsAt(String path, ArrayList<String> files, boolean usePath) {
        // Only one source is read. When the extracted bundle folder exists, the internal folder at
        // the same path is ignored, even if it holds other files.
        if (Gdx.files.local("assets_bundles_extracted/" + path).exists()) {
            collectPngs(Gdx.files.local("assets_bundles_extracted/" + path), files, usePath);
        } else {
            collectPngs(Gdx.files.internal(path), files, usePath);
        }
        return false;
    }

    public static void loadChaserDrone() {
        if (chaserDroneSkeleton == null) {
            chaserDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/Chaser", playerDroneScale);
        }
    }

    /**
     * Precondition: loadBoosterAssets has run since the last call. Each field is dereferenced
     * without a null check, so calling this before loading, or twice in a row, throws
     * NullPointerException. If one dispose throws, the skeletons after it are neither disposed nor
     * nulled. resetAll catches such an exception; other callers do not.
     */
    public static void disposeBoosterAssets() {
        airStrikeSkeleton.dispose();
        airStrikeSkeleton = null;
        boosterObjectsSkeleton.dispose();
        boosterObjectsSkeleton = null;
        boosterVfxSkeleton.dispose();
        boosterVfxSkeleton = null;
        boosterDroneSkeleton.dispose();
        boosterDroneSkeleton = null;
    }

    /**
     * On IOException coinFrames stays null, and the next call tries again.
     */
    public static void loadCoinFrames() {
        if (coinFrames == null) {
            try {
                coinFrames = SpriteFrame.loadFrames("Images/GameObjects/coinSprites/coin");
            } catch (IOException e) {
                if (Game.isDebugLogging) e.printStackTrace();
            }
        }
    }

    /**
     * miscBitmap1 alone decides whether any dispose runs. When it is set, the other fourteen are
     * disposed without checks, so a null among them throws NullPointerException before any field
     * is nulled. When it is null, nothing is disposed even if others are set, but all fifteen are
     * still nulled.
     */
    public static void disposeMiscBitmaps() {
        if (miscBitmap1 != null) {
            miscBitmap1.dispose();
            miscBitmap2.dispose();
            miscBitmap3.dispose();
            miscBitmap4.dispose();
            miscBitmap5.dispose();
            miscBitmap6.dispose();
            miscBitmap7.dispose();
            miscBitmap8.dispose();
            miscBitmap9.dispose();
            miscBitmap10.dispose();
            miscBitmap11.dispose();
            miscBitmap12.dispose();
            miscBitmap13.dispose();
            miscBitmap14.dispose();
            miscBitmap15.dispose();
        }
        miscBitmap1 = null;
        miscBitmap2 = null;
        miscBitmap3 = null;
        miscBitmap4 = null;
        miscBitmap5 = null;
        miscBitmap6 = null;
        miscBitmap7 = null;
        miscBitmap8 = null;
        miscBitmap9 = null;
        miscBitmap10 = null;
        miscBitmap11 = null;
        miscBitmap12 = null;
        miscBitmap13 = null;
        miscBitmap14 = null;
        miscBitmap15 = null;
    }

    /**
     * Built at directionScale. loadGuiPreviewAssets calls this too, so the GUI preview shares the
     * gameplay direction skeleton.
     */
    public static void loadDirection() {
        if (directionSkeleton == null) {
            directionSkeleton = new SkeletonResources("Images/GameObjects/Direction/", directionScale);
        }
    }

    /**
     * Lets a different skin or the water variant be loaded, since all three player skeleton
     * loaders build only while playerSkeleton is null.
     */
    public static void disposePlayerSkeleton() {
        if (playerSkeleton != null) playerSkeleton.dispose();
        playerSkeleton = null;
    }

    /**
     * Built at armyTruckScale. resetAll nulls both the skeleton and the scale.
     */
    public static void loadArmyTruck() {
        if (armyTruckSkeleton == null) {
            armyTruckSkeleton = new SkeletonResources("Images/GameObjects/enemies/armyTruck/", armyTruckScale);
        }
    }

    /**
     * groupBitmap1 decides whether any dispose runs. If it is set, the next ten are disposed
     * without checks and the last three only when set. All fourteen are nulled either way.
     */
    public static void disposeBitmapGroup() {
        if (groupBitmap1 != null) {
            groupBitmap1.dispose();
            groupBitmap2.dispose();
            groupBitmap3.dispose();
            groupBitmap4.dispose();
            groupBitmap5.dispose();
            groupBitmap6.dispose();
            groupBitmap7.dispose();
            groupBitmap8.dispose();
            groupBitmap9.dispose();
            groupBitmap10.dispose();
            groupBitmap11.dispose();
            if (groupBitmap12 != null) groupBitmap12.dispose();
            if (groupBitmap13 != null) groupBitmap13.dispose();
            if (groupBitmap14 != null) groupBitmap14.dispose();
        }
        groupBitmap1 = null;
        groupBitmap2 = null;
        groupBitmap3 = null;
        groupBitmap4 = null;
        groupBitmap5 = null;
        groupBitmap6 = null;
        groupBitmap7 = null;
        groupBitmap8 = null;
        groupBitmap9 = null;
        groupBitmap10 = null;
        groupBitmap11 = null;
        groupBitmap12 = null;
        groupBitmap13 = null;
        groupBitmap14 = null;
    }

    public static void loadEnemyFormation() {
        if (formationSkeleton == null) {
            formationSkeleton = new SkeletonResources("Images/GameObjects/enemyFormation/", 1.0f);
        }
    }

    /**
     * Drops the four currency references without dispose. loadCurrencyBitmaps fetches them again
     * from GUIData.
     */
    public static void clearCurrencyBitmaps() {
        usdBitmap = null;
        rcBitmap = null;
        pcBitmap = null;
        timeBitmap = null;
    }

    /**
     * Built at jumBossWaveScale, read from the key of the same name.
     */
    public static void loadJumBossEnergyWave() {
        if (jumBossEnergyWaveSpineData == null) {
            jumBossEnergyWaveSpineData = new SkeletonResources("Images/GameObjects/enemies/semiBosses/jumBoss/wave", jumBossWaveScale);
        }
    }

    /**
     * Built at waterMineScale, not at a land mine scale of its own.
     */
    public static void loadLandMines() {
        if (landMinesSkeleton == null) {
            landMinesSkeleton = new SkeletonResources("Images/GameObjects/landMines", waterMineScale);
        }
    }

    /**
     * Unlike the other vfx loaders it takes no isGui flag and always builds at vfxScale, so
     * loadGuiPreviewAssets gets the gameplay scale for fire.
     */
    public static void loadFireVfx() {
        if (fireVfxSkeleton == null) {
            fireVfxSkeleton = new SkeletonResources("Images/GameObjects/FireVFX/", vfxScale);
        }
        Bitmap.setPackingMode(Bitmap.Packing.NONE);
        Bitmap.resetPackingMode();
    }

    public static void readGameFont() {
        GameFont font = Game.primaryFont;
    }

    /**
     * Call order matters. loadBulletAssets reads the current level, so a level must be current. The vfx
     * loaders fix vfxScale into any skeleton they build first. loadBoosterAssets and the bubbles
     * bitmap are rebuilt on every call and replace the previous references.
     */
    public static void loadGameplayAssets() {
        // loadBulletAssets runs first and rebuilds the bullet skeletons every time. The three vfx
        // loaders after it build only where their skeleton is still null.
        loadBulletAssets(false);
        loadVfx(false);
        loadAdditiveVfx(false);
        loadSmokeVfx(false);
        // Replaces the booster skeletons, so disposeBoosterAssets has to run before this method is
        // called again.
        loadBoosterAssets();
        // Built on every call, replacing the previous reference without disposing it.
        bubblesBitmap = new Bitmap("Images/bubbles.png");
        Bitmap.setPackingMode(Bitmap.Packing.NONE);
        // The drones' ammo icon (Drone.drawSprite), as the GUI previews load it.
        droneBulletBitmap = new Bitmap("Images/GameObjects/Player/Drones/bullet.png");
        Bitmap.resetPackingMode();
    }

    /**
     * Loads what the GUI preview needs, passing isGui true to the bullet and vfx loaders. The vfx
     * loaders keep a skeleton that is already built, so if loadGameplayAssets ran first the vfx
     * stay at the gameplay scale here. The bullet skeletons are rebuilt at the GUI scale in every
     * case.
     */
    public static void loadGuiPreviewAssets() {
        initTrailResources();
        loadNoAds();
        loadBulletAssets(true);
        loadVfx(true);
        loadAdditiveVfx(true);
        loadFireVfx();
        loadDirection();
        Bitmap.setPackingMode(Bitmap.Packing.NONE);
        // Built on each call with packing NONE, replacing any reference set by loadGameplayAssets.
        droneBulletBitmap = new Bitmap("Images/GameObjects/Player/Drones/bullet.png");
        Bitmap.resetPackingMode();
    }

    /**
     * resetPackingMode sits outside the try, so packing is restored even when the font fails to
     * load. On failure gameFont stays null and the next call tries again.
     */
    public static void loadFonts() {
        Bitmap.setPackingMode(Bitmap.Packing.NONE);
        try {
            if (gameFont == null) {
                gameFont = new GameFont("fonts/white/White");
            }
        } catch (IOException e) {
            if (Game.isDebugLogging) e.printStackTrace();
        }
        Bitmap.resetPackingMode();
    }

    /**
     * The three health bar bitmaps share the smallBarBitmap guard, so they are loaded only
     * together.
     */
    public static void loadHealthBar() {
        if (smallBarBitmap == null) {
            smallBarBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar.png");
            smallFillBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallFill.png");
            smallBarOutlineBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar_outline.png");
        }
    }

    /**
     * Built at playerDroneScale, like the machine gun and chaser drone skeletons.
     */
    public static void loadHeavyDroneAssets() {
        if (heavyDroneSkeleton == null) {
            heavyDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/Heavy", playerDroneScale);
        }
    }
}
