/*
 * Applies an update response on the main thread. It parses the JSON into the fields of the
 * fragment held by the UpdateTask and compares them with the installed version code of package
 * yyc.xk. It writes a hint when a newer version exists, and shows an update dialog when the
 * installed code is at or below the old-version threshold. The parsed fields stay on the fragment,
 * where its update card reads them later.
 */
package yyc.xk.fragment;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import ad.mediation.ApkUpdater;
import ad.mediation.R;
import ad.mediation.myapp;

class UpdateResponseTask implements Runnable {
    final String response;
    final UpdateTask task;

    UpdateResponseTask(UpdateTask task, String response) {
        this.task=task;
        this.response=response;
    }

    public void run() {
        try {
            // Fields are set in this order, and a missing string key throws, which leaves every
            // later field at its previous value; the int keys fall back to -1 instead.
            JSONObject responseJsonObject = new JSONObject(response);
            task.fragment.latestVersionCode = responseJsonObject.optInt("最新版本", -1);
            task.fragment.latestVersionName = responseJsonObject.getString("最新版本名");
            task.fragment.oldVersionCode = responseJsonObject.optInt("旧版本", -1);
            task.fragment.forceUpdateVersionCode = responseJsonObject.optInt("强制升级版本", -1);
            task.fragment.upgradeTitle=responseJsonObject.getString("标题");
            task.fragment.upgradeContent = responseJsonObject.getString("升级内容");
            task.fragment.apkUrl = responseJsonObject.getString("安装包地址");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 获取当前版本号
        PackageManager packageManager = task.fragment.getActivity().getPackageManager();
        int currentVersionCode;
        try {
            currentVersionCode = packageManager.getPackageInfo("yyc.xk", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // With this fallback both checks below fail for any ordinary response: for example, a
            // latest code of 120 is not above 99999999, so no hint and no dialog appear.
            currentVersionCode = 99999999;
        }



        if (currentVersionCode < task.fragment.latestVersionCode) {
            task.fragment.updateAvailable=true;
            task.fragment.updateHintView.setText(task.fragment.getActivity().getString(R.string.upgrade_hint)+" "+task.fragment.latestVersionName);
        }

        // The dialog shows when the old code is at least the current one: old 12 with current 12
        // shows it, while old 11 skips it, as does a missing key, which gives -1.
        if (task.fragment.oldVersionCode < currentVersionCode) {
            ;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(task.fragment.getActivity());
            builder.setMessage(task.fragment.upgradeContent);
            builder.setTitle(task.fragment.upgradeTitle);
            // A force code of 12 with current 12 makes the dialog non-cancelable, so back and
            // outside taps do nothing; the positive button still closes it after starting the
            // download.
            if (task.fragment.forceUpdateVersionCode>=currentVersionCode){

                builder.setCancelable(false);
            } else{
                builder.setCancelable(true);
            }

            builder.setPositiveButton(task.fragment.getString(R.string.Online_update),
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog,int which){
                            ApkUpdater update = new ApkUpdater();
                            update.downloadApk(task.fragment.apkUrl, myapp.getContext(),task.fragment.root);
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }
}
