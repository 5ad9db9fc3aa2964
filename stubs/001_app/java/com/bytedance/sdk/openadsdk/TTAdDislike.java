// Stand-in for the Pangle ad SDK's dislike menu (com.bytedance.sdk.openadsdk.TTAdDislike), a vendor SDK that is not
// in the project. Only the callback the app hands to a feed ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }
}
