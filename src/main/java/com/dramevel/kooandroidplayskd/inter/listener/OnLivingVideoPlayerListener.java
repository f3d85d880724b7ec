package com.dramevel.kooandroidplayskd.inter.listener;

/**
 * Events of a live stream player.
 */
public interface OnLivingVideoPlayerListener {
    void onPrepared();

    void onVideoSizeChanged(int width, int height);

    void onError(int what, int extra);

    void onFirstRender();

    /** true while the stream stalls for data, false when it flows again. */
    void onStuck(boolean isStuck);
}
