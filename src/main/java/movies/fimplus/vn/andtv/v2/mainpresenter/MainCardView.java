/*
 * Builds a focusable Leanback card whose content is the main_item_v2 layout, inflated into the
 * card itself. Each constructor picks a style resource, wraps the context in a ContextThemeWrapper
 * with it, and then calls buildptionCardView, which inflates the layout and binds the child views
 * through initView. The public setters load the option image or end image through Glide with a
 * cross-fade, toggle the TVOD label, or resize the main image area. They all use views bound
 * during construction.
 */
package movies.fimplus.vn.andtv.v2.mainpresenter;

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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.v2.ImageUtils;
import movies.fimplus.vn.andtv.v2.api.V2Untils;

public class MainCardView extends BaseCardView {

    ImageView mIcon;
    /**
     * One cross-fade factory is shared by every Glide load on this card, so a new image fades over
     * the old one instead of replacing it at once.
     */
    DrawableCrossFadeFactory factory =
            new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
    private Context mContext;
    private Drawable mDefaultCardImage;
    protected View rootView;
    protected ImageView imageOption;
    protected ConstraintLayout layoutOptionCard;
    protected LinearLayout llTopLeft;
    protected LinearLayout llBottomCenter;
    private ImageView imvEndItem;
    private TextView tvTvod;

    public MainCardView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MainCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    /**
     * Uses the given style directly, with no attributes and a default style of 0, so
     * getImageCardViewStyle is not consulted.
     */
    public MainCardView(Context context, int styleResId) {
        super(new ContextThemeWrapper(context, styleResId), (AttributeSet) null, 0);
        this.mContext = context;
        this.mDefaultCardImage = this.mContext.getResources().getDrawable(R.drawable.ic_empty);
        this.buildptionCardView(styleResId);
    }

    public MainCardView(Context context, AttributeSet attrs, int defStyle) {
        // getStyledContext is static because nothing on the instance can be used before the super
        // call. The style is then worked out a second time below with the same inputs, which gives
        // the same result.
        super(getStyledContext(context, attrs, defStyle), attrs, defStyle);
        this.mContext = context;
        this.mDefaultCardImage = this.mContext.getResources().getDrawable(R.drawable.ic_empty);
        int styleResId = getImageCardViewStyle(context, attrs, defStyle);
        this.buildptionCardView(styleResId);
    }


    private void buildptionCardView(int styleResId) {
        // Focusable so that D-pad navigation in the grid can land on the card.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setCardType(0);
        this.setBackgroundResource(R.color.default_background);

        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Passing this as root attaches the layout to the card, and the returned view is the card
        // itself, so initView searches the card's whole tree.
        View rootView = inflater.inflate(R.layout.main_item_v2, this);
        this.initView(rootView);
        TypedArray cardAttrs = this.getContext().obtainStyledAttributes(styleResId, androidx.leanback.R.styleable.lbImageCardView);
        cardAttrs.recycle();
    }

    /**
     * The view must have finished construction first; only the inner layout_option_card is
     * resized, not the card itself.
     */
    public void setMainImageDimensions(int width, int height) {
        ViewGroup.LayoutParams lp = this.layoutOptionCard.getLayoutParams();
        lp.width = width;
        lp.height = height;
        this.layoutOptionCard.setLayoutParams(lp);
    }

    public void setOptionIcon(String url) {
        // Builds a WebP URL with the value 200 and a 16:9 ratio, and Glide loads it into
        // imageOption using the shared request options.
        String image = ImageUtils.imageUrlBuildWebP(url, 200, ImageUtils.ImageRatio.R16_9);
        Glide.with(mContext).load(image)
                .transition(DrawableTransitionOptions.withCrossFade(factory))
                .apply(V2Untils.requestOptions)
                .into(imageOption);
    }

    public void setType(String url) {
        // The match is exact and case sensitive; any other value, such as "tvod", hides the label,
        // and a null argument throws.
        if (url.equals("TVOD")) {
            tvTvod.setVisibility(VISIBLE);
        } else {
            tvTvod.setVisibility(GONE);
        }
    }

    /**
     * Same Glide chain as the URL overload, but loads a drawable resource id.
     */
    public void setOptionIcon(int resoureceId) {
        Glide.with(mContext).load(resoureceId)
                .transition(DrawableTransitionOptions.withCrossFade(factory))
                .apply(V2Untils.requestOptions)
                .into(imageOption);
    }

    public void setEndItem(int resoureceId) {
        Glide.with(mContext).load(resoureceId)
                .transition(DrawableTransitionOptions.withCrossFade(factory))
                .apply(V2Untils.requestOptions)
                .into(imvEndItem);
    }

    private static Context getStyledContext(Context context, AttributeSet attrs, int defStyle) {
        int styleResId = getImageCardViewStyle(context, attrs, defStyle);
        return new ContextThemeWrapper(context, styleResId);
    }

    /**
     * Uses the style attribute from the XML attributes when there is one. Otherwise it falls back
     * to an entry of the Leanback theme, and returns 0 if neither gives one.
     */
    private static int getImageCardViewStyle(Context context, AttributeSet attrs, int defStyle) {
        int styleResId = 0;
        if (attrs == null) {
            styleResId = 0;
        } else {
            styleResId = attrs.getStyleAttribute();
        }

        if (styleResId == 0) {
            // Fall back to the card style defined in the Leanback theme
            TypedArray a = context.obtainStyledAttributes(androidx.leanback.R.styleable.LeanbackTheme);
            styleResId = a.getResourceId(31, 0);
            a.recycle();
        }
        return styleResId;
    }

    public TextView getTvTvod() {
        return tvTvod;
    }

    public ImageView getImvEndItem() {
        return imvEndItem;
    }

    public LinearLayout getLlTopLeft() {
        return llTopLeft;
    }

    /**
     * Returns the view bound to ll_bottom_tag.
     */
    public LinearLayout getLlLeftCenter() {
        return llBottomCenter;
    }

    /**
     * Each lookup returns null if main_item_v2 lacks that id, and later setters would then throw.
     */
    private void initView(View rootView) {
        this.imageOption = rootView.findViewById(R.id.image_option);
        this.tvTvod = rootView.findViewById(R.id.tv_tvod_lable);
        this.layoutOptionCard = rootView.findViewById(R.id.layout_option_card);
        this.imvEndItem = rootView.findViewById(R.id.imv_end_item);
        this.llTopLeft = rootView.findViewById(R.id.ll_top_tag);
        this.llBottomCenter = rootView.findViewById(R.id.ll_bottom_tag);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
