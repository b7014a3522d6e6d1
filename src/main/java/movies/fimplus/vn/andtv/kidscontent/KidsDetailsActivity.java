/*
 * Shows the details screen for a kids title whose id arrives in the launching intent under "data",
 * and drives playback, watch-later toggling and navigation from it. onCreate sizes the buttons and
 * binds the views, then every onResume fetches the title through getDetailsMovie, whose success
 * path calls initData to fill the text, banner, rating and related-clips fragment; initData in
 * turn rebuilds the action row in buildLayoutButton. The movieRespose field is the shared state:
 * each fetch replaces it, as do the first-episode lookups in the play methods, and every click
 * handler reads it when clicked. Play and watch-later actions require login first and replay
 * themselves after a successful login. The loading dialog is shown before requests and dismissed
 * from their callbacks.
 */
package movies.fimplus.vn.andtv.kidscontent;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.activity.SeasonActivity;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.fragment.TrailerRelatedFragment;
import movies.fimplus.vn.andtv.fragment.login.LoginRegisterFragment;
import movies.fimplus.vn.andtv.manager.MovieManager;
import movies.fimplus.vn.andtv.model.GetFirstSeasonResponse;
import movies.fimplus.vn.andtv.model.PlaylistResponse;
import movies.fimplus.vn.andtv.model.movie.MovieRespose;
import movies.fimplus.vn.andtv.model.movie.RelatedClip;
import movies.fimplus.vn.andtv.rating.RatingManager;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.ScreenUtils;
import movies.fimplus.vn.andtv.utils.StringUtilsMain;
import movies.fimplus.vn.andtv.utils.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Extends the framework Activity, so fragments and the login dialog go through
 * android.app.FragmentManager obtained with getFragmentManager().
 */
public class KidsDetailsActivity extends Activity {

    /**
     * Container whose id, R.id.fl_mail, is the target of replaceBackgroundFragment, where the
     * related-clips fragment is placed.
     */
    protected FrameLayout flMail;
    protected TextView tvOtherDes;
    /**
     * Set to VISIBLE by initData, so the details block shows once a fetch has succeeded.
     */
    protected PercentRelativeLayout rlDetails;
    protected TextView tvOtherInfo;
    protected TextView tvOtherInfo1;
    protected ImageView ivDes;
    protected View viewBg;
    protected TextView tvDescription;
    protected LinearLayout llButton;
    /**
     * Shows either the 4K or the HD icon, and is hidden by initData when the title reports getHd()
     * == 0.
     */
    protected ImageView ivQuantity;
    protected PercentRelativeLayout llOther;
    private TextView btnViewMore;
    protected HeaderView hvLayout;
    protected RatingBar rbRating;

    /**
     * Number of description lines kept before the post-layout runnable in initData cuts the text
     * and appends an ellipsis; index MAX_LINES - 1 is the last line kept.
     */
    private int MAX_LINES = 3;

    /**
     * Full-screen loading dialog shown in onCreate and before playback, and dismissed from the
     * network and MovieManager callbacks.
     */
    private Dialog loadding;
    /**
     * Holds this activity so anonymous listeners and callbacks can pass it as a Context without
     * qualifying this.
     */
    private Activity mActivity;
    /**
     * Current title data. It is null until the first getDetailsMovie response and is replaced by
     * every later response and by the first-episode lookup in the play methods.
     */
    private MovieRespose movieRespose;
    private KidsTrailerRelatedFragment mTrailerRelatedFragment;
    private LoginRegisterFragment loginRegisterFragment;
    /**
     * Resume flag of the last play request, kept in a field so the login success callback can
     * replay playeMovie or playeMovieTvod with the same value.
     */
    private boolean mResume;

    /**
     * Title id string read from the intent extra "data" in onCreate, and used as the key of every
     * getMovieById request in getDetailsMovie.
     */
    private String mItemsEntity;

    private SFUtils sfUtils;

    /**
     * Button width and height and the gap between buttons, in pixels derived from screen
     * percentages in onCreate.
     */
    private int mWidthButton, mHeightButton, mMargin;
    /**
     * mParamsButton has no margin and is used for the leading button; mParamsButton_1 adds a left
     * margin of mMargin and is used for the buttons that follow it.
     */
    private LinearLayout.LayoutParams mParamsButton, mParamsButton_1;
    /**
     * Kept so onDestroy can cancel the details request if it has been executed.
     */
    private Call<MovieRespose> mMovieResposeCall;
    /**
     * Holds the latest watch-later request, overwritten on each toggle, and cancelled in onDestroy
     * if executed.
     */
    private Call<String> mAddFavCall;
    /**
     * Created per play request in the non-episode branches; onDestroy calls deleteCallApi on it if
     * one exists.
     */
    private MovieManager movieManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_kids_details);
        sfUtils = new SFUtils(this);
        // The dialog is shown before any data exists and is dismissed by the callbacks of the
        // getDetailsMovie request that onResume starts.
        loadding = DialogUtils.loaddingFull(this);
        loadding.show();
        // Only the "data" string is read; it holds the id later passed to getMovieById.
        Bundle bundle = getIntent().getExtras();
        mItemsEntity = bundle.getString("data");
        mActivity = this;

        // Sizes are screen percentages: 14.1% of the width, 6.5% of the height and a 1.2% gap. The
        // inner sizes in buildLayoutButton are fractions of these.
        mWidthButton = ScreenUtils.getWScreenPercent(mActivity, 14.1);
        mHeightButton = ScreenUtils.getHScreenPercent(mActivity, 6.5);
        mMargin = ScreenUtils.getWScreenPercent(mActivity, 1.2);

        mParamsButton = new LinearLayout.LayoutParams(mWidthButton, mHeightButton);
        mParamsButton.gravity = Gravity.TOP;

        // The second parameter set differs only by its left margin, so buttons after the first are
        // spaced by mMargin.
        mParamsButton_1 = new LinearLayout.LayoutParams(mWidthButton, mHeightButton);
        mParamsButton_1.leftMargin = mMargin;
        mParamsButton_1.gravity = Gravity.TOP;

        // Views must be bound here, before onResume starts the first request, because the response
        // callback writes into them.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is refetched on every resume, so returning from the player or another screen
        // refreshes progress, favorite state and purchase state before the buttons are rebuilt.
        getDetailsMovie(false);
        // A non-blank movie id stored under KEY_RATING_MOVIE is cleared before checkDetailsRating
        // runs, so the check happens once per stored id rather than on every resume.
        String movieId = sfUtils.getString(SFUtils.KEY_RATING_MOVIE);
        if (movieId != null && !movieId.trim().isEmpty()) {
            sfUtils.putString(SFUtils.KEY_RATING_MOVIE, "");
            RatingManager ratingManager = new RatingManager(mActivity);
            ratingManager.checkDetailsRating(movieId);
        }
    }

    /**
     * Fills every view from the response and rebuilds the buttons. With isPlay true the
     * related-clips fragment is left in place, which is the case when the reload comes from a play
     * callback.
     */
    private void initData(MovieRespose movieRespose, boolean isPlay) {
        rlDetails.setVisibility(View.VISIBLE);
        // The 4K icon is chosen when getMode4k() is 1 and the HD icon otherwise; the same choice
        // is repeated further down together with the visibility check.
        if (movieRespose.getMode4k() == 1) {
            ivQuantity.setImageResource(R.drawable.ic_4k);
        } else {
            ivQuantity.setImageResource(R.drawable.hd);
        }

        // With the KEY_MOVIE_NAME flag unset the header shows getKnownAs(), otherwise getTitle().
        if (!sfUtils.getBoolean(SFUtils.KEY_MOVIE_NAME)) {
            hvLayout.setTvTitle(movieRespose.getKnownAs());
        } else {
            hvLayout.setTvTitle(movieRespose.getTitle());
        }

        // The header back callback is set again here, with the same behaviour as in initView,
        // delegating to onBackPressed.
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                onBackPressed();
            }
        });

        tvDescription.setText(movieRespose.getDescriptionShort());
        // DiskCacheStrategy.DATA keeps the downloaded source bytes in Glide's disk cache, and the
        // cross-fade animates the banner in when it loads.
        Glide.with(this)
                .load(movieRespose.getBannerAppletv())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(ivDes);
        String flag = sfUtils.getLanguage();
        // The descriptive line is built by StringUtilsMain from the title and the language
        // returned by sfUtils.getLanguage().
        tvOtherDes.setText(StringUtilsMain.getStringDesMovie(movieRespose, flag));
        /*topcast*/
        if (movieRespose.getTopCast() != null && movieRespose.getTopCast().size() > 0) {
            // Builds "<actor label> : A, B, C", with a comma only between names; for two names A
            // and B the loop appends A, ", ", B. An empty or null cast list leaves the view's text
            // as it was.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getString(R.string.str_actor));
            stringBuilder.append(" : ");
            for (int i = 0; i < movieRespose.getTopCast().size(); i++) {
                stringBuilder.append(movieRespose.getTopCast().get(i).getName());
                if (i < movieRespose.getTopCast().size() - 1)
                    stringBuilder.append(", ");
            }
            tvOtherInfo.setText(stringBuilder.toString());
        }
        /*Director*/
        if (movieRespose.getDirector() != null && movieRespose.getDirector().size() > 0) {
            // Same join as the cast line, for directors, written into tvOtherInfo1.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getString(R.string.str_director));
            stringBuilder.append(" : ");
            for (int i = 0; i < movieRespose.getDirector().size(); i++) {
                stringBuilder.append(movieRespose.getDirector().get(i).getName());
                if (i < movieRespose.getDirector().size() - 1)
                    stringBuilder.append(", ");
            }
            tvOtherInfo1.setText(stringBuilder.toString());
        }
        // Posted, even with a zero delay, so it runs after the current message and the TextView
        // has a Layout to read line ends from; a null layout or a too-short line throws and is
        // caught.
        tvDescription.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // getLineEnd(2) is the character offset just past the third line. If the whole
                    // text already fits, the text is left alone.
                    int lineEnd = tvDescription.getLayout().getLineEnd(MAX_LINES - 1);
                    if (lineEnd >= tvDescription.getText().length()) return;
                    // Cuts 12 characters before that offset to make room for the ellipsis. For
                    // example, a line end of 150 keeps characters 0 to 137 and appends "..." plus
                    // padding spaces. A line end under 12 gives a negative index, which is thrown
                    // and caught below.
                    CharSequence charSequence = tvDescription.getText().subSequence(0, lineEnd - 12);
                    charSequence = charSequence + "...          ";
                    tvDescription.setText(charSequence);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0);

        // Trailers come first, then behind-the-scene clips, each part skipped when null; the same
        // combined list is passed twice to the fragment factory.
        List<RelatedClip> lstClip = new ArrayList<>();

        if (movieRespose != null
                && movieRespose.getExtendedMovie() != null) {
            if (movieRespose.getExtendedMovie().getTrailer() != null)
                lstClip.addAll(movieRespose.getExtendedMovie().getTrailer());
            if (movieRespose.getExtendedMovie().getBehindTheScene() != null)
                lstClip.addAll(movieRespose.getExtendedMovie().getBehindTheScene());
        }
        // Only a normal load replaces the related-clips fragment, and replaceBackgroundFragment
        // with false also clears the fragment back stack.
        if (!isPlay) {
            mTrailerRelatedFragment = KidsTrailerRelatedFragment.newInstance(mActivity, movieRespose.getRelated(),
                    lstClip, lstClip, movieRespose);
            replaceBackgroundFragment(mTrailerRelatedFragment, TrailerRelatedFragment.TAG, false);
        }


        // The quality badge is hidden when getHd() is 0; otherwise it shows the 4K or HD icon
        // chosen from getMode4k().
        if (movieRespose.getHd() == 0) {
            ivQuantity.setVisibility(View.GONE);
        } else {
            ivQuantity.setVisibility(View.VISIBLE);
        }
        if (movieRespose.getMode4k() == 1) {
            ivQuantity.setImageResource(R.drawable.ic_4k);
        } else {
            ivQuantity.setImageResource(R.drawable.hd);
        }
        // The stars are hidden when rating is globally disabled, the response or its rating is
        // null, or the score is zero or below. Otherwise the score is halved, so a score of 8
        // shows 4.0 stars.
        if (RatingManager.isDisiable || movieRespose == null || movieRespose.getRating() == null
                || movieRespose.getRating().getFimplus() <= 0) {
            rbRating.setVisibility(View.GONE);
        } else {
            rbRating.setVisibility(View.VISIBLE);
            if (movieRespose.getRating() != null)
                rbRating.setRating((float) movieRespose.getRating().getFimplus() / 2);
        }
        // Any exception thrown while building the buttons is swallowed here, leaving whatever
        // views were added before the throw.
        try {
            buildLayoutButton();
        } catch (Exception e) {
        }
    }

    /**
     * Binds every view by id once. The view-more and back listeners are set here so they exist
     * before the first response.
     */
    private void initView() {
        ivDes = findViewById(R.id.iv_des);
        viewBg = findViewById(R.id.view_bg);
        ivQuantity = findViewById(R.id.iv_quantity);
        tvOtherDes = findViewById(R.id.tv_other_des);
        llOther = findViewById(R.id.ll_other);
        tvDescription = findViewById(R.id.tv_description);
        tvOtherInfo = findViewById(R.id.tv_other_info);
        rlDetails = findViewById(R.id.rl_details);
        flMail = findViewById(R.id.fl_mail);
        llButton = findViewById(R.id.ll_button);
        tvOtherInfo1 = findViewById(R.id.tv_other_info_1);
        btnViewMore = findViewById(R.id.btn_view_more);
        // Adds the underline flag to the existing paint flags so the text keeps its other flags
        // and renders like a link.
        btnViewMore.setPaintFlags(btnViewMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Passes the current movieRespose object, as it is at click time, to the full-details
        // screen under "data".
        btnViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, KidsDetailsFullActivity.class);
                i.putExtra("data", movieRespose);
                startActivity(i);
            }
        });
        rbRating = findViewById(R.id.rb_rating);
        hvLayout = findViewById(R.id.hv_layout);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                onBackPressed();
            }
        });
    }

    /**
     * Rebuilds the action row from movieRespose. It adds one primary action chosen in a fixed
     * order (unpaid pay-per-view, resumable progress, pay-per-view with time left, plain watch),
     * then watch-later and, for shows, a season button. The primary action takes focus so the
     * D-pad starts there.
     */
    private void buildLayoutButton() {
        // Clearing first matters because initData runs after every reload, and without it each
        // resume would append another full set of buttons.
        llButton.removeAllViews();
        // Pay-per-view titles not yet subscribed get a single price button that goes through
        // playeMovieTvod instead of playeMovie.
        if (movieRespose.isPpv() && !movieRespose.isSubscribed()) {
            Button btnWatchFist = new Button(this, null, 0, R.style.button_main);
            // getPpvPrice() is converted to a Double and formatted by Utilities.priceToStringVND
            // as the button label.
            btnWatchFist.setText(Utilities.priceToStringVND(Double.valueOf(movieRespose.getPpvPrice())));
            btnWatchFist.setBackground(getResources().getDrawable(R.drawable.button_main));
            btnWatchFist.setTextColor(getResources().getColor(R.color.button_text));
            btnWatchFist.setGravity(Gravity.CENTER);
            btnWatchFist.setFocusable(true);
            btnWatchFist.setFocusableInTouchMode(true);
            android.view.View.OnClickListener buy = new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playeMovieTvod(false);
                }
            };
            btnWatchFist.setOnClickListener(buy);
            btnWatchFist.setLayoutParams(mParamsButton);
            llButton.addView(btnWatchFist);
            // Requesting focus on the primary button lets a remote's D-pad land on it when the
            // screen appears.
            btnWatchFist.requestFocus();
        } else {
            // Resume is offered only for a positive progress percent on non-show titles; shows
            // fall through to the other branches.
            if (movieRespose.getProgress() != null && movieRespose.getProgress().getPercent() > 0
                    && !movieRespose.getType().equals("Show")) {
                LinearLayout llContent = new LinearLayout(this);
                llContent.setOrientation(LinearLayout.VERTICAL);
                // The vertical container has the button width and a right margin of mMargin,
                // holding the continue button above a thin progress bar.
                LinearLayout.LayoutParams layoutParamsLl = new LinearLayout.LayoutParams(mWidthButton, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParamsLl.rightMargin = mMargin;
                llContent.setLayoutParams(layoutParamsLl);

                Button btnWatchNext = new Button(this, null, 0, R.style.button_main);
                btnWatchNext.setText(getString(R.string.btn_watch_next));
                btnWatchNext.setBackground(getResources().getDrawable(R.drawable.button_main));
                btnWatchNext.setTextColor(getResources().getColor(R.color.button_text));
                btnWatchNext.setGravity(Gravity.CENTER);
                btnWatchNext.setAllCaps(true);
                btnWatchNext.setFocusable(true);
                btnWatchNext.setFocusableInTouchMode(true);
                android.view.View.OnClickListener next = new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // true asks playeMovie to resume from the saved position; the
                        // watch-from-start button below passes false.
                        playeMovie(true);
                    }
                };
                btnWatchNext.setOnClickListener(next);
                // The bar is 0.7% of the screen height tall, with a top margin of 0.9% of the
                // screen height, below the continue button.
                int seekBarHeight = ScreenUtils.getHScreenPercent(this, 0.7);
                int margin_top = ScreenUtils.getHScreenPercent(this, 0.9);
                LinearLayout.LayoutParams layoutParamsSeekBar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, seekBarHeight);
                ProgressBar seekBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
                seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.recent_seek_bar));
                layoutParamsSeekBar.topMargin = margin_top;
                seekBar.setLayoutParams(layoutParamsSeekBar);
                btnWatchNext.setLayoutParams(mParamsButton);

                seekBar.setMax(100);
                // The max is 100, so the percent maps straight onto the bar; the fraction is
                // truncated by the int cast, so 42.9 shows as 42.
                seekBar.setProgress((int) movieRespose.getProgress().getPercent());
                llContent.addView(btnWatchNext);
                llContent.addView(seekBar);
                llButton.addView(llContent);

                Button btnWatchFist = new Button(this, null, 0, R.style.button_main);
                btnWatchFist.setText(getString(R.string.btn_watch_fist));
                btnWatchFist.setBackground(getResources().getDrawable(R.drawable.button_main));
                btnWatchFist.setTextColor(getResources().getColor(R.color.button_text));
                btnWatchFist.setGravity(Gravity.CENTER);
                btnWatchFist.setFocusable(true);
                btnWatchFist.setAllCaps(true);
                btnWatchFist.setFocusableInTouchMode(true);
                android.view.View.OnClickListener fist = new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playeMovie(false);
                    }
                };
                btnWatchFist.setOnClickListener(fist);
                btnWatchFist.setLayoutParams(mParamsButton);
                llButton.addView(btnWatchFist);
                // Focus goes to the continue button rather than the last one added, making resume
                // the default action.
                btnWatchNext.requestFocus();
            } else {
                // Pay-per-view titles with time left on the rental get a composite button: a label
                // on top and the remaining time in small text below.
                if (movieRespose.isPpv() && movieRespose.getTimeLeft() > 0) {
                    LinearLayout lnWatchAgain = new LinearLayout(this);
                    lnWatchAgain.setBackground(getResources().getDrawable(R.drawable.button_main));
                    lnWatchAgain.setClickable(true);
                    lnWatchAgain.setFocusable(true);
                    lnWatchAgain.setFocusableInTouchMode(true);
                    lnWatchAgain.setOrientation(LinearLayout.VERTICAL);
                    lnWatchAgain.setLayoutParams(mParamsButton);

                    TextView tvRegister = new TextView(this);
                    tvRegister.setText(getString(R.string.btn_watch));
                    tvRegister.setGravity(Gravity.CENTER);
                    tvRegister.setTextColor(getResources().getColor(R.color.button_text));
                    // Inner sizes are fractions of the button. With mWidthButton 270 and
                    // mHeightButton 70, the label is 159 by 32 pixels and the time line is 223 by
                    // 21 pixels.
                    int width = (int) ((mWidthButton * 58.9) / 100);
                    int height = (int) ((mHeightButton * 47.1) / 100);
                    LinearLayout.LayoutParams layoutParamsTvReg = new LinearLayout.LayoutParams(width, height);
                    layoutParamsTvReg.gravity = Gravity.CENTER_HORIZONTAL;
                    tvRegister.setLayoutParams(layoutParamsTvReg);

                    TextView tvWatch = new TextView(this);
                    tvWatch.setGravity(Gravity.CENTER);
                    tvWatch.setTextColor(getResources().getColor(R.color.button_text));
                    // The remaining-time line uses a fixed 8sp text size so it fits in 30% of the
                    // button height.
                    tvWatch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                    int widthTvWatch = (int) ((mWidthButton * 82.8) / 100);
                    int heightTvWatch = (mHeightButton * 30) / 100;
                    LinearLayout.LayoutParams layoutParamsTvWatch = new LinearLayout.LayoutParams(widthTvWatch, heightTvWatch);
                    layoutParamsTvWatch.gravity = Gravity.CENTER_HORIZONTAL;
                    tvWatch.setLayoutParams(layoutParamsTvWatch);
                    String text;
                    // The time left is divided by 1000 and then by 60, giving minutes when it is a
                    // millisecond count.
                    double minue = movieRespose.getTimeLeft() / 1000 / 60;
                    text = String.format(mActivity.getString(R.string.str_time_left), String.valueOf(minue));
                    // Under 60 minutes the minute value is shown as printed by
                    // String.valueOf(double), for example "45.0". From 60 up to 1439 it shows
                    // hours rounded by Math.round, so 150 minutes gives "3". At 1440 or more it
                    // shows days, so 2880 minutes gives "2".
                    if (minue < 60) {
                        text = String.format(mActivity.getString(R.string.str_time_left), String.valueOf(minue));
                    } else if (minue >= 60 && minue < 1440) {
                        text = String.format(mActivity.getString(R.string.str_time_left_house), String.valueOf(Math.round(minue / 60)));
                    } else if (minue >= 1440) {
                        text = String.format(mActivity.getString(R.string.str_time_left_day), String.valueOf(Math.round(minue / 1440)));
                    }
                    tvWatch.setText(text);

                    lnWatchAgain.addView(tvRegister);
                    lnWatchAgain.addView(tvWatch);

                    android.view.View.OnClickListener ppv = new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playeMovie(false);
                        }
                    };

                    lnWatchAgain.setOnClickListener(ppv);
                    llButton.addView(lnWatchAgain);
                    lnWatchAgain.requestFocus();

                } else {
                    Button btnWatchFist = new Button(this, null, 0, R.style.button_main);
                    btnWatchFist.setText(getString(R.string.btn_watch));
                    btnWatchFist.setBackground(getResources().getDrawable(R.drawable.button_main));
                    btnWatchFist.setTextColor(getResources().getColor(R.color.button_text));
                    btnWatchFist.setGravity(Gravity.CENTER);
                    btnWatchFist.setFocusable(true);
                    btnWatchFist.setFocusableInTouchMode(true);
                    android.view.View.OnClickListener fist = new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playeMovie(false);
                        }
                    };
                    btnWatchFist.setOnClickListener(fist);
                    btnWatchFist.setLayoutParams(mParamsButton);
                    llButton.addView(btnWatchFist);
                    btnWatchFist.requestFocus();
                }
            }
        }

        /*Watch later*/
        final Button btnWatchLater = new Button(this, null, 0, R.style.button_main);
        btnWatchLater.setBackground(getResources().getDrawable(R.drawable.button_main));
        btnWatchLater.setTextColor(getResources().getColor(R.color.button_text));

        Drawable d;
        // Label and icon reflect the current favorite flag, where 1 means the title is already in
        // the watch-later list.
        if (movieRespose.getFavorite() == 1) {
            btnWatchLater.setText(getString(R.string.btn_watch_delete));
            d = getResources().getDrawable(R.drawable.ic_remove_watch_later_small);
        } else {
            btnWatchLater.setText(getString(R.string.btn_watch_later));
            d = getResources().getDrawable(R.drawable.ic_watch_later_small);
        }
        // The icon is scaled to 9.6% of the button width by 31.7% of its height. The cast requires
        // the resource to be a BitmapDrawable, and any failure here is swallowed by the try in
        // initData.
        int h = (int) (mHeightButton * 31.7 / 100);
        Bitmap bitmapOrg = ((BitmapDrawable) d).getBitmap();
        Resources resource = getResources();
        int w = (int) (mWidthButton * 9.6 / 100);
        Bitmap bitmap = Bitmap.createScaledBitmap(bitmapOrg, w, h, true);
        BitmapDrawable bd = new BitmapDrawable(resource, bitmap);
        // The left padding of 14.8% of the button width moves the compound icon and the text
        // inward from the button edge.
        int padding_left = (int) (mWidthButton * 14.8 / 100);
        btnWatchLater.setPadding(padding_left,
                btnWatchLater.getPaddingTop(),
                btnWatchLater.getPaddingRight(),
                btnWatchLater.getPaddingBottom());
        btnWatchLater.setCompoundDrawablesWithIntrinsicBounds(bd, null, null, null);
        btnWatchLater.setFocusable(true);
        btnWatchLater.setFocusableInTouchMode(true);
        btnWatchLater.setGravity(Gravity.CENTER);

        // Toggles the watch-later state on the server. Logged-out users are first sent through
        // login, and the click is replayed once login succeeds.
        android.view.View.OnClickListener watchLater = new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sfUtils.isLogin()) {
                    loginRegisterFragment = LoginRegisterFragment.newInstance(new MainCallBack() {
                        @Override
                        public void OnSuccess() {
                            if (loginRegisterFragment != null) {
                                loginRegisterFragment.dismiss();
                            }
                            // Replaying the click after login re-enters this listener, which now
                            // takes the logged-in branch and sends the toggle.
                            btnWatchLater.performClick();
                        }

                        @Override
                        public void OnCancel() {
                        }
                    }, mActivity);
                    loginRegisterFragment.show(mActivity.getFragmentManager(), "");
                } else {
                    // Disabling the button prevents duplicate toggle requests; it is re-enabled in
                    // the success, error and failure paths.
                    btnWatchLater.setEnabled(false);
                    // A favorite of 1 means remove, so the request carries 0, and the local flag
                    // is set to 0 only after a successful response.
                    if (movieRespose.getFavorite() == 1) {
                        mAddFavCall = ServiceUtils.createUBSService(mActivity).addFavorites(movieRespose.getId(), 0);
                        mAddFavCall.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                if (response.isSuccessful()) {
                                    movieRespose.setFavorite(0);
                                    Drawable d;
                                    if (movieRespose.getFavorite() == 1) {
                                        d = getResources().getDrawable(R.drawable.ic_remove_watch_later_small);
                                        btnWatchLater.setText(mActivity.getString(R.string.delete));
                                        // Both branches of the removal path set
                                        // KEY_REFRESH_FAVORITEST in sfUtils after the list has
                                        // changed.
                                        sfUtils.putBoolean(SFUtils.KEY_REFRESH_FAVORITEST, true);
                                    } else {
                                        d = getResources().getDrawable(R.drawable.ic_watch_later_small);
                                        btnWatchLater.setText(getString(R.string.btn_watch_later));
                                        sfUtils.putBoolean(SFUtils.KEY_REFRESH_FAVORITEST, true);
                                    }

                                    // After the response the icon is rebuilt at 37.1% of the
                                    // button height, rather than the 31.7% used when the row is
                                    // first built.
                                    int padding_left = (int) (mWidthButton * 14.8 / 100);
                                    int w = (int) (mWidthButton * 9.6 / 100);
                                    int h = (int) (mHeightButton * 37.1 / 100);
                                    Bitmap bitmapOrg = ((BitmapDrawable) d).getBitmap();
                                    Bitmap bitmap = Bitmap.createScaledBitmap(bitmapOrg, w, h, true);
                                    BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                                    btnWatchLater.setPadding(padding_left,
                                            btnWatchLater.getPaddingTop(),
                                            btnWatchLater.getPaddingRight(),
                                            btnWatchLater.getPaddingBottom());
                                    btnWatchLater.setCompoundDrawablesWithIntrinsicBounds(bd, null, null, null);
                                } else {
                                    // Error responses show a message parsed from the error body
                                    // and are reported to the app tracker; the favorite flag is
                                    // left unchanged.
                                    MessageUtils.showMessageCast(response.errorBody(), mActivity);
                                    UIApplication.getAppTracker().trackResponseError(response, call);
                                }
                                btnWatchLater.setEnabled(true);
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                MessageUtils.showMessageUnknow(t, mActivity);
                                btnWatchLater.setEnabled(true);
                                UIApplication.getAppTracker().trackException(t, call);
                            }
                        });
                    } else {

                        // The add path mirrors the removal path: it sends 1 and sets the local
                        // flag to 1 on success, so the next click removes.
                        mAddFavCall = ServiceUtils.createUBSService(mActivity).addFavorites(movieRespose.getId(), 1);
                        mAddFavCall.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                if (response.isSuccessful()) {
                                    movieRespose.setFavorite(1);
                                    Drawable d;
                                    if (movieRespose.getFavorite() == 1) {
                                        d = getResources().getDrawable(R.drawable.ic_remove_watch_later_small);
                                        btnWatchLater.setText(mActivity.getString(R.string.delete));
                                    } else {
                                        d = getResources().getDrawable(R.drawable.ic_watch_later_small);
                                        btnWatchLater.setText(getString(R.string.btn_watch_later));
                                    }

                                    int padding_left = (int) (mWidthButton * 14.8 / 100);
                                    int w = (int) (mWidthButton * 9.6 / 100);
                                    int h = (int) (mHeightButton * 37.1 / 100);
                                    Bitmap bitmapOrg = ((BitmapDrawable) d).getBitmap();
                                    Bitmap bitmap = Bitmap.createScaledBitmap(bitmapOrg, w, h, true);
                                    BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                                    btnWatchLater.setPadding(padding_left,
                                            btnWatchLater.getPaddingTop(),
                                            btnWatchLater.getPaddingRight(),
                                            btnWatchLater.getPaddingBottom());
                                    btnWatchLater.setCompoundDrawablesWithIntrinsicBounds(bd, null, null, null);
                                } else {
                                    MessageUtils.showMessageCast(response.errorBody(), mActivity);
                                    UIApplication.getAppTracker().trackResponseError(response, call);
                                }
                                btnWatchLater.setEnabled(true);
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                MessageUtils.showMessageUnknow(t, mActivity);
                                btnWatchLater.setEnabled(true);
                                UIApplication.getAppTracker().trackException(t, call);
                            }
                        });
                    }

                }

            }
        };

        btnWatchLater.setOnClickListener(watchLater);
        // Watch-later uses the margin variant, so it sits mMargin to the right of the primary
        // action.
        btnWatchLater.setLayoutParams(mParamsButton_1);
        llButton.addView(btnWatchLater);

        /*season*/
        if (movieRespose.getType().equals("Show")) {
            // Only titles whose type is exactly "Show" get the season button; the comparison is
            // case-sensitive.
            Button btnWatchSeason = new Button(this, null, 0, R.style.button_main);
            btnWatchSeason.setText(getString(R.string.btn_watch_season));
            btnWatchSeason.setBackground(getResources().getDrawable(R.drawable.button_main));
            btnWatchSeason.setTextColor(getResources().getColor(R.color.button_text));
            btnWatchSeason.setGravity(Gravity.CENTER);
            btnWatchSeason.setFocusable(true);
            btnWatchSeason.setFocusableInTouchMode(true);
            android.view.View.OnClickListener season = new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the season list with the current title under "data" and the kids flag
                    // set to true.
                    Intent intent = new Intent(mActivity, SeasonActivity.class);
                    intent.putExtra("data", movieRespose);
                    intent.putExtra("iskids", true);
                    startActivity(intent);
                }
            };
            btnWatchSeason.setOnClickListener(season);
            btnWatchSeason.setLayoutParams(mParamsButton_1);
            llButton.addView(btnWatchSeason);
        }

        /*rating*/
        Button btnWatchRating = new Button(this, null, 0, R.style.button_main);
        // The rating button is created and styled here; its listener body is empty.
        btnWatchRating.setText(getString(R.string.btn_watch_rating));
        btnWatchRating.setBackground(getResources().getDrawable(R.drawable.button_main));
        btnWatchRating.setTextColor(getResources().getColor(R.color.button_text));
        btnWatchRating.setFocusable(true);
        btnWatchRating.setFocusableInTouchMode(true);
        btnWatchRating.setGravity(Gravity.CENTER);
        final android.view.View.OnClickListener rate = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        btnWatchRating.setOnClickListener(rate);
        btnWatchRating.setLayoutParams(mParamsButton_1);
    }


    /**
     * Starts playback, resuming when isResume is true. Logged-out users see the login dialog
     * first. A show with no episode information is resolved to its first episode before playing;
     * any other title is played by id through a new MovieManager.
     */
    void playeMovie(final boolean isResume) {
        // Stored before the login check so the login success callback can replay with the same
        // resume choice.
        mResume = isResume;
        if (!sfUtils.isLogin()) {
            loginRegisterFragment = LoginRegisterFragment.newInstance(new MainCallBack() {
                @Override
                public void OnSuccess() {
                    if (loginRegisterFragment != null)
                        loginRegisterFragment.dismiss();
                    // Replays with mResume, which holds the isResume value of the request that
                    // triggered login.
                    playeMovie(mResume);
                }

                @Override
                public void OnCancel() {
                }
            }, mActivity);
            loginRegisterFragment.show(mActivity.getFragmentManager(), "");
        } else {
            // The loading dialog is shown only if it is not already on screen, and each callback
            // below dismisses it.
            if (loadding != null && !loadding.isShowing()) {
                loadding.show();
            }
            // The two-step lookup runs only for "Show" titles without episode info: first the
            // first-episode id, then that episode's full data, which replaces movieRespose before
            // playback.
            if ("Show".equals(movieRespose.getType()) && movieRespose.getEpisodeInfo() == null) {
                ServiceUtils.createCmService(mActivity).getFirstEpisode(movieRespose.getId())
                        .enqueue(new Callback<GetFirstSeasonResponse>() {
                            @Override
                            public void onResponse(Call<GetFirstSeasonResponse> call, Response<GetFirstSeasonResponse> response) {
                                if (response.isSuccessful()) {
                                    // response.body() is read without a null check; the returned
                                    // getFirstId() is the id passed to getMovieById.
                                    ServiceUtils.createCmService(mActivity).getMovieById(response.body().getFirstId())
                                            .enqueue(new Callback<MovieRespose>() {
                                                @Override
                                                public void onResponse(Call<MovieRespose> call, Response<MovieRespose> response) {
                                                    if (response.isSuccessful()) {
                                                        // The episode replaces the show in movieRespose, so
                                                        // until the next getDetailsMovie call the buttons
                                                        // and handlers see episode data.
                                                        movieRespose = response.body();
                                                        MovieManager manager = new MovieManager(mActivity);
                                                        manager.setCallback(new MovieManager.MovieCallback() {
                                                            @Override
                                                            public void OnSuccess() {
                                                                // After playback succeeds the screen reloads from
                                                                // the original id in mItemsEntity, which restores
                                                                // the show's own data.
                                                                if (loadding != null && loadding.isShowing()) loadding.dismiss();
                                                                getDetailsMovie(false);
                                                            }

                                                            @Override
                                                            public void onPlay() {
                                                                if (loadding != null && loadding.isShowing()) loadding.dismiss();
                                                            }

                                                            @Override
                                                            public void onCancel() {
                                                            }

                                                            @Override
                                                            public void onError() {
                                                                if (loadding != null && loadding.isShowing()) loadding.dismiss();
                                                            }

                                                            @Override
                                                            public void onPlay(MovieRespose movieRespose, PlaylistResponse playlistResponse) {
                                                                // Keeps the movie object that MovieManager reports
                                                                // for the played item in this activity's field.
                                                                KidsDetailsActivity.this.movieRespose = movieRespose;
                                                            }
                                                        });
                                                        // In this branch the full response object is passed
                                                        // to MovieManager rather than its id.
                                                        manager.play(movieRespose, isResume);
                                                    } else {
                                                        if (loadding != null && loadding.isShowing()) loadding.dismiss();
                                                        MessageUtils.showMessageContent(response.errorBody(), response.code(), mActivity);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<MovieRespose> call, Throwable t) {
                                                    if (loadding != null && loadding.isShowing()) loadding.dismiss();
                                                    MessageUtils.showMessageUnknow(t, mActivity);
                                                }
                                            });

                                } else {
                                    if (loadding != null && loadding.isShowing()) loadding.dismiss();
                                    MessageUtils.showMessageContent(response.errorBody(), response.code(), mActivity);
                                    UIApplication.getAppTracker().trackResponseError(response, call);
                                }
                            }

                            @Override
                            public void onFailure(Call<GetFirstSeasonResponse> call, Throwable t) {
                                if (loadding != null && loadding.isShowing()) loadding.dismiss();
                                MessageUtils.showMessageUnknow(t, mActivity);
                                UIApplication.getAppTracker().trackException(t, call);
                            }
                        });
            } else {
                // The manager is stored in a field so onDestroy can cancel its requests through
                // deleteCallApi.
                movieManager = new MovieManager(mActivity);
                movieManager.setCallback(new MovieManager.MovieCallback() {
                    @Override
                    public void OnSuccess() {
                        if (loadding != null && loadding.isShowing()) loadding.dismiss();
                        getDetailsMovie(false);
                    }

                    @Override
                    public void onPlay() {
                        // Reloading on onPlay refreshes progress and the buttons while the loading
                        // dialog is dismissed.
                        getDetailsMovie(false);
                        if (loadding != null && loadding.isShowing()) loadding.dismiss();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError() {
                        if (loadding != null && loadding.isShowing()) loadding.dismiss();
                    }

                    @Override
                    public void onPlay(MovieRespose movieRespose, PlaylistResponse playlistResponse) {

                    }
                });
                // Non-show titles, and shows that already have episode info, are played by id.
                movieManager.play(movieRespose.getId(), isResume);
            }
        }
    }

    /**
     * Playback path for the pay-per-view price button. It differs from playeMovie by never showing
     * the loading dialog and by reloading with isPlay true when onPlay fires.
     */
    void playeMovieTvod(final boolean isResume) {
        mResume = isResume;
        if (!sfUtils.isLogin()) {
            loginRegisterFragment = LoginRegisterFragment.newInstance(new MainCallBack() {
                @Override
                public void OnSuccess() {
                    // The login success callback dismisses the loading dialog if it is showing and
                    // then replays with the stored resume flag.
                    if (loadding != null && loadding.isShowing()) loadding.dismiss();
                    playeMovieTvod(mResume);
                }

                @Override
                public void OnCancel() {
                }
            }, mActivity);
            loginRegisterFragment.show(mActivity.getFragmentManager(), "");
        } else {
            // Same first-episode resolution as in playeMovie, but its error and failure paths only
            // show a message and report to the tracker.
            if ("Show".equals(movieRespose.getType()) && movieRespose.getEpisodeInfo() == null) {
                ServiceUtils.createCmService(mActivity).getFirstEpisode(movieRespose.getId())
                        .enqueue(new Callback<GetFirstSeasonResponse>() {
                            @Override
                            public void onResponse(Call<GetFirstSeasonResponse> call, Response<GetFirstSeasonResponse> response) {
                                if (response.isSuccessful()) {
                                    ServiceUtils.createCmService(mActivity).getMovieById(response.body().getFirstId())
                                            .enqueue(new Callback<MovieRespose>() {
                                                @Override
                                                public void onResponse(Call<MovieRespose> call, Response<MovieRespose> response) {
                                                    if (response.isSuccessful()) {
                                                        movieRespose = response.body();
                                                        MovieManager manager = new MovieManager(mActivity);
                                                        manager.setCallback(new MovieManager.MovieCallback() {
                                                            @Override
                                                            public void OnSuccess() {
                                                                getDetailsMovie(false);
                                                            }

                                                            @Override
                                                            public void onPlay() {
                                                                // getDetailsMovie(true) reloads the title, keeps the
                                                                // current fragment and then calls playeMovie(false)
                                                                // from the response callback, so a finished purchase
                                                                // or rental flows straight into playback from the
                                                                // start.
                                                                getDetailsMovie(true);
                                                            }

                                                            @Override
                                                            public void onCancel() {
                                                            }

                                                            @Override
                                                            public void onError() {
                                                            }

                                                            @Override
                                                            public void onPlay(MovieRespose movieRespose, PlaylistResponse playlistResponse) {

                                                            }
                                                        });
                                                        // Qualified with the outer class name because this
                                                        // runs inside nested anonymous classes; it refers to
                                                        // the field just set from the episode response.
                                                        manager.play(KidsDetailsActivity.this.movieRespose, isResume);
                                                    } else {
                                                        MessageUtils.showMessageContent(response.errorBody(), response.code(), mActivity);
                                                        UIApplication.getAppTracker().trackResponseError(response, call);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<MovieRespose> call, Throwable t) {
                                                    MessageUtils.showMessageUnknow(t, mActivity);
                                                    UIApplication.getAppTracker().trackException(t, call);
                                                }
                                            });

                                } else {
                                    MessageUtils.showMessageContent(response.errorBody(), response.code(), mActivity);
                                    UIApplication.getAppTracker().trackResponseError(response, call);
                                }
                            }

                            @Override
                            public void onFailure(Call<GetFirstSeasonResponse> call, Throwable t) {
                                MessageUtils.showMessageUnknow(t, mActivity);
                                UIApplication.getAppTracker().trackException(t, call);
                            }
                        });
            } else {
                movieManager = new MovieManager(mActivity);
                movieManager.setCallback(new MovieManager.MovieCallback() {
                    @Override
                    public void OnSuccess() {
                        getDetailsMovie(false);
                    }

                    @Override
                    public void onPlay() {
                        // Same reload-then-play chain as in the episode branch above.
                        getDetailsMovie(true);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onPlay(MovieRespose movieRespose, PlaylistResponse playlistResponse) {

                    }
                });
                // This path passes the object, not the id as playeMovie does, so MovieManager
                // receives the price and subscription data already loaded.
                movieManager.play(movieRespose, isResume);
            }
        }
    }

    /**
     * Fetches the title by the id from the intent and, on success, stores it and redraws the
     * screen. With isPlay true it then starts playback from the beginning. The loading dialog is
     * dismissed in every outcome.
     */
    private void getDetailsMovie(boolean isPlay) {
        // Each call replaces mMovieResposeCall, so onDestroy can cancel only the latest request.
        mMovieResposeCall = ServiceUtils.createCmService(mActivity).getMovieById(mItemsEntity);
        mMovieResposeCall.enqueue(new Callback<MovieRespose>() {
            @Override
            public void onResponse(Call<MovieRespose> call, Response<MovieRespose> response) {
                if (response.isSuccessful()) {
                    movieRespose = response.body();

                    // initData runs before the dialog is dismissed, so the buttons exist by the
                    // time the dialog goes away.
                    initData(movieRespose, isPlay);
                    loadding.dismiss();
                    // Reached only through the reload after a pay-per-view play; the second
                    // playeMovie call passes false, so it does not resume.
                    if (isPlay) {
                        playeMovie(false);
                    }
                } else {
                    loadding.dismiss();
                }
            }

            @Override
            public void onFailure(Call<MovieRespose> call, Throwable t) {
                loadding.dismiss();
            }
        });
    }

    /**
     * Replaces whatever fragment is in the fl_mail container. When addToBackStack is false, every
     * back-stack entry is popped first, because a null name with POP_BACK_STACK_INCLUSIVE clears
     * the whole stack.
     */
    public void replaceBackgroundFragment(Fragment fragment, String TAG, boolean addToBackStack) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The tag lets the fragment be found later through the manager's findFragmentByTag.
        ft.replace(R.id.fl_mail, fragment, TAG);
        if (addToBackStack)
            ft.addToBackStack(TAG);
        else
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws after the
        // state has been saved, which can happen because this runs from network callbacks.
        ft.commitAllowingStateLoss();
    }

    /**
     * super is not called, so neither this activity nor the base Activity writes view or fragment
     * state into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Wrapping the base context with Calligraphy lets it inject the custom fonts into the inflated
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Delegates to the default back handling, which finishes the activity when no fragment back
     * stack is left.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stops outstanding work when the screen goes away. The details and watch-later calls are
     * cancelled only if they have been executed, and their fields are cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // deleteCallApi is called on the manager from the non-episode play branches; the managers
        // created in the first-episode branches are local variables.
        if (movieManager != null)
            movieManager.deleteCallApi();
        if (mMovieResposeCall != null && mMovieResposeCall.isExecuted()) {
            mMovieResposeCall.cancel();
            mMovieResposeCall = null;
        }
        if (mAddFavCall != null && mAddFavCall.isExecuted()) {
            mAddFavCall.cancel();
            mAddFavCall = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these keys, so digit and channel keys on a TV remote do nothing
        // on this screen; all other keys fall through to the default handling.
        switch (keyCode) {
            // Digit keys 0-9
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                // Channel up / down
            case 166:
            case 167:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
