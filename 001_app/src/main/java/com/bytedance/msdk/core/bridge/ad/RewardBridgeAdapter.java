/*
 * Connects an ad reached through a Bridge to the AdCallback layer. The constructor hands this
 * object to the bridge and, depending on AdConfig, caches either a bidding price or an ad info
 * string. Queries go out through bridge.call with integer method ids; these cover ready status,
 * request id, view, price and info, as do the win, loss and close notices. Events arriving at
 * call(...) are forwarded to the RealAdWrapper in the inherited adapter field. When
 * AdContext.needsThreadSwitch() is true, queries run on ThreadUtils and are awaited with a bounded
 * wait, and notices are handed off without waiting.
 */
package com.bytedance.msdk.core.bridge.ad;

import bridge.BridgeUtils;

import android.view.View;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.msdk.api.ad.listener.standard.RealAdWrapper;
import com.bytedance.msdk.api.info.AdInfo;
import com.bytedance.msdk.base.AdCallback;
import com.bytedance.msdk.core.config.AdConfig;
import com.bytedance.msdk.core.event.AdEventReporter;
import com.bytedance.msdk.core.mediation.custom.bridge.AdContext;
import com.bytedance.msdk.util.thread.ThreadUtils;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class RewardBridgeAdapter extends AdCallback implements Bridge {

    private AdConfig adConfig;

    private AdContext adSession;

    private Bridge bridge;

    private AdInfo adInfo;

    /**
     * volatile so the write in destroy is seen by isDestroyed on other threads; only destroy sets
     * it, and nothing resets it.
     */
    private volatile boolean closed = false;

    /**
     * adSession must be non-null because its fields are read directly. Registration comes first,
     * then one value is cached: a bidding config stores the price from queryPrice, otherwise
     * needsAdInfo stores the ad info. A null AdConfig caches neither.
     */
    public RewardBridgeAdapter(AdContext adSession, Bridge bridge) {
        this.bridge = bridge;
        this.adSession = adSession;
        adConfig = adSession.adConfig;
        adInfo = adSession.adInfo;
        notifyBridgeAttached();

        if (adConfig != null) {
            if (adConfig.isBidding()) {
                setBiddingPrice(queryPrice());
            } else if (adConfig.needsAdInfo()) {
                setAdInfo(getAdInfoAuto());
            }
        }
    }

    @Override
    public ValueSet values() {
        return null;
    }

    // Events sent back by the bridged ad are forwarded to the listener.
    @Override
    public <T> T call(int methodId, ValueSet values, Class<T> returnType) {
        // An event is forwarded only when the inherited adapter is a RealAdWrapper; a null adapter
        // fails instanceof, so the event is dropped. Unknown ids fall through, and the result is
        // always null.
        switch (methodId) {
            case 60009:
                if (adapter instanceof RealAdWrapper) {
                    getAdapter().onAdClosed(null);
                }
                break;
            case 60006:
                if (adapter instanceof RealAdWrapper) {
                    // A click first reports adInfo's report data and then notifies the listener;
                    // without adInfo, only the listener call happens.
                    if (adInfo != null) {
                        AdEventReporter.report(adInfo.getReportData());
                    }
                    getAdapter().onAdClicked();
                }
                break;
            case 60004:
                if (adapter instanceof RealAdWrapper) {
                    getAdapter().onAdShow(null);
                }
                break;
        }
        return null;
    }

    @Override
    public MediationConstant.AdIsReadyStatus getReadyStatus() {
        // With a thread switch, the check runs through ThreadUtils, and a timeout or failure reads
        // as AD_IS_NOT_READY; otherwise the bridge is asked on the calling thread.
        return adSession != null && adSession.needsThreadSwitch()
                ? queryIsReadySync()
                : queryIsReady();
    }

    @Override
    public View getView() {
        return getAdView();
    }

    @Override
    public void destroy() {
        // closed becomes true at once, so isDestroyed flips immediately. The close notice is
        // always posted through ThreadUtils and reaches the bridge later, whatever the
        // thread-switch setting.
        super.destroy();
        closed = true;
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                notifyClose();
            }
        });
    }

    @Override
    public boolean isDestroyed() {
        return closed;
    }

    @Override
    public void notifyWin(Map<String, Object> map) {
        if (adConfig == null) {
            return;
        }
        if (!adConfig.isBidding()) {
            return;
        }
        // The inherited win price is cast to int, which truncates toward zero; for example, 12.9
        // is sent as 12.
        final int progress = (int) getWinPrice();
        // With a thread switch, the send is queued and notifyWin returns without waiting for the
        // bridge.
        if (adSession != null && adSession.needsThreadSwitch()) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    sendBidPrice(progress);
                }
            });
        } else {
            sendBidPrice(progress);
        }
    }

    @Override
    public void notifyLoss(Map<String, Object> extra) {
        if (adConfig == null) {
            return;
        }
        if (!adConfig.isBidding()) {
            return;
        }
        // Loss details are sent only for bidding configs and a non-null map; the whole map travels
        // as one object under key 50010.
        if (extra == null) {
            return;
        }
        if (adSession != null && adSession.needsThreadSwitch()) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    sendExtras(extra);
                }
            });
        } else {
            sendExtras(extra);
        }
    }

    @Override
    public String getAdRequestId() {
        return adSession != null && adSession.needsThreadSwitch()
                ? getRequestIdSync()
                : getRequestId();
    }

    /**
     * Reads the "request_id" entry of the map answered for id 40015 and returns its toString(). A
     * null bridge, null map or missing key gives the empty string.
     */
    private String getRequestId() {
        if (bridge != null) {
            Map map = bridge.call(
                    40015,
                    null,
                    Map.class
            );
            if (map != null) {
                Object request_id = map.get("request_id");
                if (request_id != null) {
                    return request_id.toString();
                }
            }
        }
        return "";
    }

    private View getAdView() {
        if (bridge != null) {
            return bridge.call(
                    40035,
                    null,
                    View.class
            );
        }
        return null;
    }

    /**
     * Returns 0 without a bridge; otherwise the int from queryDuration, directly or through the
     * timed helper, is widened to double for setBiddingPrice.
     */
    private double queryPrice() {
        if (bridge == null) {
            return 0;
        }
        if (adSession != null && adSession.needsThreadSwitch()) {
            return queryDurationSync();
        } else {
            return queryDuration();
        }
    }

    /**
     * A bridge answer of -1 maps to 0, so -1 yields price 0 while 250 stays 250.
     */
    private int queryDuration() {
        if (bridge != null) {
            int i = bridge.call(
                    40003,
                    null,
                    Integer.class
            ).intValue();
            return i == -1 ? 0 : i;
        }
        return 0;
    }

    // Queries through the thread helper and waits at most 500 ms.
    private int queryDurationSync() {
        Future<Integer> future = ThreadUtils.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return queryDuration();
            }
        });
        int i = 0;
        // A timeout, an exception thrown by the query, or a null result all fall through to 0.
        try {
            Integer result = future.get(500, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    private String getAdInfo() {
        if (bridge != null) {
            return bridge.call(
                    40004,
                    null,
                    String.class
            );
        }
        return "";
    }

    private String getAdInfoSync() {
        Future<String> future = ThreadUtils.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getAdInfo();
            }
        });
        try {
            String result = future.get(500, TimeUnit.MILLISECONDS);
            // A null answer and a timeout both yield the empty string, so the constructor never
            // stores null from this path.
            return result != null ? result : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getAdInfoAuto() {
        return adSession != null && adSession.needsThreadSwitch()
                ? getAdInfoSync()
                : getAdInfo();
    }

    private MediationConstant.AdIsReadyStatus queryIsReady() {
        if (bridge != null) {
            // A true answer for id 40010 means AD_IS_READY; false or a missing bridge means
            // AD_IS_NOT_READY.
            if (bridge.call(
                    40010,
                    null,
                    Boolean.class)) {
                return MediationConstant.AdIsReadyStatus.AD_IS_READY;
            }
        }
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    private MediationConstant.AdIsReadyStatus queryIsReadySync() {
        Future<MediationConstant.AdIsReadyStatus> future =
                ThreadUtils.submit(new Callable<MediationConstant.AdIsReadyStatus>() {
                    @Override
                    public MediationConstant.AdIsReadyStatus call() throws Exception {
                        return queryIsReady();
                    }
                });

        try {
            MediationConstant.AdIsReadyStatus result = future.get(500, TimeUnit.MILLISECONDS);
            return result != null ? result : MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    /**
     * The price travels as an int under key 50007 with method id 40013.
     */
    private void sendBidPrice(int price) {
        if (bridge != null) {
            BridgeUtils u = BridgeUtils.create();
            u.putInt(50007, price);
            bridge.call(40013,
                    u.build(),
                    Void.class);
        }
    }

    private void sendExtras(Map<String, Object> u) {
        if (bridge != null) {
            BridgeUtils utils = BridgeUtils.create();
            utils.putObject(50010, u);
            bridge.call(40014, utils.build(), Void.class);
        }
    }

    private void notifyClose() {
        if (bridge != null) {
            bridge.call(40011, null, Void.class);
        }
    }

    private RealAdWrapper getAdapter() {
        return (RealAdWrapper) adapter;
    }

    /**
     * Hands this object to the bridge under key 50009 with id 40009; the constructor calls this
     * before any price or info query.
     */
    private void notifyBridgeAttached() {
        if (bridge != null) {
            BridgeUtils u = BridgeUtils.create();
            u.putObject(50009, this);
            bridge.call(
                    40009,
                    u.build(),
                    null
            );
        }
    }

    /**
     * Unlike the other timed helpers, a timeout or any Throwable here returns null rather than an
     * empty or default value.
     */
    private String getRequestIdSync() {
        Future<String> future = ThreadUtils.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getRequestId();
            }
        });

        try {
            return future.get(500, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            return null;
        }
    }
}
