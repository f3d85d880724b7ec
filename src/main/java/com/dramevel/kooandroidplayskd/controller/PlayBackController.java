/*
 * The base VideoPlayerController calls updateProgress and onStateChanged, and through
 * onMediaPlayerListener this class reads positions across all clips. User actions go out through
 * onVideoPlayerControllerListener, and line choices and playback errors go out through
 * onSwitchLineListener. setMax must give the overall length before the seek bar or the time moves,
 * because both are computed as a share of it. setVideoBeans lets progress updates track which clip
 * is in use, and cleanData drops that list again before a line switch.
 */
package com.dramevel.kooandroidplayskd.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dramevel.kooandroidplayskd.R;
import com.dramevel.kooandroidplayskd.bean.PlayBackLineBean;
import com.dramevel.kooandroidplayskd.bean.VideoBean;
import com.dramevel.kooandroidplayskd.constant.Constant;
import com.dramevel.kooandroidplayskd.controller.listener.OnPlayStatusListener;
import com.dramevel.kooandroidplayskd.controller.listener.OnSwitchLineListener;
import com.dramevel.kooandroidplayskd.utils.VideoPlayerUtils;
import com.dramevel.kooandroidplayskd.view.subsectionbar.SeekBarBean;
import com.dramevel.kooandroidplayskd.view.subsectionbar.SubsectionSeekBar;

import java.util.List;

/**
 * The recorded-class controller: title and clip number, back, line list, speed, lock and full
 * screen on top; play/pause, a seek bar over all clips (per mille, marked clips in colour) and the
 * time below. A tap shows or hides the bars; a playback error asks for the next line.
 */
public class PlayBackController extends VideoPlayerController implements View.OnClickListener {
    private final View topBar, bottomBar, loading;
    private final TextView titleView, linesView, speedView, fullView, lockView, playView, timeView, netSpeedView, errorView;
    private final LinearLayout lineList;
    private final SubsectionSeekBar seekBar;
    private OnSwitchLineListener onSwitchLineListener;
    private OnPlayStatusListener onPlayStatusListener;
    /**
     * setSpeedes needs a non-null list and a valid index, because showSpeed reads the entry at
     * once.
     */
    private List<Float> speedes;
    private int speedIndex;
    /**
     * tracking is true while the user drags the seek bar, so updateProgress leaves the thumb and
     * the time alone.
     */
    private boolean localPlay, locked, tracking;
    /**
     * total is the overall length from setMax; while it is 0 the seek bar is never moved.
     * curProgress is the last position read and survives cleanData.
     */
    private long total, curProgress;
    private String title;
    private List<VideoBean> videoBeans;
    /**
     * 0-based index of the clip in use; the title shows it plus one.
     */
    private int videosIndex;

    public PlayBackController(Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.video_playback_controller, this, true);
        topBar = findViewById(R.id.pb_top);
        bottomBar = findViewById(R.id.pb_bottom);
        loading = findViewById(R.id.pb_loading);
        titleView = findViewById(R.id.pb_title);
        linesView = findViewById(R.id.pb_lines);
        speedView = findViewById(R.id.pb_speed);
        fullView = findViewById(R.id.pb_full);
        lockView = findViewById(R.id.pb_lock);
        playView = findViewById(R.id.pb_play);
        timeView = findViewById(R.id.pb_time);
        netSpeedView = findViewById(R.id.pb_net_speed);
        errorView = findViewById(R.id.pb_error);
        lineList = findViewById(R.id.pb_line_list);
        seekBar = findViewById(R.id.pb_seek);
        // One listener serves the background and seven child views; onClick tells the background
        // apart by identity and the children by id.
        for (View view : new View[]{this, findViewById(R.id.pb_back), linesView, speedView, fullView, lockView, playView, errorView}) {
            view.setOnClickListener(this);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // While dragging, the time shows the position the thumb would seek to: total
                    // 600000 at progress 250 gives 150000.
                    timeView.setText(formatTime(total * progress / 1000) + "/" + formatTime(total));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                if (onVideoPlayerControllerListener != null) {
                    // The listener receives the per-mille progress, not a time, and must map it
                    // onto all clips itself.
                    onVideoPlayerControllerListener.seekToForAll(seekBar.getProgress());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the background toggles both bars together and always closes the line list.
        // While locked, taps do nothing, so the bars stay hidden.
        if (v == this) {
            if (!locked) {
                int visibility = topBar.getVisibility() == VISIBLE ? GONE : VISIBLE;
                topBar.setVisibility(visibility);
                bottomBar.setVisibility(visibility);
                lineList.setVisibility(GONE);
            }
        } else if (id == R.id.pb_lock) {
            // Locking hides both bars and the line list; unlocking shows both bars again.
            locked = !locked;
            lockView.setText(locked ? "解锁" : "锁定");
            topBar.setVisibility(locked ? GONE : VISIBLE);
            bottomBar.setVisibility(locked ? GONE : VISIBLE);
            lineList.setVisibility(GONE);
            if (onVideoPlayerControllerListener != null) {
                onVideoPlayerControllerListener.onLocked(locked);
            }
        } else if (id == R.id.pb_lines) {
            lineList.setVisibility(lineList.getVisibility() == VISIBLE ? GONE : VISIBLE);
        } else if (id == R.id.pb_speed) {
            if (speedes != null && !speedes.isEmpty()) {
                // The speed cycles and wraps: with three speeds, index 2 goes back to 0.
                speedIndex = (speedIndex + 1) % speedes.size();
                showSpeed();
                if (onVideoPlayerControllerListener != null) {
                    onVideoPlayerControllerListener.setSpeed(speedes.get(speedIndex));
                }
            }
        } else if (onVideoPlayerControllerListener != null) {
            if (id == R.id.pb_back) {
                onVideoPlayerControllerListener.onBack();
            } else if (id == R.id.pb_play) {
                onVideoPlayerControllerListener.onRestartOrPause();
            } else if (id == R.id.pb_error) {
                onVideoPlayerControllerListener.onRetry();
            } else if (id == R.id.pb_full) {
                onVideoPlayerControllerListener.onSwitchFull();
            }
        }
    }

    public void setOnSwitchLineListener(OnSwitchLineListener onSwitchLineListener) {
        this.onSwitchLineListener = onSwitchLineListener;
    }

    public void setOnPlayStatusListener(OnPlayStatusListener onPlayStatusListener) {
        this.onPlayStatusListener = onPlayStatusListener;
    }

    public void setSeekBarBeans(List<SeekBarBean> seekBarBeans) {
        seekBar.setSeekBarBeans(seekBarBeans);
    }

    public void setSpeedes(List<Float> speedes, int defaultIndex) {
        this.speedes = speedes;
        this.speedIndex = defaultIndex;
        showSpeed();
    }

    private void showSpeed() {
        // Shows the float as Java prints it, so 1.5 reads "1.5X" and 1 reads "1.0X".
        speedView.setText(speedes.get(speedIndex) + "X");
    }

    public void setShowSwitchFull(boolean show) {
        fullView.setVisibility(show ? VISIBLE : GONE);
    }

    /** Local play has one line: no line list. */
    public void setLocalPlay(boolean localPlay) {
        this.localPlay = localPlay;
        linesView.setVisibility(localPlay ? GONE : VISIBLE);
    }

    public void setTitle(String title) {
        this.title = title;
        showTitle();
    }

    public void initPlayLineListView(List<PlayBackLineBean> lines) {
        // Old items are cleared first, so calling this again replaces the list. Each item closes
        // the list and passes on its own bean.
        lineList.removeAllViews();
        for (final PlayBackLineBean line : lines) {
            TextView item = new TextView(getContext());
            item.setText(line.getTitle());
            item.setTextColor(0xFFFFFFFF);
            item.setPadding(0, 16, 0, 16);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    lineList.setVisibility(GONE);
                    if (onSwitchLineListener != null) {
                        onSwitchLineListener.lineSelectedClick(line);
                    }
                }
            });
            lineList.addView(item);
        }
        // The line button shows only for network play with at least one line.
        linesView.setVisibility(localPlay || lines.isEmpty() ? GONE : VISIBLE);
    }

    public void setVideoBeans(List<VideoBean> videoBeans) {
        this.videoBeans = videoBeans;
        showTitle();
    }

    public void setVideosIndex(int videosIndex) {
        this.videosIndex = videosIndex;
        showTitle();
    }

    /** Before a line switch: the clip list and the shown progress go; the last position stays. */
    public void cleanData() {
        // With no clip list, the title drops its "i/n" suffix. updateProgress also stops changing
        // the clip index until setVideoBeans is called again.
        videoBeans = null;
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        showTitle();
    }

    private void showTitle() {
        String text = title == null ? "" : title;
        // The suffix shows only for more than one clip: title "A" at index 1 of 3 reads "A  2/3".
        if (videoBeans != null && videoBeans.size() > 1) {
            text += "  " + (videosIndex + 1) + "/" + videoBeans.size();
        }
        titleView.setText(text);
    }

    public long getTotalProgress() {
        return total;
    }

    public long getCurProgress() {
        return curProgress;
    }

    public void setLength(long length) {
        // Only the text uses this length; total, and with it the seek-bar maths, is still set only
        // by setMax.
        timeView.setText(formatTime(curProgress) + "/" + formatTime(length));
    }

    @Override
    public void setMax(long max) {
        total = max;
    }

    @Override
    protected void updateProgress() {
        long cur = onMediaPlayerListener.getCurrentPositionOfAll();
        // NO_READY means no clip is chosen, so nothing is redrawn and curProgress keeps its last
        // value.
        if (cur == Constant.NO_READY) {
            return;
        }
        curProgress = cur;
        if (videoBeans != null && !videoBeans.isEmpty()) {
            int index = VideoPlayerUtils.getSeekedVideoIndex(videoBeans, cur);
            // The title is refreshed only when the position has crossed into another clip.
            if (index != videosIndex) {
                setVideosIndex(index);
            }
        }
        if (total > 0 && !tracking) {
            // Progress is per mille of total in long arithmetic: cur 90000 with total 600000 gives
            // 150.
            seekBar.setProgress((int) (cur * 1000 / total));
            // The buffered value is scaled the same way; the 1000L keeps the product in long
            // before dividing.
            seekBar.setSecondaryProgress((int) (onMediaPlayerListener.getBufferPercentageOfAll() * 1000L / total));
            timeView.setText(formatTime(cur) + "/" + formatTime(total));
        }
    }

    @Override
    protected void onStateChanged(int playState) {
        loading.setVisibility(isLoadingShown(playState) ? VISIBLE : GONE);
        errorView.setVisibility(playState == Constant.STATE_ERROR ? VISIBLE : GONE);
        // Preparing also counts as running, so the button offers pause as soon as playback starts
        // loading.
        boolean going = playState == Constant.STATE_PLAYING || playState == Constant.STATE_BUFFERING_PLAYING
                || playState == Constant.STATE_PREPARING;
        playView.setText(going ? "暂停" : "播放");
        // Each state change fires at most one of these callbacks. An error asks the line listener
        // for the next line, and completion reads the position once more so the bar and time show
        // where playback ended.
        if (playState == Constant.STATE_PLAYING && onPlayStatusListener != null) {
            onPlayStatusListener.onPlaying();
        } else if (playState == Constant.STATE_ERROR && onSwitchLineListener != null) {
            onSwitchLineListener.onPlayErrorToSwitch();
        } else if (playState == Constant.STATE_COMPLETED && onMediaPlayerListener != null) {
            updateProgress();
        }
    }

    @Override
    public void updateNetSpeedProgress(String netSpeed) {
        // The net speed text is shown exactly as given.
        netSpeedView.setText(netSpeed);
    }
}
