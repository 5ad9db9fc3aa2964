/*
 * Robolectric tests of ErrActivity, the screen the app starts when a thread dies of an uncaught
 * exception, and of ScActivity's two-item menu. crash() throws from a worker thread and joins it,
 * then builds ErrActivity from the Intent the app started. The screen's dialog shows the error
 * text. The positive button copies that text to the clipboard and finishes; the negative one
 * starts MainActivity and finishes.
 */
package yyc.xk.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ad.mediation.R;
import yyc.xk.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yyc.xk.activity.SettingsTest.started;

/** The error screen an uncaught exception opens, and the two-item menu ScActivity. */
@RunWith(RobolectricTestRunner.class)
public class ErrorScreenTest {

    /** A worker thread dies of an uncaught exception; the screen the app opens for it. */
    static ErrActivity crash() throws InterruptedException {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("壁纸列表解析失败");
        });
        worker.start();
        // join() returns only after the dying thread's uncaught-exception handling has run, so the
        // started Intent can be read right away.
        worker.join();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ErrActivity.class.getName(), opened.getComponent().getClassName());
        // ErrActivity is built from the captured Intent, so it gets whatever the handler put in
        // it.
        return Robolectric.buildActivity(ErrActivity.class, opened).setup().get();
    }

    @Test
    public void anUncaughtErrorIsShownAndCopied() throws InterruptedException {
        ErrActivity screen = crash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("程序出错了", shadowOf(dialog).getTitle().toString());
        String error = shadowOf(dialog).getMessage().toString();
        // Only the start is compared: the message begins with the exception's class and text and
        // may go on after it.
        assertTrue(error.startsWith("java.lang.IllegalStateException: 壁纸列表解析失败"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the text the dialog showed.
        assertEquals(error, clipboard.getText().toString());
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backToTheMainScreenAndTheMenusCancel() throws InterruptedException {
        ErrActivity screen = crash();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), started(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());

        ScActivity menu = Robolectric.buildActivity(ScActivity.class).setup().get();
        ListView items = menu.findViewById(R.id.scmenu);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("取消", items.getAdapter().getItem(0));
        assertEquals("卸载星空视频壁纸", items.getAdapter().getItem(1));
        // Item 0, 取消, only finishes the menu.
        shadowOf(items).performItemClick(0);
        assertTrue(menu.isFinishing());
    }
}
