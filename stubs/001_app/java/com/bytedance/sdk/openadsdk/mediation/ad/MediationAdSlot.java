// Stand-in for the GroMore ad SDK's mediation request settings (com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot),
// a vendor SDK that is not in the project. The stand-in loader answers "no ad", so the settings are only accepted.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot {
    public static class Builder {
        public Builder setExtraObject(String key, Object value) {
            return this;
        }

        public Builder setBidNotify(boolean notify) {
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot();
        }
    }
}
