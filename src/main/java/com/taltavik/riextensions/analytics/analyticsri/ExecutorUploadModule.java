/*
 * Uploads pending analytics events collected by RIAnalyticsAgent. uploadAsync queues upload on a
 * single background thread. upload gathers the events not yet uploaded and encodes the first
 * chunk, then takes one of two paths. If the last upload was within the configured interval and
 * the chunk is under the size limit, it only schedules delayed WorkManager workers. Otherwise it
 * schedules backup workers and POSTs the chunk itself; on a non-error response it cancels those
 * workers and hands the decoded response back to the agent. lastUploadTime is kept in stored
 * strings, so the interval also holds across restarts.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ExecutorUploadModule implements RIAnalyticsUploadModuleAbstract {

  /**
   * A single thread means queued uploadAsync calls run one after another; upload is also
   * synchronized, which covers direct callers.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  public long lastUploadTime;

  public ExecutorUploadModule() {
    // The default "0" makes the first upload look long overdue, so it takes the immediate path; a
    // stored value that is not numeric makes parseLong throw here.
    this.lastUploadTime = Long.parseLong(RIAnalyticsHelper.getStoredString("lastUploadTimeForAnalytics", "0"));
  }

  public static void runUpload(ExecutorUploadModule module) {
    module.upload();
  }

  public String getServerUrl() {
    return AppInitializeConfig.getInstance().getAnalyticsServerUrl();
  }

  /**
   * upload calls this before sending, so a failed or error response still restarts the interval.
   */
  public final void updateLastUploadTime() {
    lastUploadTime = System.currentTimeMillis();
    RIAnalyticsHelper.putStoredString("lastUploadTimeForAnalytics", lastUploadTime + "");
  }

  public void markUploaded(String data, boolean uploadedInCache) {
    RIAnalyticsAgent.processUploadedData(data, uploadedInCache);
  }

  /**
   * Budget is 9728 bytes minus the encoded params; if the params alone fill it, nothing is
   * scheduled. With params of 1000 bytes, 8728 bytes remain. If rawData is larger than that, the
   * whole lastInfoData is re-split into at most getMaxUploadWorkers chunks of about that size.
   * Worker i starts at delayMs + i*delayBetweenEvents, so delay 60 and step 5 give 60, 65, 70.
   */
  public final void scheduleWorkers(String rawData, String lastInfoData , long delayMs, long delayBetweenEvents, String paramString, String... tags) {
    int sizeLimit = 9728; //9.5 kb
    int availableSpace = sizeLimit - paramString.getBytes().length;
    if(availableSpace <= 0 ){
      return;
    }
    if (rawData.getBytes().length > availableSpace ) {
      String[] workerInfo = RIAnalyticsAgent.splitIntoChunks(lastInfoData, availableSpace, AppInitializeConfig.getInstance().getMaxUploadWorkers());
      for (int i = 0; i < workerInfo.length; i++) {
        WorkManagerHelper.scheduleUpload(workerInfo[i], paramString, delayMs + (i * delayBetweenEvents), getServerUrl(), tags);
      }
    } else {
      WorkManagerHelper.scheduleUpload(rawData, paramString, delayMs, getServerUrl(), tags);
    }
  }

  public final synchronized void upload() {
    long st = System.currentTimeMillis();
    RIAnalyticsDebug.log("Received upload request..." + st, "ExecutorUploader");

    //delay used when scheduling the upload workers
    int maxDelay = AppInitializeConfig.getInstance().getMaxUploadDelay();
    //how long between requests
    int delayBetweenEvents = AppInitializeConfig.getInstance().getDelayBetweenUploads();
    //minimum time between two immediate uploads, in seconds
    long remainingUploadTime = AppInitializeConfig.getInstance().getUploadInterval();
    // Elapsed seconds since the stored time; it becomes negative only if the clock moved back.
    long timeSinceLastUpload = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastUploadTime);
    //could happen if device time was changed
    if (timeSinceLastUpload < 0) timeSinceLastUpload = remainingUploadTime;


    //collect events not yet uploaded
    String lastRemaining = RIAnalyticsAgent.collectUnuploadedEvents();

    if (lastRemaining.length() == 0) {
      RIAnalyticsDebug.log("Nothing to upload...returning", "ExecutorUploader");
      return;
    }

    // With one bucket, splitting stops once the encoded buffer reaches getMaxUploadSize, so only
    // the first slice is sent directly; it can overshoot the limit by up to ten lines.
    String[] dataToUploadRI = RIAnalyticsAgent.splitIntoChunks(lastRemaining, AppInitializeConfig.getInstance().getMaxUploadSize(), 1);
    DictionaryKeyValue s1 = RIAnalyticsHelper.getDeviceInfoDictionary();
    String paramString = RIAnalyticsHelper.encodeParams(s1);

    String dataToUpload = dataToUploadRI[0];

    // Stays null only if no encode call in splitIntoChunks succeeded.
    if (dataToUpload == null) {
      RIAnalyticsDebug.log("No Data to upload...", "ExecutorUploader");
      return;
    }
    // Both tags are cancelled before anything is rescheduled, so workers from earlier calls do not
    // carry the same events twice.
    try {
      //remove all reliable automatic remaining work..
      WorkManagerHelper.cancelWorkByTag("ri_analytics_reliable");
      //remove all unique failure workers,
      WorkManagerHelper.cancelWorkByTag("ri_analytics");

      //if time since last upload is less than the upload interval AND
      //if data is less than max allowed for an upload, only schedule workers and return.
      if (remainingUploadTime - timeSinceLastUpload > 0) {
        // A chunk at or above the max size falls through to an immediate upload even inside the
        // interval. Example: interval 300 s and last upload 120 s ago give 180 s plus the extra
        // delay.
        if (dataToUpload.getBytes().length < AppInitializeConfig.getInstance().getMaxUploadSize()) {
          long autoUploadRemainingWorkTime = (remainingUploadTime - timeSinceLastUpload) + AppInitializeConfig.getInstance().getAutoUploadExtraDelay();

          RIAnalyticsDebug.log("Scheduling auto remaining data dump after " + autoUploadRemainingWorkTime + "s, " + "dataToUpload is :" + dataToUpload , "RIAnalyticsAgent");
          scheduleWorkers(dataToUpload, lastRemaining, autoUploadRemainingWorkTime, delayBetweenEvents, paramString, "ri_analytics_reliable", "ri_analytics");

          long uploadIn = remainingUploadTime - timeSinceLastUpload;
          RIAnalyticsDebug.log("Can Schedule Actual Upload after " + uploadIn + "s, " + "dataToUpload is :" + dataToUpload, "RIAnalyticsAgent");
          return;
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
      RIAnalyticsDebug.log("Exception in Uploading Data...", "ExecutorUploader", "Error");
      RIAnalyticsDebug.log("Finished upload request..." + st, "ExecutorUploader");
      return;
    }

    try {
      // These fallback workers carry only the "ri_analytics" tag, which is cancelled below once
      // the POST succeeds.
      scheduleWorkers(dataToUpload, lastRemaining, maxDelay, delayBetweenEvents, paramString, "ri_analytics");
    } catch (Exception e) {
      RIAnalyticsDebug.log("Exception in scheduling workers...", "ExecutorUploader", "Error");
      e.printStackTrace();
    }

    try {
      this.updateLastUploadTime();

      byte[] bytes = dataToUpload.getBytes();
      String data1 = dataToUpload;
      RIAnalyticsDebug.log("Uploading :-" + bytes.length + " Bytes Starting at " + System.currentTimeMillis(), "ExecutorUploader");

      // s1 is the same dictionary used for paramString, so the direct request holds the device
      // params plus the payload and timing fields.
      s1.put("data", data1);
      s1.put("requestSource", "executor");
      s1.put("requestTime", System.currentTimeMillis() + "");
      s1.put("scheduleTime", System.currentTimeMillis() + "");
      String finalParamString = RIAnalyticsHelper.encodeParams(s1);
      String myurl;

      // The connection timeout value is used for both the connect and the read timeout.
      myurl = RIAnalyticsHelper.sendHttpRequest(getServerUrl(), AppInitializeConfig.getInstance().getConnectionTimeout(), AppInitializeConfig.getInstance().getConnectionTimeout(), finalParamString, "POST");
      RIAnalyticsDebug.log("Received Response:-" + myurl, "ExecutorUploader");
      // A null response or any "error" substring leaves the fallback workers in place to retry.
      if (myurl != null) {
        if (!myurl.contains("error")) {
          WorkManagerHelper.cancelWorkByTag("ri_analytics");
          // The response body is decoded and treated as the list of uploaded events; passing false
          // makes saveUploadedReport write on this thread.
          this.markUploaded(RIAnalyticsAgent.encoder.decode(myurl), false);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      RIAnalyticsDebug.log("Exception in Uploading Data...", "ExecutorUploader", "Error");
    }


    RIAnalyticsDebug.log("Finished upload request..." + st, "ExecutorUploader");
  }

  @Override
  public void uploadAsync() {
    executor.submit(new Runnable() {
      @Override
      public void run() {
        try {
          runUpload(ExecutorUploadModule.this);
        } catch (Exception e) {
          // The exception is logged through getCause, which may be null.
          RIAnalyticsDebug.log("Exception in sending Analytics Report.." + e.getCause(), "ExecutorUploader", "Error");
        }
      }
    });
  }

}
