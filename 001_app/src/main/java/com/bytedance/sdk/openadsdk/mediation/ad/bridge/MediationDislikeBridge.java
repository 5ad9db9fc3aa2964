/*
 * Exposes dislike handling for a mediation ad by forwarding requests over a Bridge, which is never
 * null because of the EMPTY_BRIDGE fallback.
 */
package com.bytedance.sdk.openadsdk.mediation.ad.bridge;

import bridge.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationDislikeCallback;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdDislike;
import com.bytedance.sdk.openadsdk.mediation.ad.bridge.proxy.callback.MediationDislikeCallbackWrapper;

public class MediationDislikeBridge implements MediationAdDislike {

    private final Bridge bridge;

    public MediationDislikeBridge(Bridge bridge) {
        this.bridge = bridge == null ? BridgeUtils.EMPTY_BRIDGE : bridge;
    }

    @Override
    public void setDislikeCallback(IMediationDislikeCallback callback) {
        BridgeUtils builder = BridgeUtils.create(1);
        // The callback is wrapped as given, null included, so the bridge always receives a
        // non-null wrapper object in slot 0.
        builder.putObject(0, new MediationDislikeCallbackWrapper(callback));
        bridge.call(270033, builder.build(), Void.class);
    }

    @Override
    public void showDislikeDialog() {
        BridgeUtils builder = BridgeUtils.create(0);
        // Sent with no arguments, and the reply is ignored.
        bridge.call(270032, builder.build(), Void.class);
    }
}
