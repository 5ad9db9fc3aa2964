/*
 * Turns IMediationDislikeCallback events into calls on a Bridge. A cancel sends code 268014 with
 * no arguments. A selection sends 268013 with the chosen index in slot 0 and its text in slot 1. A
 * show sends 268015.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge;

import util.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationDislikeCallback;

public class DislikeCallbackBridge implements IMediationDislikeCallback {

    private final Bridge bridge;

    public DislikeCallbackBridge(Bridge listener){
        // A null listener is replaced by BridgeUtils.EMPTY_BRIDGE, so the callback methods can
        // call the field without a null check.
        bridge = listener == null? BridgeUtils.EMPTY_BRIDGE : listener;
    }

    @Override
    public void onCancel() {
        BridgeUtils builder = BridgeUtils.ofSize(0);
        bridge.call(268014, builder.build(), Void.class);
    }

    @Override
    public void onSelected(int index, String value) {
        BridgeUtils builder = BridgeUtils.ofSize(2);
        builder.putInt(0, index);
        builder.putString(1, value);
        bridge.call(268013, builder.build(), Void.class);

    }

    @Override
    public void onShow() {
        BridgeUtils builder = BridgeUtils.ofSize(0);
        bridge.call(268015, builder.build(), Void.class);
    }
}
