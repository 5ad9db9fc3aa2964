/*
 * Shows a GDT splash ad in the layout's container, then opens MainActivity once the ad is
 * dismissed. The resumed flag is shared by onResume, onPause and goToMain, so the move to
 * MainActivity waits until the ad is dismissed and the activity is in the foreground. When no ad
 * is available, onNoAD either hands off once to TtadActivity or goes straight to MainActivity.
 */
package yyc.xk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.tendcloud.tenddata.TalkingDataSDK;

import ad.mediation.R;
import ad.mediation.myapp;

/**
 * 开屏页一定要禁止用户对返回按钮的控制
 */
public class AdActivity extends Activity implements SplashADListener {

    private SplashAD splashAd;
    private ViewGroup container;
    private Handler handler;
    private void logMessage(String message){
    }

    String posId = "YOUR_SPLASH_POS_ID";
    String appId = "YOUR_GDT_APP_ID";

    /**
     * Set false in onPause and true in onResume; goToMain reads it to tell whether the activity is
     * in the foreground.
     */
    public boolean resumed = false;

    public AdActivity() {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // 将 SDK 初始化，使用应用 App 的 context 和 App ID 进行初始化
        GDTAdSdk.init(myapp.getContext(), appId);

        // Runs after setContentView and GDTAdSdk.init, because the ad needs the inflated container
        // and an initialized SDK.
        setupSplashAd();
    }

    // 第一次调用只标记状态，第二次调用时进入主页
    private void goToMain() {
        // If dismissal comes while paused, for example after an ad click opened another screen,
        // resumed is false, so this only sets it; the next onResume sees true and calls again to
        // launch MainActivity.
        if (resumed) {
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        } else {
            resumed = true;
        }
    }

    private void loadSplashAd(Activity activity, ViewGroup container, String posId, SplashADListener listener) {
        // 记录拉取开始时间
        long start = System.currentTimeMillis();
        splashAd = new SplashAD(activity,posId,listener,0);
        // Loads the ad and renders it into the container; results return through this activity's
        // listener callbacks.
        splashAd.fetchAndShowIn(container);

    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADDismissed() {
        goToMain();
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
    }

    @Override
    public void onADPresent() {
    }

    @Override
    public void onADTick(long millisUntilFinished) {
    }

    @Override
    public void onNoAD(AdError error) {
        logMessage("" + error.getErrorCode());
        int errorCode = error.getErrorCode();
        // The hand-off happens only while myapp.isnextad is true and the error code is not 3003,
        // 3001 or 4011; clearing the flag sends any later onNoAD to MainActivity.
        if(myapp.isnextad
                && errorCode != 3003
                && errorCode != 3001
                && errorCode != 4011){
            TalkingDataSDK.onEvent(AdActivity.this,"\u5e7f\u70b9\u901a\u8df3\u7a7f\u5c71\u7532",0.0,null);
            myapp.isnextad = false;
            startActivity(new Intent(AdActivity.this,TtadActivity.class));
            // Zero animations switch between the splash screens without a visible transition.
            overridePendingTransition(0, 0);
            this.finish();
        } else {
            startActivity(new Intent(AdActivity.this, MainActivity.class));
            this.finish();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清除延时消息
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键和 Home 键，不能通过按键跳过开屏广告
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so the user cannot skip the ad with it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;

        TalkingDataSDK.onPageEnd(this,"adview");
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (resumed) {
            goToMain();
        }
        resumed = true;
        TalkingDataSDK.onPageBegin(this,"adview");

    }

    public void setupSplashAd() {
        // The container lookup depends on setContentView having inflated R.layout.splash.
        container = (ViewGroup)findViewById(R.id.splash_container);
        loadSplashAd(AdActivity.this, container, posId, this);
    }
}
