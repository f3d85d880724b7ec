package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The shared state of the stand-in servers (stand-in for the backend's data): what their routes
 * and servers keep.
 */
public final class StubData {

    private StubData() {
    }

    // common (server lists): the addresses ("ip:port") of the running stand-in servers, per list.
    // Whoever starts a server fills its list: setLines(ROOM_LINES, "127.0.0.1:" + port).

    /** /rqs/trproxy, /rqs/srproxy: the room servers (TCP, netlib frames). */
    public static final String ROOM_LINES = "room";
    /** /rqs/twbproxy, /rqs/swbproxy: the board servers (TCP). */
    public static final String BOARD_LINES = "board";
    /** /rqs/tchatsvr, /rqs/schatsvr: the chat servers (wss://ip:port/chat). */
    public static final String CHAT_LINES = "chat";
    /** /rqs/mgsvr?token=..: the media signalling servers (ws(s)://ip:port/chat). */
    public static final String MG_LINES = "mg";
    /** /rqs/replaysvr: the playback room servers (TCP). */
    public static final String REPLAY_LINES = "replay";

    private static final Map<String, List<String>> LINES = new ConcurrentHashMap<>();

    public static void setLines(String list, String... addresses) {
        LINES.put(list, new CopyOnWriteArrayList<>(Arrays.asList(addresses)));
    }

    public static List<String> lines(String list) {
        List<String> lines = LINES.get(list);
        return lines == null ? new ArrayList<String>() : lines;
    }

    /**
     * The media lines of /android/StuMediaLine.json and TeaMediaLine.json: a stream is pushed to
     * push + name and pulled from pull + name; the default line is selected first.
     */
    public static final List<JSONObject> MEDIA_LINES = new CopyOnWriteArrayList<>();

    public static void addMediaLine(String key, String title, String push, String pull, boolean isDefault) {
        JSONObject line = new JSONObject(true);
        line.put("key", key);
        line.put("title", title);
        line.put("push", push);
        line.put("pull", pull);
        line.put("default", isDefault);
        MEDIA_LINES.add(line);
    }

    // connections: the running board server, for the routes that add a document to a class.
    public static BoardServer boardServer;
    // rooms: the running room server, for the class's user count.
    public static RoomServer roomServer;

    // playback: the recorded classes (by lesson id) and their clips, played on line and downloaded
    // from PlaybackRoutes; and the progress each viewer reported ("userId|classId" to ms).

    /** One clip of a recorded class: its length in seconds and the bytes of its file. */
    public static final class Clip {
        public final int durationSec;
        public final byte[] bytes;

        Clip(int durationSec, byte[] bytes) {
            this.durationSec = durationSec;
            this.bytes = bytes;
        }
    }

    public static final Map<String, String> RECORD_TITLES = new ConcurrentHashMap<>();
    public static final Map<String, List<Clip>> RECORDS = new ConcurrentHashMap<>();
    public static final Map<String, Long> VOD_PROGRESS = new ConcurrentHashMap<>();

    /** Records a class of clips of these lengths (s); each file holds its own bytes (some 40 KB). */
    public static void addRecord(String classId, String title, int... durationsSec) {
        List<Clip> clips = new ArrayList<>();
        for (int i = 0; i < durationsSec.length; i++) {
            byte[] bytes = new byte[40000 + 1000 * i];
            new java.util.Random((classId + "/" + i).hashCode()).nextBytes(bytes);
            clips.add(new Clip(durationsSec[i], bytes));
        }
        RECORD_TITLES.put(classId, title);
        RECORDS.put(classId, clips);
    }

    // shell (accounts, courses, rooms): the users and their sessions, the verification codes
    // sent, the courses with their sessions ("lessons"), the room tokens issued and the group
    // messages. Ids are decimal texts.

    /** A user: teachers have user type 1, students 0. */
    public static final class User {
        public final String id;
        public String areaCode;
        public String mobile;
        public String passwd;
        public String nick;
        public int userType;
        public String birthday = "";
        public String headImg = "";
        public int sex;

        User(String id) {
            this.id = id;
        }
    }

    /** A course (the program's class_id) of a group, taught by its teachers to its students. */
    public static final class Course {
        public final String id;
        public final String groupId;
        public String name;
        public String cover = "";
        public final List<String> teacherIds = new CopyOnWriteArrayList<>();
        public final List<String> studentIds = new CopyOnWriteArrayList<>();

        Course(String id, String groupId) {
            this.id = id;
            this.groupId = groupId;
        }
    }

    /**
     * One session of a course (the program's room_id), from begin to end (ms). Room type 3 is a
     * free room; a temporary room is listed apart from the calendar. The live type goes into the
     * token (1 or 5 a big class, else a small class).
     */
    public static final class Lesson {
        public final String id;
        public final Course course;
        public String name;
        public long begin;
        public long end;
        public int roomType;
        public int liveType;
        public boolean temp;
        /** A dual-teacher class (live type 5): the master room this lesson is a slave classroom of. */
        public Lesson master;

        Lesson(String id, Course course) {
            this.id = id;
            this.course = course;
        }

        /** 2 not started, 1 over (a playback), 0 live now. */
        public int status(long now) {
            return now < begin ? 2 : now >= end ? 1 : 0;
        }
    }

    /** A room token as enter-room issued it. */
    public static final class Token {
        public final String token;
        public final User user;
        public final Lesson lesson;
        public final int userType;

        Token(String token, User user, Lesson lesson, int userType) {
            this.token = token;
            this.user = user;
            this.lesson = lesson;
            this.userType = userType;
        }
    }

    private static final AtomicLong NEXT_ID = new AtomicLong(10000);
    public static final Map<String, User> USERS = new ConcurrentHashMap<>();
    /** Session cookie value to user id. */
    public static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    /** "purpose|area|mobile" to the code last sent (purposes: login, register, getpass, mobile). */
    public static final Map<String, String> AUTH_CODES = new ConcurrentHashMap<>();
    public static final Map<String, Course> COURSES = new ConcurrentHashMap<>();
    public static final Map<String, Lesson> LESSONS = new ConcurrentHashMap<>();
    /** Issued room tokens ('|'-separated, as the rooms read them) to what they grant. */
    public static final Map<String, Token> TOKENS = new ConcurrentHashMap<>();
    /** Group messages: {"id","group_id","title","content","time"}. */
    public static final List<JSONObject> NEWS = new CopyOnWriteArrayList<>();

    public static String nextId() {
        return String.valueOf(NEXT_ID.incrementAndGet());
    }

    public static User addUser(String mobile, String passwd, String nick, int userType) {
        User user = new User(nextId());
        user.areaCode = "86";
        user.mobile = mobile;
        user.passwd = passwd;
        user.nick = nick;
        user.userType = userType;
        USERS.put(user.id, user);
        return user;
    }

    public static User userByMobile(String areaCode, String mobile) {
        for (User user : USERS.values()) {
            if (user.mobile.equals(mobile) && user.areaCode.equals(areaCode == null ? "86" : areaCode)) {
                return user;
            }
        }
        return null;
    }

    /** A signed-in session for the user; its value is the "session" cookie. */
    public static String newSession(User user) {
        String session = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(session, user.id);
        return session;
    }

    public static String authCode(String purpose, String areaCode, String mobile) {
        return AUTH_CODES.get(purpose + "|" + areaCode + "|" + mobile);
    }

    public static Course addCourse(String name, User teacher, User... students) {
        Course course = new Course(nextId(), nextId());
        course.name = name;
        course.teacherIds.add(teacher.id);
        for (User student : students) {
            course.studentIds.add(student.id);
        }
        COURSES.put(course.id, course);
        return course;
    }

    public static Lesson addLesson(Course course, String name, long begin, long end) {
        Lesson lesson = new Lesson(nextId(), course);
        lesson.name = name;
        lesson.begin = begin;
        lesson.end = end;
        LESSONS.put(lesson.id, lesson);
        return lesson;
    }

    /** "key|groupId|ts|userId|groupId|liveId|liveType", recorded in TOKENS. */
    public static Token issueToken(User user, Lesson lesson, int userType) {
        String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String text = key + "|" + lesson.course.groupId + "|" + System.currentTimeMillis() / 1000 + "|" + user.id
                + "|" + lesson.course.groupId + "|" + lesson.id + "|" + lesson.liveType;
        Token token = new Token(text, user, lesson, userType);
        TOKENS.put(text, token);
        return token;
    }

    public static JSONObject addNews(Course course, String title, String content) {
        JSONObject news = new JSONObject(true);
        news.put("id", NEXT_ID.incrementAndGet());
        news.put("group_id", course.groupId);
        news.put("title", title);
        news.put("content", content);
        news.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        NEWS.add(news);
        return news;
    }

    // rooms (cloud disk): the teachers' and groups' files, {"id","name","type":"folder|doc|video|
    // audio","duration","owner":"user:<teacher id>|group:<group id>","parent":"<folder id or empty>",
    // "url"(media),"pageCount","bkFile"(documents)}.
    public static final List<JSONObject> CLOUD_FILES = new CopyOnWriteArrayList<>();

    public static JSONObject addCloudFile(String owner, String parent, String id, String name, String type) {
        JSONObject file = new JSONObject(true);
        file.put("id", id);
        file.put("name", name);
        file.put("type", type);
        file.put("owner", owner);
        file.put("parent", parent);
        CLOUD_FILES.add(file);
        return file;
    }

    public static JSONObject cloudFile(String id) {
        for (JSONObject file : CLOUD_FILES) {
            if (file.getString("id").equals(id)) {
                return file;
            }
        }
        return null;
    }
}
