/*
 * A TV screen panel for a series: a header with banner, star rating, description and title, a
 * vertical list of seasons, and a vertical list of episodes, all driven by D-pad focus. After
 * construction, loadData fills the header and fetches the seasons through Retrofit. Clicking a
 * season fetches its episodes, caches them per season id, and appends each season's episodes once
 * to the single list the episode adapter shows. Focus moves between the back button, the season
 * list and the episode list through the adapters' callbacks. Up and down keys on episodes are
 * debounced through a Handler, and selecting an episode resizes the vTeamp view, animated between
 * the first rows.
 */
package movies.fimplus.vn.andtv.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.adapter.EpisodeAdapter;
import movies.fimplus.vn.andtv.adapter.SeasonAdapter;
import movies.fimplus.vn.andtv.customview.snappysmoothscroller.SnapType;
import movies.fimplus.vn.andtv.customview.snappysmoothscroller.SnappyLinearLayoutManager;
import movies.fimplus.vn.andtv.model.movie.MovieRespose;
import movies.fimplus.vn.andtv.model.movie.season.EpisodeBean;
import movies.fimplus.vn.andtv.model.movie.season.EpisodeResponse;
import movies.fimplus.vn.andtv.model.movie.season.SeasonBean;
import movies.fimplus.vn.andtv.model.movie.season.SeasonResponse;
import movies.fimplus.vn.andtv.rating.RatingManager;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.MarginDecoration;
import movies.fimplus.vn.andtv.utils.PaddingItemEdgeDecorationCustom1;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.ScreenUtils;
import movies.fimplus.vn.andtv.utils.StringUtilsMain;
import movies.fimplus.vn.andtv.viewholder.EpisodeHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements both adapters' callbacks. Season clicks and focus moves are handled here, and episode
 * clicks are passed on to the callback given to the constructor.
 */
public class SeasonLayout extends FrameLayout implements SeasonAdapter.SeasonCallBack, EpisodeAdapter.EpisodeCallBack {
    protected HeaderView hvLayout;
    protected ImageView ivDes;
    protected View viewBg;
    protected RatingBar rbRating;
    protected ImageView ivQuantity;
    protected TextView tvOtherDes;
    protected PercentRelativeLayout llOther;
    protected RecyclerView rvSeason;
    protected RecyclerView rvEpisode;
    protected View vFocus;
    protected View vTeamp;
    private EpisodeAdapter mEpisodeAdapter;
    private SeasonAdapter mSeasonAdapter;
    /**
     * Index into mList of the season in focus. It is set by season click, focus back and episode
     * selection, and a value of -1 is reset to 0 before use.
     */
    private int mCurrentSeason = 0;
    /**
     * Adapter position of the last selected episode. OnItemSelect compares it with the new
     * position to choose an animation start height.
     */
    private int mCurrentEpisode = 0;
    private EpisodeAdapter.EpisodeCallBack mCallBack;
    private Activity mContext;
    /**
     * Pixel sizes taken as percentages of screen height in initView and the constructor. They are
     * shared by the episode decoration and the vTeamp height calculations.
     */
    private int margin;
    private int marginedge;
    private int hItem;
    /**
     * Season whose names prefix fetched episode titles and which is handed to the episode adapter.
     * It becomes the first season once seasons load.
     */
    private SeasonBean mCurrentSeasonBean;
    private boolean isKids = false;
    private Dialog loadding;
    private int mHeightScreen = 0;
    private SFUtils sfUtils;
    private MovieRespose movieRespose;
    /**
     * Seasons in response order. getSeason sets each one's order to its index here.
     */
    private List<SeasonBean> mList = new ArrayList<>();
    /**
     * Backing list of the episode adapter. Episodes of every loaded season are appended in the
     * order the seasons were loaded, not in season order.
     */
    private List<EpisodeBean> mListEpisodeBeen = new ArrayList<>();
    /**
     * Season id to its episodes. getSeason seeds an empty list for every season, so a non-empty
     * entry means that season's episodes were already fetched.
     */
    private HashMap<String, List<EpisodeBean>> listHashMap = new HashMap<>();
    /**
     * Season ids whose episodes are already in mListEpisodeBeen, so a season is never appended
     * twice by the fetch path.
     */
    private HashMap<String, Boolean> listHashMapAdd = new HashMap<>();
    /**
     * Season id to the episode-list position computed by scroolTo. OnDpadRight reads it.
     */
    private HashMap<String, Integer> listHashPosition = new HashMap<>();
    private HashMap<String, Integer> listHashPositionSeason = new HashMap<>();
    private View rootView;
    /**
     * One-shot flag: scrollToPost acts only while it is true and clears it when it runs.
     */
    private boolean isAutoScrooll = false;
    /**
     * Debounce delay in milliseconds for up and down moves in the episode list.
     */
    private static int searchDelayer = 200;
    /**
     * Snaps the selected episode row to the centre, with a 200 ms seek.
     */
    private SnappyLinearLayoutManager layoutManager;

    public RecyclerView getRvSeason() {
        return rvSeason;
    }

    public RecyclerView getRvEpisode() {
        return rvEpisode;
    }

    /**
     * context goes to the FrameLayout, while the Activity is used for inflating, dialogs, services
     * and Glide. Call loadData afterwards to fill the views and start loading.
     */
    public SeasonLayout(@NonNull Context context,
                        @Nullable AttributeSet attrs,
                        Activity mContext,
                        final MovieRespose movie,
                        EpisodeAdapter.EpisodeCallBack episodeCallBack,
                        boolean isKids) {
        super(context, attrs);
        this.mContext = mContext;
        this.isKids = isKids;
        this.mCallBack = episodeCallBack;
        this.movieRespose = movie;
        loadding = DialogUtils.loadding(mContext);
        LayoutInflater vi = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The kids flag picks the layout and is also passed on to both adapters.
        if (isKids) {
            rootView = vi.inflate(R.layout.season_layout_kids, null);
        } else {
            rootView = vi.inflate(R.layout.season_layout, null);
        }

        initView(rootView);
        // hItem is 20.9% of screen height, about 225 px on a 1080 px screen. vFocus gets 20.8% of
        // screen width by that height.
        hItem = ScreenUtils.getHScreenPercent(mContext, 20.9);
        mHeightScreen = ScreenUtils.getHeightScreen(mContext);
        LinearLayout.LayoutParams paramsFoc = new LinearLayout.LayoutParams(ScreenUtils.getWScreenPercent(mContext, 20.8), hItem);
        vFocus.setLayoutParams(paramsFoc);
        // The inflated tree is added only after vFocus is sized.
        addView(rootView);
    }

    /**
     * Needs movieRespose set, because getHd is read first. It also relies on sfUtils, which is
     * created during construction.
     */
    public void loadData() {
        if (movieRespose.getHd() == 0) {
            ivQuantity.setVisibility(GONE);
        }else {
            ivQuantity.setVisibility(VISIBLE);
        }

        // The stars are hidden when ratings are globally disabled, or the movie, its rating or a
        // positive score is missing.
        if (RatingManager.isDisiable || movieRespose == null || movieRespose.getRating() == null || movieRespose.getRating().getFimplus() <= 0) {
            rbRating.setVisibility(GONE);
        } else {
            rbRating.setVisibility(VISIBLE);
            if (movieRespose.getRating() != null) {
                // The score is halved and rounded to whole stars: 7 gives 3.5, which Math.round
                // turns into 4.
                double rating = movieRespose.getRating().getFimplus() / 2.0;
                rbRating.setRating(Math.round(rating));
            }
        }

        tvOtherDes.setText(StringUtilsMain.getStringDesMovie(movieRespose, sfUtils.getLanguage()));

        // Language "vi" shows the getKnownAs name in the header, and any other language shows
        // getTitle.
        if (sfUtils.getLanguage().equals("vi")) {
            hvLayout.setTvTitle(movieRespose.getKnownAs());
        } else {
            hvLayout.setTvTitle(movieRespose.getTitle());

        }

        // On key down the back button swallows all four D-pad directions so focus cannot drift.
        // Down alone moves focus into the season list at the current season.
        hvLayout.getIvBack().setOnKeyListener(
                new OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (i) {
                                case KeyEvent.KEYCODE_DPAD_UP:
                                    return true;

                                case KeyEvent.KEYCODE_DPAD_DOWN:
                                    OnDpadLeftEpisode(mCurrentSeason);
                                    return true;

                                case KeyEvent.KEYCODE_DPAD_LEFT:
                                    return true;

                                case KeyEvent.KEYCODE_DPAD_RIGHT:
                                    return true;
                            }
                        }
                        // Key-up events and other keys are not consumed.
                        return false;
                    }
                }
        );

        // Banner image cached as source data on disk and cross-faded in.
        Glide.with(mContext).load(movieRespose.getBannerAppletv())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(ivDes);
        // Seasons load asynchronously last. Episodes only load later, when a season is clicked.
        getSeason();
    }

    /**
     * Called from the constructor. It creates sfUtils, wires both lists to their adapters, and
     * computes the margins the constructor then relies on.
     */
    private void initView(View rootView) {
        sfUtils = new SFUtils(mContext);
        hvLayout = rootView.findViewById(R.id.hv_layout);
        ivDes = rootView.findViewById(R.id.iv_des);
        viewBg = rootView.findViewById(R.id.view_bg);
        rbRating = rootView.findViewById(R.id.rb_rating);
        ivQuantity = rootView.findViewById(R.id.iv_quantity);
        tvOtherDes = rootView.findViewById(R.id.tv_other_des);
        llOther = rootView.findViewById(R.id.ll_other);
        rvSeason = rootView.findViewById(R.id.rv_season);
        rvEpisode = rootView.findViewById(R.id.rv_episode);
        layoutManager = new SnappyLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSnapType(SnapType.CENTER);
        layoutManager.setSeekDuration(200);
        rvEpisode.setLayoutManager(layoutManager);
        // Adapter changes do not resize the episode list itself.
        rvEpisode.setHasFixedSize(true);
        rvSeason.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        rvSeason.addItemDecoration(new MarginDecoration(mContext));
        // margin is 2.3% of screen height and marginedge is 12%, about 24 and 129 px on a 1080 px
        // screen. Both feed the episode decoration and the vTeamp heights.
        margin = ScreenUtils.getHScreenPercent(mContext, 2.3);
        marginedge = ScreenUtils.getHScreenPercent(mContext, 12.0);
        rvEpisode.addItemDecoration(new PaddingItemEdgeDecorationCustom1(mContext, margin, 1, marginedge));
        // Adapters are built over mList and mListEpisodeBeen. Later code changes these lists and
        // then calls notifyDataSetChanged.
        mSeasonAdapter = new SeasonAdapter(mList, this, mContext, isKids);
        mEpisodeAdapter = new EpisodeAdapter(mListEpisodeBeen, this, mContext, isKids);
        rvSeason.setAdapter(mSeasonAdapter);
        rvEpisode.setAdapter(mEpisodeAdapter);
        vFocus = rootView.findViewById(R.id.v_focus);
        vTeamp = rootView.findViewById(R.id.v_teamp);

    }

    /**
     * The bean is stored before the fetch because getSeasonById captures mCurrentSeasonBean to
     * name the episodes. Page 0 is always requested.
     */
    @Override
    public void OnItemClick(SeasonBean seasonBean, int pos) {
        mCurrentSeason = pos;
        mCurrentSeasonBean = seasonBean;
        getSeasonById(seasonBean.getId(), 0);
    }

    /**
     * Moves focus from the season list up to the header back button, keeping the season highlight
     * through updatePost.
     */
    @Override
    public void OnFocusBack(SeasonBean seasonBean, int pos) {
        mCurrentSeason = pos;
        rvSeason.clearFocus();
        mSeasonAdapter.updatePost(mCurrentSeason);
        hvLayout.getIvBack().requestLayout();
        hvLayout.getIvBack().requestFocus();
    }

    /**
     * Picks the episode row to focus from listHashPosition. A non-zero position focuses child 0
     * for the first season, else child 1, and zero focuses child 0. getChildAt counts laid-out
     * children, not adapter positions. An id missing from the map makes unboxing throw, which is
     * caught, and vFocus is shown anyway.
     */
    @Override
    public void OnDpadRight(SeasonBean seasonBean, int pos) {
        rvSeason.clearFocus();
        mSeasonAdapter.updatePost(mCurrentSeason);
        try {
            int position = listHashPosition.get(seasonBean.getId());
            if (position != 0) {
                if (seasonBean.getId().equals(mList.get(0).getId())) {
                    View mView = rvEpisode.getChildAt(0);
                    mView.requestFocus();
                } else {
                    View mView = rvEpisode.getChildAt(1);
                    mView.requestFocus();
                }
            } else {
                View mView = rvEpisode.getChildAt(position);
                mView.requestFocus();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        vFocus.setVisibility(VISIBLE);
    }

    /**
     * Episode clicks are only forwarded when a callback was supplied.
     */
    @Override
    public void OnItemClick(EpisodeBean episodeBean, int pos) {
        if (mCallBack != null) {
            mCallBack.OnItemClick(episodeBean, pos);
        }
    }

    /**
     * Target adapter position set by scrollToPost and read by its two delayed runnables.
     */
    int postsiton = 0;

    /**
     * Scrolls to the row, then sets the vTeamp height by position. Row 0 gets margin+marginedge,
     * row 1 gets hItem+3*margin+marginedge, and later rows get (screen-hItem)/2. On 1080 px with
     * 225, 24 and 129 these are 153, 426 and 427. Moves between rows 0 and 1, or into row 1 from a
     * later row, are animated. All exceptions are swallowed.
     */
    @Override
    public void OnItemSelect(EpisodeBean episodeBean, int pos) {
        try {
            rvEpisode.smoothScrollToPosition(pos);
            if (pos == 0) {

                // Coming from row 1, shrink from row 1's height down to row 0's.
                if (mCurrentEpisode == 1) {
                    int hItemNew = margin + marginedge;
                    ValueAnimator vaC = ValueAnimator.ofInt(hItem + margin * 3 + marginedge, hItemNew);
                    vaC.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            LinearLayout.LayoutParams paramsFocCh = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) animation.getAnimatedValue());
                            vTeamp.setLayoutParams(paramsFocCh);
                        }
                    });
                    vaC.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (mEpisodeAdapter != null) {
                                mEpisodeAdapter.setProggress(false);
                            }
                        }
                    });
                    // The adapter's progress flag is set while the animation runs and cleared in
                    // onAnimationEnd.
                    if (mEpisodeAdapter != null) {
                        mEpisodeAdapter.setProggress(true);
                    }
                    vaC.start();
                } else {
                    // Arriving at row 0 from any row but 1 sets the height at once.
                    int hItemNew = margin + marginedge;
                    LinearLayout.LayoutParams paramsFoc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hItemNew);
                    vTeamp.setLayoutParams(paramsFoc);
                }

            } else if (pos == 1) {
                int hItemNew = hItem + margin * 3 + marginedge;

                if (mCurrentEpisode == 0) {

                    // From row 0, grow from row 0's height to row 1's.
                    ValueAnimator vaC = ValueAnimator.ofInt(margin + marginedge, hItemNew);
                    vaC.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {

                            LinearLayout.LayoutParams paramsFocCh = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) animation.getAnimatedValue());
                            vTeamp.setLayoutParams(paramsFocCh);
                        }
                    });
                    vaC.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (mEpisodeAdapter != null) {
                                mEpisodeAdapter.setProggress(false);
                            }
                        }
                    });
                    if (mEpisodeAdapter != null) {
                        mEpisodeAdapter.setProggress(true);
                    }
                    vaC.start();
                } else {
                    // From row 1 itself or any later row, animate from the later-row height to row
                    // 1's.
                    int hvFocus = (mHeightScreen - hItem) / 2;
                    ValueAnimator vaC = ValueAnimator.ofInt(hvFocus, hItemNew);
                    vaC.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {

                            LinearLayout.LayoutParams paramsFocCh = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) animation.getAnimatedValue());
                            vTeamp.setLayoutParams(paramsFocCh);
                        }
                    });
                    vaC.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (mEpisodeAdapter != null) {
                                mEpisodeAdapter.setProggress(false);
                            }
                        }
                    });
                    if (mEpisodeAdapter != null) {
                        mEpisodeAdapter.setProggress(true);
                    }
                    vaC.start();
                }

            } else {
                // Rows from 2 on share one height, applied at once.
                int hvFocus = (mHeightScreen - hItem) / 2;
                LinearLayout.LayoutParams paramsFoc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hvFocus);
                vTeamp.setLayoutParams(paramsFoc);
            }


            // Treats the episode's order, copied from the episode response's season order, as
            // one-based: order 2 highlights season index 1.
            mCurrentSeason = episodeBean.getOrder() - 1;
            mSeasonAdapter.updatePost(mCurrentSeason);
            // Updated last so the branches above compare against the previously selected row.
            mCurrentEpisode = pos;
        } catch (Exception ignore) {
        }
    }

    /**
     * Moves focus from the episode list or the back button into the season list at mCurrentSeason.
     * A child that cannot be found throws, which is caught, and the season list keeps no focus.
     */
    @Override
    public void OnDpadLeftEpisode(int pos) {
        if (mCurrentSeason == -1) {
            mCurrentSeason = 0;
        }
        rvEpisode.clearFocus();
        mSeasonAdapter.updatePosFocus(mCurrentSeason);
        rvSeason.requestLayout();
        try {
            View mView = rvSeason.getChildAt(mCurrentSeason);
            mView.requestFocus();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        // The episode focus frame is shown only while the episode list holds focus.
        vFocus.setVisibility(GONE);
    }

    /**
     * Lets the host show or hide the episode focus frame.
     */
    public void setViewFocus(boolean status) {
        if (vFocus != null) {
            if (status) {
                vFocus.setVisibility(VISIBLE);
            } else {
                vFocus.setVisibility(GONE);
            }
        }
    }

    /**
     * Each key press replaces any pending move, so only the last press in a 200 ms burst moves
     * focus.
     */
    @Override
    public void OnKeyUp(int position) {
        progress(searchDelayer, new DataSend(KeyEvent.KEYCODE_DPAD_UP, position));
    }

    @Override
    public void OnKeyDown(int position) {
        progress(searchDelayer, new DataSend(KeyEvent.KEYCODE_DPAD_DOWN, position));
    }

    /**
     * Key code and adapter position of a debounced move, carried in Message.obj.
     */
    private class DataSend {
        int mKey;
        int mPos;

        public DataSend(int key, int pos) {
            this.mKey = key;
            this.mPos = pos;
        }

        public int getmKey() {
            return mKey;
        }

        public int getmPos() {
            return mPos;
        }
    }

    /**
     * Message code for the debounced key moves.
     */
    private static final int FADE_OUT = 1;
    public String TAG = SeasonLayout.class.getSimpleName();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this layout.
     */
    private Handler mHandler = new MessageHandler();

    private class MessageHandler extends Handler {

        /**
         * Down scrolls to pos+1 and up to pos-1, stopping at 0, then focuses that row's image.
         * findViewHolderForAdapterPosition returns null for a row not laid out yet. The exception
         * this causes is swallowed, so only the scroll happens.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    DataSend dataSend = (DataSend) msg.obj;
                    try {
                        if (dataSend.getmKey() == KeyEvent.KEYCODE_DPAD_DOWN) {
                            int a = dataSend.getmPos() + 1;
                            rvEpisode.smoothScrollToPosition(a);
                            EpisodeHolder viewHolder = (EpisodeHolder) rvEpisode.findViewHolderForAdapterPosition(a);
                            viewHolder.getRlImage().requestFocus();
                        } else if (dataSend.getmKey() == KeyEvent.KEYCODE_DPAD_UP) {
                            int a = dataSend.getmPos() - 1;
                            if (a >= 0) {
                                rvEpisode.smoothScrollToPosition(a);
                                EpisodeHolder viewHolder = (EpisodeHolder) rvEpisode.findViewHolderForAdapterPosition(a);
                                viewHolder.getRlImage().requestFocus();
                            }
                        }
                    } catch (Exception ignore) {
                    }
                    break;
            }
        }
    }

    /**
     * Fetches all seasons of the movie. On success it appends them to mList, seeds the episode
     * cache, focuses the season list and computes episode positions. On an unsuccessful response
     * or a failure it only reports to the app tracker.
     */
    private void getSeason() {
        Call<SeasonResponse> call = ServiceUtils.createCmService(mContext).getSeasonById(movieRespose.getId());
        call.enqueue(new Callback<SeasonResponse>() {
            @Override
            public void onResponse(Call<SeasonResponse> call, Response<SeasonResponse> response) {
                if (response.isSuccessful()) {
                    List<SeasonBean> list = new ArrayList<>();
                    for (int i = 0; i < response.body().getSeason().size(); i++) {
                        SeasonBean seasonBean = response.body().getSeason().get(i);
                        // order equals the index so scroolTo can sum the episode counts of earlier
                        // seasons.
                        seasonBean.setOrder(i);
                        list.add(seasonBean);
                    }
                    // Each call appends, so calling loadData twice duplicates the seasons.
                    mList.addAll(list);
                    if (mList != null && mList.size() > 0) {
                        mCurrentSeasonBean = mList.get(0);
                        mSeasonAdapter.notifyDataSetChanged();
                        for (int i = 0; i < mList.size(); i++) {
                            // Seeding empty lists makes the size check in getSeasonById choose a
                            // network fetch.
                            listHashMap.put(mList.get(i).getId(), new ArrayList<>());
                        }
                        rvSeason.requestLayout();
                        rvSeason.requestFocus();
                        scroolTo();
                    }
                } else {
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<SeasonResponse> call, Throwable t) {
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    /**
     * Shows a season's episodes, either from the cache or by requesting page with up to 100 items.
     * In both cases it scrolls to one past the adapter position of the season's first episode.
     */
    private void getSeasonById(String id, int page) {
        // A season cached with no episodes counts as not loaded and is requested again.
        if (listHashMap.containsKey(id) && listHashMap.get(id).size() > 0) {
            if (!listHashMapAdd.containsKey(id)) {
                mListEpisodeBeen.addAll(listHashMap.get(id));
                mEpisodeAdapter.setSeasonBean(mCurrentSeasonBean);
                mEpisodeAdapter.notifyDataSetChanged();
            }
            try {
                if (mEpisodeAdapter != null) {
                    List<EpisodeBean> list = listHashMap.get(id);
                    int pos = mEpisodeAdapter.getCurrentEpisode(list.get(0).getId());
                    int a = pos + 1;
                    rvEpisode.smoothScrollToPosition(a);
                }
            } catch (Exception ignore) {
            }
        } else {
            // Captured at request time, so episode names use the season that was clicked even if
            // another is clicked before the response arrives.
            final SeasonBean requestSeasonBean = mCurrentSeasonBean;
            Call<EpisodeResponse> call = ServiceUtils.createCmService(mContext).getEpisodeById(id, String.valueOf(page), "100");
            call.enqueue(new Callback<EpisodeResponse>() {
                @Override
                public void onResponse(Call<EpisodeResponse> call, Response<EpisodeResponse> response) {
                    if (response.isSuccessful()) {
                        List<EpisodeBean> episodeBeen = new ArrayList<>();
                        for (int i = 0; i < response.body().getEpisode().size(); i++) {
                            EpisodeBean bean = response.body().getEpisode().get(i);
                            String name = "";
                            // With getMovieDefaut true, names are season title plus episode title;
                            // otherwise both known-as names. For example, "Season 1" and "Pilot"
                            // give "Season 1 - Pilot".
                            if (sfUtils.getMovieDefaut()) {
                                if (requestSeasonBean != null) {
                                    name = requestSeasonBean.getTitle() + " - " + bean.getTitle();
                                } else {
                                    name = bean.getTitle();
                                }
                            } else {
                                if (requestSeasonBean != null) {
                                    name = requestSeasonBean.getKnownAs() + " - " + bean.getKnownAs();
                                } else {
                                    name = bean.getKnownAs();
                                }
                            }
                            // Every episode keeps the response's season order, which OnItemSelect
                            // turns into a season index.
                            bean.setOrder(response.body().getSeason().getOrder());
                            bean.setTitle(name);
                            episodeBeen.add(bean);
                        }
                        // The fetched list replaces the seeded empty list in the cache.
                        listHashMap.put(id, episodeBeen);
                        for (int i = 0; i < listHashMap.size(); i++) {
                            // Episodes are appended to the shared list only the first time this id
                            // loads, and the id is then marked in listHashMapAdd.
                            if (!listHashMapAdd.containsKey(id)) {
                                mListEpisodeBeen.addAll(listHashMap.get(id));
                                listHashMapAdd.put(id, true);
                            }
                        }
                        // Receives mCurrentSeasonBean as it is when the response arrives, not the
                        // captured one.
                        mEpisodeAdapter.setSeasonBean(mCurrentSeasonBean);
                        mEpisodeAdapter.notifyDataSetChanged();
                        try {
                            // Only acts when auto-scroll was armed. It jumps to the movie's
                            // current episode after 300 ms.
                            scrollToPost(300);
                            if (mEpisodeAdapter != null) {
                                List<EpisodeBean> list = listHashMap.get(id);
                                int pos = mEpisodeAdapter.getCurrentEpisode(list.get(0).getId());
                                int a = pos + 1;
                                rvEpisode.smoothScrollToPosition(a);
                            }
                        } catch (Exception ignore) {
                        }
                    } else {
                        UIApplication.getAppTracker().trackResponseError(response, call);
                    }
                }

                @Override
                public void onFailure(Call<EpisodeResponse> call, Throwable t) {
                    UIApplication.getAppTracker().trackException(t, call);
                }
            });
        }
    }

    /**
     * For seasons with 10, 8 and 12 episodes, it maps them to 0, 10+1=11 and 10+8+1=19. It relies
     * on order matching the mList index and on getTotalEpisode of the earlier seasons.
     */
    private void scroolTo() {
        // first episode position of each season in the episode list
        for (int i = 0; i < mList.size(); i++) {
            SeasonBean bean = mList.get(i);
            if (bean.getOrder() == 0) {
                listHashPosition.put(bean.getId(), 0);
            } else {
                int pos = 0;
                for (int j = 0; j < bean.getOrder(); j++) {
                    pos = pos + mList.get(j).getTotalEpisode();
                }
                listHashPosition.put(bean.getId(), pos + 1);
            }
        }


    }

    /**
     * A zero delay sends nothing. Otherwise any queued key move is removed before this one is
     * queued.
     */
    public void progress(int delay, DataSend obj) {
        Message msg = mHandler.obtainMessage(FADE_OUT);
        msg.obj = obj;
        if (delay != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, delay);
        }
    }

    public HeaderView getHvLayout() {
        return hvLayout;
    }

    public void setHvLayout(HeaderView hvLayout) {
        this.hvLayout = hvLayout;
    }

    /**
     * Arms the one-shot jump to the movie's current episode on the next episode load.
     */
    public void setAutoScrooll(boolean scrooll) {
        isAutoScrooll = scrooll;
    }

    /**
     * The target is the episodeInfo episode, else the latest episode, else 0, and any exception
     * also gives 0. The jump runs after delay but the focus request always runs at 400 ms, so with
     * 300 it comes 100 ms after the jump. A null holder throws, which is caught.
     */
    public void scrollToPost(int delay) {
        try {
            if (mEpisodeAdapter != null && isAutoScrooll) {
                try{
                    if (movieRespose!=null&&movieRespose.getEpisodeInfo()!=null){
                        postsiton = mEpisodeAdapter.getCurrentEpisode(movieRespose.getEpisodeInfo().getEpisode().getId());
                    }else if (movieRespose!=null&&movieRespose.getLatestEpisode()!=null){
                        postsiton = mEpisodeAdapter.getCurrentEpisode(movieRespose.getLatestEpisode().getIdX());
                    }else {
                        postsiton = 0;
                    }
                }catch (Exception e){
                    postsiton = 0;
                }
                // Cleared before the posts so later loads do not scroll again.
                isAutoScrooll = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            rvEpisode.scrollToPosition(postsiton);
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                    }
                }, delay);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            RecyclerView.ViewHolder viewHolder = rvEpisode.findViewHolderForAdapterPosition(postsiton);
                            viewHolder.itemView.requestFocus();
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                    }
                }, 400);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * loadData and scrollToPost read this. getHd is called at the start of loadData, so set it
     * before that call.
     */
    public void setMovieRespose(MovieRespose movieRespose) {
        this.movieRespose = movieRespose;
    }
}
