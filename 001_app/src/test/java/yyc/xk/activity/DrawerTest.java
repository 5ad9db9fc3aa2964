/*
 * Robolectric tests of MainActivity's drawer rows, its version line and the update check that asks
 * UPDATE at startup. Before each test, online() resets StubControl and reports Wi-Fi. mainScreen()
 * then waits until the server has received a request to UPDATE, so the later assertions run with
 * the check already sent. Helpers read snackbar texts by walking the window's view tree, read the
 * title of the latest support-library dialog, and build the update JSON. Each test clicks a row
 * and then reads the started Intent, so every click must be followed by its read before the next
 * click.
 */
package yyc.xk.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ad.mediation.R;
import ad.mediation.myapp;
import stubserver.StubControl;
import yyc.xk.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yyc.xk.activity.SettingsTest.press;
import static yyc.xk.activity.SettingsTest.privacy;
import static yyc.xk.activity.SettingsTest.started;

/** The main screen's drawer (edgeView): its rows, the version line and the online update check. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Address of the update check. StubControl.received is polled on it, and StubControl.answer
     * sets its reply.
     */
    static final String UPDATE = "http://update.host.example/xk_update.json";

    @Before
    public void online() {
        // Clears answers set by an earlier test, such as the custom update replies, so each test
        // starts without them.
        StubControl.reset();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
    }

    /** The texts of the snackbars shown in the window. */
    static List<String> snackbars(Activity activity) {
        // Runs pending main-looper work first, so a snackbar the click just asked for is already
        // in the view tree.
        TestSupport.idle();
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Depth-first walk that collects the text of every view with the snackbar_text id, wherever it
     * sits under the decor view, in tree order. A list is returned because several snackbars can
     * be present at once.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The main screen, once its update check has asked the server. */
    static MainActivity mainScreen() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // waitFor polls until StubControl holds a request for UPDATE. Without it, the hint and
        // dialog checks could run before the check had started.
        assertTrue(TestSupport.waitFor(() -> !StubControl.received(UPDATE).isEmpty()));
        return main;
    }

    /** The installer the app opened, once the APK it downloads is in (up to 10 s). */
    static Intent installer(Activity activity) throws InterruptedException {
        // Null here means no activity was started within the wait.
        Intent intent = TestSupport.nextStarted(activity);
        assertNotNull(intent);
        assertEquals("application/vnd.android.package-archive", intent.getType());
        return intent;
    }

    /** Title of the dialog shown last (support-library AlertDialog). */
    static String dialogTitle() {
        // Reads alertTitle from the app's R, the support-library dialog's title view. The platform
        // AlertDialogs in the other tests are read through shadowOf(...).getTitle() instead.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    /**
     * Builds the update reply. The test below shows, with version 100 installed: update(101, 100,
     * 100) pops a dialog that cannot be cancelled, update(101, 100, 99) a cancelable one, and
     * update(100, 90, 80) no hint and no dialog.
     */
    static String update(int latest, int old, int force) {
        return "{\"最新版本\":" + latest + ",\"最新版本名\":\"1.0.1\",\"旧版本\":" + old + ",\"强制升级版本\":" + force
                + ",\"标题\":\"发现新版本 1.0.1\",\"升级内容\":\"修复已知问题\","
                + "\"安装包地址\":\"http://update.host.example/xk_101.apk\"}";
    }

    @Test
    public void rowsOpenWhatTheyNameAndTheUpdateDownloadsTheNewVersion() throws Exception {
        File cache = new File(myapp.cachePath);
        // Gives the cache directory, where the APK is written, 1000 free blocks of 1000 bytes.
        ShadowStatFs.registerStats(cache, 1000, 1000, 1000);
        MainActivity main = mainScreen();
        // The 外置存储 privacy flag is not set here (the next test sets it), so the external row stays
        // hidden.
        assertEquals(View.GONE, main.findViewById(R.id.external_storage).getVisibility());
        assertEquals("1.0.0-1", text(main, R.id.powercoder_name));

        main.findViewById(R.id.clear_wallpaper).performClick();
        assertTrue(snackbars(main).contains("已恢复系统壁纸"));
        main.findViewById(R.id.help_item).performClick();
        Intent help = started(main);
        assertEquals(FullWebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://help.wallpaperapp.example", help.getStringExtra("uri"));
        // Each row is matched by index with its name and address pair, so rows and pages must stay
        // in the same order.
        String[][] pages = {{"捐赠支持", "http://donation.wallpaperapp.example"},
                {"服务协议", "http://help.wallpaperapp.example/fwxy.html"},
                {"隐私政策", "http://help.wallpaperapp.example/yszc220901.html"}};
        int[] rows = {R.id.donation_item, R.id.service_agreement_item, R.id.privacy_policy_item};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent page = started(main);
            assertEquals(HelpActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i][0], page.getStringExtra("name"));
            assertEquals(pages[i][1], page.getStringExtra("uri"));
        }
        main.findViewById(R.id.website_item).performClick();
        Intent website = started(main);
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://www.wallpaperapp.example/", website.getDataString());
        main.findViewById(R.id.bilibili_item).performClick();
        assertEquals("https://space.bilibili.com/123456789", started(main).getDataString());

        // QQ's link when QQ takes it, else the notice
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes starting an Intent that no activity resolves throw. The
        // first click therefore falls back to the 未安装qq snackbar.
        main.findViewById(R.id.qq_contact_item).performClick();
        assertTrue(snackbars(main).contains("未安装qq"));
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity");
        IntentFilter link = new IntentFilter(Intent.ACTION_VIEW);
        link.addDataScheme("mqqopensdkapi");
        link.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity with a VIEW filter for the mqqopensdkapi scheme, so the second
        // click resolves and the Intent is started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(qq);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(qq, link);
        main.findViewById(R.id.qq_contact_item).performClick();
        assertTrue(started(main).getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        // Switched off again so the later starts in this test need no registered target.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // the update check found 1.0.1 (the installed 1.0.0 is version 100); the card's dialog downloads and installs it
        assertTrue(TestSupport.waitFor(() -> text(main, R.id.update_item_hint).equals("发现新版本 1.0.1")));
        // With this reply the dialog does not pop up by itself; it opens only on the card click
        // below.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        main.findViewById(R.id.update_card).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1. 新增壁纸分类\n2. 修复已知问题",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(android.app.AlertDialog.BUTTON_POSITIVE);
        assertTrue(snackbars(main).contains("开始下载安装包，请稍候…"));
        Intent install = installer(main);
        assertTrue(install.getDataString().endsWith("apk.apk"));
        // The downloaded file's content mentions 1.0.1, which shows the cache holds the new
        // version's package.
        assertTrue(new String(Files.readAllBytes(new File(cache, "apk.apk").toPath()), "UTF-8").contains("1.0.1"));
    }

    @Test
    public void externalVideosGoToTheEngineOrItsInstallIsOffered() throws Exception {
        // The privacy flag is set before the activity is built, so the row is visible from the
        // start.
        privacy().edit().putBoolean("外置存储", true).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View external = main.findViewById(R.id.external_storage);
        assertEquals(View.VISIBLE, external.getVisibility());
        external.performClick();
        // Without storage permissions the click only shows this dialog and starts nothing.
        assertEquals("未授予存储权限，该功能无法使用", dialogTitle());
        assertNull(started(main));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        external.performClick();
        assertEquals("未安装壁纸引擎", dialogTitle());
        press(android.app.AlertDialog.BUTTON_POSITIVE);
        // With permissions but no engine, accepting the dialog opens the installer for the bundled
        // engine APK.
        assertTrue(installer(main).getDataString().endsWith("yyc.xk.core.apk"));

        // with the engine: the picker, and the picked video goes to the engine
        TestSupport.installEngine(20250427);
        external.performClick();
        Intent pick = started(main);
        assertEquals(VideoPickerActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(0, pick.getIntExtra("mode", -1));
        assertEquals("选择视频文件", pick.getStringExtra("title"));
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/sea.mp4");
        // Hands back the picked path as the picker's result under request code 8979. The app
        // answers with the 关联启动提示 prompt before it launches the engine.
        shadowOf(main).receiveResult(pick, 8979, new Intent().putExtra("path", video.getPath()));
        assertEquals("关联启动提示", dialogTitle());
        press(android.app.AlertDialog.BUTTON_POSITIVE);
        Intent engine = started(main);
        assertEquals(new ComponentName("yyc.xk.core", "yyc.xk.core.bzsz"), engine.getComponent());
        assertEquals("content://yyc.xk.ffileprovider/external/DCIM/sea.mp4", engine.getDataString());
        assertEquals("video/*", engine.getType());
    }

    @Test
    public void anOldVersionGetsTheDialogByItselfForcedUpToTheForcedVersion() throws Exception {
        // installed: version 100
        StubControl.answer(UPDATE, 200, update(101, 100, 100));
        mainScreen();
        // The dialog appears without any click when the forced version equals the installed 100.
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog forced = ShadowDialog.getLatestDialog();
        assertTrue(forced.isShowing());
        assertEquals("发现新版本 1.0.1", dialogTitle());
        // A dialog that is not cancelable cannot be dismissed with back or an outside touch.
        assertFalse(shadowOf(forced).isCancelable());

        StubControl.answer(UPDATE, 200, update(101, 100, 99));
        mainScreen();
        // ShadowDialog still holds the forced dialog, so the test waits for a different one.
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != forced));
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());

        // up to date, or no answer: no hint, no dialog, the card does nothing
        for (int status : new int[]{200, 500}) {
            // Status 200 with latest 100, and status 500, must both leave no hint.
            StubControl.answer(UPDATE, status, update(100, 90, 80));
            // Clears the dialogs from earlier rounds, so a null latest dialog proves this round
            // opened none.
            ShadowDialog.reset();
            MainActivity main = mainScreen();
            // There is no event to wait on, so the test sleeps 500 ms to give a late reply the
            // chance to show itself, then idles.
            Thread.sleep(500);
            TestSupport.idle();
            assertEquals("", text(main, R.id.update_item_hint));
            main.findViewById(R.id.update_card).performClick();
            assertNull(ShadowDialog.getLatestDialog());
        }
    }
}
