package com.xy.xydownloadviewsdk.event;

/**
 * How many classes are downloading or waiting; posted on request and whenever it may change.
 */
public class ReportDownCountEvent {
    private final int count;

    public ReportDownCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
