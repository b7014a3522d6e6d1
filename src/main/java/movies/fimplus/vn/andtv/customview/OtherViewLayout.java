/*
 * Shows a movie's extra details: a star rating, a 4K or HD badge and a description line, inflated
 * from otherview. Three initData overloads run the same steps for the home-list item, the full
 * movie response and the recent-movie item. Each hides or fills the rating, picks and shows the
 * quality badge, then sets the description from StringUtilsMain in the language SFUtils reports.
 * The first two overloads also colour the text and badge black in kids mode and white otherwise;
 * isKids comes from the other_view XML attribute or from setKids, and must be set before initData
 * to take effect.
 */
package movies.fimplus.vn.andtv.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.model.movie.MovieRespose;
import movies.fimplus.vn.andtv.model.movie.RecentMovieNew;
import movies.fimplus.vn.andtv.rating.RatingManager;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.StringUtilsMain;

public class OtherViewLayout extends PercentRelativeLayout {
    protected RatingBar rbRating;
    protected ImageView ivQuantity;
    protected TextView tvOtherDes;
    protected PercentRelativeLayout llOther;
    private Context mContext;
    private View rootView;
    private int mCorlor;
    private boolean isKids;
    public OtherViewLayout(@NonNull Context context) {
        // This constructor neither stores the context nor inflates the layout, so its child views
        // stay null; initData needs a view built with the two-argument constructor.
        super(context);
    }

    public OtherViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.other_view);
        // Index 0 of other_view is the kids flag, which defaults to false when absent.
        isKids = ta.getBoolean(0,false);
        ta.recycle();

        initView();
    }

    /**
     * Only read by the next initData call; colours that are already applied stay as they are until
     * then.
     */
    public void setKids(boolean kids) {
        isKids = kids;
    }

    private void initView() {
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = li.inflate(R.layout.otherview, null);
        addView(rootView);
        rbRating = rootView.findViewById(R.id.rb_rating);
        ivQuantity = rootView.findViewById(R.id.iv_quantity);
        tvOtherDes = rootView.findViewById(R.id.tv_other_des);
        llOther = rootView.findViewById(R.id.ll_other);

    }
    public void initData(ItemsEntity itemMovie){
        SFUtils utils = new SFUtils(mContext);

        // The rating bar is hidden when ratings are switched off through RatingManager, when there
        // is no item or rating, or when the score is not above zero.
        if(RatingManager.isDisiable || itemMovie == null || itemMovie.getRating() == null || !(itemMovie.getRating().getFimplus() > 0)){
            rbRating.setVisibility(View.GONE);
        } else {
            rbRating.setVisibility(VISIBLE);
            if(itemMovie.getRating() != null){
                // Halves the score and rounds the result for the bar; for example, a score of 8
                // sets a rating of 4.
                double d = itemMovie.getRating().getFimplus()/2;
                rbRating.setRating(Math.round(d));
            }
        }

        // This null check comes after the rating step, so a null item still hides the rating
        // before the method returns.
        if (itemMovie == null) {
            return;
        }

        // A mode4k of 1 picks the 4K badge and any other value picks the HD badge; an hd value of
        // 0 then hides the badge whichever image was chosen.
        if (itemMovie.getMode4k() == 1){
            ivQuantity.setImageResource(R.drawable.ic_4k);
        }else {
            ivQuantity.setImageResource(R.drawable.hd);
        }
        if(itemMovie.getHd() == 0){
            ivQuantity.setVisibility(GONE);
        } else {
            ivQuantity.setVisibility(VISIBLE);
        }
        tvOtherDes.setText(StringUtilsMain.getStringDesMovie(itemMovie,utils.getLanguage()));

        // The colour is applied on every call, so changing isKids between binds recolours the row.
        if(isKids){
            tvOtherDes.setTextColor(getResources().getColor(android.R.color.black));
            // A failing tint is only logged, and the text colour already applied stays in place.
            try {
                ivQuantity.setColorFilter(ContextCompat.getColor(mContext, android.R.color.black));
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            tvOtherDes.setTextColor(getResources().getColor(android.R.color.white));
            try {
                ivQuantity.setColorFilter(ContextCompat.getColor(mContext, android.R.color.white));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void initData(MovieRespose itemMovie){
        SFUtils utils = new SFUtils(mContext);

        // The same rating rule as the home-item overload, applied here to the movie response's
        // fields.
        if(RatingManager.isDisiable || itemMovie == null || itemMovie.getRating() == null || !(itemMovie.getRating().getFimplus() > 0)){
            rbRating.setVisibility(View.GONE);
        } else {
            rbRating.setVisibility(VISIBLE);
            if(itemMovie.getRating() != null){
                double d = itemMovie.getRating().getFimplus()/2;
                rbRating.setRating(Math.round(d));
            }
        }

        if (itemMovie == null) {
            return;
        }

        if (itemMovie.getMode4k() == 1){
            ivQuantity.setImageResource(R.drawable.ic_4k);
        }else {
            ivQuantity.setImageResource(R.drawable.hd);
        }
        if(itemMovie.getHd() == 0){
            ivQuantity.setVisibility(GONE);
        } else {
            ivQuantity.setVisibility(VISIBLE);
        }
        // The description is built from the whole response in the language that SFUtils currently
        // reports.
        tvOtherDes.setText(StringUtilsMain.getStringDesMovie(itemMovie,utils.getLanguage()));

        if(isKids){
            tvOtherDes.setTextColor(getResources().getColor(android.R.color.black));
            try {
                ivQuantity.setColorFilter(ContextCompat.getColor(mContext, android.R.color.black));
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            tvOtherDes.setTextColor(getResources().getColor(android.R.color.white));
            try {
                ivQuantity.setColorFilter(ContextCompat.getColor(mContext, android.R.color.white));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the same rating, badge and description steps but sets no colours, so the row keeps
     * whatever colours an earlier call or the layout gave it.
     */
    public void initData(RecentMovieNew.ItemsBean itemMovie){
        SFUtils utils = new SFUtils(mContext);

        if(RatingManager.isDisiable || itemMovie == null || itemMovie.getRating() == null || !(itemMovie.getRating().getFimplus() > 0)){
            rbRating.setVisibility(View.GONE);
        } else {
            rbRating.setVisibility(VISIBLE);
            if(itemMovie.getRating() != null){
                double d = itemMovie.getRating().getFimplus()/2;
                rbRating.setRating(Math.round(d));
            }
        }

        if (itemMovie == null) {
            return;
        }

        if (itemMovie.getMode4k() == 1){
            ivQuantity.setImageResource(R.drawable.ic_4k);
        }else {
            ivQuantity.setImageResource(R.drawable.hd);
        }
        // hd is compared with 0.0f here, so only an exact zero hides the badge.
        if(itemMovie.getHd() == 0.0f){
            ivQuantity.setVisibility(GONE);
        } else {
            ivQuantity.setVisibility(VISIBLE);
        }
        tvOtherDes.setText(StringUtilsMain.getStringDesMovie(itemMovie,utils.getLanguage()));


    }

}
