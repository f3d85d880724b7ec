package com.xy.xydownloadviewsdk.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dramevel.kooclassandroidmainsdk.R;
import com.xy.xydownloadviewsdk.XYDownLoadMainActivity;
import com.xy.xydownloadviewsdk.bean.ClassBean;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubData;

@RunWith(RobolectricTestRunner.class)
public class DownServiceTest {

    private volatile ResponseAllDownEvent all;
    private ServiceController<DownService> service;

    @Before
    public void setUp() {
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
    public void onAll(ResponseAllDownEvent event) {
        all = event;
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
