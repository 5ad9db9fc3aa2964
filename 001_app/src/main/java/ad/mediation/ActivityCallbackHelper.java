package ad.mediation;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Tells a screen when the device screen goes on, goes off and is unlocked (user present). Screens
 * close themselves in their callback: a normal screen when the screen goes off; a screen shown over
 * the keyguard (the lock screen) stays then and closes when the device is unlocked. The receiver is
 * unregistered by release() or when the activity is destroyed.
 */
public class ActivityCallbackHelper {
    private final Activity activity;
    private Callback callback;
    private BroadcastReceiver receiver;
    private Application.ActivityLifecycleCallbacks lifecycle;

    /** Every screen overrides the set it needs; the rest do nothing. */
    public static class Callback {
        // screen on
        public void onScreenOn() {}
        public void onStarted() {}
        public void onShown() {}
        public void onStart() {}
        public void onShow() {}
        public void onPrimaryEvent() {}
        // screen off
        public void onScreenOff() {}
        public void onChanged() {}
        public void onHidden() {}
        public void onStop() {}
        public void onDismiss() {}
        public void onSecondaryEvent() {}
        public void onExitRequested() {}
        public void onClose() {}
        // screen off, or for a screen over the keyguard: unlocked
        public void onFinish() {}
        // unlocked
        public void onUserPresent() {}
    }

    public ActivityCallbackHelper(Activity activity) {
        this.activity = activity;
    }

    public void start(Callback callback) {
        this.callback = callback;
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dispatch(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        activity.registerReceiver(receiver, filter);
        lifecycle = new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle state) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) {}
            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    release();
                }
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
    }

    public void setCallback(Callback callback) {
        start(callback);
    }

    public void setListener(Callback callback) {
        start(callback);
    }

    public void release() {
        if (receiver == null) {
            return;
        }
        activity.unregisterReceiver(receiver);
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
        receiver = null;
    }

    private void dispatch(String action) {
        boolean overKeyguard = (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0;
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            callback.onScreenOn();
            callback.onStarted();
            callback.onShown();
            callback.onStart();
            callback.onShow();
            callback.onPrimaryEvent();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            callback.onScreenOff();
            callback.onChanged();
            callback.onHidden();
            callback.onStop();
            callback.onDismiss();
            callback.onSecondaryEvent();
            callback.onExitRequested();
            callback.onClose();
            if (!overKeyguard) {
                callback.onFinish();
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            callback.onUserPresent();
            if (overKeyguard) {
                callback.onFinish();
            }
        }
    }
}
