/*
 * Shows one item as a Leanback card on a constraint layout, with a poster image, a title-logo
 * image, an end-item image and two tag rows. Constructors resolve a card style, theme the context
 * with it and inflate the item layout into the card, then cache its child views in fields that
 * presenters reach directly or through getters. On each bind TVODPresenter sizes both the
 * container and the poster view. It then fills the poster, logo and end-item images through Glide,
 * each with a cross-fade.
 */
package movies.fimplus.vn.andtv.tvodpresenter;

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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.v2.ImageUtils;
import movies.fimplus.vn.andtv.v2.api.V2Untils;

public class TVODCardView extends BaseCardView {

    /**
     * The caller's context, used for every Glide request this card makes.
     */
    public Context mContext;

    protected View rootView;
    protected ImageView imageOption;
    public ImageView mLogoTitle;
    /**
     * The outer container, resized by setMainImageDimensions.
     */
    public ConstraintLayout layoutOptionCard;

    private Drawable mDefaultCardImage;

    public ImageView getImageOption() {
        return imageOption;
    }

    /**
     * Constructor for use in creating views programmatically.
     * @param context Context used to construct this view.
     * @param cardType Theme / style resource applied to this card.
     */
    public TVODCardView(
            Context context,
            int cardType) {
        // The cardType resource is the theme of the context passed to super, so the later
        // inflation resolves attributes through it.
        super(new ContextThemeWrapper(context, cardType), null, 0);
        mContext = context;
        mDefaultCardImage = mContext.getResources().getDrawable(R.drawable.ic_empty);
        buildptionCardView(cardType);
    }

    /**
     * Constructors must call this after super so that inflation uses the themed context. The
     * layout's views attach directly to the card before initView looks them up.
     */
    private void buildptionCardView(int cardType) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        setBackgroundResource(R.color.default_background);
        initView(LayoutInflater.from(getContext()).inflate(R.layout.main_item_tvod, this));
        TypedArray typedArray = getContext().obtainStyledAttributes(cardType, androidx.leanback.R.styleable.lbImageCardView);
        typedArray.recycle();
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    public TVODCardView(Context context) {
        this(context, null);
    }

    public TVODCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    public TVODCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The static getStyledContext builds the themed context because instance methods cannot
        // run before super. The style is resolved again for buildptionCardView.
        super(getStyledContext(context, attrs, defStyleAttr), attrs, defStyleAttr);
        mContext = context;
        mDefaultCardImage = mContext.getResources().getDrawable(R.drawable.ic_empty);
        buildptionCardView(getImageCardViewStyle(context, attrs, defStyleAttr));
    }
    /**
     * Holds an end poster. TVODPresenter shows it only for items flagged as end items and hides it
     * otherwise.
     */
    public ImageView imvEndItem;

    public ImageView getImvEndItem() {
        return imvEndItem;
    }

    public LinearLayout getLlTopLeft() {
        return llTopLeft;
    }

    public LinearLayout getLlBottomCenter() {
        return llBottomCenter;
    }

    /**
     * Tag rows that the presenter empties on every bind, so a reused card carries no tags from an
     * earlier item.
     */
    public LinearLayout llTopLeft;
    public LinearLayout llBottomCenter;

    /**
     * The layout must contain all six ids; the last two lookups rely on the generic findViewById
     * inferring LinearLayout.
     */
    private void initView(View view) {
        imageOption = (ImageView) view.findViewById(R.id.image_option);
        mLogoTitle = (ImageView) view.findViewById(R.id.iv_logo_film);
        layoutOptionCard = (ConstraintLayout) view.findViewById(R.id.layout_option_card);
        imvEndItem = (ImageView) view.findViewById(R.id.imv_end_item);
        llTopLeft = view.findViewById(R.id.ll_top_tag);
        llBottomCenter = view.findViewById(R.id.ll_bottom_tag);
    }

    /**
     * Sets the container size in pixels, reusing the layout params created at inflation.
     */
    public void setMainImageDimensions(int width, int height) {
        ViewGroup.LayoutParams lp = layoutOptionCard.getLayoutParams();
        lp.width = width;
        lp.height = height;
        layoutOptionCard.setLayoutParams(lp);
    }
    /**
     * The cast requires the poster view's parent to be a ConstraintLayout; any other parent makes
     * it throw ClassCastException.
     */
    public void setMainImageDimensionsIMG(int width, int height) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) imageOption.getLayoutParams();
        lp.width = width;
        lp.height = height;
        imageOption.setLayoutParams(lp);
    }

    public void setOptionIcon(String url) {

        // The poster URL goes to the WebP builder with width 960 and a 16:9 ratio, whereas the
        // collection card asks for 200.
        url = ImageUtils.imageUrlBuildWebP(url, 960, ImageUtils.ImageRatio.R16_9);

        RequestOptions options = V2Untils.requestOptionsVerical;
        Glide.with(mContext).load(url).
                transition(DrawableTransitionOptions.withCrossFade()).apply(options).into(imageOption);
    }

    public void setIMGTitle(String url) {

        // The logo URL uses the original-image builder with no size or format, and it is loaded
        // with its own shared options.
        url = ImageUtils.imageUrlBuildOriginal(url);

        RequestOptions options = V2Untils.requestOptionsTitleIMG;
        Glide.with(mContext).load(url).apply(options).
                transition(DrawableTransitionOptions.withCrossFade()).into(mLogoTitle);

    }

    /**
     * Resource images reuse the poster options and cross-fade, so they look the same as URL
     * posters.
     */
    public void setOptionIcon(int resource) {
        RequestOptions options = V2Untils.requestOptionsVerical;

        Glide.with(mContext).load(resource).
                transition(DrawableTransitionOptions.withCrossFade()).apply(options).into(imageOption);
    }
    /**
     * Only loads the image; the caller decides whether the view is visible.
     */
    public void setImvEndItem(int resource) {
        RequestOptions options = V2Untils.requestOptionsVerical;
        Glide.with(mContext).load(resource).
                transition(DrawableTransitionOptions.withCrossFade()).apply(options).into(imvEndItem);
    }

    private static Context getStyledContext(Context context,
                                            AttributeSet attrs,
                                            int defStyleAttr) {
        int cardType = getImageCardViewStyle(context, attrs, defStyleAttr);
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, cardType);
        return wrapper;
    }

    /**
     * An XML style attribute wins; only when it is absent or zero does the theme lookup run.
     * defStyleAttr is not read.
     */
    private static int getImageCardViewStyle(Context context,
                                             AttributeSet attrs,
                                             int defStyleAttr) {
        int resourceId = 0;
        if (attrs == null) {
            resourceId = 0;
        } else {
            resourceId = attrs.getStyleAttribute();
        }
        if (resourceId == 0) {
            // obtain default image card style from theme
            TypedArray typedArray = context.obtainStyledAttributes(androidx.leanback.R.styleable.LeanbackTheme);
            // When the theme holds no resource at this index, 0 is returned and used as the theme.
            resourceId = typedArray.getResourceId(31, 0);
            typedArray.recycle();
        }
        return resourceId;
    }


}
