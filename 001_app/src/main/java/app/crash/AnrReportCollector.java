/*
 * Adds ANR context to a crash record: after the base collector fills it, this attaches an extras
 * bundle with app, download and device data, the current process name, and a unique key built from
 * the record, the extras and the ANR source.
 */
package app.crash;

import android.content.Context;

import app.core.AppState;
import app.core.UniqueIdSource;
import app.fileutil.CrashKeyUtils;
import app.fileutil.ProcessUtils;
import app.report.CrashExtras;
import app.report.CrashRecord;

class AnrReportCollector extends CrashInfoCollector {
    AnrReportCollector(Context context, CrashDeviceInfo deviceInfo, BatteryMonitor batteryMonitor) {
        super(UniqueIdSource.ANR, context, deviceInfo, batteryMonitor);
    }

    @Override
    public CrashRecord fillReport(CrashRecord record) {
        CrashRecord ret = super.fillReport(record);
        CrashExtras crashExtras = CrashExtras.create(context);
        crashExtras.setAppData(AppState.getDataManager().getAppData());
        crashExtras.setDownloadData(AppState.getDownloadManager().getDownloadData());
        crashExtras.setDeviceData(deviceInfo.getDeviceData());
        ret.setExtras(crashExtras);
        ret.put("process_name", ProcessUtils.getProcessName(context));
        // Called after setExtras and the process name put, so the record already carries both when
        // the key is attached.
        CrashKeyUtils.attachUniqueKey(ret, crashExtras, source);
        return ret;
    }
}
