/*
 * Shows a list of ItemsEntity as a 4-column leanback vertical grid whose cards are sized from the
 * screen width. newInstance stores the list, the activity and the two listeners in fields, then
 * onCreate builds the presenter and adapter, wires the listeners and copies in the current list.
 * Later pages arrive through refreshAdapter, which adds only the new items and then notifies the
 * whole range.
 */
package movies.fimplus.vn.andtv.kidscontent;

import android.app.Activity;
import android.os.Bundle;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.VerticalGridPresenter;

import java.util.List;

import movies.fimplus.vn.andtv.kidscontent.kidsoresenter.KidsOptionsAdapter;
import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.presenter.CustomVerticalGridPresenter;
import movies.fimplus.vn.andtv.presenter.MoviePresenter;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.ScreenUtils;

public class KidsMoreFragment extends VerticalGridSupportFragment {

    private static final String TAG = "KidsMoreFragment";
    private List<ItemsEntity> mVideoLists = null;
    private KidsOptionsAdapter rowsAdapter;
    private OnItemViewSelectedListener mOnItemViewSelectedListener;
    private OnItemViewClickedListener moOnItemViewClickedListener;
    /**
     * Four columns per row; KidsMoreActivity's first-row and load-more checks also count in fours.
     */
    private static final int NUM_COLUMNS = 4;
    private MoviePresenter cardPresenter;
    private Activity mActivity;

    /**
     * The list, activity and listeners go straight into fields, while the arguments Bundle stays
     * empty.
     */
    public static KidsMoreFragment newInstance(List<ItemsEntity> items, Activity activity, OnItemViewSelectedListener listener, OnItemViewClickedListener moOnItemViewClickedListener) {
        Bundle args = new Bundle();
        KidsMoreFragment fragment = new KidsMoreFragment();
        // This is the caller's list object itself, which the activity keeps appending to.
        fragment.mVideoLists = items;
        fragment.mActivity = activity;
        fragment.mOnItemViewSelectedListener = listener;
        fragment.moOnItemViewClickedListener = moOnItemViewClickedListener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup must precede loadData, which only fills the adapter when rowsAdapter already
        // exists.
        setupFragment();
        setupEventListeners();
        loadData();
    }

    private void setupFragment() {
        int cardWidth = ScreenUtils.getWScreenPercent(mActivity, 21.9);
        // Height keeps a 16:9 ratio with integer division: a width of 420 gives 420 * 9 / 16 =
        // 236.
        int cardHeight = cardWidth * 9 / 16;
        cardPresenter = new MoviePresenter(mActivity, cardWidth, cardHeight);
        int paddingLeft = ScreenUtils.getWScreenPercent(mActivity, 4.7);
        int paddingRight = ScreenUtils.getWScreenPercent(mActivity, 1.0);
        int paddingTop = ScreenUtils.getWScreenPercent(mActivity, 15.0);
        // The CustomVerticalGridPresenter receives the scale constant and the paddings in the
        // order shown.
        VerticalGridPresenter presenter = new CustomVerticalGridPresenter(Constants.SCALE_ITEM,paddingRight, paddingLeft, paddingLeft, paddingTop);
        presenter.setShadowEnabled(false);
        presenter.setKeepChildForeground(false);
        presenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(presenter);
        // The adapter receives the same card size as the MoviePresenter above.
        rowsAdapter = new KidsOptionsAdapter(mActivity, cardWidth, cardHeight);
        setAdapter(rowsAdapter);
    }

    private void loadData() {

        // Nothing is added when either the list or the adapter is missing.
        if (mVideoLists != null && rowsAdapter != null)
            for (int i = 0; i < mVideoLists.size(); i++) {
                ItemsEntity movielist = mVideoLists.get(i);
                rowsAdapter.add(movielist);
            }
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(moOnItemViewClickedListener);
        setOnItemViewSelectedListener(mOnItemViewSelectedListener);
    }

    /**
     * Receives only the newly loaded page, not the full list, and adds each item with addOption.
     */
    public void refreshAdapter(List<ItemsEntity> mVideoLists) {

        for (int i = 0; i < mVideoLists.size(); i++) {
            ItemsEntity movielist = mVideoLists.get(i);
            rowsAdapter.addOption(movielist);
        }
        // The change notice covers every item from 0 to the current size, not just the new range.
        if (rowsAdapter.size() > 0) {
            rowsAdapter.notifyArrayItemRangeChanged(0, rowsAdapter.size());
        }
    }
}
