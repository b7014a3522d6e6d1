/*
 * Extends the grid presenter only to remember the VerticalGridView of the holder it last
 * initialized, so callers can reach and scroll it.
 */
package movies.fimplus.vn.andtv.v2.customview;

import androidx.leanback.widget.VerticalGridView;

import movies.fimplus.vn.andtv.presenter.CustomVerticalGridPresenter;

/**
 * CustomVerticalGridPresenter that keeps its grid view, so the search screen can scroll it.
 */
public class SearcVerticalGridPresenterV2 extends CustomVerticalGridPresenter {
    private VerticalGridView mGridView;

    public SearcVerticalGridPresenterV2(int zoomFactor, int margintop, int marginleft, int marginright, int marginbottom) {
        super(zoomFactor, margintop, marginleft, marginright, marginbottom);
    }

    @Override
    protected void initializeGridViewHolder(ViewHolder vh) {
        super.initializeGridViewHolder(vh);
        // This is set only after the parent has set the holder up. getGridView returns null until
        // a holder exists, and a later holder replaces the earlier one.
        mGridView = vh.getGridView();
    }

    public VerticalGridView getGridView() {
        return mGridView;
    }
}
