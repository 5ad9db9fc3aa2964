// Stand-in for the GroMore ad SDK's privacy settings (com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig),
// a vendor SDK that is not in the project.
package com.bytedance.sdk.openadsdk.mediation.init;

public interface IMediationPrivacyConfig {
    boolean isLimitPersonalAds();
}
