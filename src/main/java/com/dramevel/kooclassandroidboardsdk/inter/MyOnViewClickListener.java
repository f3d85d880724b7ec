package com.dramevel.kooclassandroidboardsdk.inter;

import android.view.View;

/**
 * A tap on a board window that drew nothing (with the board view), or the user began drawing.
 */
public interface MyOnViewClickListener {
    void onClick(View sdkView);

    void onDrawing();
}
