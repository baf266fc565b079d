// Stand-in for androidx.work's OneTimeWorkRequest (see WorkManager for why a stand-in).
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest {
    private final UUID id = UUID.randomUUID();
    final Class<?> workerClass;
    final Data inputData;
    final Set<String> tags;
    final Constraints constraints;
    final long initialDelayMillis;

    OneTimeWorkRequest(Builder builder) {
        workerClass = builder.workerClass;
        inputData = builder.inputData;
        tags = new HashSet<String>(builder.tags);
        constraints = builder.constraints;
        initialDelayMillis = builder.initialDelayMillis;
    }

    public UUID getId() {
        return id;
    }

    public static final class Builder {
        private final Class<?> workerClass;
        private Data inputData;
        private final Set<String> tags = new HashSet<String>();
        private Constraints constraints;
        private long initialDelayMillis;

        public Builder(Class<?> workerClass) {
            this.workerClass = workerClass;
            tags.add(workerClass.getName());
        }

        public Builder setInputData(Data inputData) {
            this.inputData = inputData;
            return this;
        }

        public Builder addTag(String tag) {
            tags.add(tag);
            return this;
        }

        public Builder setConstraints(Constraints constraints) {
            this.constraints = constraints;
            return this;
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit) {
            initialDelayMillis = timeUnit.toMillis(duration);
            return this;
        }

        /**
         * Unset input data and constraints stay null here, whereas androidx.work defaults them to
         * empty Data and no constraints.
         */
        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
