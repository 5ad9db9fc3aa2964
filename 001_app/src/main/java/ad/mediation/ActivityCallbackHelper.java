/*
 * Registers one broadcast receiver for screen-on, screen-off and user-present broadcasts against
 * the activity, and forwards each one to the Callback given to start(). start() also hooks the
 * application's lifecycle callbacks, so the receiver is dropped when that same activity is
 * destroyed; release() undoes both registrations. The receiver field doubles as the "registered"
 * flag, so start() and release() can each be called more than once without registering or
 * unregistering twice.
 */
package ad.mediation;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Tells a screen when the device screen goes on, goes off and is unlocked (user present). Screens
 * close themselves in their callback: a normal screen when the screen goes off; the lock screen,
 * shown over the keyguard, when the device is unlocked. The receiver is unregistered by release()
 * or when the activity is destroyed.
 */
public class ActivityCallbackHelper {
    /**
     * The activity whose context holds the receiver registration, and the one instance the
     * lifecycle hook compares against.
     */
    private final Activity activity;
    /**
     * Replaced on every start(), even when already registered, so a second start() swaps the
     * listener without adding a second receiver.
     */
    private Callback callback;
    private BroadcastReceiver receiver;
    private Application.ActivityLifecycleCallbacks lifecycle;

    /** Every screen overrides all three; most close themselves when the screen goes off. */
    public static class Callback {
        public void onScreenOn() {}
        public void onScreenOff() {}
        public void onUserPresent() {}
    }

    public ActivityCallbackHelper(Activity activity) {
        this.activity = activity;
    }

    public void start(Callback callback) {
        this.callback = callback;
        // Already registered: only the callback was changed above.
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
                // The application reports every activity's destruction; only this helper's own
                // activity ends the registration.
                if (a == activity) {
                    release();
                }
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
    }

    public void release() {
        if (receiver == null) {
            return;
        }
        // Unregistering the lifecycle hook as well keeps the application from holding this helper,
        // and through it the activity, after release.
        activity.unregisterReceiver(receiver);
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
        // Clearing the flag makes a second release() return early and lets a later start()
        // register again.
        receiver = null;
    }

    /**
     * Actions other than the three filtered ones are ignored; callback is set here because start()
     * assigns it before it registers the receiver.
     */
    private void dispatch(String action) {
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            callback.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            callback.onScreenOff();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            callback.onUserPresent();
        }
    }
}
