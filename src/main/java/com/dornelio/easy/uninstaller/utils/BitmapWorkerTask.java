/*
 * Loads an app's drawable by resource id off the UI thread and fades it into an ImageView, showing
 * a placeholder when the id is not found. The view is held weakly, and a result is applied only
 * while the view's current drawable is an AsyncDrawable pointing back at this same task. A
 * recycled view therefore never shows a stale icon. Callers use cancelPotentialWork before
 * starting a task for a view: it cancels an older task loading a different id, or reports that the
 * same id is already loading.
 */
package com.dornelio.easy.uninstaller.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dornelio.easy.uninstaller.R;
import com.dornelio.easy.uninstaller.model.App;

import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<Integer, Void, Drawable> {
    private final WeakReference<ImageView> imageViewReference;
    private final App app;
    private int data = 0;

    public BitmapWorkerTask(ImageView imageView, App app) {
        imageViewReference = new WeakReference<ImageView>(imageView);
        this.app = app;
    }

    @Override
    protected Drawable doInBackground(Integer... params) {
        // Only the first parameter is read; storing it lets cancelPotentialWork compare this
        // task's id with a new request.
        data = params[0];
        Drawable drawable = null;

        // A missing resource leaves the result null, which onPostExecute turns into the
        // placeholder image.
        try {
            drawable = app.appResources.getDrawable(data);
        } catch (Resources.NotFoundException e) {
        }

        return drawable;
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        if (!isCancelled()) {
            ImageView imageView = imageViewReference.get();
            BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
            // If the view was reused for another item, its drawable now refers to a different
            // task, so this result is dropped.
            if (this == bitmapWorkerTask && imageView != null) {
                // Setting alpha to 0 before animating to 1 produces a fade-in.
                imageView.setAlpha(0f);
                imageView.animate().alpha(1f).start();
                if (drawable == null)
                    imageView.setImageResource(R.drawable.ic_app_placeholder);
                else
                    imageView.setImageDrawable(drawable);
            }
        }
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    public static boolean cancelPotentialWork(int data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final int bitmapData = bitmapWorkerTask.data;
            // A task whose doInBackground has not run yet still holds 0, so it is always
            // cancelled. Example: a task loading id 5 with a new request for 5 returns false; a
            // request for 7 cancels it and returns true.
            if (bitmapData == 0 || bitmapData != data) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }
}
