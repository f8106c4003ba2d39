/*
 * Returns usage stats for about the past year, sorted by last use, for screens that work out how
 * long ago each package was used.
 */
package com.dornelio.easy.uninstaller;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UStats {

    //Usage stats of the last year, oldest use first; empty without usage access
    public static List<UsageStats> getUsageStatsList(Context context) {
        List<UsageStats> usage_stats_list = new ArrayList<>();
        try {
            // Any exception here is caught below, so callers always get a list, possibly empty,
            // and never null.
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            Calendar calendar = Calendar.getInstance();
            long end_time = calendar.getTimeInMillis();
            // The start is one calendar year before now: called at noon, it covers from noon on
            // the same day last year.
            calendar.add(Calendar.YEAR, -1);
            long start_time = calendar.getTimeInMillis();
            List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, start_time, end_time);
            if (stats != null) {
                usage_stats_list.addAll(stats);
            }
            //Oldest use first, so a package's later entries hold its last use
            Collections.sort(usage_stats_list, new Comparator<UsageStats>() {
                @Override
                public int compare(UsageStats a, UsageStats b) {
                    return Long.compare(a.getLastTimeUsed(), b.getLastTimeUsed());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usage_stats_list;
    }
}
