/*
 * Robolectric tests drive the search screen the way a user reaches it: searchScreen builds
 * MainActivity, clicks its search box and replays the started intent into a new FindAtivity. tiles
 * reads back the shown titles in adapter order, so a test can compare the filtered result as one
 * string. listening counts the per-tile download receivers still registered with the app's
 * LocalBroadcastManager. setUp selects the Wi-Fi network type before each test, and tearDown
 * restores the succeeding wallpaper data because failedDataOffersRetry switches it to failing.
 */
package yyc.xk.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ad.mediation.DownloadData;
import ad.mediation.R;
import ad.mediation.myapp;
import app.videolist.VideoListAdapter;
import yyc.xk.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static yyc.xk.TestSupport.started;

/** The search screen, opened from the main screen's search box. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Before
    public void setUp() {
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        TestSupport.wallpaperData(true);
    }

    static FindAtivity openSearch() {
        return searchScreen().get();
    }

    static ActivityController<FindAtivity> searchScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click must start FindAtivity; the assertion below fails the calling test before any
        // search screen is built otherwise.
        main.findViewById(R.id.serch).performClick();
        Intent intent = started(main);
        assertEquals(FindAtivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume, and the returned
        // controller lets a test drive pause, stop and destroy later.
        return Robolectric.buildActivity(FindAtivity.class, intent).setup();
    }

    /** How many tiles of that screen still listen for download progress. */
    static int listening(FindAtivity find) {
        // mReceivers is LocalBroadcastManager's private map keyed by every registered receiver,
        // read here by reflection.
        Map<BroadcastReceiver, ?> receivers = ReflectionHelpers.getField(
                LocalBroadcastManager.getInstance(myapp.getContext()), "mReceivers");
        int count = 0;
        for (BroadcastReceiver receiver : receivers.keySet()) {
            // A receiver counts only if its class is nested in VideoViewHolder and the holder it
            // belongs to ("this$1", the enclosing-instance field) has this very screen in its
            // "activity" field, so receivers of the MainActivity built earlier are ignored.
            if (receiver.getClass().getEnclosingClass() == VideoListAdapter.VideoViewHolder.class
                    && ReflectionHelpers.getField(ReflectionHelpers.getField(receiver, "this$1"), "activity") == find) {
                count++;
            }
        }
        return count;
    }

    /** The titles of the tiles shown, in order. */
    static List<String> tiles(FindAtivity find) {
        // Idling first lets a pending filter or adapter update land before getItemCount is read.
        TestSupport.idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < find.recyclerView.getAdapter().getItemCount(); i++) {
            // RecyclerView binds holders only for positions near the screen, so each position is
            // scrolled to and the looper idled before its holder is looked up; otherwise far
            // positions have no holder.
            find.recyclerView.scrollToPosition(i);
            TestSupport.idle();
            View tile = find.recyclerView.findViewHolderForAdapterPosition(i).itemView;
            titles.add(((TextView) tile.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void typingFiltersAndOrdersByMatch() throws Exception {
        FindAtivity find = openSearch();
        // The data loads asynchronously, so the test waits for at least one attached tile before
        // checking the progress bar.
        assertTrue(TestSupport.waitFor(() -> find.recyclerView.getChildCount() > 0));
        assertEquals(View.GONE, find.progressBar.getVisibility());
        // With an empty query all eight items show in their loaded order.
        assertEquals("[湖光, 海浪, 星河, 樱花, 城市, 灯塔, 萤火, 赛车]", tiles(find).toString());

        // more matching characters rank first; the first line of the subtitle (the author) is searched too
        find.searchInput.setText("城市樱");
        // "城市樱" matches two characters of 城市 and one of 樱花, so 城市 comes first and no other title
        // matches.
        assertEquals("[城市, 樱花]", tiles(find).toString());
        find.searchInput.setText("小鹿");
        // 小鹿 is in no title, so 灯塔 can only be found through its subtitle's first line.
        assertEquals("[灯塔]", tiles(find).toString());
        find.searchInput.setText("雨夜");
        assertEquals("[]", tiles(find).toString());
        assertEquals(View.VISIBLE, find.emptyView.getVisibility());
        // an emptied box shows the whole list again, in its order
        find.searchInput.setText("");
        assertEquals("[湖光, 海浪, 星河, 樱花, 城市, 灯塔, 萤火, 赛车]", tiles(find).toString());
        assertEquals(View.GONE, find.emptyView.getVisibility());

        // a tap opens the preview of what was found
        find.searchInput.setText("城市樱");
        // Called to idle and bind the holders, so position 1 has a view to click.
        tiles(find);
        find.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent preview = started(find);
        assertEquals(FullWallpaperActivity.class.getName(), preview.getComponent().getClassName());
        // "pos" indexes the filtered results, and myapp.l holds that filtered list at the tap:
        // index 1 is 樱花, not the full list's 海浪.
        assertEquals(1, preview.getIntExtra("pos", -1));
        assertEquals("樱花", myapp.l.get(1).getFileName());
    }

    @Test
    public void tilesStopListeningWhenTheScreenCloses() throws Exception {
        ActivityController<FindAtivity> screen = searchScreen();
        FindAtivity find = screen.get();
        assertTrue(TestSupport.waitFor(() -> find.recyclerView.getChildCount() > 0));
        // Switching queries back and forth rebinds the holders several times before the receivers
        // are counted.
        for (String query : new String[]{"城市樱", "", "小鹿", ""}) {
            find.searchInput.setText(query);
            tiles(find);
        }
        // a download reported while the first tile is scrolled away shows when it is back
        String url = find.filteredList.get(0).getUrl();
        DownloadData progress = new DownloadData("下载中", "1M/s", "40");
        // The progress is put in myapp.dmap before the broadcast so a holder bound after it can
        // read it from the map; it is removed once the tile is fetched so later tests don't see
        // it.
        myapp.dmap.put(url, progress);
        find.recyclerView.scrollToPosition(0);
        // The tile receivers pick out the "xk.downloader" broadcast whose "vpath" matches their
        // item's url.
        LocalBroadcastManager.getInstance(myapp.getContext()).sendBroadcast(new Intent("xk.downloader")
                .putExtra("vpath", url).putExtra("downloadData", progress));
        TestSupport.idle();
        View tile = find.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        myapp.dmap.remove(url);
        assertEquals("40%", ((TextView) tile.findViewById(R.id.itemProgressValue)).getText().toString());
        assertTrue(listening(find) > 0);
        // Destroying through the controller runs the lifecycle callbacks, after which no receiver
        // tied to this screen may remain.
        screen.pause().stop().destroy();
        assertEquals(0, listening(find));
    }

    @Test
    public void failedDataOffersRetry() throws Exception {
        TestSupport.wallpaperData(false);
        FindAtivity find = openSearch();
        // With failing data the load ends with the retry button shown and the progress bar hidden.
        assertTrue(TestSupport.waitFor(() -> find.retryButton.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, find.progressBar.getVisibility());
        // nothing to search yet
        find.searchInput.setText("城市");
        TestSupport.idle();
        // Typing before any data arrived creates no adapter, and the empty view stays hidden since
        // there is no result set to be empty.
        assertEquals(null, find.recyclerView.getAdapter());
        assertEquals(View.GONE, find.emptyView.getVisibility());

        TestSupport.wallpaperData(true);
        // The click switches the retry button and progress bar at once, before the reload
        // finishes.
        find.retryButton.performClick();
        assertEquals(View.GONE, find.retryButton.getVisibility());
        assertEquals(View.VISIBLE, find.progressBar.getVisibility());
        assertTrue(TestSupport.waitFor(() -> find.recyclerView.getChildCount() > 0));
        assertEquals(8, tiles(find).size());
    }
}
