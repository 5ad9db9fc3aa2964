/*
 * Sends ad event commands to a wrapped Bridge: release sends an empty argument set, and
 * setListener passes an AbstractAdLifecycle at index 0, which the other side can then drive
 * through that class's call codes. A null bridge is replaced by BridgeUtils.EMPTY_BRIDGE at
 * construction.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge.proxy;

import bridge.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;

public class AdEventBridge {

    private final Bridge bridge;

    public AdEventBridge(Bridge bridge) {
        this.bridge = bridge != null ? bridge : BridgeUtils.EMPTY_BRIDGE;
    }

    public void release() {
        final BridgeUtils builder = BridgeUtils.withCapacity(0);
        bridge.call(270032, builder.build(), Void.class);
    }

    public void setListener(AbstractAdLifecycle listener) {
        final BridgeUtils builder = BridgeUtils.withCapacity(1);
        builder.putObject(0, listener);
        bridge.call(270033, builder.build(), Void.class);
    }
}
