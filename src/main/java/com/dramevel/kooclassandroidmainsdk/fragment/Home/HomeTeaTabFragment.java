/*
 * Shows the teacher's home tab: a calendar whose selected day decides which class rooms are listed
 * below it, with download and playback actions on each room. Calendar callbacks store the chosen
 * day in curDate and ask RoomListManager for the month's data and the day's rooms. Its listener
 * then reads the room list for curDate, switches to the UI thread and rebuilds the LiveListAdapter
 * only when the rooms changed. Download state moves over EventBus: the fragment posts
 * RequestAllDownEvent, AddDownloadEvent and PauseClassIdDownEvent, and its two main-thread
 * subscribers copy the replies into the adapter. initData relies on the calendar view and
 * roomListManager that initView sets up.
 */
package com.dramevel.kooclassandroidmainsdk.fragment.Home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidcommonmodule.recycler.BaseDecoration;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.dramevel.kooclassandroidcommonmodule.utils.DensityUtil;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.base.fragment.BaseFragment;
import com.dramevel.kooclassandroidmainsdk.bean.Course;
import com.dramevel.kooclassandroidmainsdk.bean.RoomBean;
import com.dramevel.kooclassandroidmainsdk.bean.XYDate;
import com.dramevel.kooclassandroidmainsdk.data.ApiUtils;
import com.dramevel.kooclassandroidmainsdk.event.ScanQREvent;
import com.dramevel.kooclassandroidmainsdk.utils.LiveUtils;
import com.dramevel.kooclassandroidmainsdk.utils.LoadingUtils;
import com.dramevel.kooclassandroidmainsdk.utils.SystemUtils;
import com.dramevel.kooclassandroidmediamodule.utils.dimen.DimenUtil;
import com.xy.xydownloadviewsdk.bean.ClassBean;
import com.xy.xydownloadviewsdk.data.Config;
import com.xy.xydownloadviewsdk.event.AddDownloadEvent;
import com.xy.xydownloadviewsdk.event.NotifyDownEvent;
import com.xy.xydownloadviewsdk.event.PauseClassIdDownEvent;
import com.xy.xydownloadviewsdk.event.RequestAllDownEvent;
import com.xy.xydownloadviewsdk.event.ResponseAllDownEvent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * tab的teacher端首页
 */
public class HomeTeaTabFragment extends BaseFragment implements
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener,
        CalendarView.OnWeekChangeListener,
        CalendarView.OnMonthChangeListener,
        View.OnClickListener {

    private static final String TAG = "HomeStuTabFragment";

    private static final RequestOptions OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate()
            .centerCrop();

    private Context context;

    private int mYear;
    CalendarView mCalendarView;
    RecyclerView mRecyclerView;
    RelativeLayout mRelativeTool;
    CalendarLayout mCalendarLayout;


    private View view;
    private ImageView calendarImageBg;

    private AppCompatButton preDateBtn;
    private AppCompatButton nextDateBtn;
    private TextView dateInfoTextView;
    /**
     * Created in initView before initEvent sets its listener; initData, the calendar callbacks and
     * getCurLives all send their requests through it.
     */
    private RoomListManager roomListManager;
    private static final int PERMISSION_REQ_ID = 23;
    /**
     * The day whose rooms are listed. It must be set before asking roomListManager for data,
     * because the listener's onSuccess picks the list by curDate.getDateStr(), not by the year and
     * month it is handed.
     */
    private XYDate curDate = new XYDate();
    /**
     * Only the camera is checked before the scan button posts its event.
     */
    private static final String[] REQUESTED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA
    };
    private AppCompatButton scanBtn;

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {

        // curDate is filled before the request below, so that the reply is matched to this day.
        int y = calendar.getYear();
        int m = calendar.getMonth();
        int d = calendar.getDay();
        curDate.setDay(d);
        curDate.setMonth(m);
        curDate.setYear(y);

        Log.e("onDateSelected", "  -- " + calendar.getYear() +
                "  --  " + calendar.getMonth() +
                "  -- " + calendar.getDay() +
                "  --  " + isClick + "  --   " + calendar.getScheme());
        // The header shows year and month separated by two spaces; the day is not shown.
        dateInfoTextView.setText(calendar.getYear() + "  " + calendar.getMonth());

        // Fetches only this day's rooms; the month data is loaded by onMonthChange and initData.
        roomListManager.getDateLiveInfo(y, m, d);
    }


    @Override
    public void onYearChange(int year) {
    }

    @Override
    public void onWeekChange(List<Calendar> weekCalendars) {
        KLog.d("onWeekChange ");
    }

    @Override
    public void onMonthChange(int year, int month) {
        KLog.d("onMonthChange " + year + " " + month);
        dateInfoTextView.setText(year + "  " + month);

        // The day comes from getCurDay, while year and month come from the callback; together they
        // become curDate, which onSuccess uses to pick the day's list once the month is loaded.
        int day = mCalendarView.getCurDay();

        curDate.setDay(day);
        curDate.setMonth(month);
        curDate.setYear(year);

        // Loads the whole month; no separate day request is made here.
        roomListManager.getData(year, month);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_teahome;
    }

    @Override
    protected void initView() {

        // Registered first and paired with the unregister in onDestroy; both @Subscribe methods
        // below receive events only while registered.
        EventBus.getDefault().register(this);

        scanBtn = mRootView.findViewById(R.id.scan_btn);
        dateInfoTextView = mRootView.findViewById(R.id.data_info_tv);
        preDateBtn = mRootView.findViewById(R.id.pre_date_btn);
        nextDateBtn = mRootView.findViewById(R.id.next_date_btn);
        mRelativeTool = mRootView.findViewById(R.id.rl_tool);

        mCalendarView = mRootView.findViewById(R.id.calendarView);
        calendarImageBg = mRootView.findViewById(R.id.calendar_bg);
        mCalendarLayout = mRootView.findViewById(R.id.calendarLayout);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        mCalendarView.setOnWeekChangeListener(this);
        mYear = mCalendarView.getCurYear();
        this.dateInfoTextView.setText(mYear + "  " + mCalendarView.getCurMonth());

        // Target.SIZE_ORIGINAL is Glide's original-size marker, so the background is decoded at full
        // resolution rather than at the view's size.
        Glide.with(this).load(R.drawable.tea_live_bg).apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)).into(calendarImageBg);

        mRecyclerView = mRootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The decoration colour has alpha 0, so the items are only spaced 10dp apart with nothing
        // drawn between them.
        mRecyclerView.addItemDecoration(new BaseDecoration(0x00FFFFFF, DimenUtil.dip2px(this.getContext(), 10f)));

        // Must exist before initEvent, which attaches the listener, and before initData, which
        // sends the first requests.
        roomListManager = new RoomListManager();

        //获取当前日历
        mCalendarView.scrollToCurrent();

        // Runs after every view is found, since initEvent attaches listeners to scanBtn,
        // preDateBtn, nextDateBtn and roomListManager.
        updateLayout();
        initEvent();
    }


    private void updateLayout() {

        int width = DensityUtil.getScreenWidth(this.getContext());
        int height = DensityUtil.getScreenHeight(this.getContext());

        // Example: a 1080 px wide screen gives 1080 / 1.875 = 576, and 576 × 0.75 = 432 px as the
        // top margin of mRelativeTool.
        double windowSize = width / 1.875d;
        double calScale = 0.75d;
        double calMdHeight = windowSize * calScale;

        // 背景图按 1.875 的宽高比缩放, 日历区域占缩放后高度的 0.75
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRelativeTool.getLayoutParams();
        params.topMargin = (int) calMdHeight;
    }


    @Override
    protected void initData() {
        // Starts from the calendar's current day, so the first list shown is the current day's
        // rooms.
        int year = mCalendarView.getCurYear();
        int month = mCalendarView.getCurMonth();
        int day = mCalendarView.getCurDay();
        curDate.setDay(day);
        curDate.setMonth(month);
        curDate.setYear(year);
        // The month is requested before the day; both replies go through the same listener set in
        // initEvent.
        roomListManager.getData(year, month);
        roomListManager.getDateLiveInfo(year, month, day);


        ApiUtils.getCourseList(new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }


    /**
     * Returns true, meaning the list must be rebuilt, when there is no adapter yet, the current
     * list is empty, the number of rooms differs, or a room's classId and state are not among the
     * current list's.
     */
    private boolean isRoomListChange(List<RoomBean> roomBeans) {

        if (adapter == null) {
            return true;
        }

        List<MultipleItemEntity> items = adapter.getData();
        if (items == null || items.size() == 0) {
            return true;
        }

        // The adapter list is taken to hold one entry more than there are rooms, so 3 rooms match
        // an adapter of 4 items; any other count forces a rebuild.
        if (roomBeans.size() != items.size() - 1) return true;

        // Only classId and state are compared, so a change in download status alone does not
        // rebuild the list; those reach the rows through the EventBus subscribers instead.
        for (RoomBean roomBean : roomBeans) {

            boolean isFind = false;
            for (MultipleItemEntity item : items) {

                RoomBean itemBean = item.getField("roomBean");
                if (itemBean.getClassId().equals(roomBean.getClassId()) && itemBean.getState() == roomBean.getState()) {
                    isFind = true;
                }
            }
            if (!isFind) return true;
        }

        return false;
    }


    /**
     * Rebuilds the adapter from roomBeans, or from null passed on to the converter, and returns
     * early when isRoomListChange finds nothing new, which keeps the existing adapter, its
     * listener and its download statuses. After a rebuild it wires the row actions and posts
     * RequestAllDownEvent so the new rows get their download status.
     */
    private void updateCurLiveDate(List<RoomBean> roomBeans) {

        if (roomBeans == null) {
            List<MultipleItemEntity> entity = new LiveListConverter().convertToEntiy(null);
            adapter = new LiveListAdapter(entity);
            mRecyclerView.setAdapter(adapter);
        } else {

            boolean isChange = isRoomListChange(roomBeans);

            if (isChange) {

                List<MultipleItemEntity> entity = new LiveListConverter().convertToEntiy(roomBeans);
                adapter = new LiveListAdapter(entity);
                mRecyclerView.setAdapter(adapter);

            } else {
                return;
            }
        }

        adapter.setOnLiveListAdapterListener(new LiveListAdapter.OnLiveListAdapterListener() {

            @Override
            public void onDownloadClick(RoomBean roomBean) {

                // Status 1 (drawn by the adapter as the animated downloading view) pauses that
                // class; 3 (drawn with the done icon) does nothing; any other status starts a
                // download.
                if (roomBean.getDownStatus() == 1) {

                    EventBus.getDefault().post(new PauseClassIdDownEvent(roomBean.getClassId()));
                } else if (roomBean.getDownStatus() == 3) {

                } else {

                    // The loading dialog stays up across both requests: it is closed by this error
                    // branch or by startDownLoad's success or error.
                    LoadingUtils.show(getContext());
                    ApiUtils.reqCourseInfo(roomBean.getRoomId(), roomBean.getGroupId(), new ApiUtils.ApiUtilsListener() {
                        @Override
                        public void onSuccess(Object data) {

                            // The course is needed for the name, id and image that
                            // AddDownloadEvent carries.
                            Course course = (Course) data;
                            startDownLoad(course, roomBean);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            showToast(errorMsg);
                            LoadingUtils.close();
                        }
                    });
                }
            }

            @Override
            public void onStartPlayClick(RoomBean roomBean) {

                // Enters the live class with its class id, group id and room name.
                LiveUtils.enterClass(getActivity(), roomBean.getClassId(), roomBean.getGroupId(), roomBean.getRoomName());
            }

            @Override
            public void onPlayVodClick(RoomBean roomBean) {


                // A finished download plays the local copy under Config.filePath; any other status
                // opens online playback with the user's type.
                if (roomBean.getDownStatus() == 3) {
                    com.dramevel.kooandroidplayskd.activity.PlayBackActivity.playLocal(getActivity(), roomBean.getClassId(), Config.filePath);
                } else {
                    LiveUtils.enterPlayBack(getContext(), roomBean.getClassId(), roomBean.getGroupId(), SystemUtils.getUserType());
                }
            }

            @Override
            public void onRefreshClick() {
                // Re-requests the shown day, whose reply can rebuild the list.
                getCurLives();
            }
        });

        // Asks for all download statuses; the reply arrives in ResponseAllDownEvent and is applied
        // to this new adapter.
        EventBus.getDefault().post(new RequestAllDownEvent());

    }


    /**
     * Second step of a download: fetches a token for the room, then posts AddDownloadEvent with
     * the room and course fields and that token, and closes the loading dialog opened in
     * onDownloadClick.
     */
    private void startDownLoad(Course course, RoomBean roomBean) {

        ApiUtils.requeryToken(
                roomBean.getClassId(),
                roomBean.getRoomId(),
                roomBean.getGroupId(),
                SystemUtils.getUserType(),
                new ApiUtils.ApiUtilsListener() {
                    @Override
                    public void onSuccess(Object data) {


                        String token = (String) data;
                        EventBus.getDefault().post(new AddDownloadEvent(
                                roomBean.getClassId(),
                                roomBean.getRoomName(),
                                course.getId(),
                                course.getName(),
                                course.getImgUrl(),
                                token
                        ));

                        LoadingUtils.close();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        showToast(errorMsg);
                        LoadingUtils.close();
                    }
                }
        );

    }

    /**
     * Null until the first updateCurLiveDate; the subscribers and onResume check it before use.
     */
    private LiveListAdapter adapter;


    /**
     * Delivered on the main thread because it redraws adapter rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ResponseAllDownEvent(ResponseAllDownEvent downEvent) {

        List<ClassBean> classBeanList = downEvent.getClassBeanList();
        if (adapter != null) {
            adapter.updateStatusByDown(classBeanList);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NotifyDownEvent(NotifyDownEvent downEvent) {
        // Events that arrive before any list exists are dropped; each rebuild requests all
        // statuses anyway.
        if (adapter == null) return;
        adapter.updateStatus(downEvent.getClassId(), downEvent.getStatus());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so events stop reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
        Log.d(TAG, "onDestroy");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void initEvent() {

        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With the camera granted it posts ScanQREvent(1) for another subscriber to
                // handle; otherwise it asks for the permission with request code 23 and does not
                // scan on this tap.
                if (EasyPermissions.hasPermissions(getActivity(),
                        REQUESTED_PERMISSIONS)) {

                    EventBus.getDefault().post(new ScanQREvent(1));

                } else {

                    EasyPermissions.requestPermissions(getActivity(), "申请摄像头", PERMISSION_REQ_ID, REQUESTED_PERMISSIONS);
                }
            }
        });

        preDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Smoothly moves the calendar back one page; nextDateBtn moves it forward the same
                // way.
                mCalendarView.scrollToPre(true);

            }
        });

        nextDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.scrollToNext(true);
            }
        });

        roomListManager.setOnRoomListManager(new RoomListManager.OnRoomListManager() {
            @Override
            public void onSuccess(int year, int month) {

                // The list is chosen by curDate, not by the year and month passed in, so it
                // follows the selected day; it is read before switching to the UI thread.
                List<RoomBean> roomBeanList = roomListManager.getDateRoomList(curDate.getDateStr());
                // Returns when the fragment has no context, since runOnUiThread needs the hosting
                // activity.
                if (HomeTeaTabFragment.this.getContext() == null) return;
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCurLiveDate(roomBeanList);
                    }
                });
            }


            @Override
            public void onError(String errorMsg) {

                // The fragment's own context: a reply can come after it left its activity.
                showToast(errorMsg);
            }

            @Override
            public void onFailed() {
                // Passing null always rebuilds the adapter, from whatever the converter makes of
                // null.
                updateCurLiveDate(null);
            }

            @Override
            public void updateHasLiveDatas(Map<String, Calendar> map) {

                if (HomeTeaTabFragment.this.getContext() == null) return;

                ((Activity) HomeTeaTabFragment.this.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks on the calendar the days given in the map.
                        mCalendarView.setSchemeDate(map);
                    }
                });

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // Re-requests the shown day's rooms on every resume; when a list already exists its
        // download statuses are also refreshed.
        getCurLives();

        if (adapter == null) return;

        EventBus.getDefault().post(new RequestAllDownEvent());
    }

    private void getCurLives() {

        // Skips until curDate holds a date.
        if (curDate == null || curDate.isEmpty()) return;

        KLog.d("getCurLives:" + curDate.getYear() + "-" + curDate.getMonth() + "-" + curDate.getDay());
        roomListManager.getDateLiveInfo(curDate.getYear(), curDate.getMonth(), curDate.getDay());
    }


    @Override
    public void onClick(View v) {

    }
}
