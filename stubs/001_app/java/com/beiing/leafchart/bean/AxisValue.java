// Stand-in for LeafChart's axis mark (com.beiing.leafchart.bean.AxisValue), a chart library that is not served to
// this build. The marks of an axis are spread evenly along it.
package com.beiing.leafchart.bean;

public class AxisValue {
    private String label;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
