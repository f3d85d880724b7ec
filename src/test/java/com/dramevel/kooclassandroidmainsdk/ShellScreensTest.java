/*
 * Drives the app's screens under Robolectric against the HTTP routes that StubServers serves on
 * loopback, with users, courses, lessons, news and recordings seeded through StubData. Every
 * activity a test opens goes through start, which keeps its controller so the @After method can
 * end it. Screen changes are seen by draining the application's queue of started intents with
 * awaitScreen. Asynchronous replies are waited for with await, which idles the main looper between
 * polls for up to ten seconds. List checks read the adapter's MultipleItemEntity data by field
 * name, or lay the list out and match row text. The seed data is static and shared, so names carry
 * a random phone() suffix to stay distinct across tests.
 */
package com.dramevel.kooclassandroidmainsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooandroidplayskd.activity.PlayBackActivity;
import com.dramevel.kooandroidplayskd.player.VideoPlayer;
import com.dramevel.kooclassandroidcommonmodule.app.Jqh;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleViewHolder;
import com.dramevel.kooclassandroidcommonmodule.recycler.MutipleRecyclerAdapter;
import com.dramevel.kooclassandroidcommonmodule.utils.scanqrcode.CaptureActivity;
import com.dramevel.kooclassandroidcommonmodule.utils.scanqrcode.camera.ScanCamera;
import com.dramevel.kooclassandroidmainsdk.activity.code.CodeActivity;
import com.dramevel.kooclassandroidmainsdk.activity.country.CountryAreaActivity;
import com.dramevel.kooclassandroidmainsdk.activity.getpass.GetPassActivity;
import com.dramevel.kooclassandroidmainsdk.activity.getpass.NewPassActivity;
import com.dramevel.kooclassandroidmainsdk.activity.getpass.SetPassActivity;
import com.dramevel.kooclassandroidmainsdk.activity.login.LoginActivity;
import com.dramevel.kooclassandroidmainsdk.activity.register.RegisterActivity;
import com.dramevel.kooclassandroidmainsdk.bean.RoomBean;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.data.ApiUtils;
import com.dramevel.kooclassandroidmainsdk.data.UserInfoManager;
import com.dramevel.kooclassandroidmainsdk.fragment.Home.HomeStuTabFragment;
import com.dramevel.kooclassandroidmainsdk.fragment.Home.HomeTeaTabFragment;
import com.dramevel.kooclassandroidmainsdk.fragment.Home.LiveListAdapter;
import com.dramevel.kooclassandroidmainsdk.fragment.Home.LiveListConverter;
import com.dramevel.kooclassandroidmainsdk.fragment.course.detial.CourseDetailActivity;
import com.dramevel.kooclassandroidmainsdk.fragment.course.detial.CourseDetailAdapter;
import com.dramevel.kooclassandroidmainsdk.fragment.course.temproom.RoomTempActivity;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.MutiScreenConfirmActivity;
import com.dramevel.kooclassandroidmainsdk.router.RouterUtils;
import com.dramevel.kooclassandroidmainsdk.utils.SizeUtils;
import com.dramevel.kooclassandroidmainsdk.utils.SystemUtils;
import com.dramevel.kooclassandroidmainsdk.view.DownloadBtnView;
import com.dramevel.kooclassandroidmainsdk.view.ItemSettingsValueArrowView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.xy.xydownloadviewsdk.XYDownLoadMainActivity;
import com.xy.xydownloadviewsdk.bean.ClassBean;
import com.xy.xydownloadviewsdk.data.Config;
import com.xy.xydownloadviewsdk.down.DownService;
import com.xy.xydownloadviewsdk.greendao.DownloadDBManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import stubserver.DownloadRoutes;
import stubserver.PlaybackRoutes;

import stubserver.StubData;
import stubserver.StubServers;

/**
 * The shell's screens as Android starts them (the manifest's MyApplication), against the
 * stand-in server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

    /**
     * Created once for the whole class and shared by every test. The student signs in with
     * password "learn" and the teacher with "teach".
     */
    private static StubData.User student;
    private static StubData.User teacher;
    /**
     * Holds the teacher and the student. One test adds another user to its studentIds, so its
     * roster grows as later tests run.
     */
    private static StubData.Course course;
    /**
     * Today's one-hour lesson at noon. Other tests reuse its begin and end to put more lessons in
     * the same hour.
     */
    private static StubData.Lesson today;

    @BeforeClass
    public static void startServers() throws Exception {
        // start is called again later to add a route, so the object it returns is also how tests
        // reach the running servers.
        StubServers.start();
        // The last argument is 1 for the teacher and 0 for the students created in this class. It
        // pairs with the SystemUtils user type the teacher tests set.
        teacher = StubData.addUser(phone(), "teach", "Teacher Wu", 1);
        student = StubData.addUser(phone(), "learn", "Student Xu", 0);
        course = StubData.addCourse("Chemistry", teacher, student);
        // Only the hour and minute are reset, so begin keeps the current seconds and milliseconds.
        // Example: run at 09:41:07.250, begin is 12:00:07.250 today and end is one hour, 3,600,000
        // ms, later.
        java.util.Calendar noon = java.util.Calendar.getInstance();
        noon.set(java.util.Calendar.HOUR_OF_DAY, 12);
        noon.set(java.util.Calendar.MINUTE, 0);
        today = StubData.addLesson(course, "Acids", noon.getTimeInMillis(), noon.getTimeInMillis() + 3600000L);
    }

    private static String phone() {
        // "135" followed by a random number zero-padded to eight digits, 11 characters in all.
        // Example: a random value of 0.0042 gives 420000, then "00420000", then "13500420000".
        // Duplicates are possible but rare; the same value also serves as a uniqueness suffix for
        // names.
        return "135" + String.format("%08d", (int) (Math.random() * 100000000));
    }

    @Before
    public void signedOut() {
        // Every test starts signed out and as a student. Tests that need a session call signIn,
        // and teacher tests switch the type before signing in.
        UserInfoManager.getInstance().clean();
        SystemUtils.setUserType(SystemUtils.STUDENT);
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ServiceController<DownService> downloads;

    /**
     * The screens and the download service a test started end as Android ends them (their polls
     * stop), once the replies on their way reached them.
     */
    @After
    public void studentApp() throws Exception {
        // The sleep lets HTTP replies still in flight arrive. Idling then delivers their callbacks
        // before the screens are torn down, so they don't land on destroyed activities.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        for (ActivityController<?> screen : screens) {
            // Pause, stop and destroy in the order Android ends a screen, so polls that the
            // screens stop in those callbacks stop here.
            screen.pause().stop().destroy();
        }
        if (downloads != null) {
            downloads.destroy();
        }
        // The teacher tests change the process-wide user type, so it is reset here as well as
        // before each test.
        SystemUtils.setUserType(SystemUtils.STUDENT);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible. The controller is kept so
        // the @After method can finish the lifecycle.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The intent of the next screen of this class that the program starts. */
    private static Intent awaitScreen(Class<? extends Activity> screen) throws Exception {
        // Intents of other classes are taken off the queue and dropped, so a later wait for one of
        // them won't find it. Each call to awaitStarted may wait up to ten seconds before failing.
        Intent intent = awaitStarted();
        while (!screen.getName().equals(intent.getComponent().getClassName())) {
            intent = awaitStarted();
        }
        return intent;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Deadline of 10,000 ms. Each round idles the main looper so posted callbacks run, then
        // sleeps 20 ms so network threads can move on.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so one that becomes true right at the
        // deadline still passes. Otherwise the message is "timed out".
        assertTrue("timed out", condition.call());
    }

    private static Intent awaitStarted() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // peek leaves the intent queued; getNextStartedActivity then removes it, so each started
        // screen is returned once.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Signs the user in through the login call, as the login screen does. */
    public static void signIn(StubData.User user, String passwd) throws Exception {
        // Collects either the reply data or the error message. Only non-emptiness is awaited, so a
        // failed login also ends the wait and the caller finds out through its later checks.
        final List<Object> done = new ArrayList<>();
        ApiUtils.postForm(Api.LOGIN, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                done.add(data);
            }

            @Override
            public void onError(int code, String msg) {
                done.add(msg);
            }
        }, "area_code", "86", "mobile", user.mobile, "passwd", passwd);
        await(() -> !done.isEmpty());
    }

    private LoginActivity loginWith(String mobile, String passwd) {
        // Opened with no intent. The agreement box is ticked before login is tapped.
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.account_et)).setText(mobile);
        ((EditText) login.findViewById(R.id.pass_et)).setText(passwd);
        login.findViewById(R.id.agree_cb).performClick();
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void aStudentLogsInWithPasswordAndReachesTheStudentTabs() throws Exception {
        loginWith(student.mobile, "learn");
        // Passes once the login screen has started the student tab screen's intent. That screen is
        // not run here.
        awaitScreen(StuTabMainActivity.class);
    }

    @Test
    public void aTeacherReachesTheTeacherTabs() throws Exception {
        // The user type is set before login, because the screen reached after login is expected to
        // follow it.
        SystemUtils.setUserType(SystemUtils.TEACHER);
        loginWith(teacher.mobile, "teach");
        awaitScreen(TeaTabMainActivity.class);
    }

    @Test
    public void aWrongPasswordStaysOnLoginWithTheServersMessage() throws Exception {
        LoginActivity login = loginWith(student.mobile, "nope");
        // Waits for the message the server sends back for a wrong password, shown as a toast.
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // Nothing else was started, since the queue holds no further intent.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void phoneLoginAsksForACodeAndTheRightCodeLogsIn() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        // Switches the login screen to its phone-number form, which has its own views inside
        // phone_login_view.
        login.findViewById(R.id.phone_tab_tv).performClick();
        login.findViewById(R.id.agree_cb).performClick();
        View phoneView = login.findViewById(R.id.phone_login_view);
        ((EditText) phoneView.findViewById(R.id.phone_et)).setText(student.mobile);
        phoneView.findViewById(R.id.login_btn).performClick();
        // The login screen asked the server for a code and then started CodeActivity. That intent
        // is run next so the code screen gets the extras it was given.
        Intent codeScreen = awaitScreen(CodeActivity.class);

        CodeActivity code = start(CodeActivity.class, codeScreen);
        ((EditText) code.findViewById(R.id.code_et)).setText(StubData.authCode("login", "86", student.mobile));
        code.findViewById(R.id.login_btn).performClick();
        awaitScreen(StuTabMainActivity.class);
    }

    @Test
    public void theSplashWithALiveSessionSkipsLoginAndWithoutOneShowsIt() throws Exception {
        signIn(student, "learn");
        start(StartuPageActivity.class, null);
        // Advances the looper clock by 600 ms so delayed posts on the splash screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        awaitScreen(StuTabMainActivity.class);

        // Second half: with the stored session cleared, the same splash must route to the login
        // screen instead.
        UserInfoManager.getInstance().clean();
        start(StartuPageActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        awaitScreen(LoginActivity.class);
    }

    @Test
    public void aScreenThatFindsItsSessionGoneSignsOutToLogin() throws Exception {
        signIn(student, "learn");
        // Drops every server session that maps to the student's id. The app still holds its token,
        // so its next call is refused.
        StubData.SESSIONS.values().removeIf(student.id::equals);
        start(StuTabMainActivity.class, null);
        awaitScreen(LoginActivity.class);
    }

    @Test
    public void theStudentHomeShowsTheDaysClassesAsTheyChangeAndABlankRowForAnEmptyDay() throws Exception {
        // A second class in the same hour as "Acids", so the day's list holds more than one class.
        StubData.addLesson(course, "Bases " + phone(), today.begin, today.end);
        signIn(student, "learn");
        StuTabMainActivity tabs = start(StuTabMainActivity.class, null);
        // The tab fragments are found by the tab's tag.
        final HomeStuTabFragment home = (HomeStuTabFragment) tabs.getSupportFragmentManager().findFragmentByTag("首页");
        final RecyclerView list = home.getView().findViewById(R.id.recyclerView);
        await(() -> rooms(list).contains("Acids"));
        addedReplacedAndStartedClassesShow(home, list);

        java.util.Calendar now = java.util.Calendar.getInstance();
        Calendar other = new Calendar();
        other.setYear(now.get(java.util.Calendar.YEAR));
        other.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        // Day 1 of this month, or day 2 when today is the 1st, so the chosen day is never today.
        // The month gets +1 because java.util.Calendar counts months from 0 and the calendar
        // library counts from 1. Example: on 1 March, java's month is 2, so 3 is set and day 2 is
        // chosen.
        other.setDay(now.get(java.util.Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        home.onCalendarSelect(other, true);
        // A day with no classes shows a single TYPE_BLANK row in place of room rows.
        await(() -> types(list).contains(LiveListConverter.TYPE_BLANK));
        assertFalse(rooms(list).contains("Acids"));
    }

    @Test
    public void theTeachersHomeShowsTheDaysClassesAsTheyChange() throws Exception {
        SystemUtils.setUserType(SystemUtils.TEACHER);
        signIn(teacher, "teach");
        TeaTabMainActivity tabs = start(TeaTabMainActivity.class, null);
        final HomeTeaTabFragment home = (HomeTeaTabFragment) tabs.getSupportFragmentManager().findFragmentByTag("首页");
        final RecyclerView list = home.getView().findViewById(R.id.recyclerView);
        await(() -> rooms(list).contains("Acids"));
        addedReplacedAndStartedClassesShow(home, list);
    }

    /**
     * A class added to today shows, then one put in its place, then that one's start (it begins at
     * midnight and lasts the day). A reply of an earlier load may land after the new one, so the
     * day is asked for again each second until the list holds the class in its state.
     */
    private static void addedReplacedAndStartedClassesShow(CalendarView.OnCalendarSelectListener home, RecyclerView list) throws Exception {
        // The same day as today, in the calendar library's 1-based month, for onCalendarSelect.
        java.util.Calendar now = java.util.Calendar.getInstance();
        Calendar day = new Calendar();
        day.setYear(now.get(java.util.Calendar.YEAR));
        day.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        day.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        // now is moved to midnight (seconds and milliseconds kept) for the third round.
        now.set(java.util.Calendar.HOUR_OF_DAY, 0);
        now.set(java.util.Calendar.MINUTE, 0);
        StubData.Lesson shown = null;
        // Three rounds. "Salts" is added; then it is removed and "Sulfates" added in its place;
        // then, on null, "Sulfates" is moved to start at midnight and last 86,000,000 ms (about
        // 23.9 hours), so it is in progress now. shown is never null in the third round, since the
        // two named rounds always run first.
        for (String name : new String[] {"Salts ", "Sulfates ", null}) {
            if (name == null) {
                shown.begin = now.getTimeInMillis();
                shown.end = shown.begin + 86000000L;
            } else {
                if (shown != null) {
                    StubData.LESSONS.remove(shown.id);
                }
                shown = StubData.addLesson(course, name + phone(), today.begin, today.end);
            }
            // A final copy of the current lesson for the lambda.
            final StubData.Lesson lesson = shown;
            // Time of the last request for the day. Starting at 0 makes the first check send one
            // straight away.
            final long[] asked = {0};
            await(() -> {
                // Asks for the day at most once a second, so a late reply from an earlier load is
                // replaced by a newer one.
                if (System.currentTimeMillis() - asked[0] > 1000) {
                    asked[0] = System.currentTimeMillis();
                    home.onCalendarSelect(day, true);
                }
                RoomBean room = room(list, lesson.name);
                // The row's state must equal what StubData reports for this lesson now, so the
                // third round passes only once the row shows the class as started.
                return room != null && room.getState() == lesson.status(System.currentTimeMillis());
            });
        }
    }

    @Test
    public void aRowBoundAgainTapsOnlyItsOwnRoom() throws Exception {
        final List<String> taps = new ArrayList<>();
        // Records the RoomBean name from the first argument of any listener method called on the
        // proxy. Each tap that reaches a listener adds one entry.
        InvocationHandler tap = (proxy, method, args) -> taps.add(((RoomBean) args[0]).getRoomName());
        List<RoomBean> rooms = new ArrayList<>();
        List<MultipleItemEntity> sessions = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // a finished class not downloaded, a finished one downloaded, one to come
            RoomBean room = new RoomBean();
            room.setClassId("c" + i);
            room.setRoomName("room " + i);
            room.setState(i < 2 ? 1 : 2);
            room.setDownStatus(i == 1 ? ClassBean.STATUS_DONE : ClassBean.STATUS_NONE);
            rooms.add(room);
            // Item type 10004 is the row type the detail adapter's holder is created with below,
            // holding the room under the "roombean" key.
            sessions.add(MultipleItemEntity.builder().setItemType(10004).setField("roombean", room).build());
        }
        // The home adapter gets the converter's entities. Rooms are bound at positions 1 to 3, one
        // ahead of their index, so the converted list holds one entry before the first room.
        LiveListAdapter home = new LiveListAdapter(new LiveListConverter().convertToEntiy(rooms));
        home.setOnLiveListAdapterListener((LiveListAdapter.OnLiveListAdapterListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {LiveListAdapter.OnLiveListAdapterListener.class}, tap));
        CourseDetailAdapter detail = new CourseDetailAdapter(sessions);
        detail.setOnCourseDetailAdapterListener((CourseDetailAdapter.OnCourseDetailAdapterListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {CourseDetailAdapter.OnCourseDetailAdapterListener.class}, tap));
        ViewGroup parent = new FrameLayout(start(Activity.class, null));
        // One holder each, bound again and again as a recycled row would be.
        MultipleViewHolder row = home.onCreateViewHolder(parent, LiveListConverter.TYPE_ROOM);
        MultipleViewHolder session = detail.onCreateViewHolder(parent, 10004);
        for (int i = 0; i < 3; i++) {
            home.onBindViewHolder(row, i + 1);
            detail.onBindViewHolder(session, i);
        }
        // After the loop both holders were last bound to "room 2". The clicks that follow mix
        // rebinding to "room 1" with taps. The expected list is exactly one "room 1", so no click
        // may report a room the holder showed earlier.
        row.itemView.findViewById(R.id.tv_title).performClick();
        home.onBindViewHolder(row, 2);
        row.itemView.findViewById(R.id.downloadbtn).performClick();
        detail.onBindViewHolder(session, 1);
        session.itemView.findViewById(R.id.downloadbtn).performClick();
        row.itemView.findViewById(R.id.tv_title).performClick();
        assertEquals(Arrays.asList("room 1"), taps);
    }

    @Test
    public void theDownloadButtonLeavesTheBusWithItsScreenAndComesBackWithIt() throws Exception {
        // The content frame of a bare activity, which is attached to a window.
        ViewGroup screen = start(Activity.class, null).findViewById(android.R.id.content);
        View button = new DownloadBtnView(screen.getContext());
        screen.addView(button);
        // Detaching the button must unregister it from the default EventBus, and attaching it
        // again must register it again.
        screen.removeView(button);
        assertFalse(EventBus.getDefault().isRegistered(button));
        screen.addView(button);
        assertTrue(EventBus.getDefault().isRegistered(button));
    }

    @Test
    public void aSizeInMegabytesKeepsItsHundredths() {
        // 1536 × 1024 = 1,572,864 bytes, which is 1.5 after dividing by 1024 twice, printed with
        // two decimals as "1.50MB".
        assertEquals("1.50MB", SizeUtils.getPrintSize(1536 * 1024));
    }

    @Test
    public void aUserInfoReplyWithAnErrorCodeReachesTheListenersError() throws Exception {
        // The user-info request is answered by a path that answers code 401 in a 200 reply.
        Interceptor expired = chain -> chain.proceed(!chain.request().url().encodedPath().equals("/api/v1/user-info")
                ? chain.request() : chain.request().newBuilder().url(chain.request().url().resolve("/rqs/mgsvr")).build());
        // Added to the interceptors Jqh keeps, and removed in finally so later tests reach the
        // real route. Only requests to /api/v1/user-info are sent elsewhere; every other path goes
        // through unchanged.
        Jqh.getInterceptors().add(expired);
        try {
            final List<String> heard = new ArrayList<>();
            UserInfoManager.getInstance().updateUserInfo(new UserInfoManager.OnUserInfoManager() {
                @Override
                public void onSuccess() {
                    heard.add("success");
                }

                @Override
                public void onError(String msg) {
                    heard.add("error");
                }
            });
            await(() -> !heard.isEmpty());
            // Exactly one callback, the error one, so the reply's code is checked even though HTTP
            // said 200.
            assertEquals(Arrays.asList("error"), heard);
        } finally {
            Jqh.getInterceptors().remove(expired);
        }
    }

    @Test
    public void theCourseDetailListsTheSessionsAndRefreshes() throws Exception {
        signIn(student, "learn");
        // The same extras CourseDetailActivity.show is given in another test, in the same order:
        // course id, name, group id, 0, 1 and an empty cover.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class);
        intent.putExtra("classId", course.id);
        intent.putExtra("className", course.name);
        intent.putExtra("groupId", course.groupId);
        intent.putExtra("end", 0);
        intent.putExtra("total", 1);
        intent.putExtra("cover", "");
        CourseDetailActivity detail = start(CourseDetailActivity.class, intent);
        final RecyclerView list = detail.findViewById(R.id.coursedetial_recyclerView);
        await(() -> sessions(list).contains("Acids"));

        // A lesson one day later (+86,400,000 ms) that the first load didn't return. The refresh
        // layout's autoRefresh must load it.
        StubData.addLesson(course, "Bases", today.begin + 86400000L, today.end + 86400000L);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) detail.findViewById(R.id.coursedetial_smartRefreshLayout)).autoRefresh();
        await(() -> sessions(list).contains("Bases"));
        assertNotNull(detail.findViewById(R.id.coursedetail_title));
    }

    // The account screens.

    @Test
    public void aNewUserRegistersWithTheCodeSentToThePhoneAndReachesTheTabs() throws Exception {
        // A random mobile, which no user has yet.
        final String mobile = phone();
        start(LoginActivity.class, null).findViewById(R.id.register_tv).performClick();
        // The intent the login screen started, run as a real screen.
        RegisterActivity register = start(RegisterActivity.class, awaitScreen(RegisterActivity.class));
        ((EditText) register.findViewById(R.id.phone_et)).setText(mobile);
        register.findViewById(R.id.get_code_btn).performClick();
        // Waits until the server has issued a code for purpose "register" for this mobile, which
        // shows that the code request was sent.
        await(() -> StubData.authCode("register", "86", mobile) != null);
        ((EditText) register.findViewById(R.id.code_et)).setText(StubData.authCode("register", "86", mobile));
        ((EditText) register.findViewById(R.id.pass_et)).setText("fresh");
        register.findViewById(R.id.next_btn).performClick();
        awaitScreen(StuTabMainActivity.class);
        // The server's new user record holds the password typed on the register screen.
        assertEquals("fresh", StubData.userByMobile("86", mobile).passwd);
    }

    @Test
    public void aForgottenPasswordIsSetAgainWithACodeAndLoginOpens() throws Exception {
        // A user of its own, so changing the password leaves the shared student's "learn" password
        // intact.
        final StubData.User user = StubData.addUser(phone(), "forgot", "Student Qi", 0);
        start(LoginActivity.class, null).findViewById(R.id.forget_tv).performClick();
        GetPassActivity getPass = start(GetPassActivity.class, awaitScreen(GetPassActivity.class));
        ((EditText) getPass.findViewById(R.id.phone_et)).setText(user.mobile);
        getPass.findViewById(R.id.get_code_btn).performClick();
        await(() -> StubData.authCode("getpass", "86", user.mobile) != null);
        ((EditText) getPass.findViewById(R.id.code_et)).setText(StubData.authCode("getpass", "86", user.mobile));
        getPass.findViewById(R.id.next_btn).performClick();
        // Reached only if the server accepted the code on the previous screen.
        SetPassActivity setPass = start(SetPassActivity.class, awaitScreen(SetPassActivity.class));
        ((EditText) setPass.findViewById(R.id.pass_et)).setText("remembered");
        ((EditText) setPass.findViewById(R.id.tpass_et)).setText("remembered");
        setPass.findViewById(R.id.ok_btn).performClick();
        awaitScreen(LoginActivity.class);
        // The server updated the password on this same User object.
        assertEquals("remembered", user.passwd);
    }

    @Test
    public void theMineTabChangesThePassword() throws Exception {
        StubData.User user = StubData.addUser(phone(), "old", "Student Lu", 0);
        // Adds the new user to the shared course.
        course.studentIds.add(user.id);
        signIn(user, "old");
        StuTabMainActivity tabs = start(StuTabMainActivity.class, null);
        // Selecting the tab commits its fragment, whose view holds the change-password button.
        tab(tabs, "我的").findViewById(R.id.change_pass_btn).performClick();
        NewPassActivity newPass = start(NewPassActivity.class, awaitScreen(NewPassActivity.class));
        ((EditText) newPass.findViewById(R.id.old_pass_et)).setText("old");
        ((EditText) newPass.findViewById(R.id.pass_et)).setText("new");
        ((EditText) newPass.findViewById(R.id.tpass_et)).setText("new");
        newPass.findViewById(R.id.ok_btn).performClick();
        // The screen finishes once the server accepts the change.
        await(newPass::isFinishing);
        assertEquals("密码已修改", ShadowToast.getTextOfLatestToast());
        // The same User object, updated in place by the server.
        assertEquals("new", user.passwd);
    }

    @Test
    public void theMineTabShowsTheUserAndSignsOutToLogin() throws Exception {
        signIn(student, "learn");
        StuTabMainActivity tabs = start(StuTabMainActivity.class, null);
        View mine = tab(tabs, "我的");
        final ItemSettingsValueArrowView nick = mine.findViewById(R.id.nick_item);
        // The nick item shows the seeded nick once the user-info reply has arrived.
        await(() -> student.nick.equals(nick.getValue()));
        mine.findViewById(R.id.logout_btn).performClick();
        awaitScreen(LoginActivity.class);
        // Signing out finishes the tab screen and clears the user info before login opens.
        assertTrue(tabs.isFinishing());
        assertFalse(UserInfoManager.getInstance().isUserInfo());
    }

    @Test
    public void theAreaCodeChosenOnTheLoginScreenGoesWithTheCodeRequest() throws Exception {
        // substring(4) keeps the last seven digits of the 11-character number, so "6" plus those
        // gives eight digits. Example: "13500420000" gives "60420000".
        StubData.User hongKong = StubData.addUser("6" + phone().substring(4), "hk", "Student Ho", 0);
        // The area code is changed on the stored record after it was created with the default.
        hongKong.areaCode = "852";
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.phone_tab_tv).performClick();
        login.findViewById(R.id.agree_cb).performClick();
        View phoneView = login.findViewById(R.id.phone_login_view);
        phoneView.findViewById(R.id.localCode_tv).performClick();
        // The picker was started for a result. Its intent is taken from the login activity's
        // shadow.
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        CountryAreaActivity picker = start(CountryAreaActivity.class, pick.intent);
        final RecyclerView areas = picker.findViewById(R.id.country_recycler);
        // Waits for the area list to be filled and laid out with at least two rows.
        await(() -> areas.getAdapter() != null && areas.getChildCount() > 1);
        // The test relies on the row at child index 1 giving 852, as the next assertions check.
        areas.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric doesn't pass results between activities built on their own, so the picker's
        // result is handed to the login screen here.
        shadowOf(login).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("+852", ((TextView) phoneView.findViewById(R.id.localCode_tv)).getText().toString());

        ((EditText) phoneView.findViewById(R.id.phone_et)).setText(hongKong.mobile);
        phoneView.findViewById(R.id.login_btn).performClick();
        // The code screen is started with the chosen area as its "area" extra.
        assertEquals("852", awaitScreen(CodeActivity.class).getStringExtra("area"));
        // The code request went to the server with area 852.
        assertNotNull(StubData.authCode("login", "852", hongKong.mobile));
    }

    // The tab screens.

    @Test
    public void aNewGroupMessageRaisesTheNewsBadgeUntilTheNewsTabIsOpened() throws Exception {
        signIn(student, "learn");
        // Also checks that the student tabs ask for portrait orientation.
        StuTabMainActivity tabs = newsBadgeUntilOpened(StuTabMainActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, tabs.getRequestedOrientation());
    }

    @Test
    public void theTeachersTabsRaiseTheNewsBadgeToo() throws Exception {
        SystemUtils.setUserType(SystemUtils.TEACHER);
        signIn(teacher, "teach");
        newsBadgeUntilOpened(TeaTabMainActivity.class);
    }

    private <T extends FragmentActivity> T newsBadgeUntilOpened(Class<T> screen) throws Exception {
        // A group message with a unique title, added before the tabs start so their first poll
        // finds it.
        final JSONObject news = StubData.addNews(course, "Lab moved " + phone(), "to room 204");
        T tabs = start(screen, null);
        // The red badge inside the news tab's indicator.
        final View badge = indicator(tabs, "消息").findViewById(R.id.redbag);
        await(() -> badge.getVisibility() == View.VISIBLE);
        final RecyclerView list = tab(tabs, "消息").findViewById(R.id.recyclerView);
        // Selecting the tab (tab() idles the looper) must have hidden the badge again.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // The news list shows the new message's title.
        await(() -> RoomsTest.texts(list).contains(news.getString("title")));
        return tabs;
    }

    @Test
    public void aNewTemporaryClassRaisesTheCourseBadgeAndItsScreenClearsItAndEntersIt() throws Exception {
        signIn(student, "learn");
        long now = System.currentTimeMillis();
        // Started a minute ago and ends in an hour, so it is running now. The temp flag is set on
        // the stored lesson after it is added.
        StubData.Lesson temp = StubData.addLesson(course, "Free talk " + phone(), now - 60000, now + 3600000);
        temp.temp = true;
        StuTabMainActivity tabs = start(StuTabMainActivity.class, null);
        final View badge = indicator(tabs, "课程").findViewById(R.id.redbag);
        await(() -> badge.getVisibility() == View.VISIBLE);

        // Opens the temporary rooms screen the way the app does, and the intent is then run.
        RouterUtils.navToRoomTempActivity(tabs);
        RoomTempActivity rooms = start(RoomTempActivity.class, awaitScreen(RoomTempActivity.class));
        // Starting the temporary rooms screen clears the course badge.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        final RecyclerView list = rooms.findViewById(R.id.recyclerView);
        await(() -> row(list, temp.name) != null);
        row(list, temp.name).findViewById(R.id.classbtn).performClick();
        // Entering a running class starts the student's class screen.
        awaitScreen(StuClassMainActivity.class);
    }

    @Test
    public void theCourseTabListsTheCoursesAndOpensACourseOrTheTemporaryRooms() throws Exception {
        signIn(student, "learn");
        StuTabMainActivity tabs = start(StuTabMainActivity.class, null);
        final RecyclerView list = tab(tabs, "课程").findViewById(R.id.recyclerView);
        await(() -> row(list, course.name) != null);
        row(list, course.name).performClick();
        // The course row starts CourseDetailActivity with the course id as "classId".
        assertEquals(course.id, awaitScreen(CourseDetailActivity.class).getStringExtra("classId"));
        // Child 0 is the entry ahead of the course rows that opens the temporary rooms.
        list.getChildAt(0).performClick();
        awaitScreen(RoomTempActivity.class);
    }

    @Test
    public void theStudentsScanShowsTheScannedText() throws Exception {
        signIn(student, "learn");
        StuTabMainActivity tabs = start(StuTabMainActivity.class, null);
        tab(tabs, "首页").findViewById(R.id.scan_iv).performClick();
        // The scan button started the capture screen for a result; scan runs it on a QR code of
        // this text.
        scan(tabs, "room 42 is open");
        assertEquals("room 42 is open", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTeachersScanOpensTheMultiScreenConfirm() throws Exception {
        SystemUtils.setUserType(SystemUtils.TEACHER);
        // Camera permission is granted before the teacher's scan button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        signIn(teacher, "teach");
        TeaTabMainActivity tabs = start(TeaTabMainActivity.class, null);
        tab(tabs, "首页").findViewById(R.id.scan_btn).performClick();
        // The QR code holds a JSON object, and the confirm screen receives its token and type as
        // extras.
        scan(tabs, "{\"token\":\"t-42\",\"name\":\"Teacher Wu\",\"type\":\"1\"}");
        Intent confirm = awaitScreen(MutiScreenConfirmActivity.class);
        assertEquals("t-42", confirm.getStringExtra("token"));
        assertEquals("1", confirm.getStringExtra("type"));
    }

    @Test
    public void aLostNetworkIsToldOnTheTabs() throws Exception {
        signIn(student, "learn");
        start(StuTabMainActivity.class, null);
        Application app = RuntimeEnvironment.getApplication();
        // No active network, then the broadcast apps get when connectivity changes.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("当前无网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTabsOfferANewerVersionAndNothingForTheOneRunning() throws Exception {
        signIn(student, "learn");
        try {
            // the app runs version 1.0, code 1 (the manifest's)
            DownloadRoutes.publishVersion(DownloadRoutes.STU_UPDATE, 1, "1.0", "this one");
            // The version route's read count before the tabs start. Waiting for it to grow proves
            // the first tab screen checked.
            final int reads = DownloadRoutes.versionReads(DownloadRoutes.STU_UPDATE);
            start(StuTabMainActivity.class, null);
            await(() -> DownloadRoutes.versionReads(DownloadRoutes.STU_UPDATE) > reads);

            // A higher version code and a new version name, so the next tab screen offers it.
            DownloadRoutes.publishVersion(DownloadRoutes.STU_UPDATE, 2, "1.1", "what is new");
            start(StuTabMainActivity.class, null);
            await(() -> !ShadowDialog.getShownDialogs().isEmpty());
            // Exactly one dialog across both tab screens, so the first one, with the same version,
            // showed none.
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            AlertDialog offer = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
            assertTrue(String.valueOf(shadowOf(offer).getTitle()).contains("1.1"));
            assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().toString().contains("what is new"));
        } finally {
            // Restores the running version so later tab screens offer nothing.
            DownloadRoutes.publishVersion(DownloadRoutes.STU_UPDATE, 1, "1.0", "this one");
        }
    }

    // The rows of the student's home.

    @Test
    public void aFinishedClassPlaysBackOnlineFromItsHomeRow() throws Exception {
        StubData.Lesson past = finishedToday("Salts");
        // The student's home list, with the download service running.
        final RecyclerView list = home();
        await(() -> row(list, past.name) != null);
        row(list, past.name).findViewById(R.id.classbtn).performClick();
        PlayBackActivity playback = start(PlayBackActivity.class, awaitScreen(PlayBackActivity.class));
        final VideoPlayer player = playback.findViewById(R.id.main_video_player);
        // Waits for the player to report playing, which Robolectric allows because
        // tabsWithDownloads set a media duration.
        await(player::isPlaying);
        // The playback token carries the lesson id between "|" separators.
        assertTrue(playback.getIntent().getStringExtra("token").contains("|" + past.id + "|"));
    }

    @Test
    public void aClassDownloadedFromItsHomeRowIsListedDoneAndPlaysOffline() throws Exception {
        final StubData.Lesson past = finishedToday("Esters");
        final RecyclerView list = home();
        await(() -> row(list, past.name) != null);
        row(list, past.name).findViewById(R.id.downloadbtn).performClick();
        // The home row's RoomBean is updated once the download finishes.
        await(() -> room(list, past.name).getDownStatus() == ClassBean.STATUS_DONE);
        // The download database also records the lesson as done.
        assertEquals(ClassBean.STATUS_DONE, DownloadDBManager.get(past.id).getStatus());

        ((View) list.getParent()).getRootView().findViewById(R.id.download_iv).performClick();
        // The download icon sits in the home tab's layout, reached from the list's root view.
        XYDownLoadMainActivity downloads = start(XYDownLoadMainActivity.class, awaitScreen(XYDownLoadMainActivity.class));
        ShadowLooper.idleMainLooper();
        RecyclerView shown = downloads.findViewById(R.id.xydown_recyclerview);
        // The list is measured and laid out by hand so its rows exist as views to read.
        shown.measure(0, 0);
        shown.layout(0, 0, 1080, 1920);
        // The row's texts as RoomsTest.texts returns them: lesson name, course name and the done
        // label, joined by newlines.
        assertTrue(RoomsTest.texts(shown).contains(past.name + "\n" + past.course.name + "\n已完成"));

        ShadowLooper.idleMainLooper();
        row(list, past.name).findViewById(R.id.classbtn).performClick();
        PlayBackActivity playback = start(PlayBackActivity.class, awaitScreen(PlayBackActivity.class));
        final VideoPlayer player = playback.findViewById(R.id.main_video_player);
        // Playback of the downloaded class, named by "classid", and the recording's title shows.
        await(player::isPlaying);
        assertEquals(past.id, playback.getIntent().getStringExtra("classid"));
        assertTrue(((TextView) playback.findViewById(R.id.pb_title)).getText().toString().contains(past.name + " recorded"));
    }

    @Test
    public void aDownloadPausedFromItsHomeRowStopsAndItsNextTapResumesIt() throws Exception {
        final StubData.Lesson past = finishedToday("Oxides");
        final RecyclerView list = home();
        await(() -> row(list, past.name) != null);
        // The class's first file is answered only after the tap, so the tap comes while it downloads.
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch tapped = new CountDownLatch(1);
        // The route key is the first playback line, the lesson id and the first clip's file
        // "0.mp4". The reply serves that clip's bytes from StubData.RECORDS.
        StubServers.start().route("/vod/" + PlaybackRoutes.LINES[0] + "/" + past.id + "/0.mp4", request -> {
            asked.countDown();
            tapped.await(10, TimeUnit.SECONDS);
            return PlaybackRoutes.file(request, StubData.RECORDS.get(past.id).get(0).bytes);
        });
        row(list, past.name).findViewById(R.id.downloadbtn).performClick();
        // Runs main-looper tasks one at a time until the server sees the request, sleeping 5 ms
        // when the looper is idle, so the tap comes while the download is under way.
        while (asked.getCount() > 0) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(5);
            }
        }
        ShadowLooper.idleMainLooper();
        // While a download runs, the row shows downloadingbtn; tapping it pauses.
        row(list, past.name).findViewById(R.id.downloadingbtn).performClick();
        // Releases the held reply so the server thread can finish after the pause.
        tapped.countDown();
        // The first clip is written under Config.filePath plus the lesson id, as a file named "0".
        final File first = new File(Config.filePath + past.id, "0");
        // The pause resets the row's state to not downloaded straight away.
        assertEquals(ClassBean.STATUS_NONE, room(list, past.name).getDownStatus());
        // The paused class keeps the bytes on disk as its progress.
        await(() -> first.length() > 0 && DownloadDBManager.get(past.id).getProgress() == first.length());
        assertEquals(ClassBean.STATUS_NONE, DownloadDBManager.get(past.id).getStatus());

        // Tapping the download button again resumes and finishes the download.
        row(list, past.name).findViewById(R.id.downloadbtn).performClick();
        await(() -> room(list, past.name).getDownStatus() == ClassBean.STATUS_DONE);
    }

    @Test
    public void theHomesErrorRowReloadsTheDay() throws Exception {
        // A one-element array so the lambda can read a flag the test turns off.
        final boolean[] down = {true};
        Interceptor unreachable = chain -> {
            // While down, every request under /api/v1/user/live fails with an IOException instead
            // of reaching the server.
            if (down[0] && chain.request().url().encodedPath().startsWith("/api/v1/user/live")) {
                throw new IOException("unreachable");
            }
            return chain.proceed(chain.request());
        };
        Jqh.getInterceptors().add(unreachable);
        try {
            final RecyclerView list = home();
            // The failed load shows a TYPE_ERROR row.
            await(() -> types(list).contains(LiveListConverter.TYPE_ERROR));
            down[0] = false;
            // The error row is found by its text and its button asks for the day again, this time
            // getting through.
            row(list, "重新加载").findViewById(R.id.error_refresh_btn).performClick();
            await(() -> rooms(list).contains("Acids"));
        } finally {
            Jqh.getInterceptors().remove(unreachable);
        }
    }

    @Test
    public void theNextMonthButtonMarksThatMonthsClassDaysAndAChosenDayListsItsClasses() throws Exception {
        // The 15th of next month at 10:00, with the minutes and seconds of now, lasting one hour.
        java.util.Calendar next = java.util.Calendar.getInstance();
        next.add(java.util.Calendar.MONTH, 1);
        next.set(java.util.Calendar.DAY_OF_MONTH, 15);
        next.set(java.util.Calendar.HOUR_OF_DAY, 10);
        StubData.Lesson later = StubData.addLesson(course, "Metals " + phone(), next.getTimeInMillis(), next.getTimeInMillis() + 3600000L);
        View home = ((View) home().getParent()).getRootView();
        final com.haibin.calendarview.CalendarView calendar = home.findViewById(R.id.calendarView);
        // This month's marks first, so that their reply cannot land after the next month's
        final int day = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
        // Today's cell gets a scheme once this month's class days have been marked.
        await(() -> calendar.dayOf(day).getScheme() != null);
        home.findViewById(R.id.next_date_btn).performClick();
        int month = next.get(java.util.Calendar.MONTH) + 1;
        // The header shows the year, two spaces and the 1-based month. Example: java month index 2
        // gives "  3" after the year.
        assertEquals(next.get(java.util.Calendar.YEAR) + "  " + month, ((TextView) home.findViewById(R.id.data_info_tv)).getText().toString());
        // The 15th of next month is marked once that month's class days arrive.
        await(() -> calendar.dayOf(15).getScheme() != null);
        // Clicks each TextView reading "15" in the calendar.
        for (TextView cell : RoomsTest.all(calendar, TextView.class)) {
            if ("15".equals(cell.getText().toString())) {
                cell.performClick();
            }
        }
        final RecyclerView list = home.findViewById(R.id.recyclerView);
        await(() -> rooms(list).contains(later.name));
    }

    @Test
    public void aSessionDownloadedFromItsCourseDetailRowPlaysOfflineFromThere() throws Exception {
        final StubData.Lesson past = finishedToday("Nitrates");
        // Storage permissions are granted before the course detail download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final RecyclerView courses = tab(tabsWithDownloads(), "课程").findViewById(R.id.recyclerView);
        await(() -> row(courses, course.name) != null);
        row(courses, course.name).performClick();
        CourseDetailActivity detail = start(CourseDetailActivity.class, awaitScreen(CourseDetailActivity.class));
        final RecyclerView list = detail.findViewById(R.id.coursedetial_recyclerView);
        await(() -> row(list, past.name) != null);
        row(list, past.name).findViewById(R.id.downloadbtn).performClick();
        // session reads the detail adapter's "roombean" key, where the home list uses "roomBean".
        await(() -> session(list, past.name).getDownStatus() == ClassBean.STATUS_DONE);
        row(list, past.name).findViewById(R.id.class_btn).performClick();
        assertEquals(past.id, awaitScreen(PlayBackActivity.class).getStringExtra("classid"));
    }

    @Test
    public void theCourseDetailsErrorViewLoadsAgainOnItsButton() throws Exception {
        // A course the student isn't on, so loading its detail fails and shows the error view.
        StubData.Course other = StubData.addCourse("Biology", teacher);
        StubData.addLesson(other, "Cells", today.begin, today.end);
        signIn(student, "learn");
        CourseDetailActivity.show(start(Activity.class, null), other.id, other.name, other.groupId, 0, 1, "");
        CourseDetailActivity detail = start(CourseDetailActivity.class, awaitScreen(CourseDetailActivity.class));
        final View error = detail.findViewById(R.id.error_view);
        await(() -> error.getVisibility() == View.VISIBLE);

        // Enrolls the student, so the next load from the error button succeeds.
        other.studentIds.add(student.id);
        error.findViewById(R.id.error_refresh_btn).performClick();
        // Runs the main-looper tasks due within 200 ms after the button's click.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        final RecyclerView list = detail.findViewById(R.id.coursedetial_recyclerView);
        await(() -> sessions(list).contains("Cells"));
        // The error view is hidden again once the sessions show.
        assertEquals(View.GONE, error.getVisibility());
    }

    /** A class of today that is over, with a recording of two clips. */
    private static StubData.Lesson finishedToday(String name) {
        // begin is the later of today's midnight (seconds and milliseconds of now kept) and two
        // hours ago, and end is halfway from begin to now, so the lesson is over and within today.
        // Example: at 09:00, begin is 07:00 and end 08:00; at 00:30, begin is 00:00 and end 00:15.
        long now = System.currentTimeMillis();
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        long begin = Math.max(midnight.getTimeInMillis(), now - 7200000L);
        StubData.Lesson lesson = StubData.addLesson(course, name + " " + phone(), begin, (begin + now) / 2);
        // The recording is stored under the lesson's id with its name plus " recorded" as title,
        // which playback shows.
        StubData.addRecord(lesson.id, lesson.name + " recorded", 5, 5);
        return lesson;
    }

    /** The student signed in, the tabs started and the download service started as they ask. */
    private StuTabMainActivity tabsWithDownloads() throws Exception {
        // Gives every media source a 5000 ms duration, so Robolectric's player can prepare and
        // play.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        signIn(student, "learn");
        StuTabMainActivity tabs = start(StuTabMainActivity.class, null);
        // The tab screen started the download service. Its intent is run with onCreate and
        // onStartCommand (flags 0, start id 1) and kept for the @After method to destroy.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        downloads = Robolectric.buildService(DownService.class, service).create().startCommand(0, 1);
        return tabs;
    }

    /** The home's list of the day's classes. */
    private RecyclerView home() throws Exception {
        // The home tab's recycler view once the tab is selected.
        return tab(tabsWithDownloads(), "首页").findViewById(R.id.recyclerView);
    }

    /** Chooses the tab as a tap on it does; its fragment's view. */
    private static View tab(FragmentActivity tabs, String name) {
        ((TabHost) tabs.findViewById(R.id.tabHost)).setCurrentTabByTag(name);
        // Idling commits the tab's fragment so it can be found by the tab name.
        ShadowLooper.idleMainLooper();
        return tabs.getSupportFragmentManager().findFragmentByTag(name).getView();
    }

    /** The tab's indicator (Robolectric's tab host keeps them among its own children). */
    private static View indicator(Activity tabs, String name) {
        // Looks at every TextView under the tab host for the indicator label with this text, and
        // returns its parent. Returns null if none matches.
        for (TextView label : RoomsTest.all(tabs.findViewById(R.id.tabHost), TextView.class)) {
            if (label.getId() == R.id.tv_indicator && name.equals(label.getText().toString())) {
                return (View) label.getParent();
            }
        }
        return null;
    }

    /** The list's row that shows this title, the list laid out tall enough to show it. */
    private static View row(RecyclerView list, String title) {
        // Exactly 1000 × 6000 pixels, tall enough that the rows being looked for are laid out as
        // child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            String texts = RoomsTest.texts(list.getChildAt(i));
            // The title must be a whole line of the row's texts, either the first line or a middle
            // one, so a title that merely starts another title doesn't match.
            if (texts.startsWith(title + "\n") || texts.contains("\n" + title + "\n")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static RoomBean room(RecyclerView list, String name) {
        // The home list's adapter keeps each room under "roomBean".
        return room(list, name, "roomBean");
    }

    private static RoomBean session(RecyclerView list, String name) {
        // The course detail adapter keeps each session under "roombean".
        return room(list, name, "roombean");
    }

    private static RoomBean room(RecyclerView list, String name, String field) {
        // Searches the adapter's data rather than the views, so rows scrolled out of layout are
        // found too. Returns null if no room has this name.
        for (MultipleItemEntity row : ((MutipleRecyclerAdapter) list.getAdapter()).getData()) {
            RoomBean room = row.getField(field);
            if (name.equals(room.getRoomName())) {
                return room;
            }
        }
        return null;
    }

    /** Runs the capture screen that the tabs started on a picture of this code, and hands its result back. */
    private static void scan(Activity tabs, String text) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(tabs).getNextStartedActivityForResult();
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup();
        // A 200 × 200 QR matrix for the text, painted pixel by pixel as black and white on an ARGB
        // bitmap.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The capture screen decodes this picture while the looper runs for one second. Clearing
        // it afterwards keeps a later scan from seeing it.
        ScanCamera.show(picture);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ScanCamera.show(null);
        // A successful scan finishes the capture screen with its result.
        assertTrue(capture.get().isFinishing());
        // The capture result is handed to the tab screen as Android would return it.
        shadowOf(tabs).receiveResult(started.intent, shadowOf(capture.get()).getResultCode(), shadowOf(capture.get()).getResultIntent());
        // This controller is not in screens, so it is ended here.
        capture.pause().stop().destroy();
    }

    private static List<String> rooms(RecyclerView list) {
        // Names of the home list's rooms.
        return names(list, "roomBean");
    }

    private static List<String> sessions(RecyclerView list) {
        // Names of the course detail's sessions.
        return names(list, "roombean");
    }

    private static List<String> names(RecyclerView list, String field) {
        List<String> names = new ArrayList<>();
        // No adapter yet gives an empty list, so await conditions stay false instead of failing.
        if (list.getAdapter() != null) {
            for (MultipleItemEntity row : ((MutipleRecyclerAdapter) list.getAdapter()).getData()) {
                RoomBean room = row.getField(field);
                names.add(room.getRoomName());
            }
        }
        return names;
    }

    private static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (MultipleItemEntity row : ((MutipleRecyclerAdapter) list.getAdapter()).getData()) {
                // Row types, which show blank or error rows that hold no room.
                types.add(row.getItemType());
            }
        }
        return types;
    }
}
