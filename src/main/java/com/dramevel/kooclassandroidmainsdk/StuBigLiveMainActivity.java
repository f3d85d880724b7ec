/*
 * Runs a student's screen in a large live class: a view-only whiteboard, a live audio/video
 * player, a course-media player, a scrolling chat barrage and a top bar. onCreate posts the setup
 * to the main looper, where initView, initData and initEvent run in that order and the board is
 * then sized to a 16:9 rectangle. initData asks for the media line list, and only when that
 * succeeds asks for the room server list and opens the room protocol connection in initRoom; chat
 * and the whiteboard are started in the same initData call. Room and chat callbacks are reposted
 * to mainHandler before they touch views. They update shared fields such as mediaType, streamName,
 * masterToken and the chat switches, and switch between the student's own board and the teacher
 * snapshot board. exit and onDestroy release the connections.
 */
package com.dramevel.kooclassandroidmainsdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooandroidplayskd.view.playmedia.PlayMediaView;
import com.dramevel.kooclassandroidboardsdk.KooClassBoardParams;
import com.dramevel.kooclassandroidboardsdk.KooClassBoardSDKView;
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
import com.dramevel.kooclassandroidcommonmodule.barragemodule.Constant;
import com.dramevel.kooclassandroidcommonmodule.barragemodule.module.ChatMessageModle;
import com.dramevel.kooclassandroidcommonmodule.barragemodule.view.BarrageView;
import com.dramevel.kooclassandroidcommonmodule.chatmodule.InputEditView;
import com.dramevel.kooclassandroidcommonmodule.chatmodule.OnSendMsgListener;
import com.dramevel.kooclassandroidcommonmodule.lines.Line;
import com.dramevel.kooclassandroidcommonmodule.lines.LinesManager;
import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidcommonmodule.ui.ToastUtils;
import com.dramevel.kooclassandroidcommonmodule.utils.DragUtils;
import com.dramevel.kooclassandroidcommonmodule.utils.VersionUtils;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.data.ApiUtils;
import com.dramevel.kooclassandroidmainsdk.constant.RoomConstant;
import com.dramevel.kooclassandroidmainsdk.utils.ClassType;
import com.dramevel.kooclassandroidmainsdk.utils.RoomNumListener;
import com.dramevel.kooclassandroidmainsdk.utils.ToolUtils;
import com.dramevel.kooclassandroidmainsdk.utils.json.ChatJson;
import com.dramevel.kooclassandroidmainsdk.utils.speed.NedBadEvent;
import com.dramevel.kooclassandroidmainsdk.utils.speed.OnDelayLinstener;
import com.dramevel.kooclassandroidmainsdk.utils.speed.SpeedManager;
import com.dramevel.kooclassandroidmainsdk.view.AudioLiveView;
import com.dramevel.kooclassandroidmainsdk.view.TopBarView;
import com.dramevel.kooclassandroidmainsdk.view.chat.ChatDanMuBtn;
import com.dramevel.kooclassandroidmainsdk.view.line.SwitchLineView;
import com.dramevel.kooclassandroidmainsdk.view.liveplayer.LivePlayerView;
import com.dramevel.kooclassandroidmediamodule.utils.dimen.DimenUtil;
import com.dramevel.kooclassandroidnetlib.proto.IPPort;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import roomusermsg.Roomusermsg;

/**
 * 学生大班主页
 * */
public class StuBigLiveMainActivity extends AppCompatActivity {
    /**
     * Board joined with the student's own room params in initData; showSlaveView makes it the
     * visible board and showMasterView hides it.
     */
    private KooClassBoardSDKView kooClassBoardSDKView;
    private LivePlayerView videoPlayer;
    private TopBarView topBarView;
    private InputEditView chatEditView;
    private ChatDanMuBtn chatDanMuBtn;
    private BarrageView barrageView;
    private SwitchLineView switchLineView;
    /**
     * Handler on the main looper; room, chat and delayed-play callbacks are posted through it so
     * that view updates run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Board rectangle; the posted setup in onCreate overwrites all four starting values with the
     * computed centred position and size.
     */
    private WBSize wbSize = new WBSize(0, 0, 1200, 812);
    /**
     * Written only by classTypeAndUpMediaNotify and then tested with ClassType.isMaster and
     * isSlave to pick which board is shown.
     */
    private int classType = ClassType.CLASSTYPE_NORMAL;              //教室类型
    private String customer = "koo";        //客户
    private RoomNumListener roomNumListener;
    private String params;                  //进入教室sign
    private String roomId;                  //房间id
    private String userName;                //用户昵称
    /**
     * Filled by Integer.parseInt on the id from the intent, so a non-numeric id throws
     * NumberFormatException during setup.
     */
    private int userId = 0;                 //用户在教室内id
    private KooClassParams kooClassParams;  //进入教室参数
    /**
     * Starts as the text of userId in initData and is overwritten with the proxy id from
     * connectResult once the room connection answers.
     */
    private String userProxyId = "";        //用户的id,代理服务器获取
    private AudioLiveView audioLiveView;    //纯音频播放view
    //媒体地址
    private LinesManager mediaLinesManager;
    /**
     * Holds one of the MEDIA_TYPE codes; teacherUpMediaBC sets it from the broadcast type,
     * teacherDownMediaBC resets it to MEDIA_TYPE_NONE, and updateMedia and the player's onSuccess
     * branch on it.
     */
    private int mediaType = MEDIA_TYPE_NONE;
    /**
     * NONE is 4 rather than 0, so a broadcast type of 0 is treated by updateMedia as a live stream
     * and is played.
     */
    public static int MEDIA_TYPE_NONE = 4;
    public static int MEDIA_TYPE_AUDIO = 1;
    public static int MEDIA_TYPE_VIDEO = 2;
    public static int MEDIA_TYPE_SHAREDESK = 3;
    /**
     * Set by teacherUpMediaBC and set back to null by updateMedia when no media is up;
     * mediaLinesManager turns it into a pull address.
     */
    private String streamName;              //点播、直播的streamName，通过媒体服务器处理成pull地址
    //房间地址
    private LinesManager linesManager;
    //相关连接
    public ClassProtoConnect classProtoConnect;
    //聊天
    private ChatClient chatClient;
    /**
     * Read inside each posted barrage runnable, so turning it off drops messages that are already
     * queued but not yet shown.
     */
    private boolean isOpenDanMu = true;     //弹幕开关
    /**
     * Per-user mute from userChatMgr; chatMgr also closes the input while this is false.
     */
    private boolean isOpenChat = true;     //私聊开关
    /**
     * Room-wide chat switch from chatMgr; the chat button shows this value.
     */
    private boolean isOpenAllChat = true;   //全体禁言开关
    //老师端快照
    private KooClassBoardSDKView masterKooClassBoardSDKView;
    /**
     * Stays null until masterTokenRs brings a non-empty room id; masterTeacherInOut connects
     * teacher chat only after it is set.
     */
    private String masterToken;
    /**
     * Created on the first connectMasterChat call and kept after disConnectMasterChat so later
     * calls reuse the same object.
     */
    private ChatClient masterChatClient;
    private PlayMediaView playMediaView;    //播放离线课件
    /**
     * requestWindowFeature has to run before setContentView, so the window flags come first. The
     * rest of setup is posted to mainHandler, which means it runs after onCreate returns and the
     * layout is in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏ActionBar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_big_live_main);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // initEvent sets listeners on roomNumListener and chatClient, which initData
                // creates, so these three calls must keep this order.
                initView();
                initData();
                initEvent();
                KLog.d("Version 2.0.0");
                int width = DimenUtil.getScreenWidth(StuBigLiveMainActivity.this);
                int height = DimenUtil.getScreenHeight(StuBigLiveMainActivity.this);
                // Height over width is compared with 0.5625, the 9:16 ratio, to find which side
                // limits a 16:9 board.
                double wh = height * 1.0 / width;
                int boardwidth;
                int boardHeight;
                // Example: a 1600x1200 screen gives 0.75, so the board takes the full width 1600
                // and height 1600*900/1600 = 900. A 2340x1080 screen gives about 0.46, so the
                // board takes the full height 1080 and width 1080/0.5625 = 1920.
                if(wh > 0.5625) {
                    //高度超过
                    boardwidth = width - DimenUtil.dip2px(StuBigLiveMainActivity.this, 0);
                    boardHeight = (int) (boardwidth * 900.0 / 1600.0);
                } else {
                    //宽度小于
                    boardHeight = height - DimenUtil.dip2px(StuBigLiveMainActivity.this, 0);
                    boardwidth = (int) (boardHeight / 0.5625);
                }
                // Centres the board across the screen; for the 2340-wide example, (2340 - 1920) /
                // 2 = 210. The top edge is a fixed 76 dp down.
                int boardX = (width - boardwidth) / 2;
                int boardY = DimenUtil.dip2px(StuBigLiveMainActivity.this, 76);
                wbSize.setX(boardX);
                wbSize.setY(boardY);
                wbSize.setH(boardHeight);
                wbSize.setW(boardwidth);
                // Both boards get the same centre width so that switching between them does not
                // change the board size.
                kooClassBoardSDKView.setCenterW(boardwidth);
                masterKooClassBoardSDKView.setCenterW(boardwidth);
                KLog.d("testenterclass.... onCreate end");
            }
        });
    }
    /**
     * Finds the views and sets their starting state: the line switch is shown in the top bar, and
     * the chat input and the course-media player start hidden.
     */
    private void initView() {
        kooClassBoardSDKView = this.findViewById(R.id.biglive_kooClassBoardSDKView);
        videoPlayer = this.findViewById(R.id.liveplayerView);
        audioLiveView = this.findViewById(R.id.audiolive_view);
        topBarView = this.findViewById(R.id.topbarView);
        topBarView.showLineSwitch();
        chatEditView = this.findViewById(R.id.chatEdit_viwe);
        chatEditView.setVisibility(View.GONE);
        barrageView = this.findViewById(R.id.barrageView);
        switchLineView = this.findViewById(R.id.switchline_view);
        chatDanMuBtn = this.findViewById(R.id.chatdanmu_btn);
        masterKooClassBoardSDKView = findViewById(R.id.biglive_masterkooClassBoardSDKView);
        playMediaView = this.findViewById(R.id.main_play_media);
        playMediaView.setShowView(false);
        playMediaView.setMarginTop(0);
    }
    /**
     * Exactly one of the two boards is visible after each of these helpers; isMasterIn depends on
     * that.
     */
    private void showMasterView() {
        kooClassBoardSDKView.setVisibility(View.GONE);
        masterKooClassBoardSDKView.setVisibility(View.VISIBLE);
    }
    private void showSlaveView() {
        kooClassBoardSDKView.setVisibility(View.VISIBLE);
        masterKooClassBoardSDKView.setVisibility(View.GONE);
    }
    private boolean isMasterIn() {
        return masterKooClassBoardSDKView.getVisibility() == View.VISIBLE;
    }
    /**
     * The intent must carry a KooClassParams under the key "KooClass"; every later field here is
     * copied from it.
     */
    private void initData() {
        KLog.d("testenterclass.... initData start");
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            kooClassParams = (KooClassParams) extras.getSerializable("KooClass");
        }
        KooClassBoardParams params = new KooClassBoardParams();
        params.classId = kooClassParams.classId;
        params.address = kooClassParams.address;
        params.params = kooClassParams.params;
        params.name = kooClassParams.userName;
        params.userId = kooClassParams.userId;
        // The student board uses the student whiteboard server list and the big-room type, unlike
        // connectMasterWB, which uses the teacher list.
        params.proxy = Api.STU_WB_SER_LIST_URL;
        params.roomtype = RoomConstant.BIG_ROOM;              //大班
        this.params = kooClassParams.params;
        this.roomId = kooClassParams.classId;
        this.userId = Integer.parseInt(kooClassParams.userId);
        this.userName = kooClassParams.userName;
        userProxyId = "" + userId;
        // Turns off interaction, click reporting and the toolbar, so the student's board is
        // view-only.
        kooClassBoardSDKView.WbNotifyUserInteractiveRq(false);
        kooClassBoardSDKView.WbNotifyUserClickRq(false);
        kooClassBoardSDKView.isShowTools(false);
        KLog.d("testenterclass.... initData end");
        //表情库初始化
        String[] allDataId = {Constant.FACE_LIST};
        chatEditView.initEmojData(this, allDataId);
        // Sending hides the keyboard and the input, then sends through chatClient with message
        // type 1. chatClient is created later in this method, before the user can open the input.
        chatEditView.setOnSendMsgListener(new OnSendMsgListener() {
            @Override
            public void sendMessage(String reply) {
                //隐藏系统输入法
                chatEditView.regainView();
                //发送文字，关闭文字编辑view
                chatEditView.setVisibility(View.GONE);
                chatClient.sendMsg(1, reply);
            }
            @Override
            public void sendError(int code) {
            }
        });
        // The requests are chained: the room list is fetched only inside the media list's success
        // callback, and initRoom only inside the room list's. If either fails, a toast shows the
        // code and the room connection is never opened.
        CommonApiUtils.reqTeaMediaLineServerList(Api.STU_MEDIALINES_CONFIG_URL, new CommonApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                mediaLinesManager = new LinesManager();
                mediaLinesManager.setLineListNoShuffle((List<Line>) data);
                // initLineData needs mediaLinesManager, which is built just above, so it stays
                // inside this callback.
                initLineData();
                CommonApiUtils.reqRoomServerList(Api.STU_ROOM_SER_LIST_URL, new CommonApiUtils.ApiUtilsListener() {
                    @Override
                    public void onSuccess(Object data) {
                        linesManager = new LinesManager();
                        linesManager.setLineList((List<Line>) data);
                        initRoom();
                    }
                    @Override
                    public void onError(int code, String msg) {
                        showToast("获取房间地址失败 #" + code);
                    }
                });
            }
            @Override
            public void onError(int code, String msg) {
                showToast("获取媒体地址失败 #" + code);
            }
        });
        //IM
        initChat();
        // Joins the student's board with the params built at the start of this method.
        kooClassBoardSDKView.initWB(params);
        // Created here because initEvent sets its listener and onDestroy stops it.
        roomNumListener = new RoomNumListener(this.params);
        // Reads the "data" object from the returned JSON text and puts its title in the top bar.
        ApiUtils.getBigRoomInfo(this.params, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                String str = (String) data;
                JSONObject jsonObject = JSON.parseObject(str);
                JSONObject object = jsonObject.getJSONObject("data");
                String title = object.getString("title");
                topBarView.setTitle(title);
                String begintime = object.getString("begintime");
                String endtime = object.getString("endtime");
                String teacherinfo = object.getString("teacherinfo");
            }
            @Override
            public void onError(int errorCode, String msg) {
            }
        });
        // Starts the shared speed test, which cleanSpeedTest clears in onDestroy.
        startSpeedTest();
    }
    private void initLineData() {
        // Gives the line picker the media lines, in the order they were set without shuffling.
        switchLineView.initData(mediaLinesManager.lineList);
    }
    //连接老师端快照
    private void connectMasterWB(String roomid, String token) {
        // Joins the teacher snapshot board with the room id and token from masterTokenRs. The user
        // id is taken from the student's sign with ToolUtils.getUserId, not from the intent.
        KooClassBoardParams params = new KooClassBoardParams();
        params.classId = roomid;
        params.params = token;
        params.name = kooClassParams.userName;
        params.userId = ToolUtils.getUserId(this.params);
        params.proxy = Api.TEA_WB_SER_LIST_URL;
        masterKooClassBoardSDKView.initWB(params);
    }
    //加入老师端聊天
    private void connectMasterChat() {
        // The first call builds the client and connects with masterToken as its token. Later
        // calls, including those after disConnectMasterChat, call the no-argument connect on the
        // same object. Teacher chat messages go to the same barrage as student chat and are also
        // gated by isOpenDanMu.
        if(masterChatClient == null) {
            masterChatClient = new ChatClient();
            masterChatClient.setOnChatClientListener(new OnChatClientListener() {
                @Override
                public void onChatMsg(String name, String msg, String targetId, String sessionId, String msgType, String msgCode) {
                    ChatMessageModle chatMessageModle = new ChatMessageModle();
                    chatMessageModle.setMsgStr(ChatJson.getChatContent(msg));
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
                @Override
                public void onLoginRs(String sessionId, String userId, String targetId) {
                    KLog.d("onLoginRs");
                }
                @Override
                public void onError(int errorCode, String msg) {
                }
            });
            masterChatClient.connect("" + userId, userName, customer, masterToken, Api.getChatUrl());
        } else {
            masterChatClient.connect();
        }
    }
    /**
     * Calls destory but keeps the object, so the next connectMasterChat takes the no-argument
     * connect path.
     */
    private void disConnectMasterChat() {
        if (masterChatClient != null) {
            masterChatClient.destory();
        }
    }
    private void showAndHidenTool() {
        // Visibility decides the direction, so each tap flips the top bar between shown and
        // hidden.
        if(topBarView.getVisibility() == View.VISIBLE) {
            topBarView.hiden();
        } else {
            topBarView.show();
        }
    }
    private void initChat() {
        // Student chat uses the sign from the intent as its token, while teacher chat uses
        // masterToken.
        chatClient = new ChatClient();
        chatClient.connect("" + userId, userName, customer, params, Api.getChatUrl());
    }
    private void initEvent() {
        // Pairs with the unregister in onDestroy; it must run before any NedBadEvent can reach
        // this activity.
        EventBus.getDefault().register(this);
        playMediaView.setOnPlayMediaViewListener(new PlayMediaView.OnPlayMediaViewListener() {
            @Override
            public void onStart(String playUrl, String type, long curTime, long totalTs) {
            }
            @Override
            public void onPause(String playUrl, String type, long curTime, long totalTs) {
            }
            @Override
            public void onStop(String type, long curTs) {
            }

            @Override
            public void onClick() {
                showAndHidenTool();
            }

            // Delay in milliseconds that is handed to the course-media player, 4000 here.
            @Override
            public long delayTime() {
                return 4 * 1000;
            }
        });
        videoPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAndHidenTool();
            }
        });
        //弹幕、聊天
        chatDanMuBtn.setOnChatDanMuBtnListener(new ChatDanMuBtn.OnChatDanMuBtnListener() {
            @Override
            public void onDanmuClick(boolean open) {
                // Hiding uses INVISIBLE, so the barrage keeps its place in the layout.
                isOpenDanMu = open;
                if(isOpenDanMu) {
                    barrageView.setVisibility(View.VISIBLE);
                } else {
                    barrageView.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onChatClick() {
                //显示文字编辑view并显示系统输入法
                chatEditView.setVisibility(View.VISIBLE);
                chatEditView.showKeyboard();
            }
        });
        //切换线路
        switchLineView.setOnSwitchLineViewListener(new SwitchLineView.OnSwitchLineViewListener() {
            // The chosen line is not passed on; updateMedia rebuilds the pull address from
            // mediaLinesManager and the current streamName, then the picker is hidden.
            @Override
            public void onLineClick(Line pullLine) {
                updateMedia();
                switchLineView.setVisibility(View.GONE);
            }
        });
        //房间人数
        roomNumListener.setOnRoomNumListener(new RoomNumListener.OnRoomNumListener() {
            @Override
            public void onRoomNum(int roomNum) {
            }
        });
        //纯音频
        DragUtils dragUtils = new DragUtils(audioLiveView);
        dragUtils.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // When playback starts, only MEDIA_TYPE_AUDIO shows the audio view; video, shared desktop
        // and any other code show the video player.
        videoPlayer.setOnLivePlayerViewListener(new LivePlayerView.OnLivePlayerViewListener() {
            @Override
            public void onSuccess() {
                if(mediaType == MEDIA_TYPE_AUDIO) {
                    audioLiveView.setVisibility(View.VISIBLE);
                    videoPlayer.setVisibility(View.INVISIBLE);
                } else if(mediaType == MEDIA_TYPE_VIDEO) {
                    audioLiveView.setVisibility(View.INVISIBLE);
                    videoPlayer.setVisibility(View.VISIBLE);
                } else if(mediaType == MEDIA_TYPE_SHAREDESK) {
                    audioLiveView.setVisibility(View.INVISIBLE);
                    videoPlayer.setVisibility(View.VISIBLE);
                } else {
                    audioLiveView.setVisibility(View.INVISIBLE);
                    videoPlayer.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onError() {
            }
            @Override
            public void onHasVideo(boolean hasVideo) {
                //是否有视频信息
            }
            // Taps on the player, the board and the board's own listeners all do the same three
            // steps: toggle the top bar, hide the keyboard and close the chat input.
            @Override
            public void onClick() {
                showAndHidenTool();
                chatEditView.hideKeyboard();
                chatEditView.setVisibility(View.GONE);
            }
        });
        // Set after initChat has already connected. Each message is turned into a barrage item at
        // once, and the isOpenDanMu check runs later on the main thread.
        chatClient.setOnChatClientListener(new OnChatClientListener() {
            @Override
            public void onChatMsg(String name, String msg, String targetId, String sessionId, String msgType, String msgCode) {
                ChatMessageModle chatMessageModle = new ChatMessageModle();
                chatMessageModle.setMsgStr(ChatJson.getChatContent(msg));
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

            @Override
            public void onLoginRs(String sessionId, String userId, String targetId) {

            }

            @Override
            public void onError(int errorCode, String msg) {
                // The toast is moved to the UI thread because this callback may arrive on another
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("获取聊天服务器失败");
                    }
                });
            }
        });
        //白板view
        kooClassBoardSDKView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAndHidenTool();
                chatEditView.hideKeyboard();
                chatEditView.setVisibility(View.GONE);
            }
        });
        kooClassBoardSDKView.setMyOnViewClickListener(new MyOnViewClickListener() {
            @Override
            public void onClick(View v) {
                showAndHidenTool();
                chatEditView.hideKeyboard();
                chatEditView.setVisibility(View.GONE);
            }

            // Drawing on the board hides the top bar at once, through directHiden rather than the
            // toggle.
            @Override
            public void onDrawing() {
                topBarView.directHiden();
            }
        });
        kooClassBoardSDKView.setOnKooClassBoardSDKListener(new KooClassBoardSDKView.OnKooClassBoardSDKListener() {
            @Override
            public void onClick() {
                showAndHidenTool();
                chatEditView.hideKeyboard();
                chatEditView.setVisibility(View.GONE);
            }

            @Override
            public void onEnterKooClassSuccess() {

            }

            @Override
            public void onEnterKooClassError(String errorCode, String msg) {

            }

            @Override
            public void onWBInited() {
            }

            @Override
            public void onWbSize(float w, float h, int width, int height) {

            }
        });
        topBarView.setOnTopBarListener(new TopBarView.OnTopBarListener() {
            @Override
            public void onDanmuClick(boolean open) {
            }
            @Override
            public void onBackClick() {
                // The back button leaves the room the same way a kick does, through exit.
                exit();
            }
            @Override
            public void onManagerClick() {
            }
            @Override
            public void lineSwitchClick() {
                switchLineView.switchShowAndHiden();
            }
        });
        // The teacher snapshot board gets no-op listeners, so taps on it do not toggle the top bar
        // or close the chat input.
        masterKooClassBoardSDKView.setMyOnViewClickListener(new MyOnViewClickListener() {
            @Override
            public void onClick(View v) {
            }
            @Override
            public void onDrawing() {
            }
        });
        masterKooClassBoardSDKView.setOnKooClassBoardSDKListener(new KooClassBoardSDKView.OnKooClassBoardSDKListener() {
            @Override
            public void onClick() {
            }
            @Override
            public void onEnterKooClassSuccess() {
            }
            @Override
            public void onEnterKooClassError(String code, String message) {
            }
            @Override
            public void onWBInited() {
            }
            @Override
            public void onWbSize(float w, float h, int width, int height) {
            }
        });
    }
    /**
     * The video player is always made visible first. With media up, the pull address is built 100
     * ms later from the streamName current at that moment, and the board delay is set to 4000.
     * With no media, playback stops, the delay returns to 0 and streamName is cleared. Example: a
     * broadcast of type 2 with stream "s1" plays the pull address for "s1"; a later down broadcast
     * stops it.
     */
    private void updateMedia() {
        audioLiveView.setVisibility(View.INVISIBLE);
        videoPlayer.setVisibility(View.VISIBLE);
        if(mediaType != MEDIA_TYPE_NONE) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String pullLiveStream = mediaLinesManager.getPullStreamBySreamName(streamName);
                    KLog.d("pullLiveStream " + pullLiveStream);
                    videoPlayer.play(pullLiveStream);
                    setDelayTime(4 * 1000);
                }
            }, 100);
        } else {
            videoPlayer.stop();
            setDelayTime(0);
            streamName = null;
        }
    }
    @Override
    protected void onDestroy() {
        // Tears down the boards, room connection, chats, EventBus registration, players, speed
        // test and room-count poll.
        super.onDestroy();
        if(kooClassBoardSDKView != null) {
            kooClassBoardSDKView.exitKooLiveClass();
        }
        if(masterKooClassBoardSDKView != null) {
            masterKooClassBoardSDKView.exitKooLiveClass();
        }
        disConnectMasterChat();
        if(classProtoConnect != null) {
            classProtoConnect.release();
        }
        if(chatClient != null) {
            chatClient.destory();
        }
        EventBus.getDefault().unregister(this);
        if(videoPlayer != null) {
            videoPlayer.stop();
        }
        if(playMediaView != null) {
            playMediaView.stop(0);
        }
        cleanSpeedTest();
        if(roomNumListener != null) {
            roomNumListener.stop();
        }
    }
    private void initRoom() {
        // Uses the server line picked by linesManager; if that connection fails, onGetNewAddress
        // supplies the next line.
        Line serLine = linesManager.getSerLine();
        classProtoConnect = ClassProtoConnectBuilder.newBuilder()
                .ip(serLine.getIp())
                .port(serLine.getPort())
                .devType("android|" + VersionUtils.getPackageName(this))
                .name(userName)
                .params(params)
                .slave(true)
                .srcType(1)
                .type(0)
                .userId(userId)
                .build();
        classProtoConnect.setOnClassProtoMsgListener(new OnClassProtoMsgListener() {
            @Override
            public void connectResult(long result, long proxyId, String describe) {
                KLog.d("protoconnect->room connectResult= " + result + " proxyId=" + proxyId + " describe=" + describe);
                userProxyId = String.valueOf(proxyId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == RoomConstant.KICK) {
                            showToast(getString(R.string.login_limit));
                            exit();
                        } else if (result == RoomConstant.ERR500) {

                        } else if (result == RoomConstant.NO_POWER_ENTER) {
                            showToast(getString(R.string.no_power_enter));
                            exit();
                        } else {
                            int liveType = ToolUtils.getLiveType(params);
                            if (liveType == RoomConstant.BIG_ROOM_SHAUNGSHI) {
                                classProtoConnect.masterTokenRq(proxyId);
                            }
                            showSlaveView();
                        }
                    }
                });
            }
            @Override
            public void soureOpRs(long result) {

            }
            @Override
            public void classTypeAndUpMediaNotify(int type, int upMedia) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        classType = type;
                        // Master class type and unknown types show the local board. A slave class
                        // shows the teacher board only when upMedia is 0.
                        if(ClassType.isMaster(classType)) {
                            showSlaveView();
                        } else if(ClassType.isSlave(classType)) {
                            if(upMedia == 0) {
                                showMasterView();
                            } else {
                                showSlaveView();
                            }
                        } else {
                            showSlaveView();
                        }
                    }
                });
            }
            @Override
            public void roomInfo(String name, String info, final String platformname) {
            }
            @Override
            public void duplicateLoginKickout() {
                // A second login with the same account closes this screen through exit after a
                // toast.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(R.string.duplicate_login_kickout));
                        exit();
                    }
                });
            }
            @Override
            public void userInNotify(long targetId, int userType, String name) {
            }
            @Override
            public void userListNotify(List<Roomusermsg.RoomUserListNotify.UserDetailInfo> userList) {

            }
            @Override
            public void userListRs(long result, List<Roomusermsg.UserListRs.UserItemInfo> userItems) {

            }
            @Override
            public void userLogOut(int type, long targetId) {
            }
            @Override
            public void userNumberBC(long userNum, long stuNum) {
            }
            @Override
            public void userOutNotify(long proxyId) {
                KLog.d("" + proxyId);
            }
            @Override
            public void slaveCountRs(long slaveNum) {

            }
            // A connection error only stops the live player here; picking a new server is left to
            // onGetNewAddress.
            @Override
            public void onError(Exception exception) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoPlayer.stop();
                    }
                });
            }
            @Override
            public IPPort onGetNewAddress() {
                Line nextLine = linesManager.getNextLine();
                return new IPPort(nextLine.getIp(), nextLine.getPort());
            }
            @Override
            public void userChatMgr(long opUserId, long targetId, final long status) {
                //status 0-禁言 1-解除禁言
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // status 0 mutes this user; any other value unmutes.
                        if(status == 0) {
                            isOpenChat = false;
                            //隐藏系统键盘
                            chatEditView.regainView();
                            chatEditView.setVisibility(View.GONE);
                        } else {
                            isOpenChat = true;
                        }
                        // The chat button's enabled state follows the per-user mute, while chatMgr
                        // updates its open state from the room-wide switch.
                        chatDanMuBtn.updateEnableChat(isOpenChat);
                    }
                });
            }
            @Override
            public void chatMgr(boolean enable) {
                //全体禁言开关
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isOpenAllChat = enable;
                        // The input closes if either switch is off. For example, a muted user
                        // stays shut out even when the room-wide switch turns back on.
                        if(!isOpenAllChat || !isOpenChat) {
                            chatEditView.regainView();
                            chatEditView.setVisibility(View.GONE);
                        }
                        chatDanMuBtn.updateOpenChat(isOpenAllChat);
                    }
                });
            }
            // mediaType and streamName are written before the post so that updateMedia, and its
            // delayed play, read the new values.
            @Override
            public void teacherUpMediaBC(long type, String stream, int width, int height, String userName) {
                mediaType = (int) type;
                streamName = stream;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoPlayer.setName(userName);
                        videoPlayer.setLivePlayerInfo(mediaType, width, height);
                        updateMedia();
                    }
                });
            }
            @Override
            public void teacherDownMediaBC(String stream) {
                mediaType = MEDIA_TYPE_NONE;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoPlayer.setLivePlayerInfo(mediaType, 0, 0);
                        updateMedia();
                    }
                });
            }
            @Override
            public void liveClassUserInNotify(long targetId, String name, int enableChat) {
            }
            @Override
            public void liveClassUserOutNotify(long targetId) {
            }
            @Override
            public void roomUserMediaMgrRs(long opUserId, long targetId, long result) {
            }
            @Override
            public void userAuthorizeRs(long result, int authType) {

            }
            @Override
            public void stopAuthorize(long proxyId) {

            }
            @Override
            public void roomTimeOutNotify(String businessId, String describe) {

            }
            @Override
            public void userMediaOpBC(long proxyid, int op, int media) {
            }
            // Type 0, teacher left: if the snapshot board is up, media is taken down, then the
            // student's board is shown and teacher chat is closed. Type 1, teacher entered: the
            // snapshot board is shown and teacher chat connects if the token has already arrived.
            // Any other type is ignored.
            @Override
            public void masterTeacherInOut(int type, String teacherName, long ts) {
                //type 0-老师退出 1-老师进入
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(type == 0) {
                            //老师退出
                            if(isMasterIn()) {
                                //如果老师快照打开的，则关闭
                                teacherDownMediaBC(null);
                            }
                            showSlaveView();
                            disConnectMasterChat();
                        } else if(type == 1) {
                            //老师进入
                            showMasterView();
                            if(masterToken != null) {
                                connectMasterChat();
                            }
                        }
                    }
                });
            }
            @Override
            public void masterTokenRs(int code, String roomid, String token) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(roomid != null && !roomid.equals("")) {
                            masterToken = token;
                            connectMasterWB(roomid, token);
                            if(masterKooClassBoardSDKView.getVisibility() == View.VISIBLE) {
                                //如果快照打开的
                                connectMasterChat();
                            }
                        }
                    }
                });
            }
            @Override
            public void roomTransMessageRq(long from, long to, int type, String msg) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("netspeed", 12);
                jsonObject.put("mainproxy", linesManager.getSerLine().getAddress());
                jsonObject.put("chatproxy", chatClient.getLine().getAddress());
                jsonObject.put("wbproxy", kooClassBoardSDKView.getLine().getAddress());
                jsonObject.put("version", VersionUtils.getVersionCode(StuBigLiveMainActivity.this));
                jsonObject.put("devinfo", "android");
                jsonObject.put("ip", "127.0.0.1");
                classProtoConnect.roomTransMessageRs(to, from, 1000, jsonObject.toJSONString());
            }
            @Override
            public void userMediaOpRq(long opUserId, long targetId, int audio, int video) {
            }
            @Override
            public void userAudioVideoNotify(final int audio, final int video) {
            }
            @Override
            public void wbUserVideoPosBC(WbUserVideoPos wbUserVideoPos) {
            }
            @Override
            public void wbUserVideoPosAll(List<WbUserVideoPos> wbUserVideoPoses) {
            }
            @Override
            public void sendLikesBC(long toid) {
            }
            @Override
            public void WbNotifyUserInteractiveRq(long teaId, long targetId, int enable) {
            }
            @Override
            public void disableChatUserList(List<Long> list) {

            }
            @Override
            public void KickoutUserRq(long self, long target) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast("您被请出房间");
                        exit();
                    }
                });
            }
            @Override
            public void mediaPlayStart(String type, String url, long playTs, long totalTs) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMediaView.setPlayUrl(url, type, totalTs * 1000);
                        playMediaView.start(playTs * 1000);
                    }
                });
            }
            @Override
            public void mediaPlayPause(String type, String url, long playTs, long totalTs) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMediaView.setPlayUrl(url, type, totalTs * 1000);
                        playMediaView.pause(playTs * 1000);
                    }
                });

            }
            @Override
            public void mediaPlayStop(String url, long playTs) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMediaView.stop(playTs * 1000);
                    }
                });
            }
            @Override
            public void masterTeacherEnterSyncRq(final String describe) {
            }
            @Override
            public void masterTeacherEnterSyncRs(int result) {
            }
            @Override
            public void masterTeacherLeaveSyncRq(String describe) {
            }
            @Override
            public void masterTeacherLeaveSyncRs(int result) {

            }
            @Override
            public void kickoutUserRs(long result, long self, long target) {
            }
            @Override
            public void WbNotifyUserClickRq(long proxyId, long targetId, int status) {
            }

            @Override
            public void wbNotifyUserClickRs(long proxyId, long targetId, long status) {

            }
            @Override
            public void mgrTopPosMediaUserIndexRs(long heapId) {
            }
            @Override
            public void getUserLikeInfoRq(final long targetId, long likeCount) {
            }
            @Override
            public void wbNotifyUserInteractiveRs(long proxyId, long targetId, long status) {
            }
            @Override
            public void topUserVideosIndex(List<TopUserVideoIndex> topUserVideoIndices) {
            }
            @Override
            public void userStatusList(List<Roomusermsg.UserStatusNotify.UserStatus> userStatuses) {
            }
            @Override
            public void mediaSubUserNotify(List<Roomusermsg.RoomMediaSubUserNotify.UserMediaInfo> userMediaInfos) {
            }
        });
        classProtoConnect.connect();
    }
    /**
     * Room and chat callbacks in this class reach it through mainHandler or runOnUiThread.
     */
    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Stops the live player and sets the board delay back to zero.
     */
    private void cleanData() {
        if(videoPlayer != null) {
            videoPlayer.stop();
            setDelayTime(0);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs on the main thread for any NedBadEvent posted to the default bus while this activity is
     * registered, and shows a warning at the top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NedBadEvent(NedBadEvent event) {
        ToastUtils.showTop(this, "网络延迟过高，可能引起卡顿，请检查网络~");
    }
    /**
     * Only the student's board gets the delay; the teacher snapshot board is not told. The null
     * check covers calls made before initView.
     */
    public void setDelayTime(int delayTime) {
        if(kooClassBoardSDKView != null) {
            kooClassBoardSDKView.setDelayTime(delayTime);
        }
    }

    /**
     * Releases the room connection before finishing; the rest of the teardown, including a second
     * release, happens in onDestroy.
     */
    private void exit() {
        releaseRoom();
        finish();
    }
    private void releaseRoom() {
        if( classProtoConnect != null) {
            classProtoConnect.release();
        }
    }

    //测速
    private void startSpeedTest() {
        SpeedManager.getInstance().setDelayLinstener(new OnDelayLinstener() {
            @Override
            public void onDelay(double delay) {
                KLog.d("onDelay:" + delay);
            }
            @Override
            public void onLevel(int level) {
                KLog.d("onLevel:" + level);
            }
        }).start();
    }
    /**
     * Clears the shared speed manager; it is called from onDestroy.
     */
    private void cleanSpeedTest() {
        SpeedManager.getInstance().clean();
    }
}
