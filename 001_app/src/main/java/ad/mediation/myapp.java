/*
 * Sets up process-wide state once in onCreate: the video and cache folders, the OkDownload
 * singleton, a local caching proxy for streamed video, and a default handler that turns any
 * uncaught exception into the error screen. Screens and download threads then read and write the
 * public static fields directly, and getContext() hands out the application context captured here.
 * getHttpText is the shared blocking fetch and belongs off the main thread.
 */
package ad.mediation;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.danikula.videocache.FileNameGenerator;
import com.danikula.videocache.HttpProxyCacheServer;
import com.liulishuo.okdownload.OkDownload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lunar.StorageUtil;
import yyc.xk.activity.ErrActivity;

/**
 * The application: the state the screens share, and what every entry point needs before the first screen.
 */
public class myapp extends Application {
    /**
     * Assigned in onCreate, so getContext() returns null until the application has been created.
     */
    private static Context context;
    // 视频和缓存目录，以 "/" 结尾；StorageChooseActivity 按用户的选择重新设置
    public static String videoPath;
    public static String cachePath;
    // 预览页正在浏览的列表
    public static List<DownloadItem> l;
    // url -> 最近一次的下载状态，下载线程也会写入
    public static Map<String, DownloadData> dmap = new ConcurrentHashMap<>();
    public static HttpProxyCacheServer proxy;
    // 渠道，"9" 带桌面组件页、不显示赞赏
    public static String qd = "1";
    // 上传地址，由广告配置给出
    public static String uphost = "";
    // 开屏广告在两家之间只互相切换一次
    public static boolean isnextad = true;
    public static boolean ispj = false;
    public static int[] colorList = {0xFFEF9A9A, 0xFFF48FB1, 0xFFCE93D8, 0xFFB39DDB, 0xFF9FA8DA, 0xFF90CAF9, 0xFF81D4FA,
            0xFF80DEEA, 0xFF80CBC4, 0xFFA5D6A7, 0xFFC5E1A5, 0xFFFFE082, 0xFFFFCC80};

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        videoPath = getExternalFilesDir(null) + "/video/";
        cachePath = getExternalFilesDir(null) + "/video/cache/";
        // Creating the cache folder also creates the video folder above it, because mkdirs builds
        // every missing parent.
        new File(cachePath).mkdirs();
        // OkDownload takes only one singleton per process, so this runs once, before any download
        // starts.
        OkDownload.setSingletonInstance(new OkDownload.Builder(this).build());
        proxy = new HttpProxyCacheServer.Builder(this)
                .cacheDirectory(new File(getCacheDir(), "videoCache"))
                .fileNameGenerator(new FileNameGenerator() {
                    @Override
                    public String generate(String url) {
                        // Replacing every slash keeps each URL a single flat file name in the
                        // cache folder; for example, x/y.mp4 becomes x%y.mp4.cache.
                        return url.replaceAll("/", "%") + ".cache";
                    }
                })
                .build();
        // 未捕获的异常交给错误页显示
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                StringWriter err = new StringWriter();
                throwable.printStackTrace(new PrintWriter(err));
                Intent intent = new Intent(context, ErrActivity.class);
                intent.putExtra("err", err.toString());
                // NEW_TASK is needed to start an activity from the application context, and
                // CLEAR_TASK drops the screens of the task that failed.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                // The process is killed right after the intent is handed to the system, so no code
                // keeps running on the state that threw.
                Process.killProcess(Process.myPid());
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    // 阻塞地 GET 一个地址，返回内容；失败时抛出异常
    public static String getHttpText(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten seconds for connecting and ten for each read wait, so a stalled server raises a
        // timeout IOException instead of blocking indefinitely.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any final status other than 200 becomes an IOException that carries the URL and the
            // code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                String text = StorageUtil.readStream(in);
                if (text == null) {
                    throw new IOException(url + ": read failed");
                }
                return text;
            }
        } finally {
            // The finally disconnects on every path: success, the status error or the read error.
            connection.disconnect();
        }
    }
}
