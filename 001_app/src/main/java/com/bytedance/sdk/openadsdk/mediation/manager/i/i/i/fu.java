/*
 * Implements the full-screen manager interface as a thin adapter: each method makes a single call
 * on the held Bridge with a fixed code and an argument bundle from BridgeUtils.obtain(0) that has
 * nothing added. List replies are converted element by element into ud or i_2 wrappers, and a null
 * list becomes an empty one. Single Bridge replies are wrapped in i_2, and isReady returns the
 * boolean reply.
 */
package com.bytedance.sdk.openadsdk.mediation.manager.i.i.i;

import bridge.BridgeUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdLoadInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationFullScreenManager;

import java.util.ArrayList;
import java.util.List;

public class fu implements MediationFullScreenManager {
    /**
     * Set once in the constructor and never null, because null is replaced by EMPTY_BRIDGE.
     */
    private final Bridge i;

    public fu(Bridge bridge) {
        this.i = bridge != null ? bridge : BridgeUtils.EMPTY_BRIDGE;
    }

    @Override
    public void destroy() {
        BridgeUtils _bridge = BridgeUtils.obtain(0);
        // Nothing is returned, since the Void reply is dropped.
        i.call(270007, _bridge.build(), Void.class);
    }

    @Override
    public List<MediationAdLoadInfo> getAdLoadInfo() {
        BridgeUtils _bridge = BridgeUtils.obtain(0);
        List<Bridge> _bridges = i.call(270002, _bridge.build(), List.class);
        // Without this guard the loop below would throw on a null reply; instead the method
        // returns an empty list.
        if (_bridges == null) {
            _bridges = new ArrayList<>(0);
        }
        // Each ud wraps one returned Bridge, so the result size equals the reply size, for example
        // 3 Bridges give 3 ud objects.
        List<MediationAdLoadInfo> _infos = new ArrayList<>();
        for (Bridge b : _bridges) {
            _infos.add(new ud(b));
        }
        return _infos;
    }

    @Override
    public MediationAdEcpmInfo getBestEcpm() {
        BridgeUtils _bridge = BridgeUtils.obtain(0);
        // There is no null check here: whatever comes back is handed to i_2.
        return new i_2(i.call(270004, _bridge.build(), Bridge.class));
    }

    @Override
    public List<MediationAdEcpmInfo> getCacheList() {
        BridgeUtils _bridge = BridgeUtils.obtain(0);
        // Null becomes an empty list, so the result is never null.
        List<Bridge> _bridges = i.call(270005, _bridge.build(), List.class);
        if (_bridges == null) {
            _bridges = new ArrayList<>(0);
        }
        List<MediationAdEcpmInfo> _infos = new ArrayList<>();
        for (Bridge b : _bridges) {
            _infos.add(new i_2(b));
        }
        return _infos;
    }

    @Override
    public List<MediationAdEcpmInfo> getMultiBiddingEcpm() {
        BridgeUtils _bridge = BridgeUtils.obtain(0);
        // Same pattern as getCacheList, with code 270003.
        List<Bridge> _bridges = i.call(270003, _bridge.build(), List.class);
        if (_bridges == null) {
            _bridges = new ArrayList<>(0);
        }
        List<MediationAdEcpmInfo> _infos = new ArrayList<>();
        for (Bridge b : _bridges) {
            _infos.add(new i_2(b));
        }
        return _infos;
    }

    @Override
    public MediationAdEcpmInfo getShowEcpm() {
        BridgeUtils _bridge = BridgeUtils.obtain(0);
        // Same pattern as getBestEcpm, with code 270006.
        return new i_2(i.call(270006, _bridge.build(), Bridge.class));
    }

    @Override
    public boolean isReady() {
        BridgeUtils _bridge = BridgeUtils.obtain(0);
        // Passes the bridge's boolean reply through as is.
        return i.call(270001, _bridge.build(), boolean.class);
    }
}
