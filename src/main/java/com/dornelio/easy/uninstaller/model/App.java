package com.dornelio.easy.uninstaller.model;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class App implements Comparable<App> {
    public String label;
    public String packageName;
    // Resources of the app itself, so that its icon can be loaded by id
    public Resources appResources;
    public int iconResourceId;

    // Returns null when the icon can't be loaded; the adapters then show the launcher icon
    public Drawable getIcon() {
        try {
            return appResources.getDrawable(iconResourceId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int compareTo(App another) {
        return label.compareToIgnoreCase(another.label);
    }
}
