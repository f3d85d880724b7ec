package com.dramevel.kooandroidplayskd.constant;

/**
 * The player's states (VideoPlayer.getPlayStatus, the controllers' onPlayStateChanged), its
 * screen modes and the position reported before a clip is chosen.
 */
public class Constant {
    /** getCurrentPositionOfAll when no clip is selected. */
    public static final long NO_READY = -1;

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;

    public static final int MODE_NORMAL = 10;
    public static final int MODE_FULL_SCREEN = 11;
    public static final int MODE_TINY_WINDOW = 12;
}
