/*
 * Shows one collection entry as a Leanback card: an image with a bold title on a transparent
 * background. Each constructor resolves a card style, wraps the context in a theme built from it,
 * and then runs buildptionCardView. That method inflates the item layout into the card and caches
 * the container, image and title views. A presenter then sizes the container with
 * setMainImageDimensions and fills the card through setOptionIcon and setTitle, which load images
 * into the cached image view with Glide.
 */
package movies.fimplus.vn.andtv.collectionpresenter;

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

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.v2.ImageUtils;
import movies.fimplus.vn.andtv.v2.api.V2Untils;
import movies.fimplus.vn.andtv.v2.customview.BoldTextView;

public class CollectionCardView extends BaseCardView {

    /**
     * This is the caller's own context, not the theme-wrapped one given to super, and every Glide
     * request of this card is tied to it.
     */
    private Context mContext;

    ImageView mIcon;

    protected View rootView;
    protected ImageView imageOption;
    protected BoldTextView tvTitle;
    protected RelativeLayout layoutOptionCard;

    private Drawable mDefaultCardImage;

    /**
     * Constructor for use in creating views programmatically.
     * @param context Context used to construct this view.
     * @param cardType Theme / style resource applied to this card.
     */
    public CollectionCardView(
            Context context,
            int cardType) {
        // The cardType resource serves as the theme of the context passed to super, so the layout
        // inflated later from getContext() resolves its attributes through that style.
        super(new ContextThemeWrapper(context, cardType), null, 0);
        mContext = context;
        mDefaultCardImage = mContext.getResources().getDrawable(R.drawable.ic_empty);
        buildptionCardView(cardType);
    }

    /**
     * All constructors share this setup, and it must run after super so that getContext() is
     * already the themed context. Inflating with this card as the root attaches the layout's views
     * to the card before initView looks them up.
     */
    private void buildptionCardView(int cardType) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        setBackgroundResource(R.color.transparent);
        initView(LayoutInflater.from(getContext()).inflate(R.layout.collection_item_v2, this));
        TypedArray typedArray = getContext().obtainStyledAttributes(cardType, R.styleable.lbImageCardView);
        typedArray.recycle();
    }

    /**
     * Returning false lets the framework apply alpha without an offscreen layer, which matters
     * when a presenter fades an empty slot to zero alpha.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    public CollectionCardView(Context context) {
        // With null attributes, getImageCardViewStyle skips the XML style and goes straight to the
        // theme lookup.
        this(context, null);
    }

    public CollectionCardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    public CollectionCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Java cannot run instance code before super, so the static getStyledContext builds the
        // themed context first. The style is then resolved a second time to pass to
        // buildptionCardView.
        super(getStyledContext(context, attrs, defStyleAttr), attrs, defStyleAttr);
        mContext = context;
        mDefaultCardImage = mContext.getResources().getDrawable(R.drawable.ic_empty);
        buildptionCardView(getImageCardViewStyle(context, attrs, defStyleAttr));
    }

    /**
     * The inflated layout must contain these ids; otherwise the fields stay null and the later
     * setters throw NullPointerException.
     */
    private void initView(View view) {
        imageOption = (ImageView) view.findViewById(R.id.image_option);
        layoutOptionCard = (RelativeLayout) view.findViewById(R.id.layout_option_card);
        tvTitle = (BoldTextView) view.findViewById(R.id.tvTitle);
    }

    /**
     * Resizes the container, not the image view, using pixel values as LayoutParams expect. The
     * container must already have layout params from inflation.
     */
    public void setMainImageDimensions(int width, int height) {
        ViewGroup.LayoutParams lp = layoutOptionCard.getLayoutParams();
        lp.width = width;
        lp.height = height;
        layoutOptionCard.setLayoutParams(lp);
    }

    public void setOptionIcon(String url) {
        // The raw URL goes through the WebP builder with width 200 and a 16:9 ratio before
        // loading. The shared options object from V2Untils is applied unchanged, so every
        // collection card uses the same request settings.
        url = ImageUtils.imageUrlBuildWebP(url, 200, ImageUtils.ImageRatio.R16_9);

        RequestOptions options = V2Untils.requestOptionsBGTranfer;
        Glide.with(mContext).load(url).apply(options).into(imageOption);
    }

    public void setOptionIcon(int resource) {
        // Local resources decode as RGB_565, which halves the memory per pixel compared with
        // ARGB_8888 but drops alpha. ic_empty appears while the image loads and replaces it on
        // error.
        Glide.with(mContext).load(resource).format(DecodeFormat.PREFER_RGB_565).
                diskCacheStrategy(DiskCacheStrategy.ALL).
                apply(new RequestOptions().error(R.drawable.ic_empty).placeholder(R.drawable.ic_empty)).
                into(imageOption);
    }

    public void setTitle(String text) {
        tvTitle.setText(text);
    }

    private static Context getStyledContext(Context context,
                                            AttributeSet attrs,
                                            int defStyleAttr) {
        // getStyledContext and buildptionCardView both call getImageCardViewStyle with the same
        // arguments, so the theme and the card setup use the same style.
        int cardType = getImageCardViewStyle(context, attrs, defStyleAttr);
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, cardType);
        return wrapper;
    }

    /**
     * A style attribute set in XML wins; only when it is absent or zero is the theme consulted.
     * The defStyleAttr argument is not read.
     */
    private static int getImageCardViewStyle(Context context,
                                             AttributeSet attrs,
                                             int defStyleAttr) {
        int resourceId = 0;
        if (attrs == null) {
            resourceId = 0;
        } else {
            // getStyleAttribute returns the resource of the XML style attribute, or 0 when the tag
            // has none.
            resourceId = attrs.getStyleAttribute();
        }
        if (resourceId == 0) {
            // obtain default image card style from theme
            TypedArray typedArray = context.obtainStyledAttributes(R.styleable.LeanbackTheme);
            // If the theme holds no resource at this index, the result stays 0 and a 0 style is
            // returned.
            resourceId = typedArray.getResourceId(31, 0);
            // recycle returns the array to the framework pool, so it must come after the value is
            // read.
            typedArray.recycle();
        }
        return resourceId;
    }
}
