/*
 * Shows the rooms of one course and lets the user download, pause, watch live or replay each room.
 * show() packs the course id, name, group id, progress counts and cover into the launching intent,
 * and initData reads them back, fills the header and starts an auto-refresh whose response arrives
 * in onRefreshData. That callback turns the JSON into rows and builds a new adapter, chooses
 * between the blank image and the list, and wires the row actions. It then posts
 * RequestAllDownEvent, and the two @Subscribe handlers patch row download status from bus events.
 * initData uses the views and refreshHandler created in initView, so initView must run first;
 * EventBus registration lasts from initView to onDestroy.
 */
package com.dramevel.kooclassandroidmainsdk.fragment.course.detial;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.bumptech.glide.Glide;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidcommonmodule.refresh.RefreshHandler;
import com.dramevel.kooclassandroidcommonmodule.ui.ErrorView;
import com.dramevel.kooclassandroidcommonmodule.ui.loader.LoadingDialog;
import com.dramevel.kooclassandroidcommonmodule.utils.GlideUtils;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.base.activity.BaseActivity;
import com.dramevel.kooclassandroidmainsdk.bean.Course;
import com.dramevel.kooclassandroidmainsdk.bean.RoomBean;
import com.dramevel.kooclassandroidmainsdk.data.ApiUtils;
import com.dramevel.kooclassandroidmainsdk.data.CourseDatas;
import com.dramevel.kooclassandroidmainsdk.utils.LiveUtils;
import com.dramevel.kooclassandroidmainsdk.utils.LoadingUtils;
import com.dramevel.kooclassandroidmainsdk.utils.StringUtils;
import com.dramevel.kooclassandroidmainsdk.utils.SystemUtils;
import com.dramevel.kooandroidplayskd.activity.PlayBackActivity;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.xy.xydownloadviewsdk.bean.ClassBean;
import com.xy.xydownloadviewsdk.data.Config;
import com.xy.xydownloadviewsdk.event.AddDownloadEvent;
import com.xy.xydownloadviewsdk.event.NotifyDownEvent;
import com.xy.xydownloadviewsdk.event.PauseClassIdDownEvent;
import com.xy.xydownloadviewsdk.event.RequestAllDownEvent;
import com.xy.xydownloadviewsdk.event.ResponseAllDownEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * @Class: CourseDetailActivity
 * @Description: 课程详情
 */
public class CourseDetailActivity extends BaseActivity implements RefreshHandler.OnRefreshHandlerListener {

    /**
     * Main-looper handler; its only use is delaying the retry refresh started from the error view.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mRecyclerView;
    // 课程详情Adapter
    private CourseDetailAdapter adapter;
    // 刷新数据处理
    private RefreshHandler refreshHandler;

    /**
     * Filled from the launch extras in initData; groupId and classId also form the query string
     * built by getParams.
     */
    private String classId, className, groupId,cover;
    /**
     * Shown together as progress, e.g. end 3 and total 10 display as "3/10".
     */
    private int end, total;

    private AppCompatImageView blankImage;
    // 错误提示View
    private ErrorView errorView;

    // 课程封面
    private AppCompatImageView courseDetailImageView;
    private AppCompatTextView titleTv, titleCountTv;

    // 加载条
    private LoadingDialog loadingDialog;

    /**
     * Activity显示
     *
     * @param context
     * @param classId
     * @param className
     * @param groupId
     * @param end
     * @param total
     * @param cover
     */
    public static void show(Context context, String classId, String className, String groupId, int end, int total,String cover) {
        // These keys must match the ones initData reads; a missing key yields null for the strings
        // and 0 for the ints.
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("className", className);
        bundle.putString("groupId", groupId);
        bundle.putInt("end", end);
        bundle.putInt("total", total);
        bundle.putString("cover",cover);
        // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity for startActivity
        // to succeed.
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_detial;
    }

    @Override
    protected void initView() {
        // EventBus注册
        EventBus.getDefault().register(this);

        mSmartRefreshLayout = findViewById(R.id.coursedetial_smartRefreshLayout);
        mRecyclerView = findViewById(R.id.coursedetial_recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // RecyclerView
        mRecyclerView.setLayoutManager(manager);
        // 实现view局部刷新必须添加这句话
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Zero durations make adds, changes, moves and removals instant, so repeated status
        // updates from download events do not animate.
        mRecyclerView.getItemAnimator().setAddDuration(0);
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        mRecyclerView.getItemAnimator().setMoveDuration(0);
        mRecyclerView.getItemAnimator().setRemoveDuration(0);
        // 刷新数据管理
        refreshHandler = RefreshHandler.create(mSmartRefreshLayout);
        // From here the handler calls back into this activity for getParams, onRefreshData,
        // onLoadMoreData and onError.
        refreshHandler.setOnRefreshHandlerListener(this);

        // 返回键
        AppCompatImageView goBtnIv = findViewById(R.id.goback_btn);
        goBtnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        courseDetailImageView = findViewById(R.id.courdedetail_iv);
        titleTv = findViewById(R.id.coursedetail_title);
        titleCountTv = findViewById(R.id.coursedetail_title_count);

        // 错误提示
        blankImage = findViewById(R.id.blank_iv);
        // Kept hidden until a refresh returns an empty list.
        blankImage.setVisibility(View.GONE);
        errorView = findViewById(R.id.error_view);
    }

    @Override
    protected void initData() {
        // Assumes the activity was started through show(); without extras the bundle is null and
        // the reads below throw NullPointerException.
        Bundle bundle = getIntent().getExtras();
        classId = bundle.getString("classId");
        className = bundle.getString("className");
        groupId = bundle.getString("groupId");
        end = bundle.getInt("end");
        total = bundle.getInt("total");
        cover = bundle.getString("cover");

        titleTv.setText(className);
        titleCountTv.setText(end+"/"+total);

        // An empty cover loads the local placeholder directly; otherwise the same drawable stands
        // in while loading and on failure.
        if (StringUtils.isEmpty(cover)){
            Glide.with(getContext()).load(R.drawable.course_blank).into(courseDetailImageView);
        }else {
            Glide.with(getContext()).load(cover)
                    .placeholder(R.drawable.course_blank)
                    .error(R.drawable.course_blank)
                    .apply(GlideUtils.OPTIONS)
                    .into(courseDetailImageView);
        }

        // 关闭
        if (loadingDialog != null){
            loadingDialog.closeLoading();
            loadingDialog = null;
        }

        // 请求数据
        refreshHandler.setUrl(Api.USER_ROOM);
        // The refresh ends in onRefreshData on success or onError on failure.
        mSmartRefreshLayout.autoRefresh();

        // 错误提示事件
        errorView.setOnErrorViewListener(new ErrorView.OnErrorViewListener() {
            @Override
            public void onRefreshClickEvent() {
                // 显示数据
                showDateList();
                // 刷新数据
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSmartRefreshLayout.autoRefresh();
                    }
                }, 200);

            }
        });
    }

    @Override
    public void onRefreshData(String response) {
        // 转换数据
        List<MultipleItemEntity> list = new CourseDetailConverter().setJsonData(response).convert();

        if (list == null || list.size() == 0){
            showBlankImage();
        }else {
            showDateList();
        }

        // A new adapter replaces the old one and its listener on every refresh, so download states
        // start unset until the RequestAllDownEvent reply at the end restores them.
        adapter = new CourseDetailAdapter(list);
        mRecyclerView.setAdapter(adapter);

        // 总共页码与每页个数
        refreshHandler.setPageInfo(15, 3);
        // Tells the handler how many rows are loaded, taken from the adapter's data.
        refreshHandler.setCurCount(adapter.getData().size());

        // 关闭
        if (loadingDialog != null){
            loadingDialog.closeLoading();
            loadingDialog = null;
        }

        // 接口加载
        adapter.setOnCourseDetailAdapterListener(new CourseDetailAdapter.OnCourseDetailAdapterListener() {
            @Override
            public void onDownloadClick(RoomBean roomBean) {
                // 下载中，点击后暂停下载
                if (roomBean.getDownStatus() == 1) {
                    EventBus.getDefault().post(new PauseClassIdDownEvent(roomBean.getClassId()));
                    return;
                }

                // 已下载完成的不再处理
                if (roomBean.getDownStatus() != 3) {
                    // 根据课程ID获取对应的课程
                    Course course = CourseDatas.getInstance().getCourse(roomBean.getRoomId());
                    if (course == null) {
                        showToast("未找到该课程");
                        return;
                    }
                    // 检查权限
                    String[] perms = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    // Both storage permissions must already be granted; otherwise a permission
                    // request is made and nothing is downloaded on this click.
                    if (EasyPermissions.hasPermissions(getContext(), perms)) {
                        LoadingUtils.show(getContext());
                        // A fresh token is fetched for each download, and the loading indicator
                        // stays up until success or error closes it.
                        ApiUtils.requeryToken(roomBean.getClassId(), roomBean.getRoomId(), roomBean.getGroupId(), SystemUtils.getUserType(), new ApiUtils.ApiUtilsListener() {
                            @Override
                            public void onSuccess(Object data) {
                                // The cast assumes the success data is the token string.
                                String token = (String) data;

                                // 发送到Download中去下载
                                EventBus.getDefault().post(new AddDownloadEvent(
                                        roomBean.getClassId(),
                                        // 课程名称
                                        roomBean.getRoomName(),
                                        // 课程ID
                                        course.getId(),
                                        // 课程名称
                                        course.getName(),
                                        // 课程图片
                                        course.getImgUrl(),
                                        // 课程Token
                                        token
                                ));

                                LoadingUtils.close();
                            }

                            @Override
                            public void onError(int code, String msg) {
                                showToast(msg + "#" + code);
                                LoadingUtils.close();
                            }
                        });
                    } else {
                        LoadingUtils.close();
                        // 申请权限
                        EasyPermissions.requestPermissions(CourseDetailActivity.this, "点先击确定允许访问本机存储", 0, perms);
                    }
                }
            }

            @Override
            public void onStartPlayClick(RoomBean bean) {
                LiveUtils.enterClass(getContext(), bean.getClassId(), bean.getGroupId(), bean.getRoomName());
            }

            @Override
            public void onPlayVodClick(RoomBean bean) {
                // Downloaded rows play offline from Config.filePath; all others go through
                // LiveUtils.enterPlayBack with the current user type.
                if (bean.getDownStatus() == 3) { // 已缓存
                    PlayBackActivity.playLocal(CourseDetailActivity.this, bean.getClassId(), Config.filePath);
                } else {
                    LiveUtils.enterPlayBack(getContext(), bean.getClassId(), bean.getGroupId(), SystemUtils.getUserType());
                }
            }
        });

        // Posted after the adapter exists, so the ResponseAllDownEvent reply has rows to update.
        EventBus.getDefault().post(new RequestAllDownEvent());
    }

    @Override
    public void onLoadMoreData(String response) {
    }

    /**
     * 返回所有下载的数据
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ResponseAllDownEvent(ResponseAllDownEvent event) {
        // Events can arrive before the first refresh creates an adapter; they are dropped until
        // then.
        List<ClassBean> classBeanList = event.getClassBeanList();
        if (adapter != null) {
            adapter.updateStatusByDown(classBeanList);
        }
    }

    /**
     * 修改当前的下载状态
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NotifyDownEvent(NotifyDownEvent event) {
        if (adapter != null) {
            // Updates only the row whose class id matches the event.
            adapter.updateStatus(event.getClassId(), event.getStatus());
        }
    }

    /**
     * 参数设置
     * 1、请求第几页
     * 2、请求接口的参数
     *
     * @param page
     * @return
     */
    @Override
    public String getParams(int page) {
        // The page number is not used, so every request sends the same query; e.g. group "g1",
        // class "c2" and user type 2 give "?group_id=g1&class=c2&user_type=2".
        return "?group_id=" + groupId + "&class=" + classId + "&user_type=" + SystemUtils.getUserType();
    }

    @Override
    public void onError(int code, String msg) {
        // Every error code and message ends in the same error screen.
        showError();
    }

    // 显示错误
    private void showError(){
        // Clears existing rows so stale entries do not reappear when the retry button makes the
        // list visible again.
        if (adapter != null){
            adapter.replaceData(new ArrayList<MultipleItemEntity>());
        }
        errorView.setVisibility(View.VISIBLE);
        blankImage.setVisibility(View.GONE);
        mSmartRefreshLayout.setVisibility(View.INVISIBLE);
    }

    // 显示空白图标
    private void showBlankImage(){
        errorView.setVisibility(View.GONE);
        blankImage.setVisibility(View.VISIBLE);
        mSmartRefreshLayout.setVisibility(View.INVISIBLE);
    }

    // 显示数据列表
    private void showDateList(){
        errorView.setVisibility(View.GONE);
        blankImage.setVisibility(View.GONE);
        mSmartRefreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the bus does not keep the closed screen.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private Context getContext() {
        // Returns the activity itself, so Glide.with here is tied to this activity's lifecycle.
        return CourseDetailActivity.this;
    }
}
