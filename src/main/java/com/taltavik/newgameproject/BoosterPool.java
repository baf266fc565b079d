/*
 * A static registry of boosters read from a JSON array. Each array entry yields an id plus string
 * ids for its normal and "_press" images. initBoosters must create the list before loadBoosters
 * fills it. pickBooster draws random entries until it finds one absent from the caller's list, and
 * it skips "autoHealDrone" once the ad threshold is reached.
 */
package com.taltavik.newgameproject;

import booster.BoosterEntry;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import util.BoosterList;
import util.StringIds;

public class BoosterPool{
    public static BoosterList boosters;
    public static void initBoosters() {
        boosters = new BoosterList();
    }
    public static BoosterEntry pickBooster(BoosterList list) {
        // Each pass picks a uniformly random index. The caller must leave at least one eligible
        // booster outside the list, or the loop keeps drawing.
        while (true) {
            int id = StringIds.randomIndex(boosters.count());
            BoosterEntry selectedBooster = (BoosterEntry) boosters.get(id);
            if (Config.hasReachedAdThreshold() && selectedBooster.id.equals("autoHealDrone")) continue;
            if (!list.contains(selectedBooster)) {
                return selectedBooster;
            }
        }
    }

    public static void loadBoosters(){
        JsonValue jsonValue = new JsonReader().parse(Gdx.files.a("jsonFiles/boosters.json"));
        for (int i = 0; i < jsonValue.size; i++) {
            JsonValue value = jsonValue.s(i);
            BoosterEntry entry = new BoosterEntry();
            entry.id = value.V();
            entry.normalId = StringIds.id(entry.id);
            // The pressed id is derived by suffixing the name: "shield" becomes "shield_press".
            entry.pressId = StringIds.id(entry.id + "_press");
            boosters.add(entry);
        }
    }
}
