/*
 * Exposes an ad's dislike feature through the generic Bridge interface by mapping call codes to
 * two abstract actions that a subclass implements. Code 270032 shows the dislike dialog. Code
 * 270033 takes the caller's callback Bridge from slot 0, wraps it in a
 * MediationDislikeCallbackProxy, and then hands it to the subclass. values() builds an empty value
 * set once and caches it.
 */
package com.bytedance.sdk.openadsdk.mediation.ad.bridge2;

import util.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.ad.bridge.remote.proxy.MediationDislikeCallbackProxy;

public abstract class AdDislikeBridge implements Bridge {

    private ValueSet cachedValues;

    @Override
    public <T> T call(int method, ValueSet valueSet, Class<T> returnType) {
        switch (method) {
            case 270032: {
                this.showDislikeDialog();
                break;
            }
            case 270033: {
                this.setDislikeCallback(new MediationDislikeCallbackProxy(valueSet.objectValue(0, Bridge.class)));
                break;
            }
            default:break;
        }
        // Both actions and any unknown code return null, so the caller never gets a result back
        // from this dispatcher.
        return null;
    }

    @Override
    public ValueSet values() {
        if(cachedValues != null){
            return cachedValues;
        }
        cachedValues = createDefaultValues();
        return cachedValues;
    }

    private ValueSet createDefaultValues(){
        return BridgeUtils.create().build();
    }

    public abstract void showDislikeDialog();


    public abstract void setDislikeCallback(MediationDislikeCallbackProxy dislikeCallback);
}
