/*
 * Shows a short toast through the application context at a chosen gravity; both public methods go
 * through the one private show.
 */
package com.dramevel.kooclassandroidcommonmodule.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A short toast in the middle or at the top of the screen.
 */
public class ToastUtils {

    public static void showCenter(Context context, String text) {
        show(context, text, Gravity.CENTER);
    }

    public static void showTop(Context context, String text) {
        show(context, text, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    private static void show(Context context, String text, int gravity) {
        Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        // Only the centred toast has no offset; the top toast sits 100 pixels below the top edge,
        // so showTop gives a yOffset of 100.
        toast.setGravity(gravity, 0, gravity == Gravity.CENTER ? 0 : 100);
        toast.show();
    }
}
