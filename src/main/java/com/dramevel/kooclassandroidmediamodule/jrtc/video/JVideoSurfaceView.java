package com.dramevel.kooclassandroidmediamodule.jrtc.video;

import android.content.Context;

import org.webrtc.SurfaceViewRenderer;

/**
 * The engines' renderer view: a SurfaceView that draws the video track bound to it.
 */
public class JVideoSurfaceView extends SurfaceViewRenderer {

    public JVideoSurfaceView(Context context) {
        super(context);
    }

    /**
     * @param mirror flips the picture left to right (a front camera's preview)
     */
    public void initData(boolean mirror) {
        setMirror(mirror);
    }
}
