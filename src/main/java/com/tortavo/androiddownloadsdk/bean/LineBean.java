package com.tortavo.androiddownloadsdk.bean;

/**
 * One playback line of the vod query: its key, media type, whether it is the default line, and
 * its title.
 */
public class LineBean {
    private String line;
    private String type;
    private boolean isDefault;
    private String title;

    public LineBean(String line, String type, boolean isDefault, String title) {
        this.line = line;
        this.type = type;
        this.isDefault = isDefault;
        this.title = title;
    }

    public boolean isSelected() {
        return isDefault;
    }

    public boolean isMp4() {
        return "mp4".equalsIgnoreCase(type);
    }
}
