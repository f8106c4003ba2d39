package com.dornelio.easy.uninstaller.classes;

// A row of UnUsedAppsActivity: an app with at most 5% of the launches
public class UnUsedAppsClass extends UsedAppsClass {
}
