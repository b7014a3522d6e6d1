/*
 * Builds the top-ten card by inflating topten_item_v2 into a transparent, focusable card: a
 * landscape poster with a rank badge beside it, a TVOD label and two tag rows. MainItemPresenter
 * sizes the card, loads the poster and badge through Glide, and fills the tag rows and label
 * through the getters. Every setter and getter depends on the views that initView finds during
 * construction.
 */
package movies.fimplus.vn.andtv.v2.topten;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.v2.ImageUtils;
import movies.fimplus.vn.andtv.v2.api.V2Untils;

public class MainCardView extends BaseCardView {
    protected ImageView imageOption, ivTopTen;
    protected ConstraintLayout layoutOptionCard;
    protected LinearLayout llTopLeft, llBottomCenter;
    protected View rootView;
    private TextView tvTvod;
    private Drawable mDefaultCardImage;
    private Context mContext;
    ImageView mIcon;
    /**
     * One cross-fade factory is shared by both Glide loads below. Enabling cross-fade fades the
     * previous drawable out while the new one fades in, rather than drawing the new one over it.
     */
    DrawableCrossFadeFactory factory =
            new DrawableCrossFadeFactory.Builder()
                    .setCrossFadeEnabled(true)
                    .build();
    public MainCardView(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId), null, 0);
        mContext = context;
        mDefaultCardImage = context.getResources().getDrawable(R.drawable.ic_empty);
        buildptionCardView(cardThemeResId);
    }

    public MainCardView(Context context) {
        this(context, null);
    }

    public MainCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    public MainCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        // super must come first, so a static helper resolves the themed context before any field
        // is set.
        super(getStyledContext(context, attrs, defStyleAttr), attrs, defStyleAttr);
        mContext = context;
        mDefaultCardImage = context.getResources().getDrawable(R.drawable.ic_empty);
        buildptionCardView(getImageCardViewStyle(context, attrs, defStyleAttr));
    }

    /**
     * Common to every constructor: the card is focusable for D-pad navigation, shows only its main
     * area, has a transparent background, and gets the layout inflated with this card as its
     * parent.
     */
    private void buildptionCardView(int cardThemeResId) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        setBackgroundResource(R.color.transparent);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.topten_item_v2, this);
        initView(rootView);
        TypedArray a = getContext().obtainStyledAttributes(cardThemeResId,
                androidx.leanback.R.styleable.lbImageCardView);
        a.recycle();
    }


    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * The container is wider than the poster by margin_start_topten so the rank badge fits beside
     * it; the badge only takes the height. Example: width 300 and height 170 with a 60 px margin
     * give a 360 x 170 container, a 300 x 170 poster and a badge 170 px tall.
     */
    public void setMainImageDimensions(int width, int height) {

        ViewGroup.LayoutParams layoutParams = layoutOptionCard.getLayoutParams();
        layoutParams.width = width + getResources().getDimensionPixelSize(R.dimen.margin_start_topten);
        layoutParams.height = height;

        layoutOptionCard.setLayoutParams(layoutParams);
        // These casts hold only while the poster and the badge are direct children of a
        // ConstraintLayout in the layout.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) imageOption.getLayoutParams();
        params.width = width;// in pixels
        params.height = height;

        imageOption.setLayoutParams(params);

        ConstraintLayout.LayoutParams paramsTopTen = (ConstraintLayout.LayoutParams) ivTopTen.getLayoutParams();
        paramsTopTen.height = height;// in pixels

        ivTopTen.setLayoutParams(paramsTopTen);
    }

    /**
     * Asks ImageUtils for a WebP URL with the arguments shown, then cross-fades it into the poster
     * with the shared V2Untils options.
     */
    public void setOptionIcon(String url) {
        String imageUrlWebp = ImageUtils.imageUrlBuildWebP(url, 200, ImageUtils.ImageRatio.R16_9);
        Glide.with(mContext).load(imageUrlWebp)
                .transition(DrawableTransitionOptions.withCrossFade(factory))
                .apply(V2Untils.requestOptions).into(imageOption);
    }



    /**
     * Takes a drawable resource id, which the presenter resolves from the item's rank.
     */
    public void setOptionTopten(int groupRes) {

        Glide.with(mContext)
                .load(groupRes)
                .transition(DrawableTransitionOptions.withCrossFade(factory))
                .into(ivTopTen);

    }

    /**
     * Overload for a drawable resource. It decodes in RGB_565, which uses half the memory of
     * ARGB_8888 but has no alpha. It caches every form on disk and shows ic_empty while loading or
     * on failure.
     */
    public void setOptionIcon(int groupRes) {
        RequestBuilder<Drawable> mRequestBuilder = Glide.with(mContext)
                .load(groupRes)
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        mRequestBuilder
                .apply(new RequestOptions()
                        .error(R.drawable.ic_empty)
                        .placeholder(R.drawable.ic_empty))
                .into(imageOption);
    }


    private static Context getStyledContext(Context context, AttributeSet attrs, int defStyleAttr) {
        int defStyleRes = getImageCardViewStyle(context, attrs, defStyleAttr);
        return new ContextThemeWrapper(context, defStyleRes);
    }

    /**
     * Same lookup as in RecentCardView: the XML style attribute if it is set, otherwise the id
     * from the Leanback theme, otherwise 0.
     */
    private static int getImageCardViewStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        int defStyleRes;
        if (attrs != null) {
            defStyleRes = attrs.getStyleAttribute();
        } else {
            defStyleRes = 0;
        }

        if (defStyleRes == 0) {
            TypedArray inheritedStyleable = context.obtainStyledAttributes(androidx.leanback.R.styleable.LeanbackTheme);
            // index of the image card view style in the LeanbackTheme styleable
            defStyleRes = inheritedStyleable.getResourceId(31, 0);
            inheritedStyleable.recycle();
        }

        return defStyleRes;
    }

    public TextView getTvTvod(){
        return tvTvod;
    }

    public LinearLayout getLlTopLeft(){
        return llTopLeft;
    }

    /**
     * Returns the bottom tag row, where the presenter adds the paid, audio and episode icons.
     */
    public LinearLayout getLlLeftCenter(){
        return llBottomCenter;
    }

    private void initView(View rootView) {
        imageOption = rootView.findViewById(R.id.image_option);
        ivTopTen = rootView.findViewById(R.id.iv_topten);
        layoutOptionCard = rootView.findViewById(R.id.layout_option_card);
        tvTvod = rootView.findViewById(R.id.tv_tvod_lable);
        llTopLeft = rootView.findViewById(R.id.ll_top_tag);
        llBottomCenter = rootView.findViewById(R.id.ll_bottom_tag);
    }


}
