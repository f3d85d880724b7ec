/*
 * A plain layout wrapper that inflates view_download_btn through BaseLayout and binds no views or
 * data of its own, so its look and behavior come from that layout alone.
 */
package com.dramevel.kooclassandroidmainsdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooandroidplayskd.view.base.BaseLayout;

public class DownloadBtn extends BaseLayout{
    public DownloadBtn(Context context) {
        super(context);
    }

    public DownloadBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_download_btn;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
