/*
 * Home tab that shows a calendar and, below it, the rooms of the selected day, each row offering
 * download, live entry and playback. Calendar callbacks write the chosen day into curDate and ask
 * RoomListManager for a month's data or a day's data. The manager answers through the listener set
 * in initEvent: onSuccess reads the rooms for curDate and rebuilds the adapter on the UI thread,
 * and updateHasLiveDatas marks days on the calendar. Download state travels over EventBus: a
 * RequestAllDownEvent goes out after each rebuild and on resume, and ResponseAllDownEvent and
 * NotifyDownEvent then update the rows. initData uses objects that initView creates, so it relies
 * on initView running first.
 */
package com.dramevel.kooclassandroidmainsdk.fragment.Home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.dramevel.kooandroidplayskd.activity.PlayBackActivity;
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
import com.dramevel.kooclassandroidmainsdk.event.NewTempClassEvent;
import com.dramevel.kooclassandroidmainsdk.event.ScanQREvent;
import com.dramevel.kooclassandroidmainsdk.router.RouterUtils;
import com.dramevel.kooclassandroidmainsdk.utils.LiveUtils;
import com.dramevel.kooclassandroidmainsdk.utils.LoadingUtils;
import com.dramevel.kooclassandroidmainsdk.utils.SystemUtils;
import com.dramevel.kooclassandroidmainsdk.view.DownloadBtnView;
import com.dramevel.kooclassandroidmediamodule.utils.dimen.DimenUtil;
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
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeStuTabFragment extends BaseFragment
        implements CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener,
        CalendarView.OnWeekChangeListener,
        CalendarView.OnMonthChangeListener,
        View.OnClickListener {

    private static final String TAG = "HomeStuTabFragment";

    private Context context;
    private View view;

    private AppCompatImageView scanIv;
    private DownloadBtnView downLoadIv;
    private TextView dateInfoTextView;
    private AppCompatButton preDateBtn;
    private AppCompatButton nextDateBtn;
    private SmartRefreshLayout mSmartRefreshLayout;
    RelativeLayout mRelativeTool;
    CalendarView mCalendarView;
    CalendarLayout mCalendarLayout;
    RecyclerView mRecyclerView;
    /**
     * Null until the first list arrives; each list change replaces it with a new instance, which
     * is why the event handlers check for null.
     */
    private LiveListAdapter adapter;

    private ImageView calendarImageBg;
    /**
     * Set once in initView and used only for the first header text; month changes write the header
     * directly.
     */
    private int mYear;

    /**
     * The day every day-level load uses; it is written by initData, by a date selection and by a
     * month change.
     */
    private XYDate curDate = new XYDate();

    private RoomListManager roomListManager;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_home;
    }

    @Override
    protected void initView() {

        // Subscriptions start here and end at the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        scanIv = mRootView.findViewById(R.id.scan_iv);
        downLoadIv = mRootView.findViewById(R.id.download_iv);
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
        // The header is the year and the month number separated by two spaces, with no zero
        // padding.
        dateInfoTextView.setText(mYear + "  " + mCalendarView.getCurMonth());
        calendarImageBg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The image is loaded at its original pixel size, and FIT_XY then stretches it to the
        // view's bounds.
        Glide.with(this)
                .load(R.drawable.home_bk)
                .apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))   //加载原尺寸
                .into(calendarImageBg);

        mRecyclerView = mRootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Row spacing is 10 dp converted to pixels for the current screen.
        mRecyclerView.addItemDecoration(new BaseDecoration(0xFFFFFF, DimenUtil.dip2px(getContext(), 10f)));
        roomListManager = new RoomListManager();
        mCalendarView.scrollToCurrent();

        // The margin is set before initEvent wires the listeners that fill the list.
        updateLayout();
        initEvent();
    }

    private void updateLayout() {
        //背景图宽高比
        int screenWidth = DensityUtil.getScreenWidth(getContext());
        int screenHeight = DensityUtil.getScreenHeight(getContext());
        // Screen width divided by the ratio gives the background image height at full width; 75%
        // of that plus 73 dp becomes the offset. Example: width 1080 gives 1080 / 2.027027 ≈
        // 532.8, times 0.75 ≈ 399.6, truncated to 399, plus 73 dp in pixels.
        int logoHeight = (int) (screenWidth / 2.027027027027027 * 0.75) + DensityUtil.dp2px(getContext(), 73);


        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRelativeTool.getLayoutParams();
        // Pushes the tool bar below the visible part of the background image.
        params.topMargin = logoHeight;
    }


    @Override
    protected void initData() {

        // Today's date from the calendar seeds curDate before any request, because the month reply
        // reads its rooms through curDate.
        final int curYear = mCalendarView.getCurYear();
        final int curMonth = mCalendarView.getCurMonth();
        final int curDay = mCalendarView.getCurDay();
        curDate.setDay(curDay);
        curDate.setMonth(curMonth);
        curDate.setYear(curYear);

        // Both requests report back through the listener set in initEvent.
        roomListManager.getData(curYear, curMonth);
        roomListManager.getDateLiveInfo(curYear, curMonth, curDay);


        ApiUtils.getCourseList(new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object obj) {

            }

            @Override
            public void onError(int code, String msg) {

            }
        });

    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        int year = calendar.getYear();
        int month = calendar.getMonth();
        int day = calendar.getDay();

        // curDate is updated before the request, so the reply's rooms are read for this day;
        // clicks and programmatic selections are handled the same way.
        curDate.setDay(day);
        curDate.setMonth(month);
        curDate.setYear(year);

        Log.e("onDateSelected", "  -- " + calendar.getYear() +
                "  --  " + calendar.getMonth() +
                "  -- " + calendar.getDay() + "  --  " + isClick + "  --   " + calendar.getScheme());

        // The header follows the selected day's year and month.
        dateInfoTextView.setText(calendar.getYear() + "  " + calendar.getMonth());

        roomListManager.getDateLiveInfo(year, month, day);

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

        final int curDay = mCalendarView.getCurDay();
        // The new year and month keep today's day number, not a day picked in the new month, and
        // only month data is requested; its reply then reads rooms for this combined date.
        curDate.setDay(curDay);
        curDate.setMonth(month);
        curDate.setYear(year);

        roomListManager.getData(year, month);


    }

    @Override
    public void onClick(View v) {

    }

    /**
     * datas must not be null. Returns true when there is no adapter, no old items, or a different
     * size. With equal sizes, it returns false only when every entry shares a classId and a state
     * with a current item.
     */
    private boolean isRoomListChange(List<RoomBean> datas) {
        boolean isChange = false;
        if (adapter == null) {
            isChange = true;
        } else {
            List<MultipleItemEntity> items = adapter.getData();

            //没有旧数据
            if (items == null || items.size() == 0) {
                isChange = true;
            } else {
                //size不一样肯定有变化
                if (datas.size() != items.size() - 1) {
                    isChange = true;
                } else {
                    // Duplicates in datas can each match the same item, so this tests presence,
                    // not a one-to-one pairing.
                    for (RoomBean data : datas) {
                        boolean isFind = false;
                        for (MultipleItemEntity item : items) {
                            RoomBean itemBean = item.getField("roomBean");
                            // Both the class id and the state must match; the same class with a
                            // new state counts as a change.
                            if (itemBean.getClassId().equals(data.getClassId()) && itemBean.getState() == data.getState()) {
                                isFind = true;
                            }
                        }
                        if (!isFind) {
                            return true;
                        }
                    }
                    isChange = false;
                }
            }
        }

        return isChange;
    }

    private void updateCurLiveDate(List<RoomBean> datas) {

        // Null, as sent by onFailed, rebuilds the list from an empty conversion without the change
        // check.
        if (datas == null) {
            LiveListConverter liveListConverter = new LiveListConverter();
            ArrayList<MultipleItemEntity> items = liveListConverter.convertToEntiy(null);
            adapter = new LiveListAdapter(items);
            mRecyclerView.setAdapter(adapter);

        } else {

            //防止数据不变的情况刷新
            if (!isRoomListChange(datas)) {
                return;
            }

            LiveListConverter liveListConverter = new LiveListConverter();
            ArrayList<MultipleItemEntity> items = liveListConverter.convertToEntiy(datas);
            adapter = new LiveListAdapter(items);
            mRecyclerView.setAdapter(adapter);
        }
        // The listener is set again after each rebuild because the adapter is a new instance.
        adapter.setOnLiveListAdapterListener(new LiveListAdapter.OnLiveListAdapterListener() {
            @Override
            public void onDownloadClick(RoomBean roomBean) {
                // Status 1 pauses the class, status 3 does nothing, and any other status starts
                // the two-step download: course info, then a token.
                if (roomBean.getDownStatus() == 1) {
                    //点击暂停
                    EventBus.getDefault().post(new PauseClassIdDownEvent(roomBean.getClassId()));
                    return;
                } else if (roomBean.getDownStatus() == 3) {
                    //已经下载了
                    return;
                }

                //增加下载
                LoadingUtils.show(getContext());
                ApiUtils.reqCourseInfo(roomBean.getRoomId(), roomBean.getGroupId(), new ApiUtils.ApiUtilsListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        Course course = (Course) obj;
                        startDownLoad(course, roomBean);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LoadingUtils.close();
                        showToast(msg);
                    }
                });


            }

            @Override
            public void onStartPlayClick(RoomBean roomBean) {
                //去直播
                LiveUtils.enterClass(getActivity(), roomBean.getClassId(), roomBean.getGroupId(), roomBean.getRoomName());
            }

            @Override
            public void onPlayVodClick(RoomBean roomBean) {
                //去回播
                if (roomBean.getDownStatus() == 3) {
                    //播放本地文件
                    PlayBackActivity.playLocal(getActivity(), roomBean.getClassId(), Config.filePath);
                } else {
                    LiveUtils.enterPlayBack(getContext(), roomBean.getClassId(), roomBean.getGroupId(), SystemUtils.getUserType());
                }


            }

            @Override
            public void onRefreshClick() {
                //需要刷新页面
                getCurLives();
            }
        });

        // Asks the downloader for every download state so the new rows show current progress; the
        // answer arrives as ResponseAllDownEvent.
        EventBus.getDefault().post(new RequestAllDownEvent());

    }

    /**
     * Second step of a download: after the token arrives, it posts AddDownloadEvent with the class
     * id, room name, course id, course name, course image and token, then closes the loading
     * indicator.
     */
    private void startDownLoad(Course course, RoomBean roomBean) {
        //classid classname courseid coursename img token
        ApiUtils.requeryToken(roomBean.getClassId(), roomBean.getRoomId(), roomBean.getGroupId(), SystemUtils.getUserType(), new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                String token = (String) data;
                EventBus.getDefault().post(new AddDownloadEvent(roomBean.getClassId(),
                        roomBean.getRoomName(),
                        course.getId(),
                        course.getName(),
                        course.getImgUrl(),
                        token));
                LoadingUtils.close();
            }

            @Override
            public void onError(int code, String msg) {
                showToast(msg + "#" + code);
                LoadingUtils.close();
            }
        });
    }

    /**
     * Runs on the main thread and updates every row from the downloader's list; it is dropped if
     * no list exists yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ResponseAllDownEvent(ResponseAllDownEvent event) {

        List<ClassBean> classBeanList = event.getClassBeanList();

        if (adapter != null) {
            adapter.updateStatusByDown(classBeanList);
        }

    }


    /**
     * Updates the row of a single class to the status that arrived with the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NotifyDownEvent(NotifyDownEvent event) {

        //更新下载状态，
        if (adapter != null) {
            adapter.updateStatus(event.getClassId(), event.getStatus());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Events keep arriving until this point, even after the view is gone.
        EventBus.getDefault().unregister(this);

        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    private void initEvent() {

        downLoadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterUtils.navToDownLoad(getActivity());
            }
        });

        scanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ScanQREvent(2));
            }
        });

        preDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.scrollToPre(true);
            }
        });

        nextDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.scrollToNext(true);
            }
        });


        // Manager callbacks; onSuccess and updateHasLiveDatas move onto the UI thread before
        // touching views.
        roomListManager.setOnRoomListManager(new RoomListManager.OnRoomListManager() {
            @Override
            public void onSuccess(int year, int month) {
                // A null context means the fragment is detached, so the reply is dropped.
                if (getContext() == null) {
                    return;
                }

                // The rooms are read for curDate as it stands when the reply arrives, not for the
                // date that was requested; the year and month arguments are not used.
                final List<RoomBean> roomBeanList = roomListManager.getDateRoomList(curDate.getDateStr());
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCurLiveDate(roomBeanList);
                    }
                });
            }

            @Override
            public void onError(String msg) {
                // The fragment's own context: a reply can come after it left its activity.
                showToast(msg);
            }

            @Override
            public void onFailed() {

                // Clears the rows: null skips the change check and always rebuilds.
                updateCurLiveDate(null);
            }

            @Override
            public void updateHasLiveDatas(final Map<String, Calendar> map) {

                // With no activity there is no UI thread to post to, so the marks are dropped.
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the calendar days whose keys appear in the map.
                        mCalendarView.setSchemeDate(map);
                    }
                });
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();


        // Each resume reloads the selected day; download states are requested only when a list
        // already exists, since the handler would otherwise drop them.
        getCurLives();
        if (adapter == null) {
            return;
        }
        EventBus.getDefault().post(new RequestAllDownEvent());
    }

    private void getCurLives() {
        // curDate is assigned only once, at its declaration, so in practice only an empty date
        // stops the load.
        if (curDate == null || curDate.isEmpty()) {
            return;
        }

        KLog.d("getCurLives:" + curDate.getYear() + "-" + curDate.getMonth() + "-" + curDate.getDay());
        roomListManager.getDateLiveInfo(curDate.getYear(), curDate.getMonth(), curDate.getDay());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NewTempClassEvent(NewTempClassEvent event) {
        //收到新的临时班级 刷新列表

        getCurLives();
    }
}
