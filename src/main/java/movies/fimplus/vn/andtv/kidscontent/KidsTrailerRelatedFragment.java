/*
 * Shows a leanback rows screen with up to three horizontal rows: trailers, behind-the-scenes clips
 * and related titles, built from lists handed to newInstance. In onActivityCreated the click
 * listener is installed and then the rows are built, and both steps read the activity stored by
 * newInstance. Clicking a Related card opens its detail screen. Clicking a RelatedClip first
 * fetches a playlist over the network and only then launches MoviePlayerActivity. The pending
 * playlist request is kept in a field so that onDestroy can cancel it.
 */
package movies.fimplus.vn.andtv.kidscontent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.activity.MoviePlayerActivity;
import movies.fimplus.vn.andtv.custompresenter.mainpresenter.MainOptionsAdapter;
import movies.fimplus.vn.andtv.kidscontent.kidsoresenter.KidsOptionsAdapter;
import movies.fimplus.vn.andtv.model.PlaylistResponse;
import movies.fimplus.vn.andtv.model.movie.MovieRespose;
import movies.fimplus.vn.andtv.model.movie.Related;
import movies.fimplus.vn.andtv.model.movie.RelatedClip;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.ActivityUtils;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.ScreenUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KidsTrailerRelatedFragment extends RowsFragment {

    /**
     * Outer adapter with one ListRow per non-empty list; buildRowsAdapter creates it afresh every
     * time it runs.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private List<Related> mListRelated;
    private List<RelatedClip> mListTrailer;
    private List<RelatedClip> mListBehin;
    private OnItemViewClickedListener onItemViewClickedListener;
    private Activity mActivity;
    private OnItemViewSelectedListener onItemViewSelectedListener;
    private MovieRespose movieResponse;

    /**
     * Data reaches the fragment only through direct field assignment, and the Bundle given to
     * setArguments stays empty. If the framework recreates the fragment through the no-argument
     * constructor, every list, the activity and movieResponse will be null.
     */
    public static KidsTrailerRelatedFragment newInstance(Activity mActivity, List<Related> mListRelated, List<RelatedClip> mListTrailer, List<RelatedClip> mListBehin, MovieRespose movieResponse) {
        Bundle args = new Bundle();
        KidsTrailerRelatedFragment fragment = new KidsTrailerRelatedFragment();
        fragment.mActivity = mActivity;
        fragment.mListRelated = mListRelated;
        fragment.mListTrailer = mListTrailer;
        fragment.mListBehin = mListBehin;
        fragment.movieResponse = movieResponse;
        fragment.setArguments(args);
        return fragment;
    }

    public KidsTrailerRelatedFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActivity == null) {
            mActivity = getActivity();
        }

        // Listeners are registered before the adapter is set, and both steps dereference
        // mActivity, which newInstance fills or which falls back to the host activity.
        setupEventListeners();
        buildRowsAdapter();
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Related items go straight to the detail screen in kids-movie mode, RelatedClip
                // items need a playlist request first, and any other item type is ignored.
                if (item instanceof Related) {
                    UIApplication.getAppTracker().trackEvent("click_movie_related", "touch");
                    Related related = (Related) item;
                    ActivityUtils.startActivityDetails(mActivity, related.getId(), Constants.TYPE_KIDS_MOVIE);
                } else if (item instanceof RelatedClip) {
                    UIApplication.getAppTracker().trackEvent("play_trailer", "touch");
                    RelatedClip clip = (RelatedClip) item;
                    mCallPlaylist = ServiceUtils.createCmService(mActivity).getLinkPlay(clip.getId());
                    mCallPlaylist.enqueue(new Callback<List<PlaylistResponse.PlayListEntity>>() {
                        @Override
                        public void onResponse(Call<List<PlaylistResponse.PlayListEntity>> call, Response<List<PlaylistResponse.PlayListEntity>> response) {
                            // A successful response with an empty list still takes the error
                            // branch: a 200 with [] passes code 200 and a null error body to
                            // showMessageCast.
                            if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                                PlaylistResponse mPlaylistResponse = new PlaylistResponse();
                                mPlaylistResponse.setNewPlaylist(response.body());
                                Intent mIntent = new Intent(mActivity, MoviePlayerActivity.class);
                                mIntent.putExtra("playlist", mPlaylistResponse);
                                mIntent.putExtra("is_trailer", true);
                                mIntent.putExtra("movie_detail", movieResponse);
                                mIntent.putExtra("is_trailer", true);
                                // The player is started from the host activity, so the result for
                                // request code 10101 reaches that activity's onActivityResult, not
                                // this fragment.
                                mActivity.startActivityForResult(mIntent, 10101);
                            } else {
                                MessageUtils.showMessageCast(response.errorBody(), response.code(), mActivity);
                                UIApplication.getAppTracker().trackResponseError(response, call);
                            }
                        }

                        @Override
                        public void onFailure(Call<List<PlaylistResponse.PlayListEntity>> call, Throwable t) {
                            // This branch is reached when no HTTP response arrived at all; the
                            // same throwable feeds both the user message and the tracker.
                            MessageUtils.showMessageUnknow(t, mActivity);
                            UIApplication.getAppTracker().trackException(t, call);
                        }
                    });

                }
            }
        });
        setOnItemViewSelectedListener(onItemViewSelectedListener);
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object o, RowPresenter.ViewHolder rowViewHolder, Row row) {

            }
        });

    }

    private void buildRowsAdapter() {
        // One card size is computed from ScreenUtils and shared by the adapters of all three rows.
        int width = ScreenUtils.getWScreenPercent(mActivity, 21.7);
        int height = ScreenUtils.getHScreenPercent(mActivity, 21.7);
        ListRowPresenter presenter = new ListRowPresenter(Constants.SCALE_ITEM, false);
        presenter.setShadowEnabled(false);
        presenter.enableChildRoundedCorners(true);
        presenter.setSelectEffectEnabled(true);
        presenter.setKeepChildForeground(false);
        mRowsAdapter = new ArrayObjectAdapter(presenter);
        mRowsAdapter.clear();
        // Rows are appended in a fixed order: trailers, behind-the-scenes, related. A null or
        // empty list skips its row, so when all three are empty the fragment shows no rows.
        if (mListTrailer != null && mListTrailer.size() > 0) {
            String label = mActivity.getString(R.string.str_trailer);
            KidsOptionsAdapter gridRelatedAdapter = new KidsOptionsAdapter(mActivity, width, height);
            for (RelatedClip s : mListTrailer) {
                gridRelatedAdapter.add(s);
            }
            HeaderItem relatedHeader = new HeaderItem(0, label);
            mRowsAdapter.add(new ListRow(relatedHeader, gridRelatedAdapter));

        }
        if (mListBehin != null && mListBehin.size() > 0) {
            String label = mActivity.getString(R.string.str_behin);
            // Unlike the other two rows, this row uses MainOptionsAdapter, so its cards come from
            // that adapter's presenter.
            MainOptionsAdapter gridRelatedAdapter = new MainOptionsAdapter(mActivity, width, height);
            for (RelatedClip s : mListBehin) {
                gridRelatedAdapter.add(s);
            }
            HeaderItem relatedHeader = new HeaderItem(0, label);
            mRowsAdapter.add(new ListRow(relatedHeader, gridRelatedAdapter));

        }
        if (mListRelated != null && mListRelated.size() > 0) {
            String label = mActivity.getString(R.string.str_related);
            KidsOptionsAdapter gridRelatedAdapter = new KidsOptionsAdapter(mActivity, width, height);
            for (Related s : mListRelated) {
                gridRelatedAdapter.add(s);
            }
            HeaderItem relatedHeader = new HeaderItem(0, label);
            mRowsAdapter.add(new ListRow(relatedHeader, gridRelatedAdapter));

        }
        setAdapter(mRowsAdapter);
        // The vertical alignment offset comes from ScreenUtils.getHScreenPercent with 6.4.
        setAlignment(ScreenUtils.getHScreenPercent(mActivity, 6.4));
    }

    /**
     * Holds the most recent playlist request. Each clip click overwrites it, so only the latest
     * request can be cancelled in onDestroy.
     */
    private Call<List<PlaylistResponse.PlayListEntity>> mCallPlaylist;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isExecuted becomes true once enqueue has run, so this covers in-flight and completed
        // calls alike. The field is reset to null only inside this branch.
        if (mCallPlaylist != null && mCallPlaylist.isExecuted()) {
            mCallPlaylist.cancel();
            mCallPlaylist = null;
        }
    }

}
