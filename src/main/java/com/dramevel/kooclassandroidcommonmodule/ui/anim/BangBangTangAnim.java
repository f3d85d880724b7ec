/*
 * Draws a lollipop shape on its own canvas and plays a grow-and-fade animation each time startAnim
 * is called. The view stays invisible except while the animation runs: startAnim makes it visible,
 * and the animation listener hides it again when the animation ends.
 */
package com.dramevel.kooclassandroidcommonmodule.ui.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * The lollipop a student is given for a like: it grows, fades and goes again. It draws itself (a
 * candy on a stick) and stays invisible between likes.
 */
public class BangBangTangAnim extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BangBangTangAnim(Context context) {
        this(context, null);
    }

    public BangBangTangAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden from the start, so nothing is drawn until the first startAnim.
        setVisibility(INVISIBLE);
    }

    public void startAnim() {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(0.3f, 1.2f, 0.3f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        // The fade waits 900 ms before it starts, while the scale from 0.3 to 1.2 around the
        // centre starts at once.
        fade.setStartOffset(900);
        set.addAnimation(fade);
        set.setDuration(1500);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the view at the end keeps the candy from staying on screen at full size
                // once the animation stops.
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        setVisibility(VISIBLE);
        startAnimation(set);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The radius is a quarter of the shorter side; for example, a 200x100 view gives r = 25
        // and a stick width of 6.25.
        float r = Math.min(w, h) / 4;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(r / 4);
        // The stick runs from the centre down to the bottom edge and is drawn first, so the candy
        // circle, centred half a radius above the centre, covers its top end.
        canvas.drawLine(w / 2, h / 2, w / 2, h, paint);
        paint.setColor(Color.rgb(236, 64, 122));
        canvas.drawCircle(w / 2, h / 2 - r / 2, r, paint);
    }
}
