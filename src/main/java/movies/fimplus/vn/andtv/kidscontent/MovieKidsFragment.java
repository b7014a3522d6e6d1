/*
 * Builds a leanback rows screen from a HomeResponse. Each ribbon that has items becomes a ListRow
 * whose cards come from a KidsOptionsAdapter, and the row header is named by the ribbon's category
 * type. Data arrives through newInstance, and the rows are built once in onActivityCreated, after
 * the click and selection listeners are attached. A non-kids ribbon of twenty or more items gets
 * an extra "more" card at its end.
 */
package movies.fimplus.vn.andtv.kidscontent;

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
import movies.fimplus.vn.andtv.kidscontent.kidsoresenter.KidsOptionsAdapter;
import movies.fimplus.vn.andtv.model.home.HomeResponse;
import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.model.home.RibbonsEntity;
import movies.fimplus.vn.andtv.model.movie.RecentMovieNew;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.ScreenUtils;

public class MovieKidsFragment extends RowsFragment {
    private ArrayObjectAdapter mRowsAdapter;
    private OnItemViewClickedListener onItemViewClickedListener;
    private OnItemViewSelectedListener onItemViewSelectedListener;
    private Activity mActivity;
    private HomeResponse mHomeResponse;
    private RecentMovieNew mRecentMovieNew;


    /**
     * Stores the activity, response and listeners directly in fields while the argument Bundle
     * stays empty. A fragment the system recreates on its own therefore has these fields null, so
     * buildRowsAdapter falls back to getActivity and builds no rows.
     */
    public static MovieKidsFragment newInstance(Activity mActivity, HomeResponse mHomeResponse,
                                                 OnItemViewSelectedListener ivsl, OnItemViewClickedListener onItemViewClickedListener) {
        Bundle args = new Bundle();
        MovieKidsFragment fragment = new MovieKidsFragment();
        fragment.onItemViewClickedListener = onItemViewClickedListener;
        fragment.onItemViewSelectedListener = ivsl;
        fragment.mActivity = mActivity;
        fragment.mHomeResponse = mHomeResponse;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listeners are registered even when there is no response and the row build returns
        // early.
        setupEventListeners();
        buildRowsAdapter();
    }


    private void setupEventListeners() {
        setOnItemViewClickedListener(onItemViewClickedListener);
        setOnItemViewSelectedListener(onItemViewSelectedListener);
    }

    private void buildRowsAdapter() {
        // Covers a fragment that did not come through newInstance, since the ScreenUtils calls
        // below need a context.
        if (mActivity == null) {
            mActivity = getActivity();
        }
        if (mHomeResponse == null) {
            return;
        }
        // Both sizes go to every row's adapter. The width-based value becomes the card width and
        // the height-based value the card height in KidsItemPresenter.
        int useMaxHeight = ScreenUtils.getWScreenPercent(mActivity, 21.7);
        int useMinHeight = ScreenUtils.getHScreenPercent(mActivity, 21.7);

        ListRowPresenter mRowPresenter = new ListRowPresenter(Constants.SCALE_ITEM, false);
        mRowsAdapter = new ArrayObjectAdapter(mRowPresenter);
        mRowsAdapter.clear();
        for (int i = 0; i < mHomeResponse.getRibbons().size(); i++) {

            RibbonsEntity home = mHomeResponse.getRibbons().get(i);
            if (home !=null){
                if (home.getItems()!=null && home.getItems().size()>0){
                    String typeOption = home.getCategoryType();
                    ArrayObjectAdapter listRowAdapter = new KidsOptionsAdapter(mActivity, useMaxHeight, useMinHeight);
                    for (int j = 0; j < home.getItems().size(); j++) {
                        listRowAdapter.add(home.getItems().get(j));
                        // Full non-kids rows end with a "more" tile
                        if (home.getItems().get(j).getType()!=null && !home.getItems().get(j).getType().equals(Constants.TYPE_KIDS) && j==home.getItems().size() -1 && home.getItems().size() >= 20 ){
                            // The tile has a null id and carries R.drawable.ic_more as a decimal
                            // string in its banner field, which KidsItemPresenter parses back to
                            // an int. Only the last item's type is checked. Example: a movie
                            // ribbon of 20 items yields 21 cards, while one of 19 yields 19.
                            ItemsEntity itemmore = new ItemsEntity();
                            itemmore.setId(null);
                            itemmore.setTitle("");
                            itemmore.setBannerLandscape(String.valueOf(R.drawable.ic_more));
                            listRowAdapter.add(itemmore);

                        }
                    }
                    // The header id is the ribbon index i, not the count of rows added, so the ids
                    // skip any ribbon dropped for being null or empty.
                    HeaderItem header = new HeaderItem(i, typeOption);
                    header.setContentDescription(home.getCategoryId() + "_" + home.getCategoryType());
                    ListRow listRow = new ListRow(header, listRowAdapter);
                    mRowsAdapter.add(listRow);
                }
            }
        }

        setAdapter(mRowsAdapter);
        setExpand(true);
        int titlesOffset = ScreenUtils.getHScreenPercent(mActivity, 7.0);
        setAlignment(titlesOffset);

        try {
            setSelectedPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
