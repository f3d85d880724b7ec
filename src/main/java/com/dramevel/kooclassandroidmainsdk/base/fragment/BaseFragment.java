package com.dramevel.kooclassandroidmainsdk.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Base for tab fragments built from one layout. The layout is inflated and initView/initData run
 * once per fragment: a tab host that detaches and re-attaches the fragment gets the same root
 * view back (initView registers subscribers that must not register twice).
 */
public abstract class BaseFragment extends Fragment {
    protected View mRootView;
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
            initView();
            initData();
        } else if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    public void showToast(String str) {
        if (mContext != null) {
            Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
        }
    }
}
