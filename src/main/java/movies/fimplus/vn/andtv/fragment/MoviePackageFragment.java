/*
 * Builds Leanback rows from a list of STVODResponse entries, one row of MainOptionsAdapter tiles
 * per non-null entry. The row at position 0 gets no header and no extra tile. Each later row gets
 * a header and a trailing "more" tile. The rows are built in onActivityCreated, after the
 * listeners are set, and only when a list was supplied. The adapter is then expanded, aligned and
 * selected at row 0.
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

import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.custompresenter.mainpresenter.MainOptionsAdapter;
import movies.fimplus.vn.andtv.model.STVODResponse;
import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.model.movie.RecentMovieNew;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.ScreenUtils;

public class MoviePackageFragment extends RowsFragment {
    private Activity mActivity;
    private ArrayObjectAdapter mRowsAdapter;


    private RecentMovieNew mRecentMovieNew;

    private List<STVODResponse> mHomeResponse;

    private OnItemViewClickedListener onItemViewClickedListener;
    private OnItemViewSelectedListener onItemViewSelectedListener;

    /**
     * Fields are set directly and args stays empty, so the data and listeners exist only on this
     * instance.
     */
    public static MoviePackageFragment newInstance(Activity activity, List<STVODResponse> homeResponse,
                                                   OnItemViewSelectedListener onItemViewSelectedListener,
                                                   OnItemViewClickedListener onItemViewClickedListener) {

        Bundle args = new Bundle();
        MoviePackageFragment fragment = new MoviePackageFragment();
        fragment.onItemViewClickedListener = onItemViewClickedListener;
        fragment.onItemViewSelectedListener = onItemViewSelectedListener;
        fragment.mActivity = activity;
        fragment.mHomeResponse = homeResponse;

        fragment.setArguments(args);
        return fragment;
    }

    public MoviePackageFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached before the null check, so they are set even when no rows are
        // built.
        setupEventListeners();
        if (mActivity == null) {
            mActivity = getActivity();
        }
        // With no list, setAdapter is never called and the fragment shows no rows.
        if (mHomeResponse == null) {
            return;
        }
        buildRowsAdapter();
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(onItemViewClickedListener);
        setOnItemViewSelectedListener(onItemViewSelectedListener);
    }


    private void buildRowsAdapter() {
        // Width is a share of screen width and height the same share of screen height, so the
        // tile's aspect follows the screen's.
        int itemWidth = ScreenUtils.getWScreenPercent(mActivity, 21.7);
        int itemHeight = ScreenUtils.getHScreenPercent(mActivity, 21.7);

        // Leanback zoom factor for focused items, with the focus dimmer turned off.
        ListRowPresenter listRowPresenter = new ListRowPresenter(Constants.SCALE_ITEM, false);

        mRowsAdapter = new ArrayObjectAdapter(listRowPresenter);
        mRowsAdapter.clear();
        for (int i = 0; i < mHomeResponse.size(); i++) {

            STVODResponse stvodResponse = mHomeResponse.get(i);
            // Null entries are skipped, but i still advances, so header ids and the i == 0 and i >
            // 0 rules follow list position, not the count of rows added.
            if (stvodResponse != null){

                // Holds the category type, or "" when it is null, and is used as the header
                // description.
                String subtitle = stvodResponse.getCategoryType() != null ? stvodResponse.getCategoryType() : "";

                MainOptionsAdapter mainOptionsAdapter = new MainOptionsAdapter(mActivity, itemWidth, itemHeight);

                // getItems must not be null; an empty list gives a row with no tiles and no "more"
                // tile, because the loop body never runs.
                for (int j = 0; j < stvodResponse.getItems().size(); j++) {
                    mainOptionsAdapter.add(stvodResponse.getItems().get(j));

                    // Append a "more" tile after the last item of every row but the first
                    if(j== stvodResponse.getItems().size()-1 && i > 0){
                        // Placeholder tile: null id, empty title, and the drawable resource id
                        // turned into a string and stored in the banner field.
                        ItemsEntity itemsEntity = new ItemsEntity();
                        itemsEntity.setId(null);
                        itemsEntity.setTitle("");
                        itemsEntity.setBannerLandscape(String.valueOf(R.drawable.ic_more));
                        mainOptionsAdapter.add(itemsEntity);
                    }


                }

                // Header name comes from getSubtitle, and its id is the list position i.
                HeaderItem headerItem = new HeaderItem(i, stvodResponse.getSubtitle());
                // String concatenation writes "null" for either part when it is null.
                String contentDescription = stvodResponse.getPageId() + "_" + stvodResponse.getCategoryType();
                headerItem.setContentDescription(contentDescription);
                headerItem.setDescription(subtitle);


                // Position 0 always gets a header-less row, even though headerItem was built for
                // it.
                if (i == 0){
                    ListRow listRow = new ListRow(mainOptionsAdapter);
                    mRowsAdapter.add(listRow);
                }else {
                    ListRow listRow = new ListRow(headerItem, mainOptionsAdapter);
                    mRowsAdapter.add(listRow);
                }



            }
        }

        setAdapter(mRowsAdapter);

        setExpand(true);
        // The alignment offset is 7% of screen height; only the selection call is guarded against
        // exceptions.
        setAlignment(ScreenUtils.getHScreenPercent(mActivity, 7));
        try {
            setSelectedPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
