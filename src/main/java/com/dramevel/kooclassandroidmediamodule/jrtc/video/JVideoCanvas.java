package com.dramevel.kooclassandroidmediamodule.jrtc.video;

import android.view.SurfaceView;

/**
 * Where one user's video is drawn: the renderer view, its render mode (2 = fit) and the user id.
 */
public class JVideoCanvas {
    public final SurfaceView view;
    public final int renderMode;
    public final String uid;

    public JVideoCanvas(SurfaceView view, int renderMode, String uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
