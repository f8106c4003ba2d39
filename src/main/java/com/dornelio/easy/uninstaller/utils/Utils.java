/*
 * Stateless helpers for darkening colors, converting between dp, sp and pixels using the display
 * metrics, and formatting a second count as a short duration.
 */
package com.dornelio.easy.uninstaller.utils;

import android.content.res.Resources;
import android.graphics.Color;

import java.util.concurrent.TimeUnit;

public class Utils {
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales the HSV value (brightness) to 80% and keeps hue and saturation; for example, a
        // value of 1.0 becomes 0.8.
        hsv[2] *= .8f;
        color = Color.HSVToColor(hsv);
        return color;
    }

    public static int convertDpToPixel(float dp, Resources res) {
       // densityDpi / 160 is the dp scale, so 10 dp at 320 dpi gives 20 px; the cast truncates any
       // fraction.
       return (int) (dp * (res.getDisplayMetrics().densityDpi / 160f));
    }

    public static int convertPixelsToDp(float px, Resources res){
        return (int) (px / (res.getDisplayMetrics().densityDpi / 160f));
    }

    public static float convertSpToPixels(float sp, Resources res) {
        // scaledDensity also includes the user's font-size setting.
        return sp * res.getDisplayMetrics().scaledDensity;
    }

    /**
     * Splits the seconds into days, hours and minutes by successive subtraction. Zero units are
     * skipped and don't use up maxElements. Example: 3725 s with max 2 gives "1h 2m " with a
     * trailing space, and with max 3 it gives "1h 2m 5s".
     */
    public static String timespanToString(long tSeconds, int maxElements) {
        long days = TimeUnit.SECONDS.toDays(tSeconds);
        tSeconds -= TimeUnit.DAYS.toSeconds(days);

        long hours = TimeUnit.SECONDS.toHours(tSeconds);
        tSeconds -= TimeUnit.HOURS.toSeconds(hours);

        long minutes = TimeUnit.SECONDS.toMinutes(tSeconds);
        tSeconds -= TimeUnit.MINUTES.toSeconds(minutes);

        int elements = 0;
        StringBuilder sb = new StringBuilder(12);

        if (days > 0) {
            ++elements;
            sb.append(days);
            sb.append("d ");
        }

        if (hours > 0 && elements < maxElements) {
            ++elements;
            sb.append(hours);
            sb.append("h ");
        }

        if (minutes > 0 && elements < maxElements) {
            ++elements;
            sb.append(minutes);
            sb.append("m ");
        }

        // Seconds are shown even when zero, so an input of 0 gives "0s" whenever maxElements is
        // positive.
        if (elements < maxElements) {
            sb.append(tSeconds);
            sb.append("s");
        }

        return sb.toString();
    }
}
