/*
 * Splash screen: it loads the launch picture and logo, waits 500 ms on the main looper, then
 * attempts an automatic login. A successful login opens the main screen, and any error opens the
 * login screen.
 */
package com.dramevel.kooclassandroidmainsdk;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dramevel.kooclassandroidmainsdk.base.activity.BaseActivity;
import com.dramevel.kooclassandroidmainsdk.data.ApiUtils;
import com.dramevel.kooclassandroidmainsdk.router.RouterUtils;

public class StartuPageActivity extends BaseActivity {
    private static final RequestOptions OPTIONS =
            new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(300, 300)
                    .centerCrop();
    private AppCompatImageView centerIv ;
    private AppCompatImageView logoIv ;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_startu_page;
    }

    @Override
    protected void initView() {
        centerIv = findViewById(R.id.center_pic_iv);
        logoIv = findViewById(R.id.logo_iv);
    }

    @Override
    protected void initData() {
        Glide.with(this).load(R.drawable.launch_pic).into(centerIv);
        Glide.with(this).load(R.drawable.launch_logo).into(logoIv);

        // Posted through mainHandler rather than the view, so that onDestroy can cancel it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoLogin();
            }
        },500);
    }
    /**
     * Field initializers run during construction, so this handler exists before any lifecycle
     * method such as initData uses it, even though it is declared below initData.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /** A splash closed within the delay neither logs in nor opens a screen. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable and message on this handler. Here that is
        // only the delayed autoLogin.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The success data and the error code and text are all ignored. Any failure therefore leads to
     * the login screen, and success leads to the main screen with false passed to navToMain.
     */
    private void autoLogin() {
        ApiUtils.autoLogin(this, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                RouterUtils.navToMain(StartuPageActivity.this, false);
            }

            @Override
            public void onError(int code, String result) {
                RouterUtils.navToLogin(StartuPageActivity.this);
            }
        });
    }
}
