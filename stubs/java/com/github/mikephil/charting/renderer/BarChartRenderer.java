// Stand-in for the chart library's BarChartRenderer: draws each data set's bars, their height scaled by the animation phase.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer {
    protected final BarChart mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The bar last prepared by prepareBarRect, in pixels. */
    protected final RectF mBarRect = new RectF();

    public BarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
    }

    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        for (int i = 0; i < data.getDataSets().size(); i++) {
            int saved = c.save();
            c.clipRect(mViewPortHandler.getContentRect());
            drawDataSet(c, data.getDataSets().get(i), i);
            c.restoreToCount(saved);
        }
    }

    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            prepareBarRect(dataSet.getEntryForIndex(i));
            mBarPaint.setColor(dataSet.getColor(i));
            c.drawRect(mBarRect, mBarPaint);
        }
    }

    /** Puts the entry's bar, at the current animation phase, into mBarRect. */
    protected void prepareBarRect(BarEntry e) {
        float half = mChart.getBarData().getBarWidth() / 2f;
        mBarRect.set(mChart.getPixelX(e.getX() - half), mChart.getPixelY(e.getY() * mAnimator.getPhaseY()),
                mChart.getPixelX(e.getX() + half), mChart.getPixelY(0f));
        mBarRect.sort();
    }
}
