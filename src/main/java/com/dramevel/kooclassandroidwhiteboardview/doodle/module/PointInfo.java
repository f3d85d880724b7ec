package com.dramevel.kooclassandroidwhiteboardview.doodle.module;

/**
 * Where the laser pointer is on a page, in fractions of the page's width and height.
 */
public class PointInfo {
    private String docId;
    private String pagerId;
    private float x;
    private float y;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getPagerId() {
        return pagerId;
    }

    public void setPagerId(String pagerId) {
        this.pagerId = pagerId;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
