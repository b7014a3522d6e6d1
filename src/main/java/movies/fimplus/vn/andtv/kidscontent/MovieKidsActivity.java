/*
 * Runs the kids home screen. 100 ms after creation it requests home data for a fixed menu id,
 * shows a loading dialog and, on success, places MovieKidsFragment into fl_mail. The activity
 * itself serves as that fragment's selection and click listener. A selection stores the item, and
 * a debounced MessageHandler message later redraws the details panel through initData. A click
 * opens either KidsMoreActivity or the detail screen. Digit and channel keys are swallowed.
 */
package movies.fimplus.vn.andtv.kidscontent;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.ViewPropertyTransition;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.customview.OtherViewLayout;
import movies.fimplus.vn.andtv.model.home.HomeResponse;
import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.ActivityUtils;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.ScreenUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity passes itself to MovieKidsFragment.newInstance three times, so the fragment's row
 * callbacks land in onItemSelected and onItemClicked below.
 */
public class MovieKidsActivity extends Activity implements OnItemViewSelectedListener, OnItemViewClickedListener, View.OnClickListener {

    protected TextView tvDescription;
    private Activity mActivity;
    protected ImageView ivDes;
    protected View viewBg;
    private ItemsEntity mCurrentItem;
    protected TextView tvTitleCategory;
    protected TextView tvTitleCategoryDes;
    protected TextView tvTitleRibbon;
    protected ImageView ivDesMenu;
    protected PercentRelativeLayout rlDetails;
    protected PercentRelativeLayout rlCategory;
    protected FrameLayout flMail;
    protected RelativeLayout rlContent;
    protected HeaderView hvLayout;
    /**
     * Message codes for MessageHandler: FADE_OUT redraws the details panel, and SHOW_PROGRESS only
     * reschedules itself.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    /**
     * Debounce delay in milliseconds before the panel redraws after a selection; it is also the
     * repeat interval of SHOW_PROGRESS.
     */
    private static int searchDelayer = 300;

    private MovieKidsFragment mainFragment;
    private Intent mIntent;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread constructing
     * the activity, the main thread.
     */
    private Handler mHandler = new MessageHandler();
    protected TextView tvRecentDes;
    protected OtherViewLayout llOther;
    private Dialog mDialog;
    String title;

    /**
     * Kept so onDestroy can cancel the home request.
     */
    Call<HomeResponse> mHomeResponseCall;
    private SFUtils sfUtils;
    private String id;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets the custom fonts declared in layouts be
        // applied to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.kids_activity);
        UIApplication.getAppTracker().setScreen(TrackConstants.SCREEN_KIDS);
        sfUtils = new SFUtils(this);
        mActivity = this;
        title = getString(R.string.str_rental_title);
        // Fixed menu id passed to getHomeData.
        id = "284df40b-c9e3-4983-a719-6f20f880c298";
        mDialog = DialogUtils.loadding(this);
        initView();
        /**
         * Get home data
         */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Enqueue and show run in the same main-thread runnable, and Retrofit delivers
                // callbacks on the main thread, so the dialog is always showing before any
                // callback dismisses it.
                getHomeData();
                mDialog.show();
            }
        }, 100);
    }


    private void initView() {
        llOther = (OtherViewLayout) findViewById(R.id.ll_other);
        rlDetails = (PercentRelativeLayout) findViewById(R.id.rl_details);
        flMail = (FrameLayout) findViewById(R.id.fl_mail);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        ivDes = (ImageView) findViewById(R.id.iv_des);
        tvTitleCategory = (TextView) findViewById(R.id.tv_title_category);
        tvTitleCategoryDes = (TextView) findViewById(R.id.tv_title_category_des);
        ivDesMenu = (ImageView) findViewById(R.id.iv_des_menu);
        rlCategory = (PercentRelativeLayout) findViewById(R.id.rl_category);
        viewBg = findViewById(R.id.view_bg);
        tvTitleRibbon = (TextView) findViewById(R.id.tv_title_ribbon);
        hvLayout = (HeaderView) findViewById(R.id.hv_layout);
        tvRecentDes = (TextView) findViewById(R.id.tv_recent_des);
        // The header's back action takes the same path as the hardware back key.
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                onBackPressed();
            }
        });
        rlContent = (RelativeLayout) findViewById(R.id.rl_content);

    }

    /**
     * Get home data
     */
    private void getHomeData() {
        mHomeResponseCall = ServiceUtils.createCmService(this).getHomeByMenuID(id);
        mHomeResponseCall.enqueue(new Callback<HomeResponse>() {
            @Override
            public void onResponse(Call<HomeResponse> call, Response<HomeResponse> response) {
                if (response.isSuccessful()) {
                    // A successful response replaces the content without adding to the back stack,
                    // so this fragment becomes the root of fl_mail.
                    mainFragment = MovieKidsFragment.newInstance(MovieKidsActivity.this, response.body(), MovieKidsActivity.this, MovieKidsActivity.this);
                    replaceBackgroundFragment(mainFragment, "", false);
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                } else {
                    // A non-2xx response is tracked, its error body is shown as a toast, and the
                    // activity finishes.
                    UIApplication.getAppTracker().trackResponseError(response, call);
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    String message = MessageUtils.getString(response.errorBody(), mActivity);
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<HomeResponse> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                // With no response at all, the dialog closes and a toast is shown, but the
                // activity stays open with an empty fl_mail.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                String message = MessageUtils.getUnknowMessage(t, mActivity);
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    public void replaceBackgroundFragment(Fragment fragment, String addFragment, boolean isAddBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The fragment tag is addFragment, which may be an empty string, as in the call from
        // getHomeData.
        transaction.replace(R.id.fl_mail, fragment, addFragment);
        if (isAddBackStack) {
            transaction.addToBackStack(addFragment);
        } else {
            // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack
            // entry, so a non-back-stack replace always leaves a single level.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Commit is allowed after state has been saved because this runs from a network callback
        // that can arrive after onSaveInstanceState.
        transaction.commitAllowingStateLoss();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // mCurrentItem must be set before initview, because the FADE_OUT message reads it later
        // when it fires rather than when it is sent. Exceptions here are swallowed.
        if (item != null && item instanceof ItemsEntity) {
            try {
                mCurrentItem = (ItemsEntity) item;
                initview(searchDelayer);
            } catch (Exception e) {

            }
        }

    }


    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof ItemsEntity) {
            ItemsEntity mItemsEntity = (ItemsEntity) item;
            // A tile with no id is a "more" entry: its target collection id and title come from
            // the row header rather than from the item.
            if (mItemsEntity.getId() == null || mItemsEntity.getId().isEmpty()) {
                Intent mIntent = new Intent(mActivity, KidsMoreActivity.class);
                // header content description holds "<id>_<title>"
                String[] arrTitle = row.getHeaderItem().getContentDescription().toString().split("_");
                try {
                    UIApplication.getAppTracker().trackEvent("click_movie", "touch", null, arrTitle[0]);
                } catch (Exception e) {
                }
                // Splitting on every underscore keeps only the first two pieces, so the header
                // text "abc_Top_Picks" sends id "abc" and title "Top".
                mIntent.putExtra("id", arrTitle[0]);
                mIntent.putExtra("title", arrTitle[1]);
                startActivity(mIntent);
            } else {
                // A TYPE_KIDS item is a collection and opens KidsMoreActivity with its collection
                // id. The title follows the KEY_MOVIE_NAME preference, as initData does.
                if (mItemsEntity.getType() != null && mItemsEntity.getType().equals(Constants.TYPE_KIDS)) {
                    Intent mIntent = new Intent(mActivity, KidsMoreActivity.class);
                    mIntent.putExtra("id", ((ItemsEntity) item).getCollectionId());
                    if (sfUtils.getBoolean(SFUtils.KEY_MOVIE_NAME)) {
                        mIntent.putExtra("title", ((ItemsEntity) item).getTitle());
                    } else {
                        mIntent.putExtra("title", ((ItemsEntity) item).getKnownAs());
                    }
                    UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_MOVIE_COLLECTION, "touch", null, mItemsEntity.getCollectionId());
                    startActivity(mIntent);
                } else {
                    // Every other item with an id opens the detail screen in kids-movie mode.
                    UIApplication.getAppTracker().trackEvent("click_movie", "touch", null, mItemsEntity.getId());
                    ActivityUtils.startActivityDetails(mActivity, ((ItemsEntity) item).getId(), Constants.TYPE_KIDS_MOVIE);
                }
            }

        }
    }

    /**
     * Glide transition for the banner: the view is made transparent and then faded to opaque over
     * 2500 ms on each load.
     */
    ViewPropertyTransition.Animator animationObject = new ViewPropertyTransition.Animator() {
        @Override
        public void animate(View view) {
            view.setAlpha(0f);
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f,
                    1f);
            fadeAnim.setDuration(2500);
            fadeAnim.start();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }

    }

    /**
     * Schedules a refresh of the details panel for the current item after the given delay.
     */
    public void initview(int delay) {
        // Worked trace with delay 300: a selection at t=0 queues FADE_OUT for t=300. A second
        // selection at t=100 removes it and queues FADE_OUT for t=400, so only the last item of a
        // quick run redraws the panel. With delay 0 the FADE_OUT message is obtained but never
        // sent.
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        Message msg = mHandler.obtainMessage(FADE_OUT);
        if (delay != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, delay);
        }
    }

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case FADE_OUT:
                    // An item with a null or empty id gets the placeholder panel through
                    // initData(null) instead of its own details.
                    if (mCurrentItem.getId() != null
                            && !mCurrentItem.getId().isEmpty()) {
                        initData(mCurrentItem);
                    } else {
                        initData(null);
                    }
                    break;
                case SHOW_PROGRESS:
                    // Each SHOW_PROGRESS message posts another one searchDelayer ms later; every
                    // initview call restarts the single chain.
                    sendMessageDelayed(obtainMessage(SHOW_PROGRESS), searchDelayer);
                    break;
            }
        }
    }

    private void initData(ItemsEntity itemEntity) {
        // A delayed FADE_OUT can arrive after finish(), for example after the error branch of
        // getHomeData. Returning here keeps Glide from loading into an activity that is going
        // away.
        if (isFinishing()) {
            return;
        }
        // The placeholder panel uses the "view more" title, a bundled drawable with a cross-fade,
        // an empty description and a hidden llOther.
        if (itemEntity == null) {
            tvRecentDes.setVisibility(View.GONE);
            rlCategory.setVisibility(View.GONE);
            rlDetails.setVisibility(View.VISIBLE);
            hvLayout.setTvTitle(getString(R.string.str_view_more));
            Glide.with(MovieKidsActivity.this)
                    .load(R.drawable.ic_first_screen)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(ivDes);
            tvDescription.setText("");
            llOther.setVisibility(View.GONE);
        } else {
            tvRecentDes.setVisibility(View.GONE);
            rlCategory.setVisibility(View.GONE);
            rlDetails.setVisibility(View.VISIBLE);
            // The header title follows the same KEY_MOVIE_NAME preference used for click titles,
            // choosing between getTitle and getKnownAs.
            if (sfUtils.getBoolean(SFUtils.KEY_MOVIE_NAME)) {
                hvLayout.setTvTitle(itemEntity.getTitle());
            } else {
                hvLayout.setTvTitle(itemEntity.getKnownAs());
            }

            // A collection gets a 10-line description and no llOther, with ScreenUtils margins
            // 12.8 top and 40.0 bottom. Other items get 5 lines, a visible llOther and margins
            // 21.9 and 54.8; the side margins 4.7 and 45.8 are the same in both cases.
            if (itemEntity.getType() != null && itemEntity.getType().equals(Constants.TYPE_KIDS)) {
                tvDescription.setMaxLines(10);
                llOther.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(ScreenUtils.getWScreenPercent(mActivity, 4.7),
                        ScreenUtils.getHScreenPercent(mActivity, 12.8),
                        ScreenUtils.getWScreenPercent(mActivity, 45.8),
                        ScreenUtils.getHScreenPercent(mActivity, 40.0));
                rlContent.setLayoutParams(params);
            } else {
                llOther.setVisibility(View.VISIBLE);
                tvDescription.setMaxLines(5);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(ScreenUtils.getWScreenPercent(mActivity, 4.7),
                        ScreenUtils.getHScreenPercent(mActivity, 21.9),
                        ScreenUtils.getWScreenPercent(mActivity, 45.8),
                        ScreenUtils.getHScreenPercent(mActivity, 54.8));
                rlContent.setLayoutParams(params);
            }

            tvDescription.setText(itemEntity.getDescriptionShort());

            if (!isFinishing()) {
                Glide.with(this).load(itemEntity.getBannerAppletv())
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)).
                        transition(GenericTransitionOptions.with(animationObject)).into(ivDes);
            }
            // llOther is filled for every non-null item, even when the TYPE_KIDS branch has hidden
            // it.
            llOther.initData(itemEntity);
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelling only applies once the delayed runnable has enqueued the request; before that
        // mHomeResponseCall is still null.
        if (mHomeResponseCall != null && mHomeResponseCall.isExecuted()) {
            mHomeResponseCall.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Digits 0–9 and channel up/down are consumed by returning true, so they never reach the
        // default key handling; every other key falls through to super.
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
        }
        return super.onKeyDown(keyCode, event);
    }
}
