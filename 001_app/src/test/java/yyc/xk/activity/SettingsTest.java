/*
 * Robolectric tests click each switch, choice dialog and row of the settings screen and read the
 * effect back from the "yyc" preferences and from the intent the screen starts. Settings that
 * reach the engine are checked by assertSentToEngine, which expects an intent to the engine
 * package's seting component with a numeric "mode" and the changed key. started, press and pick
 * idle the main looper after acting, so work the click posted has run before the next check;
 * SplashAdTest reuses started. Static fields of myapp and AdManager changed by a test are restored
 * in finally blocks so later tests see the defaults.
 */
package yyc.xk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import ad.mediation.AdManager;
import ad.mediation.R;
import ad.mediation.myapp;
import yyc.xk.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, reached from the main screen's menu, and the donation screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The last screen the activity started, after what is due has run (the error screen of a crashed worker aside). */
    static Intent started(Activity activity) {
        // Idling first lets a click's posted work start its activity before the queue is read.
        TestSupport.idle();
        Intent intent;
        // Intents to ErrActivity are skipped so a crashed background worker doesn't hide the
        // expected screen; the loop stops at the first other intent, or at null when nothing else
        // was started.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(ErrActivity.class.getName()));
        // Clearing the rest means each call sees only what started after the previous call, so
        // checks made one after another never read a stale intent.
        shadowOf(activity).clearNextStartedActivities();
        return intent;
    }

    /** Presses a button of the dialog shown last, framework or support-library. */
    static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The screen may show a framework AlertDialog or a support-library one; the two share no
        // type, so each is cast on its own branch.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        TestSupport.idle();
    }

    static void pick(int item) {
        // item is the zero-based row of the latest list dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        TestSupport.idle();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("yyc", Context.MODE_PRIVATE);
    }

    static void assertSentToEngine(Activity activity, int mode, String key, Object value) {
        Intent intent = started(activity);
        // mode tells the engine which setting changed; the value under key must equal the stored
        // one, e.g. mode 4 with "dmode" 2.
        assertEquals(new ComponentName("yyc.xk.core", "yyc.xk.core.seting"), intent.getComponent());
        assertEquals(mode, intent.getIntExtra("mode", -1));
        assertEquals(value, intent.getExtras().get(key));
    }

    @Test
    public void eachSettingIsStoredAndSentToTheEngine() {
        TestSupport.installEngine(10);
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu item 1 starts the settings screen, whose intent is replayed into a new SetActivity.
        shadowOf(main).clickMenuItem(1);
        SetActivity set = Robolectric.buildActivity(SetActivity.class, started(main)).setup().get();

        // the first change asks before starting the engine; "不再提示" starts it and stops the asking
        set.findViewById(R.id.option_compat_switch_a).performClick();
        // The neutral button is the "不再提示" choice, so the switches after it are sent without a
        // dialog.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertSentToEngine(set, 1, "cx", true);
        assertTrue(prefs().getBoolean("cx", false));

        // Each row holds a switch id, its preference key and its engine mode.
        Object[][] switches = {{R.id.option_compat_switch_b, "sj", 2}, {R.id.startup_anim_switch, "开启动画", 9},
                {R.id.draggable_switch, "可拖动", 11}, {R.id.loop_play_switch, "循环播放", 12}};
        for (Object[] s : switches) {
            android.widget.Switch view = set.findViewById((Integer) s[0]);
            view.performClick();
            // The default passed is the opposite of the switch's state, so a key that was never
            // written fails the check instead of matching by chance.
            assertEquals((String) s[1], view.isChecked(), prefs().getBoolean((String) s[1], !view.isChecked()));
            assertSentToEngine(set, (Integer) s[2], (String) s[1], view.isChecked());
        }
        // personalised ads: stored only, for the ad SDKs
        set.findViewById(R.id.personalized_ad_switch).performClick();
        assertFalse(prefs().getBoolean("个性化广告", true));
        // null means nothing was started, so this switch is never sent to the engine.
        assertNull(started(set));

        set.findViewById(R.id.displayModeLayout).performClick();
        pick(2);
        assertEquals(2, prefs().getInt("dmode", 0));
        assertEquals("缓冲模式", ((TextView) set.findViewById(R.id.displayModeTextView)).getText().toString());
        assertSentToEngine(set, 4, "dmode", 2);

        set.findViewById(R.id.gestureModeLayout).performClick();
        // The fourth row (index 3) stores -1, not 3, and is labelled 无; the default 0 makes the
        // check fail if nothing was stored.
        pick(3);
        assertEquals(-1, prefs().getInt("控制中心进入方式", 0));
        assertEquals("无", ((TextView) set.findViewById(R.id.gestureModeTextView)).getText().toString());
        assertSentToEngine(set, 13, "控制中心进入方式", -1);

        // the lite engine: stored, sent, the two switches that need the standard engine greyed
        set.findViewById(R.id.engineLayout).performClick();
        // The engine dialog has its own layout, so the option is clicked by id on the latest
        // dialog rather than through pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.lite_engine).performClick();
        assertTrue(prefs().getBoolean("v3", false));
        assertEquals("轻量引擎", ((TextView) set.findViewById(R.id.engineTextView)).getText().toString());
        assertFalse(set.findViewById(R.id.startup_anim_switch).isEnabled());
        assertFalse(set.findViewById(R.id.draggable_switch).isEnabled());
        assertSentToEngine(set, 6, "v3", true);
    }

    @Test
    public void rowsOpenWhatTheyName() {
        TestSupport.installEngine(10);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName engineHome = new ComponentName("yyc.xk.core", "yyc.xk.core.MainActivity");
        // The engine's home activity gets a MAIN/LAUNCHER filter so the launcher row can resolve
        // it; the row's intent must name exactly this component.
        pm.addActivityIfNotPresent(engineHome);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(engineHome, launcher);
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();

        set.findViewById(R.id.wallpaperLayout).performClick();
        // Each row is clicked and its intent checked at once, since started clears the queue after
        // each read.
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, started(set).getAction());
        set.findViewById(R.id.launcherLayout).performClick();
        assertEquals(engineHome, started(set).getComponent());
        set.findViewById(R.id.beian_layout).performClick();
        assertEquals("https://beian.miit.gov.cn/", started(set).getDataString());
        set.findViewById(R.id.storage_layout).performClick();
        assertEquals(StorageChooseActivity.class.getName(), started(set).getComponent().getClassName());
        // The uninstall row works here because installEngine put the engine package in place; it
        // asks the system to delete that package.
        set.findViewById(R.id.uninstallCoreLayout).performClick();
        Intent uninstall = started(set);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:yyc.xk.core", uninstall.getDataString());
        set.findViewById(R.id.aboutLayout).performClick();
        assertEquals("关于", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // the ad setting turns ads off, and on again
        set.findViewById(R.id.adSettingLayout).performClick();
        // Confirming once clears "isad" and confirming again sets it, so the row toggles the flag.
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(prefs().getBoolean("isad", true));
        set.findViewById(R.id.adSettingLayout).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("isad", false));

        // donation, with the ad switch the ad config allows
        set.findViewById(R.id.donationLayout).performClick();
        Intent toDonation = started(set);
        DonationActivity donation = Robolectric.buildActivity(DonationActivity.class, toDonation).setup().get();
        // With AdManager.adSwitchEnabled true the donation screen shows its ad choice, and its
        // switch clears the "isad" set back to true above.
        assertEquals(View.VISIBLE, donation.findViewById(R.id.adChoose).getVisibility());
        donation.findViewById(R.id.adSwitch).performClick();
        assertFalse(prefs().getBoolean("isad", true));
        // The flag is static, so it is restored in finally even when the assertion fails.
        AdManager.adSwitchEnabled = false;
        try {
            // The same intent rebuilds the screen so it reads the changed flag.
            donation = Robolectric.buildActivity(DonationActivity.class, toDonation).setup().get();
            assertEquals(View.GONE, donation.findViewById(R.id.adChoose).getVisibility());
        } finally {
            AdManager.adSwitchEnabled = true;
        }

        // The screen-off broadcast finishes the settings screen; idling delivers it to the
        // screen's receiver.
        set.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idle();
        assertTrue(set.isFinishing());
    }

    @Test
    public void rowsFollowWhatIsInstalledAndTheChannel() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The storage choice lives in the privacy-agreement file, not "yyc"; writing it before the
        // build makes the storage row read 外置存储.
        privacy().edit().putBoolean("外置存储", true).apply();
        // myapp.qd is read while the screen is set up: "9" hides the donation row, and "1" is put
        // back right after so other tests keep the default.
        myapp.qd = "9";
        SetActivity set;
        try {
            set = Robolectric.buildActivity(SetActivity.class).setup().get();
        } finally {
            myapp.qd = "1";
        }
        assertEquals(View.GONE, set.findViewById(R.id.donationLayout).getVisibility());
        assertEquals("外置存储", ((TextView) set.findViewById(R.id.storage_text)).getText().toString());
        // nothing installed: both uninstall rows off, and the lock theme row too (no MIUI theme manager)
        assertFalse(set.findViewById(R.id.uninstallCoreLayout).isEnabled());
        assertFalse(set.findViewById(R.id.uninstallLockLayout).isEnabled());
        assertFalse(set.findViewById(R.id.lockLayout).isEnabled());

        // on MIUI the lock theme row offers the bundled lock plug-in, then hands it to the installer
        pm.addActivityIfNotPresent(new ComponentName("com.android.thememanager",
                "com.android.thememanager.detail.video.view.activity.VideoDetailActivity"));
        ActivityController<SetActivity> controller = Robolectric.buildActivity(SetActivity.class).setup();
        set = controller.get();
        assertTrue(set.findViewById(R.id.lockLayout).isEnabled());
        set.findViewById(R.id.lockLayout).performClick();
        // Confirming the offer starts an APK install intent whose data ends with the bundled
        // plug-in's file name.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent install = started(set);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString().endsWith("yyc.xk.miuilockseter.apk"));

        // once installed, the plug-in gets the lock theme (mode 5), and its uninstall row turns on when the screen is back
        PackageInfo lock = new PackageInfo();
        lock.packageName = "yyc.xk.miuilockseter";
        // Once the plug-in package is installed the same row sends mode 5 straight to the
        // plug-in's seting component instead of offering the install.
        pm.installPackage(lock);
        set.findViewById(R.id.lockLayout).performClick();
        Intent theme = started(set);
        assertEquals(new ComponentName("yyc.xk.miuilockseter", "yyc.xk.core.seting"), theme.getComponent());
        assertEquals(5, theme.getIntExtra("mode", -1));
        // The uninstall row is refreshed only when the screen resumes, so it stays off until
        // pause() and resume() run.
        assertFalse(set.findViewById(R.id.uninstallLockLayout).isEnabled());
        controller.pause().resume();
        assertTrue(set.findViewById(R.id.uninstallLockLayout).isEnabled());
    }

    static SharedPreferences privacy() {
        // Must name the same file that StartTest's external() reads and the storage choice is
        // written to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("隐私协议250427", Context.MODE_PRIVATE);
    }
}
