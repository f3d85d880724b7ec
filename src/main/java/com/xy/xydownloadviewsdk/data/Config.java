package com.xy.xydownloadviewsdk.data;

/**
 * Where downloaded classes go: each class in filePath + classId, filePath ending with a separator
 * (set by the Application at start).
 */
public class Config {
    public static String filePath;
}
