package com.dramevel.kooandroidplayskd.bean;

/**
 * One playback line: its key, the title shown in the line list, its query URL, whether it is the
 * default line and whether it is the master line.
 */
public class PlayBackLineBean {
    private String key;
    private String title;
    private String queryUrl;
    private boolean isDefault;
    private boolean master;

    public PlayBackLineBean(String key, String title, String queryUrl, boolean isDefault) {
        this.key = key;
        this.title = title;
        this.queryUrl = queryUrl;
        this.isDefault = isDefault;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }
}
