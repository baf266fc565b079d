package com.taltavik.riextensions;

/**
 * Told the consent outcome when the background init starts.
 */
public interface ConsentListener {
    void onConsentGiven();

    void onConsentDenied();
}
