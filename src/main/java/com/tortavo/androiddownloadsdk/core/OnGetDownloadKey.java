package com.tortavo.androiddownloadsdk.core;

import java.util.Map;

/**
 * The answer to DownloadListner.onGetDownLoadKey: the key parameters for the next file's url. A
 * null map means the file is not started.
 */
public interface OnGetDownloadKey {
    void OnGetDownloadKeyResult(Map<String, String> map);
}
