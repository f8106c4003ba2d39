package com.dornelio.easy.uninstaller.model;

import android.content.res.Resources;

import java.util.ArrayList;

// Like AppEntry, over one usage row per day, with totals of its own for AppUsageDatabase.getAppsByDate
public class AppEntryByDate extends AppEntry {
    public static long globalUsage = 0;
    public static int globalLaunches = 0;

    public AppEntryByDate(AppsByDate app, ArrayList<UsageEntryByDate> usageList) {
        super(app, new ArrayList<UsageEntry>(usageList));
    }

    @Override
    public void calculateValues(Resources res) {
        calculateValues(globalLaunches, globalUsage);
    }
}
