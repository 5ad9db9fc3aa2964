/*
 * Drives the video picker under Robolectric in two uses. The first tab imports a device video into
 * My wallpapers; it reads MediaStore cursors that the test installs on the content resolver. The
 * second tab is a folder browser that picks a file for the engine. The first test covers paging,
 * cached and fallback thumbnails, cache files closed afterwards, and the copy made on import. The
 * second walks folders up and down with rows and the back key before picking. The helpers find the
 * picker's TabLayout by view position and rows by their shown name.
 */
package yyc.xk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ad.mediation.R;
import yyc.xk.activity.MainActivity;
import yyc.xk.activity.VideoPickerActivity;
import yyc.xk.fragment.videoPickerNew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The video picker (VideoPickerActivity with videoPickerNew and videoPickerLocal). */
@RunWith(RobolectricTestRunner.class)
public class VideoPickerTest {
    @Test
    public void picksADeviceVideoForMyWallpapersToImport() throws Exception {
        // the device's videos as MediaStore gives them, newest first: 62 rows
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        // Only v0 exists on disk, so only it can be copied on import; the other 61 rows live only
        // in the cursor.
        File newest = MyWallpapersTest.video(movies, "v0.mp4", 3_000_000L);
        Object[][] rows = new Object[62][];
        for (int i = 0; i < rows.length; i++) {
            // _ID runs from 1 and DATA points at Movies/v<i>.mp4.
            rows[i] = new Object[]{i + 1, new File(movies, "v" + i + ".mp4").getPath()};
        }
        RoboCursor videos = new RoboCursor();
        videos.setColumnNames(Arrays.asList(MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA));
        videos.setResults(rows);
        // Robolectric's own MediaStore has no video thumbnails table, which the picker queries (a phone's has): the
        // resolver answers with these cursors instead
        ShadowContentResolver.registerProviderInternal("media", null);
        MainActivity main = TestSupport.myWallpapersTab(true);
        shadowOf(main.getContentResolver()).setCursor(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos);
        RoboCursor thumbs = new RoboCursor();
        shadowOf(main.getContentResolver()).setCursor(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbs);
        // v1's thumbnail was made before and cached
        File icache = new File(main.getExternalCacheDir(), "icache");
        icache.mkdirs();
        // The file is named by videoPickerNew.md5 of v1's path, the key under which the grid finds
        // a cached thumbnail; its 90×50 size identifies it later.
        try (FileOutputStream out = new FileOutputStream(new File(icache, videoPickerNew.md5(rows[1][1].toString())))) {
            Bitmap.createBitmap(90, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 70, out);
        }
        RecyclerView myList = main.findViewById(R.id.video_recycler_view);
        MyWallpapersTest.row(myList, "导入本地壁纸").performClick();
        Intent pick = MyWallpapersTest.started(main);
        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class, pick).setup().get();
        assertEquals("导入本地壁纸", picker.getSupportActionBar().getTitle());
        // the device's videos are the first tab
        tabs(picker).getTabAt(0).select();
        RecyclerView grid = picker.findViewById(R.id.recyclerView);
        // The first batch holds 61 of the 62 rows and arrives later, so the test polls for it.
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 61));
        // The picker asks for date_modified descending and closes the thumbnails cursor once it
        // has read it.
        assertEquals("date_modified desc", videos.sortOrder);
        assertTrue(thumbs.isClosed());
        // Row 0 shows the full path from the first cursor row as its name.
        assertEquals(rows[0][1], ((TextView) grid.getChildAt(0).findViewById(R.id.itemFileName)).getText().toString());
        // Child 1 is v1; an area of 90*50=4500 shows its cached file was used.
        Bitmap cached = ((BitmapDrawable) ((ImageView) grid.getChildAt(1).findViewById(R.id.imageGridViewImage))
                .getDrawable()).getBitmap();
        assertEquals(90 * 50, cached.getWidth() * cached.getHeight());
        // no frame can be decoded here: the others show the "no thumbnail" image
        assertTrue(TestSupport.waitFor(() -> shadowOf(((ImageView) grid.getChildAt(2).findViewById(R.id.imageGridViewImage))
                .getDrawable()).getCreatedFromResId() == R.drawable.nothumb));
        // and their cache files are not left open
        Thread.sleep(200);
        // The pause lets the remaining loaders finish before the open descriptors under icache are
        // listed.
        assertEquals(new ArrayList<>(), TestSupport.open(icache));
        // the end of the grid loads the next batch
        grid.scrollToPosition(60);
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 62));

        grid.scrollToPosition(0);
        TestSupport.idle();
        // Tapping v0's image picks it, and the picker finishes with result code 8979.
        grid.getChildAt(0).findViewById(R.id.imageGridViewImage).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(8979, shadowOf(picker).getResultCode());
        // Handing the result to main starts the import; the copy, named with the 本地_ prefix in the
        // external video folder, must have v0's length.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(TestSupport.waitFor(() -> MyWallpapersTest.names(myList).contains("本地_v0.mp4")));
        assertEquals(newest.length(), new File(TestSupport.externalVideoFolder(), "本地_v0.mp4").length());
    }

    @Test
    public void browsesFoldersForTheDrawerToApplyAVideo() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File clip = MyWallpapersTest.video(new File(root, "DCIM/Camera"), "clip.mp4", 1_000_000L);
        // The text file in DCIM is never listed, so the browser shows only folders and videos.
        new File(root, "DCIM/a.txt").createNewFile();
        MyWallpapersTest.video(root, "top.mp4", 1_000_000L);
        TestSupport.installEngine(20250427);
        MainActivity main = TestSupport.myWallpapersTab(true);
        main.findViewById(R.id.external_storage).performClick();
        Intent pick = MyWallpapersTest.started(main);
        // mode 0 is what the external_storage button puts into the picker's intent.
        assertEquals(0, pick.getIntExtra("mode", -1));

        VideoPickerActivity picker = folders(pick);
        RecyclerView folders = picker.findViewById(R.id.filePickerList);
        List<String> top = names(folders);
        // The root has no ".." row, so the browser cannot climb above it.
        assertTrue(top.toString(), top.contains("DCIM") && top.contains("top.mp4") && !top.contains(".."));
        row(folders, "DCIM").performClick();
        // Inside a folder, ".." comes first, then its entries.
        assertEquals(Arrays.asList("..", "Camera"), names(folders));
        row(folders, "Camera").performClick();
        assertEquals(Arrays.asList("..", "clip.mp4"), names(folders));
        row(folders, "..").performClick();
        assertEquals(Arrays.asList("..", "Camera"), names(folders));
        row(folders, "Camera").performClick();
        // Back climbs one level while below the root; only at the root does it finish the screen.
        picker.onBackPressed();
        assertEquals(Arrays.asList("..", "Camera"), names(folders));
        picker.onBackPressed();
        assertTrue(names(folders).contains("DCIM"));
        assertFalse(names(folders).contains(".."));
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());

        // A new picker starts at the root again.
        picker = folders(pick);
        folders = picker.findViewById(R.id.filePickerList);
        row(folders, "DCIM").performClick();
        row(folders, "Camera").performClick();
        // Tapping a video finishes the picker with its path in the "path" extra.
        row(folders, "clip.mp4").performClick();
        assertTrue(picker.isFinishing());
        assertEquals(clip.getPath(), shadowOf(picker).getResultIntent().getStringExtra("path"));
        // the drawer hands the video to the engine
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The confirm dialog's positive button makes main start the engine's bzsz activity; the
        // data is a content URI of the yyc.xk.ffileprovider authority whose path mirrors the file
        // under external storage.
        MyWallpapersTest.click(android.content.DialogInterface.BUTTON_POSITIVE);
        Intent apply = MyWallpapersTest.started(main);
        assertEquals("yyc.xk.core.bzsz", apply.getComponent().getClassName());
        assertEquals("content://yyc.xk.ffileprovider/external/DCIM/Camera/clip.mp4", apply.getData().toString());
    }

    /** Opens the picker and taps its second tab, the folders. */
    static VideoPickerActivity folders(Intent pick) {
        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class, pick).setup().get();
        // Tab 1 is the folder browser; idling lets it show its first listing.
        tabs(picker).getTabAt(1).select();
        TestSupport.idle();
        return picker;
    }

    static TabLayout tabs(VideoPickerActivity picker) {
        // Found by position only, the first child of the first child of the content view, so
        // moving the TabLayout in the layout breaks every test that uses this.
        return (TabLayout) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    static List<String> names(RecyclerView list) {
        return TestSupport.names(list, R.id.filePickerName);
    }

    static View row(RecyclerView list, String name) {
        // A name not shown gives index -1, for which getChildAt returns null, and the caller's
        // click then throws.
        return list.getChildAt(names(list).indexOf(name));
    }
}
