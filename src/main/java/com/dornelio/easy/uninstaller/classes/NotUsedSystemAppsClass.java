package com.dornelio.easy.uninstaller.classes;

// A system app not used for a long time, with its icon
public class NotUsedSystemAppsClass extends NotUsedAppsClass {
}
