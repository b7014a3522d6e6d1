/*
 * Builds Leanback rows from a HomeResponse: an optional banner row first, then one row per ribbon,
 * each ending in a "more" tile. The rows are built in onActivityCreated, after the listeners are
 * attached. The banner step, the ribbon step and the adapter setup each sit in their own try
 * block, so an exception in one step does not stop the steps after it.
 */
package movies.fimplus.vn.andtv.fragment;

import android.app.Activity;
import android.os.Bundle;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.custompresenter.mainpresenter.MainOptionsAdapter;
import movies.fimplus.vn.andtv.model.home.HomeResponse;
import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.model.home.RibbonsEntity;
import movies.fimplus.vn.andtv.model.movie.RecentMovieNew;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.ScreenUtils;

public class MovieRentalFragment extends RowsFragment {
    private Activity mActivity;
    private ArrayObjectAdapter mRowsAdapter;


    private RecentMovieNew mRecentMovieNew;

    private HomeResponse mHomeResponse;

    private OnItemViewClickedListener onItemViewClickedListener;
    private OnItemViewSelectedListener onItemViewSelectedListener;

    /**
     * Fields are set directly and args stays empty, so the data and listeners exist only on this
     * instance.
     */
    public static MovieRentalFragment newInstance(Activity activity, HomeResponse homeResponse,
                                                  OnItemViewSelectedListener onItemViewSelectedListener,
                                                  OnItemViewClickedListener onItemViewClickedListener) {

        Bundle args = new Bundle();
        MovieRentalFragment fragment = new MovieRentalFragment();
        fragment.onItemViewClickedListener = onItemViewClickedListener;
        fragment.onItemViewSelectedListener = onItemViewSelectedListener;
        fragment.mActivity = activity;
        fragment.mHomeResponse = homeResponse;

        fragment.setArguments(args);
        return fragment;
    }

    public MovieRentalFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupEventListeners();
        // mActivity here comes only from newInstance; there is no fallback to getActivity.
        buildRowsAdapter();
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(onItemViewClickedListener);
        setOnItemViewSelectedListener(onItemViewSelectedListener);
    }


    private void buildRowsAdapter() {
        int itemWidth = ScreenUtils.getWScreenPercent(mActivity, 21.7);
        int itemHeight = ScreenUtils.getHScreenPercent(mActivity, 21.7);

        ListRowPresenter listRowPresenter = new ListRowPresenter(Constants.SCALE_ITEM, false);

        mRowsAdapter = new ArrayObjectAdapter(listRowPresenter);
        mRowsAdapter.clear();

        try {
            // The banner row is added only for a non-null, non-empty banner list; its header has
            // id 0 and no name, with the banner title string as its description.
            if (mHomeResponse != null && mHomeResponse.getBanners() != null && mHomeResponse.getBanners().size() > 0) {
                String title = mActivity.getString(R.string.str_title_ribbon_banner);

                MainOptionsAdapter mainOptionsAdapter = new MainOptionsAdapter(mActivity, itemWidth, itemHeight);

                for (int i = 0; i < mHomeResponse.getBanners().size(); i++) {
                    mainOptionsAdapter.add(mHomeResponse.getBanners().get(i));
                }

                HeaderItem headerItem = new HeaderItem(0, null);
                headerItem.setDescription(title);

                ListRow listRow = new ListRow(headerItem, mainOptionsAdapter);
                mRowsAdapter.add(listRow);
            }
        } catch (Exception ex) {
        }

        // An exception inside this loop ends it and is ignored; rows already added stay in
        // mRowsAdapter.
        try {

            for (int index = 0; index < mHomeResponse.getRibbons().size(); index++) {
                RibbonsEntity ribbonsEntity = mHomeResponse.getRibbons().get(index);
                // Null ribbons, or ribbons without items, are skipped, while index still advances,
                // so header ids follow ribbon position.
                if (ribbonsEntity == null || ribbonsEntity.getItems() == null) {
                    continue;
                }

                String categoryType = ribbonsEntity.getCategoryType();

                MainOptionsAdapter mainOptionsAdapter = new MainOptionsAdapter(mActivity, itemWidth, itemHeight);

                // An empty item list gives a row with no tiles and no "more" tile, but the row is
                // still added.
                for (int i = 0; i < ribbonsEntity.getItems().size(); i++) {
                    mainOptionsAdapter.add(ribbonsEntity.getItems().get(i));

                    // Append a "more" tile after the last item of the ribbon
                    if(i==ribbonsEntity.getItems().size()-1){
                        ItemsEntity itemsEntity = new ItemsEntity();
                        itemsEntity.setId(null);
                        itemsEntity.setTitle("");
                        itemsEntity.setBannerLandscape(String.valueOf(R.drawable.ic_more));
                        mainOptionsAdapter.add(itemsEntity);
                    }


                }

                // Header name is the category type, and its id is the ribbon index, so ribbon 0
                // shares id 0 with the banner header.
                HeaderItem headerItem = new HeaderItem(index, categoryType);
                // Built from category id and type; a null part appears as "null".
                String contentDescription = ribbonsEntity.getCategoryId() + "_" + ribbonsEntity.getCategoryType();
                headerItem.setContentDescription(contentDescription);

                ListRow listRow = new ListRow(headerItem, mainOptionsAdapter);
                mRowsAdapter.add(listRow);

            }
        } catch (Exception ex) {
        }

        try {
            // Runs even when no rows were added, which gives an empty adapter.
            setAdapter(mRowsAdapter);

        setExpand(true);
        setAlignment(ScreenUtils.getHScreenPercent(mActivity, 7));

            setSelectedPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
