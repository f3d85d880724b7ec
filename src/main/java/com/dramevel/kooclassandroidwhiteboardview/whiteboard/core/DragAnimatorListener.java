/*
 * Told when a window's animation ends and whether it is topmost.
 */
package com.dramevel.kooclassandroidwhiteboardview.whiteboard.core;

public interface DragAnimatorListener {
    void onAnimatorEnd(String tag, boolean isTop);
}
