/*
 * Runnable run on the shared worker handler: it uploads pending data through PendingUploader,
 * telling it whether the network is up, and in finally asks UploadScheduler to schedule again
 * whether the upload worked or threw.
 */
package app.upload;

import android.content.Context;

import app.core.AppState;

import app.fileutil.Logger;
import app.fileutil.NetworkUtils;

import scheduler.UploadScheduler;

import worker.PendingUploader;
import worker.WorkerThread;

public final class DelayedUploadTask implements Runnable {
    private Context context;

    private DelayedUploadTask(Context context) {
        this.context = context;
    }

    public static void postDelayed(Context context, int delayInMillis) {
        try {
            // Only the process whose name equals the package name posts the task; if this lookup
            // throws, the check is skipped and the task is still posted.
            if (!AppState.getDataManager().getProcessName().equals(context.getPackageName())) {
                return;
            }
        } catch (Exception e) {
            // ignore
        }
        WorkerThread.getHandler().postDelayed(new DelayedUploadTask(context), delayInMillis);
    }

    public static void post(Context context) {
        postDelayed(context, 0);
    }

    @Override
    public void run() {
        try {
            PendingUploader client = new PendingUploader(context);
            boolean connected = NetworkUtils.isNetworkAvailable(context);
            client.upload(connected);
        } catch (Throwable e) {
            Logger.logError(e);
        } finally {
            UploadScheduler.getInstance(WorkerThread.getHandler(), context).schedule();
        }
    }
}
