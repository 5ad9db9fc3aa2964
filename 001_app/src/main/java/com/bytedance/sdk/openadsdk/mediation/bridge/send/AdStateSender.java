/*
 * Reports playback state over a Bridge. Each notify method builds an argument set sized to its
 * argument count and calls the bridge with its own type code, ignoring the Void result.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge.send;

import util.BridgeUtils;

import android.os.Bundle;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.base.bridge.send.BridgeSenderBase;

/**
 * 通过 Bridge 发送广告状态事件
 *
 */
public class AdStateSender extends BridgeSenderBase {
    private final Bridge bridge;

    public AdStateSender(Bridge bridge) {
        super(bridge);
        // A null bridge falls back to the shared empty bridge, so the notify methods need no null
        // check; the superclass still receives the original argument.
        this.bridge = bridge != null ? bridge : BridgeUtils.EMPTY_BRIDGE;
    }

    /**
     * 开始播放
     */
    public void notifyStart() {
        BridgeUtils adapter = BridgeUtils.createSized(0);
        bridge.call(131107,adapter.build(),Void.class);
    }

    /**
     * 停止播放
     */
    public void notifyStop() {
        BridgeUtils adapter = BridgeUtils.createSized(0);
        bridge.call(131108,adapter.build(),Void.class);
    }

    /**
     * 通知出错啦
     *
     * @param code code
     * @param msg msg
     */
    public void notifyError(int code,String msg) {
        BridgeUtils adapter = BridgeUtils.createSized(2);
        // The code goes at position 0 and the message at position 1; the receiver reads them back
        // by these indexes.
        adapter.putInt(0,code);
        adapter.putString(1,msg);
        bridge.call(131106,adapter.build(),Void.class);
    }

    /**
     * 播放完成
     */
    public void notifyFinish() {
        BridgeUtils adapter = BridgeUtils.createSized(0);
        bridge.call(131109,adapter.build(),Void.class);
    }

    /**
     * 其它一些事件
     *
     * @param extra extra
     */
    public void notifyExtra(Bundle extra) {
        BridgeUtils adapter = BridgeUtils.createSized(1);
        adapter.putObject(0,extra);
        bridge.call(131110,adapter.build(),Void.class);
    }
}
