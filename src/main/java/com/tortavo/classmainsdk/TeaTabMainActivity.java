/*
 * Runs the main tabbed screen and connects its tabs to scanning, news notices and network notices.
 * onCreate builds one tab per TeaMainTabs constant, keeping each tab's indicator view in viewMap
 * so a red dot can be shown or hidden later. It then starts the download service, polling through
 * NewsManager, the scanner and the event wiring. Background sources report through EventBus, and
 * the @Subscribe methods receive those events on the main thread. initFragmentTabHost must run
 * before initEvent, and scanCodeUtil must exist before it too, because initEvent sets listeners on
 * both.
 */
package com.tortavo.classmainsdk;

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
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavo.classcommonlib.api.ApiMuti;
import com.tortavo.classcommonlib.app.QXC;
import com.tortavo.classcommonlib.utils.net.NetWorkEvent;
import com.tortavo.classcommonlib.utils.statusbar.StatusBarUtil;
import com.tortavo.classmainsdk.data.UserInfoManager;
import com.tortavo.classmainsdk.event.NewsEvent;
import com.tortavo.classmainsdk.event.ReleaseEvent;
import com.tortavo.classmainsdk.event.ScanQREvent;
import com.tortavo.classmainsdk.fragment.FragmentTabHost;
import com.tortavo.classmainsdk.menu.TeaMainTabs;
import com.tortavo.classmainsdk.utils.ScanResultHepler;
import com.tortavo.classmainsdk.utils.UpdateUtils;
import com.tortavo.classmainsdk.utils.news.NewsManager;
import com.tortavo.classmainsdk.utils.scanqrcode.ScanCodeUtil;
import com.tortavo.qxcclasslivepluginsdk.QXCClassEntryHelper;
import com.tortavo.qxcclasslivepluginsdk.QXCClassParams;
import com.xy.updaterapplib.UpdateAppListener;
import com.xy.xydownloadviewsdk.down.DownService;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

@SuppressWarnings("ALL")
public class TeaTabMainActivity extends AppCompatActivity {
    /**
     * Assigned in initFragmentTabHost; initEvent dereferences it, so the tab host has to be set up
     * first.
     */
    private FragmentTabHost tabHost = null;
    /**
     * Maps each tab name to its inflated indicator view. It holds only names from TeaMainTabs, so
     * a red-dot lookup works only for those titles.
     */
    private Map<String,View> viewMap = new HashMap<>();

    public static void show(Context context){
        Intent intent = new Intent(context,TeaTabMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView ( R.layout.activity_tab_main );

        // The service is started with the application context rather than the activity.
        Intent intent = new Intent ( getApplicationContext (), DownService.class ); //        启动下载服务
        startService ( intent );

        // Must run before initEvent, which attaches the tab-change listener to tabHost.
        initFragmentTabHost();

        StatusBarUtil.setStatusBarColor( this, R.color.top_color);
        StatusBarUtil.setImmersiveStatusBar(this,true);


        QXC.getConfigurator().withActivity(this);

        MyApplication.init(this);

        // User info is requested only when none is held yet, and it is passed a null argument.
        if(!UserInfoManager.getInstance().isUserInfo()) UserInfoManager.getInstance().updateUserInfo(null);

        // The news callback posts a NewsEvent instead of touching views, so messageEventBus
        // updates the red dot on the main thread.
        newsManager = new NewsManager(TeaTabMainActivity.this, new NewsManager.OnNewsManager() {
            @Override
            public void onHasNewMsg() {
                EventBus.getDefault().post(new NewsEvent(""));

            }
        });
        newsManager.start();

        //实例化二维码扫描
        scanCodeUtil = new ScanCodeUtil(this);

        initEvent();

        // 版本更新
        UpdateUtils.checkVersion(this);

        UpdateAppListener.init(getApplicationContext());


    }



    private void showRedBag(String tabTitle){
    }

    private void hidenRedBag(String tabTitle){
    }

    /**
     * Posts to the UI thread, finds the indicator view stored under tabTitle and shows its redbag
     * image.
     */
    private void setNewRedBag(final String tabTitle){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View tabView = viewMap.get(tabTitle);
                AppCompatImageView imageView = tabView.findViewById(R.id.redbag);
                imageView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Uses INVISIBLE rather than GONE, so the dot keeps its layout space and the tab label does
     * not shift.
     */
    private void setNoNewRedBag(final String tabTitle){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View tabView = viewMap.get(tabTitle);
                AppCompatImageView imageView = tabView.findViewById(R.id.redbag);
                imageView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Wires the scan-result listener, subscribes this activity to EventBus (onDestroy unsubscribes
     * it) and attaches the tab-change listener.
     */
    public void initEvent() {
        scanCodeUtil.setScanCodeResultListener(new ScanCodeUtil.ScanCodeResultListener() {
            @Override
            public void onScanResult(String result, int type){
                // 2：扫描失败，1：扫描成功
                if(type == 2){
                    Toast.makeText(TeaTabMainActivity.this,result,Toast.LENGTH_SHORT).show();
                }else if(type == 1){
                    // On success the raw result is parsed. Only an authorized result switches the
                    // API environment, and that switch happens before multi-screen is entered with
                    // the parsed token and name. An unauthorized result does nothing.
                    ScanResultHepler scanResultHepler = ScanResultHepler.parse(result);
                    if(scanResultHepler.isAuthorize()){
                        //切换接口环境
                        ApiMuti.updateUrlEnv ( scanResultHepler.getEnvType ());

                        QXCClassParams qxcClassParams = new QXCClassParams(scanResultHepler.getToken(),scanResultHepler.getName());
                        QXCClassEntryHelper.startMutiScreen ( TeaTabMainActivity.this,qxcClassParams);
                    }
                }
            }
        });

        EventBus.getDefault().register(this);

        tabHost.setOnTabChangedListener ( new TabHost.OnTabChangeListener () {
            @Override
            public void onTabChanged(String tabId) {
                // The tab id is the name given to newTabSpec, so opening the messages tab clears
                // its own dot.
                if(tabId.equals( "消息")){
                    setNoNewRedBag( tabId);
                }
            }
        });
    }


    /**
     * Stops news polling without finishing the activity. onDestroy calls stop again under the same
     * null check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void releaseEventBus(ReleaseEvent event){
        if(newsManager != null) newsManager.stop();
    }

    private NewsManager newsManager;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(NewsEvent event){
        setNewRedBag("消息");
    }

    private ScanCodeUtil scanCodeUtil;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanQREventBus(ScanQREvent event){
        if(scanCodeUtil != null) scanCodeUtil.startScanCode(event.getType());
    }


    /**
     * Binds the tab host to the fragment container fl_content. setShowDividers exists only from
     * API 11, which is why it is guarded by the version check.
     */
    private void initFragmentTabHost() {
        tabHost = findViewById ( R.id.tabHost );
        tabHost.setup ( getApplicationContext (), getSupportFragmentManager (), R.id.fl_content );
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            tabHost.getTabWidget ().setShowDividers ( 0 );
        }
        // Adds one tab per enum constant in declaration order. Each name serves as the tab id, the
        // viewMap key and the label.
        for (TeaMainTabs item : TeaMainTabs.values ()) {
            TabHost.TabSpec spec = tabHost.newTabSpec ( item.getName () );
            View indicatorView = View.inflate ( getApplicationContext (), R.layout.tab_indicator, null );
            viewMap.put(item.getName(),indicatorView);

            TextView textView = indicatorView.findViewById ( R.id.tv_indicator );
            // Sets the tab icon as the top compound drawable, so it sits above the label.
            textView.setCompoundDrawablesWithIntrinsicBounds ( null, getApplicationContext ().getResources ().getDrawable ( item.getIcon () ), null, null );
            textView.setText ( item.getName () );
            spec.setIndicator ( indicatorView );
            tabHost.addTab ( spec, item.getCla (), null );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy ();
        EventBus.getDefault().unregister(this);
        if(newsManager != null) newsManager.stop();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to ScanCodeUtil so it can pick out its scan request and call the
        // listener.
        if(scanCodeUtil != null) scanCodeUtil.onActivityResult( requestCode,resultCode,data);
    }


    @Override
    protected void onResume() {
        // Forces portrait on each resume, before super.onResume runs.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        Log.i("TeaTabMainActivity","onRequestPermissionsResult "+(results.length > 0 ? String.valueOf(results[0]) : "")+" "+requestCode);
        // The log shows the first grant result, or nothing if the array is empty. Then the result
        // is handed to EasyPermissions for dispatch.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, results, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netWorkEventBus(NetWorkEvent event){
        // Status 0 means non-WIFI, -1 means no network and 1 means WIFI. Any other value leaves
        // the text empty.
        String netWorkInfo = "";
        if(event.getNetStatus() == 0){
            netWorkInfo = "当前是非WIFI环境";
        }else if(event.getNetStatus() == -1){
            netWorkInfo = "当前无网络";
        }else if(event.getNetStatus() == 1){
            netWorkInfo = "当前是WIFI环境";
        }
        Toast.makeText(this,netWorkInfo,Toast.LENGTH_SHORT).show();
    }
}
