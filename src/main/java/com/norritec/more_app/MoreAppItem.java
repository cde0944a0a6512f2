package com.norritec.more_app;

/**
 * One row of the more-apps wall: icon, title, description, store link and package name.
 */
public class MoreAppItem {
    public int iconRes;
    public String title;
    public String description;
    public String url;
    public String packageName;

    public MoreAppItem(int iconRes, String title, String description, String url, String packageName) {
        this.iconRes = iconRes;
        this.title = title;
        this.description = description;
        this.url = url;
        this.packageName = packageName;
    }
}
