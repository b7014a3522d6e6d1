/*
 * Shows the full details of one kids title passed in the launching Intent as the Parcelable extra
 * "data". onCreate inflates the layout, binds the views in initView and only then fills them in
 * initData, because initData writes to those view fields. The header's back callback and the
 * system back key both close the screen, and number and channel keys are consumed so they do
 * nothing here.
 */
package movies.fimplus.vn.andtv.kidscontent;

import android.app.Activity;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.customview.OtherViewLayout;
import movies.fimplus.vn.andtv.model.movie.MovieRespose;
import movies.fimplus.vn.andtv.utils.SFUtils;

public class KidsDetailsFullActivity extends Activity{
    private Activity mActivity;
    private MovieRespose mItemsEntity;
    private SFUtils sfUtils;

    protected HeaderView hvLayout;
    protected ImageView ivDes;
    protected OtherViewLayout llOther;
    protected PercentRelativeLayout rlDetails;
    protected TextView tvDescription;
    protected View viewBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_kids_details_full);
        // The screen cannot be built without this extra, since every step of initData reads from
        // the parsed MovieRespose.
        mItemsEntity = getIntent().getExtras().getParcelable("data");
        // sfUtils is created before initData, which reads the title-display preference from it.
        sfUtils = new SFUtils(this);
        mActivity=KidsDetailsFullActivity.this;
        initView();
        initData(mItemsEntity);

    }

    /**
     * Fills the already-bound views from one MovieRespose, so initView must have run first.
     */
    private void initData(MovieRespose itemsEntity) {
        rlDetails.setVisibility(View.VISIBLE);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                KidsDetailsFullActivity.this.onBackPressed();
            }
        });

        // When the KEY_MOVIE_NAME flag is false the known-as name is shown, otherwise the title.
        if (!sfUtils.getBoolean(SFUtils.KEY_MOVIE_NAME)) {
            hvLayout.setTvTitle(itemsEntity.getKnownAs());
        } else {
            hvLayout.setTvTitle(itemsEntity.getTitle());
        }
        tvDescription.setText(itemsEntity.getDescriptionLong());
        // The banner is cached on disk as original source data (DiskCacheStrategy.DATA) and
        // cross-fades in when it loads.
        Glide.with(this).load(itemsEntity.getBannerAppletv())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(ivDes);
        // Kids mode is set before initData so the other-info panel is built in kids mode.
        llOther.setKids(true);
        llOther.initData(itemsEntity);
    }

    private void initView() {
        ivDes = (ImageView) findViewById(R.id.iv_des);
        viewBg= findViewById(R.id.view_bg);
        llOther = (OtherViewLayout) findViewById(R.id.ll_other);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        rlDetails = (PercentRelativeLayout) findViewById(R.id.rl_details);
        hvLayout = (HeaderView) findViewById(R.id.hv_layout);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
        // Every other key falls through to the normal Activity handling.
        return super.onKeyDown(keyCode, event);
    }
}
