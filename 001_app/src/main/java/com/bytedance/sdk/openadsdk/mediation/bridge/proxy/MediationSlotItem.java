/*
 * Reads one mediation slot entry through a Bridge; AbstractMediationManager wraps each element of
 * the initAds slot list in this class. Each getter sends its own code with an empty argument set.
 * getSlot wraps the returned ValueSet in AdSlotParams, which turns a null answer into the empty
 * value set.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge.proxy;

import bridge.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;

import java.util.List;

public class MediationSlotItem {

    private Bridge bridge;

    public MediationSlotItem(Bridge bridge) {
    	this.bridge = bridge != null ? bridge : BridgeUtils.EMPTY_BRIDGE;
    }
    
    public List<String> getTags() {
        final BridgeUtils builder = BridgeUtils.withCapacity(0);
        return bridge.call(271046, builder.build(), List.class);
    }

    public int getPriority() {
        final BridgeUtils builder = BridgeUtils.withCapacity(0);
        // The priority is unboxed from the bridge's answer, so a null answer throws
        // NullPointerException.
        return bridge.call(271044, builder.build(), int.class);
    }

    public AdSlotParams getSlot() {
        final BridgeUtils builder = BridgeUtils.withCapacity(0);
        return new AdSlotParams(bridge.call(271045, builder.build(), ValueSet.class));
    }

}
