package com.dramevel.kooclassandroidcommonmodule.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's package name and version code.
 */
public class VersionUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** 0 when the package cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
