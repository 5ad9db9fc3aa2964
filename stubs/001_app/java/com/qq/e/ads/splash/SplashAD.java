// Stand-in for the GDT ad SDK's splash ad (com.qq.e.ads.splash.SplashAD), a vendor SDK that is not in the project.
// There is never an ad: fetchAndShowIn answers through the listener's onNoAD, on the main thread, with code 5004.
// That code is none of 3001/3003/4011, so AdActivity takes its one hand-over to the Pangle splash as written.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError(5004, "暂无广告")));
    }
}
