// Stand-in for androidx.work's OneTimeWorkRequest (see WorkManager for why a stand-in).
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest {
    private final UUID id = UUID.randomUUID();
    final Set<String> tags;

    OneTimeWorkRequest(Set<String> tags) {
        this.tags = tags;
    }

    public UUID getId() {
        return id;
    }

    public static final class Builder {
        private final Set<String> tags = new HashSet<String>();

        public Builder(Class<?> workerClass) {
            tags.add(workerClass.getName());
        }

        public Builder setInputData(Data inputData) {
            return this;
        }

        public Builder addTag(String tag) {
            tags.add(tag);
            return this;
        }

        public Builder setConstraints(Constraints constraints) {
            return this;
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit) {
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(new HashSet<String>(tags));
        }
    }
}
