package com.dornelio.easy.uninstaller.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.dornelio.easy.uninstaller.model.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppModelHelper {

    /**
     * List containing the loaded applications of the device.
     */
    public static ArrayList<App> apps = new ArrayList<>();
    private static boolean isLoaderRunning = false;


    /**
     * Loads all applications from the device.
     *
     * @param context
     * @param handler          Handler on which to post the result, so that it comes back to the GUI thread.
     * @param showAll          <code>true</code>: Also include non-laucher applications. <code>false</code>: Include launchable applications only.
     * @param onAppsLoadedData Listener called when the data has been loaded.
     */
    public static void loadApps(
            final Context context, final Handler handler, final boolean showAll, final OnAppsLoadedListener onAppsLoadedData) {
        if (!isLoaderRunning) {
            isLoaderRunning = true;
            Thread loader = new Thread(new Runnable() {
                @Override
                public void run() {
                    PackageManager pm = context.getPackageManager();
                    List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
                    final ArrayList<App> newApps = new ArrayList<>(packages.size());
                    for (PackageInfo pkg : packages) {
                        if (!showAll && pm.getLaunchIntentForPackage(pkg.packageName) == null) {
                            continue;
                        }
                        try {
                            String label;
                            // Give the keyguard package a readable label
                            if (pkg.packageName.equals("com.android.keyguard")) {
                                label = "Lockscreen";
                            } else {
                                label = pkg.applicationInfo.loadLabel(pm).toString();
                                if (label.length() == 0) {
                                    label = pkg.packageName;
                                }
                            }
                            App newApp = new App();
                            newApp.label = label;
                            newApp.packageName = pkg.packageName;
                            newApp.appResources = pm.getResourcesForApplication(pkg.applicationInfo);
                            newApp.iconResourceId = pkg.applicationInfo.icon;
                            newApps.add(newApp);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    Collections.sort(newApps);
                    // App data loaded. Post result.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            apps = newApps;
                            if (onAppsLoadedData != null) {
                                onAppsLoadedData.onLoaded(apps);
                            }
                        }
                    });
                    isLoaderRunning = false;
                }
            });
            loader.setPriority(Thread.NORM_PRIORITY - 1);
            loader.start();
        }
    }

    /**
     * Listener interface to be called when a set of application data has been loaded.
     */
    public interface OnAppsLoadedListener {
        void onLoaded(ArrayList<App> apps);
    }
}
