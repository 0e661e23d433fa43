/*
 * Two helpers start platform animators and report back through the listener interfaces declared
 * here. ValueAnim drives a plain float from 0 to 1 and hands each frame's value to a
 * ValueListener. animAlpha animates a view's alpha and passes the view back to a CompleteListener
 * when it ends. No state is kept, and each call builds and starts its own animator.
 */
package com.br.pl.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

public class AnimUtils {

    /**
     * onUpdate receives values between 0 and 1. onComplete comes from onAnimationEnd, which the
     * platform also fires after a cancel.
     */
    public interface ValueListener {
        void onUpdate(float ratio);

        void onComplete();
    }

    public interface CompleteListener<T> {
        void onComplete(T view);
    }

    /**
     * Runs a value from 0 to 1 over durationMs on the UI thread, reporting each frame, then completes.
     */
    public static ValueAnimator ValueAnim(long durationMs, final ValueListener listener) {
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(durationMs);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The listener is used without a null check here, so ValueAnim needs a non-null
                // one.
                listener.onUpdate((Float) animation.getAnimatedValue());
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onComplete();
            }
        });
        // Started before it is returned; the caller keeps the animator only to cancel or inspect
        // it.
        anim.start();
        return anim;
    }

    /**
     * Defaults to 300 ms.
     */
    public static void animAlpha(View view, float from, float to, CompleteListener<View> listener) {
        animAlpha(view, from, to, 300, listener);
    }

    public static void animAlpha(final View view, float from, float to, long durationMs, final CompleteListener<View> listener) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
        anim.setDuration(durationMs);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Unlike ValueAnim, a null listener is allowed and simply skipped.
                if (listener != null) {
                    listener.onComplete(view);
                }
            }
        });
        anim.start();
    }
}
