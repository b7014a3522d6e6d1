/*
 * Shows a list of items in a four-column Leanback vertical grid, with tile sizes and spacing taken
 * as percentages of screen width. newInstance hands over the items and both listeners. onCreate
 * then builds the presenter and adapter, attaches the listeners and adds the initial items, in
 * that order. refreshAdapter appends further items later.
 */
package movies.fimplus.vn.andtv.fragment;

import android.app.Activity;
import android.os.Bundle;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.VerticalGridPresenter;

import java.util.List;

import movies.fimplus.vn.andtv.custompresenter.mainpresenter.MainOptionsAdapter;
import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.presenter.CustomVerticalGridPresenter;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.ScreenUtils;

public class MoreVerticleFragment extends VerticalGridSupportFragment {
    private static final String TAG = "MoreVerticleFragment";
    private static final int NUM_COLUMNS = 4;

    private Activity mActivity;
    private MainOptionsAdapter rowsAdapter;
    private List<ItemsEntity> mVideoLists = null;
    private OnItemViewSelectedListener mOnItemViewSelectedListener;
    private OnItemViewClickedListener moOnItemViewClickedListener;

    /**
     * Fields are set directly and args stays empty, so the list and listeners exist only on this
     * instance.
     */
    public static MoreVerticleFragment newInstance(List<ItemsEntity> videoLists, Activity activity,
                                                   OnItemViewSelectedListener onItemViewSelectedListener, OnItemViewClickedListener onItemViewClickedListener) {

        Bundle args = new Bundle();
        MoreVerticleFragment fragment = new MoreVerticleFragment();
        fragment.mVideoLists = videoLists;
        fragment.mActivity = activity;
        fragment.mOnItemViewSelectedListener = onItemViewSelectedListener;
        fragment.moOnItemViewClickedListener = onItemViewClickedListener;
        fragment.setArguments(args);
        return fragment;
    }

    public MoreVerticleFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupFragment must run before loadData, since loadData adds nothing while rowsAdapter is
        // null.
        setupFragment();
        setupEventListeners();
        loadData();
    }

    private void setupFragment() {
        // Falls back to the host activity when no activity was passed in.
        if (mActivity == null) {
            mActivity = getActivity();
        }

        // With no activity, or one that is finishing, no presenter or adapter is set, and both
        // loadData and refreshAdapter then do nothing.
        if(mActivity != null && !mActivity.isFinishing()){
            int subtractEdgeSpace = ScreenUtils.getWScreenPercent(mActivity, 4.7);

            int widthImages = ScreenUtils.getWScreenPercent(mActivity, 21.9);

            // 16:9 height with integer division: a width of 420 gives 420 * 9 / 16 = 3780 / 16 =
            // 236, the fraction dropped.
            int heightImages = widthImages * 9 / 16;
            int verticalSpace  = ScreenUtils.getWScreenPercent(mActivity, 4.7);
            int horizontalSpace  = ScreenUtils.getWScreenPercent(mActivity, 1);
            int paddingTop  = ScreenUtils.getWScreenPercent(mActivity, 15);

            VerticalGridPresenter gridPresenter = new CustomVerticalGridPresenter(Constants.SCALE_ITEM,
                    horizontalSpace, verticalSpace, subtractEdgeSpace, paddingTop);

            gridPresenter.setShadowEnabled(false);
            gridPresenter.setKeepChildForeground(false);
            gridPresenter.setNumberOfColumns(NUM_COLUMNS);

            setGridPresenter(gridPresenter);

            rowsAdapter = new MainOptionsAdapter(mActivity, widthImages, heightImages);

            setAdapter(rowsAdapter);
        }

    }

    private void loadData() {
        // Items are added in list order; a null list leaves the grid empty.
        if (mVideoLists != null && rowsAdapter != null) {
            for (int i = 0; i < mVideoLists.size(); i++) {
                ItemsEntity itemsEntity = mVideoLists.get(i);
                rowsAdapter.add(itemsEntity);
            }
        }
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(moOnItemViewClickedListener);
        setOnItemViewSelectedListener(mOnItemViewSelectedListener);
    }

    /**
     * Appends through addOption and keeps existing items, then marks every position as changed;
     * for example 8 items plus 4 new gives a range of 0 to 12. list must not be null.
     */
    public void refreshAdapter(List<ItemsEntity> list){
        if(rowsAdapter != null){
            for (int i = 0; i < list.size(); i++) {
                ItemsEntity itemsEntity = list.get(i);
                rowsAdapter.addOption(itemsEntity);
            }
            if (rowsAdapter.size() > 0)
                rowsAdapter.notifyArrayItemRangeChanged(0, rowsAdapter.size());
        }
    }
}
