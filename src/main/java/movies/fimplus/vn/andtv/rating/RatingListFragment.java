/*
 * Builds a vertical four-column Leanback grid that shows RatingModel items, sized from screen
 * percentages. Its list, activity and listeners come from newInstance and are kept only in fields;
 * a grid the system recreates starts empty until the host replaces it. onCreate builds the
 * presenter and adapter, attaches the host's listeners and copies the list in. refreshAdapter later
 * redraws the grid from a new list.
 */
package movies.fimplus.vn.andtv.rating;

import android.app.Activity;
import android.os.Bundle;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.VerticalGridPresenter;

import java.util.List;

import movies.fimplus.vn.andtv.custompresenter.mainpresenter.MainOptionsAdapter;
import movies.fimplus.vn.andtv.presenter.CustomVerticalGridPresenter;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.ScreenUtils;

public class RatingListFragment extends VerticalGridSupportFragment {

  private static final int NUM_COLUMNS = 4;
  private static final String TAG = "RatingListFragment";
  private MainOptionsAdapter rowsAdapter;
  private List<RatingModel> mVideoLists = null;
  private Activity mActivity;

  private OnItemViewSelectedListener mOnItemViewSelectedListener;
  private OnItemViewClickedListener moOnItemViewClickedListener;

  /**
   * The bundle stays empty; all inputs are kept only in fields.
   */
  public static RatingListFragment newInstance(List<RatingModel> mVideoLists, Activity mActivity,
                                               OnItemViewSelectedListener mOnItemViewSelectedListener,
                                               OnItemViewClickedListener moOnItemViewClickedListener) {
    Bundle bundle = new Bundle();
    RatingListFragment videoFragment = new RatingListFragment();
    videoFragment.mVideoLists = mVideoLists;
    videoFragment.mActivity = mActivity;
    videoFragment.mOnItemViewSelectedListener = mOnItemViewSelectedListener;
    videoFragment.moOnItemViewClickedListener = moOnItemViewClickedListener;
    videoFragment.setArguments(bundle);
    return videoFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setupFragment must run before loadData because it creates rowsAdapter.
    setupFragment();
    setupEventListeners();
    loadData();
  }

  /**
   * Item width is 21.9 percent of screen width and height follows 16:9 with integer division, so a
   * width of 420 gives 420 * 9 / 16 = 236. Spacing and padding are screen percentages passed to
   * CustomVerticalGridPresenter with Constants.SCALE_ITEM, and shadows and kept foregrounds are
   * turned off.
   */
  private void setupFragment() {
    // After a system recreation the fields are empty: the sizes come from the host activity.
    if (mActivity == null) {
      mActivity = getActivity();
    }
    int screenBounds = ScreenUtils.getHScreenPercent(mActivity, 81.5);
    int wLayoutBounds = ScreenUtils.getHScreenPercent(mActivity, 2.3);
    int hLayoutBounds = ScreenUtils.getHScreenPercent(mActivity, 9.5);
    int screenTop = ScreenUtils.getHScreenPercent(mActivity, 2.3);
    int wItem = ScreenUtils.getWScreenPercent(mActivity, 21.9);
    // 16:9 item aspect ratio
    int hItem = wItem * 9 / 16;
    int horizontalSpacing = ScreenUtils.getWScreenPercent(mActivity, 4.7);
    int paddingTop = ScreenUtils.getWScreenPercent(mActivity, 2.3);
    int paddingBottom = ScreenUtils.getWScreenPercent(mActivity, 2.3);

    VerticalGridPresenter presenter = new CustomVerticalGridPresenter(Constants.SCALE_ITEM, paddingTop,
        horizontalSpacing, horizontalSpacing, paddingBottom
    );

    presenter.setShadowEnabled(false);
    presenter.setKeepChildForeground(false);
    presenter.setNumberOfColumns(NUM_COLUMNS);
    setGridPresenter(presenter);
    // The adapter receives the computed item size so every card matches the grid cell.
    rowsAdapter = new MainOptionsAdapter(mActivity, wItem, hItem);
    setAdapter(rowsAdapter);
  }

  private void loadData() {
    if (mVideoLists == null) {
      return;
    }
    for (int i = 0; i < mVideoLists.size(); i++) {
      rowsAdapter.add(mVideoLists.get(i));
    }
  }

  private void setupEventListeners() {
    setOnItemViewClickedListener(moOnItemViewClickedListener);
    setOnItemViewSelectedListener(mOnItemViewSelectedListener);
  }

  /**
   * Clears the adapter and re-adds every item of list in order, then sets the adapter again so the
   * grid redraws with the new content.
   */
  public void refreshAdapter(List<RatingModel> list) {
    rowsAdapter.clear();
    for (int i = 0; i < list.size(); i++) {
      rowsAdapter.add(list.get(i));
    }
    setAdapter(rowsAdapter);
  }
}
