/*
 * Runs the TV home screen. onCreate shows a loading dialog and fetches the home rows: when logged
 * in, the home, recent and rental lists are combined through RxJava; otherwise a single Retrofit
 * call is made. The result builds a HomeFragmentCustom that is placed in fl_mail and is given this
 * activity. Focus changes set at most one of mCurrentItem, menuVO or mRecentMoviewItem, and a
 * debounced Handler message then redraws the shared detail panel from whichever is set. Clicks
 * open details, start playback through MovieManager, or start other activities, and set isResume
 * so the next onResume skips the popup check. Side requests save configuration, default payment,
 * promotion and banner values into SFUtils, onResume acts on one-shot flags stored there, and
 * onDestroy cancels the stored Retrofit calls.
 */
package movies.fimplus.vn.andtv.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.ViewPropertyTransition;
import com.branovex.utils.StringUtils;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.callback.ConfirmCallBack;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.customview.OtherViewLayout;
import movies.fimplus.vn.andtv.downloadfile.FileUtils;
import movies.fimplus.vn.andtv.fragment.HomeFragmentCustom;
import movies.fimplus.vn.andtv.fragment.login.LoginRegisterFragment;
import movies.fimplus.vn.andtv.kidscontent.MovieKidsActivity;
import movies.fimplus.vn.andtv.manager.AccountManager;
import movies.fimplus.vn.andtv.manager.MovieManager;
import movies.fimplus.vn.andtv.manager.PopupManager;
import movies.fimplus.vn.andtv.model.AppConfigure;
import movies.fimplus.vn.andtv.model.CurrentPayment;
import movies.fimplus.vn.andtv.model.HomeDataModel;
import movies.fimplus.vn.andtv.model.MenuVO;
import movies.fimplus.vn.andtv.model.PlaylistResponse;
import movies.fimplus.vn.andtv.model.PromotionSlot;
import movies.fimplus.vn.andtv.model.home.HomeResponse;
import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.model.home.RentalMovie;
import movies.fimplus.vn.andtv.model.movie.MovieRespose;
import movies.fimplus.vn.andtv.model.movie.RecentMovieNew;
import movies.fimplus.vn.andtv.model.payment.DefaultPayment;
import movies.fimplus.vn.andtv.model.payment.MethodsAndSourcesResponse;
import movies.fimplus.vn.andtv.popup.PopupDialog;
import movies.fimplus.vn.andtv.rating.RatingManager;
import movies.fimplus.vn.andtv.recommendations.UpdateRecommendationsService;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.ActivityUtils;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.FirebaseTrack;
import movies.fimplus.vn.andtv.utils.SFUtils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements both leanback listeners and View.OnClickListener; the activity passes itself to
 * HomeFragmentCustom.newInstance, so row focus and click events for the home rows are handled
 * here.
 */
public class HomeActivity extends MyActivity implements OnItemViewSelectedListener,
        OnItemViewClickedListener, View.OnClickListener {

    /**
     * Message codes handled by MessageHandler: FADE_OUT may fade the current background right
     * away, and FADE_IN redraws the detail panel for the stored selection.
     */
    private static final int FADE_IN = 0x01;
    private static final int FADE_OUT = 0x02;
    private static final int CANCEL = 0x03;
    /**
     * Delay in milliseconds before FADE_IN fires; each new selection inside this window removes
     * the pending FADE_IN, so fast scrolling redraws the panel only for the last focused item.
     */
    private static int searchDelayer = 300;

    public static PopupDialog mHomePopupDialog;
    protected FrameLayout flMail;
    /**
     * Counts selections up to 3: it is raised only while it is at most 2, so it goes 0, 1, 2, 3
     * and stays at 3. resetCheckBgImage puts it back to 1, and setBgImageList uses its value to
     * decide where a banner URL is stored.
     */
    private int selectedCount = 0;
    /**
     * History of banner URLs. resetBgImageList seeds it with two empty strings in onCreate, and
     * the FADE_OUT case reads index 0, so the list must never be empty.
     */
    private ArrayList<String> BgImageList;
    /**
     * Handler for animating the background.
     */
    private Handler mHandler = new MessageHandler();
    /**
     * Each Retrofit call is kept in a field so onDestroy can cancel it; every request method
     * overwrites its field, so the field always holds the most recent call of its kind.
     */
    private Call<HomeResponse> mHomeResponseCall;
    private Call<RecentMovieNew> mRecentResponseCall;
    private Call<MethodsAndSourcesResponse> mCurrentPaymentCall;
    private Call<String> mCallGetConfigure;
    private Call<RentalMovie> mRentalResponseCall;
    private Call<String> mCallGetTet2019Event;
    /**
     * Set to true when a click opens another screen. The next onResume clears it instead of
     * calling checkPopup, so returning from that screen does not trigger the popup check again.
     */
    private boolean isResume = false;
    protected ImageView ivLogo;
    private Observable<HomeDataModel> mHomeDataModelObservable;
    /**
     * Glide transition used by setBackgroundImage: the view starts at 10% alpha and is animated to
     * fully opaque over 2300 ms, so each new banner fades in.
     */
    ViewPropertyTransition.Animator animationObject = new ViewPropertyTransition.Animator() {
        @Override
        public void animate(View view) {
            view.setAlpha(0.1f);
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0.1f, 1f);
            fadeAnim.setDuration(2300);
            fadeAnim.start();
        }
    };
    /**
     * Kept in a field so the confirm callbacks built in onBackPressed can dismiss the dialog they
     * belong to.
     */
    Dialog exitApp;
    Call<PromotionSlot> mCallPromotion;
    /**
     * Loading dialog from DialogUtils.loadding. It is shown while home data loads and while
     * playback starts, and every load or play path dismisses it on completion or error.
     */
    private Dialog mDialog;
    private RatingManager ratingManager;
    private SFUtils sfUtils;
    private Activity mActivity;
    /**
     * Null until the first home load finishes; every reload removes the old instance and replaces
     * it.
     */
    private HomeFragmentCustom mHomeFragment;
    /**
     * Only the logged-out load path assigns this.
     */
    private HomeResponse mHomeResponse;
    private RecentMovieNew mRecentResponse;
    protected OtherViewLayout llOther;
    protected TextView tvTitle;
    protected PercentRelativeLayout rlCategory;
    protected PercentRelativeLayout rlDetails;
    private MovieManager movieManager;
    public String TAG = HomeActivity.class.getSimpleName();
    /**
     * After onItemSelected at most one of menuVO, mRecentMoviewItem and mCurrentItem is non-null;
     * the FADE_IN handler checks them in the order current item, menu, recent.
     */
    private MenuVO menuVO;
    private LoginRegisterFragment loginRegisterFragment;
    private RecentMovieNew.ItemsBean mRecentMoviewItem;
    private ItemsEntity mCurrentItem;
    private Intent mIntent;
    protected TextView tvDescription;
    protected ImageView ivDes;
    protected ImageView ivDesMenu;
    protected TextView tvTitleCategory;
    protected TextView tvTitleCategoryDes;
    protected TextView tvRecentDes;
    /**
     * URL most recently loaded into ivDes by setBackgroundImage; it starts empty, so FADE_OUT
     * cannot match it before the first banner loads.
     */
    private String currentImageItem = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        super.setContentView(R.layout.home_activity);
        mActivity = HomeActivity.this;
        ratingManager = new RatingManager(this);
        sfUtils = new SFUtils(this);
        // Created before getHomeDataRx, because that method calls mDialog.isShowing() without a
        // null check.
        mDialog = DialogUtils.loadding(this);
        BgImageList = new ArrayList<>();
        // Seeds BgImageList with two entries so the FADE_OUT handler's get(0) has something to
        // read on the first selection.
        resetBgImageList();
        // Views are bound before any request starts, because the response callbacks and handler
        // messages write into them.
        initView();
        getHomeDataRx();
        if (mDialog != null) {
            mDialog.show();
        }
        // The configuration, payment, rating and promotion requests are independent and
        // asynchronous, so their order here does not matter; the payment call does nothing when
        // the user is logged out.
        getConfigure();
        getCurrentMethodFromSourceAndMethodApi();
        if (ratingManager != null) {
            ratingManager.checkShowRating();
        }
        getPromotion();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds a boolean marker to the saved bundle before the framework writes its own state.
        if (outState != null) {
            outState.putBoolean("isSaveInstanceState", true);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds the detail-panel views. It must run after setContentView and before any callback or
     * handler message uses these fields, or those writes would hit null.
     */
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        llOther = (OtherViewLayout) findViewById(R.id.ll_other);
        rlDetails = (PercentRelativeLayout) findViewById(R.id.rl_details);
        flMail = (FrameLayout) findViewById(R.id.fl_mail);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        ivDes = (ImageView) findViewById(R.id.iv_des);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        tvTitleCategory = (TextView) findViewById(R.id.tv_title_category);
        tvTitleCategoryDes = (TextView) findViewById(R.id.tv_title_category_des);
        ivDesMenu = (ImageView) findViewById(R.id.iv_des_menu);
        rlCategory = (PercentRelativeLayout) findViewById(R.id.rl_category);
        tvRecentDes = (TextView) findViewById(R.id.tv_recent_des);

    }


    /**
     * Switches the panel from movie details to the category view for a focused menu icon: it shows
     * the name and description and loads the icon with a cross-fade.
     */
    private void initDataMenu(MenuVO menuVO) {
        rlDetails.setVisibility(View.GONE);
        rlCategory.setVisibility(View.VISIBLE);
        tvTitleCategory.setText(menuVO.getMenuName());
        tvTitleCategoryDes.setText(menuVO.getDes());
        Glide.with(this)
                .load(menuVO.getIconfill())
                .apply((new RequestOptions()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .transition(DrawableTransitionOptions.withCrossFade()).into(ivDesMenu);
    }

    /**
     * Refreshes only the recent row of the existing home fragment and is skipped when logged out.
     * A missing or empty item list leaves the row unchanged, and an exception from updateData is
     * sent to the tracker instead of being thrown.
     */
    private void getRecentMovie() {
        if (!sfUtils.isLogin()) {
            return;
        }
        this.mRecentResponseCall = ServiceUtils.createCmService(HomeActivity.this).getRecent();
        this.mRecentResponseCall.enqueue(new Callback<RecentMovieNew>() {
            public void onResponse(Call<RecentMovieNew> call, Response<RecentMovieNew> response) {
                if (response.isSuccessful()) {
                    mRecentResponse = response.body();
                    if (mHomeFragment != null) {
                        try {
                            if (mRecentResponse != null && mRecentResponse.getItems() != null && mRecentResponse.getItems().size() > 0) {
                                mHomeFragment.updateData(mRecentResponse);
                            }
                        } catch (Exception e) {
                            UIApplication.getAppTracker().trackException(e);
                        }
                    }
                } else {
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            public void onFailure(Call<RecentMovieNew> call, Throwable t) {
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skips all refresh work while the activity is closing.
        if (isFinishing()) {
            return;
        }
        UIApplication.getAppTracker().setScreen("home");
        // Restarts the fragment's auto-scroll for the focused item, because onPause turns
        // scrolling off.
        if (mHomeFragment != null) {
            mHomeFragment.isCheckAutoScroll(mCurrentItem);
        }
        if (sfUtils == null && mActivity != null) {
            sfUtils = new SFUtils(mActivity);
        }
        String movieId = Objects.requireNonNull(sfUtils).getString(SFUtils.KEY_RATING_MOVIE);
        // A non-blank movie id saved under KEY_RATING_MOVIE by another screen is used once: it is
        // cleared first, then a rating check runs for that id.
        if (sfUtils != null && movieId != null) {
            if (!movieId.trim().isEmpty()) {
                sfUtils.putString(SFUtils.KEY_RATING_MOVIE, "");
                new RatingManager(mActivity).checkDetailsRating(movieId);
            }
        }
        if (sfUtils != null) {
            // Each refrsh flag is a one-shot request left in preferences by other code; it is
            // reset to false before the reload so the reload happens only on this resume.
            if (sfUtils.getBoolean("refrshhome")) {
                sfUtils.putBoolean("refrshhome", false);
                getHomeDataRx();
                getConfigure();
            }
        }
        if (sfUtils != null) {
            if (sfUtils.getBoolean("refrshrecent")) {
                sfUtils.putBoolean("refrshrecent", false);
                getRecentMovie();
            }
        }
        if (sfUtils != null) {
            if (sfUtils.getBoolean("refrshrental")) {
                sfUtils.putBoolean("refrshrental", false);
                getRentalMovie();
            }
        }
        // Token validation and the banner request run on every resume, not only on the first.
        newExtendToken();
        getBannerEventTet();
        // Popups are checked on a normal resume but skipped once right after returning from a
        // screen this activity opened.
        if (!isResume) {
            checkPopup();
        } else {
            isResume = false;
        }

        // Starts a new clearCache task on every resume; the argument is ignored by doInBackground.
        new clearCache().execute("");
    }


    /**
     * Places a fragment in fl_mail. Without a back-stack entry, every existing entry is popped
     * first (a null name with POP_BACK_STACK_INCLUSIVE), so the new fragment becomes the root.
     * commitAllowingStateLoss lets network callbacks call this after onSaveInstanceState without
     * an IllegalStateException, but such a commit can be lost if state is restored.
     */
    public void replaceBackgroundFragment(Fragment fragment, String tag, boolean addToBackStack) {
        if (this.isFinishing()) {
            return;
        }
        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.fl_mail, fragment, tag);

        if (addToBackStack) {
            mFragmentTransaction.addToBackStack(tag);
        } else {
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        mFragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Example: the first three selections move the count 1, 2, 3, and after that it stays at
        // 3.
        if (selectedCount <= 2) {
            selectedCount = selectedCount + 1;
        }
        if (item != null) {
            // A content tile records its banner URL in the history and schedules a debounced
            // redraw; an exception from either step goes to the tracker so focus handling keeps
            // working.
            if (item instanceof ItemsEntity) {
                try {
                    this.menuVO = null;
                    this.mRecentMoviewItem = null;
                    this.mCurrentItem = ((ItemsEntity) item);
                    setBgImageList(this.mCurrentItem.getBannerAppletv());
                    initview(searchDelayer);
                } catch (Exception e) {
                    UIApplication.getAppTracker().trackException(e);
                }

                // Banner tiles keep the fragment's auto-scroll running for this item; any other
                // content tile turns scrolling off.
                if (mHomeFragment != null && mCurrentItem.isBanner()) {

                    mHomeFragment.isCheckAutoScroll(mCurrentItem);
                } else {
                    Objects.requireNonNull(mHomeFragment).setIsScroll(false);
                }
            } else if (item instanceof RecentMovieNew.ItemsBean) {
                // A recent item is stored even with an empty id, but a redraw is scheduled only
                // for a non-empty id.
                this.mRecentMoviewItem = ((RecentMovieNew.ItemsBean) item);
                if (mRecentMoviewItem.getId() != null && !mRecentMoviewItem.getId().isEmpty()) {
                    setBgImageList(mRecentMoviewItem.getBannerAppletv());
                    initview(searchDelayer);
                }
                this.mCurrentItem = null;
                this.menuVO = null;
                if (mHomeFragment != null) {
                    mHomeFragment.isCheckAutoScroll(null);
                }
            } else if ((item instanceof MenuVO)) {
                // A menu icon schedules the category view and clears the banner history, so the
                // next movie banner is stored as if it were the first selection.
                this.menuVO = ((MenuVO) item);
                initview(searchDelayer);
                this.mCurrentItem = null;
                this.mRecentMoviewItem = null;
                if (mHomeFragment != null) {
                    mHomeFragment.isCheckAutoScroll(null);
                }
                resetCheckBgImage();
            } else {
                this.menuVO = null;
                this.mCurrentItem = null;
                this.mRecentMoviewItem = null;
                resetCheckBgImage();
            }
        } else {
            this.menuVO = null;
            this.mCurrentItem = null;
            this.mRecentMoviewItem = null;
            resetCheckBgImage();
        }

    }

    /**
     * Sends FADE_OUT right away, then replaces any pending FADE_IN with one delayed by the
     * parameter. Example: selections at 0, 100 and 250 ms with a delay of 300 leave only the
     * message posted at 250 ms, which fires at 550 ms and draws the last item. With a delay of 0
     * only the fade-out is sent.
     */
    public void initview(int searchDelayer) {
        // cancel the fade out action:
        mHandler.sendEmptyMessage(FADE_OUT);
        // fade in after delay:
        Message msg = mHandler.obtainMessage(FADE_IN);
        if (searchDelayer != 0) {
            // use a delayer (to avoid creating too many background tasks while scrolling)
            mHandler.removeMessages(FADE_IN);
            mHandler.sendMessageDelayed(msg, searchDelayer);
        }
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                              RowPresenter.ViewHolder rowViewHolder, Row row) {
        // A content tile with an id opens its details screen and is tracked as a banner click or a
        // movie click.
        if (item instanceof ItemsEntity) {
            ItemsEntity itemsEntity = (ItemsEntity) item;
            if (itemsEntity.getId() != null && !itemsEntity.getId().isEmpty()) {
                ActivityUtils.startActivityDetails(mActivity, itemsEntity.getId(), itemsEntity.getType());
                if (itemsEntity.isBanner()) {
                    UIApplication.getAppTracker().trackEvent("click_banner", "touch", null, itemsEntity.getId());
                } else {
                    UIApplication.getAppTracker().trackEvent("click_movie", "touch", null, itemsEntity.getId());
                }
                isResume = true;
            } else {
                // A tile without an id acts as a "more" tile. The row header's content description
                // must contain "_": for example, "12_Action" gives id "12" and title "Action";
                // without "_", index 1 throws.
                UIApplication.getAppTracker().trackEvent("click_view_movie_more", "touch", null, itemsEntity.getId());
                Intent intent = new Intent(mActivity, MoreActivity.class);
                String headerStr = row.getHeaderItem().getContentDescription().toString();
                String[] headerArr = headerStr.split("_");
                intent.putExtra("id", headerArr[0]);
                intent.putExtra("title", headerArr[1]);
                startActivity(intent);
                isResume = true;
            }

        } else if (item instanceof RecentMovieNew.ItemsBean) {
            RecentMovieNew.ItemsBean itemsEntity = (RecentMovieNew.ItemsBean) item;
            UIApplication.getAppTracker().trackEvent("click_play_recent", "touch", null, itemsEntity.getId());
            // When logged out, a login dialog is shown first. On success the item plays through
            // playeMovie with access checking, and shows use their episode id when one is present.
            if (!sfUtils.isLogin()) {
                loginRegisterFragment = LoginRegisterFragment.newInstance(new MainCallBack() {
                    @Override
                    public void OnSuccess() {
                        if (loginRegisterFragment != null)
                            loginRegisterFragment.dismiss();
                        if (itemsEntity.getType().equals("Show")) {
                            if (itemsEntity.getEpisodeInfo() != null && itemsEntity.getEpisodeInfo().getEpisode() != null && itemsEntity.getEpisodeInfo().getEpisode().getId() != null) {
                                playeMovie(true, itemsEntity.getEpisodeInfo().getEpisode().getId(), true);
                            } else {
                                playeMovie(true, itemsEntity.getId(), true);
                            }
                        } else {
                            playeMovie(true, itemsEntity.getId(), true);
                        }
                    }

                    @Override
                    public void OnCancel() {

                    }
                }, mActivity);
                loginRegisterFragment.show(mActivity.getFragmentManager(), "");
                return;
            }

            // When logged in, a show with an episode id plays that episode without an access
            // check, using the free path when getFreeToView is 1. A show without an episode opens
            // its details page, and any other type plays its own id with access checking.
            if (itemsEntity.getType().equals("Show")) {
                if (itemsEntity.getEpisodeInfo() != null && itemsEntity.getEpisodeInfo().getEpisode() != null && itemsEntity.getEpisodeInfo().getEpisode().getId() != null) {
                        if(itemsEntity.getEpisodeInfo().getEpisode().getFreeToView()==1){
                            playeFreeMovie(true, itemsEntity.getEpisodeInfo().getEpisode().getId(), false);
                        }else {
                            playeMovie(true, itemsEntity.getEpisodeInfo().getEpisode().getId(), false);
                        }
                } else {
                    if (itemsEntity.getId() != null && !itemsEntity.getId().isEmpty()) {
                        ActivityUtils.startActivityDetails(mActivity, itemsEntity.getId(), itemsEntity.getType());

                        isResume = true;
                    }
                }
            } else {
                playeMovie(true, itemsEntity.getId(), true);
            }

        } else if (item instanceof MenuVO) {
            MenuVO menuVO = (MenuVO) item;
            // Menu ids are compared after trimming, so surrounding whitespace from the data does
            // not stop a match.
            String menuId = menuVO.getMenuId().trim();
            if (menuId.equals(Constants.MENU_USER)) {
                UIApplication.getAppTracker().trackEvent("click_icon_setting", "touch");
                // Settings needs a login. A successful login reloads the payment method and the
                // home data and checks popups again, so the rows reflect the new account.
                if (AccountManager.isLogin(mActivity)) {
                    mIntent = new Intent(mActivity, SettingActivity.class);
                    startActivity(mIntent);
                    isResume = true;

                } else {
                    loginRegisterFragment = LoginRegisterFragment.newInstance(new MainCallBack() {
                        @Override
                        public void OnSuccess() {
                            if (loginRegisterFragment != null)
                                loginRegisterFragment.dismiss();
                            //update views
                            getCurrentMethodFromSourceAndMethodApi();
                            getHomeDataRx();
                            checkPopup();
                        }

                        @Override
                        public void OnCancel() {

                        }
                    }, mActivity);
                    loginRegisterFragment.show(mActivity.getFragmentManager(), "");
                }


            } else if (menuId.equals(Constants.MENU_SEARCH)) {
                UIApplication.getAppTracker().trackEvent("click_icon_search", "touch");
                mIntent = new Intent(mActivity, SearchActivity.class);
                startActivity(mIntent);
                isResume = true;

            } else if (menuId.equals(Constants.MENU_WATCH_LATER)) {
                UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_ICON_RECENT, "touch");
                // The watch-later list also needs a login; a successful login reloads the payment
                // method and the home data but does not check popups.
                if (AccountManager.isLogin(mActivity)) {
                    mIntent = new Intent(mActivity, RecentActivity.class);
                    startActivity(mIntent);
                    isResume = true;
                } else {
                    loginRegisterFragment = LoginRegisterFragment.newInstance(new MainCallBack() {
                        @Override
                        public void OnSuccess() {
                            if (loginRegisterFragment != null)
                                loginRegisterFragment.dismiss();
                            //update views
                            getCurrentMethodFromSourceAndMethodApi();
                            getHomeDataRx();
                        }

                        @Override
                        public void OnCancel() {

                        }
                    }, mActivity);
                    loginRegisterFragment.show(mActivity.getFragmentManager(), "");
                }


            } else if (menuId.equals(Constants.MENU_WATCH_SVOD)) {
                UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_ICON_SVOD, "touch");
                mIntent = new Intent(mActivity, MoviePackageActivity.class);
                startActivity(mIntent);
                isResume = true;
            } else if (menuId.equals(Constants.MENU_MOVIE_TVOD)) {
                UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_ICON_TVOD, "touch");
                mIntent = new Intent(mActivity, MovieRentalActivity.class);
                startActivity(mIntent);
                isResume = true;

            } else if (menuId.equals("menu_kids")) {
                UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_ICON_KIDS, "touch");
                mIntent = new Intent(mActivity, MovieKidsActivity.class);
                startActivity(mIntent);
                isResume = true;
            }
            // Every menu click is logged, including ids that match no branch; logging errors are
            // only printed so the click still completes.
            try {
                FirebaseTrack.newInstance(mActivity).logEvent("ClickMenu", menuVO.getMenuName(), menuId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void checkPopup() {
        // A new PopupManager is built for every check, with this activity and a null second
        // argument.
        PopupManager mPopupManager = new PopupManager(mActivity, null);
        mPopupManager.checkPopup(true);
    }

    /**
     * Shows the loading dialog and hands the id to a new MovieManager whose callbacks all dismiss
     * it. If onPlay reports a title the user is not subscribed to, the details screen opens
     * instead. The movieManager field is replaced on every call, so onDestroy's deleteCallApi
     * reaches only the latest manager.
     */
    void playeMovie(final boolean startNow, String id, final boolean checkAccess) {
        UIApplication.getAppTracker().trackEvent("click_play", "touch", null, id);
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
        movieManager = new MovieManager(mActivity);
        movieManager.setCallback(new MovieManager.MovieCallback() {
            @Override
            public void OnSuccess() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onPlay() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onError() {
                // During error handling the dialog is dismissed only while the activity is not
                // finishing.
                if (mDialog != null && mDialog.isShowing()) {
                    if (!isFinishing()) {
                        mDialog.dismiss();
                    }

                }
            }

            @Override
            public void onCancel() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }


            @Override
            public void onPlay(MovieRespose show, PlaylistResponse playlistResponse) {

                if (show.isSubscribed() == false) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    ActivityUtils.startActivityDetails(mActivity, show.getId(), "");
                }
            }

        });
        movieManager.play(id, startNow, checkAccess);
    }

    /**
     * Uses the same callbacks and dialog handling as playeMovie; the only difference is that
     * playback starts through playFreeFilmFromHome.
     */
    void playeFreeMovie(final boolean startNow, String id, final boolean checkAccess) {
        UIApplication.getAppTracker().trackEvent("click_play", "touch", null, id);
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
        movieManager = new MovieManager(mActivity);
        movieManager.setCallback(new MovieManager.MovieCallback() {
            @Override
            public void OnSuccess() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onPlay() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onError() {
                if (mDialog != null && mDialog.isShowing()) {
                    if (!isFinishing()) {
                        mDialog.dismiss();
                    }

                }
            }

            @Override
            public void onCancel() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }


            @Override
            public void onPlay(MovieRespose show, PlaylistResponse playlistResponse) {

                if (show.isSubscribed() == false) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    ActivityUtils.startActivityDetails(mActivity, show.getId(), "");
                }
            }

        });
        movieManager.playFreeFilmFromHome(id, startNow, checkAccess);
    }

    /**
     * Draws the movie detail panel. A null item shows the placeholder: view-more title,
     * first-screen drawable, empty description, and llOther hidden. For a real item, the
     * KEY_MOVIE_NAME preference chooses getTitle over getKnownAs, and the banner goes through
     * setBackgroundImage so currentImageItem stays in step for FADE_OUT.
     */
    private void initData(ItemsEntity mCurrentItem) {

        if (isFinishing()) {
            return;
        }
        if (mCurrentItem == null) {
            tvRecentDes.setVisibility(View.GONE);
            rlCategory.setVisibility(View.GONE);
            rlDetails.setVisibility(View.VISIBLE);
            tvTitle.setText(getString(R.string.str_view_more));
            Glide.with(this)
                    .load(R.drawable.ic_first_screen)
                    .apply((new RequestOptions()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(ivDes);
            tvDescription.setText("");
            llOther.setVisibility(View.GONE);
        } else {
            llOther.setVisibility(View.VISIBLE);
            tvRecentDes.setVisibility(View.GONE);
            rlCategory.setVisibility(View.GONE);
            rlDetails.setVisibility(View.VISIBLE);
            if (sfUtils.getBoolean(SFUtils.KEY_MOVIE_NAME)) {
                tvTitle.setText(mCurrentItem.getTitle());

            } else {
                tvTitle.setText(mCurrentItem.getKnownAs());

            }
            tvDescription.setText(mCurrentItem.getDescriptionShort());
            setBackgroundImage(mCurrentItem.getBannerAppletv());
            llOther.initData(mCurrentItem);
        }


    }

    /**
     * Plays the fade_out animation on the banner view; the FADE_OUT handler calls this only when
     * the earlier history URL is the one on screen.
     */
    private void fadeOutBg() {
        Animation mAnimFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        ivDes.startAnimation(mAnimFadeOut);
    }


    /**
     * Draws the detail panel for a recent item. When the item has episode info, a positive episode
     * progress is shown as a time plus the episode's name, and any exception in that branch is
     * only printed. Otherwise the item-level progress is shown. The progress is cast to int before
     * being formatted with StringUtils.stringForTime.
     */
    private void initDataRecent(RecentMovieNew.ItemsBean recent) {
        if (recent != null && recent.getEpisodeInfo() != null) {
            try {
                if (recent.getEpisodeInfo().getEpisode() != null && recent.getEpisodeInfo().getEpisode().getProgress() != null) {
                    if (recent
                            .getEpisodeInfo()
                            .getEpisode()
                            .getProgress().getProgress() > 0) {
                        tvRecentDes.setVisibility(View.VISIBLE);
                        String title = recent
                                .getEpisodeInfo()
                                .getEpisode()
                                .getKnownAs();
                        String timeRecent = StringUtils.stringForTime((int) recent
                                .getEpisodeInfo()
                                .getEpisode()
                                .getProgress().getProgress());

                        String recentStr = mActivity.getString(R.string.str_recent_episode, timeRecent, title);

                        tvRecentDes.setText(recentStr);
                    } else {
                        tvRecentDes.setVisibility(View.GONE);
                    }

                } else {
                    tvRecentDes.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            // recent must be non-null here; the FADE_IN handler calls this only with a non-null
            // item that has an id.
            if (Objects.requireNonNull(recent).getProgress() != null) {
                if (recent
                        .getProgress().getProgress() > 0) {
                    tvRecentDes.setVisibility(View.VISIBLE);
                    String timeRecent = StringUtils.stringForTime((int) recent
                            .getProgress().getProgress());

                    String recentStr = mActivity.getString(R.string.str_recent, timeRecent);

                    tvRecentDes.setText(recentStr);
                } else {
                    tvRecentDes.setVisibility(View.GONE);
                }

            } else {
                tvRecentDes.setVisibility(View.GONE);
            }
        }

        rlCategory.setVisibility(View.GONE);
        rlDetails.setVisibility(View.VISIBLE);
        if (sfUtils.getBoolean(SFUtils.KEY_MOVIE_NAME)) {
            tvTitle.setText(recent.getTitle());

        } else {
            tvTitle.setText(recent.getKnownAs());

        }
        tvDescription.setText(recent.getDescriptionShort());
        setBackgroundImage(recent.getBannerAppletv());
        // llOther is made visible again because the placeholder view of initData hides it.
        if (llOther.getVisibility() == View.GONE) {
            llOther.setVisibility(View.VISIBLE);
        }
        llOther.initData(recent);

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper so the Calligraphy library can
        // apply its font settings to the views inflated in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

    }

    /**
     * Fetches the app configuration as a raw string and parses it with Gson. It saves the logo (an
     * empty string when absent), payment provider keys and feature flags into preferences, then
     * updates the logo. Any exception, for example a missing params object, goes to the tracker;
     * values saved before the exception stay. Network failures are ignored.
     */
    private void getConfigure() {
        mCallGetConfigure = ServiceUtils.createCasService(HomeActivity.this).getConfigureV3();
        mCallGetConfigure.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        AppConfigure appConfigure = new Gson().fromJson(response.body(), AppConfigure.class);

                        if (appConfigure.getParams().getLogo() == null) {
                            sfUtils.putString("logo", "");
                        } else {
                            sfUtils.putString("logo", appConfigure.getParams().getLogo());
                        }
                        setLogoImage(appConfigure.getParams().getLogo());


                        sfUtils.putString("sf_stripe_key", appConfigure.getParams().getStripeKey());
                        sfUtils.putBoolean(Constants.enablePopupMoMo, appConfigure.getParams().isEnablePopupMoMo());
                        sfUtils.putBoolean(Constants.enableBundling, appConfigure.getParams().isEnableBundling());
                        sfUtils.putString("sf_asiapay_key", appConfigure.getParams().getAsiapayKey());
                        sfUtils.putString("sf_asiapay_id", appConfigure.getParams().getAsiapayID());
                        sfUtils.putString("sf_asiapay_url", appConfigure.getParams().getAsiapayUrl());


                    } catch (Exception e) {
                        UIApplication.getAppTracker().trackException(e);
                    }
                } else {
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }


    /**
     * A null or empty URL shows the bundled ic_logo; anything else is loaded by Glide.
     */
    public void setLogoImage(String url) {
        if (url == null || url.isEmpty()) {
            ivLogo.setImageResource(R.drawable.ic_logo);
        } else {
            Glide.with(this)
                    .load(url)
                    .into(ivLogo);
        }


    }

    /**
     * Works out the user's default payment method, only when logged in. The three stored values
     * are cleared before any branch, so an error or an empty answer leaves no old default behind.
     * Both lists must be non-empty; the first source with isCurrent equal to 1 is then paired with
     * a method of the same type, and null fields become empty strings.
     */
    private void getCurrentMethodFromSourceAndMethodApi() {
        if (sfUtils.isLogin()) {
            this.mCurrentPaymentCall = ServiceUtils.createPaymentService(this.mActivity).getMethodAndSources(null);
            this.mCurrentPaymentCall.enqueue(new Callback<MethodsAndSourcesResponse>() {
                public void onResponse(Call<MethodsAndSourcesResponse> call, Response<MethodsAndSourcesResponse> response) {
                    CurrentPayment currentPayment = new CurrentPayment();
                    sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT, "");
                    sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME, "");
                    sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES, "");
                    if (response.isSuccessful()) {
                        List<MethodsAndSourcesResponse.MethodsBean> methods = response.body().getMethods();
                        List<MethodsAndSourcesResponse.SourcesBean> sources = response.body().getSources();
                        DefaultPayment defaultPayment = new DefaultPayment();
                        if (methods != null && methods.size() > 0 && sources != null && sources.size() > 0) {
                            // only the first current source is used
                            for (MethodsAndSourcesResponse.SourcesBean source : sources) {
                                if (source.getIsCurrent() == 1) {
                                    defaultPayment.setSource(source);
                                    if (defaultPayment.getSource() != null && defaultPayment.getSource().getType() != null && !defaultPayment.getSource().getType().isEmpty()) {
                                        for (MethodsAndSourcesResponse.MethodsBean method : methods) {
                                            if (method.getType().equals(defaultPayment.getSource().getType())) {
                                                defaultPayment.setMethod(method);
                                                CurrentPayment.DetailBean detailBean =
                                                        new CurrentPayment.DetailBean(defaultPayment.getSource().getCardHolder() != null ? defaultPayment.getSource().getCardHolder() : "",
                                                                defaultPayment.getSource().getBrand() != null ? defaultPayment.getSource().getBrand() : "",
                                                                defaultPayment.getSource().getLast4() != null ? defaultPayment.getSource().getLast4() : "",
                                                                defaultPayment.getSource().getExpMonth() != null ? defaultPayment.getSource().getExpMonth().toString() : "",
                                                                defaultPayment.getSource().getExpYear() != null ? defaultPayment.getSource().getExpYear().toString() : "",
                                                                defaultPayment.getSource().getCountry() != null ? defaultPayment.getSource().getCountry() : "",
                                                                "",
                                                                "",
                                                                defaultPayment.getSource().getIcon() != null ? defaultPayment.getSource().getIcon() : "",
                                                                defaultPayment.getMethod().getName() != null ? defaultPayment.getMethod().getName() : "",
                                                                defaultPayment.getMethod().getShortDescription() != null ? defaultPayment.getMethod().getShortDescription() : "");


                                                currentPayment.setId(defaultPayment.getSource().getId() != null ? defaultPayment.getSource().getId() : "");
                                                currentPayment.setIsCurrent(true);
                                                currentPayment.setMethodType(defaultPayment.getSource().getType() != null ? defaultPayment.getSource().getType() : "");
                                                currentPayment.setName(defaultPayment.getMethod().getName() != null ? defaultPayment.getMethod().getName() : "");
                                                currentPayment.setIcon(defaultPayment.getSource().getIcon() != null ? defaultPayment.getSource().getIcon() : "");
                                                currentPayment.setPackages(defaultPayment.getMethod().getPackages() != null ? defaultPayment.getMethod().getPackages() : "");
                                                currentPayment.setShortDescription(defaultPayment.getMethod().getShortDescription() != null ? defaultPayment.getMethod().getShortDescription() : "");
                                                currentPayment.setDetail(detailBean);

                                                if (currentPayment.getId() != null) {
                                                    sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT, currentPayment.getId() != null ? currentPayment.getId() : "");
                                                    sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME, currentPayment.getMethodType() != null ? currentPayment.getMethodType() : "");
                                                    // The description falls back to the method type when
                                                    // the name is empty; for example, a matched method
                                                    // with name "" and type "card" stores "card".
                                                    sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES, currentPayment.getName() != null && !currentPayment.getName().isEmpty() ? currentPayment.getName() : currentPayment.getMethodType());

                                                } else {
                                                    sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT, "");
                                                    sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME, "");
                                                    sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES, "");
                                                }

                                            }
                                        }
                                    }
                                    // Stops at the first current source, even when no method type
                                    // matched it, so at most one default is ever stored.
                                    break;
                                }
                            }
                        }
                    } else {
                        UIApplication.getAppTracker().trackResponseError(response, call);
                    }
                }

                public void onFailure(Call<MethodsAndSourcesResponse> call, Throwable t) {
                    UIApplication.getAppTracker().trackException(t, call);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it shows a confirm dialog. Confirming finishes the
        // activity and ends the process with System.exit(0); cancelling only closes the dialog.
        exitApp = DialogUtils.dialogConfirmSmall(HomeActivity.this, new ConfirmCallBack() {

            @Override
            public void OnSubmit() {
                try {
                    exitApp.dismiss();
                    finish();
                    System.exit(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    UIApplication.getAppTracker().trackException(e);
                }

            }

            @Override
            public void OnCancel() {
                exitApp.dismiss();
            }
        }, getString(R.string.ext_app), getString(R.string.message_exitapp), getString(R.string.str_cancel), getString(R.string.str_confirm_ok));
        exitApp.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only calls that were executed are cancelled, and each field is cleared afterwards; the
        // callbacks of a cancelled call get onFailure.
        if (mHomeResponseCall != null && mHomeResponseCall.isExecuted()) {
            mHomeResponseCall.cancel();
            mHomeResponseCall = null;
        }
        if (mRecentResponseCall != null && mRecentResponseCall.isExecuted()) {
            mRecentResponseCall.cancel();
            mRecentResponseCall = null;
        }
        if (mCurrentPaymentCall != null && mCurrentPaymentCall.isExecuted()) {
            mCurrentPaymentCall.cancel();
            mCurrentPaymentCall = null;
        }

        if (mCallGetConfigure != null && mCallGetConfigure.isExecuted()) {
            mCallGetConfigure.cancel();
            mCallGetConfigure = null;
        }
        if (mRentalResponseCall != null && mRentalResponseCall.isExecuted()) {
            mRentalResponseCall.cancel();
            mRentalResponseCall = null;
        }

        if (mCallGetTet2019Event != null && mCallGetTet2019Event.isExecuted()) {
            mCallGetTet2019Event.cancel();
            mCallGetTet2019Event = null;

        }
        // Stops the API work of the most recent MovieManager created by a play method.
        if (movieManager != null) {
            movieManager.deleteCallApi();
        }
        if (mCallPromotion != null && mCallPromotion.isExecuted()) {
            mCallPromotion.cancel();
            mCallPromotion = null;

        }
        try {
            // Pauses requests on Glide's application-context manager; any exception is ignored so
            // teardown continues.
            Glide.with(getApplicationContext()).pauseRequests();
        } catch (Exception e) {

        }

    }

    /**
     * Loads the home screen. mDialog must already exist because it is used without a null check.
     * When logged in, the home, recent and rental observables are subscribed on
     * Schedulers.single(), so they run one after another on one shared thread. Recent and rental
     * errors are replaced by empty objects, so only a home failure reaches the error handler.
     */
    private void getHomeDataRx() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        Observable<HomeResponse> observable = ServiceUtils.createCmService(HomeActivity.this).
                getHomeRx("")
                .subscribeOn(Schedulers.single())
                .doOnError(throwable -> Log.e(TAG, "Get home fail!", throwable));
        Observable<RecentMovieNew> recentMovieNewObservable = ServiceUtils.createCmService(HomeActivity.this).getRecentRx().subscribeOn(Schedulers.single()).doOnError(throwable -> Log.e(TAG, "Get recent fail!", throwable)).onErrorReturn(throwable -> {
            return new RecentMovieNew();
        });
        Observable<RentalMovie> rentalMovieObservable = ServiceUtils.createCmService(HomeActivity.this).getRentalRx().subscribeOn(Schedulers.single()).doOnError(throwable -> Log.e(TAG, "Get rental fail!", throwable)).onErrorReturn(throwable -> {
            return new RentalMovie();
        });


        if (sfUtils.isLogin()) {
            // combineLatest emits once all three sources have produced a value; because each
            // request emits once, this builds a single HomeDataModel.
            Observable.combineLatest(observable, recentMovieNewObservable, rentalMovieObservable, (homeResponse, recentMovieNew, rentalMovie) -> {
               HomeDataModel model = new HomeDataModel();
               model.setmHomeResponse(homeResponse);
               model.setmRecentMovieNew(recentMovieNew);
               model.setmRentalMovie(rentalMovie);
                return model;
            }).subscribe(homeDataModel -> {
                // The previous fragment is removed before the new one is created, so a reload
                // never leaves two home fragments attached.
                if (mHomeFragment != null) {
                    getFragmentManager().beginTransaction().remove(mHomeFragment).commitAllowingStateLoss();
                }
                mHomeFragment = HomeFragmentCustom.newInstance(HomeActivity.this, homeDataModel.getmHomeResponse(),homeDataModel.getmRecentMovieNew(),homeDataModel.getmRentalMovie(), HomeActivity.this, this);
                replaceBackgroundFragment(mHomeFragment, HomeFragmentCustom.TAG, false);
            }, throwable -> {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                showError();

            }, () -> {
                Log.i(TAG, "onCompleted: ");
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            });
        } else {
            // When logged out there are no recent or rental rows, so only the home request runs
            // and the fragment is built from that response alone, with an empty tag.
            mHomeResponseCall = ServiceUtils.createCmService(HomeActivity.this).getHome("");
            mHomeResponseCall.enqueue(new Callback<HomeResponse>() {
                public void onResponse(Call<HomeResponse> call, Response<HomeResponse> response) {
                    if (response.isSuccessful()) {
                        mHomeResponse = response.body();
                        mHomeFragment = HomeFragmentCustom.newInstance(HomeActivity.this, response.body(), HomeActivity.this, HomeActivity.this);
                        replaceBackgroundFragment(mHomeFragment, "", false);
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    } else {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        UIApplication.getAppTracker().trackResponseError(response, call);
                        showError();
                    }
                }

                @Override
                public void onFailure(Call<HomeResponse> call, Throwable t) {
                    if (mDialog != null && !isFinishing()) {
                        mDialog.dismiss();
                    }
                    UIApplication.getAppTracker().trackException(t, call);
                    showError();
                }
            });
        }
    }

    /**
     * Shows a dialog offering retry or exit. Submit reloads the home data and cancel finishes the
     * activity. The dialog is posted with runOnUiThread because the Rx error path may call this
     * from a worker thread.
     */
    private void showError() {
        if (!isFinishing()) {
            HomeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMessageDialog = DialogUtils.dialogConfirm(mActivity, new ConfirmCallBack() {
                        @Override
                        public void OnSubmit() {
                            if (mMessageDialog != null) {
                                mMessageDialog.dismiss();
                            }
                            getHomeDataRx();
                        }

                        @Override
                        public void OnCancel() {
                            if (mMessageDialog != null) {
                                mMessageDialog.dismiss();
                            }
                            finish();
                        }
                    }, "Có lỗi xảy ra", "Có lỗi xảy ra vui lòng thử lại", "Thoát", "Thử lại");
                    mMessageDialog.show();

                }
            });
        }
    }

    /**
     * Refreshes only the rental row of the existing fragment and is skipped when logged out. A
     * missing or empty list leaves the row as it is, and errors go to the tracker.
     */
    public void getRentalMovie() {
        if (!sfUtils.isLogin()) {
            return;
        }
        mRentalResponseCall = ServiceUtils.createCmService(HomeActivity.this).getRental();
        mRentalResponseCall.enqueue(new Callback<RentalMovie>() {
            public void onResponse(Call<RentalMovie> call, Response<RentalMovie> response) {
                if (response.isSuccessful()) {
                    RentalMovie mRentalMovieResponse = response.body();
                    if (mHomeFragment != null && mRentalMovieResponse != null) {
                        try {
                            if (mRentalMovieResponse != null && mRentalMovieResponse.getItems() != null && mRentalMovieResponse.getItems().size() > 0) {
                                mHomeFragment.updateRentalData(mRentalMovieResponse);
                            }
                        } catch (Exception e) {
                            UIApplication.getAppTracker().trackException(e);
                        }
                    }
                } else {
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            public void onFailure(Call<RentalMovie> call, Throwable t) {
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    /**
     * When a billing token is stored, sends four validation requests that share one callback.
     * Successful responses are ignored. A 403 logs the user out, reloads the home and
     * configuration, and is also tracked as a response error.
     */
    private void newExtendToken() {
        if (sfUtils != null) {
            String authToken = sfUtils.getBillingToken();
            Callback<String> callback = new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        return;
                    }
                    if (response.code() == 403) {
                        sfUtils.logOut();
                        updateNotificationBadge();
                        getConfigure();
                    }
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    UIApplication.getAppTracker().trackException(t, call);
                }
            };
            // An empty token means nothing to validate, so no request is sent.
            if (!authToken.isEmpty()) {
                ServiceUtils.createCmService(mActivity).validateContent().enqueue(callback);
                ServiceUtils.createCasService(mActivity).validateCas().enqueue(callback);
                ServiceUtils.createBillingService(mActivity).validateBilling(sfUtils.getBillingToken()).enqueue(callback);
                ServiceUtils.createPaymentService(mActivity).validatePayment().enqueue(callback);
            }
        }

    }


    /**
     * Shows the token-expired toast and reloads the home data. The refrshhome flag is cleared
     * first so the next onResume does not reload a second time. Only a missing resource is caught.
     */
    private void updateNotificationBadge() {
        try {
            Toast.makeText(mActivity, R.string.str_token_exp, Toast.LENGTH_SHORT).show();
            sfUtils.putBoolean("refrshhome", false);
            getHomeDataRx();
        } catch (Resources.NotFoundException e) {
            UIApplication.getAppTracker().trackException(e);
        }
    }

    /**
     * Runs FileUtils.clearChache off the UI thread; the returned string and the empty callbacks
     * are unused.
     */
    private class clearCache extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {

            FileUtils.clearChache(HomeActivity.this);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the fragment's auto-scroll while the screen is hidden; onResume restarts it with
        // isCheckAutoScroll.
        if (mHomeFragment != null) {
            mHomeFragment.setIsScroll(false);
        }
    }

    /**
     * Created in a field initializer, so it is bound to the main thread's looper and its cases can
     * update views directly.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    // Fades out only when the earlier history URL is non-empty and is the image
                    // now shown, so a change after a reset or a first selection does not fade.
                    if (!BgImageList.get(0).equals("") && BgImageList.get(0).equals(currentImageItem)) {
                        fadeOutBg();
                    }
                    break;
                case FADE_IN:
                    // FADE_IN redraws for the first valid selection in this order: a content item
                    // with an id, a menu with an id, a recent item with an id, and otherwise the
                    // placeholder. It then falls into default, which only breaks.
                    if (mCurrentItem != null && mCurrentItem.getId() != null && !mCurrentItem.getId().isEmpty()) {
                        initData(mCurrentItem);
                    } else if (menuVO != null && menuVO.getMenuId() != null) {
                        initDataMenu(menuVO);
                    } else if (mRecentMoviewItem != null && mRecentMoviewItem.getId() != null && !mRecentMoviewItem.getId().isEmpty()) {
                        initDataRecent(mRecentMoviewItem);
                    } else {
                        initData(null);
                    }
                default:
                    break;
            }
        }
    }


    /**
     * Starts UpdateRecommendationsService only when the pref_key_recommendations string resource
     * parses as true; Boolean.valueOf gives true only for "true" in any letter case. Errors go to
     * the tracker.
     */
    private void updateRecommendations() {
        try {
            if (Boolean.valueOf(getString(R.string.pref_key_recommendations))) {
                Intent recommendationIntent = new Intent(this, UpdateRecommendationsService.class);
                startService(recommendationIntent);
            }
        } catch (Exception e) {
            UIApplication.getAppTracker().trackException(e);
        }


    }

    /**
     * Fetches promotion slots. When recommendations are enabled, it saves them as JSON under
     * sf_recommentdation_data and then calls updateRecommendations, which checks the same flag
     * before starting the service.
     */
    private void getPromotion() {
        mCallPromotion = ServiceUtils.createCmService(mActivity).getPromotion();
        mCallPromotion.enqueue(new Callback<PromotionSlot>() {
            @Override
            public void onResponse(Call<PromotionSlot> call, Response<PromotionSlot> response) {
                if (response.isSuccessful()) {
                    try {
                        if (sfUtils != null) {
                            if (Boolean.valueOf(getString(R.string.pref_key_recommendations))) {
                                sfUtils.putString("sf_recommentdation_data", new Gson().toJson(response.body()));
                            }
                        }
                        updateRecommendations();
                    } catch (Exception e) {
                        UIApplication.getAppTracker().trackException(e);
                    }
                } else {
                    UIApplication.getAppTracker().trackResponseError(response, call);
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<PromotionSlot> call, Throwable t) {
                UIApplication.getAppTracker().trackException(t, call);
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    /**
     * Fetches two banner values from the data object of the response and saves them in
     * preferences. On an HTTP error, a network failure or a parse error both keys are removed, so
     * an old banner never outlives a failed fetch.
     */
    private void getBannerEventTet() {
        mCallGetTet2019Event = ServiceUtils.createBillingService(mActivity).getBannerTet2019Campaign();
        mCallGetTet2019Event.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject object = new JSONObject(response.body()).getJSONObject("data");
                        // org.json's getJSONObject and get throw JSONException for a missing key,
                        // so an absent data object or banner is handled by the catch below.
                        if (object != null && object.get("BANNER_SMALL") != null && object.get("BANNER_LARGE") != null) {
                            sfUtils.putString(Constants.TET_EVENT_2019_BANNER_SMALL, object.get("BANNER_SMALL").toString());
                            sfUtils.putString(Constants.TET_EVENT_2019_BANNER_LARGE, object.get("BANNER_LARGE").toString());
                        } else {
                            sfUtils.putString(Constants.TET_EVENT_2019_BANNER_SMALL, "");
                            sfUtils.putString(Constants.TET_EVENT_2019_BANNER_LARGE, "");
                        }
                    } catch (Exception e) {
                        sfUtils.remove(Constants.TET_EVENT_2019_BANNER_SMALL);
                        sfUtils.remove(Constants.TET_EVENT_2019_BANNER_LARGE);
                        UIApplication.getAppTracker().trackException(e);
                    }

                } else {
                    sfUtils.remove(Constants.TET_EVENT_2019_BANNER_SMALL);
                    sfUtils.remove(Constants.TET_EVENT_2019_BANNER_LARGE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                sfUtils.remove(Constants.TET_EVENT_2019_BANNER_SMALL);
                sfUtils.remove(Constants.TET_EVENT_2019_BANNER_LARGE);
            }
        });
    }

    /**
     * The first call adds the two entries; later calls only blank indexes 0 and 1 and leave the
     * list size as it is.
     */
    private void resetBgImageList() {
        if (BgImageList.size() == 0) {
            BgImageList.add("");
            BgImageList.add("");
        } else {
            BgImageList.set(0, "");
            BgImageList.set(1, "");
        }


    }

    /**
     * Puts the count back to 1, so the next banner URL is inserted at the front as if it were the
     * first selection.
     */
    private void resetCheckBgImage() {
        selectedCount = 1;
        resetBgImageList();
    }

    /**
     * Shifts the two-slot history: for example, ["a", "b"] with "c" becomes ["b", "c"].
     */
    private void addBgImageList(String newUrl) {
        String url = BgImageList.get(1);
        BgImageList.set(0, url);
        BgImageList.set(1, newUrl);
    }

    private void setBgImageList(String url) {
        // A missing banner URL resets the history and the count.
        if (url == null || url.equals("")) {
            resetCheckBgImage();
        } else {
            if (selectedCount == 1) {
                BgImageList.add(0, url);
            } else if (selectedCount == 2) {
                BgImageList.add(1, url);
            } else {
                addBgImageList(url);
            }
        }

    }

    /**
     * Loads a banner with full disk caching, skips the memory cache and uses the fade-in
     * transition. The URL is recorded so FADE_OUT can tell whether the earlier history entry is
     * what ivDes shows.
     */
    private void setBackgroundImage(String currentImageItem) {
        Glide.with(this)
                .load(currentImageItem)
                .apply((new RequestOptions()).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true))
                .transition(GenericTransitionOptions.with(animationObject))
                .into(ivDes);
        this.currentImageItem = currentImageItem;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Digit and channel up/down keys are consumed by returning true, so they reach no default
        // handling; all other keys go to the superclass.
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
            case KeyEvent.KEYCODE_CHANNEL_DOWN: {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
