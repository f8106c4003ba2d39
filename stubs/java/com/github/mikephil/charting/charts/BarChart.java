// Stand-in for the chart library's BarChart: a plain View that keeps its settings and data, draws axes and legend, and the bars through its renderer.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View {
    /**
     * The description is kept but never drawn in this stub, whereas MPAndroidChart draws its text
     * in the chart's bottom right corner while it is enabled.
     */
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final ChartAnimator mAnimator;
    private BarChartRenderer mRenderer;
    private BarData mData;
    private MarkerView mMarker;
    private BarEntry mHighlighted;

    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;
    private boolean mPinchZoom = false;
    private boolean mDrawGridBackground = true;
    private boolean mFitBars = false;
    private int mMaxVisibleValueCount = 100;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;

    /** The value range shown in the content rectangle, worked out before each draw. */
    private float mXMin, mXMax, mYMin, mYMax;
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAnimator = new ChartAnimator(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setRenderer(BarChartRenderer renderer) {
        mRenderer = renderer;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public void setData(BarData data) {
        mData = data;
        mHighlighted = null;
        invalidate();
    }

    public BarData getBarData() {
        return mData;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /**
     * Only stored and never read here, so value labels are not limited by it, unlike
     * MPAndroidChart, which stops drawing values once there are more entries than this.
     */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleValueCount = count;
    }

    /**
     * Only stored; nothing in this stub reads it, and onTouchEvent handles taps alone, so the
     * chart can't be zoomed or dragged as an MPAndroidChart chart can.
     */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** At most this many x units are shown, from the first bar on. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        // Bars past this range are cut off with no way to scroll to them, whereas MPAndroidChart
        // lets the user drag along the rest.
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Pads the x range by half a bar on each side, so the outer bars are whole. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
        invalidate();
    }

    public void animateY(int durationMillis) {
        mAnimator.animateY(durationMillis);
    }

    /** Pixel x of an x value in the content rectangle. */
    public float getPixelX(float x) {
        RectF r = mViewPortHandler.getContentRect();
        return r.left + (x - mXMin) / (mXMax - mXMin) * r.width();
    }

    /** Pixel y of a y value in the content rectangle. */
    public float getPixelY(float y) {
        RectF r = mViewPortHandler.getContentRect();
        return r.bottom - (y - mYMin) / (mYMax - mYMin) * r.height();
    }

    /** A tap selects the bar under the finger and shows the marker on it; a tap beside the bars clears it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mHighlighted = null;
            float half = mData.getBarWidth() / 2f;
            for (IBarDataSet set : mData.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry e = set.getEntryForIndex(i);
                    if (event.getX() >= getPixelX(e.getX() - half) && event.getX() <= getPixelX(e.getX() + half)) {
                        mHighlighted = e;
                    }
                }
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null data draws nothing here, where MPAndroidChart shows its no-data text instead.
        if (mData == null || mData.getXMin() > mData.getXMax()) {
            return;
        }
        float pad = px(TypedValue.COMPLEX_UNIT_DIP, 8f);
        float legendHeight = mLegend.enabled ? px(TypedValue.COMPLEX_UNIT_SP, mLegend.textSize) + px(TypedValue.COMPLEX_UNIT_DIP, mLegend.yOffset) : 0f;
        float xLabelHeight = mXAxis.enabled && mXAxis.drawLabels ? px(TypedValue.COMPLEX_UNIT_SP, mXAxis.textSize) + pad : 0f;
        RectF r = mViewPortHandler.getContentRect();
        r.set(getPaddingLeft() + pad, getPaddingTop() + 2 * pad, getWidth() - getPaddingRight() - pad,
                getHeight() - getPaddingBottom() - pad - legendHeight - xLabelHeight);

        float half = mFitBars ? mData.getBarWidth() / 2f : 0f;
        mXMin = mData.getXMin() - half;
        mXMax = Math.min(mData.getXMax() + half, mXMin + mVisibleXRangeMaximum);
        mYMin = Float.isNaN(mAxisLeft.axisMinimum) ? 0f : mAxisLeft.axisMinimum;
        mYMax = mData.getYMax();
        mYMax += (mYMax - mYMin) * mAxisLeft.spaceTop / 100f;
        if (mXMax <= mXMin) {
            mXMax = mXMin + 1f;
        }
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1f;
        }

        if (mDrawGridBackground) {
            mLinePaint.setStyle(Paint.Style.FILL);
            mLinePaint.setColor(0xFFF0F0F0);
            canvas.drawRect(r, mLinePaint);
        }
        mLinePaint.setStyle(Paint.Style.STROKE);
        drawYAxis(canvas, mAxisLeft, r.left, pad, false);
        drawYAxis(canvas, mAxisRight, r.right, -pad, false);
        drawXAxis(canvas, pad);
        mRenderer.drawData(canvas);
        //Labels over the bars, as they lie inside the chart
        drawYAxis(canvas, mAxisLeft, r.left, pad, true);
        drawYAxis(canvas, mAxisRight, r.right, -pad, true);
        drawLegend(canvas, pad);
        if (mMarker != null && mHighlighted != null) {
            mMarker.refreshContent(mHighlighted);
            mMarker.draw(canvas, getPixelX(mHighlighted.getX()), getPixelY(mHighlighted.getY() * mAnimator.getPhaseY()));
        }
    }

    /** Grid lines and the axis line, or else evenly spaced labels drawn inside the content area at the axis side. */
    private void drawYAxis(Canvas canvas, YAxis axis, float x, float labelShift, boolean labels) {
        if (!axis.enabled) {
            return;
        }
        RectF r = mViewPortHandler.getContentRect();
        setText(axis);
        mTextPaint.setTextAlign(labelShift > 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
        int count = Math.max(axis.labelCount, 2);
        for (int i = 0; i < count; i++) {
            // Labels are spread evenly from the bottom to the top of the range with no rounding to
            // round steps, while MPAndroidChart rounds the interval unless the label count is
            // forced.
            float value = mYMin + (mYMax - mYMin) * i / (count - 1);
            float y = getPixelY(value);
            if (!labels && axis.drawGridLines) {
                mLinePaint.setColor(axis.gridColor);
                canvas.drawLine(r.left, y, r.right, y, mLinePaint);
            }
            if (labels && axis.drawLabels) {
                canvas.drawText(axis.getFormattedLabel(value), x + labelShift, y + mTextPaint.getTextSize() / 3f, mTextPaint);
            }
        }
        if (!labels) {
            mLinePaint.setColor(axis.axisLineColor);
            canvas.drawLine(x, r.top, x, r.bottom, mLinePaint);
        }
    }

    /** A label under each whole x value (thinned out to the label count), cut to one slot's width. */
    private void drawXAxis(Canvas canvas, float pad) {
        if (!mXAxis.enabled) {
            return;
        }
        RectF r = mViewPortHandler.getContentRect();
        setText(mXAxis);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        int step = (int) Math.max(1, Math.ceil((mXMax - mXMin) / Math.max(1, mXAxis.labelCount)));
        float slot = getPixelX(mXMin + step) - getPixelX(mXMin);
        for (int x = (int) Math.ceil(mXMin); x <= mXMax; x += step) {
            float px = getPixelX(x);
            if (mXAxis.drawGridLines) {
                mLinePaint.setColor(mXAxis.gridColor);
                canvas.drawLine(px, r.top, px, r.bottom, mLinePaint);
            }
            if (mXAxis.drawLabels) {
                // Labels are cut with an ellipsis to one slot's width in this stub; MPAndroidChart
                // draws x labels whole.
                CharSequence label = TextUtils.ellipsize(mXAxis.getFormattedLabel(x), mTextPaint, slot, TextUtils.TruncateAt.END);
                canvas.drawText(label, 0, label.length(), px, r.bottom + pad / 2f + mTextPaint.getTextSize(), mTextPaint);
            }
        }
        mLinePaint.setColor(mXAxis.axisLineColor);
        canvas.drawLine(r.left, r.bottom, r.right, r.bottom, mLinePaint);
    }

    /** One square in the set's first colour and its label per data set, centred along the bottom. */
    private void drawLegend(Canvas canvas, float pad) {
        if (!mLegend.enabled) {
            return;
        }
        setText(mLegend);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float size = mTextPaint.getTextSize();
        float width = 0f;
        for (IBarDataSet set : mData.getDataSets()) {
            width += size * 1.5f + mTextPaint.measureText(set.getLabel()) + pad;
        }
        float x = (getWidth() - width) / 2f;
        float baseline = getHeight() - getPaddingBottom() - pad;
        mLinePaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : mData.getDataSets()) {
            mLinePaint.setColor(set.getColor(0));
            canvas.drawRect(x, baseline - size * 0.8f, x + size * 0.8f, baseline, mLinePaint);
            x += size * 1.5f;
            canvas.drawText(set.getLabel(), x, baseline, mTextPaint);
            x += mTextPaint.measureText(set.getLabel()) + pad;
        }
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    private void setText(ComponentBase component) {
        mTextPaint.setTextSize(px(TypedValue.COMPLEX_UNIT_SP, component.textSize));
        mTextPaint.setColor(component.textColor);
        mTextPaint.setTypeface(component.typeface);
    }

    private float px(int unit, float value) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }
}
