// Stand-in for the Pangle ad SDK's request purpose (com.bytedance.sdk.openadsdk.TTAdLoadType), a vendor SDK that is
// not in the project.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
