package com.velradex.visiting.card.maker.exitpage_new.model;

/**
 * One app shown on the exit page. The icon link and version number are only kept.
 */
public class AppAd {

    /**
     * Filled field by field through setters. A field never set stays null, or 0 for the version
     * number.
     */
    private String appName;
    private String iconLink;
    private String localIconPath;
    private String playStoreLink;
    private int versionNumber;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    /**
     * Null when no local icon was given.
     */
    public String getLocalIconPath() {
        return localIconPath;
    }

    public void setLocalIconPath(String localIconPath) {
        this.localIconPath = localIconPath;
    }

    /**
     * Null until setPlayStoreLink is called.
     */
    public String getPlayStoreLink() {
        return playStoreLink;
    }

    public void setPlayStoreLink(String playStoreLink) {
        this.playStoreLink = playStoreLink;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }
}
