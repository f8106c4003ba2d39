/*
 * Adds up one app's usage rows into totals and into shares of the usage of all apps. The
 * constructor sums only the run times. calculateValues must run afterwards, once the static totals
 * hold the sums for the whole range, to fill in launches, readable strings, percents, average
 * session and latest launch date. The statics are shared by every instance, so all entries of a
 * range are measured against the same totals. compareTo sorts by usage and then by launches, both
 * descending.
 */
package com.dornelio.easy.uninstaller.model;

import android.content.res.Resources;

import com.dornelio.easy.uninstaller.utils.Utils;

import java.util.ArrayList;

// An app with its usage in the chosen range; AppUsageDatabase.getApps sets the global totals
public class AppEntry implements Comparable<AppEntry> {
    // Usage in milliseconds and launches summed over all apps of the range
    public static long globalUsage = 0;
    public static int globalLaunches = 0;

    public App app;
    public ArrayList<UsageEntry> usageList;

    public long totalUsage;                 // milliseconds
    public int totalUsageSeconds;
    public String totalUsageReadable = "";
    public int totalLaunches;
    public String totalLaunchesReadable = "";
    public float relativeUsage;             // share of globalUsage, 0 to 1
    public int relativeUsagePercent;
    public float relativeLaunches;          // share of globalLaunches, 0 to 1
    public int relativeLaunchesPercent;
    public long averageSessionLength;       // milliseconds
    public int averageSessionLengthSeconds;
    public String launch_date = "";         // date of the latest launch

    public AppEntry(App app, ArrayList<UsageEntry> usageList) {
        this.app = app;
        this.usageList = usageList;
        totalUsage = 0;
        for (UsageEntry entry : usageList) {
            totalUsage += entry.runTime;
        }
    }

    public void calculateValues(Resources res) {
        // The statics are read at call time, so they must already hold the range's totals when
        // this runs.
        calculateValues(globalLaunches, globalUsage);
    }

    protected void calculateValues(int allLaunches, long allUsage) {
        // Reset before summing again, so that a second call does not double the total from the
        // constructor.
        totalUsage = 0;
        long lastLaunch = -1;
        for (UsageEntry entry : usageList) {
            totalUsage += entry.runTime;
            // The strict comparison keeps the first row among equal launch times; with an empty
            // list, launch_date keeps its earlier value.
            if (entry.launchTime > lastLaunch) {
                lastLaunch = entry.launchTime;
                launch_date = entry.date;
            }
        }
        totalLaunches = usageList.size();
        totalUsageSeconds = (int) (totalUsage / 1000);
        totalUsageReadable = Utils.timespanToString(totalUsageSeconds, 2);
        totalLaunchesReadable = totalLaunches + (totalLaunches == 1 ? " launch" : " launches");

        // Guards against division by zero, so with no global usage every share is 0. For example,
        // 30000 of 120000 ms gives 0.25, which is 25 percent.
        relativeUsage = allUsage > 0 ? (float) totalUsage / allUsage : 0f;
        relativeUsagePercent = Math.round(relativeUsage * 100);
        relativeLaunches = allLaunches > 0 ? (float) totalLaunches / allLaunches : 0f;
        relativeLaunchesPercent = Math.round(relativeLaunches * 100);

        // Integer division: 90000 ms over 3 launches gives 30000 ms, which is 30 seconds; with no
        // launches the average is 0.
        averageSessionLength = totalLaunches > 0 ? totalUsage / totalLaunches : 0;
        averageSessionLengthSeconds = (int) (averageSessionLength / 1000);
    }

    // Most used first
    @Override
    public int compareTo(AppEntry another) {
        // Compared rather than subtracted, because casting a long difference to int could flip its
        // sign.
        if (another.totalUsage != totalUsage)
            return another.totalUsage > totalUsage ? 1 : -1;
        // Launch counts come from list sizes and are small non-negative ints, so their difference
        // cannot overflow.
        return another.totalLaunches - totalLaunches;
    }
}
