/*
 * Shows the signed-in user's favorites list in a vertical grid and a detail panel for whichever
 * title has focus. Shortly after creation, and again on resume when a shared-preference refresh
 * flag is set, getHomeByMenuID fetches up to 100 favorites. It stores them in mCurrentList, builds
 * a RecentVerticleFragment with this activity as its selection and click listener, and swaps that
 * fragment into the frame. Selection events fill the detail panel through initData, and clicks
 * open the detail, settings, login or search screens. An empty or failed load shows a message and
 * a back button instead.
 */
package movies.fimplus.vn.andtv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.fragment.RecentVerticleFragment;
import movies.fimplus.vn.andtv.manager.AccountManager;
import movies.fimplus.vn.andtv.model.FavoritesResponse;
import movies.fimplus.vn.andtv.model.MenuVO;
import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.StringUtilsMain;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the grid's selection and click listener and as the click handler for the on-screen back
 * button, so all grid events route back into this activity.
 */
public class RecentActivity extends FragmentActivity implements OnItemViewSelectedListener, OnItemViewClickedListener, View.OnClickListener {
    protected HeaderView hvLayout;
    protected TextView tvDescription;
    protected TextView tvOtherDes;
    protected ImageView ivDes;
    protected ImageView ivQuantity;
    protected TextView tvTitleCategory;
    protected TextView tvTitleCategoryDes;
    protected PercentRelativeLayout rlCategory;
    protected PercentRelativeLayout rlDetails;
    protected ImageView ivDesMenu;
    protected View viewBg;
    protected PercentRelativeLayout llOther;
    protected FrameLayout flMail;
    protected TextView tvTitleRibbon;
    protected TextView tvMessage;
    protected android.widget.Button btnBack;
    private Activity mActivity;
    private String mTitle;
    /**
     * Built in the favorites callback and read by replaceBackgroundFragment, so it must be
     * assigned before that method runs.
     */
    private RecentVerticleFragment moreVerticleFragment;
    private Dialog mDialog;
    private Intent mIntent;
    /**
     * Replaced by a new empty list at the start of every load and filled only when a non-empty
     * response arrives; the up-key handler reads its first four entries.
     */
    private ArrayList<ItemsEntity> mCurrentList;
    private SFUtils sfUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.recent_activity);
        sfUtils = new SFUtils(this);
        mActivity = this;
        mTitle = getString(R.string.str_title_watchlater);
        mDialog = DialogUtils.loadding(this);
        initView();
        Handler handler = new Handler();
        // The first load is posted 100 ms later instead of being run inline, so it starts after
        // onCreate returns; initView has already bound the views the callback writes to.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getHomeByMenuID(0);
            }
        }, 100);

        // Takes focus off the header's back icon and disables the header so focus starts
        // elsewhere.
        hvLayout.getIvBack().clearFocus();
        hvLayout.setEnabled(false);

    }

    private void initView() {
        llOther = findViewById(R.id.ll_other);
        rlDetails = findViewById(R.id.rl_details);
        flMail = findViewById(R.id.fl_mail);
        tvDescription = findViewById(R.id.tv_description);
        ivDes = findViewById(R.id.iv_des);
        ivQuantity = findViewById(R.id.iv_quantity);
        tvOtherDes = findViewById(R.id.tv_other_des);
        tvTitleCategory = findViewById(R.id.tv_title_category);
        tvTitleCategoryDes = findViewById(R.id.tv_title_category_des);
        ivDesMenu = findViewById(R.id.iv_des_menu);
        rlCategory = findViewById(R.id.rl_category);
        viewBg = findViewById(R.id.view_bg);
        tvTitleRibbon = findViewById(R.id.tv_title_ribbon);
        hvLayout = (HeaderView) findViewById(R.id.hv_layout);
        // The header's back action runs the normal back-press path, so it behaves like the
        // remote's back key.
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                onBackPressed();
            }
        });
        tvMessage = (TextView) findViewById(R.id.tv_message);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Puts moreVerticleFragment into the fl_mail frame under the given tag. With false, every
     * back-stack entry is popped first (a null name with the inclusive flag pops them all), so the
     * new list never stacks on top of an older one. commitAllowingStateLoss lets the commit
     * succeed even when it comes from a network callback after the activity's state has been
     * saved.
     */
    public void replaceBackgroundFragment(String tag, boolean is_addToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_mail, moreVerticleFragment, tag);
        if (is_addToBackStack) {
            ft.addToBackStack(tag);
        } else {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onItemSelected(final Presenter.ViewHolder itemViewHolder, Object item, final RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item != null) {
            if (item instanceof ItemsEntity) {
                final ItemsEntity itemsEntity = (ItemsEntity) item;
                try {
                    // A fresh key listener is set on every selection, replacing the one set before
                    // on that item view. On D-pad up it checks whether the focused title's id
                    // matches one of the first four entries of mCurrentList; if so it moves focus
                    // to the header's back icon and consumes the key, otherwise the grid handles
                    // the key.
                    itemViewHolder.view.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                    int top = Math.min(4, mCurrentList.size());
                                    for (int i = 0; i < top; i++) {
                                        if (itemsEntity.getId().equals(mCurrentList.get(i).getId())) {
                                            hvLayout.getIvBack().requestFocus();
                                            return true;
                                        }
                                    }
                                }
                            }
                            return false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception from filling the detail panel is dropped, so one bad item does not
                // break focus movement.
                try {
                    initData((ItemsEntity)item);
                } catch (Exception ex) {

                }
            }

        }
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof ItemsEntity) {
            ItemsEntity entity = ((ItemsEntity) item);
            // A title opens DetailsActivity with only its id under the "data" extra.
            Intent intent = new Intent(mActivity, DetailsActivity.class);
            intent.putExtra("data", entity.getId());
            startActivity(intent);
        } else if (item instanceof MenuVO) {
            // The menu id is trimmed before it is compared. The user entry opens settings when
            // logged in and the login/register screen otherwise; ids other than user and search
            // are ignored.
            String menuId = ((MenuVO) item).getMenuId().trim();
            if (menuId.equals(Constants.MENU_USER)) {
                if (AccountManager.isLogin(mActivity)) {
                    mIntent = new Intent(mActivity, SettingActivity.class);
                    startActivity(mIntent);
                } else {
                    mIntent = new Intent(mActivity, LoginRegisterActivity.class);
                    startActivity(mIntent);
                }
            } else if (menuId.equals(Constants.MENU_SEARCH)) {
                mIntent = new Intent(mActivity, SearchActivity.class);
                startActivity(mIntent);
            }
        }
    }

    /**
     * Hides the category panel and shows the details panel, so the two are never shown together
     * after a selection.
     */
    private void initData(ItemsEntity item) {
        rlCategory.setVisibility(View.GONE);
        rlDetails.setVisibility(View.VISIBLE);
        // The KEY_MOVIE_NAME preference chooses the header text: when it is false the header shows
        // getKnownAs(), when it is true it shows getTitle().
        if(!sfUtils.getBoolean(SFUtils.KEY_MOVIE_NAME)){
            hvLayout.setTvTitle(item.getKnownAs());
        }else {
            hvLayout.setTvTitle(item.getTitle());
        }

        tvDescription.setText(item.getDescriptionShort());
        // Glide loads the item's Apple TV banner with a cross-fade, caching the fetched source
        // data on disk.
        Glide.with(this)
                .load(item.getBannerAppletv())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(ivDes);
        tvOtherDes.setText(StringUtilsMain.getStringDesMovie(item, sfUtils.getLanguage()));
        tvTitleRibbon.setText(mTitle);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the fonts it injects apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The view-more id is matched but does nothing here.
            case R.id.btn_view_more:
                break;
            case R.id.btn_back:
                // The on-screen back button reuses the header back icon's click, which in turn
                // leads to onBackPressed.
                hvLayout.getIvBack().performClick();
                break;
        }

    }

    /**
     * 加载收藏列表并显示，列表为空时显示提示信息
     */
    public void getHomeByMenuID(final int position) {
        // The loading dialog is shown here and dismissed in every callback path, including after a
        // caught exception in onResponse.
        mDialog.show();
        mCurrentList = new ArrayList<>();
        // The position argument is passed first to getFavorites with 100 as the second argument;
        // every call in this class passes 0.
        ServiceUtils.createCmService(RecentActivity.this).getFavorites(position,100).enqueue(new Callback<FavoritesResponse>() {
            @Override
            public void onResponse(Call<FavoritesResponse> call, Response<FavoritesResponse> response) {
                if (response.isSuccessful()) {
                    try {
                        // A non-empty response builds a new fragment and installs it, clearing the
                        // back stack; an empty one removes the previous fragment below.
                        if (response.body().getItems().size() > 0) {
                            mCurrentList.addAll(response.body().getItems());
                            moreVerticleFragment = RecentVerticleFragment.newInstance(mCurrentList, mActivity, RecentActivity.this, RecentActivity.this);
                            replaceBackgroundFragment("", false);
                        }
                        // Because the list was reset before the request, a size of zero here means
                        // this response had no items. The activity then shows the empty message,
                        // switches the header to the watch-later title and focuses the back button
                        // so the D-pad has a target.
                        if(mCurrentList.size() == 0){
                            if (moreVerticleFragment != null) {
                                getSupportFragmentManager().beginTransaction().remove(moreVerticleFragment).commitAllowingStateLoss();
                                moreVerticleFragment = null;
                            }
                            tvMessage.setVisibility(View.VISIBLE);
                            btnBack.setVisibility(View.VISIBLE);
                            tvMessage.setText(mActivity.getString(R.string.str_recent_empty));
                            hvLayout.setTvTitle(mActivity.getString(R.string.menu_watch_later_des));
                            btnBack.requestFocus();
                        }else {
                            tvMessage.setVisibility(View.GONE);
                            btnBack.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                } else {
                    // For an HTTP error status, the error body is turned into a readable message,
                    // shown with the back button, and reported to the app tracker.
                    String mes = MessageUtils.getString(response.errorBody(), mActivity);
                    tvMessage.setText(mes);
                    tvMessage.setVisibility(View.VISIBLE);
                    btnBack.setVisibility(View.VISIBLE);
                    btnBack.requestFocus();
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
                mDialog.dismiss();
            }

            @Override
            public void onFailure(Call<FavoritesResponse> call, Throwable t) {
                // Network or parsing failures show a generic message built from the throwable,
                // then are reported as exceptions.
                String mes = MessageUtils.getUnknowMessage(t, mActivity);
                tvMessage.setText(mes);
                tvMessage.setVisibility(View.VISIBLE);
                btnBack.setVisibility(View.VISIBLE);
                btnBack.requestFocus();
                mDialog.dismiss();
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one set of the flag causes exactly one reload
        // on the next resume.
        if (sfUtils.getBoolean(SFUtils.KEY_REFRESH_FAVORITEST)) {
            sfUtils.putBoolean(SFUtils.KEY_REFRESH_FAVORITEST, false);
            getHomeByMenuID(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Digit keys and channel up/down are consumed so they trigger no default behaviour on this
        // screen; all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_0 ||
                keyCode == KeyEvent.KEYCODE_1 ||
                keyCode == KeyEvent.KEYCODE_2 ||
                keyCode == KeyEvent.KEYCODE_3 ||
                keyCode == KeyEvent.KEYCODE_4 ||
                keyCode == KeyEvent.KEYCODE_5 ||
                keyCode == KeyEvent.KEYCODE_6 ||
                keyCode == KeyEvent.KEYCODE_7 ||
                keyCode == KeyEvent.KEYCODE_8 ||
                keyCode == KeyEvent.KEYCODE_9 ||
                keyCode == KeyEvent.KEYCODE_CHANNEL_UP ||
                keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
