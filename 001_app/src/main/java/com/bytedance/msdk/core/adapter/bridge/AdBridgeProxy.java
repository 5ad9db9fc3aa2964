/*
 * Wraps a third-party ad adapter reached through the generic Bridge interface and exposes it as an
 * AdCallback the mediation layer can drive. Every outgoing request is a bridge.call with an
 * integer code and a ValueSet built by BridgeUtils, while events from the adapter come back into
 * this object's own call method and are forwarded to the registered AdInteractionListener. When
 * the AdContext asks for thread switching, queries run on a worker through ThreadUtils with a 500
 * ms wait, and showing is posted to the UI thread. The constructor registers this proxy with the
 * adapter before reading the bid price or ad info.
 */
package com.bytedance.msdk.core.adapter.bridge;

import valueset.BridgeUtils;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.msdk.ad.AdCallback;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.base.listener.AdInteractionListener;
import com.bytedance.msdk.base.thread.ThreadUtils;
import com.bytedance.msdk.core.config.AdConfig;
import com.bytedance.msdk.core.mediation.adapter.custom.AdContext;
import com.bytedance.msdk.core.i.i.ud.i.bridge.AdErrorInfo;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AdBridgeProxy extends AdCallback implements Bridge {
    /**
     * Target of every outgoing call; each helper returns a neutral value or does nothing when it
     * is null.
     */
    private Bridge bridge;

    /**
     * Taken from adInfo.config; decides the bidding mode and show type, and a null config disables
     * bidding reports and showing.
     */
    private AdConfig adConfig;

    private AdContext adInfo;

    /**
     * Registration runs before the price query so the adapter already holds the callback. Client
     * bidding takes precedence: if both flags were true, only the price is read and ad info is
     * never fetched.
     */
    public AdBridgeProxy(AdContext adInfo, Bridge bridge) {
        this.bridge = bridge;
        this.adInfo = adInfo;
        this.adConfig = adInfo.config;
        registerListener();
        if (this.adConfig != null) {
            if (this.adConfig.isClientBidding()) {
                setCpm(getEcpm());
            } else if (this.adConfig.isServerBidding()) {
                setAdInfo(getAdInfo());
            }
        }
    }

    /**
     * Waits at most 500 ms; a timeout, an interruption or an exception inside the task all yield
     * 0. The task is not cancelled on timeout, so the bridge call may still finish later on the
     * worker.
     */
    private int getEcpmWithTimeout() {
        Future<Integer> future = ThreadUtils.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return getEcpmValue();
            }
        });

        try {
            Integer result = future.get(500, TimeUnit.MILLISECONDS);
            return result != null ? result : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns an int widened to double, so the stored cpm is always a whole number.
     */
    private double getEcpm() {
        if (this.bridge == null) return 0;
        return this.adInfo != null && this.adInfo.shouldSwitchThread()
                ? getEcpmWithTimeout()
                : getEcpmValue();
    }

    /**
     * Show type 2 uses the view path and types 0 and 1 use the frame path; any other value shows
     * nothing and reports no error.
     */
    private void dispatchShow(ViewGroup viewGroup) {
        if (this.adConfig == null) return;
        // 根据 mShowType 决定显示方式
        switch (this.adConfig.getShowType()) {
            case 2:
                showInView(viewGroup);
                break;
            case 0:
            case 1:
                showInFrame(viewGroup);
                break;
        }
    }

    /**
     * listener is the field inherited from AdCallback, and the cast assumes whatever was set there
     * implements AdInteractionListener.
     */
    private AdInteractionListener getListener() {
        return (AdInteractionListener) listener;
    }

    /**
     * Passing this lets the adapter report events back through call(int, ValueSet, Class) below.
     */
    private void registerListener() {
        if (this.bridge == null) return;
        // 使用 BridgeUtils 构建参数
        BridgeUtils args = BridgeUtils.create();
        args.putObject(50009, this);
        // 将自身作为回调监听传给对方
        this.bridge.call(40009, args.build(), null);
    }

    /**
     * Sends the winning price as an int under key 50007.
     */
    private void reportPriceInfo(int ecpm) {
        if (this.bridge == null) return;
        BridgeUtils args = BridgeUtils.create();
        args.putInt(50007, ecpm);
        // 回传出价信息
        this.bridge.call(40013, args.build(), Void.class);
    }

    /**
     * A null result, timeout or failure all become the empty string, so callers on this path never
     * see null.
     */
    private String getAdInfoWithTimeout() {
        Future<String> future = ThreadUtils.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return fetchAdInfo();
            }
        });

        try {
            String res = future.get(500, TimeUnit.MILLISECONDS);
            return res != null ? res : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Only an explicit Boolean.TRUE counts as ready; null, false or a missing bridge all give
     * AD_IS_NOT_READY.
     */
    private MediationConstant.AdIsReadyStatus isReadyFromBridge() {
        return this.bridge != null && Boolean.TRUE.equals(this.bridge.call(40010, null,
                Boolean.class)) ? MediationConstant.AdIsReadyStatus.AD_IS_READY :
                MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    /**
     * Unlike the timeout wrapper, this passes on whatever the bridge returns, including null.
     */
    private String fetchAdInfo() {
        return this.bridge == null ? "" : this.bridge.call(40004, null, String.class);
    }

    /**
     * Clears the container first, then shows it. A container with no parent inside an Activity is
     * attached invisibly to the content view for the duration of dispatchShow; if that content
     * view is missing, it is shown unattached. Non-Activity contexts skip the attachment.
     */
    private void attachAndShow(ViewGroup viewGroup) {
        if (viewGroup == null) return;
        // 这里清空一下 View
        viewGroup.removeAllViews();
        Context context = viewGroup.getContext();
        if (context instanceof Activity) {
            ViewGroup parent = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            if (viewGroup.getParent() == null) {
                if (parent != null) {
                    viewGroup.setAlpha(0);
                    // 展示期间先以透明状态临时挂到 content 上，展示后再移除
                    parent.addView(viewGroup);
                }
                dispatchShow(viewGroup);
                if (parent != null) {
                    // Removal happens right after dispatchShow returns, and alpha goes back to 1
                    // so the container is visible wherever the host places it next.
                    parent.removeView(viewGroup);
                    viewGroup.setAlpha(1);
                }
            } else {
                dispatchShow(viewGroup);
            }
        } else {
            dispatchShow(viewGroup);
        }
    }

    /**
     * Called from destroy after the base class has cleaned up.
     */
    private void notifyAdDestroy() {
        if (this.bridge == null) return;
        // 将主动销毁的行为告知对方
        this.bridge.call(40011, null, Void.class);
    }

    private String getAdInfo() {
        if (this.adInfo != null && this.adInfo.shouldSwitchThread()) {
            return getAdInfoWithTimeout();
        }
        return fetchAdInfo();
    }

    /**
     * Reads "request_id" from the Map the adapter returns and stringifies it; a missing bridge,
     * map or key yields "".
     */
    private String getRequestId() {
        if (this.bridge != null) {
            Map mapParams = this.bridge.call(40015, null, Map.class);
            if (mapParams != null) {
                Object requestId = mapParams.get("request_id");
                if (requestId != null) {
                    return requestId.toString();
                }
            }
        }
        return "";
    }

    /**
     * Unlike getRequestId, a timeout or any Throwable returns null here, so getAdRequestId can
     * return null on the thread-switching path.
     */
    private String getRequestIdWithTimeout() {
        Future<String> future = ThreadUtils.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getRequestId();
            }
        });

        try {
            return future.get(500, TimeUnit.MILLISECONDS);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    /**
     * For example, a bridge value of -1 or null returns 0, while 35 is returned as 35.
     */
    private int getEcpmValue() {
        if (this.bridge == null) return 0;
        Integer ecpm = this.bridge.call(40003, null, Integer.class);
        // A missing price or a price of -1 from the bridge is reported as 0.
        if (ecpm == null || ecpm == -1) return 0;
        return ecpm;
    }

    /**
     * Same 500 ms bound as the other wrappers; timeout, failure or a null result all count as not
     * ready.
     */
    private MediationConstant.AdIsReadyStatus getReadyStatusWithTimeout() {
        Future<MediationConstant.AdIsReadyStatus> future =
                ThreadUtils.submit(new Callable<MediationConstant.AdIsReadyStatus>() {
                    @Override
                    public MediationConstant.AdIsReadyStatus call() throws Exception {
                        return isReadyFromBridge();
                    }
                });

        try {
            MediationConstant.AdIsReadyStatus adIsReadyStatus = future.get(500, TimeUnit.MILLISECONDS);
            return adIsReadyStatus != null ? adIsReadyStatus : MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        } catch (Exception e) {
            e.printStackTrace();
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    /**
     * Incoming events from the adapter: five codes map to close, click, show, skip and time-over
     * callbacks, every other code is ignored, and the return value is always null. Each event is
     * dropped silently when no listener is set.
     */
    @Override
    public <T> T call(int i, ValueSet valueSet, Class<T> aClass) {
        if (i == 60013) {
            if (getListener() != null) {
                getListener().onAdClosed(2);
            }
        } else if (i == 60014) {
            if (getListener() != null) {
                getListener().onAdClicked();
            }
        } else if (i == 60015) {
            if (getListener() != null) {
                getListener().onAdShown();
            }
        } else if (i == 60009) {
            if (getListener() != null) {
                getListener().onAdSkipped();
            }
        } else if (i == 60004) {
            if (getListener() != null) {
                getListener().onAdTimeOver();
            }
        }
        return null;
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    public ValueSet values() {
        return null;
    }

    /**
     * Chooses the bounded worker path or a direct call on the caller's thread, using the same
     * shouldSwitchThread rule as the other queries.
     */
    @Override
    public MediationConstant.AdIsReadyStatus getReadyStatus() {
        if (this.adInfo != null && this.adInfo.shouldSwitchThread()) {
            return getReadyStatusWithTimeout();
        }
        return isReadyFromBridge();
    }

    /**
     * The view path, used for show type 2.
     */
    private void showInView(ViewGroup viewGroup) {
        if (this.bridge == null) return;
        BridgeUtils args = BridgeUtils.create();
        args.putObject(50013, viewGroup);
        // 将容器传给对方进行展示
        this.bridge.call(40008, args.build(), null);
    }

    /**
     * The frame path, used for show types 0 and 1; same key as the view path, different call code.
     */
    private void showInFrame(ViewGroup viewGroup) {
        if (this.bridge == null) return;
        BridgeUtils args = BridgeUtils.create();
        args.putObject(50013, viewGroup);
        // 将容器传给对方进行展示
        this.bridge.call(40029, args.build(), null);
    }

    /**
     * Does nothing unless client bidding is on, and the map argument is not used. The cast
     * truncates, so a cpm of 12.9 would be reported as 12, though the constructor only stores
     * whole numbers.
     */
    @Override
    public void notifyWin(Map<String, Object> map) {
        if (this.adConfig == null) return;
        if (!this.adConfig.isClientBidding()) return;
        // Captured as final so the posted Runnable reports the value read at this moment.
        final int price = (int) getCpm();
        if (this.adInfo != null && this.adInfo.shouldSwitchThread()) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    reportPriceInfo(price);
                }
            });
        } else {
            reportPriceInfo(price);
        }
    }

    /**
     * Forwards the caller's map unchanged under key 50010.
     */
    private void sendExtraInfo(Map<String, Object> map) {
        if (this.bridge == null) return;
        BridgeUtils args = BridgeUtils.create();
        args.putObject(50010, map);
        this.bridge.call(40014, args.build(), Void.class);
    }

    /**
     * With thread switching, the show is posted to the UI thread and this method returns before
     * the ad is displayed.
     */
    @Override
    public void showAd(final ViewGroup viewGroup) {
        if (this.adInfo != null && this.adInfo.shouldSwitchThread()) {
            ThreadUtils.postUi(new Runnable() {
                @Override
                public void run() {
                    attachAndShow(viewGroup);
                }
            });
        } else {
            attachAndShow(viewGroup);
        }
    }

    /**
     * Tells the adapter after the base class has destroyed its own state.
     */
    @Override
    public void destroy() {
        super.destroy();
        notifyAdDestroy();
    }

    /**
     * Only client-bidding ads forward loss information, and a null map is dropped instead of being
     * sent.
     */
    @Override
    public void notifyLoss(final Map<String, Object> map) {
        if (this.adConfig == null) return;
        if (!this.adConfig.isClientBidding()) return;
        if (map == null) return;
        if (this.adInfo != null && this.adInfo.shouldSwitchThread()) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    sendExtraInfo(map);
                }
            });
        } else {
            sendExtraInfo(map);
        }
    }

    /**
     * May return "" directly, or null when the bounded path times out.
     */
    @Override
    public String getAdRequestId() {
        if (this.adInfo != null && this.adInfo.shouldSwitchThread()) {
            return getRequestIdWithTimeout();
        }
        return getRequestId();
    }

    /**
     * Always runs on the caller's thread with no timeout, unlike the other queries.
     */
    @Override
    public boolean isTestMode() {
        return this.bridge != null && Boolean.TRUE.equals(this.bridge.call(40012, null, Boolean.class));
    }

    /**
     * A null errInfo is reported as code 0 with an empty message; nothing is sent when no listener
     * is set.
     */
    public void notifyError(AdErrorInfo errInfo) {
        if (getListener() != null) {
            int errCode = 0;
            String errMsg = "";
            if (errInfo != null) {
                errCode = errInfo.getCode();
                errMsg = errInfo.getMessage();
            }
            getListener().onAdError(new AdError(errCode, errMsg));
        }
    }
}
