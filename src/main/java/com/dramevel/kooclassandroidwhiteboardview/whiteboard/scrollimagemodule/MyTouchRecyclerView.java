/*
 * Lets a caller turn the list's own scrolling off and on, and reports a short tap as a click. With
 * scrolling off, the list neither takes touches from its rows nor scrolls, so the rows' drawing
 * surfaces get the gestures.
 */
package com.dramevel.kooclassandroidwhiteboardview.whiteboard.scrollimagemodule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.OnViewClickListener;

/**
 * The page list: the user scrolls it only while scrolling is allowed, and a tap that no page took
 * is reported as a click.
 */
public class MyTouchRecyclerView extends RecyclerView {
    private boolean canScroll = true;
    private OnViewClickListener onViewClickListener;
    private float downX, downY;

    public MyTouchRecyclerView(Context context) {
        super(context);
    }

    public MyTouchRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // With scrolling off this returns false, so a touch is never taken from a row; with it on,
        // RecyclerView decides as usual.
        return canScroll && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Remembers where the finger went down; on lift, a move of under 20 px counts as a tap.
        // E.g. down at (100,100) and up at (112,116) is exactly 20 px away, so no click.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && onViewClickListener != null
                && Math.hypot(e.getX() - downX, e.getY() - downY) < 20) {
            onViewClickListener.onClick();
        }
        // With scrolling off the event is consumed without scrolling, so the rest of the gesture
        // keeps coming here.
        return !canScroll || super.onTouchEvent(e);
    }
}
