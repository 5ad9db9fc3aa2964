/*
 * Shows a splash ad before the main screen. On the first window focus it initialises the TT ad
 * SDK, and on success loads a splash ad sized to the container. On skip, timeout, error or a
 * return after being stopped, it opens MainActivity and finishes. If SDK init fails, or the load
 * errors with a nonzero code, while the shared static flag myapp.isnextad is set, it clears the
 * flag, logs a TCAgent event and hands over to AdActivity instead.
 */
package yyc.xk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.tendcloud.tenddata.TCAgent;

import ad.mediation.R;
import ad.mediation.myapp;

public class TtadActivity extends Activity {
    private FrameLayout splashContainer;
    private TTAdNative adNative;
    /**
     * Set in onStop and read in onResume, so coming back to this screen after it left the
     * foreground goes straight to MainActivity rather than back to the ad.
     */
    private boolean stopped = false;
    private String codeId = "YOUR_SPLASH_CODE_ID";
    /**
     * Guards SDK initialisation so it runs once per activity instance; onCreate sets it to true
     * and the first focused onWindowFocusChanged clears it.
     */
    boolean needInit = true;

    private void loadSplashAd() {
        adNative = TTAdSdk.getAdManager().createAdNative(this);
        // The requested image size is the container's current pixel size, so this must run after
        // layout; initialising from the window-focus callback rather than onCreate gives the
        // container time to be measured.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setImageAcceptedSize(splashContainer.getWidth(), splashContainer.getHeight()).build();
        adNative.loadSplashAd(adSlot,new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                // Falls back to MainActivity when the flag is off or the error code is 0;
                // otherwise it hands over once to AdActivity, clearing the flag so later checks
                // here go to main.
                if(!myapp.isnextad || i==0) jumpToMain();
                else { TCAgent.onEvent(TtadActivity.this, "穿山甲跳广点通");
                    myapp.isnextad=false;
                    startActivity(new Intent(TtadActivity.this, AdActivity.class));
                    // Passing 0 for both animations switches screens with no transition, so the
                    // hand-over looks like one splash.
                    overridePendingTransition(0,0);
                    finish();}
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                if (ttSplashAd == null) {
                    return;
                }
                //获取SplashView
                View view = ttSplashAd.getSplashView();
                // The isFinishing check stops the ad view from being attached once the activity is
                // already on its way out, for example after onTimeout has already gone to main.
                if (view != null && splashContainer != null && !TtadActivity.this.isFinishing()) {
                    splashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    splashContainer.addView(view);
                } else {
                    jumpToMain();
                }
                //设置SplashView的交互监听器
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onAdSkip() {
                        jumpToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        jumpToMain();
                    }
                });
                // A download listener is attached only when the ad reports interaction type 4;
                // here it only tracks whether a download has become active.
                if (ttSplashAd.getInteractionType() == 4) {
                    ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }

            }

            @Override
            public void onTimeout() {
                jumpToMain();
            }
        },3000);
    }
    /**
     * Every exit path except the AdActivity hand-over ends here. It clears the container so the ad
     * view is detached before the activity finishes.
     */
    private void jumpToMain() {
        Intent intent = new Intent(TtadActivity.this, MainActivity.class);
        this.startActivity(intent);
        splashContainer.removeAllViews();
        this.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needInit=true;
        setContentView(R.layout.activity_ttad);
        splashContainer = findViewById(R.id.splash_container);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //开屏页面不允许返回
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // After onStop has run, any later resume skips the ad and leaves for MainActivity.
        if (stopped) {
            jumpToMain();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //只在首次获得焦点时初始化sdk
        if (hasFocus && needInit) {
            // Cleared before calling init, so further focus changes, such as a dialog closing, do
            // not start a second initialisation.
            needInit = false;
            // asyncInit(false) requests synchronous initialisation. The custom controller denies
            // location and phone-state access and allows external-storage writes and Wi‑Fi state.
            TTAdSdk.init(myapp.getContext(), new TTAdConfig.Builder()
                    .appId("YOUR_TT_APP_ID")
                    .appName("星空视频壁纸")
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .allowShowPageWhenScreenLock(false)
                    .debug(false)
                    .directDownloadNetworkType(4,3)
                    .supportMultiProcess(false)
                    .needClearTaskReset()
                    .asyncInit(false)
                    .customController(new TTCustomController() {
                        @Override
                        public boolean isCanUseLocation() {
                            return false;
                        }


                        @Override
                        public boolean isCanUseWriteExternal() {
                            return true;
                        }

                        @Override
                        public boolean isCanUsePhoneState() {
                            return false;
                        }
                        @Override
                        public boolean isCanUseWifiState() {
                            return true;
                        }
                    }).build(), new TTAdSdk.InitCallback() {

                @Override
                public void success() {
                    // SDK success is the only path that loads the splash ad.
                    loadSplashAd();
                }

                @Override
                public void fail(int code, String msg) {
                    // Same hand-over rule as onError, but with no exception for any error code:
                    // while the flag is set, every init failure goes to AdActivity.
                    if (myapp.isnextad) {TCAgent.onEvent(TtadActivity.this, "穿山甲跳广点通");
                        myapp.isnextad=false;
                        startActivity(new Intent(TtadActivity.this, AdActivity.class));
                        overridePendingTransition(0,0);
                        finish();
                    }
                    else jumpToMain();
                }
            });
        }
    }
}
