package com.jqh.jmedia.laifeng.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the laifeng camera preview view (the camera is a device): while CameraLivingHelper
 * pushes video the view shows a solid placeholder colour; stop and release clear it. No name
 * overlay is drawn, so setShowName changes nothing.
 */
public class CameraLivingView extends SurfaceView {

    public CameraLivingView(Context context) {
        super(context);
    }

    public CameraLivingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowName(boolean showName) {
    }

    public void stop() {
        setBackground(null);
    }

    public void release() {
        stop();
    }
}
