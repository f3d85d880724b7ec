/*
 * Runs the student side of a live class. It shows a whiteboard, text chat with an on-screen
 * barrage, a shared media player and a set of RtcVideoPlayer tiles. Class parameters from the
 * launching intent feed the whiteboard, the chat client and a class-protocol connection. After the
 * permission request, a room server list is fetched and initRoom opens that connection. Protocol
 * callbacks keep UserManager in step with the room. They also add and remove video tiles in
 * mainRootView. The media engine is created only once connectResult arrives, and the local tile
 * and channel join follow userAudioVideoNotify. Callbacks that touch views first hop onto the main
 * thread through runOnUiThread or mainHandler.
 */
package com.dramevel.kooclassandroidmainsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.dramevel.kooclassandroidcommonmodule.mic.HeadSetListener;
import com.dramevel.kooclassandroidcommonmodule.ui.ToastUtils;
import com.dramevel.kooclassandroidcommonmodule.ui.anim.BangBangTangAnim;
import com.dramevel.kooclassandroidcommonmodule.utils.VersionUtils;
import com.dramevel.kooclassandroidmainsdk.constant.RoomConstant;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.user.UserBean;
import com.dramevel.kooclassandroidmainsdk.user.UserManager;
import com.dramevel.kooclassandroidmainsdk.utils.json.ChatJson;
import com.dramevel.kooclassandroidmainsdk.utils.speed.NedBadEvent;
import com.dramevel.kooclassandroidmainsdk.utils.speed.OnDelayLinstener;
import com.dramevel.kooclassandroidmainsdk.utils.speed.SpeedManager;
import com.dramevel.kooclassandroidmainsdk.view.TopBarView;
import com.dramevel.kooclassandroidmediamodule.RtcVideoPlayer;
import com.dramevel.kooclassandroidmediamodule.VideoEngineFactory;
import com.dramevel.kooclassandroidmediamodule.inter.VideoEngine;
import com.dramevel.kooclassandroidmediamodule.inter.VideoHandler;
import com.dramevel.kooclassandroidmediamodule.jrtc.JWebRtcClient;
import com.dramevel.kooclassandroidmediamodule.utils.dimen.DimenUtil;
import com.dramevel.kooclassandroidnetlib.proto.IPPort;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import roomusermsg.Roomusermsg;

/**
 * EasyPermissions reports the outcome of its own permission request through the two callbacks
 * implemented here. Both of them end in connectRoom, so the class is entered whether the user
 * grants or denies.
 */
public class StuClassMainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    private static final String LOG_TAG = StuClassMainActivity.class.getSimpleName();

    /**
     * The order matters: initData checks entries by index.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The same request code is used for the direct ActivityCompat request and for the
     * EasyPermissions request. EasyPermissions receives it back through
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQ_ID = 22;

    /**
     * Every loop over this layout's children casts each child to RtcVideoPlayer. The layout is
     * therefore expected to hold only video tiles, and adding any other kind of view would make
     * those casts throw ClassCastException.
     */
    private RelativeLayout mainRootView;
    private LinearLayout videoListLayout;

    private Handler mainHandler = new Handler(Looper.getMainLooper());    //主线程Handler

    private TopBarView topBarView;
    private AppCompatButton chatBtn;
    private InputEditView chatEditView;
    private BarrageView barrageView;
    private PlayMediaView playMediaView;    //播放媒体组件
    private LinesManager mgLinesManager;    //获取媒体节点管理
    private LinesManager linesManager;    //获取服务器节点管理


    /**
     * Starts at 3 and is reassigned in connectResult: 3 when the result code is 666, otherwise 0.
     * It selects both the engine that VideoEngineFactory builds and which parameter becomes
     * channelId.
     */
    private int mediaType = 3;  //音视频渲染类型

    /**
     * Filled from display metrics in initView. The top-row layout uses half of this width to
     * centre the tiles.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * When non-null, joinMediaChannel joins with this address directly and skips the media server
     * list request.
     */
    private String mediaAddress;

    private String roomId;
    private String channelId ; //mediaType==0=频道id, 否则为params
    private String params;

    private boolean isOpenDanMu = true;     //弹幕是否播放
    private KooClassParams kooClassParams;
    private String customer = "koo";

    private UserManager userManager;

    /**
     * Parsed from the string kooClassParams.userId in initData. A non-numeric value makes
     * Integer.parseInt throw NumberFormatException there.
     */
    private int userId = 0;

    private VideoEngine videoEngine;     //音视频引擎
    private KooClassBoardSDKView kooClassBoardSDKView;  //课件view

    private ChatClient chatClient;  //聊天client
    private String userName;
    /**
     * Starts as userId in string form and is replaced by the proxyId that connectResult delivers.
     * From then on it is the local identity, compared against uids in the media and protocol
     * callbacks to tell the local user from remote ones.
     */
    private String userProxyId = "";
    /**
     * Holds the latest subscriber list from mediaSubUserNotify. Keeping it lets updateUserMedia
     * run again from onConnectSuccess, because the list can arrive before the media engine has
     * connected.
     */
    private List<Roomusermsg.RoomMediaSubUserNotify.UserMediaInfo> needMediaList;

    private AudioManager audioManager = null;
    private int localCamera = 1;
    public int localMic = 1;
    private RtcVideoPlayer localRtcVideoPlayer;

    //课堂信息
    private int wbH = 900;
    private int wbW = 1600;
    /**
     * Holds the on-screen whiteboard rectangle in pixels. onCreate overwrites this default with a
     * 16:9 area below the top bar, and onWbSize replaces it. Whiteboard tile positions arrive as
     * fractions that are multiplied by its width and height.
     */
    private WBSize wbSize = new WBSize(0,0,1200,812);
    /**
     * Null until the first topUserVideosIndex callback. While it is null, the top row is laid out
     * in child order.
     */
    private List<TopUserVideoIndex> topUserVideoIndexList = null;
    /**
     * Null until wbUserVideoPosAll arrives. wbUserVideoPosBC merges single updates into it, and
     * onWbSize replays it when the board is resized.
     */
    private List<WbUserVideoPos> wbUserVideoPosIndexList = null;
    /**
     * The chat button is cleared (chat usable) only when both this per-user flag and isOpenAllChat
     * are true. Otherwise it is set selected, and its click handler then ignores presses.
     */
    private boolean isOpenChat = false;
    private boolean isOpenAllChat = true;

    private BangBangTangAnim bangBangTangAnim;

    private boolean cameraPerims = false;
    private boolean micPerims = false;

    /**
     * Set before the server list request, so connectRoom runs once even though initData and both
     * permission callbacks can call it. A failed request leaves the flag set, and later calls do
     * not retry.
     */
    private boolean isInitRoom = false;

    private HeadSetListener headSetListener;

    public ClassProtoConnect classProtoConnect;

    protected void onCreate(Bundle savedInstanceState) {
        KLog.d("testenterclass.... onCreate start");
        // requestWindowFeature has to be called before any content is added, so this and the
        // window flags come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kooclassmain);


        // The setup is posted to the main looper, so it runs after onCreate returns and the layout
        // is inflated. The order inside matters. chatClient must exist before initEvent attaches
        // its listener, initView must find the views before initEvent wires them, and initData
        // connects chat only after the listener is set.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                chatClient = new ChatClient();
                initView();
                initEvent();
                initData();
                KLog.d("Version 2.0.0");
                //初始化音量管理
                initAudioManager();

                // These locals shadow the fields of the same names, which keep their values.
                // Example: on a 1920x1080 screen at density 2, 76dp is 152px, so wbH = 928, wbW =
                // (int)(928*16/9) = 1649, wbX = (1920-1649)/2 = 135 and wbY = 152. The board is
                // centred horizontally under the 76dp top bar.
                int screenWidth  = DimenUtil.getScreenWidth(StuClassMainActivity.this);
                int screenHeight = DimenUtil.getScreenHeight(StuClassMainActivity.this)-DimenUtil.dip2px(StuClassMainActivity.this,76);
                int wbH = screenHeight;
                int wbW = (int)(wbH * (16.0/9));
                int wbX= (screenWidth - wbW)/2;
                int wbY= DimenUtil.dip2px(StuClassMainActivity.this,76);
                wbSize.setX(wbX);
                wbSize.setY(wbY);
                wbSize.setH(wbH);
                wbSize.setW(wbW);
                // Passes the computed 16:9 width to the board view, so its content width agrees
                // with wbSize.
                kooClassBoardSDKView.setCenterW(wbW);

                KLog.d("testenterclass.... onCreate end");
            }
        });
    }

    /**
     * 初始化音量管理
     */
    private void initAudioManager(){
        // Puts the audio stream into communication mode and routes it to the loudspeaker, so class
        // audio does not play through the earpiece.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // MODE_IN_COMMUNICATION exists only from API 11 (HONEYCOMB), so older devices fall back to
        // MODE_IN_CALL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        audioManager.setSpeakerphoneOn(true);


    }

    /**
     * 初始化本地渲染
     *
     */
    private void setupLocalVideo() {
        // Builds the local tile the same way as remote ones, keyed by userProxyId, so
        // getRtcVideoPlayer and the layout passes treat it like any other tile. It needs
        // videoEngine, which exists only after initMedia has run from connectResult.
        localRtcVideoPlayer = new RtcVideoPlayer(getBaseContext());
        mainRootView.addView(localRtcVideoPlayer);
        localRtcVideoPlayer.setEnableDrag(false);
        SurfaceView surfaceView = videoEngine.createRendererView(this.getBaseContext());
        // setZOrderMediaOverlay places this surface above other video surfaces in the window, so
        // the local preview is not hidden behind a remote surface.
        surfaceView.setZOrderMediaOverlay(true);
        localRtcVideoPlayer.addSurfaceView(surfaceView);
        localRtcVideoPlayer.setName(userName);
        localRtcVideoPlayer.setUid(userProxyId);

        // Hands the surface to the engine as the local renderer under the proxy id.
        // updateVideoView then lays out the new tile with the others.
        videoEngine.setLocalSurface(surfaceView, userProxyId,true);
        updateVideoView();


    }

    /**
     * 初始化本地资源
     */
    private void initView() {
        // The raw pixel width stored here is what updateVideoViewTop centres against. It is
        // separate from the DimenUtil values used for the whiteboard.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        kooClassBoardSDKView = findViewById(R.id.kooClassBoardSDKView);
        videoListLayout = findViewById(R.id.video_list_layout);
        mainRootView = findViewById(R.id.main_root_view);

        topBarView = findViewById(R.id.topbarView);

        chatBtn = findViewById(R.id.chat_btn);
        // For the chat button, selected means chat is disabled. It starts cleared, and userChatMgr
        // and chatMgr toggle it.
        chatBtn.setSelected(false);
        chatEditView = findViewById(R.id.chatEdit_viwe);
        chatEditView.setVisibility(View.GONE);
        barrageView = findViewById(R.id.barrageView);

        playMediaView = findViewById(R.id.main_play_media);
        // The media player starts hidden until a protocol message gives it something to play.
        playMediaView.setShowView(false);

        bangBangTangAnim = findViewById(R.id.bangbangtang_anim);

    }


    /**
     * 初始化事件
     */
    private void initEvent() {
        // Registration lets NedBadEvent receive events. onDestroy unregisters, which must happen
        // or the bus keeps a reference to the finished activity.
        EventBus.getDefault().register(StuClassMainActivity.this);
        playMediaView.setOnPlayMediaViewListener(new PlayMediaView.OnPlayMediaViewListener() {
            @Override
            public void onStart(String url, String type, long playTs, long totalTs) {

            }

            @Override
            public long delayTime() {
                return 1;
            }

            @Override
            public void onPause(String url, String type, long playTs, long totalTs) {

            }

            @Override
            public void onStop(String url, long playTs) {

            }

            @Override
            public void onClick() {
                showAndHidenTool();
            }
        });
        kooClassBoardSDKView.setMyOnViewClickListener(new MyOnViewClickListener() {
            @Override
            public void onClick(View view) {
                showAndHidenTool();
            }

            // While the user draws on the board, the top bar is hidden at once with directHiden
            // rather than toggled with showAndHidenTool.
            @Override
            public void onDrawing() {
                topBarView.directHiden();
            }
        });
        chatClient.setOnChatClientListener(new OnChatClientListener() {
            @Override
            public void onLoginRs(String code, String desc, String userId) {

            }

            // The raw message is passed through ChatJson.getChatContent before display. The view
            // work is posted to the UI thread.
            @Override
            public void onChatMsg(String name, String msg, String userId, String type, String classId, String msgId) {

                ChatMessageModle chatMessageModle = new ChatMessageModle();
                chatMessageModle.setMsgStr(ChatJson.getChatContent(msg));
                chatMessageModle.setName(name);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //弹幕显示
                        if (isOpenDanMu) {
                            // Messages that arrive while the barrage is switched off are dropped,
                            // not queued for later.
                            barrageView.addBarrage(chatMessageModle, Constant.NORMAL_SHOW);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("获取聊天服务器失败");
                    }
                });
            }
        });

        //头部View监听器
        topBarView.setOnTopBarListener(new TopBarView.OnTopBarListener() {
            @Override
            public void onDanmuClick(boolean isOpen) {
                //弹幕按钮事件
                barrageView.clearBarrage();
                isOpenDanMu = isOpen;
            }

            @Override
            public void onBackClick() {

                exit();
            }

            @Override
            public void lineSwitchClick() {

            }

            @Override
            public void onManagerClick() {

            }
        });

        String emojData[] = {Constant.FACE_LIST};
        chatEditView.initEmojData(this, emojData);   //加入表情文件名
        chatEditView.setOnSendMsgListener(new OnSendMsgListener() {
            @Override
            public void sendError(int errorCode) {

            }

            // After sending, the input view is reset and hidden, and the chat button reappears in
            // its place.
            @Override
            public void sendMessage(String msg) {
                //输入监听事件
                chatEditView.regainView();
                chatClient.sendMsg(1, msg);
                chatBtn.setVisibility(View.VISIBLE);
                chatEditView.setVisibility(View.GONE);

            }
        });

        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected button means chat is disabled, so the click does nothing and the
                // input never opens.
                if(chatBtn.isSelected()){
                    return;
                }
                chatEditView.setVisibility(View.VISIBLE);
                chatEditView.showKeyboard();
                chatBtn.setVisibility(View.GONE);
            }
        });


        //课件点击监听
        kooClassBoardSDKView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the board toggles the top bar and always closes the keyboard and input,
                // returning to the chat button.
                showAndHidenTool();
                chatEditView.hideKeyboard();
                chatBtn.setVisibility(View.VISIBLE);
                chatEditView.setVisibility(View.GONE);

                if(isOpenChat){
                    chatBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        kooClassBoardSDKView.setOnKooClassBoardSDKListener(new KooClassBoardSDKView.OnKooClassBoardSDKListener() {
            // Rebuilds the cached rectangle from the board's reported x, y and width. Height and y
            // are then forced to screen height minus 86dp and 76dp. Example: with wbSize
            // (135,152,1649,908), a tile at fractions (0.5, 0.25, 0.2, 0.2) goes to left
            // 135+824=959, top 152+227=379, size 329x181.
            @Override
            public void onWbSize(float x, float y, int width, int height) {
                //更新位置缓存
                if(wbSize == null ) return;
                wbSize = new WBSize();
                wbSize.setX((int)x);
                wbSize.setY((int)y);
                wbSize.setW(width);
                wbSize.setH(height);


                int wbH = DimenUtil.getScreenHeight(StuClassMainActivity.this)-DimenUtil.dip2px(StuClassMainActivity.this,86);
                int wbY= DimenUtil.dip2px(StuClassMainActivity.this,76);
                wbSize.setH(wbH);
                wbSize.setY(wbY);


                //更新白板坐标点
                if (wbUserVideoPosIndexList == null) {
                    return;
                }
                for (WbUserVideoPos wbUserVideoPos : wbUserVideoPosIndexList) {
                    RtcVideoPlayer rtcVideoPlayer = getRtcVideoPlayer(wbUserVideoPos.getUserId());
                    if (rtcVideoPlayer == null) {
                        continue;
                    }
                    // Clearing isTop moves the tile out of the top row. updateVideoViewWB then
                    // handles it instead of updateVideoViewTop.
                    rtcVideoPlayer.setIsTop(false);
                    rtcVideoPlayer.setPos(wbSize.getX()+(int)(wbUserVideoPos.getX()*wbSize.getW()),wbSize.getY()+(int)(wbUserVideoPos.getY()*wbSize.getH()),
                            (int)(wbUserVideoPos.getW()*wbSize.getW()),(int)(wbUserVideoPos.getH()*wbSize.getH()));
                }
                updateVideoView();
            }

            @Override
            public void onClick() {
                showAndHidenTool();
                chatEditView.hideKeyboard();
                chatEditView.setVisibility(View.GONE);
                chatBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnterKooClassSuccess() {

            }

            @Override
            public void onEnterKooClassError(String code, String message) {

            }

            @Override
            public void onWBInited() {
                KLog.d("onWBInited...");
            }
        });

    }

    /**
     * 课件观众的初始化
     */
    private void initData() {
        KLog.d("testenterclass.... initData start");
        //初始化用户管理
        userManager = new UserManager();

        LogcatHelper.getInstance(this).start();//启动完整日志

        //获取所有传来的值，根据调用方传的值初始化课件观众参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The intent must carry a serializable KooClassParams under the key "KooClass".
            // Without it kooClassParams stays null and the field reads below throw
            // NullPointerException.
            kooClassParams = (KooClassParams) bundle.getSerializable("KooClass");
        }



        //配置课件观众参数bean
        KooClassBoardParams kooClassBoardParams = new KooClassBoardParams();
        kooClassBoardParams.classId = kooClassParams.classId;
        kooClassBoardParams.address = kooClassParams.address;
        kooClassBoardParams.params = kooClassParams.params;
        kooClassBoardParams.name = kooClassParams.userName;
        kooClassBoardParams.userId = kooClassParams.userId;

        // The board's proxy field is set to the fixed whiteboard server list URL, not to any value
        // from the caller.
        kooClassBoardParams.proxy = Api.STU_WB_SER_LIST_URL;
        params = kooClassParams.params;
        roomId = kooClassParams.classId;
        userId = Integer.parseInt(kooClassParams.userId);
        userName = kooClassParams.userName;
        userProxyId = userId+"";
        // mediaType is still its initial 3 here, so channelId becomes params. initMedia recomputes
        // it after connectResult has set the real mediaType.
        if (mediaType == 0) {
            channelId = kooClassParams.channelId;
        }else{
            channelId = kooClassParams.params;
        }

        // Each permission is checked in turn. The first missing one makes checkSelfPermission
        // request all three and stops the chain, and the EasyPermissions check below then decides
        // whether to connect at once.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID)) {
            if (checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)) {
                checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID);
            }
        }
        topBarView.setTitle(kooClassParams.title);
        //检查权限
        if (EasyPermissions.hasPermissions(this, REQUESTED_PERMISSIONS)) {
            connectRoom();
        } else {
            //申请权限
            EasyPermissions.requestPermissions(this, "申请摄像头和麦克风", PERMISSION_REQ_ID, REQUESTED_PERMISSIONS);
        }


       // Chat and the whiteboard start whether or not permissions are granted, since neither needs
       // the camera or microphone.
       initChat();
        kooClassBoardSDKView.initWB(kooClassBoardParams);
        // The board starts with clicks disabled. The teacher enables them later through the
        // WbNotifyUserClickRq protocol callback.
        kooClassBoardSDKView.WbNotifyUserClickRq(false);
        KLog.d("testenterclass.... initData end");
        // The headset receiver and the speed test started here are both torn down in onDestroy.
        headSetListener = new HeadSetListener();
        headSetListener.registerHeadsetPlugReceiver(this,null);
        startSpeedTest();
    }

    /**
     * 申请获取权限回调
     *
     * @param requestCode
     * @param perms
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // connectRoom is guarded by isInitRoom, so a second call after initData has already
        // connected does nothing.
        connectRoom();
    }

    /**
     * 申请失败回调
     *
     * @param requestCode
     * @param perms
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        showToast("权限已被拒绝");
        // The class still proceeds after a denial. Only the local camera or microphone capture
        // goes without permission.
        connectRoom();
    }


    /**
     * 连接服务器
     */
    private void connectRoom() {
        if(isInitRoom){
            return;
        }
        isInitRoom=true;
        // The returned body is cast to a List of Line and becomes the pool that initRoom and
        // onGetNewAddress draw servers from.
        CommonApiUtils.reqRoomServerList(Api.STU_ROOM_SER_LIST_URL, new CommonApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object body) {
                //得到所有列表
                linesManager = new LinesManager();
                linesManager.setLineList((List<Line>) body);

                initRoom();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On failure nothing is retried automatically, because isInitRoom is already set.
                showToast("获取房间地址失败 #" + errorCode);
            }

        });


    }


    /**
     * 初始化媒体
     */
    private void initMedia() {
        // Recomputes channelId because connectResult has just changed mediaType. With mediaType 0
        // the channel id from the parameters is used, otherwise params.
        if (mediaType == 0) {
            channelId = kooClassParams.channelId;
        }else{
            channelId = kooClassParams.params;
        }

        // The engine kind follows mediaType. videoHandler is passed in so that onConnectSuccess
        // can open local media and replay subscribers.
        videoEngine = VideoEngineFactory.createVideoEngin(mediaType);
        try {
            videoEngine.create(this,videoHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 初始化聊天连接
     */
    private void initChat() {
        // The numeric userId is sent as a string together with the name, the fixed customer value,
        // params and the chat server URL.
        chatClient.connect(userId + "", userName, customer, params, Api.getChatUrl());
    }
    /**
     * 初始化房间
     */
    private void initRoom() {
        // initRoom takes the current line for the first connection. Later addresses come from
        // onGetNewAddress, which steps to the next line.
        Line line = linesManager.getSerLine();
        classProtoConnect = ClassProtoConnectBuilder.newBuilder()
                .ip(line.getIp())
                .port(line.getPort())
                .devType("android"+"|"+ VersionUtils.getPackageName(this))
                .name(userName)
                .params(params)
                .slave(true)
                .srcType(1)
                .type(0)
                .userId(userId)
                .build();


        // The listener is attached before connect() at the end of this method, so no early
        // protocol message is missed.
        classProtoConnect.setOnClassProtoMsgListener(new OnClassProtoMsgListener() {


            @Override
            public void connectResult(long rs, long proxyId, String describe) {
                KLog.d("protoconnect->room connectResult= " + rs + " proxyId=" + proxyId+" describe="+describe);
                // The proxy id is stored on the callback thread before the UI post. Later
                // callbacks that compare against userProxyId therefore already see it.
                userProxyId = String.valueOf(proxyId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each of the three rejection codes shows its own message and exits. Only
                        // any other result goes on to set up media.
                        if (rs == RoomConstant.KICK) {
                            showToast(getString(R.string.login_limit));
                            exit();
                            return;
                        }
                        if (rs == RoomConstant.MORE_THAN_MAX_PEOPLE) {
                            showToast(getString(R.string.more_than_people));
                            exit();
                            return;
                        }
                        if (rs == RoomConstant.NO_POWER_ENTER) {
                            showToast(getString(R.string.no_power_enter));
                            exit();
                            return;
                        }
                        // reSetData destroys any existing engine and clears the tiles and users. A
                        // repeated connectResult therefore rebuilds media from scratch instead of
                        // stacking tiles.
                        reSetData();
                        // The result code doubles as the media-type selector: 666 keeps mediaType
                        // 3, anything else switches to 0, and initMedia reads it at once.
                        mediaType = rs==666?3:0;
                        initMedia();
                    }
                });
            }

            @Override
            public void userInNotify(final long userId, final int usertype, final String username) {

                KLog.d("classProtoConnect " + userId + " " + username);
                //填充用户到用户集合中
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user is recorded before its tile is created, so checkUserExistVideo
                        // can later refresh the name from UserManager.
                        userManager.addUser(String.valueOf(userId), usertype, username, "android");
                        addRemoteVideo(String.valueOf(userId), username);
                    }
                });
                // The like count for the new user comes back asynchronously through
                // getUserLikeInfoRq.
                classProtoConnect.userLikeInfoRq(String.valueOf(userId));
            }

            @Override
            public void userOutNotify(final long userId) {
                KLog.d("classProtoConnect userOutNotify " + userId);

                // The user is removed from UserManager on the callback thread. The engine
                // renderer, the tile and the camera subscription are removed afterwards on the UI
                // thread.
                userManager.delUser(String.valueOf(userId));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoEngine.delRemoteVideo(String.valueOf(userId));
                        delRemoteVideo(String.valueOf(userId));
                        videoEngine.unWatchUserCamera(""+userId);
                    }
                });
            }

            @Override
            public void userAudioVideoNotify(int audio, int video) {
                KLog.d("classProtoConnect userAudioVideoNotify video=" + video + " audio= " + audio);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Registers the local user under userProxyId with its own audio and video
                        // flags. setupLocalVideo then adds the local tile, and joinMediaChannel
                        // enters the media channel.
                        userManager.addUser(userProxyId, 0, userName, "android");
                        userManager.updateMediaStatus(userProxyId, video, audio);
                        setupLocalVideo();
                        joinMediaChannel();

                    }
                });

            }

            @Override
            public void userListNotify(final List<Roomusermsg.RoomUserListNotify.UserDetailInfo> userDetailInfoList) {

                KLog.d("classProtoConnect userListNotify "+userDetailInfoList.size());

                // Only refreshes names on tiles that already exist. updateRtcVideoView never
                // creates a tile for a listed user.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Roomusermsg.RoomUserListNotify.UserDetailInfo userDetailInfo : userDetailInfoList) {
                            String userId = String.valueOf(userDetailInfo.getUserid());
                            userManager.addUser(userId, userDetailInfo.getUsertype(), userDetailInfo.getUsername(), userDetailInfo.getDev());
                            updateRtcVideoView(userId);
                        }
                    }
                });
            }

            @Override
            public void mediaSubUserNotify(final List<Roomusermsg.RoomMediaSubUserNotify.UserMediaInfo> userMediaInfoList) {

                KLog.d("classProtoConnect mediaSubUserNotify "+userMediaInfoList.size());
                // The list is kept before the post so that onConnectSuccess can replay it if the
                // engine connects later.
                needMediaList = userMediaInfoList;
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
                // Each reconnect asks LinesManager for the next line, so successive attempts move
                // through the server list.
                Line line = linesManager.getNextLine();
                return new IPPort(line.getIp(),line.getPort());
            }

            @Override
            public void userMediaOpBC(long userId, final int audio, final int video) {

                KLog.d("classProtoConnect userMediaOpBC userId" + userId + " audio=" + audio+" video="+video);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUserBeanStatus(""+userId, audio, video);
                    }
                });
            }

            @Override
            public void slaveCountRs(long count) {

                KLog.d("classProtoConnect slaveCountRs");
            }

            @Override
            public void userListRs(long result, List<Roomusermsg.UserListRs.UserItemInfo> userItemInfoList) {
            }

            @Override
            public void roomInfo(String roomId, String roomName, String mgUrl) {
            }

            @Override
            public void masterTeacherInOut(int type, String userName, long ts) {

            }

            @Override
            public void sendLikesBC(long userId) {

                //点赞数量
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each like broadcast plays the animation once. The like count itself is
                        // not used here.
                        bangBangTangAnim.startAnim();
                    }
                });
            }

            @Override
            public void getUserLikeInfoRq(long userId, final long pushLikeCount) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast("当前棒棒糖个数!"+pushLikeCount);
                    }
                });
            }

            @Override
            public void topUserVideosIndex(final List<TopUserVideoIndex> userVideoIndexList) {

                //按索引排序
                Collections.sort(userVideoIndexList, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        TopUserVideoIndex topUserVideoIndex1 = (TopUserVideoIndex) o1;
                        TopUserVideoIndex topUserVideoIndex2 = (TopUserVideoIndex) o2;
                        return topUserVideoIndex1.getIndex()-topUserVideoIndex2.getIndex();
                    }
                });

                //更新缓存索引
                topUserVideoIndexList = userVideoIndexList;
                //判断位置大小存不存在
                if(wbSize == null ) return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (TopUserVideoIndex topUserVideoIndex : userVideoIndexList) {
                            RtcVideoPlayer rtcVideoPlayer = getRtcVideoPlayer(topUserVideoIndex.getUserId());
                            if (rtcVideoPlayer == null) {
                                continue;
                            }
                            // Listed users are forced into the top row, and their index is passed
                            // to setLayer.
                            rtcVideoPlayer.setIsTop(true);
                            rtcVideoPlayer.setLayer(topUserVideoIndex.getIndex());
                        }
                        updateVideoView();
                    }
                });


            }

            @Override
            public void wbUserVideoPosAll(final List<WbUserVideoPos> wbUserVideoPosList) {

                //跟新缓存
                wbUserVideoPosIndexList = wbUserVideoPosList;
                //判断位置大小存不存在
                if(wbSize == null ) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (WbUserVideoPos wbUserVideoPos : wbUserVideoPosList) {
                            RtcVideoPlayer rtcVideoPlayer = getRtcVideoPlayer(wbUserVideoPos.getUserId());
                            if(rtcVideoPlayer == null){
                                continue;
                            }
                            rtcVideoPlayer.setIsTop(false);
                            // Fractions are turned into pixels against the current wbSize, as in
                            // onWbSize. For example, x 0.5 on a board at x 135 and width 1649
                            // gives left 959.
                            rtcVideoPlayer.setPos(wbSize.getX()+(int)(wbUserVideoPos.getX()*wbSize.getW()),wbSize.getY()+(int)(wbUserVideoPos.getY()*wbSize.getH()),
                                    (int)(wbUserVideoPos.getW()*wbSize.getW()),(int)(wbUserVideoPos.getH()*wbSize.getH()));
                        }
                        updateVideoView();
                    }
                });
            }

            @Override
            public void WbNotifyUserClickRq(long teaId, long userId, final int canclick) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A value of 1 enables clicks on the board, and any other value disables
                        // them.
                        kooClassBoardSDKView.WbNotifyUserClickRq(canclick==1);
                    }
                });
            }

            @Override
            public void WbNotifyUserInteractiveRq(long teaId, long userId, final int canHolded) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kooClassBoardSDKView.WbNotifyUserInteractiveRq(canHolded==1);
                    }
                });
            }

            @Override
            public void classTypeAndUpMediaNotify(int classType, int upMedia) {

            }

            @Override
            public void mediaPlayStart(final String type, final String url, final long playTs, final long totalTs) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Both timestamps are scaled by 1000 before reaching the player: a playTs
                        // of 12 becomes 12000.
                        playMediaView.setPlayUrl(url,type,totalTs*1000);
                        playMediaView.start(playTs*1000);
                    }
                });
            }

            @Override
            public void mediaPlayPause(final String type, final String url, final long playTs, final long totalTs) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMediaView.setPlayUrl(url,type,totalTs*1000);
                        playMediaView.pause(playTs*1000);
                    }
                });
            }

            @Override
            public void mediaPlayStop(String type, final long playTs) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMediaView.stop(playTs*1000);
                    }
                });
            }

            @Override
            public void stopAuthorize(long userId) {

            }

            @Override
            public void userAuthorizeRs(long result, int status) {

            }

            @Override
            public void wbUserVideoPosBC(final WbUserVideoPos userVideoPos) {

                // Merges one update into the cache. A matching userId gets only the new x and y,
                // keeping its old width and height, and an unknown user is appended. With no cache
                // yet, nothing is stored, but the tile is still positioned below.
                if(wbUserVideoPosIndexList!=null){
                    boolean isExist = false;
                    for (WbUserVideoPos oriUserVideoPos : wbUserVideoPosIndexList) {
                        if(oriUserVideoPos.getUserId().equals(userVideoPos.getUserId())){
                            oriUserVideoPos.setX(userVideoPos.getX());
                            oriUserVideoPos.setY(userVideoPos.getY());
                            isExist = true;
                            break;
                        }
                    }
                    if(!isExist){
                        wbUserVideoPosIndexList.add(userVideoPos);
                    }
                }

                if(wbSize == null ) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RtcVideoPlayer rtcVideoPlayer = getRtcVideoPlayer(userVideoPos.getUserId());
                        if(rtcVideoPlayer == null){
                            return;
                        }
                        rtcVideoPlayer.setIsTop(false);
                        // Placement uses the broadcast's own width and height fractions, not the
                        // cached entry's.
                        rtcVideoPlayer.setPos(wbSize.getX()+(int)(userVideoPos.getX()*wbSize.getW()),wbSize.getY()+(int)(userVideoPos.getY()*wbSize.getH()),
                                (int)(userVideoPos.getW()*wbSize.getW()),(int)(userVideoPos.getH()*wbSize.getH()));
                        updateVideoView();
                    }
                });
            }

            @Override
            public void wbNotifyUserClickRs(long teaId, long userId, long result) {

            }

            @Override
            public void wbNotifyUserInteractiveRs(long teaId, long userId, long result) {

            }

            @Override
            public void teacherUpMediaBC(long mediaType, String streamName, int width, int height, String userName) {

            }

            @Override
            public void teacherDownMediaBC(final String streamName) {

            }

            @Override
            public void userChatMgr(long opUserId, long userId, long chatStatus) {


                //1开启，其他关闭
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 1 enables chat for this user, but the button is cleared only if
                        // chat is also open for the whole room. Any other status disables it and
                        // resets the input view.
                        if(chatStatus==1){
                            isOpenChat = true;
                            if(isOpenChat&&isOpenAllChat){
                                chatBtn.setSelected(false);
                            }
                        }else{
                            isOpenChat = false;
                            chatBtn.setSelected(true);
                            chatEditView.regainView();
                        }


                    }
                });

            }

            @Override
            public void chatMgr(final boolean allStatus) {

                //true开启 false 关闭
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The room-wide flag is stored first. The button is then usable only when
                        // both the room flag and the per-user flag are true.
                        isOpenAllChat = allStatus;
                        if(isOpenAllChat&&isOpenChat){
                            chatBtn.setSelected(false);
                        }else {
                            chatBtn.setSelected(true);
                        }
                    }
                });
            }

            @Override
            public void mgrTopPosMediaUserIndexRs(long resultCode) {

            }

            @Override
            public void userLogOut(int type, final long userId) {
                KLog.d("classProtoConnect userLogOut " + userId);

                // The user leaves UserManager at once. The engine renderer and the tile are
                // removed on the UI thread.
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
            public void KickoutUserRq(long opUserId, long userId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast("您被请出房间");
                        exit();
                    }
                });

            }

            @Override
            public void roomTimeOutNotify(String businessId, String describe) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(describe);
                        exit();
                    }
                });

            }

            @Override
            public void roomTransMessageRq(long from, long to, int type, String message) {

            }

            @Override
            public void roomUserMediaMgrRs(long opUserId, long userId, long result) {

            }

            @Override
            public void liveClassUserInNotify(long userId, String userName, int enableChat) {

            }

            @Override
            public void liveClassUserOutNotify(long userId) {

            }

            @Override
            public void masterTeacherEnterSyncRq(String describe) {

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
            public void disableChatUserList(List<Long> list) {

            }

            @Override
            public void masterTokenRs(int code, String roomId, String token) {

            }

            @Override
            public void soureOpRs(long result) {

                KLog.d("classProtoConnect soureOpRs");
            }

            @Override
            public void userMediaOpRq(long opUserId, long userId, int audio, int video) {

                KLog.d("classProtoConnect userMediaOpRq ");

                String key = ""+userId;
                // Only a request aimed at the local proxy id is acted on. Local media is opened or
                // closed to match, and the result is confirmed to the server with
                // roomUserMediaMgrRs.
                if (userProxyId.equals(key)) {
                    videoEngine.openLocalMedia(video == 1, audio == 1);
                    classProtoConnect.roomUserMediaMgrRs(userId+"", video, audio);
                }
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
        });
        // The connection starts only after every field it needs and the listener are set.
        classProtoConnect.connect();
    }


    /**
     * 更新用户媒体流
     */
    private void updateUserMedia() {
        // Before the first media-subscriber notice there is nothing to replay.
        if (needMediaList == null) {
            return;
        }
        for (Roomusermsg.RoomMediaSubUserNotify.UserMediaInfo userMediaInfo : needMediaList) {
            String uid = String.valueOf(userMediaInfo.getUserid());

            // The local user's media is handled by onConnectSuccess and setupLocalVideo, so it is
            // skipped here.
            if(uid.equals(userProxyId)){
                continue;
            }
            //如果不存在就增加
            UserBean userBean = userManager.getUserBean(uid);

            if (userBean == null) {
                // Unknown users are added from the media notice alone. updateMediaStatus then
                // returns the bean used below for both new and existing users.
                userManager.addUser(String.valueOf(userMediaInfo.getUserid()), (int)userMediaInfo.getVideo(), (int)userMediaInfo.getAudio());
            }
            userBean = userManager.updateMediaStatus(String.valueOf(userMediaInfo.getUserid()), (int)userMediaInfo.getVideo(), (int)userMediaInfo.getAudio());

            // With mediaType 0 each subscriber gets a tile and is watched when audio or video is
            // on. With the other type only the stored status and tile indicators are updated.
            if(mediaType==0){
                addRemoteVideo(String.valueOf(userMediaInfo.getUserid()), userBean.getUsername());

                if(userBean.getAudio()==1||userBean.getVideo()==1) {
                    videoEngine.watchUserCamera(userBean.getUserid());
                }
            }else {
                updateUserBeanStatus(userBean.getUserid(),userBean.getAudio(),userBean.getVideo());
            }

        }
    }


    protected void onResume() {
        super.onResume();
        KLog.d("testenterclass onResume");
        // videoEngine is null until connectResult runs initMedia, so resume and pause are skipped
        // before then.
        if(videoEngine!=null)
        videoEngine.resume();

    }

    protected void onPause() {
        super.onPause();
        if(videoEngine!=null)
        videoEngine.pause();
    }

    protected void onDestroy() {
        // Tears down the engine, board, chat, protocol connection, log capture, headset receiver,
        // event bus registration and speed test. Each guarded one may never have been created if
        // the room was not joined.
        super.onDestroy();
        //关闭JRtc
        if(videoEngine!=null)
        videoEngine.destory();
        if (kooClassBoardSDKView != null) {
            kooClassBoardSDKView.exitKooLiveClass();
        }
        if(chatClient!=null)
        chatClient.destory();

        if(classProtoConnect!=null){
            classProtoConnect.release();
        }

        LogcatHelper.getInstance(this).stop();//关闭已完整保存日志
        if(headSetListener!=null){
            headSetListener.unRegister(this);
        }
        EventBus.getDefault().unregister(this);
        cleanSpeedTest();

    }

    /**
     * 外界申请权限回调函数
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        //校验长度
        if (grantResults.length == 0)
            return;

        // The empty-array check above guarantees that grantResults[0] exists for this log line.
        Log.i(LOG_TAG, "onRequestPermissionsResult " + grantResults[0] + " " + requestCode);

        // EasyPermissions answers with onPermissionsGranted or onPermissionsDenied, and both join
        // the room.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 安卓系统级检查是否获取权限
     *
     * @param permission
     * @param requestCode
     * @return
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        // A two-argument variant beside the platform's own check. When the given permission is
        // missing it requests all three at once and returns false.
        Log.i(LOG_TAG, "checkSelfPermission " + permission + " " + requestCode);

        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    REQUESTED_PERMISSIONS,
                    requestCode);
            return false;
        }
        return true;
    }

    /**
     * 显示长消息
     *
     * @param msg
     */
    public final void showLongToast(final String msg) {
        // Posts to the UI thread, so it can be called from background callbacks.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 增加远程用户视频
     *
     * @param uid
     */
    private void addRemoteVideo(String uid, String name) {
        // If a tile for this uid already exists, checkUserExistVideo refreshes its name and media
        // state instead. Repeated calls update the tile rather than add a duplicate.
        if (checkUserExistVideo(uid)) {
            return;
        }
        RtcVideoPlayer rtcVideoPlayer = new RtcVideoPlayer(getBaseContext());
        mainRootView.addView(rtcVideoPlayer);
        rtcVideoPlayer.setEnableDrag(false);
        rtcVideoPlayer.setUid(uid);
        // New remote tiles start in the top row. Whiteboard positions move them out later by
        // clearing isTop.
        rtcVideoPlayer.setIsTop(true);

        SurfaceView surfaceView = videoEngine.createRendererView(this.getBaseContext());

        rtcVideoPlayer.addSurfaceView(surfaceView);
        videoEngine.setRemoteSurface(surfaceView, uid);
        // The uid is stored both on the player and as the surface tag.
        surfaceView.setTag(uid);
        rtcVideoPlayer.setName(name);
        updateVideoView();



    }

    /**
     * 删除远程用户视频
     *
     * @param uid
     */
    private void delRemoteVideo(String uid) {
        RtcVideoPlayer rtcVideoPlayer;
        // Only the first tile with the uid is removed. The layout is then recomputed so the
        // remaining top tiles close the gap.
        int count = mainRootView.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
                if (uid.equals(rtcVideoPlayer.getUid())) {
                    mainRootView.removeView(rtcVideoPlayer);
                    break;
                }
            }
        }
        updateVideoView();
    }

    /**
     * 判断流是否存在
     *
     * @param uid
     * @return
     */
    private boolean checkUserExistVideo(String uid) {
        // Besides answering whether a tile exists, this refreshes an existing tile's name and
        // media state from UserManager when the user is known.
        RtcVideoPlayer rtcVideoPlayer;
        int count = mainRootView.getChildCount();
        UserBean userBean = userManager.getUserBean(uid);

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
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

    /**
     * 更新控件名字展示
     *
     * @param uid
     */
    private void updateRtcVideoView(String uid) {
        // Stops at the first matching tile and changes only its name, leaving media state
        // untouched.
        RtcVideoPlayer rtcVideoPlayer;
        int count = mainRootView.getChildCount();
        UserBean userBean = userManager.getUserBean(uid);

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
                if (rtcVideoPlayer.getUid().equals(uid)) {
                    if (userBean != null) {

                        rtcVideoPlayer.setName(userBean.getUsername());

                    }
                    break;
                }
            }
        }
    }

    /**
     * The top row is laid out first, then the whiteboard tiles. The two passes touch disjoint
     * sets, split by isTop.
     */
    private void updateVideoView() {
        updateVideoViewTop();
        updateVideoViewWB();
    }

    private void updateVideoViewTop(){
        //没有置顶索引时按子控件顺序排列
        if (topUserVideoIndexList == null) {

            RtcVideoPlayer rtcVideoPlayer;
            int count = mainRootView.getChildCount();
            if (count > 0) {
                // videoSize counts every top tile, so the row is centred on the full count, while
                // nextIndex advances only for tiles actually placed.
                int videoSize = getTopVideoSize();
                int nextIndex = 0;
                int videoIndex = 0;
                for (int i = 0; i < count; i++) {
                    videoIndex = nextIndex;
                    rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
                    if (rtcVideoPlayer == null) {
                        continue;
                    }
                    //排除不置顶的
                    if (!rtcVideoPlayer.isTop()) {
                        continue;
                    }

                    //根据大小来判断layout
                    Point point = rtcVideoPlayer.getWH();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rtcVideoPlayer.getLayoutParams();
                    layoutParams.topMargin = dp2px(6);
                    // getWH's width is passed through dp2px, and the videoSize * 0 term adds
                    // nothing. Example: width 1920, 160dp tiles at density 2 (320px), three tiles:
                    // lefts are 960-480=480, then 480+320+10=810, then 1140.
                    layoutParams.leftMargin = videoIndex * dp2px(point.x) + videoSize * 0 + screenWidth / 2 - dp2px(point.x) * videoSize / 2 + videoIndex * 10;
                    rtcVideoPlayer.setLayoutParams(layoutParams);
                    rtcVideoPlayer.setViewSizeNormal();
                    nextIndex++;
                }
            }
            return;
        }

        // Listed users are placed first in sorted index order. The unlisted top tiles are appended
        // after them by the loop below.
        int videoSize = getTopVideoSize();
        int videoIndex = 0;
        for (TopUserVideoIndex topUserVideoIndex : topUserVideoIndexList) {

            RtcVideoPlayer rtcVideoPlayer = getRtcVideoPlayer(topUserVideoIndex.getUserId());
            if (rtcVideoPlayer == null) {
                continue;
            }
            if (!rtcVideoPlayer.isTop()) {
                continue;
            }
            Point point = rtcVideoPlayer.getWH();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rtcVideoPlayer.getLayoutParams();
            layoutParams.topMargin = dp2px(6);
            // Same formula as the child-order branch. videoIndex only advances for players
            // actually placed, so a listed user with no view leaves no gap.
            layoutParams.leftMargin = videoIndex * dp2px(point.x) + videoSize * 0 + screenWidth / 2 - dp2px(point.x) * videoSize / 2 + videoIndex * 10;
            rtcVideoPlayer.setLayoutParams(layoutParams);
            rtcVideoPlayer.setViewSizeNormal();
            videoIndex++;
        }
        //补全多媒体
        RtcVideoPlayer rtcVideoPlayer;
        int count = mainRootView.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
                if (rtcVideoPlayer == null) {
                    continue;
                }
                if (!rtcVideoPlayer.isTop()) {
                    continue;
                }
                // Tiles already placed by the indexed loop are skipped, so none is laid out twice.
                if (isInTopUserList(rtcVideoPlayer.getUid())) {
                    continue;
                }

                Point point = rtcVideoPlayer.getWH();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rtcVideoPlayer.getLayoutParams();
                layoutParams.topMargin = dp2px(6);
                layoutParams.leftMargin = videoIndex * dp2px(point.x) + videoSize * 0 + screenWidth / 2 - dp2px(point.x) * videoSize / 2 + videoIndex * 10;
                rtcVideoPlayer.setLayoutParams(layoutParams);
                rtcVideoPlayer.setViewSizeNormal();
                videoIndex++;
            }
        }

    }

    private boolean isInTopUserList(String userId){
        // Returns false for a null or empty list, so every top tile then counts as unlisted.
        if(topUserVideoIndexList == null||topUserVideoIndexList.size()==0){
            return false;
        }
        for (TopUserVideoIndex topUserVideoIndex : topUserVideoIndexList) {

            if(topUserVideoIndex.getUserId().equals(userId)){
                return true;
            }
        }
        return false;
    }

    private void updateVideoViewWB(){
        RtcVideoPlayer rtcVideoPlayer;
        int count = mainRootView.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
                //跳过上麦的人
                if (rtcVideoPlayer.isTop()) {
                    continue;
                }

                rtcVideoPlayer.updateVideoViewSizeAndPos();
            }
        }
    }

    /**
     * 转化屏幕像素尺寸
     * @param x 所需要的尺寸
     * @return
     */
    private int dp2px(int x) {
        // Converts through DimenUtil using this activity's display density.
        return DimenUtil.dip2px(this,x);
    }

    /**
     * 获取上部多媒体数量
     * @return
     */
    private int getTopVideoSize(){
        // Counts every tile with isTop set. updateVideoViewTop uses this count to centre the row.
        int count = mainRootView.getChildCount();
        int videoSize = 0;
        if (count > 0) {
            RtcVideoPlayer    rtcVideoPlayer;
            for (int i = 0; i < count; i++) {
                rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
                if (rtcVideoPlayer.isTop()) {
                    videoSize++;
                }

            }

        }
        return videoSize;
    }

    /**
     * 获取白板多媒体数量
     * @return
     */
    private int getWBVideoSize(){
        int count = mainRootView.getChildCount();
        int videoSize = 0;
        if (count > 0) {
            RtcVideoPlayer    rtcVideoPlayer;
            for (int i = 0; i < count; i++) {
                rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
                if (!rtcVideoPlayer.isTop()) {
                    videoSize++;
                }

            }

        }
        return videoSize;
    }

    /**
     * 获得指定流
     * @param uid
     * @return
     */
    private RtcVideoPlayer getRtcVideoPlayer(String uid){
        // A linear scan that returns the first tile whose uid matches, or null. Each caller skips
        // or returns on null.
        RtcVideoPlayer rtcVideoPlayer;
        int count = mainRootView.getChildCount();
        for (int i = 0; i < count; i++) {
            rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
            if (rtcVideoPlayer.getUid().equals(uid)) {
                return rtcVideoPlayer;
            }
        }
        return null;
    }

    /**
     * 控制顶部状态栏显示
     */
    private void showAndHidenTool() {
        // Calls hiden or show depending on the current visibility, so each tap flips the top bar.
        if (topBarView.getVisibility() == View.VISIBLE) {
            topBarView.hiden();
        } else {
            topBarView.show();
        }
    }

    /*********************************
     * function 用于响应JRtc监听部分
     ******************************/


            private final VideoHandler videoHandler = new VideoHandler() {

                @Override
                public void onConnectError(int err, String msg) {
                }

                @Override
                public void onConnectSuccess() {
                    // After the engine connects, local media is opened from the local bean's flags
                    // and updateUserMedia replays subscribers received before this point.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            UserBean bean = userManager.getUserBean(userProxyId);

                            // If userAudioVideoNotify has not yet registered the local user, there
                            // are no flags to open media with, and this pass does nothing.
                            if(bean==null){
                                return;
                            }
                            videoEngine.openLocalMedia(bean.getVideo()==1,bean.getAudio()==1);
                            updateUserMedia();
                        }
                    });

                }

                @Override
                public void onUserOffline(String uid, int reason) {
                }

                @Override
                public void onUserOnLine(String uid) {
                }

                @Override
                public void onMediaSuccess(final String uid) {

                    // When the local stream succeeds, its current audio and video state is
                    // reported to the server.
                    if(uid.equals(userProxyId)){
                        UserBean userBean = userManager.getUserBean(uid);
                        if(userBean!=null){
                            Log.d(JWebRtcClient.class.getCanonicalName(), "onIceConnectionChange: userMediaStatusSet " + uid);

                            classProtoConnect.userMediaStatusSet(uid,userBean.getVideo(),userBean.getAudio());
                        }
                    }


                    // Refreshes the tile's media indicators on the UI thread for the first tile
                    // with this uid.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int count = mainRootView.getChildCount();
                            for (int i = 0; i < count; i++) {
                                RtcVideoPlayer rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
                                if (rtcVideoPlayer.getUid().equals(uid)) {
                                    UserBean userBean = userManager.getUserBean(uid);
                                    if (userBean != null) {
                                        rtcVideoPlayer.updateMediaStatus(userBean.getVideo(), userBean.getAudio());
                                    }
                                    break;
                                }
                            }
                        }
                    });
                }

                @Override
                public void onMediaFailure(String uid) {
                    if(uid.equals(userProxyId)){
                        userManager.getUserBean(uid);
                    }
                }
            };

    /**
     * 更新用户数据和UI视频状况
     * 只是针对音频和视频的操作信号处理
     *
     * @param userId
     * @param video
     * @param audio
     */
    private void updateUserBeanStatus(String userId, int video, int audio) {
        // The bean is updated first, and the tile indicators are refreshed only when UserManager
        // returns a bean.
        UserBean userBean = userManager.updateMediaStatus(userId, audio, video);
        if (userBean != null) {
            updateUserViewStatus(userId);
        }
        if (video != 1 && audio != 1) {
            userId.equals(userProxyId);
        }
    }

    /**
     * 更新用户UI视频状况
     *
     * @param userId
     */
    private void updateUserViewStatus(String userId) {
        RtcVideoPlayer rtcVideoPlayer;
        int count = mainRootView.getChildCount();
        // Updates only the first tile matching the user, and returns early if that user is unknown
        // to UserManager.
        for (int i = 0; i < count; i++) {
            rtcVideoPlayer = (RtcVideoPlayer) mainRootView.getChildAt(i);
            if (rtcVideoPlayer.getUid().equals(userId)) {
                //更新UI状态
                UserBean userBean = userManager.getUserBean(userId);
                if (userBean == null) {
                    return;
                }
                rtcVideoPlayer.updateMediaStatus(userBean.getVideo(), userBean.getAudio());
                break;
            }
        }
    }

    /**
     * 消息
     *
     * @param msg
     */
    private void showToast(String msg) {
        // Builds the toast directly without posting, unlike showLongToast.
        Toast.makeText(StuClassMainActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    private void reSetData() {


        // Destroys the current engine, clears every tile and empties UserManager. initMedia then
        // starts from an empty state.
        if (videoEngine != null) {
            videoEngine.destory();
        }
        mainRootView.removeAllViews();
        userManager.clean();

    }

    /**
     * 屏幕切换时候调用此函数
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void joinMediaChannel() {
        // With a known address the channel is joined at once. Otherwise the media server list is
        // fetched with params as the token.
        if (mediaAddress != null) {
            videoEngine.joinChannel(mediaAddress, channelId, userProxyId);
            return;
        }

        //请求流服务器列表
        CommonApiUtils.getServerList(Api.MG_TOKEN_URL + "?token=" + params, new CommonApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object body) {
                KLog.d("" + body);
                //得到所以列表
                mgLinesManager = new LinesManager();
                List<Line> lineList = CommonApiUtils.formatMediaServer(body.toString());
                // An empty or unparsable list shows a toast and leaves the channel unjoined.
                if (lineList == null || lineList.size() == 0) {
                    showToast("获取mg列表为空");
                    return;
                }
                mgLinesManager.setLineList(lineList);

                //进入媒体房间
                videoEngine.joinChannel(mgLinesManager.getSerLine().getIp(), channelId, userProxyId);

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showToast("获取mg列表失败");
            }
        });


    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the toast can be shown directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NedBadEvent(NedBadEvent event) {
        ToastUtils.showTop(this, "网络延迟过高，可能引起卡顿，请检查网络~");
    }

    private void exit(){
        // The protocol connection is released before finish(). onDestroy then runs its own
        // teardown.
        releaseRoom();
        finish();
    }

    private void releaseRoom(){
        if(classProtoConnect!=null)
        classProtoConnect.release();
    }


    private void startSpeedTest(){
        // The listener only logs the delay and level values, and start() runs on the shared
        // SpeedManager instance.
        SpeedManager.getInstance().setDelayLinstener(new OnDelayLinstener() {
            @Override
            public void onDelay(double delay) {
                KLog.d("onDelay:"+delay);
            }

            @Override
            public void onLevel(int levl) {
                KLog.d("onLevel:"+levl);
            }
        }).start();
    }

    private void cleanSpeedTest(){
        // Clears the shared SpeedManager when the activity is destroyed.
        SpeedManager.getInstance().clean();
    }
}
