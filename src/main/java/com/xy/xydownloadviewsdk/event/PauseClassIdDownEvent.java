package com.xy.xydownloadviewsdk.event;

/**
 * Asks the download service to pause a class's download (or take it out of the queue).
 */
public class PauseClassIdDownEvent {
    private final String classId;

    public PauseClassIdDownEvent(String classId) {
        this.classId = classId;
    }

    public String getClassId() {
        return classId;
    }
}
