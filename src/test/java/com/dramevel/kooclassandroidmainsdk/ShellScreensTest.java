package com.dramevel.kooclassandroidmainsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.dramevel.kooclassandroidcommonmodule.recycler.MutipleRecyclerAdapter;
import com.dramevel.kooclassandroidmainsdk.activity.code.CodeActivity;
import com.dramevel.kooclassandroidmainsdk.activity.login.LoginActivity;
import com.dramevel.kooclassandroidmainsdk.bean.RoomBean;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.data.ApiUtils;
import com.dramevel.kooclassandroidmainsdk.data.UserInfoManager;
import com.dramevel.kooclassandroidmainsdk.fragment.Home.HomeStuTabFragment;
import com.dramevel.kooclassandroidmainsdk.fragment.Home.LiveListConverter;
import com.dramevel.kooclassandroidmainsdk.fragment.course.detial.CourseDetailActivity;
import com.dramevel.kooclassandroidmainsdk.utils.SystemUtils;
import com.haibin.calendarview.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubData;
import stubserver.StubServers;

/**
 * The shell's screens as Android starts them (the manifest's MyApplication), against the
 * stand-in server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

    private static StubData.User student;
    private static StubData.User teacher;
    private static StubData.Course course;
    private static StubData.Lesson today;

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
        teacher = StubData.addUser(phone(), "teach", "Teacher Wu", 1);
        student = StubData.addUser(phone(), "learn", "Student Xu", 0);
        course = StubData.addCourse("Chemistry", teacher, student);
        java.util.Calendar noon = java.util.Calendar.getInstance();
        noon.set(java.util.Calendar.HOUR_OF_DAY, 12);
        noon.set(java.util.Calendar.MINUTE, 0);
        today = StubData.addLesson(course, "Acids", noon.getTimeInMillis(), noon.getTimeInMillis() + 3600000L);
    }

    private static String phone() {
        return "135" + String.format("%08d", (int) (Math.random() * 100000000));
    }

    @Before
    public void signedOut() {
        UserInfoManager.getInstance().clean();
        SystemUtils.setUserType(SystemUtils.STUDENT);
    }

    @After
    public void studentApp() {
        SystemUtils.setUserType(SystemUtils.STUDENT);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    private static Intent awaitStarted() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void signIn(StubData.User user, String passwd) throws Exception {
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

    private static LoginActivity loginWith(String mobile, String passwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_et)).setText(mobile);
        ((EditText) login.findViewById(R.id.pass_et)).setText(passwd);
        login.findViewById(R.id.agree_cb).performClick();
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void aStudentLogsInWithPasswordAndReachesTheStudentTabs() throws Exception {
        loginWith(student.mobile, "learn");
        assertEquals(StuTabMainActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void aTeacherReachesTheTeacherTabs() throws Exception {
        SystemUtils.setUserType(SystemUtils.TEACHER);
        loginWith(teacher.mobile, "teach");
        assertEquals(TeaTabMainActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordStaysOnLoginWithTheServersMessage() throws Exception {
        LoginActivity login = loginWith(student.mobile, "nope");
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void phoneLoginAsksForACodeAndTheRightCodeLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.phone_tab_tv).performClick();
        login.findViewById(R.id.agree_cb).performClick();
        View phoneView = login.findViewById(R.id.phone_login_view);
        ((EditText) phoneView.findViewById(R.id.phone_et)).setText(student.mobile);
        phoneView.findViewById(R.id.login_btn).performClick();
        Intent codeScreen = awaitStarted();
        assertEquals(CodeActivity.class.getName(), codeScreen.getComponent().getClassName());

        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, codeScreen).setup().get();
        ((EditText) code.findViewById(R.id.code_et)).setText(StubData.authCode("login", "86", student.mobile));
        code.findViewById(R.id.login_btn).performClick();
        assertEquals(StuTabMainActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void theSplashWithALiveSessionSkipsLoginAndWithoutOneShowsIt() throws Exception {
        signIn(student, "learn");
        Robolectric.buildActivity(StartuPageActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(StuTabMainActivity.class.getName(), awaitStarted().getComponent().getClassName());

        UserInfoManager.getInstance().clean();
        Robolectric.buildActivity(StartuPageActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void aScreenThatFindsItsSessionGoneSignsOutToLogin() throws Exception {
        signIn(student, "learn");
        StubData.SESSIONS.values().removeIf(student.id::equals);
        Robolectric.buildActivity(StuTabMainActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void theStudentHomeShowsTheDaysClassesAndABlankRowForAnEmptyDay() throws Exception {
        signIn(student, "learn");
        StuTabMainActivity tabs = Robolectric.buildActivity(StuTabMainActivity.class).setup().get();
        final HomeStuTabFragment home = (HomeStuTabFragment) tabs.getSupportFragmentManager().findFragmentByTag("首页");
        final RecyclerView list = home.getView().findViewById(R.id.recyclerView);
        await(() -> rooms(list).contains("Acids"));

        java.util.Calendar now = java.util.Calendar.getInstance();
        Calendar other = new Calendar();
        other.setYear(now.get(java.util.Calendar.YEAR));
        other.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        other.setDay(now.get(java.util.Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        home.onCalendarSelect(other, true);
        await(() -> types(list).contains(LiveListConverter.TYPE_BLANK));
        assertFalse(rooms(list).contains("Acids"));
    }

    @Test
    public void theCourseDetailListsTheSessionsAndRefreshes() throws Exception {
        signIn(student, "learn");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class);
        intent.putExtra("classId", course.id);
        intent.putExtra("className", course.name);
        intent.putExtra("groupId", course.groupId);
        intent.putExtra("end", 0);
        intent.putExtra("total", 1);
        intent.putExtra("cover", "");
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        final RecyclerView list = detail.findViewById(R.id.coursedetial_recyclerView);
        await(() -> sessions(list).contains("Acids"));

        StubData.addLesson(course, "Bases", today.begin + 86400000L, today.end + 86400000L);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) detail.findViewById(R.id.coursedetial_smartRefreshLayout)).autoRefresh();
        await(() -> sessions(list).contains("Bases"));
        assertNotNull(detail.findViewById(R.id.coursedetail_title));
    }

    private static List<String> rooms(RecyclerView list) {
        return names(list, "roomBean");
    }

    private static List<String> sessions(RecyclerView list) {
        return names(list, "roombean");
    }

    private static List<String> names(RecyclerView list, String field) {
        List<String> names = new ArrayList<>();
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
                types.add(row.getItemType());
            }
        }
        return types;
    }
}
