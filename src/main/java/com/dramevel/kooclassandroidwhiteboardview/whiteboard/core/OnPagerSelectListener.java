package com.dramevel.kooclassandroidwhiteboardview.whiteboard.core;

/**
 * A page came into view.
 */
public interface OnPagerSelectListener {
    void onPageSelect(String docId, String pageId);
}
