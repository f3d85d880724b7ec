package com.dramevel.kooclassandroidmainsdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dramevel.kooclassandroidmainsdk.utils.TokenParse;
import com.dramevel.kooclassandroidmainsdk.utils.json.ResponseParse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubData;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ApiUtilsTest {

    private static StubData.User student;
    private static StubData.Course course;
    private static StubData.Lesson lesson;
    private static StubData.Lesson otherLesson;

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
        student = StubData.addUser(phone(), "secret", "Student", 0);
        StubData.User teacher = StubData.addUser(phone(), "secret", "Teacher", 1);
        course = StubData.addCourse("Maths", teacher, student);
        long now = System.currentTimeMillis();
        lesson = StubData.addLesson(course, "Lesson one", now - 600000, now + 3000000);
        otherLesson = StubData.addLesson(StubData.addCourse("Other", teacher), "Not hers", now, now + 3600000);
    }

    static String phone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    @Before
    public void configure() {
        Application app = RuntimeEnvironment.getApplication();
        UserInfoManager.getInstance().clean();
    }

    /** Collects one call's outcome: "ok" plus the value, or "error <code> <msg>". */
    static class Outcome implements ApiUtils.ApiUtilsListener {
        final List<Object> results = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess(Object data) {
            results.add(data);
        }

        @Override
        public void onError(int code, String msg) {
            results.add("error " + code + " " + msg);
        }

        Object await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (results.isEmpty() && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertFalse("no reply", results.isEmpty());
            return results.remove(0);
        }
    }

    static Object login(String mobile, Object... secret) throws InterruptedException {
        Outcome outcome = new Outcome();
        Object[] form = new Object[4 + secret.length];
        form[0] = "area_code";
        form[1] = "86";
        form[2] = "mobile";
        form[3] = mobile;
        System.arraycopy(secret, 0, form, 4, secret.length);
        ApiUtils.postForm(Api.LOGIN, outcome, form);
        return outcome.await();
    }

    @Test
    public void passwordLoginKeepsASessionThatAutoLoginKnows() throws Exception {
        assertEquals(0, ResponseParse.getCode((String) login(student.mobile, "passwd", "secret")));
        Outcome auto = new Outcome();
        ApiUtils.autoLogin(RuntimeEnvironment.getApplication(), auto);
        auto.await();
        assertTrue(UserInfoManager.getInstance().isUserInfo());
        assertEquals(student.id, UserInfoManager.getInstance().getUserInfo().getId());
    }

    @Test
    public void aWrongPasswordOrALostSessionIsRefusedWithTheServersMessage() throws Exception {
        assertEquals("error 1001 账号或密码错误", login(student.mobile, "passwd", "wrong"));
        Outcome auto = new Outcome();
        ApiUtils.autoLogin(RuntimeEnvironment.getApplication(), auto);
        assertTrue(((String) auto.await()).startsWith("error 1004"));
        assertFalse(UserInfoManager.getInstance().isUserInfo());
    }

    @Test
    public void codeLoginTakesOnlyTheCodeTheServerSent() throws Exception {
        Outcome sent = new Outcome();
        ApiUtils.reqCode(Api.LOGIN_AUTH_CODE, "86", student.mobile, sent);
        assertEquals(0, ResponseParse.getCode((String) sent.await()));
        String code = StubData.authCode("login", "86", student.mobile);
        assertEquals("error 1002 验证码错误", login(student.mobile, "auth_code", code.equals("000000") ? "111111" : "000000"));
        assertEquals(0, ResponseParse.getCode((String) login(student.mobile, "auth_code", code)));
    }

    @Test
    public void theRoomTokenNamesTheUserTheGroupAndTheLesson() throws Exception {
        login(student.mobile, "passwd", "secret");
        Outcome outcome = new Outcome();
        ApiUtils.requeryToken(lesson.id, course.id, course.groupId, 0, outcome);
        String token = (String) outcome.await();
        assertEquals(student.id, TokenParse.getValueByToken(token, TokenParse.KEY_USERID));
        assertEquals(course.groupId, TokenParse.getValueByToken(token, 4));
        assertEquals(lesson.id, TokenParse.getValueByToken(token, TokenParse.KEY_LIVEID));
        assertTrue(StubData.TOKENS.containsKey(token));

        Outcome refused = new Outcome();
        ApiUtils.requeryToken(otherLesson.id, otherLesson.course.id, otherLesson.course.groupId, 0, refused);
        assertEquals("error 403 没有权限进入教室", refused.await());
    }
}
