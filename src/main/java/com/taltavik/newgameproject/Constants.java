/*
 * Gathers the game's fixed lookup values in one class: string keys, animation and effect ids that
 * PlatformService.hashString produces from text, and static helpers that sort numeric ids into
 * groups or turn GUI screen ids into resources. getViewId turns a view name into a screen id, for
 * example 505 for a name containing levelSelect, and the GUI_VIEW_INITIAL_SETTINGS methods switch
 * on ids of that kind to return a cinematic script, cinematic node names or map file paths, each
 * giving null for ids they have no case for. Each static nested class is initialized on its own
 * first use, so its hashString calls run at that moment and in source order, including those in
 * static blocks whose results are dropped. The only changeable shared state is the handful of
 * public static fields that are not final.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewGunAndGadgetSelect;
import com.taltavik.platform.PlatformService;

/**
 * Every member is static or a nested type, so the class is used without instances; it still has
 * Java's implicit public no-argument constructor, which the non-static inner classes further down
 * depend on, because an inner class instance can only be created through an enclosing Constants
 * object.
 */
public class Constants {

    /**
     * These three are compile-time constants: javac copies the literal text into every class that
     * reads them, so reading them neither initializes Constants nor runs its hashString calls, and
     * a changed text reaches another class only once that class is recompiled.
     */
    public static final String MIN_LEVELS_BEFORE_ADS_KEY = "minLevelsBeforeAds";
    public static final String REQUIRED_LEVEL_COUNT_KEY = "requiredLevelCount";
    public static final String BUNDLE_VERSION_KEY = "bundleVersion";

    /**
     * Unlike the three keys above, these Strings are neither final nor compile-time constants, so
     * any code can reassign them at runtime and every later reader sees the new value, and reading
     * one initializes Constants first. Callers get the text, not the field name:
     * stopSpawningHpLevel holds STOP_SPWANING_HP_LEVEL exactly as written.
     */
    public static String deleteOldLevelsBuffer = "DELETE_OLD_LEVELS_BUFFER";
    public static String stopSpawningHpLevel = "STOP_SPWANING_HP_LEVEL";
    public static String chainingLevels = "CHAINING_LEVELS";
    /**
     * Computed when Constants is initialized, which happens on the first call to one of its static
     * methods, such as getViewId, or on the first read of a non-constant static field such as
     * deleteOldLevelsBuffer, and fixed from then on. Whether testId and testIdTwo differ depends
     * only on what hashString returns for their two texts.
     */
    public static final int testId = PlatformService.hashString("test");
    public static final int testIdTwo = PlatformService.hashString("test2");

    static {
        // Field initializers and static blocks run once, top to bottom, when Constants is first
        // initialized. This call therefore runs after testId and testIdTwo and before offId. Its
        // return value is dropped, so only whatever hashString does besides returning a value has
        // any effect here.
        PlatformService.hashString("test3");
    }

    /**
     * Built from the same text, test3, that the static block just above passes to hashString and
     * discards. Java runs that block first because static initializers execute in source order, so
     * the value kept here comes from the second call on that text.
     */
    public static final int SHAKE_INTENSITY_BIG = PlatformService.hashString("test3");

    /**
     * off and on are hashed as plain words. The four lever ids that follow cover two idle texts
     * and the two transition texts between them, lever_on_to_off and lever_off_to_on, each from
     * its own hashString call, so nothing here derives one id from another.
     */
    public static final int offId = PlatformService.hashString("off");
    public static final int onId = PlatformService.hashString("on");
    public static final int leverOnIdleId = PlatformService.hashString("lever_on_idle");
    public static final int leverOffIdleId = PlatformService.hashString("lever_off_idle");
    public static final int leverOnToOffId = PlatformService.hashString("lever_on_to_off");
    public static final int leverOffToOnId = PlatformService.hashString("lever_off_to_on");

    static {
        // A second block of dropped hashString calls, run after leverOffToOnId is set and before
        // requestCode is assigned. Several of these texts, such as stand, idle, land and
        // a_landing, come back in nested classes, and those nested calls run again, separately,
        // when each nested class is initialized.
        PlatformService.hashString("springNormal");
        PlatformService.hashString("spring");
        PlatformService.hashString("evilnormal");
        PlatformService.hashString("evilAttck");
        PlatformService.hashString("scare");
        PlatformService.hashString("scareBlast");
        PlatformService.hashString("in");
        PlatformService.hashString("out");
        PlatformService.hashString("a");
        PlatformService.hashString("a_landing");
        PlatformService.hashString("land");
        PlatformService.hashString("stand");
        PlatformService.hashString("l2R");
        PlatformService.hashString("parachute_idle");
        PlatformService.hashString("idle");
        PlatformService.hashString("parachute_landing");
        PlatformService.hashString("landing");
    }

    /**
     * requestCode, secondRequestCode and the two id strings are public, static and not final, so
     * any class may overwrite them; the values written here are simply the ones in place when
     * Constants is first initialized.
     */
    public static int requestCode = 2008;
    public static String primaryPlayGamesId = "YOUR_PLAY_GAMES_ID_1";
    public static String secondaryPlayGamesId = "YOUR_PLAY_GAMES_ID_2";
    public static int secondRequestCode = 12357;

    // Maps a GUI view name to its screen id.
    public static int getViewId(String name) {
        // Checks run top to bottom and the first substring match wins, so a name holding two
        // keywords gets the earlier id: characterMenu contains menu and returns 508, not 509, and
        // gameplayHelp returns 500. A null name throws NullPointerException at this first contains
        // call, the empty string matches nothing and falls through to 0, and matching is
        // case-sensitive, so Menu alone does not match menu.
        if (name.contains("menu")) {
            return 508;
        }
        if (name.contains("gameplay")) {
            return 500;
        }
        if (name.contains("help")) {
            return 504;
        }
        if (name.contains("character")) {
            return 509;
        }
        if (name.contains("survival")) {
            return 514;
        }
        if (name.contains("shop")) {
            return 515;
        }
        // levelSelect is tested after the shorter keywords above, so a name such as
        // levelSelect_menu already returns 508 at the menu check and never reaches this line.
        if (name.contains("levelSelect")) {
            return 505;
        }
        if (name.contains("goldPurchase")) {
            return 519;
        }
        if (name.contains("cashPurchase")) {
            return 517;
        }
        if (name.contains("credits")) {
            return 502;
        }
        if (name.contains("story")) {
            return 506;
        }
        if (name.contains("openCrate")) {
            return 525;
        }
        // The three selectCrateWith checks must stay above the plain selectCrate check: each of
        // those names contains selectCrate, so moving that check up would send all four to 526.
        // Traced as written, selectCrateWithRare passes the Common and Legendary checks without a
        // match and returns 529.
        if (name.contains("selectCrateWithCommon")) {
            return 527;
        }
        if (name.contains("selectCrateWithLegendary")) {
            return 528;
        }
        if (name.contains("selectCrateWithRare")) {
            return 529;
        }
        if (name.contains("selectCrate")) {
            return 526;
        }
        // 0 is the result for any name containing none of the sixteen keywords, the empty string
        // included. No name yields 518, 523 or 524, although the GUI_VIEW_INITIAL_SETTINGS methods
        // below have cases for those ids.
        return 0;
    }

    /**
     * True when the id lies in the 19 to 23 set or equals one of the eleven listed ids. || stops
     * at the first true term, so for 21 isSmallIdRange decides and the list is never compared,
     * while 35 runs through every comparison and ends false.
     */
    public static boolean checkFlyingActor(int id) {
        // The groups overlap. 19 to 23 come in through isSmallIdRange, 49 is also in
        // isMidRangeId, 316 is also in isLargeEnemyType, 318 is also in isSpecialIdSet,
        // and 4004 is also in isBonusEvent. One id can therefore test true for several of
        // these methods.
        return isSmallIdRange(id) || id == 34 || id == 344 || id == 317 || id == 318 || id == 319 || id == 2001 || id == 2002 || id == 2003
                || id == 4004 || id == 49 || id == 316;
    }

    /**
     * Returns false for every id, whatever the argument. The getEmptySettings and
     * getCinematicScript methods below call it first and take their screen-id path whenever it is
     * false.
     */
    public static boolean isHiddenScreen(int id) {
        return false;
    }

    /**
     * True for exactly 515, 517, 518 and 519, the same four ids that getCinematicNodes and
     * getMapFiles handle under one shared case; 516 sits between them and is false.
     */
    public static boolean isDialogId(int id) {
        return id == 515 || id == 519 || id == 517 || id == 518;
    }

    /**
     * True for 4001 through 4004 and for 7000; any other value, such as 4000 or 4005, is false.
     */
    public static boolean isBonusEvent(int id) {
        return id == 7000 || id == 4003 || id == 4004 || id == 4001 || id == 7000 || id == 4002;
    }

    /**
     * Tests five consecutive values one by one, which gives the same result as id >= 19 && id <=
     * 23; 18 and 24 are false.
     */
    public static boolean isSmallIdRange(int id) {
        return id == 19 || id == 20 || id == 21 || id == 22 || id == 23;
    }

    /**
     * && binds tighter than ||, so this reads as (36 to 39 inclusive) or 316: 36 and 39 are true,
     * 40 is false, and 316 is true although it lies far outside the range.
     */
    public static boolean isLargeEnemyType(int id) {
        return id >= 36 && id <= 39 || id == 316;
    }

    /**
     * Inclusive at both ends, covering nine ids: 300 and 308 are true, 299 and 309 are false.
     */
    public static boolean isSpecialRange(int id) {
        return id >= 300 && id <= 308;
    }

    /**
     * Seven ids tested by plain equality, so their order does not change the result; 318 is also
     * accepted by checkFlyingActor.
     */
    public static boolean isSpecialIdSet(int id) {
        return id == 62 || id == 318 || id == 53 || id == 346 || id == 61 || id == 84 || id == 54;
    }

    /**
     * Five consecutive ids, 45 to 49; of these only 49 is also accepted by checkFlyingActor.
     */
    public static boolean isMidRangeId(int id) {
        return id == 45 || id == 46 || id == 47 || id == 48 || id == 49;
    }

    /**
     * True for 5001 through 5004 whatever the order of the tests; 5000 and 5005 are false.
     */
    public static boolean isPremiumEventId(int id) {
        return id == 5001 || id == 5003 || id == 5002 || id == 5004;
    }

    /**
     * Initializing Player runs only its own field initializer; it does not initialize Constants or
     * any sibling class, because each static nested class is initialized separately on its own
     * first use.
     */
    public static class Player {
        //================================== Animation Constants ===========================================//
        public static final int heavyGunStandId = 				PlatformService.hashString("heavyGunStand");
    }

    /**
     * Fields and static blocks are interleaved, and Java runs them top to bottom on first use, so
     * the kept and the dropped hashString calls happen in exactly the written order, starting with
     * controlIn and ending with shop_off.
     */
    public static class pauseAnimConstants {
        public static final int controlIn = PlatformService.hashString("control_in");
        public static final int controlOut = PlatformService.hashString("control_out");
        public static final int controlIdle = PlatformService.hashString("controlIdle");
        public static final int controlPauseIn = PlatformService.hashString("control_pause_in");
        public static final int controlPauseOut = PlatformService.hashString("control_pause_out");
        public static final int controlButton1Press = PlatformService.hashString("controlbutton1Press");
        public static final int controlButton2Press = PlatformService.hashString("controlbutton2Press");
        public static final int controlChangePositionPress = PlatformService.hashString("control_changePositionPress");

        static {
            // Results of these five calls are discarded, so only side effects of hashString
            // remain; they run after controlChangePositionPress is set and before pauseScreenIdle.
            PlatformService.hashString("leaderButtonIdle");
            PlatformService.hashString("leaderButtonIdle_achivement_press");
            PlatformService.hashString("leaderButtonIdle_leaderBoard_press");
            PlatformService.hashString("leaderButton_off");
            PlatformService.hashString("leaderButton_on");
        }

        public final static int pauseScreenIdle = PlatformService.hashString("pauseScreenIdle");
        public final static int pauseExit = PlatformService.hashString("pauseExit");
        public final static int pauseIdle = PlatformService.hashString("pauseIdle");
        /**
         * The same resumeClick text is hashed again in gameOverAnimation; the two fields are
         * separate and each holds the result of its own call.
         */
        public final static int resumeClick = PlatformService.hashString("resumeClick");
        public final static int countdown = PlatformService.hashString("countdown");
        public final static int restartClick = PlatformService.hashString("restartClick");
        public final static int exitClick = PlatformService.hashString("exitClick");

        static {
            PlatformService.hashString("settingIdle_controls_press");
            PlatformService.hashString("settingIdle_facebook_press");
            PlatformService.hashString("settingIdle_feedback_press");
        }

        /**
         * On and off values come in pairs for music, sound and vibration. Each is an independent
         * hashString result with no arithmetic link to its partner, so the opposite state can only
         * be obtained by reading the other field.
         */
        public final static int musicOff = PlatformService.hashString("music_off");
        public final static int musicOn = PlatformService.hashString("music_on");
        public final static int soundOff = PlatformService.hashString("sound_off");
        public final static int soundOn = PlatformService.hashString("sound_on");
        public final static int vibrationOff = PlatformService.hashString("vibration_off");
        public final static int vibrationOn = PlatformService.hashString("vibration_on");

        static {
            PlatformService.hashString("setting_off");
            PlatformService.hashString("setting_on");
        }

        /**
         * settingIdle is set after the setting_off and setting_on calls in the block just above,
         * whose results are dropped.
         */
        public final static int settingIdle = PlatformService.hashString("settingIdle");

        static {
            PlatformService.hashString("shopIdle_bullet_press");
            PlatformService.hashString("shopIdle_live_press");
            PlatformService.hashString("shop_on");
            PlatformService.hashString("shopIdle");
            PlatformService.hashString("shop_off");
        }
    }

    /**
     * levelSelectClick, levelFailedIdle and resumeClick are kept; the bg call between them runs in
     * source order and its result is dropped.
     */
    public static class gameOverAnimation {
        public static final int levelSelectClick = PlatformService.hashString("levelSelectClick");
        public static final int levelFailedIdle = PlatformService.hashString("levelFailedIdle");

        static {
            PlatformService.hashString("bg");
        }

        public static final int resumeClick = PlatformService.hashString("resumeClick");
    }


    /**
     * Declares nothing, so it carries no values and initializing it does nothing.
     */
    public static class PlayerStorageKeys {
    }

    /**
     * REMOTE_KEYS and the other empty classes down to RemoteConfigKeys are inner classes, not
     * static nested ones, so creating one needs an enclosing instance, as in new Constants().new
     * REMOTE_KEYS(); being empty, they hold no values either way.
     */
    public class REMOTE_KEYS {
    }

    public class ACHIEVEMENTS_ID {
    }

    public class GUIEvents {
    }

    public class GUIScreenID {
    }

    public class ButtonTypes {
    }

    public class GADGET_IDS {
    }

    public class RemoteConfigKeys {
    }

    /**
     * fastSpeedMultiplier is a public static float that is not final, so any code can change it at
     * runtime; 2.0f is only its starting value.
     */
    public static class SPEED_MUTLIPLIERS {
        public static float fastSpeedMultiplier = 2.0f;
    }

    /**
     * Unlike most ids in this file these four are not final and can be reassigned. Each starts as
     * the hashString result for its text; idleAnim comes from idle, a text that
     * EXPLOSIVE_OBJECT.idle and BOMB.idle also hash in their own separate calls.
     */
    public static class GUI_PALLETTE_ANIM {
        public static int entryAnim  = PlatformService.hashString( "entry");
        public static int clickedAnim  = PlatformService.hashString( "clicked");
        public static int idleAnim  = PlatformService.hashString( "idle");
        public static int exitAnim  = PlatformService.hashString( "exit");
    }

    /**
     * Three drones, each with a fly, a shoot and a destroyed id; the healer drone has a second
     * shoot id as well.
     */
    public static class PlayerDrone {
        public static final int machineGunDroneFly              = PlatformService.hashString("machineGunDroneFly");
        public static final int machineGunDroneShoot            = PlatformService.hashString("machineGunDroneShoot");
        /**
         * All three destroyed ids are built from the single text destroyed rather than a
         * drone-specific name, so they differ only if hashString returns different ints for
         * repeated calls on the same text.
         */
        public static final int machineGunDroneDestroyed        = PlatformService.hashString("destroyed");

        public static final int heavyDroneFly                   = PlatformService.hashString("heavyDroneFly");
        public static final int heavyDroneShoot                 = PlatformService.hashString("heavyDroneShoot");
        public static final int heavyDroneDestroyed             = PlatformService.hashString("destroyed");

        public static final int healerDroneFly                  = PlatformService.hashString("healerDroneFly");
        public static final int healerDroneShoot                = PlatformService.hashString("healerDroneShoot");
        public static final int healerDroneShoot2               = PlatformService.hashString("healerDroneShoot2");
        public static final int healerDroneDestroyed            = PlatformService.hashString("destroyed");
    }
    /**
     * dropPodDisappear comes from the text disapear exactly as written and dropPodLand from land;
     * the inAir call in the block below runs last and its result is dropped.
     */
    public static class DROP_POD {
        public static final int dropPodDisappear = PlatformService.hashString("disapear");
        public static final int dropPodLand      = PlatformService.hashString("land");

        static {
            PlatformService.hashString("inAir");
        }
    }

    public static class ShopEvents {
    }

    public static class ExternalEvents {
    }

    public static class SMASHER {
        static {
            // SMASHER declares no fields, so these ten calls run only when the class itself is
            // initialized, for example by new SMASHER() or through reflection, and their results
            // are dropped. The texts pair a land form with a stand form for each of five names.
            PlatformService.hashString("scifiCrusher_land");
            PlatformService.hashString("scifiCrusher_stand");
            PlatformService.hashString("crusher_land");
            PlatformService.hashString("crusher_stand");
            PlatformService.hashString("hammer1_land");
            PlatformService.hashString("hammer1_stand");
            PlatformService.hashString("hammer2_land");
            PlatformService.hashString("hammer2_stand");
            PlatformService.hashString("scifiSpike_land");
            PlatformService.hashString("scifiSpike_stand");
        }
    }

    /**
     * Static helpers keyed by screen id; each returns null for ids it has no case for, so callers
     * check the result before use. The first two call Constants.isHiddenScreen, so calling either
     * of them initializes Constants too.
     */
    public static class GUI_VIEW_INITIAL_SETTINGS {
        /**
         * Both branches return null, so the result is null for every screen id.
         */
        public static String getEmptySettings(int screenId) {
            if(isHiddenScreen(screenId))
                return null;
            return null;
        }

        /**
         * Builds its result by string concatenation as comma-separated entries, each in the form
         * action>target, such as playCinematic>s_Cinematic_Node.003, so splitting on commas and
         * then on > separates each action from its argument.
         */
        public static String getCinematicScript(int screenId) {
            if(isHiddenScreen(screenId)) {
                // ViewGunAndGadgetSelect.showAllBackPanels is read at call time and chooses
                // between two scripts, each of three playCinematic entries followed by one custom
                // entry, so changing the flag changes the next result.
                if(ViewGunAndGadgetSelect.showAllBackPanels) return "playCinematic>Cinematic_Node.007" + "," + "playCinematic>Cinematic_Node.003" + "," + "playCinematic>Cinematic_Node.004" + "," + "custom>showAllBackPanel";
                return "playCinematic>Cinematic_Node.005" + "," + "playCinematic>Cinematic_Node.001" + "," + "playCinematic>Cinematic_Node.008" + "," + "custom>triggerGUIEvent";
            }else{
                // Only 508 has a case; every other id, 505 and 509 included, leaves the switch and
                // gets null. The 508 script has six playCinematic entries, five naming
                // s_Cinematic_Node variants and the last naming characterAnim_Cinematic_Node.027.
                switch (screenId) {
                    case 508: return "playCinematic>s_Cinematic_Node.003" + "," + "playCinematic>s_Cinematic_Node.001" + "," + "playCinematic>s_Cinematic_Node.007" + "," + "playCinematic>s_Cinematic_Node.018" + "," + "playCinematic>s_Cinematic_Node.020"+ "," + "playCinematic>characterAnim_Cinematic_Node.027";
                }
                return null;
            }
        }

        /**
         * Each call creates a new array, so a caller may change its elements without affecting
         * later calls. Ids with no case, such as 500 and 525, return null; 525 has map files in
         * getMapFiles but no cinematic nodes here.
         */
        public static String[] getCinematicNodes(int screenId) {
            switch (screenId) {
                case 505: // level select
                    return new String[]{"levelSelectGUI_Cinematic_Node.017"};
                case 523: // controls mapping
                    return new String[]{"cm_Cinematic_Node", "cm_Cinematic_Node.007"};
                case 508: // menu
                    return new String[]{"menu_Cinematic_Node.003", "characterAnim_Cinematic_Node.003"};
                case 509: // character select
                    return new String[]{"Cinematic_Node", "Cinematic_Node.004"};
                case 514: // survival
                    return new String[]{"survivalOptionPanel_Cinematic_Node.001"};
                case 515: // shop and purchase screens
                case 517:
                case 518:
                case 519:
                    // 515, 517 and 518 have no statements of their own and fall through to this
                    // return, so all four purchase-screen ids get the same three node names in the
                    // same order.
                    return new String[]{"Cinematic_Node.003", "Cinematic_Node", "Cinematic_Node.017"};
                case 526: // crate selection
                    return new String[]{"chest_Cinematic_Node.017"};
                // 527, 528 and 529 each get their own single node here, while getMapFiles groups
                // them with 526 and returns the same three maps for all four.
                case 527:
                    return new String[]{"chest_Cinematic_Node.001"};
                case 528:
                    return new String[]{"chest_Cinematic_Node.005"};
                case 529:
                    return new String[]{"chest_Cinematic_Node.004"};
            }
            return null;
        }

        /**
         * Each entry is a path, mostly followed by |GUI; the levelSelect.map entry under 505 and
         * the gunTryMap.map entry under 524 have no suffix, so splitting those on | yields one
         * part instead of two. A new array is made per call, and ids with no case return null.
         */
        public static String[] getMapFiles(int screenId) {
            switch (screenId) {
                case 505: // level select
                    // Settings.map and TopPanel.map appear in the lists for 505, 508, 509, 514,
                    // the purchase ids and the crate-selection ids, but at different positions,
                    // for example index 1 and 2 here against 1 and 3 for 514, so code must find
                    // them by path rather than by index.
                    return new String[]{"maps/GUI/LevelSelectGUI/levelSelectGUI.map|GUI", "maps/GUI/Settings/Settings.map|GUI", "maps/GUI/TopPanel/TopPanel.map|GUI", "maps/GUI/loadOutPanel/loadOutPanel.map|GUI", "maps/GUI/LevelSelectScreen/levelSelect.map"
                    };
                case 508: // menu
                    return new String[]{"maps/GUI/MainScreen/MainScreen.map|GUI", "maps/GUI/Settings/Settings.map|GUI", "maps/GUI/TopPanel/TopPanel.map|GUI", "maps/GUI/characterAnimation/characterAnimation.map|GUI"};
                case 509: // character select
                    return new String[]{"maps/GUI/CharacterSelect/CharacterSelect.map|GUI", "maps/GUI/Settings/Settings.map|GUI", "maps/GUI/TopPanel/TopPanel.map|GUI"};
                case 514: // survival
                    return new String[]{"maps/GUI/loadOutPanel/loadOutPanel.map|GUI", "maps/GUI/Settings/Settings.map|GUI", "maps/GUI/survivalOptionPanel/survivalOptionPanel.map|GUI", "maps/GUI/TopPanel/TopPanel.map|GUI"};
                case 515: // shop and purchase screens
                case 517:
                case 518:
                case 519:
                    return new String[]{"maps/GUI/Settings/Settings.map|GUI", "maps/GUI/TopPanel/TopPanel.map|GUI", "maps/GUI/IAPPurchaseScreen/IAPPurchaseScreen.map|GUI"};
                case 523: // controls mapping
                    return new String[]{"maps/GUI/controlsMapping/controlsMapping.map|GUI"};
                case 524: // gun try
                    // 524's single entry is the only one-entry list without the |GUI suffix; 523
                    // and 525 also have one entry each, both carrying it.
                    return new String[]{"maps/GUI/gunTryMap/gunTryMap.map"};
                case 525: // open crate
                    return new String[]{"maps/GUI/openCrate/openCrate.map|GUI"};
                case 526: // crate selection
                case 527:
                case 528:
                case 529:
                    return new String[]{"maps/GUI/Settings/Settings.map|GUI","maps/GUI/TopPanel/TopPanel.map|GUI","maps/GUI/chestScreen/chestScreen.map|GUI"};
            }
            // Ids not listed, such as 500 from the gameplay check in getViewId, fall through to
            // null.
            return null;
        }
    }

    /**
     * Like the other classes below that hold only a static block, ANT_BOSS has no static member
     * whose access would initialize it, so its calls run once when it is initialized by other
     * means, such as instantiation through its implicit constructor or loading by reflection;
     * every result is dropped.
     */
    public static class ANT_BOSS {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("bombAttack1");
            PlatformService.hashString("bombAttack2Loop");
            PlatformService.hashString("die");
            PlatformService.hashString("jumpBackward");
            PlatformService.hashString("jumpBackwardInAir");
            PlatformService.hashString("jumpForward");
            PlatformService.hashString("landBackward");
            PlatformService.hashString("landForward");
            PlatformService.hashString("shoot_1");
            PlatformService.hashString("shoot_2");
            PlatformService.hashString("shoot_3");
            PlatformService.hashString("stand");
            PlatformService.hashString("standUp");
            PlatformService.hashString("standUpLand");
            PlatformService.hashString("standUpRun");
            PlatformService.hashString("standUpRun_fast");
            PlatformService.hashString("standUpShoot");
            PlatformService.hashString("standUpWalk");
            PlatformService.hashString("standUpWalkShoot");
            PlatformService.hashString("walkBackward");
            PlatformService.hashString("walkForward");
        }
    }

    /**
     * Five calls ending with destroyed, a text that many other classes here also hash in their own
     * separate blocks.
     */
    public static class AERIAL_AI {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("bothSpikes");
            PlatformService.hashString("fly");
            PlatformService.hashString("leftSpike");
            PlatformService.hashString("rightSpike");
            PlatformService.hashString("destroyed");
        }
    }

    /**
     * Texts come in groups sharing a prefix: plain body states, _gun_ states, _start, _spwaner_
     * states and weakspot_ states, then start without an underscore; _start and start are
     * different strings and make separate calls.
     */
    public static class WALL_MACHINE_BOSS {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("destroyed");
            PlatformService.hashString("doorClosed");
            PlatformService.hashString("doorOpen");
            PlatformService.hashString("door_____reff");
            PlatformService.hashString("leftToRight");
            PlatformService.hashString("stand");
            PlatformService.hashString("stand2");

            PlatformService.hashString("_gun_destroyed");
            PlatformService.hashString("_gun_doorClosed");
            PlatformService.hashString("_gun_doorOpen");
            PlatformService.hashString("_gun_shoot");
            PlatformService.hashString("_gun_stand");

            PlatformService.hashString("_start");

            PlatformService.hashString("_spwaner_destroyed");
            PlatformService.hashString("_spwaner_doorClosed");
            PlatformService.hashString("_spwaner_doorOpen");
            PlatformService.hashString("_spwaner_shoot");
            PlatformService.hashString("_spwaner_stand");

            PlatformService.hashString("weakspot_destroyed");
            PlatformService.hashString("weakspot_doorClosed");
            PlatformService.hashString("weakspot_doorOpen");
            PlatformService.hashString("weakspot_idle");

            PlatformService.hashString("start");
        }
    }

    /**
     * Five calls; fly, formEnter and destroyed also appear in sibling boss classes, but each class
     * makes its own calls when it is initialized.
     */
    public static class ZODIAC_BOSS_GEMINI {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("fly");
            PlatformService.hashString("shoot");
            PlatformService.hashString("shoot1");
            PlatformService.hashString("formEnter");
            PlatformService.hashString("destroyed");
        }
    }

    /**
     * Between fly and the two form texts come three families, 1_arrow, 5_arrow and multi_arrow,
     * each with shoot steps 1 to 3, nine calls in total.
     */
    public static class ZODIAC_BOSS_SAGITTARIUS {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("fly");

            PlatformService.hashString("1_arrow_shoot_1");
            PlatformService.hashString("1_arrow_shoot_2");
            PlatformService.hashString("1_arrow_shoot_3");

            PlatformService.hashString("5_arrow_shoot_1");
            PlatformService.hashString("5_arrow_shoot_2");
            PlatformService.hashString("5_arrow_shoot_3");

            PlatformService.hashString("multi_arrow_shoot_1");
            PlatformService.hashString("multi_arrow_shoot_2");
            PlatformService.hashString("multi_arrow_shoot_3");

            PlatformService.hashString("formEnter");
            PlatformService.hashString("formExit");
        }
    }

    /**
     * Nine calls in source order; the four defence texts sit between laserAttack and formEnter.
     */
    public static class ZODIAC_BOSS_SCORPIO {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("fly");
            PlatformService.hashString("formationAttack");
            PlatformService.hashString("laserAttack");
            PlatformService.hashString("defenceOn");
            PlatformService.hashString("defence");
            PlatformService.hashString("defenceOff");
            PlatformService.hashString("defence_formationAttack");
            PlatformService.hashString("formEnter");
            PlatformService.hashString("formExit");
        }
    }

    /**
     * Nine calls: fly, three numbered flyShoot texts, three ramAttack texts and the two form
     * texts.
     */
    public static class ZODIAC_BOSS_ARIES {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("fly");
            PlatformService.hashString("flyShoot_1");
            PlatformService.hashString("flyShoot_2");
            PlatformService.hashString("flyShoot_3");
            PlatformService.hashString("ramAttack");
            PlatformService.hashString("ramAttackEnd");
            PlatformService.hashString("ramAttackAnticipation");
            PlatformService.hashString("formEnter");
            PlatformService.hashString("formExit");
        }
    }

    /**
     * Same shape as the classes around it, without the banner comment. Texts are grouped by the
     * prefixes vehicalMode_, dinoMode_ and helicopterMode_, spelled as written, with
     * vehicalMode_DinoMode and dinoMode_helicopterMode between the groups and a plain destroyed
     * last.
     */
    public static class KOMODO_BOSS {
        static {
            PlatformService.hashString("vehicalMode_run");

            PlatformService.hashString("vehicalMode_airAttack_out");
            PlatformService.hashString("vehicalMode_airAttack_shoot");
            PlatformService.hashString("vehicalMode_airAttack_in");
            PlatformService.hashString("vehicalMode_airAttack_destroyed");

            PlatformService.hashString("vehicalMode_missileAttack_out");
            PlatformService.hashString("vehicalMode_missileAttack_idle");
            PlatformService.hashString("vehicalMode_missileAttack_shoot");
            PlatformService.hashString("vehicalMode_missileAttack_in");
            PlatformService.hashString("vehicalMode_missileAttack_destroyed");

            PlatformService.hashString("vehicalMode_backBody_destroyed");

            PlatformService.hashString("vehicalMode_DinoMode");

            PlatformService.hashString("dinoMode_run");
            PlatformService.hashString("dinoMode_run_bouncingBall_1");
            PlatformService.hashString("dinoMode_run_bouncingBall_2");
            PlatformService.hashString("dinoMode_run_bouncingBall_3");
            PlatformService.hashString("dinoMode_run_g_spiralAttack_2");
            PlatformService.hashString("dinoMode_run_grenadeShoot_1");
            PlatformService.hashString("dinoMode_run_grenadeShoot_2");
            PlatformService.hashString("dinoMode_run_grenadeShoot_3");

            PlatformService.hashString("dinoMode_helicopterMode");
            PlatformService.hashString("helicopterMode_fly");
            PlatformService.hashString("helicopterMode_smallGun_out");
            PlatformService.hashString("helicopterMode_smallGun_shoot");
            PlatformService.hashString("helicopterMode_smallGun_in");
            PlatformService.hashString("helicopterMode_gun_out");
            PlatformService.hashString("helicopterMode_gun_shoot");
            PlatformService.hashString("helicopterMode_gun_in");
            PlatformService.hashString("helicopterMode_laser_out");
            PlatformService.hashString("helicopterMode_laser_shoot");
            PlatformService.hashString("helicopterMode_laser_idle");
            PlatformService.hashString("helicopterMode_laser_in");

            PlatformService.hashString("destroyed");
        }
    }

    /**
     * Three calls on the fly and form texts that the individual zodiac classes above also hash,
     * each in its own block.
     */
    public static class ZODIAC_BOSS {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("fly");
            PlatformService.hashString("formEnter");
            PlatformService.hashString("formExit");
        }
    }

    /**
     * Calls follow source order even where the numbering does not: markedMissileAttackPart3 is
     * hashed before Part2, and smasherHandPart3 before smasherHandPart2Loop.
     */
    public static class GIANT_ROBO {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("anticipatedAttack1");
            PlatformService.hashString("anticipatedAttack2");
            PlatformService.hashString("anticipatedAttack3");
            PlatformService.hashString("chaserAttack1");
            PlatformService.hashString("chaserAttack2");
            PlatformService.hashString("chaserAttack2_1");
            PlatformService.hashString("chaserAttack3");
            PlatformService.hashString("die");

            PlatformService.hashString("hpRegenerationPart3");
            PlatformService.hashString("hpRegerationInterrupted");
            PlatformService.hashString("hpRegerationPart1");
            PlatformService.hashString("hpRegerationPart2Loop");

            PlatformService.hashString("markedMissileAttackPart1");
            PlatformService.hashString("markedMissileAttackPart3");
            PlatformService.hashString("markedMissileAttackPart2");
            PlatformService.hashString("markedMissileAttackPart2StandLoop");

            PlatformService.hashString("smasherHandPart1");
            PlatformService.hashString("smasherHandPart3");
            PlatformService.hashString("smasherHandPart2Loop");

            PlatformService.hashString("smasherInterrupted");
            PlatformService.hashString("stand");
            PlatformService.hashString("takingStance");
            PlatformService.hashString("walk");
            PlatformService.hashString("walkShoot1");
            PlatformService.hashString("walkStand");
            PlatformService.hashString("walkHurt");
            PlatformService.hashString("walkGrenadeHurt");
        }
    }

    /**
     * Texts combine a side, Left, Right or Both, with a state; the stund_ texts have three
     * numbered variants per side, nine calls, and destroy, not destroyed, comes last.
     */
    public static class WALL_CRAWLER {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("both_shoot_Plasma_1");
            PlatformService.hashString("both_shoot_Plasma_2");
            PlatformService.hashString("both_shoot_Plasma_3");
            PlatformService.hashString("stand_Left");
            PlatformService.hashString("stand_Right");
            PlatformService.hashString("stand_Both");
            PlatformService.hashString("stund_Left_1");
            PlatformService.hashString("stund_Left_2");
            PlatformService.hashString("stund_Left_3");
            PlatformService.hashString("stund_Right_1");
            PlatformService.hashString("stund_Right_2");
            PlatformService.hashString("stund_Right_3");
            PlatformService.hashString("stund_Both_1");
            PlatformService.hashString("stund_Both_2");
            PlatformService.hashString("stund_Both_3");
            PlatformService.hashString("walk_Both_Left");
            PlatformService.hashString("walk_Both_Right");
            PlatformService.hashString("walk_Left_Both");
            PlatformService.hashString("walk_Right_Both");
            PlatformService.hashString("walk_Left");
            PlatformService.hashString("walk_Right");
            PlatformService.hashString("destroy");
        }
    }

    /**
     * destroyed and distroyed are both hashed, as distinct texts, and fly, fly2 and fly3 follow
     * walkToStand.
     */
    public static class CRAWLER {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("walk");
            PlatformService.hashString("fireBallShoot1");
            PlatformService.hashString("fireBallShoot2");
            PlatformService.hashString("fireBallShoot3");
            PlatformService.hashString("multipleStrightShoot1");
            PlatformService.hashString("multipleStrightShoot2");
            PlatformService.hashString("multipleStrightShoot3");
            PlatformService.hashString("spwanerShoot1");
            PlatformService.hashString("spwanerShoot2");
            PlatformService.hashString("spwanerShoot3");
            PlatformService.hashString("destroyed");
            PlatformService.hashString("stand");
            PlatformService.hashString("walkToStand");
            PlatformService.hashString("fly");
            PlatformService.hashString("fly2");
            PlatformService.hashString("fly3");
            PlatformService.hashString("distroyed");
        }
    }

    /**
     * Four texts, each starting with an underscore, three of them followed by a digit.
     */
    public static class DANCING_BOT {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("_2stand");
            PlatformService.hashString("_1roll");
            PlatformService.hashString("_2open");
            PlatformService.hashString("_destroyed");
        }
    }

    /**
     * Six calls; shoot, stand and destroyed are texts that several other classes hash in their own
     * blocks.
     */
    public static class MOTHER_TANK {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("shoot");
            PlatformService.hashString("spawner");
            PlatformService.hashString("stand");
            PlatformService.hashString("walkBackward");
            PlatformService.hashString("walkForward");
            PlatformService.hashString("destroyed");
        }
    }

    /**
     * Kept ids for three crate tiers with three stages each. The hashed text does not always match
     * the field name: aboutToOpenCommon and idleCommon come from aboutToOpenCom and idleCom,
     * openLegendary from openlegendary with a lower-case l, while openCommon uses the full word.
     */
    public static class LOOT_CRATE {
        public static final int aboutToOpenCommon = PlatformService.hashString("aboutToOpenCom");
        public static final int aboutToOpenLegendary = PlatformService.hashString("aboutToOpenLegendary");
        public static final int aboutToOpenRare = PlatformService.hashString("aboutToOpenRare");
        public static final int idleCommon = PlatformService.hashString("idleCom");
        public static final int idleLegendary = PlatformService.hashString("idleLegendary");
        public static final int idleRare = PlatformService.hashString("idleRare");
        public static final int openCommon = PlatformService.hashString("openCommon");
        public static final int openLegendary = PlatformService.hashString("openlegendary");
        public static final int openRare = PlatformService.hashString("openRare");
    }

    /**
     * Two kept ids, for the idle and click texts of a loot card.
     */
    public static class LOOT_CARD {
        public static final int lootCardIdle = PlatformService.hashString("lootCardIdle");
        public static final int lootCardClick = PlatformService.hashString("lootCardClick");
    }

    /**
     * Twenty calls; jumpAttackPart1.1 contains a dot and is passed to hashString as is, and
     * shootstand has a lower-case s, unlike shootStart.
     */
    public static class NINJA_BOSS {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("comingBack");
            PlatformService.hashString("teleport");
            PlatformService.hashString("dashAttackStart");
            PlatformService.hashString("dashAttackEnd");
            PlatformService.hashString("dashStand");
            PlatformService.hashString("dashStunned");
            PlatformService.hashString("stunnedLoop");
            PlatformService.hashString("stunnedStand");
            PlatformService.hashString("jumpAttackPart1");
            PlatformService.hashString("jumpAttackPart1.1");
            PlatformService.hashString("jumpAttackPart2");
            PlatformService.hashString("jumpAttackPart3");
            PlatformService.hashString("jumpAttackStand");
            PlatformService.hashString("stand");
            PlatformService.hashString("walk");
            PlatformService.hashString("shootStart");
            PlatformService.hashString("shootstand");
            PlatformService.hashString("shootLoop");
            PlatformService.hashString("shootEnd");
            PlatformService.hashString("die");
        }
    }

    /**
     * Texts cover Big, Med and small forms with mixed casing, such as BigFormJump beside
     * bigFormPunch and MedFormMove beside medFormJump; hashString receives each exactly as
     * spelled.
     */
    public static class JUM_SEMI_BOSS {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("BigFormJump");
            PlatformService.hashString("BigFormLand");
            PlatformService.hashString("BigFormMove");
            PlatformService.hashString("MedFormMove");
            PlatformService.hashString("bigFormPunch");
            PlatformService.hashString("bigFormStand");
            PlatformService.hashString("medFormJump");
            PlatformService.hashString("medFormLand");
            PlatformService.hashString("medFormPunch");
            PlatformService.hashString("medFormStand");
            PlatformService.hashString("smallFormJump");
            PlatformService.hashString("smallFormLand");
            PlatformService.hashString("smallFormMove");
            PlatformService.hashString("smallFormStand");
            PlatformService.hashString("takingBigForm");
            PlatformService.hashString("takingMedForm");
            PlatformService.hashString("destroyed");
        }
    }

    /**
     * Four attacks with three parts each, then stand, walk and two destroyed texts.
     */
    public static class BUG_SEMI_BOSS {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("gunChasePart1");
            PlatformService.hashString("gunChasePart2");
            PlatformService.hashString("gunChasePart3");

            PlatformService.hashString("mouthRollingPart1");
            PlatformService.hashString("mouthRollingPart2");
            PlatformService.hashString("mouthRollingPart3");

            PlatformService.hashString("randomShootPart1");
            PlatformService.hashString("randomShootPart2");
            PlatformService.hashString("randomShootPart3");

            PlatformService.hashString("roofPart1");
            PlatformService.hashString("roofPart2");
            PlatformService.hashString("roofPart3");

            PlatformService.hashString("stand");
            PlatformService.hashString("walk");
            PlatformService.hashString("destroyed");
            PlatformService.hashString("destroyed1");
        }
    }

    public static class LASER {
        /**
         * IDLE, LASER_ON and LASER_OFF are all built from the same text, "slave".
         */
        public static final int IDLE =	PlatformService.hashString("slave");
        /**
         * Three separate hashString calls on one text; the three fields compare equal only if
         * hashString returns the same int for the same input every time.
         */
        public static final int LASER_ON =	PlatformService.hashString("slave");
        public static final int LASER_OFF =	PlatformService.hashString("slave");
    }

    public static class PLANE_SMASHER {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("destroyed");
            PlatformService.hashString("fly");
            PlatformService.hashString("smasherAttact_anticipation");
            PlatformService.hashString("flip");
        }
    }

    public static class PLANE_BOMB_THROWER {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("_idle");
            PlatformService.hashString("destroyed");
        }
    }

    /**
     * walkForwardAnim is the one kept value; its initializer runs before the block below, so
     * destroyed and stand are hashed after it.
     */
    public static class ARMY_TRUCK {
        //================================== Animation Constants ===========================================//
        public static final int walkForwardAnim = 	PlatformService.hashString("walkForward");

        static {
            PlatformService.hashString("destroyed");
            PlatformService.hashString("stand");
        }
    }

    /**
     * After four plain states, the numbered texts come in pairs marked 1 and 2, one pair each for
     * moving, crashing and looping.
     */
    public static class POLICEJEEP {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("break");
            PlatformService.hashString("run");
            PlatformService.hashString("destroyed");
            PlatformService.hashString("stand");

            PlatformService.hashString("1goingBack");
            PlatformService.hashString("2comingFront");
            PlatformService.hashString("1backCrash");
            PlatformService.hashString("2frontCrash");
            PlatformService.hashString("1backLoop");
            PlatformService.hashString("2frontLoop");
        }
    }

    /**
     * The first four texts match POLICEJEEP's plain states plus _fly, but each begins with an
     * underscore, making them different strings.
     */
    public static class TRUCK {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("_break");
            PlatformService.hashString("_run");
            PlatformService.hashString("_fly");
            PlatformService.hashString("_destroyed");
            PlatformService.hashString("_stand");
        }
    }

    /**
     * Every text starts with _hawk or _hunter except _hurt; _hunterdestroyed has a lower-case d,
     * unlike _hawkDestroyed.
     */
    public static class HELICOPTER {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("_hawk");
            PlatformService.hashString("_hawkDestroyed");
            PlatformService.hashString("_hawkFlip");
            PlatformService.hashString("_hawkStandToPlayerRide_enemy");
            PlatformService.hashString("_hawkPlayerRide");
            PlatformService.hashString("_hawkPlayerRideToStand");
            PlatformService.hashString("_hawkStandToPlayerRide");
            PlatformService.hashString("_hawkShoot");
            PlatformService.hashString("_hunter");
            PlatformService.hashString("_hunterdestroyed");
            PlatformService.hashString("_hurt");
        }
    }

    /**
     * shootAnim and standAnim are kept; the same shoot and stand texts are hashed again,
     * separately, in the dropped blocks of several enemy classes.
     */
    public static class MACHINE_GUN {
        //================================== Animation Constants ===========================================//
        public static final int shootAnim = PlatformService.hashString("shoot");
        public static final int standAnim = PlatformService.hashString("stand");
    }

    /**
     * hurt_temp is passed three times in a row, so hashString runs three times on it, each result
     * dropped like the rest.
     */
    public static class FAT_GUY {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("die_jet");
            PlatformService.hashString("die_noraml");
            PlatformService.hashString("die_shock");
            PlatformService.hashString("die_shock1");
            PlatformService.hashString("die_shock2");
            PlatformService.hashString("die_parachute_shock");
            PlatformService.hashString("die_jet_shock");
            PlatformService.hashString("die_fire");
            PlatformService.hashString("die_fire2");
            PlatformService.hashString("die_fireRun");
            PlatformService.hashString("die_away");
            PlatformService.hashString("die_slow");
            PlatformService.hashString("hurt_temp");
            PlatformService.hashString("hurt_temp");
            PlatformService.hashString("hurt_temp");
            PlatformService.hashString("walk_heavy");
            PlatformService.hashString("stand_heavy");
            PlatformService.hashString("shoot_heavy_1");
            PlatformService.hashString("shoot_heavy_2");
            PlatformService.hashString("shoot_heavy_3");

            PlatformService.hashString("walk_multi");
            PlatformService.hashString("stand_multi");
            PlatformService.hashString("shoot_multi_1");
            PlatformService.hashString("shoot_multi_2");
            PlatformService.hashString("shoot_multi_3");

            PlatformService.hashString("die_brutal");
            PlatformService.hashString("die_brutal2");
            PlatformService.hashString("die_brutal3");
        }
    }

    public static class SENSOR_BOMB {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("sb_idle");
            PlatformService.hashString("sb_angry");
            PlatformService.hashString("destroyed");
            PlatformService.hashString("sb2_idle");
            PlatformService.hashString("sb2_angry");
        }
    }

    /**
     * Kept fly ids and dropped blast calls alternate by variant, A then B, in source order: aFly,
     * aFly2, A_Blast, bFly, bFly2, B_Blast.
     */
    public static class WATER_MINE {
        //================================== Animation Constants ===========================================//
        public static final int aFly =					PlatformService.hashString("A_fly");
        public static final int aFly2 =					PlatformService.hashString("A_fly2");

        static {
            PlatformService.hashString("A_Blast");
        }

        public static final int bFly =					PlatformService.hashString("B_fly");
        public static final int bFly2 =					PlatformService.hashString("B_fly2");

        static {
            PlatformService.hashString("B_Blast");
        }
    }

    /**
     * The big variant's texts carry a 1_ prefix; ELECTRIFIED_JELLY_FISH below hashes the same
     * three states without it.
     */
    public static class ELECTRIFIED_JELLY_FISH_BIG{
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("1_idle");
            PlatformService.hashString("1_destroyed");
            PlatformService.hashString("1_spwan");
        }
    }

    public static class ELECTRIFIED_JELLY_FISH{
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("idle");
            PlatformService.hashString("destroyed");
            PlatformService.hashString("spwan");
        }
    }

    public static class POWER_UPS {

    }

    /**
     * Weapon ids come from short suffix texts, not the field names: chaserJump is built from
     * _multi, pistolJump from _gun and shieldJump from _gunShield. The jump and roll ids each
     * cover a start, a loop and an end text, with jumpAir from jumpLoop and jumpLand from jumpEnd.
     */
    public static class HUMAN_JUMP {
        public static final int bazookaJump = PlatformService.hashString("_bazooka");
        public static final int heavyJump = PlatformService.hashString("_heavy");
        public static final int chaserJump = PlatformService.hashString("_multi");
        public static final int pistolJump = PlatformService.hashString("_gun");
        public static final int shieldJump = PlatformService.hashString("_gunShield");
        public static final int knifeShieldJump = PlatformService.hashString("_knifeShield");
        public static final int knifeJump = PlatformService.hashString("_knife");
        public static final int jumpStart = PlatformService.hashString("jumpStart");
        public static final int jumpAir = PlatformService.hashString("jumpLoop");
        public static final int jumpLand = PlatformService.hashString("jumpEnd");
        public static final int rollStart = PlatformService.hashString("rollJumpStart");
        public static final int rollAir = PlatformService.hashString("rollJumpLoop");
        public static final int rollLand = PlatformService.hashString("rollJumpEnd");
        /**
         * jumpMix is built from the same "jumpLoop" text as jumpAir above.
         */
        public static final int jumpMix = PlatformService.hashString("jumpLoop");
    }

    /**
     * Shoot texts cover bazooka, heavy, multi and gun, three steps each; die_parachute_shock and
     * die_jet are also hashed in FAT_GUY, in separate calls.
     */
    public static class HUMAN_ON_PARACHUTE {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("parachute_shoot_bazooka_1");
            PlatformService.hashString("parachute_shoot_bazooka_2");
            PlatformService.hashString("parachute_shoot_bazooka_3");
            PlatformService.hashString("parachute_shoot_heavy_1");
            PlatformService.hashString("parachute_shoot_heavy_2");
            PlatformService.hashString("parachute_shoot_heavy_3");
            PlatformService.hashString("die_parachute_brutal");

            PlatformService.hashString("parachute_shoot_multi_1");
            PlatformService.hashString("parachute_shoot_multi_2");
            PlatformService.hashString("parachute_shoot_multi_3");

            PlatformService.hashString("parachute_shoot_gun_1");
            PlatformService.hashString("parachute_shoot_gun_2");
            PlatformService.hashString("parachute_shoot_gun_3");

            PlatformService.hashString("parachute_grenadeThrow");
            PlatformService.hashString("parachute_bazooka");
            PlatformService.hashString("parachute_heavy");
            PlatformService.hashString("parachute_knife");
            PlatformService.hashString("parachute_multi");
            PlatformService.hashString("parachute_gun");
            PlatformService.hashString("parachute_grenade");

            PlatformService.hashString("parachute_bombMan_fly");
            PlatformService.hashString("parachute_bombMan_planting");
            PlatformService.hashString("parachute_bombMan_plantStart");

            PlatformService.hashString("die_parachute_shock");

            PlatformService.hashString("die_jet");
            PlatformService.hashString("die_jet_shock_land");
            PlatformService.hashString("die_jet_land");
            PlatformService.hashString("die_jet_fire");
        }
    }

    /**
     * manualMode is hashed from Manual with a capital M, while autoMode and flyMode use lower-case
     * text.
     */
    public static class PARACHUTE {
        public static final int manualMode      			= PlatformService.hashString("Manual");
        public static final int autoMode    				= PlatformService.hashString("auto");
        public static final int flyMode    					= PlatformService.hashString("fly");
    }

    /**
     * STRAIGHT and GROUND come from parachute_idle and parachute_landing, texts that Constants'
     * second static block also hashes and drops; these calls are made again when ParachuteStates
     * is initialized.
     */
    public static class ParachuteStates {
        public static final int STRAIGHT = PlatformService.hashString("parachute_idle");
        public static final int GROUND = PlatformService.hashString("parachute_landing");
        public static final int DESCEND = PlatformService.hashString("descend");
    }

    /**
     * Mostly underscore-prefixed texts, ending with brake and brake2, which have none.
     */
    public static class MOTHER_BOT {
        static {
            PlatformService.hashString("_shoot");
            PlatformService.hashString("_destroyed");
            PlatformService.hashString("_stand");
            PlatformService.hashString("_walk");
            PlatformService.hashString("_hurt");
            PlatformService.hashString("_playerRide");

            PlatformService.hashString("_standToPlayerRide_enemy");

            PlatformService.hashString("_playerRideToStand");
            PlatformService.hashString("_standToPlayerRide");

            PlatformService.hashString("_walkBackward");
            PlatformService.hashString("_flip");
            PlatformService.hashString("brake");
            PlatformService.hashString("brake2");
        }
    }

    public static class ROBO_WITH_SHIELD {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("defenceIdle");
            PlatformService.hashString("defenceOff");
            PlatformService.hashString("defenceOn");
            PlatformService.hashString("destroyed");
            PlatformService.hashString("shoot");
            PlatformService.hashString("stand");
            PlatformService.hashString("stand_handStromp");
            PlatformService.hashString("handStromp");
            PlatformService.hashString("walk");
            PlatformService.hashString("walk_handStromp");
        }
    }

    /**
     * bot_1 has only a walk text; bot_2 has a single jump text plus start, loop and end parts,
     * with destroyed placed between them.
     */
    public static class SMALL_BUG_BOT {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("bot_1_walk");
            PlatformService.hashString("bot_2_jump");
            PlatformService.hashString("destroyed");
            PlatformService.hashString("bot_2_jump_start");
            PlatformService.hashString("bot_2_jump_loop");
            PlatformService.hashString("bot_2_jump_end");
        }
    }

    /**
     * SUBMARINE_3 and SUBMARINE_2 hash the same nine texts in the same order; SUBMARINE_1 hashes
     * four of them.
     */
    public static class SUBMARINE_3 {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("_idle");
            PlatformService.hashString("_shoot");
            PlatformService.hashString("_destroyed");
            PlatformService.hashString("_standToPlayerRide_enemy");
            PlatformService.hashString("_playerRide");
            PlatformService.hashString("_hurt");
            PlatformService.hashString("_playerRideToStand");
            PlatformService.hashString("_standToPlayerRide");
            PlatformService.hashString("_flip");
        }
    }


    public static class SUBMARINE_2 {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("_idle");
            PlatformService.hashString("_shoot");
            PlatformService.hashString("_destroyed");
            PlatformService.hashString("_standToPlayerRide_enemy");
            PlatformService.hashString("_playerRide");
            PlatformService.hashString("_hurt");
            PlatformService.hashString("_playerRideToStand");
            PlatformService.hashString("_standToPlayerRide");
            PlatformService.hashString("_flip");
        }
    }

    public static class SUBMARINE_1 {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("_idle");
            PlatformService.hashString("_shoot");
            PlatformService.hashString("_destroyed");
            PlatformService.hashString("_flip");
        }
    }

    public static class SEMI_BOSS_MOTHER_SPAWNER {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("fly");
            PlatformService.hashString("spwan");
            PlatformService.hashString("destroyed");
        }
    }

    public static class FLYING_BOT_2 {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("fly");
            PlatformService.hashString("shoot");
            PlatformService.hashString("destroyed");
        }
    }

    public static class FLYING_BOT {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("b1_flyIdle");
            PlatformService.hashString("b1_shoot");
            PlatformService.hashString("destroyed");
        }
    }

    /**
     * _stand and stand, _destroyed and destroyed are distinct texts, so this block makes six
     * separate calls across two naming styles.
     */
    public static class WALL_TURRET {
        static {
            PlatformService.hashString("_stand");
            PlatformService.hashString("_multiShoot");
            PlatformService.hashString("_destroyed");
            PlatformService.hashString("stand");
            PlatformService.hashString("bigShoot");
            PlatformService.hashString("destroyed");
        }
    }

    public static class HUMAN_BIKE {
        static {
            PlatformService.hashString("bike");
            PlatformService.hashString("bikeDestroyed");
        }
    }

    /**
     * cannon and gun texts follow an idle, shoot, shootOut, shootIn order; the two cannon death
     * texts are spelled connonDie and connonDieBrutal, exactly as passed.
     */
    public static class HUMAN_TURRET {
        static {
            PlatformService.hashString("cannonIdle");
            PlatformService.hashString("cannonShoot");
            PlatformService.hashString("cannonShootOut");
            PlatformService.hashString("cannonShootIn");
            PlatformService.hashString("connonDie");
            PlatformService.hashString("gunIdle");
            PlatformService.hashString("gunShoot");
            PlatformService.hashString("gunShootOut");
            PlatformService.hashString("gunShootIn");
            PlatformService.hashString("connonDieBrutal");
            PlatformService.hashString("gunDie");
        }
    }

    /**
     * Repeated texts, swim_grenade twice and swim_grenadeThrow three times, each produce one call
     * per occurrence.
     */
    public static class HUMAN_SWIMING {
        static {
            PlatformService.hashString("swim_gun");
            PlatformService.hashString("swim_heavy");
            PlatformService.hashString("swim_knife");
            PlatformService.hashString("swim_multi");
            PlatformService.hashString("swim_bazooka");
            PlatformService.hashString("swim_grenade");

            PlatformService.hashString("swim_idle_heavy");
            PlatformService.hashString("swim_idle_gun");
            PlatformService.hashString("swim_idle_knife");
            PlatformService.hashString("swim_idle_multi");
            PlatformService.hashString("swim_idle_bazooka");
            PlatformService.hashString("swim_grenade");

            PlatformService.hashString("swim_idle_shoot_gun_1");
            PlatformService.hashString("swim_idle_shoot_gun_2");
            PlatformService.hashString("swim_idle_shoot_gun_3");

            PlatformService.hashString("swim_idle_shoot_heavy_1");
            PlatformService.hashString("swim_idle_shoot_heavy_2");
            PlatformService.hashString("swim_idle_shoot_heavy_3");

            PlatformService.hashString("swim_idle_shoot_multi_1");
            PlatformService.hashString("swim_idle_shoot_multi_2");
            PlatformService.hashString("swim_idle_shoot_multi_3");

            PlatformService.hashString("swim_idle_shoot_bazooka_1");
            PlatformService.hashString("swim_idle_shoot_bazooka_2");
            PlatformService.hashString("swim_idle_shoot_bazooka_3");

            PlatformService.hashString("swim_grenadeThrow");
            PlatformService.hashString("swim_grenadeThrow");
            PlatformService.hashString("swim_grenadeThrow");

            PlatformService.hashString("swim_idle_shoot_knife");
            PlatformService.hashString("die_swim");
            PlatformService.hashString("brutal_die");
        }
    }

    /**
     * Overlaps FAT_GUY, but some texts differ: die_normal here against die_noraml there, and hurt
     * and hurt2 instead of hurt_temp; bazooka walk, stand and shoot texts appear only here.
     */
    public static class BIG_GUY {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("die_jet");
            PlatformService.hashString("die_normal");
            PlatformService.hashString("die_brutal");
            PlatformService.hashString("die_brutal2");
            PlatformService.hashString("die_brutal3");
            PlatformService.hashString("die_shock");
            PlatformService.hashString("die_shock1");
            PlatformService.hashString("die_shock2");
            PlatformService.hashString("die_parachute_shock");
            PlatformService.hashString("die_jet_shock");

            PlatformService.hashString("die_fireRun");
            PlatformService.hashString("die_fire");
            PlatformService.hashString("die_fire2");

            PlatformService.hashString("die_away");
            PlatformService.hashString("die_slow");
            PlatformService.hashString("hurt");
            PlatformService.hashString("hurt2");
            PlatformService.hashString("hurt2");
            PlatformService.hashString("stand");
            PlatformService.hashString("walk_heavy");
            PlatformService.hashString("stand_heavy");
            PlatformService.hashString("shoot_heavy_1");
            PlatformService.hashString("shoot_heavy_2");
            PlatformService.hashString("shoot_heavy_3");

            PlatformService.hashString("walk_bazooka");
            PlatformService.hashString("stand_bazooka");
            PlatformService.hashString("shoot_bazooka_1");
            PlatformService.hashString("shoot_bazooka_2");
            PlatformService.hashString("shoot_bazooka_3");

            PlatformService.hashString("walk_multi");
            PlatformService.hashString("stand_multi");
            PlatformService.hashString("shoot_multi_1");
            PlatformService.hashString("shoot_multi_2");
            PlatformService.hashString("shoot_multi_3");
        }
    }

    /**
     * Texts are grouped by T1 to T5 prefixes. T2 has only four, T5 has three machineGun shoot
     * texts, and the unprefixed destroyed sits between T5_flip and T5_shoot_airTarget.
     */
    public static class SMALL_TANK {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("T1_runForward");
            PlatformService.hashString("T1_runBackward");
            PlatformService.hashString("T1_stand");
            PlatformService.hashString("T1_shoot");
            PlatformService.hashString("T1_hurt");

            PlatformService.hashString("T1_standToPlayerRide_enemy");

            PlatformService.hashString("T1_playerRide");
            PlatformService.hashString("T1_playerRideToStand");
            PlatformService.hashString("T1_standToPlayerRide");
            PlatformService.hashString("T1_flip");

            PlatformService.hashString("T2_runForward");
            PlatformService.hashString("T2_stand");
            PlatformService.hashString("T2_shoot");
            PlatformService.hashString("T2_flip");

            PlatformService.hashString("T3_runForward");
            PlatformService.hashString("T3_runBackward");
            PlatformService.hashString("T3_stand");
            PlatformService.hashString("T3_shoot");
            PlatformService.hashString("T3_hurt");

            PlatformService.hashString("T3_playerRide");
            PlatformService.hashString("T3_standToPlayerRide_enemy");
            PlatformService.hashString("T3_playerRideToStand");
            PlatformService.hashString("T3_standToPlayerRide");
            PlatformService.hashString("T3_flip");

            PlatformService.hashString("T4_runForward");
            PlatformService.hashString("T4_runBackward");
            PlatformService.hashString("T4_stand");
            PlatformService.hashString("T4_hurt");
            PlatformService.hashString("T4_shoot");

            PlatformService.hashString("T4_playerRide");
            PlatformService.hashString("T4_standToPlayerRide_enemy");
            PlatformService.hashString("T4_playerRideToStand");
            PlatformService.hashString("T4_standToPlayerRide");
            PlatformService.hashString("T4_flip");

            PlatformService.hashString("T5_runForward");

            PlatformService.hashString("T5_stand");
            PlatformService.hashString("T5_shoot_machineGun_start");
            PlatformService.hashString("T5_shoot_machineGun");
            PlatformService.hashString("T5_shoot_machineGun_stop");

            PlatformService.hashString("T5_shoot_chaser");
            PlatformService.hashString("T5_flip");
            PlatformService.hashString("destroyed");
            PlatformService.hashString("T5_shoot_airTarget");
        }
    }

    /**
     * camShakePlayerHurt is the only kept value; the blocks before and after it run in source
     * order, so camShakeSmall is hashed first and camShakeMedium last.
     */
    public static class CAM_SHAKE {
        //================================== Animation Constants ===========================================//
        static {
            PlatformService.hashString("camShakeSmall");
        }

        public static final int camShakePlayerHurt = PlatformService.hashString("camShakePlayerHurt");

        static {
            PlatformService.hashString("camShakeTiny");
            PlatformService.hashString("camShakeVeryTiny");
            PlatformService.hashString("camShakeVeryVeryTiny");
            PlatformService.hashString("camShakeMedium");
        }
    }

    /**
     * die is passed three times, and the block also hashes stand_shield_bullet touch, a text
     * containing a space, which goes to hashString unchanged.
     */
    public static class SMALL_GUY {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("die");
            PlatformService.hashString("die_jet");
            PlatformService.hashString("die");
            PlatformService.hashString("die_shock");
            PlatformService.hashString("die_shock1");
            PlatformService.hashString("die_shock2");
            PlatformService.hashString("die_parachute_shock");
            PlatformService.hashString("die_jet_shock");
            PlatformService.hashString("die_fire");
            PlatformService.hashString("die_fire2");

            PlatformService.hashString("die_fire_run");
            PlatformService.hashString("die");
            PlatformService.hashString("hurt");
            PlatformService.hashString("hurt2");
            PlatformService.hashString("hurt3");
            PlatformService.hashString("walk");
            PlatformService.hashString("grenadeThrow");
            PlatformService.hashString("stand");
            PlatformService.hashString("stand_knife");
            PlatformService.hashString("stand_sit_shoot");

            PlatformService.hashString("walk_shield_gun");
            PlatformService.hashString("stand_shield_Gun");
            PlatformService.hashString("hurt_shield");
            PlatformService.hashString("stand_shield_bullet touch");
            PlatformService.hashString("shoot_shield_gun_1");
            PlatformService.hashString("shoot_shield_gun_2");
            PlatformService.hashString("shoot_shield_gun_3");

            PlatformService.hashString("shoot_gun_1");
            PlatformService.hashString("shoot_gun_2");
            PlatformService.hashString("shoot_gun_3");
            PlatformService.hashString("stand_gun");
            PlatformService.hashString("walk_gun");

            PlatformService.hashString("walk_Knife");
            PlatformService.hashString("shoot_knife");

            PlatformService.hashString("walk_heavy");
            PlatformService.hashString("stand_heavy");
            PlatformService.hashString("shoot_heavy_1");
            PlatformService.hashString("shoot_heavy_2");
            PlatformService.hashString("shoot_heavy_3");

            PlatformService.hashString("walk_shield_knife");
            PlatformService.hashString("stand_shield_kinfe");
            PlatformService.hashString("shoot_shield_Knife");

            PlatformService.hashString("shoot_multi_1");
            PlatformService.hashString("shoot_multi_2");
            PlatformService.hashString("shoot_multi_3");

            PlatformService.hashString("die_brutal");
            PlatformService.hashString("die_brutal2");
            PlatformService.hashString("die_brutal3");
        }
    }

    public static class WATCH {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("player");
            PlatformService.hashString("smallGuy");
        }
    }

    /**
     * Four wave messages, each with a base, an _in and an _out id, and every text starts with an
     * underscore.
     */
    public static class HUD_WAVE_COUNT {
        public static final int waveSmall = PlatformService.hashString("_wave_small");
        public static final int waveInSmall = PlatformService.hashString("_wave_in_small");
        public static final int waveOutSmall = PlatformService.hashString("_wave_out_small");

        public static final int nextWave = PlatformService.hashString("_next_wave");
        public static final int nextWaveIn = PlatformService.hashString("_next_wave_in");
        public static final int nextWaveOut = PlatformService.hashString("_next_wave_out");

        /**
         * These three texts contain a space, as in _wave complete, and are hashed with it; the
         * same words joined by an underscore would be a different string.
         */
        public static final int waveComplete = PlatformService.hashString("_wave complete");
        public static final int waveCompleteIn = PlatformService.hashString("_wave complete_in");
        public static final int waveCompleteOut = PlatformService.hashString("_wave complete_out");


        public static final int wave = PlatformService.hashString("_wave");
        public static final int waveIn = PlatformService.hashString("_wave_in");
        public static final int waveOut = PlatformService.hashString("_wave_out");
    }

    public static class RUNNING_BOMB {
        static {
            //================================== Animation Constants ===========================================//
            PlatformService.hashString("run1");
            PlatformService.hashString("run");
            PlatformService.hashString("die");
        }
    }

    public static class PLAYER_CONFIG {

    }

    public static class SOUND {
        static {
            // Six path-like texts are hashed and their results dropped; the slashes are simply
            // characters in the text passed to hashString.
            PlatformService.hashString("audio/gui/appreciation/awesome");
            PlatformService.hashString("audio/gui/appreciation/epic");
            PlatformService.hashString("audio/gui/appreciation/flawless");
            PlatformService.hashString("audio/gui/appreciation/perfect");
            PlatformService.hashString("audio/gui/appreciation/incredible");
            PlatformService.hashString("audio/gui/appreciation/welldone");
        }

        /**
         * mainSoundId is public and not final, so reading SOUND.mainSoundId initializes SOUND and
         * runs the block above first, and any code may change the value afterwards.
         */
        public static int mainSoundId = 333;

    }

    public static class ConfigConstants {
    }

    /**
     * Kept fields and static blocks alternate through the class and all run in source order when
     * BulletState is first initialized, so every dropped call above a field runs before that
     * field's initializer.
     */
    public static class BulletState {
        static {
            PlatformService.hashString("enemyChaser");
            PlatformService.hashString("enemyGrenade");
        }

        public static final int enemyBullet02Id			= PlatformService.hashString("enemyBullet02");

        static {
            PlatformService.hashString("energyBall110");
            PlatformService.hashString("cannonBall");
        }

        public static final int hoverBoardId			= PlatformService.hashString("hoverBoard");

        /**
         * Three ids hashed from texts containing dots, airStrike1.1 to airStrike1.3; airStrike23Id
         * further down follows the same style.
         */
        public static final int airStrike11Id			= PlatformService.hashString("airStrike1.1");
        public static final int airStrike12Id			= PlatformService.hashString("airStrike1.2");
        public static final int airStrike13Id			= PlatformService.hashString("airStrike1.3");

        static {
            PlatformService.hashString("playerBouncingBullet_idle");
            PlatformService.hashString("playerBouncingBullet");

            PlatformService.hashString("playerBouncingBullet_idle_CR");
            PlatformService.hashString("playerBouncingBullet_CR");
        }

        public static final int airStrikeLandId	= PlatformService.hashString("airStrikeLand");
        public static final int airStrike2CrId	= PlatformService.hashString("airStrike2_CR");
        public static final int targetLockId	= PlatformService.hashString("targetLock");

        static {
            PlatformService.hashString("targetMarker_start");
            PlatformService.hashString("targetMarker_loop");

            PlatformService.hashString("weakSpot");
            PlatformService.hashString("weakSpotIdle");
        }

        public static final int airStrike23Id			= PlatformService.hashString("airStrike2.3");

        static {
            PlatformService.hashString("scifiBullet6_1");
            PlatformService.hashString("enemyBullet02.1");
            PlatformService.hashString("helicopter1_bullet");
            PlatformService.hashString("enemyGrenade4");
            PlatformService.hashString("giantRobo_fireBall");

            PlatformService.hashString("enemyGrenade2");

            PlatformService.hashString("enemyGrenadeHelicopter");
            PlatformService.hashString("enemyGrenade3");

            PlatformService.hashString("scifiBullet19");
            PlatformService.hashString("rocket2");
            PlatformService.hashString("wreakBall");
        }

        public static final int spikyBallId				= PlatformService.hashString("spikyBall");

        public static final int playerMgDroneId			= PlatformService.hashString("playerMgDrone");

        static {
            PlatformService.hashString("scifiBullet9_1");

            PlatformService.hashString("scifiBullet9_2");

            PlatformService.hashString("scifiBullet10.1");

            PlatformService.hashString("scifiBullet11_1");

            PlatformService.hashString("rocket3");
            PlatformService.hashString("rocket_T5");
            PlatformService.hashString("rocket4");
            PlatformService.hashString("rocket5");
            PlatformService.hashString("rocket6");
            PlatformService.hashString("rocket7");
            PlatformService.hashString("rocket8");
            PlatformService.hashString("rocket10");

            PlatformService.hashString("rocket12");
            PlatformService.hashString("rocket15");
            PlatformService.hashString("rocket16");
            PlatformService.hashString("CE_comodo");
            PlatformService.hashString("humanTurret_bullet");
            PlatformService.hashString("submarine1_bullet");
            PlatformService.hashString("submarine2_bullet");
            PlatformService.hashString("scifiBullet21");
        }

        public static final int playerMachineGun11Id	= PlatformService.hashString("playerMachineGun11");

        static {
            PlatformService.hashString("mother tank_bullet");
            PlatformService.hashString("rocket14");

            PlatformService.hashString("rocket11_ninja");
            PlatformService.hashString("smallGuy_enemyBullet5");

            PlatformService.hashString("energyBall116");
            PlatformService.hashString("energyBall118");
            PlatformService.hashString("energyBall117");

            PlatformService.hashString("spaceGrabberBullet_drop");
            PlatformService.hashString("spaceGrabberBullet");

            PlatformService.hashString("shipBoss_bullet");
            PlatformService.hashString("rocket8_bazooka");
        }

        /**
         * machineGunBulletId comes from the text machineGun-bullet, with a hyphen.
         */
        public static final int machineGunBulletId 		= PlatformService.hashString("machineGun-bullet");

        static {
            PlatformService.hashString("playerMachineGun");
            PlatformService.hashString("playerMachineGun3");

            PlatformService.hashString("droneMachineGun");
            PlatformService.hashString("playerMachineGun_impact3");
            PlatformService.hashString("playerHammerGunBullet");

            PlatformService.hashString("rocket16_water");

            PlatformService.hashString("wave_small");
            PlatformService.hashString("wave_medium");
            PlatformService.hashString("wave_big");
        }

        /**
         * droneMachineGun is hashed again here, right after the block above hashed and dropped the
         * same text; the value kept is this later call's result.
         */
        public static final int droneMachineGun = PlatformService.hashString("droneMachineGun");
        public static final int unlimitedDroneMachineGun = PlatformService.hashString("unlimitedDroneMachineGun");

    }

    public static class Bullet {

    }

    /**
     * Holds four empty static nested classes, each of which can be initialized on its own without
     * initializing Gun.
     */
    public static class Gun{

        public static class ID {
        }

        public static class Name {
        }

        public static class Capacity {
        }

        public static class Type {
        }

    }

    public static class Input {

    }

    public static class Analytics {
        public static class PARAMETER{


        }
    }


    /**
     * Three generic phase ids from start, loop and end; WALL_MACHINE_BOSS also hashes start, and
     * each class keeps or drops its own result.
     */
    public static class TUTORIAL {
        public static final int tutorialStart = PlatformService.hashString("start");
        public static final int tutorialLoop = PlatformService.hashString("loop");
        public static final int tutorialEnd = PlatformService.hashString("end");

        static {
            PlatformService.hashString("airStrike");
            PlatformService.hashString("customControl");
            PlatformService.hashString("gun_switching");
            PlatformService.hashString("jumpToLowerPlatform");
            PlatformService.hashString("switchActivation");
            PlatformService.hashString("tankEntry");
            PlatformService.hashString("tankExit");
            PlatformService.hashString("explosive");
            PlatformService.hashString("drone");
        }
    }

    public static class EXPLOSIVE_OBJECT {
        public static final int idle                = PlatformService.hashString("idle");
        public static final int blast                = PlatformService.hashString("blast");
        public static final int afterDie                = PlatformService.hashString("afterDie");
    }

    public static class AIR_STRIKER {
        public static final int fly                = PlatformService.hashString("fly");
    }
    /**
     * small, big and bigLeft must stay declared above the three aliases, because Java rejects a
     * static initializer that reads a later static field by its simple name.
     */
    public static class SHOW_HP_BAR {
        public static final int small                = PlatformService.hashString("small");
        public static final int big                = PlatformService.hashString("big");
        public static final int bigLeft                = PlatformService.hashString("bigLeft");
        /**
         * The aliases copy the int already stored, so ON_ENTITY == small, TOP == big and BOTTOM ==
         * bigLeft hold exactly, with no further hashString call.
         */
        public static final int ON_ENTITY = small;
        public static final int TOP = big;
        public static final int BOTTOM = bigLeft;
    }

    /**
     * Five kept ids; idle and destroyed are texts that other classes also hash, each in its own
     * call.
     */
    public static class BOMB {
        public static final int blink                = PlatformService.hashString("blink");
        public static final int blinkLoop                = PlatformService.hashString("blink_loop");
        public static final int destroyed                = PlatformService.hashString("destroyed");
        public static final int idle                = PlatformService.hashString("idle");
        public static final int bombDefused                = PlatformService.hashString("bombDefused");
    }

    public static class SNIPER_MARKER {

    }

    public static class SlowMotion {

    }

    public static class ParticleEffect {


    }

    public static class ObjectID{

    }

    /**
     * Declaration order fixes ordinal(): PLATFORM_CANDY is 0 and PLATFORM_MUSHROOM is 10, so
     * inserting or reordering constants changes the ordinal of every later one and the order of
     * values().
     */
    public enum PlatformType {
        PLATFORM_CANDY,
        PLATFORM_EGG,
        PLATFORM_FOREST,
        PLATFORM_PIRATE,
        PLATFORM_ISLAND,
        PLATFORM_RAFT,
        PLATFORM_WITCH,
        PLATFORM_DEAD,
        PLATFORM_SPEECH,
        PLATFORM_WILDWEST,
        PLATFORM_MUSHROOM
    }

    /**
     * Five platform letters, a, b, c, d and f, each hashed in four forms, _break, the bare letter,
     * _landing and _respawn, for twenty calls; a and a_landing are also hashed in Constants'
     * second static block.
     */
    public static class CollapsingPlatform {
        static {
            PlatformService.hashString("a_break");
            PlatformService.hashString("a");
            PlatformService.hashString("a_landing");
            PlatformService.hashString("a_respawn");

            PlatformService.hashString("b_break");
            PlatformService.hashString("b");
            PlatformService.hashString("b_landing");
            PlatformService.hashString("b_respawn");

            PlatformService.hashString("c_break");
            PlatformService.hashString("c");
            PlatformService.hashString("c_landing");
            PlatformService.hashString("c_respawn");

            PlatformService.hashString("d_break");
            PlatformService.hashString("d");
            PlatformService.hashString("d_landing");
            PlatformService.hashString("d_respawn");

            PlatformService.hashString("f_break");
            PlatformService.hashString("f");
            PlatformService.hashString("f_landing");
            PlatformService.hashString("f_respawn");
        }

    }

}
