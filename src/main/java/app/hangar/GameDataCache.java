/*
 * Holds a static snapshot of booster, skin and experiment data from GameBootstrap, plus a flag
 * copied from showShipSelect. copyFromGame must run before BoosterConfig.loadBoosters for the
 * cached booster JSON to be used.
 */
package app.hangar;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.GameBootstrap;

import org.json.JSONObject;

public class GameDataCache {
    public static JsonValue skinJson;
    public static JsonValue boosterJson;
    public static boolean loaded;
    public static JSONObject experimentJson;

    public static void copyFromGame() {
        loaded = GameBootstrap.showShipSelect;
        boosterJson = GameBootstrap.playerBoosters;
        skinJson = GameBootstrap.playerSkins;
        experimentJson = GameBootstrap.activationEvent;
    }
}
