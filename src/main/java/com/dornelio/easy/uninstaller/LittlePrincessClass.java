/*
 * Static helpers for activities that pass straight through to AppManager, Utils or Toast, plus
 * date formatting.
 */
package com.dornelio.easy.uninstaller;

import android.app.Activity;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LittlePrincessClass {

    public static void ShowToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static void openInstalledApp(Activity activity, String packageName) {
        AppManager.launchApp(activity, packageName);
    }

    public static void showInstalledAppDetails(Activity activity, String packageName) {
        Utils.showApplicationInfo(activity, packageName);
    }

    //Open the app's store page (LittlePrincessHelper.rate_url)
    public static void GoToApp(Activity activity, String packageName) {
        Utils.gotoMarket(activity, packageName);
    }

    /**
     * Locale.US keeps month names and AM/PM in English whatever the device language. hh with a
     * gives a 12-hour clock, so 14:05 prints as 02:05 PM.
     */
    public static String setDateFormat(long time_millis) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(new Date(time_millis));
    }
}
