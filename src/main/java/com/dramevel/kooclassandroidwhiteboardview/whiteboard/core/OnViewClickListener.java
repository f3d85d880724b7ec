/*
 * Told of a tap on a board window that drew nothing.
 */
package com.dramevel.kooclassandroidwhiteboardview.whiteboard.core;

public interface OnViewClickListener {
    void onClick();
}
