/*
 * Robolectric test of the third bottom-navigation tab while myapp.qd is "9": the tab titled 桌面组件
 * and the dialog each widget card opens. A card click shows a dialog with the widget's name,
 * description and icon. Its close button dismisses it, and its help row dismisses it and starts
 * HelpActivity on the widget tutorial page.
 */
package yyc.xk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ad.mediation.R;
import ad.mediation.myapp;
import yyc.xk.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static yyc.xk.activity.SettingsTest.started;

/** The desktop-widgets tab of channel "9", its cards and their info dialog. */
@RunWith(RobolectricTestRunner.class)
public class DesktopComponentsTest {

    /**
     * Reads a TextView inside a dialog. It fails with a null or cast error if that id is missing
     * or is not a TextView.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @After
    public void channelBack() {
        // myapp.qd is static, so it is set back to "1" after each test; otherwise later tests in
        // the same run would still see channel "9".
        myapp.qd = "1";
    }

    @Test
    public void aCardShowsItsWidgetAndTheWayToAddIt() {
        TestSupport.installEngine(10);
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        // the channel holds for the app's whole run
        myapp.qd = "9";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The child with id 2 in the bottom navigation is the tab item clicked. idle() lets the
        // tab switch finish before the title is read.
        main.findViewById(R.id.bottomNavigationView).findViewById(2).performClick();
        TestSupport.idle();
        assertEquals("桌面组件", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());

        main.findViewById(R.id.weatherCard).performClick();
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("天气", text(dialog, R.id.scname));
        assertEquals("随时查看天气变化", text(dialog, R.id.sc_description));
        ImageView icon = dialog.findViewById(R.id.ic_icon_view);
        // getCreatedFromResId tells which drawable resource the icon was loaded from.
        assertEquals(R.drawable.weather, shadowOf(icon.getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.closebtn).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());

        main.findViewById(R.id.noteLargeCard).performClick();
        TestSupport.idle();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("大号便签", text(dialog, R.id.scname));
        // The help row closes the dialog before starting HelpActivity, so both are checked after
        // one click.
        dialog.findViewById(R.id.sc_help).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        Intent help = started(main);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("添加小组件教程", help.getStringExtra("name"));
        assertEquals("http://help.wallpaper.example/components_help/index.html", help.getStringExtra("uri"));
    }
}
