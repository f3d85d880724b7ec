/*
 * Process-wide singleton that owns the signalling connection of a secondary device in a class
 * room. connectRoom stores the identity and fetches the room server lines; on success initRoom
 * builds and connects a ClassProtoConnect from the first line, and each reconnect takes the next
 * line. Protocol callbacks become EventBus events (connect result, room info, stop-authorize, host
 * leaving, audio/video notices and media requests aimed at this connection) or are forwarded to
 * the media play listener, while the rest are ignored or only logged. connectResult sets
 * userProxyId, and userMediaOpRq compares against it, so media requests are only matched after a
 * connect result. Other classes reach the connection through the public classProtoConnect field.
 */
package com.dramevel.kooclassandroidmainsdk.mutiscreen;

import com.dramevel.kooclassandroidclassproto.ClassProtoConnect;
import com.dramevel.kooclassandroidclassproto.ClassProtoConnectBuilder;
import com.dramevel.kooclassandroidclassproto.bean.TopUserVideoIndex;
import com.dramevel.kooclassandroidclassproto.bean.WbUserVideoPos;
import com.dramevel.kooclassandroidclassproto.inter.OnClassProtoMsgListener;
import com.dramevel.kooclassandroidclassproto.inter.OnSourceHostUserOutNotify;
import com.dramevel.kooclassandroidcommonmodule.api.CommonApiUtils;
import com.dramevel.kooclassandroidcommonmodule.lines.Line;
import com.dramevel.kooclassandroidcommonmodule.lines.LinesManager;
import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.ConnectResultEvent;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.OpAudioVideoNotifyEvent;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.RoomInfoEvent;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.SourceHostUserOutNotifyEvent;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.StopAuthorizeEvent;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.UserAudioVideoNotifyEvent;
import com.dramevel.kooclassandroidnetlib.proto.IPPort;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import roomusermsg.Roomusermsg;

public class MutiRoomServer {
    /**
     * Created when the class loads; getInstance always returns this object.
     */
    public static MutiRoomServer instance = new MutiRoomServer();
    /**
     * Null until a server list first succeeds, and replaced by each initRoom; CameraLiveActivity
     * reads it directly.
     */
    public ClassProtoConnect classProtoConnect;
    /**
     * Rebuilt on each successful list fetch and shared with onGetNewAddress for reconnects.
     */
    private LinesManager linesManager;
    private String userName;
    private long userId;
    private String params;
    /**
     * Id the server assigned in connectResult, as a decimal string; null before the first connect
     * result.
     */
    private String userProxyId;
    /**
     * Optional receiver for media play notices; each forward checks it for null.
     */
    public OnMutiRoomServerMediaPlayListener onMediaPlayListener;

    public void setOnMediaPlayListener(OnMutiRoomServerMediaPlayListener onMediaPlayListener) {
        this.onMediaPlayListener = onMediaPlayListener;
    }

    public static MutiRoomServer getInstance() {
        return instance;
    }

    /**
     * Stores the identity, then fetches the room server list asynchronously. The connection is
     * built only on success. On error a ConnectResultEvent with the error's code is posted, and
     * classProtoConnect keeps its previous value, which is null if no connection was ever made.
     */
    public void connectRoom(String userName, long userID, String params) {
        this.userName = userName;
        this.userId = userID;
        this.params = params;
        CommonApiUtils.reqRoomServerList(Api.TEA_ROOM_SER_LIST_URL,
                new CommonApiUtils.ApiUtilsListener() {
                    @Override
                    public void onSuccess(Object response) {
                        linesManager = new LinesManager();
                        // The response is cast to List<Line> without a check, so reqRoomServerList
                        // must deliver that type.
                        linesManager.setLineList((List<Line>) response);
                        initRoom();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // No id is assigned yet, so the event carries 0 as the current id.
                        EventBus.getDefault().post(new ConnectResultEvent(code, 0, msg));
                    }
                });
    }

    private void initRoom() {
        // The first connection uses getSerLine; reconnects take further lines through
        // onGetNewAddress. A connection left from an earlier connectRoom is closed first.
        if (classProtoConnect != null) {
            classProtoConnect.release();
        }
        Line line = linesManager.getSerLine();
        // Address and port come from the chosen line and identity from the stored fields; devType,
        // slave, srcType and type are the same for every connection built here.
        classProtoConnect = ClassProtoConnectBuilder.newBuilder()
                .ip(line.getIp())
                .port(line.getPort())
                .devType("android|v1.2.0")
                .name(userName)
                .params(params)
                .slave(true)
                .srcType(5)
                .type(1)
                .userId(userId)
                .build();

        // The host's departure is passed on with its id; CameraLiveActivity exits when it receives
        // it.
        classProtoConnect.setOnSourceHostUserOutNotify(new OnSourceHostUserOutNotify() {
            @Override
            public void onSourceHostUserOutNotify(long masterId) {
                EventBus.getDefault().post(new SourceHostUserOutNotifyEvent(masterId));
            }
        });

        // Only a few callbacks act: room info, audio/video notices, media requests, connect
        // result, stop-authorize, media play forwarding and reconnect addresses.
        classProtoConnect.setOnClassProtoMsgListener(new OnClassProtoMsgListener() {
            @Override
            public void kickoutUserRs(long result, long opUserId, long userId) {

            }

            @Override
            public void KickoutUserRq(long opUserId, long userId) {

            }

            @Override
            public void disableChatUserList(List<Long> list) {
                KLog.d("disableChatUserList");
            }

            @Override
            public void sendLikesBC(long userId) {

            }

            @Override
            public void userNumberBC(long userNum, long stuNum) {

            }

            @Override
            public void userLogOut(int type, long userId) {
                KLog.d("classProtoConnect userOutNotify");
            }

            @Override
            public void WbNotifyUserInteractiveRq(long teaId, long userId, int enable) {

            }

            @Override
            public void WbNotifyUserClickRq(long teaId, long userId, int enable) {

            }

            @Override
            public void wbNotifyUserClickRs(long teaId, long userId, long result) {

            }

            @Override
            public void userListNotify(List<Roomusermsg.RoomUserListNotify.UserDetailInfo> list) {

            }

            @Override
            public void mediaPlayStart(String type, String url, long playTs, long totalTs) {
                if (MutiRoomServer.this.onMediaPlayListener != null) {
                    MutiRoomServer.this.onMediaPlayListener.mediaPlayStart(type, url, playTs, totalTs);
                }
            }

            @Override
            public void mediaPlayPause(String type, String url, long playTs, long totalTs) {
                if (MutiRoomServer.this.onMediaPlayListener != null) {
                    MutiRoomServer.this.onMediaPlayListener.mediaPlayPause(type, url, playTs, totalTs);
                }
            }

            @Override
            public void userAuthorizeRs(long result, int status) {

            }

            @Override
            public void getUserLikeInfoRq(long userId, long likeCount) {

            }

            @Override
            public void roomTimeOutNotify(String businessId, String describe) {

            }

            @Override
            public void masterTeacherEnterSyncRs(int result) {

            }

            @Override
            public void roomInfo(String roomId, String roomName, String mgUrl) {
                // Room details, including the media server URL, go out as an event for
                // subscribers.
                EventBus.getDefault().post(new RoomInfoEvent(roomId, roomName, mgUrl));
            }

            @Override
            public void topUserVideosIndex(List<TopUserVideoIndex> list) {

            }

            @Override
            public void soureOpRs(long result) {
                KLog.d("classProtoConnect soureOpRs");
            }

            @Override
            public void mgrTopPosMediaUserIndexRs(long result) {

            }

            @Override
            public void masterTeacherEnterSyncRq(String describe) {

            }

            @Override
            public void wbNotifyUserInteractiveRs(long teaId, long userId, long result) {

            }

            @Override
            public void userStatusList(List<Roomusermsg.UserStatusNotify.UserStatus> list) {

            }

            @Override
            public void masterTeacherInOut(int type, String userName, long ts) {

            }

            @Override
            public void liveClassUserOutNotify(long userId) {

            }

            @Override
            public void roomTransMessageRq(long fromUser, long toUser, int type, String message) {

            }

            @Override
            public void mediaPlayStop(String url, long playTs) {
                if (MutiRoomServer.this.onMediaPlayListener != null) {
                    MutiRoomServer.this.onMediaPlayListener.mediaPlayStop(url, playTs);
                }
            }

            @Override
            public void chatMgr(boolean open) {

            }

            @Override
            public void slaveCountRs(long count) {
                KLog.d("classProtoConnect slaveCountRs");
            }

            @Override
            public void userInNotify(long userId, int userType, String userName) {

            }

            @Override
            public void liveClassUserInNotify(long userId, String userName, int enableChat) {

            }

            @Override
            public void masterTokenRs(int code, String roomId, String token) {

            }

            @Override
            public void duplicateLoginKickout() {

            }

            @Override
            public void masterTeacherLeaveSyncRs(int result) {

            }

            @Override
            public void userAudioVideoNotify(int audio, int video) {
                // The audio and video flags are passed in the same order the event constructor
                // takes.
                EventBus.getDefault().post(new UserAudioVideoNotifyEvent(audio, video));
            }

            @Override
            public void masterTeacherLeaveSyncRq(String describe) {

            }

            @Override
            public void wbUserVideoPosAll(List<WbUserVideoPos> list) {

            }

            @Override
            public void userListRs(long result, List<Roomusermsg.UserListRs.UserItemInfo> list) {

            }

            @Override
            public void roomUserMediaMgrRs(long opUserId, long userId, long result) {

            }

            @Override
            public void userOutNotify(long userId) {

            }

            @Override
            public void userChatMgr(long opUserId, long userId, long status) {

            }

            @Override
            public void teacherUpMediaBC(long mediaType, String streamName, int width, int height, String userName) {

            }

            @Override
            public void userMediaOpBC(long userId, int audio, int video) {
                KLog.d("userMediaOpBC userId" + userId + " audio=" + audio + " video=" + video);
            }

            @Override
            public void classTypeAndUpMediaNotify(int classType, int upMedia) {

            }

            @Override
            public void wbUserVideoPosBC(WbUserVideoPos wbUserVideoPos) {

            }

            @Override
            public void userMediaOpRq(long source, long target, int audio, int video) {
                // The numeric target is compared as a decimal string, so target 1024 matches
                // userProxyId "1024"; this requires connectResult to have set userProxyId first.
                if (userProxyId.equals(target + "")) {
                    EventBus.getDefault().post(new OpAudioVideoNotifyEvent(target, audio, video));
                }
            }

            @Override
            public void teacherDownMediaBC(String streamName) {

            }

            @Override
            public void mediaSubUserNotify(List<Roomusermsg.RoomMediaSubUserNotify.UserMediaInfo> list) {
                KLog.d("classProtoConnect mediaSubUserNotify");
            }

            @Override
            public void onError(Exception e) {
                KLog.d("classProtoConnect onError");
            }

            @Override
            public void connectResult(long result, long currentId, String msg) {
                // Stored for every result value before the event is posted, so subscribers already
                // see the id set.
                userProxyId = currentId + "";
                EventBus.getDefault().post(new ConnectResultEvent(result, currentId, msg));
            }

            @Override
            public void stopAuthorize(long userId) {
                // Subscribers treat this as the end of the session; CameraLiveActivity releases
                // and closes on it.
                EventBus.getDefault().post(new StopAuthorizeEvent(userId));
            }

            @Override
            public IPPort onGetNewAddress() {
                // Each reconnect moves on to the next line of the current list.
                Line line = linesManager.getNextLine();
                return new IPPort(line.getIp(), line.getPort());
            }
        });

        // Connecting after both listeners are attached means no early callback finds them missing.
        classProtoConnect.connect();
    }

    /**
     * Maps 0 to chat, 1 to camera and 2 to document; any other value falls back to chat, and
     * nothing is sent while there is no connection.
     */
    public void setRoomType(int type) {
        if (classProtoConnect != null) {
            switch (type) {
                case 0:
                    classProtoConnect.userSetSourceType(Roomusermsg.RoomSourceType.ROOM_SOURCE_CHAT);
                    break;
                case 1:
                    classProtoConnect.userSetSourceType(Roomusermsg.RoomSourceType.ROOM_SOURCE_CAMERA);
                    break;
                case 2:
                    classProtoConnect.userSetSourceType(Roomusermsg.RoomSourceType.ROOM_SOURCE_DOC);
                    break;
                default:
                    classProtoConnect.userSetSourceType(Roomusermsg.RoomSourceType.ROOM_SOURCE_CHAT);
                    break;
            }
        }
    }

    /**
     * Receives media play start, pause and stop notices forwarded from the room connection's
     * callbacks.
     */
    public interface OnMutiRoomServerMediaPlayListener {

        void mediaPlayStart(String type, String url, long playTs, long totalTs);

        void mediaPlayPause(String type, String url, long playTs, long totalTs);

        void mediaPlayStop(String url, long playTs);
    }
}
