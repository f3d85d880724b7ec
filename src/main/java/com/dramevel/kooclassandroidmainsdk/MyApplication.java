/*
 * Sets up process-wide state when the app process starts: default pull-to-refresh header and
 * footer for SmartRefreshLayout, the network client and preference store, the Jqh configurator
 * with its API host and interceptors, analytics, crash reporting, the download cache path and
 * database, and a network watcher. A lifecycle listener records each activity created after
 * onCreate registers it, and hands the resumed one to MyActivityManager. The sign-out listener
 * relies on that current activity to open the login screen. attachBaseContext installs MultiDex
 * before onCreate runs.
 */
package com.dramevel.kooclassandroidmainsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dramevel.kooclassandroidcommonmodule.app.Jqh;
import com.dramevel.kooclassandroidcommonmodule.app.SignHandler;
import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidcommonmodule.net.RestClient;
import com.dramevel.kooclassandroidcommonmodule.net.interceptors.DebugInterceptor;
import com.dramevel.kooclassandroidcommonmodule.utils.net.NetWorkUtils;
import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;
import com.dramevel.kooclassandroidmainsdk.activity.MyActivityManager;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.event.ReleaseEvent;
import com.dramevel.kooclassandroidmainsdk.router.RouterUtils;
import com.dramevel.kooclassandroidmainsdk.utils.SystemUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.xy.xydownloadviewsdk.data.Config;
import com.xy.xydownloadviewsdk.greendao.DownloadDBManager;
import com.xy.xydownloadviewsdk.greendao.GreenDaoContext;
import com.xy.xydownloadviewsdk.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends Application {
    /**
     * Shared Glide options: center-crop, disk caching of both source and transformed images, and
     * no animation. Because the field is static, callers reuse one instance.
     */
    public static final RequestOptions OPTIONS =
            new RequestOptions()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate();

    public static void init(Context context) {
    }

    //通过class对象会得到一个全局配置好的RefreshHeader
    static {
        //设置全局默认配置（优先级最低，会被其他设置覆盖）
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            // Called for each layout that has no header of its own. It sets the layout's primary
            // colors from resources and returns a new ClassicsHeader every time, so no header
            // instance is shared between layouts.
            @Override
            @NonNull
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                //全局设置主题颜色
                layout.setPrimaryColorsId(R.color.reflash_header_color, android.R.color.black);
                //指定为经典Header
                return new ClassicsHeader(context);
            }
        });

        //设置全局默认配置（优先级最低，会被其他设置覆盖）
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            // Each layout without its own footer gets a fresh ClassicsFooter with its drawable
            // size set to 20.
            @Override
            @NonNull
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                //指定为经典Footer
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    /**
     * Kept in a field so the network watcher built in onCreate stays referenced for the life of
     * the application.
     */
    private NetWorkUtils netWorkUtils;
    /**
     * Activities are added in onActivityCreated and removed in onActivityDestroyed, so the list
     * holds the live activities in creation order. destoryAllActivity reads it.
     */
    private List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 19) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        RestClient.init(getApplicationContext());

        XYPreference.init(getApplicationContext());

        //初期化
        Jqh.init(getApplicationContext())
                .withApiHost(Api.USER_HOST)
                .withInterceptor(new DebugInterceptor("test", R.raw.test))
                .withInterceptor(new DebugInterceptor("courselist", R.raw.courselist))
                .withInterceptor(new DebugInterceptor("center_set", R.raw.center_set))
                .withInterceptor(new DebugInterceptor("newsclass1", R.raw.newsclass1))
                .withInterceptor(new DebugInterceptor("news1", R.raw.news1))
                .withInterceptor(new DebugInterceptor("coursedetail", R.raw.coursedetail))
                .withInterceptor(new DebugInterceptor("livelist", R.raw.livelist))
                .withInterceptor(new DebugInterceptor("countryarea", R.raw.countryarea))

                .configure();

        // On sign-out, the login screen opens from the activity last recorded in
        // onActivityResumed. A ReleaseEvent is then posted, and StuTabMainActivity stops its news
        // and temporary-class polling when it receives that event.
        SignHandler.setOnSignHandlerListener(new SignHandler.OnSignHandlerListener() {
            @Override
            public void onSignOut() {
                // 跳转到登录界面

                RouterUtils.navToLogin(MyActivityManager.getInstance().getCurrentActivity());
                EventBus.getDefault().post(new ReleaseEvent(""));
            }
        });

        // Must run during onCreate, before any activity starts, so the first activity is recorded
        // and the current activity is set before the sign-out handler can read it.
        initRegActivity();
        // 友盟
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        UMConfigure.setLogEnabled(true);

        // The same root holds both the download directory and the download database file.
        String rootCachePath = FileUtils.getDiskCachePath(getApplicationContext());

        // Ends with a separator so a file name can be appended directly. For example, a root of /c
        // gives /c/download/.
        Config.filePath = rootCachePath + File.separator + "download" + File.separator;

        // The database file sits at the cache root, e.g. /c/xydownload.db, and is opened through a
        // GreenDaoContext wrapping the application context.
        DownloadDBManager.init(new GreenDaoContext(getApplicationContext()), rootCachePath + "/xydownload.db");

        bindDownServer();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // 监听网络
        netWorkUtils = new NetWorkUtils(getApplicationContext());

        // USER_TYPE comes from the application's manifest meta-data. If the key is absent, getInt
        // returns 0. If the lookup throws, for example because no meta-data exists and metaData is
        // null, the exception is swallowed and SystemUtils.setUserType is never called.
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            int userType = appInfo.metaData.getInt("USER_TYPE");
            SystemUtils.setUserType(userType);
        } catch (Exception e) {

        }
    }


    /**
     * Registers one listener for every activity in the process. Only the created, resumed and
     * destroyed callbacks do more than log.
     */
    private void initRegActivity() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                KLog.d("initRegActivity:onActivityCreated");
                activityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                KLog.d("initRegActivity:onActivityStarted");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The resumed activity becomes the one the sign-out handler navigates from.
                // Nothing here clears it on pause or destroy.
                MyActivityManager.getInstance().setCurrentActivity(activity);
                KLog.d("initRegActivity:onActivityResumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                KLog.d("initRegActivity:onActivityPaused");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                KLog.d("initRegActivity:onActivityStopped");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                KLog.d("initRegActivity:onActivityDestroyed");
                activityList.remove(activity);
            }
        });
    }

    /**
     * Calls finish() on every tracked activity except the one passed in, compared by reference.
     * Passing null finishes all of them. Finished activities leave activityList only when
     * onActivityDestroyed later fires for each.
     */
    public void destoryAllActivity(Activity activity) {
        List<Activity> delActList = new ArrayList<>();
        for (Activity act:activityList) {
            if(activity != act) {
                act.finish();
                delActList.add(act);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    public void bindDownServer() {
    }
}
