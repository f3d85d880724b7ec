/*
 * Routes registered on an HttpServer read and change StubData's maps directly, so their effects
 * show at once to the other stub routes. A request's user comes from its session cookie through
 * SESSIONS and USERS, and routes that need one answer signedOut, HTTP 401 with code 1004, when it
 * resolves to nothing. Login, registration and auto-login end in signedIn, which keeps the
 * caller's session when it already maps to that user, otherwise makes a new one, and sets it as
 * the session cookie. sendCode stores verification codes per purpose, area code and mobile, and
 * useCode consumes each one once, so a code must be requested before a login, registration or
 * password reset that uses it. Session lists go through lessonArray, which sorts them by begin
 * time and takes each status from the current clock. The course, calendar and room lists and
 * enter-room keep to courses the user teaches or attends, and enter-room records its token in
 * TOKENS for the room routes.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import stubserver.HttpServer.Request;
import stubserver.HttpServer.Response;

/**
 * Stand-in for the backend's account, course and room API (the program's data/Api paths):
 * login by password or verification code, auto-login and user info by the session cookie,
 * registration, the verification codes (kept in StubData and printed instead of sent), password
 * change and reset, the calendar's month and day session lists, courses and their sessions,
 * course info, enter-room (issuing the '|'-separated room token), temporary rooms and group
 * messages. Everything reads and changes the users, sessions and courses in StubData.
 */
public final class ShellRoutes {

    private static final Random RANDOM = new Random();

    private ShellRoutes() {
    }

    public static void register(HttpServer http) {
        http.route("/api/v1/login", ShellRoutes::login);
        http.route("/api/v1/auto-login", request -> {
            StubData.User user = user(request);
            return user == null ? Response.error(1004, "登录已过期，请重新登录") : signedIn(user, request.cookies.get("session"));
        });
        http.route("/api/v1/user-info", request -> {
            StubData.User user = user(request);
            if (user == null) {
                return signedOut();
            }
            JSONObject data = new JSONObject(true);
            data.put("user_id", user.id);
            data.put("nick_name", user.nick);
            data.put("birthday", user.birthday);
            data.put("head_img", user.headImg);
            data.put("sex", user.sex);
            return Response.ok(data);
        });
        http.route("/api/v1/user/register", ShellRoutes::register);
        http.route("/api/v1/login/auth-code", request -> sendCode(request, "login", true));
        http.route("/api/v1/register/auth-code", request -> sendCode(request, "register", false));
        http.route("/api/v1/retrieve-passwd/auth-code", request -> sendCode(request, "getpass", true));
        http.route("/api/v1/retrieve-passwd", request -> {
            StubData.User user = StubData.userByMobile(request.param("area_code"), request.param("mobile"));
            if (user == null) {
                return Response.error(1003, "账号不存在");
            }
            if (!useCode("getpass", request)) {
                return Response.error(1002, "验证码错误");
            }
            user.passwd = request.param("passwd");
            return Response.ok(new JSONObject());
        });
        http.route("/api/v1/passwd", request -> {
            StubData.User user = user(request);
            if (user == null) {
                return signedOut();
            }
            if (!user.passwd.equals(request.param("old_passwd"))) {
                return Response.error(1001, "原密码错误");
            }
            user.passwd = request.param("passwd");
            return Response.ok(new JSONObject());
        });
        http.route("/api/v1/user/live", request -> lessons(request, false));
        http.route("/api/v1/user/liveinfo", request -> lessons(request, true));
        http.route("/api/v1/user/class", ShellRoutes::courses);
        http.route("/api/v1/class/rooms", request -> {
            StubData.User user = user(request);
            StubData.Course course = StubData.COURSES.get(String.valueOf(request.param("class")));
            if (user == null || course == null || !member(user, course)) {
                return Response.error(1006, "没有这个课程");
            }
            List<StubData.Lesson> list = new ArrayList<>();
            for (StubData.Lesson lesson : StubData.LESSONS.values()) {
                if (lesson.course == course && !lesson.temp) {
                    list.add(lesson);
                }
            }
            return Response.ok(lessonArray(list));
        });
        http.route("/api/v1/courseinfo", request -> {
            StubData.Course course = StubData.COURSES.get(String.valueOf(request.param("class_id")));
            if (user(request) == null || course == null) {
                return Response.error(1006, "没有这个课程");
            }
            JSONObject data = new JSONObject(true);
            data.put("class_id", course.id);
            data.put("class_name", course.name);
            data.put("class_cover", course.cover);
            return Response.ok(data);
        });
        http.route("/api/v1/enter-room", ShellRoutes::enterRoom);
        http.route("/api/v1/teacher-tmp-room", ShellRoutes::tempRooms);
        http.route("/api/v1/student-tmp-room", ShellRoutes::tempRooms);
        http.route("/api/v1/appgroupmsg", request -> {
            StubData.User user = user(request);
            if (user == null) {
                return signedOut();
            }
            JSONArray data = new JSONArray();
            for (JSONObject news : StubData.NEWS) {
                for (StubData.Course course : StubData.COURSES.values()) {
                    if (course.groupId.equals(news.getString("group_id")) && member(user, course)) {
                        data.add(news);
                        break;
                    }
                }
            }
            return Response.ok(data);
        });
    }

    /** The user of the request's session cookie, or null. */
    static StubData.User user(Request request) {
        String session = request.cookies.get("session");
        String id = session == null ? null : StubData.SESSIONS.get(session);
        return id == null ? null : StubData.USERS.get(id);
    }

    private static boolean member(StubData.User user, StubData.Course course) {
        return course.teacherIds.contains(user.id) || course.studentIds.contains(user.id);
    }

    /** A request that needs a session and has none: HTTP 401, the program signs the user out. */
    private static Response signedOut() {
        Response response = Response.error(1004, "请先登录");
        response.status = 401;
        return response;
    }

    private static Response signedIn(StubData.User user, String session) {
        if (session == null || !user.id.equals(StubData.SESSIONS.get(session))) {
            session = StubData.newSession(user);
        }
        JSONObject data = new JSONObject(true);
        data.put("user_id", user.id);
        data.put("nick_name", user.nick);
        data.put("user_type", user.userType);
        data.put("mobile", user.mobile);
        Response response = Response.ok(data);
        response.headers.put("Set-Cookie", "session=" + session + "; Path=/");
        return response;
    }

    private static Response login(Request request) {
        StubData.User user = StubData.userByMobile(request.param("area_code"), request.param("mobile"));
        if (user == null) {
            return Response.error(1003, "账号不存在");
        }
        if (request.param("auth_code") != null) {
            if (!useCode("login", request)) {
                return Response.error(1002, "验证码错误");
            }
        } else if (!user.passwd.equals(request.param("passwd"))) {
            return Response.error(1001, "账号或密码错误");
        }
        return signedIn(user, null);
    }

    private static Response register(Request request) {
        String mobile = request.param("mobile");
        if (mobile == null || StubData.userByMobile(request.param("area_code"), mobile) != null) {
            return Response.error(1005, "该手机号已注册");
        }
        if (!useCode("register", request)) {
            return Response.error(1002, "验证码错误");
        }
        StubData.User user = StubData.addUser(mobile, request.param("passwd"), mobile, 0);
        user.areaCode = request.param("area_code") == null ? "86" : request.param("area_code");
        return signedIn(user, null);
    }

    /** Keeps a new six-digit code for the phone and prints it (a real server would text it). */
    private static Response sendCode(Request request, String purpose, boolean mustExist) {
        String area = request.param("area_code");
        String mobile = request.param("mobile");
        boolean exists = StubData.userByMobile(area, mobile) != null;
        if (mobile == null || exists != mustExist) {
            return mustExist ? Response.error(1003, "账号不存在") : Response.error(1005, "该手机号已注册");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        StubData.AUTH_CODES.put(purpose + "|" + area + "|" + mobile, code);
        System.out.println("[stub] verification code (" + purpose + ") for +" + area + " " + mobile + ": " + code);
        return Response.ok(new JSONObject());
    }

    /** Whether the request's auth_code is the one kept for its phone; a used code is dropped. */
    private static boolean useCode(String purpose, Request request) {
        String key = purpose + "|" + request.param("area_code") + "|" + request.param("mobile");
        String code = StubData.AUTH_CODES.get(key);
        if (code == null || !code.equals(request.param("auth_code"))) {
            return false;
        }
        StubData.AUTH_CODES.remove(key);
        return true;
    }

    /** The user's sessions of a month (or of one day), temporary rooms left out. */
    private static Response lessons(Request request, boolean oneDay) {
        StubData.User user = user(request);
        if (user == null) {
            return signedOut();
        }
        int year = Integer.parseInt(request.param("year"));
        int month = Integer.parseInt(request.param("month"));
        Calendar from = Calendar.getInstance();
        from.clear();
        from.set(year, month - 1, oneDay ? Integer.parseInt(request.param("day")) : 1);
        Calendar to = (Calendar) from.clone();
        to.add(oneDay ? Calendar.DAY_OF_MONTH : Calendar.MONTH, 1);
        List<StubData.Lesson> list = new ArrayList<>();
        for (StubData.Lesson lesson : StubData.LESSONS.values()) {
            if (!lesson.temp && member(user, lesson.course)
                    && lesson.begin >= from.getTimeInMillis() && lesson.begin < to.getTimeInMillis()) {
                list.add(lesson);
            }
        }
        return Response.ok(lessonArray(list));
    }

    private static Response courses(Request request) {
        StubData.User user = user(request);
        if (user == null) {
            return signedOut();
        }
        long now = System.currentTimeMillis();
        JSONArray classes = new JSONArray();
        for (StubData.Course course : StubData.COURSES.values()) {
            if (!member(user, course)) {
                continue;
            }
            int total = 0;
            int end = 0;
            long first = Long.MAX_VALUE;
            for (StubData.Lesson lesson : StubData.LESSONS.values()) {
                if (lesson.course == course && !lesson.temp) {
                    total++;
                    end += lesson.status(now) == 1 ? 1 : 0;
                    first = Math.min(first, lesson.begin);
                }
            }
            JSONObject item = new JSONObject(true);
            item.put("class_name", course.name);
            item.put("date", total == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(first)));
            item.put("class_id", course.id);
            item.put("class_cover", course.cover);
            item.put("end", end);
            item.put("total", total);
            item.put("group_id", course.groupId);
            classes.add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("classes", classes);
        return Response.ok(data);
    }

    private static Response enterRoom(Request request) {
        StubData.User user = user(request);
        if (user == null) {
            return signedOut();
        }
        StubData.Lesson lesson = StubData.LESSONS.get(String.valueOf(request.param("room_id")));
        if (lesson == null) {
            return Response.error(404, "教室不存在");
        }
        if (!member(user, lesson.course)) {
            return Response.error(403, "没有权限进入教室");
        }
        int userType = lesson.course.teacherIds.contains(user.id) ? 1 : 0;
        StubData.Token token = StubData.issueToken(user, lesson, userType);
        JSONObject data = new JSONObject(true);
        data.put("token", token.token);
        data.put("nick_name", user.nick);
        return Response.ok(data);
    }

    private static Response tempRooms(Request request) {
        StubData.User user = user(request);
        if (user == null) {
            return signedOut();
        }
        List<StubData.Lesson> list = new ArrayList<>();
        for (StubData.Lesson lesson : StubData.LESSONS.values()) {
            if (lesson.temp && member(user, lesson.course) && lesson.status(System.currentTimeMillis()) != 1) {
                list.add(lesson);
            }
        }
        return Response.ok(lessonArray(list));
    }

    /** Sessions in the shape the program's RoomListManager and CourseDetailConverter read. */
    static JSONArray lessonArray(List<StubData.Lesson> lessons) {
        Collections.sort(lessons, new Comparator<StubData.Lesson>() {
            @Override
            public int compare(StubData.Lesson a, StubData.Lesson b) {
                return Long.compare(a.begin, b.begin);
            }
        });
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long now = System.currentTimeMillis();
        JSONArray array = new JSONArray();
        for (StubData.Lesson lesson : lessons) {
            JSONObject item = new JSONObject(true);
            item.put("room_id", lesson.id);
            item.put("class_id", lesson.course.id);
            item.put("group_id", lesson.course.groupId);
            item.put("room_name", lesson.name);
            item.put("status", lesson.status(now));
            item.put("room_type", lesson.roomType);
            item.put("begin", format.format(new Date(lesson.begin)));
            item.put("end", format.format(new Date(lesson.end)));
            JSONArray teachers = new JSONArray();
            for (String id : lesson.course.teacherIds) {
                StubData.User teacher = StubData.USERS.get(id);
                JSONObject t = new JSONObject(true);
                t.put("account", Long.parseLong(id));
                t.put("name", teacher == null ? "" : teacher.nick);
                t.put("nick", teacher == null ? "" : teacher.nick);
                teachers.add(t);
            }
            item.put("teachers", teachers);
            array.add(item);
        }
        return array;
    }
}
