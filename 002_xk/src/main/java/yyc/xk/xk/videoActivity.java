/*
 * Full-screen player that loops the video copied to i.mp4 in the external cache and offers two
 * actions. The settings button opens setView. Tapping the mode layout starts an activity for
 * action xk.core with mode 0 and the video path when yyc.xk.core is installed; otherwise it shows
 * a dialog that copies the bundled engine APK into the external cache and opens it. A one-time
 * hint is guarded by a boolean in the preferences file frist. Playback waits until the player
 * reports it is prepared.
 */
package yyc.xk.xk;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

public class videoActivity extends Activity {
    ImageButton settingsButton;
    LinearLayout modeLayout;
    VideoView videoView;

    // 初始化Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, which is why all window setup comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // From API 21 the layout is drawn under a transparent status bar, with stable layout flags
        // so the content does not jump when system bars change.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.video);

        // 初始化控件
        videoView = (VideoView) findViewById(R.id.videoVideoView1);
        settingsButton = (ImageButton) findViewById(R.id.videoImageButton1);
        modeLayout = (LinearLayout) findViewById(R.id.videoLinearLayout1);

        // 注册控件的事件监听和回调
        settingsButton.setOnClickListener(new OpenSettingsClickListener());
        modeLayout.setOnClickListener(new PlayModeClickListener());

        //设置视频
        Uri uri = Uri.parse(getExternalCacheDir().getPath() + "/i.mp4");
        videoView.setVideoURI(uri);
        // Preparing happens asynchronously, so starting playback is deferred to LoopPlayListener
        // rather than called here.
        videoView.setOnPreparedListener(new LoopPlayListener());
    }

    // 打开设置视图的回调
    class OpenSettingsClickListener implements View.OnClickListener {

        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(videoActivity.this, setView.class);
            startActivity(intent);
        }
    }

    // 安装组件确认的回调监听器（未被使用）
    class InstallCoreApkListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {
            installapk installapk = new installapk();
            boolean result = installapk.copyAssetsFile(videoActivity.this, "yyc.xk.core.apk", getExternalCacheDir().getPath() + "/yyc_xk_core.apk");
            if (result) {
                File file = new File(getExternalCacheDir().getPath() + "/" + "yyc_xk_core.apk");
                installapk.openFile(file, videoActivity.this);
            }
        }
    }

    // 启动壁纸引擎的回调
    class PlayModeClickListener implements View.OnClickListener {

        public void onClick(View view) {
            if (isPkgInstalled("yyc.xk.core")) {  //判断壁纸引擎组件是否已安装
                // The key frist defaults to true, so the hint appears on the first tap while the
                // engine is installed, after which false is stored and it never shows again.
                boolean first = getSharedPreferences("frist", Context.MODE_PRIVATE).getBoolean("frist", true);
                if (first) {
                    Toast.makeText(videoActivity.this, "声音默认关闭，可在软件右下角设置中打开！", Toast.LENGTH_LONG).show();
                    getSharedPreferences("frist", Context.MODE_PRIVATE).edit().putBoolean("frist", false).apply();
                }
                Intent intent = new Intent();
                // Mode 0 sets this request apart from setView's setting changes, which send 1 to
                // 3; the extra carries the absolute path of the copied video.
                intent.putExtra("mode", 0);
                intent.putExtra("path", getExternalCacheDir().getPath() + "/i.mp4");
                intent.setAction("xk.core");
                startActivity(intent);
            } else { //提示安装壁纸引擎
                AlertDialog.Builder builder = new AlertDialog.Builder(videoActivity.this);
                builder.setMessage("为了更加省电和稳定，星空视频壁纸将壁纸引擎独立于客户端，故您需安装壁纸引擎组件后方可正常设置视频壁纸。\n(无需下载)");
                builder.setTitle("安装壁纸引擎");
                builder.setCancelable(true);
                builder.setPositiveButton("立即安装", new InstallCoreDialogListener());
                builder.show();
            }
        }

        // 安装组件确认的回调监听器
        class InstallCoreDialogListener implements DialogInterface.OnClickListener {

            public void onClick(DialogInterface dialog, int which) {
                installapk installapk = new installapk();   //导出组件安装包
                // Unlike setView, the APK goes into the external cache as yyc_xk_core.apk;
                // openFile runs only when the copy reports success.
                boolean result = installapk.copyAssetsFile(videoActivity.this, "yyc.xk.core.apk", getExternalCacheDir().getPath() + "/yyc_xk_core.apk");
                if (result) {   //检测文件是否导出成功
                    File file = new File(getExternalCacheDir().getPath() + "/" + "yyc_xk_core.apk");
                    installapk.openFile(file, videoActivity.this);  //调用安装包
                }
            }
        };
    }

    // 播放视频循环监听器
    class LoopPlayListener implements MediaPlayer.OnPreparedListener {

        /**
         * Looping is set on the prepared MediaPlayer so the video restarts at its end without
         * being prepared again, then playback starts through the VideoView.
         */
        public void onPrepared(MediaPlayer mediaPlayer) {
            mediaPlayer.setLooping(true);
            videoView.start();
        }
    }

    //判断软件是否已安装
    public boolean isPkgInstalled(String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            packageInfo = null;
            e.printStackTrace();
        }

        return packageInfo != null;
    }
}
