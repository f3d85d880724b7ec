package com.dramevel.kooclassandroidboardsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramevel.kooclassandroidboardproto.BoardProtoConnect;
import com.dramevel.kooclassandroidboardproto.BoardProtoConnectBuilder;
import com.dramevel.kooclassandroidboardproto.inter.OnBoardProtoMsgListener;
import com.dramevel.kooclassandroidboardsdk.format.DataFormToJsonUtils;
import com.dramevel.kooclassandroidcommonmodule.lines.Line;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidwhiteboardview.doodle.core.DoodleView;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.BaseLineInfo;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.WhiteBoardView;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.multimediawindow.webview.WebViewBoardView;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.utils.PageCountView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubData;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class BoardViewsTest {
    private static long nextUser = 7100;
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
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            log.add(who + " " + method.getName());
            return null;
        });
    }

    private String token(long userId) {
        return "key|g|0|" + userId + "|g|" + classId + "|1";
    }

    private KooClassBoardParams params(String proxy) {
        KooClassBoardParams params = new KooClassBoardParams();
        params.proxy = proxy;
        params.userId = "" + (++nextUser);
        params.name = "user" + nextUser;
        params.classId = classId;
        params.params = token(nextUser);
        return params;
    }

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

    private static <T> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    private static <T> T first(View view, Class<T> type) {
        List<T> found = all(view, type);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<BaseLineInfo> page(View board) {
        return first(board, WhiteBoardView.class).getDoodleData().get("0000", "0001");
    }

    private static String lastScript(View board) {
        return shadowOf(first(board, WebView.class)).getLastEvaluatedJavascript();
    }

    @Before
    public void enterOneClass() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        classId = "board" + System.nanoTime();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(box);
        tea = new TeaClassBoardSDKView(activity);
        stu = new KooClassBoardSDKView(activity);
        box.addView(tea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        box.addView(stu, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        tea.setOnKooClassBoardSDKListener(recorder(TeaClassBoardSDKView.OnKooClassBoardSDKListener.class, "tea"));
        stu.setOnKooClassBoardSDKListener(recorder(KooClassBoardSDKView.OnKooClassBoardSDKListener.class, "stu"));
        tea.initWB(params(Api.TEA_WB_SER_LIST_URL));
        stu.initWB(params(Api.STU_WB_SER_LIST_URL));
        waitFor(() -> log.contains("tea onEnterKooClassSuccess") && log.contains("stu onEnterKooClassSuccess")
                && first(tea, WhiteBoardView.class) != null && first(stu, DoodleView.class) != null);
    }

    private void drawOnTeachersBoard() {
        for (TextView button : all(tea, TextView.class)) {
            if (button.getText().toString().equals(tea.getResources().getString(R.string.board_pen))) {
                button.performClick();
            }
        }
        DoodleView surface = first(first(tea, WhiteBoardView.class), DoodleView.class);
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10, 10}, {MotionEvent.ACTION_MOVE, 40, 30}, {MotionEvent.ACTION_UP, 60, 50}};
        for (int[] m : moves) {
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], m[1], m[2], 0));
        }
        assertEquals(1, page(tea).size());
    }

    @Test
    public void clearPageEmptiesThePageOnBothBoards() throws Exception {
        drawOnTeachersBoard();
        waitFor(() -> page(stu).size() == 1);
        stu.clearShape();
        waitFor(() -> page(tea).isEmpty() && page(stu).isEmpty());
    }

    @Test
    public void aDocumentWindowAndAPageChangeShownByTheTeacherAppearOnTheStudent() throws Exception {
        StubData.boardServer.addDoc(classId, "h5-1", 3, "http://127.0.0.1/docs/h5-1/xxxx.png", "h5", "Lesson");
        waitFor(() -> tea.isHasSelectDoc("h5-1"));
        tea.showDocView("h5-1", true);
        waitFor(() -> first(stu.findViewById(R.id.dialog_view), WebViewBoardView.class) != null
                && first(tea, WebViewBoardView.class) != null);
        for (View board : new View[]{tea, stu}) {
            WebView web = first(board, WebView.class);
            assertEquals("http://127.0.0.1/docs/h5-1/index.html", shadowOf(web).getLastLoadedUrl());
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        }
        waitFor(() -> "gotoPage(1)".equals(lastScript(tea)) && "gotoPage(1)".equals(lastScript(stu)));
        first(first(tea, WebViewBoardView.class), PageCountView.class).getChildAt(2).performClick();
        waitFor(() -> "gotoPage(2)".equals(lastScript(stu)));
    }

    @Test
    public void aMalformedShapeIsRefusedWithoutACrash() throws Exception {
        Line line = stu.getLine();
        BoardProtoConnect raw = BoardProtoConnectBuilder.newBuilder().ip(line.getIp()).port(line.getPort()).devType("test")
                .name("raw").params(token(++nextUser)).slave(false).srcType(3).type(0).userId(nextUser).build();
        raw.setOnBoardProtoMsgListener(recorder(OnBoardProtoMsgListener.class, "raw"));
        raw.connect();
        waitFor(() -> log.contains("raw connectResult"));
        raw.sendShapeData("0000", "0001", 1, "{\"type\":1,\"id\":");
        raw.sendShapeData("0000", "0001", 1, "{\"type\":1,\"id\":\"a\",\"points\":\"none\"}");
        raw.sendShapeData("0000", "0001", 11, "{\"type\":11,\"id\":\"a\",\"points\":{}}");
        BaseLineInfo valid = new BaseLineInfo();
        valid.setId("b");
        valid.getPoints().add(new PointF(0.5f, 0.5f));
        raw.sendShapeData("0000", "0001", 1, DataFormToJsonUtils.convertModuleToJson(valid));
        waitFor(() -> page(stu).size() == 1 && page(tea).size() == 1);
        assertEquals("b", page(stu).get(0).getId());
        raw.release();
    }
}
