/*
 * Registers a player listener that rewrites the two labels as whole seconds. It divides the
 * player's microsecond values by one million and formats them with StringUtils. Position changes
 * refresh both labels, while duration changes refresh only the total.
 */
package movies.fimplus.vn.andtv.customview;

import android.widget.TextView;

import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.PlayerController;
import com.branovex.utils.StringUtils;

/**
 * Shows the player's current position and duration in two labels.
 */
public class TimesController {
    private final TextView mCurrent;
    private final TextView mTotal;

    public TimesController(TextView current, TextView total) {
        mCurrent = current;
        mTotal = total;
    }

    public void init(final PlayerController controller) {
        controller.addPlayerListener(new AbstractPlayerListener() {
            @Override
            public void onDurationChanged(long duration) {
                // Reads the duration from the controller rather than from the callback argument.
                // Integer division truncates, so 90,500,000 microseconds shows as 90 seconds.
                mTotal.setText(StringUtils.stringForTime((int) (controller.getDuration() / 1000000)));
            }

            @Override
            public void onPlaybackPositionChanged(long position) {
                mCurrent.setText(StringUtils.stringForTime((int) (controller.getPosition() / 1000000)));
                mTotal.setText(StringUtils.stringForTime((int) (controller.getDuration() / 1000000)));
            }
        });
    }
}
