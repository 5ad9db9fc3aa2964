/*
 * Connects a full-screen ad behind a Bridge to the AdCallback layer. The constructor hands this
 * object to the bridge and caches a bidding price or ad info per AdConfig. It then chooses an ad
 * sub type from a status query. Showing, ready checks, request id, win, loss and close go out as
 * bridge.call requests keyed by integer ids. Video complete, close, show, skip and click events
 * arriving at call(...) are relayed to the FullScreenAdAdapter in the inherited adapter field.
 * Destroyed state is not kept locally but asked of the bridge each time.
 */
package com.bytedance.msdk.core.bridge.fullscreen;

import bridge.BridgeUtils;

import android.app.Activity;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.msdk.api.ad.listener.fullscreen.FullScreenAdAdapter;
import com.bytedance.msdk.base.AdCallback;
import com.bytedance.msdk.core.config.AdConfig;
import com.bytedance.msdk.core.mediation.custom.bridge.AdContext;
import com.bytedance.msdk.util.thread.ThreadUtils;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class FullScreenBridgeAdapter extends AdCallback implements Bridge {

    private Bridge bridge;

    private AdContext adSession;

    private AdConfig adConfig;

    /**
     * adSession must be non-null because adConfig is read from it directly. The order is: register
     * with the bridge, cache price or info (bidding wins over needsAdInfo), then set the sub type.
     * A null AdConfig skips only the caching step.
     */
    public FullScreenBridgeAdapter(AdContext adSession, Bridge bridge) {
        this.bridge = bridge;
        this.adSession = adSession;
        adConfig = adSession.adConfig;
        notifyBridgeAttached();

        if (adConfig != null) {
            if (adConfig.isBidding()) {
                setBiddingPrice(queryPrice());
            } else if (adConfig.needsAdInfo()) {
                setAdInfo(getAdInfoAuto());
            }
        }

        // A status of 2 from the bridge selects sub type 5, anything else 3.
        if (getStatus() == 2) {
            setAdSubType(5);
        } else {
            setAdSubType(3);
        }
    }

    @Override
    public ValueSet values() {
        return null;
    }

    // Events sent back by the bridged ad are forwarded to the listener.
    @Override
    public <T> T call(int methodId, ValueSet values, Class<T> returnType) {
        // Each listed event reaches the listener only when adapter is non-null. Unlisted ids are
        // ignored, and the method always returns null.
        switch (methodId) {
            case 60011:
                if (getAdapter() != null) {
                    getAdapter().onVideoComplete();
                }
                break;
            case 60009:
                if (getAdapter() != null) {
                    getAdapter().onAdClosed();
                }
                break;
            case 60004:
                if (getAdapter() != null) {
                    getAdapter().onAdShow();
                }
                break;
            case 60012:
                if (getAdapter() != null) {
                    getAdapter().onSkippedVideo();
                }
                break;
            case 60006:
                if (getAdapter() != null) {
                    getAdapter().onAdClicked();
                }
                break;
        }
        return null;
    }

    @Override
    public void showAd(final Activity activity, TTAdConstant.RitScenes scenes, final String ritId) {
        // A null or finishing Activity ends the call before anything reaches the bridge. With a
        // thread switch, the show is posted through ThreadUtils and showAd returns before it runs.
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        if (adSession != null && adSession.needsThreadSwitch()) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    showWithActivity(activity);
                }
            });
        } else {
            showWithActivity(activity);
        }
    }

    @Override
    public MediationConstant.AdIsReadyStatus getReadyStatus() {
        return adSession != null && adSession.needsThreadSwitch()
                ? queryIsReadySync()
                : queryIsReady();
    }

    @Override
    public boolean isFullScreenAd() {
        return true;
    }

    @Override
    public boolean isDestroyed() {
        // The answer comes from the bridge for id 40012 on every call rather than from a local
        // flag; with no bridge it is false.
        if (bridge != null) {
            return bridge.call(
                    40012,
                    null,
                    Boolean.class
            );
        }
        return false;
    }

    @Override
    public void notifyWin(Map<String, Object> map) {
        if (adConfig == null) {
            return;
        }
        if (!adConfig.isBidding()) {
            return;
        }
        // The win price is truncated to int before sending; for example, 7.8 becomes 7.
        final int progress = (int) getWinPrice();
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
    public void destroy() {
        // Without a thread switch, the close notice reaches the bridge before destroy returns;
        // with one, it is posted and runs later.
        super.destroy();
        if (adSession != null && adSession.needsThreadSwitch()) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    notifyClose();
                }
            });
        } else {
            notifyClose();
        }
    }

    @Override
    public String getAdRequestId() {
        return adSession != null && adSession.needsThreadSwitch()
                ? getRequestIdSync()
                : getRequestId();
    }

    /**
     * Returns the toString() of the "request_id" entry from the id 40015 map, or the empty string
     * when the bridge, map or entry is missing.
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

    /**
     * Without a bridge the price is 0; otherwise the thread-switch setting picks the direct or
     * timed query, and the int result widens to double.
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
     * The bridge's -1 answer is turned into 0; any other value, such as 300, passes through
     * unchanged.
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
        // Timeout, a query exception or a null result leave the default of 0.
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

    /**
     * Returns the bridge's String for id 40004 as given, which may be null, or the empty string
     * with no bridge.
     */
    private String getAdInfoRaw() {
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
                return getAdInfoRaw();
            }
        });
        try {
            // Waits at most 500 ms; null answers, timeouts and exceptions all become the empty
            // string.
            String result = future.get(500, TimeUnit.MILLISECONDS);
            return result != null ? result : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getAdInfoAuto() {
        return adSession != null && adSession.needsThreadSwitch()
                ? getAdInfoSync()
                : getAdInfoRaw();
    }

    private MediationConstant.AdIsReadyStatus queryIsReady() {
        if (bridge != null) {
            // True from id 40010 gives AD_IS_READY; false or no bridge gives AD_IS_NOT_READY.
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
            // Bounded at 500 ms; a null result, timeout or exception reads as AD_IS_NOT_READY.
            MediationConstant.AdIsReadyStatus result = future.get(500, TimeUnit.MILLISECONDS);
            return result != null ? result : MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    /**
     * Sends the truncated price under key 50007 with method id 40013.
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

    private void notifyClose() {
        if (bridge != null) {
            bridge.call(40011, null, Void.class);
        }
    }


    private void showWithActivity(Activity activity) {
        showFullScreen(activity);
    }

    /**
     * The Activity is passed to the bridge under key 50008 with id 40008; nothing happens without
     * a bridge.
     */
    private void showFullScreen(Activity activity) {
        if (bridge != null) {
            BridgeUtils utils = BridgeUtils.create();
            utils.putObject(50008, activity);
            bridge.call(40008, utils.build(), null);
        }
    }

    private FullScreenAdAdapter getAdapter() {
        return (FullScreenAdAdapter) adapter;
    }

    /**
     * Gives the bridge this object under key 50009 with id 40009; it runs first in the
     * constructor, before any query.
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
     * Defaults to 0 when there is no bridge, which the constructor maps to sub type 3; only a
     * bridge answer of 2 selects 5.
     */
    private int getStatus() {
        int i = 0;
        if (bridge != null) {
            i = bridge.call(
                    40021,
                    null,
                    Integer.class).intValue();
        }
        return i;
    }

    private String getRequestIdSync() {
        Future<String> future = ThreadUtils.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getRequestId();
            }
        });

        // A timeout or any Throwable is printed and null is returned, not the empty string that
        // getRequestId gives.
        try {
            return future.get(500, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The map is sent unchanged as a single object under key 50010 with method id 40014.
     */
    private void sendExtras(Map<String, Object> u) {
        if (bridge != null) {
            BridgeUtils utils = BridgeUtils.create();
            utils.putObject(50010, u);
            bridge.call(40014, utils.build(), Void.class);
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
        // Nothing is sent for non-bidding configs or a null map. With a thread switch, the send is
        // queued and the call returns at once.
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
}
