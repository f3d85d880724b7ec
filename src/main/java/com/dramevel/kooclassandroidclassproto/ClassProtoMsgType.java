package com.dramevel.kooclassandroidclassproto;

/**
 * The frame types of the class protocol, used by the client and the room server alike. A request
 * and the notice that relays it share a number when they carry the same message
 * (roomusermsg.Roomusermsg); the body of each type is named beside it.
 */
public final class ClassProtoMsgType {

    private ClassProtoMsgType() {
    }

    // client -> server
    /** LoginRq, sent on every open. */
    public static final int LOGIN_RQ = 1001;
    /** Empty body. */
    public static final int HEART_BEAT = 1002;
    /** UserNotify; answered by USER_LIKE_INFO. */
    public static final int USER_LIKE_INFO_RQ = 1003;
    /** MediaOp: the sender's own flags once its media is up. */
    public static final int USER_MEDIA_STATUS_SET = 1004;
    /** TopUserVideoIndexList; answered by MGR_TOP_POS_MEDIA_USER_INDEX_RS. */
    public static final int MGR_TOP_POS_MEDIA_USER_INDEX_RQ = 1005;
    /** UserNotify: a like for userid. */
    public static final int SEND_LIKE_TO_USER_RQ = 1006;
    /** ResultRs, describe = the stream name. */
    public static final int START_RECORD = 1007;
    /** UserListRq as ResultRs; answered by USER_LIST_RS. */
    public static final int USER_LIST_RQ = 1008;
    /** UserNotify; answered by MASTER_TOKEN_RS. */
    public static final int MASTER_TOKEN_RQ = 1009;
    /** RoomTransMessage: the answer to ROOM_TRANS_MESSAGE_RQ. */
    public static final int ROOM_TRANS_MESSAGE_RS = 1010;
    /** UserSetSourceType; answered by SOURE_OP_RS. */
    public static final int USER_SET_SOURCE_TYPE = 1011;
    /** ResultRs, 1 = the multi-screen camera stream is up; answered by SOURE_OP_RS. */
    public static final int SOURCE_MEDIA_UP_NOTIFY = 1012;

    // both ways: a request, and the notice the server relays with the same body
    /** MediaOp: a teacher switches userid's media; relayed to userid (userMediaOpRq). */
    public static final int ROOM_USER_MEDIA_MGR_RQ = 1101;
    /** MediaOp: the switched user's answer; relayed to the teacher with result. */
    public static final int ROOM_USER_MEDIA_MGR_RS = 1102;
    /** WbUserVideoPos: one tile moved (WbPosMediaUserRq / wbUserVideoPosBC). */
    public static final int WB_USER_VIDEO_POS = 1103;
    /** MediaPlay. */
    public static final int MEDIA_PLAY_START = 1104;
    /** MediaPlay. */
    public static final int MEDIA_PLAY_PAUSE = 1105;
    /** MediaPlay. */
    public static final int MEDIA_PLAY_STOP = 1106;
    /** UserOp, value 1 = may click the board. */
    public static final int WB_NOTIFY_USER_CLICK_RQ = 1107;
    /** UserOp, value 1 = may draw. */
    public static final int WB_NOTIFY_USER_INTERACTIVE_RQ = 1108;
    /** UserOp. */
    public static final int KICKOUT_USER_RQ = 1109;
    /** UserOp, value 1 = userid may chat. */
    public static final int USER_CHAT_MGR = 1110;
    /** ResultRs, result 1 = the room may chat (chatAllMgr / chatMgr). */
    public static final int CHAT_MGR = 1111;
    /** TeacherMedia. */
    public static final int TEACHER_UP_MEDIA_BC = 1112;
    /** ResultRs, describe = the stream name. */
    public static final int TEACHER_DOWN_MEDIA_BC = 1113;
    /** ResultRs. */
    public static final int MASTER_TEACHER_ENTER_SYNC_RS = 1114;
    /** ResultRs. */
    public static final int MASTER_TEACHER_LEAVE_SYNC_RS = 1115;
    /** UserNotify, value = the like count (userLikeInfoRq's answer, getUserLikeInfoRq). */
    public static final int USER_LIKE_INFO = 1116;

    // server -> client
    /** ConnectResult. */
    public static final int CONNECT_RESULT = 1201;
    /** UserInNotify. */
    public static final int USER_IN_NOTIFY = 1202;
    /** UserNotify. */
    public static final int USER_OUT_NOTIFY = 1203;
    /** UserNotify, value = the log-out type. */
    public static final int USER_LOG_OUT = 1204;
    /** MediaOp: the user's own flags on entering. */
    public static final int USER_AUDIO_VIDEO_NOTIFY = 1205;
    /** RoomUserListNotify. */
    public static final int USER_LIST_NOTIFY = 1206;
    /** RoomMediaSubUserNotify. */
    public static final int MEDIA_SUB_USER_NOTIFY = 1207;
    /** MediaOp. */
    public static final int USER_MEDIA_OP_BC = 1208;
    /** ResultRs. */
    public static final int SLAVE_COUNT_RS = 1209;
    /** UserListRs. */
    public static final int USER_LIST_RS = 1210;
    /** RoomInfo. */
    public static final int ROOM_INFO = 1211;
    /** MasterTeacherInOut. */
    public static final int MASTER_TEACHER_IN_OUT = 1212;
    /** UserNotify. */
    public static final int SEND_LIKES_BC = 1213;
    /** TopUserVideoIndexList. */
    public static final int TOP_USER_VIDEOS_INDEX = 1214;
    /** WbUserVideoPosAll. */
    public static final int WB_USER_VIDEO_POS_ALL = 1215;
    /** ClassTypeNotify. */
    public static final int CLASS_TYPE_AND_UP_MEDIA_NOTIFY = 1216;
    /** UserNotify. */
    public static final int STOP_AUTHORIZE = 1217;
    /** UserNotify, value = the status. */
    public static final int USER_AUTHORIZE_RS = 1218;
    /** UserOp, value = result. */
    public static final int WB_NOTIFY_USER_CLICK_RS = 1219;
    /** UserOp, value = result. */
    public static final int WB_NOTIFY_USER_INTERACTIVE_RS = 1220;
    /** ResultRs. */
    public static final int MGR_TOP_POS_MEDIA_USER_INDEX_RS = 1221;
    /** UserOp, value = result. */
    public static final int KICKOUT_USER_RS = 1222;
    /** RoomTimeOutNotify. */
    public static final int ROOM_TIME_OUT_NOTIFY = 1223;
    /** RoomTransMessage. */
    public static final int ROOM_TRANS_MESSAGE_RQ = 1224;
    /** UserInNotify. */
    public static final int LIVE_CLASS_USER_IN_NOTIFY = 1225;
    /** UserNotify. */
    public static final int LIVE_CLASS_USER_OUT_NOTIFY = 1226;
    /** ResultRs, describe. */
    public static final int MASTER_TEACHER_ENTER_SYNC_RQ = 1227;
    /** ResultRs, describe. */
    public static final int MASTER_TEACHER_LEAVE_SYNC_RQ = 1228;
    /** DisableChatUserList. */
    public static final int DISABLE_CHAT_USER_LIST = 1229;
    /** MasterTokenRs. */
    public static final int MASTER_TOKEN_RS = 1230;
    /** ResultRs. */
    public static final int SOURE_OP_RS = 1231;
    /** Empty body: the same user entered elsewhere. */
    public static final int DUPLICATE_LOGIN_KICKOUT = 1232;
    /** UserNumberBC. */
    public static final int USER_NUMBER_BC = 1233;
    /** UserStatusNotify. */
    public static final int USER_STATUS_LIST = 1234;
    /** UserNotify: the host user of a multi-screen device left. */
    public static final int SOURCE_HOST_USER_OUT_NOTIFY = 1235;
}
