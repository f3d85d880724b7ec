package com.tortavo.androiddownloadsdk.download;

import android.content.Context;

import com.tortavo.androiddownloadsdk.core.DownloadListner;

import java.util.List;

/**
 * What a DownLoadManager downloads: the urls of one id (in order), their total size, the folder
 * they go to (no trailing separator), the listener, the token the progress is reported with and
 * the rate interval in seconds.
 */
public class DownloadDataBuilder {
    public String filePath;
    public List<String> urlList;
    public String id;
    public long fileSize;
    public DownloadListner downloadListner;
    public Context context;
    public String token;
    public int intervalSec = 1;
}
