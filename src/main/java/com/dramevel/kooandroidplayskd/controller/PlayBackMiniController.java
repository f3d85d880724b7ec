/*
 * Inflates its layout into itself and sends user actions two ways. Seeking, play/pause and retry
 * go to the base class's OnVideoPlayerControllerListener. A tap on the whole view and the close
 * button go to the OnPlayBackMiniControllerListener. onStateChanged redraws the spinner, error
 * view and play label, then passes the prepared, playing, paused and completed states to the mini
 * listener. updateProgress draws the bar and time while the base class's timer runs.
 */
package com.dramevel.kooandroidplayskd.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dramevel.kooandroidplayskd.R;
import com.dramevel.kooandroidplayskd.constant.Constant;

/**
 * The in-class media controller: play/pause, a seek bar (per mille), the time and a close button,
 * shown to whoever may control the media (setShowView). It tells its owner when the media is
 * prepared, starts, pauses and stops (closed or played to the end), and when it is tapped.
 */
public class PlayBackMiniController extends VideoPlayerController implements View.OnClickListener {
    private final View bottomBar, loading;
    private final TextView playView, timeView, netSpeedView, errorView;
    private final SeekBar seekBar;
    private OnPlayBackMiniControllerListener onPlayBackMiniControllerListener;
    /**
     * Total length from setMax; read only by reset, which shows it as the right side of the time
     * text before any progress is read.
     */
    private long max;
    /**
     * Position over all clips as last read by updateProgress, zeroed by reset; getCurTime hands it
     * out.
     */
    private long curTime;
    private boolean showView = true;

    public interface OnPlayBackMiniControllerListener {
        void onStart();

        void onStop();

        void onClick();

        void onPrepare();

        void onPause();
    }

    public PlayBackMiniController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.video_mini_controller, this, true);
        bottomBar = findViewById(R.id.pm_bottom);
        loading = findViewById(R.id.pm_loading);
        playView = findViewById(R.id.pm_play);
        timeView = findViewById(R.id.pm_time);
        netSpeedView = findViewById(R.id.pm_net_speed);
        errorView = findViewById(R.id.pm_error);
        seekBar = findViewById(R.id.pm_seek);
        // The whole view and the play, error and close views share onClick, which tells them apart
        // by identity and id.
        for (View view : new View[]{this, playView, errorView, findViewById(R.id.pm_close)}) {
            view.setOnClickListener(this);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks once, when the finger lifts, with the bar's progress as it then stands,
                // not on each step while dragging.
                if (onVideoPlayerControllerListener != null) {
                    onVideoPlayerControllerListener.seekToForAll(seekBar.getProgress());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the controller's background and the close button go to the mini listener as
        // onClick and onStop; with no mini listener set they are dropped.
        if (v == this || id == R.id.pm_close) {
            if (onPlayBackMiniControllerListener != null) {
                if (v == this) {
                    onPlayBackMiniControllerListener.onClick();
                } else {
                    onPlayBackMiniControllerListener.onStop();
                }
            }
        } else if (onVideoPlayerControllerListener != null) {
            if (id == R.id.pm_play) {
                onVideoPlayerControllerListener.onRestartOrPause();
            } else {
                // The error view is the only other view with this listener, so reaching here means
                // a retry.
                onVideoPlayerControllerListener.onRetry();
            }
        }
    }

    public void setOnPlayBackMiniControllerListener(OnPlayBackMiniControllerListener listener) {
        this.onPlayBackMiniControllerListener = listener;
    }

    public void setShowView(boolean showView) {
        this.showView = showView;
        // GONE rather than INVISIBLE, so a hidden bar takes no room in the layout.
        bottomBar.setVisibility(showView ? VISIBLE : GONE);
    }

    public boolean isShowView() {
        return showView;
    }

    /** "audio" has no picture behind the controls: they get a plain background. */
    public void setMediaMode(String mediaMode) {
        setBackgroundColor("audio".equals(mediaMode) ? 0xFF303030 : 0);
    }

    public long getCurTime() {
        return curTime;
    }

    @Override
    public void setMax(long max) {
        this.max = max;
    }

    @Override
    public void reset() {
        super.reset();
        curTime = 0;
        // Clears the bar and shows zero against the total from setMax, e.g. a max of 125000 ms
        // gives 00:00/02:05.
        seekBar.setProgress(0);
        timeView.setText(formatTime(0) + "/" + formatTime(max));
        // Redraws spinner, error view and label for idle; idle is not one of the states passed to
        // the mini listener, so reset fires no callback.
        onStateChanged(Constant.STATE_IDLE);
    }

    @Override
    protected void updateProgress() {
        curTime = onMediaPlayerListener.getCurrentPositionOfAll();
        long total = onMediaPlayerListener.getDurationSum();
        if (total > 0) {
            // Per mille of the whole: 30000 ms into 120000 ms gives 30000 * 1000 / 120000 = 250. A
            // zero total skips the bar but the time text is still drawn.
            seekBar.setProgress((int) (curTime * 1000 / total));
            seekBar.setSecondaryProgress((int) (onMediaPlayerListener.getBufferPercentageOfAll() * 1000L / total));
        }
        timeView.setText(formatTime(curTime) + "/" + formatTime(total));
    }

    @Override
    protected void onStateChanged(int playState) {
        loading.setVisibility(isLoadingShown(playState) ? VISIBLE : GONE);
        errorView.setVisibility(playState == Constant.STATE_ERROR ? VISIBLE : GONE);
        // Preparing counts as going, so the button offers pause while the media is still loading.
        boolean going = playState == Constant.STATE_PLAYING || playState == Constant.STATE_BUFFERING_PLAYING
                || playState == Constant.STATE_PREPARING;
        playView.setText(going ? "暂停" : "播放");
        if (onPlayBackMiniControllerListener == null) {
            return;
        }
        if (playState == Constant.STATE_PREPARED) {
            onPlayBackMiniControllerListener.onPrepare();
        } else if (playState == Constant.STATE_PLAYING) {
            onPlayBackMiniControllerListener.onStart();
        } else if (playState == Constant.STATE_PAUSED) {
            onPlayBackMiniControllerListener.onPause();
        } else if (playState == Constant.STATE_COMPLETED) {
            // Draws the final position before onStop, since the base timer does not run in the
            // completed state.
            if (onMediaPlayerListener != null) {
                updateProgress();
            }
            onPlayBackMiniControllerListener.onStop();
        }
    }

    @Override
    public void updateNetSpeedProgress(String netSpeed) {
        netSpeedView.setText(netSpeed);
    }
}
