/*
 * Runs this device's camera as a secondary media source in a class room. It reads the launch
 * parameters and asks for audio, camera and storage permission, then creates a video engine, shows
 * the local preview and joins a media channel. The room signalling connection belongs to the
 * MutiRoomServer singleton. This screen uses that connection's classProtoConnect to report its
 * upstream media state: 1 once its own stream succeeds, and 0 before releasing it on back, on exit
 * events and on destroy. Room notifications arrive as EventBus events on the main thread;
 * stop-authorize and host-out end the screen, while media requests switch the local camera and
 * microphone and update the overlay.
 */
package com.dramevel.kooclassandroidmainsdk.mutiscreen;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dramevel.kooclassandroidboardsdk.KooClassBoardParams;
import com.dramevel.kooclassandroidcommonmodule.api.CommonApiUtils;
import com.dramevel.kooclassandroidcommonmodule.lines.Line;
import com.dramevel.kooclassandroidcommonmodule.lines.LinesManager;
import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidmainsdk.KooClassParams;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.OpAudioVideoNotifyEvent;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.SourceHostUserOutNotifyEvent;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.StopAuthorizeEvent;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.UserAudioVideoNotifyEvent;
import com.dramevel.kooclassandroidmainsdk.user.UserBean;
import com.dramevel.kooclassandroidmainsdk.utils.StatusBarUtil;
import com.dramevel.kooclassandroidmediamodule.BigRtcVideoPlayer;
import com.dramevel.kooclassandroidmediamodule.VideoEngineFactory;
import com.dramevel.kooclassandroidmediamodule.drag.DragFrameListener;
import com.dramevel.kooclassandroidmediamodule.inter.VideoEngine;
import com.dramevel.kooclassandroidmediamodule.inter.VideoHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so the permission result decides whether media starts;
 * onRequestPermissionsResult forwards the system result to them.
 */
public class CameraLiveActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {


    private KooClassParams kooClassParams;
    private String customer = "koo";
    private String channelId;
    private String userName;
    private String roomId;
    private String params;
    /**
     * Id the local stream is published under and the id compared in onMediaSuccess; it is read
     * from ParamsData in initData.
     */
    private String userProxyId = "";
    /**
     * When null, joinMediaChannel fetches a server list instead of joining this address directly.
     */
    private String mediaAddress;
    private String key = "";
    private int userId = 0;
    /**
     * Passed to VideoEngineFactory to choose the engine.
     */
    private int mediaType = 0;
    /**
     * Overwritten from the launch parameters; decides which camera setLocalSurface uses.
     */
    private boolean isFrontCamera = true;
    private LinesManager mgLinesManager;

    private RelativeLayout videoLayout;
    private BigRtcVideoPlayer rtcVideoPlayer;
    private AppCompatImageView backIv;
    private AppCompatImageView switchCameraIv;
    /**
     * Holds this device's audio and video flags, where 1 means on; they are read when the overlay
     * is drawn and when the engine connects.
     */
    private UserBean userBean = null;

    /**
     * Null until permissions are granted and connectRoom runs, so every later use outside that
     * path checks it first.
     */
    private VideoEngine videoEngine;
    /**
     * Request code handed to EasyPermissions and returned in its callbacks.
     */
    private static final int PERMISSION_REQ_ID = 25;
    //动态权限申请：通话、视频、上传文件
    private static final String[] REQUESTED_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarColor(this, R.color.top_color);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        // Keeps the screen awake for as long as the live preview runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_live);
        videoLayout = findViewById(R.id.video_layout);
        backIv = findViewById(R.id.video_back_btn);
        switchCameraIv = findViewById(R.id.switchCamera_btn);
        // initData starts media setup once permitted, so the views above must be looked up
        // first. EventBus registration comes last, so events posted before this point are not
        // delivered here.
        initData();
        initEvent();
        EventBus.getDefault().register(this);
    }

    private void initEvent() {

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the media as down (0) before releasing the connection, so the room is
                // not left showing a live source.
                if (MutiRoomServer.getInstance().classProtoConnect != null) {
                    MutiRoomServer.getInstance().classProtoConnect.SourceMediaUpNotify(0);
                    MutiRoomServer.getInstance().classProtoConnect.release();
                }
                finish();
            }
        });

        switchCameraIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoEngine != null) {
                    videoEngine.switchCamera();
                }
            }
        });
    }

    private void initData() {
        // The intent must carry a KooClassParams under "KooClass"; the lines below dereference it
        // without a null check.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            kooClassParams = (KooClassParams) bundle.getSerializable("KooClass");
        }

        KooClassBoardParams kooClassBoardParams = new KooClassBoardParams();
        kooClassBoardParams.classId = kooClassParams.classId;
        kooClassBoardParams.address = kooClassParams.address;
        kooClassBoardParams.params = kooClassParams.params;
        kooClassBoardParams.name = kooClassParams.userName;
        kooClassBoardParams.userId = kooClassParams.userId;
        isFrontCamera = kooClassParams.isFrontCamra;

        params = kooClassParams.params;
        roomId = kooClassParams.classId;
        // The user id must be a decimal integer string, for example "1024" becomes 1024; any other
        // text makes parseInt throw NumberFormatException.
        userId = Integer.parseInt(kooClassParams.userId);
        userName = kooClassParams.userName;
        userProxyId = ParamsData.proxyId;
        channelId = kooClassParams.channelId;
        userBean = new UserBean(userProxyId, 0, userName, "android");
        // If every permission is already held, media starts at once; otherwise the request runs
        // and onPermissionsGranted continues the flow.
        if (EasyPermissions.hasPermissions(this, REQUESTED_PERMISSIONS)) {
            connectRoom();
        } else {
            EasyPermissions.requestPermissions(this, "申请摄像头和麦克风", PERMISSION_REQ_ID, REQUESTED_PERMISSIONS);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Media starts once every requested permission is granted.
        if (EasyPermissions.hasPermissions(this, REQUESTED_PERMISSIONS)) {
            connectRoom();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a toast is shown, so no engine is created and the screen stays without a preview.
        showToast("权限已被拒绝");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void setupLocalVideo() {
        // Requires initMedia to have run, since the renderer view comes from videoEngine.
        rtcVideoPlayer = new BigRtcVideoPlayer(getBaseContext());
        videoLayout.addView(rtcVideoPlayer);
        SurfaceView surfaceView = videoEngine.createRendererView(getBaseContext());
        // Media-overlay Z order puts this surface above other SurfaceViews in the window.
        surfaceView.setZOrderMediaOverlay(true);
        rtcVideoPlayer.addSurfaceView(surfaceView);
        rtcVideoPlayer.setName(userName);
        rtcVideoPlayer.setUid(userProxyId);
        // Binds the local camera to the surface under userProxyId, using the front camera when
        // isFrontCamera is true.
        videoEngine.setLocalSurface(surfaceView, userProxyId, isFrontCamera);
        surfaceView.setVisibility(View.VISIBLE);
        rtcVideoPlayer.setViewSizeForFullWidth();
        // Both flags are 1 here because connectRoom sets them just before this call.
        rtcVideoPlayer.updateMediaStatus(userBean.getVideo(), userBean.getAudio());
        // A tap on the preview toggles the back and switch-camera buttons; the drag callbacks do
        // nothing.
        rtcVideoPlayer.setDragFrameListener(new DragFrameListener() {
            @Override
            public void onClick(String uid) {
                showAndHidenTool();
            }

            @Override
            public void dragMoving(int position) {

            }

            @Override
            public void dragDown() {

            }

            @Override
            public void dragMoveEnd(int position) {

            }
        });
    }

    private void connectRoom() {
        // The engine is created on the calling thread; the view work is posted with runOnUiThread,
        // which runs at once when already on the UI thread.
        initMedia();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flags are set to 1 before joining, so onConnectSuccess opens both camera and
                // microphone.
                userBean.setAudio(1);
                userBean.setVideo(1);
                setupLocalVideo();
                joinMediaChannel();
            }
        });
    }

    private void initMedia() {
        videoEngine = VideoEngineFactory.createVideoEngin(mediaType);
        // A failure in create is only printed and not thrown, so connectRoom carries on with setup
        // and join.
        try {
            videoEngine.create(this, videoHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops event delivery before the engine and connection are torn down.
        EventBus.getDefault().unregister(this);
        if (videoEngine != null) {
            videoEngine.destory();
        }
        if (MutiRoomServer.getInstance().classProtoConnect != null) {
            MutiRoomServer.getInstance().classProtoConnect.SourceMediaUpNotify(0);
            MutiRoomServer.getInstance().classProtoConnect.release();
        }
    }

    /**
     * Receives engine callbacks; the online and offline handlers post empty work to the UI thread,
     * and a connect error is not handled.
     */
    private final VideoHandler videoHandler = new VideoHandler() {
        @Override
        public void onUserOnLine(final String userId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onUserOffline(final String userId, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onConnectSuccess() {
            // Opens local media from the current flags, which a UserAudioVideoNotifyEvent may have
            // changed since connectRoom set both to 1.
            videoEngine.openLocalMedia(userBean.getVideo() == 1, userBean.getAudio() == 1);
        }

        @Override
        public void onConnectError(int code, String msg) {

        }

        @Override
        public void onMediaSuccess(String userId) {
            // Only this device's own stream reports media up (1) to the room, the counterpart to
            // the 0 sent when leaving.
            if (userId.equals(userProxyId)) {
                if (MutiRoomServer.getInstance().classProtoConnect != null) {
                    MutiRoomServer.getInstance().classProtoConnect.SourceMediaUpNotify(1);
                }
            }
        }

        @Override
        public void onMediaFailure(String userId) {
            if (userId.equals(userProxyId)) {

            }
        }
    };

    private void showToast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    private void joinMediaChannel() {
        if (mediaAddress != null) {
            videoEngine.joinChannel(mediaAddress, channelId, userProxyId);
        } else {
            // Token query built from params without encoding: params "abc" gives MG_TOKEN_URL +
            // "?token=abc".
            String url = Api.MG_TOKEN_URL + "?" + "token=" + params;
            CommonApiUtils.getServerList(url, new CommonApiUtils.ApiUtilsListener() {
                @Override
                public void onSuccess(Object o) {
                    KLog.d("" + o);
                    mgLinesManager = new LinesManager();
                    List<Line> list = CommonApiUtils.formatChatServer(o.toString());
                    // A null or empty list ends the attempt with a toast and no retry.
                    if (list == null || list.size() == 0) {
                        showToast("获取mg列表为空");
                        return;
                    }
                    mgLinesManager.setLineList(list);
                    // Joins using the IP of the line getSerLine picks from the fetched list.
                    videoEngine.joinChannel(mgLinesManager.getSerLine().getIp(), channelId, userProxyId);
                }

                @Override
                public void onError(int code, String msg) {
                    showToast("获取mg列表失败");
                }
            });
        }
    }

    /**
     * Stopping authorization releases the room connection and closes the screen; onDestroy then
     * sends the media-down notice again if the connection is still set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void StopAuthorizeEvent(StopAuthorizeEvent event) {
        showToast("终止授权");
        exit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SourceHostUserOutNotifyEvent(SourceHostUserOutNotifyEvent event) {
        showToast("老师退出，辅助设备退出");
        exit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OpAudioVideoNotifyEvent(OpAudioVideoNotifyEvent event) {
        // A remote request to change this device's media. It is applied to the engine,
        // acknowledged to the room with the target id, and shown on the overlay. MutiRoomServer
        // posts it only when the target is this connection's own id. Until the permissions are
        // granted there is no engine yet.
        if (videoEngine != null) {
            videoEngine.openLocalMedia(event.getVideo() == 1, event.getAudio() == 1);
        }
        MutiRoomServer.getInstance().classProtoConnect.roomUserMediaMgrRs(event.getDestUserId() + "", event.getVideo(), event.getAudio());

        if (rtcVideoPlayer != null) {
            rtcVideoPlayer.updateMediaStatus(event.getVideo(), event.getAudio());
        }

    }

    /**
     * Only the stored flags and the overlay change here; the engine picks up the new flags on its
     * next onConnectSuccess.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UserAudioVideoNotifyEvent(UserAudioVideoNotifyEvent event) {
        userBean.setAudio(event.getAudio());
        userBean.setVideo(event.getVideo());
        if (rtcVideoPlayer != null) {
            rtcVideoPlayer.updateMediaStatus(event.getVideo(), event.getAudio());
        }
    }

    private void exit() {
        // The room is released before finish so the media-down notice is sent while the activity
        // is still alive.
        releaseRoom();
        finish();
    }

    private void releaseRoom() {
        if (MutiRoomServer.getInstance().classProtoConnect != null) {
            MutiRoomServer.getInstance().classProtoConnect.SourceMediaUpNotify(0);
            MutiRoomServer.getInstance().classProtoConnect.release();
        }
    }

    private void showAndHidenTool() {
        // The back button's visibility drives both buttons: VISIBLE makes both GONE, and anything
        // else makes both VISIBLE.
        int visibility = backIv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        backIv.setVisibility(visibility);
        switchCameraIv.setVisibility(visibility);
    }
}
