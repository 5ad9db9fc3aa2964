/*
 * Fetches the update JSON over HTTP on whatever thread runs it, then posts the text to the main
 * looper; a failed request is only logged and nothing is posted.
 */
package yyc.xk.fragment;

import android.os.Handler;
import android.os.Looper;

import ad.mediation.myapp;

class UpdateTask implements Runnable {
    final edgeView fragment;
    UpdateTask(edgeView fragment) {
        this.fragment=fragment;
    }

    // 在线获取升级信息，交给 UpdateResponseTask 在界面线程处理（那时侧边栏已加入界面）
    public void run() {
        try {
            final String response = myapp.getHttpText("http://update.host.example/xk_update.json");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Skips the work when the fragment was detached while the request was running.
                    if (fragment.getActivity() != null) {
                        new UpdateResponseTask(UpdateTask.this, response).run();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
