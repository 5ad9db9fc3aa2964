/*
 * Loads and shows ads from two SDKs, TTAdSdk (full-screen video, express feed, and a mediation
 * feed) and GDTAdSdk (interstitial and express feed), and reports each outcome to the caller's
 * AdResultListener as onFailed or onClosed. The TTAdSdk show methods first check
 * TTAdSdk.isInitSuccess; if the SDK is not ready they init and start it with a privacy controller,
 * then call the matching load method from the start callback. The GDT load methods call
 * GDTAdSdk.init themselves each time. Rendered feed views go into a dialog fragment, which is
 * shown at once if the activity is resumed and otherwise on the next ON_RESUME through a one-shot
 * lifecycle observer. The interstitial, native ad, dialogs and gmRendered flag are instance
 * fields, so a second load on the same instance replaces the first one's state, and the static
 * feedViewCallback is shared by all instances.
 */
package ad.mediation;

import android.annotation.SuppressLint;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.tendcloud.tenddata.TalkingDataSDK;

import java.util.List;

public class XkAdSystemShower {
    /**
     * Kept as a field because the listener's onRenderSuccess reads it to call show(); it is
     * assigned in loadInterstitial before loadAD runs, and each new call replaces it.
     */
    UnifiedInterstitialAD interstitialAd;

    /**
     * Carries a result back to the caller: load, init, no-ad and render failures go to onFailed,
     * and the user closing a shown ad goes to onClosed.
     */
    public interface AdResultListener {
        void onFailed();

        void onClosed();
    }

    /**
     * px 转 dp
     */
    public static int toDp(AppCompatActivity activity, float px) {
        // Divides by the display density and adds 0.5 before truncating, which rounds non-negative
        // values; e.g. 972 px at density 2.75 gives 353.45 + 0.5 = 353.95, truncated to 353 dp.
        return (int) (px / activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Builds the controller that every TTAdSdk init in this class passes to TTAdConfig; it refuses
     * phone-state and location access, and the privacy config reads the personalisation setting
     * each time the SDK asks.
     */
    private static TTCustomController createCustomController() {
        return new TTCustomController() {
            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            //是否允许使用地理位置信息，true标识可以使用，false表示禁止使用
            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            @Override
            public IMediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    //是否限制个性化广告
                    @Override
                    public boolean isLimitPersonalAds() {
                        // Reads the app's "yyc" preferences through the myapp context, so the
                        // value stays current without re-initialising the SDK.
                        SharedPreferences parameterPreferences = myapp.getContext().getSharedPreferences("yyc", Context.MODE_PRIVATE);
                        // Defaults to true when nothing is stored, so personalised ads are allowed
                        // unless the user has saved false.
                        boolean personalAds = parameterPreferences.getBoolean("个性化广告", true);
                        // Inverted because the SDK asks whether to limit personalised ads: a
                        // stored true returns false (no limit).
                        return !personalAds;
                    }
                };
            }
        };
    }

    /**
     * 穿山甲_全屏视频
     */
    public void loadFullScreenVideo(final AppCompatActivity activity, final AdItem item, final AdResultListener listener) {
        // A new TTAdNative is created for this activity on each call; nothing is reused between
        // loads.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(item.codeId)//广告位id
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(2)//期望视频的播放方向
                .setAdLoadType(TTAdLoadType.LOAD)//标注此次的广告请求用途为实时加载
                .build();
        // The ad is shown from the cached callback, which carries the ad object, so playback
        // starts once the video is cached; the plain load and cached callbacks do nothing.
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                // A load error logs an event tagged with the code id and ends the request with
                // onFailed.
                TalkingDataSDK.onEvent(activity, "星空广告系统穿山甲插屏展示失败:加载失败:" + item.codeId, 0, null);
                listener.onFailed();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // The interaction listener must be set before showFullScreenVideoAd, because
                // onAdClose is the only point where this flow reports success to the caller.
                ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {
                        TalkingDataSDK.onEvent(activity, "星空广告系统穿山甲插屏展示成功:" + item.codeId, 0, null);
                        listener.onClosed();
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
                // Shown on the activity that started the request, with the GAME_GIFT_BONUS scene
                // and no custom scene label.
                ttFullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            }
        });
    }

    /**
     * Entry point for full-screen video. If the SDK is already initialised the load runs at once;
     * otherwise it runs from start's success callback, so loading never begins before the SDK
     * reports it is ready.
     */
    public void showFullScreenVideo(AppCompatActivity activity, AdItem item, AdResultListener listener) {
        if (TTAdSdk.isInitSuccess()) {
            TalkingDataSDK.onEvent(activity, "星空广告系统穿山甲插屏初始化成功:" + item.codeId, 0, null);
            loadFullScreenVideo(activity, item, listener);
        } else {
            // The SDK config is set only here, when not yet initialised; whichever show method
            // initialises first decides the config later calls run under, because those calls skip
            // init.
            TTAdSdk.init(activity, new TTAdConfig.Builder()
                    .appId("YOUR_PANGLE_APP_ID")
                    .customController(createCustomController())
                    .build());
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    TalkingDataSDK.onEvent(activity, "星空广告系统穿山甲插屏初始化成功:" + item.codeId, 0, null);
                    loadFullScreenVideo(activity, item, listener);
                }

                @Override
                public void fail(int i, String s) {
                    TalkingDataSDK.onEvent(activity, "星空广告系统穿山甲插屏初始化失败:" + item.codeId, 0, null);
                    // An SDK start failure ends the request without any load attempt.
                    listener.onFailed();
                }
            });
        }
    }

    /**
     * 穿山甲信息流
     */
    NativeExpressAD nativeExpressAd;

    /**
     * Hands a rendered feed view in from outside; this class exposes it through the static
     * feedViewCallback set by loadFeedAd2.
     */
    public interface ViewRenderCallback {
        void onRender(View view);
    }

    /**
     * Requests one express feed ad sized to 90% of the screen width in dp; e.g. a 1080 px wide
     * screen at density 3.0 gives 972 px, then 324 dp.
     */
    public void loadNativeExpressFeed(AppCompatActivity activity, AdItem item, AdResultListener listener) {
        WindowManager windowManager = activity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(item.codeId)//广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)//请求1条广告
                .setExpressViewAcceptedSize(toDp(activity, width * 0.9f), 0)//期望模板广告view的size,单位dp
                .setAdLoadType(TTAdLoadType.LOAD)//标注此次的广告请求用途为实时加载
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                // On a load error the SDK message is also toasted to the user, in addition to the
                // event and onFailed.
                Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                TalkingDataSDK.onEvent(activity, "星空广告系统穿山甲信息流展示失败:加载失败:" + item.codeId, 0, null);
                listener.onFailed();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // Only the first returned ad is used, matching the setAdCount(1) request; its
                // listener is attached before render() so the render results are received.
                list.get(0).setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {

                    }

                    @Override
                    public void onAdClicked(View view, int i) {
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                        TalkingDataSDK.onEvent(activity, "星空广告系统穿山甲信息流展示失败:渲染失败:" + item.codeId, 0, null);
                        listener.onFailed();
                    }

                    @Override
                    @SuppressLint("RestrictedApi")
                    public void onRenderSuccess(View view, float width, float height) {
                        // The rendered view goes into a new dialog, and the dialog's close is what
                        // reports onClosed to the caller, tagged with the item's margin.
                        AdDialogFragment adDialog = new AdDialogFragment();
                        adDialog.setAdView(view, new AdDialogFragment.AdCloseListener() {
                            @Override
                            public void onClose() {
                                TalkingDataSDK.onEvent(activity, "星空广告系统穿山甲信息流展示成功:" + item.codeId, 0, null);
                                listener.onClosed();
                            }
                        }, item.marginDp);
                        //页面处于前台时直接弹出，否则等到 onResume 再弹出
                        if (activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                            adDialog.show(activity.getSupportFragmentManager(), "tag");
                        } else {
                            // The observer acts only on ON_RESUME, shows the dialog once, and then
                            // removes itself so later resumes do not show it again.
                            activity.getLifecycle().addObserver(new GenericLifecycleObserver() {
                                @Override
                                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                                    if (event == Lifecycle.Event.ON_RESUME) {
                                        adDialog.show(activity.getSupportFragmentManager(), "tag");
                                        activity.getLifecycle().removeObserver(this);
                                    }
                                }
                            });
                        }
                    }
                });
                // Starts rendering; the outcome arrives through onRenderSuccess or onRenderFail
                // above.
                list.get(0).render();
            }
        });
    }

    /**
     * Entry point for the TTAdSdk express feed; the init and start order matches
     * showFullScreenVideo, with init events logged under the feed label.
     */
    @SuppressLint("RestrictedApi")
    public void showNativeExpressFeed(AppCompatActivity activity, AdItem item, AdResultListener listener) {
        if (TTAdSdk.isInitSuccess()) {
            TalkingDataSDK.onEvent(activity, "星空广告系统穿山甲信息流初始化成功:" + item.codeId, 0, null);
            loadNativeExpressFeed(activity, item, listener);
        } else {
            TTAdSdk.init(activity, new TTAdConfig.Builder()
                    .appId("YOUR_PANGLE_APP_ID")
                    .customController(createCustomController())
                    .build());
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    TalkingDataSDK.onEvent(activity, "星空广告系统穿山甲信息流初始化成功:" + item.codeId, 0, null);
                    loadNativeExpressFeed(activity, item, listener);
                }

                @Override
                public void fail(int i, String s) {
                    TalkingDataSDK.onEvent(activity, "星空广告系统穿山甲信息流初始化失败:" + item.codeId, 0, null);
                    listener.onFailed();
                }
            });
        }

    }

    /**
     * 优量汇插屏
     */

    public void loadInterstitial(final AppCompatActivity activity, final AdItem item, final AdResultListener listener) {
        // GDTAdSdk is initialised with the application context on every interstitial load, before
        // the ad object is created.
        GDTAdSdk.init(myapp.getContext(), "YOUR_GDT_APP_ID");
        // The interstitial is bound to the calling activity and the item's code id; its listener
        // maps no-ad and render failure to onFailed and close to onClosed.
        interstitialAd = new UnifiedInterstitialAD(activity, item.codeId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {

            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onNoAD(AdError adError) {
                // No fill from the network is reported as a failure and logged with the code id.
                TalkingDataSDK.onEvent(activity, "星空广告系统优量汇插屏展示失败:无广告:" + item.codeId, 0, null);
                listener.onFailed();
            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {
                // The user closing the interstitial is the success signal for this flow.
                TalkingDataSDK.onEvent(activity, "星空广告系统优量汇插屏展示成功:" + item.codeId, 0, null);
                listener.onClosed();
            }

            @Override
            public void onRenderFail() {
                TalkingDataSDK.onEvent(activity, "星空广告系统优量汇插屏展示失败:渲染失败:" + item.codeId, 0, null);
                listener.onFailed();
            }

            @Override
            public void onRenderSuccess() {
                // Showing waits for a successful render; it uses the field, which is already set
                // because loadAD runs only after construction.
                interstitialAd.show();
            }
        });
        // Every video callback is empty, so video errors are not passed on to the caller.
        interstitialAd.setMediaListener(new UnifiedInterstitialMediaListener() {
            @Override
            public void onVideoInit() {

            }

            @Override
            public void onVideoLoading() {

            }

            @Override
            public void onVideoReady(long l) {

            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onVideoError(AdError adError) {

            }

            @Override
            public void onVideoPageOpen() {

            }

            @Override
            public void onVideoPageClose() {

            }
        });
        // Starts the request; all results come back through the listener set above.
        interstitialAd.loadAD();
    }

    /**
     * 优量汇信息流
     */
    @SuppressLint("RestrictedApi")
    public void loadNativeExpressGdt(AppCompatActivity activity, AdItem item, AdResultListener listener) {
        // GDT express feed: sized like the TTAdSdk feed at 90% of the screen width in dp, with
        // AUTO_HEIGHT leaving the height to the ad.
        WindowManager windowManager = activity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        GDTAdSdk.init(myapp.getContext(), "YOUR_GDT_APP_ID");
        nativeExpressAd = new NativeExpressAD(activity, new ADSize(toDp(activity, width * 0.9f),
                ADSize.AUTO_HEIGHT), item.codeId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // Only the first loaded view is rendered; the render result arrives in
                // onRenderFail or onRenderSuccess.
                list.get(0).render();
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                TalkingDataSDK.onEvent(activity, "星空广告系统优量汇信息流展示失败:渲染失败:" + item.codeId, 0, null);
                listener.onFailed();
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                // Stored in the shared adDialog field rather than a local, so onADClosed below can
                // dismiss the same dialog.
                adDialog = new AdDialogFragment();
                adDialog.setAdView(nativeExpressADView, new AdDialogFragment.AdCloseListener() {
                    @Override
                    public void onClose() {
                        TalkingDataSDK.onEvent(activity, "星空广告系统优量汇信息流展示成功:" + item.codeId, 0, null);
                        listener.onClosed();
                    }
                }, item.marginDp);
                //页面处于前台时直接弹出，否则等到 onResume 再弹出
                if (activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    adDialog.show(activity.getSupportFragmentManager(), "tag");
                } else {
                    activity.getLifecycle().addObserver(new GenericLifecycleObserver() {
                        @Override
                        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                            if (event == Lifecycle.Event.ON_RESUME) {
                                adDialog.show(activity.getSupportFragmentManager(), "tag");
                                activity.getLifecycle().removeObserver(this);
                            }
                        }
                    });
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                // Handles a close raised by the ad view itself: it dismisses the dialog if one
                // exists and then reports onClosed.
                TalkingDataSDK.onEvent(activity, "星空广告系统优量汇信息流展示成功:" + item.codeId, 0, null);
                if (adDialog != null) {
                    adDialog.dismiss();
                }
                listener.onClosed();

            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onNoAD(AdError adError) {
                TalkingDataSDK.onEvent(activity, "星空广告系统优量汇信息流展示失败:无广告:" + item.codeId, 0, null);
                listener.onFailed();
            }
        });
        // Video ads in the feed use autoplay policy value 1 and start muted.
        nativeExpressAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(1)
                .setAutoPlayMuted(true)
                .build());
        // Requests a single ad.
        nativeExpressAd.loadAD(1);
    }

    /**
     * 穿山甲信息流2
     */
    AdDialogFragment adDialog;
    /**
     * Set by whichever of the two loadFeedAd2 render paths runs first; onAdClick reads it to reset
     * the dialog margins.
     */
    GmAdDialogFragment gmAdDialog;
    /**
     * Static, so outside code can pass a rendered view without an instance; each loadFeedAd2 call
     * replaces it, and the latest load's ad, item and listener receive the view.
     */
    public static ViewRenderCallback feedViewCallback;

    /**
     * Mediation feed flow: loads one feed ad and shows it in a GmAdDialogFragment through either
     * the express render listener or feedViewCallback. It reloads itself on resume if the ad is no
     * longer ready.
     */
    @SuppressLint("RestrictedApi")
    public void loadFeedAd2(AppCompatActivity activity, AdItem item, AdResultListener listener) {
        // Reset at the start of each load so that this load can show its dialog once, whichever
        // render path runs first.
        gmRendered = false;
        WindowManager windowManager = activity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        // The mediation slot passes GDT video options (muted, autoplay policy 1) as an extra
        // object under key_gdt_video_option; this request sets no load type.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(item.codeId)
                .setExpressViewAcceptedSize(toDp(activity, width * 0.9f), 0)
                .setAdCount(1) //请求1条广告
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setExtraObject("key_gdt_video_option", new VideoOption.Builder().setAutoPlayMuted(true).setAutoPlayPolicy(1).build())
                        .setBidNotify(true)//设置true 开启监听上报功能
                        .build())
                .build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                // Unlike the other flows, load errors here log no event and go straight to
                // onFailed.
                listener.onFailed();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // A null or empty result is treated as a failure instead of reading index 0.
                if (list == null || list.size() <= 0) {
                    listener.onFailed();
                } else {
                    TTFeedAd feedAd = list.get(0);
                    // The dislike handlers are empty, so a user's dislike choice is not reported
                    // to the caller.
                    feedAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int i, String s, boolean b) {
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onShow() {

                        }
                    });
                    // The mediation manager is also queried later through isReady() on resume, so
                    // rendering only goes ahead when it is present; without it the load fails.
                    if (feedAd.getMediationManager() != null) {
                        feedAd.setExpressRenderListener(new MediationExpressRenderListener() {
                            @Override
                            public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                                // Set before building the dialog so that a later feedViewCallback
                                // for this load does nothing; this path itself does not check the
                                // flag.
                                gmRendered = true;
                                gmAdDialog = new GmAdDialogFragment();
                                // This path gives the dialog the feed ad object, while the
                                // callback path below gives it a view.
                                gmAdDialog.setFeedAd(feedAd, new GmAdDialogFragment.GmCloseListener() {
                                    @Override
                                    public void onClose() {
                                        // Reports the close first, then destroys the ad, because
                                        // the ad is no longer needed after it is dismissed.
                                        listener.onClosed();
                                        feedAd.destroy();
                                    }
                                }, item.marginDp);
                                //页面处于前台时直接弹出，否则等到 onResume 再弹出
                                if (activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                                    gmAdDialog.show(activity.getSupportFragmentManager(), "tag");
                                } else {
                                    activity.getLifecycle().addObserver(new GenericLifecycleObserver() {
                                        @Override
                                        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                                            if (event == Lifecycle.Event.ON_RESUME) {
                                                // When deferred to resume, the ad is checked again:
                                                // if the mediation manager says it is no longer
                                                // ready, the whole flow restarts with the same
                                                // listener, which resets gmRendered and replaces
                                                // feedViewCallback.
                                                if (feedAd.getMediationManager().isReady()) {
                                                    gmAdDialog.show(activity.getSupportFragmentManager(), "tag");
                                                } else {
                                                    loadFeedAd2(activity, item, listener);
                                                }
                                                activity.getLifecycle().removeObserver(this);
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onRenderFail(View view, String s, int i) {
                                listener.onFailed();
                            }

                            @Override
                            public void onAdShow() {

                            }

                            @Override
                            public void onAdClick() {
                                // A click resets the open dialog's margins; the null check covers
                                // a click that arrives before any dialog exists.
                                if (gmAdDialog != null) {
                                    gmAdDialog.resetMargins();
                                }
                            }
                        });
                        // Captures this load's feedAd, item and listener, so a view passed in
                        // later is tied to the most recent load.
                        feedViewCallback = new ViewRenderCallback() {
                            @Override
                            public void onRender(View view) {
                                // Guard that lets a view passed in from outside show a dialog only
                                // when the express listener has not already done so for this load.
                                if (!gmRendered) {
                                    gmRendered = true;
                                    // Debug log under the xkad tag marking the callback render
                                    // path.
                                    Log.d("xkad", "星空广告系统gm信息流渲染成功222");
                                    gmAdDialog = new GmAdDialogFragment();
                                    gmAdDialog.setAdView(view, new GmAdDialogFragment.GmCloseListener() {
                                        @Override
                                        public void onClose() {
                                            listener.onClosed();
                                            feedAd.destroy();
                                        }
                                    }, item.marginDp);
                                    //页面处于前台时直接弹出，否则等到 onResume 再弹出
                                    if (activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                                        gmAdDialog.show(activity.getSupportFragmentManager(), "tag");
                                    } else {
                                        activity.getLifecycle().addObserver(new GenericLifecycleObserver() {
                                            @Override
                                            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                                                if (event == Lifecycle.Event.ON_RESUME) {
                                                    if (feedAd.getMediationManager().isReady()) {
                                                        gmAdDialog.show(activity.getSupportFragmentManager(), "tag");
                                                    } else {
                                                        loadFeedAd2(activity, item, listener);
                                                    }
                                                    activity.getLifecycle().removeObserver(this);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        };
                        // Called only after both render paths are in place, so neither can miss
                        // the result.
                        feedAd.render();
                    } else {
                        // Without a mediation manager nothing is rendered, and the request fails
                        // at once.
                        listener.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Entry point for the mediation feed: init enables useMediation, and unlike the other show
     * methods this path logs no init events.
     */
    public void showFeedAd(AppCompatActivity activity, AdItem item, AdResultListener listener) {
        if (TTAdSdk.isInitSuccess()) {
            loadFeedAd2(activity, item, listener);
        } else {
            TTAdSdk.init(activity, new TTAdConfig.Builder()
                    .appId("YOUR_PANGLE_APP_ID")
                    .customController(createCustomController())
                    .useMediation(true)
                    .build());
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    loadFeedAd2(activity, item, listener);
                }

                @Override
                public void fail(int i, String s) {
                    listener.onFailed();
                }
            });
        }
    }

    boolean loaded = false;

    /**
     * Ignores the activity and item and reports failure to the caller at once.
     */
    public void notifyFallback(AppCompatActivity activity, AdItem item, AdResultListener listener) {
        listener.onFailed();
    }

    /**
     * Per-instance flag shared by the two render paths of loadFeedAd2, and reset at the start of
     * each load.
     */
    boolean gmRendered = false;

}
