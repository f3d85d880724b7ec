/*
 * Lays out three white TextViews in a row on a translucent black background: a left arrow, the
 * "curr/total" text and a right arrow. The arrows call the turn-page listener, if one is set, with
 * onLeftClick or onRightClick. The text shows the strings last given, starting at "1/1".
 */
package com.dramevel.kooclassandroidwhiteboardview.whiteboard.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * "‹ 2/5 ›": the current and total page, with buttons to turn a page back or on.
 */
public class PageCountView extends LinearLayout {
    private final TextView numView;
    private String curr = "1";
    private String total = "1";
    private OnTurnPageClickListener onTurnPageClickListener;

    public PageCountView(Context context) {
        this(context, null);
    }

    public PageCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        button("\u2039", true);
        // The order matters: numView must be the middle child, between the two buttons.
        numView = text();
        button("\u203a", false);
        update();
    }

    private TextView text() {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        // Padding is in pixels, so it looks different at different screen densities.
        view.setPadding(16, 8, 16, 8);
        addView(view);
        return view;
    }

    private void button(String label, final boolean left) {
        text().setText(label);
        // The view just added by text() is the last child, so the listener lands on this button.
        getChildAt(getChildCount() - 1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction still works;
                // with none set, a tap does nothing.
                if (onTurnPageClickListener == null) {
                    return;
                }
                if (left) {
                    onTurnPageClickListener.onLeftClick();
                } else {
                    onTurnPageClickListener.onRightClick();
                }
            }
        });
    }

    private void update() {
        // The strings are shown as given, neither checked nor parsed.
        numView.setText(curr + "/" + total);
    }

    public void updateCurrPageNum(String curr) {
        this.curr = curr;
        update();
    }

    public void updateTotalPageNum(String total) {
        this.total = total;
        update();
    }

    public void setOnTurnPageClickListener(OnTurnPageClickListener onTurnPageClickListener) {
        this.onTurnPageClickListener = onTurnPageClickListener;
    }

    public interface OnTurnPageClickListener {
        void onLeftClick();

        void onRightClick();
    }
}
