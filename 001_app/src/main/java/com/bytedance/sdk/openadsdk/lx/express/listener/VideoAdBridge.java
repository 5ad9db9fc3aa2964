/*
 * Translates video event calls arriving on the Bridge interface into ExpressVideoAdListener
 * callbacks, reading arguments from the slots VideoEventSender fills. Each code from 152101 to
 * 152108 maps to one callback. Unknown codes fall through the empty default, and the method always
 * returns null.
 */
package com.bytedance.sdk.openadsdk.lx.express.listener;

import bridge.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

/**
 * 视频广告 Bridge
 */
public class VideoAdBridge implements Bridge {
    private final TTNativeExpressAd.ExpressVideoAdListener listener;
    private ValueSet valueSet;

    public VideoAdBridge(TTNativeExpressAd.ExpressVideoAdListener listener) {
        this.listener = listener;
        this .valueSet = BridgeUtils.EMPTY_VALUE_SET;
    }

    @Override
    public <T> T call(int i, ValueSet valueSet, Class<T> cls) {

        // Without a listener the call ends here, so no slot is read.
        if (listener == null) return null;
        switch (i) {
            case 152101:
                listener.onVideoLoad();
                break;
            case 152102:
                // These case labels share one switch scope, so these locals and the ones in the
                // progress case need distinct names.
                int errCode = valueSet.intValue(0);
                int extraCode = valueSet.intValue(1);
                listener.onVideoError(errCode, extraCode);
                break;
            case 152103:
                listener.onVideoAdStartPlay();
                break;
            case 152104:
                listener.onVideoAdPaused();
                break;
            case 152105:
                listener.onVideoAdContinuePlay();
                break;
            case 152106:
                long current = valueSet.longValue(0);
                long duration = valueSet.longValue(1);
                listener.onProgressUpdate(current, duration);
                break;
            case 152107:
                listener.onVideoAdComplete();
                break;
            case 152108:
                // Code 152108 takes no arguments and maps to onClickRetry.
                listener.onClickRetry();
                break;
            default:
        }
        return null;
    }

    @Override
    public ValueSet values() {
        return valueSet;
    }
}
