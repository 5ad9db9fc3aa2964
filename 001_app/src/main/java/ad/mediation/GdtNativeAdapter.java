/*
 * Loads one GDT native express ad for the mediation layer and reports its lifecycle back. load
 * requests a single ad sized to the slot's accepted width. The first loaded view is wrapped,
 * priced by its eCPM and stored in tempList, and the later render, exposure and click callbacks
 * all forward to that stored wrapper. receiveBidResult records whether GDT won and sends the
 * matching win or loss notice. After a win, a rendered view is also handed to XkAdSystemShower's
 * shared feed callback.
 */
package ad.mediation;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GdtNativeAdapter extends MediationCustomNativeLoader {


    NativeExpressAD nativeExpressAD;
    /**
     * Replaced on each load with a one-element list. The render, exposure, click and bid callbacks
     * read index 0, so they depend on onADLoaded having run first.
     */
    List<NativeAdWrapper> tempList;
    public static int px2dp( Context context, float pxValue) {
        // Divides by density and rounds to nearest: 300 px at density 3 gives 100 + 0.5 = 100.5,
        // which is truncated to 100.
        float scale = context.getResources().getDisplayMetrics().density;
        return  (int) (pxValue / scale + 0.5f);
    }
    /**
     * Set by receiveBidResult. onRenderSuccess forwards the view only while this is true, so a
     * render that arrives before the bid result is not forwarded.
     */
    boolean gdt_win = false;

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        nativeExpressAD = new NativeExpressAD(context, new ADSize((int) adSlot.getExpressViewAcceptedWidth(), ViewGroup.LayoutParams.WRAP_CONTENT), serviceConfig.getADNNetworkSlotId(), new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                tempList = new ArrayList<>();
                MediationCustomNativeAd ad = new NativeAdWrapper(list.get(0));
                double ecpm = list.get(0).getECPM();
                // Only a positive eCPM is passed on as the bid price; zero or a negative value
                // becomes 0.
                if (ecpm > 0) {
                    ad.setBiddingPrice(ecpm);
                } else {
                    ad.setBiddingPrice(0F);
                }
                tempList.add((NativeAdWrapper) ad);
                callLoadSuccess(tempList);
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                tempList.get(0).callRenderFail(nativeExpressADView, 0, "xkad广点通渲染失败");
                Log.d("xkad","onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                tempList.get(0).callRenderSuccess(nativeExpressADView.getWidth(), nativeExpressADView.getHeight());
                if (gdt_win) {
                    XkAdSystemShower.ViewRenderCallback callback = XkAdSystemShower.feedViewCallback;
                    if (callback != null) {
                        callback.onRender(nativeExpressADView);
                    }
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                tempList.get(0).callAdShow();
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                tempList.get(0).callAdClick();
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onNoAD(AdError adError) {
                callLoadFail(adError.getErrorCode(), adError.getErrorMsg());

                Log.d("xkad", "gdterr:" + adError.getErrorCode());
            }
        });
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(1)
                .setAutoPlayMuted(true) //设置自动播放时，视频是否静音
                .build());
        // Requests a single ad, which is why only the first entry of the loaded list is used.
        nativeExpressAD.loadAD(1);
    }

    @Override
    public void receiveBidResult(boolean gdt_win, double winnerPrice, int loseReason, Map<String, Object> extras) {
        super.receiveBidResult(gdt_win, winnerPrice, loseReason, extras);
        this.gdt_win = gdt_win;

        if (gdt_win) {
            Log.d("xkad", "win" + winnerPrice);
            // The winning price is truncated to int for the notice, so 123.9 becomes 123.
            tempList.get(0).expressAdView.sendWinNotification((int) winnerPrice);
        } else {
            Log.d("xkad", "loss" + winnerPrice);
            tempList.get(0).expressAdView.sendLossNotification((int) winnerPrice, 1, "2");
        }

    }
}
