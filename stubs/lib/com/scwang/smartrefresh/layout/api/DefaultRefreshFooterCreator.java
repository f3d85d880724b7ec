package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/** Stand-in for SmartRefreshLayout's default footer factory. */
public interface DefaultRefreshFooterCreator {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
