/*
 * Robolectric tests of the video wallpaper app: MainActivity copies the bundled video once and
 * hands over to videoActivity, which loops it and sends it to the wallpaper engine, while setView
 * stores switch settings and sends them on. Whether the engine counts as installed depends only on
 * installEngine registering its package. Without it, both screens show a dialog whose positive
 * button writes the bundled engine package to a file and opens it with the package-archive type,
 * as installapk.openFile does. Started intents are read from each activity's shadow, which returns
 * each one only once.
 */
package yyc.xk.xk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.Switch;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XkAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registering this package name is what the screens check to decide the engine is installed;
     * tests that skip it take the dialog path.
     */
    private void installEngine() {
        PackageInfo info = new PackageInfo();
        info.packageName = "yyc.xk.core";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Polls for up to about two seconds, 100 rounds 20 ms apart, idling the main looper each
     * round, because the first start hands over only after its copy finishes; it returns null if
     * nothing was started.
     */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void firstStartCopiesTheVideoThenPlaysItLooping() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = nextStarted(main);
        File video = new File(app.getExternalCacheDir(), "i.mp4");
        // The file must be non-empty, so the bundled video was actually copied on the first start.
        assertTrue(video.length() > 0);
        assertEquals(videoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        videoActivity player = Robolectric.buildActivity(videoActivity.class, next).setup().get();
        VideoView view = player.findViewById(R.id.videoVideoView1);
        assertEquals(video.getPath(), shadowOf(view).getVideoURIString());
        // The test calls the prepared listener itself with a fresh MediaPlayer and then checks
        // that the player set looping and started the view.
        MediaPlayer mediaPlayer = new MediaPlayer();
        shadowOf(view).getOnPreparedListener().onPrepared(mediaPlayer);
        assertTrue(mediaPlayer.isLooping());
        assertTrue(view.isPlaying());
    }

    @Test
    public void laterStartGoesStraightToTheVideo() throws Exception {
        File video = new File(app.getExternalCacheDir(), "i.mp4");
        // An empty file is enough to skip the copy, so MainActivity checks whether the file
        // exists, not its size; the start is read without polling, so this path starts at once.
        new FileOutputStream(video).close();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(videoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void setAsWallpaperHandsTheVideoToTheEngine() {
        installEngine();
        videoActivity player = Robolectric.buildActivity(videoActivity.class).setup().get();
        player.findViewById(R.id.videoLinearLayout1).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals("xk.core", intent.getAction());
        // Mode 0 is what the video screen sends with the video path; the settings switches below
        // send 1 and 3.
        assertEquals(0, intent.getIntExtra("mode", -1));
        assertEquals(app.getExternalCacheDir().getPath() + "/i.mp4", intent.getStringExtra("path"));

        player.findViewById(R.id.videoImageButton1).performClick();
        assertEquals(setView.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheEngineSetAsWallpaperOffersTheBundledOne() {
        videoActivity player = Robolectric.buildActivity(videoActivity.class).setup().get();
        player.findViewById(R.id.videoLinearLayout1).performClick();
        // Nothing is started without the engine; the dialog comes first.
        assertNull(shadowOf(player).getNextStartedActivity());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File apk = new File(app.getExternalCacheDir(), "yyc_xk_core.apk");
        assertTrue(apk.length() > 0);
        Intent install = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is the copy written to the external cache, named yyc_xk_core.apk.
        assertEquals(apk.getPath(), install.getData().getPath());
    }

    @Test
    public void settingsSwitchesStoreAndSendTheirMode() {
        installEngine();
        setView settings = Robolectric.buildActivity(setView.class).setup().get();
        ((Switch) settings.findViewById(R.id.setSwitch1)).setChecked(true);
        // Each read removes the intent it returns, so the read after the second switch gets that
        // switch's intent, not the first one.
        Intent cx = shadowOf(settings).getNextStartedActivity();
        assertEquals("xk.core", cx.getAction());
        assertEquals(1, cx.getIntExtra("mode", -1));
        assertTrue(cx.getBooleanExtra("cx", false));
        ((Switch) settings.findViewById(R.id.setSwitch3)).setChecked(true);
        Intent sy = shadowOf(settings).getNextStartedActivity();
        assertEquals(3, sy.getIntExtra("mode", -1));
        // Both switches are stored as true in the "yyc" preferences under "cx" and "sy".
        assertTrue(app.getSharedPreferences("yyc", Context.MODE_PRIVATE).getBoolean("cx", false));
        assertTrue(app.getSharedPreferences("yyc", Context.MODE_PRIVATE).getBoolean("sy", false));
    }

    @Test
    public void settingsWithoutTheEngineRevertAndInstallItFromStorage() {
        setView settings = Robolectric.buildActivity(setView.class).setup().get();
        Switch sj = settings.findViewById(R.id.setSwitch2);
        sj.setChecked(true);
        // Without the engine, checking the switch is undone at once and nothing is stored under
        // "sj".
        assertFalse(sj.isChecked());
        assertFalse(app.getSharedPreferences("yyc", Context.MODE_PRIVATE).getBoolean("sj", false));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This path writes the package to external storage, not to the cache the video screen
        // uses, and under a different file name.
        File apk = new File(Environment.getExternalStorageDirectory(), "星空视频壁纸/yyc.xk.core.apk");
        assertTrue(apk.isFile());
        assertEquals(apk.getPath(), shadowOf(settings).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void settingsRowsOpenTheChooserTheWebsiteAndClearTheWallpaper() {
        installEngine();
        setView settings = Robolectric.buildActivity(setView.class).setup().get();
        settings.findViewById(R.id.setRelativeLayout1).performClick();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());
        settings.findViewById(R.id.setRelativeLayout2).performClick();
        // The second row opens the site as a data URI; the third clears the wallpaper and confirms
        // only by a toast.
        assertEquals("http://www.wallpaper-site.example/", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.setRelativeLayout3).performClick();
        assertEquals("关闭成功", ShadowToast.getTextOfLatestToast());
    }
}
