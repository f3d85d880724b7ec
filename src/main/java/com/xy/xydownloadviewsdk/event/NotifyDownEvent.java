package com.xy.xydownloadviewsdk.event;

/**
 * A class's new download state: its status (ClassBean's codes), bytes done and total, and the
 * bytes fetched in the last second while downloading.
 */
public class NotifyDownEvent {
    private final String classId;
    private final int status;
    private final long progress;
    private final long totalSize;
    private final long rate;

    public NotifyDownEvent(String classId, int status, long progress, long totalSize, long rate) {
        this.classId = classId;
        this.status = status;
        this.progress = progress;
        this.totalSize = totalSize;
        this.rate = rate;
    }

    public String getClassId() {
        return classId;
    }

    public int getStatus() {
        return status;
    }

    public long getProgress() {
        return progress;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getRate() {
        return rate;
    }
}
