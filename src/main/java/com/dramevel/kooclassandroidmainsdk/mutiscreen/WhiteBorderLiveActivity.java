/*
 * Runs a full-screen secondary-device whiteboard session that joins a class room, shows documents
 * on a shared board and mirrors media playback with the room server. onCreate builds the views,
 * copies the launch parameters into the board SDK and the document picker, wires listeners, then
 * sizes the board and player to a 16:9 area centred horizontally. Local player events go out
 * through the MutiRoomServer singleton's connection, and remote media commands come back through
 * its listener and are posted onto the main looper. Teacher exit or revoked authorisation arrives
 * over EventBus and ends the activity through exit(), and onDestroy tears down the board,
 * connection and player.
 */
package com.dramevel.kooclassandroidmainsdk.mutiscreen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dramevel.kooandroidplayskd.view.playmedia.PlayMediaView;
import com.dramevel.kooclassandroidboardsdk.KooClassBoardParams;
import com.dramevel.kooclassandroidboardsdk.TeaClassBoardSDKView;
import com.dramevel.kooclassandroidboardsdk.bean.WBSize;
import com.dramevel.kooclassandroidboardsdk.inter.MyOnViewClickListener;
import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidmainsdk.KooClassParams;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.data.ApiUtils;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.SourceHostUserOutNotifyEvent;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.StopAuthorizeEvent;
import com.dramevel.kooclassandroidmainsdk.utils.ToolUtils;
import com.dramevel.kooclassandroidmainsdk.view.TopBarView;
import com.dramevel.kooclassandroidmainsdk.view.WBManagerView;
import com.dramevel.kooclassandroidmainsdk.view.docmanager.DocManagerView;
import com.dramevel.kooclassandroidmediamodule.utils.dimen.DimenUtil;

import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the views, the room identity copied from the launch parameters, and the board rectangle
 * that onCreate computes.
 */
public class WhiteBorderLiveActivity extends AppCompatActivity {

    private static final String LOG_TAG = "WhiteBorderLiveActivity";
    private TeaClassBoardSDKView kooClassBoardSDKView;      // 白板view
    private TopBarView topBarView;
    private PlayMediaView playMediaView;
    private DocManagerView docListSelectorView;
    private WBManagerView managerView;

    private String roomId;                      // 房间号
    private String customer = "koo";         // 客户标识
    private int userId = 0;                 // 用户id，整形
    private String userProxyId = "";        // 用户id，字符串
    private String userName;                // 用户昵称
    private String key = "";
    private String channelId;
    private String groupId;
    private String params;
    private Handler mainHandler;
    private KooClassParams kooClassParams;
    /**
     * Starts at 1200x812 at origin and is overwritten in onCreate with the computed 16:9
     * rectangle.
     */
    private WBSize wbSize;

    public WhiteBorderLiveActivity() {
        this.wbSize = new WBSize(0, 0, 1200, 812);
        // Bound to the main looper so that Runnables posted from SDK and server callbacks touch
        // views on the UI thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  //去掉信息栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_border_live);
        // initData reads views found by initView and initEvent attaches listeners to them, so
        // these three calls must stay in this order.
        initView();
        initData();
        initEvent();

        int screenWidth = DimenUtil.getScreenWidth(WhiteBorderLiveActivity.this);
        int screenHeight = DimenUtil.getScreenHeight(WhiteBorderLiveActivity.this);
        int topMargin = DimenUtil.dip2px(WhiteBorderLiveActivity.this, (float)0);

        int maxHeight = screenHeight - topMargin ;
        // Width follows from the full height at 16:9. A 2340x1080 screen gives maxHeight 1080,
        // maxWidth 1920 and leftMargin (2340-1920)/2 = 210. A 1200x800 screen gives maxWidth 1422
        // and leftMargin -111, so the board overhangs both edges.
        int maxWidth = (int)(maxHeight * (16.0 / 9.0));
        int leftMargin = (screenWidth - maxWidth) / 2;
        this.wbSize.setX(leftMargin);
        this.wbSize.setY(topMargin);
        this.wbSize.setH(maxHeight);
        this.wbSize.setW(maxWidth);
        this.kooClassBoardSDKView.setCenterW(maxWidth);
        // Registration comes after the views exist, because the subscribers show toasts and finish
        // the activity.
        EventBus.getDefault().register(this);
        playMediaView.setWH(maxWidth, maxHeight);

    }

    private void initView() {
        kooClassBoardSDKView = findViewById(R.id.kooClassBoardSDKView);
        topBarView = findViewById(R.id.topbarView);
        // Called for the top bar's manager button, whose click opens the manager panel below.
        topBarView.isShowManagerBtn();
        docListSelectorView = findViewById(R.id.doclistselector_view);
        // The document picker and manager panel start hidden and are revealed only through the top
        // bar and manager panel listeners.
        docListSelectorView.setVisibility(View.GONE);
        managerView = findViewById(R.id.manager_view);
        managerView.setVisibility(View.GONE);
        playMediaView = findViewById(R.id.main_play_media);
        playMediaView.setMarginTop(0);
        playMediaView.setShowView(true);
    }

    // 初始化数据
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
           // The launch Intent carries a Serializable KooClassParams under the key "KooClass";
           // every later field in this method is read from it.
           kooClassParams = (KooClassParams)bundle.getSerializable("KooClass");
        }
        KooClassBoardParams classBoardParams = new KooClassBoardParams();

        classBoardParams.classId = kooClassParams.classId;
        classBoardParams.address = kooClassParams.address;
        classBoardParams.params = kooClassParams.params;
        classBoardParams.name = kooClassParams.userName;
        classBoardParams.userId = kooClassParams.userId;
        classBoardParams.isMutiWB = true;
        classBoardParams.proxy = Api.TEA_WB_SER_LIST_URL;

        this.params = kooClassParams.params;
        roomId = kooClassParams.classId;
        // userId must be a decimal integer string, since Integer.parseInt throws
        // NumberFormatException otherwise; userProxyId is then rebuilt from the parsed number.
        userId = Integer.parseInt(kooClassParams.userId);
        userName = kooClassParams.userName;
        userProxyId = userId + "";
        channelId = kooClassParams.channelId;

        topBarView.setTitle(kooClassParams.title);

        // The group id is derived from the params token and used both here and again in
        // selectYunPanFile.
        groupId = ToolUtils.getGroupId(params);
        docListSelectorView.setGroupId(this.groupId);
        docListSelectorView.setToken(this.params);
        docListSelectorView.setTeacherId(classBoardParams.userId);
        docListSelectorView.loadData();
        // The board is initialised last, after the document picker has its group, token and
        // teacher id and has started loading.
        kooClassBoardSDKView.initWB(classBoardParams);
    }

    private void initEvent() {
        playMediaView.setOnPlayMediaViewListener(new PlayMediaView.OnPlayMediaViewListener() {
            @Override
            public long delayTime() {
                return 0;
            }

            @Override
            public void onClick() {
                showAndHidenTool();
            }

            @Override
            public void onStart(String url, String mediaMime, long curDuration, long allDuration) {
                // The player reports positions in milliseconds while the server takes seconds,
                // truncated by integer division: 65500 ms is sent as 65.
                MutiRoomServer.getInstance().classProtoConnect.mediaPlayStart(url, mediaMime, curDuration / 1000, allDuration / 1000);
            }

            @Override
            public void onPause(String url, String mediaMime, long curDuration, long allDuration) {
                // mediaPlayPause takes the position before the type, unlike mediaPlayStart.
                MutiRoomServer.getInstance().classProtoConnect.mediaPlayPause(url, curDuration / 1000, mediaMime, allDuration / 1000);
            }

            @Override
            public void onStop(String url, long duration) {
                MutiRoomServer.getInstance().classProtoConnect.mediaPlayStop(url, duration / 1000);
                // The stop is reported to the server first, then the view is hidden and stopped at
                // its current position on the UI thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMediaView.setVisibility(View.GONE);
                        playMediaView.stop(playMediaView.getCurPostion());
                    }
                });
            }
        });

        kooClassBoardSDKView.setMyOnViewClickListener(new MyOnViewClickListener() {
            @Override
            public void onClick(View v) {
                showAndHidenTool();
            }

            @Override
            public void onDrawing() {
                // Drawing hides the bar straight away through directHiden rather than the hiden()
                // used by the toggle.
                topBarView.directHiden();
            }
        });

        topBarView.setOnTopBarListener(new TopBarView.OnTopBarListener() {
            @Override
            public void onDanmuClick(boolean bool) {
                // do nothing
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

        docListSelectorView.setOnDocManagerViewListener(new DocManagerView.OnDocManagerViewListener() {
            @Override
            public void onOkBtnClick(String fileId, String fileName, String fileType) {
                // The board toolbar scrolls to the top even when no file was chosen; only a
                // non-null fileId goes on to selection.
                kooClassBoardSDKView.scrollToolTop();
                if (fileId == null) return;
                selectYunPanFile(fileId, fileName, fileType);
            }
            @Override
            public void onMediaSelect(String fileName, String fileId, final int duration, final boolean isVideo) {
                // The file id is first resolved to a playable URL, and playback is prepared only
                // in the success callback.
                ApiUtils.reqMediaUrl(fileId, new ApiUtils.ApiUtilsListener() {
                    @Override
                    public void onSuccess(Object object) {
                        String mediaUrl = (String)object;
                        // isVideo picks the "video" or "audio" type string; the duration is
                        // multiplied by 1000 in startPlayMedia.
                        startPlayMedia(mediaUrl, isVideo ? "video" : "audio", duration);
                    }

                    @Override
                    public void onError(int errType, String errMsg) {

                    }
                });
            }
        });

        // The manager panel swaps itself out for either the document picker or the plain
        // whiteboard.
        managerView.setOnManagerViewListener(new WBManagerView.OnManagerViewListener() {
            @Override
            public void onDocManagerButtonClick() {
                managerView.setVisibility(View.GONE);
                docListSelectorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwitchToWbButtonClick() {
                managerView.setVisibility(View.GONE);
                kooClassBoardSDKView.switchToWB();
            }
        });

        kooClassBoardSDKView.setOnKooClassBoardSDKListener(new TeaClassBoardSDKView.OnKooClassBoardSDKListener() {
            @Override
            public void onEnterKooClassError(String errorCode, final String errorMsg) {
                // The error message is captured as final so the posted Runnable can show it on the
                // UI thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast("白板连接失败" + errorMsg);
                    }
                });
            }

            @Override
            public void onEnterKooClassSuccess() {

            }

            @Override
            public void onWbSize(float w, float h, int bw, int bh) {

            }

            @Override
            public void onWBInited() {
                KLog.d("onWBInited...");
            }

            @Override
            public void onClick() {
                showAndHidenTool();
            }
        });

        // Remote media commands mirror onto the local player: seconds from the server become
        // milliseconds through the multiplication by 1000. Start and pause both reset the URL and
        // type first, so a command arriving mid-session still plays the right media.
        MutiRoomServer.getInstance().setOnMediaPlayListener(new MutiRoomServer.OnMutiRoomServerMediaPlayListener() {
            @Override
            public void mediaPlayStart(final String mediaMine, final String mediaUrl, final long duration, final long totalDuration) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMediaView.setPlayUrl(mediaUrl, mediaMine, totalDuration * 1000);
                        playMediaView.start(duration * 1000);
                    }
                });
            }

            @Override
            public void mediaPlayPause(final String mediaMine, final String mediaUrl, final long duration, final long totalDuration) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMediaView.setPlayUrl(mediaUrl, mediaMine, totalDuration * 1000);
                        playMediaView.pause(duration * 1000);
                    }
                });
            }

            @Override
            public void mediaPlayStop(final String mediaUrl, final long duration) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playMediaView.stop(duration * 1000);
                    }
                });
            }
        });

    }

    private void selectYunPanFile(String docId, String docName, String tag) {
        // A document the board already has is just shown again. Otherwise the server is asked to
        // attach it to the group, and isSelectDoc is set only when that request succeeds.
        if (!kooClassBoardSDKView.isHasSelectDoc(docId)) {
            String groupId = ToolUtils.getGroupId(this.params);
            ApiUtils.selectYunPanFile(docId, this.params, groupId, tag, new ApiUtils.ApiUtilsListener() {
                @Override
                public void onSuccess(Object object) {
                    kooClassBoardSDKView.isSelectDoc = true;
                }
                @Override
                public void onError(int errType, String errMsg) {
                    showToast(errMsg + " " + errType);
                }
            });
        }else {
            kooClassBoardSDKView.showDocView(docId, true);
        }
    }

    private void showAndHidenTool() {
        // Visibility decides the direction, so each tap on the board or player flips the top bar.
        if (topBarView.getVisibility() == View.VISIBLE) {
            topBarView.hiden();
        }else {
            topBarView.show();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The singleton's media listener is cleared so that later server commands no longer reach
        // this destroyed activity's player.
        EventBus.getDefault().unregister(this);
        MutiRoomServer.getInstance().setOnMediaPlayListener(null);
        if (kooClassBoardSDKView != null) {
            kooClassBoardSDKView.exitKooLiveClass();
        }
        // The connection is checked for null because it belongs to the MutiRoomServer singleton,
        // not to this activity.
        if (MutiRoomServer.getInstance().classProtoConnect != null) {
            MutiRoomServer.getInstance().classProtoConnect.release();
        }
        if (playMediaView != null) {
            // Playback is stopped at position 0 after the board and connection are closed.
            playMediaView.stop(0);
        }

    }

    /**
     * Delivered on the main thread, so the toast and finish can run directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void StopAuthorizeEvent(StopAuthorizeEvent event) {
        showToast("终止授权");
        exit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SourceHostUserOutNotifyEvent(SourceHostUserOutNotifyEvent event) {
        // The primary device left the class, so this auxiliary screen closes as well.
        showToast("老师退出，辅助设备退出");
        exit();
    }

    private void exit() {
        // The room connection is released before finish, and onDestroy then handles the board and
        // player.
        releaseRoom();
        finish();
    }

    private void releaseRoom() {
        if (MutiRoomServer.getInstance().classProtoConnect != null) {
            MutiRoomServer.getInstance().classProtoConnect.release();
        }
    }

    // 开启播放媒体
    private void startPlayMedia(String mediaUrl, String mediaMine, long allDuration) {
        // The player is made visible before decoding, so it stays shown even if the decode fails
        // and the toast appears.
        playMediaView.setVisibility(View.VISIBLE);
        try {
            // The server URL arrives percent-encoded and is decoded as UTF-8 before being handed
            // to the player.
            mediaUrl = URLDecoder.decode(mediaUrl,"UTF-8");
            playMediaView.setPlayUrl(mediaUrl, mediaMine, allDuration * 1000);
            // pause(0) loads the media at its start without playing it, and the user then starts
            // it from the player.
            playMediaView.pause(0);
        }catch (Exception e ) {
            showToast("播放失败:" + e.getMessage());
        }

    }
}
