/*
 * Reads and writes the app's settings in the default SharedPreferences, so every caller, whatever
 * Context it passes, sees the same values. Batch uninstall and sort type use fixed keys. Service
 * on/off flags and open counts take their key from the caller, who must keep those keys apart from
 * the fixed ones.
 */
package com.dornelio.easy.uninstaller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dornelio.easy.uninstaller.adapters.AppListBaseAdapter;

public class StoredPreferencesValue {

    public static final String KEY_BATCH_UNINSTALL = "enable_batch_uninstall";
    public static final String KEY_SORT_TYPE = "default_sort_type";

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    //Batch uninstall is on unless stored otherwise
    public static boolean enableBatchUninstall(Context context) {
        return getPrefs(context).getBoolean(KEY_BATCH_UNINSTALL, true);
    }

    public static int getDefaultSortType(Context context) {
        // With no stored value, the list sorts by name ascending.
        return getPrefs(context).getInt(KEY_SORT_TYPE, AppListBaseAdapter.SORT_BY_NAME_ASC);
    }

    public static void setDefaultSortType(Context context, int sort_type) {
        // apply writes to disk in the background; reads in the same process see the new value at
        // once.
        getPrefs(context).edit().putInt(KEY_SORT_TYPE, sort_type).apply();
    }

    public static void setAppUsageServiceOnOff(String key, boolean on_off, Context context) {
        getPrefs(context).edit().putBoolean(key, on_off).apply();
    }

    public static int getAppOpenCount(String key, Context context) {
        return getPrefs(context).getInt(key, 0);
    }

    public static void setAppOpenCount(String key, int count, Context context) {
        getPrefs(context).edit().putInt(key, count).apply();
    }
}
