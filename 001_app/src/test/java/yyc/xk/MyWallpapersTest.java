/*
 * Drives the My wallpapers tab of MainActivity under Robolectric with real files. Videos are
 * written into the external video folder with chosen modification times, and rows are read back by
 * their name labels. The tests cover listing, cached and failed thumbnails, applying through the
 * engine, importing, the long-press menus, reload broadcasts, the permission gates and the
 * scoped-storage folder. The static helpers wrap row lookup, dialogs and started intents, idling
 * between steps so that results are visible.
 */
package yyc.xk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ad.mediation.DownloadData;
import ad.mediation.R;
import ad.mediation.myapp;
import yyc.xk.activity.MainActivity;
import yyc.xk.activity.PlayListActivity;
import yyc.xk.activity.VideoPickerActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The My wallpapers tab (myvideoview). */
@RunWith(RobolectricTestRunner.class)
public class MyWallpapersTest {
    /**
     * A real MP4 from another module's assets, read relative to the working directory; every test
     * video and every imported copy is compared against these bytes. If the file is absent, read
     * throws and the class fails to load.
     */
    static final byte[] CLIP = read("../002_xk/src/main/assets/r.mp4");

    @Test
    public void listsAppliesImportsAndOpensThePlayList() throws Exception {
        File folder = TestSupport.externalVideoFolder();
        // Only modification times order the list: b at 2,000,000 ms is newer than a at 1,000,000
        // ms, so b must come first.
        File older = video(folder, "a.mp4", 1_000_000L);
        video(folder, "b.mp4", 2_000_000L);
        // A file that is not a video, in the same folder, must not become a row.
        Files.write(new File(folder, "note.txt").toPath(), new byte[]{1});
        // b's thumbnail was made before and cached
        new File(folder, "cache").mkdirs();
        // The cached thumbnail is the video's file name plus .xki in the folder's cache subfolder;
        // its 96×54 size lets the later assertion recognise it.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "cache/b.mp4.xki"))) {
            Bitmap.createBitmap(96, 54, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 70, out);
        }
        TestSupport.installEngine(20250427);
        MainActivity main = TestSupport.myWallpapersTab(true);
        RecyclerView list = main.findViewById(R.id.video_recycler_view);
        // The two fixed entries come first, then the videos newest first, with note.txt left out.
        assertEquals(Arrays.asList("导入本地壁纸", "我的播放列表", "b.mp4", "a.mp4"), names(list));
        Bitmap shown = ((BitmapDrawable) thumbnail(list, "b.mp4")).getBitmap();
        // A pixel count of 96 * 54 = 5184 shows that the cached JPEG was displayed rather than a
        // fresh decode.
        assertEquals(96 * 54, shown.getWidth() * shown.getHeight());
        // a's thumbnail is made in the background: the decoder gives nothing here, so the placeholder shows
        assertTrue(TestSupport.waitFor(() -> main.getSharedPreferences("videoErr", Context.MODE_PRIVATE).getBoolean(older.getPath(), false)));
        // Once the videoErr preferences mark this video's path as failed, the background load is
        // over, so the row must show the init placeholder.
        assertEquals(R.drawable.init, shadowOf(thumbnail(list, "a.mp4")).getCreatedFromResId());
        // A failed decode leaves no cache file behind.
        assertFalse(new File(myapp.cachePath + "a.mp4.xki").exists());

        // a tap applies the video through the engine
        row(list, "b.mp4").performClick();
        // The tap opens a confirmation dialog; its positive button sends the apply intent.
        click(DialogInterface.BUTTON_POSITIVE);
        Intent apply = started(main);
        assertEquals("yyc.xk.core.bzsz", apply.getComponent().getClassName());
        // The video reaches the engine as a content URI of the file provider, with the non-ASCII
        // folder name percent-encoded.
        assertEquals("content://yyc.xk.ffileprovider/external/%E6%98%9F%E7%A9%BA%E8%A7%86%E9%A2%91%E5%A3%81%E7%BA%B8/b.mp4",
                apply.getData().toString());
        // The activity sets pendingCheck once the apply intent has been sent.
        assertTrue(main.pendingCheck);

        // "add" picks a video elsewhere and imports it as 本地_<name>, then 本地_<name>_2
        File picked = video(new File(Environment.getExternalStorageDirectory(), "DCIM"), "clip.mp4", 3_000_000L);
        // Importing the same source twice checks that an existing name is never overwritten; both
        // copies must hold the clip's bytes.
        for (String imported : new String[]{"本地_clip.mp4", "本地_clip_2.mp4"}) {
            row(list, "导入本地壁纸").performClick();
            Intent pick = started(main);
            assertEquals(VideoPickerActivity.class.getName(), pick.getComponent().getClassName());
            // A mode of 1 opens the picker on its folder tab.
            assertEquals(1, pick.getIntExtra("mode", -1));
            // Fakes the picker's answer with its result code and the picked path, in the form
            // VideoPickerActivity returns them.
            shadowOf(main).receiveResult(pick, 8979, new Intent().putExtra("path", picked.getPath()));
            // The copy runs in the background, so the test waits until the new row appears.
            assertTrue(TestSupport.waitFor(() -> names(list).contains(imported)));
            assertArrayEquals(CLIP, Files.readAllBytes(new File(folder, imported).toPath()));
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        row(list, "我的播放列表").performClick();
        assertEquals(PlayListActivity.class.getName(), started(main).getComponent().getClassName());
    }

    /** Thumbnails of rows flung to give up when the tab goes, leaving the count of loads as it was, and no cache file open. */
    @Test
    public void thumbnailsLeftLeaveTheLoadCountAndNoCacheFileOpen() throws Exception {
        // Sixty videos make the list longer than the screen, so jumping to the end leaves
        // thumbnail loads for rows that were passed over.
        File folder = TestSupport.externalVideoFolder();
        for (int i = 0; i < 60; i++) {
            video(folder, "v" + i + ".mp4", 1_000_000L + i);
        }
        MainActivity main = TestSupport.myWallpapersTab(true);
        RecyclerView list = main.findViewById(R.id.video_recycler_view);
        // The list is put into the settling state, as during a fling, before it jumps to the last
        // row.
        PlayListTest.scrollState(list, RecyclerView.SCROLL_STATE_SETTLING);
        list.getLayoutManager().scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestSupport.idle();
        // Removing the fragment that holds the tab is what makes the pending loads give up; the
        // fragment is read from the activity by reflection.
        main.getSupportFragmentManager().beginTransaction()
                .remove(org.robolectric.util.ReflectionHelpers.getField(main, "videoFragment")).commitNow();
        // The loader's threads must have ended, no file under the cache path may still be open,
        // and the adapter's counter must be back at 0.
        assertTrue(TestSupport.threadsEnded("yyc.xk.fragment.ThumbnailLoader"));
        assertEquals(new ArrayList<String>(), TestSupport.open(new File(myapp.cachePath)));
        assertEquals(0, (int) org.robolectric.util.ReflectionHelpers.getField(list.getAdapter(), "loadingCount"));
    }

    @Test
    public void longPressAddsToThePlayListAndDeletes() throws Exception {
        File folder = TestSupport.externalVideoFolder();
        File a = video(folder, "a.mp4", 1_000_000L);
        File b = video(folder, "b.mp4", 2_000_000L);
        // a folder that only looks like a video: deleting it fails
        File stuck = new File(folder, "c.mp4");
        new File(stuck, "inside").mkdirs();
        stuck.setLastModified(500_000L);
        MainActivity main = TestSupport.myWallpapersTab(true);
        RecyclerView list = main.findViewById(R.id.video_recycler_view);

        // Menu item 0 adds the video to the play list; item 1 deletes it.
        menu(list, "a.mp4", 0);
        menu(list, "b.mp4", 0);
        // The play list is stored as a JSON array of paths in the order they were added; the
        // "null" default makes a missing key fail the comparison.
        assertEquals(new JSONArray(Arrays.asList(a.getPath(), b.getPath())).toString(),
                main.getSharedPreferences("play_list", Context.MODE_PRIVATE).getString("list", "null"));
        // Adding a second time shows a toast instead of a second entry.
        menu(list, "a.mp4", 0);
        assertEquals("播放列表里有这个壁纸了", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.textView1)).getText());

        File thumb = new File(myapp.cachePath + "b.mp4.xki");
        // A one-byte thumbnail file for b checks that deleting the video also deletes its
        // thumbnail and its row.
        Files.write(thumb.toPath(), new byte[]{1});
        menu(list, "b.mp4", 1);
        assertFalse(b.exists());
        assertFalse(thumb.exists());
        assertFalse(names(list).contains("b.mp4"));

        // Deleting the non-empty folder fails: the row stays, and a dialog offers the all-files
        // access settings of the app's own package.
        menu(list, "c.mp4", 1);
        assertTrue(names(list).contains("c.mp4"));
        assertEquals("壁纸删除失败", title());
        click(DialogInterface.BUTTON_POSITIVE);
        Intent settings = started(main);
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:yyc.xk", settings.getDataString());
    }

    @Test
    public void downloaderBroadcastsReloadTheList() throws Exception {
        // Only a broadcast that signals a refresh or a finished download reloads the list; a
        // progress update does not, even though b.mp4 is already on disk.
        File folder = TestSupport.externalVideoFolder();
        video(folder, "a.mp4", 1_000_000L);
        MainActivity main = TestSupport.myWallpapersTab(true);
        RecyclerView list = main.findViewById(R.id.video_recycler_view);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(main);
        // the downloader sends progress too, which leaves the list as it is
        video(folder, "b.mp4", 2_000_000L);
        // A progress message at 50% leaves the rows exactly as they were.
        broadcasts.sendBroadcast(new Intent("xk.downloader").putExtra("vpath", "http://video.wallpaper.example/b.mp4").putExtra("downloadData", new DownloadData("50%", "1", "50")));
        TestSupport.idle();
        assertEquals(Arrays.asList("导入本地壁纸", "我的播放列表", "a.mp4"), names(list));
        // The refresh message reloads the list, and b appears first as the newest.
        broadcasts.sendBroadcast(new Intent("xk.downloader").putExtra("vpath", "刷新").putExtra("downloadData", new DownloadData("刷新", "", "")));
        TestSupport.idle();
        assertEquals(Arrays.asList("导入本地壁纸", "我的播放列表", "b.mp4", "a.mp4"), names(list));
        video(folder, "c.mp4", 3_000_000L);
        // A 下载成功 status reloads the list too, putting c at the top.
        broadcasts.sendBroadcast(new Intent("xk.downloader").putExtra("vpath", "http://video.wallpaper.example/c.mp4").putExtra("downloadData", new DownloadData("下载成功", "", "100")));
        TestSupport.idle();
        assertEquals(Arrays.asList("导入本地壁纸", "我的播放列表", "c.mp4", "b.mp4", "a.mp4"), names(list));
    }

    @Test
    public void addAndPlayListNeedExternalStorageAndThePermission() throws Exception {
        MainActivity main = TestSupport.myWallpapersTab(true);
        RecyclerView list = main.findViewById(R.id.video_recycler_view);
        // With the storage permission denied, the play-list entry starts nothing and shows a
        // refusal dialog instead.
        shadowOf(main.getApplication()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        row(list, "我的播放列表").performClick();
        assertNull(started(main));
        assertEquals("未授予存储权限，该功能无法使用", title());
        // With the external-storage choice turned off in the preferences, import is refused by a
        // toast before any screen opens.
        main.getSharedPreferences("隐私协议250427", Context.MODE_PRIVATE).edit().putBoolean("外置存储", false).commit();
        row(list, "导入本地壁纸").performClick();
        assertNull(started(main));
        assertEquals("如需使用，请点击软件设置-壁纸下载位置，修改为外置存储", ShadowToast.getTextOfLatestToast());
    }

    /** On a device with scoped storage (Android 11, 12) the videos go to Movies/星空视频壁纸/, away from the cache. */
    @Test
    public void scopedStorageKeepsTheVideosInMovies() throws Exception {
        // The false argument sets up the scoped-storage case this test is named for, so the video
        // path must point into Movies.
        MainActivity main = TestSupport.myWallpapersTab(false);
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies/星空视频壁纸");
        assertEquals(movies + "/", myapp.videoPath);
        RecyclerView list = main.findViewById(R.id.video_recycler_view);
        // the folder is there from the start, empty
        assertTrue(movies.isDirectory());
        assertEquals(Arrays.asList("导入本地壁纸", "我的播放列表"), names(list));
    }

    /**
     * Writes the clip under the given name and sets its modification time, which the list sorts
     * by; missing parent folders are created first.
     */
    static File video(File folder, String name, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), CLIP);
        file.setLastModified(modified);
        return file;
    }

    static List<String> names(RecyclerView list) {
        return TestSupport.names(list, R.id.video_name);
    }

    /**
     * Assumes a row's child index equals its name's index, which holds while every row is laid out
     * as a child; an absent name gives -1, and getChildAt then returns null.
     */
    static View row(RecyclerView list, String name) {
        return list.getChildAt(names(list).indexOf(name));
    }

    static android.graphics.drawable.Drawable thumbnail(RecyclerView list, String name) {
        return ((ImageView) row(list, name).findViewById(R.id.thumbnail)).getDrawable();
    }

    /** Long-presses the row and picks the menu item. */
    static void menu(RecyclerView list, String name, int item) {
        row(list, name).performLongClick();
        TestSupport.idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicking through the list view's own child makes the dialog's item listener see the same
        // position a user tap would.
        items.performItemClick(items.getChildAt(item), item, item);
        TestSupport.idle();
    }

    /**
     * Reads the title of the latest dialog after pending work has run.
     */
    static CharSequence title() {
        TestSupport.idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText();
    }

    /** Taps a button of the dialog shown. */
    static void click(int which) {
        TestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        TestSupport.idle();
    }

    /** The next screen the app opened, leaving out the error screen of the other tabs' worker threads. */
    static Intent started(android.app.Activity activity) {
        // Each call consumes started intents from the queue; a null result means nothing further
        // was started, which the permission test relies on.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(yyc.xk.activity.ErrActivity.class.getName()));
        return intent;
    }

    static byte[] read(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (java.io.IOException e) {
            // Rethrown unchecked so that read can initialise the static CLIP field.
            throw new IllegalStateException(e);
        }
    }
}
