// Stand-in for the GroMore ad SDK's render listener
// (com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener), a vendor SDK that is not in the project.
// With no ad there is nothing to render, so nothing calls it.
package com.bytedance.sdk.openadsdk.mediation.ad;

import android.view.View;

public interface MediationExpressRenderListener {
    void onRenderSuccess(View view, float width, float height, boolean isExpress);

    void onRenderFail(View view, String msg, int code);

    void onAdShow();

    void onAdClick();
}
