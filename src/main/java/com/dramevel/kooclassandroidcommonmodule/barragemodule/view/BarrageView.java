/*
 * Each addBarrage call builds a single-line white text view and places it in a lane. Lanes are
 * picked in turn from how many text rows fit in the view's current height. The view's horizontal
 * offset is then animated from the right edge to just past the left one. Running animators are
 * kept in crossing so clearBarrage can cancel them, and each one removes its own view and list
 * entry when it ends.
 */
package com.dramevel.kooclassandroidcommonmodule.barragemodule.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.dramevel.kooclassandroidcommonmodule.barragemodule.module.ChatMessageModle;

/**
 * Chat messages crossing the view from right to left ("name：text"), each in the next of the
 * view's lanes; a message leaves the view when it has crossed.
 */
public class BarrageView extends FrameLayout {

    /** Milliseconds a message takes to cross. */
    private static final long CROSS_TIME = 8000;
    /**
     * Counts the messages added since the last clear; taken modulo the lane count, it makes the
     * lanes cycle 0, 1, 2 and wrap.
     */
    private int nextLane;
    private final List<Animator> crossing = new ArrayList<>();

    public BarrageView(Context context) {
        super(context);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarrageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addBarrage(ChatMessageModle message, int showType) {
        final TextView textView = new TextView(getContext());
        textView.setText(message.getName() + "：" + message.getMsgStr());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.WHITE);
        textView.setShadowLayer(2, 1, 1, Color.BLACK);
        textView.setSingleLine(true);
        // With a 40 px line height plus the 8 px gap and a view 200 px high, 200 / 48 gives 4
        // lanes; the max keeps one lane while the view has no height yet.
        int lineHeight = textView.getLineHeight() + 8;
        int lanes = Math.max(1, getHeight() / lineHeight);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = (nextLane++ % lanes) * lineHeight;
        addView(textView, params);
        // The width is measured from the paint because the new view is not laid out yet; ending at
        // minus that width carries the whole text past the left edge.
        float textWidth = textView.getPaint().measureText(textView.getText().toString());
        ObjectAnimator cross = ObjectAnimator.ofFloat(textView, View.TRANSLATION_X, getWidth(), -textWidth);
        cross.setDuration(CROSS_TIME);
        cross.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                crossing.remove(animation);
                removeView(textView);
            }
        });
        crossing.add(cross);
        cross.start();
    }

    public void clearBarrage() {
        // Iterates over a copy because cancelling an animator ends it, and onAnimationEnd then
        // removes it from crossing.
        for (Animator cross : new ArrayList<>(crossing)) {
            cross.cancel();
        }
        removeAllViews();
        nextLane = 0;
    }
}
