/*
 * Begins the countdown once an earlier animation ends. It builds a MovieCountdownTimer lasting
 * time milliseconds with one-second ticks, stores it in the activity's countDownTimer field and
 * starts it.
 */
package movies.fimplus.vn.andtv.activity;

import movies.fimplus.vn.andtv.animation.Animation;
import movies.fimplus.vn.andtv.animation.AnimationListener;

class CountdownAnimationListener implements AnimationListener{
    final MoviePlayerActivity activity;
    /**
     * The countdown length in milliseconds, passed to CountDownTimer as millisInFuture.
     */
    final int time;
    final String movieId;

    public CountdownAnimationListener(MoviePlayerActivity moviePlayerActivity, int time, String id) {
        this.activity = moviePlayerActivity;
        this.time = time;
        this.movieId = id;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Storing the timer on the activity gives the activity a reference to the running
        // countdown.
        activity.countDownTimer = new MovieCountdownTimer(CountdownAnimationListener.this, time, 1000L);
        activity.countDownTimer.start();
    }



}
