/*
 * Shows a download icon with a red dot that appears only while a download count reported over
 * EventBus is above zero. The view subscribes to the default bus and asks for the count with
 * ReqDownCountEvent. It receives ReportDownCountEvent on the main thread, stores the count and
 * refreshes the dot. Registration follows the window: it is dropped on detach and restored on
 * attach along with a fresh request.
 */
package com.dramevel.kooclassandroidmainsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooandroidplayskd.view.base.BaseLayout;
import com.xy.xydownloadviewsdk.event.ReportDownCountEvent;
import com.xy.xydownloadviewsdk.event.ReqDownCountEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadBtnView extends BaseLayout{
    private AppCompatImageView redBag;
    private AppCompatImageView download_iv;
    /**
     * Last reported count; it starts at 0, so the dot stays hidden until a report arrives.
     */
    private int count = 0;


    public DownloadBtnView(Context context) {
        super(context);

    }

    public DownloadBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);

        download_iv = bindViewId(R.id.download_img);
        redBag = bindViewId(R.id.redbag_img);
        // Applies any count that was stored before the views were bound.
        updateView();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_downloadbtn_reddot;
    }

    @Override
    protected void initData() {
        EventBus.getDefault().post(new ReqDownCountEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ReportDownCountEvent(ReportDownCountEvent event) {
        count = event.getCount();
        // A report that arrives before initView binds the views only stores the count, and the
        // updateView call in initView applies it later.
        if (redBag == null) {
            return;
        }
        updateView();
    }

    /**
     * The bus holds the view only while it is on screen; a screen that shows it again registers it
     * again and asks for the count it missed.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            EventBus.getDefault().post(new ReqDownCountEvent());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    private void updateView() {
        // A count of zero or below hides the dot.
        if (count > 0) {
            redBag.setVisibility(VISIBLE);
        } else {
            redBag.setVisibility(GONE);
        }
    }

}
