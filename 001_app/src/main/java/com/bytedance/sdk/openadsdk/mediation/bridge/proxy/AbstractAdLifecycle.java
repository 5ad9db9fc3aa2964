/*
 * Receives lifecycle commands through the generic Bridge call entry point and turns each numeric
 * command code into a call to an abstract handler, so subclasses only implement onEvent, stop and
 * restart. values() builds its ValueSet once and hands back the same instance afterwards.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge.proxy;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;

import bridge.BridgeUtils;

public abstract class AbstractAdLifecycle implements Bridge {

    private ValueSet cachedValues;

    private ValueSet createValues() {
        final BridgeUtils builder = BridgeUtils.builder();
        return builder.build();
    }

    public abstract void onEvent(int event, String msg);

    @Override
    public <T> T call(int type, ValueSet values, Class<T> cls) {
        // Unknown type codes are ignored, and every code returns null, so callers never get a
        // result back.
        switch (type) {
            case 268013: {
                // The event arrives positionally: index 0 holds the int event code and index 1 the
                // message string.
                onEvent(values.intValue(0), values.objectValue(1, String.class));
                break;
            }
            case 268014: {
                stop();
                break;
            }
            case 268015: {
                restart();
                break;
            }
        }
        return null;
    }

    @Override
    public ValueSet values() {
        if (cachedValues != null) return cachedValues;
        return cachedValues = createValues();
    }

    /**
     * 停止
     */
    public abstract void stop();

    /**
     * 重启
     */
    public abstract void restart();
}
