// Stand-in for the chart library's Legend: one colour square and label per data set, centred below the chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendPosition { BELOW_CHART_CENTER }

    public LegendPosition position = LegendPosition.BELOW_CHART_CENTER;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }
}
