/*
 * Makes setting a render listener on a native express render ad go over the Bridge with call code
 * 140111. A MediationExpressRenderListener is wrapped in a MediationExpressRenderListenerBridge
 * and sent with flag 1. Any other listener, null included, gets an ExpressRenderListenerBridge and
 * flag 0. The same Bridge is passed to NativeExpressRenderAdProxy for everything else.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge;

import util.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.core.proxy.ad.NativeExpressRenderAdProxy;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.ad.bridge.local.listener.MediationExpressRenderListenerBridge;
import com.bytedance.sdk.openadsdk.nativead.bridge.local.listener.ExpressRenderListenerBridge;

public class NativeExpressRenderBridge extends NativeExpressRenderAdProxy {

    private Bridge bridge;

    public NativeExpressRenderBridge(Bridge bridge) {
        super(bridge);
        this.bridge = bridge;
    }

    @Override
    public void setExpressRenderListener(TTNativeAd.ExpressRenderListener expressRenderListener) {
        BridgeUtils builder = BridgeUtils.ofSize(1);
        // the second value tells whether the listener is a mediation listener
        if(expressRenderListener instanceof MediationExpressRenderListener){
            MediationExpressRenderListenerBridge listener = new MediationExpressRenderListenerBridge((MediationExpressRenderListener) expressRenderListener);
            builder.putObject(0, listener);
            builder.putInt(1, 1);
        }else{
            ExpressRenderListenerBridge listener = new ExpressRenderListenerBridge(expressRenderListener);
            builder.putObject(0, listener);
            builder.putInt(1, 0);
        }
        if(bridge != null){
            // The call is skipped when no Bridge was supplied, so the listener is wrapped but
            // never delivered.
            bridge.call(140111, builder.build(), Void.class);
        }
    }

}
