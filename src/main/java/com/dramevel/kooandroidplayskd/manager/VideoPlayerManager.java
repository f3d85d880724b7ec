/*
 * Holds one player at a time in a process-wide singleton; registering a different player releases
 * the previous one first.
 */
package com.dramevel.kooandroidplayskd.manager;

import com.dramevel.kooandroidplayskd.player.VideoPlayer;

/**
 * Keeps the player that started last, so a screen can release it when it leaves.
 */
public class VideoPlayerManager {
    private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();
    private VideoPlayer currentVideoPlayer;

    public static VideoPlayerManager instance() {
        return INSTANCE;
    }

    public void setCurrentVideoPlayer(VideoPlayer videoPlayer) {
        // Passing the current player again keeps it; only a new one releases the old.
        if (currentVideoPlayer != videoPlayer) {
            releaseVideoPlayer();
            currentVideoPlayer = videoPlayer;
        }
    }

    public void releaseVideoPlayer() {
        if (currentVideoPlayer != null) {
            currentVideoPlayer.releasePlayer();
            currentVideoPlayer = null;
        }
    }
}
