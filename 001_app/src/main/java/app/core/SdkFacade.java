/*
 * Public entry point to the SDK. initialize validates its arguments and switches to the
 * application context. It stops on low storage; otherwise it fills AppState and the crash context
 * and may attach a log listener. It then posts log-store, delayed-upload and optional resume work
 * to the main handler. The shorter overloads all funnel into the six-argument form, and once a
 * call completes, the initialized flag turns later calls into no-ops. The other methods forward
 * headers, the exception filter and UI callbacks to the registry or the main thread.
 */
package app.core;

import android.app.Application;
import android.content.Context;

import app.crash.CrashContextAssembly;
import fileutil.StorageChecker;
import app.logdb.LogStore;
import app.upload.DelayedUploadTask;
import ui.UiCallback;
import ui.UiDispatcher;
import log.LogListener;
import log.SdkLogger;
import resume.ResumeManager;
import common.ThreadUtils;

import java.util.Map;

public final class SdkFacade {

    private static boolean debugEnabled, autoStart, initialized;

    private static boolean listenerRegistered;

    public static void addHeaders(Map<? extends String, ? extends String> headers) {
        if (headers != null && !headers.isEmpty()) {
            AppState.getCallbackRegistry().putHeaders(headers);
        }
    }

    @Deprecated
    public static void logMessage(String message) {
        // Drops the message while settings report the SDK disabled.
        if (!AppState.getSettings().isEnabled())
            return;
        SdkLogger.log(message);
    }

    public static void setExceptionHandler(ExceptionFilter filter) {
        AppState.getCallbackRegistry().setExceptionHandler(filter);
    }

    public static void runOnMainThread(UiCallback callback) {
        ThreadUtils.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                UiDispatcher.dispatch(callback);
            }
        });
    }

    public static synchronized void initialize(Context context,
                                               InitParams params,
                                               boolean registerStorageListener,
                                               boolean rollingStatisticsGenerate,
                                               boolean enableDebug,
                                               final boolean autoStart) {

        // Checked before argument validation, so after a successful init even null arguments
        // return quietly.
        if (initialized) {
            return;
        }

        if (context == null) {
            throw new IllegalArgumentException("context must be not null.");
        }
        if (params == null) {
            throw new IllegalArgumentException("params must be not null.");
        }
        // Keeps only the application context, because AppState stores it statically for the life
        // of the process.
        if (!(context instanceof Application)){
            final Context ap = context.getApplicationContext();
            context = ap;
        }

        // Returns before initialized is set, so a later call can retry once storage is freed.
        if (StorageChecker.isLowStorage(context))
            return;

        AppState.init(context, params);
        CrashContextAssembly.init(context);
        if (registerStorageListener || rollingStatisticsGenerate) {
            final SdkLogger logger = SdkLogger.getInstance();
            if (registerStorageListener) {
                logger.addListener(new LogListener(context));
            }
            listenerRegistered = true;
        }
        debugEnabled = enableDebug;
        SdkFacade.initialized = true;
        SdkFacade.autoStart = autoStart;
        final Context appContext = context;
        // This work runs after the synchronized method returns. appContext is a final copy because
        // the anonymous Runnable cannot capture the reassigned parameter.
        ThreadUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                LogStore.getInstance().init(appContext);
                DelayedUploadTask.post(appContext);
                if (autoStart) {
                    ResumeManager.getInstance(appContext).start();
                }
            }
        });
    }

    public static synchronized void initialize(Context context, InitParams params,
                                               boolean enableStat, boolean enableDebug, boolean autoStart) {
        // enableStat drives both the storage-listener and rolling-statistics flags.
        initialize(context, params, enableStat, enableStat, enableDebug, autoStart);
    }

    public static synchronized void initialize(Context context, InitParams params, boolean enableStat, boolean autoStart) {
        // Debug is always off in this form.
        initialize(context, params, enableStat, false, autoStart);
    }
}
