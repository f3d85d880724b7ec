package com.dramevel.kooandroidplayskd.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.dramevel.kooandroidplayskd.constant.Constant;
import com.dramevel.kooandroidplayskd.controller.listener.OnMediaPlayerListener;
import com.dramevel.kooandroidplayskd.controller.listener.OnVideoPlayerControllerListener;

/**
 * The view a VideoPlayer lays over its picture. The player tells it the play state; while playing
 * or buffering it refreshes the shown progress twice a second from its OnMediaPlayerListener, and
 * while buffering it asks for the network speed.
 */
public abstract class VideoPlayerController extends FrameLayout {
    protected OnMediaPlayerListener onMediaPlayerListener;
    protected OnVideoPlayerControllerListener onVideoPlayerControllerListener;
    protected int loadingType;
    protected int playState = Constant.STATE_IDLE;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (onMediaPlayerListener != null) {
                updateProgress();
            }
            if (isBuffering() && onVideoPlayerControllerListener != null) {
                onVideoPlayerControllerListener.onUpdateNetSpeedProgress();
            }
            handler.postDelayed(this, 500);
        }
    };

    public VideoPlayerController(Context context) {
        super(context);
    }

    public void setOnMediaPlayerListener(OnMediaPlayerListener onMediaPlayerListener) {
        this.onMediaPlayerListener = onMediaPlayerListener;
    }

    public void setOnVideoPlayerControllerListener(OnVideoPlayerControllerListener listener) {
        this.onVideoPlayerControllerListener = listener;
    }

    /** 1 shows a spinner with the network speed while loading; other types show none. */
    public void setLoadingType(int loadingType) {
        this.loadingType = loadingType;
    }

    public void onPlayStateChanged(int playState) {
        this.playState = playState;
        handler.removeCallbacks(tick);
        if (playState == Constant.STATE_PLAYING || isBuffering() || playState == Constant.STATE_PREPARING) {
            handler.post(tick);
        }
        onStateChanged(playState);
    }

    /** Back to the state before any playback: no progress, no timer. */
    public void reset() {
        handler.removeCallbacks(tick);
        playState = Constant.STATE_IDLE;
    }

    protected boolean isBuffering() {
        return playState == Constant.STATE_BUFFERING_PLAYING || playState == Constant.STATE_BUFFERING_PAUSED
                || playState == Constant.STATE_PREPARING;
    }

    protected boolean isLoadingShown(int state) {
        return loadingType == 1 && (state == Constant.STATE_PREPARING || state == Constant.STATE_BUFFERING_PLAYING
                || state == Constant.STATE_BUFFERING_PAUSED);
    }

    protected static String formatTime(long ms) {
        long s = Math.max(ms, 0) / 1000;
        return s >= 3600 ? String.format(java.util.Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(java.util.Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    protected abstract void onStateChanged(int playState);

    protected abstract void updateProgress();

    public abstract void updateNetSpeedProgress(String netSpeed);

    public abstract void setMax(long max);
}
