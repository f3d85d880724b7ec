/*
 * Android logging under one tag, gated by a static flag that setIsLog() switches for all three
 * levels at once.
 */
package com.dramevel.kooandroidplayskd.utils;

import android.util.Log;

public class VideoLogUtil {
    private static final String TAG = "YCVideoPlayer";
    /**
     * On by default.
     */
    private static boolean isLog = true;

    public static void setIsLog(boolean isLog) {
        VideoLogUtil.isLog = isLog;
    }

    public static void d(String message) {
        if (isLog) {
            Log.d(TAG, message);
        }
    }

    public static void i(String message) {
        if (isLog) {
            Log.i(TAG, message);
        }
    }

    public static void e(String message, Throwable throwable) {
        if (isLog) {
            android.util.Log.e(TAG, message, throwable);
        }
    }
}
