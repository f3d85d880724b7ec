/*
 * Builds a 500 ms move animation wrapped in an AnimationSet and passes the set's start, repeat and
 * end callbacks to an optional listener. The returned animation does nothing until the caller
 * starts it on a view. It does not set fill-after, so the view is drawn back at its layout
 * position when the animation ends.
 */
package com.dramevel.kooclassandroidcommonmodule.utils;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimatorUtils {

    /**
     * Arguments come as x then y for each point, while TranslateAnimation takes both x values
     * first, hence the reordering below; a null listener just leaves the callbacks silent.
     */
    public static Animation creatMoveAnimation(float fromX, float fromY, float toX, float toY, final OnAnimatorListener listener){
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation move = new TranslateAnimation(fromX, toX, fromY, toY);
        move.setDuration(500);
        move.setRepeatCount(0);
        set.addAnimation(move);

        set.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null){
                    listener.onAnimationEnd();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null){
                    listener.onAnimationRepeat();
                }
            }
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null){
                    listener.onAnimationStart();
                }
            }
        });

        return set;
    }

    public interface OnAnimatorListener{
        void onAnimationEnd();
        void onAnimationRepeat();
        void onAnimationStart();
    }

}
