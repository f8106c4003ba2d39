// Stand-in for the chart library's YAxis: a value axis whose labels are drawn inside the content area.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { INSIDE_CHART }

    public YAxisLabelPosition position = YAxisLabelPosition.INSIDE_CHART;
    /** Room above the highest value, in percent of the value range. */
    public float spaceTop = 10f;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }
}
