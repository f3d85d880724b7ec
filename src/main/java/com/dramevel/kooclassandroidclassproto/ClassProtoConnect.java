/*
 * Turns the room protocol into method calls both ways. Each outgoing method fills one Roomusermsg
 * message and sends it under a ClassProtoMsgType number. receive parses each incoming body by its
 * type number and calls the matching OnClassProtoMsgListener method. String user ids are parsed to
 * longs and null strings become empty before anything is sent. Both listeners sit in fields that
 * may be set after build: a frame whose listener is unset is dropped, and
 * SOURCE_HOST_USER_OUT_NOTIFY goes to its own listener ahead of the main one.
 */
package com.dramevel.kooclassandroidclassproto;

import com.dramevel.kooclassandroidclassproto.bean.TopUserVideoIndex;
import com.dramevel.kooclassandroidclassproto.bean.WbUserVideoPos;
import com.dramevel.kooclassandroidclassproto.inter.OnClassProtoMsgListener;
import com.dramevel.kooclassandroidclassproto.inter.OnSourceHostUserOutNotify;
import com.dramevel.kooclassandroidnetlib.proto.IPPort;
import com.dramevel.kooclassandroidnetlib.proto.LoginProtoConnect;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

import roomusermsg.Roomusermsg;

import static com.dramevel.kooclassandroidclassproto.ClassProtoMsgType.*;
import static com.dramevel.kooclassandroidclassproto.ClassProtoConnectBuilder.text;

/**
 * A connection to the room server: it logs in with the builder's fields on every open and hands
 * each received frame to one listener callback, on the network thread.
 */
public class ClassProtoConnect extends LoginProtoConnect {

    /**
     * Gets every frame except SOURCE_HOST_USER_OUT_NOTIFY, plus the error and new-address calls;
     * while it is null, those frames and errors are dropped.
     */
    private OnClassProtoMsgListener onClassProtoMsgListener;
    /**
     * Used only for SOURCE_HOST_USER_OUT_NOTIFY, so that frame is delivered even when
     * onClassProtoMsgListener is unset.
     */
    private OnSourceHostUserOutNotify onSourceHostUserOutNotify;

    /**
     * Package-private, so connections come from ClassProtoConnectBuilder, which passes the
     * finished LoginRq; the superclass is handed the heartbeat and login type numbers along with
     * that login body.
     */
    ClassProtoConnect(String ip, int port, Roomusermsg.LoginRq loginRq) {
        super(ip, port, HEART_BEAT, LOGIN_RQ, loginRq);
    }

    public void setOnClassProtoMsgListener(OnClassProtoMsgListener onClassProtoMsgListener) {
        this.onClassProtoMsgListener = onClassProtoMsgListener;
    }

    public void setOnSourceHostUserOutNotify(OnSourceHostUserOutNotify onSourceHostUserOutNotify) {
        this.onSourceHostUserOutNotify = onSourceHostUserOutNotify;
    }

    /**
     * Asks for userId's like count; the answer comes back as USER_LIKE_INFO and reaches
     * getUserLikeInfoRq.
     */
    public void userLikeInfoRq(String userId) {
        send(USER_LIKE_INFO_RQ, Roomusermsg.UserNotify.newBuilder().setUserid(id(userId)).build());
    }

    /** My own flags once my media is up. */
    public void userMediaStatusSet(String userId, int video, int audio) {
        // mediaOp takes audio before video, so the arguments are swapped here:
        // userMediaStatusSet("7", 1, 0) sends userid 7, audio 0, video 1, with opuserid 0 as there
        // is no operator.
        send(USER_MEDIA_STATUS_SET, mediaOp(0, id(userId), audio, video));
    }

    /** The answer to userMediaOpRq, once the media is switched. */
    public void roomUserMediaMgrRs(String userId, int video, int audio) {
        // Same argument swap and zero opuserid as userMediaStatusSet; the two messages are told
        // apart only by their type number.
        send(ROOM_USER_MEDIA_MGR_RS, mediaOp(0, id(userId), audio, video));
    }

    /** A teacher switches a user's media. */
    public void RoomUserMediaMgrRq(String opUserId, String userId, boolean audio, boolean video) {
        // Both ids must be decimal strings and the booleans become 1 or 0, so
        // RoomUserMediaMgrRq("1", "7", true, false) sends opuserid 1, userid 7, audio 1, video 0.
        send(ROOM_USER_MEDIA_MGR_RQ, mediaOp(id(opUserId), id(userId), flag(audio), flag(video)));
    }

    /** The users of the top video row, in order. */
    public void MgrTopPosMediaUserIndexRq(List<String> userIds) {
        // The list order is the row order; on receipt, TOP_USER_VIDEOS_INDEX numbers the ids 0, 1,
        // 2 and so on in the same order.
        send(MGR_TOP_POS_MEDIA_USER_INDEX_RQ, Roomusermsg.TopUserVideoIndexList.newBuilder().addAllUserids(userIds).build());
    }

    /** A tile on the board, as fractions of the board. */
    public void WbPosMediaUserRq(String opUserId, String userId, double x, double y, double w, double h) {
        // Only the operator id is parsed to a long; the target id goes as text, with null becoming
        // empty, which matches the string userid that videoPos reads back.
        send(WB_USER_VIDEO_POS, Roomusermsg.WbUserVideoPos.newBuilder().setOpuserid(id(opUserId)).setUserid(text(userId))
                .setX(x).setY(y).setW(w).setH(h).build());
    }

    public void mediaPlayStart(String url, String type, long playTs, long totalTs) {
        // Start and pause fill the same MediaPlay fields, but pause takes its arguments as url,
        // playTs, type, totalTs.
        send(MEDIA_PLAY_START, mediaPlay(type, url, playTs, totalTs));
    }

    public void mediaPlayPause(String url, long playTs, String type, long totalTs) {
        send(MEDIA_PLAY_PAUSE, mediaPlay(type, url, playTs, totalTs));
    }

    public void mediaPlayStop(String url, long playTs) {
        // Stop carries no type or length: type is empty and totalTs is 0, and the receiving side
        // reads only url and playTs.
        send(MEDIA_PLAY_STOP, mediaPlay("", url, playTs, 0));
    }

    public void startRecord(String streamName) {
        // The stream name rides in ResultRs.describe with result 0; teacherDownMediaBC uses the
        // same layout.
        send(START_RECORD, result(0, streamName));
    }

    public void sendLikeToUserRq(String userId) {
        send(SEND_LIKE_TO_USER_RQ, Roomusermsg.UserNotify.newBuilder().setUserid(id(userId)).build());
    }

    public void wbNotifyUserClickRq(String opUserId, String userId, boolean enable) {
        // userOp parses both ids and stores the 1/0 flag in value; the receiving side casts value
        // back to int.
        send(WB_NOTIFY_USER_CLICK_RQ, userOp(opUserId, userId, flag(enable)));
    }

    public void wbNotifyUserInteractiveRq(String opUserId, String userId, boolean enable) {
        send(WB_NOTIFY_USER_INTERACTIVE_RQ, userOp(opUserId, userId, flag(enable)));
    }

    public void kickoutUserRq(String opUserId, String userId) {
        // value is 0, as a kick carries no flag.
        send(KICKOUT_USER_RQ, userOp(opUserId, userId, 0));
    }

    public void userChatMgr(String opUserId, String userId, boolean enable) {
        send(USER_CHAT_MGR, userOp(opUserId, userId, flag(enable)));
    }

    /** The room-wide chat switch; it comes back to everyone as chatMgr. */
    public void chatAllMgr(boolean enable) {
        // result is 1 or 0 and describe is empty; on receipt only result == 1 counts as enabled,
        // and any other value gives false.
        send(CHAT_MGR, result(flag(enable), null));
    }

    public void teacherUpMediaBC(int mediaType, String streamName, String userName) {
        // Width and height are not set, so they go as the protobuf default 0, while the received
        // TEACHER_UP_MEDIA_BC does pass them on.
        send(TEACHER_UP_MEDIA_BC, Roomusermsg.TeacherMedia.newBuilder().setMediatype(mediaType)
                .setStreamname(text(streamName)).setUsername(text(userName)).build());
    }

    public void teacherDownMediaBC(String streamName) {
        send(TEACHER_DOWN_MEDIA_BC, result(0, streamName));
    }

    /** 1 the multi-screen camera stream is up, 0 down. */
    public void SourceMediaUpNotify(int up) {
        // up is passed through unchecked, so a value other than 1 or 0 goes out as given.
        send(SOURCE_MEDIA_UP_NOTIFY, result(up, null));
    }

    public void userListRq(int type) {
        // type rides in ResultRs.result with an empty describe.
        send(USER_LIST_RQ, result(type, null));
    }

    public void masterTokenRq(long proxyId) {
        // The proxy id is already a long and goes in userid, so no string parsing happens here.
        send(MASTER_TOKEN_RQ, Roomusermsg.UserNotify.newBuilder().setUserid(proxyId).build());
    }

    public void roomTransMessageRs(long to, long from, int type, String message) {
        // Parameters run to, from, whereas a received ROOM_TRANS_MESSAGE_RQ reaches the listener
        // as from, to; keep the order straight when replying.
        send(ROOM_TRANS_MESSAGE_RS, Roomusermsg.RoomTransMessage.newBuilder().setTo(to).setFrom(from).setType(type)
                .setMessage(text(message)).build());
    }

    public void masterTeacherEnterSyncRs(int result) {
        // result travels in ResultRs.result with an empty describe; the leave reply below uses the
        // same layout.
        send(MASTER_TEACHER_ENTER_SYNC_RS, result(result, null));
    }

    public void masterTeacherLeaveSyncRs(int result) {
        send(MASTER_TEACHER_LEAVE_SYNC_RS, result(result, null));
    }

    public void userSetSourceType(Roomusermsg.RoomSourceType type) {
        // Answered by SOURE_OP_RS, which reaches soureOpRs.
        send(USER_SET_SOURCE_TYPE, Roomusermsg.UserSetSourceType.newBuilder().setType(type).build());
    }

    private static long id(String userId) {
        // Trims and parses a decimal id, so " 1024 " gives 1024. A null string throws
        // NullPointerException from trim, and an empty or non-numeric one throws
        // NumberFormatException; either happens on the caller's thread before anything is sent.
        return Long.parseLong(userId.trim());
    }

    private static int flag(boolean on) {
        // The wire form of every on/off flag here: true 1, false 0.
        return on ? 1 : 0;
    }

    private static Roomusermsg.MediaOp mediaOp(long opUserId, long userId, int audio, int video) {
        // Argument order is opUserId, userId, audio, video; callers that take video first must
        // swap.
        return Roomusermsg.MediaOp.newBuilder().setOpuserid(opUserId).setUserid(userId).setAudio(audio).setVideo(video).build();
    }

    private static Roomusermsg.UserOp userOp(String opUserId, String userId, long value) {
        // Both ids go through id(), so either one can throw before sending.
        return Roomusermsg.UserOp.newBuilder().setOpuserid(id(opUserId)).setUserid(id(userId)).setValue(value).build();
    }

    private static Roomusermsg.MediaPlay mediaPlay(String type, String url, long playTs, long totalTs) {
        // Both strings pass through text(), since protobuf string setters reject null.
        return Roomusermsg.MediaPlay.newBuilder().setType(text(type)).setUrl(text(url)).setPlayts(playTs).setTotalts(totalTs).build();
    }

    private static Roomusermsg.ResultRs result(long result, String describe) {
        // result is a long, so int flags and counts widen without loss; a null describe becomes
        // empty.
        return Roomusermsg.ResultRs.newBuilder().setResult(result).setDescribe(text(describe)).build();
    }

    @Override
    public void onError(Exception e) {
        // Without a listener the error is dropped.
        if (onClassProtoMsgListener != null) {
            onClassProtoMsgListener.onError(e);
        }
    }

    @Override
    public IPPort onGetNewAddress() {
        // Returning null here, like a listener that returns null, keeps the current address under
        // the listener's contract.
        return onClassProtoMsgListener != null ? onClassProtoMsgListener.onGetNewAddress() : null;
    }

    @Override
    protected void receive(int type, byte[] body) throws InvalidProtocolBufferException {
        // Checked before the main listener so this frame is delivered even when
        // onClassProtoMsgListener is null.
        if (type == SOURCE_HOST_USER_OUT_NOTIFY) {
            if (onSourceHostUserOutNotify != null) {
                onSourceHostUserOutNotify.onSourceHostUserOutNotify(Roomusermsg.UserNotify.parseFrom(body).getUserid());
            }
            // Handling ends here; the switch has no case for this type.
            return;
        }
        // Read once so the null check and the call below use the same reference even if the setter
        // runs meanwhile.
        OnClassProtoMsgListener l = onClassProtoMsgListener;
        if (l == null) {
            return;
        }
        // Each case parses the body with the generated parseFrom, which throws
        // InvalidProtocolBufferException on a malformed body. That exception leaves receive, and
        // no callback is made for the frame.
        switch (type) {
            case CONNECT_RESULT: {
                Roomusermsg.ConnectResult m = Roomusermsg.ConnectResult.parseFrom(body);
                l.connectResult(m.getResult(), m.getProxyid(), m.getDescribe());
                break;
            }
            case USER_IN_NOTIFY: {
                Roomusermsg.UserInNotify m = Roomusermsg.UserInNotify.parseFrom(body);
                l.userInNotify(m.getUserid(), m.getUsertype(), m.getUsername());
                break;
            }
            case LIVE_CLASS_USER_IN_NOTIFY: {
                Roomusermsg.UserInNotify m = Roomusermsg.UserInNotify.parseFrom(body);
                l.liveClassUserInNotify(m.getUserid(), m.getUsername(), m.getEnablechat());
                break;
            }
            case USER_OUT_NOTIFY:
                l.userOutNotify(Roomusermsg.UserNotify.parseFrom(body).getUserid());
                break;
            case LIVE_CLASS_USER_OUT_NOTIFY:
                l.liveClassUserOutNotify(Roomusermsg.UserNotify.parseFrom(body).getUserid());
                break;
            case USER_LOG_OUT: {
                Roomusermsg.UserNotify m = Roomusermsg.UserNotify.parseFrom(body);
                // The long value is cut to int, keeping its low 32 bits; the same cast applies
                // wherever value or result is handed on as an int.
                l.userLogOut((int) m.getValue(), m.getUserid());
                break;
            }
            case SEND_LIKES_BC:
                l.sendLikesBC(Roomusermsg.UserNotify.parseFrom(body).getUserid());
                break;
            case STOP_AUTHORIZE:
                l.stopAuthorize(Roomusermsg.UserNotify.parseFrom(body).getUserid());
                break;
            case USER_AUTHORIZE_RS: {
                Roomusermsg.UserNotify m = Roomusermsg.UserNotify.parseFrom(body);
                l.userAuthorizeRs(m.getUserid(), (int) m.getValue());
                break;
            }
            case USER_LIKE_INFO: {
                Roomusermsg.UserNotify m = Roomusermsg.UserNotify.parseFrom(body);
                // The like count sits in value; this is the answer to userLikeInfoRq.
                l.getUserLikeInfoRq(m.getUserid(), m.getValue());
                break;
            }
            case USER_AUDIO_VIDEO_NOTIFY: {
                Roomusermsg.MediaOp m = Roomusermsg.MediaOp.parseFrom(body);
                l.userAudioVideoNotify(m.getAudio(), m.getVideo());
                break;
            }
            case USER_MEDIA_OP_BC: {
                Roomusermsg.MediaOp m = Roomusermsg.MediaOp.parseFrom(body);
                l.userMediaOpBC(m.getUserid(), m.getAudio(), m.getVideo());
                break;
            }
            // A request relayed by the server arrives under the number it was sent with and goes
            // to userMediaOpRq; under the listener contract only userId acts on it.
            case ROOM_USER_MEDIA_MGR_RQ: {
                Roomusermsg.MediaOp m = Roomusermsg.MediaOp.parseFrom(body);
                l.userMediaOpRq(m.getOpuserid(), m.getUserid(), m.getAudio(), m.getVideo());
                break;
            }
            // Unlike the outgoing reply, the relayed one is read with its result field.
            case ROOM_USER_MEDIA_MGR_RS: {
                Roomusermsg.MediaOp m = Roomusermsg.MediaOp.parseFrom(body);
                l.roomUserMediaMgrRs(m.getOpuserid(), m.getUserid(), m.getResult());
                break;
            }
            case USER_LIST_NOTIFY:
                l.userListNotify(Roomusermsg.RoomUserListNotify.parseFrom(body).getUsersList());
                break;
            case MEDIA_SUB_USER_NOTIFY:
                l.mediaSubUserNotify(Roomusermsg.RoomMediaSubUserNotify.parseFrom(body).getUsersList());
                break;
            case USER_STATUS_LIST:
                l.userStatusList(Roomusermsg.UserStatusNotify.parseFrom(body).getUsersList());
                break;
            case USER_LIST_RS: {
                Roomusermsg.UserListRs m = Roomusermsg.UserListRs.parseFrom(body);
                l.userListRs(m.getResult(), m.getUsersList());
                break;
            }
            case DISABLE_CHAT_USER_LIST:
                l.disableChatUserList(Roomusermsg.DisableChatUserList.parseFrom(body).getUseridsList());
                break;
            case SLAVE_COUNT_RS:
                l.slaveCountRs(Roomusermsg.ResultRs.parseFrom(body).getResult());
                break;
            case SOURE_OP_RS:
                l.soureOpRs(Roomusermsg.ResultRs.parseFrom(body).getResult());
                break;
            case MGR_TOP_POS_MEDIA_USER_INDEX_RS:
                l.mgrTopPosMediaUserIndexRs(Roomusermsg.ResultRs.parseFrom(body).getResult());
                break;
            case CHAT_MGR:
                // Only 1 enables; 0 or any other value gives false.
                l.chatMgr(Roomusermsg.ResultRs.parseFrom(body).getResult() == 1);
                break;
            case TEACHER_DOWN_MEDIA_BC:
                // The stream name comes from describe, matching the layout of the outgoing
                // teacherDownMediaBC.
                l.teacherDownMediaBC(Roomusermsg.ResultRs.parseFrom(body).getDescribe());
                break;
            case MASTER_TEACHER_ENTER_SYNC_RQ:
                l.masterTeacherEnterSyncRq(Roomusermsg.ResultRs.parseFrom(body).getDescribe());
                break;
            case MASTER_TEACHER_LEAVE_SYNC_RQ:
                l.masterTeacherLeaveSyncRq(Roomusermsg.ResultRs.parseFrom(body).getDescribe());
                break;
            case MASTER_TEACHER_ENTER_SYNC_RS:
                l.masterTeacherEnterSyncRs((int) Roomusermsg.ResultRs.parseFrom(body).getResult());
                break;
            case MASTER_TEACHER_LEAVE_SYNC_RS:
                l.masterTeacherLeaveSyncRs((int) Roomusermsg.ResultRs.parseFrom(body).getResult());
                break;
            case WB_NOTIFY_USER_CLICK_RQ: {
                Roomusermsg.UserOp m = Roomusermsg.UserOp.parseFrom(body);
                // Incoming requests share their numbers with the outgoing ones; value is the 1/0
                // flag cast to int.
                l.WbNotifyUserClickRq(m.getOpuserid(), m.getUserid(), (int) m.getValue());
                break;
            }
            case WB_NOTIFY_USER_INTERACTIVE_RQ: {
                Roomusermsg.UserOp m = Roomusermsg.UserOp.parseFrom(body);
                l.WbNotifyUserInteractiveRq(m.getOpuserid(), m.getUserid(), (int) m.getValue());
                break;
            }
            case WB_NOTIFY_USER_CLICK_RS: {
                Roomusermsg.UserOp m = Roomusermsg.UserOp.parseFrom(body);
                l.wbNotifyUserClickRs(m.getOpuserid(), m.getUserid(), m.getValue());
                break;
            }
            case WB_NOTIFY_USER_INTERACTIVE_RS: {
                Roomusermsg.UserOp m = Roomusermsg.UserOp.parseFrom(body);
                l.wbNotifyUserInteractiveRs(m.getOpuserid(), m.getUserid(), m.getValue());
                break;
            }
            case KICKOUT_USER_RQ: {
                Roomusermsg.UserOp m = Roomusermsg.UserOp.parseFrom(body);
                // The value field is not passed on; under the contract this call means this user
                // is kicked out.
                l.KickoutUserRq(m.getOpuserid(), m.getUserid());
                break;
            }
            case KICKOUT_USER_RS: {
                Roomusermsg.UserOp m = Roomusermsg.UserOp.parseFrom(body);
                l.kickoutUserRs(m.getValue(), m.getOpuserid(), m.getUserid());
                break;
            }
            case USER_CHAT_MGR: {
                Roomusermsg.UserOp m = Roomusermsg.UserOp.parseFrom(body);
                l.userChatMgr(m.getOpuserid(), m.getUserid(), m.getValue());
                break;
            }
            // Builds TopUserVideoIndex objects numbered by position: each index is list.size()
            // before the add, so ids ["12", "9"] give (12, 0) and (9, 1).
            case TOP_USER_VIDEOS_INDEX: {
                List<TopUserVideoIndex> list = new ArrayList<>();
                for (String userId : Roomusermsg.TopUserVideoIndexList.parseFrom(body).getUseridsList()) {
                    list.add(new TopUserVideoIndex(userId, list.size()));
                }
                l.topUserVideosIndex(list);
                break;
            }
            // Copies each position into a fresh list of mutable WbUserVideoPos objects, in wire
            // order.
            case WB_USER_VIDEO_POS_ALL: {
                List<WbUserVideoPos> list = new ArrayList<>();
                for (Roomusermsg.WbUserVideoPos pos : Roomusermsg.WbUserVideoPosAll.parseFrom(body).getPositionsList()) {
                    list.add(videoPos(pos));
                }
                l.wbUserVideoPosAll(list);
                break;
            }
            case WB_USER_VIDEO_POS:
                l.wbUserVideoPosBC(videoPos(Roomusermsg.WbUserVideoPos.parseFrom(body)));
                break;
            case MEDIA_PLAY_START: {
                Roomusermsg.MediaPlay m = Roomusermsg.MediaPlay.parseFrom(body);
                l.mediaPlayStart(m.getType(), m.getUrl(), m.getPlayts(), m.getTotalts());
                break;
            }
            case MEDIA_PLAY_PAUSE: {
                Roomusermsg.MediaPlay m = Roomusermsg.MediaPlay.parseFrom(body);
                l.mediaPlayPause(m.getType(), m.getUrl(), m.getPlayts(), m.getTotalts());
                break;
            }
            case MEDIA_PLAY_STOP: {
                // Stop hands on only url and playTs; type and totalTs are ignored.
                Roomusermsg.MediaPlay m = Roomusermsg.MediaPlay.parseFrom(body);
                l.mediaPlayStop(m.getUrl(), m.getPlayts());
                break;
            }
            case TEACHER_UP_MEDIA_BC: {
                Roomusermsg.TeacherMedia m = Roomusermsg.TeacherMedia.parseFrom(body);
                // Width and height come from the message, though the outgoing teacherUpMediaBC
                // leaves them unset.
                l.teacherUpMediaBC(m.getMediatype(), m.getStreamname(), m.getWidth(), m.getHeight(), m.getUsername());
                break;
            }
            case CLASS_TYPE_AND_UP_MEDIA_NOTIFY: {
                Roomusermsg.ClassTypeNotify m = Roomusermsg.ClassTypeNotify.parseFrom(body);
                l.classTypeAndUpMediaNotify(m.getClasstype(), m.getUpmedia());
                break;
            }
            case ROOM_INFO: {
                Roomusermsg.RoomInfo m = Roomusermsg.RoomInfo.parseFrom(body);
                l.roomInfo(m.getRoomid(), m.getRoomname(), m.getMgurl());
                break;
            }
            case MASTER_TEACHER_IN_OUT: {
                Roomusermsg.MasterTeacherInOut m = Roomusermsg.MasterTeacherInOut.parseFrom(body);
                l.masterTeacherInOut(m.getType(), m.getUsername(), m.getTs());
                break;
            }
            case MASTER_TOKEN_RS: {
                Roomusermsg.MasterTokenRs m = Roomusermsg.MasterTokenRs.parseFrom(body);
                l.masterTokenRs(m.getCode(), m.getRoomid(), m.getToken());
                break;
            }
            case ROOM_TRANS_MESSAGE_RQ: {
                Roomusermsg.RoomTransMessage m = Roomusermsg.RoomTransMessage.parseFrom(body);
                // Handed on as from, to, while roomTransMessageRs takes to first.
                l.roomTransMessageRq(m.getFrom(), m.getTo(), m.getType(), m.getMessage());
                break;
            }
            case ROOM_TIME_OUT_NOTIFY: {
                Roomusermsg.RoomTimeOutNotify m = Roomusermsg.RoomTimeOutNotify.parseFrom(body);
                l.roomTimeOutNotify(m.getBusinessid(), m.getDescribe());
                break;
            }
            case USER_NUMBER_BC: {
                Roomusermsg.UserNumberBC m = Roomusermsg.UserNumberBC.parseFrom(body);
                l.userNumberBC(m.getUsernum(), m.getStunum());
                break;
            }
            case DUPLICATE_LOGIN_KICKOUT:
                // The body is not parsed; the type alone carries the event.
                l.duplicateLoginKickout();
                break;
            // Any other type, such as a client-to-server one, is ignored without error.
            default:
                break;
        }
    }

    /**
     * Copies the five fields into the bean; userid is a string on the wire, so nothing is parsed.
     */
    private static WbUserVideoPos videoPos(Roomusermsg.WbUserVideoPos pos) {
        return new WbUserVideoPos(pos.getUserid(), pos.getX(), pos.getY(), pos.getW(), pos.getH());
    }
}
