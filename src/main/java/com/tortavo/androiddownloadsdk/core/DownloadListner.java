package com.tortavo.androiddownloadsdk.core;

/**
 * What DownLoadManager reports for one id. Called on the download thread (onGetDownLoadKey and a
 * first onFinished also on the thread that called startDownload).
 */
public interface DownloadListner {

    /** Bytes downloaded during the last interval of DownLoadRate. */
    void onDownloadRate(String id, long rate);

    void onFinished(String id);

    /** Asked before each file; the answer's entries are appended to the file's url. */
    void onGetDownLoadKey(OnGetDownloadKey onGetDownloadKey);

    /** Bytes of the finished files plus bytes of the current file. */
    void onProgress(String id, long progress);

    void onPause(String id);

    void onCancel(String id);

    void onError(String url, Exception e, int errorCode);
}
