package com.dramevel.kooclassandroidwhiteboardview.whiteboard.core;

/**
 * The user turned to page pageNum (1-based) or scrolled a document to a fraction of its range.
 */
public interface OnPagerNumListener {
    void onPageNum(String docId, int pageNum);

    void onScrollPercent(String docId, float percent);
}
