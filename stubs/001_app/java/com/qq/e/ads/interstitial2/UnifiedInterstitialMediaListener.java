// Stand-in for the GDT ad SDK's interstitial video listener
// (com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener), a vendor SDK that is not in the project. With no ad
// there is no video, so the stand-in never calls it.
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady(long videoDuration);

    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError(AdError error);

    void onVideoPageOpen();

    void onVideoPageClose();
}
