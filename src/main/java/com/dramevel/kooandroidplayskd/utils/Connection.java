/*
 * Opens a class-protocol connection for one user. connect() fetches the server list asynchronously
 * and stores it in the lines manager; start() then builds a ClassProtoConnect for the next line,
 * registers a message listener and connects. The user id is read from the token once, at
 * construction. close() sets a flag that the server-list callback checks, so closing before the
 * list returns prevents start(), and it releases the connection if one was built. Of the protocol
 * callbacks, only the duplicate-login kickout is passed on, to OnConnectionListener.loginRepeat().
 */
package com.dramevel.kooandroidplayskd.utils;

import com.dramevel.kooclassandroidclassproto.ClassProtoConnect;
import com.dramevel.kooclassandroidclassproto.ClassProtoConnectBuilder;
import com.dramevel.kooclassandroidclassproto.bean.TopUserVideoIndex;
import com.dramevel.kooclassandroidclassproto.bean.WbUserVideoPos;
import com.dramevel.kooclassandroidclassproto.inter.OnClassProtoMsgListener;
import com.dramevel.kooclassandroidcommonmodule.api.CommonApiUtils;
import com.dramevel.kooclassandroidcommonmodule.app.HostSetting;
import com.dramevel.kooclassandroidcommonmodule.lines.Line;
import com.dramevel.kooclassandroidcommonmodule.lines.LinesManager;
import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidnetlib.proto.IPPort;

import java.util.List;

import roomusermsg.Roomusermsg;

public class Connection {
    private String name;
    /**
     * Holds the parsed server lines; start() asks it for the next one each time it runs.
     */
    LinesManager mgLinesManager = new LinesManager();
    private String token;
    /**
     * Null until start() runs, so outside callers must expect null before the server list arrives,
     * and for good if close() came first.
     */
    public ClassProtoConnect classProtoConnect;
    private OnConnectionListener onConnectionListener;

    /**
     * May be set before or after connect(); the field is read only when a kickout arrives, so a
     * later setter still takes effect.
     */
    public void setOnConnectionListener(OnConnectionListener onConnectionListener) {
        this.onConnectionListener = onConnectionListener;
    }

    private long userId;
    /**
     * Written by close() and read in the server-list callback; it is never reset, so calling
     * connect() again on a closed instance stores the list but does not start.
     */
    private boolean isClose;

    public Connection(String name, String token) {
        this.name = name;
        this.token = token;
        // Field index 3 of the '|'-separated token, e.g. "k|g|ts|42" gives 42; a token with fewer
        // than four fields yields null, parseLong then throws NumberFormatException and the
        // constructor fails.
        userId = Long.parseLong(TokenParse.getValueByToken(token, TokenParse.KEY_USERID));
    }

    /**
     * Asynchronous. start() runs only after the server list arrives, unless close() came first; on
     * error the failure is only logged, so no connection is made and nothing retries.
     */
    public void connect() {
        CommonApiUtils.getServerList(HostSetting.url(" https://rqs.replay.example/rqs/replaysvr"), new CommonApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object obj) {
                KLog.d("obj");
                List<Line> lineList = CommonApiUtils.formatServer(((String) obj));
                // The list is stored before the close check, so it is kept even when the
                // connection will not start.
                mgLinesManager.setLineList(lineList);
                // A connection closed before the list came does not start.
                if (isClose) {
                    return;
                }
                start();
            }

            @Override
            public void onError(int code, String msg) {
                KLog.d("server list error " + code + " " + msg);
            }
        });
    }

    private void start() {
        // Which line is used is left to LinesManager; each start() takes the next one.
        Line line = mgLinesManager.getNextLine();
        // Name, token and user id come from the constructor; the other builder values are fixed.
        classProtoConnect = ClassProtoConnectBuilder.newBuilder().ip(line.getIp()).port(line.getPort())//设置IP、端口
                .devType("android|v1.2.0")//设备类型
                .name(name)//昵称
                .params(token)//进入课程的参数
                .slave(true)//是否需要从接口
                .srcType(1)//设备类型值
                .type(1)//进入课程方式
                .userId(userId)//用户id
                .build();//构建
        // The listener is attached before connect() so messages arriving during the connect are
        // delivered to it.
        initEvent();
        classProtoConnect.connect();
    }

    /**
     * Single callback, run from the protocol listener when the server reports that this user
     * logged in elsewhere and was kicked out.
     */
    public interface OnConnectionListener {
        void loginRepeat();
    }

    /**
     * May be called before the server list has returned; the connection then never starts. The
     * field is not cleared, so a second close() releases the same instance again.
     */
    public void close() {
        isClose = true;
        if (classProtoConnect != null)
            classProtoConnect.release();//释放
    }

    /**
     * Installs one anonymous listener on the current classProtoConnect, so it must run after the
     * build and before connect(). All callbacks except duplicateLoginKickout have empty bodies, so
     * those messages are received and ignored here.
     */
    private void initEvent() {
        classProtoConnect.setOnClassProtoMsgListener(new OnClassProtoMsgListener() {
            @Override
            public void userAudioVideoNotify(int audio, int video) {

            }

            @Override
            public void slaveCountRs(long aLong) {

            }

            @Override
            public void teacherUpMediaBC(long userId, String roomId, int classId, int srcType, String vidx) {

            }

            @Override
            public void classTypeAndUpMediaNotify(int type, int upMedia) {

            }

            @Override
            public void teacherDownMediaBC(String roomId) {

            }

            @Override
            public void roomInfo(String channelId, String sessionId, String topic) {

            }

            @Override
            public void roomTimeOutNotify(String businessId, String describe) {

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public IPPort onGetNewAddress() {
                return null;
            }

            @Override
            public void userMediaOpBC(long userId, int audio, int video) {

            }

            //重复登录
            @Override
            public void duplicateLoginKickout() {
                // The listener is optional; with none set, the kickout is ignored.
                if (onConnectionListener != null){
                    onConnectionListener.loginRepeat();
                }
            }

            @Override
            public void mediaSubUserNotify(List<Roomusermsg.RoomMediaSubUserNotify.UserMediaInfo> userMediaInfoList) {

            }

            @Override
            public void soureOpRs(long userId) {

            }

            @Override
            public void roomUserMediaMgrRs(long userId, long audio, long video) {

            }

            @Override
            public void topUserVideosIndex(List<TopUserVideoIndex> topUserVideoIndices) {

            }

            @Override
            public void wbNotifyUserClickRs(long itemId, long userId, long time) {

            }

            @Override
            public void mediaPlayPause(String mediaId, String userId, long time, long duration) {

            }

            @Override
            public void mgrTopPosMediaUserIndexRs(long videotypemethod) {

            }

            @Override
            public void getUserLikeInfoRq(long likenum, long itemId) {

            }

            @Override
            public void liveClassUserInNotify(long userId, String userName, int onMedia) {

            }

            @Override
            public void liveClassUserOutNotify(long userId) {

            }

            @Override
            public void userAuthorizeRs(long userId, int status) {

            }

            @Override
            public void userMediaOpRq(long oUserId, long dUserId, int videoIdx, int notifyType) {

            }

            @Override
            public void wbUserVideoPosBC(WbUserVideoPos userVideoPos) {

            }

            @Override
            public void roomTransMessageRq(long oUserId, long dUserId, int messageId, String content) {

            }

            @Override
            public void userListRs(long userId, List<Roomusermsg.UserListRs.UserItemInfo> userItemInfoList) {

            }

            @Override
            public void userNumberBC(long time, long count) {

            }

            @Override
            public void stopAuthorize(long userId) {

            }

            @Override
            public void WbNotifyUserInteractiveRq(long userId, long btnType, int state) {

            }

            @Override
            public void KickoutUserRq(long userId, long ban) {

            }

            @Override
            public void userChatMgr(long userId, long mgrUserId, long ban) {

            }

            @Override
            public void chatMgr(boolean isChat) {

            }

            @Override
            public void userInNotify(long userId, int videoIdx, String userName) {

            }

            @Override
            public void userListNotify(List<Roomusermsg.RoomUserListNotify.UserDetailInfo> userDetailInfos) {

            }

            @Override
            public void userStatusList(List<Roomusermsg.UserStatusNotify.UserStatus> userStatusList) {

            }

            @Override
            public void WbNotifyUserClickRq(long itemId, long userId, int isSetOrCancle) {

            }

            @Override
            public void kickoutUserRs(long fromUserid, long byKickUserid, long ban) {

            }

            @Override
            public void masterTeacherEnterSyncRq(String itemId) {

            }

            @Override
            public void masterTeacherEnterSyncRs(int doOp) {

            }

            @Override
            public void masterTeacherLeaveSyncRq(String itemId) {

            }

            @Override
            public void sendLikesBC(long userId) {

            }

            @Override
            public void userOutNotify(long userId) {

            }

            @Override
            public void masterTokenRs(int onMedia, String sessionId, String channelId) {

            }

            @Override
            public void masterTeacherLeaveSyncRs(int doOp) {

            }

            @Override
            public void userLogOut(int onMedia, long userId) {

            }

            @Override
            public void connectResult(long timestamp, long limit, String authtoken) {

            }

            @Override
            public void disableChatUserList(List<Long> disabledUsers) {

            }

            @Override
            public void masterTeacherInOut(int onMedia, String topVideo, long sessionId) {

            }

            @Override
            public void mediaPlayStart(String mediaId, String positionKey, long layMode, long audioLayMode) {

            }

            @Override
            public void mediaPlayStop(String positionKey, long audioLayMode) {

            }

            @Override
            public void wbNotifyUserInteractiveRs(long userId, long btnType, long status) {

            }

            @Override
            public void wbUserVideoPosAll(List<WbUserVideoPos> userVideoPosList) {

            }

        });
    }
}
