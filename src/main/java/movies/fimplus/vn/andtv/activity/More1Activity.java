/*
 * Shows a list of rows for one menu id and a details panel that follows the focused item. onCreate
 * reads the "title" and "id" extras, shows a loading dialog and requests the rows. A good reply
 * becomes a MovieRentalFragment placed in fl_mail, with this activity as its selection and click
 * listener; an error reply shows a toast and closes the screen. Each selection is stored in
 * mCurrentItem, and a Handler redraws the panel only once focus has rested searchDelayer ms.
 * Clicks open an item's details, or another list screen for tiles without an id.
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
import movies.fimplus.vn.andtv.utils.ActivityUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public  class More1Activity extends Activity implements OnItemViewSelectedListener, OnItemViewClickedListener,View.OnClickListener {
    private Activity mActivity;
    private MovieRentalFragment mainFragment;
    private Dialog mDialog;
    /**
     * Last item reported by onItemSelected; the handler reads it when FADE_OUT fires, not when the
     * message is posted, so the newest selection wins.
     */
    private ItemsEntity mCurrentItem;
    private SFUtils sfUtils;
    private Intent mIntent;
    private String id;
    /**
     * Message codes for mHandler: FADE_OUT redraws the details panel and SHOW_PROGRESS is handled
     * in MessageHandler.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    /**
     * Delay in milliseconds used as the selection debounce and as the SHOW_PROGRESS repeat
     * interval; it is static, so every instance shares it.
     */
    private static int searchDelayer = 300;
    /**
     * Built while the activity is constructed on the main thread, so it posts to the main looper
     * and may touch views in handleMessage.
     */
    private Handler mHandler = new MessageHandler();
    String title;
    protected FrameLayout flMail;

    protected HeaderView hvLayout;
    protected TextView tvTitleRibbon;

    protected PercentRelativeLayout rlDetails;
    protected TextView tvDescription;
    protected ImageView ivDes;
    protected ImageView ivQuantity;

    protected PercentRelativeLayout rlCategory;
    protected TextView tvTitleCategory;
    protected TextView tvTitleCategoryDes;
    protected OtherViewLayout llOther;
    protected ImageView ivDesMenu;
    protected TextView tvOtherDes;
    protected TextView tvRecentDes;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.rental_activity);

        sfUtils = new SFUtils(this);
        mActivity = this;
        // The launching intent must carry extras; getExtras() is dereferenced directly, and "id"
        // selects the menu whose rows are fetched.
        title = getIntent().getExtras().getString("title");
        id = getIntent().getExtras().getString("id");
        // The dialog is created before the request so both callbacks can dismiss it; Retrofit
        // delivers them on the main thread after onCreate returns.
        mDialog = DialogUtils.loadding(this);

        initView();
        getHomeData();
        mDialog.show();
    }

    private void initView() {
        llOther = (OtherViewLayout) findViewById(R.id.ll_other);
        rlDetails = (PercentRelativeLayout) findViewById(R.id.rl_details);
        flMail =  findViewById(R.id.fl_mail);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        ivDes = (ImageView) findViewById(R.id.iv_des);
        ivQuantity = (ImageView) findViewById(R.id.iv_quantity);
        tvOtherDes = (TextView) findViewById(R.id.tv_other_des);
        tvTitleCategory = (TextView) findViewById(R.id.tv_title_category);
        tvTitleCategoryDes = (TextView) findViewById(R.id.tv_title_category_des);
        ivDesMenu = (ImageView) findViewById(R.id.iv_des_menu);
        rlCategory = (PercentRelativeLayout) findViewById(R.id.rl_category);
        tvTitleRibbon = (TextView) findViewById(R.id.tv_title_ribbon);
        hvLayout = (HeaderView) findViewById(R.id.hv_layout);
        tvRecentDes = findViewById(R.id.tv_recent_des);

        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                onBackPressed();
            }
        });

    }

    private void  getHomeData(){
        ServiceUtils.createCmService(this).getHomeByMenuID(id)
                .enqueue(new Callback<HomeResponse>() {
                    @Override
                    public void onResponse(Call<HomeResponse> call, Response<HomeResponse> response) {
                        if(response.isSuccessful()){
                            // The activity is passed as both selection and click listener, which
                            // is how onItemSelected and onItemClicked receive events from the
                            // rows.
                            mainFragment = MovieRentalFragment.newInstance(More1Activity.this,response.body(),More1Activity.this,More1Activity.this);
                            // An empty tag with no back stack entry, so this fragment is the root
                            // of fl_mail and earlier entries are cleared.
                            replaceBackgroundFragment(mainFragment, "", false);
                            if(mDialog!=null){
                                mDialog.dismiss();
                            }
                        }else{
                            UIApplication.getAppTracker().trackResponseError(response, call);
                            if(mDialog!=null){
                                mDialog.dismiss();
                            }
                            String msg = MessageUtils.getString(response.errorBody(),mActivity);
                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                            // Only a non-successful HTTP reply closes the screen; a transport
                            // failure in onFailure leaves it open after the toast.
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<HomeResponse> call, Throwable t) {
                        if(mDialog!=null){
                            mDialog.dismiss();
                        }
                        String msg = MessageUtils.getUnknowMessage(t,mActivity);
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        UIApplication.getAppTracker().trackException(t, call);
                    }
                });
    }

    /**
     * Swaps the fragment in fl_mail. When isFragmentTransition is true the change is pushed to the
     * back stack under fragmentTag; otherwise every existing back stack entry is popped first, so
     * Back leaves the activity instead of restoring an older fragment.
     */
    public  void replaceBackgroundFragment(Fragment fragment, String fragmentTag, boolean isFragmentTransition) {
        // Avoid problems with container transactions after activity destroy.
        if (!isFinishing()) {
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.fl_mail, fragment, fragmentTag);
            if (isFragmentTransition) {
                transaction.addToBackStack(fragmentTag);
            } else {
                FragmentManager manager = getFragmentManager();
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            }
            // Allows the commit even after state is saved, since this can run from a network
            // callback that arrives late.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Ignores null and anything that is not an ItemsEntity; for an item it only records it and
     * schedules the panel refresh.
     */
    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                               RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item != null) {
            if (item instanceof ItemsEntity){
                try {
                    mCurrentItem = (ItemsEntity)item;
                    // Debounces focus changes: with a 300 ms delay, moving across three cards 100
                    // ms apart cancels the first two refreshes and only the last card is drawn.
                    initview(searchDelayer);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                              RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof ItemsEntity){
            ItemsEntity itemsEntity = (ItemsEntity) item;
            // Items with a non-empty id open their details screen; items without one act as
            // view-more tiles for their row.
            if(itemsEntity.getId()!=null && !itemsEntity.getId().isEmpty()){
                ActivityUtils.startActivityDetails(mActivity,itemsEntity.getId(),itemsEntity.getType());
            }else {
                Intent intent = new Intent(mActivity,MoreActivity.class);
                // The row header's content description must hold the id and title joined by an
                // underscore; for "12_Drama" the new screen gets id "12" and title "Drama".
                String id_title =  row.getHeaderItem().getContentDescription().toString();
                String[] as = id_title.split("_");
                intent.putExtra("id",as[0]);
                intent.putExtra("title",as[1]);
                startActivity(intent);
            }
        }
    }

    /**
     * Wraps the base context with Calligraphy so views inflated by this activity get its font
     * handling.
     */
    @Override
    protected void attachBaseContext(Context newBase){
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

        }
    }

    /**
     * Schedules the details panel to be refreshed for the current item after the given delay.
     */
    public void initview(int delay) {
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        Message msg = mHandler.obtainMessage(FADE_OUT);
        // A delay of 0 posts no FADE_OUT at all, so the panel is not refreshed.
        if (delay != 0) {
            // Drops any FADE_OUT still pending so only the most recent selection triggers
            // initData.
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, delay);
        }
    }

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    // A current item without an id is shown as the placeholder state by passing
                    // null to initData.
                    if(mCurrentItem.getId()!=null && !mCurrentItem.getId().isEmpty()){
                        initData(mCurrentItem);
                    }else {
                        initData(null);
                    }
                    break;

                case SHOW_PROGRESS:
                    pos = searchDelayer;
                    msg = obtainMessage(SHOW_PROGRESS);
                    sendMessageDelayed(msg, pos);
                    break;
            }
        }
    }

    /**
     * With null, shows the placeholder: view-more header, default image with a cross-fade, empty
     * texts, and the quality badge and other-info layout hidden. With an item, fills the header,
     * description, banner, quality badge and llOther from it.
     */
    private void initData(ItemsEntity itemsEntity){
        if(itemsEntity==null){
            tvRecentDes.setVisibility(View.GONE);
            rlCategory.setVisibility(View.GONE);
            rlDetails.setVisibility(View.VISIBLE);
            hvLayout.setTvTitle(getString(R.string.str_view_more));

            Glide.with(this).load(R.drawable.ic_first_screen)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.DATA))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(ivDes);
            tvDescription.setText("");
            tvOtherDes.setText("");
            ivQuantity.setVisibility(View.GONE);
            llOther.setVisibility(View.GONE);
        }else {
            llOther.setVisibility(View.VISIBLE);
            // A mode4k value of 1 selects the 4K badge; any other value shows the HD badge.
            if(itemsEntity.getMode4k()==1)
                ivQuantity.setImageResource(R.drawable.ic_4k);
            else
                ivQuantity.setImageResource(R.drawable.hd);
            ivQuantity.setVisibility(View.VISIBLE);
            tvRecentDes.setVisibility(View.GONE);
            rlCategory.setVisibility(View.GONE);
            rlDetails.setVisibility(View.VISIBLE);

            // The stored KEY_MOVIE_NAME preference decides whether the header shows the item's
            // title or its known-as name.
            if (sfUtils.getBoolean(SFUtils.KEY_MOVIE_NAME)){
                hvLayout.setTvTitle(itemsEntity.getTitle());
            }else {
                hvLayout.setTvTitle(itemsEntity.getKnownAs());
            }

            tvDescription.setText(itemsEntity.getDescriptionShort());

            // The banner uses animationObject, a 2.5 second fade-in, instead of the cross-fade
            // used for the placeholder image.
            Glide.with(this).load(itemsEntity.getBannerAppletv())
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.DATA))
                    .transition(GenericTransitionOptions.with(animationObject))
                    .into(ivDes);
            llOther.initData(itemsEntity);
        }
    }

    /**
     * Digit keys and channel up/down are reported as handled so they do nothing on this screen;
     * all other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Sets alpha to 0 before animating so each newly loaded banner always fades in from fully
     * transparent to opaque over 2500 ms, even if the view was already visible.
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
}
