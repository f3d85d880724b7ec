package com.dramevel.kooclassandroidcommonmodule.log;

import android.util.Log;

/**
 * The program's debug log, under one tag.
 */
public class KLog {
    private static final String TAG = "KLog";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
