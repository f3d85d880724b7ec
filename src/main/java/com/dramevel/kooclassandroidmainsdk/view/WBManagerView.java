/*
 * Shows a panel whose two buttons each forward a tap to the listener, while a tap on the panel
 * itself hides it. All three clicks share one onClick, which checks for the panel first and the
 * document button's id next.
 */
package com.dramevel.kooclassandroidmainsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dramevel.kooandroidplayskd.view.base.BaseLayout;
import com.dramevel.kooclassandroidmainsdk.R;

/**
 * The manager panel of the multi-screen whiteboard: documents and back to the whiteboard. A tap
 * on the background closes it.
 */
public class WBManagerView extends BaseLayout implements View.OnClickListener {
    private OnManagerViewListener onManagerViewListener;

    public WBManagerView(Context context) {
        super(context);
    }

    public WBManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WBManagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_wbmanager;
    }

    @Override
    protected void initView() {
        bindViewId(R.id.manager_doc_btn).setOnClickListener(this);
        bindViewId(R.id.manager_wb_btn).setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // The panel has to be checked first because it is registered with the same click listener
        // as its buttons.
        if (v == this) {
            setVisibility(GONE);
        } else if (onManagerViewListener != null && v.getId() == R.id.manager_doc_btn) {
            onManagerViewListener.onDocManagerButtonClick();
        } else if (onManagerViewListener != null) {
            onManagerViewListener.onSwitchToWbButtonClick();
        }
    }

    public void setOnManagerViewListener(OnManagerViewListener onManagerViewListener) {
        this.onManagerViewListener = onManagerViewListener;
    }

    public interface OnManagerViewListener {
        void onDocManagerButtonClick();

        void onSwitchToWbButtonClick();
    }
}
