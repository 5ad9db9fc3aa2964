/*
 * Publishes ad counters and view metrics through the Bridge protocol. Call codes 271021 to 271033
 * each select one int-valued abstract getter and return its value boxed as an Integer. Code 271034
 * returns the subclass's custom metrics map. The ValueSet argument is never read, so each query
 * only reads subclass state. values() carries no data; it returns an empty set that is created on
 * first use and reused afterward.
 */
package com.bytedance.sdk.openadsdk.mediation.ad.bridge2;

import util.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;

import java.util.Map;

public abstract class AdMetricsBridge implements Bridge {

    private ValueSet cachedValues;

    @Override
    public <T> T call(int method, ValueSet valueSet, Class<T> returnType) {
        switch (method) {
            case 271021:{
                // Integer.class.cast receives the int already autoboxed, so the result is an
                // Integer whatever returnType says; for example, a show count of 3 comes back as
                // Integer 3. The same holds for every int getter below.
                return (T)Integer.class.cast(this.getShowCount());
            }
            case 271022:{
                return (T)Integer.class.cast(this.getClickCount());
            }
            case 271023:{
                return (T)Integer.class.cast(this.getPlayCount());
            }
            case 271024:{
                return (T)Integer.class.cast(this.getCloseCount());
            }
            case 271025:{
                return (T)Integer.class.cast(this.getSkipCount());
            }
            case 271026:{
                return (T)Integer.class.cast(this.getErrorCount());
            }
            case 271027:{
                return (T)Integer.class.cast(this.getRewardCount());
            }
            case 271028:{
                return (T)Integer.class.cast(this.getRenderCount());
            }
            case 271029:{
                return (T)Integer.class.cast(this.getDurationSeconds());
            }
            case 271030:{
                return (T)Integer.class.cast(this.getProgressPercent());
            }
            case 271031:{
                return (T)Integer.class.cast(this.getViewWidth());
            }
            case 271032:{
                return (T)Integer.class.cast(this.getViewHeight());
            }
            case 271033:{
                return (T)Integer.class.cast(this.getDisplayCount());
            }
            case 271034:{
                // The map goes out without a copy, so the caller gets the very instance the
                // subclass returns, or null if the subclass returns null.
                return (T)this.getCustomMetrics();
            }
            // The cases cover every code from 271021 to 271034 without gaps; any other code
            // returns null.
            default:return null;
        }

    }

    @Override
    public ValueSet values() {
        if(cachedValues != null){
            return cachedValues;
        }
        // It is built only once, so every later values() call returns the identical empty set.
        cachedValues = createDefaultValues();
        return cachedValues;
    }

    private ValueSet createDefaultValues(){
        return BridgeUtils.create().build();
    }



    public abstract int getErrorCount();

    public abstract int getViewHeight();

    public abstract int getPlayCount();

    public abstract int getCloseCount();

    public abstract int getRewardCount();

    public abstract int getShowCount();

    public abstract int getProgressPercent();

    public abstract int getSkipCount();

    public abstract int getViewWidth();

    public abstract int getDurationSeconds();

    public abstract Map<String, Integer> getCustomMetrics();

    public abstract int getClickCount();

    public abstract int getRenderCount();

    public abstract int getDisplayCount();

}
