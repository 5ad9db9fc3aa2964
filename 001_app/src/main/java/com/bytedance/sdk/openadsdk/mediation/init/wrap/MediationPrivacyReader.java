/*
 * Read-only view over the privacy ValueSet written by MediationPrivacyConverter, reading two lists
 * and three flags by the same keys 262114 to 262118.
 */
package com.bytedance.sdk.openadsdk.mediation.init.wrap;

import util.BridgeUtils;

import com.bykv.vk.openvk.api.proto.ValueSet;

import java.util.List;

/**
 * 隐私接口包装类
 *
 */
public class MediationPrivacyReader {

    public final ValueSet values;

    public MediationPrivacyReader(ValueSet valueSet) {
        // A null set is swapped for the shared empty set, so no getter has to check for null.
        this.values = valueSet != null ? valueSet : BridgeUtils.EMPTY_VALUES;
    }

    public boolean isCanUseOaid() {
        return values.booleanValue(262116);
    }

    public boolean isLimitPersonalAds() {
        return values.booleanValue(262117);
    }

    public List<String> getCustomAppList() {
        return values.objectValue(262114,List.class);
    }

    public boolean isProgrammaticRecommend() {
        return values.booleanValue(262118);
    }

    public List<String> getCustomDevImeis() {
        return values.objectValue(262115,List.class);
    }
}
