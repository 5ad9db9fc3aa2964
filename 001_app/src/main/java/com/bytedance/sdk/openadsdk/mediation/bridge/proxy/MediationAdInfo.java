/*
 * Read-only view of an ad's state held behind a Bridge: each getter issues one call with its own
 * type code and an empty argument set, and returns whatever the bridge produces as the requested
 * class. The two nested-ad accessors pass null arguments instead, and wrap a non-null returned
 * Bridge in a typed wrapper, returning null otherwise. A null bridge given to the constructor is
 * replaced by BridgeUtils.EMPTY_BRIDGE.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge.proxy;

import bridge.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.mediation.ad.bridge.proxy.wrapper.MediationAdNetworkInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.bridge.proxy.wrapper.MediationNetworkAd;

import java.util.Map;

public class MediationAdInfo {

    private final Bridge bridge;

    public MediationAdInfo(Bridge bridge) {
        this.bridge = bridge != null ? bridge : BridgeUtils.EMPTY_BRIDGE;
    }

    public boolean isValid() {
        final BridgeUtils builder = BridgeUtils.withCapacity(0);
        // The answer is unboxed into a primitive, so a null answer from the bridge throws
        // NullPointerException here, as in every other boolean, float and int getter of this
        // class.
        return bridge.call(266001, builder.build(), boolean.class);
    }

    public boolean isClickable() {
        final BridgeUtils builder = BridgeUtils.withCapacity(0);
        return bridge.call(266002, builder.build(), boolean.class);
    }

    public boolean isBidding() {
        final BridgeUtils builder = BridgeUtils.withCapacity(0);
        return bridge.call(266003, builder.build(), boolean.class);
    }

    public float getMinPrice() {
        final BridgeUtils builder = BridgeUtils.withCapacity(0);
        return bridge.call(266004, builder.build(), float.class);
    }

    public boolean isSkipped() {
        final BridgeUtils builder = BridgeUtils.withCapacity(0);
        return bridge.call(266005, builder.build(), boolean.class);
    }

    public Map<String, Object> getExtraInfo() {
        final BridgeUtils builder = BridgeUtils.withCapacity(0);
        // The map is returned exactly as the bridge hands it back, with no check of its contents.
        return bridge.call(266006, builder.build(), Map.class);
    }

    public boolean isMuted() {
        final BridgeUtils builder = BridgeUtils.withCapacity(0);
        return bridge.call(266007, builder.build(), boolean.class);
    }

    public String getName() {
        final BridgeUtils builder = BridgeUtils.withCapacity(0);
        return bridge.call(266008, builder.build(), String.class);
    }

    public boolean isLoaded() {
        final BridgeUtils builder = BridgeUtils.withCapacity(0);
        return bridge.call(266009, builder.build(), boolean.class);
    }

    public float getScore() {
        final BridgeUtils builder = BridgeUtils.withCapacity(0);
        return bridge.call(266010, builder.build(), float.class);
    }

    public float getRatio() {
        final BridgeUtils builder = BridgeUtils.withCapacity(0);
        return bridge.call(266011, builder.build(), float.class);
    }

    public MediationNetworkAd getMediationAd() {
        // Unlike the plain getters, this passes a null argument set rather than an empty one.
        final Bridge b = bridge.call(266101, null, Bridge.class);
        return b != null ? new MediationNetworkAd(b) : null;
    }

    public MediationAdNetworkInfo getNetworkAd() {
        final Bridge b = bridge.call(266102, null, Bridge.class);
        return b != null ? new MediationAdNetworkInfo(b) : null;
    }

    public String getRequestId() {
        final BridgeUtils builder = BridgeUtils.withCapacity(0);
        return bridge.call(266103, builder.build(), String.class);
    }

    public int getErrorCode() {
        final BridgeUtils builder = BridgeUtils.withCapacity(0);
        // The error code goes through the same unboxing, so a missing answer fails instead of
        // reading as zero.
        return bridge.call(266104, builder.build(), int.class);
    }

}
