/*
 * Integration tests of the main SDK's rooms under Robolectric, with StubServers answering on
 * loopback. Each test adds fresh users and a lesson to StubData, signs users in, and enters rooms
 * by tapping the class row on the home tab, so the real intents and screens run. Screens built
 * through start are kept in screens and ended in leave, or earlier through close. The static
 * helpers do several jobs: they find views by type in a tree, read boards, tiles, played streams
 * and chat output, and make await poll a condition while running the main looper.
 * DualTeacherRoomsTest reuses these helpers through its own instance of this class.
 */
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
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooandroidplayskd.player.LivingVideoPlayer;
import com.dramevel.kooclassandroidboardsdk.TeaClassBoardSDKView;
import com.dramevel.kooclassandroidclassproto.CallbackRecorder;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.CameraLiveActivity;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.MutiScreenConfirmActivity;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.MutiRoomServer;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.MutiScreenSelectActivity;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.ParamsData;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.WhiteBorderLiveActivity;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.chat.ChatLiveActivity;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.ConnectResultEvent;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.event.SourceHostUserOutNotifyEvent;
import com.dramevel.kooclassandroidmainsdk.router.RouterUtils;
import com.dramevel.kooclassandroidmainsdk.user.UserBean;
import com.dramevel.kooclassandroidmainsdk.utils.SystemUtils;
import com.dramevel.kooclassandroidmainsdk.utils.json.JsonUtils;
import com.dramevel.kooclassandroidmainsdk.view.UserSetView;
import com.dramevel.kooclassandroidmainsdk.view.room.userlist.UserListView;
import com.dramevel.kooclassandroidmediamodule.BigRtcVideoPlayer;
import com.dramevel.kooclassandroidmediamodule.RtcVideoPlayer;
import com.dramevel.kooclassandroidmediamodule.utils.dimen.DimenUtil;
import com.dramevel.kooclassandroidwhiteboardview.doodle.core.DoodleView;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.BaseLineInfo;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.WhiteBoardView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
@Config(qualifiers = "w720dp-h405dp-land")
public class RoomsTest {

    /**
     * Package-private, so DualTeacherRoomsTest can read the users and swap lesson.
     */
    StubData.User teacher;
    StubData.User student;
    StubData.User classmate;
    StubData.Lesson lesson;
    /**
     * Holds the controllers of the screens started through start, in start order; leave ends them
     * all and close ends one early.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        // Runs once per class, and every test in it uses the same servers.
        StubServers.start();
    }

    @Before
    public void aClassOfTwo() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so rooms open microphone and camera without asking; one test denies
        // them again to follow the request path.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // For example, nanoTime 123456789012345 gives 89012345 and a teacher phone of 13689012345;
        // the suffix changes from test to test, and a remainder with leading zeros gives a shorter
        // string.
        String phone = String.valueOf(System.nanoTime() % 100000000);
        // Type 1 marks the teacher: enter opens the teacher's tabs screen for it and the student's
        // for any other type.
        teacher = StubData.addUser("136" + phone, "t", "Teacher Li", 1);
        student = StubData.addUser("137" + phone, "s", "Student Wang", 0);
        classmate = StubData.addUser("138" + phone, "c", "Student Zhao", 0);
        // The lesson began a minute ago (60000 ms) and ends in an hour (3600000 ms), so it is in
        // session when the tests enter.
        lesson = StubData.addLesson(StubData.addCourse("Physics", teacher, student, classmate), "Optics " + phone,
                System.currentTimeMillis() - 60000, System.currentTimeMillis() + 3600000);
    }

    /**
     * Every screen a test started ends as Android would end it (its connections close), and what
     * they posted to the main thread is delivered before the next test resets the looper.
     */
    @After
    public void leave() throws Exception {
        for (ActivityController<?> screen : screens) {
            // Runs the lifecycle in Android's order, so each room's own teardown closes its
            // connections.
            screen.pause().stop().destroy();
        }
        // The pause lets background threads post their last callbacks before the main looper is
        // drained.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    /** A room the user closed ends as Android ends it. */
    void close(Activity room) {
        // Iterates over a copy because matching controllers are removed inside the loop; screens
        // are matched by identity.
        for (ActivityController<?> screen : new ArrayList<>(screens)) {
            if (screen.get() == room) {
                screen.pause().stop().destroy();
                screens.remove(screen);
            }
        }
    }

    /** Builds a screen as Android starts it, for this test's end. */
    <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start, resume and visible; recording the
        // controller lets leave end it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Polls for up to 15 s. Each round runs 20 ms of main-looper time and sleeps 20 ms of real
        // time, so server and socket threads move on. A condition that already holds returns
        // before the looper runs, and an exception from the condition ends the wait.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * Searches depth-first with the parent before its children and includes the view itself; for a
     * plain View the loop stops at its first check.
     */
    public static <T> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /**
     * Joins every TextView's text, EditTexts included, each followed by a newline; callers test
     * the result with contains, so a match may sit inside a longer text.
     */
    static String texts(View view) {
        StringBuilder text = new StringBuilder();
        for (TextView textView : all(view, TextView.class)) {
            text.append(textView.getText()).append('\n');
        }
        return text.toString();
    }

    /** Picks the board's pen and draws one stroke with it. */
    public static void drawWithPen(View board) {
        // Finds the pen button by its label from the board SDK's resources and clicks every
        // TextView with that label.
        String pen = board.getContext().getString(com.dramevel.kooclassandroidboardsdk.R.string.board_pen);
        for (TextView button : all(board, TextView.class)) {
            if (pen.equals(button.getText().toString())) {
                button.performClick();
            }
        }
        stroke(board);
    }

    /** One finger stroke of three points on the board's drawing surface, given to the screen where the board shows. */
    static void stroke(View board) {
        // Window coordinates are used because the events go to the root view, which routes them as
        // a real touch would. For example, a surface at (100, 50) of 400 × 200 starts at (200,
        // 150), moves to (230, 170) and lifts at (250, 190).
        DoodleView surface = all(board, DoodleView.class).get(0);
        int[] at = new int[2];
        surface.getLocationInWindow(at);
        int x = at[0] + surface.getWidth() / 4;
        int y = at[1] + surface.getHeight() / 2;
        // All three events share one down time and one event time.
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 0, 0}, {MotionEvent.ACTION_MOVE, 30, 20}, {MotionEvent.ACTION_UP, 50, 40}};
        for (int[] m : moves) {
            board.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], x + m[1], y + m[2], 0));
        }
    }

    /** The texts the room's barrage shows from now on. */
    static List<String> barrage(Activity room) {
        // Records only children added after this call, each cast to TextView; the listener
        // replaces any hierarchy listener the barrage already had.
        final List<String> shown = new ArrayList<>();
        ((ViewGroup) room.findViewById(R.id.barrageView)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(((TextView) child).getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return shown;
    }

    static void tap(View view) {
        // A press and release at (5, 5) in the view's own coordinates, given straight to the view.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static Intent awaitStarted() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // peek leaves the intent queued while waiting; getNextStartedActivity then removes it, so
        // the next call sees the following start.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Signs the user in, opens the tabs and taps the class's row on the home tab: the room it opens. */
    <T extends Activity> T enter(StubData.User user, Class<T> screen) throws Exception {
        SystemUtils.setUserType(user.userType);
        ShellScreensTest.signIn(user, user.passwd);
        // Type 1 opens the teacher's tabs, and any other type opens the student's.
        Class<? extends AppCompatActivity> tabsScreen = user.userType == 1 ? TeaTabMainActivity.class : StuTabMainActivity.class;
        AppCompatActivity tabs = start(tabsScreen, null);
        // Finds the home tab's fragment by its tag.
        final View home = tabs.getSupportFragmentManager().findFragmentByTag("首页").getView();
        // Waits until the home list holds this lesson's row.
        await(() -> row(home) != null);
        row(home).findViewById(R.id.classbtn).performClick();
        Intent intent = awaitStarted();
        // The tap may start other screens first, so started intents are used up until one names
        // the wanted room; each wait fails after 15 s.
        while (!screen.getName().equals(intent.getComponent().getClassName())) {
            intent = awaitStarted();
        }
        T room = start(screen, intent);
        // Drains what the room posted while starting before handing it back.
        ShadowLooper.idleMainLooper();
        return room;
    }

    /** The home list's row of the class, the list laid out tall enough to show it. */
    private View row(View home) {
        // Measured and laid out at exactly 1000 × 4000 so the RecyclerView binds enough rows to
        // include the class; a row matches when its title equals the lesson's name, and null means
        // it is not shown yet.
        RecyclerView list = home.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.tv_title);
            if (title != null && lesson.name.equals(title.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    static Set<String> tiles(Activity room) {
        Set<String> uids = new HashSet<>();
        // Collects the uid of every RtcVideoPlayer under the room's root, and repeated uids fold
        // into one entry.
        for (RtcVideoPlayer tile : all(room.findViewById(R.id.main_root_view), RtcVideoPlayer.class)) {
            uids.add(tile.getUid());
        }
        return uids;
    }

    static RtcVideoPlayer tile(Activity room, String uid) {
        // Returns the first tile with that uid, or null.
        for (RtcVideoPlayer tile : all(room.findViewById(R.id.main_root_view), RtcVideoPlayer.class)) {
            if (uid.equals(tile.getUid())) {
                return tile;
            }
        }
        return null;
    }

    private Activity[] bothInTheSmallClass() throws Exception {
        // The student enters first, then the teacher, each through their own home tab.
        final StuClassMainActivity stu = enter(student, StuClassMainActivity.class);
        final TeaClassMainActivity tea = enter(teacher, TeaClassMainActivity.class);
        final Set<String> both = new HashSet<>();
        both.add(student.id);
        both.add(teacher.id);
        // Each room must show exactly these two tiles.
        await(() -> tiles(stu).equals(both) && tiles(tea).equals(both));
        // each tile shows its user's stream once the room has joined its media channel
        await(() -> frame(stu, student.id) != null && frame(stu, teacher.id) != null
                && frame(tea, student.id) != null && frame(tea, teacher.id) != null);
        return new Activity[]{stu, tea};
    }

    /** The colour of the frame the user's tile shows in the room, or null while it shows none. */
    static Integer frame(Activity room, String uid) {
        RtcVideoPlayer tile = tile(room, uid);
        // Gives null when there is no tile or no SurfaceView, when the first surface is not shown,
        // or when its background is not a plain colour; the colour lets tests tell streams apart.
        List<SurfaceView> surfaces = tile == null ? new ArrayList<>() : all(tile, SurfaceView.class);
        Drawable shown = surfaces.isEmpty() || !surfaces.get(0).isShown() ? null : surfaces.get(0).getBackground();
        return shown instanceof ColorDrawable ? ((ColorDrawable) shown).getColor() : null;
    }

    @Test
    public void aTeacherAndTwoStudentsInOneSmallClassEachSeeEveryonesStreamAndTheTeachersStroke() throws Exception {
        Activity[] rooms = bothInTheSmallClass();
        final Activity stu = rooms[0];
        final Activity tea = rooms[1];
        final Activity mate = enter(classmate, StuClassMainActivity.class);
        final Activity[] all = {stu, tea, mate};
        final StubData.User[] users = {student, teacher, classmate};
        // Waits until all nine pairs of room and user show a frame.
        await(() -> {
            for (Activity room : all) {
                for (StubData.User user : users) {
                    if (frame(room, user.id) == null) {
                        return false;
                    }
                }
            }
            return true;
        });
        // Different users' streams show different colours.
        assertFalse(frame(tea, student.id).equals(frame(tea, classmate.id)));
        assertFalse(frame(mate, teacher.id).equals(frame(mate, student.id)));

        // Each board must hold its page before drawing; until then page() is null.
        await(() -> page(tea) != null && page(stu) != null && page(mate) != null);
        drawWithPen(tea.findViewById(R.id.kooClassBoardSDKView));
        // The teacher's own board holds the stroke at once, with no wait.
        assertEquals(1, page(tea).size());
        await(() -> page(stu).size() == 1 && page(stu).get(0).getPoints().size() == 3
                && page(mate).size() == 1 && page(mate).get(0).getPoints().size() == 3);
        // The student's line carries the same id and the same three points as the teacher's.
        assertEquals(page(tea).get(0).getId(), page(stu).get(0).getId());
        assertEquals(page(tea).get(0).getPoints(), page(stu).get(0).getPoints());
        assertEquals(page(tea).get(0).getPoints(), page(mate).get(0).getPoints());
    }

    @Test
    public void theTeachersMuteOfTheStudentReachesTheStudent() throws Exception {
        Activity[] rooms = bothInTheSmallClass();
        final Activity stu = rooms[0];
        Activity tea = rooms[1];
        // Waits for the student's own room to show his mic open, so the change below is the
        // teacher's doing.
        await(() -> tile(stu, student.id).isOpenMic());
        // Tapping the student's tile on the teacher's screen opens the user panel for him.
        tap(tile(tea, student.id));
        View panel = tea.findViewById(R.id.userset_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.userset_mic_btn).performClick();
        await(() -> !tile(stu, student.id).isOpenMic());
        // Only the mic changes, and the camera stays open.
        assertTrue(tile(stu, student.id).isOpenCamera());
    }

    @Test
    public void theTeachersPanelKeepsItsStudentWhenAClassmateComes() throws Exception {
        Activity[] rooms = bothInTheSmallClass();
        final Activity tea = rooms[1];
        tap(tile(tea, student.id));
        // The classmate's arrival adds a tile on the teacher's screen, but the panel must stay on
        // the student it was opened for.
        enter(classmate, StuClassMainActivity.class);
        await(() -> frame(tea, classmate.id) != null);
        // Drains anything posted after the classmate's frame appeared.
        ShadowLooper.idleMainLooper();
        assertEquals(student.id, ((UserSetView) tea.findViewById(R.id.userset_view)).getUserId());
    }

    @Test
    public void aChatLineFromTheStudentShowsOnTheTeachersScreen() throws Exception {
        Activity[] rooms = bothInTheSmallClass();
        Activity stu = rooms[0];
        Activity tea = rooms[1];
        final List<String> shown = barrage(tea);
        View input = stu.findViewById(R.id.chatEdit_viwe);
        // Sent again until both chats are logged in, as a user would (the rooms join it in the background).
        for (int i = 0; i < 30 && !shown.contains("Student Wang：why is the sky blue"); i++) {
            stu.findViewById(R.id.chat_btn).performClick();
            ((EditText) input.findViewById(R.id.input_edit_et)).setText("why is the sky blue");
            input.findViewById(R.id.input_send_btn).performClick();
            for (int j = 0; j < 25 && shown.isEmpty(); j++) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        }
        assertTrue(shown.contains("Student Wang：why is the sky blue"));
    }

    static List<BaseLineInfo> page(Activity room) {
        // Reads the small-class board.
        return page(room.findViewById(R.id.kooClassBoardSDKView));
    }

    public static List<BaseLineInfo> page(View board) {
        List<WhiteBoardView> boards = all(board, WhiteBoardView.class);
        // Gives the first WhiteBoardView's lines under the keys "0000" and "0001", or null while
        // the board holds no WhiteBoardView.
        return boards.isEmpty() ? null : boards.get(0).getDoodleData().get("0000", "0001");
    }

    @Test
    public void aWhitePageTheTeacherAddsIsAddedToTheStudentsBoard() throws Exception {
        Activity[] rooms = bothInTheSmallClass();
        final Activity stu = rooms[0];
        final Activity tea = rooms[1];
        // The student board's page counter reads 1/1 before the teacher adds a page.
        await(() -> page(tea) != null && page(stu) != null && texts(stu.findViewById(R.id.kooClassBoardSDKView)).contains("1/1"));
        for (TextView add : all(tea.findViewById(R.id.kooClassBoardSDKView), TextView.class)) {
            // The add button is found by its "+" label.
            if ("+".equals(add.getText().toString())) {
                add.performClick();
            }
        }
        // Afterwards both counters read 1/2.
        await(() -> texts(stu.findViewById(R.id.kooClassBoardSDKView)).contains("1/2")
                && texts(tea.findViewById(R.id.kooClassBoardSDKView)).contains("1/2"));
    }

    @Test
    public void aDocumentChosenFromTheTeachersCloudDiskGoesOnTheClassBoard() throws Exception {
        // Cloud files are filed under an owner string; a folder at the root, with an empty parent
        // id, holds the document.
        String owner = "user:" + teacher.id;
        StubData.addCloudFile(owner, "", "folder" + lesson.id, "Lessons", "folder");
        JSONObject doc = StubData.addCloudFile(owner, "folder" + lesson.id, "doc" + lesson.id, "Prisms", "doc");
        // A page count and a background image URL go on the document entry.
        doc.put("pageCount", 2);
        doc.put("bkFile", "http://127.0.0.1/docs/prisms/xxxx.png");
        // The files exist before the teacher enters, so the disk lists them the first time it
        // opens.
        final TeaClassMainActivity tea = enter(teacher, TeaClassMainActivity.class);
        final View disk = tea.findViewById(R.id.doclistselector_view);
        await(() -> page(tea) != null);
        tea.findViewById(R.id.topbar_manager_btn).performClick();
        tea.findViewById(R.id.manager_doc_btn).performClick();
        // The disk opens at once, and its entries load afterwards.
        assertEquals(View.VISIBLE, disk.getVisibility());
        await(() -> texts(disk).contains("Lessons/"));
        // Folders are listed with a trailing slash, and tapping one opens it.
        tapText(disk, "Lessons/");
        await(() -> texts(disk).contains("Prisms"));
        tapText(disk, "Prisms");
        disk.findViewById(R.id.docmanager_ok_btn).performClick();
        final TeaClassBoardSDKView board = tea.findViewById(R.id.kooClassBoardSDKView);
        // The board reports the chosen document by its id.
        await(() -> board.isHasSelectDoc("doc" + lesson.id));
    }

    static void tapText(View root, String text) {
        // Lays out the first RecyclerView under root at 1000 × 2000 so it binds its rows, then
        // clicks every TextView whose text equals text; with an empty text only empty labels are
        // clicked, and the call mostly serves for the layout pass.
        RecyclerView list = all(root, RecyclerView.class).get(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (TextView item : all(list, TextView.class)) {
            if (text.equals(item.getText().toString())) {
                item.performClick();
            }
        }
    }

    /** The id of the teacher whose stream the big room's player plays, or null while it plays none. */
    static String playing(Activity room) {
        LivingVideoPlayer player = all(room.findViewById(R.id.liveplayerView), LivingVideoPlayer.class).get(0);
        // Reads the player's private fields by reflection; with no media player the room counts as
        // playing nothing, whatever url remains.
        Object url = ReflectionHelpers.getField(player, "mediaPlayer") == null ? null : ReflectionHelpers.getField(player, "url");
        // The teacher's id is the fourth underscore-separated part of the url, so the url needs at
        // least three underscores.
        return url == null ? null : url.toString().split("_")[3];
    }

    @Test
    public void aBigClassStudentPlaysTheTeachersStreamUntilHeLeaves() throws Exception {
        // Media lines are static in StubData, so one is added only if none exist yet.
        if (StubData.MEDIA_LINES.isEmpty()) {
            StubData.addMediaLine("1", "线路一", "rtmp://127.0.0.1:1935/live/", "rtmp://127.0.0.1:1935/live/", true);
        }
        final List<Object> opened = new ArrayList<>();
        // Records every data source given to a media player, and reports zero duration.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            opened.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo(0, 0);
        });
        // Live type 1 makes the lesson a big class; it is set before anyone enters.
        lesson.liveType = 1;
        final StuBigLiveMainActivity stu = enter(student, StuBigLiveMainActivity.class);
        final TeaBigLiveMainActivity tea = enter(teacher, TeaBigLiveMainActivity.class);
        final View player = stu.findViewById(R.id.liveplayerView);
        // Both users must be in the room server before the teacher goes on the air.
        await(() -> StubData.roomServer.userCount(lesson.id) == 2);
        tea.findViewById(R.id.topbar_manager_btn).performClick();
        // The camera button on the manager panel puts the teacher's stream on the air.
        tea.findViewById(R.id.manager_camera_btn).performClick();
        await(() -> texts(player).contains("Teacher Li") && !opened.isEmpty()
                && texts(stu.findViewById(R.id.topbarView)).contains(lesson.name));
        assertEquals(View.VISIBLE, player.getVisibility());
        // Exactly one source has been opened, so the stream was not opened twice.
        assertEquals(1, opened.size());
        assertEquals(teacher.id, playing(stu));
        // Presses the back button first, then ends the screen as Android would.
        tea.findViewById(R.id.topbar_back_btn).performClick();
        close(tea);
        // playing turns null once the student's player has let its media player go.
        await(() -> playing(stu) == null);
    }

    /** Sends the line from the chat input until the condition holds (the rooms join their chats in the background). */
    static void say(View input, String line, Callable<Boolean> shown) throws Exception {
        // Sends up to 30 times, each followed by up to 25 rounds of 20 ms looper time and 20 ms
        // sleep, and stops as soon as the condition holds; the final assert fails the test if it
        // never held.
        for (int i = 0; i < 30 && !shown.call(); i++) {
            ((EditText) input.findViewById(R.id.input_edit_et)).setText(line);
            input.findViewById(R.id.input_send_btn).performClick();
            for (int j = 0; j < 25 && !shown.call(); j++) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        }
        assertTrue(shown.call());
    }

    /** The confirm screen given a scanned code with this token, as the scan screen opens it. */
    MutiScreenConfirmActivity confirm(String token) throws Exception {
        // The scanned text is JSON with command authorize, and the token, name and type sit under
        // data.
        String code = "{\"command\":\"authorize\",\"data\":{\"token\":\"" + token
                + "\",\"name\":\"Teacher Li\",\"type\":\"1\"}}";
        // Parsed the way a scanned code is parsed, then its fields are given to the router.
        JsonUtils.ScanResult scanned = JsonUtils.getInstance().parseScanResult(code);
        // A bare AppCompatActivity, started and tracked for this, is the screen the router starts
        // from.
        RouterUtils.navToMutiConfirmActivity(start(AppCompatActivity.class, null),
                scanned.token, scanned.name, scanned.type);
        Intent intent = awaitStarted();
        assertEquals(MutiScreenConfirmActivity.class.getName(), intent.getComponent().getClassName());
        return start(MutiScreenConfirmActivity.class, intent);
    }

    /** The teacher in the small class once the room has taken him in, which a device's login needs. */
    TeaClassMainActivity teacherIn() throws Exception {
        final TeaClassMainActivity tea = enter(teacher, TeaClassMainActivity.class);
        // The teacher's own tile shows once the room has taken him in.
        await(() -> tiles(tea).contains(teacher.id));
        return tea;
    }

    /** The teacher's scanned authorize code through the confirm screen to the select screen. */
    MutiScreenSelectActivity select() throws Exception {
        // A token for the teacher on this lesson, with type 1.
        MutiScreenConfirmActivity confirm = confirm(StubData.issueToken(teacher, lesson, 1).token);
        Intent intent = awaitStarted();
        assertEquals(MutiScreenSelectActivity.class.getName(), intent.getComponent().getClassName());
        // The confirm screen finishes itself once it has opened the select screen.
        assertTrue(confirm.isFinishing());
        MutiScreenSelectActivity select = start(MutiScreenSelectActivity.class, intent);
        assertEquals(lesson.name, ((TextView) select.findViewById(R.id.live_name_tv)).getText().toString());
        return select;
    }

    /** The teacher's scanned authorize code through the confirm and select screens to the chosen device room. */
    <T extends Activity> T device(int item, Class<T> screen) throws Exception {
        MutiScreenSelectActivity select = select();
        select.findViewById(item).performClick();
        // The camera choice opens a picker dialog, and its entry with that label is tapped; the
        // other choices open no dialog here.
        if (item == R.id.item_1) {
            for (TextView choice : all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
                if ("前置摄像头".equals(choice.getText().toString())) {
                    choice.performClick();
                }
            }
        }
        return enterDevice(select, screen);
    }

    <T extends Activity> T enterDevice(MutiScreenSelectActivity select, Class<T> screen) throws Exception {
        // The enter button starts the chosen device room, which must be the expected screen.
        select.findViewById(R.id.enter_btn).performClick();
        Intent intent = awaitStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    @Test
    public void aCameraDeviceStartsItsCameraOnlyOnceItsPermissionsAreGrantedAndLeavesTheBusWhenClosed() throws Exception {
        teacherIn();
        String[] media = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Denied before the device room opens, so it asks for them instead of starting its camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(media);
        final CameraLiveActivity camera = device(R.id.item_1, CameraLiveActivity.class);
        ShadowLooper.idleMainLooper();
        // No video player exists while the permissions are missing.
        assertTrue(all(camera.findViewById(R.id.video_layout), BigRtcVideoPlayer.class).isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(media);
        // The grant is passed back through the screen's result callback with the code it asked
        // with; new int[3] holds three zeros, and each zero equals
        // PackageManager.PERMISSION_GRANTED.
        camera.onRequestPermissionsResult(shadowOf(camera).getLastRequestedPermission().requestCode, media, new int[3]);
        await(() -> !all(camera.findViewById(R.id.video_layout), BigRtcVideoPlayer.class).isEmpty());
        close(camera);
        // Closing ends the screen's EventBus registration.
        assertFalse(EventBus.getDefault().isRegistered(camera));
    }

    @Test
    public void aCancelledCameraPickerLeavesTheChatChoice() throws Exception {
        teacherIn();
        MutiScreenSelectActivity select = select();
        // The chat device is chosen first; opening the camera picker and cancelling it must leave
        // that choice in place.
        select.findViewById(R.id.item_3).performClick();
        select.findViewById(R.id.item_1).performClick();
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        enterDevice(select, ChatLiveActivity.class);
    }

    @Test
    public void theConfirmScreenLeavesWithAMessageWhenTheCodeIsShortOrNoRoomServerAnswers() throws Exception {
        // A token of "a|b" fails at once and shows a toast.
        assertTrue(confirm("a|b").isFinishing());
        assertTrue(ShadowToast.showedToast("扫码失败"));
        List<String> lines = StubData.lines(StubData.ROOM_LINES);
        // setLines with no values empties the room lines, so no room server can answer; the saved
        // lines are put back in finally.
        StubData.setLines(StubData.ROOM_LINES);
        try {
            MutiScreenConfirmActivity confirm = confirm(StubData.issueToken(teacher, lesson, 1).token);
            await(confirm::isFinishing);
        } finally {
            StubData.setLines(StubData.ROOM_LINES, lines.toArray(new String[0]));
        }
        // The toast gives the failure code and its reason.
        assertTrue(ShadowToast.showedToast("授权失败-1 没有可用的服务器"));
    }

    /** The multi-screen connection's connect results and host-left notices, as the bus hands them on. */
    public static class DeviceEvents {
        /**
         * EventBus delivers on the posting thread by default, which may be a connection thread,
         * while await reads on the test thread, so the list is a copy-on-write one.
         */
        final List<Object> events = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Subscribe
        public void on(ConnectResultEvent event) {
            events.add(event);
        }

        @Subscribe
        public void on(SourceHostUserOutNotifyEvent event) {
            events.add(event);
        }
    }

    @Test
    public void aDeviceThatConnectsAgainKeepsOneConnectionInTheRoom() throws Exception {
        TeaClassMainActivity tea = teacherIn();
        DeviceEvents bus = new DeviceEvents();
        final List<Object> events = bus.events;
        EventBus.getDefault().register(bus);
        try {
            String token = StubData.issueToken(teacher, lesson, 1).token;
            // Connects the same device twice, and each pass waits until exactly one more event has
            // arrived: 1, then 2.
            for (int i = 1; i <= 2; i++) {
                MutiRoomServer.getInstance().connectRoom("Teacher Li", Long.parseLong(teacher.id), token);
                final int connected = i;
                await(() -> events.size() == connected);
            }
            tea.findViewById(R.id.topbar_back_btn).performClick();
            close(tea);
            // The teacher's leaving brings a third event.
            await(() -> events.size() == 3);
            final long settled = System.currentTimeMillis() + 500;
            await(() -> System.currentTimeMillis() > settled);
            // After 500 ms more the count must still be 3, so a fourth event fails the test.
            assertEquals(3, events.size());
        } finally {
            // The subscriber is unregistered and the singleton's connection released even on
            // failure, so later tests do not inherit them.
            EventBus.getDefault().unregister(bus);
            MutiRoomServer.getInstance().classProtoConnect.release();
        }
    }

    @Test
    public void aUserListRowShowsItsUsersOpenChatAndItsTapClosesIt() {
        // The view is built on a bare screen started for it.
        UserListView users = new UserListView(start(AppCompatActivity.class, null));
        CallbackRecorder heard = new CallbackRecorder();
        // lastArgs is read below by the listener method's name.
        users.setOnUserListViewListener(heard.as(UserListView.OnUserListViewListener.class));
        UserBean user = new UserBean("7", 1, 1);
        user.setOpenChat(true);
        users.addUser(user);
        // The tap on "none" serves to lay the list out so the user's row is bound before
        // chat_status_iv is looked up.
        tapText(users, "none");
        View chat = users.findViewById(R.id.chat_status_iv);
        // The row shows the user's open chat as selected.
        assertTrue(chat.isSelected());
        chat.performClick();
        // Its tap reports onOpenChat with false as the second argument.
        assertEquals(false, heard.lastArgs.get("onOpenChat")[1]);
    }

    @Test
    public void theBigClassTeachersRecordButtonRecordsTheScreenUntilTappedAgain() throws Exception {
        if (StubData.MEDIA_LINES.isEmpty()) {
            StubData.addMediaLine("1", "线路一", "rtmp://127.0.0.1:1935/live/", "rtmp://127.0.0.1:1935/live/", true);
        }
        lesson.liveType = 1;
        TeaBigLiveMainActivity tea = enter(teacher, TeaBigLiveMainActivity.class);
        View record = tea.findViewById(R.id.record_btn);
        // The teacher is the only user in the room server.
        await(() -> StubData.roomServer.userCount(lesson.id) == 1);
        record.performClick();
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        // The dialog's right button accepts, and the dialog closes.
        ask.findViewById(com.dramevel.kooclassandroidcommonmodule.R.id.confirm_right_tv).performClick();
        assertFalse(ask.isShowing());
        Intent capture = shadowOf(tea).getNextStartedActivityForResult().intent;
        // A RESULT_OK answer from the capture screen starts the recording.
        shadowOf(tea).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue(record.isSelected());
        assertTrue(ShadowToast.showedToast("已开始录制屏幕"));
        record.performClick();
        // A second tap stops it.
        assertFalse(record.isSelected());
        record.performClick();
        // A third tap shows the same ask dialog again.
        assertTrue(ask.isShowing());
    }

    @Test
    public void theConfirmScreenGivenAScannedCodeReachesTheSelectScreenNamingTheClassAndACameraRoomWhoseTapTogglesItsButtons() throws Exception {
        teacherIn();
        final CameraLiveActivity camera = device(R.id.item_1, CameraLiveActivity.class);
        await(() -> !all(camera.findViewById(R.id.video_layout), BigRtcVideoPlayer.class).isEmpty());
        BigRtcVideoPlayer picture = all(camera.findViewById(R.id.video_layout), BigRtcVideoPlayer.class).get(0);
        // The device room's picture carries the proxy id.
        assertEquals(ParamsData.proxyId, picture.getUid());
        // Each tap toggles the back and switch-camera buttons together.
        tap(picture);
        assertEquals(View.GONE, camera.findViewById(R.id.video_back_btn).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.switchCamera_btn).getVisibility());
        tap(picture);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.video_back_btn).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.switchCamera_btn).getVisibility());
    }

    @Test
    public void aStrokeOnTheWhiteboardDeviceShowsOnTheClassBoardAndTheClosedDeviceLeavesTheBus() throws Exception {
        final TeaClassMainActivity tea = teacherIn();
        final WhiteBorderLiveActivity wb = device(R.id.item_2, WhiteBorderLiveActivity.class);
        // Both boards must hold their page before the stroke.
        await(() -> page(tea) != null && page(wb) != null);
        View board = wb.findViewById(R.id.kooClassBoardSDKView);
        drawWithPen(board);
        await(() -> page(tea).size() == 1 && page(tea).get(0).getPoints().size() == 3);
        close(wb);
        // Closing ends the device room's EventBus registration.
        assertFalse(EventBus.getDefault().isRegistered(wb));
    }

    @Test
    public void aLineFromTheChatDeviceReachesTheTeacherAndTheDeviceLeavesWithTheTeacher() throws Exception {
        final TeaClassMainActivity tea = teacherIn();
        final ChatLiveActivity chat = device(R.id.item_3, ChatLiveActivity.class);
        final List<String> shown = barrage(tea);
        View input = chat.findViewById(R.id.chat_edit_view);
        // say stops at the first barrage entry, and the assert then checks it is this line, joined
        // with a full-width colon.
        say(input, "page four please", () -> !shown.isEmpty());
        assertTrue(shown.contains("Teacher Li：page four please"));
        ((EditText) input.findViewById(R.id.input_edit_et)).setText("and five");
        input.findViewById(R.id.input_send_btn).performClick();
        final View list = chat.findViewById(R.id.chat_show_view);
        await(() -> {
            // An empty tapText lays out the device's chat list so its rows can be read.
            tapText(list, "");
            return texts(list).contains("page four please") && texts(list).contains("and five");
        });
        tea.findViewById(R.id.topbar_back_btn).performClick();
        // The teacher's leaving ends the device room.
        await(chat::isFinishing);
        assertTrue(ShadowToast.showedToast("老师退出，辅助设备退出"));
    }

    @Test
    public void aKickedStudentLeavesTheRoomWithTheMessage() throws Exception {
        Activity[] rooms = bothInTheSmallClass();
        final Activity stu = rooms[0];
        Activity tea = rooms[1];
        tap(tile(tea, student.id));
        tea.findViewById(R.id.userset_view).findViewById(R.id.userset_kick_btn).performClick();
        // The kicked student's room finishes with a toast while the teacher's room stays.
        await(stu::isFinishing);
        assertTrue(ShadowToast.showedToast("您被请出房间"));
        assertFalse(tea.isFinishing());
        await(() -> ShadowToast.showedToast("踢出用户成功"));
        // Entering again is refused with the no_power_enter message.
        Activity refused = enter(student, StuClassMainActivity.class);
        await(refused::isFinishing);
        assertTrue(ShadowToast.showedToast(refused.getString(R.string.no_power_enter)));
    }

    @Test
    public void whenTheClassTimeIsUpBothLeaveTheRoomWithTheServersMessage() throws Exception {
        // Set before entering, so the lesson ends 8 s from now.
        lesson.end = System.currentTimeMillis() + 8000;
        final Activity[] rooms = bothInTheSmallClass();
        await(() -> rooms[0].isFinishing() && rooms[1].isFinishing());
        assertTrue(ShadowToast.showedToast("课堂时间已到"));
    }

    @Test
    public void theTeacherTurnsHisCameraOffAndMutesEveryoneFromTheManagerPanel() throws Exception {
        Activity[] rooms = bothInTheSmallClass();
        final Activity stu = rooms[0];
        Activity tea = rooms[1];
        // Waits for the starting states so the changes below come from the teacher.
        await(() -> tile(stu, teacher.id).isOpenCamera() && tile(stu, student.id).isOpenMic());
        tea.findViewById(R.id.topbar_manager_btn).performClick();
        tea.findViewById(R.id.manager_camera_btn).performClick();
        // Both rooms show the teacher's camera closed, and then no frame for it.
        await(() -> !tile(stu, teacher.id).isOpenCamera() && !tile(tea, teacher.id).isOpenCamera());
        await(() -> frame(stu, teacher.id) == null && frame(tea, teacher.id) == null);
        // The teacher's mic stays open.
        assertTrue(tile(stu, teacher.id).isOpenMic());
        tea.findViewById(R.id.topbar_manager_btn).performClick();
        // The all-mic button mutes the student.
        tea.findViewById(R.id.manager_allmic_btn).performClick();
        await(() -> !tile(stu, student.id).isOpenMic());
    }

    @Test
    public void aStudentWhoLeavesRightAfterAClassmateCameIsTakenOffEveryScreenAndAnotherLoginOfHisIsKicked() throws Exception {
        Activity[] rooms = bothInTheSmallClass();
        final Activity stu = rooms[0];
        final Activity tea = rooms[1];
        // A second login of the student kicks the first room with the duplicate-login message.
        final Activity again = enter(student, StuClassMainActivity.class);
        await(stu::isFinishing);
        assertTrue(ShadowToast.showedToast(stu.getString(R.string.duplicate_login_kickout)));
        await(() -> tile(again, teacher.id) != null);
        final Activity mate = enter(classmate, StuClassMainActivity.class);
        // The new room is left right after the classmate came.
        again.findViewById(R.id.topbar_back_btn).performClick();
        // Pressing back finishes it at once.
        assertTrue(again.isFinishing());
        final Set<String> left = new HashSet<>();
        left.add(teacher.id);
        left.add(classmate.id);
        // the classmate's media join, which replays the room's media list, ends after the leave
        await(() -> frame(mate, teacher.id) != null && tiles(tea).equals(left) && tiles(mate).equals(left));
        // After a further second the classmate's tiles are still exactly the teacher's and the
        // classmate's.
        final long settled = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > settled);
        assertEquals(left, tiles(mate));
    }

    @Test
    public void theTeachersLikeReachesTheStudentAndCountsOnThePanel() throws Exception {
        Activity[] rooms = bothInTheSmallClass();
        final Activity stu = rooms[0];
        Activity tea = rooms[1];
        tap(tile(tea, student.id));
        final View panel = tea.findViewById(R.id.userset_view);
        // The lollipop is shown for its flight and hidden after it (in Robolectric within one
        // frame): taken out of the layout first, its flight leaves it back in.
        final View lollipop = stu.findViewById(R.id.bangbangtang_anim);
        lollipop.setVisibility(View.GONE);
        panel.findViewById(R.id.userset_like_btn).performClick();
        await(() -> lollipop.getVisibility() != View.GONE);
        // The panel's like count reads 1.
        await(() -> "1".equals(((TextView) panel.findViewById(R.id.userset_like_tv)).getText().toString()));
    }

    @Test
    public void theTeacherOpensAndClosesChatForOneStudentAndForAll() throws Exception {
        Activity[] rooms = bothInTheSmallClass();
        final Activity stu = rooms[0];
        Activity tea = rooms[1];
        final View chat = stu.findViewById(R.id.chat_btn);
        // The student's chat button starts unselected and then follows the teacher's toggles.
        await(() -> !chat.isSelected());
        tap(tile(tea, student.id));
        View panel = tea.findViewById(R.id.userset_view);
        panel.findViewById(R.id.userset_chat_btn).performClick();
        await(chat::isSelected);
        panel.findViewById(R.id.userset_chat_btn).performClick();
        await(() -> !chat.isSelected());
        tea.findViewById(R.id.topbar_manager_btn).performClick();
        // The manager's chat button selects it again for the whole class.
        tea.findViewById(R.id.manager_chat_btn).performClick();
        await(chat::isSelected);
    }

    @Test
    public void aStudentGivenTheBoardPenDrawsForTheTeacherAndThenGetsClicksInstead() throws Exception {
        Activity[] rooms = bothInTheSmallClass();
        final Activity stu = rooms[0];
        final Activity tea = rooms[1];
        await(() -> page(tea) != null && page(stu) != null);
        tap(tile(tea, student.id));
        View panel = tea.findViewById(R.id.userset_view);
        // Giving the pen shows the board's menu on the student's screen.
        panel.findViewById(R.id.userset_pen_btn).performClick();
        final View board = stu.findViewById(R.id.kooClassBoardSDKView);
        await(() -> board.findViewById(com.dramevel.kooclassandroidboardsdk.R.id.menu).getVisibility() == View.VISIBLE);
        // The student's stroke reaches the teacher's board.
        stroke(board);
        await(() -> page(tea).size() == 1 && page(tea).get(0).getPoints().size() == 3);
        panel.findViewById(R.id.userset_click_btn).performClick();
        // Click mode shows the click button and hides the menu.
        await(() -> board.findViewById(com.dramevel.kooclassandroidboardsdk.R.id.clickPPTBtn).getVisibility() == View.VISIBLE
                && board.findViewById(com.dramevel.kooclassandroidboardsdk.R.id.menu).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aTileTheTeacherDragsOntoTheBoardMovesThereForTheStudentAndTheResetBringsItBack() throws Exception {
        Activity[] rooms = bothInTheSmallClass();
        final Activity stu = rooms[0];
        final Activity tea = rooms[1];
        RtcVideoPlayer dragged = tile(tea, student.id);
        long t = SystemClock.uptimeMillis();
        // In the tile's own coordinates the finger moves from (10, 10) down by 290 to (60, 300)
        // and lifts there, after which isTop is false.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10, 10}, {MotionEvent.ACTION_MOVE, 40, 200}, {MotionEvent.ACTION_MOVE, 60, 300},
                {MotionEvent.ACTION_UP, 60, 300}};
        for (int[] m : moves) {
            dragged.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], m[1], m[2], 0));
        }
        assertFalse(dragged.isTop());
        // The student's copy of the tile follows.
        await(() -> !tile(stu, student.id).isTop());
        tea.findViewById(R.id.topbar_manager_btn).performClick();
        tea.findViewById(R.id.manager_reset_btn).performClick();
        // The manager's reset button brings it back.
        await(() -> tile(stu, student.id).isTop());
    }

    @Test
    public void aMediaFileTheTeacherPlaysFromTheCloudDiskPlaysOnTheStudentsPlayer() throws Exception {
        JSONObject clip = StubData.addCloudFile("user:" + teacher.id, "", "clip" + lesson.id, "Rainbow", "video");
        // The url carries the lesson id, so each test's clip is distinct.
        clip.put("url", "http://127.0.0.1/clips/rainbow " + lesson.id + ".mp4");
        clip.put("duration", 30);
        // Reports 30000 ms, matching the entry's duration of 30.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        Activity[] rooms = bothInTheSmallClass();
        final Activity stu = rooms[0];
        Activity tea = rooms[1];
        View disk = tea.findViewById(R.id.doclistselector_view);
        tea.findViewById(R.id.topbar_manager_btn).performClick();
        tea.findViewById(R.id.manager_doc_btn).performClick();
        await(() -> texts(disk).contains("Rainbow"));
        tapText(disk, "Rainbow");
        disk.findViewById(R.id.docmanager_ok_btn).performClick();
        final com.dramevel.kooandroidplayskd.view.playmedia.PlayMediaView teaPlayer = tea.findViewById(R.id.main_play_media);
        // The teacher's player takes the clip's url first.
        await(() -> clip.getString("url").equals(teaPlayer.getUrl()));
        teaPlayer.findViewById(R.id.pm_play).performClick();
        final com.dramevel.kooandroidplayskd.view.playmedia.PlayMediaView stuPlayer = stu.findViewById(R.id.main_play_media);
        // The student's player takes the same url and its position moves past 0.
        await(() -> clip.getString("url").equals(stuPlayer.getUrl())
                && stuPlayer.getCurPostion() > 0);
    }

    /** Both in this test's class as a big class, the teacher's camera on the air for the student. */
    private Activity[] bothInTheBigClassOnTheAir(List<Object> opened) throws Exception {
        // Adds two lines unless two already exist; the second is the one the line switch picks.
        if (StubData.MEDIA_LINES.size() < 2) {
            StubData.addMediaLine("1", "线路一", "rtmp://127.0.0.1:1935/live/", "rtmp://127.0.0.1:1935/live/", true);
            StubData.addMediaLine("2", "线路二", "rtmp://127.0.0.2:1935/live/", "rtmp://127.0.0.2:1935/live/", false);
        }
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            // The provider is given a DataSource object, and its private dataSource field, read by
            // reflection, holds the url.
            opened.add(org.robolectric.util.ReflectionHelpers.getField(dataSource, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(30000, 0);
        });
        lesson.liveType = 1;
        final StuBigLiveMainActivity stu = enter(student, StuBigLiveMainActivity.class);
        final TeaBigLiveMainActivity tea = enter(teacher, TeaBigLiveMainActivity.class);
        await(() -> StubData.roomServer.userCount(lesson.id) == 2);
        tea.findViewById(R.id.topbar_manager_btn).performClick();
        tea.findViewById(R.id.manager_camera_btn).performClick();
        // Exactly one source is opened: the teacher's stream for the student.
        await(() -> opened.size() == 1);
        return new Activity[]{stu, tea};
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land")
    public void aBigClassStudentsBoardOnAWideScreenKeepsToTheScreensHeight() throws Exception {
        lesson.liveType = 1;
        StuBigLiveMainActivity stu = enter(student, StuBigLiveMainActivity.class);
        // The board keeps to the screen height at 16:9: width = height / 0.5625, so a height of
        // 360 gives 640; the int casts truncate.
        int width = (int) (DimenUtil.getScreenHeight(stu) / 0.5625);
        // centerW is read from the board by reflection.
        assertEquals(width, (int) ReflectionHelpers.getField(stu.findViewById(R.id.biglive_kooClassBoardSDKView), "centerW"));
    }

    @Test
    public void aBigClassTeachersStrokeShowsOnTheStudentsBoard() throws Exception {
        lesson.liveType = 1;
        StuBigLiveMainActivity stu = enter(student, StuBigLiveMainActivity.class);
        TeaBigLiveMainActivity tea = enter(teacher, TeaBigLiveMainActivity.class);
        final View teaBoard = tea.findViewById(R.id.biglive_kooClassBoardSDKView);
        final View stuBoard = stu.findViewById(R.id.biglive_kooClassBoardSDKView);
        // Both boards must hold their page before the stroke.
        await(() -> page(teaBoard) != null && page(stuBoard) != null);
        drawWithPen(teaBoard);
        await(() -> page(stuBoard).size() == 1 && page(stuBoard).get(0).getPoints().size() == 3);
        assertEquals(page(teaBoard).get(0).getPoints(), page(stuBoard).get(0).getPoints());
    }

    @Test
    public void aBigClassTeacherGoingToAudioAndOffTheAirIsFollowedByTheStudent() throws Exception {
        List<Object> opened = new ArrayList<>();
        Activity[] rooms = bothInTheBigClassOnTheAir(opened);
        final Activity stu = rooms[0];
        Activity tea = rooms[1];
        final View audio = stu.findViewById(R.id.audiolive_view);
        // With the manager panel still open, a second camera tap opens one more source, and the
        // student's audio view shows.
        tea.findViewById(R.id.manager_camera_btn).performClick();
        await(() -> opened.size() == 2 && audio.getVisibility() == View.VISIBLE);
        tea.findViewById(R.id.manager_mic_btn).performClick();
        // Going off the air hides the audio view without opening a further source.
        await(() -> audio.getVisibility() != View.VISIBLE);
        assertEquals(2, opened.size());
    }

    @Test
    public void aBigClassStudentSwitchesToAnotherLine() throws Exception {
        List<Object> opened = new ArrayList<>();
        Activity stu = bothInTheBigClassOnTheAir(opened)[0];
        stu.findViewById(R.id.topbar_line_btn).performClick();
        // Switches to the second line by its listed name.
        tapText(stu.findViewById(R.id.switchline_view), "线路二");
        await(() -> opened.size() == 2);
        // The second source uses the second line's address.
        assertTrue(opened.get(1).toString().startsWith("rtmp://127.0.0.2:1935/live/liveTeacher_"));
    }

    @Test
    public void aBigClassStudentsChatLineShowsInTheTeachersChatList() throws Exception {
        List<Object> opened = new ArrayList<>();
        Activity[] rooms = bothInTheBigClassOnTheAir(opened);
        Activity stu = rooms[0];
        Activity tea = rooms[1];
        // Opens the teacher's chat list.
        tea.findViewById(R.id.chat_btn).performClick();
        final View list = tea.findViewById(R.id.bigchatView);
        View input = stu.findViewById(R.id.chatEdit_viwe);
        for (int i = 0; i < 30 && !texts(list).contains("the sun"); i++) {
            stu.findViewById(R.id.chatdanmu_chat_btn).performClick();
            // The input must show after each tap of the student's chat button.
            assertEquals(View.VISIBLE, input.getVisibility());
            ((EditText) input.findViewById(R.id.input_edit_et)).setText("the sun");
            input.findViewById(R.id.input_send_btn).performClick();
            for (int j = 0; j < 25 && !texts(list).contains("the sun"); j++) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
                // Lays the list out so texts sees new rows.
                tapText(list, "");
            }
        }
        assertTrue(texts(list).contains("the sun"));
    }

    @Test
    public void theBigClassTeacherClosesAStudentsChatThenEveryonesAndKicksHimFromTheUserList() throws Exception {
        List<Object> opened = new ArrayList<>();
        Activity[] rooms = bothInTheBigClassOnTheAir(opened);
        final Activity stu = rooms[0];
        final Activity tea = rooms[1];
        final View chat = stu.findViewById(R.id.chatdanmu_chat_btn);
        // Chat starts open for the student.
        assertTrue(chat.isSelected());
        // The top bar counts the room's two users.
        assertEquals("2人", ((TextView) tea.findViewById(R.id.topbar_usernum_tv)).getText().toString());
        tea.findViewById(R.id.topbar_manager_btn).performClick();
        tea.findViewById(R.id.manager_user_btn).performClick();
        final View users = tea.findViewById(R.id.biguserlist_view);
        assertEquals(View.VISIBLE, users.getVisibility());
        // Lays the user list out so its rows are bound.
        tapText(users, "");
        assertTrue(texts(users).contains("Student Wang"));
        // The per-student chat button closes his chat, and a second tap reopens it.
        users.findViewById(R.id.biguser_chat_btn).performClick();
        await(() -> !chat.isSelected());
        users.findViewById(R.id.biguser_chat_btn).performClick();
        await(chat::isSelected);
        // The manager's chat button then closes chat for everyone.
        tea.findViewById(R.id.manager_chat_btn).performClick();
        await(() -> !chat.isSelected());
        // Kicking from the user list ends the student's room with the kick toast.
        users.findViewById(R.id.biguser_kick_btn).performClick();
        await(stu::isFinishing);
        assertTrue(ShadowToast.showedToast("您被请出房间"));
    }

    @Test
    public void aMediaFileTheBigClassTeacherPlaysReachesTheStudentsPlayer() throws Exception {
        JSONObject clip = StubData.addCloudFile("user:" + teacher.id, "", "song" + lesson.id, "Song", "audio");
        clip.put("url", "http://127.0.0.1/clips/song" + lesson.id + ".mp3");
        clip.put("duration", 30);
        List<Object> opened = new ArrayList<>();
        Activity[] rooms = bothInTheBigClassOnTheAir(opened);
        final Activity stu = rooms[0];
        Activity tea = rooms[1];
        View disk = tea.findViewById(R.id.doclistselector_view);
        // The manager panel is still open from going on the air.
        tea.findViewById(R.id.manager_doc_btn).performClick();
        await(() -> texts(disk).contains("Song"));
        tapText(disk, "Song");
        disk.findViewById(R.id.docmanager_ok_btn).performClick();
        final com.dramevel.kooandroidplayskd.view.playmedia.PlayMediaView teaPlayer = tea.findViewById(R.id.main_play_media);
        // The teacher's own player opens the clip's url, which the provider records.
        await(() -> opened.contains(clip.getString("url")));
        teaPlayer.findViewById(R.id.pm_play).performClick();
        final com.dramevel.kooandroidplayskd.view.playmedia.PlayMediaView stuPlayer = stu.findViewById(R.id.main_play_media);
        // The student's player takes the same url and its position moves past 0.
        await(() -> clip.getString("url").equals(stuPlayer.getUrl()) && stuPlayer.getCurPostion() > 0);
    }
}
