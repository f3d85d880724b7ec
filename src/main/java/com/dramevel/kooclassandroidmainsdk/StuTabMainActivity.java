/*
 * Main tabbed screen. It builds one tab per MainTabs value, keeps each inflated indicator in
 * viewMap under the tab's name, and starts the download service, status-bar styling, news and
 * temporary-class polling, and a version check. Red dots on the "消息" and "课程" indicators are shown
 * when the managers report new items or a NewsEvent arrives. The "消息" dot is hidden when that tab
 * is selected, and the "课程" dot is set from CheckNewUtils when a CheckTempClassEvent arrives.
 * EventBus also carries tab changes, sign-out release, scan requests and network status. The
 * activity registers in initEvent and unregisters in onDestroy.
 */
package com.dramevel.kooclassandroidmainsdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevel.kooclassandroidcommonmodule.app.Jqh;
import com.dramevel.kooclassandroidcommonmodule.utils.net.NetWorkEvent;
import com.dramevel.kooclassandroidcommonmodule.utils.scanqrcode.ScanCodeUtil;
import com.dramevel.kooclassandroidmainsdk.bean.RoomBean;
import com.dramevel.kooclassandroidmainsdk.data.UserInfoManager;
import com.dramevel.kooclassandroidmainsdk.event.CheckTempClassEvent;
import com.dramevel.kooclassandroidmainsdk.event.NewTempClassEvent;
import com.dramevel.kooclassandroidmainsdk.event.NewsEvent;
import com.dramevel.kooclassandroidmainsdk.event.ReleaseEvent;
import com.dramevel.kooclassandroidmainsdk.event.ScanQREvent;
import com.dramevel.kooclassandroidmainsdk.event.TabChangeEvent;
import com.dramevel.kooclassandroidmainsdk.fragment.FragmentTabHost;
import com.dramevel.kooclassandroidmainsdk.menu.MainTabs;
import com.dramevel.kooclassandroidmainsdk.utils.CheckNewUtils;
import com.dramevel.kooclassandroidmainsdk.utils.StatusBarUtil;
import com.dramevel.kooclassandroidmainsdk.utils.TempClassManager;
import com.dramevel.kooclassandroidmainsdk.utils.UpdateUtils;
import com.dramevel.kooclassandroidmainsdk.utils.news.NewsManager;
import com.xy.xydownloadviewsdk.down.DownService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StuTabMainActivity extends AppCompatActivity {
    /**
     * Null until initFragmentTabHost runs, so that call must come before initEvent installs the
     * tab-change listener.
     */
    private FragmentTabHost tabHost = null;

    private TempClassManager tempClassManager;
    private NewsManager newsManager;

    private ScanCodeUtil scanCodeUtil;

    /**
     * Maps each tab name to its indicator view. setNewRedBag and setNoNewRedBag look up the redbag
     * image inside these views.
     */
    private Map<String, View> viewMap = new HashMap<>();

    /**
     * Starts this screen with a plain intent that carries no extras.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, StuTabMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main);

        this.startService(new Intent(this.getApplicationContext(), DownService.class));

        // Fills viewMap and tabHost, which initEvent and the manager callbacks below depend on, so
        // it must stay ahead of them.
        initFragmentTabHost();

        StatusBarUtil.setStatusBarColor(this, R.color.top_color);
        StatusBarUtil.setImmersiveStatusBar(this, true);

        Jqh.getConfigurator().withActivity(this);
        MyApplication.init(this);

        if (UserInfoManager.getInstance().isUserInfo()) {

        } else {
            UserInfoManager.getInstance().updateUserInfo(null);
        }

        scanCodeUtil = new ScanCodeUtil(this);

        initEvent();

        // setNewRedBag posts its work to the UI thread, so this callback can run on any thread.
        // The NewsEvent it posts is also caught by messageEventBus here, which sets the same dot
        // again.
        newsManager = new NewsManager(this, new NewsManager.OnNewsManager() {
            @Override
            public void onHasNewMsg() {
                setNewRedBag("消息");
                EventBus.getDefault().post(new NewsEvent(""));
            }
        });
        newsManager.start();

        // New temporary classes light the "课程" dot, and their list is forwarded in a
        // NewTempClassEvent to other subscribers.
        tempClassManager = new TempClassManager(this, new TempClassManager.OnTempClassManager() {
            @Override
            public void onHasNewTempClass(List<RoomBean> data) {
                setNewRedBag("课程");
                EventBus.getDefault().post(new NewTempClassEvent(data));
            }
        });
        tempClassManager.start();

        UpdateUtils.checkVersion(this);
    }

    /**
     * Shows the redbag image of the indicator stored under tag. The tag must be a MainTabs name: a
     * missing key makes viewMap return null, and the findViewById call on it then throws.
     */
    private void setNewRedBag(final String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View v = viewMap.get(tag);
                AppCompatImageView imageView = v.findViewById(R.id.redbag);
                imageView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same lookup as setNewRedBag, but it sets INVISIBLE, so the indicator keeps the dot's layout
     * space.
     */
    private void setNoNewRedBag(final String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View v = viewMap.get(tag);
                AppCompatImageView imageView = v.findViewById(R.id.redbag);
                imageView.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void initEvent() {
        scanCodeUtil.setScanCodeResultListener(new ScanCodeUtil.ScanCodeResultListener() {
            @Override
            public void onScanResult(String result, int type) {
                // Only results of type 1 are shown as a toast. Type 1 is also the value
                // scanQREventBus passes to startScanCode, and other types are dropped.
                if (type == 1) {
                    Toast.makeText(StuTabMainActivity.this, result, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Registered once per onCreate and unregistered in onDestroy, so the subscribers below
        // only run while this instance exists.
        EventBus.getDefault().register(this);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Tab ids are the MainTabs names given to newTabSpec. Only the "消息" tab clears its
                // dot on selection, and every change, including that one, is rebroadcast as a
                // TabChangeEvent.
                if (tabId.equals("消息")) {
                    setNoNewRedBag(tabId);
                }
                EventBus.getDefault().post(new TabChangeEvent(tabId));
            }
        });
    }


    /**
     * Posted by MyApplication's sign-out listener. It stops polling at once, rather than waiting
     * for onDestroy, which calls stop on both managers again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void releaseEventBus(ReleaseEvent event) {
        // 停止获取新消息
        if (tempClassManager != null) {
            tempClassManager.stop();
        }
        if (newsManager != null) {
            newsManager.stop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(NewsEvent event) {
        setNewRedBag("消息");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanQREventBus(ScanQREvent event) {
        if (scanCodeUtil != null) {
            scanCodeUtil.startScanCode(1);
        }
    }

    /**
     * CheckNewUtils.checkNewTemp() alone decides the "课程" dot, so posting a CheckTempClassEvent
     * re-syncs it in either direction.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkTempClassEvent(CheckTempClassEvent event) {
        if (CheckNewUtils.checkNewTemp()) {
            setNewRedBag("课程");
        } else {
            setNoNewRedBag("课程");
        }
    }


    private void showRedBag(String tag) {

    }

    private void hidenRedBag(String tag) {

    }

    private void initFragmentTabHost() {
        tabHost = findViewById(R.id.tabHost);
        // Binds the tab host to the support FragmentManager, with R.id.fl_content as the container
        // that tab fragments are placed into.
        tabHost.setup(getApplicationContext(), getSupportFragmentManager(), R.id.fl_content);

        // setShowDividers needs API 11 or later.
        if (Build.VERSION.SDK_INT > 10) {
            tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }


        // Tabs appear in MainTabs declaration order. Each name serves as the tab id, the viewMap
        // key and the label, so a duplicate name would replace the earlier view in viewMap.
        MainTabs[] tabs = MainTabs.values();
        for (int i = 0; i < tabs.length; i++) {
            MainTabs item = tabs[i];
            TabHost.TabSpec spec = tabHost.newTabSpec(item.getName());

            View view = View.inflate(this.getApplicationContext(), R.layout.tab_indicator, null);
            viewMap.put(item.getName(), view);
            TextView tv_indicator = view.findViewById(R.id.tv_indicator);

            Drawable drawable = getApplicationContext().getResources().getDrawable(item.getIcon());

            // The icon goes in the top slot at its intrinsic size, so it sits above the label
            // text.
            tv_indicator.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            tv_indicator.setText(item.getName());
            spec.setIndicator(view);

            tabHost.addTab(spec, item.getFragmentClass(), null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering comes before stopping the managers, so events posted by their last
        // callbacks no longer reach this instance.
        EventBus.getDefault().unregister(this);
        if (newsManager != null) {
            newsManager.stop();
        }

        if (tempClassManager != null) {
            tempClassManager.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to scanCodeUtil, whatever its request code.
        if (scanCodeUtil != null) {
            scanCodeUtil.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces portrait on each resume, but only requests it when the current setting differs.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netWorkEventBus(NetWorkEvent wifiEvent) {
        // 0: 非WIFI, -1: 无网络, 1: WIFI
        Toast.makeText(this, wifiEvent.getNetStatus()==0 ? "当前是非WIFI环境" :
                wifiEvent.getNetStatus()==-1 ? "当前无网络" :
                        wifiEvent.getNetStatus()==1?"当前是WIFI环境":"" , Toast.LENGTH_SHORT).show();
    }
}
