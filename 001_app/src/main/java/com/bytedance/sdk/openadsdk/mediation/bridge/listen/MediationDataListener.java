/*
 * Abstract Bridge endpoint: call() reads a String key at position 0 and a Bridge at position 1,
 * wraps that Bridge in a BridgeDataCallback and hands both to onRegister. values() returns an
 * empty set, built on first use and cached.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge.listen;

import util.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.callback.bridge.send.BridgeDataCallback;

/**
 * 插件给内核的数据回传
 *
 */
abstract public class MediationDataListener implements Bridge {
    @Override
    public ValueSet values() {
        if (cachedValues != null) {
            return cachedValues;
        }
        cachedValues = defaultValues();
        return cachedValues;
    }

    @Override
    public <T> T call(int type, ValueSet args, Class<T> clazz) {
        // Only type 270031 triggers onRegister; any other type is ignored, and null is returned on
        // every path whatever clazz asks for.
        if (type == 270031) {
            String key = args.objectValue(0, String.class);
            BridgeDataCallback callback = new BridgeDataCallback(args.objectValue(1, Bridge.class));

            onRegister(key,callback);
        }
        return null;
    }

    private ValueSet cachedValues;
    private ValueSet defaultValues() {
        return BridgeUtils.create().build();
    }

    public abstract void onRegister(String key, BridgeDataCallback callback);
}
