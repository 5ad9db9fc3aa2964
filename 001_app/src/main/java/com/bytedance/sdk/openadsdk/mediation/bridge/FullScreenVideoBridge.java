/*
 * Forwards the full-screen video interaction listener across the Bridge with call code 130101. A
 * listener that also implements IMediationInterstitialFullAdListener is wrapped in an
 * InterstitialFullAdListenerBridge and sent with flag 1. Any other listener, null included, is
 * wrapped in a FullScreenVideoAdInteractionListenerBridge and sent with flag 0. Everything else is
 * inherited from FullScreenVideoAdProxy, which receives the same Bridge.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge;

import util.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.core.proxy.ad.FullScreenVideoAdProxy;
import com.bytedance.sdk.openadsdk.fullscreen.bridge.local.listener.FullScreenVideoAdInteractionListenerBridge;
import com.bytedance.sdk.openadsdk.mediation.IMediationInterstitialFullAdListener;
import com.bytedance.sdk.openadsdk.mediation.bridge.adapter.listener.InterstitialFullAdListenerBridge;

public class FullScreenVideoBridge extends FullScreenVideoAdProxy {

    private Bridge bridge;

    public FullScreenVideoBridge(Bridge bridge) {
        super(bridge);
        this.bridge = bridge;
    }

    @Override
    public void setFullScreenVideoAdInteractionListener(TTFullScreenVideoAd.FullScreenVideoAdInteractionListener fullScreenVideoAdInteractionListener) {
        BridgeUtils builder = BridgeUtils.ofSize(1);
        // the second value tells whether the listener is a mediation listener
        if(fullScreenVideoAdInteractionListener instanceof IMediationInterstitialFullAdListener){
            // The mediation check must come first: a mediation listener is also a plain
            // interaction listener, so testing the other way round would never pick the mediation
            // wrapper.
            InterstitialFullAdListenerBridge listener = new InterstitialFullAdListenerBridge((IMediationInterstitialFullAdListener) fullScreenVideoAdInteractionListener);
            builder.putObject(0, listener);
            builder.putInt(1, 1);
        }else{
            FullScreenVideoAdInteractionListenerBridge listener = new FullScreenVideoAdInteractionListenerBridge(fullScreenVideoAdInteractionListener);
            builder.putObject(0, listener);
            builder.putInt(1, 0);
        }
        if(bridge != null){
            // With no Bridge the wrapped listener is dropped, so the call does nothing.
            bridge.call(130101, builder.build(), Void.class);
        }
    }

}
