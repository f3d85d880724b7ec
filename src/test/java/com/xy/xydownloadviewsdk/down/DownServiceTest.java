/*
 * Robolectric tests of the download service and the download stack under it. The first test seeds
 * the download database with three classes, starts DownService and posts RequestAllDownEvent. The
 * answer arrives in onAll, which stores it in the field all, and the test then checks the statuses
 * reported and the rows shown on the download screen. The second test uses the stub HTTP server to
 * check a failed line query, a bad media reply, and a DownLoadManager that fails twice. setUp and
 * tearDown share the default EventBus registration, and tearDown destroys whatever service a test
 * left in the service field.
 */
package com.xy.xydownloadviewsdk.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dramevel.kooclassandroidcommonmodule.app.HostSetting;
import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;
import com.dramevel.kooclassandroidmainsdk.R;
import com.tortavo.androiddownloadsdk.DownLoadManager;
import com.tortavo.androiddownloadsdk.api.ApiUtils;
import com.tortavo.androiddownloadsdk.core.DownloadListner;
import com.tortavo.androiddownloadsdk.core.OnGetDownloadKey;
import com.tortavo.androiddownloadsdk.download.DownloadDataBuilder;
import com.xy.xydownloadviewsdk.XYDownLoadMainActivity;
import com.xy.xydownloadviewsdk.bean.ClassBean;
import com.xy.xydownloadviewsdk.event.AddDownloadEvent;
import com.xy.xydownloadviewsdk.event.RequestAllDownEvent;
import com.xy.xydownloadviewsdk.event.ResponseAllDownEvent;
import com.xy.xydownloadviewsdk.greendao.DownloadDBManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.HttpServer;
import stubserver.StubData;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class DownServiceTest {

    /**
     * Written only by onAll. Subscribers without a thread mode run on the posting thread, so the
     * value is already set when post returns, provided the service answers within that post.
     */
    private volatile ResponseAllDownEvent all;
    /**
     * Held in a field so that tearDown can destroy the service even when an assertion fails
     * partway through a test.
     */
    private ServiceController<DownService> service;

    @Before
    public void setUp() {
        // Registration is what lets onAll receive ResponseAllDownEvent; EventBus refuses to
        // register a class that has no @Subscribe method.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        // The default bus is shared across tests, so this instance must leave it; registering the
        // same object twice would throw.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onAll(ResponseAllDownEvent event) {
        all = event;
    }

    @Test
    public void theStoredClassesAndStatesAnswerRequestAllAndShowInTheDownloadList() throws Exception {
        // The loop below counts only these three ids, so any other rows already in the store do
        // not change the expected count of 3.
        String done = StubData.nextId();
        String paused = StubData.nextId();
        String cut = StubData.nextId();
        DownloadDBManager.save(new ClassBean(done, "class done", "c1", "course one", "", "t1", ClassBean.STATUS_DONE, 900, 900));
        DownloadDBManager.save(new ClassBean(paused, "class paused", "c1", "course one", "", "t2", ClassBean.STATUS_NONE, 300, 900));
        // Left downloading when the last run stopped.
        DownloadDBManager.save(new ClassBean(cut, "class cut", "c2", "course two", "", "t3", ClassBean.STATUS_DOWNING, 100, 900));
        // The service is created after the rows are saved, so it starts with all three records in
        // the store.
        service = Robolectric.buildService(DownService.class).create();

        EventBus.getDefault().post(new RequestAllDownEvent());
        assertNotNull(all);
        int found = 0;
        for (ClassBean bean : all.getClassBeanList()) {
            if (bean.getId().equals(done) || bean.getId().equals(paused) || bean.getId().equals(cut)) {
                found++;
                // The done class keeps STATUS_DONE, while both the paused class and the class
                // saved as STATUS_DOWNING must be reported as STATUS_NONE.
                assertEquals(bean.getId().equals(done) ? ClassBean.STATUS_DONE : ClassBean.STATUS_NONE, bean.getStatus());
            }
        }
        assertEquals(3, found);

        XYDownLoadMainActivity screen = Robolectric.buildActivity(XYDownLoadMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.xydown_recyclerview);
        // RecyclerView creates child rows only during layout; without this measure and layout at
        // 1080x1920, getChildCount would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Builds one "name:status" line per visible row and passes the whole text as the assertion
        // message, so a failure shows every row.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.append(((TextView) list.getChildAt(i).findViewById(R.id.xydown_name_tv)).getText()).append(':')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.xydown_status_tv)).getText()).append('\n');
        }
        assertTrue(shown.toString(), shown.toString().contains("class done:已完成"));
        assertTrue(shown.toString(), shown.toString().contains("class paused:已暂停"));
        // The interrupted class must show the same label as the paused one.
        assertTrue(shown.toString(), shown.toString().contains("class cut:已暂停"));
    }

    /** Runs the main looper until the condition holds (the replies come on it), for up to 5 s. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of about 10 ms gives roughly 5 s. It returns quietly when time runs out, so
        // every caller asserts the outcome afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void badQueryRepliesFailTheDownloadAndAFailedFileIsTriedAgainWithItsKey() throws Exception {
        HttpServer http = StubServers.start();
        // The base URL of the stub servers is read back from the system property named by
        // HostSetting.PROPERTY.
        String host = "http://" + System.getProperty(HostSetting.PROPERTY);
        StubData.User user = StubData.addUser("13900000032", "pw", "Ann", 0);
        final StubData.Lesson lesson = StubData.addLesson(StubData.addCourse("c", user), "no record", 0, 1);
        service = Robolectric.buildService(DownService.class).create();
        // The line query answers an empty "lines" for a class with no record.
        EventBus.getDefault().post(new AddDownloadEvent(lesson.id, "no record", "c", "c", "",
                StubData.issueToken(user, lesson, 0).token));
        // Polls the stored record until the failed line query has marked it as an error; the next
        // line then fails the test if that never happened.
        idleUntil(() -> DownloadDBManager.get(lesson.id).getStatus() == ClassBean.STATUS_ERROR);
        assertEquals(ClassBean.STATUS_ERROR, DownloadDBManager.get(lesson.id).getStatus());

        // Answers with an HTML page where media JSON is expected.
        http.route("/media/bad-gateway", request -> HttpServer.Response.text("text/html", "<html>502</html>"));
        // A one-element array, so the anonymous listener can write the result while the variable
        // stays effectively final.
        final String[] error = {null};
        ApiUtils.queryMediainfoFromUrl(host + "/media/bad-gateway", lesson.id,
                new ApiUtils.ApiUtilsListener() {
                    public void onSuccess(Object obj) { }
                    public void onError(int code, String msg) { error[0] = code + " " + msg; }
                });
        idleUntil(() -> error[0] != null);
        assertEquals("2001 获取下载媒体数据失败", error[0]);
        // The failed reply must leave nothing stored under the "-mediajson" key of this lesson.
        assertEquals("", XYPreference.getCustomAppProfile(lesson.id + "-mediajson"));

        // A manager has no file to cancel before its key comes; a file that failed is tried again
        // with its key.
        String url = host + "/vod/line1/none/0.mp4?";
        // Maps the single URL to "0" under the lesson's "-mediamap" key before the manager starts.
        XYPreference.addCustomAppProfile(lesson.id + "-mediamap", JSON.toJSONString(Collections.singletonMap(url, "0")));
        final List<String> failed = new CopyOnWriteArrayList<>();
        DownloadDataBuilder builder = new DownloadDataBuilder();
        builder.id = lesson.id;
        builder.filePath = RuntimeEnvironment.getApplication().getCacheDir() + "/" + lesson.id;
        builder.urlList = new ArrayList<>(Collections.singletonList(url));
        builder.context = RuntimeEnvironment.getApplication();
        // A dynamic proxy implements DownloadListner without writing out each method.
        // onGetDownLoadKey answers at once with the key map {k=1}, onError records its first
        // argument, and every call returns null.
        builder.downloadListner = (DownloadListner) Proxy.newProxyInstance(DownloadListner.class.getClassLoader(),
                new Class[]{DownloadListner.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onGetDownLoadKey")) {
                        ((OnGetDownloadKey) args[0]).OnGetDownloadKeyResult(Collections.singletonMap("k", "1"));
                    } else if (method.getName().equals("onError")) {
                        failed.add((String) args[0]);
                    }
                    return null;
                });
        DownLoadManager manager = new DownLoadManager(builder);
        // Cancelling before any key has arrived has no file to act on; the two later starts check
        // that this does not stop the download from running.
        manager.cancel();
        manager.startDownload();
        idleUntil(() -> failed.size() == 1);
        // Restarts after the first failure; the wait below expects exactly one more onError.
        manager.startDownload();
        idleUntil(() -> failed.size() == 2);
        // The URL ends in "?", so the key k=1 is appended directly. Both attempts must report
        // "...0.mp4?k=1", which shows the retry reuses the key.
        assertEquals(Arrays.asList(url + "k=1", url + "k=1"), failed);
    }
}
