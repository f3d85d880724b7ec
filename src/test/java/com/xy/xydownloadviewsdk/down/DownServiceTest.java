package com.xy.xydownloadviewsdk.down;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dramevel.kooclassandroidcommonmodule.utils.file.FileUtil;
import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.view.DownloadBtnView;
import com.xy.xydownloadviewsdk.XYDownLoadMainActivity;
import com.xy.xydownloadviewsdk.bean.ClassBean;
import com.xy.xydownloadviewsdk.data.Config;
import com.xy.xydownloadviewsdk.event.AddDownloadEvent;
import com.xy.xydownloadviewsdk.event.NotifyDownEvent;
import com.xy.xydownloadviewsdk.event.PauseClassIdDownEvent;
import com.xy.xydownloadviewsdk.event.RequestAllDownEvent;
import com.xy.xydownloadviewsdk.event.ResponseAllDownEvent;
import com.xy.xydownloadviewsdk.greendao.DownloadDBManager;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.DownloadRoutes;
import stubserver.StubData;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class DownServiceTest {

    private final List<NotifyDownEvent> notes = new CopyOnWriteArrayList<>();
    private volatile ResponseAllDownEvent all;
    private volatile String pauseAtFirstBytes;
    private ServiceController<DownService> service;

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();

        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onNotify(NotifyDownEvent event) {
        notes.add(event);
        if (event.getClassId().equals(pauseAtFirstBytes) && event.getStatus() == 1 && event.getProgress() > 0) {
            pauseAtFirstBytes = null;
            EventBus.getDefault().post(new PauseClassIdDownEvent(event.getClassId()));
        }
    }

    @Subscribe
    public void onAll(ResponseAllDownEvent event) {
        all = event;
    }

    /** A recorded class of two clips and a token for it, as the enter-room service issues it. */
    private static StubData.Token recordedClass() {
        StubData.User student = StubData.addUser("139" + StubData.nextId(), "pw", "stu", 0);
        StubData.Course course = StubData.addCourse("download course", student, student);
        StubData.Lesson lesson = StubData.addLesson(course, "lesson " + course.id, 1000, 2000);
        StubData.addRecord(lesson.id, "record " + lesson.id, 30, 40);
        return StubData.issueToken(student, lesson, 0);
    }

    private static AddDownloadEvent add(StubData.Token token) {
        StubData.Lesson lesson = token.lesson;
        return new AddDownloadEvent(lesson.id, lesson.name, lesson.course.id, lesson.course.name, "", token.token);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    private NotifyDownEvent last(String classId) {
        NotifyDownEvent last = null;
        for (NotifyDownEvent note : notes) {
            if (note.getClassId().equals(classId)) {
                last = note;
            }
        }
        return last;
    }

    private boolean reached(String classId, int status) {
        NotifyDownEvent note = last(classId);
        return note != null && note.getStatus() == status;
    }

    /** Each clip file holds the clip's bytes plus the key of the class folder's .qxcconfig. */
    private static void assertClipsOnDisk(String classId) throws Exception {
        Map<String, String> config = (Map<String, String>) FileUtil.readObjectFromFile(
                Config.filePath + classId + File.separator + ".qxcconfig");
        int key = Integer.parseInt(config.get("encrykey"));
        Map<String, String> names = (Map<String, String>) JSON.parse(XYPreference.getCustomAppProfile(classId + "-mediamap"));
        List<StubData.Clip> clips = StubData.RECORDS.get(classId);
        assertEquals(clips.size(), names.size());
        for (Map.Entry<String, String> name : names.entrySet()) {
            byte[] expected = clips.get(Integer.parseInt(name.getKey().replaceAll(".*/(\\d+)\\.mp4$", "$1"))).bytes.clone();
            for (int i = 0; i < expected.length; i++) {
                expected[i] = (byte) (expected[i] + key);
            }
            assertArrayEquals(expected, Files.readAllBytes(new File(Config.filePath + classId, name.getValue()).toPath()));
        }
        assertTrue(JSON.parseObject(XYPreference.getCustomAppProfile(classId + "-mediajson")).containsKey("title"));
    }

    private static long total(String classId) {
        long total = 0;
        for (StubData.Clip clip : StubData.RECORDS.get(classId)) {
            total += clip.bytes.length;
        }
        return total;
    }

    @Test
    public void aClassDownloadsIntoItsFolderWithProgressAndAFinishedState() throws Exception {
        service = Robolectric.buildService(DownService.class).create();
        StubData.Token token = recordedClass();
        final String id = token.lesson.id;

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().post(add(token));
        // The home's download button shows its dot while a class downloads.
        DownloadBtnView button = new DownloadBtnView(home);
        final View dot = button.findViewById(R.id.redbag_img);
        assertEquals(View.VISIBLE, dot.getVisibility());
        waitFor(() -> reached(id, ClassBean.STATUS_DONE));
        waitFor(() -> dot.getVisibility() == View.GONE);
        EventBus.getDefault().unregister(button);

        boolean progressed = false;
        for (NotifyDownEvent note : notes) {
            progressed |= note.getStatus() == ClassBean.STATUS_DOWNING && note.getProgress() > 0
                    && note.getProgress() < note.getTotalSize();
        }
        assertTrue(progressed);
        assertEquals(total(id), last(id).getProgress());
        assertEquals(total(id), last(id).getTotalSize());
        assertEquals(ClassBean.STATUS_DONE, DownloadDBManager.get(id).getStatus());
        assertClipsOnDisk(id);
        waitFor(() -> DownloadRoutes.reportedBytes(token.token) == total(id));
    }

    @Test
    public void aPauseStopsTheDownloadAndANewStartResumesIt() throws Exception {
        service = Robolectric.buildService(DownService.class).create();
        StubData.Token token = recordedClass();
        final String id = token.lesson.id;
        pauseAtFirstBytes = id;

        EventBus.getDefault().post(add(token));
        waitFor(() -> reached(id, ClassBean.STATUS_NONE) && DownloadDBManager.get(id).getProgress() > 0);
        final long paused = DownloadDBManager.get(id).getProgress();
        final File first = new File(Config.filePath + id, "0");
        waitFor(() -> first.length() == paused);
        Thread.sleep(200);
        assertEquals(paused, first.length());
        assertTrue(paused < StubData.RECORDS.get(id).get(0).bytes.length);
        assertEquals(ClassBean.STATUS_NONE, DownloadDBManager.get(id).getStatus());

        int resumedAt = notes.size();
        EventBus.getDefault().post(add(token));
        waitFor(() -> reached(id, ClassBean.STATUS_DONE));
        for (NotifyDownEvent note : notes.subList(resumedAt, notes.size())) {
            assertFalse("went back to " + note.getProgress(), note.getProgress() < paused);
        }
        assertEquals(total(id), last(id).getProgress());
        assertClipsOnDisk(id);
    }

    @Test
    public void theStoredClassesAndStatesAnswerRequestAllAndShowInTheDownloadList() throws Exception {
        String done = StubData.nextId();
        String paused = StubData.nextId();
        String cut = StubData.nextId();
        DownloadDBManager.save(new ClassBean(done, "class done", "c1", "course one", "", "t1", ClassBean.STATUS_DONE, 900, 900));
        DownloadDBManager.save(new ClassBean(paused, "class paused", "c1", "course one", "", "t2", ClassBean.STATUS_NONE, 300, 900));
        // Left downloading when the last run stopped.
        DownloadDBManager.save(new ClassBean(cut, "class cut", "c2", "course two", "", "t3", ClassBean.STATUS_DOWNING, 100, 900));
        service = Robolectric.buildService(DownService.class).create();

        EventBus.getDefault().post(new RequestAllDownEvent());
        assertNotNull(all);
        int found = 0;
        for (ClassBean bean : all.getClassBeanList()) {
            if (bean.getId().equals(done) || bean.getId().equals(paused) || bean.getId().equals(cut)) {
                found++;
                assertEquals(bean.getId().equals(done) ? ClassBean.STATUS_DONE : ClassBean.STATUS_NONE, bean.getStatus());
            }
        }
        assertEquals(3, found);

        XYDownLoadMainActivity screen = Robolectric.buildActivity(XYDownLoadMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.xydown_recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.append(((TextView) list.getChildAt(i).findViewById(R.id.xydown_name_tv)).getText()).append(':')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.xydown_status_tv)).getText()).append('\n');
        }
        assertTrue(shown.toString(), shown.toString().contains("class done:已完成"));
        assertTrue(shown.toString(), shown.toString().contains("class paused:已暂停"));
        assertTrue(shown.toString(), shown.toString().contains("class cut:已暂停"));
    }
}
