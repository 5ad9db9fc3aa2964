// Stand-in for LeafChart's axis (com.beiing.leafchart.bean.Axis), a chart library that is not served to this build.
// An axis has its marks, the colour of its line and of its texts, grid lines through its marks (hasLines) and its
// texts shown or not (showText, shown unless turned off).
package com.beiing.leafchart.bean;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class Axis {
    private final List<AxisValue> values;
    private int axisColor = Color.GRAY;
    private int textColor = Color.DKGRAY;
    private boolean hasLines = false;
    private boolean showText = true;

    public Axis(List<AxisValue> values) {
        this.values = new ArrayList<>(values);
    }

    public Axis setAxisColor(int axisColor) {
        this.axisColor = axisColor;
        return this;
    }

    public Axis setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public Axis setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public Axis setShowText(boolean showText) {
        this.showText = showText;
        return this;
    }

    public List<AxisValue> getValues() {
        return values;
    }

    public int getAxisColor() {
        return axisColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isHasLines() {
        return hasLines;
    }

    public boolean isShowText() {
        return showText;
    }
}
