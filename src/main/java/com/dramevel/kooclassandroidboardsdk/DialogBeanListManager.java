/*
 * Keeps one DialogBean per document id and sends tool settings out to every window whose view can
 * take drawing input. add replaces an older entry for the same id, and lookups search the list in
 * order. The state, draw type, line and delete calls each go through drawViews, so views of other
 * types are skipped. release frees the board views and empties the list.
 */
package com.dramevel.kooclassandroidboardsdk;

import com.dramevel.kooclassandroidboardsdk.bean.DialogBean;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.BaseLineInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.DrawType;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.WhiteBoardView;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.DocPage;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.DrawDataListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.multimediawindow.webview.WebViewBoardView;

import java.util.ArrayList;
import java.util.List;

/**
 * The open board windows, one per document, and the tools set on all of them at once. States:
 * 1001 draw, 1002 move and scale shapes, 1003 page mode, 1004 no interaction, 1005 courseware
 * clicks.
 */
public class DialogBeanListManager {
    private final List<DialogBean> list = new ArrayList<>();

    public void add(DialogBean dialogBean) {
        // Removing first keeps at most one bean per docId; the new one goes to the end of the
        // list.
        remove(dialogBean.getDocId());
        list.add(dialogBean);
    }

    public DialogBean get(String docId) {
        for (DialogBean bean : list) {
            if (bean.getDocId().equals(docId)) {
                return bean;
            }
        }
        return null;
    }

    public void remove(String docId) {
        // When no bean matches, get returns null and remove(null) finds nothing, so the list is
        // unchanged.
        list.remove(get(docId));
    }

    public Object getView(String docId) {
        DialogBean bean = get(docId);
        return bean == null ? null : bean.getObject();
    }

    public DrawDataListener getDrawView(String docId) {
        Object view = getView(docId);
        // instanceof is false for null, so this returns null both for an unknown docId and for a
        // view that cannot draw.
        return view instanceof DrawDataListener ? (DrawDataListener) view : null;
    }

    public DocPage getDocPageView(String docId) {
        Object view = getView(docId);
        return view instanceof DocPage ? (DocPage) view : null;
    }

    public void release() {
        for (DialogBean bean : list) {
            // Only these two view types are released; any other view is just dropped by the clear
            // below.
            if (bean.getObject() instanceof WhiteBoardView) {
                ((WhiteBoardView) bean.getObject()).release();
            } else if (bean.getObject() instanceof WebViewBoardView) {
                ((WebViewBoardView) bean.getObject()).release();
            }
        }
        list.clear();
    }

    private List<DrawDataListener> drawViews() {
        // Built fresh on each call, holding only views that implement DrawDataListener.
        List<DrawDataListener> views = new ArrayList<>();
        for (DialogBean bean : list) {
            if (bean.getObject() instanceof DrawDataListener) {
                views.add((DrawDataListener) bean.getObject());
            }
        }
        return views;
    }

    public void setState(int state) {
        for (DrawDataListener view : drawViews()) {
            view.setStuState(state);
        }
    }

    public void setCanClick(boolean canClick) {
        // State values map as follows: true gives 1005 (courseware clicks) and false gives 1004
        // (no interaction); likewise setWBEditState gives 1002 for edit and 1001 for drawing.
        setState(canClick ? 1005 : 1004);
    }

    public void setWBEditState(boolean edit) {
        setState(edit ? 1002 : 1001);
    }

    public void setCanNotAll() {
        setState(1004);
    }

    public void setCanChangePage() {
        setState(1003);
    }

    public void setDrawType(DrawType drawType) {
        for (DrawDataListener view : drawViews()) {
            view.setDrawType(drawType);
        }
    }

    public void setLineWidth(int width) {
        for (DrawDataListener view : drawViews()) {
            view.setLineWidth(width);
        }
    }

    public void setLineColor(int color) {
        for (DrawDataListener view : drawViews()) {
            view.setLineColor(color);
        }
    }

    /**
     * Removes the selected shapes of every window and reports each.
     */
    public void deleSelectPaint(OnDeletePaintListener listener) {
        for (DrawDataListener view : drawViews()) {
            // The listener gets one call per removed shape, window by window in list order.
            for (BaseLineInfo deleted : view.deleteSelected()) {
                listener.onDeletedPaint(deleted);
            }
        }
    }

    public interface OnDeletePaintListener {
        void onDeletedPaint(BaseLineInfo baseLineInfo);
    }
}
