package com.dornelio.easy.uninstaller.model;

// One usage row per day, filled field by field from AppUsageSQLiteHelper.readByDate
public class UsageEntryByDate extends UsageEntry {
    public UsageEntryByDate() {
        super(null, 0, 0, null);
    }
}
