/*
 * Plain record per app and date: seconds used, their readable form and the icon to draw.
 */
package com.dornelio.easy.uninstaller.classes;

import android.graphics.Bitmap;

// One bar of the usage chart
public class UsedAppsDateWiseClass {
    public String app_name = "";
    public String app_package = "";
    public String launch_date = "";
    public int total_use_sec;
    public String total_use_readable = "";
    public Bitmap app_icon;
}
