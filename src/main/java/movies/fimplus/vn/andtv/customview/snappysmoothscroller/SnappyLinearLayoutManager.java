/*
 * Each smooth scroll builds a new LinearSmoothScroller with its distance and timing overridden.
 * The distance lines up the target view's start, centre or end with the list's, depending on the
 * current snap type. Any non-zero move takes the fixed seek duration. The setters only change
 * fields, which are read when the next scroll computes.
 */
package movies.fimplus.vn.andtv.customview.snappysmoothscroller;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * LinearLayoutManager whose smooth scroll puts the target item at the start, centre or end of
 * the list (SnapType) within a fixed seek duration.
 */
public class SnappyLinearLayoutManager extends LinearLayoutManager {
    private SnapType mSnapType = SnapType.START;
    /**
     * Milliseconds, 250 by default. The same value is returned for both the scrolling time and the
     * deceleration time.
     */
    private int mSeekDuration = 250;

    public SnappyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setSnapType(SnapType snapType) {
        mSnapType = snapType;
    }

    public void setSeekDuration(int seekDuration) {
        mSeekDuration = seekDuration;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                switch (mSnapType) {
                    case CENTER:
                        // Returns the distance between the two centres. For a box of 0–1000 and a
                        // view at 600–800, the result is 500 − 700 = −200, which moves the view
                        // back by 200.
                        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
                    case END:
                        return boxEnd - viewEnd;
                    // START, and any value without its own case, lines up the starts. The
                    // snapPreference argument is never used.
                    default:
                        return boxStart - viewStart;
                }
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                // A zero distance takes no time. Any other distance takes the same time, however
                // long it is.
                return dx == 0 ? 0 : mSeekDuration;
            }

            @Override
            protected int calculateTimeForDeceleration(int dx) {
                return dx == 0 ? 0 : mSeekDuration;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
