package movies.fimplus.vn.andtv.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts padding before and after every item along the list's orientation, plus an extra edge
 * padding before the first item and after the last one.
 */
public class PaddingItemEdgeDecorationCustom1 extends RecyclerView.ItemDecoration {
    private final int mPadding;
    private final int mOrientation;
    private final int mEdgePadding;

    /**
     * @param orientation LinearLayoutManager.HORIZONTAL (0) or VERTICAL (1)
     */
    public PaddingItemEdgeDecorationCustom1(Context context, int padding, int orientation, int edgePadding) {
        mPadding = padding;
        mOrientation = orientation;
        mEdgePadding = edgePadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int start = mPadding;
        int end = mPadding;
        if (position == 0) start += mEdgePadding;
        if (position == state.getItemCount() - 1) end += mEdgePadding;
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, start, 0, end);
        } else {
            outRect.set(start, 0, end, 0);
        }
    }
}
