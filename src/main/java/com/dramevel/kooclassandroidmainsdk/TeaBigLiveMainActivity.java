/*
 * Runs the teacher's main screen for a large live class: it lays out a whiteboard, chat, barrage,
 * user list, media player and management panels, then connects to the class room and lets server
 * messages drive what is shown and pushed. onCreate posts one main-thread task that calls
 * initView, sizes the board, then initData, initEvent and initCameraHelpe in that order. initData
 * chains two server-list requests (media lines, then room lines) before connectRoom checks
 * permissions and initRoom opens the class protocol connection, at most once. Protocol callbacks
 * change shared fields (mediaType, playStreamName, isOpenCamera, isOpenMic, classType,
 * masterToken) and post view work to mainHandler. Those fields feed updateMediaPushStream, which
 * stops and restarts the teacher's own stream, and updatePlayMedia, which plays or stops another
 * teacher's stream. A slave board and a master board take turns on screen, and onDestroy releases
 * everything created here.
 */
package com.dramevel.kooclassandroidmainsdk;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jqh.jmedia.laifeng.CameraLivingHelper;
import com.jqh.jmedia.laifeng.stream.sender.rtmp.RtmpSender;
import com.jqh.jmedia.laifeng.ui.CameraLivingView;
import com.dramevel.kooandroidplayskd.view.playmedia.PlayMediaView;
import com.dramevel.kooclassandroidboardsdk.KooClassBoardParams;
import com.dramevel.kooclassandroidboardsdk.KooClassBoardSDKView;
import com.dramevel.kooclassandroidboardsdk.TeaClassBoardSDKView;
import com.dramevel.kooclassandroidboardsdk.bean.WBSize;
import com.dramevel.kooclassandroidboardsdk.inter.MyOnViewClickListener;
import com.dramevel.kooclassandroidclassproto.ClassProtoConnect;
import com.dramevel.kooclassandroidclassproto.ClassProtoConnectBuilder;
import com.dramevel.kooclassandroidclassproto.bean.TopUserVideoIndex;
import com.dramevel.kooclassandroidclassproto.bean.WbUserVideoPos;
import com.dramevel.kooclassandroidclassproto.inter.OnClassProtoMsgListener;
import com.dramevel.kooclassandroidcommonmodule.api.CommonApiUtils;
import com.dramevel.kooclassandroidcommonmodule.barragemodule.Constant;
import com.dramevel.kooclassandroidcommonmodule.barragemodule.module.ChatMessageModle;
import com.dramevel.kooclassandroidcommonmodule.barragemodule.view.BarrageView;
import com.dramevel.kooclassandroidcommonmodule.chatmodule.InputEditView;
import com.dramevel.kooclassandroidcommonmodule.chatmodule.OnSendMsgListener;
import com.dramevel.kooclassandroidcommonmodule.lines.Line;
import com.dramevel.kooclassandroidcommonmodule.lines.LinesManager;
import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidcommonmodule.ui.ToastUtils;
import com.dramevel.kooclassandroidcommonmodule.ui.confirmdialogview.ConfirmBuilder;
import com.dramevel.kooclassandroidcommonmodule.ui.confirmdialogview.ConfirmDialog;
import com.dramevel.kooclassandroidcommonmodule.utils.DragUtils;
import com.dramevel.kooclassandroidcommonmodule.utils.VersionUtils;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.data.ApiUtils;
import com.dramevel.kooclassandroidmainsdk.utils.ClassType;
import com.dramevel.kooclassandroidmainsdk.utils.StringUtils;
import com.dramevel.kooclassandroidmainsdk.constant.MediaConstant;
import com.dramevel.kooclassandroidmainsdk.constant.RoomConstant;
import com.dramevel.kooclassandroidmainsdk.utils.ToolUtils;
import com.dramevel.kooclassandroidmainsdk.utils.json.ChatJson;
import com.dramevel.kooclassandroidmainsdk.utils.speed.NedBadEvent;
import com.dramevel.kooclassandroidmainsdk.utils.speed.OnDelayLinstener;
import com.dramevel.kooclassandroidmainsdk.utils.speed.SpeedManager;
import com.dramevel.kooclassandroidmainsdk.view.AudioLiveView;
import com.dramevel.kooclassandroidmainsdk.view.ManagerView;
import com.dramevel.kooclassandroidmainsdk.view.RecordButton;
import com.dramevel.kooclassandroidmainsdk.view.TopBarView;
import com.dramevel.kooclassandroidmainsdk.view.TopTipMediaView;
import com.dramevel.kooclassandroidmainsdk.view.chat.BigChatView;
import com.dramevel.kooclassandroidmainsdk.view.docmanager.DocManagerView;
import com.dramevel.kooclassandroidmainsdk.view.line.SwitchLineView;
import com.dramevel.kooclassandroidmainsdk.view.liveplayer.LivePlayerView;
import com.dramevel.kooclassandroidmainsdk.view.shuangshi.ClassControlToolView;
import com.dramevel.kooclassandroidmainsdk.view.userlist.BigUserListView;
import com.dramevel.kooclassandroidmainsdk.view.userlist.UserData;
import com.dramevel.kooclassandroidmediamodule.utils.dimen.DimenUtil;
import com.dramevel.kooclassandroidnetlib.proto.IPPort;

import java.net.URLDecoder;
import java.util.List;

import net.yrom.screenrecorder.recorder.RecorderManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import roomusermsg.Roomusermsg;

/**
 * 大讲台版主界面
 */
public class TeaBigLiveMainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Media type codes. mediaType holds one of these, is sent with teacherUpMediaBC when this
     * teacher pushes, and is overwritten by the value in an incoming teacherUpMediaBC broadcast.
     */
    public static int MEDIA_TYPE_AUDIO = 1;
    public static int MEDIA_TYPE_VIDEO = 2;
    public static int MEDIA_TYPE_SHAREDESK = 3;
    public static int MEDIA_TYPE_NONE = 4;

    /**
     * Board for this room. initData initializes it with the intent's parameters, and showSlaveView
     * makes it the visible board.
     */
    private TeaClassBoardSDKView kooClassBoardSDKView;
    /**
     * Board for the master room. It is initialized only after masterTokenRs returns a room id, and
     * showMasterView swaps it in.
     */
    private KooClassBoardSDKView masterKooClassBoardSDKView;
    /**
     * Player for another teacher's stream named by playStreamName, whose pull URL comes from
     * mediaLinesManager.
     */
    private LivePlayerView videoPlayer;
    private TopBarView topBarView;

    private BigChatView bigChatView;
    private BigUserListView bigUserListView;
    private SwitchLineView switchLineView;

    private ClassControlToolView classControlToolView;

    private CameraLivingView cameraLivingView;
    private AudioLiveView audioLiveView;
    private AppCompatImageView chatBtn;
    private BarrageView barrageView;
    private InputEditView chatEditView;
    private DocManagerView docListSelectorView;
    private PlayMediaView playMediaView;
    private RecordButton recordBtn;
    private ManagerView managerView;
    private TopTipMediaView topTipMediaView;

    /**
     * Fixed customer value passed to both the room chat and the master chat connections.
     */
    private String customer = "koo";
    private String roomId;
    private String groupId;

    /**
     * Parsed from kooClassParams.userId in initData and passed to the protocol connection builder.
     */
    private int userId = 0;
    private String userName;
    /**
     * Starts as the text of userId and is replaced by the proxy id from connectResult. It is used
     * as operator id, chat id and stream-name part, and userListRs uses it to skip the teacher's
     * own entry.
     */
    private String userProxyId = "";
    /**
     * The initial 1200x812 rectangle is overwritten with the computed board position and size in
     * onCreate's posted task.
     */
    private WBSize wbSize = new WBSize(0, 0, 1200, 812);
    /**
     * Name of the stream this teacher is pushing. startCameraLiveStream sets it and
     * closeCameraLiveStream clears it. A non-empty value makes a line switch re-push rather than
     * re-pull.
     */
    private String camareStreamName = null;
    /**
     * Screen-recording stream address, rebuilt by newDeskStream before each capture and sent with
     * startRecord.
     */
    private String deskStreamName;

    private CameraLivingHelper liveHelper;
    private boolean isOpenDanMu = true;
    private boolean isRecording = false;
    /**
     * Starts as video, matching isOpenCamera and isOpenMic both starting true.
     */
    private int mediaType = MEDIA_TYPE_VIDEO;
    public boolean isOpenMic = true;
    public boolean isOpenCamera = true;

    private KooClassParams kooClassParams;
    private String params;

    private ConfirmDialog confirmDialog;
    private RecorderManager recorderManager;
    /**
     * Main-looper handler. Views are updated from protocol callbacks only through posts to it, and
     * onDestroy removes every pending post.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public ClassProtoConnect classProtoConnect;
    /**
     * Stream of the teacher currently up, set by teacherUpMediaBC and cleared by
     * teacherDownMediaBC and by the master teacher leaving. While it is non-empty, updatePlayMedia
     * plays it.
     */
    private String playStreamName = null;
    /**
     * Token from masterTokenRs. It stays null until then, and masterTeacherInOut connects the
     * master chat only once it is set.
     */
    private String masterToken;

    /**
     * Updated by classTypeAndUpMediaNotify. The class control button reads it to choose between
     * the enter and leave sync responses.
     */
    private int classType = ClassType.CLASSTYPE_NORMAL;

    private boolean isMasterIn = false;
    /**
     * Media lines in the order the server returned them, used to build both push and pull URLs. It
     * is null until the media line request succeeds.
     */
    private LinesManager mediaLinesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView, so the window is set up ahead
        // of super.onCreate and the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tea_big_live_main);
        // The rest of setup runs in a later main-thread message. Order matters: initView must come
        // first because the others use the views it finds, and initData must precede initEvent
        // because initEvent registers on recorderManager, which initData creates.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                initView();
                int realWindowWidth = DimenUtil.getScreenWidth(TeaBigLiveMainActivity.this);
                int realWindowHeight = DimenUtil.getScreenHeight(TeaBigLiveMainActivity.this);
                // The board takes the screen width minus 120 dp and keeps a 1600:900 ratio,
                // centred horizontally at the top. Example: a 1920 px wide screen at density 2
                // gives 240 px of margin, width 1680, height 1680*900/1600 = 945, x =
                // (1920-1680)/2 = 120 and y = 0.
                int boardWidth = realWindowWidth - DimenUtil.dip2px(TeaBigLiveMainActivity.this, 120);
                int boardHeight = (int) (boardWidth * 900.0 / 1600);
                int boardX = (realWindowWidth - boardWidth) / 2;
                int boardY = DimenUtil.dip2px(TeaBigLiveMainActivity.this, 0);
                //白板坐标写死
                wbSize.setX(boardX);
                wbSize.setY(boardY);
                wbSize.setH(boardHeight);
                wbSize.setW(boardWidth);

                initData();
                initEvent();
                // The camera helper needs cameraLivingView, which initView has found by now.
                // initCameraHelpe returns at once if a helper already exists.
                initCameraHelpe();
                kooClassBoardSDKView.setCenterW(boardWidth);
                masterKooClassBoardSDKView.setCenterW(boardWidth);
                playMediaView.setWH(boardWidth, boardHeight);//播放视频框
            }
        });
    }

    /**
     * Finds every view and sets the starting state: the player, camera preview, chat editor, chat
     * panel, management panel and class control tool are hidden, and the chat button is shown and
     * unselected.
     */
    private void initView() {
        videoPlayer = findViewById(R.id.liveplayerView);
        videoPlayer.setVisibility(View.GONE);
        topTipMediaView = findViewById(R.id.toptipmedia_view);

        cameraLivingView = findViewById(R.id.cameraliveing_view);
        cameraLivingView.setVisibility(View.GONE);
        cameraLivingView.setShowName(false);

        audioLiveView = findViewById(R.id.audiolive_view);

        topBarView = findViewById(R.id.topbarView);
        topBarView.isShowManagerBtn();//显示管理按钮
        topBarView.showUserNum();
        chatBtn = findViewById(R.id.chat_btn);
        chatBtn.setSelected(false);
        chatBtn.setVisibility(View.VISIBLE);
        chatEditView = findViewById(R.id.chatEdit_viwe);
        chatEditView.setVisibility(View.GONE);
        bigChatView = findViewById(R.id.bigchatView);
        bigChatView.setVisibility(View.GONE);//默认隐藏聊天框
        barrageView = findViewById(R.id.barrageView);
        docListSelectorView = findViewById(R.id.doclistselector_view);
        managerView = findViewById(R.id.manager_view);
        managerView.setVisibility(View.GONE);
        managerView.setBigLive();
        recordBtn = findViewById(R.id.record_btn);
        recordBtn.setSelected(false);
        String[] emojData = {Constant.FACE_LIST};
        chatEditView.initEmojData(this, emojData);
        // After a send, the editor is collapsed and hidden and the chat button comes back before
        // the text goes out through bigChatView. A send error does nothing.
        chatEditView.setOnSendMsgListener(new OnSendMsgListener() {
            @Override
            public void sendMessage(String msg) {
                chatEditView.regainView();
                chatBtn.setVisibility(View.VISIBLE);
                chatEditView.setVisibility(View.GONE);
                bigChatView.sendMsg(msg);
            }

            @Override
            public void sendError(int errorMode) {
            }
        });

        (new DragUtils(cameraLivingView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        (new DragUtils(audioLiveView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        bigUserListView = findViewById(R.id.biguserlist_view);
        kooClassBoardSDKView = findViewById(R.id.biglive_kooClassBoardSDKView);
        masterKooClassBoardSDKView = findViewById(R.id.biglive_masterkooClassBoardSDKView);
        classControlToolView = findViewById(R.id.class_controltool_view);
        classControlToolView.setVisibility(View.GONE);

        playMediaView = findViewById(R.id.main_play_media);
        switchLineView = findViewById(R.id.switchline_view);

        // The media panel starts visible at the top. connectResult hides it again for the
        // double-teacher room type.
        playMediaView.setMarginTop(0);
        playMediaView.setShowView(true);
    }

    /**
     * Exactly one board is visible after either call. masterTokenRs checks the master board's
     * visibility to decide whether to join the master chat right away.
     */
    private void showMasterView() {
        kooClassBoardSDKView.setVisibility(View.GONE);
        masterKooClassBoardSDKView.setVisibility(View.VISIBLE);
    }

    private void showSlaveView() {
        kooClassBoardSDKView.setVisibility(View.VISIBLE);
        masterKooClassBoardSDKView.setVisibility(View.GONE);
    }

    /**
     * Reads the serialized KooClassParams stored under "KooClass" in the intent extras. It copies
     * them into board parameters and identity fields, starts the room-info and line-list requests,
     * and starts the speed test. kooClassParams stays null when the intent has no extras.
     */
    private void initData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            kooClassParams = (KooClassParams) b.getSerializable("KooClass");

        }
        // Board parameters for this room. The server list comes from TEA_WB_SER_LIST_URL and the
        // room type is BIG_ROOM.
        KooClassBoardParams kooClassBoardParams = new KooClassBoardParams();
        kooClassBoardParams.classId = kooClassParams.classId;
        kooClassBoardParams.address = kooClassParams.address;
        kooClassBoardParams.params = kooClassParams.params;
        kooClassBoardParams.name = kooClassParams.userName;
        kooClassBoardParams.userId = kooClassParams.userId;
        kooClassBoardParams.proxy = Api.TEA_WB_SER_LIST_URL;
        kooClassBoardParams.roomtype = RoomConstant.BIG_ROOM;

        params = kooClassParams.params;
        KLog.d("params loaded");
        roomId = kooClassParams.classId;
        // A userId that is not a decimal integer throws NumberFormatException here and stops the
        // rest of initData.
        userId = Integer.parseInt(kooClassParams.userId);
        userName = kooClassParams.userName;
        userProxyId = "" + userId;
        // The group id is taken from the params string and used for the document selector and in
        // every generated stream name.
        groupId = ToolUtils.getGroupId(params);

        // recorderManager has to exist before initEvent registers its listener and before
        // onActivityResult forwards results to it.
        recorderManager = new RecorderManager.RecordRtmpBuilder().with(this).build();

        docListSelectorView.setGroupId(groupId);
        docListSelectorView.setToken(params);
        docListSelectorView.setTeacherId(kooClassBoardParams.userId);
        docListSelectorView.setVisibility(View.GONE);
        ApiUtils.getBigRoomInfo(params, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object obj) {
                // The response is treated as JSON text with a "data" object, and only its title
                // reaches the UI. An error response changes nothing.
                String content = (String) obj;
                JSONObject jsonObject = JSON.parseObject(content);
                jsonObject = jsonObject.getJSONObject("data");
                String title = jsonObject.getString("title");
                topBarView.setTitle(title);//获取title
                String beginTime = jsonObject.getString("begintime");
                String endTime = jsonObject.getString("endtime");
                String teacherInfo = jsonObject.getString("teacherinfo");
            }

            @Override
            public void onError(int errorCode, String erroMessage) {
            }
        });

        // The two requests are chained, so the room connection starts only after mediaLinesManager
        // exists. The push and pull code depends on it. A failure in either step stops the chain
        // and shows a toast with the error code.
        CommonApiUtils.reqTeaMediaLineServerList(Api.TEA_MEDIALINES_CONFIG_URL, new CommonApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object obj) {
                //初始化线路数据

                mediaLinesManager = new LinesManager();
                // Media lines keep the server's order, and the same list is handed to
                // switchLineView by initLineData.
                mediaLinesManager.setLineListNoShuffle((List<Line>) obj);//设置不随机
                initLineData();

                //开始请求房间地址，然后链接
                CommonApiUtils.reqRoomServerList(Api.TEA_ROOM_SER_LIST_URL, new CommonApiUtils.ApiUtilsListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        // Room lines: initRoom connects to getSerLine, onGetNewAddress moves to
                        // getNextLine when the connection asks for a new address, and
                        // roomTransMessageRq reports the current one.
                        linesManager = new LinesManager();
                        linesManager.setLineList((List<Line>) obj);
                        connectRoom();
                    }

                    @Override
                    public void onError(int errorCode, String erroMessage) {
                        showToast("获取房间地址失败 #" + errorCode);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String erroMessage) {
                showToast("获取媒体地址失败 #" + errorCode);

            }
        });
        // The slave board is initialized right away from the intent parameters, while the line
        // requests above are still in flight.
        kooClassBoardSDKView.initWB(kooClassBoardParams);
        bigChatView.initChat("" + userProxyId, userName, customer, params);
        // The speed test runs for the life of the activity, and onDestroy cleans it.
        startSpeedTest();
        //3s后将工具栏滚动到底部
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                kooClassBoardSDKView.scrollToolBottom();
            }
        }, 3000);
    }

    /**
     * 连接房间
     */
    private void connectRoom() {
        // Joins immediately when all of REQUESTED_PERMISSIONS are held. Otherwise it asks for
        // them, and onRequestPermissionsResult routes the answer to the two callbacks below.
        if (EasyPermissions.hasPermissions(this, REQUESTED_PERMISSIONS)) {
            initRoom();
        } else {
            // 没有赋权,请求赋予权限
            EasyPermissions.requestPermissions(this, "申请摄像头和麦克风", PERMISSION_REQ_ID, REQUESTED_PERMISSIONS);
        }
    }


    /**
     * Both callbacks call initRoom. When some permissions are granted and others denied,
     * EasyPermissions can call both, and isInitRoom keeps that to a single connection.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        initRoom();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The room is joined even after a refusal, so the teacher can still watch and chat without
        // camera or microphone.
        showToast("权限已被拒绝");
        initRoom();
    }


    /**
     * 连接主教室
     *
     * @param roomId
     */
    private void connectMasterWB(String roomId, String token) {
        // Board parameters for the master room use the room id and token from masterTokenRs, and a
        // user id parsed from params rather than the intent's userId. No address or room type is
        // set.
        KooClassBoardParams kooClassBoardParams = new KooClassBoardParams();
        kooClassBoardParams.classId = roomId;
        kooClassBoardParams.params = token;
        kooClassBoardParams.name = kooClassParams.userName;
        kooClassBoardParams.userId = ToolUtils.getUserId(params);
        kooClassBoardParams.proxy = Api.TEA_WB_SER_LIST_URL;
        masterKooClassBoardSDKView.initWB(kooClassBoardParams);
    }

    /**
     * Joins the master room's chat with masterToken. Both callers call it only after masterToken
     * has been assigned.
     */
    private void connectMasterChat() {
        bigChatView.connectMasterChat("" + userProxyId, userName, customer, masterToken);
    }

    /**
     * 显示和隐藏顶部工具栏
     */
    private void showAndHidenTool() {
        // Toggles the top bar. Every click on the slave board, the player or the media panel goes
        // through here.
        if (topBarView.getVisibility() == View.VISIBLE) {
            topBarView.hiden();
            return;
        }
        topBarView.show();
    }

    /**
     * Registers with EventBus, which onDestroy undoes, and wires every view and recorder listener.
     * Most handlers forward user actions to classProtoConnect, which stays null until initRoom
     * runs.
     */
    private void initEvent() {
        EventBus.getDefault().register(this);

        switchLineView.setOnSwitchLineViewListener(new SwitchLineView.OnSwitchLineViewListener() {
            @Override
            public void onLineClick(Line line) {
                switchLineView.setVisibility(View.GONE);
                //切换视频线路
                if (!StringUtils.isEmpty(camareStreamName)) {
                    updateMediaPushStream();
                } else if (!StringUtils.isEmpty(playStreamName)) {
                    updatePlayMedia();
                }
            }
        });

        // Local playback actions are broadcast to the room in seconds. PlayMediaView reports
        // milliseconds, so 65400 ms becomes 65. The incoming mediaPlay callbacks multiply by 1000
        // again.
        playMediaView.setOnPlayMediaViewListener(new PlayMediaView.OnPlayMediaViewListener() {
            @Override
            public void onStart(String mediaUrl, String type, long playTs, long totalTs) {
                classProtoConnect.mediaPlayStart(mediaUrl, type, playTs / 1000, totalTs / 1000);
            }

            @Override
            public void onPause(String mediaUrl, String type, long playTs, long totalTs) {
                // mediaPlayPause takes the position before the type, unlike mediaPlayStart, so the
                // argument order differs between the two calls.
                classProtoConnect.mediaPlayPause(mediaUrl, playTs / 1000, type, totalTs / 1000);
            }

            @Override
            public void onStop(String mediaUrl, long playTs) {
                classProtoConnect.mediaPlayStop(mediaUrl, playTs / 1000);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMediaView.setVisibility(View.GONE);
                        playMediaView.stop(playMediaView.getCurPostion());//还原所有数据
                    }
                });
            }

            @Override
            public void onClick() {
                showAndHidenTool();
            }

            // No playback delay is requested from the media panel.
            @Override
            public long delayTime() {
                return 0;
            }
        });

        // A master-type class answers with the enter sync response and any other type with the
        // leave sync response, both carrying 1.
        classControlToolView.setOnClassControlToolListener(new ClassControlToolView.OnClassControlToolListener() {
            @Override
            public void onButtonClick() {
                if (ClassType.isMaster(classType)) {
                    classProtoConnect.masterTeacherEnterSyncRs(1);
                } else {
                    classProtoConnect.masterTeacherLeaveSyncRs(1);
                }
            }
        });

        videoPlayer.setOnLivePlayerViewListener(new LivePlayerView.OnLivePlayerViewListener() {
            @Override
            public void onClick() {
                showAndHidenTool();
                chatEditView.hideKeyboard();
                chatEditView.setVisibility(View.GONE);
            }

            // The player becomes visible only once it reports a successful start. Errors and the
            // has-video flag are ignored.
            @Override
            public void onSuccess() {
                isShowVideoPlayer(true);
            }

            @Override
            public void onError() {

            }

            @Override
            public void onHasVideo(boolean hasVideo) {
            }
        });

        // Turning the microphone on from the tip bar sets the flag and restarts the push.
        // updateMediaView then hides the tip, since the microphone is now on.
        topTipMediaView.setOnTopTipMediaViewListener(new TopTipMediaView.OnTopTipMediaViewListener() {
            @Override
            public void onOpenMic() {
                isOpenMic = true;
                updateMediaPushStream();
                showToast("麦克风已打开");
            }
        });

        // Kick and per-user chat requests carry the teacher's own proxy id as the operator and the
        // listed user's id as the target.
        bigUserListView.setOnBigUserListViewListener(new BigUserListView.OnBigUserListViewListener() {
            @Override
            public void onKickOutClick(String userId) {
                classProtoConnect.kickoutUserRq(userProxyId, userId);
            }

            @Override
            public void onChatClick(String userId, boolean isActive) {
                classProtoConnect.userChatMgr(userProxyId, userId, isActive);
            }
        });


        // When recording starts, the button is selected, a toast is shown, and the room is told
        // the desk stream name that newDeskStream set before the capture.
        recorderManager.setOnRecorderManagerListener(new RecorderManager.OnRecorderManagerListener() {
            @Override
            public void onRecordStart() {
                isRecording = true;
                recordBtn.setSelected(isRecording);
                if (isRecording) {
                    showToast("已开始录制屏幕");
                }
                classProtoConnect.startRecord(deskStreamName);
            }

            @Override
            public void onRecordStop() {
            }

            @Override
            public void onStreamError() {
                // After a stream error, the recording is stopped and a new capture, on a new
                // stream, is requested 100 ms later.
                recorderManager.stopScreenRecord();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        newDeskStream();
                        recorderManager.createScreenCapture();
                    }
                }, 100);
            }
        });


        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // The send and emoji buttons in the chat panel open the editor, one with the keyboard and
        // one with the emoji picker.
        bigChatView.setOnBigChatViewListener(new BigChatView.OnBigChatViewListener() {
            @Override
            public void onSendChatClick() {
                chatEditView.setVisibility(View.VISIBLE);
                chatEditView.showKeyboard();
            }

            @Override
            public void onEmojClick() {
                chatEditView.setVisibility(View.VISIBLE);
                chatEditView.showEmojView();
            }

            // Incoming chat text is extracted with ChatJson and shown as a barrage only if
            // isOpenDanMu is true when the posted task runs. A message queued just before the
            // barrage is switched off is dropped.
            @Override
            public void onChatMsg(String name, String msg, String averysource, String averyspeaker, String activityid, String sendtime) {
                ChatMessageModle chatMessageModle = new ChatMessageModle();
                String realMsg = ChatJson.getChatContent(msg);
                chatMessageModle.setMsgStr(realMsg);
                chatMessageModle.setName(name);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isOpenDanMu) {
                            barrageView.addBarrage(chatMessageModle, Constant.NORMAL_SHOW);
                        }
                    }
                });
            }
        });

        // Opening the user list closes the management panel and refreshes the list data before
        // showing it.
        managerView.setOnUserManageViewListener(new ManagerView.OnUserManageViewListener() {
            @Override
            public void onUserManagerButtonClick() {
                managerView.setVisibility(View.GONE);
                bigUserListView.resumeData();
                bigUserListView.setVisibility(View.VISIBLE);
            }
        });

        // Opening documents closes the management panel, shows the selector and starts loading its
        // data.
        managerView.setOnManagerViewListener(new ManagerView.OnManagerViewListener() {
            @Override
            public void onDocManagerButtonClick() {
                managerView.setVisibility(View.GONE);
                docListSelectorView.setVisibility(View.VISIBLE);
                docListSelectorView.loadData();
            }

            // mediaType follows the new camera state and the panel's microphone state: camera on
            // gives VIDEO, camera off with the microphone on gives AUDIO, and both off gives NONE.
            // Then the stream is restarted.
            @Override
            public void onSwitchCameraButtonClick(boolean isOpenCamera) {
                //开关摄像头
                if (!isOpenCamera) {
                    //如果关闭摄像头状态下，如果麦克风是开启的，需要切换为音频直播
                    if (managerView.isOpenMic()) {
                        mediaType = TeaBigLiveMainActivity.MEDIA_TYPE_AUDIO;
                    } else {
                        mediaType = TeaBigLiveMainActivity.MEDIA_TYPE_NONE;
                    }
                } else {
                    mediaType = TeaBigLiveMainActivity.MEDIA_TYPE_VIDEO;
                }

                TeaBigLiveMainActivity.this.isOpenCamera = isOpenCamera;
                updateMediaPushStream();
            }

            // With the camera on the type stays VIDEO whatever the microphone does. With the
            // camera off it becomes AUDIO when the microphone turns on and NONE when it turns off.
            @Override
            public void onSwitchMicButtonClick(boolean isOpenMic) {
                //开关麦克风
                if (!isOpenMic) {
                    if (managerView.isOpenCamera()) {
                        mediaType = TeaBigLiveMainActivity.MEDIA_TYPE_VIDEO;
                    } else {
                        mediaType = TeaBigLiveMainActivity.MEDIA_TYPE_NONE;
                    }
                } else {
                    if (managerView.isOpenCamera()) {
                        mediaType = TeaBigLiveMainActivity.MEDIA_TYPE_VIDEO;
                    } else {
                        mediaType = TeaBigLiveMainActivity.MEDIA_TYPE_AUDIO;
                    }
                }

                TeaBigLiveMainActivity.this.isOpenMic = isOpenMic;
                updateMediaPushStream();
            }

            @Override
            public void onResetVideoButtonClick() {
            }

            @Override
            public void onSwitchToWbButtonClick() {
                //切换到白板
                managerView.setVisibility(View.GONE);
                kooClassBoardSDKView.switchToWB();
            }

            // Sends a room-wide chat switch. The chatMgr callback later sets the panel's chat
            // state.
            @Override
            public void onSwitchChatClick(boolean isChat) {
                //开关全员禁言 大讲台
                classProtoConnect.chatAllMgr(isChat);
            }

            @Override
            public void onSwitchAllMicClick(boolean isMic) {
                //开关全员禁录
            }

            // The barrage is cleared on every toggle, on or off, before the flag changes.
            @Override
            public void onSwitchDanmuClick(boolean isDanmu) {
                //开关弹幕
                barrageView.clearBarrage();
                isOpenDanMu = isDanmu;

            }

            @Override
            public void onLineSwitchClick() {
                //切换直播线路
                switchLineView.switchShowAndHiden();
            }
        });

        // Shows the chat panel only. The chat editor opens from buttons inside it.
        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开聊天View
                bigChatView.setVisibility(View.VISIBLE);
            }
        });
        topBarView.setOnTopBarListener(new TopBarView.OnTopBarListener() {
            @Override
            public void lineSwitchClick() {

            }

            @Override
            public void onDanmuClick(boolean isOpen) {
                //弹幕开关响应

            }

            @Override
            public void onManagerClick() {
                //打开管理View
                managerView.setVisibility(View.VISIBLE);
            }

            // Only finishes the activity. onDestroy releases the boards, connection, camera, chat
            // and player.
            @Override
            public void onBackClick() {
                //退出
                finish();//系统默认呼出销毁回调
            }

        });

        // Taps and drawing on the master board are ignored, so the top bar does not toggle while
        // that board is on screen.
        masterKooClassBoardSDKView.setMyOnViewClickListener(new MyOnViewClickListener() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void onDrawing() {
            }
        });


        masterKooClassBoardSDKView.setOnKooClassBoardSDKListener(new KooClassBoardSDKView.OnKooClassBoardSDKListener() {
            @Override
            public void onEnterKooClassSuccess() {
            }

            @Override
            public void onEnterKooClassError(String code, String msg) {
            }

            @Override
            public void onWBInited() {

            }

            @Override
            public void onWbSize(float w, float h, int offsetX, int offsetY) {

            }

            @Override
            public void onClick() {
            }
        });

        // A tap on the slave board does the same thing whichever of its three click paths reports
        // it: it toggles the top bar, hides the keyboard and editor, and shows the chat button.
        kooClassBoardSDKView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAndHidenTool();
                chatEditView.hideKeyboard();
                chatEditView.setVisibility(View.GONE);
                chatBtn.setVisibility(View.VISIBLE);
            }
        });

        kooClassBoardSDKView.setMyOnViewClickListener(new MyOnViewClickListener() {
            @Override
            public void onClick(View view) {
                showAndHidenTool();
                chatEditView.hideKeyboard();
                chatEditView.setVisibility(View.GONE);
                chatBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDrawing() {
                // While the teacher draws, the top bar is hidden straight away rather than
                // toggled.
                topBarView.directHiden();
            }
        });

        docListSelectorView.setOnDocManagerViewListener(new DocManagerView.OnDocManagerViewListener() {
            @Override
            public void onOkBtnClick(final String docId, final String docName, String docType) {
                // The board toolbar scrolls to the top even when no document was chosen, and only
                // then does a null docId end the handler.
                kooClassBoardSDKView.scrollToolTop();
                if (docId == null) {
                    return;
                }
                selectYunPanFile(docId, docName, docType);
            }

            // The media id is turned into a play URL before playback is prepared. The type string
            // is "video" or "audio", and a failed lookup does nothing.
            @Override
            public void onMediaSelect(final String name, String mediaId, final int allTime, final boolean isVideo) {
                //选择视频
                ApiUtils.reqMediaUrl(mediaId, new ApiUtils.ApiUtilsListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        String playUrl = (String) obj;
                        startPlayMedia(playUrl, isVideo ? "video" : "audio", allTime);
                    }

                    @Override
                    public void onError(int errorCode, String erroMessage) {

                    }
                });
            }
        });

        kooClassBoardSDKView.setOnKooClassBoardSDKListener(new TeaClassBoardSDKView.OnKooClassBoardSDKListener() {
            @Override
            public void onEnterKooClassSuccess() {
            }

            @Override
            public void onEnterKooClassError(String code, String msg) {
            }

            @Override
            public void onWBInited() {
                KLog.d("onWBInited...");
            }

            @Override
            public void onWbSize(float w, float h, int offsetX, int offsetY) {

            }

            @Override
            public void onClick() {
                showAndHidenTool();
                chatEditView.hideKeyboard();
                chatEditView.setVisibility(View.GONE);
                chatBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showRecorDialog() {
        // confirmDialog is never cleared, so the dialog is built at most once per activity and
        // shown again on later calls.
        if (confirmDialog != null) {
            confirmDialog.show();
            return;
        }
        //屏幕录制询问框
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

            // Confirming creates a new desk stream before the capture request, so the recorder
            // already has its address. The capture result comes back through onActivityResult,
            // which forwards every result to recorderManager.
            @Override
            public void onRightClick() {
                confirmDialog.dismiss();
                newDeskStream();
                recorderManager.createScreenCapture();
            }
        });
        confirmDialog.show();
    }


    /** Names the screen's stream and points the recorder at its RTMP address. */
    private void newDeskStream() {
        // The address is MediaConstant's prefix followed by a name generated from group, room and
        // the current proxy id.
        deskStreamName = MediaConstant.SCREEN_RECODE_ADDRESS + ToolUtils.generateScreenStreamName(groupId, roomId, userProxyId);
        recorderManager.setRtmptAddr(deskStreamName);
    }

    /**
     * 发送云盘文件渲染命令
     *
     * @param docId
     * @param docName
     * @param docType
     */
    private void selectYunPanFile(String docId, String docName, String docType) {
        // A document the board already holds is shown again without a request. Otherwise the
        // server is asked to render it, and isSelectDoc is set only after that request succeeds.
        if (kooClassBoardSDKView.isHasSelectDoc(docId)) {
            kooClassBoardSDKView.showDocView(docId, true);
        } else {
            // The group id is derived from params again here, the same way initData derives
            // groupId.
            ApiUtils.selectYunPanFile(docId, params, ToolUtils.getGroupId(params), docType, new ApiUtils.ApiUtilsListener() {
                @Override
                public void onSuccess(Object obj) {
                    kooClassBoardSDKView.isSelectDoc = true;
                    showToast("已选择云盘文件显示");
                }

                @Override
                public void onError(int errorCode, String erroMessage) {
                    showToast(erroMessage + " " + errorCode);
                }
            });
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to recorderManager, including the screen-capture permission requested
        // by createScreenCapture.
        recorderManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the camera helper once, bound to cameraLivingView, and switches it to the front
     * camera. Its sender events are only logged, so a failed publish does not change any flag or
     * view.
     */
    private void initCameraHelpe() {
        if (liveHelper != null) {
            return;
        }
        liveHelper = new CameraLivingHelper.Builder()
                .with(this)
                .livingView(cameraLivingView)
                .build();
        liveHelper.switchCamera(true);

        liveHelper.setSenderListener(new RtmpSender.OnSenderListener() {
            @Override
            public void onConnecting() {
                KLog.d("test liveConnect onConnecting");
            }

            @Override
            public void onConnected() {
                KLog.d("test liveConnect onConnected");
            }

            @Override
            public void onDisConnected() {
                KLog.d("test liveConnect onDisConnected");
            }

            @Override
            public void onPublishFail() {
                KLog.d("test liveConnect onPublishFail");
            }

            @Override
            public void onNetGood() {
                KLog.d("test liveConnect onNetGood");
            }

            @Override
            public void onNetBad() {
                KLog.d("test liveConnect onNetBad");
            }

        });
    }

    /**
     * 关闭音视频
     */
    private void closeCameraLiveStream() {
        audioLiveView.setVisibility(View.GONE);
        cameraLivingView.setVisibility(View.GONE);

        if (!liveHelper.isPushAudio() && !liveHelper.isPushVideo()) {
        } else {
            liveHelper.setAudioState(false);
            liveHelper.setVideoState(false);
            liveHelper.stop();
            classProtoConnect.teacherDownMediaBC(camareStreamName);
        }
        camareStreamName = null;
    }

    /**
     * Applies the camera and microphone flags and makes a new stream name from group, room and
     * proxy id. It builds the push URL from mediaLinesManager, starts publishing, and broadcasts
     * the current mediaType. mediaLinesManager and classProtoConnect must already exist.
     */
    private void startCameraLiveStream() {
        liveHelper.setVideoState(isOpenCamera);
        liveHelper.setAudioState(isOpenMic);
        camareStreamName = ToolUtils.generateTeaStreamName(groupId, roomId, userProxyId);
        mediaLinesManager.getPushStream(camareStreamName);
        String livingUrl = mediaLinesManager.getPushStream(camareStreamName);
        liveHelper.setLivingUrl(livingUrl);
        liveHelper.start();
        KLog.d("startCameraLiveStream " + livingUrl);
        classProtoConnect.teacherUpMediaBC(mediaType, camareStreamName, userName);
    }

    /**
     * 更新管理面板和视频UI
     */
    public void updateMediaView() {
        managerView.isOpenCamera(isOpenCamera);
        managerView.isOpenAudio(isOpenMic);

        if (isOpenCamera) {
            audioLiveView.setVisibility(View.GONE);
            cameraLivingView.setVisibility(View.VISIBLE);
            isShowVideoPlayer(false);
        } else if (isOpenMic) {
            cameraLivingView.setVisibility(View.GONE);
            audioLiveView.setVisibility(View.VISIBLE);
            isShowVideoPlayer(false);
        } else {
            cameraLivingView.setVisibility(View.GONE);
            audioLiveView.setVisibility(View.GONE);
        }

        if (isOpenCamera && !isOpenMic) {
            topTipMediaView.isShowMicTipView(true);
        } else {
            topTipMediaView.isShowMicTipView(false);
        }
    }

    /**
     * 更新视频推流
     */
    public void updateMediaPushStream() {
        closeCameraLiveStream();//无论如何先关闭
        updateMediaView();
        if (isOpenMic || isOpenCamera) {
            // Only a push where at least one source is on gets scheduled. With both off, the
            // stream stays closed.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCameraLiveStream();
                }
            }, 500);//延迟时间
        }
    }

    /**
     * The posted task reads playStreamName when it runs, 100 ms later, builds the pull URL, shows
     * the player and sets a 4000 ms board delay. The stop branch runs at once and sets the delay
     * back to 0.
     */
    private void updatePlayMedia() {
        if (!StringUtils.isEmpty(playStreamName)) {
            //主播上线
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String livePlayUrl = mediaLinesManager.getPullStreamBySreamName(playStreamName);
                    isShowVideoPlayer(true);
                    videoPlayer.play(livePlayUrl);
                    //调整白板时间
                    setDelayTime(4000);
                }
            }, 100);
        } else {
            //主播下线
            videoPlayer.stop();
            setDelayTime(0);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending posts are removed first, so a delayed push, play or recorder restart cannot run
        // after teardown. Each later release is guarded because setup may not have reached that
        // object.
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        if (recorderManager != null) {
            recorderManager.stopScreenRecord();
        }
        if (kooClassBoardSDKView != null) {
            kooClassBoardSDKView.exitKooLiveClass();
        }
        if (masterKooClassBoardSDKView != null) {
            masterKooClassBoardSDKView.exitKooLiveClass();
        }
        if (classProtoConnect != null) {
            classProtoConnect.release();
        }
        if (liveHelper != null) {
            liveHelper.release();
        }
        if (bigChatView != null) {
            bigChatView.release();
        }
        if (cameraLivingView != null) {
            cameraLivingView.stop();
            cameraLivingView.release();
        }
        if (playMediaView != null) {
            playMediaView.stop(0);
        }
        EventBus.getDefault().unregister(this);
        cleanSpeedTest();
    }

    /**
     * Request code for the permission request. The callbacks do not check it.
     */
    private final static int PERMISSION_REQ_ID = 24;

    /**
     * Camera and microphone for the push, plus storage. connectRoom checks all three together.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Room server lines, set just before connectRoom, so initRoom always finds them assigned.
     */
    private LinesManager linesManager;
    /**
     * Set before anything else in initRoom, so a second permission callback returns at once.
     */
    private boolean isInitRoom = false;

    /**
     * 初始化房间
     */
    private void initRoom() {
        if (isInitRoom) {
            return;
        }
        isInitRoom = true;
        Line line = linesManager.getSerLine();

        classProtoConnect = ClassProtoConnectBuilder
                .newBuilder()
                .ip(line.getIp())
                .port(line.getPort())
                .devType("android|" + VersionUtils.getPackageName(this))
                .name(userName)
                .params(params)
                .slave(true)
                .srcType(1)
                .type(1)
                .userId(userId)
                .build();


        classProtoConnect.setOnClassProtoMsgListener(new OnClassProtoMsgListener() {
            @Override
            public void connectResult(long result, long proxyId, String describe) {//长连接认证结果
                KLog.d("protoconnect->room connectResult= " + result + " proxyId=" + proxyId + " describe=" + describe);
                userProxyId = String.valueOf(proxyId); //得到id
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reSetData();
                        if (result == RoomConstant.KICK) {
                            showToast(getString(R.string.login_limit));//当前账号登录已满
                            finish();
                        } else if (result == RoomConstant.NO_POWER_ENTER) {//没有权限进入教室
                            showToast(getString(R.string.no_power_enter));
                            exit();
                        } else if (result == RoomConstant.SUCCESS) {
                            KLog.d("fortest connectResult: ");
                            classProtoConnect.userListRq(0);
                            // In the double-teacher room type, the master room's token is
                            // requested now and used when the master board is needed, and the
                            // media panel is hidden.
                            if (ToolUtils.getLiveType(params) == RoomConstant.BIG_ROOM_SHAUNGSHI) {
                                //获取主教室的信令地址，等切换到主教室的时候再调用
                                classProtoConnect.masterTokenRq(proxyId);
                                playMediaView.setShowView(false);
                            }
                            showSlaveView();
                        } else {
                            showToast("进入教室失败:" + describe);
                            finish();
                        }
                    }
                });
            }

            @Override
            public IPPort onGetNewAddress() {
                // Called when the connection needs a new address. It moves to the next room line.
                Line line = linesManager.getNextLine();
                return new IPPort(line.getIp(), line.getPort());
            }

            @Override
            public void onError(Exception ex) {

            }

            @Override
            public void userLogOut(int type, long proxyId) {
            }

            @Override
            public void userInNotify(long proxyId, int userType, String name) {
            }

            @Override
            public void userOutNotify(long proxyId) {
            }

            @Override
            public void userListNotify(List<Roomusermsg.RoomUserListNotify.UserDetailInfo> userDetailInfoList) {
            }


            @Override
            public void mediaSubUserNotify(List<Roomusermsg.RoomMediaSubUserNotify.UserMediaInfo> userMediaInfoList) {
            }

            @Override
            public void sendLikesBC(long userId) {
                //点赞
            }

            @Override
            public void WbNotifyUserInteractiveRq(long teaId, long proxyId, int enable) {
            }

            @Override
            public void WbNotifyUserClickRq(long teaId, long proxyId, int enable) {
            }


            // The total count goes to the top bar and the student count to the user list. Both
            // longs are narrowed to int.
            @Override
            public void userNumberBC(final long user_num, final long stu_num) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        topBarView.setUserNum((int) user_num);
                        bigUserListView.setUserNum((int) stu_num);
                    }
                });
            }

            // Another teacher going up replaces mediaType with the broadcast type and records the
            // stream. On the main thread the teacher's own push is stopped, and the player is
            // named, sized and started through updatePlayMedia.
            @Override
            public void teacherUpMediaBC(long mediaType, String streamName, int width, int height, String proxyName) {
                TeaBigLiveMainActivity.this.mediaType = (int) mediaType;
                playStreamName = streamName;//播放别的主播或者自己的视频
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeCameraLiveStream();//无论如何关闭结束自己的推流
                        videoPlayer.setName(proxyName);
                        videoPlayer.setLivePlayerInfo(TeaBigLiveMainActivity.this.mediaType, width, height);
                        updatePlayMedia();
                    }
                });
            }

            // With no teacher up, the player is hidden, the camera preview is shown, and
            // updatePlayMedia stops playback and resets the board delay to 0.
            @Override
            public void teacherDownMediaBC(String streamName) {
                mediaType = MEDIA_TYPE_NONE;
                playStreamName = null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isShowVideoPlayer(false);
                        cameraLivingView.setVisibility(View.VISIBLE);
                        updatePlayMedia();
                    }
                });
            }

            @Override
            public void kickoutUserRs(long result, long proxyId, long userId) {

            }

            @Override
            public void getUserLikeInfoRq(long proxyId, long likeCount) {

            }

            @Override
            public void KickoutUserRq(long opUserId, long proxyId) {

            }

            @Override
            public void liveClassUserOutNotify(long proxyId) {
                //用户在线人员退出
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bigUserListView.delUser("" + proxyId);
                    }
                });
            }

            // An enableChat of 1 marks the new user as allowed to chat. New users are never marked
            // as self.
            @Override
            public void liveClassUserInNotify(final long proxyId, final String name, final int enableChat) {
                KLog.d("fortest liveClassUserInNotify:" + proxyId + " " + name + " enable " + enableChat);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bigUserListView.addUser(new UserData("" + proxyId, name, false, enableChat == 1));
                    }
                });
            }

            // On a leave (0), mediaType is rebuilt from the teacher's own flags, playback stops,
            // the teacher's push restarts, the slave board returns and the master chat
            // disconnects. On an enter (1), the master chat connects if a token is known and the
            // master board is shown. Other values only change nothing on screen.
            @Override
            public void masterTeacherInOut(final int type, final String teacherName, long time) {
                //1-主教室老师进入 0-主教室老师退出
                if (type == 1) {
                    isMasterIn = true;
                } else if (type == 0) {
                    isMasterIn = false;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 0) {
                            isMasterIn = false;
                            showToast("主教室老师" + teacherName + "退出教室");
                            mediaType = isOpenCamera ? MEDIA_TYPE_VIDEO : isOpenMic ? MEDIA_TYPE_AUDIO : MEDIA_TYPE_NONE;
                            playStreamName = null;
                            updatePlayMedia();
                            updateMediaPushStream();
                            showSlaveView();
                            disConnectMasterChat();
                        } else if (type == 1) {
                            isMasterIn = false;
                            showToast("主教室老师" + teacherName + "进入教室");
                            if (masterToken != null) {
                                connectMasterChat();
                            }
                            showMasterView();
                        }
                    }
                });
            }

            @Override
            public void userChatMgr(long result, long proxyId, final long enable) {
            }

            // The room-wide chat state reported by the server is mirrored into the management
            // panel.
            @Override
            public void chatMgr(final boolean enable) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        managerView.setChatEnable(enable);
                    }
                });
            }

            // Rebuilds the user list from scratch on the main thread and leaves out the entry
            // whose id equals userProxyId.
            @Override
            public void userListRs(long result, final List<Roomusermsg.UserListRs.UserItemInfo> userItemInfoList) {
                KLog.d("fortest userListRs:userProxyId=" + userProxyId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bigUserListView.cleanUser();
                        for (Roomusermsg.UserListRs.UserItemInfo item : userItemInfoList) {
                            KLog.d("fortest userListRs:" + item.getUserId() + " " + item.getUserName() + " chat=" + item.getEnableChat());
                            boolean isSelf = userProxyId.equals("" + item.getUserId());
                            boolean isChatEnable = item.getEnableChat() == 1;
                            //跳过自己
                            if (userProxyId.equals("" + item.getUserId())) {
                                continue;
                            }
                            bigUserListView.addUser(new UserData("" + item.getUserId(), item.getUserName(), isSelf, isChatEnable));
                        }
                    }
                });
            }

            @Override
            public void roomInfo(String roomId, String roomName, String mgUrl) {

            }

            // A second login elsewhere ends this screen after a toast.
            @Override
            public void duplicateLoginKickout() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(R.string.duplicate_login_kickout));
                        finish();
                    }
                });
            }

            // Leave and enter sync requests both open the class control dialog. Its button sends
            // the response matching classType.
            @Override
            public void masterTeacherLeaveSyncRq(String msg) {
                KLog.d("name:" + msg);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        classControlToolView.showDialog();
                    }
                });

            }

            @Override
            public void masterTeacherEnterSyncRq(String msg) {
                KLog.d("name:" + msg);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        classControlToolView.showDialog();
                    }
                });
            }

            @Override
            public void masterTeacherLeaveSyncRs(int result) {

            }

            @Override
            public void masterTeacherEnterSyncRs(int result) {

            }

            @Override
            public void mgrTopPosMediaUserIndexRs(long result) {

            }

            @Override
            public void topUserVideosIndex(List<TopUserVideoIndex> topUserVideoIndexList) {

            }

            @Override
            public void userMediaOpBC(long proxyId, int audio, int video) {

            }

            @Override
            public void soureOpRs(long result) {
            }

            @Override
            public void userMediaOpRq(long opUserId, long proxyId, int audio, int video) {
            }

            @Override
            public void wbNotifyUserClickRs(long result, long userId, long state) {

            }

            @Override
            public void wbNotifyUserInteractiveRs(long result, long userId, long state) {

            }


            // A master-type class always restarts the push. A slave-type class restarts it only
            // when upMedia is non-zero, and any other type always restarts it. The class control
            // tool is told which of master or slave applies.
            @Override
            public void classTypeAndUpMediaNotify(final int classType, final int upMedia) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TeaBigLiveMainActivity.this.classType = classType;
                        if (ClassType.isMaster(TeaBigLiveMainActivity.this.classType)) {
                            classControlToolView.setIsMaster(true);
                            updateMediaPushStream();
                        } else if (ClassType.isSlave(TeaBigLiveMainActivity.this.classType)) {
                            classControlToolView.setIsMaster(false);
                            if (upMedia != 0) {
                                updateMediaPushStream();
                            }
                        } else {
                            updateMediaPushStream();
                        }
                    }
                });
            }

            // A null or empty room id means there is no master room, and nothing changes.
            // Otherwise the token is kept and the master board is initialized. The master chat
            // connects now only if the master board is already showing, and otherwise it waits for
            // masterTeacherInOut.
            @Override
            public void masterTokenRs(int result, final String wbroomid, final String token) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (wbroomid == null || wbroomid.equals("")) {
                            //代表主教室不存在
                            return;
                        }
                        masterToken = token;
                        connectMasterWB(wbroomid, token);
                        if (masterKooClassBoardSDKView.getVisibility() == View.VISIBLE) {
                            connectMasterChat();//连接主教室的消息盒子
                        }
                    }
                });
            }

            @Override
            public void roomTimeOutNotify(String businessId, String describe) {
            }

            @Override
            public void roomUserMediaMgrRs(long result, long userId, long state) {

            }

            // Answers a diagnostic query by sending back to the requester, with vfrom and vto
            // swapped and message type 1000. The JSON carries the current room, chat and board
            // server addresses plus the app version. The netspeed and ip values are constants.
            @Override
            public void roomTransMessageRq(long vfrom, long vto, int messagetype, String message) {
                JSONObject datas = new JSONObject();
                datas.put("netspeed", 12);
                datas.put("mainproxy", linesManager.getSerLine().getAddress());//主代理信息
                datas.put("chatproxy", bigChatView.getMasterLine().getAddress());//聊天信息
                datas.put("wbproxy", kooClassBoardSDKView.getLine().getAddress());//白板信息
                datas.put("version", VersionUtils.getVersionCode(TeaBigLiveMainActivity.this));
                datas.put("devinfo", "android");
                datas.put("ip", "127.0.0.1");
                classProtoConnect.roomTransMessageRs(vto, vfrom, 1000, datas.toJSONString());
            }

            @Override
            public void userAuthorizeRs(long result, int status) {
            }

            @Override
            public void stopAuthorize(long proxyId) {
            }

            // Positions arrive in seconds and the player takes milliseconds. Example: lastTs 65
            // and allTs 300 set a 300000 ms media and start it at 65000 ms.
            @Override
            public void mediaPlayStart(String type, final String url, final long lastTs, final long allTs) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //开始播放
                        playMediaView.setPlayUrl(url, type, allTs * 1000);
                        playMediaView.start(lastTs * 1000);
                    }
                });
            }

            // Sets the URL and length again before pausing, so a pause also works for media this
            // panel was not yet playing.
            @Override
            public void mediaPlayPause(String type, final String url, final long lastTs, final long allTs) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMediaView.setPlayUrl(url, type, allTs * 1000);
                        //暂停播放
                        playMediaView.pause(lastTs * 1000);
                    }
                });
            }

            // Stops at the given position converted to milliseconds, with no URL set first.
            @Override
            public void mediaPlayStop(String type, final long lastTs) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //停止播放
                        playMediaView.stop(lastTs * 1000);
                    }
                });
            }

            @Override
            public void wbUserVideoPosAll(List<WbUserVideoPos> wbUserVideoPosList) {

            }

            @Override
            public void wbUserVideoPosBC(WbUserVideoPos wbUserVideoPos) {

            }

            @Override
            public void userAudioVideoNotify(int audio, int video) {
                KLog.d("fortest roomUserMediaMgrRs " + audio + " " + video);
                // video 1 turns both camera and mic on and any other value turns both off; audio
                // is not read. Only the flags change here, so nothing is pushed or stopped until
                // the next updateMediaPushStream, and onResume applies them to liveHelper.
                isOpenCamera = video == 1;
                isOpenMic = video == 1;
            }

            @Override
            public void disableChatUserList(List<Long> uidList) {
                KLog.d("fortest disableChatUserList:" + uidList.size());
            }

            @Override
            public void userStatusList(List<Roomusermsg.UserStatusNotify.UserStatus> userStatusList) {
                KLog.d("fortest userStatusList:" + userStatusList.size());
            }

            @Override
            public void slaveCountRs(long count) {
            }

        });

        classProtoConnect.connect();
    }


    /**
     * Guarded because reSetData and teacherDownMediaBC can run before or after the player is
     * found.
     */
    private void isShowVideoPlayer(boolean visibility) {
        if (videoPlayer != null) {
            videoPlayer.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The URL is decoded as UTF-8 and loaded paused at position 0 with its length in milliseconds,
     * so playback waits for the teacher to start it, which then broadcasts through onStart.
     * Example: allDuration 300 gives 300000 ms. A decoding or loading exception shows its message
     * in a toast.
     */
    private void startPlayMedia(String mediaUrl, String type, long allDuration) {
        playMediaView.setVisibility(View.VISIBLE);
        try {
            mediaUrl = URLDecoder.decode(mediaUrl, "UTF-8");
            playMediaView.setPlayUrl(mediaUrl, type, allDuration * 1000);
            playMediaView.pause(0);
        } catch (Exception e) {
            showToast("播放失败:" + e.getMessage());
        }

    }

    /**
     * Called on every connectResult. It stops playback, clears the board delay and stops the
     * teacher's push, so a reconnect starts from a clean media state.
     */
    public void reSetData() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
        setDelayTime(0);
        closeCameraLiveStream();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs on the main thread for each NedBadEvent posted to EventBus and shows a warning toast at
     * the top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NedBadEvent(NedBadEvent event) {
        //网络延迟
        ToastUtils.showTop(this, "网络延迟过高，可能引起卡顿，请检查网络~");
    }

    /**
     * The board delay is 4000 ms while another teacher's stream plays and 0 otherwise.
     */
    public void setDelayTime(int delayTime) {
        if (kooClassBoardSDKView != null) {
            kooClassBoardSDKView.setDelayTime(delayTime);
        }
    }

    /**
     * 退出程序
     */
    private void exit() {
        // Releases the room connection before finishing, so the server sees the exit before
        // onDestroy runs.
        releaseRoom();
        finish();//系统默认呼出销毁回调
    }

    private void releaseRoom() {
        if (classProtoConnect != null) {
            classProtoConnect.release();
        }
    }

    /**
     * Reapplies the camera and microphone flags to the helper each time the screen returns. This
     * is also where a userAudioVideoNotify change reaches it without a push restart.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (liveHelper != null) {
            liveHelper.setVideoState(isOpenCamera);
            liveHelper.setAudioState(isOpenMic);
        }
    }

    /**
     * Leaving the screen mutes only the microphone. The video state is left as it is.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (liveHelper != null) {
            liveHelper.setAudioState(false);
        }
    }

    /**
     * 开始网络测试
     */
    private void startSpeedTest() {
        SpeedManager.getInstance().setDelayLinstener(new OnDelayLinstener() {
            @Override
            public void onDelay(double delay) {
                KLog.d("onDelay:" + delay);
            }

            @Override
            public void onLevel(int newLevel) {
                KLog.d("onLevel:" + newLevel);
            }
        }).start();
    }

    private void cleanSpeedTest() {
        SpeedManager.getInstance().clean();
    }

    /**
     * 权限回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Fills the line switcher with the same media lines that mediaLinesManager uses for push and
     * pull URLs.
     */
    private void initLineData() {
        switchLineView.initData(mediaLinesManager.lineList);
    }

    /**
     * Called when the master teacher leaves, after the slave board is shown again.
     */
    private void disConnectMasterChat() {
        bigChatView.disConnectMasterChat();
    }
}
