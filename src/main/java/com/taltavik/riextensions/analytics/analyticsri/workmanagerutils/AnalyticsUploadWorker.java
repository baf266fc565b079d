package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

/**
 * The work WorkManagerHelper schedules for a delayed analytics upload. Its input (URL, DATA,
 * REQUEST_PARAMS, timeouts) travels in the request; it runs only once a network is connected, which
 * the androidx.work stand-in never reports, so no run happens in this build.
 */
public class AnalyticsUploadWorker {
}
