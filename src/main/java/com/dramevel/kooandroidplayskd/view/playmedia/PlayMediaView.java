/*
 * Wraps a VideoPlayer and a PlayBackMiniController in a view that plays one video or audio URL on
 * commands carrying a timestamp, and reports start, pause and stop to an OnPlayMediaViewListener.
 * setPlayUrl loads the source, fixes the media type and total length, and resizes the view. start,
 * pause and stop then post their work to a main-thread Handler after a delay. The controller calls
 * back through three listeners wired in initEvent, which route UI actions to the player and read
 * position, buffer and volume from it. The isNeedPause flag links pause with the controller's
 * onStart callback, so a player that was not running is started at a position and then paused.
 */
package com.dramevel.kooandroidplayskd.view.playmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dramevel.kooandroidplayskd.R;
import com.dramevel.kooandroidplayskd.bean.SourceBean;
import com.dramevel.kooandroidplayskd.constant.Constant;
import com.dramevel.kooandroidplayskd.controller.PlayBackMiniController;
import com.dramevel.kooandroidplayskd.controller.listener.OnMediaPlayerListener;
import com.dramevel.kooandroidplayskd.controller.listener.OnVideoPlayerControllerListener;
import com.dramevel.kooandroidplayskd.dialog.VideoClarity;
import com.dramevel.kooandroidplayskd.manager.VideoPlayerManager;
import com.dramevel.kooandroidplayskd.player.VideoPlayer;
import com.dramevel.kooandroidplayskd.utils.DragUtils;
import com.dramevel.kooandroidplayskd.utils.VideoLogUtil;
import com.dramevel.kooandroidplayskd.utils.VideoPlayerUtils;
import com.dramevel.kooandroidplayskd.view.base.BaseLayout;
import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidcommonmodule.utils.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class PlayMediaView extends BaseLayout {

    private VideoPlayer mVideoPlayer;//播放器
    private PlayBackMiniController controller;
    /**
     * Bound to the main looper, so the delayed commands run on the UI thread whichever thread
     * calls start, pause or stop.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Zero means updateView uses its screen-based default for that side. Nonzero values are
     * applied directly as pixels.
     */
    private int w, h;//自定义宽高相对屏幕
    /**
     * Given in dp. A value of zero makes updateView center a video vertically instead of placing
     * it at this offset.
     */
    private int marginTop = 70;//顶部位置距离
    private DragUtils dragUtils;//拖动
    //播放总时长
    private long mDurationSum = 0;
    private OnPlayMediaViewListener onPlayMediaViewListener;
    //播放暂停标识
    private boolean isNeedPause = false;
    private String url = null;
    Map<String, String> headers = new HashMap<>();
    private long delayTime = 0;//延时
    private boolean isVideo = true;//类型
    /**
     * Total length passed with setPlayUrl. The controller's maximum, the duration it reads back
     * and the listener reports all use this value rather than the player's own duration.
     */
    private long totalTs = 0;

    public PlayMediaView(Context context) {
        super(context);
    }

    public PlayMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPlayMediaViewListener(OnPlayMediaViewListener onPlayMediaViewListener) {
        this.onPlayMediaViewListener = onPlayMediaViewListener;
    }

    @Override
    protected void initView() {

        mVideoPlayer = bindViewId(R.id.main_video_player);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_playmedia;
    }

    @Override
    protected void initData() {
        url = null;
        controller = new PlayBackMiniController(getContext());
        controller.setLoadingType(1);
        initEvent();
        mVideoPlayer.setController(controller);
        mVideoPlayer.setPlayerType(111);
        mVideoPlayer.setVolume(mVideoPlayer.getMaxVolume());
        controller.reset();
        // Dragging starts disabled; updateView turns it on only for audio.
        dragUtils = new DragUtils(this);//设置拖动
        dragUtils.setEnable(false);
        // The tap is forwarded without a null check, so the listener must be set before the view
        // can be tapped.
        dragUtils.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlayMediaViewListener.onClick();
            }
        });
    }

    /**
     * 设置开始宽高
     */
    public void setWH(int w, int h) {
        this.w = w;
        this.h = h;
    }

    /**
     * 设置开始距离
     */
    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * 设置资源
     *
     * @param url       资源地址
     * @param mediaType video audio
     * @param totalTs   总时长
     */
    public void setPlayUrl(String url, String mediaType, long totalTs) {
        // The one-argument overload installs headers and calls setUp. The type and length set
        // below then decide the layout in updateView.
        setPlayUrl(url);
        // Any type other than exactly "video" is treated as audio, and a null mediaType throws.
        this.isVideo = mediaType.equals("video");
        this.totalTs = totalTs;
        if (controller != null) {
            controller.setMax(totalTs);
        }
        // Must come after isVideo is set, because updateView picks the size, position, mode and
        // drag state from it.
        updateView();
    }

    public void setPlayUrl(String url) {
        // A fresh map on each call, so setUp receives only the header set here.
        headers = new HashMap<>();
        headers.put("user_agent", "android");
        this.url = url;
        mVideoPlayer.setUp(url, headers);
    }

    /**
     * 播放
     */
    public void start(final long playTs) {
        // The delay comes from the listener, which therefore must be set before start is called.
        // After the wait, a playing player only seeks, a paused one resumes then seeks, and any
        // other state starts at playTs.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                needShow();
                if (mVideoPlayer.isPlaying()) {
                    mVideoPlayer.seekTo(playTs);
                } else if (mVideoPlayer.isPaused()) {
                    mVideoPlayer.restart();
                    mVideoPlayer.seekTo(playTs);
                } else {
                    mVideoPlayer.start(playTs);
                }
                // Cancels a pause still pending from an earlier pause call, so onStart will not
                // pause this playback.
                isNeedPause = false;
            }
        }, onPlayMediaViewListener.delayTime());

    }

    /**
     * 暂停
     */
    public void pause(final long playTs) {
        // Waits until the player should have reached playTs, plus 400 ms. For example, playTs
        // 10000 with position 9000 gives 1400 ms, and a position already past playTs gives 400 ms.
        long delay = playTs - mVideoPlayer.getCurrentPosition();
        delay = delay <= 0 ? 0 : delay;
        delay = delay + 400;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                needShow();
                if (mVideoPlayer.isPlaying()) {
                    mVideoPlayer.pause();
                } else {
                    // When the player is not playing, it is started at playTs and marked so that
                    // the controller's onStart pauses it, leaving it paused at that position.
                    isNeedPause = true;
                    mVideoPlayer.start(playTs);
                }
            }
        }, delay);

    }

    /**
     * 停止
     */
    public void stop(long playTs) {
        // A start or pause still waiting is dropped, so it cannot play again after the stop.
        mainHandler.removeCallbacksAndMessages(null);
        // Teardown waits the same listener delay as start, then resets the controller, releases
        // the player, clears the pause flag and hides the view.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                controller.reset();
                mVideoPlayer.releasePlayer();
                isNeedPause = false;
                hiden();
            }
        }, onPlayMediaViewListener.delayTime());

    }

    /**
     * Called from initData before the controller is attached to the player, so every callback is
     * in place by the time the player can fire any.
     */
    private void initEvent() {
        controller.setOnPlayBackMiniControllerListener(new PlayBackMiniController.OnPlayBackMiniControllerListener() {
            @Override
            public void onStart() {
                KLog.d("PlayMediaView onStart " + mVideoPlayer.getCurrentPosition());
                if (isNeedPause) {
                    //pause click回来
                    long delay = isVideo ? 100 : 0;//视频延时100ms
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because a start call may have cleared the flag during
                            // the delay.
                            if (isNeedPause) {
                                mVideoPlayer.pause();
                                isNeedPause = false;
                            }
                        }
                    }, delay);

                }
            }

            @Override
            public void onStop() {
                KLog.d("PlayMediaView onStop " + controller.getCurTime());
                notifyStop();
            }

            @Override
            public void onClick() {
                if (onPlayMediaViewListener != null)
                    onPlayMediaViewListener.onClick();
            }

            @Override
            public void onPrepare() {
                // The player's duration stored here is replaced by totalTs the next time the
                // controller calls getDurationSum.
                mDurationSum = mVideoPlayer.getDuration();
            }

            @Override
            public void onPause() {

            }
        });

        controller.setOnVideoPlayerControllerListener(new OnVideoPlayerControllerListener() {

            @Override
            public void onCenterStart() {
                // Toggles by state: idle starts, playing or buffering-playing pauses, and paused
                // or buffering-paused resumes. Any other state does nothing and sends no
                // notification.
                if (mVideoPlayer.isIdle()) {
                    mVideoPlayer.start();
                    notifyStart();
                } else if (mVideoPlayer.isPlaying() || mVideoPlayer.isBufferingPlaying()) {
                    mVideoPlayer.pause();
                    notifyPause();
                } else if (mVideoPlayer.isPaused() || mVideoPlayer.isBufferingPaused()) {
                    mVideoPlayer.restart();
                    notifyStart();
                }
            }

            @Override
            public void onBack() {
                VideoPlayerManager.instance().releaseVideoPlayer();
            }

            @Override
            public void onRestartOrPause() {

                // Without a connection only a toast appears and the player state is left
                // unchanged.
                if (VideoPlayerUtils.isConnected(mContext)) {
                    if (mVideoPlayer.isPlaying() || mVideoPlayer.isBufferingPlaying()) {
                        mVideoPlayer.pause();
                        notifyPause();
                    } else if (mVideoPlayer.isPaused() || mVideoPlayer.isBufferingPaused()) {
                        mVideoPlayer.restart();
                        notifyStart();
                    } else {
                        mVideoPlayer.start();
                        notifyStart();
                    }
                } else {
                    Toast.makeText(mContext, "请检测是否有网络", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRetry() {
                if (VideoPlayerUtils.isConnected(mContext)) {
                    mVideoPlayer.restart();
                    notifyStart();
                } else {
                    Toast.makeText(mContext, "请检测是否有网络", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNetworkCutting() {
                // An idle player is paused; any other state puts the controller into its error
                // state.
                if (mVideoPlayer.isIdle()) {//未播放
                    mVideoPlayer.pause();
                } else {
                    controller.onPlayStateChanged(Constant.STATE_ERROR);
                }
            }

            @Override
            public void onHeadsetPlug(boolean isPlug) {
                // Unplugging pauses only a playing player, and plugging in resumes only a paused
                // one.
                if (!isPlug && mVideoPlayer.isPlaying()) {
                    mVideoPlayer.pause();
                } else if (isPlug && mVideoPlayer.isPaused()) {
                    mVideoPlayer.restart();
                }
            }

            @Override
            public void onAlarmAlert() {
                if (mVideoPlayer.isPlaying()) {
                    mVideoPlayer.pause();
                }
            }

            @Override
            public void seekToForAll(int progress) {
                // Here progress is in thousandths of the total. For example, 250 with a total of
                // 80000 ms seeks to 20000 ms; the product is computed in long because mDurationSum
                // is long.
                if (mVideoPlayer.isBufferingPaused() || mVideoPlayer.isPaused()) {
                    mVideoPlayer.restart();
                }
                seekToForAll(mDurationSum * progress / 1000);
            }

            @Override
            public void seekToForAll(long time) {
                // An out-of-range time is only logged; the restart and seek still go ahead with
                // the given value.
                if (time < 0 || time > mDurationSum) {
                    VideoLogUtil.d("设置开始跳转播放位置不能小于0");
                }
                mVideoPlayer.restart();
                mVideoPlayer.seekTo(time);
                notifyStart();
            }

            @Override
            public void setSpeed(float speed) {
                mVideoPlayer.setSpeed(speed);
            }

            @Override
            public void switchPlaySource(View view, int position) {
            }

            @Override
            public void setSource(SourceBean sourceBean, int position) {
                //切换源头
                Log.i("main", "url:" + sourceBean.getLine());
                mVideoPlayer.setSource(sourceBean.getLine());
                mVideoPlayer.switchSource();

            }

            @Override
            public void checkoutClarity(VideoClarity clarity) {
            }

            @Override
            public void onUpdateNetSpeedProgress() {
                long speed = mVideoPlayer.getTcpSpeed();
                VideoLogUtil.i("获取网络加载速度++++++++" + speed);
                if (speed > 0) {
                    // The value is divided by 1024 and truncated, so 5120 shows as 5. Zero or
                    // negative readings leave the display unchanged.
                    int speedKb = (int) (speed / 1024);
                    controller.updateNetSpeedProgress("网速" + speedKb + "kb");
                }
            }

            @Override
            public void setVolume(int volume) {
                mVideoPlayer.setVolume(volume);
            }

            @Override
            public void enterFullScreen() {
                mVideoPlayer.onOrientationLandscape();
                mVideoPlayer.enterFullScreen();
            }

            @Override
            public boolean exitFullScreen() {
                return mVideoPlayer.exitFullScreen();
            }

            @Override
            public boolean isFullScreen() {
                return mVideoPlayer.isFullScreen();
            }

            @Override
            public boolean isCanFullScreen() {
                // Full screen is offered only from the normal or tiny-window modes.
                return mVideoPlayer.isNormal() || mVideoPlayer.isTinyWindow();
            }

            @Override
            public void onShare() {

            }
        });

        controller.setOnMediaPlayerListener(new OnMediaPlayerListener() {
            @Override
            public long getDurationSum() {
                // Each call pushes totalTs to the controller and overwrites mDurationSum, so the
                // length given to setPlayUrl wins over the player's own duration.
                controller.setMax(totalTs);
                mDurationSum = totalTs;
                return mDurationSum;
            }

            @Override
            public long getCurrentPositionOfAll() {
                return mVideoPlayer.getCurrentPosition();
            }

            @Override
            public int getBufferPercentage() {
                return mVideoPlayer.getBufferPercentage();
            }

            @Override
            public int getBufferPercentageOfAll() {
                //缓存进度 = 总时长 * 缓存百分比
                return (int) (mVideoPlayer.getBufferPercentage() / 100.00 * mDurationSum);
            }

            @Override
            public int getPlayStatus() {
                return mVideoPlayer.getPlayStatus();
            }

            @Override
            public boolean isCanTouch() {
                return mVideoPlayer.isIdle() || mVideoPlayer.isError() || mVideoPlayer.isPrepared() || mVideoPlayer.isPreparing() || mVideoPlayer.isCompleted();
            }

            @Override
            public boolean isPlaying() {
                // Paused and buffering states also count, so a paused player reports true here.
                return mVideoPlayer.isPlaying() || mVideoPlayer.isPaused() || mVideoPlayer.isBufferingPlaying() || mVideoPlayer.isBufferingPaused();
            }

            @Override
            public int getVolume() {
                return mVideoPlayer.getVolume();
            }

            @Override
            public int getMaxVolume() {
                return mVideoPlayer.getMaxVolume();
            }
        });
    }

    public long getCurPostion() {
        return mVideoPlayer.getCurrentPosition();
    }

    public void setShowView(boolean isShow) {
        controller.setShowView(isShow);
    }

    /**
     * 开始回调
     */
    private void notifyStart() {
        // The reported time comes from the controller, not the player.
        if (onPlayMediaViewListener != null)
            onPlayMediaViewListener.onStart(url, getMediaType(), controller.getCurTime(), totalTs);
    }

    /**
     * 暂停回调
     */
    private void notifyPause() {
        if (onPlayMediaViewListener != null)
            onPlayMediaViewListener.onPause(url, getMediaType(), controller.getCurTime(), totalTs);
    }

    /**
     * 停止回调
     */
    private void notifyStop() {
        if (onPlayMediaViewListener != null)
            onPlayMediaViewListener.onStop(url, controller.getCurTime());
    }

    /**
     * 更新显示
     */
    private void updateView() {
        // The current layout params are cast to RelativeLayout.LayoutParams, so the view must
        // already have such params, which it has when it sits in a RelativeLayout, before
        // setPlayUrl runs.
        if (controller != null)
            controller.setMediaMode(getMediaType());
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        int screenHeight = DensityUtil.getScreenHeight(getContext());
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        if (isVideo) {
            mVideoPlayer.setMode(1);
            // Default video height is the screen height minus marginTop converted to pixels, and
            // default width is the screen width.
            layoutParams.height = h == 0 ? screenHeight - DensityUtil.dp2px(getContext(), marginTop) : h;
            layoutParams.width = w == 0 ? screenWidth : w;
            //margin top
            if (marginTop != 0) {
                // When marginTop is zero, the video is centered vertically using the height just
                // chosen.
                layoutParams.topMargin = DensityUtil.dp2px(getContext(), marginTop);
            } else {
                //默认居中
                layoutParams.topMargin = (screenHeight - layoutParams.height) / 2;
            }
            // Centers horizontally; a width equal to the screen gives a margin of 0.
            layoutParams.leftMargin = (screenWidth - layoutParams.width) / 2;
            if (dragUtils != null)
                dragUtils.setEnable(false);
        } else {
            mVideoPlayer.setMode(2);
            // Audio gets a fixed 300 by 85 dp box, placed 250 dp from the left and 180 dp from the
            // top, and can be dragged.
            layoutParams.height = DensityUtil.dp2px(getContext(), 85);
            layoutParams.width = DensityUtil.dp2px(getContext(), 300);
            layoutParams.topMargin = DensityUtil.dp2px(getContext(), 180);
            layoutParams.leftMargin = DensityUtil.dp2px(getContext(), 250);
            if (dragUtils != null)
                dragUtils.setEnable(true);
        }
        setLayoutParams(layoutParams);
    }

    private String getMediaType() {
        return isVideo ? "video" : "audio";
    }


    /**
     * The view is hidden only for audio while the controller's show flag is off; video and any
     * shown controller make it visible.
     */
    private void needShow() {
        if (controller.isShowView()) {
            setVisibility(VISIBLE);
        } else {
            if (isVideo) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        }
    }

    private void hiden() {
        // Called at the end of stop's delayed teardown.
        setVisibility(GONE);
    }

    /**
     * delayTime sets the wait used by start and stop. onStop carries only the URL and the
     * controller's current time.
     */
    public interface OnPlayMediaViewListener {
        void onStart(String url, String mediaType, long curTime, long totalTs);

        void onPause(String url, String mediaType, long curTime, long totalTs);

        void onStop(String url,  long curTime);

        void onClick();

        long delayTime();
    }
}
