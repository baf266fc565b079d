package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;

/**
 * The deferred analytics upload that WorkManagerHelper schedules. Once a network is connected it posts
 * its DATA with its REQUEST_PARAMS to its URL, as ExecutorUploadModule's direct upload does. When the
 * server accepts it, the raw event kept under the request's id is dropped and its DATA is its output,
 * which WorkManagerHelper reads as uploaded; otherwise the event stays and the work is retried.
 */
public class AnalyticsUploadWorker extends Worker {

    public AnalyticsUploadWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Data input = getInputData();
        Data data = new Data.Builder().putString("DATA", input.getString("DATA")).build();
        // While it runs, its events count as in transit (WorkManagerHelper.getPendingEvents).
        setProgressAsync(data);

        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("data", input.getString("DATA"));
        params.put("requestSource", "worker");
        params.put("requestTime", System.currentTimeMillis() + "");
        params.put("scheduleTime", input.getString("SCHEDULE_TIME"));
        String response = RIAnalyticsHelper.sendHttpRequest(input.getString("URL"), input.getInt("CONNECTION_TIMEOUT", 10000),
                input.getInt("RESPONSE_READ_TIMEOUT", 10000), input.getString("REQUEST_PARAMS") + RIAnalyticsHelper.encodeParams(params), "POST");

        // As for the direct upload, any response that does not contain "error" counts as success.
        if (response != null && !response.contains("error")) {
            Storage.remove(getId().toString());
            return Result.success(data);
        }
        return Result.retry();
    }
}
