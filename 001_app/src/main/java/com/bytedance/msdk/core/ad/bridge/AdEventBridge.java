/*
 * Adapts a wrapped Bridge to the AdCallback API: outgoing requests become numbered bridge.call
 * invocations, and event codes arriving through this object's own call() go to the
 * AdCallbackListener. The constructor gives this instance to the wrapped bridge, then seeds either
 * ECPM or ad info according to bidding type. If the load status already reads 2, it also replays
 * the start and finish notifications. When the AdContext reports async calls, queries run on a
 * ThreadUtils worker with a 500 ms limit and fallback values. In that mode, show and destroy are
 * posted to the main thread and bidding reports go to a background thread.
 */
package com.bytedance.msdk.core.ad.bridge;

import util.BridgeUtils;

import android.app.Activity;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.msdk.api.ad.callback.listener.AdCallbackListener;
import com.bytedance.msdk.api.meta.AdMeta;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.base.AdCallback;
import com.bytedance.msdk.core.ad.proxy.bridge.AdContext;
import com.bytedance.msdk.core.config.AdConfig;
import com.bytedance.msdk.util.thread.ThreadUtils;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant.AdIsReadyStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 广告回调桥接
 */
public class AdEventBridge extends AdCallback implements Bridge {


    /**
     * Wrapped bridge, possibly null; every helper that calls it checks first and otherwise returns
     * a default (0, empty string, false or not ready) or does nothing.
     */
    private Bridge bridge;
    /**
     * Supplies adSlot and adMeta, and its isAsyncCall() flag chooses between direct and
     * thread-hopping paths; the constructor reads its fields unchecked, so it must be non-null
     * there.
     */
    private AdContext adConfig;
    private AdConfig adSlot;
    private AdMeta adMeta;

    public AdEventBridge(AdContext adConfig, Bridge bridge) {
        this.bridge = bridge;
        this.adConfig = adConfig;
        this.adSlot = adConfig.config;
        this.adMeta = adConfig.meta;
        // Runs before the bidding queries, so the wrapped bridge already holds this instance when
        // they are made.
        registerBridge();

        if (this.adSlot != null) {
            // Client bidding takes precedence; ad info is fetched only when the slot is server
            // bidding and not client bidding.
            if (this.adSlot.isClientBidding()) {
                setEcpm(getEcpm());
            } else if (this.adSlot.isServerBidding()) {
                setAdInfo(getAdInfo());
            }
        }
        // Status 2 sets status 5 and fires the start notification, then the finish notification,
        // in that order.
        if (getLoadStatus() == 2) {
            setAdStatus(5);
            notifyStarted();
            notifyAdFinished();
        }
    }

    private void registerBridge() {
        if(bridge!=null) {
            BridgeUtils utils = BridgeUtils.create();
            utils.putObject(50009, this);
            bridge.call(40009, utils.build(), null);
        }
    }

    private void notifyStarted() {
        if (bridge != null) {
            bridge.call(40022, null, Void.class);
        }
    }

    private void notifyAdDestroyed() {
        if (bridge != null) {
            bridge.call(40011, null, Void.class);
        }
    }

    private void notifyAdFinished() {
        if (bridge != null) {
            bridge.call(40023, null, Void.class);
        }
    }

    /**
     * 上报一个ECPM 给广告位内部
     */
    private void reportEcpm(int ecpm) {
        if (bridge != null) {
            BridgeUtils utils = BridgeUtils.create();
            utils.putInt(50007, ecpm);
            bridge.call(40013, utils.build(), Void.class);
        }

    }

    /**
     * adListener is inherited from AdCallback and may be null, so each event branch in call()
     * checks the result before using it.
     */
    private AdCallbackListener getCallback() {
        return (AdCallbackListener) adListener;
    }

    private int getEcpmValue() {
        if (bridge == null) return 0;
        // A reply of -1 is reported as 0, so 250 passes through unchanged while -1 becomes 0.
        int ret = bridge.call(40003, null, Integer.class);
        return ret == -1 ? 0 : ret;
    }

    private String getAdInfoSync() {
        // Runs the bidding-info query on a worker and waits at most 500 ms; a timeout or any
        // failure returns an empty string, as does a null result, and the task is not cancelled.
        Future future = ThreadUtils.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getBiddingInfo();
            }
        });
        String ret;
        try {
            ret = (String) future.get(500, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return ret != null ? ret : "";
    }

    private int getEcpmSync() {
        // Same pattern as getAdInfoSync, with 0 as the fallback for timeout, failure or a null
        // result.
        Future future = ThreadUtils.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return getEcpmValue();
            }
        });
        Integer ret = null;
        try {
            ret = (Integer) future.get(500, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret != null ? ret : 0;
    }

    /**
     * 获取广告的竞价信息
     */
    private String getBiddingInfo() {
        if (bridge == null) return "";
        return bridge.call(40004, null, String.class);
    }

    /**
     * 获取广告成交价
     */
    private double getEcpm() {
        if (bridge == null) return 0;
        // The int result is widened to double; in async mode a slow bridge yields 0 after 500 ms.
        if (adConfig != null && adConfig.isAsyncCall()) {
            return getEcpmSync();
        } else {
            return getEcpmValue();
        }
    }

    private String getRequestId() {
        if (bridge != null) {
            // The request id is read from the "request_id" entry of the returned map and converted
            // with toString; a missing map or entry gives an empty string.
            Map<String, Object> r = bridge.call(40015, null, Map.class);
            if (r != null) {
                Object requestId = r.get("request_id");
                if (requestId != null) {
                    return requestId.toString();
                }
            }
        }
        return "";
    }

    private AdIsReadyStatus queryAdReady() {
        if (bridge != null) {
            // Only a true reply counts as ready; a bridge-less instance is always not ready.
            boolean r = bridge.call(40010, null, Boolean.class);
            if (r) return AdIsReadyStatus.AD_IS_READY;
        }
        return AdIsReadyStatus.AD_IS_NOT_READY;
    }

    private String getRequestIdSync() {
        // Unlike the direct path, a timeout or failure here returns null rather than an empty
        // string, so getAdRequestId callers in async mode must handle null.
        Future future = ThreadUtils.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getRequestId();
            }
        });
        try {
            return (String) future.get(500, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private AdIsReadyStatus queryAdReadySync() {
        Future future = ThreadUtils.submit(new Callable<AdIsReadyStatus>() {
            @Override
            public AdIsReadyStatus call() throws Exception {
                return queryAdReady();
            }
        });
        AdIsReadyStatus ret = null;
        try {
            ret = (AdIsReadyStatus) future.get(500, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret != null ? ret : AdIsReadyStatus.AD_IS_NOT_READY;
    }


    private int getLoadStatus() {
        if (bridge != null) {
            // Read once in the constructor to decide whether to replay the start and finish
            // notifications.
            return bridge.call(40021, null, Integer.class);
        } else {
            return 0;
        }
    }

    /**
     * 获取广告的Adinfo
     */
    private String getAdInfo() {
        if (adConfig != null && adConfig.isAsyncCall()) {
            return getAdInfoSync();
        } else {
            return getBiddingInfo();
        }
    }

    @Override
    public <T> T call(int type, ValueSet obj, Class<T> valueType) {
        // Dispatches inbound event codes to the matching listener method; a missing listener makes
        // each event a no-op.
        if (type == 60009) {
            if (getCallback() != null) {
                getCallback().onAdShow();
            }
        } else if (type == 60004) {
            if (getCallback() != null) {
                getCallback().onAdShowFailed();
            }
        } else if (type == 60005) {
            if (getCallback() != null) {
                getCallback().onAdOpened();
            }
        } else if (type == 60006) {
            if (getCallback() != null) {
                getCallback().onAdClosed();
            }
        } else if (type == 60010) {
            if (getCallback() != null) {
                getCallback().onVideoCached();
            }
        } else if (type == 60007) {
            // The extra map is read before the listener check, so a reward event needs a non-null
            // ValueSet even when no listener is set.
            Map<String, Object> extra = obj.objectValue(50010, Map.class);
            if (getCallback() != null) {
                // Copies the entries into a new map, so later changes to the incoming map do not
                // reach the reward object.
                Map<String, Object> callbackExtra = new HashMap<>();
                if (extra != null)
                    callbackExtra.putAll(extra);
                // Name and amount are read from adMeta each time they are asked for, falling back
                // to an empty name and 0 without metadata.
                RewardItem reward = new RewardItem() {
                    @Override
                    public String getRewardName() {
                        if(adMeta!=null)
                        return adMeta.getRewardName();
                        return "";
                    }

                    @Override
                    public Map<String, Object> getCustomData() {
                        return callbackExtra;
                    }

                    @Override
                    public boolean rewardVerify() {
                        // Every reward delivered here reports as verified.
                        return true;
                    }

                    @Override
                    public float getAmount() {
                        if(adMeta!=null)
                        return adMeta.getRewardAmount();
                        return 0;
                    }
                };
                getCallback().onRewardVerify(reward);
            }
        }
        // Every code, including unrecognised ones, returns null.
        return null;
    }

    @Override
    public ValueSet values() {
        return null;
    }

    @Override
    public boolean isProxyAd() {
        return true;
    }

    /**
     * 给广告传递Extra数据
     */
    private void sendExtras(Map<String, Object> extra) {
        if (bridge != null) {
            BridgeUtils utils = BridgeUtils.create();
            utils.putObject(50010, extra);
            bridge.call(40014, utils.build(), Void.class);
        }
    }

    /**
     * 传递 Activity 给广告
     */
    private void launchAd(Activity activity) {
        if (bridge != null) {
            BridgeUtils utils = BridgeUtils.create();
            utils.putObject(50008, activity);
            bridge.call(40008, utils.build(), null);
        }
    }

    /**
     * 展示广告。
     */
    private void showAd(Activity activity) {
        // Showing means passing the Activity to the wrapped bridge.
        launchAd(activity);
    }

    @Override
    public boolean isAdValid() {
        if (bridge != null) {
            return bridge.call(40012, null, Boolean.class);
        }
        return false;
    }

    @Override
    public AdIsReadyStatus getAdReadyStatus() {
        // In async mode a reply slower than 500 ms reads as not ready.
        if (adConfig != null && adConfig.isAsyncCall()) {
            return queryAdReadySync();
        } else {
            return queryAdReady();
        }
    }

    @Override
    public void destroy() {
        // The superclass cleanup runs first; in async mode the destroy notification is posted to
        // the main thread and may arrive after this method returns.
        super.destroy();
        if (adConfig != null && adConfig.isAsyncCall()) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    notifyAdDestroyed();
                }
            });
        } else {
            notifyAdDestroyed();
        }
    }

    @Override
    public String getAdRequestId() {
        if (adConfig != null && adConfig.isAsyncCall()) {
            return getRequestIdSync();
        } else {
            return getRequestId();
        }
    }

    @Override
    public void show(final Activity activity, final TTAdConstant.RitScenes ritScenes, final String rewardID) {
        // Async mode posts the Activity hand-off to the main thread; the scene and reward id
        // arguments are not passed on.
        if (adConfig != null && adConfig.isAsyncCall()) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showAd(activity);
                }
            });
        } else {
            showAd(activity);
        }
    }

    @Override
    public void reportExtras(final Map<String, Object> extras) {
        // Extras are forwarded only for client-bidding slots and only when a map is given.
        if (adSlot == null) return;
        if (!adSlot.isClientBidding()) return;
        if(extras==null) return;
        if (adConfig != null && adConfig.isAsyncCall()) {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    sendExtras(extras);
                }
            });
        } else {
            sendExtras(extras);
        }
    }

    @Override
    public void reportBiddingResult(final Map<String, Object> extras) {
        if (adSlot == null) return;
        if (!adSlot.isClientBidding()) return;
        // The bid price is read on the calling thread and truncated to int, so 12.9 is reported as
        // 12.
        final int ecpm = (int) getBidPrice();
        if (adConfig != null && adConfig.isAsyncCall()) {
           ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    reportEcpm(ecpm);
                }
            });
        } else {
            reportEcpm(ecpm);
        }
    }

}
