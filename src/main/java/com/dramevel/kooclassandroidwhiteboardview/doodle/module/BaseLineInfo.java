/*
 * Holds a shape's identity, page, style and point list, and edits the points in place. getBounds
 * works out the box from the points on every call. offset moves every point, and scale pulls every
 * point toward or away from the box centre and multiplies the width.
 */
package com.dramevel.kooclassandroidwhiteboardview.doodle.module;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * One shape on one page. Points are fractions of the page's width and height (0..1), so a page
 * shows the same drawing at any size; the width is in pixels of a page 1000 pixels wide.
 */
public class BaseLineInfo {
    private String id;
    private String docId;
    private String pageid;
    private String operatorName;
    /**
     * Defaults to HAND_WRITE; DoodleData.add drops a shape of type DELETE instead of storing it.
     */
    private DrawType type = DrawType.HAND_WRITE;
    private int color;
    private float width;
    /**
     * Mutable and handed out by getPoints; callers add to it directly.
     */
    private List<PointF> points = new ArrayList<>();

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

    public String getPageid() {
        return pageid;
    }

    public void setPageid(String pageid) {
        this.pageid = pageid;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public DrawType getType() {
        return type;
    }

    public void setType(DrawType type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public List<PointF> getPoints() {
        return points;
    }

    public void setPoints(List<PointF> points) {
        this.points = points;
    }

    public RectF getBounds() {
        // With no points the result stays an empty rectangle at 0,0.
        RectF rect = new RectF();
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            if (i == 0) {
                // Starts from the first point rather than from 0,0, so the origin is not pulled
                // into the box.
                rect.set(p.x, p.y, p.x, p.y);
            } else {
                rect.union(p.x, p.y);
            }
        }
        return rect;
    }

    public void offset(float dx, float dy) {
        for (PointF p : points) {
            // Moves each PointF in place.
            p.offset(dx, dy);
        }
    }

    /**
     * Scales the shape about the centre of its bounds.
     */
    public void scale(float scale) {
        // Bounds are taken once before the loop, so every point scales about the same centre.
        RectF bounds = getBounds();
        for (PointF p : points) {
            // Example: centre 0.5, point 0.6 and scale 2 give 0.7.
            p.set(bounds.centerX() + (p.x - bounds.centerX()) * scale, bounds.centerY() + (p.y - bounds.centerY()) * scale);
        }
        // The width scales with the shape, e.g. 4 at scale 1.5 becomes 6.
        width *= scale;
    }
}
