/*
 * Schedules and cancels one-shot alarms that later reach AlarmReceiver as notifications. Each
 * schedule call stores the title and content under <id>_title and <id>_content. It then sets an
 * RTC_WAKEUP alarm whose broadcast PendingIntent uses the id as request code. cancelNotification
 * rebuilds a matching PendingIntent from those stored strings to cancel the alarm.
 * scheduleFromJson numbers its entries from 1000 and saves the next free id under
 * custom_notif_ids, which cancelCustomNotifications uses as its upper bound. Every method casts
 * ExtensionManager.activity to get its Context.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationManager {

    /**
     * Nothing happens unless both strings were stored by an earlier schedule call, so unknown ids
     * are skipped. AlarmManager matches PendingIntents by request code and intent target, not by
     * extras, so the rebuilt intent cancels the alarm set for the same id.
     */
    public static void cancelNotification(int id) {
        String title = Utility.getExtensionPref(id + "_title", null);
        String content = Utility.getExtensionPref(id + "_content", null);

        if (title != null && content != null) {
            Debug.log("Cancelling notification with id = " + id + " title = " + title + " content = " + content);

            Intent intent = new Intent((Context) ExtensionManager.activity, AlarmReceiver.class);
            intent.putExtra("ID", id);
            intent.putExtra("title", title);
            intent.putExtra("content", content);

            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.activity, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }else {
                pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            AlarmManager alarmManager = (AlarmManager) ((Context) ExtensionManager.activity).getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        }

    }

    public static void cancelCustomNotifications() {
        // custom_notif_ids holds the first unused id. With 1004 stored, ids 1000 to 1003 are
        // cancelled; with nothing stored, the default of 1000 leaves the loop empty.
        int lastID = Integer.parseInt(Storage.getString("custom_notif_ids", "1000"));
        for (int i = 1000; i < lastID; i++) {
            cancelNotification(i);
        }
    }

    /**
     * Overwrites any earlier title and content for this id. Reusing the id as request code with
     * FLAG_UPDATE_CURRENT makes set replace a pending alarm for that id instead of adding a second
     * one.
     */
    public static void scheduleNotification(int id, long delay, String title, String content) {
        Utility.putExtensionPref(id + "_title", title);
        Utility.putExtensionPref(id + "_content", content);

        Debug.log("Scheduling notification with id = " + id + " delay = " + delay + " title = " + title + " content = " + content);

        Intent intent = new Intent((Context) ExtensionManager.activity, AlarmReceiver.class);

        intent.putExtra("ID", id);
        intent.putExtra("title", title);
        intent.putExtra("content", content);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.activity, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // delay is milliseconds from now, e.g. 3600000 fires one hour later.
        long startTime = System.currentTimeMillis() + delay;

        AlarmManager alarmManager = (AlarmManager) ((Context) ExtensionManager.activity).getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // From API 19, set is inexact, so the system may deliver the alarm somewhat after
            // startTime.
            alarmManager.set(
                    AlarmManager.RTC_WAKEUP,
                    startTime ,
                    pendingIntent
            );
        }
    }

    /**
     * Same as scheduleNotification, but it also forwards image_url and payload_data to
     * AlarmReceiver. It can also anchor the delay to the first install time.
     */
    public static void scheduleNotificationWithImage(int id, long delay, String title, String content, String imageUrl, int type, String payloadData) {
        Utility.putExtensionPref(id + "_title", title);
        Utility.putExtensionPref(id + "_content", content);

        Debug.log("Scheduling notification with id = " + id + " delay = " + delay + " title = " + title + " content = " + content);

        Intent intent = new Intent((Context) ExtensionManager.activity, AlarmReceiver.class);

        intent.putExtra("ID", id);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("payload_data", payloadData);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.activity, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long startTime = System.currentTimeMillis() + delay;

        // If the install time cannot be read or parsed, the empty catch leaves startTime at now
        // plus delay. Example: installed at time T with delay 86400000, once the clock is past
        // T+86400000 the entry is dropped without an alarm.
        if(type == 1){
            try {
                String firstInstallTimeStr = Utility.getFirstInstallTime();
                long firsInstallTimeLong = Long.parseLong(firstInstallTimeStr);
                startTime = firsInstallTimeLong + delay;
                if(startTime < System.currentTimeMillis()){
                    return;
                }
            }catch (Exception e){}
        }

        AlarmManager alarmManager = (AlarmManager) ((Context) ExtensionManager.activity).getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(
                    AlarmManager.RTC_WAKEUP,
                    startTime,
                    pendingIntent
            );
        }
    }


    /**
     * Top-level keys are hour counts, each mapping to an object with a title, a message array and
     * optional image_url, type, output_ids and max_session. Any parse error ends the loop and
     * skips saving custom_notif_ids, though entries already scheduled stay scheduled.
     */
    public static void scheduleFromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int id = 1000;
            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                String key = it.next();
                float hours = Float.parseFloat(key);
                // Hours become milliseconds, e.g. key 1.5 gives 1.5 * 3600000 = 5400000.
                long delay = (long) (hours * 60 * 60 * 1000);

                JSONObject val = jsonObject.getJSONObject(key);
                String title = val.getString("title");
                JSONArray contentArray = val.getJSONArray("message");
                // One message is picked at random. An empty array makes nextInt throw, which
                // abandons the rest of the parse.
                String content = contentArray.getString(new Random().nextInt(contentArray.length()));
                String imageUrl = null;
                if(val.has("image_url")){
                    imageUrl = val.getString("image_url");
                }
                int notifType = 0; //0 = delay from now, 1 = delay from first install time
                if(val.has("type")){
                    try{
                        // A type that is not an integer is ignored, and the entry keeps the
                        // delay-from-now default.
                        notifType = val.getInt("type");
                    }catch (Exception ignored){}
                }

                // The payload is always a JSON object string, {} when neither option is present.
                // AlarmReceiver forwards it because that string is non-empty.
                JSONObject payloadDataObj = new JSONObject();

                if(val.has("output_ids")){
                    payloadDataObj.put("rewards", val.getJSONArray("output_ids"));
                }

                if(val.has("max_session")){
                    payloadDataObj.put("max_session", val.getInt("max_session"));
                }

                scheduleNotificationWithImage(id, delay, title, content, imageUrl, notifType, payloadDataObj.toString());

                // Ids follow the order in which the keys are iterated, starting at 1000.
                id++;
            }

            // The stored value is one past the last used id, e.g. three entries store 1003.
            Storage.putString("custom_notif_ids", "" + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
