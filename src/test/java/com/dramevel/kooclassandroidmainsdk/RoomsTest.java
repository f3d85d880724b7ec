package com.dramevel.kooclassandroidmainsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dramevel.kooclassandroidcommonmodule.app.Jqh;
import com.dramevel.kooclassandroidcommonmodule.net.RestClient;
import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.utils.SystemUtils;
import com.dramevel.kooclassandroidmediamodule.RtcVideoPlayer;
import com.dramevel.kooclassandroidwhiteboardview.doodle.core.DoodleView;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.BaseLineInfo;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.WhiteBoardView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubData;
import stubserver.StubServers;

/**
 * The rooms as Android starts them, every stand-in on loopback: a class's teacher and student
 * enter it and work together.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until MyApplication joins
public class RoomsTest {

    private StubData.User teacher;
    private StubData.User student;
    private StubData.Lesson lesson;

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    @Before
    public void aClassOfTwo() {
        Application app = RuntimeEnvironment.getApplication();
        RestClient.init(app); // until MyApplication joins
        XYPreference.init(app); // until MyApplication joins
        Jqh.init(app).withApiHost(Api.USER_HOST).configure(); // until MyApplication joins
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String phone = String.valueOf(System.nanoTime() % 100000000);
        teacher = StubData.addUser("136" + phone, "t", "Teacher Li", 1);
        student = StubData.addUser("137" + phone, "s", "Student Wang", 0);
        lesson = StubData.addLesson(StubData.addCourse("Physics", teacher, student), "Optics",
                System.currentTimeMillis() - 60000, System.currentTimeMillis() + 3600000);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    static <T> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    static String texts(View view) {
        StringBuilder text = new StringBuilder();
        for (TextView textView : all(view, TextView.class)) {
            text.append(textView.getText()).append('\n');
        }
        return text.toString();
    }

    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The room screen a user reaches with the class's token, as the room launcher starts it. */
    <T extends Activity> T enter(StubData.User user, Class<T> screen) throws Exception {
        SystemUtils.setUserType(user.userType);
        StubData.Token token = StubData.issueToken(user, lesson, user.userType);
        KooClassParams params = new KooClassParams();
        params.params = token.token;
        params.userId = user.id;
        params.userName = user.nick;
        params.title = lesson.name;
        params.channelId = lesson.id;
        params.classId = lesson.id;
        Activity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        if (screen == TeaClassMainActivity.class) {
            KooClassUtils.startTeaClass(home, params);
        } else if (screen == StuClassMainActivity.class) {
            KooClassUtils.startKooClass(home, params);
        } else if (screen == TeaBigLiveMainActivity.class) {
            KooClassUtils.startBigClass(home, params);
        } else {
            KooClassUtils.startStuBigClass(home, params);
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T room = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return room;
    }

    static Set<String> tiles(Activity room) {
        Set<String> uids = new HashSet<>();
        for (RtcVideoPlayer tile : all(room.findViewById(R.id.main_root_view), RtcVideoPlayer.class)) {
            uids.add(tile.getUid());
        }
        return uids;
    }

    static RtcVideoPlayer tile(Activity room, String uid) {
        for (RtcVideoPlayer tile : all(room.findViewById(R.id.main_root_view), RtcVideoPlayer.class)) {
            if (uid.equals(tile.getUid())) {
                return tile;
            }
        }
        return null;
    }

    private Activity[] bothInTheSmallClass() throws Exception {
        final StuClassMainActivity stu = enter(student, StuClassMainActivity.class);
        final TeaClassMainActivity tea = enter(teacher, TeaClassMainActivity.class);
        final Set<String> both = new HashSet<>();
        both.add(student.id);
        both.add(teacher.id);
        await(() -> tiles(stu).equals(both) && tiles(tea).equals(both));
        return new Activity[]{stu, tea};
    }

    @Test
    public void aStudentAndATeacherInOneSmallClassEachSeeTheOthersTile() throws Exception {
        bothInTheSmallClass();
    }

    @Test
    public void theTeachersMuteOfTheStudentReachesTheStudent() throws Exception {
        Activity[] rooms = bothInTheSmallClass();
        final Activity stu = rooms[0];
        Activity tea = rooms[1];
        await(() -> tile(stu, student.id).isOpenMic());
        tap(tile(tea, student.id));
        View panel = tea.findViewById(R.id.userset_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.userset_mic_btn).performClick();
        await(() -> !tile(stu, student.id).isOpenMic());
        assertTrue(tile(stu, student.id).isOpenCamera());
    }

    @Test
    public void aChatLineFromTheStudentShowsOnTheTeachersScreen() throws Exception {
        Activity[] rooms = bothInTheSmallClass();
        Activity stu = rooms[0];
        Activity tea = rooms[1];
        final List<String> shown = new ArrayList<>();
        ((ViewGroup) tea.findViewById(R.id.barrageView)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(((TextView) child).getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        stu.findViewById(R.id.chat_btn).performClick();
        View input = stu.findViewById(R.id.chatEdit_viwe);
        ((EditText) input.findViewById(R.id.input_edit_et)).setText("why is the sky blue");
        input.findViewById(R.id.input_send_btn).performClick();
        await(() -> shown.contains("Student Wang：why is the sky blue"));
    }

    static List<BaseLineInfo> page(Activity room) {
        List<WhiteBoardView> boards = all(room.findViewById(R.id.kooClassBoardSDKView), WhiteBoardView.class);
        return boards.isEmpty() ? null : boards.get(0).getDoodleData().get("0000", "0001");
    }

    @Test
    public void aTeachersStrokeOnTheBoardShowsOnTheStudentsBoard() throws Exception {
        Activity[] rooms = bothInTheSmallClass();
        final Activity stu = rooms[0];
        final Activity tea = rooms[1];
        await(() -> page(tea) != null && page(stu) != null);
        View board = tea.findViewById(R.id.kooClassBoardSDKView);
        String pen = tea.getString(com.dramevel.kooclassandroidboardsdk.R.string.board_pen);
        for (TextView button : all(board, TextView.class)) {
            if (pen.equals(button.getText().toString())) {
                button.performClick();
            }
        }
        DoodleView surface = all(board, DoodleView.class).get(0);
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10, 10}, {MotionEvent.ACTION_MOVE, 40, 30}, {MotionEvent.ACTION_UP, 60, 50}};
        for (int[] m : moves) {
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], m[1], m[2], 0));
        }
        assertEquals(1, page(tea).size());
        await(() -> page(stu).size() == 1);
        assertEquals(page(tea).get(0).getId(), page(stu).get(0).getId());
        assertEquals(page(tea).get(0).getPoints(), page(stu).get(0).getPoints());
    }

    @Test
    public void aBigClassStudentSeesTheTeachersStreamPlayer() throws Exception {
        if (StubData.MEDIA_LINES.isEmpty()) {
            StubData.addMediaLine("1", "线路一", "rtmp://127.0.0.1:1935/live/", "rtmp://127.0.0.1:1935/live/", true);
        }
        final List<Object> opened = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            opened.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo(0, 0);
        });
        lesson.liveType = 1;
        final StuBigLiveMainActivity stu = enter(student, StuBigLiveMainActivity.class);
        final TeaBigLiveMainActivity tea = enter(teacher, TeaBigLiveMainActivity.class);
        final View player = stu.findViewById(R.id.liveplayerView);
        await(() -> StubData.roomServer.userCount(lesson.id) == 2);
        tea.findViewById(R.id.topbar_manager_btn).performClick();
        tea.findViewById(R.id.manager_camera_btn).performClick();
        await(() -> texts(player).contains("Teacher Li") && !opened.isEmpty());
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(1, opened.size());
    }

    @Test
    public void aKickedStudentLeavesTheRoomWithTheMessage() throws Exception {
        Activity[] rooms = bothInTheSmallClass();
        final Activity stu = rooms[0];
        Activity tea = rooms[1];
        tap(tile(tea, student.id));
        tea.findViewById(R.id.userset_view).findViewById(R.id.userset_kick_btn).performClick();
        await(stu::isFinishing);
        assertTrue(ShadowToast.showedToast("您被请出房间"));
        assertFalse(tea.isFinishing());
    }
}
