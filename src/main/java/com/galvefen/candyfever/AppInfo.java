package com.galvefen.candyfever;

/**
 * One promoted app from the ad data. ReminderReceiver passes "" for the last four fields, which
 * this app never reads.
 */
public class AppInfo {
    String appName;
    String iconUrl;
    String bannerUrl;
    String pkgName;
    String appDesc;

    public AppInfo(String appName, String iconUrl, String bannerUrl, String pkgName, String appDesc,
                   String extra1, String extra2, String extra3, String extra4) {
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.bannerUrl = bannerUrl;
        this.pkgName = pkgName;
        this.appDesc = appDesc;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAppDesc() {
        return appDesc;
    }

}
