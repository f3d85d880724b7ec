package com.dramevel.kooandroidplayskd.bean;

import java.io.Serializable;

/**
 * One clip of a recorded class: its URL (or local file), its duration in ms, whether it is
 * skipped and whether it is marked on the seek bar.
 */
public class VideoBean implements Serializable {
    private String id;
    private String name;
    private long duration;
    private String url;
    private boolean skip;
    private boolean mark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public boolean isMark() {
        return mark;
    }

    public void setMark(boolean mark) {
        this.mark = mark;
    }
}
