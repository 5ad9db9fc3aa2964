/*
 * Sends two requests over a Bridge: registering a keyed MediationEventListener under type 270026,
 * and reporting a status code with a message under type 270027, each as a two-element argument
 * set.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge.send;

import util.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.mediation.bridge.listen.MediationEventListener;

/**
 * 插件请求广告参数回调接口
 *
 */
public class MediationAdSlotRequest {
    private final Bridge bridge;

    public MediationAdSlotRequest(Bridge bridge) {
        this.bridge = bridge != null ? bridge : BridgeUtils.EMPTY_BRIDGE;
    }

    /**
     * 注册监听器
     *
     * @param key key
     * @param listener listener
     */
    public void registerListener(String key, MediationEventListener listener) {
        BridgeUtils adapter = BridgeUtils.createSized(2);
        adapter.putString(0,key);
        // The listener object itself is passed at position 1, so the receiver can call back into
        // it; its call() acts only on type 270028.
        adapter.putObject(1,listener);
        bridge.call(270026,adapter.build(),Void.class);
    }

    /**
     * 汇报插件内部参数设置状态
     *
     * @param code code
     * @param msg msg
     */
    public void reportStatus(int code, String msg) {
        BridgeUtils adapter = BridgeUtils.createSized(2);
        adapter.putInt(0,code);
        adapter.putString(1,msg);
        bridge.call(270027,adapter.build(),Void.class);
    }
}
