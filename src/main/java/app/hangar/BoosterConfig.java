/*
 * Builds the booster catalogue into two static collections: a BoosterMap keyed by id and a
 * BoosterList in JSON order. Each loadBoosters call creates fresh ones. The lookup helpers return
 * early while the map is still null, so they can be called before loading.
 */
package app.hangar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import core.BoosterList;
import core.BoosterMap;

public class BoosterConfig {

    public static BoosterMap boosterMap;

    public static BoosterList boosterList;

    public static void loadBoosters() {

        boosterList = new BoosterList();
        boosterMap = new BoosterMap();
        // Uses the booster JSON cached in GameDataCache when it is set, and otherwise the result
        // of the call on Configs/playerBooster.json.
        JsonValue boosterJson = GameDataCache.boosterJson != null ? GameDataCache.boosterJson : new JsonReader().a(Gdx.e.a("Configs/playerBooster.json"));
        JsonValue boosterJsonMap = boosterJson;
        for (int i = 0; i < boosterJsonMap.size; i++) {
            JsonValue singleBoosterData = boosterJsonMap.s(i);
            String name = singleBoosterData.getString("name");
            int cost = Integer.parseInt(singleBoosterData.getString("cost"));
            String id = singleBoosterData.name;
            // A missing duration becomes -1. Cost and duration are read with getString and parsed,
            // so a non-numeric value throws NumberFormatException and ends the loop.
            float duration = singleBoosterData.G("duration") ? Float.parseFloat(singleBoosterData.getString("duration")) : -1f;
            Booster boosterClass = new Booster(id, name, cost, duration);
            boosterMap.put(id, boosterClass);
            boosterList.add(boosterClass);
        }
    }

    public static void activateBooster(String boosterName) {
        if (boosterMap == null) return;
        Booster boosterClass = (Booster) boosterMap.get(boosterName);
        if (boosterClass == null) return;
        // Unknown names are ignored; a known booster is locked and its flag is persisted as false.
        boosterClass.lock();
    }

    public static float getBoosterValue(String boosterName, float value) {
        if (boosterMap == null) return value;
        Booster boosterClass = (Booster) boosterMap.get(boosterName);
        if (boosterClass == null) return value;
        // For a known booster, the stored duration replaces the given value, even when that
        // duration is -1.
        return boosterClass.getDuration();
    }

}
