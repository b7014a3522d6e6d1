/*
 * Shows ItemsEntity cards in a four-column leanback vertical grid whose contents can later be
 * replaced through refreshAdapter. newInstance stores the initial list, the activity and the
 * listeners in fields, and onCreate builds the grid and adapter, attaches the listeners and loads
 * the initial list. Setup is skipped when the activity is missing or finishing; the adapter then
 * stays null, so both the initial load and refreshAdapter do nothing. Exceptions from setup and
 * from the initial load are caught and dropped, so onCreate still completes.
 */
package movies.fimplus.vn.andtv.fragment;

import android.app.Activity;
import android.os.Bundle;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;

import java.util.List;

import movies.fimplus.vn.andtv.custompresenter.mainpresenter.MainOptionsAdapter;
import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.presenter.CustomVerticalGridPresenter;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.ScreenUtils;

public class SearchVerticleFragment extends VerticalGridSupportFragment {
    private static final int NUM_COLUMNS = 4;
    private static final String TAG = "SearchVerticleFragment";
    private Activity mActivity;
    private List<ItemsEntity> mVideoLists = null;

    private MainOptionsAdapter rowsAdapter;
    OnItemViewSelectedListener itemViewSelectedListener;
    OnItemViewClickedListener itemViewClickedListener;

    public static SearchVerticleFragment newInstance(List<ItemsEntity> mVideoLists,
                                                     Activity mActivity, OnItemViewClickedListener itemViewClickedListener,
                                                     OnItemViewSelectedListener itemViewSelectedListener) {

        Bundle args = new Bundle();
        SearchVerticleFragment fragment = new SearchVerticleFragment();
        fragment.mVideoLists = mVideoLists;
        fragment.mActivity = mActivity;
        fragment.itemViewClickedListener = itemViewClickedListener;
        fragment.itemViewSelectedListener = itemViewSelectedListener;
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception here is swallowed, leaving rowsAdapter null if it came before the adapter
        // was set; loadData and refreshAdapter check for that.
        try {
            setupFragment();
        } catch (Exception e) {
        }
        setupEventListeners();
        try {
            loadData();
        } catch (Exception e) {
        }
    }


    private void setupFragment() {
        // Unlike the recent grid, there is no fallback to getActivity(), so an unset or finishing
        // activity means no presenter or adapter is installed.
        if (mActivity == null || mActivity.isFinishing()) return;
        int w = ScreenUtils.getWScreenPercent(mActivity, 21.9);
        // 16:9 card size: w = 420 gives h = 3780 / 16 = 236 after integer division.
        int h = w * 9 / 16;

        int s = ScreenUtils.getWScreenPercent(mActivity, 4.7);
        int padding = ScreenUtils.getWScreenPercent(mActivity, 2.3);
        int paddingTop = ScreenUtils.getWScreenPercent(mActivity, 2.3);

        CustomVerticalGridPresenter gridPresenter = new CustomVerticalGridPresenter(
                Constants.SCALE_ITEM, padding, s, s, paddingTop);
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresenter);
        rowsAdapter = new MainOptionsAdapter(mActivity, w, h);
        setAdapter(rowsAdapter);
    }

    private void loadData() {
        // rowsAdapter is null whenever setupFragment returned early, and the activity may have
        // started finishing since setup ran, so all of these checks are needed.
        if (mVideoLists != null && rowsAdapter != null && mActivity != null && !mActivity.isFinishing()) {
            for (int i = 0; i < mVideoLists.size(); i++) {
                rowsAdapter.add(mVideoLists.get(i));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(itemViewClickedListener);
        setOnItemViewSelectedListener(itemViewSelectedListener);
    }

    /**
     * Replaces the grid's contents with listDatas, which must not be null because its size is
     * read. The adapter is cleared, each item is added in order through addOption, and when the
     * result is non-empty a change is signalled over the whole range; for example, 3 items give
     * notifyArrayItemRangeChanged(0, 3). An empty list just leaves the grid cleared. Before setup
     * has created the adapter, the call does nothing.
     */
    public void refreshAdapter(List<ItemsEntity> listDatas) {
        if(rowsAdapter != null) {
            rowsAdapter.clear();
            for (int i = 0; i < listDatas.size(); i++) {
                ItemsEntity object = listDatas.get(i);
                rowsAdapter.addOption(object);
            }
            if(rowsAdapter.size() > 0) {
                rowsAdapter.notifyArrayItemRangeChanged(0, rowsAdapter.size());
            }
        }
    }
}
