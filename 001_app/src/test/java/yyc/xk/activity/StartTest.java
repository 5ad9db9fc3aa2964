/*
 * Robolectric tests of the launch screen, StorageChooseActivity, which the package's launch intent
 * resolves to. Choosing external storage requests read and write storage permission: a grant keeps
 * external paths, a denial falls back to the app's own files directory with a toast. Either way
 * myapp.videoPath and myapp.cachePath are set before MainActivity opens. external reads the stored
 * choice from the privacy-agreement preferences file.
 */
package yyc.xk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ad.mediation.R;
import ad.mediation.myapp;
import yyc.xk.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first screen, the storage choice, and what it sets up before the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The grant result arrays below give one entry per permission, in this order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Activity launcher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("yyc.xk");
        // The launcher entry must be the storage chooser, so these tests see what a first start
        // shows.
        assertEquals(StorageChooseActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(StorageChooseActivity.class, launch).setup().get();
    }

    private static boolean external() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("隐私协议250427", Context.MODE_PRIVATE).getBoolean("外置存储", false);
    }

    @Test
    public void externalStorageWithPermissionThenTheMainScreen() throws Exception {
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        Activity start = launcher();
        start.findViewById(R.id.external_storage_option).performClick();
        start.findViewById(R.id.storage_choose_confirm).performClick();
        assertTrue(external());
        // Only the number of permissions requested is compared, not their names.
        assertEquals(STORAGE.length, shadowOf(start).getLastRequestedPermission().requestedPermissions.length);
        // Discarded so the next started intent read is the main screen.
        shadowOf(start).getNextStartedActivity(); // the system's permission dialog

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The shadow app holds the grant and the result is delivered directly, as the system
        // dialog would.
        start.onRequestPermissionsResult(1024, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // the ad config is fetched from its host first, then the main screen opens
        Intent main = TestSupport.nextStarted(start);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // With permission the video folder sits under the external storage root, and the cache
        // folder has been created on disk.
        assertTrue(myapp.videoPath.startsWith(Environment.getExternalStorageDirectory().getPath()));
        assertTrue(myapp.videoPath.endsWith("/星空视频壁纸/"));
        assertTrue(new File(myapp.cachePath).isDirectory());
    }

    @Test
    public void deniedPermissionFallsBackToInternalStorage() throws Exception {
        TestSupport.network(-1);
        Activity start = launcher();
        start.findViewById(R.id.external_storage_option).performClick();
        start.findViewById(R.id.storage_choose_confirm).performClick();
        start.onRequestPermissionsResult(1024, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("获取存储权限失败，已将壁纸下载位置改为内置存储", ShadowToast.getTextOfLatestToast());
        assertFalse(external());
        // The fallback puts video/ under getExternalFilesDir(null), with cache/ inside it.
        String internal = start.getExternalFilesDir(null) + "/video/";
        assertEquals(internal, myapp.videoPath);
        assertEquals(internal + "cache/", myapp.cachePath);
        // offline: no ad config to wait for
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void internalNeedsNoPermissionAndCancelCloses() {
        TestSupport.network(-1);
        Activity start = launcher();
        start.findViewById(R.id.external_storage_option).performClick();
        // Picking internal after external replaces the choice, so no permission is requested.
        start.findViewById(R.id.internal_storage_option).performClick();
        start.findViewById(R.id.storage_choose_confirm).performClick();
        assertNull(shadowOf(start).getLastRequestedPermission());
        assertFalse(external());
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        Activity again = launcher();
        // Cancel finishes the screen and starts nothing.
        again.findViewById(R.id.storage_choose_cancel).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
