package com.dramevel.kooclassandroidmediamodule;

import android.content.Context;

public class Utils {

    /**
     * Pixels to dp on this screen, rounded.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
