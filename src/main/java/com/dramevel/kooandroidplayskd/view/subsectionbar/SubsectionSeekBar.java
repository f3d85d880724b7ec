/*
 * Paints coloured sections over a standard seek bar. setSeekBarBeans stores the section list and
 * asks for a redraw. onDraw lets SeekBar draw itself first, then paints each section on top as a
 * 6-pixel band across the vertical middle, mapping per mille onto the width inside the padding.
 */
package com.dramevel.kooandroidplayskd.view.subsectionbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A seek bar that paints coloured sections (SeekBarBean, per mille of the whole) over its track.
 */
public class SubsectionSeekBar extends SeekBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<SeekBarBean> seekBarBeans = new ArrayList<>();

    public SubsectionSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarBeans(List<SeekBarBean> seekBarBeans) {
        this.seekBarBeans = seekBarBeans == null ? new ArrayList<SeekBarBean>() : seekBarBeans;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Per mille becomes pixels here: with a 1000 px view and 20 px padding on each side, width
        // is 960, so a section from 250 to 500 spans x 260 to 500.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getHeight() / 2f - 3;
        for (SeekBarBean bean : seekBarBeans) {
            paint.setColor(bean.getColor());
            canvas.drawRect(getPaddingLeft() + width * bean.getLeft() / 1000f, top,
                    getPaddingLeft() + width * bean.getRight() / 1000f, top + 6, paint);
        }
    }
}
