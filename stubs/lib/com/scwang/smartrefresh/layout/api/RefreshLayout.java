package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout's layout interface (library not served): what the program's
 * header creators call on the layout.
 */
public interface RefreshLayout {
    RefreshLayout setPrimaryColorsId(int... primaryColorId);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
