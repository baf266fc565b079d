/*
 * Recorder limits, sizes and timings kept as static fields with built-in defaults and overwritten
 * from a JSON object by parseConfig. Each section is read in its own try, so a missing or
 * malformed section keeps its defaults while the other sections still load; each key falls back to
 * the current value through the getXOrDefault helpers. The frame counts autoFlushFrames,
 * bufferSize and frameStep are derived from seconds and fps at the end of parseConfig, so they
 * track those settings rather than being read from the JSON.
 */
package recorder;

import org.json.JSONException;
import org.json.JSONObject;

public class RecorderConfig {
    // ================ Physical maximum constraints ================
    public static int maxSkeletons = 50;

    public static int maxFonts = 50;

    public static int maxBitmaps = 30;

    public static int maxDecopolyMoving = 20;

    // ================ File size constraints ================
    public static long maxUploadBytes = 5000000L;

    public static long maxRecorderBytesPerFile = 500000L;

    public static long maxRecordingBytesPerSession = 5000000L;

    public static long maxMemoryBufferBytes = 3000000L;

    public static int maxHistorySessions = 5;

    public static int maxPendingItems = 1000;

    // ================ Record / buffer configs ================
    public static int recordingFps = 30;

    public static int recordingBufferDuration = 30;

    /**
     * Default: 30 fps times 30 seconds times 0.2 is 180 frames; bufferSize is 900.
     */
    public static int autoFlushFrames = (int) (30 * 30 * 0.2f);

    public static int bufferSize = 30 * 30;

    public static String uploadUrl = "https://uploads.example/recorder.php";

    public static int uploadTimeThresholdInSeconds = 20;

    public static int workerDelayMs = 5000;

    public static boolean syncFlushOnFocusLoss;

    public static int viewIdGameplay = 500;

    public static int viewIdPlayback = 600;

    /**
     * Steps of a 60-per-second loop per recorded frame: 60/30 = 2.
     */
    public static int frameStep = (int) (60f / 30);

    public static int paintOrderNormal = 1;

    // ================ Parse method ================
    public static boolean parseConfig(JSONObject json) {
        try {
            // Boolean.parseBoolean is true only for the text "true", ignoring case; any other
            // value disables recording.
            boolean enabled = Boolean.parseBoolean(json.getString("enabled"));
            if (!enabled) {
                // Disabled config returns before any field is touched, so all previous values
                // remain.
                return false;
            }

            try {
                JSONObject containerConfig = json.getJSONObject("container_config");
                maxSkeletons = getIntOrDefault(containerConfig, "max_skeleton", maxSkeletons);
                maxFonts = getIntOrDefault(containerConfig, "max_fonts", maxFonts);
                maxBitmaps = getIntOrDefault(containerConfig, "max_bitmaps", maxBitmaps);
                maxDecopolyMoving = getIntOrDefault(containerConfig, "max_decopoly_moving", maxDecopolyMoving);
                maxHistorySessions = getIntOrDefault(containerConfig, "max_history_sessions", maxHistorySessions);
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                JSONObject filesize = json.getJSONObject("filesize_config");
                maxUploadBytes = getLongOrDefault(filesize, "max_upload_bytes", maxUploadBytes);
                maxRecorderBytesPerFile = getLongOrDefault(filesize, "max_recorder_bytes_per_file", maxRecorderBytesPerFile);
                maxRecordingBytesPerSession = getLongOrDefault(filesize, "max_recording_bytes_per_session", maxRecordingBytesPerSession);
                maxMemoryBufferBytes = getLongOrDefault(filesize, "max_memory_buffer_bytes", maxMemoryBufferBytes);


            } catch (Exception e) {
                e.printStackTrace();
            }

            // The default is taken from the buffer duration in effect before the recording section
            // is read: 30*0.2 = 6 seconds, truncated to an int.
            int autoFlushDuration = (int) (recordingBufferDuration * 0.2f);

            try {
                JSONObject recordingConfig = json.getJSONObject("recording_config");

                uploadUrl = getStringOrDefault(recordingConfig, "url", uploadUrl);
                uploadTimeThresholdInSeconds = getIntOrDefault(recordingConfig, "upload_time_threshold_in_seconds", uploadTimeThresholdInSeconds);
                workerDelayMs = getIntOrDefault(recordingConfig, "worker_delay_ms_for_post_req", workerDelayMs);

                recordingFps = getIntOrDefault(recordingConfig, "recording_fps", recordingFps);
                recordingBufferDuration = getIntOrDefault(recordingConfig, "recording_buffer_duration", recordingBufferDuration);

                autoFlushDuration = getIntOrDefault(recordingConfig, "auto_flush_duration", autoFlushDuration);

                // This falls back to false rather than the current value, so a config without the
                // key turns it off.
                syncFlushOnFocusLoss = getBooleanOrDefault(recordingConfig, "sync_flush_on_focus_loss", false);

                // "view_id_gameplay" wins; if it is absent, "view_id_gameplay_" is tried, then the
                // current value.
                viewIdGameplay = getIntOrDefault(recordingConfig, "view_id_gameplay", getIntOrDefault(recordingConfig, "view_id_gameplay_", viewIdGameplay));
                viewIdPlayback = getIntOrDefault(recordingConfig, "view_id_playback", viewIdPlayback);

                paintOrderNormal = getIntOrDefault(recordingConfig, "paint_order_normal", paintOrderNormal);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example: fps 30, buffer 30 s, auto flush 6 s gives autoFlushFrames 180, bufferSize
            // 900 and frameStep 2; fps 25 gives frameStep (int) 2.4 = 2; fps 0 makes 60f/0
            // infinite, which casts to Integer.MAX_VALUE.
            autoFlushFrames = autoFlushDuration * recordingFps;
            bufferSize = recordingBufferDuration * recordingFps;
            frameStep = (int) (60f / recordingFps);
            return true;
        } catch (Exception e) {
            // Reached when the "enabled" key is missing or unreadable; sections already applied
            // are not undone.
            e.printStackTrace();
            return false;
        }
    }


    // ================ Utility methods ================
    public static boolean getBooleanOrDefault(JSONObject json, String key, boolean defaultValue) {
        try {
            if (json.has(key)) {
                return json.getBoolean(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static int getIntOrDefault(JSONObject json, String key, int defaultValue) {
        try {
            if (json.has(key)) {
                return json.getInt(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static long getLongOrDefault(JSONObject json, String key, long defaultValue) {
        try {
            if (json.has(key)) {
                return (long) json.getInt(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static String getStringOrDefault(JSONObject json, String key, String defaultValue) {
        try {
            if (json.has(key)) {
                return json.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
