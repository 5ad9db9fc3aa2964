// Stand-in for the GDT ad SDK's interstitial listener (com.qq.e.ads.interstitial2.UnifiedInterstitialADListener), a
// vendor SDK that is not in the project. The stand-in UnifiedInterstitialAD only ever calls onNoAD.
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialADListener {
    void onADReceive();

    void onVideoCached();

    void onNoAD(AdError error);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();

    void onRenderFail();

    void onRenderSuccess();
}
