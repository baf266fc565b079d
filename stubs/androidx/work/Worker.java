// Stand-in for androidx.work's Worker, with the members of its ListenableWorker base that work calls
// (see WorkManager for why a stand-in): work that WorkManager runs on its background thread, handed
// its request's id and input; its Result tells WorkManager whether it succeeded or is to be retried.
package androidx.work;

import android.content.Context;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public abstract class Worker {
    private final WorkerParameters workerParams;

    public Worker(Context context, WorkerParameters workerParams) {
        this.workerParams = workerParams;
    }

    public abstract Result doWork();

    public final UUID getId() {
        return workerParams.workInfo.getId();
    }

    public final Data getInputData() {
        return workerParams.inputData;
    }

    /**
     * What the work reports while it runs, read through its WorkInfo's getProgress().
     */
    public final Future<Void> setProgressAsync(Data data) {
        workerParams.workInfo.progress = data;
        return CompletableFuture.completedFuture(null);
    }

    public static final class Result {
        final WorkInfo.State state;
        final Data outputData;

        Result(WorkInfo.State state, Data outputData) {
            this.state = state;
            this.outputData = outputData;
        }

        public static Result success(Data outputData) {
            return new Result(WorkInfo.State.SUCCEEDED, outputData);
        }

        public static Result retry() {
            return new Result(WorkInfo.State.ENQUEUED, new Data.Builder().build());
        }
    }
}
