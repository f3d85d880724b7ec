/*
 * Wraps each added view in a private Window, a FrameLayout child of parent, stored in windows
 * under its tag. A window keeps its rectangle in fractions, and place turns it into pixel size and
 * x, y from the parent's current width and height. A layout listener places every window again
 * when the parent changes size, so windows added before the parent is measured get their real size
 * once it is laid out. Drags from the title and the corner go through Mover, which clamps the
 * rectangle and reports to the DragFrameListener; the bar buttons go through full or the
 * DragControlListener. setViewChangeAnimator moves a window between two rectangles over time.
 */
package com.dramevel.kooclassandroidwhiteboardview.whiteboard.dragsale;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.DragAnimatorListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.DragFrameListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The windows of a board area, each under a tag. A window's place is a rectangle in fractions of
 * the area ((0, 0, 1, 1) fills it), kept when the area changes size. A window that can move is
 * dragged by its top bar and resized by its corner, and its bar goes full screen, minimises and
 * closes.
 */
public class DragScaleViewHelper {
    private final Context context;
    private final ViewGroup parent;
    private final Map<String, Window> windows = new HashMap<>();
    /**
     * Multiplies the 300 ms animation length; 0.5 gives 150 ms, 2 gives 600 ms.
     */
    private float speed = 1;
    private DragFrameListener dragFrameListener;
    private DragAnimatorListener animatorListener;
    private DragControlListener dragControlListener;

    public DragScaleViewHelper(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Only a change of width or height counts; a parent that only moves keeps every
                // window's pixel size.
                if (r - l != or - ol || b - t != ob - ot) {
                    // Posted so the windows get their new layout params after the current layout
                    // pass rather than during it.
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            for (Window window : windows.values()) {
                                window.place(window.rect);
                            }
                        }
                    });
                }
            }
        });
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setDragFrameListener(DragFrameListener dragFrameListener) {
        this.dragFrameListener = dragFrameListener;
    }

    public void setAnimatorListener(DragAnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }

    public void setDragControlListener(DragControlListener dragControlListener) {
        this.dragControlListener = dragControlListener;
    }

    /**
     * A window with the same tag is removed first, so a tag names at most one window. The window
     * is added with 0 by 0 params before place, because place edits the params it finds on the
     * view.
     */
    public void addDragScaleWindow(View view, String tag, double x, double y, double w, double h) {
        removeDragScaleWindow(tag);
        Window window = new Window(tag, view);
        windows.put(tag, window);
        parent.addView(window, new ViewGroup.LayoutParams(0, 0));
        window.place(new double[]{x, y, w, h});
    }

    /**
     * Without moving, the corner is hidden and Mover ignores touches on the title; the bar buttons
     * still work.
     */
    public void isCanMove(String tag, boolean canMove) {
        Window window = windows.get(tag);
        if (window != null) {
            window.canMove = canMove;
            window.corner.setVisibility(canMove ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The content's top margin was the bar height; setting it to 0 lets the content fill the bar's
     * space.
     */
    public void hideTopLayout(String tag) {
        Window window = windows.get(tag);
        if (window != null) {
            window.bar.setVisibility(View.GONE);
            ((FrameLayout.LayoutParams) window.content.getLayoutParams()).topMargin = 0;
            window.content.requestLayout();
        }
    }

    /**
     * Animates the window to its new rectangle (which counts at once).
     */
    public void setViewChangeAnimator(final String tag, double x, double y, double w, double h) {
        final Window window = windows.get(tag);
        if (window == null) {
            return;
        }
        // rect is set to the target at once, so a full-screen toggle or a parent resize during the
        // animation uses the destination.
        final double[] from = window.rect.clone();
        final double[] to = {x, y, w, h};
        window.rect = to;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration((long) (300 * speed));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // f runs from 0 to 1; moving x from 0.2 to 0.6, f = 0.5 gives x = 0.4.
                float f = (float) animation.getAnimatedValue();
                double[] now = new double[4];
                for (int i = 0; i < 4; i++) {
                    now[i] = from[i] + (to[i] - from[i]) * f;
                }
                window.place(now);
                // place stores the in-between rectangle in rect, so the target is put back after
                // each frame.
                window.rect = to;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The last place sets the window exactly on the target; isTop is true when the
                // window is the parent's last child, the one drawn above the others.
                window.place(window.rect);
                if (animatorListener != null) {
                    animatorListener.onAnimatorEnd(tag, parent.indexOfChild(window) == parent.getChildCount() - 1);
                }
            }
        });
        animator.start();
    }

    /**
     * An unknown tag does nothing.
     */
    public void removeDragScaleWindow(String tag) {
        Window window = windows.remove(tag);
        if (window != null) {
            parent.removeView(window);
        }
    }

    public void bringChildToFront(String tag) {
        Window window = windows.get(tag);
        if (window != null) {
            // bringToFront reorders the parent's children; the invalidate makes the parent redraw
            // in the new order.
            window.bringToFront();
            parent.invalidate();
        }
    }

    /**
     * Bar buttons of a window. Minimise is only reported; close without a listener removes the
     * window itself; full is reported after the window starts to change.
     */
    public interface DragControlListener {
        void onMinimumWindow(String tag);

        void onCloseWindow(String tag);

        void onFullWindow(String tag);
    }

    /**
     * A window: the content under a top bar (title plus full, minimise and close buttons), and a
     * resize corner at the bottom-right.
     */
    private class Window extends FrameLayout {
        final String tag;
        final View content;
        final LinearLayout bar;
        final View corner;
        /**
         * The window's rectangle as x, y, width, height in fractions of the parent; starts filling
         * the parent.
         */
        double[] rect = {0, 0, 1, 1};
        /**
         * The rectangle saved when going full screen; null while the window is not full screen.
         */
        double[] beforeFull;
        boolean canMove = true;

        Window(String tag, View content) {
            super(context);
            this.tag = tag;
            this.content = content;
            // Bar height of 32 dp converted to pixels with the screen density.
            int barH = (int) (32 * getResources().getDisplayMetrics().density);
            setBackgroundColor(Color.DKGRAY);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The content starts below the bar, so it never lies under it.
            lp.topMargin = barH;
            addView(content, lp);
            bar = new LinearLayout(context);
            addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, barH));
            TextView title = button(tag, 1);
            title.setGravity(Gravity.CENTER_VERTICAL);
            // Only the title drags the window; the corner's Mover resizes it.
            title.setOnTouchListener(new Mover(false));
            button("\u25a1", 0).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    full();
                }
            });
            button("\u2013", 0).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dragControlListener != null) {
                        dragControlListener.onMinimumWindow(Window.this.tag);
                    }
                }
            });
            button("\u00d7", 0).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dragControlListener != null) {
                        dragControlListener.onCloseWindow(Window.this.tag);
                    } else {
                        removeDragScaleWindow(Window.this.tag);
                    }
                }
            });
            corner = new View(context);
            corner.setBackgroundColor(Color.GRAY);
            corner.setOnTouchListener(new Mover(true));
            // The corner is a square half the bar's height.
            addView(corner, new LayoutParams(barH / 2, barH / 2, Gravity.BOTTOM | Gravity.RIGHT));
        }

        private TextView button(String text, float weight) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(Color.WHITE);
            view.setPadding(16, 0, 16, 0);
            view.setGravity(Gravity.CENTER);
            // A weighted view (the title) gets width 0 and takes the space left over; the buttons
            // wrap their text.
            bar.addView(view, new LinearLayout.LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, weight));
            return view;
        }

        /**
         * Converts fractions to pixels: in a 1000 by 800 parent, (0.1, 0.25, 0.5, 0.5) gives 500
         * by 400 at x 100, y 200. Sizes are truncated to whole pixels.
         */
        void place(double[] r) {
            rect = r;
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = (int) (r[2] * parent.getWidth());
            lp.height = (int) (r[3] * parent.getHeight());
            setLayoutParams(lp);
            setX((float) (r[0] * parent.getWidth()));
            setY((float) (r[1] * parent.getHeight()));
        }

        /**
         * Toggles full screen: the first call saves rect and animates to (0, 0, 1, 1); the next
         * animates back to the saved rectangle and clears it.
         */
        void full() {
            if (beforeFull == null) {
                beforeFull = rect;
                setViewChangeAnimator(tag, 0, 0, 1, 1);
            } else {
                setViewChangeAnimator(tag, beforeFull[0], beforeFull[1], beforeFull[2], beforeFull[3]);
                beforeFull = null;
            }
            if (dragControlListener != null) {
                dragControlListener.onFullWindow(tag);
            }
            if (dragFrameListener != null) {
                // rect already holds the animation's target here, so the reported rectangle is
                // where the window will end, not where it is now.
                dragFrameListener.dragMoveEnd(tag, rect[0], rect[1], rect[2], rect[3]);
            }
        }

        /**
         * Moves the window (or resizes it from the corner) with the finger, inside the area.
         */
        private class Mover implements OnTouchListener {
            final boolean resize;
            float downX, downY;
            double[] start;

            Mover(boolean resize) {
                this.resize = resize;
            }

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // With a parent width of 0 the fractions cannot be computed; returning false on
                // the touch down also means no further events of that gesture arrive.
                if (!canMove || parent.getWidth() == 0) {
                    return false;
                }
                // Raw screen coordinates are used because the window moves under the finger; 100
                // pixels in a 1000-pixel-wide parent gives dx = 0.1. On a touch down these values
                // are computed from the old down point and thrown away.
                double dx = (ev.getRawX() - downX) / parent.getWidth(), dy = (ev.getRawY() - downY) / parent.getHeight();
                double[] r = rect.clone();
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    // Moves are measured from the rectangle at touch down, so each event sets the
                    // position afresh instead of adding to the last one.
                    start = r;
                    bringToFront();
                    if (dragFrameListener != null) {
                        dragFrameListener.dragMovingStart(tag, r[0], r[1], r[2], r[3]);
                    }
                    return true;
                }
                if (resize) {
                    // min is applied before max, so the 0.2 floor wins: with x = 0.7 the width is
                    // capped at 0.3, but never drops below 0.2.
                    r[2] = Math.max(0.2, Math.min(1 - r[0], start[2] + dx));
                    r[3] = Math.max(0.2, Math.min(1 - r[1], start[3] + dy));
                } else {
                    // Keeps the whole window inside the parent: x stays between 0 and 1 minus the
                    // width.
                    r[0] = Math.max(0, Math.min(1 - r[2], start[0] + dx));
                    r[1] = Math.max(0, Math.min(1 - r[3], start[1] + dy));
                }
                place(r);
                if (dragFrameListener != null) {
                    // ACTION_MOVE reports an ongoing drag; any other action, such as ACTION_UP or
                    // ACTION_CANCEL, reports its end.
                    if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                        dragFrameListener.dragMoving(tag, r[0], r[1], r[2], r[3]);
                    } else {
                        dragFrameListener.dragMoveEnd(tag, r[0], r[1], r[2], r[3]);
                    }
                }
                return true;
            }
        }
    }
}
