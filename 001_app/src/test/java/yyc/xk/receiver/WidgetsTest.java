/*
 * Robolectric tests that place each home-screen widget provider under a bound id, let it push its
 * views, and then read the texts the host shows. Host forwards each provider-wide push to every id
 * bound to that provider, posted to the main looper, so place and update must idle before anything
 * can be read. tapAndEdit then follows a widget tap into the note editor and drives its dialog.
 * The tests share the host's bound ids and views, the application's queue of started activities,
 * the latest shown dialog and the "note" preferences.
 */
package yyc.xk.receiver;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

import ad.mediation.R;
import lunar.LunarCalendar;
import stubserver.StubControl;
import yyc.xk.TestSupport;
import yyc.xk.activity.NoteEditAtivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widgets, placed as a launcher places them, and the note editor their taps open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.Host.class)
public class WidgetsTest {
    /**
     * Key for StubControl's answer, restore and received calls; the failure test counts the
     * requests received under it to know when each update has fetched.
     */
    static final String WEATHER = "https://v0.yiketianqi.com/api";

    /**
     * The widget host's side: the system hands what a provider pushes for its ComponentName to each placed widget of
     * it, and the launcher applies it on its main thread (Robolectric's shadow drops such updates).
     */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        /**
         * Only the ComponentName overload is replaced; the call inside goes to the shadow's own
         * int[] overload, which stores the views per id. Because the push is posted, a widget's
         * views appear only after the main looper runs.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // The ids are read when the provider pushes, not when the post runs, so an id must
            // already be bound at that moment to receive these views.
            int[] ids = getAppWidgetIds(provider);
            new Handler(Looper.getMainLooper()).post(() -> updateAppWidget(ids, views));
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * With the Config above, this shadow is a Host, so every view a provider pushes lands here;
     * getViewFor returns what was last applied to an id.
     */
    static ShadowAppWidgetManager host() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /** A launcher binds a widget id; the system finds the provider's receiver in the manifest and sends it "enabled" and "update". */
    static void place(Class<?> provider, int id) throws Exception {
        ComponentName name = new ComponentName(app(), provider);
        // Binding comes before the broadcasts so that the provider's first push already finds this
        // id among its bound ids.
        host().bindAppWidgetId(id, name);
        // GET_META_DATA is needed for metaData to be filled in; get(0) throws if the manifest
        // declares no receiver for this component.
        List<ResolveInfo> found = app().getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(name), PackageManager.GET_META_DATA);
        assertTrue(found.get(0).activityInfo.metaData.containsKey(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // The receiver is built through its no-argument constructor from the class named in the
        // manifest, not from the provider argument.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance();
        // "enabled" is sent before "update", as a first placement sends them; the weather test
        // counts one fetch for each.
        receiver.onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        update(receiver, id);
    }

    static void update(BroadcastReceiver receiver, int id) {
        // Only this widget's id goes in the extra, so a provider that updates the ids it is given
        // touches no other widget.
        receiver.onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // Host's posted views are applied only when the main looper runs, so this idling is what
        // makes text and getViewFor see the new views.
        TestSupport.idle();
    }

    static String text(int widget, int id) {
        // Throws if the id has no view yet or the view is not a TextView.
        return ((TextView) host().getViewFor(widget).findViewById(id)).getText().toString();
    }

    /** Taps the widget's view, then edits the note in the screen the tap opened; null only opens and closes it. */
    static String tapAndEdit(int widget, int id, String type, String newText) {
        // The click runs the click handling set on the applied RemoteViews; the activity it starts
        // is queued on the application, not on an activity.
        host().getViewFor(widget).findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap must be read exactly
        // once or later reads get the wrong intent.
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(NoteEditAtivity.class.getName(), opened.getComponent().getClassName());
        // The tests pass "big" for the note widget and "small" for the small one; the editor picks
        // which note to edit from this extra.
        assertEquals(type, opened.getStringExtra("type"));
        // setup runs create, start and resume, during which the editor shows the dialog picked up
        // next as the latest one.
        NoteEditAtivity editor = Robolectric.buildActivity(NoteEditAtivity.class, opened).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.text);
        // Read before any editing, so the returned text is what the editor loaded, which lets a
        // caller check what the previous edit saved.
        String before = field.getText().toString();
        if (newText == null) {
            dialog.findViewById(R.id.ex).performClick();
        } else {
            field.setText(newText);
            dialog.findViewById(R.id.ok).performClick();
        }
        TestSupport.idle();
        // Both buttons must close the editor; a dialog that stays open fails here.
        assertTrue(editor.isFinishing());
        return before;
    }

    @Test
    public void placedWidgetsShowTheDayTheWeatherAndTheNotesTheyEdit() throws Exception {
        StubControl.reset();
        // Each provider gets its index plus one as id: 1 and 2 are the calendars, 3 the countdown,
        // 4 the weather, 5 and 6 the notes.
        Class<?>[] providers = {WhiteCalendar.class, SmallWhiteCalendar.class, CountdownDays.class, SmallWeather.class,
                Note.class, SmallNote.class};
        for (int i = 0; i < providers.length; i++) {
            place(providers[i], i + 1);
        }

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1; the expected values come from the same clock
        // the widgets read, so a day change during the test would break them.
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes the string from its first
        // character; Wednesday, 4, gives index 3.
        String lunar = new LunarCalendar().formatLunarDate(year, month, day) + " 周"
                + "日一二三四五六".charAt(now.get(Calendar.DAY_OF_WEEK) - 1);
        String ofYear = "第" + now.get(Calendar.DAY_OF_YEAR) + "天 第" + now.get(Calendar.WEEK_OF_YEAR) + "周";
        // Each row holds the widget id, then the view ids for the day number, the year and month,
        // the lunar line and the day/week-of-year line.
        int[][] calendars = {{1, R.id.whitecalendar_day, R.id.whitecalendar_date, R.id.whitecalendar_ndr, R.id.whitecalendar_txt},
                {2, R.id.smallwhitecalendar_day, R.id.smallwhitecalendar_date, R.id.smallwhitecalendar_ndr, R.id.smallwhitecalendar_txt}};
        for (int[] c : calendars) {
            assertEquals(String.valueOf(day), text(c[0], c[1]));
            assertEquals(year + "年" + month + "月", text(c[0], c[2]));
            assertEquals(lunar, text(c[0], c[3]));
            assertEquals(ofYear, text(c[0], c[4]));
        }
        assertEquals("-" + year + "-" + month + "-" + day + "-", text(3, R.id.countdown__dayss));
        LocalDate today = LocalDate.now();
        // Days from today to June 1 of the same year: if today is day 141 and June 1 is day 153
        // the text is "12"; after June 1 the number is negative.
        assertEquals(String.valueOf(today.withMonth(6).withDayOfMonth(1).getDayOfYear() - today.getDayOfYear()),
                text(3, R.id.countdowndaystd));

        // the weather comes from the weather API (the stand-in answers Beijing)
        assertTrue(TestSupport.waitFor(() -> host().getViewFor(4) != null));
        assertEquals("北京", text(4, R.id.smallweather_city));
        assertEquals("多云", text(4, R.id.smallweather_type));
        assertEquals("22°", text(4, R.id.smallweather_tem));
        assertEquals("26°/14°", text(4, R.id.smallweather_txt));

        // the notes: the prompt, a tap opens the editor, the saved text shows and the widget stays tappable
        assertEquals("Hi！点我编辑笔记.", text(5, R.id.note_text));
        assertEquals("Hi！点我编辑笔记.", text(6, R.id.smallnote_text));
        tapAndEdit(5, R.id.note_linear, "big", "周五交房租");
        tapAndEdit(6, R.id.smallnote_linear, "small", "买牛奶");
        assertEquals("周五交房租", text(5, R.id.note_text));
        assertEquals("买牛奶", text(6, R.id.smallnote_text));
        // The big note is kept under "text2" in the "note" preferences.
        assertEquals("周五交房租", app().getSharedPreferences("note", Context.MODE_PRIVATE).getString("text2", null));
        // Reopening the small editor without editing returns the text it loaded, proving the
        // previous save reached the editor.
        assertEquals("买牛奶", tapAndEdit(6, R.id.smallnote_linear, "small", null));
    }

    @Test
    public void lunarMonthsFailedFetchesAndEmptyNotes() throws Exception {
        // leap months, the 30th day, the 11th and 12th months' names
        LunarCalendar lunar = new LunarCalendar();
        assertEquals("正月初一", lunar.formatLunarDate(2024, 2, 10));
        assertEquals("腊月三十", lunar.formatLunarDate(2024, 2, 9));
        assertEquals("闰二月初一", lunar.formatLunarDate(2023, 3, 22));
        assertEquals("冬月初十", lunar.formatLunarDate(2023, 12, 22));
        assertEquals("腊月廿九", lunar.formatLunarDate(2025, 1, 28));

        // a failed weather fetch, or an answer without the day's data, keeps what the widget showed
        StubControl.reset();
        // After the reset, this placement is the first weather widget, under id 1, so the counts
        // below start from zero.
        place(SmallWeather.class, 1);
        // "enabled" and "update" fetch once each
        assertTrue(TestSupport.waitFor(() -> StubControl.received(WEATHER).size() == 2 && host().getViewFor(1) != null));
        // Each row is a status code and a body: a server error, then a success whose data list is
        // empty.
        String[][] failures = {{"500", "busy"}, {"200", "{\"city\": \"上海\", \"data\": []}"}};
        for (int i = 0; i < failures.length; i++) {
            StubControl.answer(WEATHER, Integer.parseInt(failures[i][0]), failures[i][1]);
            update(new SmallWeather(), 1);
            // Two fetches came from placement, plus one per round of the loop: 3, then 4.
            int sent = i + 3;
            assertTrue(TestSupport.waitFor(() -> StubControl.received(WEATHER).size() == sent));
            // The request count only shows the fetch was sent; the pause gives its answer time to
            // be handled, and the idle applies any push, before the texts are checked as
            // unchanged.
            Thread.sleep(300);
            TestSupport.idle();
            assertEquals("北京", text(1, R.id.smallweather_city));
            assertEquals("22°", text(1, R.id.smallweather_tem));
        }
        // Puts back the default weather answer after the two failing ones.
        StubControl.restore(WEATHER);

        // closing the editor keeps the note; an emptied note shows the prompt again
        place(SmallNote.class, 2);
        tapAndEdit(2, R.id.smallnote_linear, "small", "买牛奶");
        tapAndEdit(2, R.id.smallnote_linear, "small", null);
        assertEquals("买牛奶", text(2, R.id.smallnote_text));
        // An empty save counts as no note, so the prompt comes back.
        tapAndEdit(2, R.id.smallnote_linear, "small", "");
        assertEquals("Hi！点我编辑笔记.", text(2, R.id.smallnote_text));

        // an editor left and come back to shows its one dialog again
        host().getViewFor(2).findViewById(R.id.smallnote_linear).performClick();
        ActivityController<NoteEditAtivity> editor = Robolectric.buildActivity(NoteEditAtivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        // After pause and resume the first dialog must be hidden and a new one shown, so the
        // editor never ends up with two dialogs at once.
        editor.pause().resume();
        TestSupport.idle();
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.get().isFinishing());
    }
}
