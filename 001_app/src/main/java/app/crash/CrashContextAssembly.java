/*
 * Keeps one process-wide instance that routes crash records to a collector chosen by source. init
 * must run before getInstance, which throws otherwise; it creates the device info and battery
 * monitor that every collector shares. Collectors for JAVA, ANR and CUSTOM_JAVA are made on first
 * use and cached, while a null or unsupported source returns the record unchanged.
 */
package app.crash;

import android.annotation.SuppressLint;
import android.content.Context;

import app.core.UniqueIdSource;
import app.report.CrashRecord;

import java.util.HashMap;
import java.util.Map;

public class CrashContextAssembly {
    private Context context;

    private CrashDeviceInfo deviceInfo;
    private BatteryMonitor batteryMonitor;

    /**
     * Holds at most one collector per source; unsupported sources are never stored, so each call
     * looks them up again.
     */
    private Map<UniqueIdSource, CrashInfoCollector> reporters = new HashMap<>();

    @SuppressLint("StaticFieldLeak")
    private static volatile CrashContextAssembly instance;

    public static void init(Context context) {
        // Later calls keep the first instance and ignore their context.
        if (instance == null) {
            instance = new CrashContextAssembly(context);
        }
    }

    public static CrashContextAssembly getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("CrashContextAssembly not init");
        }
        return instance;
    }

    private CrashContextAssembly(Context context) {
        this.context = context;

        this.deviceInfo = new CrashDeviceInfo(this.context);

        this.batteryMonitor = new BatteryMonitor(this.context);
    }

    private CrashInfoCollector getReporter(UniqueIdSource src) {
        CrashInfoCollector collector = reporters.get(src);
        if (collector != null) {
            return collector;
        }
        // Sources without a case leave collector null, and the caller then returns the record
        // untouched.
        switch (src) {
            case JAVA:
                collector = new JavaReportCollector(context, deviceInfo, batteryMonitor);
                break;
            case ANR:
                collector = new AnrReportCollector(context, deviceInfo, batteryMonitor);
                break;
            case CUSTOM_JAVA:
                collector = new CustomJavaReportCollector(context, deviceInfo, batteryMonitor);
                break;
            default:
                break;
        }
        if (collector != null) {
            reporters.put(src, collector);
        }
        return collector;
    }

    public CrashRecord fillReport(UniqueIdSource src, CrashRecord record) {
        if (src == null) {
            return record;
        }
        CrashInfoCollector collector = getReporter(src);
        if (collector != null) {
            return collector.fillReport(record);
        } else {
            return record;
        }
    }

}
