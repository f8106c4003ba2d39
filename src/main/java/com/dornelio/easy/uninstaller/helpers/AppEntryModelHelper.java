/*
 * Reloads app usage entries from GlobalClass.rangeStart to now on a worker thread and sorts them.
 * It then replaces GlobalClass.appEntries on the calling thread and broadcasts
 * ACTION_APPUSAGE_UPDATED so listeners can re-read the list.
 */
package com.dornelio.easy.uninstaller.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dornelio.easy.uninstaller.GlobalClass;
import com.dornelio.easy.uninstaller.model.AppEntry;
import com.dornelio.easy.uninstaller.sqlite.AppUsageDatabase;

import java.util.ArrayList;
import java.util.Collections;

public class AppEntryModelHelper {

    public static final String ACTION_APPUSAGE_UPDATED = "com.dornelio.easy.uninstaller.ACTION_CONTAINER_UPDATED";
    /**
     * Allows one reload at a time; calls made while it is true are ignored, not queued.
     */
    private static boolean updaterRunning = false;


    // Loads the app entries on a background thread and posts them back to the calling thread
    public static void update(final Context context) {
        if (!updaterRunning) {
            updaterRunning = true;
            // Bound to the caller's Looper, so update must be called from a thread that has one.
            final Handler handler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<AppEntry> newEntries = AppUsageDatabase.getApps(context,
                            GlobalClass.rangeStart.getTime(), System.currentTimeMillis());   //  request data from AppUsageDatabase helper

                    Collections.sort(newEntries);

                    // Hand the result back to the calling thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Runs on the caller's thread, so readers there never see a
                            // half-filled list.
                            GlobalClass.appEntries.clear();
                            GlobalClass.appEntries.addAll(newEntries);

                            context.sendBroadcast(new Intent(ACTION_APPUSAGE_UPDATED));
                            updaterRunning = false;
                        }
                    });
                }
            }).start();
        }
    }
}
