/*
 * Lists every stored class: on create it posts RequestAllDownEvent and fills the adapter from the
 * ResponseAllDownEvent reply, then updates single rows from NotifyDownEvent, matched by class id.
 * A notification for an id not in the list triggers a new full request. A tap posts
 * PauseClassIdDownEvent or AddDownloadEvent, and the row changes only once the service announces
 * the new state. The latest rate per class is kept beside the beans and shown only while that
 * class downloads.
 */
package com.xy.xydownloadviewsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dramevel.kooclassandroidmainsdk.R;
import com.xy.xydownloadviewsdk.bean.ClassBean;
import com.xy.xydownloadviewsdk.event.AddDownloadEvent;
import com.xy.xydownloadviewsdk.event.NotifyDownEvent;
import com.xy.xydownloadviewsdk.event.PauseClassIdDownEvent;
import com.xy.xydownloadviewsdk.event.RequestAllDownEvent;
import com.xy.xydownloadviewsdk.event.ResponseAllDownEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The download list: every stored class with its state, progress and size, kept current by the
 * download service's NotifyDownEvent. Tapping a downloading or waiting class pauses it; tapping a
 * paused or failed one starts it again.
 */
public class XYDownLoadMainActivity extends AppCompatActivity {
    /**
     * Indexed directly by ClassBean status codes 0 to 4, so the order must match those constants
     * and a status outside that range cannot be shown.
     */
    private static final String[] STATUS = {"已暂停", "下载中", "下载失败", "已完成", "等待中"};

    private BaseQuickAdapter<ClassBean, BaseViewHolder> adapter;
    private View emptyView;
    /**
     * Latest bytes-per-interval value per class id, taken from NotifyDownEvent because ClassBean
     * has no rate field.
     */
    private final Map<String, Long> rates = new HashMap<>();

    /**
     * Contexts that are not activities, such as a service or the application, need
     * FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, XYDownLoadMainActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xydownload_main);
        emptyView = findViewById(R.id.xydown_empty_tv);
        RecyclerView recyclerView = findViewById(R.id.xydown_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data; rows come from the ResponseAllDownEvent reply.
        adapter = new BaseQuickAdapter<ClassBean, BaseViewHolder>(R.layout.item_xydownload, null) {
            @Override
            protected void convert(BaseViewHolder helper, ClassBean bean) {
                bind(helper, bean);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                toggle(adapter.getData().get(position));
            }
        });
        recyclerView.setAdapter(adapter);
        // Registering before the request is posted makes sure this activity is subscribed when the
        // service answers with ResponseAllDownEvent.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new RequestAllDownEvent());
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops notifications reaching the adapter of a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void bind(BaseViewHolder helper, ClassBean bean) {
        helper.setText(R.id.xydown_name_tv, bean.getName());
        helper.setText(R.id.xydown_course_tv, bean.getCourseName());
        ProgressBar progressBar = helper.getView(R.id.xydown_progress);
        // Percent done, multiplied in long arithmetic before the int cast: 25 MB of 100 MB gives
        // 25; an unknown total of 0 gives 0 instead of dividing by zero.
        progressBar.setProgress(bean.getTotalSize() <= 0 ? 0 : (int) (bean.getProgress() * 100 / bean.getTotalSize()));
        String text = STATUS[bean.getStatus()] + "  " + Formatter.formatShortFileSize(this, bean.getProgress())
                + "/" + Formatter.formatShortFileSize(this, bean.getTotalSize());
        Long rate = rates.get(bean.getId());
        // The rate is appended only for a class that is downloading and fetched something in the
        // last interval.
        if (bean.getStatus() == ClassBean.STATUS_DOWNING && rate != null && rate > 0) {
            text += "  " + Formatter.formatShortFileSize(this, rate) + "/s";
        }
        helper.setText(R.id.xydown_status_tv, text);
    }

    /**
     * Downloading or waiting classes are paused, done classes ignore taps, and paused or failed
     * ones are sent again with their stored names and token so the service can resume them.
     */
    private void toggle(ClassBean bean) {
        if (bean.getStatus() == ClassBean.STATUS_DOWNING || bean.getStatus() == ClassBean.STATUS_WAIT) {
            EventBus.getDefault().post(new PauseClassIdDownEvent(bean.getId()));
        } else if (bean.getStatus() != ClassBean.STATUS_DONE) {
            EventBus.getDefault().post(new AddDownloadEvent(bean.getId(), bean.getName(), bean.getCourseId(),
                    bean.getCourseName(), bean.getImgUrl(), bean.getToken()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseAll(ResponseAllDownEvent event) {
        // Copies the event's list so the adapter owns and may change its own.
        adapter.setNewData(new ArrayList<>(event.getClassBeanList()));
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotify(NotifyDownEvent event) {
        // Linear scan by id; ids are unique because they are the table's primary key.
        List<ClassBean> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            ClassBean bean = data.get(i);
            if (bean.getId().equals(event.getClassId())) {
                bean.setStatus(event.getStatus());
                bean.setProgress(event.getProgress());
                bean.setTotalSize(event.getTotalSize());
                // The rate is stored before notifyItemChanged so bind reads the new value.
                rates.put(bean.getId(), event.getRate());
                adapter.notifyItemChanged(i);
                return;
            }
        }
        // A class added while the list is open.
        EventBus.getDefault().post(new RequestAllDownEvent());
    }
}
