package stubserver;

import com.google.protobuf.MessageLite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roomusermsg.Roomusermsg;

import static com.dramevel.kooclassandroidclassproto.ClassProtoMsgType.*;

/**
 * Stand-in for the room server (class protocol, ClassProtoConnect). It keeps the rooms (by the
 * token's class, field 5) and their users (the token's user, field 3): user lists and in/out
 * notices, media flags and a teacher's media switches, chat and board permissions, likes, kicks,
 * the video row and board tile positions, the shared media player's state, a big-class teacher's
 * stream (ended with its publisher's session), kicks an older login of the same user and tells
 * the room when its class's time is up.
 * Dual-teacher classes: a lesson linked to a master room (StubData.Lesson.master) is its slave
 * classroom. Its users get the master room's id and a token for it; the master teacher's coming
 * and going reaches the slave classrooms, he is asked to let them follow his class and their
 * teachers to take their own class back when he goes; the answers, and messages between the
 * rooms, reach the other room. A slave classroom that follows the master room shows his stream
 * while it follows and he is on air. What one client sends reaches the others as the listener
 * callbacks expect; a newcomer gets the room's state after its login.
 */
public class RoomServer extends FrameServer {

    /** Multi-screen devices (srcType 5) serve the user whose token they carry. */
    static final int SRC_MULTI_SCREEN = 5;
    /** The size reported for a teacher's stream, which the stand-in never sees. */
    static final int STREAM_WIDTH = 1280;
    static final int STREAM_HEIGHT = 720;
    /** Class types of classTypeAndUpMediaNotify (utils.ClassType). */
    static final int CLASS_SLAVE = 0;
    static final int CLASS_MASTER = 1;

    static class Member {
        Session session;
        Room room;
        long userId;
        long proxyId;
        int userType;
        int srcType;
        String name;
        String dev;
        int audio = 1;
        int video = 1;
        int chat = 1;
        int wbClick;
        int wbInteractive;

        boolean multiScreen() {
            return srcType == SRC_MULTI_SCREEN;
        }
    }

    static class Room {
        final String id;
        final Map<Long, Member> members = new LinkedHashMap<>();
        final Map<Long, Long> likes = new HashMap<>();
        final Set<Long> kicked = new HashSet<>();
        /** Who asked for a user's pending media switch. */
        final Map<Long, Long> mediaOperators = new HashMap<>();
        final Map<String, Roomusermsg.WbUserVideoPos> positions = new LinkedHashMap<>();
        List<String> top = new ArrayList<>();
        boolean chatAll = true;
        int playType;
        Roomusermsg.MediaPlay play;
        Roomusermsg.TeacherMedia teacherMedia;
        /** Who pushes teacherMedia: a teacher of this room, or the master teacher it follows. */
        Member publisher;
        boolean timed;
        /** A slave classroom: 1 its own teacher teaches, 0 it follows the master room. */
        int upMedia = 1;

        Room(String id) {
            this.id = id;
        }
    }

    private final Map<String, Room> rooms = new HashMap<>();
    private final java.util.Timer clock = new java.util.Timer(true);
    private long nextMultiScreenId = 9_000_000_000L;

    @Override
    protected void onFrame(Session session, int type, byte[] body) throws Exception {
        Member m = (Member) session.user;
        if (type == LOGIN_RQ) {
            if (m != null) {
                leave(m);
            }
            login(session, Roomusermsg.LoginRq.parseFrom(body));
            return;
        }
        if (m == null) {
            return;
        }
        Room room = m.room;
        switch (type) {
            case USER_LIKE_INFO_RQ: {
                long userId = Roomusermsg.UserNotify.parseFrom(body).getUserid();
                m.session.send(USER_LIKE_INFO, userNotify(userId, room.likes.getOrDefault(userId, 0L)));
                break;
            }
            case SEND_LIKE_TO_USER_RQ: {
                long userId = Roomusermsg.UserNotify.parseFrom(body).getUserid();
                room.likes.merge(userId, 1L, Long::sum);
                toAll(room, SEND_LIKES_BC, userNotify(userId, 0));
                break;
            }
            case USER_MEDIA_STATUS_SET:
                setMedia(room, Roomusermsg.MediaOp.parseFrom(body));
                break;
            case ROOM_USER_MEDIA_MGR_RQ: {
                Roomusermsg.MediaOp op = Roomusermsg.MediaOp.parseFrom(body);
                Member target = room.members.get(op.getUserid());
                if (target != null) {
                    room.mediaOperators.put(op.getUserid(), op.getOpuserid());
                    target.session.send(ROOM_USER_MEDIA_MGR_RQ, op);
                }
                break;
            }
            case ROOM_USER_MEDIA_MGR_RS: {
                Roomusermsg.MediaOp op = Roomusermsg.MediaOp.parseFrom(body);
                setMedia(room, op);
                Long operator = room.mediaOperators.remove(op.getUserid());
                Member teacher = operator == null ? null : room.members.get(operator);
                if (teacher != null) {
                    teacher.session.send(ROOM_USER_MEDIA_MGR_RS, op.toBuilder().setOpuserid(operator).setResult(0).build());
                }
                break;
            }
            case MGR_TOP_POS_MEDIA_USER_INDEX_RQ: {
                Roomusermsg.TopUserVideoIndexList list = Roomusermsg.TopUserVideoIndexList.parseFrom(body);
                room.top = new ArrayList<>(list.getUseridsList());
                m.session.send(MGR_TOP_POS_MEDIA_USER_INDEX_RS, result(0, ""));
                toOthers(m, TOP_USER_VIDEOS_INDEX, list);
                break;
            }
            case WB_USER_VIDEO_POS: {
                Roomusermsg.WbUserVideoPos pos = Roomusermsg.WbUserVideoPos.parseFrom(body);
                room.positions.put(pos.getUserid(), pos);
                toOthers(m, WB_USER_VIDEO_POS, pos);
                break;
            }
            case MEDIA_PLAY_START:
            case MEDIA_PLAY_PAUSE:
            case MEDIA_PLAY_STOP: {
                Roomusermsg.MediaPlay play = Roomusermsg.MediaPlay.parseFrom(body);
                room.playType = type;
                room.play = type == MEDIA_PLAY_STOP ? null : play;
                toOthers(m, type, play);
                break;
            }
            case WB_NOTIFY_USER_CLICK_RQ:
            case WB_NOTIFY_USER_INTERACTIVE_RQ: {
                Roomusermsg.UserOp op = Roomusermsg.UserOp.parseFrom(body);
                Member target = room.members.get(op.getUserid());
                if (target != null) {
                    if (type == WB_NOTIFY_USER_CLICK_RQ) {
                        target.wbClick = (int) op.getValue();
                    } else {
                        target.wbInteractive = (int) op.getValue();
                    }
                    target.session.send(type, op);
                }
                m.session.send(type == WB_NOTIFY_USER_CLICK_RQ ? WB_NOTIFY_USER_CLICK_RS : WB_NOTIFY_USER_INTERACTIVE_RS,
                        op.toBuilder().setValue(target != null ? 0 : 1).build());
                break;
            }
            case KICKOUT_USER_RQ: {
                Roomusermsg.UserOp op = Roomusermsg.UserOp.parseFrom(body);
                Member target = room.members.get(op.getUserid());
                room.kicked.add(op.getUserid());
                if (target != null) {
                    target.session.send(KICKOUT_USER_RQ, op);
                    leave(target);
                }
                m.session.send(KICKOUT_USER_RS, op.toBuilder().setValue(target != null ? 0 : 1).build());
                break;
            }
            case USER_CHAT_MGR: {
                Roomusermsg.UserOp op = Roomusermsg.UserOp.parseFrom(body);
                Member target = room.members.get(op.getUserid());
                if (target != null) {
                    target.chat = (int) op.getValue();
                    target.session.send(USER_CHAT_MGR, op);
                }
                toAll(room, DISABLE_CHAT_USER_LIST, disabledChat(room));
                break;
            }
            case CHAT_MGR:
                room.chatAll = Roomusermsg.ResultRs.parseFrom(body).getResult() == 1;
                toAll(room, CHAT_MGR, result(room.chatAll ? 1 : 0, ""));
                break;
            case TEACHER_UP_MEDIA_BC:
                room.teacherMedia = Roomusermsg.TeacherMedia.parseFrom(body).toBuilder()
                        .setWidth(STREAM_WIDTH).setHeight(STREAM_HEIGHT).build();
                room.publisher = m;
                toOthers(m, TEACHER_UP_MEDIA_BC, room.teacherMedia);
                // The slave classrooms that follow the master room get his stream too.
                for (Room slave : slaves(room)) {
                    if (slave.upMedia == 0) {
                        relay(room, slave);
                    }
                }
                break;
            case TEACHER_DOWN_MEDIA_BC: {
                // Only the stream a room shows goes off there: a slave teacher's own stream, which
                // the master's replaced, takes nothing off his students.
                String stream = Roomusermsg.ResultRs.parseFrom(body).getDescribe();
                for (Room r : showing(room)) {
                    if (r.teacherMedia != null && r.teacherMedia.getStreamname().equals(stream)) {
                        endMedia(r, m);
                    }
                }
                break;
            }
            case USER_LIST_RQ: {
                Roomusermsg.UserListRs.Builder list = Roomusermsg.UserListRs.newBuilder().setResult(0);
                for (Member u : users(room)) {
                    list.addUsers(Roomusermsg.UserListRs.UserItemInfo.newBuilder().setUserId(u.proxyId)
                            .setUserName(u.name).setEnableChat(u.chat));
                }
                m.session.send(USER_LIST_RS, list.build());
                break;
            }
            case MASTER_TOKEN_RQ: {
                // A slave classroom's user gets the master room and his token for it.
                StubData.Lesson master = masterOf(room);
                StubData.User user = StubData.USERS.get(String.valueOf(m.userId));
                Roomusermsg.MasterTokenRs.Builder rs = Roomusermsg.MasterTokenRs.newBuilder().setCode(404);
                if (master != null && user != null) {
                    rs.setCode(0).setRoomid(master.id).setToken(StubData.issueToken(user, master, m.userType).token);
                }
                m.session.send(MASTER_TOKEN_RS, rs.build());
                break;
            }
            case MASTER_TEACHER_ENTER_SYNC_RS:
            case MASTER_TEACHER_LEAVE_SYNC_RS: {
                // 1 from the master room: its slave classrooms follow it; 1 from a slave
                // classroom: it takes its own class back. The other room hears the answer.
                Roomusermsg.ResultRs rs = Roomusermsg.ResultRs.parseFrom(body);
                boolean enter = type == MASTER_TEACHER_ENTER_SYNC_RS;
                for (Room other : linked(room)) {
                    toAll(other, type, rs);
                }
                if (rs.getResult() == 1 && (enter ? isMaster(room) : masterOf(room) != null)) {
                    for (Room slave : enter ? slaves(room) : java.util.Collections.singletonList(room)) {
                        slave.upMedia = enter ? 0 : 1;
                        toAll(slave, CLASS_TYPE_AND_UP_MEDIA_NOTIFY, classType(CLASS_SLAVE, slave.upMedia));
                        if (enter && room.teacherMedia != null) {
                            relay(room, slave);
                        } else if (!enter && slave.publisher != null && slave.publisher.room != slave) {
                            endMedia(slave, null);
                        }
                    }
                }
                break;
            }
            case ROOM_TRANS_MESSAGE_RQ:
            case ROOM_TRANS_MESSAGE_RS: {
                // A request goes to everyone of the room "to" (this one or a linked one), from its
                // sender; an answer keeps the ids and goes back to the request's "from".
                Roomusermsg.RoomTransMessage message = Roomusermsg.RoomTransMessage.parseFrom(body);
                if (type == ROOM_TRANS_MESSAGE_RQ) {
                    message = message.toBuilder().setFrom(m.proxyId).build();
                }
                List<Room> near = linked(room);
                near.add(room);
                for (Room r : near) {
                    for (Member u : r.members.values()) {
                        if (type == ROOM_TRANS_MESSAGE_RQ ? r.id.equals(String.valueOf(message.getTo()))
                                : u.proxyId == message.getFrom()) {
                            u.session.send(type, message);
                        }
                    }
                }
                break;
            }
            case USER_SET_SOURCE_TYPE:
            case SOURCE_MEDIA_UP_NOTIFY:
                m.session.send(SOURE_OP_RS, result(0, ""));
                break;
            default:
                // HEART_BEAT; START_RECORD (the stand-in records nothing)
                break;
        }
    }

    @Override
    protected void onClose(Session session) {
        if (session.user != null) {
            leave((Member) session.user);
        }
    }

    private void login(Session session, Roomusermsg.LoginRq rq) {
        String[] token = token(rq.getParams());
        if (token == null) {
            session.send(CONNECT_RESULT, connectResult(403, 0, "invalid token"));
            return;
        }
        long userId = Long.parseLong(token[3]);
        Room room = rooms.computeIfAbsent(token[5], Room::new);
        if (room.kicked.contains(userId)) {
            session.send(CONNECT_RESULT, connectResult(403, 0, "kicked out"));
            return;
        }
        Member m = new Member();
        m.session = session;
        m.room = room;
        m.userId = userId;
        m.userType = rq.getType();
        m.srcType = rq.getSrctype();
        m.name = rq.getName();
        m.dev = rq.getDevtype();
        if (m.multiScreen()) {
            if (!room.members.containsKey(userId)) {
                session.send(CONNECT_RESULT, connectResult(404, 0, "host not in class"));
                return;
            }
            m.proxyId = nextMultiScreenId++;
        } else {
            m.proxyId = userId;
            Member older = room.members.get(userId);
            if (older != null) {
                older.session.send(DUPLICATE_LOGIN_KICKOUT, Roomusermsg.ResultRs.getDefaultInstance());
                leave(older);
            }
        }
        session.user = m;
        room.members.put(m.proxyId, m);
        StubData.Token lesson = StubData.TOKENS.get(rq.getParams());
        if (lesson != null && !room.timed && lesson.lesson.end > System.currentTimeMillis()) {
            room.timed = true;
            // The class's time runs out: everyone still in the room is told.
            clock.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    synchronized (RoomServer.this) {
                        toAll(room, ROOM_TIME_OUT_NOTIFY, Roomusermsg.RoomTimeOutNotify.newBuilder().setBusinessid(room.id)
                                .setDescribe("课堂时间已到").build());
                    }
                }
            }, new java.util.Date(lesson.lesson.end));
        }

        // The room's information comes before the connect result, which the multi-screen confirm screen goes on with.
        List<String> mediaLines = StubData.lines(StubData.MG_LINES);
        session.send(ROOM_INFO, Roomusermsg.RoomInfo.newBuilder().setRoomid(room.id)
                .setRoomname(lesson != null ? lesson.lesson.name : "").setMgurl(mediaLines.isEmpty() ? "" : mediaLines.get(0)).build());
        session.send(CONNECT_RESULT, connectResult(0, m.proxyId, "ok"));
        session.send(USER_AUDIO_VIDEO_NOTIFY, mediaOp(m));
        Roomusermsg.RoomUserListNotify.Builder list = Roomusermsg.RoomUserListNotify.newBuilder();
        Roomusermsg.UserStatusNotify.Builder statuses = Roomusermsg.UserStatusNotify.newBuilder();
        for (Member u : users(room)) {
            if (u != m) {
                list.addUsers(Roomusermsg.RoomUserListNotify.UserDetailInfo.newBuilder().setUserid(u.proxyId)
                        .setUsertype(u.userType).setUsername(u.name).setDev(u.dev));
            }
            statuses.addUsers(Roomusermsg.UserStatusNotify.UserStatus.newBuilder().setUserId(u.proxyId).setVideo(u.video)
                    .setAudio(u.audio).setChat(u.chat).setWbclick(u.wbClick).setWbinteracitve(u.wbInteractive));
        }
        session.send(USER_LIST_NOTIFY, list.build());
        session.send(USER_STATUS_LIST, statuses.build());
        session.send(MEDIA_SUB_USER_NOTIFY, mediaUsers(room));
        if (!room.top.isEmpty()) {
            session.send(TOP_USER_VIDEOS_INDEX, Roomusermsg.TopUserVideoIndexList.newBuilder().addAllUserids(room.top).build());
        }
        Roomusermsg.WbUserVideoPosAll.Builder positions = Roomusermsg.WbUserVideoPosAll.newBuilder();
        for (Roomusermsg.WbUserVideoPos pos : room.positions.values()) {
            if (!room.top.contains(pos.getUserid())) {
                positions.addPositions(pos);
            }
        }
        if (positions.getPositionsCount() > 0) {
            session.send(WB_USER_VIDEO_POS_ALL, positions.build());
        }
        session.send(CHAT_MGR, result(room.chatAll ? 1 : 0, ""));
        session.send(DISABLE_CHAT_USER_LIST, disabledChat(room));
        // Its own chat permission: a small-class student's chat stays closed until told.
        session.send(USER_CHAT_MGR, Roomusermsg.UserOp.newBuilder().setUserid(m.proxyId).setValue(m.chat).build());
        if (room.teacherMedia != null) {
            session.send(TEACHER_UP_MEDIA_BC, room.teacherMedia);
        }
        if (room.play != null) {
            session.send(room.playType, room.play);
        }
        if (!m.multiScreen()) {
            Roomusermsg.UserInNotify in = Roomusermsg.UserInNotify.newBuilder().setUserid(m.proxyId).setUsertype(m.userType)
                    .setUsername(m.name).setDev(m.dev).setEnablechat(m.chat).build();
            toOthers(m, USER_IN_NOTIFY, in);
            toOthers(m, LIVE_CLASS_USER_IN_NOTIFY, in);
            toAll(room, USER_NUMBER_BC, userNumber(room));
        }
        StubData.Lesson master = masterOf(room);
        if (master != null || isMaster(room)) {
            session.send(CLASS_TYPE_AND_UP_MEDIA_NOTIFY, master != null ? classType(CLASS_SLAVE, room.upMedia) : classType(CLASS_MASTER, 1));
        }
        Member masterTeacher = master == null ? null : teacher(rooms.get(master.id));
        if (masterTeacher != null) {
            session.send(MASTER_TEACHER_IN_OUT, inOut(1, masterTeacher));
        }
        if (teacher(room) == m && isMaster(room)) {
            for (Room slave : slaves(room)) {
                toAll(slave, MASTER_TEACHER_IN_OUT, inOut(1, m));
            }
            session.send(MASTER_TEACHER_ENTER_SYNC_RQ, result(0, room.id));
        }
    }

    /** The master room of a slave classroom, or null. */
    private static StubData.Lesson masterOf(Room room) {
        StubData.Lesson lesson = StubData.LESSONS.get(room.id);
        return lesson == null ? null : lesson.master;
    }

    private static boolean isMaster(Room room) {
        for (StubData.Lesson lesson : StubData.LESSONS.values()) {
            if (lesson.master != null && lesson.master.id.equals(room.id)) {
                return true;
            }
        }
        return false;
    }

    /** A master room's slave classrooms that have been entered. */
    private List<Room> slaves(Room room) {
        List<Room> slaves = new ArrayList<>();
        for (StubData.Lesson lesson : StubData.LESSONS.values()) {
            if (lesson.master != null && lesson.master.id.equals(room.id) && rooms.containsKey(lesson.id)) {
                slaves.add(rooms.get(lesson.id));
            }
        }
        return slaves;
    }

    /** The room and the slave classrooms that may show its stream. */
    private List<Room> showing(Room room) {
        List<Room> showing = slaves(room);
        showing.add(room);
        return showing;
    }

    /** A slave classroom that follows the master room shows the master's stream as its own. */
    private static void relay(Room master, Room slave) {
        slave.teacherMedia = master.teacherMedia;
        slave.publisher = master.publisher;
        toAll(slave, TEACHER_UP_MEDIA_BC, slave.teacherMedia);
    }

    /** The room's stream goes off: the others hear it, a newcomer is handed none. */
    private static void endMedia(Room room, Member m) {
        Roomusermsg.ResultRs down = result(0, room.teacherMedia.getStreamname());
        room.teacherMedia = null;
        room.publisher = null;
        toOthers(m, room, TEACHER_DOWN_MEDIA_BC, down);
    }

    /** The rooms of the same dual-teacher class: a master room's slaves, a slave's master. */
    private List<Room> linked(Room room) {
        StubData.Lesson master = masterOf(room);
        if (master == null) {
            return slaves(room);
        }
        List<Room> linked = new ArrayList<>();
        if (rooms.containsKey(master.id)) {
            linked.add(rooms.get(master.id));
        }
        return linked;
    }

    /** The room's (first) teacher, multi-screen devices left out; null if none or no room. */
    private static Member teacher(Room room) {
        for (Member u : room == null ? new ArrayList<Member>() : users(room)) {
            if (u.userType == 1) {
                return u;
            }
        }
        return null;
    }

    /** How many users (multi-screen devices left out) are in the class now. */
    public synchronized int userCount(String classId) {
        Room room = rooms.get(classId);
        return room == null ? 0 : users(room).size();
    }

    /** Takes a member out of its room and tells the others. */
    private void leave(Member m) {
        Room room = m.room;
        if (room.members.get(m.proxyId) != m) {
            return;
        }
        room.members.remove(m.proxyId);
        m.session.user = null;
        if (m.multiScreen()) {
            return;
        }
        // A publisher's stream ends with his session.
        for (Room r : showing(room)) {
            if (r.publisher == m) {
                endMedia(r, m);
            }
        }
        if (m.userType == 1 && teacher(room) == null && isMaster(room)) {
            // The master teacher went: the slave classrooms hear it, their teachers are asked.
            for (Room slave : slaves(room)) {
                toAll(slave, MASTER_TEACHER_IN_OUT, inOut(0, m));
                for (Member u : users(slave)) {
                    if (u.userType == 1) {
                        u.session.send(MASTER_TEACHER_LEAVE_SYNC_RQ, result(0, room.id));
                    }
                }
            }
        }
        Roomusermsg.UserNotify out = userNotify(m.proxyId, 0);
        toAll(room, USER_OUT_NOTIFY, out);
        toAll(room, LIVE_CLASS_USER_OUT_NOTIFY, out);
        toAll(room, USER_NUMBER_BC, userNumber(room));
        toAll(room, MEDIA_SUB_USER_NOTIFY, mediaUsers(room));
        for (Member u : room.members.values()) {
            if (u.multiScreen() && u.userId == m.userId) {
                u.session.send(SOURCE_HOST_USER_OUT_NOTIFY, out);
            }
        }
    }

    /** A user's new media flags reach everyone. */
    private void setMedia(Room room, Roomusermsg.MediaOp op) {
        Member u = room.members.get(op.getUserid());
        if (u == null) {
            return;
        }
        u.audio = op.getAudio();
        u.video = op.getVideo();
        toAll(room, USER_MEDIA_OP_BC, mediaOp(u));
        toAll(room, MEDIA_SUB_USER_NOTIFY, mediaUsers(room));
    }

    /** The room's users, multi-screen devices left out. */
    private static List<Member> users(Room room) {
        List<Member> users = new ArrayList<>();
        for (Member u : room.members.values()) {
            if (!u.multiScreen()) {
                users.add(u);
            }
        }
        return users;
    }

    private static void toAll(Room room, int type, MessageLite message) {
        toOthers(null, room, type, message);
    }

    private static void toOthers(Member m, int type, MessageLite message) {
        toOthers(m, m.room, type, message);
    }

    private static void toOthers(Member m, Room room, int type, MessageLite message) {
        for (Member u : new ArrayList<>(room.members.values())) {
            if (u != m) {
                u.session.send(type, message);
            }
        }
    }

    private static Roomusermsg.RoomMediaSubUserNotify mediaUsers(Room room) {
        Roomusermsg.RoomMediaSubUserNotify.Builder list = Roomusermsg.RoomMediaSubUserNotify.newBuilder();
        for (Member u : users(room)) {
            if (u.audio == 1 || u.video == 1) {
                list.addUsers(Roomusermsg.RoomMediaSubUserNotify.UserMediaInfo.newBuilder().setUserid(u.proxyId)
                        .setVideo(u.video).setAudio(u.audio));
            }
        }
        return list.build();
    }

    private static Roomusermsg.DisableChatUserList disabledChat(Room room) {
        Roomusermsg.DisableChatUserList.Builder list = Roomusermsg.DisableChatUserList.newBuilder();
        for (Member u : users(room)) {
            if (u.chat == 0) {
                list.addUserids(u.proxyId);
            }
        }
        return list.build();
    }

    private static Roomusermsg.UserNumberBC userNumber(Room room) {
        long students = 0;
        for (Member u : users(room)) {
            students += u.userType == 0 ? 1 : 0;
        }
        return Roomusermsg.UserNumberBC.newBuilder().setUsernum(users(room).size()).setStunum(students).build();
    }

    private static Roomusermsg.MediaOp mediaOp(Member u) {
        return Roomusermsg.MediaOp.newBuilder().setUserid(u.proxyId).setAudio(u.audio).setVideo(u.video).build();
    }

    private static Roomusermsg.ClassTypeNotify classType(int classType, int upMedia) {
        return Roomusermsg.ClassTypeNotify.newBuilder().setClasstype(classType).setUpmedia(upMedia).build();
    }

    private static Roomusermsg.MasterTeacherInOut inOut(int type, Member teacher) {
        return Roomusermsg.MasterTeacherInOut.newBuilder().setType(type).setUsername(teacher.name)
                .setTs(System.currentTimeMillis() / 1000).build();
    }

    static Roomusermsg.ConnectResult connectResult(long result, long proxyId, String describe) {
        return Roomusermsg.ConnectResult.newBuilder().setResult(result).setProxyid(proxyId).setDescribe(describe).build();
    }

    static Roomusermsg.UserNotify userNotify(long userId, long value) {
        return Roomusermsg.UserNotify.newBuilder().setUserid(userId).setValue(value).build();
    }

    static Roomusermsg.ResultRs result(long result, String describe) {
        return Roomusermsg.ResultRs.newBuilder().setResult(result).setDescribe(describe).build();
    }
}
