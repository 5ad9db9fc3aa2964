/*
 * Receives express-ad event calls on the Bridge interface and dispatches them by code to an
 * ExpressAdInteractionListener, unpacking arguments from the slots the sender filled. It handles
 * click, show, render failure and render success, and ignores any other code, including the
 * dismiss code.
 */
package com.bytedance.sdk.openadsdk.lx.express.listener;

import bridge.BridgeUtils;

import android.view.View;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class ExpressAdBridge implements Bridge {
    private final TTNativeExpressAd.ExpressAdInteractionListener listener;
    /**
     * Holds only the empty value set, which values() returns.
     */
    private ValueSet valueSet;

    public ExpressAdBridge(TTNativeExpressAd.ExpressAdInteractionListener listener) {
        this.listener = listener;
        this .valueSet = BridgeUtils.EMPTY_VALUE_SET;
    }

    @Override
    public <T> T call(int i, ValueSet valueSet, Class<T> cls) {
        // With no listener every event is dropped. Every path returns null, whatever class is
        // requested.
        if (listener == null) return null;
        switch (i) {
            case 151101: {
                // Here valueSet is the call's parameter, which shadows the field of the same name.
                View view = valueSet.objectValue(0, View.class);
                int type = valueSet.intValue(1);
                listener.onAdClicked(view, type);
            }
            break;
            case 151102: {
                View view = valueSet.objectValue(0, View.class);
                int type = valueSet.intValue(1);
                listener.onAdShow(view, type);
            }
            break;
            case 151103: {
                View view = valueSet.objectValue(0, View.class);
                String msg = valueSet.objectValue(1, String.class);
                int code = valueSet.intValue(2);
                listener.onRenderFail(view, msg, code);
            }
            break;
            case 151104: {
                final View view = valueSet.objectValue(
                        0, View.class);
                // Width and height come from float slots 1 and 2, matching renderSuccess in the
                // sender.
                float width = valueSet.floatValue(1);
                float height = valueSet.floatValue(2);
                listener.onRenderSuccess(view, width, height);
            }
            break;
        }
        return null;
    }

    @Override
    public ValueSet values() {
        return valueSet;
    }
}
