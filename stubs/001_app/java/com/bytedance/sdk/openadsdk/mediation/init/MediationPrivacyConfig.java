// Stand-in for the GroMore ad SDK's privacy settings base (com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig),
// a vendor SDK that is not in the project. The app overrides what it wants to limit.
package com.bytedance.sdk.openadsdk.mediation.init;

public abstract class MediationPrivacyConfig implements IMediationPrivacyConfig {
    @Override
    public boolean isLimitPersonalAds() {
        return false;
    }
}
