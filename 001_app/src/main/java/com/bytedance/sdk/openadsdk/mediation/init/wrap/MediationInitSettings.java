/*
 * Read-only view over the user-info ValueSet built by MediationUserInfoConverter, reading keys
 * 265001 to 265007 with matching typed lookups. MediationConfigReader creates it from the nested
 * set at key 264103.
 */
package com.bytedance.sdk.openadsdk.mediation.init.wrap;

import util.BridgeUtils;

import com.bykv.vk.openvk.api.proto.ValueSet;

import java.util.Map;

/**
 * 配置类
 *
 */
public class MediationInitSettings {
    public final ValueSet values;
    public MediationInitSettings(ValueSet valueSet) {
        // A null set falls back to the shared empty set, as in the other readers.
        this.values = valueSet != null ? valueSet : BridgeUtils.EMPTY_VALUES;
    }

    public String getUserId() {
        return values.objectValue(265001,String.class);
    }

    public String getChannel() {
        return values.objectValue(265002,String.class);
    }

    public String getSubChannel() {
        return values.objectValue(265003,String.class);
    }

    public int getAge() {
        return values.intValue(265004);
    }

    public String getGender() {
        return values.objectValue(265005,String.class);
    }

    public String getUserValueGroup() {
        return values.objectValue(265006,String.class);
    }

    public Map<String,String> getCustomInfos() {
        return values.objectValue(265007,Map.class);
    }
}
