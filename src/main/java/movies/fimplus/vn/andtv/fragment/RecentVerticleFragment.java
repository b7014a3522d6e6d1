/*
 * Shows a fixed list of ItemsEntity cards in a four-column leanback vertical grid. newInstance
 * stores the list, the activity and the listeners in fields. onCreate then builds the presenters
 * and the adapter, attaches the listeners and fills the adapter, in that order, because loading
 * adds to the adapter that setup creates. Card and grid sizes come from ScreenUtils values
 * computed against the activity, so an activity must be available before setup runs. The class has
 * no method that replaces the grid's contents after creation.
 */
package movies.fimplus.vn.andtv.fragment;

import android.app.Activity;
import android.os.Bundle;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;

import java.util.List;

import movies.fimplus.vn.andtv.custompresenter.mainpresenter.MainOptionsAdapter;
import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.presenter.CustomVerticalGridPresenter;
import movies.fimplus.vn.andtv.presenter.MoviePresenter;
import movies.fimplus.vn.andtv.utils.ScreenUtils;

/**
 * Four-column grid of movie cards. The list and listeners are set only through newInstance,
 * never from the arguments bundle; the activity falls back to the host activity when unset.
 */
public class RecentVerticleFragment extends VerticalGridSupportFragment {
    /**
     * Handed to the grid presenter, so a list of 10 items fills two full rows and half of a third.
     */
    private static final int NUM_COLUMNS = 4;
    private static final String TAG = "RecentVerticleFragment";
    private ArrayObjectAdapter rowsAdapter;
    private MoviePresenter cardPresenter;
    private Activity mActivity;
    private List<ItemsEntity> mVideoLists = null;
    private OnItemViewSelectedListener mOnItemViewSelectedListener;
    private OnItemViewClickedListener moOnItemViewClickedListener;
    /**
     * Package-visible flag that is true from setupFragment until onDestroy; nothing in this class
     * reads it.
     */
    boolean isSet = false;

    public static RecentVerticleFragment newInstance(List<ItemsEntity> mVideoLists,
                                                     Activity mActivity, OnItemViewSelectedListener mOnItemViewSelectedListener,
                                                     OnItemViewClickedListener moOnItemViewClickedListener) {

        // The bundle stays empty; it is attached only so getArguments() returns a Bundle rather
        // than null.
        Bundle args = new Bundle();
        RecentVerticleFragment fragment = new RecentVerticleFragment();
        // These references live only in fields, so a fragment rebuilt by the system after process
        // death has a null list, and its activity is taken from the host instead.
        fragment.mVideoLists = mVideoLists;
        fragment.mActivity = mActivity;
        fragment.mOnItemViewSelectedListener = mOnItemViewSelectedListener;
        fragment.moOnItemViewClickedListener = moOnItemViewClickedListener;
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupFragment creates rowsAdapter and loadData adds to it, so running them in the other
        // order would use a null adapter.
        setupFragment();
        setupEventListeners();
        loadData();
    }

    /**
     * Resolves the activity, then derives card size and grid spacing from it. w and h keep a 16:9
     * ratio using integer division, for example w = 420 gives h = 3780 / 16 = 236.
     */
    private void setupFragment() {
        isSet = true;
        if (mActivity == null) {
            mActivity = getActivity();
        }
        int w = ScreenUtils.getWScreenPercent(mActivity, 21.9);
        int h = w * 9 / 16;
        cardPresenter = new MoviePresenter(mActivity, w, h);

        int s = ScreenUtils.getWScreenPercent(mActivity, 4.7);
        int padding = ScreenUtils.getWScreenPercent(mActivity, 1);
        int paddingTop = ScreenUtils.getWScreenPercent(mActivity, 15);
        CustomVerticalGridPresenter gridPresenter = new CustomVerticalGridPresenter(1, padding,
                s , s, paddingTop);
        gridPresenter.setShadowEnabled(false);
        gridPresenter.setKeepChildForeground(false);
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresenter);

        rowsAdapter = new MainOptionsAdapter(mActivity, w, h);
        setAdapter(rowsAdapter);

        // If selecting the first position throws, the stack trace is printed and ignored, so setup
        // still finishes with the adapter attached.
        try {
            setSelectedPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadData() {
        // A null or empty list leaves the grid empty; otherwise items are appended in list order.
        if(mVideoLists!=null && mVideoLists.size()>0) {
            for (int i = 0; i < mVideoLists.size(); i++) {
                rowsAdapter.add(mVideoLists.get(i));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isSet = false;
    }

    /**
     * The listeners come straight from the fields set in newInstance, so a fragment created any
     * other way gets null listeners.
     */
    private void setupEventListeners() {
        setOnItemViewClickedListener(moOnItemViewClickedListener);
        setOnItemViewSelectedListener(mOnItemViewSelectedListener);
    }
}
