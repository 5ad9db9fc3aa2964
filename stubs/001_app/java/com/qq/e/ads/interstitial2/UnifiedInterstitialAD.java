// Stand-in for the GDT ad SDK's interstitial ad (com.qq.e.ads.interstitial2.UnifiedInterstitialAD), a vendor SDK
// that is not in the project. There is never an ad: loadAD answers through the listener's onNoAD, on the main thread.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError(5004, "暂无广告")));
    }

    public void show() {
    }
}
