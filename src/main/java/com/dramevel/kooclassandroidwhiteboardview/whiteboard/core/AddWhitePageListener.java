/*
 * Reports how many white pages the main board has after adding one.
 */
package com.dramevel.kooclassandroidwhiteboardview.whiteboard.core;

public interface AddWhitePageListener {
    void whiteTotalPage(int count);
}
