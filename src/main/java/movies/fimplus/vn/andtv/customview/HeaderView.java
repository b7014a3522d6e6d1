/*
 * Draws a screen header with a back button, an upper-case title and a logo, inflated from
 * header_layout and positioned with margins computed through ScreenUtils. Clicking back sends a
 * tracking event and then calls the HeaderCallBack registered through setCallBack; with no
 * callback set, the click does nothing. The logo comes from the stored logo string when one is
 * saved and from a bundled icon otherwise.
 */
package movies.fimplus.vn.andtv.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.ScreenUtils;

public class HeaderView extends FrameLayout {
    protected View rootView;
    protected AppCompatImageView ivBack;
    protected AppCompatImageView ivLogo;
    protected TextView tvTitle;
    private HeaderCallBack mCallBack;
    private Context mContext;
    /**
     * Every constructor inflates the layout; only the two-argument constructor applies the
     * headerviewstyle tint.
     */
    public HeaderView(@NonNull Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public HeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Index 1 of headerviewstyle supplies the colour; when it is absent, the title_main colour
        // is used.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.headerviewstyle);
        int disadled = ta.getColor(1,
                ContextCompat.getColor(mContext, R.color.title_main));

        ta.recycle();

        // initView must run first, because initAction tints tvTitle and ivBack, which initView
        // creates.
        initView();
        initAction(disadled);

    }

    private void initAction(int colorTitle) {
        // Any exception is swallowed here, so a failed tint just leaves the layout's default
        // colours.
        try {
            tvTitle.setTextColor(colorTitle);
            ivBack.setColorFilter(colorTitle);
        }catch (Exception e){

        }
    }

    public HeaderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public HeaderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with no parent drops the layout_ attributes on header_layout's root, so
        // addView gives it FrameLayout's default layout params.
        rootView = li.inflate(R.layout.header_layout, null);
        addView(rootView);
        ivBack = rootView.findViewById(R.id.iv_back);
        ivLogo = rootView.findViewById(R.id.iv_logo);
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvTitle.setAllCaps(true);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // All three children get the same top and bottom margins, so they share one horizontal
        // band: the back icon sits at the left edge, the title follows it, and the logo is pinned
        // to the right.
        layoutParams1.setMargins(ScreenUtils.getWScreenPercent(mContext, 1.0), ScreenUtils.getHScreenPercent(mContext, 5.6),
                ScreenUtils.getWScreenPercent(mContext, 97.0), ScreenUtils.getHScreenPercent(mContext, 89.8));
        ivBack.setLayoutParams(layoutParams1);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams2.setMargins(ScreenUtils.getWScreenPercent(mContext, 4.7), ScreenUtils.getHScreenPercent(mContext, 5.6),
                ScreenUtils.getWScreenPercent(mContext, 57.8), ScreenUtils.getHScreenPercent(mContext, 89.8));
        tvTitle.setLayoutParams(layoutParams2);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams3.setMargins(ScreenUtils.getWScreenPercent(mContext, 89.0), ScreenUtils.getHScreenPercent(mContext, 5.6),
                ScreenUtils.getWScreenPercent(mContext, 3.1), ScreenUtils.getHScreenPercent(mContext, 89.8));
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivLogo.setLayoutParams(layoutParams3);

        // Runs once during construction; setLogoImage is public, so it can be called again after
        // the stored logo changes.
        setLogoImage();

        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tracking event is sent only when a callback exists, immediately before
                // OnBack.
                if (mCallBack != null) {
                    UIApplication.getAppTracker().trackEvent("click_back","touch");
                    mCallBack.OnBack();
                }
            }
        });
        // Making the back icon focusable lets remote-control navigation reach it and press it.
        ivBack.setClickable(true);
        ivBack.setFocusable(true);
        ivBack.setFocusableInTouchMode(true);
    }

    /**
     * Reads the logo key from SFUtils on every call, so it reflects the latest stored value. A
     * non-empty value is handed to Glide as the image source, and an empty one shows the bundled
     * ic_logo.
     */
    public void setLogoImage() {
        SFUtils utils = new SFUtils(getContext());
        String logo = utils.getString("logo");
        if(!logo.isEmpty()){
            Glide.with(HeaderView.this).load(logo).into(ivLogo);
        } else {
            ivLogo.setImageResource(R.drawable.ic_logo);
        }
    }
    public void setTvTitle(String tvTitle){
        // The text appears in upper case because initView set all caps on this view.
        this.tvTitle.setText(tvTitle);
    }

    public void setCallBack(HeaderCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public ImageView getIvBack() {
        return ivBack;
    }

    /**
     * Receives back clicks from ivBack once it is registered through setCallBack.
     */
    public interface  HeaderCallBack{
        void OnBack();

    }

}
