// Stand-in for androidx.work's WorkerParameters (see WorkManager for why a stand-in): what WorkManager
// hands the worker it makes, the work's record and its input.
package androidx.work;

public final class WorkerParameters {
    final WorkInfo workInfo;
    final Data inputData;

    WorkerParameters(WorkInfo workInfo, Data inputData) {
        this.workInfo = workInfo;
        this.inputData = inputData;
    }
}
