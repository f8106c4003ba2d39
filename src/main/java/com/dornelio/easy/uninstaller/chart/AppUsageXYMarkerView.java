package com.dornelio.easy.uninstaller.chart;

import android.content.Context;
import android.graphics.PointF;
import android.widget.TextView;

import com.dornelio.easy.uninstaller.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * The marker shown over a selected bar: the bar's usage time, through the same formatter as the
 * y axis, centred just above the top of the bar.
 */
public class AppUsageXYMarkerView extends MarkerView {

    private TextView txt_value;
    private IAxisValueFormatter value_formatter;

    public AppUsageXYMarkerView(Context context, IAxisValueFormatter formatter) {
        super(context, R.layout.appusage_marker_view);
        value_formatter = formatter;
        txt_value = (TextView) findViewById(R.id.marker_txt_value);
    }

    @Override
    public void refreshContent(BarEntry e) {
        txt_value.setText(value_formatter.getFormattedValue(e.getY(), null));
        super.refreshContent(e);
    }

    @Override
    public PointF getOffset() {
        return new PointF(-(getWidth() / 2f), -getHeight());
    }
}
