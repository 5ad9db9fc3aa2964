/*
 * Tracks battery charge as a percentage by registering a receiver for battery-changed broadcasts;
 * each broadcast updates a field that getBatteryLevel returns. Any failure while registering or
 * handling a broadcast is swallowed, leaving the last known level, which starts at 0.
 */
package app.crash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

class BatteryMonitor {
    /**
     * Stays 0 until the first battery broadcast has been handled.
     */
    private int batteryLevel;

    BatteryMonitor(Context context) {
        try {
            registerBatteryReceiver(context);
        } catch (Throwable ignore) {
        }
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    // Example: level 45 with scale 50 gives 90; a missing scale defaults to 100,
                    // so the level is used as is.
                    batteryLevel = (int) (level * 100f / scale);
                }
            } catch (Throwable ignore) {
            }
        }
    }

    private void registerBatteryReceiver(Context context) {
        BroadcastReceiver receiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
        // soon after registering.
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
