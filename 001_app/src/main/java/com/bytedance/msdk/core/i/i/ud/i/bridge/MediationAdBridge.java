/*
 * Wraps an adapter bridge as an AdCallback and is itself a Bridge, so the adapter can send reward
 * events back through call. The constructor hands this object to the bridge first. It then fetches
 * the price for bidding configs, or otherwise the request id when the config enables it. Outgoing
 * requests use fixed call codes. When the context asks for a thread switch, price, request-id and
 * readiness reads run on a worker with a 500 ms wait and a fallback value. Reward reports and
 * extra info then run asynchronously, and show runs on the main thread.
 */
package com.bytedance.msdk.core.i.i.ud.i.bridge;

import util.BridgeUtils;

import android.app.Activity;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.msdk.api.ad.listener.reward.RewardAdListener;
import com.bytedance.msdk.api.config.AdSlot;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.callback.AdCallback;
import com.bytedance.msdk.core.bridge.mediation.custom.AdContext;
import com.bytedance.msdk.core.config.AdConfig;
import com.bytedance.msdk.internal.thread.ThreadUtils;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class MediationAdBridge extends AdCallback implements Bridge {
    /**
     * Its needsThreadSwitch flag decides, method by method, between direct bridge calls and
     * off-thread or main-thread ones.
     */
    private AdContext adContext;
    private AdConfig adConfig;
    /**
     * Supplies the reward name and amount for the RewardItem objects built in call.
     */
    private AdSlot adSource;
    /**
     * Every outgoing request is skipped, or answered with a default such as 0, empty string, false
     * or AD_IS_NOT_READY, when this is null.
     */
    private Bridge bridge;

    public MediationAdBridge(AdContext adContext, Bridge bridge) {
        this.bridge = bridge;
        this.adContext = adContext;
        this.adConfig = adContext.adConfig;
        this.adSource= adContext.adSlot;
        // Registration comes before any price or request-id read; it passes this object under key
        // 50009 with code 40009 so events can reach call.
        registerListener();
        if (adConfig != null) {
            // bidding ads take their price from the adapter
            if (adConfig.isBidding()) {
                setPrice(getEcpmValue());
            } else {
                // A non-bidding ad fetches only the request id, and only when enabled; its price
                // is left unset here.
                if (adConfig.isRequestIdEnabled()) {
                    setRequestId(resolveRequestId());
                }
            }
        }
    }

    /**
     * Casts the inherited ad; callers in call check instanceof first so other listener types are
     * skipped.
     */
    private RewardAdListener getCustomAd() {
        return (RewardAdListener) ad;
    }

    @Override
    public <T> T call(int type, ValueSet valueSet, Class<T> cls) {
        // Each reward event is delivered only when ad is a RewardAdListener, and every path
        // returns null.
        if (type == 60002) {
            if (ad instanceof RewardAdListener) {
                getCustomAd().onRewardVideoComplete();
            }
        } else if (type == 60004) {
            if (ad instanceof RewardAdListener) {
                getCustomAd().onRewardVideoError();
            }
        } else if (type == 60005) {
            if (ad instanceof RewardAdListener) {
                getCustomAd().onRewardSkipped();
            }
        } else if (type == 60006) {
            if (ad instanceof RewardAdListener) {
                getCustomAd().onRewardClick();
            }
        } else if (type == 60007) {
            Map reward = valueSet.objectValue(50010, Map.class);
            if (ad instanceof RewardAdListener) {
                // Copies the adapter's reward map into a new HashMap for the RewardItem's custom
                // data; a missing map leaves it empty.
                final Map extras = new HashMap();
                if (reward != null) {
                    extras.putAll(reward);
                }
                // The reward is always reported as verified. Its name and amount come from the
                // slot, or an empty name and 0.0 when there is no slot.
                RewardItem verifyInfo = new RewardItem() {
                    @Override
                    public boolean rewardVerify() {
                        return true;
                    }

                    @Override
                    public String getRewardName() {
                        return adSource != null ? adSource.getRewardName() : "";
                    }

                    @Override
                    public float getAmount() {
                        return adSource != null ? adSource.getRewardAmount() : 0.0f;
                    }

                    @Override
                    public Map<String, Object> getCustomData() {
                        return extras;
                    }
                };
                getCustomAd().onRewardVerify(verifyInfo);
            }
        }
        return null;
    }

    @Override
    public boolean isAvailable() {
        // Availability is fixed to true and values to null.
        return true;
    }

    @Override
    public ValueSet values() {
        return null;
    }

    private int getEcpm() {
        if (bridge == null) {
            return 0;
        }
        // Code 40003 returns an Integer, and the sentinel -1 is mapped to 0, so -1 becomes 0 while
        // 150 stays 150.
        int resultPrice = bridge.call(40003, null, Integer.class);
        // -1 means the adapter has no price
        if (resultPrice == -1) {
            return 0;
        }
        return resultPrice;
    }

    private String getRequestIdRaw() {
        if (bridge == null) {
            return "";
        }
        return bridge.call(40004, null, String.class);
    }

    private String resolveRequestId() {
        // Chooses the timed off-thread read when the context needs a thread switch, otherwise
        // reads on the calling thread.
        if (adContext != null && adContext.needsThreadSwitch()) {
            return getRequestIdWithTimeout();
        }
        return getRequestIdRaw();
    }

    private double getEcpmValue() {
        // Returns 0 early without a bridge; the int result widens to double for setPrice.
        if (bridge == null) {
            return 0;
        }
        if (adContext != null && adContext.needsThreadSwitch()) {
            return getEcpmWithTimeout();
        }
        return getEcpm();
    }

    private int getEcpmWithTimeout() {
        // Waits up to 500 ms for getEcpm on a ThreadUtils worker; a timeout, exception or null
        // result yields 0.
        Future<Integer> future = ThreadUtils.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return getEcpm();
            }
        });
        try {
            Integer ecpmValue = future.get(500, TimeUnit.MILLISECONDS);
            if (ecpmValue != null) {
                return ecpmValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private String getRequestIdWithTimeout() {
        // Same timed pattern as the price read, falling back to an empty string.
        Future<String> future = ThreadUtils.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getRequestIdRaw();
            }
        });
        try {
            String requestId = future.get(500, TimeUnit.MILLISECONDS);
            if (requestId != null) {
                return requestId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void registerListener() {
        if (bridge != null) {
            BridgeUtils bridgeUtils = BridgeUtils.create();
            bridgeUtils.add(50009, this);
            bridge.call(40009, bridgeUtils.build(), null);
        }
    }

    private void sendEcpm(int price) {
        if (bridge != null) {
            BridgeUtils bridgeUtils = BridgeUtils.create();
            // Uses the same key 50007 as sendEcpmValue but call code 40007; it is called only from
            // showWithActivity.
            bridgeUtils.addInt(50007, price);
            bridge.call(40007, bridgeUtils.build(), null);
        }
    }

    private void sendShow(Activity activity) {
        if (bridge != null) {
            BridgeUtils bridgeUtils = BridgeUtils.create();
            bridgeUtils.add(50008, activity);
            bridge.call(40008, bridgeUtils.build(), null);
        }
    }

    private void sendEcpmValue(int ecpm) {
        if (bridge != null) {
            BridgeUtils bridgeUtils = BridgeUtils.create();
            bridgeUtils.addInt(50007, ecpm);
            bridge.call(40013, bridgeUtils.build(), Void.class);
        }
    }

    private String getRequestIdFromMap() {
        if (bridge != null) {
            // Reads a map through code 40015 and returns its request_id entry via toString, so a
            // Long 42 becomes "42"; a missing map or entry gives an empty string.
            Map map = bridge.call(40015, null, Map.class);
            if (map != null) {
                Object requestId = map.get("request_id");
                if (requestId != null) {
                    return requestId.toString();
                }
            }
        }
        return "";
    }

    private String getRequestIdFromMapWithTimeout() {
        Future<String> future = ThreadUtils.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getRequestIdFromMap();
            }
        });
        try {
            // Unlike the other timed reads, any Throwable or timeout here returns null instead of
            // a default, and a null result from the task passes through unchanged.
            return future.get(500, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private MediationConstant.AdIsReadyStatus getReadyStatus() {
        // The Boolean from code 40010 decides: true maps to AD_IS_READY, while false or no bridge
        // maps to AD_IS_NOT_READY.
        if (bridge != null && bridge.call(40010, null, Boolean.class)) {
            return MediationConstant.AdIsReadyStatus.AD_IS_READY;
        }
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    private MediationConstant.AdIsReadyStatus getReadyStatusWithTimeout() {
        Future<MediationConstant.AdIsReadyStatus> future = ThreadUtils
                .submit(new Callable<MediationConstant.AdIsReadyStatus>() {
                    @Override
                    public MediationConstant.AdIsReadyStatus call() throws Exception {
                        return getReadyStatus();
                    }
                });
        try {
            // Falls back to AD_IS_NOT_READY on timeout, exception or a null result.
            MediationConstant.AdIsReadyStatus readyStatus = future.get(500, TimeUnit.MILLISECONDS);
            if (readyStatus != null) {
                return readyStatus;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    @Override
    public boolean isVerified() {
        // Verification is read on the calling thread even when the context needs a thread switch,
        // and is false without a bridge.
        if (bridge != null) {
            return bridge.call(40012, null, Boolean.class);
        }
        return false;
    }

    @Override
    public void reportReward(Map<String, Object> extra) {
        // Only bidding configs report a reward price.
        if (adConfig == null) {
            return;
        }
        boolean isBidAd = adConfig.isBidding();
        if (!isBidAd) {
            return;
        }
        // The stored price is truncated to int, so 12.9 becomes 12, and it is captured as a final
        // before any async run so the task sends that value.
        final int ecpm = (int) getPrice();
        if (adContext != null && adContext.needsThreadSwitch()) {
            ThreadUtils.runAsync(new Runnable() {
                @Override
                public void run() {
                    sendEcpmValue(ecpm);
                }
            });
        } else {
            sendEcpmValue(ecpm);
        }
    }

    @Override
    public void show(final Activity activity, TTAdConstant.RitScenes scenes, String showScene) {
        // With a thread switch the show moves to the main thread; scenes and showScene are not
        // forwarded to the bridge.
        if (adContext != null && adContext.needsThreadSwitch()) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showWithActivity(activity);
                }
            });
        } else {
            showWithActivity(activity);
        }
    }

    private void showWithActivity(Activity activity) {
        // When the config asks for it, a fresh price from the bridge, not the stored one, is sent
        // before the show request.
        if (adConfig != null && adConfig.isSendEcpmOnShow()) {
            sendEcpm(getEcpm());
        }
        sendShow(activity);
    }

    @Override
    public MediationConstant.AdIsReadyStatus checkReadyStatus() {
        if (adContext != null && adContext.needsThreadSwitch()) {
            return getReadyStatusWithTimeout();
        }
        return getReadyStatus();
    }

    @Override
    public void destroy() {
        // Base cleanup runs before the bridge is told to release through code 40011.
        super.destroy();
        if (bridge != null) {
            bridge.call(40011, null, Void.class);
        }
    }

    @Override
    public String getRequestId() {
        // With a thread switch this may return null after the 500 ms wait.
        if (adContext != null && adContext.needsThreadSwitch()) {
            return getRequestIdFromMapWithTimeout();
        }
        return getRequestIdFromMap();
    }
    private void sendExtraInfo(Map<String,Object> extraInfo){
        if(bridge != null){
            BridgeUtils bridgeUtils = BridgeUtils.create();
            // Sends the whole map under 50010, the key call uses to read reward maps.
            bridgeUtils.add(50010, extraInfo);
            bridge.call(40014, bridgeUtils.build(), Void.class);
        }
    }

    @Override
    public void setExtraInfo(final Map<String, Object> extraInfo) {
        // Ignored for non-bidding configs and null maps; the final parameter lets the async task
        // send the same map.
        if (adConfig == null) {
            return;
        }
        boolean isBidAd = adConfig.isBidding();
        if(!isBidAd){
            return;
        }
        if(extraInfo == null){
            return;
        }
        if (adContext != null && adContext.needsThreadSwitch()) {
            ThreadUtils.runAsync(new Runnable() {
                @Override
                public void run() {
                    sendExtraInfo(extraInfo);
                }
            });
        } else {
            sendExtraInfo(extraInfo);
        }
    }
}
