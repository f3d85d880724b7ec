/*
 * Shows a document's pages as a vertical list of images in a RecyclerView, with a page counter
 * whose buttons move one page up or down. Both showPage overloads build one item per page from the
 * DocumentModule and install a new adapter and scroll listener, then jump to a page number or a
 * fraction of the total height. If the same document is already loaded, they only scroll. While
 * scrolling, the listener updates the counter and, for drags, flings or button moves
 * (isSelfScroll), reports the scrolled fraction to onPagerNumListener. The draw-point and
 * page-select listeners reach the adapter only when it is built, so they must be set before
 * showPage.
 */
package com.dramevel.kooclassandroidwhiteboardview.whiteboard.scrollimagemodule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dramevel.kooclassandroidwhiteboardview.R;
import com.dramevel.kooclassandroidwhiteboardview.doodle.core.DrawPointListener;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PointInfo;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.WhiteBoardView;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.AddWhitePageListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.OnPagerNumListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.OnPagerSelectListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.OnViewClickListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.WhiteBoardLoadListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.module.DocumentModule;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.utils.LoadImageUtils;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.utils.PageCountView;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.utils.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A RelativeLayout inflated from layout_scrollimage, made in code only, with the WhiteBoardView
 * handed to every adapter it builds.
 */
public class ScrollImageView extends RelativeLayout {

    private Context context;

    /**
     * Used when the page size map has no entry for a page; for the fraction scroll only their
     * ratio matters, since heights are scaled as width * H / W.
     */
    private final int defimageW = 1200;
    private final int defimageH = 1697;

    private PageCountView pageCountView;
    private WhiteBoardView whiteBoardView;
    private ViewGroup normalBtn;

    //加载图片界面
    private MyTouchRecyclerView imageRecycle;

    /**
     * Main-looper handler; posted work runs after the current layout or scroll pass ends.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private RecycleImageAdapter recycleImageAdapter;
    private OnViewClickListener onViewClickListener;
    private WhiteBoardLoadListener whiteBoardLoadListener;

    private OnPagerSelectListener onPagerSelectListener;
    private OnPagerNumListener onPagerNumListener;
    private DrawPointListener drawPointListener;
    /**
     * Document of the last showPage call; it is sent along with each scroll fraction.
     */
    private String docId;

    /**
     * Set from the page count in showPage or the list size in addWhitePage; it bounds the
     * next-page button.
     */
    private int totalPageCount;

    //判断当前的滑动状态
    private boolean isSelfScroll = false;

    /**
     * Last scroll state seen; 0 equals RecyclerView.SCROLL_STATE_IDLE.
     */
    private int curState = 0;

    public ScrollImageView(Context context, WhiteBoardView whiteBoardView) {
        super(context);
        this.whiteBoardView = whiteBoardView;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_scrollimage, this);
        imageRecycle = view.findViewById(R.id.imageRecycle);
        pageCountView = view.findViewById(R.id.pageCountView);
        normalBtn = view.findViewById(R.id.normal_btn);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        imageRecycle.setLayoutManager(linearLayoutManager);
        // false is passed at start; setCanScroll passes the caller's value later.
        imageRecycle.setCanScroll(false);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //翻页点击事件
        pageCountView.setOnTurnPageClickListener(new PageCountView.OnTurnPageClickListener() {
            @Override
            public void onLeftClick() {
                LinearLayoutManager lManager = (LinearLayoutManager) imageRecycle.getLayoutManager();
                // NO_POSITION (-1) comes back when nothing is laid out, and then neither branch
                // runs.
                Integer firstVisible = lManager.findFirstVisibleItemPosition();
                //不是第一张时往上翻一页
                if (firstVisible > 0) {
                    if (recycleImageAdapter == null || recycleImageAdapter.getDocId() == null)
                        return;
                    // Set before the scroll so the onScrolled it causes reports a fraction to
                    // onPagerNumListener.
                    isSelfScroll = true;
                    lManager.scrollToPositionWithOffset(firstVisible - 1, 0);
                } else if (firstVisible == 0) {
                    if (recycleImageAdapter == null || recycleImageAdapter.getDocId() == null)
                        return;
                    isSelfScroll = true;
                    // Already on the first page: this realigns its top with the view, for example
                    // after a partial scroll.
                    lManager.scrollToPositionWithOffset(firstVisible, 0);
                }
            }

            @Override
            public void onRightClick() {
                LinearLayoutManager lManager = (LinearLayoutManager) imageRecycle.getLayoutManager();
                Integer firstVisible = lManager.findFirstVisibleItemPosition();
                // With 5 pages, first visible position 3 (page 4) moves to 4; at position 4
                // nothing happens. A -1 position also passes and moves to 0.
                if (firstVisible < totalPageCount - 1) {
                    if (recycleImageAdapter == null || recycleImageAdapter.getDocId() == null)
                        return;
                    isSelfScroll = true;
                    lManager.scrollToPositionWithOffset(firstVisible + 1, 0);
                }
            }
        });
    }

    //设置是否显示翻页按钮
    public void isShowPageUp(boolean isShow) {
        // The counter and normal_btn are shown or hidden together.
        if (pageCountView != null) {
            pageCountView.setVisibility(isShow ? VISIBLE : GONE);
            normalBtn.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    //设置图片是否能够滑动
    public void setCanScroll(boolean canScroll) {
        imageRecycle.setCanScroll(canScroll);
    }

    /**
     * 显示无线页一页
     */
    public void showPage(DocumentModule mDocumentModule, final String pagerId) {
        // pagerId is a 1-based page number as a string; Integer.valueOf throws
        // NumberFormatException if it is not numeric. "003" shows as "3" and scrolls to position
        // 2.
        this.docId = mDocumentModule.getDocID();
        // Same document already loaded: keep the adapter and items, and only move the counter and
        // scroll position.
        if (recycleImageAdapter != null && recycleImageAdapter.getDocId() != null && recycleImageAdapter.getDocId().equals(mDocumentModule.getDocID())) {
            pageCountView.updateCurrPageNum("" + Integer.valueOf(pagerId));
            LinearLayoutManager lManager = (LinearLayoutManager) imageRecycle.getLayoutManager();
            lManager.scrollToPositionWithOffset(Integer.valueOf(pagerId) - 1, 0);
            return;
        }

        List<ImageItemModule> list = new ArrayList<>();
        // A zero count gives an empty list and an empty adapter.
        int pageCount = Integer.valueOf(mDocumentModule.getPageCount());

        for (int i = 0; i < pageCount; i++) {
            ImageItemModule module = new ImageItemModule();
            String bkFile = mDocumentModule.getBKFile();
            // Page i + 1 names both the image URL and the size-map key, which is docId followed by
            // LoadImageUtils.getPageId of that number.
            module.setImageUrl(LoadImageUtils.getPageNum(bkFile, i + 1)).setDocId(mDocumentModule.getDocID());
            String pageKey = mDocumentModule.getDocID() + LoadImageUtils.getPageId(i + 1);
            // A missing map or a missing entry both fall back to 1200x1697.
            if (mDocumentModule.getPageSizeMap() == null || mDocumentModule.getPageSizeMap().get(pageKey) == null) {
                module.setImageTW(defimageW);
                module.setImageTH(defimageH);
            } else {
                module.setImageTH(mDocumentModule.getPageSizeMap().get(pageKey).getImageTheight());
                module.setImageTW(mDocumentModule.getPageSizeMap().get(pageKey).getImageTwidth());
            }
            list.add(module);
        }

        // A new adapter is built for each new document and takes the listeners as they are set at
        // this moment.
        recycleImageAdapter = new RecycleImageAdapter(context, whiteBoardView, imageRecycle, list, onViewClickListener, drawPointListener);
        recycleImageAdapter.setOnPagerSelectListener(onPagerSelectListener);

        // The counter starts at 1 whatever pagerId is; the next onScrolled recount replaces it.
        pageCountView.updateCurrPageNum("1");
        pageCountView.updateTotalPageNum("" + pageCount);
        totalPageCount = pageCount;
        initUpdatePageCountListener();
        imageRecycle.setAdapter(recycleImageAdapter);
        imageRecycle.addItemDecoration(new SpacesItemDecoration(0));

        //滚到当前的页
        handler.post(new Runnable() {
            @Override
            public void run() {
                imageRecycle.scrollToPosition(Integer.valueOf(pagerId) - 1);
            }
        });
    }

    /**
     * 显示图片之前的所有页数
     */
    public void showPage(DocumentModule mDocumentModule, final float percent) {
        this.docId = mDocumentModule.getDocID();
        if (recycleImageAdapter != null && recycleImageAdapter.getDocId() != null && recycleImageAdapter.getDocId().equals(mDocumentModule.getDocID())) {
            // Same document: smooth-scroll by the gap between target and current offset. With
            // range 10000, percent 0.3 and offset 2000, that is 1000 px down.
            int scrollRange = imageRecycle.computeVerticalScrollRange();
            int offSet = imageRecycle.computeVerticalScrollOffset();
            imageRecycle.smoothScrollBy(0, (int) (scrollRange * percent - offSet));
            return;
        }

        List<ImageItemModule> list = new ArrayList<>();
        int pageCount = Integer.valueOf(mDocumentModule.getPageCount());

        for (int i = 0; i < pageCount; i++) {
            ImageItemModule module = new ImageItemModule();
            String bkFile = mDocumentModule.getBKFile();
            module.setImageUrl(LoadImageUtils.getPageNum(bkFile, i + 1)).setDocId(mDocumentModule.getDocID());
            String pageKey = mDocumentModule.getDocID() + LoadImageUtils.getPageId(i + 1);
            if (mDocumentModule.getPageSizeMap() == null || mDocumentModule.getPageSizeMap().get(pageKey) == null) {
                module.setImageTW(defimageW);
                module.setImageTH(defimageH);
            } else {
                module.setImageTH(mDocumentModule.getPageSizeMap().get(pageKey).getImageTheight());
                module.setImageTW(mDocumentModule.getPageSizeMap().get(pageKey).getImageTwidth());
            }
            list.add(module);
        }

        recycleImageAdapter = new RecycleImageAdapter(context, whiteBoardView, imageRecycle, list, onViewClickListener, drawPointListener);
        recycleImageAdapter.setOnPagerSelectListener(onPagerSelectListener);

        pageCountView.updateCurrPageNum("1");
        pageCountView.updateTotalPageNum("" + pageCount);
        totalPageCount = pageCount;
        initUpdatePageCountListener();
        imageRecycle.setAdapter(recycleImageAdapter);

        // Waits for a layout pass where the list has a non-zero width and height; passes with a
        // zero size return and keep listening, then the listener removes itself and scrolls once.
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (imageRecycle.getWidth() * imageRecycle.getHeight() == 0) {
                    return;
                }
                imageRecycle.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                int width = imageRecycle.getWidth();
                float total = 0;
                for (int i = 0; i < list.size(); i++) {
                    float imageH = list.get(i).getImageTH();
                    float imageW = list.get(i).getImageTW();
                    // Each page is scaled to the list width, keeping its aspect ratio.
                    float imageRealH = width * imageH / imageW;
                    total += imageRealH;
                }
                // Scroll target is the total scaled height of all pages times the fraction, the
                // same basis calculatePageCount reports by. For example, with width 1000 and
                // default 1200x1697 pages, each page is about 1414.17 px tall. Three pages give
                // 4242.5, truncated to 4242. With 0.5, that is a 2121 px scroll.
                total = (int) total;
                total = total * percent;
                imageRecycle.scrollBy(0, (int) total);
            }
        };
        imageRecycle.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Kept in a field so the callback can unregister itself; the fraction overload replaces it for
     * each new document.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    //滑动时更新页码
    private void initUpdatePageCountListener() {
        if (recycleImageAdapter != null) {
            // One listener for the document shown; an earlier document's listener goes.
            imageRecycle.clearOnScrollListeners();
            imageRecycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    Log.i("addOnScrollListener", "onScrollStateChanged  ---->" + newState);
                    // Drag to settling (the finger lifts into a fling) turns the flag on, and
                    // settling back to dragging turns it off. Any other change turns it on only
                    // when the new state is dragging, so a move to idle clears it.
                    if (curState == RecyclerView.SCROLL_STATE_DRAGGING && newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        isSelfScroll = true;
                    } else if (curState == RecyclerView.SCROLL_STATE_SETTLING && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        isSelfScroll = false;
                    } else {
                        isSelfScroll = newState == RecyclerView.SCROLL_STATE_DRAGGING;
                    }
                    Log.i("addOnScrollListener", "onScrollStateChanged  ---->" + isSelfScroll);
                    // Stored last so the next change is compared against this one.
                    curState = newState;
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    Log.i("addOnScrollListener", "onScrolled  ---->" + dx +":"+dy);
                    // Posted so the layout manager reports positions after this scroll pass. The
                    // flag is read when it is posted, so a fling's last step, whose state turns
                    // idle before the runnable runs, is still reported.
                    final boolean self = isSelfScroll;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            calculatePageCount(self);
                        }
                    });
                }
            });
        }
    }

    /**
     * The counter shows first visible position + 1, with -1 mapped to page 1; position 4 shows
     * "5".
     */
    private void calculatePageCount(boolean isSelf) {
        //更新当前笔记本的第一张图片
        LinearLayoutManager layoutManager = (LinearLayoutManager) imageRecycle.getLayoutManager();
        int firstVisPos = layoutManager.findFirstVisibleItemPosition();
        int currentPage = firstVisPos + 1;
        if (currentPage == 0)
            currentPage = 1;
        pageCountView.updateCurrPageNum("" + currentPage);
        // Needs both a listener and a user or button scroll; otherwise only the counter changes.
        // An offset of 3000 in a range of 12000 reports 0.25.
        if (onPagerNumListener != null && isSelf) {
            int scrollRange = imageRecycle.computeVerticalScrollRange();
            int offSet = imageRecycle.computeVerticalScrollOffset();
            // This early return also skips the idle clear of isSelfScroll below.
            if (scrollRange == 0) {
                return;
            }
            float rate = offSet * 1.0f / scrollRange;
            onPagerNumListener.onScrollPercent(docId, rate);
        }
        // Cleared after a recount while no drag or fling runs, so a later programmatic scroll is
        // not reported to onPagerNumListener unless the flag is set again first.
        if (curState == RecyclerView.SCROLL_STATE_IDLE) {
            isSelfScroll = false;
        }
    }

    /**
     * 在当前的资源下面添加一个无线页
     */
    public void addWhitePage(Map<String, DocumentModule> mbookMap, AddWhitePageListener pageListener) {
        // Needs a "0000" entry and a shown document; the new item takes the next page number, so
        // after 4 items it loads page 5 of that entry's background file.
        DocumentModule mDocumentModule = mbookMap.get("0000");
        ImageItemModule module = new ImageItemModule();
        // Only the URL and document id are set, so this item gets no image size from the page size
        // map.
        module.setImageUrl(LoadImageUtils.getPageNum(mDocumentModule.getBKFile(), recycleImageAdapter.getItemCount() + 1)).setDocId(mDocumentModule.getDocID());
        recycleImageAdapter.getItemModuleList().add(module);
        if (recycleImageAdapter != null) {
            recycleImageAdapter.notifyDataSetChanged();
        }
        // The new total lets the next-page button reach the added page and is passed to
        // pageListener.
        totalPageCount = recycleImageAdapter.getItemModuleList().size();
        pageCountView.updateTotalPageNum("" + totalPageCount);
        if (pageListener != null) {
            pageListener.whiteTotalPage(recycleImageAdapter.getItemModuleList().size());
        }
    }

    /**
     * Stored for adapters built later, and also passed to the current adapter and the list itself.
     */
    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
        if (recycleImageAdapter != null) {
            recycleImageAdapter.setOnViewClickListener(onViewClickListener);
        }
        this.imageRecycle.setOnViewClickListener(onViewClickListener);
    }

    public void setWhiteBoardLoadListener(WhiteBoardLoadListener whiteBoardLoadListener) {
        this.whiteBoardLoadListener = whiteBoardLoadListener;
    }

    public void notifyDataSetChanged() {
        if (recycleImageAdapter != null) {
            recycleImageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears Glide's memory cache and detaches the adapter; with it gone, the next showPage builds
     * a new one even for the same document.
     */
    public void release() {
        if (context != null) {
            //退出的时候清除内存缓存
            Glide.get(context).clearMemory();
        }

        if (recycleImageAdapter != null) {
            recycleImageAdapter = null;
        }
        imageRecycle.setAdapter(null);
    }

    public void setDrawPointListener(DrawPointListener drawPointListener) {
        this.drawPointListener = drawPointListener;
    }

    public void refreshView() {
        if (recycleImageAdapter != null) {
            recycleImageAdapter.notifyDataSetChanged();
        }
    }

    public void refreshDrawView(String docId, String pageId) {
        if (recycleImageAdapter != null) {
            recycleImageAdapter.refreshDrawView(docId, pageId);
        }
    }

    /**
     * Needs a document shown first; before showPage or after release the adapter is null.
     */
    public void refreshPage(String docId, String pageId) {
        recycleImageAdapter.refreshPage(docId, pageId);
    }

    public void setOnPagerSelectListener(OnPagerSelectListener onPagerSelectListener) {
        this.onPagerSelectListener = onPagerSelectListener;
    }

    /**
     * Read on each scroll recount, so it takes effect at once, unlike the listeners handed to the
     * adapter.
     */
    public void setOnPagerNumListener(OnPagerNumListener onPagerNumListener) {
        this.onPagerNumListener = onPagerNumListener;
    }

    /**
     * Ignored while no document is shown.
     */
    public void showLaserPen(PointInfo pinfo) {
        if (recycleImageAdapter != null) {
            recycleImageAdapter.showLaserPen(pinfo);
        }
    }

}
