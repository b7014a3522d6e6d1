/*
 * Slides a view out toward one edge inside a clipping wrapper so it seems to slip beneath its own
 * bounds, then hides it. animate wraps the view in a FrameLayout at its child index, translates it
 * by one full width or height from its current translation, and when done hides it, reverses the
 * translation, unwraps it and notifies the listener. The direction code defaults to 1, toward the
 * left.
 */
package movies.fimplus.vn.andtv.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

public class SlideOutUnderneathAnimation extends Animation {

    private TimeInterpolator interpolator;
    private AnimationListener listener;
    private int direction;
    private long duration;
    /**
     * Kept as a field so the end listener can reverse this same animator after the set finishes.
     */
    private ValueAnimator slideAnim;

    public SlideOutUnderneathAnimation(View view) {
        this.view = view;
        direction = 1;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = 500;
        listener = null;
    }

    public void animate() {
        final ViewGroup parentView = (ViewGroup) view.getParent();
        final FrameLayout slideOutFrame = new FrameLayout(view.getContext());
        final int positionView = parentView.indexOfChild(view);
        slideOutFrame.setLayoutParams(view.getLayoutParams());
        slideOutFrame.setClipChildren(true);
        parentView.removeView(view);
        slideOutFrame.addView(view);
        parentView.addView(slideOutFrame, positionView);
        switch (direction) {
            case 3: // towards the top
                // The target is relative to the current translation; e.g. a 200 px tall view at
                // translationY 0 moves to -200.
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getTranslationY() - view.getHeight());
                break;
            case 4: // towards the bottom
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getTranslationY() + view.getHeight());
                break;
            case 1: // towards the left
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, view.getTranslationX() - view.getWidth());
                break;
            case 2: // towards the right
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, view.getTranslationX() + view.getWidth());
                break;
            default:
                break;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(slideAnim);
        animatorSet.setInterpolator(interpolator);
        // The set's duration and interpolator are applied to its single child animator.
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden before reversing, so the translation sliding back to its starting value
                // is not seen and the view sits in place, ready to be shown again.
                view.setVisibility(View.INVISIBLE);
                slideAnim.reverse();
                slideOutFrame.removeAllViews();
                parentView.removeView(slideOutFrame);
                // Puts the view back at its recorded index, in place of the wrapper removed just
                // above.
                parentView.addView(view, positionView);
                if (getListener() != null) {
                    getListener().onAnimationEnd(SlideOutUnderneathAnimation.this);
                }
            }
        });
        animatorSet.start();
    }

    public SlideOutUnderneathAnimation setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public AnimationListener getListener() {
        return listener;
    }

    public SlideOutUnderneathAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
