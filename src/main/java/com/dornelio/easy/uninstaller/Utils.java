/*
 * Shared helpers: debug logging, drawing a drawable into a bitmap of fixed size, starting system
 * screens for a package (details, share, store, uninstall), formatting byte counts, and reading
 * storage and the current time. The intent helpers add FLAG_ACTIVITY_NEW_TASK so they work from
 * any Context, not only an Activity. startActivity throws if no app handles the intent.
 */
package com.dornelio.easy.uninstaller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static final String TAG = "Uninstaller";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Changes the bounds of the drawable passed in, then draws it into a new ARGB_8888 bitmap of
     * exactly width by height pixels.
     */
    public static Drawable resizeDrawable(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDrawable(bitmap);
    }

    public static void showApplicationInfo(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareApp(Context context, String title, String text, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The store link is rate_url followed by the package name, on its own line after the text.
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + LittlePrincessHelper.rate_url + packageName);
        Intent chooser = Intent.createChooser(intent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void gotoMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LittlePrincessHelper.rate_url + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Only opens the system uninstall prompt; the user must confirm, so returning from here does
     * not mean the package is gone.
     */
    public static void uninstallPackage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 per step and stops at TB. 1536 gives 1.5, printed "1.50 KB", while 1023
        // stays in bytes.
        while (value >= 1024 && unit < units.length - 1) {
            value = value / 1024;
            unit++;
        }
        // Plain bytes print as a whole number without decimals.
        return unit == 0 ? size + " B" : String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    public static long getAvailPhoneStorageSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Blocks free for the app times block size, in bytes; both are longs, so large storage
        // does not overflow int.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static long getTotalPhoneStorageSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static long getNowTimeMillis() {
        return System.currentTimeMillis();
    }
}
