/*
 * Adapts an ad that can only be reached through numeric Bridge.call ids to the AdCallback
 * contract, and itself acts as a Bridge so the other side can call back. The constructor first
 * registers this wrapper with the wrapped bridge, then turns the bridge's status code into a load
 * status and copies price, media id and, depending on the model's bidding flags, ecpm or bid info.
 * Outgoing reads and notifications build their arguments with BridgeUtils and pass them to
 * bridge.call. When the slot context is async, reads run as ThreadUtils tasks waited on for at
 * most 500 ms and notifications are handed to ThreadUtils; otherwise both run on the caller's
 * thread. Incoming ids 60009, 60004 and 60006 are forwarded to realAd as show, click and
 * completion.
 */
package com.bytedance.msdk.core.bridge.adapter.custom.ad.wrapper;

import valueset.BridgeUtils;

import android.view.View;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.Caller;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.msdk.api.format.custom.listener.RealAdWrapper;
import com.bytedance.msdk.base.AdCallback;
import com.bytedance.msdk.common.thread.ThreadUtils;
import com.bytedance.msdk.core.bridge.adapter.custom.AdContext;
import com.bytedance.msdk.core.model.AdModel;
import com.bytedance.msdk.core.report.AdEventReporter;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 将 Bridge 形式的广告实例封装为 AdCallback，并响应来自 Bridge 的回调
 */
public class AdBridgeWrapper extends AdCallback implements Bridge {
    private com.bytedance.msdk.api.model.AdConfig adConfig;
    /**
     * The constructor reads adModel and adConfig from this without a null check, so it must be
     * non-null there; later its isAsync flag picks the threading in several methods.
     */
    private AdContext adSlotInfo;
    private AdModel adModel;
    /**
     * Every outgoing helper checks this first; with no bridge, reads fall back to 0, an empty
     * string, null or false, and notifications are skipped.
     */
    private Bridge bridge;

    public AdBridgeWrapper(AdContext adSlotInfo, Bridge bridge) {
        this.bridge = bridge;
        this.adSlotInfo = adSlotInfo;
        this.adModel = adSlotInfo.adModel;
        this.adConfig = adSlotInfo.adConfig;
        // Hands this wrapper to the bridge under key 50009 through id 40009, which gives the other
        // side a Bridge to call back into.
        registerBridge();
        // 每次判断都重新从 Bridge 读取状态
        if (getAdStatus() == 2) {
            setLoadStatus(5);
            notifyBiddingStart();
        } else if (getAdStatus() == 1 || getAdStatus() == 4) {
            setLoadStatus(3);
        } else if (getAdStatus() == 3) {
            setLoadStatus(4);
        } else {
            setLoadStatus(3);
        }
        setBridgeMode(true);
        setAdPrice(getAdPrice());
        setMediaId(getMediaId());
        setSourceType(3);
        // With bidding enabled only the ecpm is stored; bid info is read only when bidding is off
        // and bid info is on; with no model or neither flag, neither is set.
        if (adModel != null) {
            if (adModel.isBiddingEnabled()) {
                setEcpm(getEcpm());
            } else if (adModel.isBidInfoEnabled()) {
                setBidInfo(getBidInfo());
            }
        }
    }

    private int getAdStatus() {
        int adStatus = 0;
        if (bridge != null) {
            Integer adStatusFromBridge = bridge.call(40021, null, Integer.class);
            adStatus = adStatusFromBridge != null ? adStatusFromBridge.intValue() : 0;
        }
        return adStatus;
    }

    private String getAdPrice() {
        if (bridge != null) {
            return bridge.call(40032, null, String.class);
        }
        return "";
    }

    private void sendExtras(Map<String, Object> extras) {
        if (bridge != null) {
            BridgeUtils builder = BridgeUtils.create();
            builder.putObject(50010, extras);
            ValueSet extra = builder.build();
            bridge.call(40014, extra, Void.class);
        }
    }

    /**
     * Waits at most 500 ms for the background read; a timeout or failure is printed and null is
     * returned, not the empty string the direct read gives.
     */
    private String fetchRequestId() {
        Future<String> future = ThreadUtils.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getRequestIdValue();
            }
        });
        String realValue = null;
        try {
            realValue = future.get(500, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return realValue;
    }

    private String getMediaId() {
        String mediaId = "";
        if (bridge != null) {
            mediaId = bridge.call(40033, null, String.class);
        }
        return mediaId;
    }

    private void notifyEnd() {
        if (bridge != null) {
            bridge.call(40034, null, Void.class);
        }
    }

    private void reportProgress(int videoPlayProgress) {
        if (bridge != null) {
            BridgeUtils builder = BridgeUtils.create();
            builder.putInt(50007, videoPlayProgress);
            ValueSet extra = builder.build();
            bridge.call(40013, extra, Void.class);
        }
    }

    /**
     * The int ecpm is widened to double, so a bridge value of 150 is stored as 150.0.
     */
    private double getEcpm() {
        if (bridge == null) {
            return 0;
        }
        if (adSlotInfo != null && adSlotInfo.isAsync()) {
            return fetchEcpm();
        } else {
            return getEcpmInt();
        }
    }

    private View fetchAdView() {
        View view = null;
        if (bridge != null) {
            view = bridge.call(40035, null, View.class);
        }
        return view;
    }

    /**
     * No bridge check is needed here because getMediaExtra returns an empty string when the bridge
     * is null.
     */
    private String getBidInfo() {
        if (adSlotInfo != null && adSlotInfo.isAsync()) {
            return fetchBidInfo();
        }
        return getMediaExtra();
    }

    private int getEcpmInt() {
        if (bridge == null) {
            return 0;
        }
        int value = 0;
        Integer ecpmInt = bridge.call(40003, null, Integer.class);
        value = ecpmInt != null ? ecpmInt.intValue() : 0;
        // A missing value gives 0, and a bridge value of -1 is mapped to 0, so callers never see -1.
        if (value == -1) {
            value = 0;
        }
        return value;
    }

    /**
     * A timeout, failure or null result all give an empty string.
     */
    private String fetchBidInfo() {
        Future<String> future = ThreadUtils.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getMediaExtra();
            }
        });
        try {
            String bidInfo = future.get(500, TimeUnit.MILLISECONDS);
            return bidInfo != null ? bidInfo : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void registerBridge() {
        if (bridge != null) {
            BridgeUtils builder = BridgeUtils.create();
            builder.putObject(50009, this);
            ValueSet extra = builder.build();
            bridge.call(40009, extra, null);
        }
    }

    private boolean isReady() {
        boolean isReady = false;
        if (bridge != null) {
            Boolean value = bridge.call(40012, null, Boolean.class);
            isReady = value != null && value.booleanValue();
        }
        return isReady;
    }

    /**
     * Callers check that realAd is a RealAdWrapper before using this cast.
     */
    private RealAdWrapper getRealAd() {
        return (RealAdWrapper) realAd;
    }

    private void notifyShown() {
        if (bridge != null) {
            bridge.call(40011, null, Void.class);
        }
    }

    /**
     * The id is read from the "request_id" entry of the map returned by id 40015 and converted
     * with toString, so a numeric 42 becomes "42"; a missing map or entry leaves "".
     */
    private String getRequestIdValue() {
        String requestId = "";
        if (bridge != null) {
            Map map = bridge.call(40015, null, Map.class);
            if (map != null) {
                Object obj = map.get("request_id");
                requestId = obj != null ? obj.toString() : requestId;
            }
        }
        return requestId;
    }

    private String getMediaExtra() {
        String value = "";
        if (bridge == null) {
            return value;
        }
        value = bridge.call(40004, null, String.class);
        return value;
    }

    private void notifyBiddingStart() {
        if (bridge != null) {
            bridge.call(40022, null, Void.class);
        }
    }

    /**
     * Runs getEcpmInt on a ThreadUtils task; a timeout or failure returns 0, the same value a
     * missing or -1 ecpm gives.
     */
    private int fetchEcpm() {
        Future<Integer> future = ThreadUtils.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return getEcpmInt();
            }
        });
        try {
            Integer ecpm = future.get(500, TimeUnit.MILLISECONDS);
            return ecpm != null ? ecpm.intValue() : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Callback entry point for the bridge side: unknown ids are ignored and the result is null for
     * every id, so the other side gets no return value.
     */
    @Override
    public <T> T call(int methodId, ValueSet valueSet, Class<T> valueSetClass) {
        if (methodId == 60009) {
            if (realAd instanceof RealAdWrapper) {
                getRealAd().onAdShow(null);
            }
        } else if (methodId == 60004) {
            if (realAd instanceof RealAdWrapper) {
                getRealAd().onAdClick(null);
            }
        } else if (methodId == 60006) {
            if (realAd instanceof RealAdWrapper) {
                // For completion, the report data from adConfig is sent before onAdComplete, and
                // only when a config exists.
                if (adConfig != null) {
                    AdEventReporter.report(adConfig.getReportData());
                }
                getRealAd().onAdComplete();
            }
        }
        return null;
    }

    @Override
    public View getAdView() {
        // The ecpm report is sent synchronously even in async mode, before the view is fetched.
        if (adModel != null && adModel.isEcpmReportEnabled()) {
            reportEcpm(getEcpmInt());
        }
        return fetchAdView();
    }

    @Override
    public boolean isAdReady() {
        return isReady();
    }

    @Override
    public void finish() {
        // In async mode the end notice is queued on ThreadUtils and finish returns without waiting
        // for it.
        if (adSlotInfo != null && adSlotInfo.isAsync()) {
            ThreadUtils.runAsync(new Runnable() {
                @Override
                public void run() {
                    notifyEnd();
                }
            });
        } else {
            notifyEnd();
        }
    }

    @Override
    public ValueSet values() {
        return null;
    }

    /**
     * Uses the same key 50007 as reportProgress, but goes to id 40007 instead of 40013.
     */
    private void reportEcpm(int ecpm) {
        if (bridge != null) {
            BridgeUtils builder = BridgeUtils.create();
            builder.putInt(50007, ecpm);
            ValueSet extra = builder.build();
            bridge.call(40007, extra, null);
        }
    }

    @Override
    public void onShown() {
        // The parent's own show handling runs before the bridge is told the ad was shown.
        super.onShown();
        if (adSlotInfo != null && adSlotInfo.isAsync()) {
            ThreadUtils.runAsync(new Runnable() {
                @Override
                public void run() {
                    notifyShown();
                }
            });
        } else {
            notifyShown();
        }
    }

    @Override
    public boolean isAvailable() {
        if (bridge != null) {
            Boolean value = bridge.call(40012, null, Boolean.class);
            return value != null && value.booleanValue();
        }
        return false;
    }

    @Override
    public void notifyBidPrice(Map<String, Object> param) {
        // Only bidding-enabled models forward the bid price; with no model nothing is sent.
        if (adModel == null) {
            return;
        }
        if (!adModel.isBiddingEnabled()) {
            return;
        }
        // The bid price is truncated to an int before sending, so 12.9 becomes 12; it is read here
        // on the calling thread even when sending is deferred.
        final int videoPlayProgress = (int) getBidPrice();
        if (adSlotInfo != null && adSlotInfo.isAsync()) {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    reportProgress(videoPlayProgress);
                }
            });
        } else {
            reportProgress(videoPlayProgress);
        }
    }

    @Override
    public void notifyBidExtras(Map<String, Object> param) {
        if (adModel == null) {
            return;
        }
        if (!adModel.isBiddingEnabled()) {
            return;
        }
        // A null map is dropped here, so sendExtras only ever wraps a non-null map.
        if (param == null) {
            return;
        }
        if (adSlotInfo != null && adSlotInfo.isAsync()) {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    sendExtras(param);
                }
            });
        } else {
            sendExtras(param);
        }
    }

    @Override
    public String getRequestId() {
        // The async path may return null after a timeout, while the direct path returns an empty
        // string when nothing is found.
        if (adSlotInfo != null && adSlotInfo.isAsync()) {
            return fetchRequestId();
        }
        return getRequestIdValue();
    }
}
