package com.dramevel.kooclassandroidwhiteboardview.doodle.module;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A change to the shape with id while it is drawn or edited, by type: 11 more points, 12 the
 * last points, 13 the laser pointer at points[0], 101 a move by dx, dy (fractions of the page),
 * 102 a scale by scale about the shape's centre.
 */
public class PostPointInfo {
    private String id;
    private String docId;
    private String pagerId;
    private int type;
    private List<PointF> points = new ArrayList<>();
    private float dx;
    private float dy;
    private float scale = 1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<PointF> getPoints() {
        return points;
    }

    public void setPoints(List<PointF> points) {
        this.points = points;
    }

    public float getDx() {
        return dx;
    }

    public void setDx(float dx) {
        this.dx = dx;
    }

    public float getDy() {
        return dy;
    }

    public void setDy(float dy) {
        this.dy = dy;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
