/*
 * Makes a view draggable inside a rectangle by installing a touch listener in the constructor. A
 * press stores the raw touch point. Each move shifts the view's layout by the change since the
 * last point and clamps it to the border. A release counts as a click only when no move was
 * handled. The listener keeps sx, sy and isMove across the events of one gesture, and the border
 * is either fixed by setParentBorder or refreshed from the parent's size on each press.
 */
package com.dramevel.kooclassandroidcommonmodule.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 *
 * 拖动工具类
 */
@SuppressLint("AppCompatCustomView")
public class DragUtils {

    /**
     * Last raw screen position of the finger; raw coordinates are used because view-relative ones
     * would shift as the view moves under the finger.
     */
    private int sx;
    private int sy;

    /** 父控件边框坐标 */
    private int parentLeft;
    private int parentTop;
    private int parentRight;
    private int parentBottom;

    /** 是否成功设置父布局边框位置 */
    private boolean isSetBorder = false;
    /**
     * Set by the first handled move of a gesture and cleared on press; a release with it still
     * false is treated as a tap.
     */
    private boolean isMove = false;
    /**
     * When false, moves are ignored and never mark the gesture as a drag, so a release still fires
     * the click listener.
     */
    private boolean enable = true;

    /** 受控制的View */
    private View view;
    private View.OnClickListener onClickListener;

    public DragUtils(View view) {
        this.view = view;
        init();
    }

    public void refresh(){
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    public void setEnable(boolean enable){
        this.enable = enable;
    }

    /**
     * 自定义拖动边框的大小
     * @param parentLeft
     * @param parentTop
     * @param parentRight
     * @param parentBottom
     */
    public void setParentBorder(int parentLeft, int parentTop, int parentRight, int parentBottom){
        // Values are in the parent's coordinates, the same space as getLeft and getTop; once this
        // is called, the press handler no longer overwrites them.
        this.parentLeft = parentLeft;
        this.parentTop = parentTop;
        this.parentRight = parentRight;
        this.parentBottom = parentBottom;
        isSetBorder = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    void init(){
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        isMove = false;
                        sx = (int)event.getRawX();
                        sy = (int)event.getRawY();
                        // Without setParentBorder, the border is re-read from the parent's size
                        // on every press, in the parent's own coordinates like the view's layout.
                        if (!isSetBorder){
                            ViewGroup vg = (ViewGroup) v.getParent();
                            if (vg != null){
                                parentLeft = 0;
                                parentTop = 0;
                                parentRight = vg.getWidth();
                                parentBottom = vg.getHeight();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Returning false here also skips the click check below for this event.
                        if (!enable){
                            return false;
                        }
                        isMove = true;
                        int ex = (int)event.getRawX();
                        int ey = (int)event.getRawY();
                        int dx = ex - sx;
                        int dy = ey - sy;
                        // Example: with a border 0..100 wide and a view 20 wide at left 90, a move
                        // of dx 15 gives 105..125; the right clamp then sets right to 100 and left
                        // to 80.
                        int tempL = v.getLeft() + dx;
                        int tempT = v.getTop() + dy;
                        int tempR = v.getRight() + dx;
                        int tempB = v.getBottom() + dy;
                        if (tempL < parentLeft){
                            tempL = parentLeft;
                            tempR = tempL + v.getWidth();
                        }
                        if (tempT < parentTop){
                            tempT = parentTop;
                            tempB = tempT + v.getHeight();
                        }
                        // The right and bottom checks run last, so when the view is larger than
                        // the border they win over the left and top clamps.
                        if (tempR > parentRight){
                            tempR = parentRight;
                            tempL = tempR - v.getWidth();
                        }
                        if (tempB > parentBottom){
                            tempB = parentBottom;
                            tempT = tempB - v.getHeight();
                        }
                        v.layout(tempL, tempT, tempR, tempB);
                        // The reference point moves to this event even when clamping held the view
                        // still, so movement past an edge is not stored up.
                        sx = (int)event.getRawX();
                        sy = (int)event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                // Click dispatch runs after the move handling so that isMove reflects the whole
                // gesture up to the release.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (onClickListener != null){
                            if (!isMove){
                                onClickListener.onClick(v);
                            }
                        }
                        break;
                }
                // Returning true for the press is what makes the rest of the gesture come to this
                // listener.
                return true;
            }
        });
    }
}
