package movies.fimplus.vn.andtv.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same small margin (0.5% of the screen width) on every side of each item.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {
    private final int mMargin;

    public MarginDecoration(Context context) {
        mMargin = ScreenUtils.getWScreenPercent(context, 0.5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mMargin, mMargin, mMargin, mMargin);
    }
}
