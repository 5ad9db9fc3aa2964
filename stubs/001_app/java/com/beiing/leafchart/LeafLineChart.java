// Stand-in for LeafChart's line chart (com.beiing.leafchart.LeafLineChart), a chart library that is not served to this
// build. A small working chart view: it draws the two axes with their texts and grid lines as the Axis settings say,
// then the lines (straight or cubic, filled if set) and their points. Point x and y are fractions of the axes. The Y
// axis's marks run from the origin (first mark) to the top (last mark); the X axis shares that origin, so its marks
// start one step along and the last one ends the axis.
package com.beiing.leafchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.beiing.leafchart.bean.Axis;
import com.beiing.leafchart.bean.AxisValue;
import com.beiing.leafchart.bean.Line;
import com.beiing.leafchart.bean.PointValue;

import java.util.ArrayList;
import java.util.List;

public class LeafLineChart extends View {
    private Axis axisX;
    private Axis axisY;
    private List<Line> lines = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LeafLineChart(Context context) {
        super(context);
    }

    public LeafLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeafLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAxisX(Axis axisX) {
        this.axisX = axisX;
    }

    public void setAxisY(Axis axisY) {
        this.axisY = axisY;
    }

    public void setChartData(List<Line> lines) {
        this.lines = new ArrayList<>(lines);
    }

    /** Draws the chart again with the axes and lines set so far. */
    public void show() {
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static boolean showsText(Axis axis) {
        return axis != null && axis.isShowText() && !axis.getValues().isEmpty();
    }

    private static String text(String label) {
        return label == null ? "" : label;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;

        // Room for the texts around the plot area.
        float left = getPaddingLeft() + dp(4);
        if (showsText(axisY)) {
            float widest = 0;
            for (AxisValue v : axisY.getValues()) {
                widest = Math.max(widest, paint.measureText(text(v.getLabel())));
            }
            left += widest + dp(4);
        }
        float right = getWidth() - getPaddingRight() - dp(4);
        if (showsText(axisX)) {
            List<AxisValue> xs = axisX.getValues();
            right -= paint.measureText(text(xs.get(xs.size() - 1).getLabel())) / 2;
        }
        float top = getPaddingTop() + textHeight / 2 + dp(2);
        float bottom = getHeight() - getPaddingBottom() - dp(4);
        if (showsText(axisX)) {
            bottom -= textHeight + dp(4);
        }
        float w = right - left;
        float h = bottom - top;
        if (w <= 0 || h <= 0) {
            return;
        }

        // Filled areas first, so that the grid and the lines stay visible over them.
        paint.setStyle(Paint.Style.FILL);
        for (Line line : lines) {
            if (line.isFill() && line.getValues().size() > 1) {
                List<PointValue> pts = line.getValues();
                buildPath(line, left, bottom, w, h);
                path.lineTo(left + pts.get(pts.size() - 1).getX() * w, bottom);
                path.lineTo(left + pts.get(0).getX() * w, bottom);
                path.close();
                paint.setColor(line.getFillColor());
                canvas.drawPath(path, paint);
            }
        }

        // Grid lines through the marks, in a light tint of the axis colour.
        paint.setStrokeWidth(dp(0.5f));
        if (axisX != null && axisX.isHasLines()) {
            paint.setColor((axisX.getAxisColor() & 0x00ffffff) | 0x55000000);
            int n = axisX.getValues().size();
            for (int i = 0; i < n; i++) {
                float x = left + w * (i + 1) / n;
                canvas.drawLine(x, top, x, bottom, paint);
            }
        }
        if (axisY != null && axisY.isHasLines()) {
            paint.setColor((axisY.getAxisColor() & 0x00ffffff) | 0x55000000);
            int n = axisY.getValues().size();
            for (int i = 1; i < n; i++) {
                float y = bottom - h * i / (n - 1);
                canvas.drawLine(left, y, right, y, paint);
            }
        }

        // The axes and their texts.
        paint.setStrokeWidth(dp(1));
        if (axisX != null) {
            paint.setColor(axisX.getAxisColor());
            canvas.drawLine(left, bottom, right, bottom, paint);
            if (showsText(axisX)) {
                paint.setColor(axisX.getTextColor());
                paint.setTextAlign(Paint.Align.CENTER);
                int n = axisX.getValues().size();
                for (int i = 0; i < n; i++) {
                    float x = left + w * (i + 1) / n;
                    canvas.drawText(text(axisX.getValues().get(i).getLabel()), x, bottom + dp(4) - fm.ascent, paint);
                }
            }
        }
        if (axisY != null) {
            paint.setColor(axisY.getAxisColor());
            canvas.drawLine(left, bottom, left, top, paint);
            if (showsText(axisY)) {
                paint.setColor(axisY.getTextColor());
                paint.setTextAlign(Paint.Align.RIGHT);
                int n = axisY.getValues().size();
                for (int i = 0; i < n; i++) {
                    float y = n == 1 ? bottom : bottom - h * i / (n - 1);
                    canvas.drawText(text(axisY.getValues().get(i).getLabel()), left - dp(4), y - (fm.ascent + fm.descent) / 2, paint);
                }
            }
        }

        // The lines, their points and the points' labels.
        for (Line line : lines) {
            List<PointValue> pts = line.getValues();
            if (pts.size() > 1) {
                buildPath(line, left, bottom, w, h);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(2));
                paint.setColor(line.getLineColor());
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(line.getPointColor());
            paint.setTextAlign(Paint.Align.CENTER);
            float radius = dp(line.getPointRadius());
            for (PointValue p : pts) {
                float x = left + p.getX() * w;
                float y = bottom - p.getY() * h;
                if (radius > 0) {
                    canvas.drawCircle(x, y, radius, paint);
                }
                if (line.isHasLabels()) {
                    canvas.drawText(text(p.getLabel()), x, y - radius - dp(2) - fm.descent, paint);
                }
            }
        }
    }

    /** Puts the line's course into path: straight segments, or a smooth curve through every point when cubic. */
    private void buildPath(Line line, float left, float bottom, float w, float h) {
        List<PointValue> pts = line.getValues();
        int n = pts.size();
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            xs[i] = left + pts.get(i).getX() * w;
            ys[i] = bottom - pts.get(i).getY() * h;
        }
        path.reset();
        path.moveTo(xs[0], ys[0]);
        for (int i = 0; i < n - 1; i++) {
            if (line.isCubic()) {
                // Catmull-Rom through the neighbours, as cubic Bezier control points.
                int prev = Math.max(i - 1, 0);
                int next = Math.min(i + 2, n - 1);
                float c1x = xs[i] + (xs[i + 1] - xs[prev]) / 6;
                float c1y = ys[i] + (ys[i + 1] - ys[prev]) / 6;
                float c2x = xs[i + 1] - (xs[next] - xs[i]) / 6;
                float c2y = ys[i + 1] - (ys[next] - ys[i]) / 6;
                path.cubicTo(c1x, c1y, c2x, c2y, xs[i + 1], ys[i + 1]);
            } else {
                path.lineTo(xs[i + 1], ys[i + 1]);
            }
        }
    }
}
