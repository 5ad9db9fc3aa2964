// Stand-in for the Pangle ad SDK's manager (com.bytedance.sdk.openadsdk.TTAdManager), a vendor SDK that is not in the
// project. It hands out the stand-in loader.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
