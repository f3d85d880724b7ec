package com.dramevel.kooclassandroidboardsdk;

import static com.dramevel.kooclassandroidmainsdk.RoomsTest.all;
import static com.dramevel.kooclassandroidmainsdk.RoomsTest.drawWithPen;
import static com.dramevel.kooclassandroidmainsdk.RoomsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.widget.LinearLayout;

import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidwhiteboardview.doodle.core.DoodleView;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.WhiteBoardView;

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
                && !all(tea, WhiteBoardView.class).isEmpty() && !all(stu, DoodleView.class).isEmpty());
    }

    @Test
    public void clearPageEmptiesThePageOnBothBoards() throws Exception {
        drawWithPen(tea);
        assertEquals(1, page(tea).size());
        waitFor(() -> page(stu).size() == 1);
        stu.clearShape();
        waitFor(() -> page(tea).isEmpty() && page(stu).isEmpty());
    }

}
