/*
 * Shows a screen of subscription movie rows. A short delay after creation it fetches the left-menu
 * ids, then fetches the row lists for those ids and places a MoviePackageFragment into fl_mail.
 * The activity is that fragment's selection and click listener. Selecting an item stores it in
 * mCurrentItem and posts a delayed handler message that fills the detail panel, so only the item
 * that stays focused gets drawn. Clicks open a movie's details, the "more" list, search, settings
 * or login. A loading dialog is shown before the menu request and dismissed once the row request
 * returns.
 */
package movies.fimplus.vn.andtv.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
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

import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.customview.OtherViewLayout;
import movies.fimplus.vn.andtv.fragment.MoviePackageFragment;
import movies.fimplus.vn.andtv.manager.AccountManager;
import movies.fimplus.vn.andtv.model.MenuVO;
import movies.fimplus.vn.andtv.model.STVODResponse;
import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.model.menu.MenuLeftResponse;
import movies.fimplus.vn.andtv.model.movie.RecentMovieNew;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.ActivityUtils;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MoviePackageActivity extends Activity implements OnItemViewSelectedListener, OnItemViewClickedListener, View.OnClickListener {
    private Activity mActivity;
    private MoviePackageFragment mainFragment;
    private List<STVODResponse> mHomeResponse;
    private Dialog mDialog;
    private String id;
    private ItemsEntity mCurrentItem;

    protected OtherViewLayout llOther;
    protected PercentRelativeLayout rlDetails;
    protected FrameLayout flMail;
    protected TextView tvDescription,
            tvTitleCategory,
            tvTitleCategoryDes,
            tvRecentDes;
    protected ImageView ivDes, ivDesMenu;
    protected PercentRelativeLayout rlCategory;
    protected HeaderView hvLayout;
    private SFUtils sfUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.package_movie_activity);
        // Reports this screen to the app tracker before any content is loaded.
        UIApplication.getAppTracker().setScreen(TrackConstants.SCREEN_MOVIE_SVOD);
        mActivity = this;
        sfUtils = new SFUtils(mActivity);
        id = "a2348246-f2ae-4307-8769-cc5016d85198";
        // The dialog must exist before getMenu runs, because getMenu shows it without a null
        // check.
        mDialog = DialogUtils.loadding(this);
        initView();
        // getMenu runs on the main thread 100 ms later, after onCreate has returned and the views
        // are bound.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getMenu();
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
        tvRecentDes = (TextView) findViewById(R.id.tv_recent_des);
        hvLayout= (HeaderView) findViewById(R.id.hv_layout);
        // The header's back control behaves exactly like the system back key.
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {

            @Override
            public void OnBack() {
                onBackPressed();
            }
        });
    }

    private void getMenu() {
        // The check keeps an already visible dialog from being shown again.
        if(!mDialog.isShowing()) mDialog.show();


        ServiceUtils.createCmService(this).getMenuLeft("").enqueue(new Callback<MenuLeftResponse>() {
            @Override
            public void onResponse(Call<MenuLeftResponse> call, Response<MenuLeftResponse> response) {
                if(response.isSuccessful()){
                    // Every menu item id is put into one JSON array string; for example, ids "a"
                    // and "b" become ["a","b"], which is sent as the menuID of the row request.
                    JSONArray jsonIds = new JSONArray();
                    for(int i = 0;response.body().getItems().size() > i;i++){
                        jsonIds.put(response.body().getItems().get(i).getId());
                    }
                    getHomeData(jsonIds.toString());

                }else {
                    UIApplication.getAppTracker().trackResponseError(response,call);
                    if(mDialog != null && !isFinishing()){
                        mDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<MenuLeftResponse> call, Throwable t) {
                if(mDialog != null && !isFinishing()){
                    mDialog.dismiss();
                }
                UIApplication.getAppTracker().trackException(t,call);
            }
        });
    }

    private void getHomeData(String menuID) {

        // The body is the list of rows, which is handed whole to the fragment.
        ServiceUtils.createCmService(this).getListSVOD(menuID).enqueue(new Callback<List<STVODResponse>>() {
            @Override
            public void onResponse(Call<List<STVODResponse>> call, Response<List<STVODResponse>> response) {
                if(response.isSuccessful()){
                    mHomeResponse = response.body();
                    // The activity is passed both as context and as the selected and clicked
                    // listener, so the fragment's focus and click events come back to
                    // onItemSelected and onItemClicked.
                    mainFragment = MoviePackageFragment.newInstance(MoviePackageActivity.this,mHomeResponse,MoviePackageActivity.this,MoviePackageActivity.this);
                    // No back stack is used, so any earlier entries are popped and this fragment
                    // becomes the only content.
                    replaceBackgroundFragment(mainFragment,"",false);
                    if(mDialog != null){
                        mDialog.dismiss();
                    }

                }else {
                    UIApplication.getAppTracker().trackResponseError(response,call);
                    if(mDialog != null){
                        mDialog.dismiss();
                    }
                    // On an HTTP error the server's message is shown and the screen closes.
                    String errMess = MessageUtils.getString(response.errorBody(), mActivity);
                    Toast.makeText(mActivity, errMess, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<List<STVODResponse>> call, Throwable t) {
                // On a transport failure the screen stays open. Any exception thrown while
                // building or showing the message is swallowed.
                if(mDialog != null && !isFinishing()){
                    mDialog.dismiss();
                }
                try {
                    String errMess = MessageUtils.getUnknowMessage(t, mActivity);
                    Toast.makeText(mActivity, errMess, Toast.LENGTH_SHORT).show();
                    UIApplication.getAppTracker().trackException(t,call);
                }catch (Exception e){

                }

            }
        });
    }

    /**
     * Replaces whatever is in fl_mail and does nothing once the activity is finishing. When
     * addToBackStack is false, popping with a null name and POP_BACK_STACK_INCLUSIVE clears every
     * back-stack entry. commitAllowingStateLoss lets the commit run after state was saved, at the
     * cost of losing it on restore.
     */
    public void replaceBackgroundFragment(Fragment fragment , String tag,boolean addToBackStack) {
        if (!isFinishing()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fl_mail, fragment, tag);
            if(addToBackStack){
                ft.addToBackStack(tag);
            }else {
                getFragmentManager().popBackStack(null, getFragmentManager().POP_BACK_STACK_INCLUSIVE);
            }

            ft.commitAllowingStateLoss();
        }

    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item != null) {
            // Only ItemsEntity selections update the detail panel; other item types leave it
            // unchanged.
            if (item instanceof ItemsEntity) {
                try {
                    mCurrentItem = (ItemsEntity) item;
                    // A delay of searchDelayer, 300 ms, passes before the panel redraws for this
                    // item.
                    initview(searchDelayer);
                }catch (Exception e){

                }
            }

        }
    }



    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof ItemsEntity) {
            ItemsEntity contentMovie = (ItemsEntity) item;
            // An item with a null or empty id is the row's "more" tile rather than a movie.
            if ((contentMovie.getId() == null) || contentMovie.getId().isEmpty()){
                // is MORE
                String descrip =  row.getHeaderItem().getContentDescription().toString();
                Intent myintent = new Intent(mActivity, More1Activity.class);
                String[] split = descrip.split("_");
                try{
                    // Tracking is wrapped so that a failure there does not stop the navigation
                    // below.
                    UIApplication.getAppTracker().trackEvent("click_view_movie_more", "touch", null, split[0]);
                }catch (Exception ex){

                }
                myintent.putExtra("id", split[0]);
                myintent.putExtra("title", split[1]);
                startActivity(myintent);
            }else {
                    // start Activity movie
                    UIApplication.getAppTracker().trackEvent("click_movie", "touch", null, contentMovie.getId());
                    ActivityUtils.startActivityDetails(mActivity,contentMovie.getId(),contentMovie.getType());
            }
        }else if(item instanceof RecentMovieNew.ItemsBean){
            RecentMovieNew.ItemsBean contentMovie = (RecentMovieNew.ItemsBean) item;
            ActivityUtils.startActivityDetails(mActivity,contentMovie.getId(),contentMovie.getType());

        }else if(item instanceof MenuVO){
            // Menu ids are trimmed before comparison. An id that matches none of the three
            // constants does nothing.
            String id = ((MenuVO) item).getMenuId().trim();
            if(id.equals(Constants.MENU_USER)){
                // The user entry and the watch-later entry both need a login; without one the
                // login/register screen opens instead.
                if(AccountManager.isLogin(mActivity)){
                    startActivity(new Intent(mActivity, SettingActivity.class));
                }else {
                    startActivity(new Intent(mActivity, LoginRegisterActivity.class));
                }

            }else if(id.equals(Constants.MENU_SEARCH)){
                startActivity(new Intent(mActivity, SearchActivity.class));
            }else if(id.equals(Constants.MENU_WATCH_LATER)){
                if(AccountManager.isLogin(mActivity)){
                    startActivity(new Intent(mActivity, RecentActivity.class));
                }else {
                    startActivity(new Intent(mActivity, LoginRegisterActivity.class));
                }
            }
        }
    }

    private void initData(ItemsEntity contentMovie) {
        // A null item resets the panel to the placeholder image, the "view more" title and an
        // empty description, and hides llOther.
        if(contentMovie == null){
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
        }else {
            llOther.setVisibility(View.VISIBLE);
            tvRecentDes.setVisibility(View.GONE);
            rlCategory.setVisibility(View.GONE);
            rlDetails.setVisibility(View.VISIBLE);
            // The stored KEY_MOVIE_NAME preference picks the title: true shows getTitle, false
            // shows getKnownAs.
            if(sfUtils.getBoolean(SFUtils.KEY_MOVIE_NAME)){
                hvLayout.setTvTitle(contentMovie.getTitle());
            }else{
                hvLayout.setTvTitle(contentMovie.getKnownAs());
            }
            tvDescription.setText(contentMovie.getDescriptionShort());
            // DATA caching keeps the downloaded banner bytes on disk. The banner fades in through
            // animationObject.
            Glide.with(this)
                    .load(contentMovie.getBannerAppletv())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                    .transition(GenericTransitionOptions.with(animationObject))
                    .into(ivDes);

            llOther.initData(contentMovie);
        }

    }



    /**
     * Starts each loaded image fully transparent and animates its alpha to 1 over 2500 ms.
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

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }


    /**
     * The delay in milliseconds used both for the detail-panel redraw and for the SHOW_PROGRESS
     * repost interval.
     */
    private static int searchDelayer = 300;

    private static final int SHOW_PROGRESS = 2;
    private static final int FADE_OUT = 1;
    /**
     * The handler is built during field initialisation on the main thread, so its messages run on
     * the UI thread and may touch views.
     */
    private Handler mHandler = new MessageHandler();
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    // A focused "more" tile, which has an empty id, shows the placeholder panel
                    // instead of movie details.
                    if(mCurrentItem.getId() != null && !mCurrentItem.getId().isEmpty()){
                       initData(mCurrentItem);
                    }else {
                        initData(null);
                    }
                    break;
                case SHOW_PROGRESS:
                    // Each SHOW_PROGRESS message posts another one searchDelayer ms later.
                    sendMessageDelayed(obtainMessage(SHOW_PROGRESS), searchDelayer);
                    break;
            }
        }
    }

    /**
     * Pending FADE_OUT messages are removed before the new one is posted, so only the last
     * selection made within the delay is drawn. For example, selecting A at 0 ms and B at 200 ms
     * cancels A, and B is drawn at 500 ms. A timeout of 0 posts no FADE_OUT.
     */
    public void initview(int timeout) {
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        Message msg = mHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * super is not called, so no view or fragment state is written into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    // Digit and channel keys are consumed here
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent bd) {
        // Returning true keeps these keys from reaching the default handling; every other key goes
        // to super.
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
                return super.onKeyDown(keyCode, bd);
        }
    }
}
