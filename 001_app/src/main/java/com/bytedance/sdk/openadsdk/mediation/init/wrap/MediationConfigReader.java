/*
 * Read-only view over a config ValueSet that looks each field up by the same keys 264101 to 264111
 * that MediationConfigConverter writes. Nothing is cached: every getter queries the set anew on
 * each call.
 */
package com.bytedance.sdk.openadsdk.mediation.init.wrap;

import util.BridgeUtils;

import com.bykv.vk.openvk.api.proto.ValueSet;

import java.util.Map;

import org.json.JSONObject;

/**
 * 配置项包装类
 *
 */
public class MediationConfigReader {
    public final ValueSet values;

    public MediationConfigReader(ValueSet valueSet) {
        // A null set is replaced by the shared empty set, so the getters never dereference null.
        this.values = valueSet != null ? valueSet : BridgeUtils.EMPTY_VALUES;
    }
    public String getPublisherDid() {
        return values.objectValue(264101,String.class);
    }

    public boolean isOpenAdnTest() {
        return values.booleanValue(264102);
    }

    public MediationInitSettings getMediationConfigUserInfoForSegment() {
        ValueSet valueSet = values.objectValue(264103,ValueSet.class);
        // The nested set at 264103 is wrapped in MediationInitSettings only when present; a
        // missing entry gives null rather than a wrapper over empty values.
        return valueSet != null ? new MediationInitSettings(valueSet) : null;
    }

    public Map<String,Object> getLocalExtra() {
        return values.objectValue(264104,Map.class);
    }

    public boolean isHttps() {
        return values.booleanValue(264105);
    }

    public JSONObject getCustomLocalConfig() {
        return values.objectValue(264106,JSONObject.class);
    }

    public String getOpensdkVer() {
        return values.objectValue(264107,String.class);
    }

    public boolean isWxInstalled() {
        return values.booleanValue(264108);
    }

    public boolean isSupportH265() {
        return values.booleanValue(264109);
    }

    public boolean isSupportSplashZoomout() {
        return values.booleanValue(264110);
    }

    public String getWxAppId() {
        return values.objectValue(264111,String.class);
    }
}
