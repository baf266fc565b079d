/*
 * Holds string key-value pairs stamped with the time in whole seconds since the epoch, and
 * serialises them as a JSON object.
 */
package com.taltavik.gamemanager;

import com.taltavik.newgameproject.Game;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataBlob {

    public Map<String, String> values;
    public long timestamp;

    public DataBlob() {
        values = new HashMap();
        updateTimestamp();
    }

    public DataBlob(Map<String, String> values) {
        this.values = values;
        updateTimestamp();
    }

    public long updateTimestamp() {
        timestamp = System.currentTimeMillis() / 1000L;
        // The stamp is also written under the "timestamp" key, overwriting any earlier value, so
        // it appears in the toString output. The second constructor writes it into the map it was
        // given.
        values.put("timestamp", "" + timestamp);
        return timestamp;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        Object[] keys = values.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            // A key that JSONObject rejects is skipped, and the remaining keys are still added.
            try {
                jsonObject.put(((String) keys[i]), values.get(keys[i]));
            } catch (JSONException e) {
                if (Game.isDebugLogging)
                    e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

}
