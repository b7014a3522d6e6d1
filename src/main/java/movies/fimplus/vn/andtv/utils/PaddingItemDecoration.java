/*
 * Item decoration that gives each RecyclerView item a bottom offset of the given number of pixels
 * and no offset on the other three sides.
 */
package movies.fimplus.vn.andtv.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the given padding below every item.
 */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration {
    private final int mPadding;

    public PaddingItemDecoration(Context context, int padding) {
        mPadding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only bottom is set; RecyclerView resets the rect to zero before each decoration call, so
        // the other sides stay 0.
        outRect.bottom = mPadding;
    }
}
