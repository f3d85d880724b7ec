package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (library not served): a frame around one scrolling child.
 * Pulling down while the child is at its top, or autoRefresh(), shows the header and calls the
 * refresh listener; pulling up at the bottom calls the load-more listener. finishRefresh and
 * finishLoadMore hide the header and footer again. The default header and footer come from the
 * static creators.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private View header;
    private View footer;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (headerCreator != null) {
            RefreshHeader refreshHeader = headerCreator.createRefreshHeader(context, this);
            header = refreshHeader.getView();
        }
        if (footerCreator != null) {
            RefreshFooter refreshFooter = footerCreator.createRefreshFooter(context, this);
            footer = refreshFooter.getView();
        }
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (header != null) {
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
            header.setVisibility(GONE);
        }
        if (footer != null) {
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            footer.setVisibility(GONE);
        }
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorId) {
        // Only the first colour is used, and only as the header's background; the library also
        // passes the colours on to the footer.
        if (primaryColorId.length > 0 && header != null) {
            header.setBackgroundColor(ContextCompat.getColor(getContext(), primaryColorId[0]));
        }
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Starts a refresh as if the user had pulled: the listener is called from the main looper. */
    public boolean autoRefresh() {
        if (refreshing) {
            return false;
        }
        refreshing = true;
        if (header != null) {
            header.setVisibility(VISIBLE);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
        return true;
    }

    private void autoLoadMore() {
        if (loading || refreshing || !enableLoadMore || onLoadMoreListener == null) {
            return;
        }
        loading = true;
        if (footer != null) {
            footer.setVisibility(VISIBLE);
        }
        onLoadMoreListener.onLoadMore(this);
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        if (header != null) {
            header.setVisibility(GONE);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        if (footer != null) {
            footer.setVisibility(GONE);
        }
        return this;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            View content = content();
            if (dy > touchSlop && (content == null || !content.canScrollVertically(-1))) {
                return true;
            }
            if (dy < -touchSlop && content != null && !content.canScrollVertically(1) && enableLoadMore) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return true;
        }
        // The gesture is judged only on release, by finger travel alone: more than three touch
        // slops (with a 24 px slop, more than 72 px) starts a refresh or load-more, where the
        // library goes by how far the header or footer has been pulled.
        if (action == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop * 3) {
                autoRefresh();
            } else if (dy < -touchSlop * 3) {
                autoLoadMore();
            }
            return true;
        }
        return action == MotionEvent.ACTION_MOVE || super.onTouchEvent(ev);
    }
}
