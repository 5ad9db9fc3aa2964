/*
 * Drives the main screen's drawer under Robolectric to open its web-page screens, then calls the
 * JavaScript bridge those pages register as "XK" the way a page script would: preferences, files,
 * intent building, the wallpaper engine, APK installs and downloads. Results come back to the page
 * as script calls, which the shadow WebView records as the last evaluated JavaScript, so most
 * checks read that string or poll it with TestSupport.waitFor. Every test starts from mainScreen:
 * server state reset, Wi-Fi, reported free storage and a freshly built, resumed MainActivity.
 * Activities are never launched for real; a screen is built from the intent its caller recorded.
 */
package yyc.xk.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import ad.mediation.DownloadData;
import ad.mediation.R;
import ad.mediation.myapp;
import stubserver.StubControl;
import yyc.xk.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yyc.xk.activity.DrawerTest.dialogTitle;
import static yyc.xk.activity.DrawerTest.installer;
import static yyc.xk.activity.DrawerTest.snackbars;
import static yyc.xk.activity.SettingsTest.press;
import static yyc.xk.activity.SettingsTest.prefs;
import static yyc.xk.activity.SettingsTest.started;

/** The web pages the drawer opens, the bridge their pages call, and the download-or-play chooser of a page's link. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * A video URL the local server serves. It is both the "vpath" key of the faked download
     * broadcasts and a real download source whose saved size is compared with the served file.
     */
    static final String VIDEO = "http://video.wallpaper.example/youxi/2.mp4";
    MainActivity main;

    @Before
    public void mainScreen() {
        // Reset before the activity is built, so the main screen's startup requests see clean
        // server state rather than what an earlier test left.
        StubControl.reset();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        // StatFs on the external files directory reports 1000 blocks, all free and available, so
        // download paths that check space find some.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1000, 1000, 1000);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static WebView webView(Activity page) {
        // Takes the first child of the content frame, so this works only for pages whose content
        // root is the WebView itself.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** What the page's script sees as window.XK. */
    static WebBridge bridge(Activity page) {
        // The shadow keeps each object passed to addJavascriptInterface under its name; the cast
        // fails if "XK" is bound to anything but a WebBridge.
        return (WebBridge) shadowOf(webView(page)).getJavascriptInterface("XK");
    }

    <T extends Activity> T open(Class<T> type, int drawerRow) {
        // The click only makes main record a started intent; started(main) takes that intent and
        // setup builds the target activity through to resumed, so the test also proves which
        // screen the row targets.
        main.findViewById(drawerRow).performClick();
        return Robolectric.buildActivity(type, started(main)).setup().get();
    }

    @Test
    public void drawerPagesLoadAndTheirScriptsReachTheApp() throws Exception {
        HelpActivity donation = open(HelpActivity.class, R.id.donation_item);
        assertEquals("捐赠支持", donation.getSupportActionBar().getTitle().toString());
        assertEquals("http://donation.wallpaperapp.example", shadowOf(webView(donation)).getLastLoadedUrl());
        FullWebActivity help = open(FullWebActivity.class, R.id.help_item);
        assertEquals("http://help.wallpaperapp.example", shadowOf(webView(help)).getLastLoadedUrl());
        // Masks the window flags; a nonzero result means FLAG_FULLSCREEN is set.
        assertTrue((help.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(WebSettings.LOAD_NO_CACHE, webView(help).getSettings().getCacheMode());
        // a full-page wallpaper tile asks for the cache
        Intent tile = new Intent(main, FullWebActivity.class).putExtra("uri", "http://www.wallpaperapp.example/").putExtra("noCache", false);
        // The same activity given noCache=false uses LOAD_DEFAULT, so the cache mode follows the
        // extra and is not fixed per screen.
        assertEquals(WebSettings.LOAD_DEFAULT,
                webView(Robolectric.buildActivity(FullWebActivity.class, tile).setup().get()).getSettings().getCacheMode());

        // Bridge methods are called directly on the Java object, on the test thread, not through a
        // page script.
        WebBridge xk = bridge(help);
        // prefs: the app's own
        xk.putSPString("yyc", "page", "seen");
        // The "yyc" name passed by the page reaches the same preferences that SettingsTest.prefs
        // reads.
        assertEquals("seen", prefs().getString("page", null));
        assertFalse(xk.getSPBoolean("yyc", "isLocked", false));
        // This stored 3 returns later as the wallpaper engine intent's "v" extra.
        xk.putSPInt("yyc", "v", 3);
        // files
        File dir = new File(help.getExternalCacheDir(), "page");
        String png = dir + "/a/b/1.png";
        xk.mkdirs(dir + "/a/b");
        xk.downloadFile(png, "http://img.wallpaper.example/youxi/1.png", 7);
        // The download runs in the background and only announces itself as
        // downloadFileReturn(path, url, tag), with the caller's tag 7 echoed, so the test polls
        // the last evaluated script.
        assertTrue(TestSupport.waitFor(() -> ("downloadFileReturn(\"" + png + "\",\"http://img.wallpaper.example/youxi/1.png\",7)")
                .equals(shadowOf(webView(help)).getLastEvaluatedJavascript())));
        xk.copyFile(png, dir + "/2.png");
        // The copy's length equals the served file's, so the copy is complete.
        assertEquals(served("http://img.wallpaper.example/youxi/1.png"), new File(dir, "2.png").length());
        assertTrue(TestSupport.open(dir).isEmpty());
        // The directory still holds a/b/1.png and 2.png, so the false result below shows
        // deleteFile removes a tree, not just an empty folder.
        xk.deleteFile(dir.getPath());
        assertFalse(xk.fileIsExists(dir.getPath()));

        // the intent builder: a link, and one of the app's own screens by class name
        xk.crateIntent();
        xk.setAction(Intent.ACTION_VIEW);
        xk.setData("https://space.bilibili.com/123456789");
        xk.putIntExtra("n", 1);
        xk.startActivity();
        Intent link = started(help);
        assertEquals("https://space.bilibili.com/123456789", link.getDataString());
        assertEquals(1, link.getIntExtra("n", 0));
        xk.crateIntent();
        xk.setClass(PlayListActivity.class.getName());
        // a class the app lacks: the page is told and the intent keeps its screen
        xk.setClass("yyc.xk.activity.NoSuchActivity");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ClassNotFoundException"));
        xk.startActivity();
        assertEquals(PlayListActivity.class.getName(), started(help).getComponent().getClassName());

        // a wallpaper: without the engine its install is offered, with it the engine gets the page's settings
        xk.startWallpaper("/sdcard/a.mp4");
        // Without the engine package the app offers its install; the positive button sends the
        // installer the core package's APK.
        assertEquals("未安装壁纸引擎", dialogTitle());
        press(android.app.AlertDialog.BUTTON_POSITIVE);
        assertTrue(installer(help).getDataString().endsWith("yyc.xk.core.apk"));
        TestSupport.installEngine(20250427);
        xk.startWallpaper("/sdcard/a.mp4");
        Intent engine = started(help);
        // Once installed, the engine's settings screen is started with the page's path and the int
        // saved under "v".
        assertEquals(new ComponentName("yyc.xk.core", "yyc.xk.core.seting"), engine.getComponent());
        assertEquals("/sdcard/a.mp4", engine.getStringExtra("path"));
        assertEquals(3, engine.getIntExtra("v", 0));

        // an APK: downloaded, then the installer
        xk.installAPK("http://apk.wallpaper.example/yyc.xk.core.apk");
        // The APK is fetched first (the snackbar says so), then handed to the installer as the
        // cached apk.apk.
        assertTrue(snackbars(help).contains("开始下载安装包，请稍候…"));
        assertTrue(installer(help).getDataString().endsWith("apk.apk"));
    }

    /** The size of what the stand-in server serves for an http URL. */
    static long served(String url) {
        return new File(System.getProperty("stub.server"), "data/www/" + url.substring("http://".length())).length();
    }

    static void downloadBroadcast(String url, DownloadData data) {
        Bundle extras = new Bundle();
        extras.putSerializable("downloadData", data);
        // Builds the broadcast the downloader sends: action "xk.downloader", the URL under "vpath"
        // and the DownloadData serialized under "downloadData".
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("xk.downloader").putExtra("vpath", url).putExtras(extras));
        // Local broadcasts are delivered through the main looper, so it is drained before the
        // caller checks the page.
        TestSupport.idle();
    }

    static void tap(ChooseActivity chooser, int item) {
        shadowOf((ListView) chooser.findViewById(R.id.opt_list_view)).performItemClick(item);
        // Drains the looper so the click's posted work, dialogs and snackbars included, has run.
        TestSupport.idle();
    }

    @Test
    public void pageDownloadsAndTheDownloadOrPlayChooser() throws Exception {
        HelpActivity page = open(HelpActivity.class, R.id.donation_item);
        ShadowWebView web = shadowOf(webView(page));
        WebBridge xk = bridge(page);
        // Until this registers, the page hears nothing from the downloader.
        xk.createBroadcastReceiver();
        // the downloader's progress becomes a script call, the speed as text
        downloadBroadcast(VIDEO, new DownloadData("下载中", "1.2 MB/s", "50"));
        // The script's arguments run URL, state, percent, speed, while DownloadData was built
        // state, speed, percent.
        assertEquals("XKDownloadFileReturn(\"" + VIDEO + "\",\"下载中\",\"50\",\"1.2 MB/s\")", web.getLastEvaluatedJavascript());
        // a download the page starts ends in the video folder, and the page hears of it
        xk.XKDownload(VIDEO, "/storage/emulated/0/星空视频壁纸/游戏2.mp4");
        // The file lands in the app's video folder under the last name of the given destination,
        // and finishing is reported with "0","0".
        assertTrue(TestSupport.waitFor(() -> new File(myapp.videoPath, "游戏2.mp4").length() == served(VIDEO)));
        assertTrue(TestSupport.waitFor(() -> ("XKDownloadFileReturn(\"" + VIDEO + "\",\"下载成功\",\"0\",\"0\")")
                .equals(web.getLastEvaluatedJavascript())));

        // a tap on a download notification stops that download
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String stalled = "http://127.0.0.1:" + silent.getLocalPort() + "/3.mp4";
            xk.XKDownload(stalled, "3.mp4");
            // Downloads are kept in myapp.dmap by URL, and the task id is what the notification
            // intent carries.
            int id = myapp.dmap.get(stalled).taskId;
            DownloadClickerActivity clicker = Robolectric.buildActivity(DownloadClickerActivity.class,
                    new Intent().putExtra("id", id)).setup().get();
            assertTrue(clicker.isFinishing());
            assertTrue(TestSupport.waitFor(() -> ("XKDownloadFileReturn(\"" + stalled + "\",\"暂停下载\",\"0\",\"0\")")
                    .equals(web.getLastEvaluatedJavascript())));
        }
        xk.destroyBroadcastReceiver();
        downloadBroadcast(VIDEO, new DownloadData("下载中", "0 B/s", "1"));
        // After destroyBroadcastReceiver this broadcast reaches no one, so the last script is
        // still the pause report.
        assertTrue(web.getLastEvaluatedJavascript().contains("暂停下载"));

        // a download link on the page: download (offline a notice, on mobile data after asking, on Wi-Fi at once) or play
        String link = "http://video.wallpaper.example/youxi/1.mp4";
        web.getDownloadListener().onDownloadStart(link, "", "", "video/mp4", served(link));
        Intent toChooser = started(page);
        assertEquals(link, toChooser.getStringExtra("path"));
        // The chooser is given the full link as "path" and the file name without its extension as
        // "name", "1" for 1.mp4.
        assertEquals("1", toChooser.getStringExtra("name"));
        ChooseActivity chooser = Robolectric.buildActivity(ChooseActivity.class, toChooser).setup().get();
        // With no network the download row only shows a notice on the main screen and the chooser
        // stays open.
        TestSupport.network(-1);
        tap(chooser, 0);
        assertTrue(snackbars(main).contains("网络未连接"));
        TestSupport.network(ConnectivityManager.TYPE_MOBILE);
        tap(chooser, 0);
        assertEquals("正在使用移动网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Declining the mobile-data warning leaves the chooser open, so the row can be tapped
        // again.
        press(android.app.AlertDialog.BUTTON_NEGATIVE);
        assertFalse(chooser.isFinishing());
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        tap(chooser, 0);
        assertTrue(chooser.isFinishing());
        assertTrue(snackbars(page).contains("已开始下载"));
        assertTrue(TestSupport.waitFor(() -> new File(myapp.videoPath, "1.mp4").length() == served(link)));

        // The first chooser has finished, so a new one is built from the same intent to try the
        // play row.
        chooser = Robolectric.buildActivity(ChooseActivity.class, toChooser).setup().get();
        tap(chooser, 1);
        assertTrue(chooser.isFinishing());
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, started(chooser)).setup().get();
        // The player's VideoView, the content root's first child, is given the original link, not
        // a downloaded file.
        assertEquals(link, shadowOf((VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0))
                .getVideoURIString());
    }
}
