/*
 * Keeps an integer counter in Storage as a string under a composed key. load builds the key from
 * prefix, sub-key and suffix. It then either removes the stored entry and uses the default, or
 * reads and parses the stored value. saveCount writes count back, and resetCount writes the
 * default. storageKey stays null until load runs, so saveCount and resetCount leave storage
 * untouched before that.
 */
package app.cytevio;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;

public class CachedCount
{
    public int startValue;
    public int count;
    public int defaultCount;
    public boolean enabled;
    public String prefix;
    public String storageKey;
    public String subKey;
    public boolean reset;
    public boolean dirty;
    public String suffix;

    public CachedCount(String prefix,int startValue,int defaultValue,String suffix) {
        this.prefix = prefix;
        this.startValue = startValue;
        count = defaultValue;
        defaultCount = defaultValue;
        dirty = false;
        this.suffix = suffix;
    }

    /**
     * An empty key drops the middle segment: prefix "p" with suffix "s" gives "p_s", while key "k"
     * gives "p_k_s".
     */
    public final String buildKey(String prefix,String key) {
        if (key.equals("")) {
            return prefix + "_" + suffix;
        }
        else {
            return prefix + "_" + key + "_" + suffix;
        }
    }

    public final int loadCount(boolean reset) {
        int out = defaultCount;
        if (reset) {
            Debug.log("<<CachedCount>> Resetting cached count in storage for " + storageKey);
            out = defaultCount;
            if (storageKey != null) {
                Storage.remove(storageKey);
            }
            Debug.log("<<CachedCount>> Value in storage = " + Storage.getString(storageKey, "INVALID"));
        }
        else {
            // A missing entry yields the default as text, so parsing returns defaultCount. A
            // stored non-numeric string makes parseInt throw NumberFormatException.
            String last = Storage.getString(storageKey, String.valueOf(defaultCount));
            out = Integer.parseInt(last);
            Debug.log("<<CachedCount>> (" + storageKey + ") value = (" + out + ")");
        }
        return out;
    }

    public void resetCount() {
        Debug.log("<<CachedCount>>Resetting");
        Debug.log("<<CachedCount>> (" + storageKey + ") value = (" + defaultCount + ")");
        if (storageKey != null) {
            Storage.putString(storageKey, String.valueOf(defaultCount));
        }
    }

    public void saveCount() {
        Debug.log("<<CachedCount>> Saving cache count in storage");
        if (storageKey != null) {
            Storage.putString(storageKey, String.valueOf(count));
        }
    }

    public CachedCount load(String key,boolean reset) {
        subKey = key;
        storageKey = buildKey(prefix,key);
        this.reset = reset;
        count = loadCount(reset);
        return this;
    }
}
