/*
 * Holds process-wide SDK state in static fields: the application context, start time and data
 * manager that init sets, plus shared settings, a callback registry and a lazily built download
 * manager. SdkFacade.initialize calls init before posting its background setup. Until then
 * getAppContext and getDataManager return null and getStartTime returns zero. getDownloadManager
 * builds its manager from the stored context on first use, so it needs init to have run first.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;

import common.DataManager;
import common.DownloadManager;
import common.Settings;

import java.util.concurrent.ConcurrentHashMap;

public final class AppState {

    private static boolean debugMode;

    //默认Channel：默认为default
    private static String defaultChannel = "default";

    //回调注册
    private static CallbackRegistry callbackRegistry = new CallbackRegistry();

    private static volatile ConcurrentHashMap<Integer, String> statusMessages;

    //版本名称
    private static volatile String version;

    //配置相关
    private static Settings settings = new Settings();

    //数据管理器
    @SuppressLint("StaticFieldLeak")
    private static DataManager dataManager;

    //版本号
    private static volatile int sdkVersionCode;

    //Sdk开始时间
    private static long startTime;

    //应用Context
    private static Context appContext;

    private static volatile DownloadManager downloadManager = null;

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static CallbackRegistry getCallbackRegistry() {
        return callbackRegistry;
    }

    public static ConcurrentHashMap<Integer, String> getStatusMessages() {
        return statusMessages;
    }

    public static String getVersion() {
        return version;
    }

    public static Settings getSettings() {
        return settings;
    }

    public static int getVersionCode() {
        return sdkVersionCode;
    }

    /**
     * Package-private, so only app.core code can call it. SdkFacade passes an application context
     * here, which keeps this static reference from pinning an Activity.
     */
    static void init(Context context, InitParams params) {
        startTime = System.currentTimeMillis();
        appContext = context;
        dataManager = new DataManager(context, params);
    }

    public static DataManager getDataManager() {
        return dataManager;
    }

    public static String getDefaultChannel() {
        return defaultChannel;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static DownloadManager getDownloadManager() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // manager. The second check inside the lock stops two threads that both saw null from each
        // creating a manager.
        if (downloadManager == null) {
            synchronized (AppState.class) {
                if (downloadManager == null) {
                    downloadManager = new DownloadManager(appContext);
                }
            }
        }
        return downloadManager;
    }

    public static long getStartTime() {
        return startTime;
    }
}
