/*
 * Shows a leanback browse screen for one fixed menu: shortly after start it fetches that menu's
 * home data, hosts the result in MovieRentalFragment inside fl_mail, and acts as that fragment's
 * selection and click listener. Selecting a tile stores it in mCurrentItem and restarts a debounce
 * on mHandler. When the FADE_OUT message fires, initData fills the header, description, banner and
 * OtherViewLayout from that item, or shows a placeholder when the tile has no id. Clicking a tile
 * opens its details screen, or MoreActivity for tiles without id, reading the target from the row
 * header.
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

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.customview.OtherViewLayout;
import movies.fimplus.vn.andtv.fragment.MovieRentalFragment;
import movies.fimplus.vn.andtv.model.home.HomeResponse;
import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.ActivityUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MovieRentalActivity extends Activity implements OnItemViewSelectedListener, OnItemViewClickedListener, View.OnClickListener {
    protected PercentRelativeLayout rlCategory;
    protected HeaderView hvLayout;
    protected TextView tvTitleCategory;
    protected TextView tvTitleCategoryDes;
    protected PercentRelativeLayout rlDetails;
    protected FrameLayout flMail;
    protected TextView tvTitleRibbon;
    protected TextView tvRecentDes;
    protected OtherViewLayout llOther;
    protected TextView tvDescription;
    protected ImageView ivDes;
    protected ImageView ivDesMenu;
    private Activity mActivity;
    /**
     * Written by onItemSelected and read by MessageHandler when FADE_OUT is delivered, so the
     * details always follow the latest selection rather than the one current when the message was
     * posted.
     */
    private ItemsEntity mCurrentItem;
    private Intent mIntent;
    private final static int FADE_OUT = 1;
    private final static int SHOW_PROGRESS = 2;
    /**
     * Debounce delay in milliseconds that onItemSelected passes to initview before the details
     * panel is refreshed.
     */
    private static int searchDelayer = 300;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and handleMessage can change views directly.
     */
    private Handler mHandler = new MessageHandler();
    private MovieRentalFragment mainFragment;
    String title;
    private String id;
    private SFUtils sfUtils;
    private Dialog mDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.rental_activity);
        UIApplication.getAppTracker().setScreen(TrackConstants.SCREEN_MOVIE_TVOD);
        sfUtils = new SFUtils(this);
        mActivity = this;
        title = getString(R.string.str_rental_title);
        // Fixed menu id sent to getHomeByMenuID; it decides which menu's home data this screen
        // requests.
        id = "a2348246-f2ae-4307-8769-cc5016d85198";
        // The loading dialog is only created here; it is shown inside the delayed runnable below.
        mDialog = DialogUtils.loadding(this);
        initView();
        // getHomeData runs 100 ms later; Retrofit delivers callbacks on the main thread, so
        // mDialog.show() in the same runnable always runs before onResponse or onFailure can
        // dismiss it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getHomeData();
                mDialog.show();
            }
        }, 100);

    }

    private void initView() {
        llOther =findViewById(R.id.ll_other);
        rlDetails = findViewById(R.id.rl_details);
        flMail = findViewById(R.id.fl_mail);
        tvDescription = findViewById(R.id.tv_description);
        ivDes = findViewById(R.id.iv_des);
        tvTitleCategory = (TextView) findViewById(R.id.tv_title_category);
        tvTitleCategoryDes = (TextView) findViewById(R.id.tv_title_category_des);
        ivDesMenu = (ImageView) findViewById(R.id.iv_des_menu);
        rlCategory = (PercentRelativeLayout) findViewById(R.id.rl_category);
        tvTitleRibbon = (TextView) findViewById(R.id.tv_title_ribbon);
        hvLayout = (HeaderView) findViewById(R.id.hv_layout);
        tvRecentDes = (TextView) findViewById(R.id.tv_recent_des);
        // The header's back action behaves exactly like the hardware back key.
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                onBackPressed();
            }
        });
    }


    /**
     * Requests the home data asynchronously: success builds the fragment, an unsuccessful HTTP
     * status shows the server message and closes the screen, and a network failure shows a message
     * but leaves the activity open with nothing in fl_mail.
     */
    private void getHomeData() {
        Call<HomeResponse> call = ServiceUtils.createCmService(this).getHomeByMenuID(id);
        call.enqueue(new Callback<HomeResponse>() {
            @Override
            public void onResponse(Call<HomeResponse> call, Response<HomeResponse> response) {
                if (response.isSuccessful()) {
                    // The activity, which implements both leanback listener interfaces, is handed
                    // to the fragment together with the response body.
                    mainFragment = MovieRentalFragment.newInstance(MovieRentalActivity.this, response.body(), MovieRentalActivity.this, MovieRentalActivity.this);
                    // No back stack is kept, so the fragment becomes the root content and back
                    // leaves the activity instead of removing the fragment.
                    replaceBackgroundFragment(mainFragment, "", false);
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                } else {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    String message = MessageUtils.getString(response.errorBody(), mActivity);
                    // The toast is shown before finish(); a toast stays on screen after its
                    // activity closes, so the message remains readable.
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    UIApplication.getAppTracker().trackResponseError(response, call);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<HomeResponse> call, Throwable t) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Unlike the unsuccessful-status branch, the activity is not finished here.
                String message = MessageUtils.getUnknowMessage(t, mActivity);
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();

                UIApplication.getAppTracker().trackException(t, call);
            }
        });

    }

    /**
     * Swaps the fragment shown in fl_mail; the whole transaction is skipped once the activity is
     * finishing, which a late network callback can run into.
     */
    public void replaceBackgroundFragment(Fragment fragment, String tag, boolean isAddBackStack) {
        if (!isFinishing()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fl_mail, fragment, tag);
            if (isAddBackStack) {
                ft.addToBackStack(tag);
            } else {
                // Passing a null name with POP_BACK_STACK_INCLUSIVE pops every earlier back-stack
                // entry, leaving the new fragment as the only content.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            // Allowing state loss lets the commit go through even after state has been saved,
            // since the network callback can arrive while the activity is paused.
            ft.commitAllowingStateLoss();
        }

    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                               RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item != null && item instanceof ItemsEntity) {
            try {
                mCurrentItem = (ItemsEntity) item;
                // Restarts the debounce: selecting A, then B 100 ms later, then C 100 ms after
                // that cancels each pending FADE_OUT, so only C's details are drawn, 300 ms after
                // C was selected.
                initview(searchDelayer);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof ItemsEntity) {
            ItemsEntity movie = (ItemsEntity) item;
            // A tile with a non-empty id is a title and opens its details with id and type; a tile
            // without id is handled as a see-more entry for its row.
            if (movie.getId() != null && !movie.getId().isEmpty()) {
                UIApplication.getAppTracker().trackEvent("click_movie", "touch", null, movie.getId());
                ActivityUtils.startActivityDetails(mActivity, movie.getId(), movie.getType());
            } else {
                Intent intent = new Intent(mActivity, MoreActivity.class);
                // The row header's content description holds id and title joined by an underscore,
                // for example "123_Action" gives parts[0] "123", sent as the id extra, and
                // parts[1] "Action", sent as the title extra.
                String title = row.getHeaderItem().getContentDescription().toString();
                String[] parts = title.split("_");
                try {
                    // A tracking exception is swallowed, so MoreActivity is still opened.
                    UIApplication.getAppTracker().trackEvent("click_view_movie_more", "touch", null, parts[0]);
                } catch (Exception e) {
                }
                intent.putExtra("id", parts[0]);
                intent.putExtra("title", parts[1]);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy has to wrap the base context before any layout is inflated, so that its font
        // handling reaches this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
    }

    // Number and channel keys are consumed without action.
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
     * Sends SHOW_PROGRESS at once, then replaces any pending FADE_OUT with a new one after delay
     * ms; with a delay of 0 the obtained FADE_OUT is never sent, so the details are not refreshed.
     */
    public void initview(int delay) {
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        Message msg = mHandler.obtainMessage(FADE_OUT);
        if (delay != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * A null item means a tile without id: it shows the default image, an empty description and
     * the view-more title, with OtherViewLayout hidden.
     */
    private void initData(ItemsEntity currentItem) {
        if (currentItem == null) {
            tvRecentDes.setVisibility(View.GONE);
            rlCategory.setVisibility(View.GONE);
            rlDetails.setVisibility(View.VISIBLE);
            hvLayout.setTvTitle(getString(R.string.str_view_more));
            Glide.with(this)
                    .load(R.drawable.ic_first_screen)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(ivDes);
            tvDescription.setText("");
            llOther.setVisibility(View.GONE);
        } else {
            llOther.setVisibility(View.VISIBLE);
            tvRecentDes.setVisibility(View.GONE);
            rlCategory.setVisibility(View.GONE);
            rlDetails.setVisibility(View.VISIBLE);
            // The KEY_MOVIE_NAME preference chooses between the item's title and its known-as name
            // for the header.
            if (sfUtils.getBoolean(SFUtils.KEY_MOVIE_NAME)) {
                hvLayout.setTvTitle(currentItem.getTitle());
            } else {
                hvLayout.setTvTitle(currentItem.getKnownAs());
            }

            tvDescription.setText(currentItem.getDescriptionShort());
            // DiskCacheStrategy.DATA caches the downloaded banner data, and the custom animator
            // fades the banner in instead of the cross-fade used for the placeholder.
            Glide.with(this)
                    .load(currentItem.getBannerAppletv())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                    .transition(GenericTransitionOptions.with(animationObject))
                    .into(ivDes);
            llOther.initData(currentItem);
        }
    }

    /**
     * Glide calls animate on the image view when a banner arrives; alpha is reset to 0 first so
     * the 2500 ms fade always starts from invisible, even if the previous banner was fully shown.
     */
    ViewPropertyTransition.Animator animationObject = new ViewPropertyTransition.Animator() {
        @Override
        public void animate(View view) {
            view.setAlpha(0f);
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            fadeAnim.setDuration(2500);
            fadeAnim.start();
        }
    };

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT: {
                    // An item with a null or empty id goes through the null branch of initData,
                    // matching how onItemClicked treats such tiles as see-more entries.
                    if (mCurrentItem.getId() != null && !mCurrentItem.getId().isEmpty()) {
                        initData(mCurrentItem);
                    } else {
                        initData(null);
                    }

                    break;
                }
                case SHOW_PROGRESS: {
                    Message msgProgress = obtainMessage(SHOW_PROGRESS);
                    sendMessageDelayed(msgProgress, searchDelayer);
                    break;
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
