/*
 * Counts down on the player screen. Each tick writes the whole seconds left into tvTime, and at
 * the end it fades out rlNextmovie with a CountdownFinishListener attached.
 */
package movies.fimplus.vn.andtv.activity;

import android.os.CountDownTimer;

import movies.fimplus.vn.andtv.animation.FadeOutAnimation;

class MovieCountdownTimer extends CountDownTimer {
    final CountdownAnimationListener listener;

    public MovieCountdownTimer(CountdownAnimationListener countdownAnimationListener, long timeEnd, long timeTick) {
        super(timeEnd,timeTick);
        this.listener = countdownAnimationListener;
    }

    @Override
    public void onTick(long l) {
        // Integer division truncates, so 4999 ms remaining shows as 4.
        int timeSecond = (int) (l / (1000));
        listener.activity.tvTime.setText(String.valueOf(timeSecond));
    }

    @Override
    public void onFinish() {
        new FadeOutAnimation(listener.activity.rlNextmovie).setListener(new CountdownFinishListener(MovieCountdownTimer.this)).animate();
    }
}
