/*
 * Implements the board's data, page and drag interfaces by delegating to its one DoodleData and
 * then calling the subclass's refresh. Shape and point changes redraw only the page they name.
 * Changes that touch the selection (student state, deleting the selected shape) redraw with null
 * ids. Setting the drawing type, colour or width only stores the value for the next shape and
 * redraws nothing.
 */
package com.dramevel.kooclassandroidwhiteboardview.doodle.core;

import android.content.Context;
import android.widget.FrameLayout;

import com.dramevel.kooclassandroidwhiteboardview.doodle.module.BaseLineInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.DrawType;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PostPointInfo;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.DocPage;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.DragChildViewInter;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.DrawDataListener;

import java.util.List;

/**
 * A board window whose drawings are kept in one DoodleData: the shapes that come in and the
 * drawing tools go to it, and each change redraws the page it is on.
 */
public abstract class DoodleBoardView extends FrameLayout implements DrawDataListener, DocPage, DragChildViewInter {
    /**
     * Created with the view and never replaced, so its pages, fetched marks and tool settings live
     * as long as the view.
     */
    protected final DoodleData doodleData = new DoodleData();

    public DoodleBoardView(Context context) {
        super(context);
    }

    /**
     * Redraws the drawings of a page; null ids redraw those shown.
     */
    protected abstract void refresh(String docId, String pageId);

    @Override
    public void moveAndScaleItem(PostPointInfo postPointInfo) {
        // A move or scale takes the same path as new points; DoodleData.update picks the action
        // from the info's type.
        updatePoint(postPointInfo);
    }

    @Override
    public void addItem(BaseLineInfo baseLineInfo, boolean fromHistory) {
        // A history entry is kept only when its id is not yet present, while a live one replaces
        // the shape with the same id.
        if (fromHistory) {
            doodleData.addFromHistory(baseLineInfo);
        } else {
            doodleData.add(baseLineInfo);
        }
        // Redraws even when the add changed nothing, e.g. a history entry already present.
        refresh(baseLineInfo.getDocId(), baseLineInfo.getPageid());
    }

    @Override
    public void updatePoint(PostPointInfo postPointInfo) {
        doodleData.update(postPointInfo);
        refresh(postPointInfo.getDocId(), postPointInfo.getPagerId());
    }

    @Override
    public void deleteForPageId(String docId, String pageId) {
        doodleData.clear(docId, pageId);
        refresh(docId, pageId);
    }

    @Override
    public boolean isNeedGetPaint(String docId, String pageId) {
        return doodleData.isNeedGetPaint(docId, pageId);
    }

    @Override
    public void setGetPaintState(String docId, String pageId) {
        doodleData.setGetPaintState(docId, pageId);
    }

    @Override
    public void setDrawType(DrawType drawType) {
        doodleData.drawType = drawType;
    }

    @Override
    public void setLineColor(int color) {
        doodleData.color = color;
    }

    @Override
    public void setLineWidth(int width) {
        doodleData.width = width;
    }

    @Override
    public void setStuState(int state) {
        doodleData.state = state;
        // Dropping the selection keeps a stale highlight from being drawn in the new state.
        doodleData.selected = null;
        refresh(null, null);
    }

    @Override
    public List<BaseLineInfo> deleteSelected() {
        // An empty list comes back when nothing was selected; the refresh still runs.
        List<BaseLineInfo> deleted = doodleData.deleteSelected();
        refresh(null, null);
        return deleted;
    }
}
