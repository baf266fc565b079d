// Stand-in for androidx.work's WorkManager (work-runtime is served only as an AAR that needs guava,
// room, lifecycle and androidx.startup at run time). It keeps the requests it is given; their only
// constraint, a connected network, never holds here, so enqueued work stays ENQUEUED and never runs.
package androidx.work;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class WorkManager {
    private static WorkManager instance;
    private final List<WorkInfo> workInfos = new ArrayList<WorkInfo>();

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) {
            instance = new WorkManager();
        }
        return instance;
    }

    public synchronized void enqueue(OneTimeWorkRequest request) {
        workInfos.add(new WorkInfo(request.getId(), WorkInfo.State.ENQUEUED, request.tags));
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
            if (workInfo.getId().equals(id) && workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                workInfo.state = WorkInfo.State.CANCELLED;
            }
        }
    }

    /**
     * Drops the records of finished (succeeded or cancelled) work.
     */
    public synchronized void pruneWork() {
        for (int i = workInfos.size() - 1; i >= 0; i--) {
            WorkInfo.State state = workInfos.get(i).getState();
            if (state == WorkInfo.State.SUCCEEDED || state == WorkInfo.State.CANCELLED) {
                workInfos.remove(i);
            }
        }
    }
}
