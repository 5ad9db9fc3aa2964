/*
 * Reports a registration result code over a Bridge as a one-element argument set under type
 * 270025; a null bridge is replaced by the shared empty bridge.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge.send;

import util.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;

/**
 * 插件注册结果
 *
 */
public class MediationRegisterInfo {
    private final Bridge bridge;

    public MediationRegisterInfo(Bridge bridge) {
        this.bridge = bridge != null ? bridge : BridgeUtils.EMPTY_BRIDGE;
    }

    /**
     * 汇报用户注册的返回码
     * @param code code
     */
    public void reportCode(int code) {
        BridgeUtils adapter = BridgeUtils.createSized(1);
        adapter.putInt(0,code);
        bridge.call(270025,adapter.build(),Void.class);
    }
}
