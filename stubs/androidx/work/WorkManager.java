// Stand-in for androidx.work's WorkManager (work-runtime is served only as an AAR that needs guava,
// room, lifecycle and androidx.startup at run time). It keeps the requests it is given and runs each
// on its own background thread once the request's initial delay has passed, while the device reports
// a connected network (the requests' only constraint); while it does not, the work stays ENQUEUED and
// is looked at again a second later. Work whose worker asks for a retry is ENQUEUED again and runs 30 s
// later, WorkManager's first backoff. Its work belongs to the app it was made for: another app (a new
// install) starts with none.
package androidx.work;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WorkManager {
    private static WorkManager instance;
    private final Context context;
    private final List<WorkInfo> workInfos = new ArrayList<WorkInfo>();
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "WorkManager");
        thread.setDaemon(true);
        return thread;
    });

    private WorkManager(Context context) {
        this.context = context;
    }

    public static synchronized WorkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.scheduler.shutdownNow();
            }
            instance = new WorkManager(app);
        }
        return instance;
    }

    public synchronized void enqueue(OneTimeWorkRequest request) {
        WorkInfo workInfo = new WorkInfo(request.getId(), WorkInfo.State.ENQUEUED, request.tags);
        workInfos.add(workInfo);
        scheduler.schedule(() -> run(request, workInfo), request.initialDelayMillis, TimeUnit.MILLISECONDS);
    }

    private void run(OneTimeWorkRequest request, WorkInfo workInfo) {
        synchronized (this) {
            if (workInfo.state != WorkInfo.State.ENQUEUED) {
                return;
            }
            if (request.constraints.requiredNetworkType == NetworkType.CONNECTED && !isNetworkConnected()) {
                scheduler.schedule(() -> run(request, workInfo), 1, TimeUnit.SECONDS);
                return;
            }
            workInfo.state = WorkInfo.State.RUNNING;
        }
        Worker.Result result;
        try {
            result = request.workerClass.asSubclass(Worker.class).getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(workInfo, request.inputData)).doWork();
        } catch (Exception e) {
            e.printStackTrace();
            result = new Worker.Result(WorkInfo.State.FAILED, workInfo.outputData);
        }
        synchronized (this) {
            if (workInfo.state != WorkInfo.State.RUNNING) {
                return;
            }
            workInfo.state = result.state;
            workInfo.outputData = result.outputData;
            if (result.state == WorkInfo.State.ENQUEUED) {
                scheduler.schedule(() -> run(request, workInfo), 30, TimeUnit.SECONDS);
            }
        }
    }

    private boolean isNetworkConnected() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public synchronized Future<List<WorkInfo>> getWorkInfosByTag(String tag) {
        List<WorkInfo> tagged = new ArrayList<WorkInfo>();
        for (WorkInfo workInfo : workInfos) {
            if (workInfo.tags.contains(tag)) {
                tagged.add(workInfo);
            }
        }
        return CompletableFuture.completedFuture(tagged);
    }

    public synchronized void cancelWorkById(UUID id) {
        for (WorkInfo workInfo : workInfos) {
            if (workInfo.getId().equals(id) && !workInfo.getState().isFinished()) {
                workInfo.state = WorkInfo.State.CANCELLED;
            }
        }
    }

    /**
     * Drops the records of finished (succeeded, failed or cancelled) work.
     */
    public synchronized void pruneWork() {
        for (int i = workInfos.size() - 1; i >= 0; i--) {
            if (workInfos.get(i).getState().isFinished()) {
                workInfos.remove(i);
            }
        }
    }
}
