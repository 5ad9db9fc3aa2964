/*
 * Serves ad metadata over the Bridge protocol by mapping numeric call codes to abstract getters
 * that a subclass implements. Each getter's value is returned with an unchecked cast to the
 * caller's type. The incoming ValueSet is never read. values() lazily builds an empty value set
 * and reuses it.
 */
package com.bytedance.sdk.openadsdk.mediation.ad.bridge2;

import util.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;

import java.util.Map;

public abstract class AdInfoBridge implements Bridge {

    private ValueSet cachedValues;

    @Override
    public <T> T call(int method, ValueSet valueSet, Class<T> returnType) {
        switch (method) {
            case 271035:{
                return (T)this.getAdNetworkName();
            }
            case 271036:{
                return (T)this.getAdSource();
            }
            case 271038:{
                return (T)this.getAdId();
            }
            case 271037:{
                // getAdPrice returns a primitive long, so it is boxed to Long before the unchecked
                // cast to T; if the caller asked for another type, a ClassCastException appears
                // only where the result is assigned.
                return (T)Long.class.cast(this.getAdPrice());
            }
            case 271040:{
                return (T)this.getAdDescription();
            }
            case 271041:{
                return (T)this.getAdTitle();
            }
            case 271039:{
                return (T)this.getExtraInfo();
            }
            case 271042:{
                return (T)this.getExtraObjects();
            }
            case 271047:{
                return (T)this.getAdType();
            }
            // Unrecognized codes yield null instead of an error, so a caller cannot tell an
            // unknown code from a getter that returned null.
            default:return null;
        }
    }

    @Override
    public ValueSet values() {
        // The first call builds the empty set, and later calls return that same instance.
        if(cachedValues != null){
            return cachedValues;
        }
        cachedValues = createDefaultValues();
        return cachedValues;
    }

    private ValueSet createDefaultValues(){
        return BridgeUtils.create().build();
    }

    public abstract String getAdNetworkName();

    public abstract String getAdSource();

    public abstract long getAdPrice();

    public abstract String getAdId();

    public abstract String getAdType();

    public abstract String getAdTitle();

    public abstract String getAdDescription();

    public abstract Map<String, String> getExtraInfo();

    public abstract Map<String, Object> getExtraObjects();
}
