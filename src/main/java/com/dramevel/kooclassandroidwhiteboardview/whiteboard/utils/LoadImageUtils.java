package com.dramevel.kooclassandroidwhiteboardview.whiteboard.utils;

import java.util.Locale;

/**
 * Page ids and page image urls. A document's BKFile names its pages with "xxxx" where the page id
 * goes: ".../xxxx.png" gives ".../0003.png" for page 3.
 */
public class LoadImageUtils {

    public static String getPageId(int page) {
        return String.format(Locale.US, "%04d", page);
    }

    public static String getPageNum(String bkFile, int page) {
        return bkFile == null ? "" : bkFile.replace("xxxx", getPageId(page));
    }
}
