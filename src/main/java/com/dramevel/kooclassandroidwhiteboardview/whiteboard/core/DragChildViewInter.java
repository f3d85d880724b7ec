package com.dramevel.kooclassandroidwhiteboardview.whiteboard.core;

/**
 * A window's content that reports taps which draw nothing.
 */
public interface DragChildViewInter {
    void setViewClickListener(OnViewClickListener onViewClickListener);
}
