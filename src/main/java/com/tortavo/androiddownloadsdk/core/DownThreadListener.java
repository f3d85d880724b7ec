package com.tortavo.androiddownloadsdk.core;

/**
 * What one DownLoadUtil reports for its file, on its own thread.
 */
public interface DownThreadListener {

    /** Bytes of this file on disk so far, the bytes it started with included. */
    void onProgress(long progress);

    void onPause();

    void onCancel();

    /** url is the string the DownLoadUtil was given. */
    void onFinished(String url, long singleFileSize);

    void onError(String url, Exception e, int errorCode);

    /** Bytes of this file already on disk when it starts (resumed from there). */
    void onStartSize(long progress);
}
