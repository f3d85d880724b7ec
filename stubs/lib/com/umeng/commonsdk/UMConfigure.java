package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for UMeng's statistics set-up (an outside service): it sends nothing.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
