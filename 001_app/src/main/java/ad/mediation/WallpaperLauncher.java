/*
 * Hands a video or a play-list request to a separate wallpaper engine app in package yyc.xk.core,
 * asking the user first unless they opted out. checkAndLaunchEngine is the entry point. If the
 * engine is missing, it offers to install a copy bundled in assets. If the engine is present, it
 * may first warn about a path flagged in the videoErr preferences, then goes to
 * launchEngineWithPrompt. That method shows a confirm dialog, or calls launchEngine directly once
 * 不再提示 was chosen, and notifies the optional LaunchListener only when a launch was attempted.
 * startWithPrompt is a static variant for any Intent and has its own opt-out key.
 */
package ad.mediation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.File;

/**
 * 动态壁纸启动器工具类
 */
public class WallpaperLauncher {
    /**
     * Used both to start activities and to build dialogs, so the prompting paths need a context
     * that can show a window, such as an Activity.
     */
    Context context;
    /**
     * Either a video file path or one of the values order_play or random_play. It must not be
     * null, because launchEngine calls equals on it.
     */
    String path;
    /**
     * Sent as play_list only in play-list mode; the two-argument constructor leaves the literal
     * text null here, not a null reference.
     */
    String playList="null";
    /**
     * Optional; it must be set through setListener before a launch to be notified.
     */
    LaunchListener listener;
    /**
     * 启动结果监听接口
     */
    public interface LaunchListener {
        /**
         * 启动完成(用户点击启动或已设置不再提示)
         */
        void onFinished();
    }
    public WallpaperLauncher(Context context, String path) {
        this.path = path;
        this.context = context;
    }
    public WallpaperLauncher(Context context, String path,String playList) {
        this.playList = playList;
        this.path = path;
        this.context = context;
    }

    /**
     * 启动动态壁纸引擎(带提示)
     * @param activity 调用该方法的Activity
     * @param intent 要启动的Intent
     */
    public static void startWithPrompt(final Activity activity, final Intent intent) {
        // Uses the key ending in 2, which differs from launchEngineWithPrompt's key, so opting out
        // here does not silence the other prompt.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("yyc", Context.MODE_PRIVATE);
        if(sharedPreferences.getBoolean("即将启动星空壁纸引擎不再提示2",false)){
            // Start failures are swallowed, so the caller gets no sign that the engine did not
            // open.
            try{
                activity.startActivity(intent);
            }catch (Exception e){

            }
        }else{
            AlertDialog.Builder t=new AlertDialog.Builder(activity);
            t.setTitle("关联启动提示");
            t.setMessage("即将启动星空壁纸引擎为您设置壁纸");
            t.setCancelable(true);
            t.setPositiveButton("启动",new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface p1,int p2){
                    try{
                        activity.startActivity(intent);
                    }catch (Exception e){

                    }
                }
            });
            t.setNeutralButton("不再提示",new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface p1,int p2){
                    // 保存不再提示标志
                    SharedPreferences.Editor editor = activity.getSharedPreferences("yyc", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("即将启动星空壁纸引擎不再提示2",true);
                    // commit stores the flag synchronously, before the activity is started.
                    editor.commit();
                    try{
                        activity.startActivity(intent);
                    }catch (Exception e){

                    }
                }
            });
            // Cancel, back or a tap outside (the dialog is cancelable) only dismisses; nothing is
            // launched.
            t.setNegativeButton("取消",new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface p1,int p2){

                }
            });
            t.create().show();
        }
    }
   
    /**
     * 启动动态壁纸引擎
     */
    public void launchEngine(){
        // 非播放列表模式时,直接把视频文件交给引擎
        if (!path.equals("order_play")&&!path.equals("random_play")) {
            // The file is exposed as a content URI under this FileProvider authority, and the
            // engine's bzsz activity gets read and write grants on it. getUriForFile throws if the
            // file lies outside the provider's configured paths.
            Uri uri = FileProvider.getUriForFile(context, "yyc.xk.ffileprovider", new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("yyc.xk.core","yyc.xk.core.bzsz"); 
            intent.setDataAndType(uri, "video/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try{
                context.startActivity(intent);
            }catch (ActivityNotFoundException e){

            }
        }else{
            // Play-list mode sends no file. Instead it forwards the current playback and zoom
            // settings from the yyc preferences as extras to the engine's seting activity, each
            // with the default used when its key is unset.
            SharedPreferences sharedPreferences = context.getSharedPreferences("yyc", Context.MODE_PRIVATE);
            Intent intent = new Intent();
            intent.putExtra("mode",0);
            intent.putExtra("v", sharedPreferences.getInt("v", 2));
            intent.putExtra("path", path);
            intent.putExtra("play_list", playList);
            intent.putExtra("cx", sharedPreferences.getBoolean("cx", false));
            intent.putExtra("v3", sharedPreferences.getBoolean("v3", false));
            intent.putExtra("isLocked", sharedPreferences.getBoolean("isLocked", false));
            intent.putExtra("lockedMode", sharedPreferences.getInt("lockedMode", 0));
            intent.putExtra("循环播放", sharedPreferences.getBoolean("循环播放", true));
            intent.putExtra("开启动画", sharedPreferences.getBoolean("开启动画", false));
            intent.putExtra("缩放时长", sharedPreferences.getInt("缩放时长", 1000));
            intent.putExtra("初始缩放", sharedPreferences.getInt("初始缩放", 125));
            // Preference keys such as 缩放曲线X1 are sent under the shorter extra names such as 缩放X1,
            // which is what the receiver reads.
            intent.putExtra("缩放X1", sharedPreferences.getInt("缩放曲线X1", 24));
            intent.putExtra("缩放Y1", sharedPreferences.getInt("缩放曲线Y1", 18));
            intent.putExtra("缩放X2", sharedPreferences.getInt("缩放曲线X2", 30));
            intent.putExtra("缩放Y2", sharedPreferences.getInt("缩放曲线Y2", 100));
            intent.putExtra("控制中心进入方式", sharedPreferences.getInt("控制中心进入方式", 0));
            intent.setComponent(new ComponentName("yyc.xk.core","yyc.xk.core.seting")); 
            // File mode only catches ActivityNotFoundException, but here any failure is caught and
            // shown as a toast.
            try{
                context.startActivity(intent);
            }catch (Exception e){
                Toast.makeText(context,"星空壁纸引擎启动失败,请检查软件启动权限",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * launchEngine reports no result, so the listener fires whether or not the engine actually
     * started. Choosing 取消 or dismissing the dialog leaves the listener uncalled.
     */
    public void launchEngineWithPrompt(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("yyc", Context.MODE_PRIVATE);
        if(sharedPreferences.getBoolean("即将启动星空壁纸引擎不再提示",false)){
            launchEngine();
            if(listener!=null){
                listener.onFinished();
            }
        }else{
            AlertDialog.Builder t=new AlertDialog.Builder(context);
            t.setTitle("关联启动提示");
            t.setMessage("即将启动星空壁纸引擎为您设置壁纸");
            t.setCancelable(true);
            t.setPositiveButton("启动",new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface p1,int p2){
                    launchEngine();
                    if(listener!=null){
                        listener.onFinished();
                    }
                }
            });
            t.setNeutralButton("不再提示",new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface p1,int p2){
                    // 保存不再提示标志
                    SharedPreferences.Editor editor = context.getSharedPreferences("yyc", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("即将启动星空壁纸引擎不再提示",true);
                    editor.commit();
                    launchEngine();
                    if(listener!=null){
                        listener.onFinished();
                    }
                }
            });
            t.setNegativeButton("取消",new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface p1,int p2){
                }
            });
            t.create().show();
        }

    }
    /**
     * May chain two dialogs when the path is flagged: the warning first, then the launch
     * confirmation, unless the user opted out.
     */
    public void checkAndLaunchEngine() {
        // 判断软件是否已安装
        if (isPackageInstalled("yyc.xk.core")) {
            SharedPreferences videoErr = context.getSharedPreferences("videoErr", Context.MODE_PRIVATE);
            // videoErr is keyed by the path string itself, so the flag applies to this exact path.
            if (videoErr.getBoolean(path,false)) {
                // 如果视频出错,提示使用星空壁纸引擎启动
                AlertDialog.Builder t=new AlertDialog.Builder(context);
                t.setMessage(context.getString(R.string.keu));
                t.setTitle(context.getString(R.string.sr));
                t.setCancelable(true);
                // With only a positive button, dismissing this warning ends the flow without
                // launching.
                t.setPositiveButton(context.getString(R.string.qedson),new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface p1,int p2){
                            launchEngineWithPrompt();
                        }
                    });
                t.create().show();
            }else{
                launchEngineWithPrompt();
            }
        } else {
            // 软件未安装,提示用户下载安装
            AlertDialog.Builder t=new AlertDialog.Builder(context);
            t.setMessage(context.getString(R.string.gsc));
            t.setTitle(context.getString(R.string.gscjys));
            t.setCancelable(true);
            t.setPositiveButton(context.getString(R.string.qdjz),new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface p1,int p2){
                        // 使用ApkUpdater安装内置的APK
                        ApkUpdater apkUpdater = new ApkUpdater();
                        String assetFileName = "yyc.xk.core.apk";
                        String destPath = myapp.cachePath;
                        String destFileName = "yyc.xk.core.apk";
                        // Installs only if the copy succeeded. The concatenated path below must
                        // name the copied file, which assumes cachePath already ends with a
                        // separator.
                        if (apkUpdater.copyAssetToFile(context, assetFileName, destPath, destFileName)) {
                            File apkFile = new File(myapp.cachePath + "yyc.xk.core.apk");
                            apkUpdater.installApk(apkFile, context);
                        }
                    }
                });
            t.create().show();
        }
    }
    /**
     * 设置启动监听器
     * @param listener 启动结果监听器
     */
    public void setListener(LaunchListener listener){
        this.listener=listener;
    }

    /**
     * 检查指定包名的软件是否安装
     * @param packageName 软件包名
     * @return 软件是否安装
     */
    public boolean isPackageInstalled(String packageName) {
        // getPackageInfo throws when the package is absent, leaving packageInfo null, so any
        // exception reads as not installed.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }
}
