// Stand-in for the Pangle/GroMore ad SDK's privacy switches (com.bytedance.sdk.openadsdk.TTCustomController), a vendor
// SDK that is not in the project. The app overrides the switches it cares about; the stand-in SDK reads none of them.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;

public abstract class TTCustomController {
    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    public IMediationPrivacyConfig getMediationPrivacyConfig() {
        return null;
    }
}
