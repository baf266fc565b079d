/*
 * Manages WorkManager jobs that upload raw analytics events through AnalyticsUploadWorker.
 * scheduleUpload enqueues a one-time request that needs a network connection. It does so only
 * after getAvailableWorkerCount reports a free slot under the configured maximum, and it also
 * saves the raw event under the request id. getPendingEvents and removeCompletedWork query jobs
 * tagged "ri_analytics" and read the "DATA" value those jobs expose. The first turns that value
 * into event ids through RIAnalyticsAgent; the second hands finished payloads to RIAnalyticsAgent
 * before pruning. Every method gets WorkManager from ExtensionManager.activity and waits on the
 * query future, so each call blocks until WorkManager answers.
 */
package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsDebug;
import com.taltavik.riextensions.analytics.analyticsri.collections.ArrayListTyped;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Storage;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class WorkManagerHelper {

        /**
         * Collects "DATA" from succeeded jobs (their output) and running jobs (their progress),
         * and skips enqueued ones. It decodes the combined batch through RIAnalyticsAgent and
         * returns the id of each event found. A failure anywhere outside the per-line parse
         * returns an empty list.
         */
        public static ArrayListTyped<String> getPendingEvents() {
            try{

                ArrayListTyped<String> workerList = new ArrayListTyped<>();
                WorkManager workManager = WorkManager.getInstance((Context) ExtensionManager.activity);
                Future<List<WorkInfo>> futureWorkStatuses = workManager.getWorkInfosByTag("ri_analytics");
                // get() blocks the calling thread until WorkManager finishes the tag query.
                List<WorkInfo> workStatuses = futureWorkStatuses.get();

                for (int i = 0; i < workStatuses.size(); i++) {

                    final WorkInfo workInfo = workStatuses.get(i);
                    if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                        RIAnalyticsDebug.log("succeeded Worker, Data is " + workInfo.getOutputData().getString("DATA"), "WorkManagerHelper");
                        workerList.add(workInfo.getOutputData().getString("DATA"));
                    }else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                        RIAnalyticsDebug.log("Running Worker, Data is " + workInfo.getProgress().getString("DATA"), "WorkManagerHelper");
                        // A running job has no output data yet, so its payload is read from the
                        // progress data it published.
                        workerList.add(workInfo.getProgress().getString("DATA"));
                    } else if (workInfo.getState() == WorkInfo.State.ENQUEUED) {
                    }


                }
                // The decoded text is expected to hold one event's JSON per line, so splitting on
                // newlines yields one candidate event per element.
                String[]  decodedEvents = RIAnalyticsAgent.decodeCompletedWork(workerList).split("\n");
                ArrayListTyped<String> listTyped = new ArrayListTyped<>();
                for (String rAwParam:decodedEvents){
                    try {
                        // Lines of zero or one character, such as blanks left by the split, are
                        // skipped. A line that fails to parse is logged and skipped without
                        // stopping the loop.
                        if (rAwParam.length()>1) {
                            RIAnalyticsDebug.log("Adding Event to transit list = " + rAwParam,"WorkManagerHelper");
                            JSONObject event = new JSONObject(rAwParam);
                            listTyped.add(RIAnalyticsAgent.getEventId(event));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                return listTyped;
            }catch (Exception ex){
                ex.printStackTrace();
            }

            return new ArrayListTyped<>();
        }

        /**
         * Counts jobs tagged "ri_analytics" that are ENQUEUED or RUNNING and subtracts that total
         * from the configured maximum. With a maximum of 5, 2 enqueued and 1 running give 2; 7
         * stacked jobs give -2, which is clamped to 0.
         */
        public static int getAvailableWorkerCount(){
            WorkManager workManager = WorkManager.getInstance((Context) ExtensionManager.activity);
            Future<List<WorkInfo>> futureWorkStatuses = workManager.getWorkInfosByTag("ri_analytics");
            int enqueuedWorkers = 0;
            int runningWorkers = 0;
            int totalStackedWorkers = 0;
            try{
                List<WorkInfo> workStatuses = futureWorkStatuses.get();
                for (int i = 0; i < workStatuses.size(); i++) {
                    final WorkInfo workInfo = workStatuses.get(i);
                    if (workInfo.getState() == WorkInfo.State.ENQUEUED) {
                        totalStackedWorkers++;
                        enqueuedWorkers++;
                    }else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                        totalStackedWorkers++;
                        runningWorkers++;
                    }
                }
            }catch (Exception ex){
                // If the query fails, the counters stay at 0 and the full configured maximum is
                // reported as available.
                ex.printStackTrace();
            }
            RIAnalyticsDebug.log("Running Workers "+runningWorkers + " Enqueued Workers "+enqueuedWorkers,"WorkManagerHelper");

            int availableWorkers = AppInitializeConfig.getInstance().getMaxAnalyticsWorkers() - totalStackedWorkers;
            return  Math.max(0,availableWorkers);
        }
        /**
         * Hands the output "DATA" of every succeeded job to RIAnalyticsAgent.saveCompletedWork,
         * then lets WorkManager prune finished work.
         */
        public static void removeCompletedWork(){
            try {
                WorkManager workManager = WorkManager.getInstance((Context) ExtensionManager.activity);
                Future<List<WorkInfo>> futureWorkStatuses = workManager.getWorkInfosByTag("ri_analytics");
                List<WorkInfo> workStatuses = futureWorkStatuses.get();
                ArrayListTyped <String> rawParams = new ArrayListTyped<>();
                for (int i = 0; i < workStatuses.size(); i++) {
                    try {
                        final WorkInfo workInfo = workStatuses.get(i);
                        if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                            rawParams.add(workInfo.getOutputData().getString("DATA"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Saving must come before pruneWork, because pruning lets WorkManager delete
                // finished work records along with their output data.
                RIAnalyticsAgent.saveCompletedWork(rawParams);
                workManager.pruneWork();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        /**
         * Returns false only when no worker slot is free. It returns true when rawEvent is null,
         * after enqueueing, and also when building or enqueueing throws. url is stored as
         * REQUEST_PARAMS and url1 as URL. delay is in seconds.
         */
        public static boolean scheduleUpload(String rawEvent,String url,long delay,String url1,String ...workerTag) {

            try {

                // A null event counts as nothing to send and is reported as handled.
                if (rawEvent == null){
                    return true;
                }
                int workersAvailable = getAvailableWorkerCount();

                if (workersAvailable <= 0){
                    RIAnalyticsDebug.log("Max Worker Limit Reached...","WorkManagerHelper");
                    return false;
                }


                Data inputData;
                // 1. Define the constraints: we want a network connection to run the task
                Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();

                // SCHEDULE_TIME is epoch milliseconds as text. Both timeouts are copied from
                // AppInitializeConfig at scheduling time, so a later config change does not affect
                // this request.
                Data.Builder builder = new Data.Builder()
                        .putString("SCHEDULE_TIME",System.currentTimeMillis() + "")
                        .putString("URL", url1)
                        .putString("DATA", rawEvent + "")
                        .putString("REQUEST_PARAMS", url)
                        .putInt("CONNECTION_TIMEOUT", AppInitializeConfig.getInstance().getConnectionTimeout())
                        .putInt("RESPONSE_READ_TIMEOUT", AppInitializeConfig.getInstance().getResponseReadTimeout());

                inputData = builder.build();

                OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(AnalyticsUploadWorker.class);
                requestBuilder.setInputData(inputData);

                // Only the tags passed here are attached, so the "ri_analytics" queries in this
                // class see the request only if a caller includes that tag.
                for (String tag: workerTag){
                    requestBuilder.addTag(tag);
                }

                // 2. Create the request with these constraints
                OneTimeWorkRequest request = requestBuilder
                        .setConstraints(constraints)
                        .setInitialDelay(delay, TimeUnit.SECONDS)
                        .build();

                // The raw event is saved under the request's UUID text before enqueueing, keyed
                // the same way WorkManager identifies the job.
                Storage.putString(request.getId().toString(),rawEvent);
                WorkManager.getInstance((Context) ExtensionManager.activity).enqueue(request);

            }catch (Exception e){
                e.printStackTrace();
            }
            return  true;
        }

        /**
         * Cancels every job with the given tag that is not currently running, so jobs already
         * uploading are left to finish. A failure on one job is logged and the loop moves on to
         * the next.
         */
        public static void cancelWorkByTag(String workerTags) {
            try {
                WorkManager workManager = WorkManager.getInstance((Context) ExtensionManager.activity);
                Future<List<WorkInfo>> futureWorkStatuses = workManager.getWorkInfosByTag(workerTags);
                List<WorkInfo> workStatuses = futureWorkStatuses.get();
                for (int i = 0; i < workStatuses.size(); i++) {
                    try {
                        final WorkInfo workInfo = workStatuses.get(i);
                        if (workInfo.getState()!= WorkInfo.State.RUNNING) {
                            WorkManager.getInstance((Context) ExtensionManager.activity).cancelWorkById(workInfo.getId());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
}
