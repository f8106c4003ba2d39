// Stand-in for the chart library's MarkerView: a layout inflated into a RelativeLayout that the chart draws at the selected bar.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

public class MarkerView extends RelativeLayout {
    private BarChart mChart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void setChartView(BarChart chart) {
        mChart = chart;
    }

    /** Where the marker's top left goes, relative to the point of the selected value. */
    public PointF getOffset() {
        return new PointF();
    }

    /** Subclasses set their views from the entry first, then call this to lay the marker out. */
    public void refreshContent(BarEntry e) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Draws the marker at the value's point, kept inside the chart's bounds. */
    public void draw(Canvas canvas, float posX, float posY) {
        PointF offset = getOffset();
        float x = posX + offset.x;
        float y = posY + offset.y;
        if (mChart != null) {
            x = Math.max(0, Math.min(x, mChart.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, mChart.getHeight() - getHeight()));
        }
        int saved = canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
