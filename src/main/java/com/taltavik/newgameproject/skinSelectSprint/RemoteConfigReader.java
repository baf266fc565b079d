/*
 * Copies the remote-config values held on Game into static fields that the booster catalogue and
 * the experiment reader consult. loadConfigs has to run before those readers; until then the
 * fields are null or false.
 */
package com.taltavik.newgameproject.skinSelectSprint;

import com.taltavik.newgameproject.Game;

import com.badlogic.gdx.utils.JsonValue;

import org.json.JSONObject;

public class RemoteConfigReader {

    public static JsonValue skinConfig;
    public static JsonValue playerBoosterConfig;
    public static boolean enabled;

    public static JSONObject remoteJson;

    public static void loadConfigs()
    {
        enabled = Game.showShipSelect;
        playerBoosterConfig = Game.playerBoostersConfig;
        skinConfig = Game.playerSkinsConfig;
        remoteJson = Game.activationEventConfig;
    }

}
