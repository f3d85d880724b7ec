/*
 * An abstract RelativeLayout in which every constructor runs the same setup. It stores the
 * context, inflates the subclass's layout into itself, then calls initView and initData in that
 * order.
 */
package com.dramevel.kooandroidplayskd.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

public abstract class BaseLayout extends RelativeLayout {
    protected Context mContext;

    public BaseLayout(Context context) {
        super(context);
        init(context);
    }

    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * This runs from the superclass constructor, before any subclass field initializers. A value
     * that a subclass field initializer gives is applied after these hooks return and replaces
     * what they stored in that field.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected <T extends View> T bindViewId(int resid) {
        return findViewById(resid);
    }

    public void showToast(String str) {
        Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
    }
}
