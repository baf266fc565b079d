package com.taltavik.newgameproject.skinSelectSprint;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import e.b.a.i;
import e.b.a.y.n;
import e.b.a.y.o;

/**
 * Builds the booster list and the id lookup from config. Both stay null until loadBoosters runs,
 * and the lookup methods below allow for that.
 */
public class BoosterManager {

    public static ArrayList<PlayerBooster> boosters;
    public static DictionaryKeyValue<String, PlayerBooster> boosterMap;
    public static void loadBoosters() {
        boosters = new ArrayList<>();
        boosterMap = new DictionaryKeyValue<>();

        // remote config takes precedence over the bundled json
        o rootNode = RemoteConfigReader.playerBoosterConfig != null ? RemoteConfigReader.playerBoosterConfig : new n().o(i.e.a("Configs/playerBooster.json"));

        for (int index = 0; index < rootNode.j; index++) {
            o child = rootNode.l(index);
            String name = child.x("name");
            // A non-numeric cost throws NumberFormatException and ends the loop, which leaves
            // earlier boosters loaded and the later ones missing.
            int cost = Integer.parseInt(child.x("cost"));
            String id = child.e_4;
            // -1 marks an entry with no "duration" key, and getDuration returns it unchanged.
            float duration = -1.0f;
            if (child.z("duration")) {
                duration = Float.parseFloat(child.x("duration"));
            }
            PlayerBooster playerBooster = new PlayerBooster(id, name, cost, duration);
            boosterMap.put(id, playerBooster);

            boosters.add(playerBooster);
        }
    }

    /**
     * Does nothing when boosters are not loaded yet or the id is unknown.
     */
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

    /**
     * defaultValue is used only when nothing is loaded or the id is unknown; a known booster
     * without a duration still returns -1.
     */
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
