/*
 * Keeps a static catalog of boosters. initBoosters must run before loadBoosters, which appends one
 * booster for each top-level entry of the boosters JSON file, named after the entry's key with ids
 * hashed from that name. pickRandomBooster then draws from this catalog.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.screens.Booster;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class BoosterInfo{
    public static ArrayList<Booster> boosters;
    public static void initBoosters(){
        boosters = new ArrayList<>();
    }

    public static Booster pickRandomBooster(ArrayList<Booster> existing_boosters) {
        Booster booster;
        // Redraws until it finds a booster not in existing_boosters, skipping autoHealDrone once
        // the level cap is reached. At least one booster must pass both checks, or the loop does
        // not end.
        do {
            int rand = PlatformService.randomIntBelow(boosters.count());
            booster = boosters.get(rand);
        }while((Game.hasReachedLevelCap() && booster.name.equals("autoHealDrone")) || existing_boosters.contains(booster));
        return booster;
    }

    public static void loadBoosters(){
        JsonReader parser = new JsonReader();

        JsonValue boosterData  = parser.parse(Gdx.files.internal("jsonFiles/boosters.json"));

        int len = boosterData.size;

        for (int i = 0; i < len; i++) {
            JsonValue ch = boosterData.get(i);

            Booster booster = new Booster();
            // The entry's key, not a field inside it, becomes the booster name.
            String currentName = ch.name();
            booster.name = currentName;
            booster.id = PlatformService.hashString(currentName);
            // The pressed id comes from the same name with "_press" appended.
            booster.pressedId = PlatformService.hashString(currentName + "_press");
            boosters.add(booster);
        }
    }

}
