package com.dramevel.kooandroidplayskd.controller.listener;

/**
 * Told each time playback (re)starts playing.
 */
public interface OnPlayStatusListener {
    void onPlaying();
}
