package com.dramevel.kooclassandroidwhiteboardview.whiteboard.core;

/**
 * A window dragged or resized by the user; the rectangle is in fractions of the window area.
 */
public interface DragFrameListener {
    void dragMovingStart(String tag, double x, double y, double w, double h);

    void dragMoving(String tag, double x, double y, double w, double h);

    void dragMoveEnd(String tag, double x, double y, double w, double h);
}
