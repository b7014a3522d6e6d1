/*
 * Vertical grid presenter that passes a zoom factor to the base class with the focus dimmer turned
 * off. It then gives every grid view it initializes the padding passed in and a fixed window
 * alignment offset.
 */
package movies.fimplus.vn.andtv.presenter;

import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

public class CustomVerticalGridPresenter extends VerticalGridPresenter {

    private int marginleft;
    private int margintop;
    private int marginright;
    private int marginbottom = 0;

    /**
     * The argument order is top, left, right, bottom, which differs from setPadding's left, top,
     * right, bottom order, so check call sites when changing either.
     */
    public CustomVerticalGridPresenter(int zoomFactor, int margintop, int marginleft, int marginright, int marginbottom) {
        super(zoomFactor, false);
        this.marginleft = marginleft;
        this.margintop = margintop;
        this.marginright = marginright;
        this.marginbottom = marginbottom;
    }

    @Override
    protected void initializeGridViewHolder(ViewHolder vh) {
        // The base call comes first so the holder's grid view exists before padding and alignment
        // are set on it.
        super.initializeGridViewHolder(vh);
        VerticalGridView gridView = vh.getGridView();
        // marginright is applied on the left side and marginleft on the right side
        gridView.setPadding(marginright, margintop, marginleft, marginbottom);
        // Keeps the focused row aligned 24.5% of the grid's height from its top edge as the user
        // scrolls.
        gridView.setWindowAlignmentOffsetPercent(24.5f);
    }
}
