/*
 * Forwards express-ad events (click, show, render failure, render success) to a Bridge. Each
 * method packs its arguments into numbered value slots, sends them under a fixed event code and
 * discards the reply. A receiver such as ExpressAdBridge must read the same slots with the same
 * types for each code.
 */
package com.bytedance.sdk.openadsdk.lx.express.event;

import bridge.BridgeUtils;

import android.view.View;

import com.bykv.vk.openvk.api.proto.Bridge;

public class AdShowEventSender {
    /**
     * Never null, since the constructor swaps in BridgeUtils.EMPTY_BRIDGE, so the send methods
     * need no null check.
     */
    private final Bridge bridge;

    public AdShowEventSender(Bridge bridge) {
        if (bridge == null) {
            bridge = BridgeUtils.EMPTY_BRIDGE;
        }
        this.bridge = bridge;
    }

    /**
     * 广告被点击
     *
     * @param view view
     * @param type 点击类型
     */
    public void adClicked(View view, int type) {
        BridgeUtils builder = BridgeUtils.create(2);
        builder.putObject(0, view);
        builder.putInt(1, type);
        bridge.call(151101, builder.build(), Void.class);
    }

    /**
     * 广告展示
     *
     * @param view view
     * @param type 广告类型
     */
    public void adShow(View view, int type) {
        BridgeUtils builder = BridgeUtils.create(2);
        builder.putObject(0, view);
        builder.putInt(1, type);
        bridge.call(151102, builder.build(), Void.class);
    }

    /**
     * render fail
     */
    public void renderFail(View view, String msg, int code) {
        BridgeUtils builder = BridgeUtils.create(3);
        builder.putObject(0, view);
        builder.putString(1, msg);
        builder.putInt(2, code);
        // The message goes in slot 1 as a string and the code in slot 2, which the receiver reads
        // back with objectValue(1, String.class) and intValue(2).
        bridge.call(151103, builder.build(), Void.class);
    }

    /**
     * render success
     */
    public void renderSuccess(View view, float width, float height) {
        BridgeUtils builder = BridgeUtils.create(3);
        builder.putObject(0, view);
        builder.putFloat(1, width);
        builder.putFloat(2, height);
        bridge.call(151104, builder.build(), Void.class);
    }
}
