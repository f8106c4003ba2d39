package com.dornelio.easy.uninstaller.model;

public class UsageEntry {
    public String packageName;
    // When the app came to the front, in milliseconds since the epoch
    public long launchTime;
    // How long the app stayed in front, in milliseconds (0 until the app is left)
    public long runTime;
    // Day of the launch, as the service writes it
    public String date;

    public UsageEntry(String packageName, long launchTime, long runTime, String date) {
        this.packageName = packageName;
        this.launchTime = launchTime;
        this.runTime = runTime;
        this.date = date;
    }
}
