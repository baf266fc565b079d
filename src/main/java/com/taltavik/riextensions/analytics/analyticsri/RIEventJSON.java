/*
 * Builds the JSON record for one analytics event when the object is constructed. It stamps the
 * record with the current time and with session timing read from RIAnalyticsAgent. When debug
 * logging is on, the constructor writes a shorter layout; otherwise it also adds device fields
 * from RIAnalyticsHelper. Parameters are flattened into string values by parametersToJson, and the
 * finished object is kept in json for getJson to return.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.utilities.Utility;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class RIEventJSON {
        public String eventName;
        public JSONObject json;
        public long timestamp;

        /**
         * Leaves json null and timestamp at 0, so a record made this way carries no event data
         * until its fields are assigned.
         */
        public RIEventJSON(){}


        public JSONObject getJson() {
            return json;
        }

        /**
         * A null map makes keySet throw inside the try, so the caller gets an empty object rather
         * than an exception.
         */
        public final JSONObject parametersToJson(Map<String,String> parameters) {
            JSONObject parametersJson = new JSONObject();

            try {
                for (String key : parameters.keySet()) {

                    // Appending "" turns every key and value into text, so a null value is stored
                    // as the string "null" rather than as a JSON null.
                    parametersJson.put(key + "", parameters.get(key) + "");
                }
            } catch (Exception e) {
                // After a failure, the entries already put are kept and that partial object is
                // returned.
                RIAnalyticsDebug.log("Error in converting parameters to json for event "+eventName,"RIAnalyticsAgent","Error");
            }

            return parametersJson;
        }


    public RIEventJSON(int id, String eventName, Map<String,String> parameters) {

            this.eventName = eventName;
            timestamp = System.currentTimeMillis();
            Date date = new Date(RIAnalyticsAgent.getSessionStartTime());
            String sessionDate = RIAnalyticsAgent.dateFormat.format(date);

            JSONObject event = new JSONObject();
            try {
                if (RIAnalyticsDebug.isDebugEnabled()) {
                    event.put("eventNum", id + "");
                    event.put("eventName", eventName);
                    event.put("eventParameters", parametersToJson(parameters));

                    event.put("sessionTimestamp", RIAnalyticsAgent.getSessionStartTime() + "");
                    event.put("sessionDate_UTC", sessionDate + "");
                    // Milliseconds since the session began, stored as text: a session start of
                    // 1000 and a timestamp of 4500 give "3500".
                    event.put("eventOffset", (timestamp - RIAnalyticsAgent.getSessionStartTime()) + "");
                    event.put("firstSessionTimestamp", RIAnalyticsAgent.getFirstSessionTime() + "");
                    event.put("appVersion", Utility.getAppVersionName());
                } else {
                    event.put("eventNum", id + "");
                    event.put("eventName", eventName);
                    event.put("sessionTimestamp", RIAnalyticsAgent.getSessionStartTime() + "");
                    event.put("eventOffset", (timestamp - RIAnalyticsAgent.getSessionStartTime()) + "");
                    event.put("firstSessionTimestamp", RIAnalyticsAgent.getFirstSessionTime() + "");
                    event.put("sessionDate_UTC", sessionDate + "");
                    event.put("eventParameters", parametersToJson(parameters));

                    event.put("carrier", RIAnalyticsHelper.getDeviceModel());
                    event.put("deviceIdentifier", RIAnalyticsHelper.getDeviceInfoJson());
                    event.put("deviceModel", RIAnalyticsHelper.getDeviceIdentifier());
                    event.put("deviceSubModel", RIAnalyticsHelper.getDeviceManufacturer());
                    event.put("countryISO", RIAnalyticsHelper.getGameId());
                    event.put("appVersion", Utility.getAppVersionName());
                }
            } catch (Exception e) {
                // A failed put leaves event holding only the fields added before it, and that
                // partial object is still assigned to json below.
                e.printStackTrace();
            }

            this.json = event;
        }

}
