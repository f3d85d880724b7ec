/*
 * Shows a tip bar whose one button hides the bar and then tells a registered listener to open the
 * mic. The bar starts hidden and changes only through isShowMicTipView or that button. The
 * listener is optional and is read when the button is tapped, so it may be set before or after the
 * view is built.
 */
package com.dramevel.kooclassandroidmainsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dramevel.kooandroidplayskd.view.base.BaseLayout;
import com.dramevel.kooclassandroidmainsdk.R;

/**
 * The tip shown while the teacher's camera is on and the mic is off; its button asks to open the
 * mic and hides the tip.
 */
public class TopTipMediaView extends BaseLayout {
    private OnTopTipMediaViewListener onTopTipMediaViewListener;

    public TopTipMediaView(Context context) {
        super(context);
    }

    public TopTipMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopTipMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_toptipmedia;
    }

    @Override
    protected void initView() {
        // Starts hidden, so the tip appears only after isShowMicTipView(true).
        setVisibility(GONE);
        bindViewId(R.id.toptip_openmic_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides first, so the tip goes away even when no listener is set.
                setVisibility(GONE);
                if (onTopTipMediaViewListener != null) {
                    onTopTipMediaViewListener.onOpenMic();
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    public void isShowMicTipView(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnTopTipMediaViewListener(OnTopTipMediaViewListener onTopTipMediaViewListener) {
        this.onTopTipMediaViewListener = onTopTipMediaViewListener;
    }

    public interface OnTopTipMediaViewListener {
        void onOpenMic();
    }
}
