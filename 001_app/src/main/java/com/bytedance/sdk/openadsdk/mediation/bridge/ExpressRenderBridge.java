/*
 * Makes setting a render listener on an express render ad go over the Bridge. The listener is
 * wrapped in an adapter chosen by its type and sent with call code 140111. Mediation listeners get
 * a MediationExpressRenderListenerBridge and flag 1. Any other listener, null included since
 * instanceof is false for null, gets an ExpressRenderListenerBridge and flag 0.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge;

import util.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.core.proxy.ad.ExpressRenderAdProxy;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.ad.bridge.local.listener.MediationExpressRenderListenerBridge;
import com.bytedance.sdk.openadsdk.nativead.bridge.local.listener.ExpressRenderListenerBridge;

public class ExpressRenderBridge extends ExpressRenderAdProxy {

    /**
     * The same Bridge is also passed to the superclass; this field is what the listener call uses,
     * and it may be null.
     */
    private Bridge bridge;

    public ExpressRenderBridge(Bridge bridge) {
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
            // With no Bridge the wrapped listener is discarded, so setting a listener does
            // nothing.
            bridge.call(140111, builder.build(), Void.class);
        }

    }

}
