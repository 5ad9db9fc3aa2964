// Stand-in for LeafChart's data line (com.beiing.leafchart.bean.Line), a chart library that is not served to this
// build. A line joins its points straight or as a smooth curve (cubic), can fill the area down to the X axis, and
// draws its points (radius in dp, none at 0) with their labels if asked.
package com.beiing.leafchart.bean;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class Line {
    private final List<PointValue> values;
    private int lineColor = Color.BLACK;
    private int pointColor = Color.BLACK;
    private boolean cubic = false;
    private int pointRadius = 3;
    private boolean hasLabels = false;
    private boolean fill = false;
    private int fillColor = Color.LTGRAY;

    public Line(List<PointValue> values) {
        this.values = new ArrayList<>(values);
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setPointColor(int pointColor) {
        this.pointColor = pointColor;
    }

    public void setCubic(boolean cubic) {
        this.cubic = cubic;
    }

    public void setPointRadius(int pointRadius) {
        this.pointRadius = pointRadius;
    }

    public void setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public List<PointValue> getValues() {
        return values;
    }

    public int getLineColor() {
        return lineColor;
    }

    public int getPointColor() {
        return pointColor;
    }

    public boolean isCubic() {
        return cubic;
    }

    public int getPointRadius() {
        return pointRadius;
    }

    public boolean isHasLabels() {
        return hasLabels;
    }

    public boolean isFill() {
        return fill;
    }

    public int getFillColor() {
        return fillColor;
    }
}
