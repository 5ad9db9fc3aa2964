/*
 * Dispatches express-ad event calls arriving on the Bridge interface to an AdInteractionListener.
 * It decodes the same codes and slots as ExpressAdBridge. It also handles code 151105, which
 * DismissEventSender sends with no arguments, by calling onAdDismiss. Unrecognised codes are
 * ignored, and every call returns null.
 */
package com.bytedance.sdk.openadsdk.lx.express.listener;

import bridge.BridgeUtils;

import android.view.View;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

/**
 * 广告交互 Bridge
 */
public class InteractionAdBridge implements Bridge {
    private final TTNativeExpressAd.AdInteractionListener listener;
    /**
     * Set once to the empty value set and returned by values(). The call parameter of the same
     * name shadows it.
     */
    private ValueSet valueSet;

    public InteractionAdBridge(TTNativeExpressAd.AdInteractionListener listener) {
        this.listener = listener;
        this .valueSet = BridgeUtils.EMPTY_VALUE_SET;
    }

    @Override
    public <T> T call(int i, ValueSet valueSet, Class<T> cls) {
        // A null listener drops every event, dismiss included, before any slot is read.
        if (listener == null) return null;
        switch (i) {
            case 151101: {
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
                float width = valueSet.floatValue(1);
                float height = valueSet.floatValue(2);
                listener.onRenderSuccess(view, width, height);
            }
            break;
            case 151105: {
                // No slots are read, because the dismiss event carries an empty value set.
                listener.onAdDismiss();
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
