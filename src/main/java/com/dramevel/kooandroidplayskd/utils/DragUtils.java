/*
 * Makes a view draggable by touch and keeps it inside a rectangle. On each move, the view's edges
 * are shifted by the finger's change in screen position since the last event, clamped to the
 * bounds and applied with layout(). The bounds are the parent's size, re-read at each touch-down,
 * unless setParentBorder() has fixed them. A touch with no move event is reported as a click to
 * the listener set here, because the touch listener consumes every event.
 */
package com.dramevel.kooandroidplayskd.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("AppCompatCustomView")
public class DragUtils {
    private View view;
    private int sx;//记录初始位置x
    private int sy;//记录初始位置y
    private int parentLeft, parentTop, parentRight, parentBottom;//父容器尺寸
    /**
     * Once true, touch-down no longer replaces the bounds with the parent's size.
     */
    private boolean isSetBorder = false;
    /**
     * Set by any move event while enabled; decides at release whether the touch counts as a click.
     */
    private boolean isMove = false;
    private View.OnClickListener onClickListener;
    /**
     * When false, move events are refused and the view stays put, but a tap still reports a click.
     */
    private boolean enable = true;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Installs the touch listener at once, replacing any OnTouchListener already on the view.
     */
    public DragUtils(View v) {
        view = v;
        init();
    }

    public void refresh(){

    }

    //设置拖动的范围
    public void setParentBorder(int left, int top, int right, int bottom) {
        // These are compared with getLeft(), getTop() and the like, so they are in the parent's
        // coordinates.
        this.parentLeft = left;
        this.parentTop = top;
        this.parentRight = right;
        this.parentBottom = bottom;
        isSetBorder = true;
    }

    //触摸事件处理
    @SuppressLint("ClickableViewAccessibility")
    void init() {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                int ex = 0, ey = 0, action = e.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        isMove = false;
                        sx = (int) e.getRawX();
                        sy = (int) e.getRawY();
                        if (!isSetBorder) {
                            ViewGroup parent = (ViewGroup) view.getParent();
                            if (parent != null) {
                                // In the parent's own coordinates, which layout() takes.
                                parentLeft = 0;
                                parentTop = 0;
                                parentRight = parent.getWidth();
                                parentBottom = parent.getHeight();
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        // Returning false leaves isMove false, so the following release still
                        // counts as a click.
                        if (!enable){
                            return false;
                        }
                        isMove = true;
                        ex = (int) e.getRawX();
                        ey = (int) e.getRawY();
                        // Example: a touch-down at raw x 100 and a move to 130 give dx 30, so a
                        // view with left 50 moves to left 80.
                        int dx = ex - sx;
                        int dy = ey - sy;
                        int l = view.getLeft();
                        int t = view.getTop();
                        int r = view.getRight();
                        int b = view.getBottom();
                        l += dx;
                        t += dy;
                        r += dx;
                        b += dy;
                        //view超出父容器边界检测
                        if (l < parentLeft) {
                            l = parentLeft;
                            r = parentLeft + view.getWidth();
                        }
                        if (t < parentTop) {
                            t = parentTop;
                            b = parentTop + view.getHeight();
                        }
                        if (r > parentRight) {
                            r = parentRight;
                            l = parentRight - view.getWidth();
                        }
                        if (b > parentBottom) {
                            b = parentBottom;
                            t = parentBottom - view.getHeight();
                        }
                        view.layout(l, t, r, b);
                        // The reference point moves to this event, so each delta is incremental
                        // and movement lost to clamping is not made up later.
                        sx = (int) e.getRawX();
                        sy = (int) e.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Even a one-pixel move event cancels the click.
                        if (onClickListener != null && !isMove) {
                            onClickListener.onClick(v);
                        }
                        break;
                }
                // Consuming every event keeps the view's own onTouchEvent from running, so its
                // regular click listener would not fire; clicks come through setOnClickListener
                // here instead.
                return true;
            }
        });
    }

}
