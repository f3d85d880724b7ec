/*
 * Ties a SmartRefreshLayout to paged GET requests through RestClient. Refresh and load-more events
 * call load with the page wanted; each reply stops the matching spinner, then is routed to the
 * listener. The current page advances only when a load-more reply has code 0. setPageInfo and
 * setCurCount decide together whether pulling up is enabled.
 */
package com.dramevel.kooclassandroidcommonmodule.refresh;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooclassandroidcommonmodule.net.RestClient;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IError;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IFailure;
import com.dramevel.kooclassandroidcommonmodule.net.calback.ISuccess;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Loads a paged list into a pull-to-refresh layout. A pull (or autoRefresh) asks for page 1, a
 * pull-up for the next page, each as GET url + listener.getParams(page); a code-0 reply goes to
 * onRefreshData or onLoadMoreData as it came, anything else to onError (-1 when the server cannot
 * be reached). Pulling up is offered while the shown rows fill the pages asked so far and pages
 * are left (setPageInfo, setCurCount).
 */
public class RefreshHandler implements OnRefreshListener, OnLoadMoreListener {

    public interface OnRefreshHandlerListener {
        void onRefreshData(String response);

        void onLoadMoreData(String response);

        String getParams(int page);

        void onError(int code, String msg);
    }

    private final SmartRefreshLayout refreshLayout;
    private OnRefreshHandlerListener listener;
    private String url;
    /**
     * This is the last page shown, and it is reset to 1 on refresh.
     */
    private int page = 1;
    private int pageCount = 1;
    /**
     * Integer.MAX_VALUE keeps load-more off until setPageInfo supplies the real page size.
     */
    private int pageSize = Integer.MAX_VALUE;

    private RefreshHandler(SmartRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Pulling up stays off until setCurCount turns it on.
        refreshLayout.setEnableLoadMore(false);
    }

    public static RefreshHandler create(SmartRefreshLayout refreshLayout) {
        return new RefreshHandler(refreshLayout);
    }

    public void setOnRefreshHandlerListener(OnRefreshHandlerListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The number of pages there are, and the rows of one page. */
    public void setPageInfo(int pageCount, int pageSize) {
        this.pageCount = pageCount;
        this.pageSize = pageSize;
    }

    /** The number of rows shown now. */
    public void setCurCount(int count) {
        // For example, pageCount 5, pageSize 10, page 2 and 20 rows give 2 < 5 and 20 ≥ 20, so
        // pulling up is enabled. With 15 rows the last page came back short, so it stays off.
        refreshLayout.setEnableLoadMore(page < pageCount && count >= page * pageSize);
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // page is reset before the reply arrives, so a following pull-up asks for page 2 even if
        // this refresh fails.
        page = 1;
        load(1, true);
    }

    @Override
    public void onLoadMore(RefreshLayout layout) {
        // page advances only on a code-0 reply, so a load-more that fails is retried with the same
        // page.
        load(page + 1, false);
    }

    private void load(final int wanted, final boolean refresh) {
        // The listener's string is appended directly to url, so it must supply its own "?" and
        // separators.
        RestClient.builder()
                .url(url + (listener == null ? "" : listener.getParams(wanted)))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The spinner stops before the reply is parsed, so it ends even if the
                        // listener is null or the parse fails.
                        finish(refresh);
                        int code;
                        String msg;
                        try {
                            JSONObject json = JSON.parseObject(response);
                            // fastjson's getIntValue returns 0 for a missing code. Any exception
                            // while reading code and msg is reported as code -2.
                            code = json.getIntValue("code");
                            msg = json.getString("msg");
                        } catch (Exception e) {
                            code = -2;
                            msg = "数据错误";
                        }
                        if (listener == null) {
                            return;
                        }
                        if (code != 0) {
                            listener.onError(code, msg);
                        } else if (refresh) {
                            listener.onRefreshData(response);
                        } else {
                            // page is set to the page that was asked for only here, after a code-0
                            // load-more reply.
                            page = wanted;
                            listener.onLoadMoreData(response);
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        finish(refresh);
                        if (listener != null) {
                            listener.onError(code, msg);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        finish(refresh);
                        if (listener != null) {
                            listener.onError(-1, "网络异常");
                        }
                    }
                })
                .build()
                .get();
    }

    /**
     * Stops the refresh or the load-more spinner, according to which request this reply answers.
     */
    private void finish(boolean refresh) {
        if (refresh) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }
}
