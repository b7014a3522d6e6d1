/*
 * Shows a full-screen description of one movie passed in through the launching intent: header
 * title, long description, banner image and an extra info section. onCreate reads the movie, binds
 * the views, fills them and then sets a stored no-refresh flag. The header's back arrow and the
 * system back key both close the screen, while digit and channel remote keys are swallowed.
 */
package movies.fimplus.vn.andtv.activity;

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

public class DetailsFullActivity extends Activity {
    protected PercentRelativeLayout rlDetails;
    protected HeaderView hvLayout;
    protected OtherViewLayout llOther;
    protected TextView tvDescription;
    protected View viewBg;
    private Activity mActivity;
    protected ImageView ivDes;
    private SFUtils sfUtils;
    private MovieRespose mItemsEntity;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_details_full);
        // The intent must carry extras with a MovieRespose parcelable under "data". Missing extras
        // throw here, and a missing entry leaves a null movie that initData then reads from.
        mItemsEntity = getIntent().getExtras().getParcelable("data");
        sfUtils = new SFUtils(this);
        mActivity = this;
        // initView must run first, because initData uses every view it binds.
        this.initView();
        initData(mItemsEntity);
        if (sfUtils != null) {
            // Stores the no-refresh-details flag as true every time this screen is created.
            sfUtils.putBoolean(SFUtils.KEY_NO_REFRESH_DETAILS, true);
        }
    }
    private void initData(MovieRespose mItemsEntity) {
        rlDetails.setVisibility(View.VISIBLE);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
                                 @Override public void OnBack() {
                                     DetailsFullActivity.this.onBackPressed();
                                 }
                             }
                            );
        // The stored movie-name flag picks the header text: unset gives the known-as name, set
        // gives the title.
        if (!sfUtils.getBoolean(SFUtils.KEY_MOVIE_NAME)) {
            hvLayout.setTvTitle(mItemsEntity.getKnownAs());
        } else {
            hvLayout.setTvTitle(mItemsEntity.getTitle());
        }
        tvDescription.setText(mItemsEntity.getDescriptionLong());
        // The banner loads with a cross-fade, and DiskCacheStrategy.DATA keeps the downloaded
        // source data on disk rather than the resized result.
        Glide.with(this).load(mItemsEntity.getBannerAppletv())
        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(ivDes);
        llOther .initData(mItemsEntity);
    }
    private void initView() {
        ivDes = (ImageView) findViewById(R.id.iv_des);
        viewBg = findViewById(R.id.view_bg);
        llOther = (OtherViewLayout) findViewById(R.id.ll_other);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        rlDetails = (PercentRelativeLayout) findViewById(R.id.rl_details);
        hvLayout = (HeaderView) findViewById(R.id.hv_layout);
    }
    @Override public void onBackPressed() {
        super.onBackPressed();
    }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Digit and channel keys are consumed here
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
            // Returning true stops these keys here; every other key goes to the default Activity
            // handling.
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }
}
