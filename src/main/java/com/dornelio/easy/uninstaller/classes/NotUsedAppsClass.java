package com.dornelio.easy.uninstaller.classes;

import android.graphics.drawable.Drawable;

// A user app not used for a long time, with its icon
public class NotUsedAppsClass extends AllUnUsedAppsClass {
    public Drawable app_icon;
}
