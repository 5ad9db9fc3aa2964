/*
 * Sends two requests over a Bridge: registering a keyed MediationDataListener under type 270029,
 * and reporting a result code with a message under type 270030. A null bridge is replaced by the
 * shared empty bridge.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge.send;

import util.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.mediation.bridge.listen.MediationDataListener;

/**
 * 插件请求广告参数
 *
 */
public class MediationSplashRequest {
    private final Bridge bridge;

    public MediationSplashRequest(Bridge bridge) {
        this.bridge = bridge != null ? bridge : BridgeUtils.EMPTY_BRIDGE;
    }

    /**
     * 注册监听器
     *
     * @param key key
     * @param dataListener dataListener
     */
    public void registerDataListener(String key, MediationDataListener dataListener) {
        BridgeUtils adapter = BridgeUtils.createSized(2);
        adapter.putString(0,key);
        // The listener goes in as an object at position 1, so the receiver can call back into it;
        // its call() acts only on type 270031.
        adapter.putObject(1,dataListener);
        bridge.call(270029,adapter.build(),Void.class);
    }

    /**
     * 汇报返回结果
     *
     * @param code code
     * @param msg msg
     */
    public void reportResult(int code, String msg) {
        BridgeUtils adapter = BridgeUtils.createSized(2);
        adapter.putInt(0,code);
        adapter.putString(1,msg);
        bridge.call(270030,adapter.build(),Void.class);
    }
}
