// Stand-in for LeafChart's data point (com.beiing.leafchart.bean.PointValue), a chart library that is not served to
// this build. x and y are fractions of the axes (0 = origin, 1 = the last axis value); the label can be shown above
// the point.
package com.beiing.leafchart.bean;

public class PointValue {
    private float x;
    private float y;
    private String label;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getLabel() {
        return label;
    }
}
