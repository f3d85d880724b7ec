package com.dramevel.kooclassandroidmediamodule;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A video tile that fills its parent (a device's own camera); it is tapped, not dragged.
 */
public class BigRtcVideoPlayer extends RtcVideoPlayer {

    public BigRtcVideoPlayer(Context context) {
        super(context);
        setEnableDrag(false);
    }

    public void setViewSizeForFullWidth() {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
    }
}
