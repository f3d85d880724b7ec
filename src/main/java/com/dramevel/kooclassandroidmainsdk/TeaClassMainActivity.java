/*
 * Runs the live-class screen for the local user, who manages the room. It ties together a room
 * protocol connection, a media engine, a chat client, a board view, a screen recorder and a shared
 * media player. onCreate builds the recorder and then posts initView, initData and initEvent in
 * that order. initData starts connectRoom, which fetches server lines and builds
 * classProtoConnect. Its callbacks then drive users, media state, tile layout and shared playback,
 * and most of them hop to the UI thread before touching views. Video tiles are RtcVideoPlayer
 * children of mainRootView, placed either in a top strip or over the board as fractions of wbSize.
 * Local drags and server broadcasts both move tiles, and the new positions are sent back to the
 * server.
 */
package com.dramevel.kooclassandroidmainsdk;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dramevel.kooandroidplayskd.view.playmedia.PlayMediaView;
import com.dramevel.kooclassandroidboardsdk.KooClassBoardParams;
import com.dramevel.kooclassandroidboardsdk.OnDocListListener;
import com.dramevel.kooclassandroidboardsdk.TeaClassBoardSDKView;
import com.dramevel.kooclassandroidboardsdk.bean.WBSize;
import com.dramevel.kooclassandroidboardsdk.inter.MyOnViewClickListener;
import com.dramevel.kooclassandroidchatsdk.ChatClient;
import com.dramevel.kooclassandroidchatsdk.OnChatClientListener;
import com.dramevel.kooclassandroidclassproto.ClassProtoConnect;
import com.dramevel.kooclassandroidclassproto.ClassProtoConnectBuilder;
import com.dramevel.kooclassandroidclassproto.bean.TopUserVideoIndex;
import com.dramevel.kooclassandroidclassproto.bean.WbUserVideoPos;
import com.dramevel.kooclassandroidclassproto.inter.OnClassProtoMsgListener;
import com.dramevel.kooclassandroidcommonmodule.api.CommonApiUtils;
import com.dramevel.kooclassandroidcommonmodule.app.HostSetting;
import com.dramevel.kooclassandroidcommonmodule.barragemodule.Constant;
import com.dramevel.kooclassandroidcommonmodule.barragemodule.module.ChatMessageModle;
import com.dramevel.kooclassandroidcommonmodule.barragemodule.view.BarrageView;
import com.dramevel.kooclassandroidcommonmodule.chatmodule.InputEditView;
import com.dramevel.kooclassandroidcommonmodule.chatmodule.OnSendMsgListener;
import com.dramevel.kooclassandroidcommonmodule.lines.Line;
import com.dramevel.kooclassandroidcommonmodule.lines.LinesManager;
import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidcommonmodule.mic.HeadSetListener;
import com.dramevel.kooclassandroidcommonmodule.ui.ToastUtils;
import com.dramevel.kooclassandroidcommonmodule.ui.confirmdialogview.ConfirmBuilder;
import com.dramevel.kooclassandroidcommonmodule.ui.confirmdialogview.ConfirmDialog;
import com.dramevel.kooclassandroidcommonmodule.utils.TranslateAnimationUtil;
import com.dramevel.kooclassandroidcommonmodule.utils.VersionUtils;
import com.dramevel.kooclassandroidmainsdk.activity.AndroidBug5497Workaround;
import com.dramevel.kooclassandroidmainsdk.constant.MediaConstant;
import com.dramevel.kooclassandroidmainsdk.constant.RoomConstant;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.data.ApiUtils;
import com.dramevel.kooclassandroidmainsdk.sort.VideoPosComparable;
import com.dramevel.kooclassandroidmainsdk.user.UserBean;
import com.dramevel.kooclassandroidmainsdk.user.UserManager;
import com.dramevel.kooclassandroidmainsdk.utils.ToolUtils;
import com.dramevel.kooclassandroidmainsdk.utils.json.ChatJson;
import com.dramevel.kooclassandroidmainsdk.utils.speed.NedBadEvent;
import com.dramevel.kooclassandroidmainsdk.utils.speed.OnDelayLinstener;
import com.dramevel.kooclassandroidmainsdk.utils.speed.SpeedEvent;
import com.dramevel.kooclassandroidmainsdk.utils.speed.SpeedManager;
import com.dramevel.kooclassandroidmainsdk.view.ManagerView;
import com.dramevel.kooclassandroidmainsdk.view.RecordButton;
import com.dramevel.kooclassandroidmainsdk.view.TopBarView;
import com.dramevel.kooclassandroidmainsdk.view.UserSetView;
import com.dramevel.kooclassandroidmainsdk.view.docmanager.DocManagerView;
import com.dramevel.kooclassandroidmediamodule.RtcVideoPlayer;
import com.dramevel.kooclassandroidmediamodule.Utils;
import com.dramevel.kooclassandroidmediamodule.VideoEngineFactory;
import com.dramevel.kooclassandroidmediamodule.drag.DragFrameListener;
import com.dramevel.kooclassandroidmediamodule.inter.VideoEngine;
import com.dramevel.kooclassandroidmediamodule.inter.VideoHandler;
import com.dramevel.kooclassandroidmediamodule.utils.dimen.DimenUtil;
import com.dramevel.kooclassandroidnetlib.proto.IPPort;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.yrom.screenrecorder.recorder.RecorderManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import roomusermsg.Roomusermsg;

/**
 * Besides being the screen, the activity is the EasyPermissions callback target, so the result of
 * the camera, microphone and storage request comes back into connectRoom. Every child of
 * mainRootView is cast to RtcVideoPlayer throughout the class, so that container must hold nothing
 * else or those casts throw ClassCastException.
 */
public class TeaClassMainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    private static final String LOG_TAG = TeaClassMainActivity.class.getSimpleName();
    private int screenHeight, screenWidth;//屏幕宽和高
    private ChatClient chatClient;
    private KooClassParams kooClassParams;//课堂参数
    private VideoEngine videoEngine;//视频
    private UserManager userManager;
    /**
     * rtmpPush starts as a fixed address and is only passed to the recorder builder in onCreate.
     * generateStreamName later overwrites it with a generated stream name before each recording
     * starts.
     */
    private String params, userName, groupId, roomId, rtmpPush = HostSetting.url("rtmp://live.example/mediaserver/");
    /**
     * userId is parsed from the launch params. userProxyId starts as that number in text form, but
     * connectResult replaces it with the proxy id the room server assigns. Every later own-user
     * check compares against the replaced value.
     */
    private int userId = 0;
    private String userProxyId = "";//代理ID
    /**
     * linesManager holds room server lines, so initRoom connects to its current line and
     * onGetNewAddress moves to the next one. mgLinesManager holds media server lines and is
     * created only when joinMediaChannel has to fetch them.
     */
    private LinesManager linesManager, mgLinesManager;//线路管理器
    private InputEditView chatEditView;//聊天输入框
    private AppCompatImageView chatBtn;//聊天按钮
    private RelativeLayout mainRootView;//主容器
    private String channelId, mediaAddress;//频道id，mg服务器地址
    private static final int PERMISSION_REQ_ID = 22;//权限号
    private static final String[] REQUESTED_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private AudioManager audioManager = null;//音频管理器
    private PlayMediaView playMediaView;//媒体视频播放控制器
    /**
     * Starts as a fixed 1200 by 812 box at the origin. onCreate recomputes it from the screen, and
     * onWbSize replaces it whenever the board reports its size. All tile positions over the board
     * are stored and sent as fractions of this box.
     */
    WBSize wbSize = new WBSize(0, 0, 1200, 812);
    public ClassProtoConnect classProtoConnect;
    /**
     * While this is null, updateVideoViewTop lays out the top strip in child order. Once
     * sortTopVideoPos or the first server index list sets it, the strip follows this list's order.
     */
    private List<TopUserVideoIndex> topUserVideoIndexList = null;//顶部位置
    /**
     * Last full list of board positions from the server. onWbSize keeps it so tiles can be placed
     * again after the board size changes.
     */
    private List<WbUserVideoPos> wbUserVideoPosIndexList = null;//wb区域位置
    /**
     * Cached because a status list can arrive before the users it describes exist. userListNotify
     * replays it after adding users.
     */
    private List<Roomusermsg.UserStatusNotify.UserStatus> curUserStatusList;
    /**
     * Last media subscription notice. updateUserMedia replays it both when the notice arrives and
     * when the media engine finishes connecting.
     */
    private List<Roomusermsg.RoomMediaSubUserNotify.UserMediaInfo> needMediaList;
    private String streamName;
    private boolean isOpenChat = false;//是否开启聊天
    /**
     * Engine type handed to VideoEngineFactory. connectResult reassigns it before initMedia runs.
     * Type 0 also makes updateUserMedia add remote tiles and watch cameras, and makes initMedia
     * use the channelId param.
     */
    private int mediaType = 3;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean isOpenMedia = true;//是否开启媒体
    /**
     * Makes topUserVideosIndex apply only the first server order it receives. Later lists are
     * ignored, and local drags and sortTopVideoPos take over.
     */
    private boolean isFirstTopIndex = true;//是否第一次获取top位置
    private boolean isRecording = false;
    /**
     * Guards connectRoom, which is reached from initData, onPermissionsGranted and
     * onPermissionsDenied. The room must be initialised only once.
     */
    private boolean isInitRoom = false;

    private String customer = "koo";


    //顶部工具条
    private TopBarView topBarView;
    //弹幕View
    private BarrageView barrageView;
    private TeaClassBoardSDKView kooClassBoardSDKView;
    private RecorderManager recorderManager;
    private boolean isOpenDanMu = true;//是否开启弹幕
    private DocManagerView docListSelectorView;
    private UserSetView userSetView;
    private ManagerView managerView;
    private RecordButton recordBtn;
    private HeadSetListener headSetListener;
    private ConfirmDialog confirmDialog;

    /**
     * Media engine callbacks. They may arrive off the UI thread, so any view work is posted to the
     * main looper.
     */
    private final VideoHandler videoHandler = new VideoHandler() {
        @Override
        public void onUserOffline(String uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onConnectSuccess() {
            // Once the engine is connected, the local camera and microphone are opened according
            // to the own user's stored flags, where 1 means on. updateUserMedia then replays any
            // subscription notice that arrived before the engine was ready. Nothing happens if
            // connectResult has not added the own user yet.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    UserBean userBean = userManager.getUserBean(userProxyId);
                    if (userBean == null) {
                        return;
                    }
                    videoEngine.openLocalMedia(userBean.getVideo() == 1, userBean.getAudio() == 1);
                    updateUserMedia();
                }
            });
        }

        @Override
        public void onMediaSuccess(final String uid) {
            // When the own stream comes up, the server is told the current video and audio flags.
            // This call runs on the callback thread, before the UI work below.
            if (uid.equals(userProxyId)) {
                UserBean userBean = userManager.getUserBean(uid);
                if (userBean != null) {
                    classProtoConnect.userMediaStatusSet(uid, userBean.getVideo(), userBean.getAudio());
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Finds the tile for uid and refreshes its camera and mic icons.
                    // updateAllMicStatus then recomputes the all-mic toggle in the manager panel.
                    int childCount = mainRootView.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        RtcVideoPlayer rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
                        if (rtcVideoPlayer.getUid().equals(uid)) {
                            UserBean userBean = userManager.getUserBean(uid);
                            if (userBean != null) {
                                rtcVideoPlayer.updateMediaStatus(userBean.getVideo(), userBean.getAudio());
                            }
                            break;
                        }
                    }
                    updateAllMicStatus();
                }
            });
        }

        @Override
        public void onMediaFailure(String uid) {
            if (uid.equals(userProxyId)) {
                userManager.getUserBean(uid);
            }
        }

        @Override
        public void onConnectError(int code, String desc) {
        }

        @Override
        public void onUserOnLine(String uid) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window has no title and is fullscreen with the screen kept on. requestWindowFeature
        // has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//去除状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaclassmain);
        // Built here with the placeholder address. generateStreamName swaps in the real address
        // through setRtmptAddr before capture starts.
        recorderManager = new RecorderManager.RecordRtmpBuilder().with(this).rtmpAddress(rtmpPush).build();
        // Posted, so it runs after onCreate returns, on the same main thread. The order matters:
        // chatClient must exist before initData calls initChat. initData creates userManager,
        // which initEvent needs for its listener.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                chatClient = new ChatClient();
                initView();
                initData();
                initEvent();
                KLog.d("Version 2.0.0");
                initAudioManager();
                int screenWidth = DimenUtil.getScreenWidth(TeaClassMainActivity.this);
                // The board area sits below a 76 dp bar, keeps a 16:9 ratio and is centred
                // horizontally. At density 2 on a 2160 by 1080 screen: 76 dp is 152 px, so the
                // height is 1080 − 152 = 928. The width is (int)(928 × 16 / 9) = 1649, and startX
                // is (2160 − 1649) / 2 = 255.
                int wbHeight = DimenUtil.getScreenHeight(TeaClassMainActivity.this) - DimenUtil.dip2px(TeaClassMainActivity.this, 76.0F);
                int wbWidth = (int) (wbHeight * (16.0 / 9));
                int startX = (screenWidth - wbWidth) / 2;
                int startY = DimenUtil.dip2px(TeaClassMainActivity.this, 76.0F);
                wbSize.setX(startX);
                wbSize.setY(startY);
                wbSize.setH(wbHeight);
                wbSize.setW(wbWidth);

                // The same geometry is pushed to the board view, to the static horizontal offset
                // shared by all RtcVideoPlayer tiles, and to the media player size, so all three
                // line up with wbSize.
                kooClassBoardSDKView.setCenterW(wbWidth);
                RtcVideoPlayer.paddingX = startX;
                playMediaView.setWH(wbWidth, wbHeight);

            }
        });

        // While the soft keyboard is up, the chat input is hidden and the chat button shown, and
        // the reverse when it closes. Nothing changes while the emoji panel is open, so that panel
        // is not hidden when it takes focus from the keyboard.
        AndroidBug5497Workaround.assistActivity(this, new AndroidBug5497Workaround.OnAndroidBug5497WorkaroundListener() {
            @Override
            public void onKeyEditStatu(boolean show) {

                if (chatEditView != null && !chatEditView.isEmojShow()) {
                    chatEditView.setVisibility(show ? View.GONE : View.VISIBLE);
                    chatBtn.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * 初始化音频管理器
     */
    private void initAudioManager() {
        // Puts audio into communication mode on the speaker for two-way talk.
        // MODE_IN_COMMUNICATION exists only from Honeycomb on, so earlier versions fall back to
        // MODE_IN_CALL.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * 添加本地view
     */
    private void setupLocalVideo() {
        // The tile is added to mainRootView before it gets a surface. setZOrderMediaOverlay(true)
        // puts the local preview surface above the window's other media surfaces. Its icons start
        // from the manager panel's camera and mic toggles, and it is then laid out and made
        // draggable like remote tiles.
        RtcVideoPlayer rtcVideoPlayer = new RtcVideoPlayer(getBaseContext());
        mainRootView.addView(rtcVideoPlayer);

        SurfaceView surfaceView = videoEngine.createRendererView(getBaseContext());
        surfaceView.setZOrderMediaOverlay(true);
        rtcVideoPlayer.addSurfaceView(surfaceView);
        rtcVideoPlayer.setName(userName);
        rtcVideoPlayer.setUid(userProxyId);
        rtcVideoPlayer.updateMediaStatus(managerView.isOpenCamera() ? 1 : 0, managerView.isOpenMic() ? 1 : 0);
        videoEngine.setLocalSurface(surfaceView, userProxyId, true);
        updateVideoView();
        addVideMoveListener(rtcVideoPlayer);
        surfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Drag handling for one tile. Its top edge decides where it belongs: under 76 dp from the top
     * means the top strip, anything lower means the board.
     */
    private void addVideMoveListener(final RtcVideoPlayer rtcVideoPlayer) {
        rtcVideoPlayer.setDragFrameListener(new DragFrameListener() {
            @Override
            public void dragMoving(int top) {
                Log.d(LOG_TAG, "dragMoving top:" + top + "---" + Utils.px2dip(getBaseContext(), top));
                // At density 2, a top of 140 px is 70 dp, so the tile shrinks to strip size and is
                // marked top. A top of 200 px is 100 dp, so it grows to board size.
                if (Utils.px2dip(getBaseContext(), top) < 76) {
                    rtcVideoPlayer.setViewSizeNormal();
                    rtcVideoPlayer.setIsTop(true);
                } else {
                    rtcVideoPlayer.setViewSizeBig();
                    rtcVideoPlayer.setIsTop(false);
                }
                // The strip order is recomputed and sent on every move event, not only when the
                // drag ends. A tile over the board also reports its current fractional position
                // while moving.
                sortTopVideoPos();
                List<String> userIdList = new ArrayList<>();
                for (TopUserVideoIndex topUserVideoIndex : topUserVideoIndexList) {
                    userIdList.add(topUserVideoIndex.getUserId());
                }
                classProtoConnect.MgrTopPosMediaUserIndexRq(userIdList);
                if (!rtcVideoPlayer.isTop()) {
                    updateWBVideoToServer(rtcVideoPlayer);
                }
            }

            @Override
            public void dragMoveEnd(int top) {
                Log.d(LOG_TAG, "dragMoveEnd top:" + top + "---" + Utils.px2dip(getBaseContext(), top));
                if (Utils.px2dip(getBaseContext(), top) < 76) {
                    //拖动到了顶部
                    rtcVideoPlayer.setIsTop(true);
                } else {
                    rtcVideoPlayer.setIsTop(false);
                    updateWBVideoToServer(rtcVideoPlayer);
                }
                sortTopVideoPos();
                updateVideoView();

                // After the drop, updateVideoView snaps strip tiles into their slots, and the
                // final strip order is sent to the server.
                List<String> userIdList = new ArrayList<>();
                for (TopUserVideoIndex topUserVideoIndex : topUserVideoIndexList) {
                    userIdList.add(topUserVideoIndex.getUserId());
                }
                classProtoConnect.MgrTopPosMediaUserIndexRq(userIdList);
            }

            @Override
            public void dragDown() {
            }

            @Override
            public void onClick(String uid) {
                // Tapping one's own tile does nothing. Tapping any other tile toggles the user
                // panel: it closes if already open, otherwise it fills from that user's bean and
                // opens. An unknown user only gets a toast.
                if (uid.equals(userProxyId)) {
                    return;
                }


                if (userSetView.getVisibility() == View.VISIBLE) {
                    userSetView.setVisibility(View.GONE);
                } else {
                    //不是自己则显示设置窗口
                    UserBean userBean = userManager.getUserBean(uid);
                    if (userBean == null) {
                        showToast("该用户信息不存在");
                        return;
                    }
                    updateUserSetView(uid);

                    userSetView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 按位置重新计算顶部区域视频的顺序
     */
    private void sortTopVideoPos() {
        // Always replaced with a fresh list, so after the first call it is never null, even with
        // no tiles, and updateVideoViewTop stops using its local fallback. Indices run from 0 in
        // on-screen order given by VideoPosComparable. For example, three strip tiles give indices
        // 0, 1 and 2.
        topUserVideoIndexList = new ArrayList<>();
        List<RtcVideoPlayer> rtcVideoPlayers = new ArrayList<>();
        int childCount = mainRootView.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                RtcVideoPlayer rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
                if (rtcVideoPlayer != null) {
                    if (rtcVideoPlayer.isTop()) {
                        rtcVideoPlayers.add(rtcVideoPlayer);
                    }

                }
            }
            //按位置排序rtcplayers
            Collections.sort(rtcVideoPlayers, new VideoPosComparable());

            //重新给顶部区域赋值
            int index = 0;
            for (RtcVideoPlayer rtcVideoPlayer : rtcVideoPlayers) {
                TopUserVideoIndex topUserVideoIndex = new TopUserVideoIndex(rtcVideoPlayer.getUid(), index);
                topUserVideoIndexList.add(topUserVideoIndex);
                index++;
            }

        }


    }

    /**
     * Rebuilds the strip order from the current tiles and sends only the user ids. The server gets
     * the order from their position in the list.
     */
    private void updateTopVideoToServer() {
        sortTopVideoPos();
        List<String> userIdList = new ArrayList<>();
        for (TopUserVideoIndex topUserVideoIndex : topUserVideoIndexList) {
            userIdList.add(topUserVideoIndex.getUserId());
        }
        classProtoConnect.MgrTopPosMediaUserIndexRq(userIdList);
    }

    /**
     * Converts the tile's pixel box into fractions of wbSize. With wbSize at 255, 152, 1649 by 928
     * and a tile at 667, 384 of size 412 by 232: x is (667 − 255) / 1649 ≈ 0.25, y is (384 − 152)
     * / 928 = 0.25, w is 412 / 1649 ≈ 0.25, and h is 232 / 928 = 0.25.
     */
    private void updateWBVideoToServer(RtcVideoPlayer rtcVideoPlayer) {
        int startX = rtcVideoPlayer.getPosX();
        int startY = rtcVideoPlayer.getPosY();
        int w = rtcVideoPlayer.getPosW();
        int h = rtcVideoPlayer.getPosH();

        double per_startX = (startX - wbSize.getX()) * 1.0 / wbSize.getW();
        double per_startY = (startY - wbSize.getY()) * 1.0 / wbSize.getH();
        double per_h = h * 1.0 / wbSize.getH();
        double per_w = w * 1.0 / wbSize.getW();
        classProtoConnect.WbPosMediaUserRq(userProxyId, rtcVideoPlayer.getUid(), per_startX, per_startY, per_w, per_h);
        KLog.d("updateWBVideoToServer x=" + per_startX + " y=" + per_startY + " w=" + per_w + " h=" + per_h);
    }


    /**
     * 初始化界面
     */
    private void initView() {
        // The screen width cached here is the centre reference for the top strip layout in
        // updateVideoViewTop.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        kooClassBoardSDKView = findViewById(R.id.kooClassBoardSDKView);
        mainRootView = findViewById(R.id.main_root_view);
        topBarView = findViewById(R.id.topbarView);
        chatBtn = findViewById(R.id.chat_btn);
        chatBtn.setSelected(false);
        chatBtn.setVisibility(View.VISIBLE);
        chatEditView = findViewById(R.id.chatEdit_viwe);
        chatEditView.setVisibility(View.GONE);
        barrageView = findViewById(R.id.barrageView);
        docListSelectorView = findViewById(R.id.doclistselector_view);
        userSetView = findViewById(R.id.userset_view);
        userSetView.setVisibility(View.GONE);
        managerView = findViewById(R.id.manager_view);
        managerView.setVisibility(View.GONE);
        recordBtn = findViewById(R.id.record_btn);
        recordBtn.setSelected(false);
        topBarView.isShowManagerBtn();

        playMediaView = findViewById(R.id.main_play_media);
    }

    private void initEvent() {
        // Paired with the unregister in onDestroy. It enables the SpeedEvent and NedBadEvent
        // handlers below.
        EventBus.getDefault().register(this);

        playMediaView.setOnPlayMediaViewListener(new PlayMediaView.OnPlayMediaViewListener() {
            @Override
            public void onStart(String url, String type, long pos, long totalTs) {
                // The player reports milliseconds and the room protocol takes seconds. For
                // example, pos 65400 ms is sent as 65, because the division truncates. The
                // mediaPlay callbacks from the room multiply by 1000 going the other way.
                classProtoConnect.mediaPlayStart(url, type, pos / 1000L, totalTs / 1000L);
            }

            @Override
            public void onPause(String url, String type, long pos, long totalTs) {
                classProtoConnect.mediaPlayPause(url, pos / 1000L, type, totalTs / 1000L);
            }

            @Override
            public void onStop(String url, long pos) {
                classProtoConnect.mediaPlayStop(url, pos / 1000L);
                // The player is hidden and stopped on the main thread at its own current position
                // after the stop is sent to the room.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMediaView.setVisibility(View.GONE);
                        playMediaView.stop(playMediaView.getCurPostion());
                    }
                });
            }

            @Override
            public void onClick() {
                showAndHidenTool();
            }

            @Override
            public long delayTime() {
                return 0;
            }
        });

        docListSelectorView.setOnDocManagerViewListener(new DocManagerView.OnDocManagerViewListener() {
            @Override
            public void onOkBtnClick(final String fileID, final String fileName, final String docName) {
                // A null file id means nothing was chosen, so the request is dropped.
                if (fileID == null) {
                    return;
                }

                selectYunPanFile(fileID, fileName, docName);
            }

            @Override
            public void onMediaSelect(final String name, final String id, final int duration, final boolean isVideo) {
                // The chosen media id is first resolved to a URL through the API. Playback starts
                // only on success, and a failed lookup is silently ignored.
                ApiUtils.reqMediaUrl(id, new ApiUtils.ApiUtilsListener() {
                    @Override
                    public void onSuccess(Object o) {
                        String url = (String) o;
                        // duration is multiplied by 1000, in line with how mediaPlayStart scales
                        // totalTs, so setPlayUrl receives milliseconds.
                        startPlayMedia(url, isVideo ? "video" : "audio", duration * 1000);

                    }

                    @Override
                    public void onError(int code, String desc) {

                    }
                });

            }

        });

        recorderManager.setOnRecorderManagerListener(new RecorderManager.OnRecorderManagerListener() {
            @Override
            public void onRecordStart() {
                // Marks the record button selected and reports the current stream name to the
                // room. streamName was set by generateStreamName just before capture began.
                isRecording = true;
                recordBtn.setSelected(isRecording);
                if (isRecording) {
                    showToast("已开始录制屏幕");
                }

                classProtoConnect.startRecord(streamName);
            }

            @Override
            public void onRecordStop() {
            }

            @Override
            public void onStreamError() {
                // After a stream error, recording stops and restarts 100 ms later under a newly
                // generated stream name.
                recorderManager.stopScreenRecord();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        generateStreamName();
                        recorderManager.createScreenCapture();
                    }
                }, 100);

            }
        });

        // User bean changes refresh the user panel. The refresh is posted because the change may
        // be reported off the UI thread.
        userManager.setOnUserManagerListener(new UserManager.OnUserManagerListener() {
            @Override
            public void onUserUpdate(final String userId) {
                // The panel is refreshed only for the user it shows.
                if (!userId.equals(userSetView.getUserId())) {
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUserSetView(userId);
                    }
                });


            }
        });

        userSetView.setOnUserSetViewListener(new UserSetView.OnUserSetViewListener() {
            @Override
            public void onSendLikeClick(String userId) {
                classProtoConnect.sendLikeToUserRq(userId);
            }

            @Override
            public void onSwitchCameraButtonClick(String userId, boolean isCheck) {
                // A camera toggle sends the new camera state together with the panel's current mic
                // state, and a mic toggle does the reverse, because the request always carries
                // both flags.
                classProtoConnect.RoomUserMediaMgrRq(userProxyId, userId, userSetView.isOpenMic(), isCheck);
            }

            @Override
            public void onSwitchMicButtonClick(String userId, boolean isCheck) {
                classProtoConnect.RoomUserMediaMgrRq(userProxyId, userId, isCheck, userSetView.isOpenCamera());
            }

            @Override
            public void onUserInteractiveRqClick(String userId, boolean isCheck) {
                // Interactive and click rights are exclusive. Turning one on first revokes the
                // other, both locally and on the server, and only then sets the requested right.
                if (userSetView.isOpenUserClick()) {
                    //如果开启了点击权限则去掉点击权限
                    userManager.updateUserClickStatus(userId, false);
                    classProtoConnect.wbNotifyUserClickRq(userProxyId, userId, false);
                    userSetView.setOpenUserClick(false);
                }

                userManager.updateInteractiveStatus(userId, isCheck);
                classProtoConnect.wbNotifyUserInteractiveRq(userProxyId, userId, isCheck);
            }

            @Override
            public void onUserClickRqClick(String userId, boolean isCheck) {
                if (userSetView.isOpenInteractive()) {
                    userManager.updateInteractiveStatus(userId, false);
                    classProtoConnect.wbNotifyUserInteractiveRq(userProxyId, userId, false);
                    userSetView.setOpenInteractive(false);

                }
                userManager.updateUserClickStatus(userId, isCheck);
                classProtoConnect.wbNotifyUserClickRq(userProxyId, userId, isCheck);
            }

            @Override
            public void onUserKick(String userId) {
                classProtoConnect.kickoutUserRq(userProxyId, userId);
            }

            @Override
            public void onSwitchChat(String userId, boolean isCheck) {
                userManager.updateChatStatus(userId, isCheck);
                classProtoConnect.userChatMgr(userProxyId, userId, isCheck);
            }
        });

        managerView.setOnManagerViewListener(new ManagerView.OnManagerViewListener() {
            @Override
            public void onDocManagerButtonClick() {
                managerView.setVisibility(View.GONE);
                docListSelectorView.setVisibility(View.VISIBLE);
                docListSelectorView.loadData();
            }

            @Override
            public void onSwitchCameraButtonClick(boolean isCheck) {
                managerView.setVisibility(View.GONE);
                classProtoConnect.RoomUserMediaMgrRq(userProxyId, userProxyId, managerView.isOpenMic(), isCheck);

            }

            @Override
            public void onSwitchMicButtonClick(boolean isCheck) {
                managerView.setVisibility(View.GONE);
                classProtoConnect.RoomUserMediaMgrRq(userProxyId, userProxyId, isCheck, managerView.isOpenCamera());
            }

            @Override
            public void onSwitchToWbButtonClick() {
                managerView.setVisibility(View.GONE);
                kooClassBoardSDKView.switchToWB();
            }

            @Override
            public void onResetVideoButtonClick() {
                managerView.setVisibility(View.GONE);
                resetVideoPos();
            }

            @Override
            public void onSwitchChatClick(boolean isCheck) {
                classProtoConnect.chatAllMgr(isCheck);
            }

            @Override
            public void onSwitchDanmuClick(boolean isCheck) {
                // Clears the barrage on every toggle. With the flag off, incoming chat is no
                // longer shown in it.
                barrageView.clearBarrage();
                isOpenDanMu = isCheck;
            }

            @Override
            public void onSwitchAllMicClick(boolean isCheck) {
                // Only remote tiles whose mic state differs from the requested one get a request,
                // so users already in that state are not sent anything. The own tile is skipped.
                int childCount = mainRootView.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        RtcVideoPlayer rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);

                        if (userProxyId != null && !userProxyId.equals(rtcVideoPlayer.getUid())) {
                            if (isCheck != rtcVideoPlayer.isOpenMic()) {
                                classProtoConnect.RoomUserMediaMgrRq(userProxyId, rtcVideoPlayer.getUid(), isCheck, rtcVideoPlayer.isOpenCamera());
                            }

                        }
                    }
                }
            }

            @Override
            public void onLineSwitchClick() {
            }
        });
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while recording stops it; otherwise the teacher is asked whether to record
                // the screen, and the button is selected once recording starts.
                if (recordBtn.isSelected()) {
                    recordBtn.setSelected(false);
                    recorderManager.stopScreenRecord();
                } else {
                    showRecorDialog();

                }
            }
        });
        kooClassBoardSDKView.setMyOnViewClickListener(new MyOnViewClickListener() {
            @Override
            public void onClick(View view) {
                showAndHidenTool();
            }

            @Override
            public void onDrawing() {
                // Drawing on the board hides the top bar right away instead of toggling it.
                topBarView.directHiden();
            }
        });
        kooClassBoardSDKView.setOnDocListListener(new OnDocListListener() {
            @Override
            public void addDocItem(String id, String imgUrl, String name, String filePath, String thumbnail, boolean isCur) {
            }

            @Override
            public void updateDoc(String id, boolean isCur) {
            }
        });

        chatClient.setOnChatClientListener(new OnChatClientListener() {
            @Override
            public void onLoginRs(final String rsCode, final String rsDesc, String currentUserId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onChatMsg(String name, String msgContentJson, String userId, String type, String classId, String msgId) {
                // The message model is built on the callback thread, and only the barrage insert
                // runs on the UI thread.
                final ChatMessageModle chatMessageModle = new ChatMessageModle();
                chatMessageModle.setMsgStr(ChatJson.getChatContent(msgContentJson));
                chatMessageModle.setName(name);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Messages arriving while the barrage is off are dropped, not queued.
                        if (isOpenDanMu) {
                            barrageView.addBarrage(chatMessageModle, Constant.NORMAL_SHOW);
                        }
                    }
                });
            }

            @Override
            public void onError(final int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("获取聊天服务器失败");
                    }
                });
            }
        });

        topBarView.setOnTopBarListener(new TopBarView.OnTopBarListener() {
            @Override
            public void onDanmuClick(boolean isOpen) {
                barrageView.clearBarrage();
                isOpenDanMu = isOpen;
            }

            @Override
            public void lineSwitchClick() {
            }

            @Override
            public void onManagerClick() {
                managerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBackClick() {
                exit();
            }


        });

        String[] facePaths = {Constant.FACE_LIST};
        // Loads the emoji set into the chat input before it can be shown.
        chatEditView.initEmojData(this, facePaths);

        chatEditView.setOnSendMsgListener(new OnSendMsgListener() {
            @Override
            public void sendMessage(String msg) {
                // Sends as message type 1, then closes the input and brings the chat button back.
                chatEditView.regainView();
                chatClient.sendMsg(1, msg);
                chatBtn.setVisibility(View.VISIBLE);
                chatEditView.setVisibility(View.GONE);
            }

            @Override
            public void sendError(int type) {

            }
        });

        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selected chat button ignores taps, so the input cannot be opened while it is
                // selected.
                if (chatBtn.isSelected()) {
                    return;
                }

                chatEditView.setVisibility(View.VISIBLE);
                chatEditView.showKeyboard();
                chatBtn.setVisibility(View.GONE);
            }
        });

        kooClassBoardSDKView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the board toggles the top bar and closes any open chat input and
                // keyboard.
                showAndHidenTool();
                chatEditView.hideKeyboard();
                chatEditView.setVisibility(View.GONE);
                chatBtn.setVisibility(View.VISIBLE);
            }
        });

        kooClassBoardSDKView.setOnKooClassBoardSDKListener(new TeaClassBoardSDKView.OnKooClassBoardSDKListener() {
            @Override
            public void onEnterKooClassError(String errorCode, String errorMsg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onEnterKooClassSuccess() {
            }

            @Override
            public void onWBInited() {
                KLog.d("onWBInited...");
            }

            @Override
            public void onClick() {
                showAndHidenTool();
                chatEditView.hideKeyboard();
                chatEditView.setVisibility(View.GONE);
                chatBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onWbSize(float x, float y, int w, int h) {
                // A null wbSize skips the update. Otherwise it is rebuilt from the reported box,
                // but height and top are overridden. The top is 76 dp, and the height is the
                // screen height minus 86 dp. For example, at density 2 on a 1080 px screen that is
                // 1080 − 172 = 908 px. Every tile in the last server position list is then placed
                // again on the new box.
                if (wbSize == null) {
                    return;
                }
                wbSize = new WBSize();
                wbSize.setX((int) x);
                wbSize.setY((int) y);
                wbSize.setW(w);
                wbSize.setH(h);
                int wbHeight = DimenUtil.getScreenHeight(TeaClassMainActivity.this) - DimenUtil.dip2px(TeaClassMainActivity.this, 86.0F);
                int startY = DimenUtil.dip2px(TeaClassMainActivity.this, 76.0F);
                wbSize.setH(wbHeight);
                wbSize.setY(startY);
                if (wbUserVideoPosIndexList == null) {
                    return;
                }
                for (WbUserVideoPos wbUserVideoPos : wbUserVideoPosIndexList) {
                    RtcVideoPlayer rtcVideoPlayer = getRtcVideoPlayer(wbUserVideoPos.getUserId());
                    if (rtcVideoPlayer == null) {
                        continue;
                    }
                    rtcVideoPlayer.setIsTop(false);
                    // Inverse of updateWBVideoToServer. With x = 0.25 over a board at 255 that is
                    // 1649 wide, posX is 255 + (int)(0.25 × 1649) = 255 + 412 = 667.
                    int posX = wbSize.getX() + (int) (wbUserVideoPos.getX() * wbSize.getW());

                    int posY = wbSize.getY() + (int) (wbUserVideoPos.getY() * wbSize.getH());
                    int posW = (int) (wbUserVideoPos.getW() * wbSize.getW());
                    int posH = (int) (wbUserVideoPos.getH() * wbSize.getH());
                    rtcVideoPlayer.setPos(posX, posY, posW, posH);
                }
                updateVideoView();

            }
        });

    }

    private void initData() {
        userManager = new UserManager();
        LogcatHelper.getInstance(this).start();
        // The launch intent must carry a serialized KooClassParams under "KooClass". The lines
        // that follow read it without a null check, and userId must parse as an int.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            kooClassParams = (KooClassParams) extras.getSerializable("KooClass");

        KooClassBoardParams kooClassBoardParams = new KooClassBoardParams();
        kooClassBoardParams.classId = kooClassParams.classId;
        kooClassBoardParams.address = kooClassParams.address;
        kooClassBoardParams.params = kooClassParams.params;
        kooClassBoardParams.name = kooClassParams.userName;
        kooClassBoardParams.userId = kooClassParams.userId;
        kooClassBoardParams.proxy = Api.TEA_WB_SER_LIST_URL;

        params = kooClassParams.params;
        roomId = kooClassParams.classId;
        userId = Integer.parseInt(kooClassParams.userId);
        userName = kooClassParams.userName;
        // Provisional. connectResult replaces it with the server proxy id once the room answers.
        userProxyId = userId + "";
        groupId = ToolUtils.getGroupId(params);
        docListSelectorView.setGroupId(groupId);
        docListSelectorView.setToken(params);
        docListSelectorView.setTeacherId(kooClassBoardParams.userId);
        docListSelectorView.setVisibility(View.GONE);
        topBarView.setTitle(kooClassParams.title);
        // Board clicking starts disabled, and a later room request enables it.
        kooClassBoardSDKView.WbNotifyUserClickRq(false);
        // With all three permissions granted the room connects at once. Otherwise the system
        // request runs, and both the granted and denied callbacks go on to connectRoom.
        if (EasyPermissions.hasPermissions(this, REQUESTED_PERMISSIONS)) {
            connectRoom();
        } else {
            EasyPermissions.requestPermissions(this, "申请摄像头和麦克风", PERMISSION_REQ_ID, REQUESTED_PERMISSIONS);
        }
        kooClassBoardSDKView.initWB(kooClassBoardParams);



        initChat();
        headSetListener = new HeadSetListener();
        headSetListener.registerHeadsetPlugReceiver(this, null);

        startSpeedTest();
        // Scrolls the board toolbar three seconds after start-up, once the board has been
        // initialised just above.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                kooClassBoardSDKView.scrollToolBottom();
            }
        }, 3000L);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SpeedEvent(SpeedEvent speedEvent) {
        KLog.d("SpeedEvent:" + speedEvent.getDelay());
    }


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        connectRoom();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        showToast("权限已被拒绝");
        // A denial only shows a toast, and joining the room continues anyway.
        connectRoom();
    }


    private void connectRoom() {
        // The flag is set before the server list request, so a second call during the request also
        // returns early.
        if (isInitRoom) {
            return;
        }
        isInitRoom = true;
        CommonApiUtils.reqRoomServerList(Api.TEA_ROOM_SER_LIST_URL, new CommonApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object o) {
                linesManager = new LinesManager();
                // The listener hands back an Object, cast here to the list of room lines. initRoom
                // then connects to the line the manager picks.
                List<Line> lineList = (List<Line>) o;
                linesManager.setLineList(lineList);
                initRoom();
            }

            @Override
            public void onError(int errorCode, String msg) {
                showToast("获取房间地址失败 #" + errorCode);
                // Without a room server list the screen cannot work, so it exits.
                exit();
            }
        });
    }


    /**
     * 初始化媒体服务
     */
    private void initMedia() {
        // Type 0 joins the media channel named by the channelId param, and other types use the
        // params string itself. An engine failure is only printed, which leaves videoEngine set
        // but possibly unusable.
        if (mediaType == 0) {
            channelId = kooClassParams.channelId;
        } else {
            channelId = kooClassParams.params;
        }
        videoEngine = VideoEngineFactory.createVideoEngin(mediaType);
        try {
            videoEngine.create(this, videoHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initChat() {
        // The chat login reuses the numeric user id, name, customer tag and params token.
        chatClient.connect(userId + "", userName, customer, params, Api.getChatUrl());
    }

    private void initRoom() {
        // The connection starts on the current line of linesManager, and onGetNewAddress serves
        // the following lines when it needs another address.
        Line serLine = linesManager.getSerLine();
        classProtoConnect = ClassProtoConnectBuilder.newBuilder()
                .ip(serLine.getIp())
                .port(serLine.getPort())
                .devType("android|" + VersionUtils.getPackageName(this))
                .name(userName)
                .params(params)
                .slave(true)
                .srcType(1)
                .type(1)
                .userId(userId)
                .build();

        classProtoConnect.setOnClassProtoMsgListener(new OnClassProtoMsgListener() {

            // The proxy id is stored on the callback thread before anything is posted, so later
            // callbacks compare against it.
            @Override
            public void connectResult(final long result, long proxyuserid, String describe) {
                KLog.d("protoconnect->room connectResult= " + result + " proxyId=" + proxyuserid + " describe=" + describe);
                userProxyId = String.valueOf(proxyuserid);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // Each of the three refusal codes shows its own message and leaves. Any
                        // other result is treated as success.
                        if (result == RoomConstant.KICK) {
                            showToast(getString(R.string.login_limit));
                            exit();
                        } else if (result == RoomConstant.MORE_THAN_MAX_PEOPLE) {
                            showToast(getString(R.string.more_than_people));
                            exit();
                        } else if (result == RoomConstant.NO_POWER_ENTER) {
                            showToast(getString(R.string.no_power_enter));
                            exit();
                        } else {
                            // A successful connect starts from empty: any previous engine is
                            // destroyed and all tiles and users are cleared. The engine type is
                            // then chosen, with a result of 666 giving type 3 and any other
                            // success giving type 0. The engine is rebuilt, and the own user is
                            // added as type 0.
                            reSetData();
                            mediaType = result == 666 ? 3 : 0;
                            initMedia();
                            userManager.addUser(userProxyId, 0, userName, "android");
                        }
                    }
                });
            }

            @Override
            public void soureOpRs(long result) {
                KLog.d("classProtoConnect soureOpRs");
            }

            @Override
            public void userInNotify(long userId, int userType, final String userName) {
                KLog.d("classProtoConnect " + userId + " " + userName);
                // The user is added before the tile so addRemoteVideo can find the name. The like
                // count request is sent from the callback thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String uId = String.valueOf(userId);
                        userManager.addUser(uId, userType, userName, "android");
                        addRemoteVideo(uId, userName);
                    }
                });
                classProtoConnect.userLikeInfoRq(String.valueOf(userId));
            }

            @Override
            public void userOutNotify(final long userId) {
                KLog.d("classProtoConnect userOutNotify");
                // The engine may not exist yet, because initMedia runs only after connectResult.
                // In that case the user is dropped but no tile is touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userManager.delUser(String.valueOf(userId));
                        if (videoEngine != null) {
                            videoEngine.delRemoteVideo(String.valueOf(userId));
                            delRemoteVideo(String.valueOf(userId));
                            videoEngine.unWatchUserCamera(userId + "");
                        }

                    }
                });

            }

            @Override
            public void userLogOut(int type, final long userId) {
                KLog.d("classProtoConnect userOutNotify");
                // Here the user bean is removed off the UI thread, and only the view work is
                // posted.
                userManager.delUser(String.valueOf(userId));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoEngine.delRemoteVideo(String.valueOf(userId));
                        delRemoteVideo(String.valueOf(userId));
                    }
                });
            }

            @Override
            public void slaveCountRs(long count) {
                KLog.d("classProtoConnect slaveCountRs");
            }

            @Override
            public void userAudioVideoNotify(final int audioStatus, final int videoStatus) {
                KLog.d("classProtoConnect userAudioVideoNotify");
                // The server's own media flags are stored, mirrored into the manager panel, and
                // then the local tile is created and the channel joined.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        userManager.addUser(userProxyId, 0, userName, "android");
                        userManager.updateMediaStatus(userProxyId, videoStatus, audioStatus);
                        managerView.setIsOpenCamera(videoStatus == 1);
                        managerView.setIsOpenMic(audioStatus == 1);
                        //判断是否要开启媒体
                        if (isOpenMedia) {
                            userManager.updateMediaStatus(userProxyId, videoStatus, audioStatus);
                            setupLocalVideo();
                            joinMediaChannel();
                        }

                    }
                });
            }

            @Override
            public void userListNotify(final List<Roomusermsg.RoomUserListNotify.UserDetailInfo> userDetailInfos) {
                KLog.d("classProtoConnect userListNotify");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //添加用户
                        for (Roomusermsg.RoomUserListNotify.UserDetailInfo userDetailInfo : userDetailInfos) {
                            String uId = String.valueOf(userDetailInfo.getUserid());
                            userManager.addUser(uId, userDetailInfo.getUsertype(), userDetailInfo.getUsername(), userDetailInfo.getDev());
                            updateRtcVideoView(uId);
                            classProtoConnect.userLikeInfoRq(String.valueOf(userDetailInfo.getUserid()));
                        }

                        if (curUserStatusList == null) {
                            return;
                        }
                        //更新用户状态
                        for (Roomusermsg.UserStatusNotify.UserStatus userStatus : curUserStatusList) {
                            userManager.updateAllStatus(userStatus.getUserId() + "", userStatus.getVideo(), userStatus.getAudio(), userStatus.getChat(), userStatus.getWbclick(), userStatus.getWbinteracitve());
                        }
                    }
                });


            }

            @Override
            public void mediaSubUserNotify(List<Roomusermsg.RoomMediaSubUserNotify.UserMediaInfo> list) {
                KLog.d("classProtoConnect mediaSubUserNotify");
                // Stored first so onConnectSuccess can replay it if the engine is not ready yet.
                needMediaList = list;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUserMedia();
                    }
                });

            }

            @Override
            public void onError(Exception e) {
                KLog.d("classProtoConnect onError");
            }

            @Override
            public IPPort onGetNewAddress() {
                // Called when the connection needs another server, and it moves to the next line
                // in linesManager.
                Line line = linesManager.getNextLine();
                return new IPPort(line.getIp(), line.getPort());
            }

            @Override
            public void userMediaOpBC(final long userId, final int audio, final int video) {
                KLog.d("userMediaOpBC userId" + userId + " audio=" + audio + " video=" + video);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUserBeanStatus(userId + "", audio, video);
                    }
                });

            }

            @Override
            public void userMediaOpRq(long operId, long userId, final int audio, final int video) {

                // Acts only when the local user is the target. It opens or closes local media,
                // confirms the new flags to the server, and updates the panel toggles on the UI
                // thread. Requests aimed at other users are ignored here.
                String uId = String.valueOf(userId);
                if (userProxyId.equals(uId)) {
                    videoEngine.openLocalMedia(video == 1, audio == 1);
                    //告诉服务器
                    classProtoConnect.roomUserMediaMgrRs(userId + "", video, audio);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            managerView.setIsOpenCamera(video == 1);
                            managerView.setIsOpenMic(audio == 1);
                        }
                    });
                }
            }

            @Override
            public void userListRs(long result, List<Roomusermsg.UserListRs.UserItemInfo> list) {

            }

            @Override
            public void userNumberBC(long userNum, long stuNum) {

            }

            @Override
            public void mgrTopPosMediaUserIndexRs(long result) {

            }

            @Override
            public void roomUserMediaMgrRs(long operId, long userId, final long result) {
            }

            @Override
            public void teacherUpMediaBC(long mediaType, String streamName, int width, int height, String userName) {

            }

            @Override
            public void teacherDownMediaBC(String streamName) {

            }

            @Override
            public void roomTransMessageRq(long from, long to, int type, String message) {

            }


            @Override
            public void stopAuthorize(long userId) {

            }

            @Override
            public void topUserVideosIndex(List<TopUserVideoIndex> userVideoIndexList) {
                // Only the first index list is applied, and later ones return at once.
                if (!isFirstTopIndex) {
                    return;
                }
                isFirstTopIndex = false;
                //根据index排序 升序
                Collections.sort(userVideoIndexList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        int key1 = (int) (((TopUserVideoIndex) o1).getIndex());
                        int key2 = (int) (((TopUserVideoIndex) o2).getIndex());
                        return key1 - key2;
                    }
                });

                //然后给top位置赋值
                topUserVideoIndexList = userVideoIndexList;

                if (wbSize == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Users without a tile yet are skipped. The others are marked top and
                        // layered by their index.
                        for (TopUserVideoIndex topUserVideoIndex : userVideoIndexList) {
                            RtcVideoPlayer rtcVideoPlayer = getRtcVideoPlayer(topUserVideoIndex.getUserId());
                            if (rtcVideoPlayer == null) {
                                continue;
                            }
                            rtcVideoPlayer.setIsTop(true);
                            rtcVideoPlayer.setLayer(topUserVideoIndex.getIndex());
                        }

                        updateVideoView();
                    }
                });

            }

            @Override
            public void wbUserVideoPosAll(List<WbUserVideoPos> wbUserVideoPosList) {
                // Kept for onWbSize even when no tile exists yet.
                wbUserVideoPosIndexList = wbUserVideoPosList;
                if (wbSize == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        for (WbUserVideoPos wbUserVideoPos : wbUserVideoPosList) {
                            RtcVideoPlayer rtcVideoPlayer = getRtcVideoPlayer(wbUserVideoPos.getUserId());
                            if (rtcVideoPlayer == null) {
                                continue;
                            }
                            rtcVideoPlayer.setIsTop(false);
                            int posX = wbSize.getX() + (int) (wbUserVideoPos.getX() * wbSize.getW());

                            int posY = wbSize.getY() + (int) (wbUserVideoPos.getY() * wbSize.getH());
                            int posW = (int) (wbUserVideoPos.getW() * wbSize.getW());
                            int posH = (int) (wbUserVideoPos.getH() * wbSize.getH());
                            rtcVideoPlayer.setPos(posX, posY, posW, posH);
                            // Each placed tile reports its fractional position back to the server,
                            // and after the loop the strip order is sent as well. This way the
                            // server sees positions computed against this screen's wbSize.
                            updateWBVideoToServer(rtcVideoPlayer);
                        }
                        updateTopVideoToServer();

                        updateVideoView();
                    }
                });


            }

            @Override
            public void userAuthorizeRs(long result, int status) {

            }

            @Override
            public void WbNotifyUserClickRq(final long teaId, final long userId, final int enable) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bean and the board permission are updated from the same flag, where
                        // 1 means enabled.
                        userManager.updateUserClickStatus(userId + "", enable == 1);
                        kooClassBoardSDKView.WbNotifyUserClickRq(enable == 1);
                    }
                });

            }

            @Override
            public void WbNotifyUserInteractiveRq(final long teaId, final long userId, final int enable) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userManager.updateInteractiveStatus(userId + "", enable == 1);
                        kooClassBoardSDKView.WbNotifyUserInteractiveRq(enable == 1);

                    }
                });

            }

            @Override
            public void KickoutUserRq(long opUserId, long userId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast("您被请出教室");
                        exit();
                    }
                });

            }

            @Override
            public void kickoutUserRs(long result, long opUserId, long userId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("踢出用户成功");
                    }
                });

            }

            @Override
            public void wbNotifyUserClickRs(long teaId, long userId, long result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

            }

            @Override
            public void wbNotifyUserInteractiveRs(long teaId, long userId, long result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }


            @Override
            public void roomTimeOutNotify(String businessId, final String desc) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(desc);
                        exit();
                    }
                });

            }

            @Override
            public void disableChatUserList(List<Long> list) {
                KLog.d("disableChatUserList");

            }

            @Override
            public void userStatusList(List<Roomusermsg.UserStatusNotify.UserStatus> list) {
                KLog.d("userStatusList");
                curUserStatusList = list;

                for (Roomusermsg.UserStatusNotify.UserStatus userStatus : list) {
                    userManager.updateAllStatus(userStatus.getUserId() + "", userStatus.getVideo(), userStatus.getAudio(), userStatus.getChat(), userStatus.getWbclick(), userStatus.getWbinteracitve());

                }
            }

            @Override
            public void roomInfo(String roomId, String roomName, String mgUrl) {
                KLog.d("roomInfo");

            }

            @Override
            public void mediaPlayStart(final String type, final String url, final long pos, final long totalTs) {
                // The room sends seconds and the player takes milliseconds. For example, pos 65
                // becomes 65000.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMediaView.setVisibility(View.VISIBLE);
                        playMediaView.setShowView(true);
                        playMediaView.setPlayUrl(url, type, totalTs * 1000L);
                        playMediaView.start(pos * 1000L);
                    }
                });

            }

            @Override
            public void mediaPlayStop(String url, final long pos) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMediaView.setVisibility(View.GONE);
                        playMediaView.setShowView(true);
                        playMediaView.stop(pos * 1000L);
                    }
                });
            }

            @Override
            public void mediaPlayPause(final String type, final String url, final long pos, final long totalTs) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMediaView.setVisibility(View.VISIBLE);
                        playMediaView.setShowView(true);
                        playMediaView.setPlayUrl(url, type, totalTs * 1000L);
                        playMediaView.pause(pos * 1000L);
                    }
                });
            }

            @Override
            public void chatMgr(boolean enable) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }

            @Override
            public void sendLikesBC(final long userId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Adds one like locally and shows the new total in the user panel.
                        int likeNum = userManager.addUserLikeNum(String.valueOf(userId));
                        userSetView.setRewardNum(String.valueOf(userId), likeNum);
                    }
                });

            }

            @Override
            public void getUserLikeInfoRq(long userId, long likeCount) {
                // Stores the server's like count for the user. It runs on the callback thread
                // without posting.
                userManager.updateUserLikeNum(String.valueOf(userId), likeCount);
            }

            @Override
            public void userChatMgr(long opUserId, long userId, long isEnable) {

            }

            @Override
            public void masterTokenRs(int code, String roomId, String token) {

            }

            @Override
            public void masterTeacherEnterSyncRq(String describe) {

            }

            @Override
            public void wbUserVideoPosBC(WbUserVideoPos wbUserVideoPos) {
                // One tile's board position change is handed to VideoPosRunnable on the main
                // looper, together with this activity.
                mainHandler.post(new VideoPosRunnable(TeaClassMainActivity.this, wbUserVideoPos));
            }

            @Override
            public void classTypeAndUpMediaNotify(int classType, int upMedia) {

            }

            @Override
            public void liveClassUserInNotify(long userId, String userName, int enableChat) {

            }

            @Override
            public void liveClassUserOutNotify(long userId) {

            }

            @Override
            public void masterTeacherLeaveSyncRq(String describe) {

            }

            @Override
            public void duplicateLoginKickout() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(R.string.duplicate_login_kickout));
                        exit();
                    }
                });
            }

            @Override
            public void masterTeacherEnterSyncRs(int result) {

            }

            @Override
            public void masterTeacherLeaveSyncRs(int result) {

            }

            @Override
            public void masterTeacherInOut(int type, String userName, long ts) {

            }
        });
        // The listener is set before connecting, so it is in place for the first replies.
        classProtoConnect.connect();
    }

    private void updateUserMedia() {
        // Remote users only; the local user is skipped. Users not yet known are added with this
        // notice's media flags before their status is updated. Before the first notice there is
        // nothing to replay.
        if (needMediaList == null) {
            return;
        }
        for (Roomusermsg.RoomMediaSubUserNotify.UserMediaInfo userMedia : needMediaList) {
            String uid = String.valueOf(userMedia.getUserid());
            if (uid.equals(userProxyId)) {
                continue;
            }
            if (userManager.getUserBean(uid) == null) {
                userManager.addUser(String.valueOf(userMedia.getUserid()), (int) userMedia.getVideo(), (int) userMedia.getAudio());
            }

            UserBean userBean = userManager.updateMediaStatus(String.valueOf(userMedia.getUserid()), (int) userMedia.getVideo(), (int) userMedia.getAudio());
            // Type 0 gets a tile for each user and watches the camera when either audio or video
            // is on. Other types only update the user's status and existing tile.
            if (mediaType == 0) {
                addRemoteVideo(String.valueOf(userMedia.getUserid()), userBean.getUsername());
                if (userBean.getAudio() == 1 || userBean.getVideo() == 1) {
                    videoEngine.watchUserCamera(userBean.getUserid());
                }
            } else {
                updateUserBeanStatus(userBean.getUserid(), userBean.getAudio(), userBean.getVideo());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The engine exists only after the room connects, so the lifecycle hooks check for null.
        if (videoEngine != null) {
            videoEngine.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoEngine != null) {
            videoEngine.pause();
        }

    }

    @Override
    protected void onDestroy() {
        // Tears down in turn the engine, board, chat, room connection, users, log capture, headset
        // receiver and player. It then unregisters from EventBus and stops the speed test.
        super.onDestroy();
        if (videoEngine != null) {
            videoEngine.destory();
        }
        if (kooClassBoardSDKView != null) {
            kooClassBoardSDKView.exitKooLiveClass();
        }

        if (chatClient != null)
            chatClient.destory();
        if (classProtoConnect != null) {
            classProtoConnect.release();
        }
        userManager.clean();
        LogcatHelper.getInstance(this).stop();
        if (headSetListener != null) {
            headSetListener.unRegister(this);
        }
        if (playMediaView != null)
            playMediaView.stop(0);
        EventBus.getDefault().unregister(this);
        cleanSpeedTest();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 请求被中断时结果数组可能为空
        Log.i(LOG_TAG, "onRequestPermissionsResult " + (grantResults.length > 0 ? String.valueOf(grantResults[0]) : "none") + " " + requestCode);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * 添加远端videoView
     *
     * @param uid
     */
    private void addRemoteVideo(String uid, String userName) {
        // An existing tile for uid is refreshed by checkUserExistVideo and not duplicated. A new
        // tile starts in the top strip, gets an engine surface bound to uid, is made draggable,
        // and then the strip is re-sorted and laid out.
        if (checkUserExistVideo(uid)) {
            return;
        }
        RtcVideoPlayer rtcVideoPlayer = new RtcVideoPlayer(getBaseContext());
        mainRootView.addView(rtcVideoPlayer);
        rtcVideoPlayer.setUid(uid);
        rtcVideoPlayer.setIsTop(true);
        SurfaceView surfaceView = videoEngine.createRendererView(getBaseContext());
        rtcVideoPlayer.addSurfaceView(surfaceView);
        videoEngine.setRemoteSurface(surfaceView, uid);
        surfaceView.setTag(uid);
        addVideMoveListener(rtcVideoPlayer);
        rtcVideoPlayer.setName(userName);
        sortTopVideoPos();
        updateVideoView();
    }

    /**
     * 删除远端videoView
     *
     * @param uid
     */
    private void delRemoteVideo(String uid) {
        // Removes the first tile with that uid and lays out again. Laying out still happens when
        // no tile matches.
        int childCount = mainRootView.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                RtcVideoPlayer rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
                if (uid.equals(rtcVideoPlayer.getUid())) {
                    mainRootView.removeView(rtcVideoPlayer);
                    break;
                }
            }
        }
        updateVideoView();
    }

    /**
     * 检查这个用户的window是否存在
     *
     * @param uid
     * @return true 存在，false不存在
     */
    private boolean checkUserExistVideo(String uid) {
        // Besides answering, it refreshes the found tile's name and media icons from the user bean
        // when there is one.
        int childCount = mainRootView.getChildCount();
        UserBean userBean = userManager.getUserBean(uid);
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                RtcVideoPlayer rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
                if (rtcVideoPlayer.getUid().equals(uid)) {
                    if (userBean != null) {
                        rtcVideoPlayer.setName(userBean.getUsername());
                        rtcVideoPlayer.updateMediaStatus(userBean.getVideo(), userBean.getAudio());
                    }


                    return true;
                }
            }
        }
        return false;
    }

    private void updateRtcVideoView(String uid) {
        int childCount = mainRootView.getChildCount();
        // Only the name is refreshed. Missing tiles are not created and unknown users change
        // nothing.
        UserBean userBean = userManager.getUserBean(uid);
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                RtcVideoPlayer rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
                if (rtcVideoPlayer.getUid().equals(uid)) {
                    if (userBean != null) {
                        rtcVideoPlayer.setName(userBean.getUsername());
                    }

                    return;
                }
            }
        }
    }

    /**
     * 更新顶部和白板区域的视频框
     */
    final void updateVideoView() {
        // The strip is laid out first, then each board tile from its own stored position.
        updateVideoViewTop();

        updateVideoViewWB();
    }

    private void updateVideoViewTop() {
        // Fallback before any order exists: strip tiles are placed in child order.
        if (topUserVideoIndexList == null) {
            //服务器没有给top位置信息，本地维护
            int childCount = mainRootView.getChildCount();
            if (childCount > 0) {
                int topSize = getTopVideoSize();
                int index = 0;
                for (int i = 0; i < childCount; i++) {
                    RtcVideoPlayer rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
                    if (rtcVideoPlayer != null) {

                        if (rtcVideoPlayer.isTop()) {
                            Point point = rtcVideoPlayer.getWH();
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rtcVideoPlayer.getLayoutParams();
                            int posX = rtcVideoPlayer.getPosX();
                            int posY = rtcVideoPlayer.getPosY();

                            int marginTop = dp2px(6);
                            // A 500 ms translate animation is built for the tile before its layout
                            // params change.
                            int marginLeft = dp2px(point.x) * index + (0) + screenWidth / 2 - dp2px(point.y) * topSize / 2;
                            new TranslateAnimationUtil.AnimationBuilder()
                                    .startX(posX)
                                    .startY(posY)
                                    .endX(marginTop)
                                    .endY(marginLeft + index * 10)
                                    .durationMillis(500)
                                    .view(rtcVideoPlayer)
                                    .build();
                            lp.topMargin = dp2px(6);
                            // Centres the strip with 10 px gaps. With tiles 80 dp wide at density
                            // 2 (160 px), a 2160 px screen and three strip tiles, the margins are
                            // 0 + 1080 − 240 = 840, then 160 + 840 + 10 = 1010, then 320 + 840 +
                            // 20 = 1180.
                            lp.leftMargin = dp2px(point.x) * index + (0) + screenWidth / 2 - dp2px(point.x) * topSize / 2 + index * 10;
                            rtcVideoPlayer.setPosX(lp.leftMargin);
                            rtcVideoPlayer.setLayoutParams(lp);
                            rtcVideoPlayer.setViewSizeNormal();
                            index++;
                        }
                    }
                }
            }
            return;
        }
        int topSize = getTopVideoSize();
        int index = 0;
        // Server or locally sorted order comes first. List entries without a tile, or whose tile
        // now sits on the board, are skipped without using a slot.
        for (TopUserVideoIndex topUserVideoIndex : topUserVideoIndexList) {
            RtcVideoPlayer rtcVideoPlayer = getRtcVideoPlayer(topUserVideoIndex.getUserId());
            if (rtcVideoPlayer != null && rtcVideoPlayer.isTop()) {
                Point point = rtcVideoPlayer.getWH();
                int posX = rtcVideoPlayer.getPosX();
                int posY = rtcVideoPlayer.getPosY();

                int marginTop = dp2px(6);
                int marginLeft = dp2px(point.x) * index + (0) + screenWidth / 2 - dp2px(point.y) * topSize / 2;
                new TranslateAnimationUtil.AnimationBuilder()
                        .startX(posX)
                        .startY(posY)
                        .endX(marginTop)
                        .endY(marginLeft + index * 10)
                        .durationMillis(500)
                        .view(rtcVideoPlayer)
                        .build();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rtcVideoPlayer.getLayoutParams();
                lp.topMargin = dp2px(6);
                lp.leftMargin = dp2px(point.x) * index + (0) + screenWidth / 2 - dp2px(point.x) * topSize / 2 + index * 10;
                rtcVideoPlayer.setPosX(lp.leftMargin);
                rtcVideoPlayer.setLayoutParams(lp);
                rtcVideoPlayer.setViewSizeNormal();
                index++;
            }
        }
        //不在服务器顶部列表中的顶部视频依次排在后面
        int childCount = mainRootView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RtcVideoPlayer rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
            if (rtcVideoPlayer != null) {
                if (rtcVideoPlayer.isTop() && !isInTopUserList(rtcVideoPlayer.getUid())) {
                    Point point = rtcVideoPlayer.getWH();
                    int posX = rtcVideoPlayer.getPosX();
                    int posY = rtcVideoPlayer.getPosY();

                    int marginTop = dp2px(6);
                    int marginLeft = dp2px(point.x) * index + (0) + screenWidth / 2 - dp2px(point.y) * topSize / 2;
                    new TranslateAnimationUtil.AnimationBuilder()
                            .startX(posX)
                            .startY(posY)
                            .endX(marginTop)
                            .endY(marginLeft + index * 10)
                            .durationMillis(500)
                            .view(rtcVideoPlayer)
                            .build();
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rtcVideoPlayer.getLayoutParams();
                    lp.topMargin = dp2px(6);
                    lp.leftMargin = dp2px(point.x) * index + (0) + screenWidth / 2 - dp2px(point.x) * topSize / 2 + index * 10;
                    rtcVideoPlayer.setPosX(lp.leftMargin);
                    rtcVideoPlayer.setLayoutParams(lp);
                    rtcVideoPlayer.setViewSizeNormal();
                    index++;
                }
            }
        }

    }

    private boolean isInTopUserList(String userId) {
        if (topUserVideoIndexList == null || topUserVideoIndexList.size() == 0) {
            return false;
        }
        for (TopUserVideoIndex topUserVideoIndex : topUserVideoIndexList) {
            if (topUserVideoIndex.getUserId().equals(userId)) {
                return true;
            }
        }

        return false;
    }

    private void updateVideoViewWB() {
        // Board tiles size and place themselves from their stored position. Only strip tiles get
        // margins in this class.
        int childCount = mainRootView.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                RtcVideoPlayer rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
                if (!rtcVideoPlayer.isTop()) {
                    rtcVideoPlayer.updateVideoViewSizeAndPos();
                }
            }
        }
    }


    private int dp2px(int dp) {
        return DimenUtil.dip2px(this, dp);
    }

    /**
     * 获取顶部区域视频数量
     *
     * @return
     */
    private int getTopVideoSize() {
        int childCount = mainRootView.getChildCount();
        // Counts children marked top. It is the topSize used to centre the strip.
        int topSize = 0;
        if (childCount > 0) {

            for (int i = 0; i < childCount; i++) {
                RtcVideoPlayer rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
                if (rtcVideoPlayer.isTop()) {
                    ++topSize;
                }
            }

        }
        return topSize;
    }

    /**
     * 获取白板区域视频数量
     *
     * @return
     */
    private int getWBVideoSize() {
        int childCount = mainRootView.getChildCount();
        // Counts children not marked top, which are the tiles over the board.
        int topSize = 0;
        if (childCount > 0) {

            for (int i = 0; i < childCount; i++) {
                RtcVideoPlayer rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
                if (!rtcVideoPlayer.isTop()) {
                    ++topSize;
                }
            }

        }
        return topSize;
    }

    final RtcVideoPlayer getRtcVideoPlayer(String uid) {
        // Returns null when no tile has this uid. Callers skip such users.
        int childCount = mainRootView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RtcVideoPlayer rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
            if (rtcVideoPlayer.getUid().equals(uid)) {
                return rtcVideoPlayer;
            }
        }
        return null;
    }



    private void showAndHidenTool() {
        // Toggles the top bar by its current visibility.
        if (topBarView.getVisibility() == View.VISIBLE) {
            topBarView.hiden();
        } else {
            topBarView.show();
        }
    }

    /**
     * 更新用户媒体状态
     *
     * @param uid
     * @param audio
     * @param video
     */
    private void updateUserBeanStatus(String uid, int audio, int video) {
        // userManager returns null for unknown users, in which case no tile is touched.
        UserBean userBean = userManager.updateMediaStatus(uid, video, audio);
        if (userBean != null) {
            updateUserViewStatus(uid);
        }

        if (audio != 1 && video != 1) {
            uid.equals(userProxyId);
        }
    }

    private void updateUserViewStatus(String uid) {
        // Refreshes the matching tile's icons and then recomputes the all-mic toggle. When the
        // user bean is missing it returns before that recompute.
        int childCount = mainRootView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RtcVideoPlayer rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
            if (rtcVideoPlayer.getUid().equals(uid)) {
                UserBean userBean = userManager.getUserBean(uid);
                if (userBean == null) {
                    return;
                }
                rtcVideoPlayer.updateMediaStatus(userBean.getVideo(), userBean.getAudio());
                break;
            }
        }
        updateAllMicStatus();
    }


    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    private void updateUserSetView(String uid) {
        UserBean userBean = userManager.getUserBean(uid);
        if (userBean == null) {
            return;
        }
        // Fills the panel from the bean, with video and audio 1 meaning on, then redraws it. An
        // unknown uid leaves the panel as it was.
        userSetView.setUserInfo(userBean.getUserid(), userBean.getUsername(), userBean.getHeadImg(), userBean.getLikeNum());
        userSetView.setOpenCamera(userBean.getVideo() == 1);
        userSetView.setOpenMic(userBean.getAudio() == 1);
        userSetView.setOpenChat(userBean.isOpenChat());
        userSetView.setOpenInteractive(userBean.isOpenInteractive());
        userSetView.setOpenUserClick(userBean.isOpenUserClick());
        userSetView.updateView();
    }

    private void startRecord() {
        recorderManager.createScreenCapture();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The recorder's screen capture request comes back through onActivityResult, so the result
        // has to be forwarded here.
        recorderManager.onActivityResult(requestCode, resultCode, data);
    }


    private void resetVideoPos() {
        // Moves every tile into the top strip, lays the strip out, and sends the ids in child
        // order as the new strip order. With no children an empty order is sent.
        int childCount = mainRootView.getChildCount();
        List<String> userIdList = new ArrayList<>();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                RtcVideoPlayer rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
                if (rtcVideoPlayer != null) {
                    rtcVideoPlayer.setIsTop(true);
                    userIdList.add(rtcVideoPlayer.getUid());

                }
            }

            updateVideoViewTop();

        }

        classProtoConnect.MgrTopPosMediaUserIndexRq(userIdList);
    }

    /**
     * 生成流地址
     */
    private void generateStreamName() {
        // A fresh name is built from the group, room and proxy ids. The push address is the fixed
        // prefix plus that name, and it is handed to the recorder before capture.
        rtmpPush = ToolUtils.generateScreenStreamName(groupId, roomId, userProxyId);
        streamName = MediaConstant.SCREEN_RECODE_ADDRESS + rtmpPush;
        recorderManager.setRtmptAddr(streamName);
        KLog.d(streamName);
    }


    private void selectYunPanFile(String fileId, String fileName, String docName) {
        // A document already loaded in the board is just shown again. Otherwise it is selected
        // through the API using the params token and its group id.
        if (kooClassBoardSDKView.isHasSelectDoc(fileId)) {
            kooClassBoardSDKView.showDocView(fileId, true);
        } else {
            String token = params;
            ApiUtils.selectYunPanFile(fileId, token, ToolUtils.getGroupId(token), docName, new ApiUtils.ApiUtilsListener() {
                @Override
                public void onSuccess(Object o) {
                    //默认选中了
                    kooClassBoardSDKView.isSelectDoc = true;
                    showToast("已选择云盘文件显示");

                }

                @Override
                public void onError(int errorCode, String msg) {
                    showToast(msg + " " + errorCode);
                }
            });
        }
    }

    private void showRecorDialog() {
        // confirmDialog is never reset to null, so this dialog is built at most once per activity
        // and shown again on later calls.
        if (confirmDialog != null) {
            // Reuses the built dialog. Choosing record sets a new stream name and starts capture,
            // and onRecordStart then marks the button.
            confirmDialog.show();
            return;
        }
        ConfirmBuilder builder = new ConfirmBuilder()
                .setConfirmTitle(getString(R.string.confirm_record_content))
                .setLeftViewText(getString(R.string.no_record))
                .setRightViewText(getString(R.string.record));
        confirmDialog = new ConfirmDialog(this, builder);
        confirmDialog.setOnConfirmSelectListener(new ConfirmDialog.OnConfirmSelectListener() {
            @Override
            public void onLeftClick() {
                confirmDialog.dismiss();
            }

            @Override
            public void onRightClick() {
                confirmDialog.dismiss();
                generateStreamName();
                recorderManager.createScreenCapture();

            }
        });
        confirmDialog.show();
    }

    public void getWBImage() {
        ImageView imageView = findViewById(R.id.wbImage);
        // Renders the board into its drawing cache and shows that bitmap in the wbImage view
        // through Glide.
        kooClassBoardSDKView.setDrawingCacheEnabled(true);


        kooClassBoardSDKView.buildDrawingCache();

        Bitmap bitmap = kooClassBoardSDKView.getDrawingCache();

        Glide.with(this)
                .load(bitmap)
                .into(imageView);
    }

    private void startPlayMedia(String url, String type, long totalTs) {
        // The URL is URL-decoded as UTF-8 before use. A decode or player failure is shown as a
        // toast and not rethrown.
        playMediaView.setVisibility(View.VISIBLE);
        playMediaView.setMarginTop(70);
        playMediaView.setShowView(true);

        try {
            String newUrl = URLDecoder.decode(url, "UTF-8");
            playMediaView.setPlayUrl(newUrl, type, totalTs);
        } catch (Exception e) {
            showToast("播放失败:" + e.getMessage());
        }

    }

    private void updateAllMicStatus() {
        // Turns the all-mic toggle on as soon as one remote tile has its mic open, and off when
        // none do. With no tiles at all the toggle is left unchanged.
        int childCount = mainRootView.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                RtcVideoPlayer rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
                if (userProxyId != null && !userProxyId.equals(rtcVideoPlayer.getUid())) {
                    if (rtcVideoPlayer.isOpenMic()) {
                        managerView.setallMicAllow(true);
                        return;
                    }
                }
            }
            managerView.setallMicAllow(false);

        }
    }

    private void reSetData() {
        // Called on each successful room connect, so a reconnect rebuilds the engine, tiles and
        // users from the server's notices.
        if (videoEngine != null) {
            videoEngine.destory();
        }

        mainRootView.removeAllViews();
        userManager.clean();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void joinMediaChannel() {
        // With no known media address, the list is fetched using the params token and the channel
        // is joined on its current line. An empty or failed list only shows a toast.
        if (mediaAddress != null) {
            videoEngine.joinChannel(mediaAddress, channelId, userProxyId);
        } else {
            //向服务器获取
            CommonApiUtils.getServerList(Api.MG_TOKEN_URL + "?token=" + params, new CommonApiUtils.ApiUtilsListener() {
                @Override
                public void onSuccess(Object o) {
                    KLog.d(o + "");
                    mgLinesManager = new LinesManager();
                    List<Line> lineList = CommonApiUtils.formatMediaServer(o.toString());
                    if (lineList == null || lineList.size() == 0) {
                        showToast("获取mg列表为空");
                        return;
                    }

                    mgLinesManager.setLineList(lineList);
                    videoEngine.joinChannel(mgLinesManager.getSerLine().getIp(), channelId, userProxyId);
                }

                @Override
                public void onError(int code, String desc) {
                    showToast("获取mg列表失败");
                }
            });

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NedBadEvent(NedBadEvent nedBadEvent) {
        // Raised through EventBus when the network is slow, and shows a warning at the top of the
        // screen.
        ToastUtils.showTop(this,"网络延迟过高，可能引起卡顿，请检查网络~");
    }


    private void exit(){
        // Releases the room connection before finishing. onDestroy then releases the remaining
        // resources.
        releaseRoom();
        finish();
    }

    private void releaseRoom(){
        if (classProtoConnect!=null){
            classProtoConnect.release();
        }


    }

    //开始测网速
    private void startSpeedTest(){
        // Delay and level readings are only logged here. The slow-network warning comes in
        // separately through NedBadEvent.
        SpeedManager.getInstance().setDelayLinstener(new OnDelayLinstener() {
            @Override
            public void onDelay(double delay) {
                KLog.d("onDelay:"+delay);
            }

            @Override
            public void onLevel(int level) {
                KLog.d("onLevel:"+level);
            }
        }).start();
    }

    private void cleanSpeedTest(){
        SpeedManager.getInstance().clean();

    }

}
