/*
 * Builds per-app usage summaries for a time window from the usage database, and writes or edits
 * single usage rows in it. getApps and getAppsByDate read every per-package table, skip excluded
 * packages, and resolve each package through PackageManager. Rows of packages that cannot be
 * resolved are folded into one placeholder entry kept at index 0. Both methods reset and then add
 * to static totals on AppEntry or AppEntryByDate, so those totals describe only the latest call.
 * Methods taking a Context open their own helper and close it before returning, while the
 * overloads taking a helper leave opening and closing to the caller.
 */
package com.dornelio.easy.uninstaller.sqlite;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.dornelio.easy.uninstaller.R;
import com.dornelio.easy.uninstaller.model.App;
import com.dornelio.easy.uninstaller.model.AppEntry;
import com.dornelio.easy.uninstaller.model.AppEntryByDate;
import com.dornelio.easy.uninstaller.model.AppsByDate;
import com.dornelio.easy.uninstaller.model.UsageEntry;
import com.dornelio.easy.uninstaller.model.UsageEntryByDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class AppUsageDatabase {
    private static long totalUsage = 0;
    /**
     * Opens a new helper for each call, so the package's table is created on first use (see
     * insert) and the connection is closed again right after.
     */
    public static void put(Context context, String packageName, UsageEntry entry, String date){
        AppUsageSQLiteHelper database = new AppUsageSQLiteHelper(context);
        database.insert(packageName, entry, date);
        database.close();
    }
    public static ArrayList<AppEntry> getApps(Context context, long timeStart, long timeEnd){
        // Excluded packages are stored as one comma-separated preference string, so "a.b,c.d"
        // becomes the set {a.b, c.d} used to skip those tables below.
        HashSet<String> excludedPackagesSet = new HashSet<String>(Arrays.asList(context.getSharedPreferences("SharedPreference", Context.MODE_MULTI_PROCESS).getString("excludedPackages", "").split(",")));
        AppUsageSQLiteHelper database = new AppUsageSQLiteHelper(context);
        ArrayList<String> loadedPackages = database.getAllUsageTables();
        // One slot more than the table count leaves room for the placeholder entry.
        ArrayList<AppEntry> appUsages = new ArrayList<AppEntry>(loadedPackages.size() + 1);
        Resources systemResources = context.getResources();
        // The placeholder has no installed package to load from, so it borrows this app's own
        // Resources, label string and drawable.
        App placeholderApp = new App();
        placeholderApp.packageName = "uninstalled.apps";
        placeholderApp.label = systemResources.getString(R.string.app_uninstalled);
        placeholderApp.iconResourceId = R.drawable.ic_app_placeholder;
        placeholderApp.appResources = systemResources;
        //The first index of appUsages collects the usage of uninstalled apps
        appUsages.add(new AppEntry(placeholderApp, new ArrayList<UsageEntry>()));
        //Reset usage variables
        AppEntry.globalUsage = 0;
        AppEntry.globalLaunches = 0;
        PackageManager packageManager = context.getPackageManager();
        for(String packageName: loadedPackages){
            // "android" and the package installer are skipped along with user-excluded packages,
            // so they add nothing to the global totals either.
            if(packageName.equals("android") || packageName.equals("com.android.packageinstaller") || excludedPackagesSet.contains(packageName))
                continue;
            AppEntry newAppEntry = getApp(database, packageManager, packageName, timeStart, timeEnd);
            // Totals are added before the null-app check, so usage of unresolved packages still
            // counts toward the global sums; each row in range counts as one launch.
            AppEntry.globalUsage += newAppEntry.totalUsage;
            AppEntry.globalLaunches += newAppEntry.usageList.size();
            // getApp returns a null app when the package lookup failed, and such rows are merged
            // into the placeholder rather than listed on their own.
            if(newAppEntry.app != null)
                appUsages.add(newAppEntry);
            else{
                //Supply to the placeholder app
                appUsages.get(0).usageList.addAll(newAppEntry.usageList);
            }
        }
        // Drops the placeholder when no unresolved package had rows in range, so index 0 holds the
        // placeholder only when it carries data.
        if(appUsages.get(0).usageList.size() == 0)
            appUsages.remove(0);
        for(AppEntry appEntry :appUsages){
            // Runs only after the loop, once the global totals are complete.
            appEntry.calculateValues(systemResources);
        }
        database.close();
        return appUsages;
    }

    /**
     * Mirrors getApps but reads date-grouped rows and updates the AppEntryByDate totals instead.
     */
    public static ArrayList<AppEntryByDate> getAppsByDate(Context context, long timeStart, long timeEnd){
        HashSet<String> excludedPackagesSet = new HashSet<String>(Arrays.asList(context.getSharedPreferences("SharedPreference", Context.MODE_MULTI_PROCESS).getString("excludedPackages", "").split(",")));
        AppUsageSQLiteHelper database = new AppUsageSQLiteHelper(context);
        ArrayList<String> loadedPackages = database.getAllUsageTables();
        ArrayList<AppEntryByDate> appUsages = new ArrayList<AppEntryByDate>(loadedPackages.size() + 1);
        Resources systemResources = context.getResources();
        AppsByDate placeholderApp = new AppsByDate();
        placeholderApp.packageName = "uninstalled.apps";
        placeholderApp.label = systemResources.getString(R.string.app_uninstalled);
        placeholderApp.iconResourceId = R.drawable.ic_app_placeholder;
        placeholderApp.appResources = systemResources;
        //The first index of appUsages collects the usage of uninstalled apps
        appUsages.add(new AppEntryByDate(placeholderApp, new ArrayList<UsageEntryByDate>()));
        //Reset usage variables
        AppEntryByDate.globalUsage = 0;
        AppEntryByDate.globalLaunches = 0;
        PackageManager packageManager = context.getPackageManager();
        for(String packageName: loadedPackages){
            if(packageName.equals("android") || packageName.equals("com.android.packageinstaller") || excludedPackagesSet.contains(packageName))
                continue;
            AppEntryByDate newAppEntry = getAppByDate(database, packageManager, packageName, timeStart, timeEnd);
            AppEntryByDate.globalUsage += newAppEntry.totalUsage;
            // Rows here are grouped by DATE, so this counts distinct dates, not launches: three
            // launches on one date and one on another add 2.
            AppEntryByDate.globalLaunches += newAppEntry.usageList.size();
            if(newAppEntry.app != null)
                appUsages.add(newAppEntry);
            else{
                //Supply to the placeholder app
                appUsages.get(0).usageList.addAll(newAppEntry.usageList);
            }
        }
        if(appUsages.get(0).usageList.size() == 0)
            appUsages.remove(0);
        for(AppEntryByDate appEntry :appUsages){
            appEntry.calculateValues(systemResources);
        }
        database.close();
        return appUsages;
    }

    /**
     * Uses a window from epoch 0 to now; the strict bounds in read leave out rows launched at
     * exactly either end.
     */
    public static AppEntry getApp(AppUsageSQLiteHelper database, PackageManager packageManager, String packageName) {
        return getApp(database, packageManager, packageName, 0, System.currentTimeMillis());
    }
    /**
     * Usage is read before the package lookup, so the rows are returned even when the lookup
     * fails.
     */
    public static AppEntry getApp(AppUsageSQLiteHelper database, PackageManager packageManager, String packageName, long timeStart, long timeEnd){
        ArrayList<UsageEntry> appUsages = getUsage(database, packageName, timeStart, timeEnd);
        AppEntry appEntry;
        try {
            App newApp = new App();
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // which the catch below turns into a null-app entry.
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);

            // The keyguard package gets a fixed label instead of the one loaded from the package.
            if(packageName.equals("com.android.keyguard")) {
                newApp.label = "Lockscreen";
            }else {
                newApp.label = info.loadLabel(packageManager).toString();
            }

            newApp.packageName = packageName;
            newApp.appResources =  packageManager.getResourcesForApplication(info);
            newApp.iconResourceId = info.icon;
            appEntry = new AppEntry(newApp, appUsages);
        } catch (Exception e) {
            appEntry = new AppEntry(null, appUsages);
        }
        return appEntry;
    }

    /**
     * Same steps as getApp, but with rows grouped by date.
     */
    public static AppEntryByDate getAppByDate(AppUsageSQLiteHelper database, PackageManager packageManager, String packageName, long timeStart, long timeEnd){
        ArrayList<UsageEntryByDate> appUsages = getUsageByDate(database, packageName, timeStart, timeEnd);
        AppEntryByDate appEntry;
        try {
            AppsByDate newApp = new AppsByDate();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            if(packageName.equals("com.android.keyguard")) {
                newApp.label = "Lockscreen";
            }else {
                newApp.label = info.loadLabel(packageManager).toString();
            }

            newApp.packageName = packageName;
            newApp.appResources =  packageManager.getResourcesForApplication(info);
            newApp.iconResourceId = info.icon;
            appEntry = new AppEntryByDate(newApp, appUsages);
        } catch (Exception e) {
            appEntry = new AppEntryByDate(null, appUsages);
        }
        return appEntry;
    }

    /**
     * This overload has no explicit window; read applies GlobalClass.rangeStart as the lower
     * bound.
     */
    public static ArrayList<UsageEntry> getUsage(AppUsageSQLiteHelper database, String packageName){
        return database.read(packageName);
    }
    public static ArrayList<UsageEntry> getUsage(AppUsageSQLiteHelper database, String packageName, long timeStart, long timeEnd){
        return database.read(packageName, timeStart, timeEnd);
    }
    public static ArrayList<UsageEntryByDate> getUsageByDate(AppUsageSQLiteHelper database, String packageName, long timeStart, long timeEnd){
        return database.readByDate(packageName, timeStart, timeEnd);
    }

    /**
     * Sets the run time on the rows of the package's table whose launch time matches the entry,
     * then closes the connection.
     */
    public static void update(Context context, String packageName, UsageEntry entry){
        AppUsageSQLiteHelper database = new AppUsageSQLiteHelper(context);
        database.update(packageName, entry);
        database.close();
    }
}
