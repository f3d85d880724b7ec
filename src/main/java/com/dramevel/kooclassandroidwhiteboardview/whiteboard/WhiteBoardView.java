/*
 * Shows documents as scrolling page images through one ScrollImageView child that fills the view,
 * and adds the board features of DoodleBoardView. Documents are registered with addDocument into
 * bookMap, keyed by doc id; showPage looks the document up, gives it default page sizes on its
 * first showing if it has none, then hands it to the scroll view. A document must be added before
 * it can be shown, because showPage with an unknown id does nothing. Page listeners, taps, the
 * laser pointer, redraws and the scroll lock are all passed on to the scroll view.
 */
package com.dramevel.kooclassandroidwhiteboardview.whiteboard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dramevel.kooclassandroidwhiteboardview.doodle.core.DoodleBoardView;
import com.dramevel.kooclassandroidwhiteboardview.doodle.core.DoodleData;
import com.dramevel.kooclassandroidwhiteboardview.doodle.core.DrawPointListener;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PointInfo;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.AddWBListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.AddWhitePageListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.OnPagerNumListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.OnPagerSelectListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.OnViewClickListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.module.DocumentModule;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.scrollimagemodule.ScrollImageView;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.utils.LoadImageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A board window showing a document as a list of page images (the main board "0000" as white
 * pages) with the drawings of each page over it.
 */
public class WhiteBoardView extends DoodleBoardView {
    /**
     * The child that draws the pages and their drawings; most calls here only forward to it.
     */
    private final ScrollImageView scrollImageView;
    /**
     * Registered documents by doc id; adding a document with an id already present replaces the
     * earlier one.
     */
    private final Map<String, DocumentModule> bookMap = new HashMap<>();
    /**
     * Default page size in pixels, used by sized for documents that have no page-size map yet.
     */
    private float trueH = 1697, trueW = 1200;

    public WhiteBoardView(Context context) {
        super(context);
        scrollImageView = new ScrollImageView(context, this);
        addView(scrollImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.GRAY);
        // The 2-pixel padding lets the gray background show as a thin border around the pages;
        // setNoBorder takes it away.
        setPadding(2, 2, 2, 2);
        // An empty tag skips the resource lookup and gives a white page background.
        setWhiteBoardBackTag("");
    }

    public DoodleData getDoodleData() {
        return doodleData;
    }

    /** The window looks the same for every view type. */
    public void setViewType(int viewType) {
    }

    public void setNoBorder() {
        setPadding(0, 0, 0, 0);
    }

    public void addDocument(DocumentModule documentModule) {
        bookMap.put(documentModule.getDocID(), documentModule);
    }

    /**
     * The size of a page whose image size is not known, as (height, width).
     */
    public void setImageTrueSize(float h, float w) {
        trueH = h;
        trueW = w;
    }

    public void isShowPageUpView(boolean isShow) {
        scrollImageView.isShowPageUp(isShow);
    }

    /**
     * Adds a white page to the main board.
     */
    public void addWhitePage(final AddWhitePageListener listener) {
        // The main board must have been added under "0000"; otherwise nothing is added and the
        // listener is never called.
        final DocumentModule module = bookMap.get("0000");
        if (module == null) {
            return;
        }
        scrollImageView.addWhitePage(bookMap, new AddWhitePageListener() {
            @Override
            public void whiteTotalPage(int count) {
                // Stores the new count on the module as a string, since the page count is kept and
                // later parsed as text.
                module.setPageCount("" + count);
                if (listener != null) {
                    listener.whiteTotalPage(count);
                }
            }
        });
    }

    /**
     * "bk1" or the name of a drawable of the app as the pages' background; anything else gives
     * white.
     */
    public void setWhiteBoardBackTag(String tag) {
        // getIdentifier returns 0 when the app has no drawable of that name, so unknown tags fall
        // through to white.
        int id = tag == null || tag.isEmpty() ? 0 : getResources().getIdentifier(tag, "drawable", getContext().getPackageName());
        if (id == 0) {
            scrollImageView.setBackgroundColor(Color.WHITE);
        } else {
            scrollImageView.setBackgroundResource(id);
        }
    }

    /**
     * The main board shows a "+" that asks for a white page.
     */
    public void setAddWBListener(final AddWBListener addWBListener) {
        // A new button is created and added at the bottom-right, over the pages, on each call.
        TextView add = new TextView(getContext());
        add.setText("+");
        add.setTextSize(24);
        add.setTextColor(Color.WHITE);
        add.setBackgroundColor(0x99000000);
        add.setPadding(24, 0, 24, 0);
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addWBListener.addWbClick();
            }
        });
        addView(add, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }

    public void release() {
        scrollImageView.release();
    }

    /**
     * Returns the module for docId, or null if none was added. If the module has no page-size map
     * yet, every page from 1 to the page count gets a size of trueW by trueH, keyed by docId plus
     * LoadImageUtils.getPageId(i). With a page count of "3" and the default size, three entries of
     * 1200 by 1697 are stored. The page count must parse as an integer, or Integer.parseInt throws
     * NumberFormatException.
     */
    private DocumentModule sized(String docId) {
        DocumentModule module = bookMap.get(docId);
        // A map already present is kept as it is, so a later setImageTrueSize does not change
        // sizes of documents already shown.
        if (module != null && module.getPageSizeMap() == null) {
            Map<String, DocumentModule.PageSize> sizes = new HashMap<>();
            for (int i = 1; i <= Integer.parseInt(module.getPageCount()); i++) {
                // The casts to int drop any fraction of the true size.
                sizes.put(docId + LoadImageUtils.getPageId(i), module.new PageSize((int) trueW, (int) trueH));
            }
            module.setPageSizeMap(sizes);
        }
        return module;
    }

    @Override
    public void showPage(String docId, String pageId) {
        // Unknown doc ids are ignored without error.
        DocumentModule module = sized(docId);
        if (module != null) {
            scrollImageView.showPage(module, pageId);
        }
    }

    @Override
    public void showPage(String docId, float pos) {
        DocumentModule module = sized(docId);
        if (module != null) {
            scrollImageView.showPage(module, pos);
        }
    }

    @Override
    public void setOnPagerSelectListener(OnPagerSelectListener onPagerSelectListener) {
        scrollImageView.setOnPagerSelectListener(onPagerSelectListener);
    }

    @Override
    public void setOnPagerNumListener(OnPagerNumListener onPagerNumListener) {
        scrollImageView.setOnPagerNumListener(onPagerNumListener);
    }

    @Override
    public void setViewClickListener(OnViewClickListener onViewClickListener) {
        scrollImageView.setOnViewClickListener(onViewClickListener);
    }

    @Override
    public void showLaserPen(PointInfo pointInfo) {
        scrollImageView.showLaserPen(pointInfo);
    }

    @Override
    protected void refresh(String docId, String pageId) {
        scrollImageView.refreshDrawView(docId, pageId);
    }

    @Override
    public void setDrawPointListener(DrawPointListener drawPointListener) {
        scrollImageView.setDrawPointListener(drawPointListener);
    }

    /**
     * Only the teacher's page mode (1003) lets the user scroll the pages.
     */
    @Override
    public void setStuState(int state) {
        // Any state other than 1003 locks the scrolling; the state is then still passed to
        // DoodleBoardView for its drawing rules.
        scrollImageView.setCanScroll(state == 1003);
        super.setStuState(state);
    }
}
