/*
 * Toggles its own visibility and runs a horizontal slide with a duration of 250 ms. When shown it
 * slides in from one full width to the right; when hidden it slides back out that way.
 */
package com.dramevel.kooclassandroidcommonmodule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * A panel that slides in from its right edge when shown and back out when hidden.
 */
public class AnimationView extends RelativeLayout {

    private static final long DURATION = 250;

    public AnimationView(Context context) {
        super(context);
    }

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void switchShowAndHiden() {
        // Any state other than VISIBLE, INVISIBLE included, counts as hidden, so the call shows
        // the view.
        final boolean show = getVisibility() != VISIBLE;
        // The X offsets are fractions of the view's own width: from 1 to 0 when showing, from 0 to
        // 1 when hiding; Y does not move.
        Animation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, show ? 1f : 0f, Animation.RELATIVE_TO_SELF, show ? 0f : 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        slide.setDuration(DURATION);
        // Visibility changes before the animation starts.
        setVisibility(show ? VISIBLE : GONE);
        startAnimation(slide);
    }
}
