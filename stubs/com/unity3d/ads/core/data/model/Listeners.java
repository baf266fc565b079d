// Stand-in for Unity Ads' show listeners (com.unity3d.ads.core.data.model.Listeners): the ad SDK is not
// served, so this holds only what NotifyShowStarted.kt calls.
package com.unity3d.ads.core.data.model;

public interface Listeners {
    void onStart(String placement);
}
