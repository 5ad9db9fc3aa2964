/*
 * Copies the user-info fields of a MediationConfigUserInfoForSegment into a ValueSet under keys
 * 265001 to 265007, which MediationInitSettings reads back. Unlike the other converters, it uses
 * no getters: each field is read once, during this call.
 */
package com.bytedance.sdk.openadsdk.mediation.init.convert;

import util.BridgeUtils;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;

/**
 * 转换策略
 *
 */
public class MediationUserInfoConverter {
    public static final ValueSet toValueSet(MediationConfigUserInfoForSegment mediationConfigUserInfoForSegment) {
        BridgeUtils valueSet = BridgeUtils.create();
        // Null input returns null, so the config converter stores null under its user-info key.
        if (mediationConfigUserInfoForSegment == null)return null;
        valueSet.putObject(265007,mediationConfigUserInfoForSegment.getCustomInfos());
        valueSet.putString(265001,mediationConfigUserInfoForSegment.getUserId());
        valueSet.putString(265002,mediationConfigUserInfoForSegment.getChannel());
        valueSet.putString(265003,mediationConfigUserInfoForSegment.getSubChannel());
        // Age is stored as an int, and the reader uses intValue for this key.
        valueSet.putInt(265004,mediationConfigUserInfoForSegment.getAge());
        valueSet.putString(265005,mediationConfigUserInfoForSegment.getGender());
        valueSet.putString(265006,mediationConfigUserInfoForSegment.getUserValueGroup());
        return valueSet.build();
    }
}
