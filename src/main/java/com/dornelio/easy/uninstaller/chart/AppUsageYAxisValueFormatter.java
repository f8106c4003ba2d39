package com.dornelio.easy.uninstaller.chart;

import com.dornelio.easy.uninstaller.utils.Utils;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Labels usage values, which are seconds, as readable time with its two largest parts:
 * 3725 gives "1h 2m", 45 gives "45s".
 */
public class AppUsageYAxisValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return Utils.timespanToString((long) value, 2).trim();
    }
}
