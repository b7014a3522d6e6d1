/*
 * Fades a view in from fully transparent to opaque over 500 ms with accelerate-decelerate easing,
 * then notifies an optional listener. getAnimatorSet builds the animator and animate just starts
 * it, so callers can also combine the returned set with other animators.
 */
package movies.fimplus.vn.andtv.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class FadeInAnimation extends Animation implements Combinable {

    private AnimationListener listener;
    private long duration;
    private TimeInterpolator interpolator;

    public FadeInAnimation(View view) {
        this.view = view;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = 500;
        listener = null;
    }

    public void animate() {
        getAnimatorSet().start();
    }

    public AnimatorSet getAnimatorSet() {
        // Reset to transparent and made visible as soon as the set is built, not when it starts,
        // so the fade always begins from zero even if the view was already shown.
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(view, View.ALPHA, 1));
        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is read only when the animation ends, so setListener may still be
                // called after the set is built.
                if (getListener() != null) {
                    getListener().onAnimationEnd(FadeInAnimation.this);
                }
            }
        });
        return animatorSet;
    }

    public AnimationListener getListener() {
        return listener;
    }

    public FadeInAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
