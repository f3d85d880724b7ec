/*
 * Moves a view in a straight line with a linear TranslateAnimation set up through
 * AnimationBuilder, then makes the move permanent. The builder only collects values. The
 * constructor copies them and builds the animation at once, so later builder changes do not affect
 * a built instance. start runs it; when it ends, the listener is told and the view's real position
 * is shifted by endX and endY.
 */
package com.dramevel.kooclassandroidcommonmodule.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 动画
 */
public class TranslateAnimationUtil {

    private TranslateAnimation translateAnimation;

    private View view;

    private float startX;
    private float startY;
    private float endX;
    private float endY;

    private long durationMillis;

    /**
     * Package-visible and copied from the builder; null means no end callback.
     */
    AnimationListener animationListener;

    public interface AnimationListener {
        void onFinished();
    }

    public static class AnimationBuilder {
        View view;

        float startX;
        float startY;
        float endX;
        float endY;

        long durationMillis;

        AnimationListener animationListener;

        /**
         * Unset fields keep Java defaults, so a build without durationMillis gives a 0 ms
         * animation, and a build without a view makes start do nothing.
         */
        public AnimationBuilder() {
        }

        public AnimationBuilder view(View view) {
            this.view = view;
            return this;
        }

        public AnimationBuilder startX(float startX) {
            this.startX = startX;
            return this;
        }

        public AnimationBuilder startY(float startY) {
            this.startY = startY;
            return this;
        }

        public AnimationBuilder endX(float endX) {
            this.endX = endX;
            return this;
        }

        public AnimationBuilder endY(float endY) {
            this.endY = endY;
            return this;
        }

        public AnimationBuilder durationMillis(long durationMillis) {
            this.durationMillis = durationMillis;
            return this;
        }

        public AnimationBuilder listener(AnimationListener animationListener) {
            this.animationListener = animationListener;
            return this;
        }

        public TranslateAnimationUtil build() {
            return new TranslateAnimationUtil(this);
        }
    }

    public TranslateAnimationUtil(AnimationBuilder builder) {
        this.view = builder.view;
        this.startX = builder.startX;
        this.startY = builder.startY;
        this.endX = builder.endX;
        this.endY = builder.endY;
        this.durationMillis = builder.durationMillis;
        this.animationListener = builder.animationListener;
        initAnimation();
    }

    private void initAnimation() {
        // TranslateAnimation values are offsets from the view's current position, so startX
        // through endY are deltas, not screen coordinates.
        translateAnimation = new TranslateAnimation(startX, endX, startY, endY);
        translateAnimation.setDuration(durationMillis);//动画的执行时间
        translateAnimation.setFillAfter(true); // 完成后不会回到原位置
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener runs before the view is moved, so it still sees the old getX and
                // getY.
                if (animationListener != null) {
                    animationListener.onFinished();
                }
                // Clearing first drops the held end frame; adding endX and endY to the real
                // position then keeps the view where the animation left it instead of jumping
                // back.
                view.clearAnimation();
                view.setX(view.getX() + endX);
                view.setY(view.getY() + endY);
            }
        });
    }

    public void start() {
        // Both are set by the constructor whenever a view was given.
        if (view != null && translateAnimation != null) {
            view.startAnimation(translateAnimation);
        }
    }

}
