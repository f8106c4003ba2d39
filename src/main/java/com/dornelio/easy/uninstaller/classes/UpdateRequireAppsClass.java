/*
 * Plain record of one app for the update check: its identity, its version and timing as strings,
 * its permissions, and its icon both as stored bytes and as a bitmap.
 */
package com.dornelio.easy.uninstaller.classes;

import android.graphics.Bitmap;

// An app of the update check, as stored by SqliteUpdateRequire
public class UpdateRequireAppsClass {
    public int row_id;
    public String app_name = "";
    public String app_package = "";
    public String app_version = "";
    public String install_time = "";
    public String last_update_time = "";
    public String check_update = "";
    public String target_sdk_version = "";
    public String app_path = "";
    public String[] require_permissions;
    public byte[] icon_byte;
    public Bitmap icon_bitmap;
}
