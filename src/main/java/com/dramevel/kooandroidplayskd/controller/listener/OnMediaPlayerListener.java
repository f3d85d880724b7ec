package com.dramevel.kooandroidplayskd.controller.listener;

/**
 * What a controller asks its owner about the playback: positions over all clips, buffering, state
 * and volume.
 */
public interface OnMediaPlayerListener {
    long getDurationSum();

    long getCurrentPositionOfAll();

    int getBufferPercentage();

    int getBufferPercentageOfAll();

    int getPlayStatus();

    boolean isCanTouch();

    boolean isPlaying();

    int getVolume();

    int getMaxVolume();
}
