/*
 * Posted by the list to start or resume one class. DownService takes the names, image url and
 * token from it into a new bean, while progress and total size come from the stored row if there
 * is one. The token is passed to the record query that finds the class's files.
 */
package com.xy.xydownloadviewsdk.event;

/**
 * Asks the download service to download a class (or resume it), with the token its media query
 * takes.
 */
public class AddDownloadEvent {
    /**
     * Key matched against the running id, the waiting queue and the table's primary key.
     */
    private final String classId;
    private final String className;
    private final String courseId;
    private final String courseName;
    private final String imgUrl;
    private final String token;

    public AddDownloadEvent(String classId, String className, String courseId, String courseName, String imgUrl,
                            String token) {
        this.classId = classId;
        this.className = className;
        this.courseId = courseId;
        this.courseName = courseName;
        this.imgUrl = imgUrl;
        this.token = token;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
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
}
