/*
 * Records which app is in front: each switch puts the new app's launch into AppUsageDatabase
 * and gives the app that was left its run time.
 */
package com.dornelio.easy.uninstaller.services;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.dornelio.easy.uninstaller.model.UsageEntry;
import com.dornelio.easy.uninstaller.sqlite.AppUsageDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyAccessibilityService extends AccessibilityService {

    /**
     * The foreground app, its launch time in ms and its launch day; a null package means nothing
     * has been seen yet.
     */
    String current_package = null;
    long current_launch_time = 0;
    String current_date = "";

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window-state changes mark a switch of the front window, and events with no package
        // can't be attributed to any app.
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null) {
            return;
        }
        String package_name = event.getPackageName().toString();
        // A new window of the same app is not a new launch, so the open session simply continues.
        if (package_name.equals(current_package)) {
            return;
        }
        try {
            // One timestamp both closes the old session and opens the new one, so no time falls
            // between them.
            long now = System.currentTimeMillis();
            if (current_package != null) {
                // Stores the run time of the app being left under its own launch day, even if the
                // session ran past midnight.
                AppUsageDatabase.update(this, current_package,
                        new UsageEntry(current_package, current_launch_time, now - current_launch_time, current_date));
            }
            current_package = package_name;
            current_launch_time = now;
            current_date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now));
            // Written with run time 0; the next switch away from this app fills in the real value.
            AppUsageDatabase.put(this, package_name, new UsageEntry(package_name, now, 0, current_date), current_date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInterrupt() {
    }

    //True when the user has turned this service on in the accessibility settings
    public static boolean isEnabled(Context context) {
        String enabled_services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // A missing setting means no service is enabled.
        if (enabled_services == null) {
            return false;
        }
        ComponentName service = new ComponentName(context, MyAccessibilityService.class);
        // The setting lists flattened component names separated by colons; each one is parsed and
        // compared, so both the short and the full class form match.
        for (String name : enabled_services.split(":")) {
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }
}
