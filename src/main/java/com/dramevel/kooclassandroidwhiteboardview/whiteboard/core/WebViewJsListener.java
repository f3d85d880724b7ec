package com.dramevel.kooclassandroidwhiteboardview.whiteboard.core;

/**
 * What the H5 courseware in a WebViewBoardView reports through its JavaScript bridge.
 */
public interface WebViewJsListener {
    void stepChange(String docId, String pageId, int step);

    void getPptviewSize(int w, int h);

    void getPptFrameSize(int w, int h);

    void presentationStateStart();

    void presentationStateStopped();

    void presentationStateSuspect();

    void curSlideIndex(int index, int total);

    void playbackComplete();

    void dom_cordinate_of_click(String docId, String pageId, double x, double y);

    void turnPage(int offset);
}
