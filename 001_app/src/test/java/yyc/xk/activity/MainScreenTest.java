/*
 * Drives the main screen the way a user reaches it: Wi-Fi is reported, the storage choice screen
 * is confirmed, and the intent that screen starts is used to build MainActivity. The tests check
 * the bottom tabs against the pager pages, the search button and toolbar title shown on each tab,
 * and the toolbar button that opens the drawer. They also check the filter dialog's chip layout,
 * the extra tab added when myapp.qd is "9", and the dialog that installs a bundled engine APK.
 * myapp.qd is static and outlives a test, so it is reset to "1" after each one.
 */
package yyc.xk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ad.mediation.R;
import ad.mediation.myapp;
import yyc.xk.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen as the storage choice opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @After
    public void channelBack() {
        // Without this reset, the "9" set by channelNineAddsTheWidgetsTab would give later tests
        // in the same JVM four tabs instead of three.
        myapp.qd = "1";
    }

    /**
     * The confirm button is clicked without picking an option, so the default storage is kept.
     * MainActivity is built from the intent the choose screen started, so it receives the extras
     * that screen put in.
     */
    private MainActivity start() throws Exception {
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        Activity choose = Robolectric.buildActivity(StorageChooseActivity.class).setup().get();
        choose.findViewById(R.id.storage_choose_confirm).performClick();
        Intent main = TestSupport.nextStarted(choose);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /**
     * item is looked up as a view id inside the navigation view, so menu positions 0, 1, 2… are
     * expected to be the item ids. idle() runs the posted work so the pager and toolbar have
     * changed before the caller asserts.
     */
    private static void tap(MainActivity main, int item) {
        BottomNavigationView nav = main.findViewById(R.id.bottomNavigationView);
        nav.findViewById(item).performClick();
        TestSupport.idle();
    }

    @Test
    public void tabsSearchAndDrawer() throws Exception {
        MainActivity main = start();
        BottomNavigationView nav = main.findViewById(R.id.bottomNavigationView);
        ViewPager pager = main.findViewById(R.id.viewPage);
        View search = main.findViewById(R.id.serch);
        TextView title = main.findViewById(R.id.toolbar_title);
        // One pager page per tab; both counts must move together when a tab is added.
        assertEquals(3, nav.getMenu().size());
        assertEquals(3, pager.getAdapter().getCount());

        // Tab 2 hides search and titles the toolbar with the delhistory string, while tab 1 shows
        // search and hides the title.
        tap(main, 2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(main.getString(R.string.delhistory), title.getText().toString());
        tap(main, 1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(View.GONE, title.getVisibility());

        search.performClick();
        assertEquals(FindAtivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawer = main.findViewById(R.id.id_drawableLayout);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The navigation icon has no id, so every ImageButton child of the toolbar is clicked to
        // toggle the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // the drawer slides in as frames are drawn
        for (int frame = 0; frame < 60 && !drawer.isDrawerOpen(GravityCompat.START); frame++) {
            // Up to 60 steps of 16 ms, about one second. computeScroll is called by hand because
            // nothing draws, and drawing is what advances the drawer's scroller.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void filterChipGroupMeasuresPlainSizes() throws Exception {
        MainActivity main = start();
        View filter = main.findViewById(R.id.wallpapermainfilterButton);
        // The filter button becomes visible only after background work, so the test waits rather
        // than clicking at once.
        assertTrue(TestSupport.waitFor(() -> filter.getVisibility() == View.VISIBLE));
        filter.performClick();
        TestSupport.idle();
        ViewGroup chips = ShadowDialog.getLatestDialog().findViewById(R.id.bqfiltergroupv);
        // the group's width is a size, with no measure spec's mode passed on as a state
        assertEquals(0, chips.getMeasuredState());
        // The last chip must have a positive height and end inside the group, which proves the
        // group was tall enough for every row.
        View last = chips.getChildAt(chips.getChildCount() - 1);
        assertTrue(last.getHeight() > 0 && last.getBottom() <= chips.getHeight());
    }

    @Test
    public void channelNineAddsTheWidgetsTab() throws Exception {
        // Set before start() so MainActivity builds its tabs from channel "9".
        myapp.qd = "9";
        MainActivity main = start();
        BottomNavigationView nav = main.findViewById(R.id.bottomNavigationView);
        TextView title = main.findViewById(R.id.toolbar_title);
        // With four tabs, position 2 carries the widgets title and the delhistory title moves to
        // position 3.
        assertEquals(4, nav.getMenu().size());
        tap(main, 2);
        assertEquals("桌面组件", title.getText().toString());
        tap(main, 3);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPage)).getCurrentItem());
        assertEquals(main.getString(R.string.delhistory), title.getText().toString());
    }

    @Test
    public void outdatedEngineMustBeReplacedByTheBundledOne() throws Exception {
        // With version 20250427 installed no dialog appears, but one step lower (20250426) brings
        // the dialog.
        TestSupport.installEngine(20250427);
        start();
        assertNull(ShadowDialog.getLatestDialog());

        TestSupport.installEngine(20250426);
        MainActivity main = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so the only way on is the positive button, which copies the APK and
        // starts the installer.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(new File(myapp.cachePath, "yyc.xk.core.apk").isFile());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
    }
}
