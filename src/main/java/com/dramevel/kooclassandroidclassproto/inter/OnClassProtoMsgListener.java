package com.dramevel.kooclassandroidclassproto.inter;

import com.dramevel.kooclassandroidclassproto.bean.TopUserVideoIndex;
import com.dramevel.kooclassandroidclassproto.bean.WbUserVideoPos;
import com.dramevel.kooclassandroidnetlib.proto.IPPort;

import java.util.List;

import roomusermsg.Roomusermsg;

/**
 * What the room server tells a ClassProtoConnect: one callback per received frame, called on the
 * connection's network thread. Flags are 1 on / 0 off; media times are whole seconds.
 */
public interface OnClassProtoMsgListener {

    /** result 0 entered, 403 no permission, 404 host not in class, 701 login limit, 900 full. */
    void connectResult(long result, long proxyUserId, String describe);

    void userInNotify(long userId, int userType, String userName);

    void userOutNotify(long userId);

    void userLogOut(int type, long userId);

    /** My own flags on entering. */
    void userAudioVideoNotify(int audio, int video);

    void userListNotify(List<Roomusermsg.RoomUserListNotify.UserDetailInfo> userDetailInfos);

    void mediaSubUserNotify(List<Roomusermsg.RoomMediaSubUserNotify.UserMediaInfo> userMediaInfos);

    /** The connection failed for good (its reconnects are used up). */
    void onError(Exception e);

    /** Asked before each reconnect; null keeps the current address. */
    IPPort onGetNewAddress();

    void userMediaOpBC(long userId, int audio, int video);

    void slaveCountRs(long count);

    void userListRs(long result, List<Roomusermsg.UserListRs.UserItemInfo> userItemInfos);

    void roomInfo(String roomId, String roomName, String mgUrl);

    /** type 0 the master teacher left, 1 entered. */
    void masterTeacherInOut(int type, String userName, long ts);

    void sendLikesBC(long userId);

    /** The answer to userLikeInfoRq. */
    void getUserLikeInfoRq(long userId, long likeCount);

    /** The top video row; a new mutable list each time. */
    void topUserVideosIndex(List<TopUserVideoIndex> topUserVideoIndices);

    /** The tiles on the board; a new mutable list each time. */
    void wbUserVideoPosAll(List<WbUserVideoPos> wbUserVideoPosList);

    void WbNotifyUserClickRq(long teaId, long userId, int enable);

    void WbNotifyUserInteractiveRq(long teaId, long userId, int enable);

    void classTypeAndUpMediaNotify(int classType, int upMedia);

    void mediaPlayStart(String type, String url, long playTs, long totalTs);

    void mediaPlayPause(String type, String url, long playTs, long totalTs);

    void mediaPlayStop(String url, long playTs);

    void stopAuthorize(long userId);

    void userAuthorizeRs(long result, int status);

    void wbUserVideoPosBC(WbUserVideoPos wbUserVideoPos);

    void wbNotifyUserClickRs(long teaId, long userId, long result);

    void wbNotifyUserInteractiveRs(long teaId, long userId, long result);

    void teacherUpMediaBC(long mediaType, String streamName, int width, int height, String userName);

    void teacherDownMediaBC(String streamName);

    /** status 1 = userId may chat. */
    void userChatMgr(long opUserId, long userId, long status);

    /** The room-wide chat switch. */
    void chatMgr(boolean enable);

    void mgrTopPosMediaUserIndexRs(long result);

    /** I am kicked out. */
    void KickoutUserRq(long opUserId, long userId);

    void roomTimeOutNotify(String businessId, String describe);

    void roomTransMessageRq(long from, long to, int type, String message);

    void roomUserMediaMgrRs(long opUserId, long userId, long result);

    void liveClassUserInNotify(long userId, String userName, int enableChat);

    void liveClassUserOutNotify(long userId);

    void masterTeacherEnterSyncRq(String describe);

    void masterTeacherEnterSyncRs(int result);

    void masterTeacherLeaveSyncRq(String describe);

    void masterTeacherLeaveSyncRs(int result);

    void disableChatUserList(List<Long> userIds);

    void masterTokenRs(int code, String roomId, String token);

    void soureOpRs(long result);

    /** A request to switch userId's media; only userId acts on it. */
    void userMediaOpRq(long opUserId, long userId, int audio, int video);

    void duplicateLoginKickout();

    default void userNumberBC(long userNum, long stuNum) {
    }

    default void kickoutUserRs(long result, long opUserId, long userId) {
    }

    default void userStatusList(List<Roomusermsg.UserStatusNotify.UserStatus> userStatusList) {
    }
}
