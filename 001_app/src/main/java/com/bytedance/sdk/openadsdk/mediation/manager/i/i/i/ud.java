/*
 * Presents a Bridge as a MediationAdLoadInfo by reading each property from the bridge's values()
 * under a fixed key from 271001 to 271005. Nothing is cached, so every getter reads the bridge
 * again.
 */
package com.bytedance.sdk.openadsdk.mediation.manager.i.i.i;

import bridge.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdLoadInfo;

public class ud implements MediationAdLoadInfo {
    private final Bridge i;

    public ud(Bridge bridge) {
        // Null falls back to EMPTY_BRIDGE, so the getters never call values() on null.
        this.i = bridge != null ? bridge : BridgeUtils.EMPTY_BRIDGE;
    }

    @Override
    public String getAdType() {
        return i.values().objectValue(271003, String.class);
    }

    @Override
    public String getAdnName() {
        return i.values().objectValue(271002, String.class);
    }

    @Override
    public int getErrCode() {
        // Read with intValue instead of objectValue, so the result is a primitive int.
        return i.values().intValue(271004);
    }

    @Override
    public String getErrMsg() {
        return i.values().objectValue(271005, String.class);
    }

    @Override
    public String getMediationRit() {
        return i.values().objectValue(271001, String.class);
    }
}
