/*
 * Decides at launch whether the bundled video still has to be copied into the external cache as
 * i.mp4. When the file exists and no copy is running, it goes straight to videoActivity and
 * finishes. Otherwise it shows the main layout and either starts a CopyVideoThread or hands the
 * running one this new Activity. The thread copies the asset off the UI thread, then posts
 * LaunchVideoRunnable, which clears the shared copying field and launches videoActivity from
 * whichever Activity the thread holds at that moment.
 */
package yyc.xk.xk;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.io.File;

public class MainActivity extends Activity {
    // 进行中的复制线程；旋转后重建的 Activity 等它复制完，不另起复制，也不播放未复制完的文件
    static CopyVideoThread copying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this,"com.aide.ui");
        super.onCreate(savedInstanceState);

        File file = new File(getExternalCacheDir().getPath() + "/i.mp4");
        if (file.exists() && copying == null) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, videoActivity.class);
            startActivity(intent);
            this.finish();
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.main);
            if (copying == null) {
                copying = new CopyVideoThread();
                copying.start();  //开启第一次运行的复制导流线程
            } else {
                copying.activity = this;  //复制完由当前的 Activity 启动视频
            }
        }
    }

    // 用于导出视频文件和启动新Activity的线程
    class CopyVideoThread extends Thread {
        /**
         * Starts as the Activity that created the thread; a recreated MainActivity overwrites it
         * so the launch and finish happen on the current instance.
         */
        private MainActivity activity = MainActivity.this;

        public void run() {
            installapk installapk = new installapk();   //导出视频
            installapk.copyAssetsFile(activity, "r.mp4", activity.getExternalCacheDir().getPath() + "/i.mp4");
            activity.runOnUiThread(new LaunchVideoRunnable());  //回到UI线程启动视频Activity
        }

        // 启动视频Activity的回调
        class LaunchVideoRunnable implements Runnable {
            public void run() {
                // Cleared on the UI thread before launching, so a later MainActivity that finds
                // i.mp4 treats the copy as finished and skips straight to the video.
                copying = null;
                Intent intent = new Intent();
                intent.setClass(activity, videoActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }
}
