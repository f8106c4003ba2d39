/*
 * Public-field copy of an app's usage for the list adapters: totals as raw numbers and as strings
 * ready to show, and shares as fractions from 0 to 1 and as rounded percents.
 */
package com.dornelio.easy.uninstaller.classes;

import android.graphics.drawable.Drawable;

// One row of app usage, copied from model.AppEntry
public class UsedAppsClass {
    public String app_name = "";
    public String app_package = "";
    public int iconResourceId;
    public Drawable icon_drawable;
    public float relativeLaunches;
    public int relativeLaunchesPercent;
    public String totalLaunchesReadable = "";
    public int totalLaunches;
    public float relativeUsage;
    public int relativeUsagePercent;
    public long totalUsage;
    public String totalUsageReadable = "";
    public int totalUsageSeconds;
    public int globalLaunches;
    public long globalUsage;
    public long averageSessionLength;
    public int averageSessionLengthSeconds;
    public String launch_date = "";
}
