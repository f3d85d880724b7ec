/*
 * Puts a teacher board view and a student board view side by side in one activity, enters both
 * into a fresh class through the stub servers, and checks that drawing, clearing and page messages
 * move between them. Each test gets its own class id and two new user ids, and the setup waits
 * until both views report entering the class and their whiteboard and doodle views exist. Listener
 * calls are only logged by name, and waitFor both idles the main looper and sleeps in real time so
 * that stub server traffic can arrive.
 */
package com.dramevel.kooclassandroidboardsdk;

import static com.dramevel.kooclassandroidmainsdk.RoomsTest.all;
import static com.dramevel.kooclassandroidmainsdk.RoomsTest.drawWithPen;
import static com.dramevel.kooclassandroidmainsdk.RoomsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dramevel.kooclassandroidboardproto.BoardProtoConnect;
import com.dramevel.kooclassandroidboardsdk.format.DataFormToJsonUtils;
import com.dramevel.kooclassandroidboardsdk.format.JsonUtils;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidwhiteboardview.doodle.core.DoodleView;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.WhiteBoardView;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.OnPagerNumListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.module.DocumentModule;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.scrollimagemodule.MyTouchRecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class BoardViewsTest {
    /**
     * Static, so user ids keep rising across every test in the run: the first params call gives
     * 7101.
     */
    private static long nextUser = 7100;
    /**
     * Synchronized because listener calls can come from connection threads while the test thread
     * polls.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private TeaClassBoardSDKView tea;
    private KooClassBoardSDKView stu;
    private String classId;

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /** A listener that only writes down which of its methods were called. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type, final String who) {
        // Every method call on the proxy is logged as the given name followed by the method name,
        // and null is returned.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            log.add(who + " " + method.getName());
            return null;
        });
    }

    private String token(long userId) {
        // Built from the user id and the class id of the current test, so each board joins its own
        // test's class.
        return "key|g|0|" + userId + "|g|" + classId + "|1";
    }

    private KooClassBoardParams params(String proxy) {
        KooClassBoardParams params = new KooClassBoardParams();
        params.proxy = proxy;
        // Increments first, so the user id, the name and the token all share the same new number.
        params.userId = "" + (++nextUser);
        params.name = "user" + nextUser;
        params.classId = classId;
        params.params = token(nextUser);
        return params;
    }

    /**
     * Fails after 10 s of real time; each round moves the looper clock 20 ms and sleeps 20 ms so
     * that replies from the stub servers can be handled.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Before
    public void enterOneClass() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // nanoTime gives each test its own class, so shapes from one test never show up in
        // another.
        classId = "board" + System.nanoTime();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(box);
        tea = new TeaClassBoardSDKView(activity);
        stu = new KooClassBoardSDKView(activity);
        // Height 0 with weight 1 splits the box evenly between the two boards.
        box.addView(tea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        box.addView(stu, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        tea.setOnKooClassBoardSDKListener(recorder(TeaClassBoardSDKView.OnKooClassBoardSDKListener.class, "tea"));
        stu.setOnKooClassBoardSDKListener(recorder(KooClassBoardSDKView.OnKooClassBoardSDKListener.class, "stu"));
        // Teacher and student fetch their server lists from different stub URLs.
        tea.initWB(params(Api.TEA_WB_SER_LIST_URL));
        stu.initWB(params(Api.STU_WB_SER_LIST_URL));
        waitFor(() -> log.contains("tea onEnterKooClassSuccess") && log.contains("stu onEnterKooClassSuccess")
                && !all(tea, WhiteBoardView.class).isEmpty() && !all(stu, DoodleView.class).isEmpty());
    }

    @Test
    public void clearPageEmptiesThePageOnBothBoards() throws Exception {
        drawWithPen(tea);
        assertEquals(1, page(tea).size());
        waitFor(() -> page(stu).size() == 1);
        // The student clears the page, and the teacher's board empties as well.
        stu.clearShape();
        waitFor(() -> page(tea).isEmpty() && page(stu).isEmpty());
    }

    private static BoardProtoConnect connection(View board) throws Exception {
        // getDeclaredField only looks at the view's own runtime class, so the field must be
        // declared there and not in a superclass.
        Field field = board.getClass().getDeclaredField("boardProtoConnect");
        field.setAccessible(true);
        return (BoardProtoConnect) field.get(board);
    }

    /** Page messages for a document that has no window on a board leave that board as it was. */
    @Test
    public void pageMessagesForADocumentWithNoWindowAreDropped() throws Exception {
        drawWithPen(tea);
        String json = DataFormToJsonUtils.convertModuleToJson(page(tea).get(0));
        waitFor(() -> page(stu).size() == 1);
        for (BoardProtoConnect connection : new BoardProtoConnect[]{connection(tea), connection(stu)}) {
            // Sends every kind of page message for a document id that no window shows, from both
            // boards.
            connection.sendShapeData("gone", "0001", JsonUtils.getShapeTypeBy(json), json);
            connection.pageShapesRq("gone", "0001");
            connection.showPage("gone", "0002");
            connection.pageToXRq("gone", "0002");
            connection.staticDocScrollPage("gone", 0.5);
            connection.pptClickNotify("gone", "0001", 0.5, 0.5);
            connection.pageClearRq("gone", "0001");
        }
        // A second shape reaching the student shows that the boards kept working after those
        // messages were dropped.
        drawWithPen(tea);
        waitFor(() -> page(stu).size() == 2);
        // A clear for the real document and page still empties both boards.
        connection(stu).pageClearRq("0000", "0001");
        waitFor(() -> page(tea).isEmpty() && page(stu).isEmpty());
    }

    /** After two documents, the second opens at the fraction of its pages given, and each step of a drag is reported. */
    @Test
    public void aDocumentOpensAtItsFractionAndEachStepOfADragIsReported() throws Exception {
        // A stand-alone whiteboard added beside the two boards, so documents can be added without
        // the class connection.
        WhiteBoardView board = new WhiteBoardView(tea.getContext());
        ((ViewGroup) tea.getParent()).addView(board, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        final List<Float> reported = new ArrayList<>();
        board.setOnPagerNumListener(new OnPagerNumListener() {
            @Override
            public void onPageNum(String docId, int pageNum) {
            }

            @Override
            public void onScrollPercent(String docId, float percent) {
                reported.add(percent);
            }
        });
        for (String docId : new String[]{"d1", "d2"}) {
            DocumentModule doc = new DocumentModule();
            doc.setDocID(docId);
            doc.setBKFile("");
            doc.setPageCount("4");
            board.addDocument(doc);
            // Each document is shown halfway through its four pages, and the looper gets 100 ms to
            // lay it out.
            board.showPage(docId, 0.5f);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        MyTouchRecyclerView list = all(board, MyTouchRecyclerView.class).get(0);
        // Halfway means the scroll offset divided by the scroll range, within 0.01.
        assertEquals(0.5f, list.computeVerticalScrollOffset() / (float) list.computeVerticalScrollRange(), 0.01f);
        list.setCanScroll(true);
        // Drops the reports made while the documents opened, so only the drag is counted.
        reported.clear();
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 3; i++) {
            // Three moves of 30 px each, with the looper run after each one; every step has to
            // produce its own report.
            list.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 10 + 30 * i, 0));
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, reported.size());
    }

}
