/*
 * Robolectric tests that drive FullWallpaperActivity's download button, WallpaperLauncher and
 * ApkUpdater, then check the Intents the app starts and the files and notifications it leaves
 * behind. setUp resets StubControl and puts a single item in myapp.l, so at(0) always opens that
 * item, and video names its file under myapp.videoPath. Each test clicks a view or presses a
 * dialog button, then reads the started Intent with started(...). The order of clicks and reads
 * must therefore follow the order in which the app starts activities. The download checks poll
 * with after(...) rather than asserting at once, because the notification and the installer only
 * appear later.
 */
package yyc.xk.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import ad.mediation.ApkUpdater;
import ad.mediation.R;
import ad.mediation.WallpaperLauncher;
import ad.mediation.myapp;
import stubserver.StubControl;
import yyc.xk.TestSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yyc.xk.activity.PreviewTest.after;
import static yyc.xk.activity.PreviewTest.at;
import static yyc.xk.activity.PreviewTest.file;
import static yyc.xk.activity.PreviewTest.item;
import static yyc.xk.activity.PreviewTest.message;
import static yyc.xk.activity.PreviewTest.showSurface;
import static yyc.xk.activity.PreviewTest.slowHost;
import static yyc.xk.activity.SettingsTest.prefs;
import static yyc.xk.activity.SettingsTest.press;
import static yyc.xk.activity.SettingsTest.started;

/** A downloaded wallpaper applied through the engine app, the bundled engine offered without it; APK downloads. */
@RunWith(RobolectricTestRunner.class)
public class ApplyTest {
    /**
     * Component the engine app is launched through. Both the direct launches and the launch after
     * the bad-video warning are compared against it.
     */
    static final ComponentName ENGINE = new ComponentName("yyc.xk.core", "yyc.xk.core.bzsz");
    File video;

    @Before
    public void setUp() throws Exception {
        // Clears the answers set by an earlier test, such as the 404 in the APK test, so they do
        // not carry over into this one.
        StubControl.reset();
        // myapp.l gets a fresh one-item list, so at(0) in every test opens this item whatever an
        // earlier test left there.
        myapp.l = new ArrayList<>(Collections.singletonList(item("晚霞", 3, 0)));
        // The bad-video test keys its videoErr flag on this path.
        video = file(myapp.videoPath + "晚霞.mp4");
    }

    /**
     * Resolves string resources through the test application, so the assertions compare against
     * the same texts the app shows.
     */
    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void withoutTheEngineItsBundledInstallerIsOffered() throws Exception {
        // No engine is installed in this test, so the download button shows the dialog with string
        // gsc instead of launching anything.
        FullWallpaperActivity full = Robolectric.buildActivity(FullWallpaperActivity.class, at(0)).setup().get();
        full.findViewById(R.id.downloadButton).performClick();
        assertEquals(string(R.string.gsc), message());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent install = started(full);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets the copy in the cache directory, served through the file provider's
        // video/cache path, not the asset itself.
        assertEquals("content://yyc.xk.ffileprovider/files/video/cache/yyc.xk.core.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The cached APK must be a byte-for-byte copy of the asset shipped inside the app.
        try (InputStream asset = full.getAssets().open("yyc.xk.core.apk")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(myapp.cachePath + "yyc.xk.core.apk").toPath()));
        }
    }

    @Test
    public void aBadVideoIsWarnedOfTheLaunchIsAskedOnceAndTheWallpaperChecked() throws Exception {
        TestSupport.installEngine(20250427);
        // Marks this video as bad in the videoErr preferences, keyed by its full path, so the
        // click shows the keu warning first.
        RuntimeEnvironment.getApplication().getSharedPreferences("videoErr", Context.MODE_PRIVATE).edit().putBoolean(video.getPath(), true).apply();
        ActivityController<FullWallpaperActivity> controller =
                Robolectric.buildActivity(FullWallpaperActivity.class, at(0)).setup();
        FullWallpaperActivity full = controller.get();
        showSurface(full, R.id.videoView);
        full.findViewById(R.id.downloadButton).performClick();
        assertEquals(string(R.string.keu), message());
        // Accepting the warning leads on to the launch prompt that is answered next.
        press(AlertDialog.BUTTON_POSITIVE);
        // "不再提示": launched, and not asked again
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(ENGINE, started(full).getComponent());
        // A second click still shows the warning, because videoErr is still set. One positive
        // press now reaches the engine, since the neutral choice stopped the launch prompt.
        full.findViewById(R.id.downloadButton).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(ENGINE, started(full).getComponent());

        // back from the engine with its wallpaper not in place: the user is guided to its permissions
        controller.pause().resume();
        // Pause then resume acts as the return from the engine. The wallpaper was never put in
        // place here, so the resume check shows this dialog.
        assertEquals("壁纸没有设置成功？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent settings = started(full);
        // The settings screen opened is the engine package's details page, not this app's.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:yyc.xk.core", settings.getDataString());

        // a playlist goes to the engine's settings screen, mode 0, with what it plays and how
        prefs().edit().putInt("缩放曲线X1", 40).putBoolean("循环播放", false).apply();
        String list = "[\"" + video.getPath() + "\"]";
        // WallpaperLauncher is called directly with a path key and a JSON array holding one file.
        // checkAndLaunchEngine carries the preferences set just above into the extras.
        new WallpaperLauncher(full, "random_play", list).checkAndLaunchEngine();
        Intent playlist = started(full);
        assertEquals(new ComponentName("yyc.xk.core", "yyc.xk.core.seting"), playlist.getComponent());
        assertEquals(0, playlist.getIntExtra("mode", -1));
        assertEquals("random_play", playlist.getStringExtra("path"));
        assertEquals(list, playlist.getStringExtra("play_list"));
        // The preference key is 缩放曲线X1 but the extra is named 缩放X1; the value 40 shows it carried
        // across.
        assertEquals(40, playlist.getIntExtra("缩放X1", 0));
        assertEquals(false, playlist.getBooleanExtra("循环播放", true));
    }

    @Test
    public void anApkDownloadShowsItsProgressThenOpensTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers 1000 blocks of 1000 bytes, all available, for the external files directory, so
        // the download finds room there.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1000, 1000, 1000);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        FullWallpaperActivity screen = Robolectric.buildActivity(FullWallpaperActivity.class, at(0)).setup().get();
        // The download starts from slowHost, and the test waits first for the progress
        // notification.
        new ApkUpdater().downloadApk(slowHost() + "/xk_101.apk", app, screen.getWindow().getDecorView());
        assertTrue(after(() -> notifications.getActiveNotifications().length == 1 && string(R.string.apk_download_title)
                .equals(notifications.getActiveNotifications()[0].getNotification().extras.getString(Notification.EXTRA_TITLE))));
        // The progress runs up to 100.
        assertEquals(100, notifications.getActiveNotifications()[0].getNotification().extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // Setting PreviewTest.lineOpen lets the download go on to its end, after which the test
        // waits for the installer.
        PreviewTest.lineOpen = true;
        assertTrue(after(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://yyc.xk.ffileprovider/files/video/cache/apk.apk", install.getDataString());
        // The finished file holds 100000 bytes. Once the installer opens, the progress
        // notification has been removed.
        assertEquals(100000, new File(myapp.cachePath + "apk.apk").length());
        assertEquals(0, notifications.getActiveNotifications().length);

        // a failed one leaves its notice
        StubControl.answer("http://apk.wallpaper.example/yyc.xk.core.apk", 404, "");
        // With a 404 answer one notification still remains, and its text is the error string
        // instead of progress.
        new ApkUpdater().downloadApk("http://apk.wallpaper.example/yyc.xk.core.apk", app, screen.getWindow().getDecorView());
        assertTrue(after(() -> notifications.getActiveNotifications().length == 1 && string(R.string.error)
                .equals(notifications.getActiveNotifications()[0].getNotification().extras.getString(Notification.EXTRA_TEXT))));
    }
}
