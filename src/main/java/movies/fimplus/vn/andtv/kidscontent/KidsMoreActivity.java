/*
 * Lists one kids ribbon, whose id and title come from Intent extras, as a 4-column grid hosted in
 * KidsMoreFragment and loaded 20 items per page. getHomeByMenuID appends each page to
 * mCurrentList; the first page creates the fragment around that same list, and later pages are
 * pushed in with refreshAdapter. Selecting a card stores it and debounces through mHandler, so the
 * details panel is redrawn only after focus rests for searchDelayer ms. That redraw also decides
 * whether to fetch the next page, using hashMap to request each page only once. Clicks open movie
 * details, settings or login, or search.
 */
package movies.fimplus.vn.andtv.kidscontent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.LoginRegisterActivity;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.activity.SearchActivity;
import movies.fimplus.vn.andtv.activity.SettingActivity;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.customview.OtherViewLayout;
import movies.fimplus.vn.andtv.manager.AccountManager;
import movies.fimplus.vn.andtv.model.MenuVO;
import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.model.movie.ResponseByRibbonId;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.ActivityUtils;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class KidsMoreActivity extends FragmentActivity implements OnItemViewSelectedListener, OnItemViewClickedListener, View.OnClickListener {

    /**
     * FADE_OUT redraws the details panel for the latest selected item.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int CANCEL = 3;
    /**
     * Debounce delay in milliseconds, used for selection and for re-posting SHOW_PROGRESS.
     */
    private static int searchDelayer = 300;
    protected FrameLayout flMail;
    protected PercentRelativeLayout rlCategory;
    protected PercentRelativeLayout rlDetails;
    protected TextView tvDescription;
    protected TextView tvTitleCategory;
    protected TextView tvTitleCategoryDes;
    protected View viewBg;
    protected ImageView ivDesMenu;
    protected TextView tvTitleRibbon;
    protected HeaderView hvLayout;
    protected OtherViewLayout llOther;
    protected ImageView ivDes;
    private Activity mActivity;
    private ResponseByRibbonId responseByRibbonId;
    private String id, mTitle;
    private Dialog mDialog;
    private KidsMoreFragment moreVerticleFragment;
    private SFUtils sfUtils;
    /**
     * All items loaded so far, in page order; the fragment is created around this same list
     * object.
     */
    private ArrayList<ItemsEntity> mCurrentList;
    private Call<ResponseByRibbonId> mResponseByRibbonIdCall;
    /**
     * Latest selected item, read later by initData and by the card's key listener.
     */
    ItemsEntity itemsEntity;
    Presenter.ViewHolder itemViewHolder;
    /**
     * Page numbers already requested, used as a set so a page is fetched at most once.
     */
    HashMap<Integer, Integer> hashMap = new HashMap<>();
    private Intent mIntent;
    private Handler mHandler = new MessageHandler();

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    initData();
                    break;
                case SHOW_PROGRESS:
                    sendMessageDelayed(obtainMessage(SHOW_PROGRESS), searchDelayer);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each call removes any pending FADE_OUT and posts a new one, so with 300 ms only a selection
     * held for 300 ms redraws the panel; a zero fadeTime posts no redraw.
     */
    public void initview(int fadeTime) {
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        Message msg = mHandler.obtainMessage(FADE_OUT);
        if (fadeTime != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, fadeTime);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.kids_more_activity);
        mActivity = KidsMoreActivity.this;
        mCurrentList = new ArrayList<>();
        sfUtils = new SFUtils(mActivity);
        // The ribbon id is kept for the paging requests and for the screen tracking below.
        id = getIntent().getExtras().getString("id");
        mTitle = getIntent().getExtras().getString("title");

        UIApplication.getAppTracker().setScreen(TrackConstants.SCREEN_MORE, id);
        mDialog = DialogUtils.loadding(this);
        initView();
        llOther.setKids(true);
        mDialog.show();
        // Page 0 is marked as requested before it is fetched, so paging never asks for it again.
        hashMap.put(0, 0);
        getHomeByMenuID(id, 0);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                KidsMoreActivity.this.onBackPressed();
            }
        });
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
    }

    /**
     * With isAdd false the whole back stack is popped first, so the grid is the only fragment in
     * fl_mail; commitAllowingStateLoss lets the commit go through even after state has been saved.
     */
    public void replaceBackgroundFragment(String tagui, boolean isAdd) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_mail, moreVerticleFragment, tagui);
        if (isAdd) {
            transaction.addToBackStack(tagui);
        } else {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Non-ItemsEntity items are ignored; only a movie card starts the debounced redraw.
        if (item != null && item instanceof ItemsEntity) {

            try {
                itemsEntity = (ItemsEntity) item;
                this.itemViewHolder = itemViewHolder;
                initview(searchDelayer);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns true when the item is one of four positions counted back from the ninth-from-last
     * item: with 20 items loaded that is indices 11, 10, 9 or 8, i.e. roughly two grid rows before
     * the end. Any exception, such as a negative index on a short list, gives false.
     */
    private boolean loadMore(ItemsEntity item) {
        try {
            int i = mCurrentList.size() - 1 - 8;
            if (!item.equals(mCurrentList.get(i))
                    && !item.equals(mCurrentList.get(i - 1))
                    && !item.equals(mCurrentList.get(i - 2))
                    && !item.equals(mCurrentList.get(i - 3)))
                return false;
            else return true;
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // A movie card logs a click_movie event and opens its details screen as kids content.
        if (item instanceof ItemsEntity) {
            ItemsEntity movie = (ItemsEntity) item;
            UIApplication.getAppTracker().trackEvent("click_movie", "touch", null, movie.getId());
            ActivityUtils.startActivityDetails(mActivity, movie.getId(), Constants.TYPE_KIDS_MOVIE);
        } else if (item instanceof MenuVO) {
            // The menu id is trimmed before it is compared with the user and search constants;
            // other menu ids do nothing.
            String menuOptions = ((MenuVO) item).getMenuId().trim();
            if (menuOptions.equals(Constants.MENU_USER)) {
                // The user entry opens settings when logged in and the login/register screen
                // otherwise.
                if (AccountManager.isLogin(mActivity)) {
                    mIntent = new Intent(mActivity, SettingActivity.class);
                    startActivity(mIntent);
                } else {
                    mIntent = new Intent(mActivity, LoginRegisterActivity.class);
                    startActivity(mIntent);
                }
            } else if (menuOptions.equals(Constants.MENU_SEARCH)) {
                mIntent = new Intent(mActivity, SearchActivity.class);
                startActivity(mIntent);
            }
        }
    }

    /**
     * Runs on the main thread when FADE_OUT fires, always for the latest itemsEntity and
     * itemViewHolder.
     */
    private void initData() {
        // The category pane is hidden in favour of the item details pane.
        rlCategory.setVisibility(View.GONE);
        rlDetails.setVisibility(View.VISIBLE);
        if (!sfUtils.getBoolean(SFUtils.KEY_MOVIE_NAME)) {
            hvLayout.setTvTitle(itemsEntity.getKnownAs());
        } else {
            hvLayout.setTvTitle(itemsEntity.getTitle());
        }

        // Unlike the full details screen, this panel uses the short description.
        tvDescription.setText(itemsEntity.getDescriptionShort());
        Glide.with(this).load(itemsEntity.getBannerAppletv())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(ivDes);
        llOther.initData(itemsEntity);
        tvTitleRibbon.setText(mTitle);

        try {
            // The key listener is attached to the selected card's own view, and it reads the
            // itemsEntity field only when a key arrives.
            itemViewHolder.view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down events are examined, so each press is handled once.
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return false;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // Moving up from the first row jumps to the header's back button
                            if (itemsEntity.getId().equals(mCurrentList.get(0).getId())
                                    || itemsEntity.getId().equals(mCurrentList.get(1).getId())
                                    || itemsEntity.getId().equals(mCurrentList.get(2).getId())
                                    || itemsEntity.getId().equals(mCurrentList.get(3).getId())) {
                                hvLayout.getIvBack().requestFocus();
                                return true;
                            }
                            break;
                    }
                    // Any other key, or UP from a lower row, keeps the grid's default focus
                    // movement.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A next page is requested only when the selection is near the end and the loaded count is
        // a multiple of 20, meaning the last page came back full; a shorter page ends paging.
        if (loadMore(itemsEntity)) {
            if (mCurrentList.size() % 20 == 0) {
                // The next page is the one after the page reported in the last response's
                // metadata.
                int page = responseByRibbonId.getMetatada().getPage() + 1;
                if (!hashMap.containsKey(page)) {
                    getHomeByMenuID(id, page);
                    hashMap.put(page, page);
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by Calligraphy so its font injection applies to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Get data Home
     */
    public void getHomeByMenuID(String id, int page) {

        // Each request asks for 20 items, the same size the paging check in initData relies on.
        mResponseByRibbonIdCall = ServiceUtils.createCmService(this).getHomeByMenuByRibbon(id, page, 20);
        mResponseByRibbonIdCall.enqueue(new retrofit2.Callback<ResponseByRibbonId>() {
            @Override
            public void onResponse(Call<ResponseByRibbonId> call, Response<ResponseByRibbonId> response) {
                if (response.isSuccessful()) {
                    try {
                        // An empty or missing body adds nothing, so the list and grid stay as they
                        // were.
                        if (response.body() != null && response.body().getItems().size() > 0) {
                            responseByRibbonId = response.body();
                            // Appending to the shared list also grows the fragment's list, since
                            // both hold the same object.
                            mCurrentList.addAll(response.body().getItems());
                            // No fragment transaction is started once the activity is finishing.
                            if (!isFinishing()) {
                                if (moreVerticleFragment == null) {
                                    moreVerticleFragment = KidsMoreFragment.newInstance(mCurrentList, mActivity, KidsMoreActivity.this, KidsMoreActivity.this);
                                    replaceBackgroundFragment("", false);
                                } else {
                                    // Only the new page's items are handed to the adapter, not the
                                    // whole list.
                                    moreVerticleFragment.refreshAdapter(response.body().getItems());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    UIApplication.getAppTracker().trackResponseError(response, call);
                    if (mActivity != null) {
                        String mess = MessageUtils.getStringApi(response.errorBody(), mActivity);
                        Toast.makeText(mActivity, mess, Toast.LENGTH_SHORT).show();
                    }
                    // An error response shows the server message and closes the screen.
                    onBackPressed();
                }
                // The loading dialog is dismissed after every response, successful or not.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseByRibbonId> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                UIApplication.getAppTracker().trackException(t, call);
                if (mActivity != null) {
                    String mess = MessageUtils.getUnknowMessage(t, mActivity);
                    Toast.makeText(mActivity, mess, Toast.LENGTH_SHORT).show();
                }
                // A network failure also closes the screen after showing a generic message.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        // Only the most recent request is cancelled, and only if it has started.
        if (mResponseByRibbonIdCall != null && mResponseByRibbonIdCall.isExecuted()) {
            mResponseByRibbonIdCall.cancel();
            mResponseByRibbonIdCall = null;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Number keys and channel up/down are swallowed on this screen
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
                return  true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
