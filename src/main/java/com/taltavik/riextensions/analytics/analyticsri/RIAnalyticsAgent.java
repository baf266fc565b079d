/*
 * Keeps the queue of analytics events in memory and on disk, and tracks which events have been
 * uploaded. init must succeed first: it needs a client and an enabled config, and it creates the
 * encoder, executors, upload module and uploaded-id list, then loads the cache. logEvent numbers
 * each event and appends its JSON line to the cache file on cacheExecutor and to pendingEvents on
 * bucketExecutor. The upload path reads pendingEvents through collectUnuploadedEvents and
 * splitIntoChunks. processUploadedData records event ids, strips those lines from pendingEvents
 * and appends them to the uploaded file, which loadCache subtracts from the cache and clears on
 * the next start.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import androidx.annotation.NonNull;

import com.flurry.android.FlurryAgent;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.collections.ArrayListTyped;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.analytics.analyticsri.compression.Encoder;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class RIAnalyticsAgent {
  /**
   * Newline-separated JSON event lines; null until loadCache reads the cache file.
   */
  public static String pendingEvents;
  public static long firstSessionTime;
  public static long sessionStartTime;
  public static int eventCounter;
  public static ExecutorService cacheExecutor;
  public static ExecutorService bucketExecutor;
  public static ExecutorService uploadedExecutor;
  public static boolean initialized;
  public static Encoder encoder;
  /**
   * Ids of events uploaded during this process only; they are rebuilt empty on every init and
   * never stored.
   */
  public static ArrayListTyped<String> uploadedEvents;
  public static DateFormat dateFormat;
  public static ExecutorUploadModule uploadModule;

  public static String getPendingEvents() {
    return pendingEvents;
  }

  public static String setPendingEvents(String val) {
    pendingEvents = val;
    return pendingEvents;
  }

  public static boolean isInitialized() {
    return initialized;
  }

  /**
   * Order matters here: uploadModule and uploadedEvents must exist before loadCache, because it
   * may start an upload that reads them. initialized is set last, so logEvent and triggerUpload do
   * nothing until the cache is loaded.
   */
  public static void init() {
    if (RIAnalyticsHelper.getClient() == null) {
      if (ExtensionManager.getInstallSource().equals("UnknownSource")) {
        Utility.showToast("RI ANALYTICS ERROR, Analytics Helper Client not set...", 10000);
      }
      return;
    }

    if (!AppInitializeConfig.getInstance().isRIAnalyticsEnabled()) {
      return;
    }

    if(AppInitializeConfig.getInstance().isRIAnalyticsDebugEnabled()){
        RIAnalyticsDebug.enable();
    }

    dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH);
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    encoder = new Base64EncoderAndroid();

    WorkManagerHelper.removeCompletedWork();

    // The counter is persisted so event offsets keep increasing across launches.
    eventCounter = Integer.parseInt(RIAnalyticsHelper.getStoredString("EVENT_COUNTER", "0"));
    sessionStartTime = System.currentTimeMillis();

    // -1 marks that no first-session time was stored, so the first launch records the current time
    // once.
    firstSessionTime = Long.parseLong(RIAnalyticsHelper.getStoredString("firstSessionTimeStamp", "-1"));
    if (firstSessionTime == -1) {
      firstSessionTime = System.currentTimeMillis();
      RIAnalyticsHelper.putStoredString("firstSessionTimeStamp", firstSessionTime + "");
    }

    bucketExecutor = Executors.newSingleThreadExecutor();
    cacheExecutor = Executors.newSingleThreadExecutor();
    uploadedExecutor = Executors.newSingleThreadExecutor();

    uploadModule = new ExecutorUploadModule();

    uploadedEvents = new ArrayListTyped<>();

    loadCache();
    initialized = true;
  }

  /**
   * Drops lines whose id is being sent by a worker or is in uploadedEvents. Lines that fail to
   * parse are kept as raw text. Example: with pending A, B and C, where B is in transit and C is
   * uploaded, the result is A plus an uploadData_ri line.
   */
  public static String collectUnuploadedEvents() {
    //collect pending events, skipping those in transit or already uploaded,
    //and append an "uploadData_ri" summary event.

    String s = getPendingEvents();

    //split data by new line.
    String[] dataArray = s.split("\n");

    ArrayListTyped<String> currentInRequest = WorkManagerHelper.getPendingEvents();
    StringBuilder dataToUpload = new StringBuilder();
    String jstr;
    for (int i = 0; i < dataArray.length; i++) {
      jstr = dataArray[i];
      try {
        final JSONObject jsonObject = new JSONObject(dataArray[i]);
        String s1 = getEventId(jsonObject);
        //data is being used by another thread...skip it
        if(currentInRequest != null && currentInRequest.contains(s1)){
          RIAnalyticsDebug.log("Data already in transit.."+ s1, "RIAnalyticsAgent");
          continue;
        }

        //skip if already uploaded.
        if(uploadedEvents.contains(s1)){
          RIAnalyticsDebug.log("Event Already uploaded.." + s1, "RIAnalyticsAgent");
          continue;
        }

        jstr = jsonObject.toString();
      } catch (Exception e) {
        e.printStackTrace();
        RIAnalyticsDebug.log("Error parsing event: " + jstr, "ExecutorUploader");
      }
      // jstr is the re-serialized JSON, or the raw line if parsing failed; lines of zero or one
      // character are dropped.
      if (jstr.length() > 1)
      dataToUpload.append(jstr).append("\n");
    }

    // The summary event is added only when at least one event line was kept, so an empty result
    // still tells upload there is nothing to send.
    if(dataToUpload.length() > 1){
      DictionaryKeyValue analyticsInfo = new DictionaryKeyValue();
      AnalyticsManager.addCommonParameters(analyticsInfo);
      HashMap<String, String> mParams = new HashMap<>();
      Object[] list = analyticsInfo.keys();
      for (int i = 0; i < list.length; i ++){
        mParams.put(list[i].toString(), analyticsInfo.get(list[i]).toString());
      }
      dataToUpload.append(new RIEventJSON(-1, "uploadData_ri", mParams).getJson()).append("\n");
    }

    return dataToUpload.toString();
  }

  /**
   * Keeps lines longer than one character and ends each one with a newline, so "a\n\nb" becomes
   * "a\nb\n". A null input throws inside the try, which leads to the log call and an empty result.
   */
  public static String trimEmptyLines(String s){
    String[] dataArray;
    dataArray = null;
    try {
      dataArray = s.split("\n");

      StringBuilder dataToUpload = new StringBuilder();
      for (int i = 0; i < dataArray.length; i++) {
        if (dataArray[i].length() > 1)
          dataToUpload.append(dataArray[i]).append("\n");
      }

      return dataToUpload.toString();
    } catch (Exception ignored) {
      ignored.printStackTrace();
    }
    RIAnalyticsDebug.log("Error in formatting string " + s, "Error");
    return "";
  }

  //decodes the completed work.
  public static String decodeCompletedWork(ArrayListTyped<String> completedWork) {
    // A payload that fails to decode is logged and skipped; the others still contribute their
    // lines.
    StringBuilder dataToWrite = new StringBuilder();
    for (int i = 0; i < completedWork.size(); i++) {
      try {
        String[] a = encoder.decode(completedWork.get(i)).split("\n");
        for (int i1 = 0; i1 < a.length; i1++) {
          if (a[i1].length() > 1) {
            dataToWrite.append(a[i1]).append("\n");
            System.out.println("Completed Work.." + a[i1]);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        RIAnalyticsDebug.log("Error in decoding data while setting completed work..." + completedWork.get(i), "RIAnalyticsAgent", "Error");
      }
    }

    return  trimEmptyLines(dataToWrite.toString());
  }

  /**
   * Example: eventName "level_end", sessionTimestamp "1700" and eventOffset "12" give
   * "level_end_1700_12". A missing key gives "".
   */
  public static String getEventId(JSONObject jsonObject) {
    try {
      String sessionTimeStamp = jsonObject.getString("sessionTimestamp");
      return jsonObject.getString("eventName") + "_" + sessionTimeStamp + "_" + jsonObject.getString("eventOffset");
    } catch (Exception ignored) {
      ignored.printStackTrace();
      RIAnalyticsDebug.log("Error in getting Event ID for event for json "  + jsonObject.toString(), "RIAnalyticsAgent", "Error");
    }
    return "";
  }

  public static long getFirstSessionTime(){
      return firstSessionTime;
  }

  public static long getSessionStartTime(){
      return sessionStartTime;
  }

  /*
    Split data into at most maxBuckets encoded chunks
    - a bucket is closed once its encoded data reaches max bytes
  */
  public static String[] splitIntoChunks(String s, long max, int maxBuckets) {
    long st = System.currentTimeMillis();


    String[] wrapUpData = new String[maxBuckets];
    //dataSplit
    String[] dataArray = s.split("\n");
    StringBuilder sb = new StringBuilder();
    String raw;
    int currentBucket = 0;
    for (int i = 0; i < dataArray.length && currentBucket < wrapUpData.length; i++) {
      try {
        if (dataArray[i].length() > 1)
          sb.append(dataArray[i]).append("\n");
        //encode the held data every 10 lines and at the last line.
        if ((i > 0 && i % 10 == 0) || i == dataArray.length - 1) {
          // The full buffer is re-encoded each time, so a bucket only grows until its encoded size
          // passes max.
          raw = encoder.encode(sb.toString());
          long c = raw.getBytes().length;
          wrapUpData[currentBucket] = raw;
          //once the encoded data reaches the limit, move on to the next bucket.
          if (c >= max) {
            currentBucket++;
            //reset the values and build another chunk.
            sb = new StringBuilder();
          }
        }
      } catch (Exception e) {
        FlurryAgent.onError("Error in encoding data for bucket", dataArray[i], e);
        e.printStackTrace();
      }
    }
    RIAnalyticsDebug.log("Took " + (System.currentTimeMillis() - st) + " ms, to chunkify data..compression time: 0", "ExecutorUploader");
    return wrapUpData;
  }

  public static void shutdown() {
    // This is cleared before the executors stop, so cache and bucket tasks that are already
    // running see it and return early; shutdownNow discards queued tasks.
    initialized = false;

    if (bucketExecutor != null) {
      bucketExecutor.shutdownNow();
    }
    bucketExecutor = null;

    if (cacheExecutor != null) {
      cacheExecutor.shutdownNow();
    }
    cacheExecutor = null;

    if (uploadedExecutor != null) {
      uploadedExecutor.shutdownNow();
    }
    uploadedExecutor = null;

    RIAnalyticsDebug.disable();
  }

  public static void loadCache() {
    // Missing files are created empty so the reads below do not fail on a first run.
    if (!RIAnalyticsHelper.hasKey("analyticsReport_cached")) {
      RIAnalyticsHelper.storeValue("analyticsReport_cached", "");
    }
    if (!RIAnalyticsHelper.hasKey("analyticsReport_uploaded")) {
      RIAnalyticsHelper.storeValue("analyticsReport_uploaded", "");
    }
    try {
      pendingEvents = RIAnalyticsHelper.readString("analyticsReport_cached");
      String uploaded = RIAnalyticsHelper.readString("analyticsReport_uploaded");
      //remove already uploaded items from pending data.
      removeEventsFromPending(uploaded, true);
      RIAnalyticsHelper.storeValue("analyticsReport_uploaded", "");
      RIAnalyticsHelper.storeValue("analyticsReport_cached", pendingEvents);
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      // If the read above failed and pendingEvents stayed null, this throws and is caught, and no
      // upload starts.
      if (pendingEvents.length() > 1)
        uploadModule.uploadAsync();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void logEvent(String eventName, Map<String, String> mParams) {
    if (!initialized) {
      RIAnalyticsDebug.log("Agent not initialized, unable to log event", "RIAnalyticsAgent");
      return;
    }
    if (eventName == null) {
      RIAnalyticsDebug.log("Event Name is null, unable to log event", "RIAnalyticsAgent");
      return;
    }
    if (mParams == null) {
      mParams = new HashMap<>();
      mParams.put("params", "passed null");
      RIAnalyticsDebug.log("parameters passed to log event were null", "RIAnalyticsAgent");
    }
    JSONObject json;
    try {
      // The counter is incremented before use, so the first event gets 1; collectUnuploadedEvents
      // builds its summary event with -1 instead.
      RIEventJSON eventJSON = new RIEventJSON(++eventCounter, eventName, mParams);
      RIAnalyticsHelper.putStoredString("EVENT_COUNTER", eventCounter + "");
      json = eventJSON.getJson();
      long time = cacheEvent(json.toString());
      RIAnalyticsDebug.log("Log Event Scheduled[took " + time + " ms]" + json, "RIAnalyticsAgent");
    } catch (Exception e) {
      FlurryAgent.onError("RIAnalyticsAgent", "Error logging RI event: " + eventName, e);
      e.printStackTrace();
    }
  }

  /**
   * Ids go into uploadedEvents right away, so collectUnuploadedEvents skips those events even
   * before the queued removal from pendingEvents runs.
   */
  public static void processUploadedData(String s, boolean inCache) {
    try {
      String[] strings = trimEmptyLines(s).split("\n");
      for(int i = 0; i < strings.length; i++){
          try {
              JSONObject jsonObject =new JSONObject(strings[i]);
              String eventId = getEventId(jsonObject);
              uploadedEvents.add(eventId);
          } catch (Exception e) {
              RIAnalyticsDebug.log("Error Parsing uploaded JSON for event : " + strings[i]);
              e.printStackTrace();
          }
      }
      removeEventsFromPending(s, false);
      saveUploadedReport(s, inCache);
    } catch (Exception e) {
      FlurryAgent.onError("Error in writing uploaded data..", s, e);
      e.printStackTrace();
    }
  }

  public static void triggerUpload() {
      if(!initialized){
          return;
      }
    try {
      if (pendingEvents.length() > 1)
        uploadModule.uploadAsync();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Each line is re-serialized through JSONObject and removed by plain text replacement, so it
   * matches only a pending line with identical serialization. sync runs the work on the calling
   * thread; otherwise it joins bucketExecutor, after any event appends already queued there.
   */
  public static void removeEventsFromPending(String param1, boolean sync) {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        String[] pendingJsons = trimEmptyLines(param1).split("\n");
        for (String pendingJson : pendingJsons) {
          try {
            JSONObject jsonObject = new JSONObject(pendingJson);
            String eventToRemove = jsonObject.toString();
            String updatedCache = getPendingEvents().replace(eventToRemove, "");
            setPendingEvents(updatedCache);
          } catch (Exception e) {
            RIAnalyticsDebug.log("Error Parsing JSON : " + pendingJson );
            e.printStackTrace();
          }
        }
        setPendingEvents(RIAnalyticsAgent.trimEmptyLines(getPendingEvents()));
      }
    };

    if(sync)
      runnable.run();
    else
      bucketExecutor.execute(runnable);
  }

  public static void saveCompletedWork(ArrayListTyped<String> completedWork) {
    RIAnalyticsHelper.appendToFile("analyticsReport_uploaded", decodeCompletedWork(completedWork), true);
  }

  public static long cacheEvent(String s) {
    final String eventLine = s.replace("\n", "\\\n");
    final String finalS = s;
    long st = System.currentTimeMillis();
    // The file append and the in-memory append run on separate executors, so they are not ordered
    // with each other; the returned time measures only the queueing.
    cacheExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (!isInitialized()) return;
        long st1  = System.currentTimeMillis();
        try {
          RIAnalyticsHelper.appendToFile("analyticsReport_cached", eventLine + "\n", true);
        } catch (Exception e) {
          FlurryAgent.onError("Error in writing event to cache file...", finalS, e);
          e.printStackTrace();
        }
        RIAnalyticsDebug.log("Cached Event in [" + (System.currentTimeMillis() - st1) + " ms]" + finalS, "RIAnalyticsAgent_TIME");
      }
    });

    bucketExecutor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          if (!isInitialized()) return;
          setPendingEvents(getPendingEvents() + eventLine + "\n");
          setPendingEvents(trimEmptyLines(getPendingEvents()));
        } catch (Exception e) {
          FlurryAgent.onError("Error in updating cache bucket..", finalS, e);
          RIAnalyticsDebug.log("Error updating cache bucket..", "RIAnalyticsAgent");
        }
      }
    });
    return System.currentTimeMillis() - st;
  }

  /**
   * When sync is true the write is queued on uploadedExecutor; when it is false it runs on the
   * calling thread.
   */
  public static void saveUploadedReport(@NonNull String uploaded, boolean sync) {
    final String s1 = uploaded;

    Runnable runnable =  new Runnable() {
      @Override
      public void run() {
        try {
          long st = System.currentTimeMillis();
          RIAnalyticsHelper.appendToFile("analyticsReport_uploaded", trimEmptyLines(s1), true);
          RIAnalyticsDebug.log("Uploaded Report Saved.." + "in " + (System.currentTimeMillis() - st) + " ms", "RIAnalyticsAgent");
        } catch (Exception e) {
          FlurryAgent.onError("Event in writing in uploaded file..", s1, e);
          RIAnalyticsDebug.log("Error in writing in uploaded file..", "RIAnalyticsAgent", "Error");
        }
      }
    };
    if(sync){
      uploadedExecutor.execute(runnable);
    } else {
      runnable.run();
    }
  }
}
