/*
 * Tests the category grid, WallpaperList with VideoListAdapter, on the main screen's local tab:
 * how tiles are sized, marked and thumbnailed, what a tap or long press does for each tile type,
 * and how the empty view, retry and pull to refresh react to failing, empty and malformed lists.
 * page waits for both the local pager and the grid's first children, and tile scrolls a position
 * into view before reading its holder. emptyViewRetriesAndPullRefreshes points the "xkdata.dir"
 * system property at a temporary copy so it can rewrite a category's list file between fetches,
 * and restores the property after.
 */
package yyc.xk.fragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import ad.mediation.R;
import ad.mediation.myapp;
import stubserver.StubControl;
import yyc.xk.TestSupport;
import yyc.xk.activity.FullWallpaperActivity;
import yyc.xk.activity.FullWebActivity;
import yyc.xk.activity.HelpActivity;
import yyc.xk.activity.MainActivity;
import yyc.xk.activity.WallpaerActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yyc.xk.TestSupport.press;
import static yyc.xk.TestSupport.started;

/** The wallpaper grid of a category page (WallpaperList with VideoListAdapter), on the main screen's local tab. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperGridTest {
    /**
     * Gives the empty-view test a fresh data folder to rewrite, removed after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        StubControl.reset();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        // Glide keeps the first test's instance and caches in the JVM: the thumbnails are fetched afresh
        Glide.tearDown();
    }

    /** The local tab's page of that category, once its grid is shown. */
    static WallpaperList page(MainActivity main, int index) throws InterruptedException {
        Wallpapermain local = (Wallpapermain) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPage + ":0");
        // The local pager gets its adapter only after the categories load, and the grid its
        // children only after the list loads, so both are polled.
        assertTrue(TestSupport.waitFor(() -> local.viewPager.getAdapter() != null));
        WallpaperList page = (WallpaperList) ((FragmentPagerAdapter) local.viewPager.getAdapter()).getItem(index);
        assertTrue(TestSupport.waitFor(() -> page.recyclerView.getChildCount() > 0));
        return page;
    }

    /** The tile at that position of the grid, scrolled into view. */
    static View tile(WallpaperList page, int position) {
        // Scrolls and runs the layout so the holder exists; findViewHolderForAdapterPosition
        // returns null for a position not laid out, which would fail here.
        page.recyclerView.scrollToPosition(position);
        TestSupport.idle();
        return page.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(View tile) {
        return ((TextView) tile.findViewById(R.id.title)).getText().toString();
    }

    /** A finger held on the view past the long-press time, then lifted. */
    static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Both events share one down time; advancing the paused main looper by a second passes the
        // default long-press timeout, so the long-press callback runs before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        TestSupport.idle();
    }

    @Test
    public void tilesOfACategoryOpenThePreview() throws Exception {
        new File(myapp.videoPath).mkdirs();
        // An empty file named after the "湖光" tile in the video folder is enough to mark that
        // wallpaper downloaded.
        new File(myapp.videoPath + "湖光.mp4").createNewFile();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WallpaperList page = page(main, 0);

        // sized by their width in sixths of the screen and their height ratio; the first row gets more room on top
        Point screen = new Point();
        main.getWindowManager().getDefaultDisplay().getSize(screen);
        float dp = main.getResources().getDisplayMetrics().density;
        View banner = tile(page, 0);
        View lake = tile(page, 1);
        // Widths count in sixths of the screen: the banner's 6 spans it, the lake tile's 2 takes a
        // third.
        assertEquals(screen.x, banner.getLayoutParams().width);
        assertEquals(screen.x * 2 / 6, lake.getLayoutParams().width);
        // Height is ratio × (screen − 12dp rounded) × width/6; for a 480 px screen at density 1
        // that is 1.7777 × 468 × 2 / 6 = 277.3, truncated to 277.
        assertEquals((int) (1.7777 * (screen.x - (int) (12 * dp + 0.5f)) * 2 / 6), lake.getLayoutParams().height);
        // Dips become pixels by adding 0.5 and truncating; the first row gets 8dp on top, later
        // rows 2dp.
        assertEquals((int) (8 * dp + 0.5f), banner.getPaddingTop());
        assertEquals((int) (2 * dp + 0.5f), lake.getPaddingTop());

        // titles, the downloaded mark of the video already in the video folder, thumbnails from the image host
        assertEquals("湖光", title(lake));
        assertEquals("1.2M", ((TextView) lake.findViewById(R.id.subtitle)).getText().toString());
        assertEquals(View.VISIBLE, lake.findViewById(R.id.corner).getVisibility());
        assertEquals(View.GONE, banner.findViewById(R.id.corner).getVisibility());
        assertEquals(View.VISIBLE, lake.findViewById(R.id.downloadedIcon).getVisibility());
        // A tile not downloaded hides its mark as INVISIBLE, not GONE, so its layout does not
        // shift.
        assertEquals(View.INVISIBLE, tile(page, 2).findViewById(R.id.downloadedIcon).getVisibility());
        assertTrue(TestSupport.waitFor(() -> ((ImageView) lake.findViewById(R.id.item_thumbnail)).getDrawable() != null
                && ((ImageView) tile(page, 2).findViewById(R.id.item_thumbnail)).getDrawable() != null));
        // Each thumbnail was fetched with a GET from the image host.
        assertEquals("GET", StubControl.received("http://img.wallpaper.example/tuijian/2.png").get(0).method);
        assertEquals("GET", StubControl.received("http://img.wallpaper.example/tuijian/3.png").get(0).method);

        // a tap opens the full-screen preview at that wallpaper, or the windowed one when the user chose it
        tile(page, 2).performClick();
        Intent preview = started(main);
        assertEquals(FullWallpaperActivity.class.getName(), preview.getComponent().getClassName());
        // "pos" is the adapter position, and myapp.l holds the list in the same order, so position
        // 2 is the "晚霞" entry.
        assertEquals(2, preview.getIntExtra("pos", -1));
        assertEquals("晚霞", myapp.l.get(2).getFileName());
        // Turning this preference off makes the next tap open WallpaerActivity instead of the
        // full-screen preview.
        main.getSharedPreferences("yyc", Context.MODE_PRIVATE).edit().putBoolean("是否全屏预览", false).apply();
        tile(page, 3).performClick();
        preview = started(main);
        assertEquals(WallpaerActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(3, preview.getIntExtra("pos", -1));
    }

    @Test
    public void eachTileTypeDoesItsOwnThing() throws Exception {
        TestSupport.installEngine(20250427);
        new File(myapp.videoPath).mkdirs();
        new File(myapp.videoPath + "湖光.mp4").createNewFile();
        // Cache storage reports free space so the APK download below can go ahead.
        ShadowStatFs.registerStats(myapp.cachePath, 100000, 100000, 100000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WallpaperList page = page(main, 0);

        // a long press on a downloaded wallpaper applies it through the engine, and opens no preview
        longPress(tile(page, 1));
        // The long press opens a confirmation, not the preview; only its positive button starts
        // anything.
        assertNull(started(main));
        press(AlertDialog.BUTTON_POSITIVE);
        Intent apply = started(main);
        assertEquals(new ComponentName("yyc.xk.core", "yyc.xk.core.bzsz"), apply.getComponent());
        // The file goes to the engine as a content URI of the app's file provider; the name is
        // percent-encoded, hence Uri.decode.
        assertTrue(apply.getDataString().startsWith("content://yyc.xk.ffileprovider/"));
        assertTrue(Uri.decode(apply.getDataString()).endsWith("/湖光.mp4"));

        // 1: the APK is downloaded and handed to the installer
        tile(page, 0).performClick();
        // The APK download is asynchronous; peek waits without consuming, and
        // getNextStartedActivity then takes the install intent.
        assertTrue(TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The cached apk.apk is byte-for-byte the served file.
        assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("stub.server"),
                        "data/www/apk.wallpaper.example/yyc.xk.core.apk")),
                Files.readAllBytes(Paths.get(myapp.cachePath, "apk.apk")));
        // 2: the help page
        tile(page, 4).performClick();
        Intent help = started(main);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("使用帮助", help.getStringExtra("name"));
        assertEquals("http://help.wallpaper.example/guide.html", help.getStringExtra("uri"));
        // 3: the browser
        tile(page, 5).performClick();
        Intent browser = started(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.wallpaperapp.example/", browser.getDataString());
        // 4: the full web page
        tile(page, 6).performClick();
        Intent web = started(main);
        assertEquals(FullWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://help.wallpaper.example/event.html", web.getStringExtra("uri"));
        // The default true means the extra must be present and false for this check to pass.
        assertFalse(web.getBooleanExtra("noCache", true));
    }

    /** A category list of tiles of those names. */
    static byte[] list(String... names) {
        StringBuilder json = new StringBuilder("{\"wdata\": [");
        for (String name : names) {
            // The opening "{\"wdata\": [" is 11 characters, so the comma goes only before entries
            // after the first; every tile gets width 6, height 0.3 and the same thumbnail.
            json.append(json.length() > 11 ? ", " : "").append("{\"name\": \"").append(name)
                    .append("\", \"wipath\": \"http://img.wallpaper.example/tuijian/2.png\", \"width\": 6, \"height\": 0.3}");
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void emptyViewRetriesAndPullRefreshes() throws Exception {
        String dataDir = System.getProperty("xkdata.dir");
        Path data = temp.newFolder("xkdata").toPath();
        // Only the index is copied, and list holds no tuijian.json yet, so the first category's
        // first load fails.
        Files.copy(Paths.get(dataDir, "index.tsv"), data.resolve("index.tsv"));
        Path list = Files.createDirectory(data.resolve("list")).resolve("tuijian.json");
        // The app reads its data folder from this property; the finally block restores it even if
        // an assertion fails.
        System.setProperty("xkdata.dir", data.toString());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Wallpapermain local = (Wallpapermain) main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewPage + ":0");
            assertTrue(TestSupport.waitFor(() -> local.viewPager.getAdapter() != null));
            WallpaperList page = (WallpaperList) ((FragmentPagerAdapter) local.viewPager.getAdapter()).getItem(0);

            // the list fails: the empty view offers a retry, which loads it
            assertTrue(TestSupport.waitFor(() -> page.emptyButton.getVisibility() == View.VISIBLE));
            // an empty list fails too, and the retry is offered again
            Files.write(list, "{\"wdata\": []}".getBytes(StandardCharsets.UTF_8));
            page.emptyButton.performClick();
            assertTrue(TestSupport.waitFor(() -> page.emptyButton.getVisibility() == View.VISIBLE));
            // Waits for the refresh indicator to stop before the next retry, so the retry starts a
            // fresh load.
            assertTrue(TestSupport.waitFor(() -> !page.refreshLayout.isRefreshing()));
            Files.write(list, list("雨林"));
            page.emptyButton.performClick();
            assertTrue(TestSupport.waitFor(() -> page.recyclerView.getChildCount() == 1));
            assertEquals(View.GONE, page.emptyButton.getVisibility());
            assertEquals("雨林", title(tile(page, 0)));

            // a pull fetches the list again, though it is kept from the last fetch
            Files.write(list, list("雨林", "冰川"));
            SwipeRefreshLayout refresh = page.refreshLayout;
            // The private listener is called directly to act as a pull without touch events; the
            // app, not the call, sets the indicator checked next.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
            assertTrue(refresh.isRefreshing());
            assertTrue(TestSupport.waitFor(() -> page.recyclerView.getChildCount() == 2 && !refresh.isRefreshing()));
            assertEquals("冰川", title(tile(page, 1)));

            // a failed pull keeps what is shown
            Files.delete(list);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
            assertTrue(TestSupport.waitFor(() -> !refresh.isRefreshing()));
            // A pull whose file is gone keeps the two tiles shown and does not show the empty
            // view.
            assertEquals(2, page.recyclerView.getAdapter().getItemCount());
            assertEquals(View.GONE, page.emptyButton.getVisibility());
            // and so does a pull that gets malformed data
            Files.write(list, "{\"wdata\": [".getBytes(StandardCharsets.UTF_8));
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
            assertTrue(TestSupport.waitFor(() -> !refresh.isRefreshing()));
            assertEquals(2, page.recyclerView.getAdapter().getItemCount());
            assertEquals("冰川", title(tile(page, 1)));
            assertEquals(View.GONE, page.emptyButton.getVisibility());
        } finally {
            // Restores the real data folder for later tests.
            System.setProperty("xkdata.dir", dataDir);
        }
    }
}
