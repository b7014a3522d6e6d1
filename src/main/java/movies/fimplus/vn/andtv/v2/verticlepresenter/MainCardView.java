/*
 * Builds a focusable leanback card that inflates main_item_v into itself and exposes three parts:
 * a ConstraintLayout container, a main image and a title logo image. Each constructor resolves a
 * card style and themes the context with it. It then keeps the unthemed context for Glide and the
 * empty-image drawable, and runs buildptionCardView, which inflates the layout and binds the child
 * views through initView. Callers then size the container and image and pass in URLs or drawable
 * ids for Glide to load.
 */
package movies.fimplus.vn.andtv.v2.verticlepresenter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.v2.ImageUtils;
import movies.fimplus.vn.andtv.v2.api.V2Untils;

public class MainCardView extends BaseCardView {
    /**
     * Unthemed context from the caller; every Glide load uses it rather than getContext(), which
     * returns the themed wrapper.
     */
    public Context mContext;

    /**
     * Used as the error image only by the drawable-id overload of setOptionIcon.
     */
    private Drawable mDefaultCardImage;
    public ConstraintLayout layoutOptionCard;

    public ImageView getImageOption() {
        return imageOption;
    }

    /**
     * Null until initView runs from the constructor, as are mLogoTitle and layoutOptionCard.
     */
    protected ImageView imageOption;
    protected View rootView;
    public ImageView mLogoTitle;

    /**
     * Returning false lets the framework skip the offscreen buffer when the card's alpha changes,
     * drawing children directly instead.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    public MainCardView(Context context) {
        this(context, null);
    }

    /**
     * With null attrs, getImageCardViewStyle falls through to the theme lookup, so new
     * MainCardView(ctx) ends up with the LeanbackTheme card style.
     */
    public MainCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    /**
     * Here styles is both the theme wrapped around the context and the style given to
     * buildptionCardView; the superclass gets no default style attribute.
     */
    public MainCardView(Context mContext, int styles) {
        super(new ContextThemeWrapper(mContext, styles), null, 0);
        this.mContext = mContext;
        mDefaultCardImage = mContext.getResources().getDrawable(R.drawable.ic_empty);
        buildptionCardView(styles);

    }

    public MainCardView(Context mContext, AttributeSet attrs, int defStyles) {
        super(getStyledContext(mContext, attrs, defStyles), attrs, defStyles);
        this.mContext = mContext;
        mDefaultCardImage = mContext.getResources().getDrawable(R.drawable.ic_empty);
        int styles = getImageCardViewStyle(mContext, attrs, defStyles);
        buildptionCardView(styles);
    }
    /**
     * Runs once per constructor; inflating with this as root attaches main_item_v directly under
     * the card, and initView must finish before any setter is called.
     */
    private void buildptionCardView (int styles){
        setFocusable(true);
        setFocusableInTouchMode(true);
        setCardType(CARD_TYPE_MAIN_ONLY);
        setBackgroundResource(R.color.default_background);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.main_item_v, this);
        initView(view);
        TypedArray cardAttrs =
                getContext().obtainStyledAttributes(styles, androidx.leanback.R.styleable.lbImageCardView);
        cardAttrs.recycle();
    }
    /**
     * Sizes the outer container in pixels; applying the params through setLayoutParams requests a
     * new layout pass.
     */
    public void setMainImageDimensions(int width, int height) {
        ViewGroup.LayoutParams lp = layoutOptionCard.getLayoutParams();
        lp.width = width;
        lp.height = height;
        layoutOptionCard.setLayoutParams(lp);

    }
    /**
     * The cast requires image_option's parent in main_item_v to be a RelativeLayout; any other
     * parent throws ClassCastException.
     */
    public void setMainImageDimensionsIMG(int width, int height) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageOption.getLayoutParams();
        lp.width = width;
        lp.height = height;
        imageOption.setLayoutParams(lp);
    }

    /**
     * For an ImageView target, Glide cancels any earlier request into imageOption, so rebinding a
     * recycled card does not leave a stale image loading.
     */
    public void setOptionIcon(String url) {
        String imageURL;
        imageURL = ImageUtils.imageUrlBuildWebP(url, 640, ImageUtils.ImageRatio.R16_9);
        Glide.with(mContext).load(imageURL).apply(V2Untils.requestOptionsVerical).into(imageOption);

    }

    /**
     * Same load pattern for the logo, but with the original-size URL and a cross-fade from the
     * previous drawable.
     */
    public void setIMGTitle(String url) {
        String imageURL;
        imageURL = ImageUtils.imageUrlBuildOriginal(url);
        Glide.with(mContext).load(imageURL).apply(V2Untils.requestOptionsTitleIMG).transition(DrawableTransitionOptions.withCrossFade())
                .into(mLogoTitle);

    }

    /**
     * Loads a local resource center-cropped, falling back to mDefaultCardImage if the load fails.
     */
    public void setOptionIcon(int drawableId) {
        Glide.with(mContext).load(drawableId).apply(new RequestOptions().centerCrop().error(mDefaultCardImage)).into(imageOption);
    }

    /**
     * Static because it runs inside the super(...) arguments, before the instance exists.
     */
    private static Context getStyledContext(Context context, AttributeSet attrs, int defStyleAttr) {
        final int themeId = getImageCardViewStyle(context, attrs, defStyleAttr);
        return new ContextThemeWrapper(context, themeId);
    }

    /**
     * An explicit style attribute from XML wins; otherwise the card style comes from the current
     * theme, and 0 is returned when the theme defines none.
     */
    private static int getImageCardViewStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        int style = attrs == null ? 0 : attrs.getStyleAttribute();
        if (style == 0) {
            TypedArray a = context.obtainStyledAttributes(androidx.leanback.R.styleable.LeanbackTheme);
            // index of the image card view style within LeanbackTheme
            style = a.getResourceId(31, 0);
            a.recycle();
        }
        return style;
    }

    /**
     * Each lookup assumes the id exists in main_item_v with this view type; a missing id leaves
     * the field null.
     */
    private void initView(View view) {
        imageOption = (ImageView) view.findViewById(R.id.image_option);
        mLogoTitle = (ImageView) view.findViewById(R.id.iv_logo_film);
        layoutOptionCard = (ConstraintLayout) view.findViewById(R.id.layout_option_card);
    }


}
