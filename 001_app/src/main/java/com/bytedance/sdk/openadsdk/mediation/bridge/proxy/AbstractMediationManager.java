/*
 * Adapts the generic Bridge call(type, values, cls) entry point to a typed set of abstract
 * mediation-manager operations: configuration (app id, network and init settings, permissions,
 * mode, local extras), startup, ad initialisation and loading, registration and service calls.
 * call() reads positional arguments from the ValueSet by index, wraps raw ValueSet or Bridge
 * arguments in the typed helper classes, and dispatches on the type code. Only the registration,
 * service and extras codes return a value; every other code, and any unknown code, yields null.
 * values() builds one ValueSet on first use and reuses it.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge.proxy;

import bridge.BridgeUtils;

import android.app.Activity;
import android.content.Context;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.core.proxy.model.MediationNetworkSettings;
import com.bytedance.sdk.openadsdk.mediation.bridge.proxy.wrapper.MediationAdSlotRequest;
import com.bytedance.sdk.openadsdk.mediation.bridge.proxy.wrapper.MediationRegisterInfo;
import com.bytedance.sdk.openadsdk.mediation.bridge.proxy.wrapper.MediationSplashRequest;
import com.bytedance.sdk.openadsdk.mediation.init.bridge.proxy.wrapper.MediationInitSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractMediationManager implements Bridge {

    private ValueSet cachedValues;

    private ValueSet createValues() {
        final BridgeUtils builder = BridgeUtils.builder();
        return builder.build();
    }

    public AbstractMediationManager() {}

    @Override
    public <T> T call(int type, ValueSet values, Class<T> cls) {
        switch (type) {
            case 270015: {
                // Index 0 carries the app id string.
                setAppId((String) values.objectValue(0, String.class));
                break;
            }
            case 270016: {
                final ValueSet settingValues = values.objectValue(0, ValueSet.class);
                // The raw settings ValueSet at index 0 is wrapped before it reaches the subclass,
                // so implementations only see the typed settings object.
                updateNetworkConfig(new MediationNetworkSettings(settingValues));
                break;
            }
            case 270014: {
                final ValueSet settingValues = values.objectValue(0, ValueSet.class);
                updateInitConfig(new MediationInitSettings(settingValues));
                break;
            }
            case 270018: {
                // Context at index 0 and the permission codes as an int array at index 1.
                setPermissions(values.objectValue(0, Context.class), values.objectValue(1, int[].class));
                break;
            }
            case 270017: {
                startSdk((Context) values.objectValue(0, Context.class));
                break;
            }
            case 271050: {
                // The map is taken as-is from index 0, with no check of its key or value types.
                final Map<String, Object> extras = values.objectValue(0, Map.class);
                setLocalExtras(extras);
                break;
            }
            case 270013: {
                final Activity context = values.objectValue(0, Activity.class);
                final List<Bridge> slots = values.objectValue(1, List.class);
                // A missing slot list is treated as empty, so initAds always gets a non-null list;
                // each Bridge is wrapped in a MediationSlotItem, which itself swaps a null element
                // for the empty bridge. Indices 2 and 3 carry requestAgent and expireTime, and
                // index 4 the listener.
                final List<Bridge> slotsTemp = slots != null ? slots : new ArrayList<>(0);
                final List<MediationSlotItem> ss = new ArrayList<>();
                for (Bridge bridge : slotsTemp) {
                    ss.add(new MediationSlotItem(bridge));
                }
                initAds(context, ss, values.intValue(2), values.intValue(3), values.objectValue(4, Bridge.class));
                break;
            }
            case 270019: {
                setMode(values.intValue(0));
                break;
            }
            case 270021: {
                final Context context = (Context) values.objectValue(0, Context.class);
                final ValueSet slotValues = (ValueSet) values.objectValue(1, ValueSet.class);
                // Arguments are positional: index 0 context, 1 slot values, 2 request bridge, 3
                // listener. The listener is read first, but all four are in hand before loadAd
                // runs.
                final Bridge listener = (Bridge) values.objectValue(3, Bridge.class);
                loadAd(context, new AdSlotParams(slotValues),
                        new MediationAdSlotRequest((Bridge) values.objectValue(2, Bridge.class)),
                        listener);
                break;
            }
            case 270022: {
                final Context context = (Context) values.objectValue(0, Context.class);
                final ValueSet slotValues = (ValueSet) values.objectValue(1, ValueSet.class);
                // Same argument layout as the plain ad load, but the request bridge is wrapped as
                // a splash request and routed to loadSplashAd.
                final Bridge listener = (Bridge) values.objectValue(3, Bridge.class);
                loadSplashAd(context, new AdSlotParams(slotValues),
                        new MediationSplashRequest((Bridge) values.objectValue(2, Bridge.class)),
                        listener);
                break;
            }
            case 270020: {
                // The int from registerInfo is boxed and returned as T without a check against
                // cls, so only a caller assigning it to Integer or a supertype avoids a
                // ClassCastException.
                return (T) Integer.class.cast(registerInfo(new MediationRegisterInfo((Bridge) values.objectValue(0, Bridge.class))));
            }
            case 271043: {
                // Index 0 selects the service by number and index 1 carries its parameters;
                // whatever invokeService returns goes back without a type check.
                return (T) invokeService(values.intValue(0), values.objectValue(1, ValueSet.class));
            }
            case 270024: {
                return (T) getExtras();
            }
        }
        return null;
    }

    @Override
    public ValueSet values() {
        // Built on the first request and reused for all later calls.
        if (cachedValues != null) return cachedValues;
        return cachedValues = createValues();
    }

    public abstract void startSdk(Context context);

    /**
     * 设置AppId
     */
    public abstract void setAppId(String appId);

    /**
     * 更新网络配置
     */
    public abstract void updateNetworkConfig(MediationNetworkSettings settings);

    /**
     * 更新初始化配置
     */
    public abstract void updateInitConfig(MediationInitSettings settings);

    public abstract void setPermissions(Context context, int[] permissions);

    /**
     * 初始化广告数据
     */
    public abstract void initAds(Activity context, List<MediationSlotItem> slots, int requestAgent, int expireTime,
                                 Bridge listener);

    /**
     * Returned unchanged by call for code 270024.
     */
    public abstract Map<String, Object> getExtras();

    /**
     * 模式
     */
    public abstract void setMode(int mode);

    public abstract void loadAd(Context context, AdSlotParams slot, MediationAdSlotRequest request, Bridge listener);

    public abstract void loadSplashAd(Context context, AdSlotParams slot, MediationSplashRequest request, Bridge listener);

    public abstract void setLocalExtras(Map<String, Object> extras);

    /**
     * 注册信息
     */
    public abstract int registerInfo(MediationRegisterInfo info);

    /**
     * 调用服务
     */
    public abstract Object invokeService(int serviceName, ValueSet parameters);

}
