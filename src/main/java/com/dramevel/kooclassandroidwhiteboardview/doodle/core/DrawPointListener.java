package com.dramevel.kooclassandroidwhiteboardview.doodle.core;

import com.dramevel.kooclassandroidwhiteboardview.doodle.module.BaseLineInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PostPointInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.TextInfo;

/**
 * What the user does on a drawing surface, as it happens: a shape begins (its first point), more
 * points (type 11, or 13 for the laser pointer), the stroke ends (type 12), a selected shape moves
 * (101) or scales (102), a text is placed.
 */
public interface DrawPointListener {
    void drawPointStart(BaseLineInfo baseLineInfo);

    void drawPoint(PostPointInfo postPointInfo);

    void drawPointEnd(PostPointInfo postPointInfo);

    void moveAndScaling(PostPointInfo postPointInfo);

    void rotateDegree(int degree);

    void drawText(TextInfo textInfo);
}
