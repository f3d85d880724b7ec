/*
 * Plays a class recording made of several clips in order as one continuous timeline, either
 * streamed or from downloaded files. Static launchers pack the options into an Intent. onCreate
 * builds the controller and player view, then initData reads the extras, asks for the resume time
 * and requests the play lines. The vodQuery callback hands the current line's clips to
 * initStartPlayData, which totals their durations and starts playback. The shared fields
 * videoBeans, mVideoIndex, mDurationSum and lastStartTs map a whole-timeline position to a clip
 * and an offset inside it, for seeking, progress reports and line switches. Progress is saved in
 * XYPreference under classId plus "_play_progress" on every seek and on destroy.
 */
package com.dramevel.kooandroidplayskd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidcommonmodule.ui.Floating.FloatingWidget;
import com.dramevel.kooclassandroidcommonmodule.ui.confirmdialogview.ConfirmBuilder;
import com.dramevel.kooclassandroidcommonmodule.ui.confirmdialogview.ConfirmDialog;
import com.dramevel.kooclassandroidcommonmodule.utils.BackgroundMonitor;
import com.dramevel.kooandroidplayskd.utils.TokenParse;
import com.dramevel.kooclassandroidcommonmodule.utils.file.FileUtil;
import com.dramevel.kooclassandroidcommonmodule.utils.net.NetWorkUtils2;
import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;
import com.dramevel.kooandroidplayskd.QXCPlayParams;
import com.dramevel.kooandroidplayskd.R;
import com.dramevel.kooandroidplayskd.api.ApiUtils;
import com.dramevel.kooandroidplayskd.bean.PlayBackLineBean;
import com.dramevel.kooandroidplayskd.bean.PlayBackLineManager;
import com.dramevel.kooandroidplayskd.bean.SourceBean;
import com.dramevel.kooandroidplayskd.bean.VideoBean;
import com.dramevel.kooandroidplayskd.constant.Constant;
import com.dramevel.kooandroidplayskd.controller.PlayBackController;
import com.dramevel.kooandroidplayskd.controller.listener.OnMediaPlayerListener;
import com.dramevel.kooandroidplayskd.controller.listener.OnPlayStatusListener;
import com.dramevel.kooandroidplayskd.controller.listener.OnSwitchLineListener;
import com.dramevel.kooandroidplayskd.controller.listener.OnVideoPlayerControllerListener;
import com.dramevel.kooandroidplayskd.dialog.VideoClarity;
import com.dramevel.kooandroidplayskd.manager.VideoPlayerManager;
import com.dramevel.kooandroidplayskd.player.VideoPlayer;
import com.dramevel.kooandroidplayskd.report.UserVodReport;
import com.dramevel.kooandroidplayskd.utils.Connection;
import com.dramevel.kooandroidplayskd.utils.VideoBeanUtils;
import com.dramevel.kooandroidplayskd.utils.VideoLogUtil;
import com.dramevel.kooandroidplayskd.utils.VideoPlayerUtils;
import com.dramevel.kooandroidplayskd.view.subsectionbar.SeekBarBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.qxcdanmaku.ijk.media.player.IMediaPlayer;

/**
 * 回放
 */

public class PlayBackActivity extends AppCompatActivity {
    public static final String TAG = "qxc-log PlayBack";

    /**
     * Intent extra keys shared by the launchers and initData. When QXCPARAMS is present, initData
     * reads everything from it through initParams and ignores the separate keys.
     */
    private static final String QXCPARAMS = "QXCPARAMS";
    private static final String VIDEOBEANS = "videobeans";
    private static final String CLASSID = "classid";
    private static final String PATH = "path";
    private static final String NAME = "name";
    private static final String TITLE = "title";
    private static final String TOKEN = "token";
    private static final String SOURCEBEANS = "sourceBeans";
    private static final String WATERMARKVAL = "watermarkval";
    private static final String PLAY_TYPE = "playtype";
    /**
     * Marked clip ranges drawn on the progress bar, in thousandths of the whole timeline;
     * initSeekBarBeans rebuilds it each time a clip list is loaded.
     */
    private List<SeekBarBean> seekBarBeans;

    public static final int PLAY_TYPE_LOCAL = 0; // 本地
    public static final int PLAY_TYPE_ONLINE = 1; // 在线
    private Context mContext;
    private VideoPlayer mVideoPlayer;
    private PlayBackController controller;
    private List<VideoBean> videoBeans;
    /**
     * Sum of the durations of the current line's clips. It is in the same units as the player
     * positions it is compared with and subtracted from in startSeek.
     */
    private long mDurationSum = 0;
    /**
     * Index of the clip loaded in the player. It is -1 before the first clip is set up and again
     * after a line switch, and getCurrentPositionOfAll then reports NO_READY.
     */
    private int mVideoIndex = -1;

    private String title = null;
    private String token = null;
    private String classId = null;
    private String path = null;
    private String name = null;

    private boolean isShowWaterFloat = true;
    private String waterMarkValue = null; // 悬浮窗需要固定值
    private int playType = PLAY_TYPE_ONLINE;
    /**
     * Appended to classId to build the preference key that stores resume progress.
     */
    private String KEY_PLAY_PRO = "_play_progress";
    private ConfirmDialog confirmNetPlayDialog;
    private Connection connection;
    /**
     * Main-thread handler for the delayed resume seek in startPlay and the delayed line switch
     * after a play error.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Resume point on the whole timeline; -1 means unknown. statusQuery sets it (seconds times
     * 1000), the saved preference is the fallback, and a line switch sets it to the current
     * progress.
     */
    private long lastStartTs = -1;
    private FloatingWidget floatingWidget;

    /**
     * Nothing in this class changes it, so the screen is locked to landscape, the full-screen
     * switch is hidden and onBack always asks before leaving.
     */
    private boolean isForceHor = true;
    private boolean isToastNetStatusInfo = false;
    private boolean isAllowMobileNetPlay = true;
    private UserVodReport userVodReport;
    private String waterMarkColor = "#40000000";
    /**
     * Suppresses the network toast for the first status report after the listener is registered;
     * netChangeEvent clears it after any report.
     */
    private boolean isFirstRecNet = true;
    /**
     * Set by the delayed task in startPlay; the next onPlaying then creates the network listener,
     * once playback has really begun.
     */
    private boolean isReadFirstPlay = false;
    private BackgroundMonitor backgroundMonitor;
    private boolean isBackgrounPlay = true; // 是否允许后台播放
    /**
     * Remembers that onPause paused the player because background play is off, so onResume
     * restarts it.
     */
    private boolean isResumePlay = false;
    private NetWorkUtils2 netWorkUtils;
    private PlayBackLineManager playBackLineManager;
    /**
     * Stays 0 unless .qxcconfig in the class folder holds a number under encryMapKey; it is handed
     * to the player before any local clip is set up.
     */
    private int encryKey = 0; // 本地播放的加密标识

    private String encryMapKey = "encrykey";

    /**
     * 在线播放
     *
     * @param context
     * @param token
     * @param name
     */
    public static void playOnLine(Context context, String token, String name) {
        Log.d(TAG, "playOnLine token = " + token);
        // Online play from a bare token and name; initData derives classId from the token.
        Intent intent = new Intent(context, PlayBackActivity.class);
        intent.putExtra(TOKEN, token);
        intent.putExtra(NAME, name);
        intent.putExtra(PLAY_TYPE, PLAY_TYPE_ONLINE);
        context.startActivity(intent);
    }

    public static void playOnLine(Context context,QXCPlayParams params) {
        // All options travel in one QXCPlayParams, which initParams reads back with
        // getSerializableExtra.
        Log.d(TAG, "playOnLine token = " + params.getToken());
        Intent intent = new Intent(context, PlayBackActivity.class);
        intent.putExtra(QXCPARAMS, params);
        intent.putExtra(PLAY_TYPE, PLAY_TYPE_ONLINE);
        context.startActivity(intent);
    }

    /**
     * 播放离线文件
     *
     * @param context
     * @param classId
     * @param path
     * @param waterMarkVal
     */
    public static void playLocalById(Context context, String classId, String path, String waterMarkVal) {
        // path is the download root; each clip and the .qxcconfig file live under path plus
        // classId.
        Log.d(TAG, "playLocal classId = " + classId + " path=" + path);
        Intent intent = new Intent(context, PlayBackActivity.class);
        intent.putExtra(CLASSID, classId);
        intent.putExtra(PATH, path);
        intent.putExtra(WATERMARKVAL, waterMarkVal);
        intent.putExtra(PLAY_TYPE, PLAY_TYPE_LOCAL);
        context.startActivity(intent);
    }

    /** A downloaded class, as the home lists open it: by class id, no watermark value. */
    public static void playLocal(Context context, String classId, String path) {
        playLocalById(context, classId, path, null);
    }

    public static void playLocal(Context context, String token, String path, String waterMarkVal) {
        // The class id comes from the token, but the token itself is not stored in the Intent, so
        // initData sees no token and skips statusQuery.
        String classId = TokenParse.getLiveId(token);
        Log.d(TAG, "playLocal classId = " + classId + " path=" + path);
        Intent intent = new Intent(context, PlayBackActivity.class);
        intent.putExtra(CLASSID, classId);
        intent.putExtra(PATH, path);
        intent.putExtra(WATERMARKVAL, waterMarkVal);
        intent.putExtra(PLAY_TYPE, PLAY_TYPE_LOCAL);
        context.startActivity(intent);
    }

    public static void playLocal(Context context, QXCPlayParams params) {
        // With these params, initData replaces the play id with the one parsed from the token
        // whenever the token is non-null.
        Log.d(TAG, "playLocal token = " + params.getToken());
        Intent intent = new Intent(context, PlayBackActivity.class);
        intent.putExtra(QXCPARAMS, params);
        intent.putExtra(PLAY_TYPE, PLAY_TYPE_LOCAL);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake for the whole life of the activity; onCompletion only clears the
        // controller's own keep-on flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play_back);
        if (isForceHor) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        backgroundMonitor = new BackgroundMonitor(this);
        // initPlayer must come before initData, which calls controller.setLocalPlay and sets the
        // key on mVideoPlayer, both created here.
        initPlayer();
        initData();
        // Built after initData because it needs the token read there.
        userVodReport = new UserVodReport(this, token);

        backgroundMonitor.setOnBackgroundMonitorCallback(new BackgroundMonitor.OnBackgroundMonitorCallback() {
            @Override
            public void onExit() {
                exit();
            }
        });

        userVodReport.setOnUserVodReportListener(new UserVodReport.OnUserVodReportListener() {
            // Fraction of the timeline watched, or -1 when there is no controller or the total is
            // 0. Example: 30000 of 120000 gives 0.25.
            @Override
            public float getVodPro() {
                if (controller == null) {
                    return -1;
                }
                long total = controller.getTotalProgress();
                long cur = controller.getCurProgress();
                if (total == 0) {
                    return -1;
                }
                return cur * 1.0f / total;
            }

            @Override
            public long getTs() {
                return controller.getCurProgress();
            }
        });
        userVodReport.start();
        // Runs last because the widget needs the controller and the watermark fields that initData
        // fills.
        initFloatWidget();
    }

    private void initParams() {
        // Called only when QXCPARAMS is present. Every field is overwritten from the params,
        // including the defaults set in the field declarations.
        QXCPlayParams params = (QXCPlayParams) getIntent().getSerializableExtra(QXCPARAMS);
        token = params.getToken();
        title = params.getTitle();
        name = params.getName();
        isShowWaterFloat = params.isShowWaterMark();
        waterMarkValue = params.getWaterMarkValue();
        path = params.getPath();
        // A trailing separator lets clip URLs and the config path be built by plain concatenation.
        path = FileUtil.addLastSeparator(path);
        classId = params.getPlayId();
        waterMarkColor = params.getWaterMarkColor();
        isToastNetStatusInfo = params.isToastNetStatusInfo();
        isAllowMobileNetPlay = params.isAllowMobileNetPlay();
        isBackgrounPlay = params.isBackgrounPlay();
    }

    private void initData() {
        mContext = getApplicationContext();
        // A missing play type counts as online.
        playType = getIntent().getIntExtra(PLAY_TYPE, PLAY_TYPE_ONLINE);
        if (playType == PLAY_TYPE_LOCAL) {
            controller.setLocalPlay(true);
            if (!getIntent().hasExtra(QXCPARAMS)) {
                classId = getIntent().getStringExtra(CLASSID);
                path = getIntent().getStringExtra(PATH);
                path = FileUtil.addLastSeparator(path);
                waterMarkValue = getIntent().getStringExtra(WATERMARKVAL);
            } else {
                initParams();
                // A local params object may carry no token; classId then keeps the params' play
                // id.
                if (token != null) {
                    classId = TokenParse.getLiveId(token);
                }
            }
            // May still be null here; the vodQuery callback falls back to VideoBeanUtils.title.
            controller.setTitle(title);
        } else {
            controller.setLocalPlay(false);
            if (!getIntent().hasExtra(QXCPARAMS)) {
                token = getIntent().getStringExtra(TOKEN);
                name = getIntent().getStringExtra(NAME);
                classId = TokenParse.getLiveId(token);
            } else {
                initParams();
                classId = TokenParse.getLiveId(token);
            }
        }

        if (token != null) {
            // The result is taken as a long count of seconds; 95 becomes 95000. It only sets the
            // resume point if it arrives before the delayed task in startPlay reads lastStartTs.
            ApiUtils.statusQuery(token, new ApiUtils.ApiUtilsListener() {
                @Override
                public void onSuccess(Object result) {
                    lastStartTs = ((long) result) * 1000;
                }

                @Override
                public void onError(int errorcode, String errorMessage) {
                    // On failure the saved progress is used; an empty value leaves lastStartTs at
                    // -1, and the delayed start task then checks the preference again.
                    String cacheLastTs = XYPreference.getCustomAppProfile(classId + KEY_PLAY_PRO);
                    if (cacheLastTs == null || "".equals(cacheLastTs)) {
                        return;
                    }
                    if (!TextUtils.isEmpty(cacheLastTs)) {
                        lastStartTs = Long.parseLong(cacheLastTs);
                    }
                }
            });
        }

        if (playType != PLAY_TYPE_LOCAL) {
            // Only online play opens a Connection. A repeated login shows a toast and finishes the
            // activity on the UI thread.
            connection = new Connection(name, token);
            connection.setOnConnectionListener(new Connection.OnConnectionListener() {
                @Override
                public void loginRepeat() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PlayBackActivity.this, "您已登录另外一台设备", Toast.LENGTH_SHORT).show();
                            exit();
                        }
                    });
                }
            });
            connection.connect();
        } else {
            // Local play reads the decryption key from the class folder and passes it to the
            // player before any clip is set up.
            initEncryKey(path);
            if (mVideoPlayer != null) {
                mVideoPlayer.setEncryKey(encryKey);
            }
        }

        // Playback starts from the vodQuery success callback, which local play calls at once: so
        // the local key above is read first.
        initPlayLine();
    }

    private void initPlayLine() {
        // A new manager for each query. The first argument to vodQuery is true for online play.
        playBackLineManager = new PlayBackLineManager();
        ApiUtils.vodQuery(!(playType == PLAY_TYPE_LOCAL), token, classId, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object result) {
                Map<String, Object> map = (Map<String, Object>) result;
                // The result map must hold the line list under "playLines" and the clips of the
                // current line under "videoBeans".
                List<PlayBackLineBean> lineBeanList = (List<PlayBackLineBean>) map.get("playLines");
                List<VideoBean> videoBeanList = (List<VideoBean>) map.get("videoBeans");
                // title 更新
                if (title == null) {
                    title = VideoBeanUtils.title;
                }
                controller.setTitle(title);
                playBackLineManager.setLineBeanList(lineBeanList);
                playBackLineManager.setVideoBeanDataList(videoBeanList);
                controller.initPlayLineListView(lineBeanList);
                List<VideoBean> videoBeans = playBackLineManager.getCurVideoBean();
                // false starts from the first clip; the resume seek follows from startPlay's
                // delayed task.
                initStartPlayData(videoBeans, false);
            }

            @Override
            public void onError(int errorcode, String errorMessage) {
                // On failure there is only a toast, and nothing plays.
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initStartPlayData(List<VideoBean> result, boolean isSwitchLine) {
        // The order matters: videoBeans is replaced first so that initVideoBean totals the new
        // durations and rewrites URLs before startPlay uses them.
        videoBeans = result;
        initVideoBean();
        startPlay(isSwitchLine);
    }

    private void exit() {
        PlayBackActivity.this.finish();
    }

    private void initPlayer() {
        controller = new PlayBackController(this);
        controller.setLoadingType(1);
        if (this.seekBarBeans != null) {
            controller.setSeekBarBeans(seekBarBeans);
        }
        // The second argument selects index 1 of getSpeedList, which is 1.0f.
        controller.setSpeedes(getSpeedList(), 1);
        controller.setOnVideoPlayerControllerListener(onVideoPlayerControllerListener);
        controller.setOnMediaPlayerListener(onMediaPlayerListener);
        mVideoPlayer = findViewById(R.id.main_video_player);
        mVideoPlayer.setPlayerType(111);
        controller.setShowSwitchFull(!isForceHor);
        // Orientation tracking stays off until onLocked unlocks it with setOpenOrientation(true).
        mVideoPlayer.setOpenOrientation(false);
        mVideoPlayer.switchToFullScreen();
        controller.setOnSwitchLineListener(new OnSwitchLineListener() {
            @Override
            public void lineSelectedClick(PlayBackLineBean lineBean) {
                if (lineBean == null) {
                    return;
                }
                // Resetting the index and keeping the current progress makes startPlay seek to the
                // same moment on the new line, and that seek loads the right clip.
                mVideoIndex = -1;
                lastStartTs = controller.getCurProgress();
                PlayBackActivity.this.initStartPlayData(playBackLineManager.getCurVideoBeanByKey(lineBean.getKey()), true);
            }

            @Override
            public void onPlayErrorToSwitch() {
                // After a 1 s delay the manager's next line is loaded at the current progress; a
                // null from switchToNext means there is nothing to switch to.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlayBackLineBean lineBean = playBackLineManager.switchToNext();
                        if (lineBean == null) {
                            return;
                        }
                        mVideoIndex = -1;
                        lastStartTs = controller.getCurProgress();
                        PlayBackActivity.this.initStartPlayData(playBackLineManager.getCurVideoBeanByKey(lineBean.getKey()), true);
                    }
                }, 1000);
            }
        });
        controller.setOnPlayStatusListener(new OnPlayStatusListener() {
            @Override
            public void onPlaying() {
                // Only the first onPlaying after the start task has set the flag creates the
                // network listener; the flag is then cleared.
                if (isReadFirstPlay) {
                    initNetWork();
                }
                isReadFirstPlay = false;
            }
        });
    }

    private void initVideoBean() {
        // Recomputed from zero for each clip list.
        mDurationSum = 0;
        if (videoBeans != null) {
            for (int i = 0; i < videoBeans.size(); i++) {
                mDurationSum += videoBeans.get(i).getDuration();
                if (playType == PLAY_TYPE_LOCAL) {
                    VideoBean bean = videoBeans.get(i);
                    // Local URLs become path + classId + "/" + the file name. Example:
                    // "/sdcard/dl/", "42" and "a.mp4" give "/sdcard/dl/42/a.mp4".
                    bean.setUrl(path + classId + "/" + bean.getUrl());
                }
            }
            initSeekBarBeans();
        }
    }

    public void initSeekBarBeans() {
        seekBarBeans = new ArrayList<>();
        long startPer = 0;
        // startPer adds up the durations of earlier clips. Example: durations 60000, 30000
        // (marked) and 10000 give a sum of 100000, so the marked range runs from 600 to 900.
        for (int i = 0; i < videoBeans.size(); i++) {
            VideoBean videoBean = videoBeans.get(i);
            long duration = videoBean.getDuration();
            if (videoBean.isMark()) {
                // 区段在进度条上的千分比位置
                long leftPer = 1000 * startPer / mDurationSum;
                long rightPer = 1000 * duration / mDurationSum + leftPer;
                SeekBarBean seekBarBean = new SeekBarBean(getResources().getColor(R.color.red1), (int) leftPer, (int) rightPer);
                seekBarBeans.add(seekBarBean);
            }
            startPer += duration;
        }
        if (controller != null) {
            controller.setSeekBarBeans(seekBarBeans);
        }
    }

    public void startPlay(boolean isSwitchLine) {
        // A fresh start sets up clip 0. A line switch loads nothing here, because startSeek later
        // loads the clip holding lastStartTs.
        if (!isSwitchLine) {
            mVideoIndex = 0;
            if (videoBeans != null && videoBeans.size() > 0) {
                controller.setVideoBeans(videoBeans);
                mVideoPlayer.setUp(videoBeans.get(mVideoIndex).getUrl(), null);
            }
        } else {
            controller.cleanData();
        }

        controller.setLength(mDurationSum);
        // Length and maximum are the whole timeline, not the current clip.
        controller.setMax(mDurationSum);
        mVideoPlayer.setController(controller);

        mVideoPlayer.setOnVideoPlayerListener(onVideoPlayerListener);
        if (!isSwitchLine) {
            // The player is idle after setUp, so this starts it.
            onVideoPlayerControllerListener.onCenterStart();
        }
        // Delay before the resume seek: 1 ms for a line switch, 1000 ms for local play and 1200 ms
        // for online play.
        int time = 0;
        if (isSwitchLine) {
            time = 1;
        } else if (playType == PLAY_TYPE_LOCAL) {
            time = 1000;
        } else {
            time = 1200;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // -1 means no resume point has been set yet, so the saved progress for this
                // classId is read; with nothing saved the task sets isReadFirstPlay and returns.
                if (lastStartTs == -1) {
                    String cacheLastTs = XYPreference.getCustomAppProfile(classId + KEY_PLAY_PRO);
                    if (cacheLastTs == null || "".equals(cacheLastTs)) {
                        isReadFirstPlay = true;
                        return;
                    }
                    if (!TextUtils.isEmpty(cacheLastTs)) {
                        lastStartTs = Long.parseLong(cacheLastTs);
                    }
                }
                // A resume point of 0 starts from the beginning without a seek, but a line switch
                // has loaded no clip yet, so it seeks even to 0.
                if (lastStartTs > 0 || isSwitchLine) {
                    startSeek(lastStartTs);
                }
                // Either way, the next onPlaying call starts network monitoring.
                isReadFirstPlay = true;
            }
        }, time);
    }

    public List<Float> getSpeedList() {
        // Speed choices offered by the controller; setSpeedes in initPlayer selects index 1, which
        // is 1.0f.
        List<Float> speedes = new ArrayList<>();
        speedes.add(0.8f);
        speedes.add(1.0f);
        speedes.add(1.25f);
        speedes.add(1.5f);
        speedes.add(1.8f);
        speedes.add(2.0f);
        return speedes;
    }

    /**
     * Of these callbacks, only onCompletion does any work: it advances through the clip list.
     */
    public VideoPlayer.OnVideoPlayerListener onVideoPlayerListener = new VideoPlayer.OnVideoPlayerListener() {

        @Override
        public void onSeekComplete() {

        }

        @Override
        public void onMediaInfo(IMediaPlayer mp, int what, int info) {

        }

        @Override
        public void onError(int arg1, int arg2) {

        }

        @Override
        public void onCompletion(IMediaPlayer mp) {

            // After the last clip the controller is moved to the completed state, the screen may
            // sleep and the background monitor is told playback is no longer active.
            if (mVideoIndex == videoBeans.size() - 1) {
                controller.onPlayStateChanged(Constant.STATE_COMPLETED);
                VideoLogUtil.d("onCompletion ——> STATE_COMPLETED");
                controller.setKeepScreenOn(false);
                if (backgroundMonitor != null) {
                    backgroundMonitor.setActivity(false);
                }
            } else {
                // Moves to the next clip that is not marked skip. When none follows, playback is
                // completed as after the last clip.
                int index = VideoPlayerUtils.getNotSkipPosition(videoBeans, mVideoIndex);
                // Example: at clip 1 with clip 2 skipped, a returned 3 loads clip 3 at its start.
                if (index > mVideoIndex) {
                    mVideoIndex = index;
                    mVideoPlayer.switchSource(videoBeans.get(mVideoIndex).getUrl());
                } else {
                    controller.onPlayStateChanged(Constant.STATE_COMPLETED);
                    controller.setKeepScreenOn(false);
                    if (backgroundMonitor != null) {
                        backgroundMonitor.setActivity(false);
                    }
                }
            }
        }
    };

    /**
     * Gives the controller figures for the whole timeline rather than for the current clip.
     */
    OnMediaPlayerListener onMediaPlayerListener = new OnMediaPlayerListener() {
        @Override
        public long getDurationSum() {
            return mDurationSum;
        }

        @Override
        public long getCurrentPositionOfAll() {
            if (mVideoIndex == -1) {
                return Constant.NO_READY;
            }
            // Whole position = the player's position in the current clip + the durations of all
            // earlier clips. Example: durations 60000 and 40000, index 1, player at 5000 gives
            // 65000.
            long positions = 0;
            if (videoBeans != null && videoBeans.size() > 0) {
                positions += mVideoPlayer.getCurrentPosition();
                for (int i = 0; i < videoBeans.size(); i++) {
                    if (i < mVideoIndex) {
                        positions += videoBeans.get(i).getDuration();
                    }
                }
            }
            if (positions == 0) {
                KLog.d("position " + positions);
            }
            return positions;
        }

        @Override
        public int getBufferPercentage() {
            return mVideoPlayer.getBufferPercentage();
        }

        @Override
        public int getBufferPercentageOfAll() {
            // Returns a buffered position in time units, not a percentage. A clip buffered 94% or
            // more counts as full. Example: 50% of a 40000 clip after a 60000 clip gives 80000.
            long positions = 0;
            if (videoBeans != null && videoBeans.size() > 0) {
                int p = mVideoPlayer.getBufferPercentage();
                if (p >= 94) {
                    p = 100;
                }
                positions += (int) ((double) p / 100 * mVideoPlayer.getDuration());
                for (int i = 0; i < videoBeans.size(); i++) {
                    if (i < mVideoIndex) {
                        positions += videoBeans.get(i).getDuration();
                    }
                }
                Log.i("main", "positions:" + positions);
            }
            return (int) positions;
        }

        @Override
        public int getPlayStatus() {
            return mVideoPlayer.getPlayStatus();
        }

        @Override
        public boolean isCanTouch() {
            // Touch is allowed only while the player is idle, in error, preparing or prepared.
            return mVideoPlayer.isIdle() || mVideoPlayer.isError() || mVideoPlayer.isPrepared() || mVideoPlayer.isPreparing();
        }

        @Override
        public boolean isPlaying() {
            // Paused and buffering states also count as playing for the controller.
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
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the exit dialog, which decides whether to leave; false is returned for every
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitConfirm();
        }
        return false;
    }

    public OnVideoPlayerControllerListener onVideoPlayerControllerListener = new OnVideoPlayerControllerListener() {
        @Override
        public void onCenterStart() {
            if (mVideoPlayer.isIdle()) {
                mVideoPlayer.start();
            } else {
                startOrPause();
            }
        }

        @Override
        public void onBack() {
            // Outside forced landscape, back first leaves full screen and asks about exiting only
            // from portrait.
            if (isForceHor) {
                exitConfirm();
            } else {
                if (mVideoPlayer.isFullScreen()) {
                    mVideoPlayer.switchPortraitScreen();
                } else {
                    exitConfirm();
                }
            }
        }

        @Override
        public void onRestartOrPause() {
            startOrPause();
        }

        @Override
        public void onRetry() {
            startOrPause();
        }

        @Override
        public void onHeadsetPlug(boolean isPlug) {
            // Unplugging pauses a playing video; plugging in resumes only a paused one.
            if (!isPlug && mVideoPlayer.isPlaying()) {
                mVideoPlayer.pause();
            } else if (isPlug && mVideoPlayer.isPaused()) {
                mVideoPlayer.restart();
            }
        }

        @Override
        public void seekToForAll(int progress) {
            // progress is in thousandths of the timeline and the multiplication is done in long.
            // Example: sum 100000 and progress 250 seek to 25000.
            if (mVideoPlayer.isBufferingPaused() || mVideoPlayer.isPaused()) {
                mVideoPlayer.restart();
            }
            seekToForAll(mDurationSum * progress / 1000);
        }

        @Override
        public void seekToForAll(long position) {
            startSeek(position);
        }

        @Override
        public void setSpeed(float speed) {
            mVideoPlayer.setSpeed(speed);
        }

        @Override
        public void setSource(SourceBean sourceBean, int pos) {
            Log.i("main", "url:" + sourceBean.getLine());
            // Replaces the player's source with the line's URL and reloads it.
            mVideoPlayer.setSource(sourceBean.getLine());
            mVideoPlayer.switchSource();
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
            // Full screen can be entered only from the normal or tiny-window state.
            return mVideoPlayer.isNormal() || mVideoPlayer.isTinyWindow();
        }

        @Override
        public void onAlarmAlert() {
            if (mVideoPlayer.isPlaying()) {
                mVideoPlayer.pause();
            }
        }

        @Override
        public void switchPlaySource(View view, int pos) {
            // Starts clip pos from its beginning; the index is stored first so that position math
            // uses the new clip.
            mVideoIndex = pos;
            mVideoPlayer.switchPlaySource(videoBeans.get(pos).getUrl());
            controller.setVideosIndex(pos);
        }

        @Override
        public void onNetworkCutting() {

        }

        @Override
        public void onUpdateNetSpeedProgress() {
            // The speed is divided by 1024 into whole kb for the label. Example: 204800 shows
            // "网速200kb". Values of 0 or less leave the label unchanged.
            long tcpSpeed = mVideoPlayer.getTcpSpeed();
            VideoLogUtil.i("获取网络加载速度++++++++" + tcpSpeed);
            if (tcpSpeed > 0) {
                int kb = (int) (tcpSpeed / 1024);
                String netSpeed = "网速" + kb + "kb";
                controller.updateNetSpeedProgress(netSpeed);
            }
        }

        @Override
        public void onLocked(boolean isLocked) {
            // A locked screen stops the player from following device orientation.
            mVideoPlayer.setOpenOrientation(!isLocked);
        }

        @Override
        public void onSwitchFull() {
            mVideoPlayer.updateSwitchFull();
        }

        @Override
        public void onShare() {

        }

        @Override
        public void checkoutClarity(VideoClarity videoClarity) {

        }
    };

    public void startSeek(long position) {
        if (position < 0 || position > mDurationSum) {
            VideoLogUtil.d("设置开始跳转播放位置不能小于0");
        }
        long clipPosition = position;
        // The requested position is saved as resume progress before it is mapped to a clip.
        XYPreference.addCustomAppProfile(classId + KEY_PLAY_PRO, position + "");
        int index = VideoPlayerUtils.getSeekedVideoIndex(videoBeans, position);
        VideoBean videoBean = videoBeans.get(index);
        // A position inside a skipped clip jumps to the start of the next playable clip, losing
        // the offset, or completes playback when none follows.
        if (videoBeans.get(index).isSkip()) {
            int nextIndex = VideoPlayerUtils.getNotSkipPosition(videoBeans, index);
            if (nextIndex > index) {
                mVideoIndex = nextIndex;
                mVideoPlayer.switchSource(videoBeans.get(mVideoIndex).getUrl());
            } else {
                controller.onPlayStateChanged(Constant.STATE_COMPLETED);
                VideoLogUtil.d("onCompletion ——> STATE_COMPLETED");
                controller.setKeepScreenOn(false);
            }
        } else {
            // Offset in clip = position minus the durations of earlier clips. Example: durations
            // 60000 and 40000 with position 75000 give clip 1 at 15000. The same clip seeks in
            // place; another clip is loaded at that offset.
            if (index == mVideoIndex) {
                for (int i = 0; i < mVideoIndex; i++) {
                    clipPosition -= videoBeans.get(i).getDuration();
                }
                mVideoPlayer.seekTo(clipPosition);
            } else {
                mVideoIndex = index;
                for (int i = 0; i < mVideoIndex; i++) {
                    clipPosition -= videoBeans.get(i).getDuration();
                }
                mVideoPlayer.switchPlaySource(videoBean.getUrl(), clipPosition);
            }
        }
    }

    private void startOrPause() {
        // Online play with no connection and nothing playing only shows a toast. Otherwise a
        // playing or buffering player pauses, and a paused, buffering-paused, completed or failed
        // player restarts.
        if (!VideoPlayerUtils.isConnected(mContext) && playType != PLAY_TYPE_LOCAL && !mVideoPlayer.isPlaying()) {
            Toast.makeText(mContext, "请检测是否有网络", Toast.LENGTH_SHORT).show();
        } else {
            if (mVideoPlayer.isPlaying() || mVideoPlayer.isBufferingPlaying()) {
                mVideoPlayer.pause();
            } else if (mVideoPlayer.isPaused() || mVideoPlayer.isBufferingPaused() || mVideoPlayer.isComplete() || mVideoPlayer.isError()) {
                reStart();
            }
        }
    }

    private void reStart() {
        // Within 1000 of the end, playback starts again from clip 0. Example: total 100000 and
        // current 99500 restart from the beginning.
        if (controller.getCurProgress() >= controller.getTotalProgress() - 1000) {
            mVideoIndex = 0;
            mVideoPlayer.setUp(videoBeans.get(mVideoIndex).getUrl(), null);
            mVideoPlayer.restart();
        } else {
            mVideoPlayer.restart();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the current progress so the next open of this classId resumes here, then releases
        // the player, the connection, the monitors and the report.
        XYPreference.addCustomAppProfile(classId + KEY_PLAY_PRO, controller.getCurProgress() + "");
        VideoPlayerManager.instance().releaseVideoPlayer();
        if (connection != null) {
            connection.close();
        }
        if (backgroundMonitor != null) {
            backgroundMonitor.destory();
        }
        if (userVodReport != null) {
            userVodReport.stop();
        }
        if (netWorkUtils != null) {
            netWorkUtils.unregisterReceiver();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (backgroundMonitor != null && mVideoPlayer != null) {
            // Tells the monitor the activity went to the background and whether it was playing.
            backgroundMonitor.setBackAndActivity(true, mVideoPlayer.isPlaying());
        }
        // When background play is off, a playing video is paused and isResumePlay is set so that
        // onResume restarts it.
        if (!isBackgrounPlay && mVideoPlayer.isPlaying()) {
            mVideoPlayer.pause();
            isResumePlay = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (backgroundMonitor != null && mVideoPlayer != null) {
            // Back in the foreground; the flag is cleared after any restart so that only one
            // resume happens.
            backgroundMonitor.setBackAndActivity(false, true);
        }
        if (isResumePlay) {
            mVideoPlayer.restart();
        }
        isResumePlay = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void exitConfirm() {
        // The left button ("取消") only closes the dialog; the right button ("确定") finishes the
        // activity.
        ConfirmBuilder builder = new ConfirmBuilder().setConfirmTitle("是否退出回放").setLeftViewText("取消").setRightViewText("确定");
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, builder);
        confirmDialog.setOnConfirmSelectListener(new ConfirmDialog.OnConfirmSelectListener() {
            @Override
            public void onLeftClick() {
                confirmDialog.dismiss();
            }

            @Override
            public void onRightClick() {
                PlayBackActivity.this.exit();
            }
        });
        confirmDialog.show();
    }

    private void initFloatWidget() {
        // The watermark text is waterMarkValue, or else the user id parsed from the token. When
        // neither is available, no widget is created.
        if (!isShowWaterFloat) {
            return;
        }
        String userId = this.waterMarkValue;
        if (userId == null) {
            userId = TokenParse.getUserId(token);
        }
        if (userId == null) {
            return;
        }
        floatingWidget = new FloatingWidget(this, controller, "", userId, waterMarkColor);
    }

    private void initNetWork() {
        // Created once, after the first real playback.
        if (netWorkUtils != null) {
            return;
        }
        netWorkUtils = new NetWorkUtils2(this);
        netWorkUtils.setOnNetWorkUtilsListener(new NetWorkUtils2.OnNetWorkUtilsListener() {
            @Override
            public void onNetChange(int netWrokStatus) {
                // Network changes do not matter for local files.
                if (playType == PLAY_TYPE_LOCAL) {
                    return;
                }
                netChangeEvent(netWrokStatus);
            }
        });
    }

    private void netChangeEvent(int netWrokStatus) {
        // Status 0 is mobile, 1 is Wi-Fi and -1 is no network, as the toasts show. The first
        // report shows no toast but still acts on the state.
        if (netWrokStatus == 0) {
            if (isToastNetStatusInfo && !isFirstRecNet) {
                Toast.makeText(mContext, "当前是移动网络", Toast.LENGTH_SHORT).show();
            }
            netToMobile();
        } else if (netWrokStatus == 1) {
            if (isToastNetStatusInfo && !isFirstRecNet) {
                Toast.makeText(mContext, "当前是WiFi网络", Toast.LENGTH_SHORT).show();
            }
            // On Wi-Fi, an open mobile-data prompt is closed and playback restarts.
            if (confirmNetPlayDialog != null && confirmNetPlayDialog.isShowing()) {
                confirmNetPlayDialog.dismiss();
                reStart();
            }
        } else if (netWrokStatus == -1) {
            if (isToastNetStatusInfo && !isFirstRecNet) {
                Toast.makeText(mContext, "当前无网络", Toast.LENGTH_SHORT).show();
            }
        }
        isFirstRecNet = false;
    }

    private void netToMobile() {
        // When mobile data is not allowed, active playback is paused and a prompt is shown. The
        // prompt is built once and reused: "允许" restarts, "退出" leaves.
        if (!isAllowMobileNetPlay) {
            if (mVideoPlayer.isPreparing() || mVideoPlayer.isPlaying() || mVideoPlayer.isBufferingPlaying()) {
                mVideoPlayer.pause();
            }
            if (confirmNetPlayDialog == null) {
                ConfirmBuilder builder = new ConfirmBuilder().setConfirmTitle("是否允许移动网络播放").setLeftViewText("允许").setRightViewText("退出");
                confirmNetPlayDialog = new ConfirmDialog(this, builder);
                confirmNetPlayDialog.setOnConfirmSelectListener(new ConfirmDialog.OnConfirmSelectListener() {
                    @Override
                    public void onLeftClick() {
                        confirmNetPlayDialog.dismiss();
                        reStart();
                    }

                    @Override
                    public void onRightClick() {
                        PlayBackActivity.this.exit();
                    }
                });
            }
            confirmNetPlayDialog.show();
        }
    }

    private void initEncryKey(String path) {
        // The file is expected to hold a serialized map whose encryMapKey value is an integer
        // string. A missing file, a different type or a non-number leaves encryKey unchanged,
        // because the catch swallows the cast and parse errors.
        String pathName = path + classId + File.separator + ".qxcconfig";
        Object object = FileUtil.readObjectFromFile(pathName);
        if (object == null) {
            return;
        }
        try {
            Map<String, String> keyMap = (Map<String, String>) object;
            if (keyMap.containsKey(encryMapKey)) {
                String key = keyMap.get(encryMapKey);
                encryKey = Integer.parseInt(key);
            }
        } catch (Exception e) {

        }
    }
}
