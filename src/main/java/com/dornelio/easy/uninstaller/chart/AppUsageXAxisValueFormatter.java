package com.dornelio.easy.uninstaller.chart;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;

/**
 * Labels the x axis of the usage chart: the x value is the bar's index, and the label is the app
 * name at that index; an index outside the list gets no label.
 */
public class AppUsageXAxisValueFormatter implements IAxisValueFormatter {

    private BarChart chart;
    private ArrayList<String> array_labels;

    public AppUsageXAxisValueFormatter(BarChart chart, ArrayList<String> labels) {
        this.chart = chart;
        this.array_labels = labels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = Math.round(value);
        if (index < 0 || index >= array_labels.size()) {
            return "";
        }
        return array_labels.get(index);
    }
}
