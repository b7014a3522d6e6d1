/*
 * Finishes the countdown flow. When the fade-out ends, it reaches through the timer and its
 * CountdownAnimationListener to the MoviePlayerActivity, resets that activity's progress flag,
 * bottom layout and STATE, and then requests the details for the stored movie id.
 */
package movies.fimplus.vn.andtv.activity;

import android.widget.RelativeLayout;

import movies.fimplus.vn.andtv.animation.Animation;
import movies.fimplus.vn.andtv.animation.AnimationListener;

// Runs when the next-movie panel has faded out after the countdown
class CountdownFinishListener implements AnimationListener{
    final MovieCountdownTimer timer;

    public CountdownFinishListener(MovieCountdownTimer movieCountdownTimer) {
        this.timer = movieCountdownTimer;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        timer.listener.activity.isProgess = false;
        // The bottom bar is pinned to the parent's bottom and the params are re-applied before the
        // next movie's details are requested.
        timer.listener.activity.params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,1);
        timer.listener.activity.rlBottom.setLayoutParams(timer.listener.activity.params);
        timer.listener.activity.STATE = -1;
        timer.listener.activity.getDetailsFreeMovie(timer.listener.movieId,true);
    }
}
