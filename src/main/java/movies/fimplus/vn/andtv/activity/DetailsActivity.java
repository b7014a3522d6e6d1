/*
 * Shows the detail screen for one title. It reads the title id from the launching intent, fetches
 * the record over Retrofit, fills the artwork, cast and description views, and builds a row of
 * focusable action buttons. Which buttons appear depends on whether the title is pay-per-view,
 * bought, partly watched or a series. Each button leads into the playback or purchase paths below,
 * and most of those finish by calling getDetailsMovie, so the record and the buttons are rebuilt
 * from fresh server data. The field movieRespose holds the current record and several callbacks
 * replace it; the shared loading dialog is shown before network work and dismissed in callbacks.
 */
package movies.fimplus.vn.andtv.activity;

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
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.orhanobut.logger.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.callback.ConfirmCallBack;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.fragment.TrailerRelatedFragment;
import movies.fimplus.vn.andtv.fragment.asiapay.AsiapayStep1Fragment;
import movies.fimplus.vn.andtv.fragment.login.LoginRegisterFragment;
import movies.fimplus.vn.andtv.fragment.paymentScreen.paymentTvod.TvodVoucherFragment;
import movies.fimplus.vn.andtv.kidscontent.KidsDetailsFullActivity;
import movies.fimplus.vn.andtv.kidscontent.KidsTrailerRelatedFragment;
import movies.fimplus.vn.andtv.manager.MovieManager;
import movies.fimplus.vn.andtv.manager.PaymentManager;
import movies.fimplus.vn.andtv.manager.PopupManager;
import movies.fimplus.vn.andtv.model.GetFirstSeasonResponse;
import movies.fimplus.vn.andtv.model.ItemVip;
import movies.fimplus.vn.andtv.model.PlaylistResponse;
import movies.fimplus.vn.andtv.model.movie.EventMovie;
import movies.fimplus.vn.andtv.model.movie.MovieRespose;
import movies.fimplus.vn.andtv.model.movie.RelatedClip;
import movies.fimplus.vn.andtv.model.payment.MethodsAndSourcesResponse;
import movies.fimplus.vn.andtv.model.payment.PaymentTvodNewFlow;
import movies.fimplus.vn.andtv.paymentv2.PaymentProgressFragment;
import movies.fimplus.vn.andtv.popup.PopupDialog;
import movies.fimplus.vn.andtv.rating.RatingManager;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.ActivityUtils;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.ScreenUtils;
import movies.fimplus.vn.andtv.utils.StringUtilsMain;
import movies.fimplus.vn.andtv.utils.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Extends the framework Activity rather than a support class, so every dialog fragment and the
 * lower panel here go through the android.app getFragmentManager().
 */
public class DetailsActivity extends Activity {

    /**
     * Number of description lines kept visible. The post-layout trim in initData cuts the text at
     * the end of line index MAX_LINES - 1, which is the third line with the value 3.
     */
    private int MAX_LINES = 3;
    protected PercentRelativeLayout rlDetails;
    protected RatingBar rbRating;
    protected ImageView ivDes;
    protected ImageView ivQuantity;
    protected TextView tvDescription;
    protected TextView tvOtherInfo;
    protected TextView tvOtherInfo1;
    protected TextView tvOtherDes;
    private TextView btnViewMore;
    /**
     * Lower panel fragment, either the kids or the regular trailer and related variant, placed in
     * fl_mail by replaceBackgroundFragment. It is recreated only on loads that are not followed
     * straight away by playback.
     */
    private Fragment mTrailerRelatedFragment;
    protected HeaderView hvLayout;
    protected FrameLayout flMail;
    /**
     * Button width, height and right margin in pixels, computed once in onCreate as screen
     * percentages. Every size derived in buildLayoutButton and the price-button helpers is a
     * percentage of these values, so changing them rescales the whole row.
     */
    private int mWidthButton;
    private int mHeightButton;
    private int mMargin;
    /**
     * Layout params used by several dynamic buttons. The same instance is handed to more than one
     * view, so a field changed on it applies to every button holding it at their next layout.
     */
    private LinearLayout.LayoutParams mParamsButton;
    private LinearLayout.LayoutParams mParamsButton_1;
    protected LinearLayout llButton;
    protected LinearLayout llTetBanner;
    protected PercentRelativeLayout llOther;
    /**
     * Most recent details request, reassigned by every fetch. onDestroy cancels it only if it has
     * already been executed.
     */
    private Call<MovieRespose> mMovieResposeCall;
    /**
     * Id of the title this screen shows. It comes from the last path segment of a search intent or
     * from the "data" extra. getDetailsMovie and checkItem always request this id, even after a
     * callback has replaced movieRespose with an episode record.
     */
    private String mItemsEntity;
    /**
     * Resume flag of the last play request. It is stored so the login success callbacks can repeat
     * the call with the same value.
     */
    private boolean mResume;
    private Call<String> mAddFavCall;
    /**
     * Payment-method state for an unbought pay-per-view title. It is created in initData and read
     * by buildLayoutButton and playeMovieTvod to pick the discounted methods and the campaign
     * method. It stays null until such a title has been loaded.
     */
    private PaymentTvodNewFlow mPaymentTvodNewFlow;
    /**
     * Preferences wrapper. It supplies login state, the language, the title versus known-as naming
     * switch, and one-shot flags exchanged with other screens.
     */
    private SFUtils sfUtils;
    /**
     * Full-screen loading dialog shared by every network path. Callers check isShowing, and mostly
     * isFinishing, before they show or dismiss it, so nothing acts on a closing window.
     */
    private Dialog loadding;
    /**
     * Current title record. getDetailsMovie replaces it with the screen's own title, while the
     * series playback callbacks replace it with an episode record, so its content depends on which
     * call finished last.
     */
    MovieRespose movieRespose;
    /**
     * Manager kept only by the movie branch of playeMovie and by playeMovieTvod, so onDestroy can
     * ask it to drop its calls. Series paths use local managers that are not tracked here.
     */
    private MovieManager movieManager;
    /**
     * Entry flags read once in onCreate. isRecommendation and isGlobalSearch make onBackPressed
     * reopen the main screen, and isKids picks the kids theme, layout, fragments and
     * full-description screen.
     */
    private boolean isRecommendation = false;
    private boolean isGlobalSearch = false;
    private boolean isKids = false;
    Activity mActivity;
    LoginRegisterFragment loginRegisterFragment;
    Dialog dialog;
    PaymentManager paymentManager;
    private PopupDialog popupDialog = null;
    /**
     * Set when the zero-price event button is added to the row.
     */
    private boolean isShowClvb = false;
    /**
     * Guard against overlapping play decisions started by getDetailsFreeMovie. It is set there and
     * cleared when a request fails, or when playeMovie or playFreeMovie takes over.
     */
    private boolean isProgressPlay = false;
    TvodVoucherFragment tvodVoucherFragment;
    /**
     * Count of priced buttons added by showBuyTvodButton and _5kCampaignButton during one build.
     * Only the button that brings the count to 1 asks for focus, and buildLayoutButton resets the
     * count to zero after the price-profile loop.
     */
    private int i = 0;
    /**
     * Single step-one purchase fragment. showBuyAsiapay dismisses the previous one before it shows
     * a new one.
     */
    private AsiapayStep1Fragment asiapayStep1Fragment = null;
    /**
     * Payment progress fragment, kept in a field so its own status callback can dismiss it.
     */
    PaymentProgressFragment paymentFragment=null;

    /**
     * Reads the entry data before setContentView, because isKids decides both the theme and the
     * layout, and setTheme must run before inflation to take effect. The title is not fetched
     * here: the first load is scheduled by onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // A search intent carries the title id as the last segment of its data URI. Every other
        // entry passes it in the "data" extra, along with the recommendation and kids booleans.
        if (hasGlobalSearchIntent()) {
            mItemsEntity = getIntent().getData().getLastPathSegment();
            isGlobalSearch = true;
        } else {
            if (getIntent() != null && getIntent().getExtras() != null) {
                mItemsEntity = getIntent().getExtras().getString("data");
                isRecommendation = getIntent().getExtras().getBoolean("recommendation");
                // An exception from the recommendation tracking call is caught and ignored, so it
                // does not stop the screen from opening.
                try {
                    if (isRecommendation) {
                        UIApplication.getAppTracker().trackEvent("click_recommendation_item", "touch", null, mItemsEntity);
                    }
                } catch (Exception e) {

                }
                // The kids flag also selects which screen name is reported to the tracker.
                isKids = getIntent().getExtras().getBoolean("kids");
                if (isKids) {
                    UIApplication.getAppTracker().setScreen("detail_kids",mItemsEntity);
                } else {
                    UIApplication.getAppTracker().setScreen("detail",mItemsEntity);
                }
            }
        }
        // For a search entry isKids keeps its default false, so that entry always gets the regular
        // theme and layout.
        if (isKids) {
            setTheme(R.style.AppThemeKids);
            super.setContentView(R.layout.activity_kids_details);
        } else {
            setTheme(R.style.AppTheme);
            super.setContentView(R.layout.activity_details);
        }
        sfUtils = new SFUtils(this);
        // The loading dialog is built once here and reused by every later request.
        loadding = DialogUtils.loaddingFull(this);

        // Button geometry is derived from the screen through ScreenUtils, so the row keeps the
        // same proportions on different TV resolutions.
        mWidthButton = ScreenUtils.getWScreenPercent(mActivity, 13.1);
        mHeightButton = ScreenUtils.getHScreenPercent(mActivity, 6.5);
        mMargin = ScreenUtils.getWScreenPercent(mActivity, 1.2);

        // Two params objects with equal size, margin and vertical centering. mParamsButton goes to
        // the play and watch buttons; mParamsButton_1 goes to the favorite, season, price,
        // campaign and event buttons.
        mParamsButton = new LinearLayout.LayoutParams(mWidthButton, mHeightButton);
        mParamsButton.gravity = Gravity.CENTER_VERTICAL;
        mParamsButton.rightMargin = mMargin;

        mParamsButton_1 = new LinearLayout.LayoutParams(mWidthButton, mHeightButton);
        mParamsButton_1.rightMargin = mMargin;
        mParamsButton_1.gravity = Gravity.CENTER_VERTICAL;


        // Views must be bound before onResume schedules the first load, because initData writes
        // into them without null checks.
        initView();
    }

    /**
     * Reloads the title on every resume, so changes made in other screens show up. Another screen
     * can set KEY_NO_REFRESH_DETAILS to skip one reload. The method also consumes a pending rating
     * code left in preferences.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mItemsEntity != null) {
                if (!mItemsEntity.isEmpty()) {
                    // The load runs 100 ms later on the main thread instead of inline. The
                    // runnable recreates sfUtils if it is missing, because it runs outside this
                    // call.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (sfUtils == null) {
                                sfUtils = new SFUtils(mActivity);
                            }
                            if (sfUtils != null) {
                                // KEY_NO_REFRESH_DETAILS is one-shot. When it is true this resume
                                // skips the reload, and it is cleared to false right after either
                                // way, so the next resume loads again.
                                if (!sfUtils.getBoolean(SFUtils.KEY_NO_REFRESH_DETAILS)) {
                                    if (!isFinishing() && loadding != null) {
                                        loadding.show();
                                    }
                                    // mIsPlay false: initData rebuilds the lower fragment and no
                                    // playback starts.
                                    getDetailsMovie(false);
                                }
                                sfUtils.putBoolean(SFUtils.KEY_NO_REFRESH_DETAILS, false);
                            }
                        }
                    }, 100);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (sfUtils == null) {
                sfUtils = new SFUtils(mActivity);
            }

            // A non-blank stored code is cleared to an empty string before RatingManager handles
            // it, so each stored code triggers the rating check only once.
            String mTempCodeRating = sfUtils.getString(SFUtils.KEY_RATING_MOVIE);
            if (mTempCodeRating != null && !mTempCodeRating.trim().isEmpty()) {
                sfUtils.putString(SFUtils.KEY_RATING_MOVIE, "");
                new RatingManager(mActivity).checkDetailsRating(mTempCodeRating);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the action case-insensitively. A null action gives false, because
     * String.equalsIgnoreCase returns false for a null argument.
     */
    private boolean hasGlobalSearchIntent() {
        return Intent.ACTION_SEARCH.equalsIgnoreCase(getIntent().getAction());
    }

    /**
     * Fills the views from a fetched record, then decides the button row. mIsPlay true means
     * playback starts right after, so the lower trailer and related fragment is not rebuilt. For
     * an unbought pay-per-view title the buttons are built later, from the PaymentTvodNewFlow
     * callback, once the payment methods are known; otherwise they are built at the end. An
     * exception is logged and leaves the views as far as they were filled.
     */
    private void initData(MovieRespose items, boolean mIsPlay) {
        if (null == items) {
            return;
        }
        try {
            // The quality badge image follows the 4K mode. Further down, getHd() == 0 hides the
            // badge whatever image was set here.
            if (movieRespose.getMode4k() == 1) {
                ivQuantity.setImageResource(R.drawable.ic_4k);
            } else {
                ivQuantity.setImageResource(R.drawable.hd);
            }
            rlDetails.setVisibility(View.VISIBLE);
            // The KEY_MOVIE_NAME preference picks the known-as name when false and the title when
            // true. The same switch picks the episode label in the continue button.
            if (!sfUtils.getBoolean(SFUtils.KEY_MOVIE_NAME))
                hvLayout.setTvTitle(items.getKnownAs());
            else
                hvLayout.setTvTitle(items.getTitle());
            // The header back callback is set again here with the same behaviour as in initView,
            // so it holds after every load.
            hvLayout.setCallBack(() -> onBackPressed());
            // First pass at the description. A text under 115 characters gets ".." appended; a
            // longer one is cut to its first 115 characters plus "...". A 200-character text
            // becomes 115 characters and "...", and the line-based trim below then works on that
            // result.
            if (items.getDescriptionShort() != null) {
                if (items.getDescriptionShort().length() < 115) {
                    tvDescription.setText(items.getDescriptionShort() + "..");
                } else {
                    tvDescription.setText(items.getDescriptionShort().substring(0, 115) + "...");
                }
            }

            // The banner is loaded with Glide, caching the source data on disk and cross-fading in
            // over the previous image.
            Glide.with(this)
                    .load(items.getBannerAppletv())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                    .transition(DrawableTransitionOptions.withCrossFade()).into(ivDes);

            // The secondary description line is built by StringUtilsMain from the current record
            // and the language setting.
            tvOtherDes.setText(StringUtilsMain.getStringDesMovie(movieRespose, sfUtils.getLanguage()));


            // Builds "<actor label> : name1, name2" with a comma only between names. An empty or
            // null list leaves the view's previous text untouched.
            if (items.getTopCast() != null && items.getTopCast().size() > 0) {
                StringBuilder sbAuthors = new StringBuilder();
                sbAuthors.append(getString(R.string.str_actor));
                sbAuthors.append(" : ");
                for (int i = 0; i < items.getTopCast().size(); i++) {
                    sbAuthors.append(items.getTopCast().get(i).getName());

                    if (i < items.getTopCast().size() - 1) {
                        sbAuthors.append(", ");
                    }
                }

                tvOtherInfo.setText(sbAuthors.toString());
            }

            // Same joining for directors into the second info line. An empty or null list again
            // leaves the old text in place.
            if (items.getDirector() != null && items.getDirector().size() > 0) {
                StringBuilder sbAuthors = new StringBuilder();
                sbAuthors.append(getString(R.string.str_director));
                sbAuthors.append(" : ");
                for (int i = 0; i < items.getDirector().size(); i++) {
                    sbAuthors.append(items.getDirector().get(i).getName());

                    if (i < items.getDirector().size() - 1) {
                        sbAuthors.append(", ");
                    }
                }

                tvOtherInfo1.setText(sbAuthors.toString());
            }

            // Runs after the TextView has laid out its new text, because getLayout() is only
            // available then. If the text runs past the third line, it keeps up to the end of line
            // MAX_LINES - 1 minus 12 characters and adds "..." and spaces. If the text fits in
            // three lines, nEnd reaches its length and nothing changes. A failure, such as a null
            // layout, is only logged.
            tvDescription.postDelayed(() -> {
                try {
                    int nStart = 0;
                    int nEnd = tvDescription.getLayout().getLineEnd(MAX_LINES - 1);
                    if (nEnd >= tvDescription.getText().length()) return;
                    // Example: if the third line ends at offset 100, subSequence(0, 100 - 13 + 1)
                    // keeps characters 0 to 87. The trailing spaces pad the last line after the
                    // dots.
                    String strText = tvDescription.getText().subSequence(nStart, nEnd - 13 + 1) + "...          ";
                    tvDescription.setText(strText);
                } catch (Exception e) {
                    Logger.e(e, "Parse description fail!");
                }
            }, 0);

            // Trailers and behind-the-scenes clips are copied into fresh lists, so a missing
            // extended block or part reaches the fragment as an empty list, not null.
            List<RelatedClip> mTrailers = new ArrayList<>();
            List<RelatedClip> mBehindTheScenes = new ArrayList<>();
            if (null != items.getExtendedMovie()) {
                if (null != items.getExtendedMovie().getTrailer()) {
                    mTrailers.addAll(items.getExtendedMovie().getTrailer());
                }

                if (null != items.getExtendedMovie().getBehindTheScene()) {
                    mBehindTheScenes.addAll(items.getExtendedMovie().getBehindTheScene());
                }
            }

            // Skips the panel rebuild when playback follows, which avoids swapping fragments under
            // the player start.
            if (!mIsPlay) {
                if (isKids) {
                    // The kids variant is still stored under the regular fragment's TAG, so both
                    // variants share one tag in fl_mail.
                    mTrailerRelatedFragment = KidsTrailerRelatedFragment.newInstance(mActivity, items.getRelated(), mTrailers, mBehindTheScenes, items);
                    replaceBackgroundFragment(mTrailerRelatedFragment, TrailerRelatedFragment.TAG, false);
                } else {
                    mTrailerRelatedFragment = TrailerRelatedFragment.newInstance(mActivity, items.getRelated(), mTrailers, mBehindTheScenes, items);
                    replaceBackgroundFragment(mTrailerRelatedFragment, TrailerRelatedFragment.TAG, false);
                }
            }

            // getHd() == 0 hides the badge; any other value shows it with the image chosen above.
            if (items.getHd() == 0) {
                ivQuantity.setVisibility(View.GONE);
            } else {
                ivQuantity.setVisibility(View.VISIBLE);
            }

            // The stars are shown only when ratings are not disabled globally and the record has a
            // positive score. The score is halved and rounded to a whole number before it is set
            // on the bar.
            if (!RatingManager.isDisiable && items.getRating() != null && items.getRating().getFimplus() > 0) {
                rbRating.setVisibility(View.VISIBLE);

                if (items.getRating() != null) {
                    double rating = Double.valueOf(items.getRating().getFimplus() / 2);
                    rating = Math.round(rating);
                    rbRating.setRating((float) rating);
                }
            } else {
                rbRating.setVisibility(View.GONE);
            }
            // An unbought pay-per-view title needs its payment methods first. PaymentTvodNewFlow
            // is created and executed, and the early return leaves button building to its
            // OnSuccess. OnCancel only shows the message and hides the loader, so the previous row
            // stays on screen.
            try {
                if (movieRespose.isPpv()) {
                    if (!movieRespose.isSubscribed()) {
                        mPaymentTvodNewFlow = new PaymentTvodNewFlow(mActivity, movieRespose.getNotAllowChargeOnMethod(), movieRespose.getId(), movieRespose.getPpvPrice(), new PaymentTvodNewFlow.CallBack() {
                            @Override
                            public void OnSuccess() {
                                if (!isFinishing()) {
                                    buildLayoutButton();
                                }
                                if (!isFinishing() && loadding != null && loadding.isShowing()) {
                                    loadding.dismiss();
                                }
                            }

                            @Override
                            public void OnCancel(String errorMsg) {
                                Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
                                if (!isFinishing() && loadding != null && loadding.isShowing()) {
                                    loadding.dismiss();
                                }
                            }
                        });
                        // excute() starts the asynchronous method lookup; the return below keeps
                        // buildLayoutButton from running before the flow has its method lists.
                        mPaymentTvodNewFlow.excute();
                        return;
                    }
                }
                // Any title that is free, subscribed or already bought reaches the row build
                // directly.
                if (!isFinishing()) {
                    buildLayoutButton();
                }
            } catch (Exception e) {
                Logger.e(e, "PaymentTvod fail!");
            }
        } catch (Exception e) {
            Logger.e(e, "Init data fail!");
        }
    }

    /**
     * Binds the views from whichever layout onCreate inflated. Both layouts must contain every id
     * used here, or the first method call on a missing view throws.
     */
    private void initView() {
        ivDes = (ImageView) findViewById(R.id.iv_des);
        ivQuantity = (ImageView) findViewById(R.id.iv_quantity);
        tvOtherDes = (TextView) findViewById(R.id.tv_other_des);
        llOther = (PercentRelativeLayout) findViewById(R.id.ll_other);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        tvOtherInfo = (TextView) findViewById(R.id.tv_other_info);
        rlDetails = (PercentRelativeLayout) findViewById(R.id.rl_details);
        flMail = (FrameLayout) findViewById(R.id.fl_mail);
        llButton = (LinearLayout) findViewById(R.id.ll_button);
        llTetBanner = (LinearLayout) findViewById(R.id.ll_tet_banner);
        tvOtherInfo1 = (TextView) findViewById(R.id.tv_other_info_1);
        btnViewMore = (TextView) findViewById(R.id.btn_view_more);
        // Adds UNDERLINE_TEXT_FLAG to the existing paint flags instead of replacing them, so the
        // other text rendering flags stay set.
        btnViewMore.setPaintFlags(btnViewMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Opens the full-description screen, kids or regular, with the whole current record as the
        // "data" extra.
        btnViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isKids) {
                    Intent _mIntent = new Intent(mActivity, KidsDetailsFullActivity.class);
                    _mIntent.putExtra("data", movieRespose);
                    startActivity(_mIntent);
                } else {
                    Intent _mIntent = new Intent(mActivity, DetailsFullActivity.class);
                    _mIntent.putExtra("data", movieRespose);
                    startActivity(_mIntent);
                }
            }
        });
        rbRating = (RatingBar) findViewById(R.id.rb_rating);

        hvLayout = (HeaderView) findViewById(R.id.hv_layout);
        // Back in the header behaves like the device Back key.
        hvLayout.setCallBack(() -> {
            onBackPressed();
        });
    }

    /**
     * Rebuilds the action row from movieRespose. Unbought pay-per-view gets the banner, optional
     * campaign and event buttons, then one button per price profile or a single price button.
     * Otherwise a partly watched title gets continue and start-over buttons, a rental with time
     * left gets a watch button showing it, and any other title gets a plain watch button. The
     * favorite button and, for series, a season button are appended last.
     */
    private void buildLayoutButton() {
        // The loader is hidden here, because every path that rebuilds the row has finished its
        // network work by now.
        if (null != loadding && loadding.isShowing()) {
            loadding.dismiss();
        }
        // Both containers are cleared first, so repeated calls replace the buttons and the banner
        // instead of stacking them.
        llButton.removeAllViews();
        llTetBanner.removeAllViews();
        if (null != movieRespose) {
            if (movieRespose.isPpv() && !movieRespose.isSubscribed()) {

                //Event tet
                showBannerTetEvent();

                if (movieRespose.getEventGroup() != null && movieRespose.getEventGroup().size() > 0) {
                    String id_movie_current = movieRespose.getEventGroup().get(0).getCurrentMovieId();
                    for (EventMovie mTemp :
                            movieRespose.getEventGroup().get(0).getMovies()) {
                        if (id_movie_current.equals(mTemp.getId())) {

                            break;
                        }
                    }
                }

                // The campaign button depends on login. A guest sees it when the campaign check
                // reports it on, with the first matching default method's price overwritten by the
                // campaign price. A logged-in user sees it when the flow found a discount campaign
                // method of that type.
                if (!sfUtils.isLogin()) {
                    if (mPaymentTvodNewFlow != null && mPaymentTvodNewFlow.getCheckCampaign() != null && mPaymentTvodNewFlow.getCheckCampaign().getMessage().getIsOn() == 1) {
                        for (MethodsAndSourcesResponse.MethodsBean methodsBean : mPaymentTvodNewFlow.getmListMethodDefault()) {
                            if (methodsBean.getType().equals("ASIAPAY")) {
                                methodsBean.setPrice(mPaymentTvodNewFlow.getCheckCampaign().getMessage().getPrice().getASIAPAY());
                                _5kCampaignButton(methodsBean);
                                break;
                            }
                        }
                    }
                } else {
                    if (mPaymentTvodNewFlow != null && mPaymentTvodNewFlow.getmMethodDiscountCampaign() != null && mPaymentTvodNewFlow.getmMethodDiscountCampaign().getType() != null && mPaymentTvodNewFlow.getmMethodDiscountCampaign().getType().equals("ASIAPAY")) {
                        _5kCampaignButton(mPaymentTvodNewFlow.getmMethodDiscountCampaign());
                    }
                }
                // Zero-price event button, labelled with priceToStringVND(0d) and given focus. Its
                // click opens the event flow only if the first event image has a non-empty
                // landscape URL.
                if (movieRespose.isCanApplyEventCuaLaiVoBau()) {
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setBackground(getResources().getDrawable(R.drawable.button_main));
                    linearLayout.setClickable(true);
                    linearLayout.setFocusable(true);
                    linearLayout.setFocusableInTouchMode(true);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setLayoutParams(mParamsButton_1);
                    TextView tvTitle = new TextView(this);
                    tvTitle.setText(Utilities.priceToStringVND(0d));
                    tvTitle.setGravity(Gravity.CENTER);
                    tvTitle.setTextColor(this.getResources().getColor(R.color.button_text));
                    LinearLayout.LayoutParams mParamsTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mParamsTitle.gravity = Gravity.CENTER;
                    tvTitle.setLayoutParams(mParamsTitle);
                    // -1 equals View.NO_ID, the same value a view reports when no id was ever set.
                    linearLayout.setId(-1);


                    linearLayout.addView(tvTitle);

                    linearLayout.setOnClickListener((view) -> {
                        // The image list check guards clickClvbEvent, which passes the first image
                        // bean to the popup.
                        if (movieRespose.getEventCuaLaiVoBauImages() != null && movieRespose.getEventCuaLaiVoBauImages().size() > 0 && !movieRespose.getEventCuaLaiVoBauImages().get(0).getLandscape().isEmpty()) {
                            clickClvbEvent(mActivity, movieRespose.getEventCuaLaiVoBauImages().get(0));
                        }
                    });
                    llButton.addView(linearLayout);
                    linearLayout.requestFocus();
                    isShowClvb = true;
                }

                // With discounted methods available, one button per price profile is added in list
                // order. Otherwise a single button shows the record's pay-per-view price and calls
                // playeMovieTvod with method index 0.
                if (mPaymentTvodNewFlow != null && mPaymentTvodNewFlow.getmListMethodDiscount() != null && mPaymentTvodNewFlow.getmListMethodDiscount().size() > 0) {
                    for (MovieRespose.PriceProfileBean price : movieRespose.getPriceProfile()) {
                        showBuyTvodButton(price);
                    }
                    // Resets the focus counter so the next build starts counting from zero again.
                    i = 0;
                } else {


                    Button button = new Button(this, null, 0, R.style.button_main);
                    // The price string passes through Double.valueOf before formatting with
                    // priceToStringVND.
                    button.setText(Utilities.priceToStringVND(Double.valueOf(movieRespose.getPpvPrice())));
                    button.setBackground(getResources().getDrawable(R.drawable.button_main));
                    button.setTextColor(getResources().getColor(R.color.button_text));
                    button.setGravity(Gravity.CENTER);
                    button.setFocusable(true);
                    button.setFocusableInTouchMode(true);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playeMovieTvod(false, 0, false);
                        }
                    });
                    button.setLayoutParams(mParamsButton);
                    llButton.addView(button);
                    button.requestFocus();

                }
            } else {
                //phim da xem
                if ((movieRespose.getProgress() != null && movieRespose.getProgress().getPercent() > 0) ||
                        (movieRespose != null && movieRespose.getLatestEpisode() != null
                                && movieRespose.getLatestEpisode().getProgressX() != null &&
                                movieRespose.getLatestEpisode() != null && (movieRespose.getLatestEpisode().getProgressX().getProgress() > 0 ||
                                movieRespose.getLatestEpisode().getProgressX() != null
                                        && movieRespose.getLatestEpisode().getProgressX().getPercent() > 0))) {
                    // Reached when the title has positive progress on itself, or its latest
                    // episode has positive raw progress or percent. The container stacks the
                    // continue button over a thin progress bar, using the button width and the
                    // full row height.
                    LinearLayout ll = new LinearLayout(this);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams paramsll = new LinearLayout.LayoutParams(mWidthButton, ViewGroup.LayoutParams.MATCH_PARENT);
                    paramsll.rightMargin = mMargin;
                    ll.setLayoutParams(paramsll);

                    // For a series, the continue button names the latest episode and resumes that
                    // episode.
                    if (movieRespose.getType().equals("Show")) {
                        LinearLayout linearLayout = new LinearLayout(this);
                        linearLayout.setBackground(getResources().getDrawable(R.drawable.button_main));
                        linearLayout.setClickable(true);
                        linearLayout.setFocusable(true);
                        linearLayout.setFocusableInTouchMode(true);
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.setLayoutParams(mParamsButton);
                        //title
                        TextView tvTitle = new TextView(this);
                        tvTitle.setText(getString(R.string.btn_watch_next));
                        tvTitle.setAllCaps(true);
                        tvTitle.setGravity(Gravity.CENTER);
                        tvTitle.setTextColor(this.getResources().getColor(R.color.button_text));
                        // The title is 58.9% of the button width: a 250 px button gives (int)
                        // 147.25 = 147 px.
                        int mW = (int) ((mWidthButton * 58.9) / 100);
                        LinearLayout.LayoutParams mParamsTitle = new LinearLayout.LayoutParams(mW, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mParamsTitle.gravity = Gravity.CENTER_HORIZONTAL;
                        tvTitle.setLayoutParams(mParamsTitle);
                        //episode name
                        TextView tvResolution = new TextView(this);
                        tvResolution.setGravity(Gravity.CENTER);
                        tvResolution.setTextColor(this.getResources().getColor(R.color.button_text));
                        tvResolution.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
                        int mW2 = (int) ((mWidthButton * 82.8) / 100);
                        // Integer steps give 30% of the button height: a 70 px height gives 2100 /
                        // 10 / 10 = 21 px.
                        int mH2 = ((mHeightButton * 30) / 10) / 10;
                        LinearLayout.LayoutParams mParamsResolution = new LinearLayout.LayoutParams(mW2, mH2);
                        mParamsResolution.gravity = Gravity.CENTER_HORIZONTAL;
                        tvResolution.setLayoutParams(mParamsResolution);
                        // The label follows the same naming switch as the header, applied to the
                        // latest episode.
                        tvResolution.setText(!sfUtils.getBoolean(SFUtils.KEY_MOVIE_NAME) ? movieRespose.getLatestEpisode().getKnownAsX() : movieRespose.getLatestEpisode().getTitleX());

                        linearLayout.addView(tvTitle);
                        linearLayout.addView(tvResolution);

                        linearLayout.setOnClickListener(view -> {

                            // Passes the latest episode id with resume and latest-episode set, so
                            // getDetailsFreeMovie decides free or paid playback for that episode.
                            getDetailsFreeMovie(movieRespose.getLatestEpisode().getIdX(), true, true);
                            UIApplication.getAppTracker().trackEvent("watch_continue", "touch", null, movieRespose.getId());
                        });

                        ll.addView(linearLayout);
                        // Bar height is 0.7% and top margin 0.9% of the screen height, through the
                        // same helper as the button height.
                        int hightProgess = ScreenUtils.getHScreenPercent(this, 0.7);

                        int hightProgessMargin = ScreenUtils.getHScreenPercent(this, 0.9);

                        LinearLayout.LayoutParams progressParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hightProgess);
                        // A horizontal ProgressBar with a custom drawable and max 100, so progress
                        // values read as percent.
                        ProgressBar progressSeason = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
                        progressSeason.setProgressDrawable(getResources().getDrawable(
                                R.drawable.recent_seek_bar));
                        progressParam.topMargin = hightProgessMargin;
                        progressSeason.setLayoutParams(progressParam);
                        progressSeason.setMax(100);

                        // The episode percent is used when positive. Otherwise raw progress is
                        // divided by 60 and by the run time: progress 1800 with run time 60 gives
                        // 1800 / 60 / 60 × 100 = 50. Results outside 1 to 99 show 0.
                        if (movieRespose != null && movieRespose.getLatestEpisode() != null && movieRespose.getLatestEpisode().getProgressX() != null) {
                            if (movieRespose.getLatestEpisode().getProgressX().getPercent() > 0) {
                                progressSeason.setProgress((int) movieRespose.getLatestEpisode().getProgressX().getPercent());
                            } else if (movieRespose.getLatestEpisode().getProgressX().getProgress() > 0 && movieRespose.getRunTime() > 0) {
                                int position = (int) ((movieRespose.getLatestEpisode().getProgressX().getProgress() * 1.0 / 60 / movieRespose.getRunTime()) * 100);
                                progressSeason.setProgress((position > 0 && position < 100) ? position : 0);
                            }
                        } else {
                            // The outer test only passes without latest-episode progress when
                            // getProgress() is non-null with a positive percent, so this branch
                            // reads a valid value.
                            progressSeason.setProgress((int) movieRespose.getProgress().getPercent());
                        }

                        ll.addView(progressSeason);
                        llButton.addView(ll);
                        // Focus goes to the continue button, not the progress bar, so OK on the
                        // remote resumes playback at once.
                        linearLayout.requestFocus();


                    } else {
                        // Non-series continue button: it resumes the title itself through
                        // playeMovie with resume true.
                        LinearLayout linearLayout = new LinearLayout(this);
                        linearLayout.setBackground(getResources().getDrawable(R.drawable.button_main));
                        linearLayout.setClickable(true);
                        linearLayout.setFocusable(true);
                        linearLayout.setFocusableInTouchMode(true);
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.setLayoutParams(mParamsButton);
                        //title
                        TextView tvTitle = new TextView(this);
                        tvTitle.setText(getString(R.string.btn_watch_next));
                        tvTitle.setAllCaps(true);
                        tvTitle.setGravity(Gravity.CENTER);
                        tvTitle.setTextColor(this.getResources().getColor(R.color.button_text));
                        int mW = (int) ((mWidthButton * 58.9) / 100);
                        LinearLayout.LayoutParams mParamsTitle = new LinearLayout.LayoutParams(mW, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mParamsTitle.gravity = Gravity.CENTER_HORIZONTAL;
                        tvTitle.setLayoutParams(mParamsTitle);
                        linearLayout.addView(tvTitle);

                        // The remaining-time line appears only for a positive time left; otherwise
                        // the button carries the title line alone.
                        if (movieRespose.getTimeLeft() > 0) {
                            //time left
                            TextView tvResolution = new TextView(this);
                            tvResolution.setGravity(Gravity.CENTER);
                            tvResolution.setTextColor(this.getResources().getColor(R.color.button_text));
                            tvResolution.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
                            int mW2 = (int) ((mWidthButton * 82.8) / 100);
                            int mH2 = ((mHeightButton * 30) / 10) / 10;
                            LinearLayout.LayoutParams mParamsResolution = new LinearLayout.LayoutParams(mW2, mH2);
                            mParamsResolution.gravity = Gravity.CENTER_HORIZONTAL;
                            tvResolution.setLayoutParams(mParamsResolution);
                            // Milliseconds become minutes, then the text shows minutes below 60,
                            // whole hours below 2,880 minutes (two days) and whole days above.
                            // 7,200,000 ms gives 120 minutes and "2" in the hours string;
                            // 259,200,000 ms gives 4,320 minutes and "3" in the days string.
                            double remaining = movieRespose.getTimeLeft() / 1000 / 60;
                            String tvPlayerTitle = String.format(mActivity.getString(R.string.str_time_left), String.valueOf(remaining));
                            if (remaining < 60) {
                                tvPlayerTitle = String.format(mActivity.getString(R.string.str_time_left), String.valueOf(remaining));
                            } else if (remaining >= 60 && remaining < (60 * 24 * 2)) {
                                tvPlayerTitle = String.format(mActivity.getString(R.string.str_time_left_house), String.valueOf((int) (remaining / 60)));
                            } else if (remaining >= (60 * 24 * 2)) {
                                tvPlayerTitle = String.format(mActivity.getString(R.string.str_time_left_day), String.valueOf((int) (remaining / 60 / 24)));
                            }

                            tvResolution.setText(tvPlayerTitle);
                            linearLayout.addView(tvResolution);
                        }


                        linearLayout.setOnClickListener(view -> {

                            // Resumes with latest-episode off, so the movie branch of playeMovie
                            // plays the record by its own id.
                            playeMovie(true, false);
                            UIApplication.getAppTracker().trackEvent("watch_continue", "touch", null, movieRespose.getId());
                        });


                        int hightProgess = ScreenUtils.getHScreenPercent(this, 0.7);

                        int hightProgessMargin = ScreenUtils.getHScreenPercent(this, 0.9);

                        LinearLayout.LayoutParams progressParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hightProgess);
                        ProgressBar progressSeason = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
                        progressSeason.setProgressDrawable(getResources().getDrawable(
                                R.drawable.recent_seek_bar));
                        progressParam.topMargin = hightProgessMargin;
                        progressSeason.setLayoutParams(progressParam);
                        progressSeason.setMax(100);

                        // The movie bar shows the record's own percent, truncated to an int.
                        progressSeason.setProgress((int) movieRespose.getProgress().getPercent());
                        ll.addView(linearLayout);
                        ll.addView(progressSeason);
                        llButton.addView(ll);
                        linearLayout.requestFocus();


                    }

                    // Start-over button. A movie re-checks its own id, while a series passes null
                    // so getDetailsFreeMovie looks up the first episode; both run with resume off.
                    Button button = new Button(this, null, 0, R.style.button_main);
                    button.setText(getString(R.string.btn_watch_fist));
                    button.setBackground(getResources().getDrawable(R.drawable.button_main));
                    button.setTextColor(getResources().getColor(R.color.button_text));
                    button.setGravity(Gravity.CENTER);
                    button.setFocusable(true);
                    button.setAllCaps(true);
                    button.setFocusableInTouchMode(true);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (movieRespose != null) {
                                if (movieRespose.getType().equalsIgnoreCase("movie")) {
                                    getDetailsFreeMovie(movieRespose.getId(), false,false);
                                } else if (movieRespose.getType().equalsIgnoreCase("Show")) {
                                    getDetailsFreeMovie(null, false,false);
                                }
                            }
                        }
                    });
                    button.setLayoutParams(mParamsButton);
                    llButton.addView(button);
                } else {
                    // A bought rental with time left gets a two-line watch button. Its second line
                    // uses the same minute, hour and day thresholds as the continue button.
                    if (movieRespose.isPpv() && movieRespose.getTimeLeft() > 0) {
                        LinearLayout linearLayout = new LinearLayout(this);
                        linearLayout.setBackground(getResources().getDrawable(R.drawable.button_main));
                        linearLayout.setClickable(true);
                        linearLayout.setFocusable(true);
                        linearLayout.setFocusableInTouchMode(true);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.setLayoutParams(mParamsButton);
                        //title
                        TextView tvTitle = new TextView(this);
                        tvTitle.setText(getString(R.string.btn_watch));
                        tvTitle.setGravity(Gravity.CENTER);
                        tvTitle.setTextColor(this.getResources().getColor(R.color.button_text));
                        int mW = (int) ((mWidthButton * 58.9) / 100);
                        // Title height is 47.1% of the button height: a 70 px button gives (int)
                        // 32.97 = 32 px.
                        int mH = (int) ((mHeightButton * 47.1) / 100);
                        LinearLayout.LayoutParams mParamsTitle = new LinearLayout.LayoutParams(mW, mH);
                        mParamsTitle.gravity = Gravity.CENTER_HORIZONTAL;
                        tvTitle.setLayoutParams(mParamsTitle);
                        //time left
                        TextView tvTimeLeft = new TextView(this);
                        tvTimeLeft.setGravity(Gravity.CENTER);
                        tvTimeLeft.setTextColor(this.getResources().getColor(R.color.button_text));
                        tvTimeLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
                        int mW2 = (int) ((mWidthButton * 82.8) / 100);
                        // 30% of the height in one integer step: 70 gives 2100 / 100 = 21 px.
                        int mH2 = (mHeightButton * 30) / 100;
                        LinearLayout.LayoutParams mParamsTimeLeft = new LinearLayout.LayoutParams(mW2, mH2);
                        mParamsTimeLeft.gravity = Gravity.CENTER_HORIZONTAL;
                        tvTimeLeft.setLayoutParams(mParamsTimeLeft);
                        double remaining = movieRespose.getTimeLeft() / 1000 / 60;
                        String tvPlayerTitle = String.format(mActivity.getString(R.string.str_time_left), String.valueOf(remaining));
                        if (remaining < 60) {
                            tvPlayerTitle = String.format(mActivity.getString(R.string.str_time_left), String.valueOf(remaining));
                        } else if (remaining >= 60 && remaining < (60 * 24 * 2)) {
                            tvPlayerTitle = String.format(mActivity.getString(R.string.str_time_left_house), String.valueOf((int) (remaining / 60)));
                        } else if (remaining >= (60 * 24 * 2)) {
                            tvPlayerTitle = String.format(mActivity.getString(R.string.str_time_left_day), String.valueOf((int) (remaining / 60 / 24)));
                        }
                        tvTimeLeft.setText(tvPlayerTitle);

                        linearLayout.addView(tvTitle);
                        linearLayout.addView(tvTimeLeft);
                        linearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                double remainingMinutes = movieRespose.getTimeLeft() / 1000 / 60;
                                // more than two days left: ask before starting the rental countdown
                                if (movieRespose.isSubscribed() && remainingMinutes > (60 * 24 * 2)) {
                                    // The confirm dialog is stored in the shared dialog field, so
                                    // both its buttons can dismiss it. Only OnSubmit starts
                                    // playback, without resume.
                                    dialog = DialogUtils.dialogConfirmSmall(mActivity, new ConfirmCallBack() {
                                        @Override
                                        public void OnSubmit() {
                                            if (dialog != null)
                                                dialog.dismiss();
                                            playeMovie(false, false);
                                        }

                                        @Override
                                        public void OnCancel() {
                                            if (dialog != null)
                                                dialog.dismiss();
                                        }
                                    }, getString(R.string.message), getString(R.string.str_message_tvod_countdownt), getString(R.string.str_cancel), getString(R.string.btn_watch));
                                    dialog.show();
                                } else {
                                    playeMovie(false, false);
                                }
                            }
                        });
                        llButton.addView(linearLayout);
                        linearLayout.requestFocus();
                    } else {
                        // Default watch button for free or subscribed titles with no progress and
                        // no running rental.
                        Button btnWatch = new Button(this, null, 0, R.style.button_main);
                        btnWatch.setText(getString(R.string.btn_watch));
                        btnWatch.setBackground(getResources().getDrawable(R.drawable.button_main));
                        btnWatch.setTextColor(getResources().getColor(R.color.button_text));
                        btnWatch.setGravity(Gravity.CENTER);
                        btnWatch.setFocusable(true);
                        btnWatch.setFocusableInTouchMode(true);
                        btnWatch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The play click is tracked before the null check.
                                UIApplication.getAppTracker().trackEvent("click_play", "touch", null, movieRespose.getId());
                                if (movieRespose != null) {
                                    // startButtonDelay is called with 2000 ms before the fetch.
                                    // getDetailsFreeMovie's isProgressPlay flag separately drops
                                    // repeat taps while a decision is pending.
                                    Utilities.startButtonDelay(2000, btnWatch);
                                    if (movieRespose.getType().equalsIgnoreCase("movie")) {
                                        getDetailsFreeMovie(movieRespose.getId(), false, false);
                                    } else if (movieRespose.getType().equalsIgnoreCase("Show")) {
                                        getDetailsFreeMovie(null, false, false);
                                    }
                                }
                            }
                        });
                        btnWatch.setLayoutParams(mParamsButton);
                        llButton.addView(btnWatch);
                        // The watch button takes focus, so it is the default choice on the remote.
                        btnWatch.requestFocus();
                    }
                }
            }
        }
        // Favorite toggle, added for every title. Its label and icon follow getFavorite() == 1.
        // movieRespose must be non-null here, because it is dereferenced outside the earlier null
        // check.
        Button button2 = new Button(this, null, 0, R.style.button_main);
        button2.setBackground(getResources().getDrawable(R.drawable.button_main));
        button2.setTextColor(getResources().getColor(R.color.button_text));
        Drawable dColor = null;
        if (movieRespose.getFavorite() == 1) {
            button2.setText(getString(R.string.btn_watch_delete));
            dColor = getResources().getDrawable(R.drawable.ic_remove_watch_later_small);
        } else {
            button2.setText(getString(R.string.btn_watch_later));
            dColor = getResources().getDrawable(R.drawable.ic_watch_later_small);
        }

        // The icon is scaled to 9.6% of the width by 31.7% of the height, with left padding of
        // 14.8% of the width. A 250×70 button gives a 24×22 px icon and 37 px padding. The cast
        // requires both icons to be bitmap resources.
        int icH = (int) ((mHeightButton * 31.7) / 100);
        int icW = (int) ((mWidthButton * 9.6) / 100);
        Bitmap bH = ((BitmapDrawable) dColor).getBitmap();
        Resources resH = getResources();
        BitmapDrawable bd = new BitmapDrawable(resH, Bitmap.createScaledBitmap(bH, icW, icH, true));
        int padding = (int) ((mWidthButton * 14.8) / 100);
        button2.setPadding(padding, button2.getPaddingTop(), button2.getPaddingRight(), button2.getPaddingBottom());
        button2.setCompoundDrawablesWithIntrinsicBounds(bd, null, null, null);

        button2.setFocusable(true);
        button2.setFocusableInTouchMode(true);
        button2.setGravity(Gravity.CENTER);
        // Guests get the login dialog. On success it dismisses itself and performs this click
        // again, so the toggle then runs with the new session.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sfUtils.isLogin()) {

                    loginRegisterFragment = LoginRegisterFragment.newInstance(
                            new MainCallBack() {
                                @Override
                                public void OnCancel() {

                                }

                                @Override
                                public void OnSuccess() {
                                    if (loginRegisterFragment != null)
                                        loginRegisterFragment.dismiss();
                                    button2.performClick();
                                    // After a login the popup check runs when its preference flag
                                    // is on, in addition to the repeated click.
                                    if (new SFUtils(mActivity).getBoolean(Constants.enablePopupMoMo)) {
                                        PopupManager mPopupManager = new PopupManager(mActivity, null);
                                        mPopupManager.checkPopup();
                                    }
                                }
                            }
                            , mActivity);
                    loginRegisterFragment.show(mActivity.getFragmentManager(), "");
                } else {
                    // The button stays disabled until the request finishes, which blocks a second
                    // toggle; every response and failure path enables it again.
                    button2.setEnabled(false);
                    if (movieRespose.getFavorite() == 1) {
                        UIApplication.getAppTracker().trackEvent("remove_favorites", "touch", null, movieRespose.getId());
                        // Removal sends 0 and addition sends 1. The local favorite value changes
                        // only after a successful response.
                        mAddFavCall = ServiceUtils.createUBSService(mActivity).addFavorites(movieRespose.getId(), 0);
                        mAddFavCall.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                if (response.isSuccessful()) {
                                    // The removal path also sets KEY_REFRESH_FAVORITEST to true,
                                    // whichever branch of the check below runs.
                                    movieRespose.setFavorite(0);
                                    Drawable d;
                                    if (movieRespose.getFavorite() == 1) {
                                        d = getResources().getDrawable(R.drawable.ic_remove_watch_later_small);
                                        button2.setText(mActivity.getString(R.string.delete));
                                        sfUtils.putBoolean(SFUtils.KEY_REFRESH_FAVORITEST, true);
                                    } else {
                                        d = getResources().getDrawable(R.drawable.ic_watch_later_small);
                                        button2.setText(getString(R.string.btn_watch_later));
                                        sfUtils.putBoolean(SFUtils.KEY_REFRESH_FAVORITEST, true);
                                    }

                                    int paddingL = (int) ((mWidthButton * 14.8) / 100);

                                    int icWW = (int) ((mWidthButton * 9.6) / 100);
                                    // After a toggle the icon height is 37.1%: a 70 px button gets
                                    // (int) 25.97 = 25 px, against 22 px from the first build.
                                    int icHH = (int) ((mHeightButton * 37.1) / 100);
                                    Bitmap b = ((BitmapDrawable) d).getBitmap();
                                    Resources res = getResources();
                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(res, Bitmap.createScaledBitmap(b, icWW, icHH, true));

                                    button2.setPadding(paddingL, button2.getPaddingTop(), button2.getPaddingRight(), button2.getPaddingBottom());
                                    button2.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
                                } else {
                                    // Server errors show the message from the error body and go to
                                    // the tracker; the favorite value stays as it was.
                                    MessageUtils.showMessageCast(response.errorBody(), mActivity);
                                    UIApplication.getAppTracker().trackResponseError(response, call);
                                }
                                button2.setEnabled(true);
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                MessageUtils.showMessageUnknow(t, mActivity);
                                button2.setEnabled(true);
                                UIApplication.getAppTracker().trackException(t, call);
                            }
                        });
                    } else {
                        UIApplication.getAppTracker().trackEvent("add_favorites", "touch", null, movieRespose.getId());
                        mAddFavCall = ServiceUtils.createUBSService(mActivity).addFavorites(movieRespose.getId(), 1);
                        mAddFavCall.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                if (response.isSuccessful()) {
                                    // Addition sets the value to 1, so the branch below always
                                    // picks the remove icon and the delete label.
                                    movieRespose.setFavorite(1);
                                    Drawable d;
                                    if (movieRespose.getFavorite() == 1) {
                                        d = getResources().getDrawable(R.drawable.ic_remove_watch_later_small);
                                        button2.setText(mActivity.getString(R.string.delete));
                                    } else {
                                        d = getResources().getDrawable(R.drawable.ic_watch_later_small);
                                        button2.setText(getString(R.string.btn_watch_later));
                                    }

                                    int paddingL = (int) ((mWidthButton * 14.8) / 100);

                                    int icWW = (int) ((mWidthButton * 9.6) / 100);
                                    int icHH = (int) ((mHeightButton * 37.1) / 100);
                                    Bitmap b = ((BitmapDrawable) d).getBitmap();
                                    Resources res = getResources();
                                    BitmapDrawable bitmapDrawable = new BitmapDrawable(res, Bitmap.createScaledBitmap(b, icWW, icHH, true));

                                    button2.setPadding(paddingL, button2.getPaddingTop(), button2.getPaddingRight(), button2.getPaddingBottom());
                                    button2.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
                                } else {
                                    MessageUtils.showMessageCast(response.errorBody(), mActivity);
                                    UIApplication.getAppTracker().trackResponseError(response, call);
                                }
                                button2.setEnabled(true);
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                MessageUtils.showMessageUnknow(t, mActivity);
                                button2.setEnabled(true);
                                UIApplication.getAppTracker().trackException(t, call);
                            }
                        });
                    }
                }
            }
        });
        button2.setLayoutParams(mParamsButton_1);
        llButton.addView(button2);

        // Only a record whose type is exactly "Show" (case-sensitive here) gets the season button.
        // It opens the season screen with the whole record.
        if (movieRespose.getType().equals("Show")) {
            Button button3 = new Button(this, null, 0, R.style.button_main);
            button3.setText(getString(R.string.btn_watch_season));
            button3.setBackground(getResources().getDrawable(R.drawable.button_main));
            button3.setTextColor(getResources().getColor(R.color.button_text));
            button3.setGravity(Gravity.CENTER);
            button3.setFocusable(true);
            button3.setFocusableInTouchMode(true);
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent _mIntent = new Intent(mActivity, SeasonActivity.class);
                    _mIntent.putExtra("data", movieRespose);
                    startActivity(_mIntent);
                    UIApplication.getAppTracker().trackEvent("select_season", "touch", null, movieRespose.getId());
                }
            });
            button3.setLayoutParams(mParamsButton_1);
            llButton.addView(button3);
        }

        Button button4 = new Button(this, null, 0, R.style.button_main);
        button4.setText(getString(R.string.btn_watch_rating));
        button4.setBackground(getResources().getDrawable(R.drawable.button_main));
        button4.setTextColor(getResources().getColor(R.color.button_text));
        button4.setFocusable(true);
        button4.setFocusableInTouchMode(true);
        button4.setGravity(Gravity.CENTER);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        button4.setLayoutParams(mParamsButton_1);
    }

    /**
     * Adds a banner above the buttons only when a URL is stored under the banner preference key.
     * Glide caches it on disk in every form but skips the memory cache. The image is not
     * focusable, so D-pad focus stays on the buttons.
     */
    private void showBannerTetEvent() {
        //Banner event tet 2019
        String bannerUrl = sfUtils.getString(Constants.TET_EVENT_2019_BANNER_SMALL);
        if (bannerUrl != null && !bannerUrl.isEmpty()) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            imageView.setFocusable(false);
            imageView.setFocusableInTouchMode(false);
            llTetBanner.addView(imageView);

            Glide.with(this)
                    .load(bannerUrl)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true))
                    .into(imageView);
        }
    }


    /**
     * Starts paid or subscription playback. Guests go to login first. A series plays its latest
     * episode when asked and known, otherwise it resolves the first episode and plays that. A
     * movie plays by its own id.
     */
    void playeMovie(boolean resume, boolean mLatestMovie) {
        // A play request that arrives after the screen began closing is dropped.
        if (isFinishing())
            return;
        // Clears the guard set by getDetailsFreeMovie, because this call takes over the request.
        isProgressPlay = false;
        mResume = resume;
        if (!sfUtils.isLogin()) {
            loginRegisterFragment = LoginRegisterFragment.newInstance(new MainCallBack() {
                @Override
                public void OnCancel() {

                }

                @Override
                public void OnSuccess() {
                    if (loginRegisterFragment != null)
                        loginRegisterFragment.dismiss();
                    // After login, when the popup flag is on, only the popup check runs; otherwise
                    // the same call is repeated with the saved resume flag.
                    if (new SFUtils(mActivity).getBoolean(Constants.enablePopupMoMo)) {
                        PopupManager mPopupManager = new PopupManager(mActivity, null);
                        mPopupManager.checkPopup();
                    } else {
                        playeMovie(mResume, mLatestMovie);
                    }
                }
            }, mActivity);
            loginRegisterFragment.show(mActivity.getFragmentManager(), "");
        } else {
            // The loader is shown before the branch, and the MovieManager callbacks below hide it.
            if (null != loadding && !loadding.isShowing()) {
                loadding.show();
            }
            if ("Show".equals(movieRespose.getType())) {
                // Latest-episode playback needs both the caller's flag and a known latest episode;
                // otherwise the first episode is looked up.
                if (mLatestMovie && movieRespose.getLatestEpisode() != null) {
                    MovieManager movieManager = new MovieManager(mActivity);
                    movieManager.setCallback(new MovieManager.MovieCallback() {
                        @Override
                        public void OnSuccess() {
                            if (!isFinishing() && null != loadding && loadding.isShowing()) {
                                loadding.dismiss();
                            }
                            getDetailsMovie(false);
                        }

                        @Override
                        public void onPlay() {
                            if (!isFinishing() && null != loadding && loadding.isShowing()) {
                                loadding.dismiss();
                            }
                            UIApplication.getAppTracker().trackEvent("click_play", "touch", null, movieRespose.getId());
                        }

                        @Override
                        public void onError() {
                            if (!isFinishing() && null != loadding && loadding.isShowing()) {
                                loadding.dismiss();
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (!isFinishing() && null != loadding && loadding.isShowing()) {
                                loadding.dismiss();
                            }
                        }

                        @Override
                        public void onPlay(MovieRespose mResponse, PlaylistResponse playlistResponse) {

                            if (!isFinishing() && null != loadding && loadding.isShowing()) {
                                loadding.dismiss();
                            }
                            // The playback callback returns the record actually played, which
                            // becomes the current record.
                            movieRespose = mResponse;
                        }
                    });
                    movieManager.play(movieRespose.getLatestEpisode().getIdX(), resume);
                } else {
                    // Two-step lookup: getFirstEpisode gives the first episode id, then
                    // getMovieById fetches that episode's record. The record replaces movieRespose
                    // before MovieManager.play runs. An error at either step shows the server
                    // message or a generic one and is tracked.
                    ServiceUtils.createCmService(mActivity).getFirstEpisode(movieRespose.getId()).enqueue(new Callback<GetFirstSeasonResponse>() {
                        @Override
                        public void onResponse(Call<GetFirstSeasonResponse> call, Response<GetFirstSeasonResponse> response) {

                            if (response.isSuccessful()) {
                                ServiceUtils.createCmService(mActivity).getMovieById(response.body().getFirstId()).enqueue(new Callback<MovieRespose>() {
                                    @Override
                                    public void onResponse(Call<MovieRespose> call, Response<MovieRespose> response) {
                                        if (response.isSuccessful()) {
                                            movieRespose = response.body();
                                            MovieManager movieManager = new MovieManager(mActivity);
                                            movieManager.setCallback(new MovieManager.MovieCallback() {
                                                @Override
                                                public void OnSuccess() {
                                                    if (null != loadding && loadding.isShowing()) {
                                                        loadding.dismiss();
                                                    }
                                                    getDetailsMovie(false);
                                                }

                                                @Override
                                                public void onPlay() {
                                                    if (null != loadding && loadding.isShowing()) {
                                                        loadding.dismiss();
                                                    }
                                                    UIApplication.getAppTracker().trackEvent("click_play", "touch", null, movieRespose.getId());
                                                }

                                                @Override
                                                public void onError() {
                                                    if (null != loadding && loadding.isShowing()) {
                                                        loadding.dismiss();
                                                    }
                                                }

                                                @Override
                                                public void onCancel() {
                                                    if (null != loadding && loadding.isShowing()) {
                                                        loadding.dismiss();
                                                    }
                                                    // Cancelling this playback also reloads the screen's
                                                    // title, so movieRespose goes back from the episode
                                                    // to the series record.
                                                    getDetailsMovie(false);
                                                }

                                                @Override
                                                public void onPlay(MovieRespose mResponse, PlaylistResponse playlistResponse) {

                                                    if (null != loadding && loadding.isShowing()) {
                                                        loadding.dismiss();
                                                    }
                                                    movieRespose = mResponse;
                                                }
                                            });
                                            movieManager.play(movieRespose, resume);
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

                }
            } else {
                // Stored in the field so onDestroy can cancel its calls. onPlay reloads the
                // details so the row is rebuilt from fresh data.
                movieManager = new MovieManager(mActivity);
                movieManager.setCallback(new MovieManager.MovieCallback() {
                    @Override
                    public void OnSuccess() {
                        getDetailsMovie(false);
                    }

                    @Override
                    public void onPlay() {
                        UIApplication.getAppTracker().trackEvent("click_play", "touch", null, movieRespose.getId());
                        getDetailsMovie(false);
                        if (!isFinishing() && null != loadding && loadding.isShowing()) {
                            loadding.dismiss();
                        }
                    }

                    @Override
                    public void onError() {
                        if (!isFinishing() && null != loadding && loadding.isShowing()) {
                            loadding.dismiss();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (!isFinishing() && null != loadding && loadding.isShowing()) {
                            loadding.dismiss();
                        }
                    }

                    @Override
                    public void onPlay(MovieRespose mResponse, PlaylistResponse playlistResponse) {
                        if (!isFinishing() && null != loadding && loadding.isShowing()) {
                            loadding.dismiss();
                        }
                    }
                });

                // Movies play by their own id; the manager is expected to load the stream itself.
                movieManager.play(movieRespose.getId(), resume);
            }
        }
    }


    /**
     * Same series flow as playeMovie, but through playFreeFilm and without a login check.
     * getDetailsFreeMovie routes here for episodes flagged free to view. The method handles the
     * series case only.
     */
    void playFreeMovie(boolean resume, boolean mLatestMovie) {
        if (isFinishing())
            return;
        mResume = resume;
        if (null != loadding && !loadding.isShowing()) {
            loadding.show();
        }
        isProgressPlay = false;

        if ("Show".equals(movieRespose.getType())) {
            // Latest episode when asked and present; otherwise the first episode is resolved with
            // the same two requests as in playeMovie.
            if (mLatestMovie && movieRespose.getLatestEpisode() != null) {
                MovieManager movieManager = new MovieManager(mActivity);
                movieManager.setCallback(new MovieManager.MovieCallback() {
                    @Override
                    public void OnSuccess() {
                        if (!isFinishing() && null != loadding && loadding.isShowing()) {
                            loadding.dismiss();
                        }
                        getDetailsMovie(false);
                    }

                    @Override
                    public void onPlay() {
                        if (!isFinishing() && null != loadding && loadding.isShowing()) {
                            loadding.dismiss();
                        }
                        UIApplication.getAppTracker().trackEvent("click_play", "touch", null, movieRespose.getId());
                    }

                    @Override
                    public void onError() {
                        if (!isFinishing() && null != loadding && loadding.isShowing()) {
                            loadding.dismiss();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (!isFinishing() && null != loadding && loadding.isShowing()) {
                            loadding.dismiss();
                        }
                    }

                    @Override
                    public void onPlay(MovieRespose mResponse, PlaylistResponse playlistResponse) {

                        if (!isFinishing() && null != loadding && loadding.isShowing()) {
                            loadding.dismiss();
                        }
                        movieRespose = mResponse;
                    }
                });
                // playFreeFilm gets the episode id plus the resume flag.
                movieManager.playFreeFilm(movieRespose.getLatestEpisode().getIdX(), resume);
            } else {

                ServiceUtils.createCmService(mActivity).getFirstEpisode(movieRespose.getId()).enqueue(new Callback<GetFirstSeasonResponse>() {
                    @Override
                    public void onResponse(Call<GetFirstSeasonResponse> call, Response<GetFirstSeasonResponse> response) {

                        if (response.isSuccessful()) {
                            ServiceUtils.createCmService(mActivity).getMovieById(response.body().getFirstId()).enqueue(new Callback<MovieRespose>() {
                                @Override
                                public void onResponse(Call<MovieRespose> call, Response<MovieRespose> response) {
                                    if (response.isSuccessful()) {
                                        movieRespose = response.body();
                                        MovieManager movieManager = new MovieManager(mActivity);
                                        movieManager.setCallback(new MovieManager.MovieCallback() {
                                            @Override
                                            public void OnSuccess() {
                                                if (null != loadding && loadding.isShowing()) {
                                                    loadding.dismiss();
                                                }
                                                getDetailsMovie(false);
                                            }

                                            @Override
                                            public void onPlay() {
                                                if (null != loadding && loadding.isShowing()) {
                                                    loadding.dismiss();
                                                }
                                                UIApplication.getAppTracker().trackEvent("click_play", "touch", null, movieRespose.getId());
                                            }

                                            @Override
                                            public void onError() {
                                                if (null != loadding && loadding.isShowing()) {
                                                    loadding.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                                if (null != loadding && loadding.isShowing()) {
                                                    loadding.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onPlay(MovieRespose mResponse, PlaylistResponse playlistResponse) {

                                                if (null != loadding && loadding.isShowing()) {
                                                    loadding.dismiss();
                                                }
                                                movieRespose = mResponse;
                                            }
                                        });
                                        // The first episode's record, already stored in
                                        // movieRespose, is passed whole to playFreeFilm.
                                        movieManager.playFreeFilm(movieRespose, resume);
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

            }
        }
    }

    /**
     * Buys and plays a pay-per-view title with a chosen method. The method is stored on the flow
     * before the login check, so a retry after login reuses it. A series without episode info is
     * first resolved to its first episode and bought without 4K. A successful play reloads the
     * details with mIsPlay true.
     */
    void playeMovieTvod(boolean resume, int idMethodWatch, boolean is4k) {
        // -1 selects a voucher pseudo-method with a fixed type and id. mPaymentTvodNewFlow must
        // already exist on this path.
        if (idMethodWatch == -1) {
            MethodsAndSourcesResponse.MethodsBean methodsBean = new MethodsAndSourcesResponse.MethodsBean();
            methodsBean.setType("type_voucer");
            methodsBean.setId("type_voucer");
            mPaymentTvodNewFlow.setmMethodsEntity(methodsBean);
        } else {
            if (mPaymentTvodNewFlow != null && mPaymentTvodNewFlow.getmListMethodDiscount() != null && mPaymentTvodNewFlow.getmListMethodDiscount().size() > 0) {
                // Any other value is a position in the discount method list and must lie inside
                // it. With no list, a toast is shown and the call ends.
                MethodsAndSourcesResponse.MethodsBean methodsBean = mPaymentTvodNewFlow.getmListMethodDiscount().get(idMethodWatch);
                mPaymentTvodNewFlow.setmMethodsEntity(methodsBean);
            } else {
                Toast.makeText(mActivity, R.string.str_not_method_payment, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        mResume = resume;
        // A guest goes to login; afterwards either the popup check runs or this call repeats with
        // the same method index and 4K flag.
        if (!sfUtils.isLogin()) {
            loginRegisterFragment = LoginRegisterFragment.newInstance(new MainCallBack() {
                @Override
                public void OnCancel() {

                }

                @Override
                public void OnSuccess() {
                    SFUtils sfUtils = new SFUtils(mActivity);
                    if (loginRegisterFragment != null)
                        loginRegisterFragment.dismiss();
                    if (sfUtils.getBoolean(Constants.enablePopupMoMo)) {
                        PopupManager mPopopManager = new PopupManager(mActivity, null);
                        mPopopManager.checkPopup();
                    } else {
                        playeMovieTvod(mResume, idMethodWatch, is4k);
                    }
                }
            }, mActivity);
            loginRegisterFragment.show(mActivity.getFragmentManager(), "");
        } else {

            // Only a series record without episode info needs the extra lookup; an episode record
            // or a movie is bought directly below.
            if ("Show".equals(movieRespose.getType())) {
                //phim bo moi lay first season
                if (movieRespose.getEpisodeInfo() == null) {
                    ServiceUtils.createCmService(mActivity).getFirstEpisode(movieRespose.getId()).enqueue(new Callback<GetFirstSeasonResponse>() {
                        @Override
                        public void onResponse(Call<GetFirstSeasonResponse> call, Response<GetFirstSeasonResponse> response) {

                            if (response.isSuccessful()) {
                                ServiceUtils.createCmService(mActivity).getMovieById(response.body().getFirstId()).enqueue(new Callback<MovieRespose>() {
                                    @Override
                                    public void onResponse(Call<MovieRespose> call, Response<MovieRespose> response) {
                                        if (response.isSuccessful()) {
                                            movieRespose = response.body();
                                            MovieManager movieManager = new MovieManager(mActivity);
                                            movieManager.setCallback(new MovieManager.MovieCallback() {
                                                @Override
                                                public void OnSuccess() {

                                                    getDetailsMovie(false);
                                                }

                                                @Override
                                                public void onPlay() {
                                                    // onPlay reloads with mIsPlay true, so
                                                    // playeMovie(false, false) starts once the fresh
                                                    // record arrives.
                                                    getDetailsMovie(true);
                                                }

                                                @Override
                                                public void onError() {

                                                }

                                                @Override
                                                public void onCancel() {

                                                }

                                                @Override
                                                public void onPlay(MovieRespose mResponse, PlaylistResponse playlistResponse) {

                                                }
                                            });
                                            // The first-episode purchase always passes false for
                                            // 4K, whatever the caller asked.
                                            movieManager.playTvod(movieRespose, resume, mPaymentTvodNewFlow, false);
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
                    // The return keeps the direct purchase below from running in parallel with the
                    // first-episode lookup.
                    return;
                }
            }

            movieManager = new MovieManager(mActivity);
            movieManager.setCallback(new MovieManager.MovieCallback() {
                @Override
                public void OnSuccess() {
                    // A success also dismisses the login fragment if one is still referenced, then
                    // refreshes the row.
                    if (loginRegisterFragment != null)
                        loginRegisterFragment.dismiss();
                    getDetailsMovie(false);
                }

                @Override
                public void onPlay() {
                    getDetailsMovie(true);
                }

                @Override
                public void onError() {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onPlay(MovieRespose mResponse, PlaylistResponse playlistResponse) {

                }
            });

            movieManager.playTvod(movieRespose, resume, mPaymentTvodNewFlow, is4k);
        }

    }

    /**
     * Central refresh. It fetches mItemsEntity, stores the result as movieRespose and runs
     * initData, which rebuilds the views and buttons; with mIsPlay it then starts playback from
     * the start. An error closes the screen through onBackPressed.
     */
    final void getDetailsMovie(boolean mIsPlay) {
        mMovieResposeCall = ServiceUtils.createCmService(mActivity).getMovieById(mItemsEntity);
        mMovieResposeCall.enqueue(new Callback<MovieRespose>() {
            @Override
            public void onResponse(Call<MovieRespose> call, Response<MovieRespose> response) {
                if (response.isSuccessful()) {
                    movieRespose = response.body();
                    initData(movieRespose, mIsPlay);
                    // Playback starts after initData, so the row already matches the new record
                    // when the player opens.
                    if (mIsPlay) {
                        playeMovie(false, false);
                    }
                } else {
                    String err = MessageUtils.getStringApi(response.errorBody(), mActivity);
                    Toast.makeText(mActivity, err, Toast.LENGTH_SHORT).show();
                    UIApplication.getAppTracker().trackResponseError(response, call);
                    // On a server error the screen closes after the message toast; the loader is
                    // hidden after the close request.
                    DetailsActivity.this.onBackPressed();
                    if (null != loadding && loadding.isShowing()) {
                        loadding.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<MovieRespose> call, Throwable t) {
                if (!isFinishing() && null != loadding && loadding.isShowing()) {
                    loadding.dismiss();
                }
                UIApplication.getAppTracker().trackException(t, call);
                DetailsActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Decides between free and paid playback. The guard drops taps while a decision is pending
     * and, on success, stays set until playeMovie or playFreeMovie clears it. An id fetches that
     * episode; null fetches the current series' first episode. Free-to-view 1 goes to
     * playFreeMovie, anything else to playeMovie.
     */
    private void getDetailsFreeMovie(String id_ep, boolean resume, boolean mLatestMovie) {
        if (isProgressPlay)
            return;
        isProgressPlay = true;
        if (null != loadding && !loadding.isShowing() && !isFinishing()) {
            loadding.show();
        }
        if (id_ep != null) {
            mMovieResposeCall = ServiceUtils.createCmService(mActivity).getMovieById(id_ep);
            mMovieResposeCall.enqueue(new Callback<MovieRespose>() {
                @Override
                public void onResponse(Call<MovieRespose> call, Response<MovieRespose> response) {
                    if (response.isSuccessful()) {
                        // This local record shadows the field and is used only for the free check;
                        // playback reads the field.
                        MovieRespose movieRespose = response.body();

                        if (movieRespose.getEpisodeInfo() != null && movieRespose.getEpisodeInfo().getEpisode() != null && movieRespose.getEpisodeInfo().getEpisode().getFreeToView() == 1) {
                            playFreeMovie(resume, mLatestMovie);
                        } else {
                            playeMovie(resume, mLatestMovie);
                        }
                    } else {
                        String err = MessageUtils.getStringApi(response.errorBody(), mActivity);
                        Toast.makeText(mActivity, err, Toast.LENGTH_SHORT).show();
                        UIApplication.getAppTracker().trackResponseError(response, call);
                        DetailsActivity.this.onBackPressed();
                        if (null != loadding && loadding.isShowing()) {
                            loadding.dismiss();
                        }

                        // Error paths clear the guard, so the next tap can try again.
                        isProgressPlay = false;
                    }
                }

                @Override
                public void onFailure(Call<MovieRespose> call, Throwable t) {
                    if (!isFinishing() && null != loadding && loadding.isShowing()) {
                        loadding.dismiss();
                    }
                    UIApplication.getAppTracker().trackException(t, call);
                    DetailsActivity.this.onBackPressed();
                    isProgressPlay = false;
                }
            });
        } else {

            // For a null id, the first episode is resolved through the series id of the current
            // record.
            ServiceUtils.createCmService(mActivity).getFirstEpisode(movieRespose.getId()).enqueue(new Callback<GetFirstSeasonResponse>() {
                @Override
                public void onResponse(Call<GetFirstSeasonResponse> call, Response<GetFirstSeasonResponse> response) {

                    if (response.isSuccessful()) {
                        ServiceUtils.createCmService(mActivity).getMovieById(response.body().getFirstId()).enqueue(new Callback<MovieRespose>() {
                            @Override
                            public void onResponse(Call<MovieRespose> call, Response<MovieRespose> response) {
                                if (response.isSuccessful()) {
                                    MovieRespose movieRespose = response.body();

                                    if (movieRespose.getEpisodeInfo() != null && movieRespose.getEpisodeInfo().getEpisode() != null && movieRespose.getEpisodeInfo().getEpisode().getFreeToView() == 1) {
                                        playFreeMovie(resume, mLatestMovie);
                                    } else {
                                        playeMovie(resume, mLatestMovie);
                                    }
                                } else {
                                    MessageUtils.showMessageContent(response.errorBody(), response.code(), mActivity);
                                    UIApplication.getAppTracker().trackResponseError(response, call);
                                    isProgressPlay = false;
                                }
                            }

                            @Override
                            public void onFailure(Call<MovieRespose> call, Throwable t) {

                                MessageUtils.showMessageUnknow(t, mActivity);
                                UIApplication.getAppTracker().trackException(t, call);
                                isProgressPlay = false;
                            }
                        });
                    } else {
                        MessageUtils.showMessageContent(response.errorBody(), response.code(), mActivity);
                        UIApplication.getAppTracker().trackResponseError(response, call);
                        isProgressPlay = false;
                    }
                }

                @Override
                public void onFailure(Call<GetFirstSeasonResponse> call, Throwable t) {

                    MessageUtils.showMessageUnknow(t, mActivity);
                    UIApplication.getAppTracker().trackException(t, call);
                    isProgressPlay = false;
                }
            });

        }
    }

    /**
     * Puts a fragment in fl_mail under the given tag. With willBeBack false the whole back stack
     * is popped, so the new fragment is the only entry and Back does not return to an older panel.
     * commitAllowingStateLoss lets the swap run from a network callback that arrives after state
     * was saved.
     */
    public void replaceBackgroundFragment(Fragment fragment, String tag, boolean willBeBack) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_mail, fragment, tag);
        if (willBeBack) {
            fragmentTransaction.addToBackStack(tag);
        } else {
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy, so the custom fonts apply to every view this
        // activity inflates or creates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The body is empty and super is not called, so the framework saves no view or fragment state
     * for this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Closes the screen first. Entries from a recommendation or a search then start the main
     * screen with clear-top, because this screen may have been opened from outside the app's own
     * navigation.
     */
    @Override
    public void onBackPressed() {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (isRecommendation || isGlobalSearch) {
                ActivityUtils.startMainClearTop(mActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending details and favorite requests and asks the tracked MovieManager to drop
     * its calls. Only requests that were already executed are cancelled and cleared. Each block is
     * wrapped, so an exception in super.onDestroy does not skip the cancellation.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the event button. Guests log in and the record is reloaded. Logged-in users get a
     * PopupDialog for the event image, replacing any one still open. Confirming runs the package
     * payment through PaymentManager, and a successful purchase reloads the record.
     */
    private void clickClvbEvent(Activity mActivity, MovieRespose.EventCuaLaiVoBauImagesBean bean) {
        if (!sfUtils.isLogin()) {
            loginRegisterFragment = LoginRegisterFragment.newInstance(new MainCallBack() {
                @Override
                public void OnSuccess() {
                    SFUtils mSFUtils = new SFUtils(mActivity);
                    if (loginRegisterFragment != null)
                        loginRegisterFragment.dismiss();
                    getDetailsMovie(false);
                }

                @Override
                public void OnCancel() {
                }
            }, mActivity);
            loginRegisterFragment.show(mActivity.getFragmentManager(), "");
        } else {
            if (popupDialog != null) {
                popupDialog.dismiss();
            }
            popupDialog = PopupDialog.newInstance(mActivity, bean, true, new MainCallBack() {
                @Override
                public void OnSuccess() {

                    paymentManager = new PaymentManager(mActivity);
                    paymentManager.setCallback(new PaymentManager._CallbackPayment() {
                        @Override
                        public void onBuy(boolean isSuccess) {
                            if (popupDialog != null) {
                                popupDialog.dismiss();
                            }

                            if (!isFinishing() && null != loadding && loadding.isShowing()) {
                                loadding.dismiss();
                            }
                            if (isSuccess) {
                                getDetailsMovie(false);
                            }

                        }
                    });

                    // The payment result arrives in onBuy, which closes the popup and loader and
                    // reloads only on success.
                    paymentManager.handlePaymentForPlayMovieInPackage(true);

                }

                @Override
                public void OnCancel() {
                    if (!isFinishing() && null != loadding && loadding.isShowing()) {
                        loadding.dismiss();
                    }
                }
            });
            // The click is tracked after the popup is shown, and a tracker exception is caught.
            popupDialog.show(getFragmentManager(), "popupDialog");
            try {
                UIApplication.getAppTracker().trackEvent("cualaivobau", "touch", "click_button_watchfree360");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the voucher purchase fragment for one price profile. Success reloads with playback,
     * and cancel reloads without it, so the row always matches the server afterwards.
     */
    private void clickVoucherButton(MovieRespose.PriceProfileBean bean
    ) {
        tvodVoucherFragment = TvodVoucherFragment.newInstance(mActivity, movieRespose, bean, new MainCallBack() {
            @Override
            public void OnSuccess() {
                getDetailsMovie(true);
            }

            @Override
            public void OnCancel() {
                getDetailsMovie(false);
            }
        });
        tvodVoucherFragment.show(getFragmentManager(), "tvodVoucherFragment");
    }

    /**
     * Digit and channel keys are consumed and do nothing on this screen, so they do not reach the
     * framework's default handling; every other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Adds one price button for a price profile: the resolution name above the price. The button
     * uses the shared event-style params and the same title geometry as the campaign button.
     */
    private void showBuyTvodButton(MovieRespose.PriceProfileBean price) {

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackground(getResources().getDrawable(R.drawable.button_main));
        linearLayout.setClickable(true);
        linearLayout.setFocusable(true);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setFocusableInTouchMode(true);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(mParamsButton_1);
        TextView tvTitle = new TextView(this);
        int mWTitle = (int) ((mWidthButton * 58.9) / 100);
        int mHTitle = (int) ((mHeightButton * 47.1) / 100);
        LinearLayout.LayoutParams mParamsTitle = new LinearLayout.LayoutParams(mWTitle,
                mHTitle);
        mParamsTitle.gravity = Gravity.CENTER_HORIZONTAL;
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(this.getResources().getColor(R.color.button_text));
        tvTitle.setLayoutParams(mParamsTitle);
        double mPriceButton = price.getPrice();

        if (price.isCanApplyVoucher()) {//chuyen dang tinh tien theo voucher
            mPriceButton = price.getPrice() - price.getDiscountPrice();
        }
        tvTitle.setText(Utilities.priceToStringVND(mPriceButton));

        // When a voucher applies, the price line becomes the str_btn_buy_voucher HTML string
        // filled with the original price. Html.fromHtml takes a mode flag only on API 24 and up,
        // hence the version branch.
        String mRootPrice = Utilities.priceToStringVND((double) price.getPrice());
        if (price.isCanApplyVoucher()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                tvTitle.setText(Html.fromHtml(getString(R.string.str_btn_buy_voucher, mRootPrice), Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvTitle.setText(Html.fromHtml(getString(R.string.str_btn_buy_voucher, mRootPrice)));
            }
        }


        int mW2 = (int) ((mWidthButton * 82.8) / 100);
        LinearLayout.LayoutParams mParamsResolution = new LinearLayout.LayoutParams(mW2,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mParamsResolution.gravity = Gravity.CENTER_HORIZONTAL;

        TextView tvResolution = new TextView(this);
        tvResolution.setGravity(Gravity.CENTER);
        tvResolution.setTextColor(this.getResources().getColor(R.color.button_text));
        tvResolution.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        tvResolution.setLayoutParams(mParamsResolution);
        // Resolution names are compared to "4K" on click to choose the 4K purchase.
        tvResolution.setText(price.getResolutionName());

        linearLayout.addView(tvResolution);
        linearLayout.addView(tvTitle);
        // Click order: tracking by method index when the view id is not -1; the SMS message dialog
        // when that method is SMS and SMS is enabled; the voucher fragment when the profile
        // accepts vouchers; otherwise playeMovieTvod with the view id as index. This view never
        // gets an id, so getId() returns View.NO_ID (-1).
        linearLayout.setOnClickListener((view) -> {

            Utilities.startButtonDelay(2000, linearLayout);
            MethodsAndSourcesResponse.MethodsBean methodsBeanTracking = null;
            try {
                if (view.getId() != -1) {
                    methodsBeanTracking = mPaymentTvodNewFlow.getmListMethodDiscount().get(view.getId());
                    if (methodsBeanTracking != null && methodsBeanTracking.getType() != null) {
                        UIApplication.getAppTracker().trackEvent("click_agree_buy_item", "touch", methodsBeanTracking.getType(), movieRespose.getId());
                    }
                }

                if (methodsBeanTracking != null && methodsBeanTracking.getType().equals("SMS") && PaymentManager.isEnableSMS) {
                    if (!sfUtils.isLogin()) {
                        loginRegisterFragment = LoginRegisterFragment.newInstance(new MainCallBack() {
                            @Override
                            public void OnCancel() {

                            }

                            @Override
                            public void OnSuccess() {
                                if (loginRegisterFragment != null)
                                    loginRegisterFragment.dismiss();
                                getDetailsMovie(false);
                            }
                        }, mActivity);
                        loginRegisterFragment.show(mActivity.getFragmentManager(), "");
                        return;
                    } else {
                        // The method's description becomes the dialog message after its "</br>"
                        // tags are changed to "<br>".
                        String mDismissDialogVIP = methodsBeanTracking.getDescription().replace("</br>", "<br>");
                        dialog = DialogUtils.dialogMessage(mActivity, new MessageCallBack() {
                            @Override
                            public void OnSubmit() {
                                if (dialog != null)
                                    dialog.dismiss();
                            }
                        }, getString(R.string.message), mDismissDialogVIP, getString(R.string.btn_watch), false, "");
                        dialog.show();
                    }
                } else if (price.isCanApplyVoucher()) {

                    clickVoucherButton(price);
                } else {
                    // With the view id -1, playeMovieTvod picks the voucher pseudo-method, and the
                    // 4K flag follows the resolution name.
                    if (price.getResolutionName().equals("4K")) {
                        playeMovieTvod(false, view.getId(), true);
                    } else {
                        playeMovieTvod(false, view.getId(), false);
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
                // After an exception the Answers event below is not sent.
                return;
            }
            try {
                // Logs a ClickBuyItem event with the method price, VND currency, title and payment
                // type. An exception here is caught, so logging does not interrupt the click.
                Answers.getInstance().logCustom(new CustomEvent("ClickBuyItem")
                        .putCustomAttribute("Price", BigDecimal.valueOf(methodsBeanTracking.getPrice()))
                        .putCustomAttribute("Currency", "VND")
                        .putCustomAttribute("Title", movieRespose.getTitle())
                        .putCustomAttribute("TypePayment", methodsBeanTracking.getType()));
            } catch (Exception e) {

            }

        });
        llButton.addView(linearLayout);
        // Only the first priced button of a build requests focus.
        i++;
        if (i == 1) {
            linearLayout.requestFocus();
        }


    }

    /**
     * Adds the campaign button: the method's name above its formatted price, with the same
     * geometry as the price buttons. A click goes to showBuyAsiapay, after login for guests. It
     * shares the i counter, so when added before the price buttons it holds the first focus.
     */
    private void _5kCampaignButton(MethodsAndSourcesResponse.MethodsBean price) {

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackground(getResources().getDrawable(R.drawable.button_main));
        linearLayout.setClickable(true);
        linearLayout.setFocusable(true);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setFocusableInTouchMode(true);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(mParamsButton_1);
        TextView tvTitle = new TextView(this);
        int mWTitle = (int) ((mWidthButton * 58.9) / 100);
        int mHTitle = (int) ((mHeightButton * 47.1) / 100);
        LinearLayout.LayoutParams mParamsTitle = new LinearLayout.LayoutParams(mWTitle,
                mHTitle);
        mParamsTitle.gravity = Gravity.CENTER_HORIZONTAL;
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(this.getResources().getColor(R.color.button_text));
        tvTitle.setLayoutParams(mParamsTitle);
        tvTitle.setText(Utilities.priceToStringVND(price.getPrice()));

        int mW2 = (int) ((mWidthButton * 82.8) / 100);
        LinearLayout.LayoutParams mParamsResolution = new LinearLayout.LayoutParams(mW2,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mParamsResolution.gravity = Gravity.CENTER_HORIZONTAL;

        TextView tvResolution = new TextView(this);
        tvResolution.setGravity(Gravity.CENTER);
        tvResolution.setTextColor(this.getResources().getColor(R.color.button_text));
        tvResolution.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        tvResolution.setLayoutParams(mParamsResolution);
        tvResolution.setText(price.getName());

        linearLayout.addView(tvResolution);
        linearLayout.addView(tvTitle);
        linearLayout.setOnClickListener((view) -> {

            Utilities.startButtonDelay(2000, linearLayout);
            try {
                if (!sfUtils.isLogin()) {
                    loginRegisterFragment = LoginRegisterFragment.newInstance(new MainCallBack() {
                        @Override
                        public void OnCancel() {

                        }

                        @Override
                        public void OnSuccess() {
                            if (loginRegisterFragment != null)
                                loginRegisterFragment.dismiss();
                            // After login the purchase opens directly with the same method,
                            // without reloading the record first.
                            showBuyAsiapay(price);
                        }
                    }, mActivity);
                    loginRegisterFragment.show(mActivity.getFragmentManager(), "");
                } else {
                    showBuyAsiapay(price);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        llButton.addView(linearLayout);
        i++;
        if (i == 1) {
            linearLayout.requestFocus();
        }
    }


    /**
     * First purchase step. It dismisses a previous step-one fragment and shows a new one. On
     * success it fetches the payment sources, keeps the last source of the matching type, and
     * starts requestBuyTvod when that source has an id. Cancel reloads the record, so the row is
     * rebuilt.
     */
    private void showBuyAsiapay(MethodsAndSourcesResponse.MethodsBean methodsBeanTmp) {
        if (asiapayStep1Fragment != null) {
            asiapayStep1Fragment.dismiss();
        }
        asiapayStep1Fragment = AsiapayStep1Fragment.newInstance(new AsiapayStep1Fragment.CallBack() {
            @Override
            public void OnSuccess() {

                if (asiapayStep1Fragment != null)
                    asiapayStep1Fragment.dismiss();

                if (!isFinishing() && null != loadding) {
                    loadding.show();
                }
                ServiceUtils.createPaymentService(mActivity).getMethodAndSources(null).enqueue(new Callback<MethodsAndSourcesResponse>() {
                    @Override
                    public void onResponse(Call<MethodsAndSourcesResponse> call, Response<MethodsAndSourcesResponse> response) {
                        // Starts from an empty SourcesBean, so the type and id check below fails
                        // when no matching source is found.
                        MethodsAndSourcesResponse.SourcesBean price = new MethodsAndSourcesResponse.SourcesBean();
                        if (response.isSuccessful()) {

                            if (response.body() != null && response.body().getSources() != null && response.body().getSources().size() > 0) {
                                // The loop has no break, so with several matching sources the last
                                // one wins.
                                for (MethodsAndSourcesResponse.SourcesBean temp : response.body().getSources()) {
                                    if (temp.getType().equals("ASIAPAY")) {
                                        price = temp;
                                    }
                                }
                            }
                            if (price != null && price.getType() != null && price.getType().equals("ASIAPAY") && price.getId() != null && !price.getId().isEmpty()) {
                                requestBuyTvod(methodsBeanTmp, price);
                                if (!isFinishing() && null != loadding && loadding.isShowing()) {
                                    loadding.dismiss();
                                }
                            }
                        } else {
                            MessageUtils.showMessageContent(response.errorBody(), response.code(), mActivity);
                            UIApplication.getAppTracker().trackResponseError(response, call);
                            if (!isFinishing() && null != loadding && loadding.isShowing()) {
                                loadding.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MethodsAndSourcesResponse> call, Throwable t) {
                        MessageUtils.showMessageUnknow(t, mActivity);
                        UIApplication.getAppTracker().trackException(t, call);
                        if (!isFinishing() && null != loadding && loadding.isShowing()) {
                            loadding.dismiss();
                        }
                    }
                });
            }

            @Override
            public void OnCancel() {
                if (asiapayStep1Fragment != null)
                    asiapayStep1Fragment.dismiss();
                getDetailsMovie(false);
            }
        }, true, mActivity);
        asiapayStep1Fragment.show(mActivity.getFragmentManager(), "");
    }

    /**
     * Wraps the chosen method in an ItemVip with the title id and the method price truncated to
     * int, so 5000.0 becomes 5000. It then shows PaymentProgressFragment with that item, the
     * source id and the method type. The status callback dismisses the fragment, reloads on 0, and
     * reloads then plays on 11; other values only dismiss it.
     */
    private void requestBuyTvod(MethodsAndSourcesResponse.MethodsBean methodsBean, MethodsAndSourcesResponse.SourcesBean price) {
        ItemVip itemVip = new ItemVip();
        ItemVip.PriceEntity priceEntity = new ItemVip.PriceEntity();
        priceEntity.setDefaultX((int) methodsBean.getPrice());

        itemVip.setPrice(priceEntity);
        itemVip.setId(movieRespose.getId());

        paymentFragment = PaymentProgressFragment.newInstance(mActivity, new PaymentProgressFragment.CallBack() {
            @Override
            public void payMentStatus(int status_id) {
                if (paymentFragment != null)
                    paymentFragment.dismiss();
                if (status_id == 0) {//that bai
                    getDetailsMovie(false);
                } else if (status_id == 11) {//thanh cong
                    getDetailsMovie(true);
                }
            }
        }, null, itemVip, 2, price.getId(), methodsBean.getType(), true, movieRespose);
        // The payment fragment is labelled with the known-as name, whatever the naming preference
        // says.
        paymentFragment.setMovieName(movieRespose.getKnownAs());
        paymentFragment.show(mActivity.getFragmentManager(), "");
    }

    /**
     * Reloads the screen's title. If it is still not bought, it checks the campaign price for
     * itemId; if it is bought, it reloads normally. Errors close the screen like getDetailsMovie.
     */
    final void checkItem(String itemId, MethodsAndSourcesResponse.MethodsBean methodsBean) {
        if (!isFinishing() && null != loadding) {
            loadding.show();
        }

        mMovieResposeCall = ServiceUtils.createCmService(mActivity).getMovieById(mItemsEntity);
        mMovieResposeCall.enqueue(new Callback<MovieRespose>() {
            @Override
            public void onResponse(Call<MovieRespose> call, Response<MovieRespose> response) {
                if (response.isSuccessful()) {
                    movieRespose = response.body();
                    if (!movieRespose.isSubscribed()) {//chua mua
                        check5kCampaign(itemId, methodsBean);
                    } else {
                        getDetailsMovie(false);
                    }

                } else {
                    String err = MessageUtils.getStringApi(response.errorBody(), mActivity);
                    Toast.makeText(mActivity, err, Toast.LENGTH_SHORT).show();
                    UIApplication.getAppTracker().trackResponseError(response, call);
                    DetailsActivity.this.onBackPressed();
                    if (null != loadding && loadding.isShowing()) {
                        loadding.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<MovieRespose> call, Throwable t) {
                if (!isFinishing() && null != loadding && loadding.isShowing()) {
                    loadding.dismiss();
                }
                UIApplication.getAppTracker().trackException(t, call);
                DetailsActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Asks billing for the item's discount prices. The body is parsed as JSON, and a campaign
     * exists only when the campaign price key and "id" are both present and non-empty. With a
     * campaign the step-one purchase opens with methodsBeanTmp; otherwise the record is reloaded.
     * A malformed body counts as no campaign.
     */
    private void check5kCampaign(String itemId, MethodsAndSourcesResponse.MethodsBean methodsBeanTmp) {
        if (!isFinishing() && null != loadding) {
            loadding.show();
        }

        ServiceUtils.createBillingService(mActivity).getListPriceDiscount(itemId, "").enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                boolean isHaveCampaign = false;
                if (response.isSuccessful()) {
                    try {

                        Log.d("MethodDiscountCampaign", "onResponse: ");
                        JSONObject jsonObject = new JSONObject(response.body());
                        String price = "", id = "";
                        // isNull is true both for an absent key and for an explicit JSON null, so
                        // either one means no campaign.
                        if (!jsonObject.isNull("ASIAPAY") && !jsonObject.isNull("id")) {
                            price = jsonObject.getString("ASIAPAY");
                            id = jsonObject.getString("id");
                            if (id != null && !id.isEmpty() && price != null && !price.isEmpty()) {
                                isHaveCampaign = true;
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                if (isHaveCampaign) {
                    showBuyAsiapay(methodsBeanTmp);
                } else {
                    getDetailsMovie(false);
                }

                // The loader is hidden after either outcome has been started; a failed request
                // only shows a message and keeps the current row.
                if (!isFinishing() && null != loadding && loadding.isShowing()) {
                    loadding.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                MessageUtils.showMessageUnknow(t, mActivity);

                UIApplication.getAppTracker().trackException(t, call);
                if (!isFinishing() && null != loadding && loadding.isShowing()) {
                    loadding.dismiss();
                }
            }
        });
    }
}
