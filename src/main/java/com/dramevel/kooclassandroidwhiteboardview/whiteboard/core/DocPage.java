package com.dramevel.kooclassandroidwhiteboardview.whiteboard.core;

/**
 * A window that shows the pages of a document: by page id ("0001" is the first page) or, for a
 * document shown as one scrolling list, by the fraction of its scroll range.
 */
public interface DocPage {
    void showPage(String docId, String pageId);

    void showPage(String docId, float pos);

    void setOnPagerSelectListener(OnPagerSelectListener onPagerSelectListener);

    void setOnPagerNumListener(OnPagerNumListener onPagerNumListener);
}
