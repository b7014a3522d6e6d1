/*
 * Fades a view out to alpha 0 over 500 ms, then hides it, restores its alpha and notifies an
 * optional listener. getAnimatorSet builds the set and animate starts it; the returned set can
 * also be combined with other animators.
 */
package movies.fimplus.vn.andtv.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class FadeOutAnimation extends Animation implements Combinable {

    private TimeInterpolator interpolator;
    private AnimationListener listener;
    private long duration;

    public FadeOutAnimation(View view) {
        this.view = view;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = 500;
        listener = null;
    }

    public void animate() {
        getAnimatorSet().start();
    }

    public AnimatorSet getAnimatorSet() {
        // Captured when the set is built and restored at the end, so the view, once made visible
        // again, shows at its former opacity instead of staying transparent.
        final float originalAlpha = view.getAlpha();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(view, View.ALPHA, 0));
        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the view's layout space, so siblings do not shift when the fade
                // finishes.
                view.setVisibility(View.INVISIBLE);
                view.setAlpha(originalAlpha);
                if (getListener() != null) {
                    getListener().onAnimationEnd(FadeOutAnimation.this);
                }
            }
        });
        return animatorSet;
    }

    public AnimationListener getListener() {
        return listener;
    }

    public FadeOutAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
