/*
 * Links a SeekBar to a PlayerController in both directions. Player duration and position callbacks
 * set the bar's progress as a fraction of its max. Touch tracking on the bar toggles a seeking
 * flag, which pauses those updates and notifies the listener. The constructor wires the bar, but
 * init must be called with a controller before player updates arrive or user moves are reported.
 * Progress is a share of getMax, not a time.
 */
package movies.fimplus.vn.andtv.customview;

import android.widget.SeekBar;

import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.PlayerController;

/**
 * Keeps a SeekBar in step with the player's position while the user is not seeking, and reports
 * the start and end of seeking and user moves of the bar (positions in player units,
 * microseconds).
 */
public class SeekBarController {

    public interface CustomSeekBarListener {
        void onSeekingStart();

        void onSeekingEnd();

        void onSeekingByUser(SeekBar seekBar, long newPosition);
    }

    private final SeekBar mSeekBar;
    private PlayerController mController;
    private CustomSeekBarListener mListener;
    /**
     * True between the start and stop of touch tracking, or after setSeeking(true). While it is
     * true, update leaves the bar alone, so the player's position does not fight the user's thumb.
     */
    private boolean mSeeking;

    public SeekBarController(SeekBar seekBar) {
        mSeekBar = seekBar;
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reports only user moves, and only when a listener and a controller exist and the
                // max is positive. The positive max also rules out a division by zero below.
                if (fromUser && mListener != null && mController != null && seekBar.getMax() > 0) {
                    // Maps progress back to player time, multiplying before dividing. With a
                    // duration of 120,000,000, a max of 1000 and progress 250, the result is
                    // 30,000,000.
                    mListener.onSeekingByUser(seekBar, mController.getDuration() * progress / seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setSeeking(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setSeeking(false);
            }
        });
    }

    public void init(PlayerController controller) {
        mController = controller;
        controller.addPlayerListener(new AbstractPlayerListener() {
            @Override
            public void onDurationChanged(long duration) {
                update();
            }

            @Override
            public void onPlaybackPositionChanged(long position) {
                update();
            }
        });
    }

    private void update() {
        long duration = mController.getDuration();
        // Skips the update while the user is seeking, and while the duration is unknown or zero,
        // because the division below needs a positive duration.
        if (mSeeking || duration <= 0) return;
        // Multiplies before dividing, in long arithmetic, to keep precision. With a max of 1000
        // and a position of 30,000,000 out of 120,000,000, the progress is 250.
        mSeekBar.setProgress((int) (mSeekBar.getMax() * mController.getPosition() / duration));
    }

    public void setSeeking(boolean seeking) {
        // Repeated calls with the same value are ignored, so the listener sees start and end
        // strictly alternating.
        if (mSeeking == seeking) return;
        mSeeking = seeking;
        if (mListener != null) {
            if (seeking) {
                mListener.onSeekingStart();
            } else {
                mListener.onSeekingEnd();
            }
        }
    }

    public void setSeekBarListener(CustomSeekBarListener listener) {
        mListener = listener;
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }
}
