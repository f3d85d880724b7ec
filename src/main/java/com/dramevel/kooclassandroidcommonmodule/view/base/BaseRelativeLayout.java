package com.dramevel.kooclassandroidcommonmodule.view.base;

import android.content.Context;
import android.util.AttributeSet;

import com.dramevel.kooandroidplayskd.view.base.BaseLayout;

/**
 * The common module's name of the one-layout view base: the constructor inflates getLayoutId()
 * into this RelativeLayout, then calls initView and initData (BaseLayout does the work).
 */
public abstract class BaseRelativeLayout extends BaseLayout {

    public BaseRelativeLayout(Context context) {
        super(context);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
