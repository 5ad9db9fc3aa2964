/*
 * Exposes device, package, file, preference and intent operations to JavaScript running in the
 * given WebView, through the @JavascriptInterface methods. Results go back either as return values
 * or, for asynchronous work such as downloadFile and the broadcast receiver, by posting to the
 * WebView and evaluating a named page function. The intent field is shared builder state across
 * calls. crateIntent must run first, then the set and put methods, then one of sebdLocalBroadcast,
 * sendBroadcast or startActivity.
 */
package yyc.xk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.zip.CRC32;

import ad.mediation.VideoDownloader;
import ad.mediation.DownloadData;
import ad.mediation.ApkUpdater;
import ad.mediation.R;
import ad.mediation.myapp;

class WebBridge {
    WebView webView;
    Activity activity;
    BroadcastReceiver receiver;
    Intent intent;

    public WebBridge(Activity activity, WebView webView) {
        this.webView = webView;
        this.activity = activity;
    }

    /**
     * Concatenates the char string of every signing certificate and returns the CRC32 of those
     * bytes as a decimal string; if the package lookup throws, the CRC is still computed over
     * whatever was collected, so the caller always gets a number.
     */
    @JavascriptInterface
    public String getSignature() {
        PackageManager pm = activity.getPackageManager();
        StringBuilder stringBuilder = new StringBuilder();
        try {
            Signature[] signatures = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                stringBuilder.append(signature.toCharsString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //CRC计算包的crc值
        CRC32 crc32 = new CRC32();
        crc32.update(stringBuilder.toString().getBytes());
        return String.valueOf(crc32.getValue());

    }

    /**
     * Streams the installed APK through MD5 in 1024-byte chunks; returns null if the resource path
     * is not a regular file or if any read or digest step throws.
     */
    @JavascriptInterface
    public String getPackageMD5()// 获取当前程序包的MD5
    {
        File file = new File(activity.getPackageResourcePath());
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Signum 1 makes the digest unsigned, and toString(16) drops leading zeros, so a digest
        // starting with byte 0x0a yields one hex digit fewer than 32 until the loop left-pads it.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        String hex = bigInt.toString(16);
        while (hex.length() < 32) hex = "0" + hex;
        return hex;
    }

    @JavascriptInterface
    public void finish() {
        activity.finish();
    }

    @JavascriptInterface
    public void toast(String t) {
        Toast.makeText(activity, t, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public String getAndroidId() {
        String ANDROID_ID = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return ANDROID_ID;
    }

    /**
     * Returns the status bar height in dp rather than pixels: pixels divided by display density
     * and truncated, e.g. 72 px at density 3.0 gives 24; 0 when the resource id is not found.
     */
    @JavascriptInterface
    public int getStateBarH() {
        int result = 0;
        int resourceId = activity.getResources().
                getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        return (int) (result / displayMetrics.density);
    }

    /**
     * Reads the versionCode of the fixed package "yyc.xk", not of activity.getPackageName(); -1
     * when that package is not installed.
     */
    @JavascriptInterface
    public int getVersionCode() {
        PackageManager pm = activity.getPackageManager();
        int versionCode = -1;
        try {
            versionCode = pm.getPackageInfo("yyc.xk", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionCode;//数字版本号
    }

    @JavascriptInterface
    public String getAndroidModel() {
        String model = android.os.Build.BRAND + " " + android.os.Build.MODEL;
        return model;
    }

    /**
     * Returns the SDK level as the legacy string field, e.g. "28", not the release name.
     */
    @JavascriptInterface
    public String getAndroidVersion() {
        String version = android.os.Build.VERSION.SDK;//手机系统版本号
        return version;//版本号
    }

    @JavascriptInterface
    public String getCacheDir() {
        return activity.getCacheDir().getPath();
    }

    @JavascriptInterface
    public String getExternalCacheDir() {
        activity.getCacheDir();
        return activity.getExternalCacheDir().getPath();
    }

    /**
     * Registers a local receiver for "xk.downloader" broadcasts whose extras carry "vpath" and a
     * DownloadData; each one is forwarded to the page function XKDownloadFileReturn with path,
     * title, percent and speed as quoted string arguments. Pair with destroyBroadcastReceiver,
     * which unregisters whichever receiver the field currently holds.
     */
    @JavascriptInterface
    public void createBroadcastReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String path = intent.getStringExtra("vpath");
                final DownloadData d = (DownloadData) intent.getSerializableExtra("downloadData");
                // evaluateJavascript must run on the WebView's thread, so the call is posted
                // rather than made directly from onReceive.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("XKDownloadFileReturn(\"" + path + "\",\"" + d.title + "\",\"" + d.percent + "\",\"" + d.speed + "\")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    }
                });
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("xk.downloader");
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
    }

    /**
     * The null check makes repeated calls harmless, and clearing the field lets
     * createBroadcastReceiver register a fresh receiver later.
     */
    @JavascriptInterface
    public void destroyBroadcastReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 删除文件或目录（目录会递归删除）
     *
     * @param filePath$Name 要删除的文件的文件名
     */
    @JavascriptInterface
    public void deleteFile(String filePath$Name) {
        File file = new File(filePath$Name);

        if (file.exists()) {
            if (file.isFile())
                file.delete();

            else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i].getPath());
                }
            }

            file.delete();

        }
    }

    /**
     * Copies byte for byte only when the source exists; a missing source does nothing, errors are
     * caught and logged, and the caller gets no result either way.
     */
    @JavascriptInterface
    public void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread because network I/O is not allowed on the main thread. The URL stream
     * is opened before the parent directory is created, so an unreachable URL creates no
     * directories. On success the page function downloadFileReturn receives path, url and id; on
     * any exception the page gets no callback.
     */
    @JavascriptInterface
    public void downloadFile(final String path, final String url, final int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                File fileP = new File(file.getParent());
                OutputStream os = null;
                InputStream is = null;
                try {
                    is = new URL(url).openStream();
                    if (!fileP.exists()) {
                        fileP.mkdirs();
                    }
                    os = new FileOutputStream(file);
                    byte[] buffer = new byte[4 * 1024];
                    int read;
                    while ((read = is.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                    os.flush();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript("downloadFileReturn(\"" + path + "\",\"" + url + "\"," + id + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @JavascriptInterface
    public boolean fileIsExists(String s) {
        File f = new File(s);
        if (f.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * In each preference helper, name selects a private SharedPreferences file and string is the
     * key inside it; the third argument is the default on reads and the value on writes.
     */
    @JavascriptInterface
    public String getSPString(String name, String string, String defaultString) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE).getString(string, defaultString);
    }

    @JavascriptInterface
    public int getSPInt(String name, String string, int i) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(string, i);
    }

    @JavascriptInterface
    public boolean getSPBoolean(String name, String string, boolean b) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(string, b);
    }

    /**
     * apply commits to memory at once and to disk in the background, so an immediate getSPString
     * in the same process already sees the new value.
     */
    @JavascriptInterface
    public void putSPString(String name, String string, String defaultString) {
        SharedPreferences.Editor ed = activity.getSharedPreferences(name,
                Context.MODE_PRIVATE).edit();
        ed.putString(string, defaultString);
        ed.apply();
    }

    @JavascriptInterface
    public void putSPInt(String name, String string, int i) {
        SharedPreferences.Editor ed = activity.getSharedPreferences(name,
                Context.MODE_PRIVATE).edit();
        ed.putInt(string, i);
        ed.apply();
    }

    @JavascriptInterface
    public void putSPBoolean(String name, String string, boolean b) {
        SharedPreferences.Editor ed = activity.getSharedPreferences(name,
                Context.MODE_PRIVATE).edit();
        ed.putBoolean(string, b);
        ed.apply();
    }

    @JavascriptInterface
    public String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    @JavascriptInterface
    public String getExternalFilesDir(String s) {
        return activity.getExternalFilesDir(s).getPath();
    }

    @JavascriptInterface
    public void mkdirs(String s) {
        File f = new File(s);
        if(!f.exists()){
            f.mkdirs();
        }
    }
    
    /**
     * Replaces the shared builder, discarding any component, action, data, flags or extras set
     * since the previous call.
     */
    @JavascriptInterface
    public void crateIntent() {
        intent = new Intent();
    }

    @JavascriptInterface
    public void setComponent(String packn, String className) {
        intent.setComponent(new ComponentName(packn, className));
    }

    @JavascriptInterface
    public void setAction(String string) {
        intent.setAction(string);
    }

    @JavascriptInterface
    public void setData(String string) {
        intent.setData(Uri.parse(string));
    }

    @JavascriptInterface
    public void addFlags(int flag) {
        intent.addFlags(flag);
    }

    @JavascriptInterface
    public void putIntExtra(String name, int value) {
        intent.putExtra(name, value);
    }

    @JavascriptInterface
    public void putStringExtra(String name, String value) {
        intent.putExtra(name, value);
    }

    @JavascriptInterface
    public void putBooleanExtra(String name, boolean value) {
        intent.putExtra(name, value);
    }

    /**
     * Loads the class by name through a DexClassLoader over the app's own APK, with this class's
     * loader as parent, so classes already known to the app resolve through the parent first; when
     * loading fails the exception text is toasted and the intent is left unchanged.
     */
    @JavascriptInterface
    public void setClass(String name) {
        String fileSourcePath = activity.getPackageResourcePath();
        //DexClassLoader:一个加载dex的类加载器
        DexClassLoader dexClassLoader = new DexClassLoader(fileSourcePath, activity.getApplicationInfo().dataDir, null, WebBridge.this.getClass().getClassLoader());
        //反射指定类插件

        Class<?> c = null;
        try {
            c = dexClassLoader.loadClass(name);
        } catch (ClassNotFoundException e) {
            toast(e.toString());
            return;
        }
        intent.setClass(activity, c);
    }

    /**
     * Only the file name of path reaches the downloader; its directory part is dropped.
     */
    @JavascriptInterface
    public void XKDownload(final String url, final String path) {
        VideoDownloader down = new VideoDownloader();
        down.startDownload(url, new File(path).getName(), false);
    }

    /**
     * True only on API levels 24 through 27 when Build.MANUFACTURER equals the compared string,
     * ignoring case.
     */
    @JavascriptInterface
    public boolean isSamsung24() {
        if (Build.VERSION.SDK_INT >= 24 && Build.VERSION.SDK_INT < 28 && Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            return true;
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public void installAPK(String path) {
        ApkUpdater updater = new ApkUpdater();
        updater.downloadApk(path, myapp.getContext(), activity.getWindow().getDecorView());
    }

    /**
     * getPackageInfo throws for an absent package, leaving pkginfo null, so any failure reads as
     * not installed.
     */
    @JavascriptInterface
    public boolean isPkgInstalled(String pkg) {
        PackageInfo pkginfo = null;
        try {
            pkginfo = myapp.getContext().getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkginfo != null;
    }

    /**
     * When "yyc.xk.core" is installed, builds an intent from the "yyc" preferences (defaults v 2,
     * dmode 0, flags false) plus the given path, then starts that package's activity. On devices
     * matched by isSamsung24 it starts the activity in "yyc.xk" instead, and if the core launch
     * throws, it toasts and retries with "yyc.xk". Otherwise it shows a dialog whose button copies
     * the APK bundled in assets to the cache path and installs it.
     */
    @JavascriptInterface
    public void startWallpaper(String path) {
        if (isPkgInstalled("yyc.xk.core")) {
            final SharedPreferences XKsp = myapp.getContext().getSharedPreferences("yyc", Context.MODE_PRIVATE);
            final Intent intent = new Intent();
            intent.putExtra("mode", 0);
            intent.putExtra("v", XKsp.getInt("v", 2));
            intent.putExtra("path", path);
            intent.putExtra("sy", XKsp.getBoolean("sy", false));
            intent.putExtra("cx", XKsp.getBoolean("cx", false));
            intent.putExtra("sj", XKsp.getBoolean("sj", false));
            intent.putExtra("v3", XKsp.getBoolean("v3", false));
            intent.putExtra("dmode", XKsp.getInt("dmode", 0));
            // 从应用的 Context 启动，需新任务
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isSamsung24()) {
                intent.setComponent(new ComponentName("yyc.xk", "yyc.xk.selfcore.seting"));
            } else {
                intent.setComponent(new ComponentName("yyc.xk.core", "yyc.xk.core.seting"));
            }
            try {
                myapp.getContext().startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(myapp.getContext(), "壁纸引擎启动失败,切换至本体运行", Toast.LENGTH_SHORT).show();
                intent.setComponent(new ComponentName("yyc.xk", "yyc.xk.selfcore.seting"));
                myapp.getContext().startActivity(intent);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(myapp.getContext().getString(R.string.xkCoreErrMsg));
            builder.setTitle(myapp.getContext().getString(R.string.xkCoreErr));
            builder.setCancelable(true);
            builder.setPositiveButton(myapp.getContext().getString(R.string.xkCoreOK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    ApkUpdater updater = new ApkUpdater();
                    // Installation is attempted only when copyAssetToFile reports success, and it
                    // uses the same file name under myapp.cachePath.
                    if (updater.copyAssetToFile(MainActivity.appContext, "yyc.xk.core.apk", myapp.cachePath, "yyc.xk.core.apk"))
                        updater.installApk(new File(myapp.cachePath + "yyc.xk.core.apk"), MainActivity.appContext);
                }
            });
            builder.show();
        }
    }

    /**
     * Delivers the shared intent only to receivers registered through LocalBroadcastManager in
     * this process, such as the one made by createBroadcastReceiver; sendBroadcast below goes
     * through the system instead.
     */
    @JavascriptInterface
    public void sebdLocalBroadcast() {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @JavascriptInterface
    public void sendBroadcast() {
        activity.sendBroadcast(intent);
    }

    /**
     * Starts from the activity context, so the intent needs no new-task flag unless one was added
     * through addFlags.
     */
    @JavascriptInterface
    public void startActivity() {
        activity.startActivity(intent);
    }
}
