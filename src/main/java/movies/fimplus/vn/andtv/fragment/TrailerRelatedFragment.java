/*
 * Shows up to three horizontal leanback rows for a movie: trailer clips, the clips in mListBehin,
 * and related titles. newInstance stores the lists, the activity and the movie details in fields,
 * and onActivityCreated installs click handling before building one row per non-empty list.
 * Clicking a related title opens its details screen. Clicking a clip requests its play links and,
 * when the answer is non-empty, launches the player with the playlist and the movie details. The
 * pending link request is kept in mCallPlaylist so that onDestroy can cancel it.
 */
package movies.fimplus.vn.andtv.fragment;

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

public class TrailerRelatedFragment extends RowsFragment {

    public static String TAG = "TrailerRelatedFragment";
    private ArrayObjectAdapter mRowsAdapter;

    private OnItemViewClickedListener onItemViewClickedListener;
    private OnItemViewSelectedListener onItemViewSelectedListener;

    private List<Related> mListRelated;
    private List<RelatedClip> mListBehin;
    private List<RelatedClip> mListTrailer;
    private Activity mActivity;
    /**
     * Holds only the latest clip's link request; each clip click overwrites it.
     */
    private Call<List<PlaylistResponse.PlayListEntity>> mCallPlaylist;
    private MovieRespose movieResponse;

    public static TrailerRelatedFragment newInstance(Activity activity, List<Related> listRelated,
                                                     List<RelatedClip> listTrailer, List<RelatedClip> listBehind, MovieRespose movieResponse) {

        // All data travels in fields set below, and this bundle stays empty.
        Bundle args = new Bundle();
        TrailerRelatedFragment fragment = new TrailerRelatedFragment();
        fragment.mActivity = activity;
        fragment.mListRelated = listRelated;
        fragment.mListBehin = listBehind;
        fragment.mListTrailer = listTrailer;
        fragment.movieResponse = movieResponse;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached first, then the rows are built; buildRowsAdapter takes the
        // activity from getActivity() when none was passed in.
        setupEventListeners();
        buildRowsAdapter();
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof Related) {
                    Related related = (Related) item;
                    // Opens the details screen for the related title, using its id and type.
                    ActivityUtils.startActivityDetails(mActivity, related.getId(),
                            related.getType());
                    UIApplication.getAppTracker().trackEvent("click_movie_related","touch");
                } else if (item instanceof RelatedClip) {
                    UIApplication.getAppTracker().trackEvent("play_trailer","touch");

                    final RelatedClip vo = (RelatedClip) item;
                    // Asks the service for the clicked clip's play links by id; the answer arrives
                    // asynchronously in the callback below.
                    mCallPlaylist = ServiceUtils.createCmService(mActivity).getLinkPlay(vo.getId());
                    mCallPlaylist.enqueue(new Callback<List<PlaylistResponse.PlayListEntity>>() {
                        @Override
                        public void onResponse(Call<List<PlaylistResponse.PlayListEntity>> call, Response<List<PlaylistResponse.PlayListEntity>> response) {

                            // The player starts only when there is at least one playlist entry; an
                            // error status, a missing body or an empty list all take the error
                            // branch.
                            if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                                PlaylistResponse mPlaylistRespone = new PlaylistResponse();
                                mPlaylistRespone.setNewPlaylist(response.body());
                                Intent intent = new Intent(mActivity, MoviePlayerActivity.class);
                                intent.putExtra("playlist", mPlaylistRespone);
                                intent.putExtra("is_trailer", true);
                                intent.putExtra("movie_detail", movieResponse);
                                intent.putExtra("is_trailer", true);
                                // The call goes through the host activity, so the result for
                                // request code 10101 reaches that activity's onActivityResult
                                // rather than this fragment.
                                mActivity.startActivityForResult(intent, 10101);
                            } else {
                                // Shows a message built from the error body and the HTTP status
                                // code, then records the error with the tracker.
                                MessageUtils.showMessageCast(response.errorBody(), response.code(), mActivity);
                                UIApplication.getAppTracker().trackResponseError(response,call);
                            }
                        }
                        @Override
                        public void onFailure(Call<List<PlaylistResponse.PlayListEntity>> call, Throwable t) {
                            MessageUtils.showMessageUnknow(t, mActivity);
                            UIApplication.getAppTracker().trackException(t,call);
                        }
                    });
                }
            }
        });

        setOnItemViewSelectedListener(onItemViewSelectedListener);

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

            }
        });
    }

    /**
     * Builds the rows once, turning each list into one ListRow of cards in this order: trailers,
     * then the mListBehin clips, then related titles. A null or empty list produces no row, so
     * with only related titles set, one row appears. Every row uses the same card size, w by h,
     * taken from ScreenUtils width and height values for 21.7.
     */
    private void buildRowsAdapter() {

        if (mActivity == null) {
            mActivity = getActivity();
        }

        // With no activity from either source, no adapter is set and the fragment shows no rows.
        if (mActivity != null) {
            int w = ScreenUtils.getWScreenPercent(mActivity, 21.7);
            int h = ScreenUtils.getHScreenPercent(mActivity, 21.7);
            // In leanback's ListRowPresenter, the first argument is the focus zoom factor and
            // false turns off the focus dimmer.
            ListRowPresenter listRowPresenter = new ListRowPresenter(Constants.SCALE_ITEM, false);
            listRowPresenter.setShadowEnabled(false);
            listRowPresenter.enableChildRoundedCorners(true);
            listRowPresenter.setSelectEffectEnabled(true);
            listRowPresenter.setKeepChildForeground(false);
            mRowsAdapter = new ArrayObjectAdapter(listRowPresenter);
            mRowsAdapter.clear();

            if (mListTrailer != null && mListTrailer.size() > 0) {
                String title = mActivity.getString(R.string.str_trailer);
                MainOptionsAdapter mOptionsAdapter = new MainOptionsAdapter(mActivity, w, h);
                for (RelatedClip clip : mListTrailer) {
                    mOptionsAdapter.add(clip);
                }

                // Add item label
                HeaderItem header = new HeaderItem(0, title);
                // All three rows use header id 0, so they differ only by their title string.
                mRowsAdapter.add(new ListRow(header, mOptionsAdapter));
            }

            if (mListBehin != null && mListBehin.size() > 0) {
                String title = mActivity.getString(R.string.str_behin);
                MainOptionsAdapter mOptionsAdapter = new MainOptionsAdapter(mActivity, w, h);
                for (RelatedClip clip : mListBehin) {
                    mOptionsAdapter.add(clip);
                }

                // Add item label
                HeaderItem header = new HeaderItem(0, title);
                mRowsAdapter.add(new ListRow(header, mOptionsAdapter));
            }

            if (mListRelated != null && mListRelated.size() > 0) {
                String title = mActivity.getString(R.string.str_related);
                MainOptionsAdapter mOptionsAdapter = new MainOptionsAdapter(mActivity, w, h);
                for (Related related : mListRelated) {
                    mOptionsAdapter.add(related);
                }

                // Add item label
                HeaderItem header = new HeaderItem(0, title);
                mRowsAdapter.add(new ListRow(header, mOptionsAdapter));
            }

            setAdapter(mRowsAdapter);
            // Places the selected row at a top offset taken from the ScreenUtils height value for
            // 6.4.
            setAlignment(ScreenUtils.getHScreenPercent(mActivity, 6.4));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isExecuted() becomes true once the call is enqueued, so cancelling here stops a link
        // request still in flight, and its onResponse cannot open the player after the fragment is
        // destroyed.
        if (mCallPlaylist != null && mCallPlaylist.isExecuted()) {
            mCallPlaylist.cancel();
            mCallPlaylist = null;
        }
    }

}
