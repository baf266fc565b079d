// Stand-in for androidx.work's NetworkType (see WorkManager for why a stand-in).
package androidx.work;

public enum NetworkType {
    CONNECTED
}
