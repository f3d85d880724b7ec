package com.dramevel.kooclassandroidcommonmodule.utils.dimen;

import android.content.res.Resources;

/**
 * Screen size without a context, from the system's display metrics.
 */
public class DimenUtil {

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
