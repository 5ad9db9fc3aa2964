/*
 * Implements the mediation app-info getters by querying a Bridge. Each getter sends an empty value
 * set under its own code and returns the reply as the requested type. Nothing is cached, so every
 * getter call makes a fresh bridge call.
 */
package com.bytedance.sdk.openadsdk.mediation.ad.bridge;

import bridge.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeAdAppInfo;

import java.util.Map;

public class MediationAppInfoBridge extends MediationNativeAdAppInfo {

    /**
     * Never null, because the constructor falls back to BridgeUtils.EMPTY_BRIDGE.
     */
    private final Bridge bridge;

    public MediationAppInfoBridge(Bridge bridge) {
        this.bridge = bridge == null ? BridgeUtils.EMPTY_BRIDGE : bridge;
    }

    @Override
    public Map<String, Object> getAppInfoExtra() {
        BridgeUtils builder = BridgeUtils.create(0);
        // Map.class yields a raw Map, which is returned as Map<String, Object> through an
        // unchecked conversion, so the key and value types are not checked.
        return bridge.call(271042, builder.build(), Map.class);
    }

    @Override
    public String getAppName() {
        BridgeUtils builder = BridgeUtils.create(0);
        return bridge.call(271035, builder.build(), String.class);
    }

    @Override
    public String getAuthorName() {
        BridgeUtils builder = BridgeUtils.create(0);
        return bridge.call(271036, builder.build(), String.class);
    }

    @Override
    public String getFunctionDescUrl() {
        BridgeUtils builder = BridgeUtils.create(0);
        return bridge.call(271047, builder.build(), String.class);
    }

    @Override
    public long getPackageSizeBytes() {
        BridgeUtils builder = BridgeUtils.create(0);
        // long.class makes the result type Long, which is unboxed for the return, so a null reply
        // from the bridge throws a NullPointerException here.
        return bridge.call(271037, builder.build(), long.class);
    }

    @Override
    public Map<String, String> getPermissionsMap() {
        BridgeUtils builder = BridgeUtils.create(0);
        return bridge.call(271039, builder.build(), Map.class);
    }

    @Override
    public String getPermissionsUrl() {
        BridgeUtils builder = BridgeUtils.create(0);
        return bridge.call(271038, builder.build(), String.class);
    }

    @Override
    public String getPrivacyAgreement() {
        BridgeUtils builder = BridgeUtils.create(0);
        return bridge.call(271040, builder.build(), String.class);
    }

    @Override
    public String getVersionName() {
        BridgeUtils builder = BridgeUtils.create(0);
        return bridge.call(271041, builder.build(), String.class);
    }
}
