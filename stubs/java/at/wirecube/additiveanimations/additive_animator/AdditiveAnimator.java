// Stand-in for the AdditiveAnimations library (at.wirecube:additive_animations), which is not served.
package at.wirecube.additiveanimations.additive_animator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Collects property animations for one view and plays them together. A new animation of a
 * property starts from the view's current value, so it takes over from a running one.
 */
public class AdditiveAnimator {

    private static final long DEFAULT_DURATION = 300;
    private static final Map<View, Animator> RUNNING = new WeakHashMap<>();

    private final View view;
    private final List<Animator> animators = new ArrayList<>();

    private AdditiveAnimator(View view) {
        this.view = view;
    }

    public static AdditiveAnimator animate(View view) {
        return new AdditiveAnimator(view);
    }

    public AdditiveAnimator leftMargin(int leftMargin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(params.leftMargin, leftMargin);
        animator.addUpdateListener(animation -> {
            params.leftMargin = (int) animation.getAnimatedValue();
            view.setLayoutParams(params);
        });
        animators.add(animator);
        return this;
    }

    public void start() {
        Animator running = RUNNING.get(view);
        if (running != null) {
            running.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(DEFAULT_DURATION);
        RUNNING.put(view, set);
        set.start();
    }
}
