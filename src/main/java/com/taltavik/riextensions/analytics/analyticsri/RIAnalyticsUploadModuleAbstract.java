package com.taltavik.riextensions.analytics.analyticsri;

/**
 * Sends the cached analytics events to the server.
 */
public interface RIAnalyticsUploadModuleAbstract {
    void uploadAsync();
}
