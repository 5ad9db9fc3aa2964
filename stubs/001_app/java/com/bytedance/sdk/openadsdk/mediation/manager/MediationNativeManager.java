// Stand-in for the GroMore ad SDK's feed-ad state (com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager),
// a vendor SDK that is not in the project.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationNativeManager {
    boolean isReady();
}
