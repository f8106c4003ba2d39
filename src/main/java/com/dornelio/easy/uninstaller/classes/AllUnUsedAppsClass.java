package com.dornelio.easy.uninstaller.classes;

// An app with the days since its last use
public class AllUnUsedAppsClass {
    public String app_name = "";
    public String app_package = "";
    public long days;
}
