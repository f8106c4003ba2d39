// Stand-in for the chart library's ViewPortHandler: holds the content rectangle, the part of the chart view where bars go.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF mContentRect = new RectF();

    /** The chart updates this same rectangle before every draw. */
    public RectF getContentRect() {
        return mContentRect;
    }
}
