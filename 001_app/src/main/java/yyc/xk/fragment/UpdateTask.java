package yyc.xk.fragment;

import android.app.Activity;

import ad.mediation.myapp;

class UpdateTask implements Runnable {
    final edgeView fragment;
    UpdateTask(edgeView fragment) {
        this.fragment=fragment;
    }

    // 在线获取升级信息，交给 UpdateResponseTask 在界面线程处理
    public void run() {
        try {
            String response = myapp.getHttpText("http://update.host.example/xk_update.json");
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new UpdateResponseTask(this, response));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
