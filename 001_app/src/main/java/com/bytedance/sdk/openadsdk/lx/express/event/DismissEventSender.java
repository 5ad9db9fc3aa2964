/*
 * Adds a dismiss event to the express-ad event sender, sent with no arguments under code 151105.
 */
package com.bytedance.sdk.openadsdk.lx.express.event;

import bridge.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;

public class DismissEventSender extends AdShowEventSender {
    /**
     * Kept separately because the superclass field is private, and holds the same substituted
     * bridge.
     */
    private final Bridge bridge;

    public DismissEventSender(Bridge bridge) {
        super(bridge);
        if (bridge == null) {
            bridge = BridgeUtils.EMPTY_BRIDGE;
        }
        this.bridge = bridge;
    }

    public void adDismiss() {
        BridgeUtils builder = BridgeUtils.create(0);
        bridge.call(151105, builder.build(), Void.class);
    }
}
