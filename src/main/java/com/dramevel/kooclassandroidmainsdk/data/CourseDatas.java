package com.dramevel.kooclassandroidmainsdk.data;

import com.dramevel.kooclassandroidmainsdk.bean.Course;

import java.util.HashMap;
import java.util.Map;

/**
 * The courses seen in the course list, by course id, so a session row can find its course's name
 * and cover (for a download).
 */
public class CourseDatas {
    private static final CourseDatas instance = new CourseDatas();
    private final Map<String, Course> courses = new HashMap<>();

    public static CourseDatas getInstance() {
        return instance;
    }

    public synchronized void addCourse(String classId, String className, String cover) {
        courses.put(classId, new Course(classId, className, cover));
    }

    /** Null when the course list has not shown that course. */
    public synchronized Course getCourse(String id) {
        return courses.get(id);
    }
}
