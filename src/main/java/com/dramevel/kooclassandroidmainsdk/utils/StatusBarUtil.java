package com.dramevel.kooclassandroidmainsdk.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

/**
 * Status bar helpers for the main screens: its colour, and content drawn under it.
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    /**
     * Lays the content out under the status bar (true) or below it (false).
     */
    public static void setImmersiveStatusBar(Activity activity, boolean immersive) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        int immersiveFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(immersive ? flags | immersiveFlags : flags & ~immersiveFlags);
    }
}
