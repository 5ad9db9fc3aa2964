// Stand-in for the Pangle/GroMore ad SDK's settings (com.bytedance.sdk.openadsdk.TTAdConfig), a vendor SDK that is
// not in the project. The stand-in SDK shows no ads, so the settings are only accepted.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... networkTypes) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder needClearTaskReset(String... activities) {
            return this;
        }

        public Builder asyncInit(boolean async) {
            return this;
        }

        public Builder customController(TTCustomController controller) {
            return this;
        }

        public Builder useMediation(boolean use) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
