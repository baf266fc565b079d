// Stand-in for the ad network SDK that AdManager wraps (placeholder package external.ads: the code
// names none of an ad SDK's own calls). With no network there is no ad to fill a request, so a load
// fails as on a device with no network. Only a test's own call (fill) gives a placement one ad,
// which its next load takes. A shown ad plays through on the UI thread: shown, then rewarded if it
// is a rewarded ad, then closed.
package external.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class AdNetwork {

    public interface LoadListener {
        void onLoaded(String placement);

        void onFailed(String placement, String error);
    }

    public interface ShowListener {
        void onShown(String placement);

        void onRewarded(String placement);

        void onClosed(String placement);
    }

    /**
     * Ads waiting for a load, by placement; the value tells a rewarded ad.
     */
    private static final HashMap<String, Boolean> unfilled = new HashMap<String, Boolean>();
    /**
     * Ads a load has handed out and that are not shown yet.
     */
    private static final HashMap<String, Boolean> loaded = new HashMap<String, Boolean>();

    public static synchronized void fill(String placement, boolean rewarded) {
        unfilled.put(placement, rewarded);
    }

    /**
     * Answers at once, on the calling thread.
     */
    public static void load(String placement, LoadListener listener) {
        Boolean ad;
        synchronized (AdNetwork.class) {
            ad = unfilled.remove(placement);
            if (ad != null) {
                loaded.put(placement, ad);
            }
        }
        if (ad != null) {
            listener.onLoaded(placement);
        } else {
            listener.onFailed(placement, "no fill: network unavailable");
        }
    }

    /**
     * A placement with no loaded ad closes at once without being shown.
     */
    public static void show(final String placement, final ShowListener listener) {
        final Boolean ad;
        synchronized (AdNetwork.class) {
            ad = loaded.remove(placement);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    listener.onShown(placement);
                    if (ad) {
                        listener.onRewarded(placement);
                    }
                }
                listener.onClosed(placement);
            }
        });
    }
}
