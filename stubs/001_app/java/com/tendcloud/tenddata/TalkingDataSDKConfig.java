// Stand-in for TalkingData's SDK settings (com.tendcloud.tenddata.TalkingDataSDKConfig), a vendor SDK that is not in
// the project. The stand-in SDK collects nothing, so the switches are only accepted.
package com.tendcloud.tenddata;

public class TalkingDataSDKConfig {
    public TalkingDataSDKConfig setIMEIAndMEIDEnabled(boolean enabled) {
        return this;
    }

    public TalkingDataSDKConfig setMACEnabled(boolean enabled) {
        return this;
    }

    public TalkingDataSDKConfig setAppListEnabled(boolean enabled) {
        return this;
    }

    public TalkingDataSDKConfig setLocationEnabled(boolean enabled) {
        return this;
    }
}
