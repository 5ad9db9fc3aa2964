/*
 * Drives the play-list screens under Robolectric. Each test writes videos to disk and seeds the
 * "play_list" preferences with a JSON array of paths, then checks four things: the rows shown,
 * what the screens write back, where thumbnails come from, and the intents they start for adding
 * and playing. The "play_list" preference is shared state between the test and both activities, so
 * it is committed before a screen reads it or reloads. The helpers at the end read the stored
 * JSON, the checkbox states of the add screen's rows, and an adapter's load count after a fling.
 */
package yyc.xk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ad.mediation.R;
import ad.mediation.myapp;
import yyc.xk.activity.MainActivity;
import yyc.xk.activity.PlayListActivity;
import yyc.xk.activity.PlayListAddActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The play list (PlayListActivity, PlayListAddActivity). */
@RunWith(RobolectricTestRunner.class)
public class PlayListTest {
    @Test
    public void listsAddsAndPlaysThePlayList() throws Exception {
        File folder = TestSupport.externalVideoFolder();
        // The last argument grows from a to c, and both screens later list c above b above a.
        File a = MyWallpapersTest.video(folder, "a.mp4", 1_000_000L);
        File b = MyWallpapersTest.video(folder, "b.mp4", 2_000_000L);
        File c = MyWallpapersTest.video(folder, "c.mp4", 3_000_000L);
        // a's thumbnail was made before and cached
        new File(folder, "cache").mkdirs();
        // The cache file is the video's name plus .xki under folder/cache; its 80×45 size lets the
        // row that used it be recognised later.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "cache/a.mp4.xki"))) {
            Bitmap.createBitmap(80, 45, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 70, out);
        }
        // The engine package must be installed for the Play step at the end.
        TestSupport.installEngine(20250427);
        MainActivity main = TestSupport.myWallpapersTab(true);
        // A missing file sits between a and b; commit writes synchronously, so the screen sees the
        // list when it opens.
        main.getSharedPreferences("play_list", Context.MODE_PRIVATE).edit()
                .putString("list", new JSONArray(Arrays.asList(a.getPath(), folder + "/gone.mp4", b.getPath())).toString())
                .commit();
        MyWallpapersTest.row(main.findViewById(R.id.video_recycler_view), "我的播放列表").performClick();
        // The screen is built from the intent the row click started, so it gets whatever extras
        // main put there.
        PlayListActivity playList = Robolectric.buildActivity(PlayListActivity.class, MyWallpapersTest.started(main))
                .setup().get();
        RecyclerView list = playList.findViewById(R.id.list);
        // newest entry first; the file that is gone is dropped from the list kept
        assertEquals(Arrays.asList("b.mp4", "a.mp4"), TestSupport.names(list, R.id.name));
        // Storage keeps the order a, b while the rows show b above a, so the screen reverses the
        // stored array for display and writes back only paths that exist.
        assertEquals(new JSONArray(Arrays.asList(a.getPath(), b.getPath())).toString(), stored(playList));
        // Child 1 is a's row; the bitmap area of 80*45=3600 matches the cached JPEG, so the cached
        // file was read.
        Bitmap cached = ((BitmapDrawable) ((ImageView) list.getChildAt(1).findViewById(R.id.thumbnail)).getDrawable())
                .getBitmap();
        assertEquals(80 * 45, cached.getWidth() * cached.getHeight());
        // b has no cached thumbnail; once its path is marked true in "videoErr", its row is
        // expected to show the temp_thumbnail resource.
        assertTrue(TestSupport.waitFor(() -> playList.getSharedPreferences("videoErr", Context.MODE_PRIVATE).getBoolean(b.getPath(), false)));
        assertEquals(R.drawable.temp_thumbnail, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.thumbnail))
                .getDrawable()).getCreatedFromResId());

        // Random mode is saved under the 播放模式 key in the "yyc" preferences and swaps which mode
        // icon is visible.
        playList.findViewById(R.id.randomButton).performClick();
        assertEquals("random_play", playList.getSharedPreferences("yyc", Context.MODE_PRIVATE).getString("播放模式", null));
        assertEquals(View.VISIBLE, playList.findViewById(R.id.randomIcon).getVisibility());
        assertEquals(View.GONE, playList.findViewById(R.id.orderIcon).getVisibility());

        // "Add": the videos of the folder, newest first, those in the list checked and fixed; select all, OK
        shadowOf(playList).clickMenuItem(1);
        ShadowActivity.IntentForResult started = shadowOf(playList).getNextStartedActivityForResult();
        assertEquals(888, started.requestCode);
        Intent add = started.intent;
        // Building the add screen from the very intent main recorded keeps the request's extras.
        PlayListAddActivity adding = Robolectric.buildActivity(PlayListAddActivity.class, add).setup().get();
        RecyclerView videos = adding.findViewById(R.id.scaning_view);
        assertEquals(Arrays.asList("c.mp4", "b.mp4", "a.mp4"), TestSupport.names(videos, R.id.addvideo_item_name));
        // Checked and disabled go together: b and a, already listed, are checked and cannot be
        // unchecked, while c is free.
        assertEquals(Arrays.asList(false, true, true), checks(videos, CheckBox::isChecked));
        assertEquals(Arrays.asList(true, false, false), checks(videos, CheckBox::isEnabled));
        // Menu item 2 selects all; idling lets the adapter rebind so the checkboxes show it.
        shadowOf(adding).clickMenuItem(2);
        TestSupport.idle();
        assertEquals(Arrays.asList(true, true, true), checks(videos, CheckBox::isChecked));
        // Menu item 1 confirms: the add screen writes a, b, c itself before finishing, which is
        // why the stored list is correct before the result is delivered.
        shadowOf(adding).clickMenuItem(1);
        assertTrue(adding.isFinishing());
        assertEquals(999, shadowOf(adding).getResultCode());
        assertEquals(new JSONArray(Arrays.asList(a.getPath(), b.getPath(), c.getPath())).toString(), stored(playList));
        // Delivering result code 999 makes the list screen reload, putting c on top.
        shadowOf(playList).receiveResult(add, 999, shadowOf(adding).getResultIntent());
        assertEquals(Arrays.asList("c.mp4", "b.mp4", "a.mp4"), TestSupport.names(list, R.id.name));

        // "Play" hands the list to the engine
        shadowOf(playList).clickMenuItem(2);
        MyWallpapersTest.click(DialogInterface.BUTTON_POSITIVE);
        Intent play = shadowOf(playList).getNextStartedActivity();
        assertEquals("yyc.xk.core.seting", play.getComponent().getClassName());
        // The play mode travels in the "path" extra and the stored JSON, unchanged, in
        // "play_list".
        assertEquals("random_play", play.getStringExtra("path"));
        assertEquals(stored(playList), play.getStringExtra("play_list"));
    }

    @Test
    public void deletingToEmptyAndPlayingFewerThanTwo() throws Exception {
        File folder = TestSupport.externalVideoFolder();
        File a = MyWallpapersTest.video(folder, "a.mp4", 1_000_000L);
        File b = MyWallpapersTest.video(folder, "b.mp4", 2_000_000L);
        // Built before any list is stored, so the empty view shows.
        PlayListActivity playList = Robolectric.buildActivity(PlayListActivity.class).setup().get();
        assertEquals(View.VISIBLE, playList.findViewById(R.id.emptyView).getVisibility());
        playList.getSharedPreferences("play_list", Context.MODE_PRIVATE).edit()
                .putString("list", new JSONArray(Arrays.asList(a.getPath(), b.getPath())).toString()).commit();
        // reloadPlayList rereads the preference without recreating the screen.
        playList.reloadPlayList();
        RecyclerView list = playList.findViewById(R.id.list);
        assertEquals(Arrays.asList("b.mp4", "a.mp4"), TestSupport.names(list, R.id.name));
        assertEquals(View.GONE, playList.findViewById(R.id.emptyView).getVisibility());

        // Child 0 is b, the top row; deleting it leaves only a, both on screen and in storage.
        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        assertEquals(Arrays.asList("a.mp4"), TestSupport.names(list, R.id.name));
        assertEquals(new JSONArray(Arrays.asList(a.getPath())).toString(), stored(playList));
        // With one entry left, Play only shows a toast and starts nothing; two entries are the
        // minimum.
        shadowOf(playList).clickMenuItem(2);
        assertEquals("至少应添加2个壁纸", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(playList).getNextStartedActivity());

        // After the last delete, stored gives "null", either because the key is gone or because it
        // holds that text, and the empty view returns.
        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        assertEquals("null", stored(playList));
        assertEquals(View.VISIBLE, playList.findViewById(R.id.emptyView).getVisibility());
    }

    /**
     * Both lists fling past rows whose thumbnails wait for the fling to settle: the loaders of the rows gone give up
     * and leave the count of loads as it was, and every cache file a loader opens is closed again.
     */
    @Test
    public void rowsFlungPastLeaveTheLoadCountAndNoCacheFileOpen() throws Exception {
        JSONArray paths = new JSONArray();
        for (int i = 0; i < 20; i++) {
            // Twenty videos, so scrolling to the last one leaves the first rows behind while their
            // loaders still wait.
            paths.put(MyWallpapersTest.video(new File(myapp.videoPath), "v" + i + ".mp4", 1_000_000L + i).getPath());
        }
        // Written on the application's preferences because no screen exists yet; both screens read
        // this same file.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("play_list", Context.MODE_PRIVATE).edit()
                .putString("list", paths.toString()).commit();
        // Each screen is checked in turn on the same twenty paths; any load left counted would
        // make the result non-zero.
        assertEquals(0, loadCountAfterFlingPast(Robolectric.buildActivity(PlayListActivity.class), R.id.list));
        assertEquals(0, loadCountAfterFlingPast(Robolectric.buildActivity(PlayListAddActivity.class), R.id.scaning_view));
        // After both screens, nothing under myapp.cachePath may still be held open by this
        // process.
        assertEquals(new ArrayList<String>(), TestSupport.open(new File(myapp.cachePath)));
    }

    /** Shows the screen while its list flings to the last row, lets the fling settle and the loaders end. */
    static int loadCountAfterFlingPast(ActivityController<?> screen, int listId) throws Exception {
        // Only create runs first, so the list exists and can be set to SETTLING before start and
        // resume bind rows; their loaders then find a fling under way and wait.
        RecyclerView list = screen.create().get().findViewById(listId);
        scrollState(list, RecyclerView.SCROLL_STATE_SETTLING);
        screen.start().resume().visible();
        TestSupport.idle();
        // Jumping to the last row recycles the first rows while their loaders are still waiting.
        list.getLayoutManager().scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestSupport.idle();
        Thread.sleep(300); // the loaders look at their rows every 100 ms
        // IDLE ends the fling, so the waiting loaders look again, find their rows gone and end.
        scrollState(list, RecyclerView.SCROLL_STATE_IDLE);
        // A class-name prefix matches any live thread whose stack runs either loader, including
        // inner classes.
        assertTrue(TestSupport.threadsEnded("yyc.xk.activity.ThumbnailLoader")
                && TestSupport.threadsEnded("yyc.xk.activity.PlayListAddActivity$ThumbnailLoader"));
        // loadingCount is a field of the adapter read by reflection.
        return ReflectionHelpers.getField(list.getAdapter(), "loadingCount");
    }

    /** What a fling sets and its end sets again, as the list's scroll listeners see it. */
    static void scrollState(RecyclerView list, int state) {
        // setScrollState is not public, so it is called by reflection with the int parameter type
        // given explicitly.
        ReflectionHelpers.callInstanceMethod(list, "setScrollState", ClassParameter.from(int.class, state));
    }

    static String stored(Context context) {
        // The default "null" stands for a list that was never written or has been removed.
        return context.getSharedPreferences("play_list", Context.MODE_PRIVATE).getString("list", "null");
    }

    static List<Boolean> checks(RecyclerView list, java.util.function.Predicate<CheckBox> state) {
        // One entry per attached child, top to bottom, so only rows bound on screen are covered.
        List<Boolean> states = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            states.add(state.test(list.getChildAt(i).findViewById(R.id.addvideo_item_checkbox)));
        }
        return states;
    }
}
