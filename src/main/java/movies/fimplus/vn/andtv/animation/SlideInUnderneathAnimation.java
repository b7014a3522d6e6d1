/*
 * Slides a view into place from one edge while clipping it, so it seems to emerge from beneath its
 * own bounds. animate wraps the view in a clipping FrameLayout at the same child index, runs a
 * translation from one full width or height away back to rest, then unwraps the view and notifies
 * the listener. setDirection picks the edge with the codes in the switch; the default is 1, from
 * the left.
 */
package movies.fimplus.vn.andtv.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

public class SlideInUnderneathAnimation extends Animation {

    private TimeInterpolator interpolator;
    private AnimationListener listener;
    /**
     * Edge code read only when animate runs: 1 left, 2 right, 3 top, 4 bottom.
     */
    private int direction;
    private long duration;

    public SlideInUnderneathAnimation(View view) {
        this.view = view;
        direction = 1;
        interpolator = new AccelerateDecelerateInterpolator();
        duration = 500;
        listener = null;
    }

    public void animate() {
        // The view must already be attached to a ViewGroup; its index is recorded so the view
        // returns to the same place in the child order.
        final ViewGroup parentView = (ViewGroup) view.getParent();
        final FrameLayout slideInFrame = new FrameLayout(view.getContext());
        final int positionView = parentView.indexOfChild(view);
        slideInFrame.setLayoutParams(view.getLayoutParams());
        // Clipping hides the part of the view still translated outside the frame, which produces
        // the underneath effect.
        slideInFrame.setClipChildren(true);
        parentView.removeView(view);
        slideInFrame.addView(view);
        // Inserting at the old index puts the wrapper exactly where the view was, sized by the
        // same layout params.
        parentView.addView(slideInFrame, positionView);
        ObjectAnimator slideAnim = null;
        // Uses the current measured size, so the view must have been laid out; a zero size gives
        // no visible slide.
        float xMaxValue = view.getWidth();
        float yMaxValue = view.getHeight();
        switch (direction) {
            case 3: // from the top
                view.setTranslationY(-yMaxValue);
                // The frame was just created and is not laid out yet, so getY reads 0 here and the
                // view ends at zero translation.
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, slideInFrame.getY());
                break;
            case 4: // from the bottom
                view.setTranslationY(yMaxValue);
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, slideInFrame.getY());
                break;
            case 1: // from the left
                view.setTranslationX(-xMaxValue);
                // Example: a 300 px wide view starts at translationX -300 and slides to 0, the
                // frame's not-yet-laid-out X.
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, slideInFrame.getX());
                break;
            case 2: // from the right
                view.setTranslationX(xMaxValue);
                slideAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, slideInFrame.getX());
                break;
            default:
                break;
        }
        slideAnim.setInterpolator(interpolator);
        slideAnim.setDuration(duration);
        slideAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible only once the slide starts, so a hidden view appears already
                // off-edge and then moves in.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The frame is emptied first because the view can be re-added only after it has no
                // parent.
                slideInFrame.removeAllViews();
                parentView.removeView(slideInFrame);
                // The frame was given the view's original params, so handing them back restores
                // its size and placement in the parent.
                view.setLayoutParams(slideInFrame.getLayoutParams());
                parentView.addView(view, positionView);
                if (getListener() != null) {
                    getListener().onAnimationEnd(SlideInUnderneathAnimation.this);
                }
            }
        });
        slideAnim.start();
    }

    public SlideInUnderneathAnimation setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public AnimationListener getListener() {
        return listener;
    }

    public SlideInUnderneathAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

}
