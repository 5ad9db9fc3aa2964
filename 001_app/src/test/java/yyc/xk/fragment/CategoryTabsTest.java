/*
 * Tests the two fragments of the main screen's pager, the local tab (Wallpapermain) and the cloud
 * tab (Wallpaperauthor); each loads its category list in the background and then builds a tab
 * layout and pager with one WallpaperList per category. The assertions cover which categories
 * become tabs, the chip dialog that switches tabs, the cloud tab loading only on first selection
 * and never again, and the retry button after a failed load. setUp forces Wi-Fi, and tearDown
 * turns wallpaper data back on since one test turns it off.
 */
package yyc.xk.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ad.mediation.R;
import yyc.xk.TestSupport;
import yyc.xk.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The main screen's local and cloud tabs, one page per category of their mode. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTabsTest {
    @Before
    public void setUp() {
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        TestSupport.wallpaperData(true);
    }

    static <T> T tab(MainActivity main, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the fragment at a position without asking the adapter; T is picked by the
        // assignment and the cast is unchecked.
        return (T) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPage + ":" + position);
    }

    /** The tab titles and the category each page lists. */
    static String tabs(TabLayout tabs, ViewPager pager) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Only the page's arguments are read; "path" is the category key, so the result reads
            // like "推荐=tuijian 风景=fengjing", with the trailing space trimmed.
            WallpaperList page = (WallpaperList) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            text.append(tabs.getTabAt(i).getText()).append('=').append(page.getArguments().getString("path")).append(' ');
        }
        return text.toString().trim();
    }

    /** The chips of the dialog shown last, in the group of that id. */
    static ViewGroup chips(int group) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails early if the last dialog was already dismissed, rather than reading chips from a
        // closed one.
        assertTrue(dialog.isShowing());
        return dialog.findViewById(group);
    }

    static void assertChip(View chip, String text, String color) {
        assertEquals(text, ((TextView) chip).getText().toString());
        // The chip's colour is compared as the parsed ARGB int of the hex string.
        assertEquals(Color.parseColor(color), ((TextView) chip).getCurrentTextColor());
    }

    @Test
    public void localTabListsTheLocalCategories() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wallpapermain local = tab(main, 0);
        // The adapter is set only after the background load finishes, so the test polls for it.
        assertTrue(TestSupport.waitFor(() -> local.viewPager.getAdapter() != null));
        assertEquals("推荐=tuijian 风景=fengjing 动漫=dongman", tabs(local.tabLayout, local.viewPager));
        assertEquals(View.VISIBLE, local.filterButton.getVisibility());

        // the filter lists the categories as coloured chips; one selects its tab
        local.filterButton.performClick();
        ViewGroup chips = chips(R.id.bqfiltergroupv);
        assertEquals("全部分类", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bqfiltergroupdialogtitle)).getText());
        assertEquals(3, chips.getChildCount());
        assertChip(chips.getChildAt(0), "今日推荐", "#F44336");
        assertChip(chips.getChildAt(2), "二次元动漫", "#2196F3");
        // The third chip selects the third tab in both the pager and the tab layout, and closes
        // the dialog.
        chips.getChildAt(2).performClick();
        TestSupport.idle();
        assertEquals(2, local.viewPager.getCurrentItem());
        assertEquals(2, local.tabLayout.getSelectedTabPosition());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cloudTabLoadsWhenFirstShown() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wallpapermain local = tab(main, 0);
        assertTrue(TestSupport.waitFor(() -> local.viewPager.getAdapter() != null));
        Wallpaperauthor cloud = tab(main, 1);
        // Before its tab is selected, the cloud fragment has no pager adapter and its menu is
        // hidden: nothing is loaded yet.
        assertNull(cloud.pager.getAdapter());
        assertEquals(View.GONE, cloud.menuButton.getVisibility());

        BottomNavigationView bottom = main.findViewById(R.id.bottomNavigationView);
        bottom.setSelectedItemId(1);
        // Selecting the second bottom item starts the cloud tab's load.
        assertTrue(TestSupport.waitFor(() -> cloud.pager.getAdapter() != null));
        assertEquals("创作者=chuangzuo 游戏=youxi", tabs(cloud.tabLayout, cloud.pager));
        assertEquals(View.VISIBLE, cloud.menuButton.getVisibility());

        // the menu's chips select a tab; the back button closes it
        cloud.menuButton.performClick();
        ViewGroup chips = chips(R.id.dlgTagRect);
        assertEquals("云端分类", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlgTitle2)).getText());
        assertEquals(2, chips.getChildCount());
        assertChip(chips.getChildAt(0), "创作者精选", "#9C27B0");
        assertChip(chips.getChildAt(1), "游戏壁纸", "#FF9800");
        chips.getChildAt(1).performClick();
        TestSupport.idle();
        assertEquals(1, cloud.pager.getCurrentItem());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        cloud.menuButton.performClick();
        // The dialog's back view closes it without selecting anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlgBack).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // shown again, the tab is not loaded again: its pages and the chosen one stay
        Object pages = cloud.pager.getAdapter();
        bottom.setSelectedItemId(0);
        bottom.setSelectedItemId(1);
        // The pause gives any reload the reselection might start time to finish; assertSame then
        // shows the adapter was not rebuilt and the chosen page stayed.
        Thread.sleep(300);
        TestSupport.idle();
        assertSame(pages, cloud.pager.getAdapter());
        assertEquals(1, cloud.pager.getCurrentItem());
    }

    @Test
    public void failedDataShowsRetryOnBothTabs() throws Exception {
        // Data is turned off before the activity exists, so the first loads of both tabs fail.
        TestSupport.wallpaperData(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wallpapermain local = tab(main, 0);
        Wallpaperauthor cloud = tab(main, 1);
        assertTrue(TestSupport.waitFor(() -> local.retryButton.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, local.filterButton.getVisibility());
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(1);
        // The cloud tab loads only once selected, so its retry appears only after that.
        assertTrue(TestSupport.waitFor(() -> cloud.retryButton.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, cloud.menuButton.getVisibility());

        TestSupport.wallpaperData(true);
        cloud.retryButton.performClick();
        // The retry hides itself at once, before the new load ends.
        assertEquals(View.GONE, cloud.retryButton.getVisibility());
        assertTrue(TestSupport.waitFor(() -> cloud.pager.getAdapter() != null));
        assertEquals("创作者=chuangzuo 游戏=youxi", tabs(cloud.tabLayout, cloud.pager));
        local.retryButton.performClick();
        assertTrue(TestSupport.waitFor(() -> local.viewPager.getAdapter() != null));
        assertEquals("推荐=tuijian 风景=fengjing 动漫=dongman", tabs(local.tabLayout, local.viewPager));
        assertEquals(View.GONE, local.retryButton.getVisibility());
    }
}
