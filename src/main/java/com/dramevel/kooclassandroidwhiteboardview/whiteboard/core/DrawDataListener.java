package com.dramevel.kooclassandroidwhiteboardview.whiteboard.core;

import com.dramevel.kooclassandroidwhiteboardview.doodle.core.DrawPointListener;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.BaseLineInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.DrawType;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PointInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PostPointInfo;

import java.util.List;

/**
 * A window holding drawings per document page: remote shapes come in through it, the drawing
 * tools are set through it. States (setStuState): 1001 draw, 1002 select/move/scale, 1003 the
 * content takes the touches (scroll, courseware), 1004 no interaction (taps are reported), 1005
 * courseware clicks only.
 */
public interface DrawDataListener {
    void showLaserPen(PointInfo pointInfo);

    void moveAndScaleItem(PostPointInfo postPointInfo);

    void addItem(BaseLineInfo baseLineInfo, boolean fromHistory);

    void updatePoint(PostPointInfo postPointInfo);

    void deleteForPageId(String docId, String pageId);

    boolean isNeedGetPaint(String docId, String pageId);

    void setGetPaintState(String docId, String pageId);

    void setDrawPointListener(DrawPointListener drawPointListener);

    void setDrawType(DrawType drawType);

    void setLineColor(int color);

    void setLineWidth(int width);

    void setStuState(int state);

    /**
     * Removes the selected shape(s) and returns them, so that their removal can be sent.
     */
    List<BaseLineInfo> deleteSelected();
}
