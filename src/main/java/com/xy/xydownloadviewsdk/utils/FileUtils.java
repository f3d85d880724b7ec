package com.xy.xydownloadviewsdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * The app's cache folder on external storage when it is mounted, else the internal one.
     */
    public static String getDiskCachePath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = context.getExternalCacheDir();
            if (dir != null) {
                return dir.getPath();
            }
        }
        return context.getCacheDir().getPath();
    }
}
