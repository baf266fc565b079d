// Stand-in for androidx.work's Constraints (see WorkManager for why a stand-in).
package androidx.work;

public final class Constraints {
    final NetworkType requiredNetworkType;

    Constraints(NetworkType requiredNetworkType) {
        this.requiredNetworkType = requiredNetworkType;
    }

    public static final class Builder {
        private NetworkType requiredNetworkType;

        public Builder setRequiredNetworkType(NetworkType networkType) {
            requiredNetworkType = networkType;
            return this;
        }

        /**
         * An unset network type builds as null here, unlike androidx.work's NOT_REQUIRED default.
         */
        public Constraints build() {
            return new Constraints(requiredNetworkType);
        }
    }
}
