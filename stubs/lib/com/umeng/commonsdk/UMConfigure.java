package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for UMeng's statistics set-up (an outside service): it records the settings and sends
 * nothing.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static boolean logEnabled;
    private static boolean initialized;

    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = context != null;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isInit() {
        return initialized;
    }
}
