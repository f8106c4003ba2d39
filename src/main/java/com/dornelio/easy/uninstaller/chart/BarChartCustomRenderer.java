/*
 * Extends the chart library's bar renderer so that, once the standard bars of a data set are
 * drawn, a bitmap from a caller-supplied list is drawn above each bar, centred on it and no wider
 * than it.
 */
package com.dornelio.easy.uninstaller.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dornelio.easy.uninstaller.utils.Utils;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;

/**
 * Draws the bars like the default renderer, then each app's icon, scaled small, on top of its
 * bar. The icon of a bar is the one at the bar's x index in the list.
 */
public class BarChartCustomRenderer extends BarChartRenderer {

    /**
     * Kept by reference from the caller, so item i must be the icon of the bar at x = i.
     */
    private ArrayList<Bitmap> array_icons;
    private int icon_size;
    /**
     * Bitmap filtering smooths each icon as it is scaled into its target rectangle.
     */
    private Paint icon_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private RectF icon_rect = new RectF();

    public BarChartCustomRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler, ArrayList<Bitmap> icons, Context context) {
        super(chart, animator, viewPortHandler);
        array_icons = icons;
        icon_size = Utils.convertDpToPixel(24, context.getResources());
    }

    @Override
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        super.drawDataSet(c, dataSet, index);
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            BarEntry entry = dataSet.getEntryForIndex(i);
            prepareBarRect(entry);
            // Caps the side at the bar width: a 72 px icon size over a 50 px wide bar is drawn 50
            // px square.
            float size = Math.min(icon_size, mBarRect.width());
            // A square whose bottom edge sits on the bar's top, so the icon rests on the bar.
            icon_rect.set(mBarRect.centerX() - size / 2f, mBarRect.top - size, mBarRect.centerX() + size / 2f, mBarRect.top);
            // The entry's x is rounded to pick the icon, so x 2.0 uses item 2.
            c.drawBitmap(array_icons.get(Math.round(entry.getX())), null, icon_rect, icon_paint);
        }
    }
}
