/*
 * Shows search results as a three-column Leanback grid of MinInfo cards, with a focus border that
 * slides sideways to whichever card is selected. A caller builds it through newInstance, which
 * puts the list, activity and listeners straight into fields and leaves the arguments bundle
 * empty. onCreate then sends a tracking event and runs setupFragment, setupEventListeners and
 * loadData in that order, each in its own try block so one failure does not skip the rest.
 * onViewCreated adds the border view, refreshAdapter replaces the grid contents, and the two
 * scroll methods bring a target position to the start of the visible area.
 */
package movies.fimplus.vn.andtv.v2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.recyclerview.widget.LinearSmoothScroller;

import at.wirecube.additiveanimations.additive_animator.AdditiveAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.tracking.TrackingManager;
import movies.fimplus.vn.andtv.v2.ScreenUtils;
import movies.fimplus.vn.andtv.v2.customview.SearcVerticalGridPresenterV2;
import movies.fimplus.vn.andtv.v2.mainpresenter.MainOptionsAdapter;
import movies.fimplus.vn.andtv.v2.model.MinInfo;

public class SearchFramentV2 extends VerticalGridSupportFragment {
    /**
     * Source for loadData and getNumberItem; loadData overwrites each element's post with its
     * index.
     */
    private List<MinInfo> mVideoLists = null;
    private Activity mActivity;
    /**
     * Built in setupFragment; stays null if mActivity was null or finishing at that point.
     */
    private SearcVerticalGridPresenterV2 gridPresenter;
    private LinearSmoothScroller smoothScroller;
    OnItemViewClickedListener itemViewClickedListener;
    OnItemViewSelectedListener itemViewSelectedListener;
    private MainOptionsAdapter rowsAdapter;
    /**
     * Added hidden in onViewCreated; the selection listener only moves its left margin and never
     * changes its visibility.
     */
    public View borderView;
    /**
     * setupFragment sets this back to 0 before building the presenter, so the presenter gets 0
     * whatever setMarginleft stored.
     */
    private int marginleft = 0;

    public void setMarginleft(int marginleft) {
        this.marginleft = marginleft;
    }

    boolean isFirst = true;
    String TAG = SearchFramentV2.class.getSimpleName();

    public SearcVerticalGridPresenterV2 getGridPresenter() {
        return gridPresenter;
    }

    public void setmVideoLists(List<MinInfo> mVideoLists) {
        this.mVideoLists = new ArrayList<>();
        this.mVideoLists = mVideoLists;
    }

    public MainOptionsAdapter getRowsAdapter() {
        return rowsAdapter;
    }

    public SearchFramentV2() {
    }

    /**
     * The default constructor leaves mActivity null, and setupFragment and loadData return early
     * without it, so this is the way to get a working instance.
     */
    public static SearchFramentV2 newInstance(List<MinInfo> sections, Activity mActivity, OnItemViewClickedListener onItemViewClickedListener, OnItemViewSelectedListener itemViewSelectedListener) {
        Bundle args = new Bundle();
        SearchFramentV2 fragment = new SearchFramentV2();
        fragment.mVideoLists = sections;
        fragment.mActivity = mActivity;
        fragment.itemViewClickedListener = onItemViewClickedListener;
        fragment.itemViewSelectedListener = itemViewSelectedListener;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same body as the Activity overload, for callers holding a FragmentActivity.
     */
    public static SearchFramentV2 newInstance(List<MinInfo> sections, androidx.fragment.app.FragmentActivity mActivity, OnItemViewClickedListener onItemViewClickedListener, OnItemViewSelectedListener itemViewSelectedListener) {
        Bundle args = new Bundle();
        SearchFramentV2 fragment = new SearchFramentV2();
        fragment.mVideoLists = sections;
        fragment.mActivity = mActivity;
        fragment.itemViewClickedListener = onItemViewClickedListener;
        fragment.itemViewSelectedListener = itemViewSelectedListener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle params = new Bundle();
            TrackingManager.newInstance(requireContext()).sendEvent("SearchFragmentCreate", params);
        } catch (Exception exception) {
            exception.printStackTrace();
        }


        // Must run before loadData, which returns at once while rowsAdapter is still null.
        try {
            setupFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            setupEventListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            Bundle params = new Bundle();
            TrackingManager.newInstance(requireContext()).sendEvent("SearchFragmentCreated", params);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // These are the same screen percentages setupFragment gives the adapter and the
        // presenter's top margin, so the border matches one card and lines up with the first row.
        int wScreenPixel = ScreenUtils.getWScreenPercent(mActivity, 18.02);
        int hScreenPixel = ScreenUtils.getHScreenPercent(mActivity, 17.96);
        borderView = new View(getContext());
        borderView.setBackgroundResource(R.drawable.border_view_focus);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(wScreenPixel, hScreenPixel);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = ScreenUtils.getHScreenPercent(getActivity(), 8.61);
        borderView.setLayoutParams(layoutParams);
        ((ViewGroup) view).addView(borderView);
        borderView.setVisibility(View.GONE);

    }

    public void setupFragment() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        int wScreenPixel = ScreenUtils.getWScreenPercent(mActivity, 18.02);
        int hScreenPixel = ScreenUtils.getHScreenPercent(mActivity, 17.96);
        marginleft = 0;
        int marginT = ScreenUtils.getHScreenPercent(mActivity, 8.61);
        int height = ScreenUtils.getHScreenPercent(mActivity, 50);

        // Gets the 8.61% top margin, marginleft and a height of half the screen computed above.
        gridPresenter = new SearcVerticalGridPresenterV2(0, marginT, marginleft, 0, height);
        gridPresenter.setNumberOfColumns(3);
        gridPresenter.setShadowEnabled(false);
        setGridPresenter(gridPresenter);

        // setGridPresenter has just stored the presenter, so the adapter is created as long as the
        // early return above did not fire.
        if (getGridPresenter() != null) {
            rowsAdapter = new MainOptionsAdapter(mActivity, wScreenPixel, hScreenPixel);
            setAdapter(rowsAdapter);
        }
    }

    /**
     * The adapter is cleared before the null-list check, so a null mVideoLists leaves the grid
     * empty. A list of three items gets post values 0, 1 and 2, added in order.
     */
    public void loadData() {
        if (rowsAdapter == null || getGridPresenter() == null) return;
        if (mActivity == null || mActivity.isFinishing()) return;
        if (rowsAdapter != null) {
            rowsAdapter.clear();
        }
        if (mVideoLists == null || rowsAdapter == null || mActivity == null || mActivity.isFinishing())
            return;

        for (int i = 0; i < mVideoLists.size(); i++) {
            MinInfo info = mVideoLists.get(i);
            info.post = i;
            rowsAdapter.add(info);
        }

    }

    private void setupEventListeners() {
        if (itemViewClickedListener != null)
            setOnItemViewClickedListener(itemViewClickedListener);
        // Always installed, even when no outside listener was given; it forwards the event first
        // and then moves the border.
        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (itemViewHolder != null && itemViewHolder.view != null) {
                MinInfo minInfo = (MinInfo) item;
                Log.i(TAG, "onItemSelected: post :" + minInfo.post + "--" + itemViewHolder.view.getLeft() + "---" + itemViewHolder.view.getRight());
                if (itemViewSelectedListener != null) {
                    itemViewSelectedListener.onItemSelected(itemViewHolder, item, rowViewHolder, row);
                }
                // Move the focus border horizontally to the selected item
                int left = itemViewHolder.view.getLeft();
                // A card partly scrolled past the left edge has a negative left, so the border is
                // pinned at margin 0 instead. The dpToPxInt call adds an offset of 0 dp.
                if (left >= 0) {
                    left += ScreenUtils.dpToPxInt(getContext(), 0);
                    AdditiveAnimator.animate(borderView).leftMargin(left).start();
                } else {
                    AdditiveAnimator.animate(borderView).leftMargin(0).start();
                }
                isFirst=false;
            }
        });
    }

    /**
     * listData must not be null. It uses addOption instead of add, and it does not replace
     * mVideoLists, so getNumberItem still reports the list given at creation.
     */
    public void refreshAdapter(List<MinInfo> listData) {
        if (rowsAdapter == null) {
            return;
        }
        rowsAdapter.clear();
        rowsAdapter.notifyItemRangeChanged(0, 0);
        for (int i = 0; i < listData.size(); i++) {
            MinInfo info = listData.get(i);
            info.post = i;
            rowsAdapter.addOption(info);
        }

        // Skipped for an empty result so no range notification is sent.
        if (rowsAdapter.size() > 0) {
            rowsAdapter.notifyArrayItemRangeChanged(0, rowsAdapter.size());
        }
        // Puts focus back on the first result after every refresh.
        setSelectedPosition(0);

    }

    public void clearDara() {
        if (rowsAdapter != null) {
            rowsAdapter.clear();
        }
    }


    private int mHeight;


    /**
     * Position 0 adds the top margin height to mHeight; other positions use the card height alone.
     */
    public void smoothScroll(float SPEED, int position) {
        int height = ScreenUtils.getHScreenPercent(getActivity(), 8.61);
        if (position == 0) {
            mHeight = ScreenUtils.getHScreenPercent(mActivity, 17.96) + height;
        } else {
            mHeight = ScreenUtils.getHScreenPercent(mActivity, 17.96);
        }


        smoothScroller = new LinearSmoothScroller(mActivity) {

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // LinearSmoothScroller reads this as milliseconds per pixel. The constant 1 makes
                // a 300 px scroll take about 300 ms; SPEED is used only in the log line.
                float s = SPEED / displayMetrics.densityDpi;
                Log.i(TAG, "calculateSpeedPerPixel: " + s);
                return 1f;
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Align the target item's start with the start of the visible box
                int t = boxStart - viewStart;
                // With boxStart 40 and viewStart 400 the result is -360, which moves the item up
                // until its top sits at the box start.
                Log.i(TAG, "calculateDtToFitDown: " + t);
                return t;
            }

        };
        smoothScroller.setTargetPosition(position);
        // Throws NullPointerException if the grid view has no layout manager yet; the presenter
        // must already have been built by setupFragment.
        Objects.requireNonNull(Objects.requireNonNull(getGridPresenter().getGridView().getLayoutManager())).startSmoothScroll(smoothScroller);

    }

    /**
     * Uses the same start alignment as smoothScroll but a fixed 0.7 ms per pixel, so a 300 px
     * scroll takes about 210 ms. SPEED is not used.
     */
    public void smoothScrollUp(float SPEED, int position) {
        int hScreenPercent = ScreenUtils.getHScreenPercent(mActivity, 17.96);
        smoothScroller = new LinearSmoothScroller(mActivity) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                float s = 0.7f;
                Log.i(TAG, "calculateSpeedPerPixel: " + s);
                return 0.7f;
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // The parent's snap-based value is worked out only for logging; the returned
                // offset ignores snapPreference.
                int t = super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
                Log.i(TAG, "calculateDtToFitUP: " + t);
                int t1 = boxStart - viewStart;
                Log.i(TAG, "calculateDtToFitDown: " + t1);
                return t1;
            }

        };
        smoothScroller.setTargetPosition(position);
        Objects.requireNonNull(Objects.requireNonNull(gridPresenter.getGridView().getLayoutManager())).startSmoothScroll(smoothScroller);

    }

    /**
     * Size of the list given at creation or to setmVideoLists; a null list throws here.
     */
    public int getNumberItem() {
        return mVideoLists.size();
    }

    public int getSelection() {
        getGridPresenter().getGridView().getSelectedPosition();
        return getGridPresenter().getGridView().getSelectedPosition();
    }

    /**
     * Moves the grid selection back to the first item.
     */
    public void setSelection() {
        getSelection();
        setSelectedPosition(0);
    }

}
