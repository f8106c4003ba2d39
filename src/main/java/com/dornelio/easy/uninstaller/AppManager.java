/*
 * Builds AppInfo entries for installed packages that are neither system apps nor this app, and
 * launches apps by package name. getInstalledAppList makes light entries without a size.
 * loadAppListInfoCompletely later writes sizes into the entries an InstalledAppListAdapter hands
 * out, then calls the listener once. createAppInfoCompletely makes a single entry with its size
 * already set. isUserApp is the filter both paths share, and getAppSize reads the size from the
 * APK file on disk.
 */
package com.dornelio.easy.uninstaller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dornelio.easy.uninstaller.classes.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppManager {

    /**
     * Callback run after sizes have been filled in, so the caller can refresh its views.
     */
    public interface OnAppInfoChangedListener {
        void onAppInfoChanged();
    }

    //The installed apps the user can uninstall, without the details loaded later
    public static List<AppInfo> getInstalledAppList(Context context) {
        List<AppInfo> app_list = new ArrayList<AppInfo>();
        try {
            PackageManager pm = context.getPackageManager();
            // Flags 0 asks for no extra package data; isUserApp then filters each entry.
            for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
                if (isUserApp(context, packageInfo)) {
                    app_list.add(createAppInfo(pm, packageInfo));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while listing returns null rather than a partial or empty list, so
            // callers must check for null.
            return null;
        }
        return app_list;
    }

    //Fills in the size of each listed app and reports through the listener
    public static void loadAppListInfoCompletely(Context context, InstalledAppListAdapter adapter, OnAppInfoChangedListener listener) {
        if (adapter == null) {
            return;
        }
        // Works on the list the adapter returns from copyBindedAppList and writes each size into
        // those AppInfo objects.
        for (AppInfo appInfo : adapter.copyBindedAppList()) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(appInfo.getPackageName(), 0);
                appInfo.setAppSize(getAppSize(ai));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Runs once after the whole loop, even when some lookups failed.
        if (listener != null) {
            listener.onAppInfoChanged();
        }
    }

    public static AppInfo createAppInfoCompletely(Context context, PackageInfo packageInfo, OnAppInfoChangedListener listener) {
        // System apps and this app give null, and the listener is not called.
        if (!isUserApp(context, packageInfo)) {
            return null;
        }
        AppInfo appInfo = createAppInfo(context.getPackageManager(), packageInfo);
        appInfo.setAppSize(getAppSize(packageInfo.applicationInfo));
        if (listener != null) {
            listener.onAppInfoChanged();
        }
        return appInfo;
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launch intent gives null and is only logged.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Utils.log("No launch intent for " + packageName);
        }
    }

    private static boolean isUserApp(Context context, PackageInfo packageInfo) {
        // Null applicationInfo is ruled out first so the flag test cannot throw. A package with
        // FLAG_SYSTEM set gives a nonzero mask and is left out.
        return packageInfo.applicationInfo != null
                && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                && !packageInfo.packageName.equals(context.getPackageName());
    }

    private static AppInfo createAppInfo(PackageManager pm, PackageInfo packageInfo) {
        ApplicationInfo ai = packageInfo.applicationInfo;
        return new AppInfo(packageInfo.packageName, pm.getApplicationLabel(ai).toString(),
                packageInfo.versionName, pm.getApplicationIcon(ai), packageInfo.firstInstallTime);
    }

    private static long getAppSize(ApplicationInfo ai) {
        // Only the base APK file's length counts, not data or cache. A null sourceDir gives 0, and
        // so does a path where File.length finds no file.
        return ai.sourceDir == null ? 0 : new File(ai.sourceDir).length();
    }
}
