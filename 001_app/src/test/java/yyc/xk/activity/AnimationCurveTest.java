/*
 * Checks the start-animation screen and its Bezier curve screen, both reached from the settings
 * screen. Each drag of a SeekBar is saved to the shared preferences and sent to the engine as a
 * mode 9 intent, and the chart is redrawn from the four control-point bars. The @Before step
 * installs the engine and saves the engine prompt's "不再提示" answer before any screen opens. drag
 * replays the callbacks a real drag fires, and curve reads the chart's single line by reflection.
 */
package yyc.xk.activity;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beiing.leafchart.bean.Line;
import com.beiing.leafchart.bean.PointValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import ad.mediation.R;
import yyc.xk.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yyc.xk.activity.SettingsTest.assertSentToEngine;
import static yyc.xk.activity.SettingsTest.prefs;
import static yyc.xk.activity.SettingsTest.started;

/** The start animation's duration and scale, and its zoom curve, from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AnimationCurveTest {

    @Before
    public void engineStartsWithoutAsking() {
        // Installs the engine package, which the sends need; the version is just one that is
        // installed.
        TestSupport.installEngine(10);
        // the user has answered the engine prompt with "不再提示" before
        prefs().edit().putBoolean("即将启动星空壁纸引擎不再提示2", true).apply();
    }

    /** The user drags the bar to progress and lets go. */
    static void drag(SeekBar bar, int progress) {
        // Start and stop tracking wrap setProgress as in a real drag, so the listener sees the
        // whole start, change and stop sequence.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static List<PointValue> curve(BezierActivity bezier) {
        // The chart keeps its lines in a field read by reflection; exactly one line is expected.
        List<Line> lines = ReflectionHelpers.getField(bezier.findViewById(R.id.bezier_chart), "lines");
        assertEquals(1, lines.size());
        return lines.get(0).getValues();
    }

    @Test
    public void durationScaleAndCurveAreStoredAndSent() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.animationLayout).performClick();
        AnimationActivity animation = Robolectric.buildActivity(AnimationActivity.class, started(set)).setup().get();
        assertEquals("1000ms", text(animation, R.id.duration_text_view));

        // Progress 100 shows 1300ms and reset puts progress 70 at 1000ms, so each step is 10 ms
        // above a 300 ms base: 70*10+300=1000, 100*10+300=1300.
        drag(animation.findViewById(R.id.start_duration_seekbar), 100);
        assertEquals("1300ms", text(animation, R.id.duration_text_view));
        assertEquals(1300, prefs().getInt("缩放时长", 0));
        assertSentToEngine(animation, 9, "缩放时长", 1300);
        // Progress 50 shows 150%, so scale is progress plus 100, and the default 125% sits at 25.
        drag(animation.findViewById(R.id.start_scale_seekbar), 50);
        assertEquals("150%", text(animation, R.id.scale_progress_text_view));
        assertEquals(150, prefs().getInt("初始缩放", 0));
        assertSentToEngine(animation, 9, "初始缩放", 150);

        // Reset restores both values, moves the bars and sends both in one mode 9 intent.
        animation.findViewById(R.id.reset_button).performClick();
        assertEquals(1000, prefs().getInt("缩放时长", 0));
        assertEquals(125, prefs().getInt("初始缩放", 0));
        assertEquals(70, ((SeekBar) animation.findViewById(R.id.start_duration_seekbar)).getProgress());
        assertEquals("125%", text(animation, R.id.scale_progress_text_view));
        Intent reset = started(animation);
        assertEquals(9, reset.getIntExtra("mode", 0));
        assertEquals(1000, reset.getIntExtra("缩放时长", 0));
        assertEquals(125, reset.getIntExtra("初始缩放", 0));

        animation.findViewById(R.id.bezier_layout).performClick();
        BezierActivity bezier = Robolectric.buildActivity(BezierActivity.class, started(animation)).setup().get();
        // The chart draws the curve as 100 points.
        assertEquals(100, curve(bezier).size());
        drag(bezier.findViewById(R.id.bezier_x1), 80);
        assertEquals("X1：80", text(bezier, R.id.bezier_x1_text_view));
        assertEquals(80, prefs().getInt("缩放曲线X1", 0));
        // The value is stored under 缩放曲线X1 but sent under 缩放X1; the keys differ.
        assertSentToEngine(bezier, 9, "缩放X1", 80);
    }

    @Test
    public void chartFollowsTheControlPointsAndTheMenuResetsThem() {
        BezierActivity bezier = Robolectric.buildActivity(BezierActivity.class).setup().get();
        // the default ease: from the origin to the top, never falling, quick at first
        List<PointValue> points = curve(bezier);
        // The default curve runs from y 0 to (1,1); y above 0.45 at point 30 of 100 shows the
        // quick start.
        assertEquals(0, points.get(0).getY(), 0.001);
        assertEquals(1, points.get(99).getX(), 0.001);
        assertEquals(1, points.get(99).getY(), 0.001);
        for (int i = 1; i < 100; i++) {
            assertTrue(points.get(i).getY() >= points.get(i - 1).getY());
        }
        assertTrue(points.get(30).getY() > 0.45);

        // control points a third and two thirds along the diagonal make a straight line
        int[][] bars = {{R.id.bezier_x1, 33}, {R.id.bezier_y1, 33}, {R.id.bezier_x2, 66}, {R.id.bezier_y2, 67}};
        for (int[] bar : bars) {
            drag(bezier.findViewById(bar[0]), bar[1]);
        }
        assertEquals(67, prefs().getInt("缩放曲线Y2", 0));
        for (PointValue p : curve(bezier)) {
            assertEquals(p.getX(), p.getY(), 0.01);
        }

        // Menu item 1 resets to X1 24, Y1 18, X2 30 and Y2 100, as the prefs, the bar and the sent
        // intent show.
        shadowOf(bezier).clickMenuItem(1);
        assertEquals(24, prefs().getInt("缩放曲线X1", 0));
        assertEquals(100, prefs().getInt("缩放曲线Y2", 0));
        assertEquals(18, ((SeekBar) bezier.findViewById(R.id.bezier_y1)).getProgress());
        assertTrue(curve(bezier).get(30).getY() > 0.45);
        Intent sent = started(bezier);
        assertEquals(9, sent.getIntExtra("mode", 0));
        assertEquals(30, sent.getIntExtra("缩放X2", 0));
        assertEquals(100, sent.getIntExtra("缩放Y2", 0));
    }
}
