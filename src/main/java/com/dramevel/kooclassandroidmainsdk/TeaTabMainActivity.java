/*
 * Hosts the app's main tabbed screen: a tab host is built from the TeaMainTabs values, and each
 * tab's indicator view is kept in viewMap under its name so a red-dot badge can be toggled later.
 * onCreate wires things in a fixed order: tabs first, then message polling and the scanner, and
 * finally initEvent, which needs both tabHost and scanCodeUtil to exist. New-message polling posts
 * a NewsEvent, and this activity's own EventBus subscriber turns it into the badge on the "消息"
 * tab; selecting that tab clears the badge. Other EventBus events start a QR scan, stop the
 * polling managers or show a network-state toast, and registration lasts until onDestroy.
 */
package com.dramevel.kooclassandroidmainsdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevel.kooclassandroidcommonmodule.app.Jqh;
import com.dramevel.kooclassandroidcommonmodule.utils.net.NetWorkEvent;
import com.dramevel.kooclassandroidcommonmodule.utils.scanqrcode.ScanCodeUtil;
import com.dramevel.kooclassandroidmainsdk.data.UserInfoManager;
import com.dramevel.kooclassandroidmainsdk.event.NewsEvent;
import com.dramevel.kooclassandroidmainsdk.event.ReleaseEvent;
import com.dramevel.kooclassandroidmainsdk.event.ScanQREvent;
import com.dramevel.kooclassandroidmainsdk.fragment.FragmentTabHost;
import com.dramevel.kooclassandroidmainsdk.menu.TeaMainTabs;
import com.dramevel.kooclassandroidmainsdk.router.RouterUtils;
import com.dramevel.kooclassandroidmainsdk.utils.StatusBarUtil;
import com.dramevel.kooclassandroidmainsdk.utils.TempClassManager;
import com.dramevel.kooclassandroidmainsdk.utils.UpdateUtils;
import com.dramevel.kooclassandroidmainsdk.utils.json.JsonUtils;
import com.dramevel.kooclassandroidmainsdk.utils.news.NewsManager;
import com.umeng.socialize.UMShareAPI;
import com.xy.xydownloadviewsdk.down.DownService;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class TeaTabMainActivity extends AppCompatActivity {
    private FragmentTabHost tabHost = null;
    /**
     * Maps each tab name to its inflated indicator view; it is filled in initFragmentTabHost and
     * read by the badge setters, so their tag must be one of these names.
     */
    private Map<String, View> viewMap = new HashMap<>();
    private TempClassManager tempClassManager;
    private NewsManager newsManager;
    private ScanCodeUtil scanCodeUtil;

    private static final int PERMISSION_REQ_ID = 22;

    // Required permissions
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    public static void show(Context context) {
        context.startActivity(new Intent(context, TeaTabMainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main);
        // Starts the download service before the UI is built; a started service keeps running
        // independently of this activity's lifecycle.
        Intent intent = new Intent(getApplicationContext(), DownService.class);
        startService(intent);
        // Must run before initEvent, which attaches a tab-change listener to tabHost.
        initFragmentTabHost();
        StatusBarUtil.setStatusBarColor(this, R.color.top_color);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        Jqh.getConfigurator().withActivity(this);
        MyApplication.init(this);
        //获取用户信息
        if (!UserInfoManager.getInstance().isUserInfo())
            UserInfoManager.getInstance().updateUserInfo(null);
        //开启消息轮询
        newsManager = new NewsManager(this, new NewsManager.OnNewsManager() {
            @Override
            public void onHasNewMsg() {
                // Posting an event rather than touching views here routes the update through
                // messageEventBus, which EventBus delivers on the main thread.
                EventBus.getDefault().post(new NewsEvent(""));
            }
        });
        // Polling continues until onDestroy or a ReleaseEvent calls stop.
        newsManager.start();
        //扫码功能
        scanCodeUtil = new ScanCodeUtil(this);

        // Runs after scanCodeUtil and tabHost are assigned, since it uses both.
        initEvent();
        UpdateUtils.checkVersion(this);
    }

    private void showRedBag(final String tag) {
    }

    private void hidenRedBag(final String tag) {
    }

    /**
     * Shows the red dot on the tab whose name is tag; it is posted to the UI thread so callers on
     * any thread can use it.
     */
    private void setNewRedBag(final String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppCompatImageView redbag = viewMap.get(tag).findViewById(R.id.redbag);
                redbag.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Counterpart of setNewRedBag; INVISIBLE keeps the dot's space in the layout, so the indicator
     * does not shift.
     */
    private void setNoNewRedBag(final String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppCompatImageView redbag = viewMap.get(tag).findViewById(R.id.redbag);
                redbag.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Hooks up the scan-result callback, EventBus registration and the tab-change listener; the
     * register here is matched by the unregister in onDestroy.
     */
    public void initEvent() {
        scanCodeUtil.setScanCodeResultListener(new ScanCodeUtil.ScanCodeResultListener() {
            @Override
            public void onScanResult(String contents, int scanType) {
                // Type 2 just shows the scanned text; type 1 is parsed as JSON into token, name
                // and type and opens the confirm screen with them; any other type is ignored.
                if (scanType == 2)
                    Toast.makeText(TeaTabMainActivity.this, contents, Toast.LENGTH_SHORT).show();
                else if (scanType == 1) {
                    JsonUtils.ScanResult result = JsonUtils.getInstance().parseScanResult(contents);
                    RouterUtils.navToMutiConfirmActivity(TeaTabMainActivity.this, result.token, result.name, result.type);
                }
            }
        });
        EventBus.getDefault().register(this);

        // Switching to the "消息" tab clears its red dot; other tabs leave the dot as it is.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("消息")) {
                    setNoNewRedBag(tabId);
                }
            }
        });
    }

    /**
     * Stops polling on request; the null checks let the event arrive whether or not each manager
     * has been created.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void releaseEventBus(ReleaseEvent event) {
        if (tempClassManager != null)
            tempClassManager.stop();
        if (newsManager != null)
            newsManager.stop();
    }

    /**
     * Every NewsEvent, whatever its payload, marks the "消息" tab as having new messages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(NewsEvent event) {
        setNewRedBag("消息");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanQREventBus(ScanQREvent event) {
        // Starts a scan of the type the event carries; the result reaches the listener set in
        // initEvent.
        if (scanCodeUtil != null)
            scanCodeUtil.startScanCode(event.getType());
    }

    /**
     * Builds one tab per TeaMainTabs value in declaration order; each tab's id and label are its
     * name, and the tab host is given its fragment class to instantiate.
     */
    private void initFragmentTabHost() {
        tabHost = findViewById(R.id.tabHost);
        tabHost.setup(getApplicationContext(), getSupportFragmentManager(), R.id.fl_content);
        // setShowDividers exists only from API 11 on, hence the version check; it removes the
        // lines between tab indicators.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }
        TeaMainTabs[] tabs = TeaMainTabs.values();
        for (int i = 0; i < tabs.length; i++) {
            TeaMainTabs tb = tabs[i];
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tb.getName());
            View view = View.inflate(getApplicationContext(), R.layout.tab_indicator, null);
            // Keyed by the same name used as the tab id, so a tab-change id can look up its view.
            viewMap.put(tb.getName(), view);
            TextView indicator = view.findViewById(R.id.tv_indicator);
            indicator.setCompoundDrawablesWithIntrinsicBounds(null, getApplicationContext().getResources().getDrawable(tb.getIcon()), null, null);
            indicator.setText(tb.getName());
            tabSpec.setIndicator(view);
            tabHost.addTab(tabSpec, tb.getFragmentClass(), null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (newsManager != null)
            newsManager.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results both to the scanner, for its scan requests, and to the share SDK, for
        // its callbacks.
        if (scanCodeUtil != null)
            scanCodeUtil.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Forces portrait on every resume, and only requests it when the current orientation
        // differs.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forward results to EasyPermission
        Log.i("TeaTabMainActivity", "onRequestPermissionsResult " + (grantResults.length > 0 ? String.valueOf(grantResults[0]) : "") + " " + requestCode);
        // EasyPermissions dispatches the outcome to this activity if it implements that library's
        // callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netWorkEventBus(NetWorkEvent event) {
        // Status 0 means non-WiFi, -1 means no network and 1 means WiFi; any other value shows an
        // empty toast.
        Toast.makeText(this, event.getNetStatus() == 0 ? "当前是非WIFI环境" : event.getNetStatus() == -1 ? "当前无网络" : event.getNetStatus() == 1 ? "当前是WIFI环境" : "", Toast.LENGTH_SHORT).show();
    }
}
