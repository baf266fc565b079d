/*
 * Builds the booster catalogue in memory from JSON and answers lookups against it. loadBoosters
 * fills an ordered list and an id-keyed map, both holding the same PlayerBooster objects. It reads
 * RemoteConfigReader's booster config when one is set and otherwise the bundled file, so
 * RemoteConfigReader.loadConfigs has to run first for the remote copy to be used. lockBooster and
 * getDuration read only the map and return quietly before loading or for unknown ids.
 */
package com.taltavik.newgameproject.skinSelectSprint;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class BoosterManager {

    public static ArrayList<PlayerBooster> boosters;
    public static DictionaryKeyValue<String, PlayerBooster> boosterMap;
    public static void loadBoosters() {
        boosters = new ArrayList<>();
        boosterMap = new DictionaryKeyValue<>();

        // remote config takes precedence over the bundled json
        JsonValue rootNode = RemoteConfigReader.playerBoosterConfig != null ? RemoteConfigReader.playerBoosterConfig : new JsonReader().parse(Gdx.files.internal("Configs/playerBooster.json"));

        for (int index = 0; index < rootNode.size; index++) {
            JsonValue child = rootNode.get(index);
            String name = child.getString("name");
            // cost is stored as a string in the JSON. A non-numeric value throws
            // NumberFormatException and stops the rest of the load.
            int cost = Integer.parseInt(child.getString("cost"));
            String id = child.name;
            // -1 marks a booster with no duration key, and getDuration returns that -1 as is
            // rather than the caller's default.
            float duration = -1.0f;
            if (child.has("duration")) {
                duration = Float.parseFloat(child.getString("duration"));
            }
            PlayerBooster playerBooster = new PlayerBooster(id, name, cost, duration);
            boosterMap.put(id, playerBooster);

            boosters.add(playerBooster);
        }
    }

    public static void lockBooster(String boosterId) {
        if (boosterMap == null) {
            return;
        }

        PlayerBooster booster = boosterMap.get(boosterId);
        if (booster == null) {
            return;
        }

        booster.lock();
    }

    public static float getDuration(String id, float defaultValue)
    {
        if(boosterMap == null)
            return defaultValue;

        PlayerBooster booster = boosterMap.get(id);
        if(booster == null)
            return defaultValue;

        return booster.getDuration();
    }

}
