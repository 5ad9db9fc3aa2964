/*
 * Exercises the two wallpaper previews, FullWallpaperActivity and WallpaerActivity. Each reads the
 * item at its "pos" extra from the static list myapp.l, plays the item's video, downloads it, and
 * hands it to the engine. The helpers find views by their text, build DownloadItems, write
 * 100-byte files, and give a TextureView its surface, since none is drawn. They also advance the
 * main looper's clock and collect the download states broadcast locally on "xk.downloader".
 * slowHost starts a loopback server that paces its bytes, so a download can be caught partway
 * through and paused. The tests share static state in myapp (l, dmap, videoPath) and in
 * StubControl, which setUp resets.
 */
package yyc.xk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ad.mediation.DownloadData;
import ad.mediation.DownloadItem;
import ad.mediation.R;
import ad.mediation.myapp;
import stubserver.StubControl;
import yyc.xk.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yyc.xk.activity.LockScreenTest.text;
import static yyc.xk.activity.SettingsTest.prefs;
import static yyc.xk.activity.SettingsTest.press;
import static yyc.xk.activity.SettingsTest.started;

/** The two previews of a wallpaper, reached from the grid, and its download. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * Item n's video is VIDEOS + n + ".mp4", so item("湖光", 2, 0) plays VIDEOS + "2.mp4".
     */
    static final String VIDEOS = "http://video.wallpaper.example/tuijian/";

    @Before
    public void setUp() {
        StubControl.reset();
        // Registers 1000 total, free and available blocks for the external files directory, so a
        // free-space check there does not read as full.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1000, 1000, 1000);
    }

    /**
     * Depth-first search, returning the first view in child order whose whole text equals the
     * given text, or null if none matches.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A wallpaper of the stand-in list "tuijian", as WallpaperList makes it from the data. */
    static DownloadItem item(String name, int n, int type) {
        // The size text is "1." + n + "M", so n = 2 gives "1.2M", which the tests read back as the
        // description. The type argument matters too: an item with type 2 is where prev/next stop.
        return new DownloadItem(name, "http://img.wallpaper.example/tuijian/" + n + ".png", VIDEOS + n + ".mp4",
                "1." + n + "M", type, true, 2, 1.7777, false, false, false, false);
    }

    /**
     * Only "pos" is set. An intent without it, like a pos past the end, makes the preview finish.
     */
    static Intent at(int pos) {
        return new Intent().putExtra("pos", pos);
    }

    /**
     * Creates missing parent folders, then writes 100 zero bytes, replacing any existing file. The
     * previews take an existing video or thumbnail at these paths as downloaded.
     */
    static File file(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        return file;
    }

    /** The display gives the preview its surface (Robolectric draws no TextureView), and the preview plays on it. */
    static void showSurface(Activity preview, int id) {
        // the player takes every video for a two-second one; what it was handed is checked
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The listener is called directly with a new SurfaceTexture at 480 by 800, as Android
        // would call it once the view is drawn. This is what makes the preview start its player.
        TextureView view = preview.findViewById(id);
        SurfaceTexture surface = new SurfaceTexture(0);
        view.setSurfaceTexture(surface);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 480, 800);
    }

    /**
     * The data source the shadow player was given, compared with DataSource.toDataSource of a URL
     * or a path.
     */
    static DataSource source(MediaPlayer player) {
        return shadowOf(player).getDataSource();
    }

    /** Lets time pass on the device, the main looper's clock with it, until the condition holds (up to 10 s). */
    static boolean after(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s. The real sleep lets background threads run, and
        // idleFor runs the main thread's delayed messages. Both are needed when a download thread
        // posts its progress to the UI.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return condition.getAsBoolean();
    }

    static int icon(Activity activity, int id) {
        // The resource id the button's drawable was created from, compared with R.drawable
        // constants.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String toast() {
        // The app's toasts use a custom view, so the text is read from its textView1.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView1)).getText().toString();
    }

    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The download states broadcast for that URL ("xk.downloader"), in order. */
    static List<DownloadData> states(String url) {
        // Must be called before the action under test, since only broadcasts received after
        // registration are collected. The "vpath" extra is matched exactly, which also catches the
        // non-URL keys "刷新" and "delete:晚霞" used below.
        List<DownloadData> states = new ArrayList<>();
        LocalBroadcastManager.getInstance(myapp.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (url.equals(intent.getStringExtra("vpath"))) {
                    states.add((DownloadData) intent.getSerializableExtra("downloadData"));
                }
            }
        }, new IntentFilter("xk.downloader"));
        return states;
    }

    static DownloadData last(List<DownloadData> states) {
        // Returns null when nothing was broadcast, so a missing state fails at the assertion that
        // uses it.
        return states.isEmpty() ? null : states.get(states.size() - 1);
    }

    @Test
    public void fromTheGridThePreviewPlaysDownloadsAndApplies() throws Exception {
        // This engine version raises no update dialog, so nothing covers the grid.
        TestSupport.installEngine(20250427);
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        StorageChooseActivity choose = Robolectric.buildActivity(StorageChooseActivity.class).setup().get();
        choose.findViewById(R.id.storage_choose_confirm).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.nextStarted(choose)).setup().get();
        View grid = main.getWindow().getDecorView();
        assertTrue(TestSupport.waitFor(() -> withText(grid, "湖光") != null));
        // The tile is the third ancestor of the title text, so this depends on how deeply the
        // grid's item layout is nested.
        View tile = (View) withText(grid, "湖光").getParent().getParent().getParent();
        tile.performClick();
        // The preview is built from the intent the tile click started, carrying the pos of 湖光.
        ActivityController<FullWallpaperActivity> controller =
                Robolectric.buildActivity(FullWallpaperActivity.class, started(main)).setup();
        FullWallpaperActivity full = controller.get();
        assertEquals("湖光", text(full, R.id.wallpaperTitle));
        assertEquals("1.2M", text(full, R.id.wallpaperDescription));
        assertTrue(TestSupport.waitFor(() -> full.posterView.getDrawable() != null));
        // not downloaded: played through the proxy, which has nothing cached and hands on the address
        showSurface(full, R.id.videoView);
        // Not downloaded yet, so the player is handed the plain remote URL.
        assertEquals(DataSource.toDataSource(VIDEOS + "2.mp4"), source(full.mediaPlayer));
        // The cover hides only after playback starts, which needs looper time.
        assertTrue(after(() -> full.coverLayout.getVisibility() == View.GONE));

        // Registered before the click so the first state, the waiting one, is caught.
        List<DownloadData> states = states(VIDEOS + "2.mp4");
        full.findViewById(R.id.downloadButton).performClick();
        // While downloading, the title field shows the state text. After success it goes back to
        // the wallpaper's name.
        assertEquals("等待下载中", text(full, R.id.wallpaperTitle));
        File video = new File(myapp.videoPath + "湖光.mp4");
        assertTrue(TestSupport.waitFor(() -> video.exists() && full.downloadState.title.equals("下载成功")));
        assertEquals("等待下载中", states.get(0).title);
        assertEquals("下载成功", last(states).title);
        assertEquals("下载成功", myapp.dmap.get(VIDEOS + "2.mp4").title);
        // Compared with the stub's own copy on disk, so the whole file must have arrived.
        assertEquals(new File("../stubs/001_app/data/www/video.wallpaper.example/tuijian/2.mp4").length(), video.length());
        // The temporary "downloading" folder must be empty once the finished file has been moved
        // to videoPath.
        assertEquals(0, new File(full.getExternalFilesDir(null), "downloading").list().length);
        assertEquals("湖光", text(full, R.id.wallpaperTitle));
        assertEquals(R.drawable.icon_download_finished, icon(full, R.id.downloadButton));
        // The grid tile also reacts to the broadcast and shows its downloaded mark.
        assertEquals(View.VISIBLE, tile.findViewById(R.id.downloadedIcon).getVisibility());
        // back on screen, it plays the downloaded file
        controller.pause().resume();
        // On resume the source is now the local file path, no longer the URL.
        assertEquals(DataSource.toDataSource(video.getPath()), source(full.mediaPlayer));

        // the button now applies it: asked once, then handed to the engine
        full.findViewById(R.id.downloadButton).performClick();
        assertEquals("即将启动星空壁纸引擎为您设置壁纸", message());
        // Confirming the dialog starts the engine activity with a view intent.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent engine = started(full);
        assertEquals(new ComponentName("yyc.xk.core", "yyc.xk.core.bzsz"), engine.getComponent());
        assertEquals(Intent.ACTION_VIEW, engine.getAction());
        assertEquals("video/*", engine.getType());
        // The content URI of the file provider, with the file name percent-encoded. The read grant
        // flag lets the engine open it.
        assertEquals("content://yyc.xk.ffileprovider/files/video/%E6%B9%96%E5%85%89.mp4", engine.getDataString());
        assertTrue((engine.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the engine's screen covers the preview, which closes
        controller.pause().stop();
        // Stopping after the engine has started finishes the preview.
        assertTrue(full.isFinishing());
    }

    @Test
    public void thePreviewsBrowseSwitchKeepThePlaylistAndDelete() throws Exception {
        // Three items. The one at pos 2 has type 2, which is what stops "next" at pos 1.
        myapp.l = new ArrayList<>(Arrays.asList(item("湖光", 2, 0), item("晚霞", 3, 0), item("使用帮助", 5, 2)));
        // An existing video file makes 晚霞 count as downloaded. Its thumbnail sits in cachePath
        // with the ".xki" suffix added to the video name.
        File video = file(myapp.videoPath + "晚霞.mp4");
        File thumb = file(myapp.cachePath + "晚霞.mp4.xki");
        // a pos outside the list closes either preview
        assertTrue(Robolectric.buildActivity(WallpaerActivity.class, at(3)).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(FullWallpaperActivity.class, new Intent()).setup().get().isFinishing());

        // the full-screen preview switches to the windowed one and keeps that choice
        FullWallpaperActivity full = Robolectric.buildActivity(FullWallpaperActivity.class, at(0)).setup().get();
        // The switch stores false under "是否全屏预览" and finishes, and the windowed preview is built
        // from the intent it started.
        full.findViewById(R.id.set_wallpaper_btn).performClick();
        assertFalse(prefs().getBoolean("是否全屏预览", true));
        assertTrue(full.isFinishing());
        WallpaerActivity preview = Robolectric.buildActivity(WallpaerActivity.class, started(full)).setup().get();
        assertEquals("湖光", text(preview, R.id.wallpaperTitle));
        assertEquals("1.2M", text(preview, R.id.wallpaperDescription));
        // The cover image loads in the background, so the test waits for it.
        assertTrue(TestSupport.waitFor(() -> preview.coverImage.getDrawable() != null));
        showSurface(preview, R.id.videoTexture);
        assertEquals(DataSource.toDataSource(VIDEOS + "2.mp4"), source(preview.mediaPlayer));

        // prev/next move through the list, a tap each half second, and stop at its ends and at a tile of another type
        Thread.sleep(510);
        preview.findViewById(R.id.prevButton).performClick();
        // At pos 0 there is no previous item, so the toast appears. "Next" moves to pos 1, which
        // has a local file, so it plays the path and shows the finished icon.
        assertEquals("没有上一张了", toast());
        preview.findViewById(R.id.nextButton).performClick();
        assertEquals("晚霞", text(preview, R.id.wallpaperTitle));
        assertEquals(R.drawable.icon_download_finished, icon(preview, R.id.downloadButton));
        assertEquals(DataSource.toDataSource(video.getPath()), source(preview.mediaPlayer));
        Thread.sleep(510);
        // At pos 1 the next item has type 2, so it is refused and the title stays 晚霞.
        preview.findViewById(R.id.nextButton).performClick();
        assertEquals("没有下一张了", toast());
        assertEquals("晚霞", text(preview, R.id.wallpaperTitle));

        // the playlist takes the downloaded file once
        preview.findViewById(R.id.addToPlaylistButton).performClick();
        assertEquals("已添加到“我的壁纸->播放列表”", toast());
        preview.findViewById(R.id.addToPlaylistButton).performClick();
        assertEquals("播放列表里有这个壁纸了", toast());
        // The play list is stored as a JSON array of file paths under "play_list"/"list". The
        // second add is refused, so the array holds one entry.
        String list = RuntimeEnvironment.getApplication().getSharedPreferences("play_list", Context.MODE_PRIVATE).getString("list", null);
        assertEquals(new JSONArray().put(video.getPath()).toString(), list);

        // delete asks, removes the file and its thumbnail, tells the tiles and closes
        List<DownloadData> refresh = states("刷新");
        List<DownloadData> deleted = states("delete:晚霞");
        preview.findViewById(R.id.deleteButton).performClick();
        assertEquals("确定要删除吗？", message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(video.exists());
        assertFalse(thumb.exists());
        assertEquals(1, refresh.size());
        assertEquals(1, deleted.size());
        // The deleted item's state goes back to 无下载 in myapp.l, the same object the tiles read.
        assertEquals("无下载", myapp.l.get(1).downloadData.title);
        assertTrue(preview.isFinishing());

        // and the windowed preview switches back
        WallpaerActivity windowed = Robolectric.buildActivity(WallpaerActivity.class, at(1)).setup().get();
        // Going back to full screen stores true under the same key and passes the current pos on.
        windowed.findViewById(R.id.fullscreenButton).performClick();
        assertTrue(prefs().getBoolean("是否全屏预览", false));
        Intent toFull = started(windowed);
        assertEquals(FullWallpaperActivity.class.getName(), toFull.getComponent().getClassName());
        assertEquals(1, toFull.getIntExtra("pos", -1));
    }

    @Test
    public void aFailedDownloadIsShownAndResetAndARunningOnePauses() throws Exception {
        // slowHost is started here, so lineOpen is false for this test.
        String slow = slowHost() + "/慢.mp4";
        DownloadItem failing = item("湖光", 2, 0);
        DownloadItem slowly = item("慢", 3, 0);
        // The item's url now points at the loopback server, so its download is paced.
        slowly.url = slow;
        myapp.l = new ArrayList<>(Arrays.asList(failing, slowly));
        // the proxy has played the video before: the download is a fast one, through it
        file(RuntimeEnvironment.getApplication().getCacheDir() + "/videoCache/" + failing.url.replaceAll("/", "%") + ".cache");
        // The cache file just written is named after the URL with every '/' turned into '%', plus
        // ".cache". Its presence makes the download take fast mode, and the stub's 500 then makes
        // it fail.
        StubControl.answer(failing.url, 500, "busy");
        List<DownloadData> states = states(failing.url);
        WallpaerActivity preview = Robolectric.buildActivity(WallpaerActivity.class, at(0)).setup().get();
        preview.findViewById(R.id.downloadButton).performClick();
        assertTrue(TestSupport.waitFor(() -> "下载错误".equals(text(preview, R.id.wallpaperTitle))));
        assertEquals(R.drawable.icon_download_err, icon(preview, R.id.downloadButton));
        for (DownloadData state : states) {
            // Every state broadcast for this download reports fast mode, not only the last one.
            assertTrue(state.fastMode);
        }
        String error = last(states).message;
        assertTrue(error, error.startsWith("极速下载:"));
        assertEquals(error, myapp.dmap.get(failing.url).message);
        assertFalse(new File(myapp.videoPath + "湖光.mp4").exists());
        // the button shows the error; closing it resets the item
        preview.findViewById(R.id.downloadButton).performClick();
        assertEquals(error, message());
        // The negative button clears the error: the state returns to 无下载 and the icon to its
        // not-downloaded one.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("无下载", last(states).title);
        assertEquals("湖光", text(preview, R.id.wallpaperTitle));
        assertEquals(R.drawable.icon_download_quit, icon(preview, R.id.downloadButton));

        // while downloading the button pauses: the task is cancelled and its part removed
        FullWallpaperActivity full = Robolectric.buildActivity(FullWallpaperActivity.class, at(1)).setup().get();
        full.findViewById(R.id.downloadButton).performClick();
        // after() lets real time pass, since the server sends 1 kB every 20 ms. The title then
        // shows a percentage and the description a speed ending in "/s". This item has no cache
        // file, so fastMode is false.
        assertTrue(after(() -> text(full, R.id.wallpaperTitle).endsWith("%")));
        assertEquals("下载中", myapp.dmap.get(slow).title);
        assertTrue(text(full, R.id.wallpaperDescription).endsWith("/s"));
        assertFalse(full.downloadState.fastMode);
        // lineOpen is never set, so the server stalls after the chunk starting at byte 50000. The
        // download is therefore still running when this second click pauses it.
        full.findViewById(R.id.downloadButton).performClick();
        assertTrue(TestSupport.waitFor(() -> "暂停下载".equals(full.downloadState.title)));
        assertEquals("慢", text(full, R.id.wallpaperTitle));
        assertEquals(R.drawable.icon_download_quit, icon(full, R.id.downloadButton));
        assertEquals("暂停下载", myapp.dmap.get(slow).title);
        // Pausing removes the partial file, so the "downloading" folder is empty again.
        assertEquals(0, new File(full.getExternalFilesDir(null), "downloading").list().length);
    }

    @Test
    public void aFailingPlayerShowsItsErrorAndTheScreenGoesOn() throws Exception {
        // each player fails the test on a call that its state bars, where a device's throws
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // the blurred background leaves nothing of RenderScript open
        List<Throwable> open = new ArrayList<>();
        // The current tracker is kept and restored afterwards. The new one records only opens
        // whose stack includes createBlurredBitmap and drops them when closed, so whatever is left
        // was never closed.
        CloseGuard.Tracker tracker = CloseGuard.getTracker();
        CloseGuard.setTracker(new CloseGuard.Tracker() {
            public synchronized void open(Throwable site) {
                if (Arrays.toString(site.getStackTrace()).contains("createBlurredBitmap")) {
                    open.add(site);
                }
            }

            public synchronized void close(Throwable site) {
                open.remove(site);
            }
        });
        myapp.l = new ArrayList<>(Arrays.asList(item("湖光", 2, 0)));
        ActivityController<WallpaerActivity> controller = Robolectric.buildActivity(WallpaerActivity.class, at(0)).setup();
        WallpaerActivity preview = controller.get();
        // A blurred drawable means the blur has finished, so every RenderScript object it opened
        // should be closed by now.
        assertTrue(TestSupport.waitFor(() -> preview.blurBackground.getDrawable() != null));
        // Restored before the assertion, so the custom tracker does not outlive this check.
        CloseGuard.setTracker(tracker);
        assertEquals(0, open.size());
        // left and back before the video has a surface
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The pause and resume happen before any surface exists, and no player call may break the
        // state rules the listener above enforces.
        controller.pause().resume();
        // a video size of zero, as before it is known, and leaving while the video still prepares
        showSurface(preview, R.id.videoTexture);
        // The size listener is read from MediaPlayer's private mOnVideoSizeChangedListener field
        // and called with 0 by 0, as happens before the size is known.
        MediaPlayer.OnVideoSizeChangedListener sizes = ReflectionHelpers.getField(preview.mediaPlayer, "mOnVideoSizeChangedListener");
        sizes.onVideoSizeChanged(preview.mediaPlayer, 0, 0);
        controller.pause().resume();
        // a playback error shows its text
        shadowOf(Looper.getMainLooper()).idle();
        // idle() first runs what is pending. The text then shows the error's what and extra
        // values: MEDIA_ERROR_UNKNOWN is 1 and MEDIA_ERROR_IO is -1004.
        shadowOf(preview.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals("播放失败 1 -1004", text(preview, R.id.playErrorText));

        // a source that can't be opened shows the same, and again after a pause
        ShadowMediaPlayer.addException(DataSource.toDataSource(VIDEOS + "2.mp4"), new IOException("unreadable"));
        // The source registered above throws an IOException when it is set, and the preview shows
        // the same 1 -1004 text as for an I/O playback error.
        ActivityController<FullWallpaperActivity> fullController = Robolectric.buildActivity(FullWallpaperActivity.class, at(0)).setup();
        FullWallpaperActivity full = fullController.get();
        showSurface(full, R.id.videoView);
        assertEquals(View.VISIBLE, full.playErrorText.getVisibility());
        assertEquals("播放失败 1 -1004", text(full, R.id.playErrorText));
        // After a pause and resume the player is set up again and fails again, so the error text
        // is still shown.
        fullController.pause().resume();
        assertEquals("播放失败 1 -1004", text(full, R.id.playErrorText));
    }

    /**
     * Written by the test thread and read by the answering threads, so it is volatile. slowHost
     * sets it back to false on each call.
     */
    static volatile boolean lineOpen;

    /**
     * A host on a slow line (the stand-in answers at once): 100 kB, ranges as asked, 1 kB each 20 ms, and the second
     * half only once the line opens.
     */
    static String slowHost() throws IOException {
        // Port 0 picks a free port on the loopback address, with a backlog of 5.
        lineOpen = false;
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // Accepts connections until accept throws, for example once the socket is closed, and
        // answers each one on its own thread. Daemon threads keep the JVM from waiting on them
        // when the tests end.
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread answer = new Thread(() -> answerSlowly(socket));
                    answer.setDaemon(true);
                    answer.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    /**
     * Reads the request line, then the headers up to the blank line. Without a Range header the
     * whole 100000 bytes are sent with 200 (end = 99999). Only ranges starting at 0 are
     * recognised: "Range: bytes=0-49999" gives end 49999, a 206 with a Content-Range, and a
     * Content-Length of 50000. The 15 in substring skips the "Range: bytes=0-" prefix.
     */
    static void answerSlowly(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            String request = in.readLine();
            int end = 99999;
            String status = "200 OK";
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                if (line.startsWith("Range: bytes=0-")) {
                    end = Integer.parseInt(line.substring(15));
                    status = "206 Partial Content\r\nContent-Range: bytes 0-" + end + "/100000";
                }
            }
            OutputStream out = s.getOutputStream();
            // Headers are always written, but the body loop runs only for GET, so other methods
            // get the headers alone.
            out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + (end + 1) + "\r\n\r\n").getBytes());
            // Writes zero bytes in 1000-byte chunks, cutting the last one short at end + 1, and
            // sleeps 20 ms after each chunk. Once the chunk starting at byte 50000 is out (51000
            // bytes sent), it waits until lineOpen is set, then sends the rest with no delay.
            for (int sent = 0; request.startsWith("GET") && sent <= end; sent += 1000) {
                out.write(new byte[Math.min(1000, end + 1 - sent)]);
                out.flush();
                do {
                    Thread.sleep(lineOpen ? 0 : 20);
                } while (sent >= 50000 && !lineOpen);
            }
        } catch (Exception e) {
            // the client went away
        }
    }
}
