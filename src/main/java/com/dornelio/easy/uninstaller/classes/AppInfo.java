/*
 * Holds one app's row data for the app list, the uninstall history and the usage list. Each of the
 * three constructors fills only the fields its screen needs, and the rest keep their defaults of
 * null, 0 or false. Selection and size are set after construction, and the formatting of size and
 * install time is left to Utils and LittlePrincessClass. Rows built by the history and usage
 * constructors have no version, so their name with version is the bare title.
 */
package com.dornelio.easy.uninstaller.classes;

import android.graphics.drawable.Drawable;

import com.dornelio.easy.uninstaller.LittlePrincessClass;
import com.dornelio.easy.uninstaller.Utils;

public class AppInfo {

    private String packageName;
    private String appName;
    private String versionName;
    private Drawable icon;
    /**
     * Starts false for every row; a row counts as selected only once setSelected(true) is called.
     */
    private boolean selected = false;
    /**
     * Stays 0 until setAppSize is called, so the formatted size shows zero until then.
     */
    private long appSize = 0;
    private long firstInstalledTime = 0;
    private String time;
    private long timeMillis;

    public AppInfo(String packageName, String appName, String versionName, Drawable icon, long firstInstalledTime) {
        this.packageName = packageName;
        this.appName = appName;
        this.versionName = versionName;
        this.icon = icon;
        this.firstInstalledTime = firstInstalledTime;
    }

    //Uninstall history row: the title already holds the version
    public AppInfo(String packageName, Drawable icon, String title, String time, long timeMillis) {
        this.packageName = packageName;
        this.icon = icon;
        this.appName = title;
        this.time = time;
        this.timeMillis = timeMillis;
    }

    //App usage row
    public AppInfo(String packageName, String appName, String time, long timeMillis) {
        this.packageName = packageName;
        this.appName = appName;
        this.time = time;
        this.timeMillis = timeMillis;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppNameWithVersion() {
        // "Alpha" with version "1.0" gives "Alpha 1.0"; with a null version the name is returned
        // alone.
        return versionName == null ? appName : appName + " " + versionName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public long getFirstInstalledTime() {
        return firstInstalledTime;
    }

    public String getFormattedAppSize() {
        return Utils.formatSize(appSize);
    }

    public String getFormattedFirstInstalledTime() {
        return LittlePrincessClass.setDateFormat(firstInstalledTime);
    }

    public String getTime() {
        return time;
    }

    public long getTimeMillis() {
        return timeMillis;
    }
}
