/*
 * Packs an IMediationConfig into a ValueSet keyed 264101 to 264111, the same keys
 * MediationConfigReader reads back. Ten entries are ValueGetter objects, whose get() calls the
 * matching config method each time it runs instead of during this conversion. The user-info entry
 * at 264103 is the exception: it is converted right away through MediationUserInfoConverter.
 */
package com.bytedance.sdk.openadsdk.mediation.init.convert;

import util.BridgeUtils;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationConfig;

/**
 * 转换策略
 *
 */
public class MediationConfigConverter {
    public static final ValueSet toValueSet(IMediationConfig mediationConfig) {
        BridgeUtils valueSet = BridgeUtils.create();
        // A null config yields null rather than an empty value set, so callers must check the
        // result.
        if (mediationConfig == null) return null;

        valueSet.putObject(264101, new ValueSet.ValueGetter() {
            @Override
            public Object get() {
                return mediationConfig.getPublisherDid();
            }
        });

        valueSet.putObject(264102, new ValueSet.ValueGetter() {
            @Override
            public Object get() {
                return mediationConfig.isOpenAdnTest();
            }
        });

        // Converted eagerly. The nested ValueSet reflects the user info as it was at this call,
        // and a null user-info object stores null under 264103, which the reader turns into a null
        // MediationInitSettings.
        valueSet.putObject(264103, mediationConfig.getMediationConfigUserInfoForSegment() != null ?
                MediationUserInfoConverter.toValueSet(mediationConfig.getMediationConfigUserInfoForSegment()) : null);

        valueSet.putObject(264104, new ValueSet.ValueGetter() {
            @Override
            public Object get() {
                return mediationConfig.getLocalExtra();

            }
        });

        valueSet.putObject(264105, new ValueSet.ValueGetter() {
            @Override
            public Object get() {
                return mediationConfig.getHttps();
            }
        });

        valueSet.putObject(264106, new ValueSet.ValueGetter() {
            @Override
            public Object get() {
                return mediationConfig.getCustomLocalConfig();
            }
        });

        valueSet.putObject(264107, new ValueSet.ValueGetter() {
            @Override
            public Object get() {
                return mediationConfig.getOpensdkVer();
            }
        });

        valueSet.putObject(264108, new ValueSet.ValueGetter() {
            @Override
            public Object get() {
                return mediationConfig.isWxInstalled();
            }
        });

        valueSet.putObject(264109, new ValueSet.ValueGetter() {
            @Override
            public Object get() {
                return mediationConfig.isSupportH265();
            }
        });

        valueSet.putObject(264110, new ValueSet.ValueGetter() {
            @Override
            public Object get() {
                return mediationConfig.isSupportSplashZoomout();
            }
        });

        valueSet.putObject(264111, new ValueSet.ValueGetter() {
            @Override
            public Object get() {
                return mediationConfig.wxAppId();
            }
        });
        // The getters capture mediationConfig itself, so that object has to stay usable for as
        // long as these values are read.
        return valueSet.build();
    }
}
