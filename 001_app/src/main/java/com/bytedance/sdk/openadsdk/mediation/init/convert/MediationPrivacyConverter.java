/*
 * Packs an IMediationPrivacyConfig into a ValueSet under keys 262114 to 262118, the same keys
 * MediationPrivacyReader reads. All five entries are ValueGetter objects, so each privacy method
 * is called when that getter's get() runs rather than during this conversion.
 */
package com.bytedance.sdk.openadsdk.mediation.init.convert;

import util.BridgeUtils;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;

/**
 * 转换器
 *
 */
public class MediationPrivacyConverter {
    public static final ValueSet toValueSet(IMediationPrivacyConfig mediationPrivacyConfig) {
        BridgeUtils valueSet = BridgeUtils.create();
        // A null config returns null instead of an empty set, so callers must check the result.
        if (mediationPrivacyConfig == null) return null;

        valueSet.putObject(262114, new ValueSet.ValueGetter() {
            @Override
            public Object get() {
                return mediationPrivacyConfig.getCustomAppList();
            }
        });

        valueSet.putObject(262115, new ValueSet.ValueGetter() {
            @Override
            public Object get() {
                return mediationPrivacyConfig.getCustomDevImeis();
            }
        });

        valueSet.putObject(262116, new ValueSet.ValueGetter() {
            @Override
            public Object get() {
                return mediationPrivacyConfig.isCanUseOaid();
            }
        });

        valueSet.putObject(262117, new ValueSet.ValueGetter() {
            @Override
            public Object get() {
                return mediationPrivacyConfig.isLimitPersonalAds();
            }
        });
        valueSet.putObject(262118, new ValueSet.ValueGetter() {
            @Override
            public Object get() {
                return mediationPrivacyConfig.isProgrammaticRecommend();
            }
        });
        // The five getters keep a reference to the config object, which has to remain usable while
        // the set is read.
        return valueSet.build();
    }
}
