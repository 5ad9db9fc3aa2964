/*
 * Robolectric tests of LockedSetActivity and the videoWallpaperLockedView lock screen. With the
 * engine installed, each settings row writes to prefs() and sends the value to the engine. Without
 * the engine, every row shows 未安装壁纸引擎 and offers the bundled installer. The lock screen is driven
 * by synthetic touches and broadcasts: a double tap unlocks in mode 1, a long enough swipe up
 * unlocks otherwise, and the screen-off and user-present broadcasts close the settings and the
 * lock screen in turn.
 */
package yyc.xk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalTime;

import ad.mediation.R;
import yyc.xk.TestSupport;
import yyc.xk.selfcore.lockedView.videoWallpaperLockedView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yyc.xk.activity.SettingsTest.assertSentToEngine;
import static yyc.xk.activity.SettingsTest.pick;
import static yyc.xk.activity.SettingsTest.press;
import static yyc.xk.activity.SettingsTest.prefs;
import static yyc.xk.activity.SettingsTest.started;

/** The lock-screen settings, reached from the main screen's drawer, and the lock screen itself. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static videoWallpaperLockedView lockScreen(Intent intent) {
        ActivityController<videoWallpaperLockedView> controller =
                Robolectric.buildActivity(videoWallpaperLockedView.class, intent).setup();
        // The controller also reports window focus, which setup() alone does not.
        controller.windowFocusChanged(true);
        return controller.get();
    }

    static void touch(Activity activity, int action, long time, float y) {
        // Builds a touch at x 100 with downTime 0 and the given event time. The tests tell taps
        // apart only by these times and by y.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 100, y, 0));
    }

    @Test
    public void lockSettingsFromTheDrawerThenTheLockScreen() {
        TestSupport.installEngine(10);
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.locked_item).performClick();
        LockedSetActivity set = Robolectric.buildActivity(LockedSetActivity.class, started(main)).setup().get();

        set.findViewById(R.id.ls).performClick();
        assertTrue(prefs().getBoolean("isLocked", false));
        // Each change is sent to the engine under its own code and key, here 7 with isLocked true.
        assertSentToEngine(set, 7, "isLocked", true);
        set.findViewById(R.id.lockedSetMode).performClick();
        // Picking choice 1 stores lockedMode 1 and shows 双击解锁.
        pick(1);
        assertEquals(1, prefs().getInt("lockedMode", 0));
        assertEquals("双击解锁", text(set, R.id.lockedMode));
        assertSentToEngine(set, 8, "lockedMode", 1);
        set.findViewById(R.id.lockedSetPermission).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        Intent permission = started(set);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, permission.getAction());
        assertEquals("package:yyc.xk.core", permission.getDataString());

        set.findViewById(R.id.lockedSetWallpaper).performClick();
        // The lock screen is built from the Intent the set screen started, and it shows the
        // double-tap text matching mode 1.
        videoWallpaperLockedView lock = lockScreen(started(set));
        assertEquals("双击解锁", text(lock, R.id.slide_text));
        // its white clock stands over the (video) wallpaper
        assertTrue((lock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER) != 0);
        // the clock moves on with the minute tick
        LocalTime shown = LocalTime.parse(text(lock, R.id.left_time));
        assertTrue(text(lock, R.id.left_date).matches("\\d+月\\d+日 星期."));
        // The main looper's clock is moved on one minute before the tick, so the time read on the
        // tick is one minute later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        lock.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestSupport.idle();
        assertEquals(shown.plusMinutes(1), LocalTime.parse(text(lock, R.id.left_time)));
        // a double tap unlocks
        touch(lock, MotionEvent.ACTION_DOWN, 1000, 300);
        touch(lock, MotionEvent.ACTION_UP, 1050, 300);
        touch(lock, MotionEvent.ACTION_DOWN, 1150, 300);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void withoutTheEngineRowsOfferItAndTheLockScreenKeepsItsOwnRules() {
        LockedSetActivity set = Robolectric.buildActivity(LockedSetActivity.class).setup().get();
        set.findViewById(R.id.ls).performClick();
        // Without the engine the switch stays off and nothing is stored under isLocked.
        assertFalse(((Switch) set.findViewById(R.id.ls)).isChecked());
        assertFalse(prefs().contains("isLocked"));
        assertEquals("未安装壁纸引擎", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent install = started(set);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString().endsWith("yyc.xk.core.apk"));
        for (int row : new int[]{R.id.lockedSetMode, R.id.lockedSetPermission}) {
            // Reset so getLatestAlertDialog reflects this row's click, not an earlier dialog.
            ShadowAlertDialog.reset();
            set.findViewById(row).performClick();
            assertEquals("未安装壁纸引擎", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }

        // screen off closes the settings, not the lock screen over the keyguard; unlocking the device closes that
        videoWallpaperLockedView lock = lockScreen(null);
        assertEquals("上划解锁", text(lock, R.id.slide_text));
        // Sent from set, but the broadcast reaches the receivers of both activities: only the
        // settings screen finishes on screen-off.
        set.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idle();
        assertTrue(set.isFinishing());
        assertFalse(lock.isFinishing());
        set.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        TestSupport.idle();
        assertTrue(lock.isFinishing());

        // a swipe up under a quarter of the height springs back, one over it unlocks
        lock = lockScreen(null);
        DisplayMetrics metrics = new DisplayMetrics();
        lock.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int bottom = metrics.heightPixels - 10;
        // Gestures start 10 px above the bottom, and quarter is the threshold. If the height were
        // 800, quarter would be 200, and the two moves would end at 620 and 560, that is 170 and
        // 230 px above the start.
        int quarter = metrics.heightPixels / 4;
        TextView clock = lock.findViewById(R.id.left_time);
        int top = ((RelativeLayout.LayoutParams) clock.getLayoutParams()).topMargin;
        touch(lock, MotionEvent.ACTION_DOWN, 0, bottom);
        // 30 px short of a quarter, the clock rises (its top margin falls), and on release it
        // springs back to top.
        touch(lock, MotionEvent.ACTION_MOVE, 10, bottom - quarter + 30);
        assertTrue(((RelativeLayout.LayoutParams) clock.getLayoutParams()).topMargin < top);
        touch(lock, MotionEvent.ACTION_UP, 20, bottom - quarter + 30);
        assertEquals(top, ((RelativeLayout.LayoutParams) clock.getLayoutParams()).topMargin);
        assertFalse(lock.isFinishing());
        touch(lock, MotionEvent.ACTION_DOWN, 30, bottom);
        // 30 px past a quarter unlocks during the move itself, before any up.
        touch(lock, MotionEvent.ACTION_MOVE, 40, bottom - quarter - 30);
        assertTrue(lock.isFinishing());
    }
}
