/*
 * Holds one class: the identity fields (id, names, image url, token) are fixed at construction,
 * while status, progress and totalSize change through setters as the download service and the list
 * apply new states. The same type is read from the database, kept by the service and shown by the
 * list.
 */
package com.xy.xydownloadviewsdk.bean;

/**
 * One downloaded (or downloading) class. status: 0 not downloading (new or paused), 1
 * downloading, 2 failed, 3 done, 4 waiting; progress and totalSize in bytes.
 */
public class ClassBean {
    /**
     * These values are stored in the STATUS column and used as indexes into the list's label
     * array, so they must stay 0 to 4.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNING = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_DONE = 3;
    public static final int STATUS_WAIT = 4;

    private String id;
    private String name;
    private String courseId;
    private String courseName;
    private String imgUrl;
    /**
     * Passed to the record query that finds the class's files when its download starts.
     */
    private String token;
    private int status;
    private long progress;
    /**
     * 0 until the record query reports the class's size.
     */
    private long totalSize;

    public ClassBean(String id, String name, String courseId, String courseName, String imgUrl, String token,
                     int status, long progress, long totalSize) {
        this.id = id;
        this.name = name;
        this.courseId = courseId;
        this.courseName = courseName;
        this.imgUrl = imgUrl;
        this.token = token;
        this.status = status;
        this.progress = progress;
        this.totalSize = totalSize;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getToken() {
        return token;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
