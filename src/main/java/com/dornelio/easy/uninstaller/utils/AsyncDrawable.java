/*
 * Placeholder drawable that keeps a link to the BitmapWorkerTask loading an ImageView's image, so
 * code holding the view can find the task working for it.
 */
package com.dornelio.easy.uninstaller.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

// Placeholder drawable set on an ImageView while its BitmapWorkerTask loads the icon
public class AsyncDrawable extends BitmapDrawable {
    /**
     * Held weakly, so the drawable does not keep the task alive; get returns null once the task is
     * collected.
     */
    private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
        super(res, bitmap);
        bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
    }

    public BitmapWorkerTask getBitmapWorkerTask() {
        return bitmapWorkerTaskReference.get();
    }
}
