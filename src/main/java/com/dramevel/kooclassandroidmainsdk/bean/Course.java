package com.dramevel.kooclassandroidmainsdk.bean;

/**
 * A course: its id (the server's class_id), name and cover image url.
 */
public class Course {
    private String id;
    private String name;
    private String imgUrl;

    public Course(String id, String name, String imgUrl) {
        this.id = id;
        this.name = name;
        this.imgUrl = imgUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
